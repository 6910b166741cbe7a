/*
 * Bridges the Android bind callbacks to DataCollect. On connect it stores the binder in
 * DataCollect.upService and submits a clone of the current model; on disconnect it clears
 * upService so the next appOnline binds again.
 */
package com.gs.android.dc;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.gs.android.dc.service.UploadBinder;
import com.gs.android.dc.utils.ExceptionLogger;

/**
 *         数据收集服务链接
 */
class DataCollectConnection implements ServiceConnection {
    final DataCollect dataCollect;

    DataCollectConnection(DataCollect dataCollect) {
        this.dataCollect = dataCollect;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        ExceptionLogger.logDebug("onServiceConnected");
        dataCollect.upService = (UploadBinder) service;
        try {
            // Exceptions from cloning or submitting are dropped here.
            dataCollect.upService.submitModel(dataCollect.upModel.clone());
        } catch (Exception ignored) {
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        dataCollect.upService = null;
        ExceptionLogger.logDebug("onServiceDisconnected");
    }
}
