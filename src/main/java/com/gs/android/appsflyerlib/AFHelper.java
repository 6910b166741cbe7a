/*
 * Wires AppsFlyer tracking into the SDK. afInit reads the dev key from manifest meta-data into
 * GameModel.third_advertising_app_token, starts tracking and installs an AfRevenueListener as
 * SDKLoader.revenueListener. trackEvent and reportRevenue both return early while that token is
 * empty, so they do nothing until afInit has found a key. Each reporting method sends its event to
 * AppsFlyer and then mirrors it to CollectionApi under the "appsflyer" channel.
 */
package com.gs.android.appsflyerlib;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.appsflyer.AppsFlyerLib;
import com.gs.android.base.SDKLoader;
import com.gs.android.base.model.CollectionApi;
import com.gs.android.base.model.GSData;
import com.gs.android.base.model.GameModel;
import com.gs.android.base.utils.LogUtils;

import java.util.HashMap;
import java.util.Map;

public class AFHelper {

    /**
     * Init
     *
     * @param activity
     */
    public static void afInit(Activity activity) {

        try {
            // If the manifest has no meta-data block, metaData is null. The resulting exception is
            // caught and logged below, and the token stays unset.
            ApplicationInfo appInfo = activity.getPackageManager().getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA);
            GameModel.third_advertising_app_token = appInfo.metaData.getString("appsflyer_dev_key");
            LogUtils.d("AppsFlyer", "key:" + GameModel.third_advertising_app_token);
            if (!TextUtils.isEmpty(GameModel.third_advertising_app_token)) {
                AppsFlyerLib.getInstance().setCustomerUserId(GameModel.getUdid());
                AppsFlyerLib.getInstance().init(GameModel.third_advertising_app_token, null, activity.getApplicationContext());
                AppsFlyerLib.getInstance().startTracking(activity.getApplication());
                //收益监听
                SDKLoader.revenueListener = new AfRevenueListener();
                LogUtils.d("AppsFlyer", "appsflyer_init_succeed");
            }
        } catch (Throwable thr) {
            LogUtils.printThrowableStackTrace("af_init", thr);
        }
    }

    /**
     * Track an event
     *
     * @param ctx
     * @param eventName
     * @param map
     */
    public static void trackEvent(Context ctx, String eventName, Map<String, Object> map) {
        // Does nothing when the context is null or afInit has not stored a dev key.
        if (ctx == null || TextUtils.isEmpty(GameModel.third_advertising_app_token)) {
            return;
        }

        try {
            AppsFlyerLib.getInstance().trackEvent(ctx.getApplicationContext(), eventName, map);

            // Values are copied as strings for CollectionApi. For example, {"level": 5} becomes
            // {"level": "5"}, and a null value becomes the text "null".
            Map<String, String> logValues = new HashMap<>();
            if (map != null) {
                for (Map.Entry<String, Object> entry : map.entrySet()) {
                    logValues.put(entry.getKey(), String.valueOf(entry.getValue()));
                }
            }

            CollectionApi.trackEvent("appsflyer", eventName, logValues);
        } catch (Throwable thr) {
            LogUtils.printThrowableStackTrace("af_track_event", thr);
        }
    }

    public static void reportRevenue(Context ctx, String revenue, String currency, String recharge_order_no) {
        LogUtils.d("AFHelper", "money" + ":" + revenue + "," + "currency" + ":" + currency);
        // Revenue is reported only when the SDK config flag is on and an AppsFlyer key is present.
        // The log line above runs either way.
        if (!GSData.sdkConfig.getConfig_pay_report()
                || TextUtils.isEmpty(GameModel.third_advertising_app_token)) {
            //gs will not report revenue if config_pay_report is off
            return;
        }

        try {
            Map<String, Object> eventValue = new HashMap<String, Object>();
            // Revenue and currency are put in as the strings received, without parsing.
            eventValue.put("af_revenue", revenue);
            eventValue.put("af_currency", currency);
            AppsFlyerLib.getInstance().trackEvent(ctx, "af_purchase", eventValue);

            CollectionApi.trackRevenue("appsflyer", "af_purchase", revenue, currency, recharge_order_no);
        } catch (Throwable thr) {
            LogUtils.printThrowableStackTrace("af_revenue", thr);
        }
    }
}
