/*
 * Finds the SKUs of one-time in-app purchases whose order id is empty; such purchases count as
 * redeemed codes with no server-side order. queryExchangePurchase builds a BillingClient once and
 * connects it. When setup succeeds, queryPurchasesForExchange reads the INAPP purchases and
 * filters them. Results go back asynchronously through QueryExchangeProductsListener: a SKU list
 * on success, or reason 1 (nothing to redeem) or reason 2 (billing service problem) with a
 * localized message. Most outcomes are also logged through CollectionApi.simpleLogWithAction with
 * a numeric code.
 */
package com.gs.android.googlepaylib.model;

import android.content.Context;
import android.text.TextUtils;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.gs.android.base.model.CollectionApi;
import com.gs.android.base.utils.LogUtils;
import com.gs.android.base.utils.ResourceUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * description:   查询一次性商品的兑换码订单(没有服务端交易编号的订单)
 */
public class QueryExchangeProductHelper implements PurchasesUpdatedListener {
    private String TAG = getClass().getSimpleName();

    /**
     * May be null; every callback site checks it first, so a null listener only loses the result,
     * and on success also skips the success log.
     */
    private QueryExchangeProductsListener mQueryExchangeProductsListener;
    private Context mContext;

    /**
     * Created lazily by the first query and reused by later ones; endConnection closes it.
     */
    private BillingClient billingClient;

    public QueryExchangeProductHelper(Context mContext, QueryExchangeProductsListener mQueryExchangeProductsListener) {
        this.mContext = mContext;
        this.mQueryExchangeProductsListener = mQueryExchangeProductsListener;
    }

    /**
     * Returns immediately; the outcome arrives later in the listener. Each call starts a new
     * connection on the same client.
     */
    public void queryExchangePurchase() {
        //获取BillingClient实例.google play 收费相关请求
        if (billingClient == null) {
            // This object is registered as the purchase listener, but its onPurchasesUpdated is
            // empty, so purchase updates delivered on this client are ignored.
            billingClient = BillingClient.newBuilder(mContext).enablePendingPurchases().setListener(this).build();
        }
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                LogUtils.d(TAG, "startConnection,code=" + billingResult.getResponseCode());

                // Only OK moves on to the query; any other setup code becomes reason 2, logged as
                // 1001 with the Google response code appended.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    queryPurchasesForExchange();
                } else {
                    CollectionApi.simpleLogWithAction("query_exchange", false, 1001, "google_service_error,google_response_code=" + billingResult.getResponseCode());
                    if (mQueryExchangeProductsListener != null) {
                        mQueryExchangeProductsListener.onQueryExchangeProductsFail(2, mContext.getString(ResourceUtil.getStringId(mContext, "gs_string_google_service_error")));
                    }
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                // The billing library can also call this after a successful setup, so a listener
                // may get a reason-2 failure after a result was already delivered.
                CollectionApi.simpleLogWithAction("query_exchange", false, 1002, "onBillingServiceDisconnected");
                if (mQueryExchangeProductsListener != null) {
                    mQueryExchangeProductsListener.onQueryExchangeProductsFail(2, mContext.getString(ResourceUtil.getStringId(mContext, "gs_string_google_service_error")));
                }
            }
        });


    }

    //查询一次性商品,并筛选出没有支付订单编号的那些item的sku(orderid为空的订单作为兑换码使用,服务端没有订单信息)
    private void queryPurchasesForExchange() {
        // Reads the purchases synchronously on the callback's thread; no branch handles a non-OK
        // response code, so the listener is not called in that case.
        Purchase.PurchasesResult result = billingClient.queryPurchases(BillingClient.SkuType.INAPP);

        if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            List<Purchase> purchases = result.getPurchasesList();
            //所有先前的一次性购买
            LogUtils.d(TAG, "getPurchases size:" + (purchases == null ? "null" : String.valueOf(purchases.size())));
            // A null list is logged as 1003 and reported as reason 2. An empty list is logged as
            // 1004 and reported as reason 1.
            if (purchases == null) {
                CollectionApi.simpleLogWithAction("query_exchange", false, 1003, "google_service_error");
                if (mQueryExchangeProductsListener != null) {
                    mQueryExchangeProductsListener.onQueryExchangeProductsFail(2, mContext.getString(ResourceUtil.getStringId(mContext, "gs_string_google_service_error")));
                }
            } else if (purchases.size() == 0) {
                CollectionApi.simpleLogWithAction("query_exchange", false, 1004, "no_orders");
                if (mQueryExchangeProductsListener != null) {
                    mQueryExchangeProductsListener.onQueryExchangeProductsFail(1, mContext.getString(ResourceUtil.getStringId(mContext, "gs_string_no_redeem_orders")));
                }
            } else {
                //用户有一次性购买,需要筛选可兑换的商品
                List<String> exchangeProductIdList = new ArrayList<>();
                // SKUs are added in purchase order with no de-duplication. Example: with three
                // purchases, where two have order ids and one has an empty id, the result holds
                // one SKU.
                for (Purchase item : purchases) {
                    LogUtils.d(TAG, "getPurchases item:" + item.getOriginalJson());
                    LogUtils.d(TAG, "google_order_id:" + item.getOrderId());
                    LogUtils.d(TAG, "developer_payload:" + item.getDeveloperPayload());
                    LogUtils.d(TAG, "origin_json:" + item.getOriginalJson());

                    //orderId为空说明用户是通过兑换码兑换的商品,这些商品没有服务端订单信息
                    if (TextUtils.isEmpty(item.getOrderId())) {
                        exchangeProductIdList.add(item.getSku());
                    }
                }

                // Purchases exist but all carry order ids: logged as 1005 and reported as reason
                // 1, the same as having no purchases.
                if (exchangeProductIdList.size() == 0) {
                    CollectionApi.simpleLogWithAction("query_exchange", false, 1005, "no_exchange_orders");
                    if (mQueryExchangeProductsListener != null) {
                        mQueryExchangeProductsListener.onQueryExchangeProductsFail(1, mContext.getString(ResourceUtil.getStringId(mContext, "gs_string_no_redeem_orders")));
                    }
                } else {
                    // The success log and callback both sit inside the null check, so the SKU list
                    // passed on is never empty.
                    if (mQueryExchangeProductsListener != null) {
                        CollectionApi.simpleLogWithAction("query_exchange", true, 1000, "query_exchange_orders_success");
                        mQueryExchangeProductsListener.onQueryExchangeProductsSuccess(exchangeProductIdList);
                    }
                }
            }
        }
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> list) {
    }

    /**
     * Does nothing if no query ever created the client.
     */
    public void endConnection() {
        if (billingClient != null) {
            billingClient.endConnection();
        }
    }


    public interface QueryExchangeProductsListener {
        void onQueryExchangeProductsSuccess(List<String> exchangeProductIdList);

        /**
         * 查询失败
         *
         * @param reason 1(rs000)-没有订单,不需要提示用户;2(rs001)-需要提示用户的的失败原因
         */
        void onQueryExchangeProductsFail(int reason, String msg);
    }
}
