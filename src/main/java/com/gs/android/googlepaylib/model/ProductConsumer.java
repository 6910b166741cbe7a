/*
 * Recovers in-app purchases that the Play Billing client still reports as owned. scheduleConsume
 * waits three seconds, then connects the client and lists owned in-app purchases. For each one
 * with an order id, it starts a consume request and also sends the purchase to the pay host for
 * verification. Before each verification the purchase is saved to GooglePendingPurchasePreference,
 * and it is deleted only when the server returns check result 0. Entries left there are retried by
 * GoogleVerifyHelper. Consume and verify outcomes are reported through CollectionApi.gPay with
 * separate event codes.
 */
package com.gs.android.googlepaylib.model;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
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

public class ProductConsumer implements PurchasesUpdatedListener {
    private String TAG = getClass().getSimpleName();
    /**
     * Single worker thread that runs storage removals after a successful verification.
     */
    private ExecutorService executorService = Executors.newSingleThreadExecutor();

    /**
     * Created lazily in startConsume; endConnection closes it.
     */
    private BillingClient billingClient;

    private Context mContext;

    public ProductConsumer(Context context) {
        mContext = context;
    }

    public void scheduleConsume() {
        // A new one-shot scheduler is created on each call; it runs the task once after the delay.
        ScheduledExecutorService scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
        scheduledExecutorService.schedule(new Runnable() {
            @Override
            public void run() {
                LogUtils.d(TAG, "launch GoogleProductConsumer");
                startConsume();
            }
        }, 3000, TimeUnit.MILLISECONDS);
    }

    /**
     * 连接结算服务，连接成功后查询已购买的商品
     */
    private void startConsume() {
        // The client is built once, with pending purchases enabled and this instance as its
        // purchases listener.
        if (this.billingClient == null) {
            billingClient = BillingClient
                    .newBuilder(mContext).enablePendingPurchases()
                    .setListener(this).build();
        }
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                LogUtils.d(TAG, "startConnection,code=" + billingResult.getResponseCode());
                // Purchases are queried only after setup reports OK; on any other code nothing
                // further happens.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    queryPurchases();
                }
            }

            // A lost connection is ignored; nothing is retried here.
            @Override
            public void onBillingServiceDisconnected() {

            }
        });
    }

    /**
     * Lists the in-app purchases the client currently reports and hands each to consume and
     * verify.
     */
    private void queryPurchases() {
        // This is the synchronous query of the billing library, so the result is read straight
        // from its return value.
        Purchase.PurchasesResult purchasesResult = billingClient
                .queryPurchases(BillingClient.SkuType.INAPP);
        if (purchasesResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            List<Purchase> purchaseList = purchasesResult.getPurchasesList();
            LogUtils.d(TAG, "getPurchases size:"
                    + ((purchaseList == null) ? "null" : purchaseList.size()));
            if (purchaseList != null) {
                for (Purchase purchase : purchaseList) {
                    LogUtils.d(TAG, "getPurchases item:" + purchase.getOriginalJson());
                    // Purchases without an order id are skipped, since the order id is what the
                    // pending store uses to match entries.
                    if (TextUtils.isEmpty(purchase.getOrderId())) {
                        continue;
                    }
                    // Consume and verify both run for each purchase; neither waits for the other's
                    // result.
                    consumePurchase(purchase);
                    verifyPurchase(purchase);
                }
            }
        }
    }

    /**
     * 消耗订单，并上报消耗结果
     */
    private void consumePurchase(final Purchase purchase) {
        LogUtils.d(TAG, "consumePurchase,start consume");
        // The consume request needs only the purchase token.
        ConsumeParams consumeParams =
                ConsumeParams.newBuilder()
                        .setPurchaseToken(purchase.getPurchaseToken())
                        .build();

        ConsumeResponseListener listener = new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
                LogUtils.d(TAG, "onConsumeResponse,code=" + billingResult.getResponseCode());
                // Event 6010 reports a successful consume and 6011 a failed one, along with the
                // billing response code and debug message.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    // The business order number in these reports is the profile id from the
                    // purchase's account identifiers, the same value stored as bs_order_no.
                    CollectionApi.gPay(purchase.getSku(), "",
                            purchase.getAccountIdentifiers().getObfuscatedProfileId(),
                            purchase.getOrderId(), 6010,
                            "consume_retry_succeed", billingResult.getResponseCode(), "");
                } else {
                    CollectionApi.gPay(purchase.getSku(), "",
                            purchase.getAccountIdentifiers().getObfuscatedProfileId(),
                            purchase.getOrderId(), 6011,
                            "consume_retry_failed", billingResult.getResponseCode(),
                            billingResult.getDebugMessage());
                }
            }
        };

        // The outcome arrives later in the listener above.
        billingClient.consumeAsync(consumeParams, listener);
    }

    private void verifyPurchase(final Purchase purchase) {
        // The purchase is stored before the request, so it can be retried if the request fails or
        // the app stops.
        savePreStorePurchase(purchase);

        // The access key is added only when a user is logged in.
        User user = UserModel.getInstance().getUser();

        Map<String, String> params = new HashMap<>();
        if (user != null) {
            params.put("access_key", user.getAccess_key());
        }
        // The original purchase JSON is URI-decoded and sent with its signature for server
        // checking.
        params.put("google_data", Uri.decode(purchase.getOriginalJson()));
        params.put("google_sign", purchase.getSignature());

        NetworkUtil.execute(Host.payHost, "/gapi/client/google.pay.verify",
                params, false, new BasicHttpCallback() {
                    @Override
                    public void onRequestSuccess(Map<String, Object> data) {
                        if (data != null) {
                            // The result is read as a Double and truncated to an int.
                            Double double_check_result = (Double) data.get("check_result");
                            int check_result = (int) double_check_result.doubleValue();
                            // A result of 0 counts as verified; any other value keeps the stored
                            // entry for GoogleVerifyHelper to retry.
                            if (check_result == 0) {
                                LogUtils.d(TAG, "verifyPurchase succeed");
                                //删除本地订单
                                executorService.submit(new Runnable() {
                                    @Override
                                    public void run() {
                                        removePreStorePurchase(purchase);
                                    }
                                });

                                // Event 5010 is a successful verification and 5011 a rejected one,
                                // with the check result attached.
                                CollectionApi.gPay(purchase.getSku(), "",
                                        purchase.getAccountIdentifiers().getObfuscatedProfileId(),
                                        purchase.getOrderId(), 5010,
                                        "verify_retry_succeed", 0, "");
                            } else {
                                CollectionApi.gPay(purchase.getSku(), "",
                                        purchase.getAccountIdentifiers().getObfuscatedProfileId(),
                                        purchase.getOrderId(), 5011,
                                        "verify_retry_failed", check_result, "check_result:" + check_result);
                            }
                        }
                    }

                    @Override
                    public void onRequestFailed(int code, String message) {
                        // A failed request is reported as event 5012 with its code and message,
                        // and the stored entry is kept.
                        CollectionApi.gPay(purchase.getSku(), "",
                                purchase.getAccountIdentifiers().getObfuscatedProfileId(),
                                purchase.getOrderId(), 5012,
                                "verify_retry_failed", code, message);
                        LogUtils.d(TAG, "verifyPurchase,code=" + code + ",message:" + message);
                    }
                });
    }

    /**
     * 验证前将订单存储到本地
     */
    private void savePreStorePurchase(Purchase purchase) {
        // Copies the purchase's order id, original JSON, signature, profile id and product id into
        // a pending record.
        PendingPurchase pendingPurchase = new PendingPurchase();
        pendingPurchase.setGoogle_order_id(purchase.getOrderId());
        pendingPurchase.setGoogle_data(purchase.getOriginalJson());
        pendingPurchase.setGoogle_sign(purchase.getSignature());
        // The profile id from the account identifiers is stored as the business order number.
        pendingPurchase.setBs_order_no(purchase.getAccountIdentifiers().getObfuscatedProfileId());
        pendingPurchase.setProduct_id(purchase.getSku());
        GooglePendingPurchasePreference preference = new GooglePendingPurchasePreference(mContext);
        preference.savePendingPurchase(pendingPurchase);
    }

    /**
     * Builds a record with only the order id, JSON and signature, which is enough because removal
     * matches on order id alone.
     */
    private void removePreStorePurchase(Purchase purchase) {
        PendingPurchase pendingPurchase = new PendingPurchase();
        pendingPurchase.setGoogle_order_id(purchase.getOrderId());
        pendingPurchase.setGoogle_data(purchase.getOriginalJson());
        pendingPurchase.setGoogle_sign(purchase.getSignature());
        GooglePendingPurchasePreference preference = new GooglePendingPurchasePreference(mContext);
        preference.removePendingPurchase(pendingPurchase);
    }

    /**
     * Purchase updates are ignored here; owned purchases are read with queryPurchases instead.
     */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {

    }

    /**
     * Safe to call before startConsume has run, because a client that was never built is skipped.
     */
    public void endConnection() {
        if (billingClient != null) {
            billingClient.endConnection();
        }
    }

}
