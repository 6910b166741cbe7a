/*
 * Drives one Google Play Billing purchase and checks it with the pay server. startPay saves the
 * order fields that every later callback and CollectionApi.gPay report reads, then connects the
 * BillingClient. Once connected, it consumes and verifies purchases still owned from before, then
 * queries the product and launches the purchase flow. The result arrives in onPurchasesUpdated,
 * where each purchase is consumed and sent to google.pay.verify, and the verify result decides the
 * code given to IOrderPayCallback. Purchases are stored locally before verifying and removed only
 * when the server accepts them; ForeignPayActivity calls endConnection from onDestroy.
 */
package com.gs.android.googlepaylib;

import android.app.Activity;
import android.text.TextUtils;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.gs.android.base.SDKLoader;
import com.gs.android.base.model.CollectionApi;
import com.gs.android.base.model.GameModel;
import com.gs.android.base.model.ParamDefine;
import com.gs.android.base.model.User;
import com.gs.android.base.model.UserModel;
import com.gs.android.base.net.Host;
import com.gs.android.base.net.NetworkUtil;
import com.gs.android.base.net.model.BasicHttpCallback;
import com.gs.android.base.utils.LogUtils;
import com.gs.android.googlepaylib.model.AdPurchase;
import com.gs.android.googlepaylib.model.AdPurchasePreference;
import com.gs.android.googlepaylib.model.GooglePendingPurchasePreference;
import com.gs.android.googlepaylib.model.GoogleVerifyHelper;
import com.gs.android.googlepaylib.model.PendingPurchase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Set as the BillingClient's PurchasesUpdatedListener, so results of flows started in launchPay
 * come back through onPurchasesUpdated on this object.
 */
public class GooglePay implements PurchasesUpdatedListener {
    private String TAG = this.getClass().getSimpleName();
    private Activity mActivity;
    private BillingClient billingClient;
    private String mProductId;
    private String mOutTradeNo;
    private String mOrderNo;
    private String mPrice;
    private String mCurrency;
    private String mObfuscated_profile_id;
    private String mObfuscated_account_id;
    private String mTraceId;
    /**
     * Receives 0 for a verified purchase, 1 for a user cancel, 3 for an item already owned, and 2
     * for every other failure.
     */
    private IOrderPayCallback orderPayCallback;

    public GooglePay(Activity activity) {
        this.mActivity = activity;
    }

    /**
     * Overwrites every order field before connecting, so a second call on the same object replaces
     * the data that the first call's callbacks report.
     */
    public void startPay(String product_id, String out_trade_no, String order_no, String obfuscated_account_id, String obfuscated_profile_id, String price, String currency, String trace_id, final IOrderPayCallback orderPayCallback) {
        mOrderNo = order_no;
        mOutTradeNo = out_trade_no;
        mProductId = product_id;
        mObfuscated_account_id = obfuscated_account_id;
        mObfuscated_profile_id = obfuscated_profile_id;
        mPrice = price;
        mCurrency = currency;
        this.orderPayCallback = orderPayCallback;
        this.mTraceId = trace_id;
        // The client is built once per GooglePay object and reused by later startPay calls. The
        // billing library requires enablePendingPurchases before build.
        if (billingClient == null) {
            billingClient = BillingClient.newBuilder(mActivity).enablePendingPurchases().setListener(this).build();
        }
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                LogUtils.d(TAG, "startConnection,code=" + billingResult.getResponseCode());
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    // queryPurchases runs before the new product query, so purchases still owned
                    // from earlier are consumed and sent for verification first. Their results
                    // never reach orderPayCallback.
                    queryPurchases();
                    querySkuDetail(mProductId);
                } else {
                    // A setup error reports failure code 2 at once and launches nothing.
                    CollectionApi.gPay(mProductId, mOutTradeNo, mOrderNo, "", 2001, "billing_connect_failed", billingResult.getResponseCode(), billingResult.getDebugMessage());
                    orderPayCallback.onOrderPayCallBack(2);
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                // This can arrive at any time after setup, and each time it reports code 2.
                CollectionApi.gPay(mProductId, mOutTradeNo, mOrderNo, "", 2002, "billing_connect_failed", ParamDefine.ORIGIN_CODE_NONE, "");
                LogUtils.d(TAG, "onBillingServiceDisconnected");
                orderPayCallback.onOrderPayCallBack(2);
            }
        });

    }


    private void queryPurchases() {
        // Synchronous query of the in-app purchases the account now owns; any response other than
        // OK is skipped without a report.
        Purchase.PurchasesResult purchasesResult = billingClient.queryPurchases(BillingClient.SkuType.INAPP);
        if (purchasesResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            List<Purchase> purchaseList = purchasesResult.getPurchasesList();
            LogUtils.d(TAG, "getPurchases size:" + ((purchaseList == null) ? "null" : String.valueOf(purchaseList.size())));
            if (purchaseList != null && purchaseList.size() != 0) {
                for (Purchase purchase : purchaseList) {
                    LogUtils.d(TAG, "getPurchases item:" + purchase.getOriginalJson());

                    // Purchases without a Google order id are logged but neither consumed nor
                    // verified.
                    if (!TextUtils.isEmpty(purchase.getOrderId())) {
                        consumePurchase(purchase);
                        // needCallback is false here, so the result is only logged and stored, not
                        // sent to orderPayCallback, and no trace_id is attached.
                        verifyPurchase(purchase, false);
                    }
                }
            }
        }
    }


    private void querySkuDetail(final String product_id) {
        List<String> skuList = new ArrayList<>();
        skuList.add(product_id);
        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);

        billingClient.querySkuDetailsAsync(params.build(),
                new SkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(BillingResult billingResult,
                                                     List<SkuDetails> skuDetailsList) {
                        LogUtils.d(TAG, "querySkuDetailsAsync,code=" + billingResult.getResponseCode());
                        // Each returned SkuDetails starts a flow. An OK response with an empty
                        // list starts nothing and reports nothing.
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && skuDetailsList != null) {
                            for (SkuDetails skuDetails : skuDetailsList) {
                                launchPay(skuDetails);
                            }
                        } else {
                            CollectionApi.gPay(mProductId, mOutTradeNo, mOrderNo, "", 2003, "querySkuDetail_failed", billingResult.getResponseCode(), billingResult.getDebugMessage());
                            orderPayCallback.onOrderPayCallBack(2);
                        }
                    }
                });
    }

    private void launchPay(SkuDetails skuDetails) {
        // The account and profile ids come from the add.order response. savePreStorePurchase later
        // reads the profile id back from the purchase as the business order number.
        BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                .setSkuDetails(skuDetails)
                .setObfuscatedAccountId(mObfuscated_account_id)
                .setObfuscatedProfileId(mObfuscated_profile_id)
                .build();
        BillingResult billingResult = billingClient.launchBillingFlow(mActivity, flowParams);
        LogUtils.d(TAG, "launchBillingFlow,code=" + billingResult.getResponseCode());
        LogUtils.d(TAG, "launchBillingFlow,message=" + billingResult.getDebugMessage());
        // Only a launch error is reported here; after a successful launch the outcome comes
        // through onPurchasesUpdated.
        if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
            CollectionApi.gPay(mProductId, mOutTradeNo, mOrderNo, "", 3001, "launch_purchase_failed", billingResult.getResponseCode(), billingResult.getDebugMessage());
            orderPayCallback.onOrderPayCallBack(2);
        }
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        LogUtils.d(TAG, "onPurchasesUpdated,code=" + billingResult.getResponseCode());
        // Recorded for every result before branching on the code.
        CollectionApi.gPay(mProductId, mOutTradeNo, mOrderNo, "", 4010, "onPurchasesUpdated", billingResult.getResponseCode(), billingResult.getDebugMessage());
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK
                && purchases != null) {
            for (Purchase purchase : purchases) {
                CollectionApi.gPay(mProductId, mOutTradeNo, mOrderNo, purchase.getOrderId(), 4000, "user_has_paid_money", billingResult.getResponseCode(), "");
                // Revenue listeners are told once per purchase, before verification, using the
                // price, currency and order number from startPay.
                if (SDKLoader.revenueListener != null) {
                    SDKLoader.revenueListener.onPaySuccess(mActivity, mPrice, mCurrency, mOrderNo);
                }
                if (SDKLoader.firebaseRevenueListener != null) {
                    SDKLoader.firebaseRevenueListener.onPaySuccess(mActivity, mPrice, mCurrency, mOrderNo);
                }
                // Consume starts before verify. Both are asynchronous, so their results can arrive
                // in either order.
                if (!TextUtils.isEmpty(purchase.getOrderId())) {
                    consumePurchase(purchase);
                    verifyPurchase(purchase, true);
                }
            }
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
            CollectionApi.gPay(mProductId, mOutTradeNo, mOrderNo, "", 4001, "user_cancel_pay", billingResult.getResponseCode(), "");
            orderPayCallback.onOrderPayCallBack(1);
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
            //已经拥有此商品；
            LogUtils.d(TAG, "onPurchasesUpdated,product already owned");
            CollectionApi.gPay(mProductId, mOutTradeNo, mOrderNo, "", 4002, "item_already_owned", billingResult.getResponseCode(), "");
            // Code 3 makes the caller show a retry message; queryPurchases consumes owned items on
            // the next startPay connection.
            orderPayCallback.onOrderPayCallBack(3);

        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_UNAVAILABLE) {
            LogUtils.d(TAG, "onPurchasesUpdated,product unavailable");
            CollectionApi.gPay(mProductId, mOutTradeNo, mOrderNo, "", 4003, "item_unavailable", billingResult.getResponseCode(), "");
            orderPayCallback.onOrderPayCallBack(2);
        } else {
            CollectionApi.gPay(mProductId, mOutTradeNo, mOrderNo, "", 4004, "other_error_see_origin_code", billingResult.getResponseCode(), billingResult.getDebugMessage());
            orderPayCallback.onOrderPayCallBack(2);
        }
    }

    /**
     * Saves the purchase to the pending store first, so it stays recorded if the request fails or
     * gets no reply. Only a check_result of 0 removes it.
     */
    private void verifyPurchase(final Purchase purchase, final boolean needCallback) {
        savePreStorePurchase(purchase);
        LogUtils.d(TAG, "verifyPurchase origin_json:" + purchase.getOriginalJson());
        User user = UserModel.getInstance().getUser();
        Map<String, String> params = new HashMap<>();
        params.put("access_key", user.getAccess_key());
        params.put("google_data", purchase.getOriginalJson());
        params.put("google_sign", purchase.getSignature());
        if (needCallback) {
            params.put("trace_id", mTraceId);
        }
        NetworkUtil.execute(Host.payHost, "/gapi/client/google.pay.verify", params, false, new BasicHttpCallback() {
            @Override
            public void onRequestSuccess(Map<String, Object> data) {
                if (data != null) {
                    // The number arrives as a Double and is truncated to int. 0.0 gives 0, which
                    // is accepted; any other value, such as 1.0, counts as rejected.
                    Double double_check_result = (Double) data.get("check_result");
                    int check_result = (int) double_check_result.doubleValue();
                    if (check_result == 0) {
                        LogUtils.d(TAG, "verifyPurchase succeed");
                        //删除本地未消耗订单
                        removePreStorePurchase(purchase);
                        CollectionApi.gPay(mProductId, mOutTradeNo, mOrderNo, purchase.getOrderId(), 5000, "verify_succeed", 0, "");
                        if (needCallback) {
                            orderPayCallback.onOrderPayCallBack(0);
                        }
                    } else {
                        // A rejected purchase keeps its pending record.
                        CollectionApi.gPay(mProductId, mOutTradeNo, mOrderNo, purchase.getOrderId(), 5001, "verify_failed", check_result, "check_result=" + check_result);
                        if (needCallback) {
                            orderPayCallback.onOrderPayCallBack(2);
                        }
                    }
                } else {
                    // A response with no data keeps the pending record and reports code 2 only for
                    // the current purchase.
                    if (needCallback) {
                        orderPayCallback.onOrderPayCallBack(2);
                    }
                }
            }

            @Override
            public void onRequestFailed(int code, String message) {
                CollectionApi.gPay(mProductId, mOutTradeNo, mOrderNo, purchase.getOrderId(), 5002, "verify_failed", code, message);
                // Built from the application context rather than mActivity before scheduling the
                // later verify.
                GoogleVerifyHelper googleVerifyHelper = new GoogleVerifyHelper(GameModel.getApplicationContext());
                googleVerifyHelper.scheduleVerify();
                LogUtils.d(TAG, "verifyPurchase failed,code=" + code + ",message:" + message);
                if (needCallback) {
                    orderPayCallback.onOrderPayCallBack(2);
                }
            }
        });

    }


    /**
     * Consuming lets the same product be bought again. The result is only logged to CollectionApi
     * and does not change the pay callback.
     */
    private void consumePurchase(final Purchase purchase) {
        ConsumeParams consumeParams =
                ConsumeParams.newBuilder()
                        .setPurchaseToken(purchase.getPurchaseToken())
                        .build();

        ConsumeResponseListener listener = new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
                LogUtils.d(TAG, "onConsumeResponse,code=" + billingResult.getResponseCode());
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    CollectionApi.gPay(mProductId, mOutTradeNo, mOrderNo, purchase.getOrderId(), 6000, "consume_succeed", billingResult.getResponseCode(), "");
                } else {
                    CollectionApi.gPay(mProductId, mOutTradeNo, mOrderNo, purchase.getOrderId(), 6001, "consume_failed", billingResult.getResponseCode(), billingResult.getDebugMessage());
                }
            }
        };
        LogUtils.d(TAG, "consumePurchase,start consume");
        billingClient.consumeAsync(consumeParams, listener);
    }

    /**
     * Maps the purchase into a PendingPurchase: Google order id, original JSON, signature, SKU,
     * the profile id as bs_order_no, and the current order's price and currency.
     */
    private void savePreStorePurchase(final Purchase purchase) {
        PendingPurchase pendingPurchase = new PendingPurchase();
        pendingPurchase.setGoogle_order_id(purchase.getOrderId());
        pendingPurchase.setGoogle_data(purchase.getOriginalJson());
        pendingPurchase.setGoogle_sign(purchase.getSignature());
        pendingPurchase.setBs_order_no(purchase.getAccountIdentifiers().getObfuscatedProfileId());
        pendingPurchase.setProduct_id(purchase.getSku());
        pendingPurchase.setPrice(mPrice);
        pendingPurchase.setCurrency(mCurrency);
        GooglePendingPurchasePreference googlePendingPurchasePreference = new GooglePendingPurchasePreference(mActivity);
        googlePendingPurchasePreference.savePendingPurchase(pendingPurchase);
    }

    /**
     * Fills only the Google order id, data and signature; those are the fields the removal
     * receives.
     */
    private void removePreStorePurchase(final Purchase purchase) {
        PendingPurchase pendingPurchase = new PendingPurchase();
        pendingPurchase.setGoogle_order_id(purchase.getOrderId());
        pendingPurchase.setGoogle_data(purchase.getOriginalJson());
        pendingPurchase.setGoogle_sign(purchase.getSignature());
        GooglePendingPurchasePreference googlePendingPurchasePreference = new GooglePendingPurchasePreference(mActivity);
        googlePendingPurchasePreference.removePendingPurchase(pendingPurchase);
    }

    /**
     * Stores the current price, currency and server order number in AdPurchasePreference.
     */
    private void saveAdPurchase() {
        AdPurchase adPurchase = new AdPurchase();
        adPurchase.setTotalFee(mPrice);
        adPurchase.setCurrency(mCurrency);
        adPurchase.setRechargeOrderNo(mOrderNo);
        AdPurchasePreference adPurchasePreference = new AdPurchasePreference(mActivity);
        adPurchasePreference.saveAdPurchase(adPurchase);
    }

    /**
     * Builds a record holding only the order number and removes it from AdPurchasePreference.
     */
    private void removeAdPurchase(String rechargeOrderNo) {
        AdPurchase adPurchase = new AdPurchase();
        adPurchase.setRechargeOrderNo(rechargeOrderNo);
        AdPurchasePreference adPurchasePreference = new AdPurchasePreference(mActivity);
        adPurchasePreference.removeAdPurchase(adPurchase);
    }


    /**
     * Does nothing if startPay never built a client.
     */
    public void endConnection() {
        if (billingClient != null) {
            billingClient.endConnection();
        }
    }
}
