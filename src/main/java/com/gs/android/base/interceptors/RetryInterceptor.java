/*
 * Sends each request once. When the JSON reply reports code "-500" together with a backup_server,
 * it resends the same request once to the backup's scheme and host and returns that second
 * response. The reply is read through a copy, so the caller can still consume the original body
 * when no retry happens.
 */
package com.gs.android.base.interceptors;

import android.net.Uri;
import android.text.TextUtils;

import com.gs.android.base.model.CodeModel;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.IOException;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class RetryInterceptor implements Interceptor {
    @Override
    public Response intercept(Chain chain) throws IOException {

        Request request = chain.request();

        Response response = chain.proceed(request);

        // peekBody copies at most 1 MiB (1024 * 1024 bytes) without consuming the real body; a
        // longer reply is parsed from a truncated copy.
        ResponseBody responseBody = response.peekBody(1024 * 1024);

        String strResponse = responseBody.string();

        CodeModel result = null;
        // A body that is not JSON throws JsonParseException and leaves result null, which means no
        // retry.
        try {
            result = new Gson().fromJson(strResponse, CodeModel.class);
        } catch (JsonParseException ignored) {
        }

        if (result != null && isNeedRetry(result)) {

            Request retryNewRequest = execute(result.backup_server, request);
            // The first response is closed before the retry so its connection is released. The
            // retried response is returned without being checked again.
            response.close();
            response = chain.proceed(retryNewRequest);

        }

        return response;
    }

    /**
     * Only scheme and host are replaced; path, query, headers and body stay. If backup lacks a
     * scheme or host, the original request is returned unchanged and resent as is.
     */
    private Request execute(String backup, Request request) {

        if (!TextUtils.isEmpty(backup)) {

            Uri uri = Uri.parse(backup);

            if (uri != null) {
                if (!TextUtils.isEmpty(uri.getScheme()) && !TextUtils.isEmpty(uri.getHost())) {
                    HttpUrl newHttpUrl = request.url().newBuilder()
                            .scheme(uri.getScheme())
                            .host(uri.getHost()).build();
                    request = request.newBuilder().url(newHttpUrl).build();
                }
            }
        }
        return request;
    }

    private boolean isNeedRetry(CodeModel result) {
        return TextUtils.equals("-500", result.code) && !TextUtils.isEmpty(result.backup_server);
    }
}
