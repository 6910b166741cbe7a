package com.gs.android.dc.api;

import android.content.Context;
import android.text.TextUtils;

import com.gs.android.dc.domain.model.Timeout;
import com.gs.android.dc.utils.ExceptionLogger;
import com.gs.android.dc.utils.PreferenceStore;

import okhttp3.OkHttpClient;

import org.json.JSONObject;

/**
 * Receives the CDN answer, the upload hosts (http_host and https_host, comma-separated, and
 * https_toggle). Each host is checked with verifyChannel; the ones that answer 200 are put in use
 * in their order and kept for the next start. Runs on the executor thread, so the checks may
 * block.
 */
class ChannelVerifyCallback implements ResponseCallback {
    static final String CDN_CONFIG = "CDN_CONFIG";
    final ApiManager apiManager;
    final Context context;

    ChannelVerifyCallback(ApiManager apiManager, Context context) {
        this.apiManager = apiManager;
        this.context = context;
    }

    @Override
    public void onSuccess(String result) {
        try {
            // An answer that is not JSON ends up in the catch; nothing changes.
            JSONObject cdn = new JSONObject(result);
            Timeout timeout = ApiClient.getInstance().getTimeout();
            // No retry on connection failure, so a dead host costs one timeout, not several. The
            // client shares HttpClientFactory's pool.
            OkHttpClient client = HttpClientFactory.configure(new OkHttpClient.Builder()
                    .connectTimeout(timeout.getConnectTimeout(), Timeout.UNIT)
                    .readTimeout(timeout.getReadTimeout(), Timeout.UNIT)
                    .retryOnConnectionFailure(false)).build();
            JSONObject verified = new JSONObject();
            // If no host passes, the value is "", and updateConfig then leaves that list as it
            // was.
            verified.put("http_host", verifiedHosts(client, cdn.optString("http_host")));
            verified.put("https_host", verifiedHosts(client, cdn.optString("https_host")));
            // Always written, as 0 when the CDN answer has none, so the toggle is always set.
            verified.put("https_toggle", cdn.optInt("https_toggle"));
            synchronized (apiManager) {
                ApiClient.getInstance().updateConfig(verified);
            }
            // Stored only after the lists are updated; an exception earlier keeps the previously
            // stored config.
            PreferenceStore.put(context, CDN_CONFIG, verified.toString());
        } catch (Throwable t) {
            ExceptionLogger.logException(t);
        }
    }

    /**
     * The hosts of the list whose channel check answers 200, in their order.
     */
    private String verifiedHosts(OkHttpClient client, String hosts) {
        StringBuilder verified = new StringBuilder();
        for (String host : hosts.split(",")) {
            if (TextUtils.isEmpty(host)) {
                continue;
            }
            try {
                if (apiManager.verifyChannel(client, host) == 200) {
                    if (verified.length() > 0) {
                        verified.append(',');
                    }
                    verified.append(host);
                }
            } catch (Exception e) {
                // One host failing does not stop the check of the others.
                ExceptionLogger.logException(e);
            }
        }
        return verified.toString();
    }

    @Override
    public void onFailure(Throwable t) {
        // The built-in hosts, or those CdnCallback restored, stay in use.
        ExceptionLogger.logException(t);
    }
}
