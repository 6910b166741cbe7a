/*
 * Retries server verification of Google purchases left in GooglePendingPurchasePreference.
 * scheduleVerify runs start on a timer; start reads the stored list and sends one verification
 * request per entry. A check result of 0 deletes that entry on a single background thread, and
 * some network failure codes delete it too. Every outcome is reported through CollectionApi.gPay
 * with its own event code. Once the stored list is empty, or after the sixth timed run, the
 * scheduler is shut down.
 */
package com.gs.android.googlepaylib.model;

import android.content.Context;
import android.net.Uri;

import com.gs.android.base.model.CollectionApi;
import com.gs.android.base.model.User;
import com.gs.android.base.model.UserModel;
import com.gs.android.base.net.Host;
import com.gs.android.base.net.NetworkUtil;
import com.gs.android.base.net.model.BasicHttpCallback;
import com.gs.android.base.utils.LogUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class GoogleVerifyHelper {
    private String TAG = getClass().getSimpleName();
    /**
     * A single worker thread runs the storage removals one after another, off the network callback
     * thread.
     */
    private ExecutorService executorService = Executors.newSingleThreadExecutor();

    private Context mContext;

    public GoogleVerifyHelper(Context context) {
        mContext = context;
    }

    /**
     * Counts timed runs across the lifetime of this instance; it is never reset.
     */
    private int times;
    private ScheduledExecutorService scheduledExecutorService;

    /**
     * A new scheduled executor is created on each call and stored in the field, so start and the
     * run counter always refer to the latest one.
     */
    public void scheduleVerify() {
        //一分钟上报一次，5分钟后不再上报
        scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
        scheduledExecutorService.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                // Tracing from zero: runs at 5 s, 65 s, 125 s, 185 s and 245 s raise times to 5,
                // and the run at about 305 s calls shutdown but still goes on to call start, so
                // start runs at most six times.
                if (times >= 5) {
                    scheduledExecutorService.shutdown();
                }
                times++;
                LogUtils.d(TAG, "launch GoogleVerifyHelper,times:" + times);
                // The catch keeps an exception from one run from cancelling later runs, because a
                // periodic task that throws is not scheduled again.
                try {
                    start();
                } catch (Exception e) {
                    e.printStackTrace();
                    LogUtils.e(TAG, e.getMessage());
                }
            }
        }, 5000, 60000, TimeUnit.MILLISECONDS);
    }


    /**
     * Loads the stored pending list and sends one verification request per entry.
     */
    private void start() {
        GooglePendingPurchasePreference preference = new GooglePendingPurchasePreference(mContext);
        List<PendingPurchase> pendingPurchase = preference.getPendingPurchaseList();
        LogUtils.d(TAG, "pendingPurchase size:"
                + ((pendingPurchase == null) ? "null" : pendingPurchase.size()));
        // An empty store stops the timer early, since there is nothing left to retry.
        if (pendingPurchase == null || pendingPurchase.size() == 0) {
            if (scheduledExecutorService != null) {
                scheduledExecutorService.shutdown();
            }
            return;
        }
        for (PendingPurchase purchase : pendingPurchase) {
            LogUtils.d(TAG, "pendingPurchase:" + purchase.getGoogle_order_id());
            verifyPurchase(purchase);
        }
    }

    /**
     * Sends the stored purchase data and signature to the pay host and acts on the check result.
     */
    private void verifyPurchase(final PendingPurchase purchase) {

        LogUtils.d(TAG, "verifyPurchase google_order_id:" + purchase.getGoogle_order_id());

        User user = UserModel.getInstance().getUser();

        Map<String, String> params = new HashMap<>();
        // The access key is sent only when a user is logged in; the request is sent either way.
        if (user != null) {
            params.put("access_key", user.getAccess_key());
        }
        // The stored purchase JSON is URI-decoded before sending.
        params.put("google_data", Uri.decode(purchase.getGoogle_data()));
        params.put("google_sign", purchase.getGoogle_sign());

        NetworkUtil.execute(Host.payHost, "/gapi/client/google.pay.verify",
                params, false, new BasicHttpCallback() {
                    @Override
                    public void onRequestSuccess(Map<String, Object> data) {
                        if (data != null) {
                            try {
                                // The result is read as a Double; a missing value or another type
                                // throws inside the try, and that entry stays stored for the next
                                // run.
                                Double double_check_result = (Double) data.get("check_result");
                                int check_result = (int) double_check_result.doubleValue();
                                // Zero means the server accepted the purchase; only then is the
                                // stored copy deleted.
                                if (check_result == 0) {
                                    LogUtils.d(TAG, "verifyPurchase succeed");
                                    //删除本地订单
                                    executorService.submit(new Runnable() {
                                        @Override
                                        public void run() {
                                            removePreStorePurchase(purchase);
                                        }
                                    });
                                    // Event 5020 marks a successful retry and 5021 a rejected one;
                                    // both carry the purchase's product id, business order number
                                    // and Google order id.
                                    CollectionApi.gPay(purchase.getProduct_id(), "", purchase.getBs_order_no(),
                                            purchase.getGoogle_order_id(), 5020,
                                            "verify_retry_succeed", check_result, "");
                                } else {
                                    CollectionApi.gPay(purchase.getProduct_id(), "", purchase.getBs_order_no(),
                                            purchase.getGoogle_order_id(), 5021,
                                            "verify_retry_failed", check_result, "check_result:" + check_result);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onRequestFailed(int code, String message) {
                        LogUtils.d(TAG, "verifyPurchase,code=" + code + ",message:" + message);
                        CollectionApi.gPay(purchase.getProduct_id(), "", purchase.getBs_order_no(),
                                purchase.getGoogle_order_id(), 5022,
                                "verify_retry_failed", code, message);
                        // Codes below 0 or above 600 delete the stored entry, so -1 deletes it
                        // while 500 keeps it for the next run.
                        if (code < 0 || code > 600) {
                            executorService.submit(new Runnable() {
                                @Override
                                public void run() {
                                    removePreStorePurchase(purchase);
                                }
                            });
                        }
                    }
                });
    }

    /**
     * 从存储中移除本地购买订单
     */
    private void removePreStorePurchase(PendingPurchase purchase) {
        GooglePendingPurchasePreference preference = new GooglePendingPurchasePreference(mContext);
        preference.removePendingPurchase(purchase);
    }
}
