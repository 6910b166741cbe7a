/*
 * Forwards analytics events and purchase revenue to Firebase Analytics. init puts a
 * FirebaseRevenueListener into the shared SDKLoader slot, so a payment success reaches
 * reportRevenue, while trackEvent sends arbitrary named events. Both sending methods log
 * exceptions from the Firebase calls instead of throwing them to the caller.
 */
package com.gs.android.firebaselib;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.gs.android.base.SDKLoader;
import com.gs.android.base.model.CollectionApi;
import com.gs.android.base.model.GSData;
import com.gs.android.base.utils.LogUtils;

import java.util.Map;

public class FirebaseHelper {

    /**
     * Registers the listener that routes payment success into reportRevenue; until this runs, the
     * SDKLoader slot holds no listener from this class.
     */
    public static void init(Context context) {
        SDKLoader.firebaseRevenueListener = new FirebaseRevenueListener();
        LogUtils.d("Firebase", "firebase_init_succeed");
    }

    public static void trackEvent(Context context, String eventName, Map<String, Object> eventValues) {
        // A null context returns silently with nothing sent, since FirebaseAnalytics.getInstance
        // needs one.
        if (context == null) {
            return;
        }
        try {
            FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(context);
            Bundle bundle = new Bundle();
            // Every value is turned into text with String.valueOf, so a number 9.99 is sent as
            // "9.99" and a null value as "null"; a null map still logs the event with an empty
            // bundle.
            if (eventValues != null) {
                for (Map.Entry<String, Object> entry : eventValues.entrySet()) {
                    bundle.putString(entry.getKey(), String.valueOf(entry.getValue()));
                }
            }
            firebaseAnalytics.logEvent(eventName, bundle);
        } catch (Exception e) {
            LogUtils.printExceptionStackTrace("firebase_event", e);
        }
    }

    /**
     * 上报收益数据
     * @param money  金额
     * @param currency 货币
     */
    public static void reportRevenue(Context context, String money, String currency, String recharge_order_no) {
        LogUtils.d("FirebaseHelper", "money:" + money + ",currency:" + currency);
        // The remote config switch gates reporting: when it is false nothing goes to Firebase or
        // CollectionApi, though the amount was already logged above.
        boolean revenueReport = GSData.sdkConfig.getConfig_pay_report();
        if (!revenueReport) return;
        try {
            FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(context);
            Bundle bundle = new Bundle();
            bundle.putString("G_revenue", money);
            bundle.putString("G_currency", currency);
            firebaseAnalytics.logEvent("G_purchase", bundle);
            // After the Firebase event, the same G_purchase revenue also goes to CollectionApi,
            // tagged with the source "firebase" and the order number.
            CollectionApi.trackRevenue("firebase", "G_purchase", money, currency, recharge_order_no);
        } catch (Exception e) {
            LogUtils.printExceptionStackTrace("firebase_revenue", e);
        }
    }
}
