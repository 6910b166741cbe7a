package com.gs.android.base.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Patterns;

import java.io.File;

/**
 * Device facts sent as common params, and the checks of what the player types.
 */
public class Utils {

    private static final String[] SU_PATHS = {
            "/system/bin/su", "/system/xbin/su", "/sbin/su", "/system/sd/xbin/su",
            "/system/bin/failsafe/su", "/data/local/su", "/data/local/bin/su", "/data/local/xbin/su"
    };

    /**
     * "1" when an su binary is present, else "0".
     */
    public static String isRoot() {
        // Stops at the first su file found; only these fixed paths are checked.
        for (String path : SU_PATHS) {
            if (new File(path).exists()) {
                return "1";
            }
        }
        return "0";
    }

    /**
     * The Android version, for example "14".
     */
    public static String getPfVer(Context context) {
        return Build.VERSION.RELEASE;
    }

    public static String getModel(Context context) {
        return Build.MODEL;
    }

    /**
     * Name of the mobile network operator, "" when there is none.
     */
    public static String getOperator(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // A missing telephony service or a thrown error also gives "".
            if (tm != null && tm.getNetworkOperatorName() != null) {
                return tm.getNetworkOperatorName();
            }
        } catch (Exception e) {
            LogUtils.d("Utils", "no operator: " + e);
        }
        return "";
    }

    /**
     * "wifi", "mobile" (or the kind of the active network), or "none" when offline.
     */
    public static String getNetWork(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
            if (info == null || !info.isConnected()) {
                return "none";
            }
            // Wi-Fi and mobile have fixed names; any other kind uses its type name in lowercase,
            // such as "ethernet".
            if (info.getType() == ConnectivityManager.TYPE_WIFI) {
                return "wifi";
            }
            if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
                return "mobile";
            }
            return info.getTypeName().toLowerCase();
        } catch (Exception e) {
            LogUtils.d("Utils", "no network state: " + e);
            // An error reads as "none", as if offline.
            return "none";
        }
    }

    public static boolean checkEmail(String email) {
        // Null or empty fails before the pattern runs.
        return !TextUtils.isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /**
     * A password has 6 to 20 characters.
     */
    public static boolean checkPassword(String pwd) {
        // length counts UTF-16 units, so an emoji counts as 2. "12345" fails, and so does any
        // password of 21 or more.
        return pwd != null && pwd.length() >= 6 && pwd.length() <= 20;
    }

    /**
     * A phone number without its country code: 5 to 15 digits.
     */
    public static boolean checkPhone(String phone) {
        // matches needs the whole string, so "+12345" or "123 456" fail; \d is ASCII 0-9 only.
        return phone != null && phone.matches("\\d{5,15}");
    }

    public static int dip2px(Context context, float dpValue) {
        return DensityUtil.dip2px(context, dpValue);
    }
}
