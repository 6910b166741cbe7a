/*
 * Builds and sends a POST upload through OkHttp and reports its progress to a Callback through
 * HttpUtils.runOnUiThread. The setters fill the URL, headers, form params, an optional prebuilt
 * body and file paths; execute then picks the body, attaches headers and enqueues the call. The
 * call runs on a client derived from the shared HttpConfig client with 5-second connect, read and
 * write timeouts. Once the call is enqueued, each outcome ends with onError or onSuccess followed
 * by onFinish.
 */
package com.http.lib.request;

import com.http.lib.callback.Callback;
import com.http.lib.config.HttpConfig;
import com.http.lib.exception.HttpException;
import com.http.lib.model.HttpMethod;
import com.http.lib.utils.HttpUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * For upload a file.
 */
public class UploadRequest {
    /**
     * The setters replace these maps instead of merging into them, so a later setParams or
     * setHeaders discards entries given earlier.
     */
    private Map<String, Object> mParams = new HashMap<>();
    private Map<String, String> mHeaders = new HashMap<>();
    private String absoluteUrl;
    private RequestBody requestBody;
    private String[] filesPath;

    public UploadRequest setParams(Map<String, Object> params) {
        mParams = params;
        return this;
    }

    public UploadRequest setHeaders(Map<String, String> headers) {
        mHeaders = headers;
        return this;
    }

    public UploadRequest setAbsoluteUrl(String url) {
        absoluteUrl = url;
        return this;
    }

    public UploadRequest setRequestBody(RequestBody requestBody) {
        this.requestBody = requestBody;
        return this;
    }

    /**
     * With varargs, calling setFilePath() with no arguments stores an empty array, not null.
     */
    public UploadRequest setFilePath(String... files) {
        filesPath = files;
        return this;
    }

    protected HttpMethod getMethod() {
        return HttpMethod.POST;
    }

    public void execute(final Callback callback) {
        // absoluteUrl must pass HttpUtils.checkUrl; otherwise the method returns before building
        // anything, so nothing is sent and the callback receives no calls, not even onStart.
        Exception e = HttpUtils.checkUrl(absoluteUrl);
        if (e != null) {
            return;
        }

        final RequestBody requestBody = generateRequestBody();
        final okhttp3.Request request = generateRequest(requestBody);
        // onStart is posted before the call is enqueued.
        HttpUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                callback.onStart();
            }
        });

        // newBuilder copies the shared client's settings, so only the timeouts differ here and the
        // shared client itself is left unchanged.
        OkHttpClient  okHttpClient = HttpConfig.getInstance().getHttpClient().newBuilder()
                .connectTimeout(5, TimeUnit.SECONDS)
                .readTimeout(5, TimeUnit.SECONDS)
                .writeTimeout(5, TimeUnit.SECONDS)
                .build();
        okHttpClient
                .newCall(request)
                .enqueue(new okhttp3.Callback() {
                    @Override
                    public void onFailure(Call call, IOException e) {
                        HttpUtils.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                callback.onError(request, HttpException.handleException(e));
                                callback.onFinish();
                            }
                        });
                    }

                    @Override
                    public void onResponse(Call call, Response httpResponse) {
                        try {
                            // This runs on an OkHttp worker thread, and the body is converted
                            // before the status check, so it is read even for error codes;
                            // anything convertResponse or toString throws goes to the catch below.
                            final String result = callback.convertResponse(httpResponse).toString();
                            final int httpCode = httpResponse.code();
                            // A status HttpUtils.httpOk rejects, for example 404, becomes an
                            // Exception with the message "state code error:404" and is reported
                            // through onError.
                            if (HttpUtils.httpOk(httpCode)) {
                                HttpUtils.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        callback.onSuccess(request, result);
                                        callback.onFinish();
                                    }
                                });
                            } else {
                                HttpUtils.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Exception e = new Exception("state code error:" + httpCode);
                                        callback.onError(request, HttpException.handleException(e));
                                        callback.onFinish();
                                    }
                                });
                            }
                        } catch (Throwable throwable) {
                            HttpUtils.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    callback.onError(request, HttpException.handleException(throwable));
                                    callback.onFinish();
                                }
                            });
                        }
                    }
                });
    }

    private RequestBody generateRequestBody() {
        // A body set through setRequestBody wins; only when it is null is a multipart body built
        // from mParams and filesPath, with true passed as the second argument.
        return requestBody == null ? HttpUtils.generateMultipartRequestBody(mParams, true, filesPath) : requestBody;
    }

    private okhttp3.Request generateRequest(RequestBody body) {
        // Headers are added to a fresh builder first; post and url then finish the same builder.
        okhttp3.Request.Builder builder = HttpUtils.appendHeaders(new okhttp3.Request.Builder(), mHeaders);
        return builder.post(body).url(absoluteUrl).build();
    }
}
