/*
 * Builds a JSON snapshot of device and telephony properties: build brand, model and SDK level,
 * operator and SIM details from TelephonyManager, and screen size. getDeviceInfo assembles a new
 * object on every call, and getVal reads one key from such a fresh snapshot.
 */
package com.gs.android.base.utils;

import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import java.net.URLEncoder;

import org.json.JSONObject;

/**
 * 获取设备信息
 */
public class DeviceInfo {

    private Context mContext = null;

    public DeviceInfo(Context c) {
        this.mContext = c;
    }

    /**
     * 获取对应查找条件的值
     */
    public String getVal(String key) {
        String s = "";
        try {
            JSONObject json = getDeviceInfo();
            // JSONObject.getString throws for a missing key; the catch turns that, and any other
            // failure, into an empty string.
            s = json.getString(key);
        } catch (Exception e) {

        }
        return s;
    }

    public JSONObject getDeviceInfo() {
        TelephonyManager tm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
        JSONObject json = new JSONObject();

        // Any exception stops the filling but keeps the keys already added, so callers may get a
        // partial object.
        try {
            json.put("brand", Build.BRAND);
            json.put("model", Build.MODEL);
            json.put("sdk", Build.VERSION.SDK_INT);
            json.put("release", Build.VERSION.RELEASE);
            json.put("NetworkCountryIso", tm.getNetworkCountryIso());
            json.put("NetworkOperator", tm.getNetworkOperator());
            // The operator name is URL-encoded as UTF-8, so characters such as spaces arrive
            // escaped, while the SIM operator name is stored as it is.
            json.put("NetworkOperatorName", URLEncoder.encode(tm.getNetworkOperatorName(), "UTF-8"));
            json.put("NetworkType", String.valueOf(tm.getNetworkType()));
            json.put("PhoneType", String.valueOf(tm.getPhoneType()));
            json.put("SimCountryIso", tm.getSimCountryIso());
            json.put("SimOperator", tm.getSimOperator());
            json.put("SimOperatorName", tm.getSimOperatorName());
            json.put("SimState", "" + tm.getSimState());
            String ProvidersName = "UNKNOW";
            json.put("ProvidersName ", ProvidersName);

            DisplayMetrics dm = mContext.getResources().getDisplayMetrics();
            if (dm != null) {
                int w_screen = dm.widthPixels;
                int h_screen = dm.heightPixels;
                // The screen size does not depend on orientation because the shorter side comes
                // first; for example, 1920x1080 at 480 dpi gives "1080*1920*480".
                json.put("Display",
                        Math.min(w_screen, h_screen)
                                + "*" + Math.max(w_screen, h_screen)
                                + "*" + dm.densityDpi);
            }
        } catch (Exception e) {
        }

        LogUtils.d("head:" + json.toString());
        return json;
    }

    private String translateNullValue(String value) {
        return value == null ? "" : value;
    }
}
