/*
 * Holds three report addresses as static strings. init reads them from string resources looked up
 * by name in the app's own package, so each build flavor can supply its own values. They stay null
 * until init runs with a non-null context.
 */
package com.gs.android.dc.domain.model;

import android.content.Context;

/**
 *         更新数据发送的域名信息，在{flavor}文件的{@link com.gs.android.pub.R.string}中
 */
public class DataHost {
    /**
     * 专用更新地址
     */
    public static String data_cdn_url;
    /**
     * 非https专用更新地址
     */
    public static String data_http_host;
    /**
     * HTTPS专用更新地址
     */
    public static String data_https_host;

    /**
     * 获取资源ID值，对应{flavor}文件的{@link com.gs.android.pub.R.string}中名为outStringName的字符串
     */
    public static int getStringId(Context context, String outStringName) {
        int resId = 0;
        if (null == context) {
            return resId;
        }
        // getIdentifier returns 0 when no string resource has that name; a null context also
        // yields 0.
        resId = context.getResources().getIdentifier(outStringName, "string", context.getPackageName());
        return resId;
    }

    public static void init(Context context) {
        if (null == context) {
            return;
        }
        //- get domain to report data
        data_http_host = context.getString(getStringId(context, "gs_string_data_http_host"));
        data_https_host = context.getString(getStringId(context, "gs_string_data_https_host"));
        data_cdn_url = context.getString(getStringId(context, "gs_string_data_cdn_url"));
    }
}
