/*
 * Sends each line from OkHttp's logging interceptor to logcat at debug level under the library's
 * tag.
 */
package com.http.lib.utils;

import android.util.Log;

import com.http.lib.constant.HttpConstants;

import okhttp3.logging.HttpLoggingInterceptor;

/**
 * 调试模式下输出请求日志
 */
public class HttpLogger implements HttpLoggingInterceptor.Logger {

    @Override
    public void log(String message) {
        Log.d(HttpConstants.TAG, message);
    }
}
