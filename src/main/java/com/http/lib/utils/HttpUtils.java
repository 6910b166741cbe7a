package com.http.lib.utils;

import android.text.TextUtils;

import com.http.lib.HttpClientUtils;

import java.io.File;
import java.net.URLConnection;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * 请求的构建工具
 */
public class HttpUtils {

    /**
     * Null when the url is an http or https url; otherwise the reason it is not.
     */
    public static Exception checkUrl(String url) {
        // The error is returned rather than thrown, so the caller decides how to report it.
        if (TextUtils.isEmpty(url)) {
            return new IllegalArgumentException("url is empty");
        }
        // HttpUrl.parse accepts only http and https, so other schemes are rejected here too.
        if (HttpUrl.parse(url) == null) {
            return new IllegalArgumentException("unexpected url: " + url);
        }
        return null;
    }

    /**
     * Adds the params to the url's query string; null values are left out.
     */
    public static String appendUrlParams(String url, Map<String, Object> params) {
        HttpUrl httpUrl = HttpUrl.parse(url);
        // An unparseable url comes back unchanged rather than failing.
        if (httpUrl == null || params == null || params.isEmpty()) {
            return url;
        }
        HttpUrl.Builder builder = httpUrl.newBuilder();
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            if (entry.getKey() != null && entry.getValue() != null) {
                builder.addQueryParameter(entry.getKey(), String.valueOf(entry.getValue()));
            }
        }
        return builder.build().toString();
    }

    public static Request.Builder appendHeaders(Request.Builder builder, Map<String, String> headers) {
        if (headers != null) {
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                if (entry.getKey() != null && entry.getValue() != null) {
                    // header() replaces any earlier value with this name, so the map's value wins.
                    builder.header(entry.getKey(), entry.getValue());
                }
            }
        }
        return builder;
    }

    /**
     * A form body, which CommonParamsInterceptor reads back to add the common params and the sign.
     * Already encoded values are added as they are (a "+" in them stays a "+", which a form reader
     * decodes as a space); otherwise they are form encoded here.
     */
    public static RequestBody generateRequestBody(Map<String, Object> params, boolean alreadyEncoded) {
        FormBody.Builder builder = new FormBody.Builder();
        if (params != null) {
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                // Entries with a null key or value are dropped rather than sent as "null".
                if (entry.getKey() == null || entry.getValue() == null) {
                    continue;
                }
                String value = String.valueOf(entry.getValue());
                if (alreadyEncoded) {
                    builder.addEncoded(entry.getKey(), value);
                } else {
                    builder.add(entry.getKey(), value);
                }
            }
        }
        return builder.build();
    }

    /**
     * A multipart form with the params as text parts and each file as a "file" part; part values
     * are sent as they are, so alreadyEncoded changes nothing here.
     */
    public static RequestBody generateMultipartRequestBody(Map<String, Object> params, boolean alreadyEncoded, String[] filesPath) {
        MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
        if (params != null) {
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                if (entry.getKey() != null && entry.getValue() != null) {
                    builder.addFormDataPart(entry.getKey(), String.valueOf(entry.getValue()));
                }
            }
        }
        if (filesPath != null) {
            for (String path : filesPath) {
                File file = new File(path);
                String contentType = URLConnection.guessContentTypeFromName(file.getName());
                // An unknown extension falls back to application/octet-stream.
                MediaType mediaType = MediaType.parse(contentType == null ? "application/octet-stream" : contentType);
                // Every file goes under the same part name "file", each with its own file name.
                builder.addFormDataPart("file", file.getName(), RequestBody.create(mediaType, file));
            }
        }
        return builder.build();
    }

    public static boolean httpOk(int code) {
        // Only 2xx counts as ok; 1xx, 3xx and every other code do not.
        return code >= 200 && code < 300;
    }

    /**
     * Posts to the main-thread Handler that HttpClientUtils.init made.
     */
    public static void runOnUiThread(Runnable runnable) {
        // post always queues the runnable, so it runs later even when called on the main thread.
        HttpClientUtils.getInstance().getDelivery().post(runnable);
    }
}
