/*
 * Looks up the store listing for one in-app product id through the Play Billing client and hands
 * each result to a caller-supplied listener. The public querySkuDetail first connects the client,
 * creating it on first use, and only issues the details request once the connection reports OK.
 * Connection failure, disconnection, a non-OK response or an empty result all end in
 * onQuerySkuFailed. The listener and client are held in fields shared across calls, and
 * endConnection releases the client when the caller is done.
 */
package com.gs.android.googlepaylib;

import android.content.Context;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.gs.android.base.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class GoogleSkuHelper implements PurchasesUpdatedListener {
    private String TAG = getClass().getSimpleName();
    /**
     * Only the listener from the latest public querySkuDetail call is kept, and every callback
     * reads this field, so results of an earlier query still running go to the newer listener.
     */
    private QuerySkuDetailListener querySkuDetailListener;

    /**
     * Built once on the first query and reused afterwards; this object is registered as its
     * purchases listener.
     */
    private BillingClient billingClient;

    private Context mContext;

    public GoogleSkuHelper(Context context) {
        mContext = context;
    }

    public void querySkuDetail(String product_id, QuerySkuDetailListener querySkuDetailListener) {
        this.querySkuDetailListener = querySkuDetailListener;
        // The builder enables pending purchases and attaches this instance as the purchases
        // listener before build.
        if (this.billingClient == null) {
            billingClient = BillingClient
                    .newBuilder(mContext).enablePendingPurchases()
                    .setListener(this).build();
        }
        // A new connection attempt is started on every query, and the details request is made only
        // from the setup callback once the result is OK.
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    querySkuDetail(product_id);
                } else {
                    if (querySkuDetailListener != null) {
                        querySkuDetailListener.onQuerySkuFailed();
                    }
                }
                // The response code is logged after the success or failure callback has already
                // run.
                LogUtils.d(TAG, "startConnection,code=" + billingResult.getResponseCode());
            }

            @Override
            public void onBillingServiceDisconnected() {
                // A lost service connection is reported to the caller as a failed query.
                if (querySkuDetailListener != null) {
                    querySkuDetailListener.onQuerySkuFailed();
                }
            }
        });
    }

    /**
     * Wraps the single product id in a one-element list, because the request takes a list of ids.
     */
    private void querySkuDetail(String product_id) {
        List<String> skuList = new ArrayList<>();
        skuList.add(product_id);
        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        // Only one-time in-app products are queried; a subscription id returns no entry and so
        // ends in onQuerySkuFailed.
        params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);
        billingClient.querySkuDetailsAsync(params.build(),
                new SkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(BillingResult billingResult,
                                                     List<SkuDetails> skuDetailsList) {
                        LogUtils.d(TAG, "querySkuDetailsAsync,code=" + billingResult.getResponseCode());
                        // Success needs both an OK code and at least one entry; an OK code with a
                        // null or empty list counts as failure.
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK &&
                                skuDetailsList != null && skuDetailsList.size() > 0) {
                            // onQuerySkuSuccess fires once for each returned entry, so the
                            // listener may be called more than once per query.
                            for (SkuDetails skuDetails : skuDetailsList) {
                                if (querySkuDetailListener != null) {
                                    // The price is passed in micro-units of the currency, so a
                                    // price of 0.99 arrives as 990000 together with its currency
                                    // code.
                                    querySkuDetailListener.onQuerySkuSuccess(skuDetails.getOriginalJson(),
                                            skuDetails.getPriceAmountMicros(), skuDetails.getPriceCurrencyCode());
                                }
                            }
                        } else {
                            if (querySkuDetailListener != null) {
                                querySkuDetailListener.onQuerySkuFailed();
                            }
                        }
                    }
                });
    }

    public void endConnection() {
        if (billingClient != null) {
            billingClient.endConnection();
        }
    }

    /**
     * Purchase updates are received but ignored, since this class only reads product details.
     */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> list) {

    }
}
