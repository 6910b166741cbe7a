/*
 * Holds the SDK type codes and chooses the version string that getSdk_ver reports.
 */
package com.gs.android.base.model;

public class GSConstants {
    public static final String SDK_TYPE_XM = "xm";
    public static final String SDK_TYPE_JAPAN = "jp";
    public static final String SDK_TYPE_KOREA = "kr";
    public static final String SDK_TYPE_XMK = "xmk";
    public static final String SDK_TYPE_XMKO = "xmko";
    public static final String SDK_TYPE_KRO = "kro";

    private static String sdk_ver_xm = "2.4.2";
    private static String sdk_ver_japan = "2.4.2";
    private static String sdk_ver_korea = "2.4.2";
    private static String sdk_ver_xmk = "2.4.2";
    private static String sdk_ver_xmko = "2.3.3";
    private static String sdk_ver_kro = "2.2.3";
    private static String cur_sdk_ver;

    static {
        // Each branch compares a constant with the literal "xm", and only SDK_TYPE_XM equals it.
        // So the first branch is taken and cur_sdk_ver is always sdk_ver_xm, "2.4.2". Reporting a
        // different version means changing these comparisons, not just the sdk_ver fields.
        if (SDK_TYPE_XM.equals("xm")) {
            cur_sdk_ver = sdk_ver_xm;
        } else if (SDK_TYPE_JAPAN.equals("xm")) {
            cur_sdk_ver = sdk_ver_japan;
        } else if (SDK_TYPE_KOREA.equals("xm")) {
            cur_sdk_ver = sdk_ver_korea;
        } else if (SDK_TYPE_XMK.equals("xm")) {
            cur_sdk_ver = sdk_ver_xmk;
        } else if (SDK_TYPE_XMKO.equals("xm")) {
            cur_sdk_ver = sdk_ver_xmko;
        } else if (SDK_TYPE_KRO.equals("xm")) {
            cur_sdk_ver = sdk_ver_kro;
        }
    }

    public static String getSdk_ver() {
        return cur_sdk_ver;
    }
}
