package com.gs.android.dc.api;

import android.content.Context;
import android.text.TextUtils;

import com.gs.android.dc.utils.ExceptionLogger;
import com.gs.android.dc.utils.PreferenceStore;

import org.json.JSONObject;

/**
 * The CDN task: puts the upload hosts verified on the last run (kept by ChannelVerifyCallback)
 * in use while the CDN answer is fetched and verified again.
 */
class CdnCallback implements Runnable {
    final ApiManager apiManager;
    final Context context;

    CdnCallback(ApiManager apiManager, Context context) {
        this.apiManager = apiManager;
        this.context = context;
    }

    @Override
    public void run() {
        try {
            // The "" default means no config was stored yet, as on the first run.
            String cached = (String) PreferenceStore.get(context, ChannelVerifyCallback.CDN_CONFIG, "");
            if (!TextUtils.isEmpty(cached)) {
                JSONObject json = new JSONObject(cached);
                // Same lock as ChannelVerifyCallback, so the restored config and a new one never
                // update the lists at the same time.
                synchronized (apiManager) {
                    ApiClient.getInstance().updateConfig(json);
                }
            }
        } catch (Throwable t) {
            // Damaged cached JSON is logged and skipped; the built-in hosts stay in use.
            ExceptionLogger.logException(t);
        }
    }
}
