/*
 * Handles the answer to a config request. A response with code 0 is applied through ApiManager and
 * cached in preferences under BUSINESS_CONFIG; every other outcome falls back to the cached copy.
 */
package com.gs.android.dc.api;

import android.content.Context;

import com.gs.android.dc.utils.ExceptionLogger;
import com.gs.android.dc.utils.PreferenceStore;

import org.json.JSONObject;

class BusinessConfigCallback implements ResponseCallback {
    final ApiManager apiManager;
    final ResponseCallback callback;
    final Context context;

    BusinessConfigCallback(ApiManager apiManager, ResponseCallback callback, Context context) {
        this.apiManager = apiManager;
        this.callback = callback;
        this.context = context;
    }

    @Override
    public void onSuccess(String result) {
        try {
            JSONObject json = new JSONObject(result);
            int code = json.optInt("code", -1);
            // Only code 0 is applied and cached; any other code, or a missing code (-1), neither
            // applies nor caches the response and falls back to the last cached config.
            if (code == 0) {
                apiManager.saveConfigAndNotify(json, callback);
                // 缓存配置，请求失败时读取
                try {
                    // Written only after the config was applied; a failed write is only logged.
                    PreferenceStore.put(context, "BUSINESS_CONFIG", result);
                } catch (Throwable t) {
                    ExceptionLogger.logException(t);
                }
            } else {
                ApiManager.loadCachedConfig(apiManager, context, callback);
            }
        } catch (Exception e) {
            // Text that is not a JSON object makes the constructor throw and also falls back to
            // the cache.
            ApiManager.loadCachedConfig(apiManager, context, callback);
        }
    }

    @Override
    public void onFailure(Throwable t) {
        // Transport failures take the same fallback, so the wrapped callback gets either the
        // cached config or a failure.
        ApiManager.loadCachedConfig(apiManager, context, callback);
    }
}
