/*
 * OkHttp interceptor base that adds headers supplied by a subclass. intercept asks buildHeaders()
 * for a map on every request. When the map has entries, they are appended to the request's own
 * headers and the rebuilt request is passed down the chain; otherwise the original request goes on
 * unchanged.
 */
package com.http.lib.interceptor;

import android.text.TextUtils;

import java.io.IOException;
import java.util.Map;

import okhttp3.Headers;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * 处理所有自定义header
 */
public abstract class HeaderInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        Request originRequest = chain.request();
        Response response;

        // Called once per intercepted request, so the returned values may differ from call to
        // call.
        Map<String, String> headers = buildHeaders();

        if (headers == null || headers.isEmpty()) {// 没有自定义header，原样发送
            response = chain.proceed(originRequest);
            return response;
        } else {
            Headers allHeaders = buildHeaders(originRequest, headers);
            // Null only when the request reported no headers, in which case the request is sent as
            // it was.
            if (allHeaders != null) {// 使用合并后的header
                response = chain.proceed(originRequest.newBuilder()
                        .headers(allHeaders)
                        .build());
            } else {
                response = chain.proceed(originRequest);
            }
        }
        return response;
    }

    /**
     * 在请求原有header的基础上追加非空的自定义header
     *
     * @param request 原请求
     * @param header  自定义header
     * @return 合并后的header，无法合并时为null
     */
    @SuppressWarnings("all")
    private Headers buildHeaders(Request request, Map<String, String> header) {
        Headers allHeaders = null;
        Headers requestHeaders = request.headers();
        if (requestHeaders != null && header != null) {
            Headers.Builder headerBuilder = requestHeaders.newBuilder();
            String headerValue;
            for (String headerKey : header.keySet()) {
                headerValue = header.get(headerKey);
                if (!TextUtils.isEmpty(headerValue)) {
                    // add is used rather than set, so a name already on the request gains a second
                    // value. Entries whose value is null or empty are skipped; e.g. {A=1, B=""} on
                    // a request carrying A: 0 yields A: 0 and A: 1.
                    headerBuilder.add(headerKey, headerValue);
                }
            }
            allHeaders = headerBuilder.build();
        }
        return allHeaders;
    }

    public abstract Map<String, String> buildHeaders();
}
