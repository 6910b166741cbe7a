/*
 * Gathers a report's device details from an Activity. handerDevice fills every field once from the
 * package manager, display metrics, connectivity state, DeviceIdentifier and the JSON that
 * DeviceInfo returns; DataCollect then copies these into DataUpModel. Most lookups fall back to a
 * fixed value instead of throwing, so a partial failure still leaves usable fields. The getters
 * and setters only expose the stored values.
 */
package com.gs.android.dc.domain.model;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.DisplayMetrics;

import com.gs.android.base.utils.DeviceInfo;
import com.gs.android.dc.utils.DeviceIdentifier;
import com.gs.android.dc.utils.ExceptionLogger;

import org.json.JSONObject;

/**
 *         设备硬件信息补充model
 */
public class DeviceInfoModel {
    private int platform;            // 平台
    private int net;                // 网络状态
    private int operators;            // 运营商标志
    private String model;            // 设备型号
    private String pf_ver;            // 平台版本
    private String udid;            // 设备的唯一标识
    private String dp;                // 分辨率
    private String ver;                // 游戏客户端版本号
    private String idfa = "0";

    /**
     * 获取apk的版本
     */
    private String getAppVersion(Context context) {
        // Stays "" when the package is not found; versionName itself may be null.
        String appVersion = "";
        PackageManager manager = context.getPackageManager();
        try {
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
            appVersion = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            ExceptionLogger.logException(e);
        }
        return appVersion;
    }

    /**
     * 获取分辨率
     */
    private String getDp(Activity act) {
        // Returned unchanged if reading the display throws.
        String resolution = "none * none";
        try {
            DisplayMetrics metrics = new DisplayMetrics();
            act.getWindowManager().getDefaultDisplay().getMetrics(metrics);
            // A 1080 by 2340 display gives "1080*2340".
            resolution = metrics.widthPixels + "*" + metrics.heightPixels;
        } catch (Exception e) {
            ExceptionLogger.logException(e);
        }
        return resolution;
    }

    /**
     * 获取设备型号
     */
    private String getModel(Context act) {
        // getModel, getOperator and getPfVer each build their own DeviceInfo and read one key from
        // its JSON.
        DeviceInfo deviceJsonReader = new DeviceInfo(act);
        JSONObject deviceInfo = deviceJsonReader.getDeviceInfo();
        String model = "other_android";
        try {
            model = deviceInfo.getString("model");
        } catch (Throwable throwable) {
        }
        return model;
    }

    /**
     * 获取网络类型：4 为WIFI，其余为5
     */
    private int getNetWork(Context context) {
        int result = 5;
        try {
            // Any failure here is logged and leaves result at 5.
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo netInfo = cm == null ? null : cm.getActiveNetworkInfo();
            // Only a connected or connecting Wi-Fi network yields 4; mobile, other types and no
            // network all yield 5.
            if ((netInfo != null) && netInfo.isConnectedOrConnecting()) {
                switch (netInfo.getType()) {
                    case ConnectivityManager.TYPE_WIFI:
                        result = 4;
                        break;
                    case ConnectivityManager.TYPE_MOBILE:
                        netInfo.getSubtype();
                        result = 5;
                        break;
                    default:
                        result = 5;
                }
            } else {
                result = 5;
            }
        } catch (Throwable t) {
            ExceptionLogger.logException(t);
        }
        return result;
    }

    /**
     * 获取网络运营商：1 移动，2 联通，3 电信，5 未知
     */
    private int getOperator(Context context) {
        DeviceInfo deviceJsonReader = new DeviceInfo(context);
        JSONObject deviceInfo = deviceJsonReader.getDeviceInfo();
        int operator;
        String carrier = "UNKNOWN";
        try {
            // The key is read exactly as written, trailing space included; a missing key leaves
            // "UNKNOWN".
            carrier = deviceInfo.getString("ProvidersName ");
        } catch (Throwable throwable) {
        }
        if (carrier.equals("UNKNOWN")) {
            operator = 5;
        } else {
            // "CHINA_UNICOM" maps to 2; any unlisted name maps to 5, the same as UNKNOWN.
            switch (carrier) {
                case "CHINA_MOBILE":
                    operator = 1;
                    break;
                case "CHINA_UNICOM":
                    operator = 2;
                    break;
                case "CHINA_TELCOM":
                    operator = 3;
                    break;
                default:
                    operator = 5;
                    break;
            }
        }
        return operator;
    }

    /**
     * 获取平台版本
     */
    private String getPfVer(Context context) {
        DeviceInfo deviceJsonReader = new DeviceInfo(context);
        JSONObject deviceInfo = deviceJsonReader.getDeviceInfo();
        String pfVer = "other_pf_ver";
        try {
            // Falls back to "other_pf_ver" when the JSON has no "release" string.
            pfVer = deviceInfo.getString("release");
        } catch (Throwable throwable) {
        }
        return pfVer;
    }


    public String getDp() {
        return dp;
    }

    public String getIdfa() {
        return idfa;
    }

    public String getModel() {
        return model;
    }

    public int getNet() {
        return net;
    }

    public int getOperators() {
        return operators;
    }

    public String getPf_ver() {
        return pf_ver;
    }

    public int getPlatform() {
        return platform;
    }

    public String getUdid() {
        return udid;
    }

    public String getVer() {
        return ver;
    }

    /**
     * 初始化设备信息
     */
    public void handerDevice(Activity act) {
        // Fixed at 3, the same as DataUpModel's default platform.
        platform = 3;
        net = getNetWork(act);
        operators = getOperator(act);
        model = getModel(act);
        pf_ver = getPfVer(act);
        // The regex removes every whitespace character, so "ab c\n" becomes "abc".
        udid = DeviceIdentifier.getDeviceId(act).replaceAll("\\s*|\t|\r|\n", "");
        dp = getDp(act);
        ver = getAppVersion(act);
        // Always "0", whatever a setter stored earlier.
        idfa = "0";
    }

    public void setDp(String dp) {
        this.dp = dp;
    }

    public void setIdfa(String idfa) {
        this.idfa = idfa;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public void setNet(int net) {
        this.net = net;
    }

    public void setOperators(int operators) {
        this.operators = operators;
    }

    public void setPf_ver(String pf_ver) {
        this.pf_ver = pf_ver;
    }

    public void setPlatform(int platform) {
        this.platform = platform;
    }

    public void setUdid(String udid) {
        this.udid = udid;
    }

    public void setVer(String ver) {
        this.ver = ver;
    }
}
