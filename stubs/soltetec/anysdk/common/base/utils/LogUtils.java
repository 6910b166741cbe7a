package soltetec.anysdk.common.base.utils;

import android.util.Log;

/**
 * Stand-in for the host framework's log helper.
 */
public class LogUtils {
    private static final String TAG = "DPSAnySdk";

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }
}
