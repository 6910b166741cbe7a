/*
 * Sends game lifecycle and analytics events to Firebase and to one attribution library, either
 * AppsFlyer or Adjust. Every method except firebaseTrackEvent puts its attribution call behind the
 * same comparison of two fixed string literals. Because "jp" and "xm" differ, that comparison is
 * false, so the AppsFlyer calls run and the Adjust branches are skipped. Firebase calls have no
 * such check, and init starts Firebase before the attribution library.
 */
package com.gs.android.ad;

import android.app.Activity;
import android.content.Context;

import com.gs.android.adjustlib.AdjustHelper;
import com.gs.android.appsflyerlib.AFHelper;
import com.gs.android.firebaselib.FirebaseHelper;

import java.util.Map;

public class AdHelper {

    public static void init(Activity activity) {
        FirebaseHelper.init(activity);
        // Both operands are literals, so this test is false and the else branch initializes
        // AppsFlyer.
        if ("jp".equals("xm")) {
            AdjustHelper.adjustInit(activity);
        } else {
            //AppsFlyer
            AFHelper.afInit(activity);
        }
    }

    /**
     * 角色创建成功时调用
     *
     * @param context
     */
    public static void createRole(Context context) {
        if (!"jp".equals("xm")) {
            //AppsFlyer
            Map<String, Object> eventValues = null;
            // A null value map is passed, so the event is recorded by its name alone.
            AFHelper.trackEvent(context, "af_create_role", eventValues);
        }
    }

    /**
     * 开始支付时调用
     *
     * @param context
     */
    public static void startPay(Context context) {
        if (!"jp".equals("xm")) {
            //AppsFlyer
            Map<String, Object> eventValues = null;
            // No payment details go with this event; only its name marks that a purchase flow
            // started.
            AFHelper.trackEvent(context, "af_initiated_checkout", eventValues);
        }
    }

    /**
     * 用于记录自定义的事件
     *
     * @param context
     * @param eventName   自定义的事件名
     * @param eventValues 需要发往AF后台的值
     */
    public static void appsflyerTrackEvent(Context context, String eventName,
                                           Map<String, Object> eventValues) {
        if (!"jp".equals("xm")) {
            // The caller's event name and values are forwarded unchanged whenever the AppsFlyer
            // side is active.
            AFHelper.trackEvent(context, eventName, eventValues);
        }
    }


    /**
     * 用于记录自定义的事件
     *
     * @param eventToken
     * @param callbackParameters
     * @param partnerParameters
     */
    public static void adjustTrackEvent(String eventToken, Map<String, Object> callbackParameters,
                                        Map<String, String> partnerParameters) {
        // Adjust events are keyed by a token rather than a name, and this call is made only when
        // the literal check selects Adjust.
        if ("jp".equals("xm")) {
            //adjust
            AdjustHelper.trackEvent(eventToken, callbackParameters, partnerParameters);
        }
    }

    /**
     * 用于记录自定义的事件
     *
     * @param context
     * @param eventName
     * @param eventValues
     */
    public static void firebaseTrackEvent(Context context, String eventName,
                                          Map<String, Object> eventValues) {
        // Sent no matter which attribution library is active.
        FirebaseHelper.trackEvent(context, eventName, eventValues);
    }

    /**
     * 设置推送token
     *
     * @param pushToken
     */
    public static void setPushToken(String pushToken) {
        if ("jp".equals("xm")) {
            //adjust
            AdjustHelper.setPushToken(pushToken);
        }
    }
}
