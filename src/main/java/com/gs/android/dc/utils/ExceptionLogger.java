/*
 * Static wrappers over android.util.Log that differ only in level: info and debug for messages,
 * warning for log(Throwable), and error for logError and logException.
 */
package com.gs.android.dc.utils;

import android.util.Log;

/**
 * The module's log, under the tag "DataCollect".
 */
public class ExceptionLogger {
    private static final String TAG = "DataCollect";

    public static void log(String message) {
        Log.i(TAG, message);
    }

    public static void log(Throwable throwable) {
        Log.w(TAG, throwable);
    }

    public static void logDebug(String message) {
        Log.d(TAG, message);
    }

    public static void logError(String message) {
        Log.e(TAG, message);
    }

    public static void logException(Throwable throwable) {
        Log.e(TAG, "", throwable);
    }
}
