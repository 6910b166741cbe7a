/*
 * Checks whether a host line answers by sending a HEAD request to the host plus a probe path, then
 * reports a boolean to a ProbeCallback. Request.switchLine uses it to test the next line before
 * retrying there.
 */
package com.http.lib.request;

import android.text.TextUtils;

import com.http.lib.config.HttpConfig;
import com.http.lib.utils.HttpUtils;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class ProbeRequest {

    /**
     * url
     */
    private String host;

    /**
     * 业务探活接口api
     */
    private String probePath;

    private ProbeCallback mCallback;

    public ProbeRequest(String url, String probePath) {
        this.host = url;
        this.probePath = probePath;
    }

    public ProbeRequest setProbeCallback(ProbeCallback callback) {
        this.mCallback = callback;
        return this;
    }

    public void probe() {
        okhttp3.Request.Builder builder = new okhttp3.Request.Builder();
        // With an invalid host and a callback set, the probe fails immediately without a network
        // call.
        Exception e = HttpUtils.checkUrl(host);
        if (e != null && mCallback != null) {
            mCallback.onCallback(false);
            return;
        }

        // A null or empty probePath falls back to the global HttpConfig.probePath.
        builder.head().url(host + (TextUtils.isEmpty(probePath) ? HttpConfig.probePath : probePath));

        // Uses the untagged client from HttpConfig with its own timeouts. The callback runs on an
        // OkHttp worker thread.
        HttpConfig.getInstance().getHttpClient().newCall(builder.build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (mCallback != null) {
                    mCallback.onCallback(false);
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (mCallback != null) {
                    // Only the status code matters: any code that HttpUtils.httpOk accepts marks
                    // the line alive.
                    mCallback.onCallback(HttpUtils.httpOk(response.code()));
                }
            }
        });
    }

    public interface ProbeCallback {
        void onCallback(boolean status);
    }
}
