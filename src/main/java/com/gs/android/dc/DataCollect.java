/*
 * Entry point a host app calls through its lifecycle. dCInit validates the caller's parameters,
 * merges them with device details into one shared DataUpModel, resolves a channel id, loads the
 * report hosts, starts the CDN fetch and then calls appOnline. appOnline binds DcUpService on
 * first use; once bound, it either resumes reporting or restarts it with a fresh model when the
 * user or server changed. appOffline stops reporting, and appDestroy unbinds and drops the
 * singleton. dCInit must succeed first, because the other calls return early while isDcSdkInitted
 * is false.
 */
package com.gs.android.dc;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.text.TextUtils;

import com.gs.android.dc.api.ApiManager;
import com.gs.android.dc.domain.model.DataHost;
import com.gs.android.dc.domain.model.DataParamsModel;
import com.gs.android.dc.domain.model.DataUpModel;
import com.gs.android.dc.domain.model.DeviceInfoModel;
import com.gs.android.dc.service.DcUpService;
import com.gs.android.dc.service.UploadBinder;
import com.gs.android.dc.utils.ExceptionLogger;
import com.gs.android.dc.utils.ReflectHelper;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.Charset;

/**
 *         Library体外暴露的API入口
 */
public class DataCollect {
    /**
     * volatile so the double-checked locking in getInstance publishes a fully built object to
     * other threads.
     */
    private static volatile DataCollect instance = null;
    /**
     * Package-private so DataCollectConnection can set it on connect and clear it on disconnect;
     * null means the bind has not completed.
     */
    UploadBinder upService = null;
    /**
     * The single model this object keeps; only clones go to the service, so later edits here do
     * not change what the service already holds.
     */
    DataUpModel upModel = new DataUpModel();
    private final Object lock = new Object();
    private boolean isDcSdkInitted;
    /**
     * One connection object serves both bind and unbind, because unbindService needs the same
     * instance that was passed to bindService.
     */
    private ServiceConnection serviceConnection = new DataCollectConnection (this);

    public static DataCollect getInstance() {
        if (null == instance) {
            synchronized (DataCollect.class) {
                if (null == instance) {
                    instance = new DataCollect();
                }
            }
        }
        return instance;
    }

    /**
     * sdk初始化
     *
     * @param initParams 收集数据必要的字段{@link DataParamsModel}
     */
    public void dCInit(Activity act, DataParamsModel initParams) {
        try {
            synchronized (lock) {
                // A non-empty result names a missing required field; it is logged and init stops,
                // leaving isDcSdkInitted false.
                String paramName = ReflectHelper.getInstance().checkNeededFields(initParams);
                if (!TextUtils.isEmpty(paramName)) {
                    ExceptionLogger.logError(paramName);
                    return;
                }
                ReflectHelper.getInstance().copyProperties(upModel, initParams);
                DeviceInfoModel info = new DeviceInfoModel();
                info.handerDevice(act);
                // Device details are copied into the same model after the caller's parameters.
                ReflectHelper.getInstance().copyProperties(upModel, info);
                // Starts a new login session with a fresh UUID and client_count back at 0.
                upModel.newLogin_uuid();

                // 渠道号读取自assets中的distributor.txt，读不到时使用"1"
                String channelId = "";
                try {
                    InputStream stream = act.getAssets().open("distributor.txt");
                    InputStreamReader reader = new InputStreamReader(stream, Charset.defaultCharset());
                    // Only the first line is used. A missing file throws, is logged and leaves
                    // channelId as "", so the channel becomes "1"; an empty file gives null, which
                    // also ends as "1".
                    channelId = new BufferedReader(reader).readLine();
                    if (channelId == null) {
                        channelId = "";
                    }
                    reader.close();
                } catch (Throwable t) {
                    ExceptionLogger.logException(t);
                }
                if (!TextUtils.isEmpty(channelId)) {
                    upModel.setChannel_id(channelId);
                } else {
                    upModel.setChannel_id("1");
                }

                upModel.setSdk_log_type(1);
                // Set before appOnline below, which returns early while this flag is false.
                isDcSdkInitted = true;

                // Must run before fetchCdnUrl, which reads DataHost.data_cdn_url.
                DataHost.init(act);
                ApiManager.getInstance().fetchCdnUrl(act);

                appOnline(act);
            }
        } catch (Exception e) {
            ExceptionLogger.logException(e);
        }
    }

    /**
     * 在服务端注册login_uuid，注册单位client_count
     */
    public void appOnline(Activity act) {
        try {
            synchronized (lock) {
                if (null == act) {
                    return;
                }
                if (!isDcSdkInitted) {
                    return;
                }
                // The first call after init only binds; the model is submitted later in
                // DataCollectConnection.onServiceConnected.
                if (null == upService) {
                    ExceptionLogger.logDebug("startService");
                    Intent it = new Intent(act, DcUpService.class);
                    act.bindService(it, serviceConnection, Context.BIND_AUTO_CREATE);
                } else {
                    DataUpModel model = upService.getModel();
                    // TextUtils.equals treats two nulls as equal, so models with no uid and no
                    // server_id on either side count as the same user.
                    if (TextUtils.equals(upModel.getUid(), model.getUid()) && TextUtils
                            .equals(upModel.getServer_id(), model.getServer_id())) {
                        upService.startReporting();
                    } else {
                        // A different uid or server_id restarts reporting and sends a clone with
                        // the count at 0; login_uuid is kept.
                        upService.resetReporting();
                        upModel.setClient_count(0);
                        try {
                            UploadBinder tmp = upService;
                            tmp.submitModel(upModel.clone());
                        } catch (Exception e) {
                            ExceptionLogger.logException(e);
                        }
                    }

                }
            }
        } catch (Exception e) {
            ExceptionLogger.logException(e);
        }
    }

    /**
     * 停止数据上报
     */
    public void appOffline(Activity act) {
        try {
            if (null == act) {
                return;
            }
            if (!isDcSdkInitted) {
                return;
            }
            // There is nothing to stop when the bind has not completed yet.
            if (null != upService) {
                upService.stopReporting();
            }
        } catch (Exception e) {
            ExceptionLogger.logException(e);
        }
    }

    public void appDestroy(Activity activity) {
        try {
            // Unbinds only after init, matching appOnline, which binds only after init.
            if (null != activity && isDcSdkInitted) {
                activity.unbindService(serviceConnection);
            }
            synchronized (this) {
                // The next getInstance builds a new object; this one is left with a null upModel.
                instance = null;
            }
            upService = null;
            upModel = null;
        } catch (Exception e) {
            ExceptionLogger.logException(e);
        }
    }
}
