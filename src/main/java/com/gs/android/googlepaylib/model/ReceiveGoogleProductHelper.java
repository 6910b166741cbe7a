/*
 * Redeems one one-time in-app purchase that has an empty order id and a SKU equal to the requested
 * product id. receiveExchangeProduct stores the caller's order fields, requires a logged-in uid
 * and connects billing. queryPurchasesForReceive then picks the first matching purchase,
 * receiveProduct looks up its price through GoogleSkuHelper, and verifyPurchase posts the purchase
 * and order fields to the pay server. When check_result is 0, consumePurchase consumes the
 * purchase and the listener is told of success. The stored m-fields are shared by every step, so a
 * second receiveExchangeProduct call before the first finishes changes what the pending callbacks
 * log and send.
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
import com.gs.android.base.model.GameModel;
import com.gs.android.base.model.ParamDefine;
import com.gs.android.base.model.User;
import com.gs.android.base.model.UserModel;
import com.gs.android.base.net.Host;
import com.gs.android.base.net.NetworkUtil;
import com.gs.android.base.net.model.BasicHttpCallback;
import com.gs.android.base.utils.LogUtils;
import com.gs.android.base.utils.ResourceUtil;
import com.gs.android.googlepaylib.GoogleSkuHelper;
import com.gs.android.googlepaylib.QuerySkuDetailListener;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * description:     兑换一次性的商品,orderid为空的订单作为兑换码,按商品id匹配
 */
public class ReceiveGoogleProductHelper implements PurchasesUpdatedListener {
    private String TAG = getClass().getSimpleName();
    private ReceiveExchangeProductListener mReceiveExchangeProductListener;
    private Context mContext;

    /**
     * Created lazily and reused. consumePurchase also goes through it, so it has to stay connected
     * until consumption has been started.
     */
    private BillingClient billingClient;

    /**
     * These six fields are set only by receiveExchangeProduct. They are read later by the async
     * callbacks, by every CollectionApi.receive log and by the verification request.
     */
    private String mCp_server_id;
    private String mCp_server_name;
    private String mOut_trade_no; //cp信息
    private String mProduct_id;

    private String mNotify_url;
    private String mExtension_info;
    
    
    public ReceiveGoogleProductHelper(Context mContext, ReceiveExchangeProductListener mReceiveExchangeProductListener) {
        this.mContext = mContext;
        this.mReceiveExchangeProductListener = mReceiveExchangeProductListener;
    }


    /**
     * Called only with mProduct_id. A non-OK query response falls through every branch, so the
     * listener is not called and nothing is logged.
     */
    private void queryPurchasesForReceive(String mProductId) {
        Purchase.PurchasesResult purchasesResult = billingClient.queryPurchases(BillingClient.SkuType.INAPP);

        if (purchasesResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            List<Purchase> purchases = purchasesResult.getPurchasesList();
            //所有先前的一次性购买
            LogUtils.d(TAG, "getPurchases size:" + (purchases==null?"null":String.valueOf(purchases.size())));
            // Failures here log the product id and out_trade_no with empty order numbers. A null
            // list gives code 1003 and reason 2; an empty list gives code 1004 and reason 1.
            if (purchases == null) {
                CollectionApi.receive(mProduct_id,mOut_trade_no,"","",1003,"google_service_error",ParamDefine.ORIGIN_CODE_NONE,"");
                if(mReceiveExchangeProductListener!=null){
                    mReceiveExchangeProductListener.onReceiveExchangeProductFail(2,mContext.getString(ResourceUtil.getStringId(mContext,"gs_string_google_service_error")));
                }
            }else if(purchases.size()==0){
                CollectionApi.receive(mProduct_id,mOut_trade_no,"","",1004,"query_result_no_orders",ParamDefine.ORIGIN_CODE_NONE,"");
                if(mReceiveExchangeProductListener!=null){
                    mReceiveExchangeProductListener.onReceiveExchangeProductFail(1,mContext.getString(ResourceUtil.getStringId(mContext,"gs_string_no_redeem_orders")));
                }
            }else {
                //用户有订单可兑换
                //精确查找：查找对应sku订单(orderId为空,没有服务端交易编号)
                for (Purchase item : purchases) {
                    LogUtils.d(TAG, "getPurchases item:" + item.getOriginalJson());
                    LogUtils.d(TAG, "google_order_id:" + item.getOrderId());
                    LogUtils.d(TAG, "deleloper_payload:" + item.getDeveloperPayload());
                    LogUtils.d(TAG, "origin_json:" + item.getOriginalJson());

                    // A purchase matches only if its SKU is non-null, its order id is empty and
                    // its SKU equals the requested id. The first match wins and later ones are
                    // left alone. Example: with purchases [A with an order id, A without, B
                    // without] and a request for A, only the second is redeemed.
                    if(item.getSku()!=null&& TextUtils.isEmpty(item.getOrderId())&&item.getSku().equals(mProductId)){
                        //需要兑换
                        //先拿到商品的价格,
                        //再服务端校验
                        //再消费
                        receiveProduct(item);
                        return;
                    }
                }

                // Reached only when no purchase matched, including when matching SKUs all carry
                // order ids: logged as 1005 and reported as reason 1.
                CollectionApi.receive(mProduct_id,mOut_trade_no,"","",1005,"query_result_no_exchange_orders",ParamDefine.ORIGIN_CODE_NONE,"");
                if(mReceiveExchangeProductListener!=null){
                    mReceiveExchangeProductListener.onReceiveExchangeProductFail(1,mContext.getString(ResourceUtil.getStringId(mContext,"gs_string_no_redeem_orders")));
                }
            }
        }
    }


    /**
     * Stores the arguments before the login check and returns at once; the result comes later
     * through the listener.
     */
    public void receiveExchangeProduct(String cp_server_id, String cp_server_name, String out_trade_no, String product_id,
                                       String notify_url, String extension_info) {
        mCp_server_id = cp_server_id;
        mCp_server_name = cp_server_name;
        mOut_trade_no = out_trade_no;
        mProduct_id = product_id;
        mNotify_url = notify_url;
        mExtension_info = extension_info;


        String uid = null;
        // A missing user or empty uid fails right away with reason 3, before any billing
        // connection and without a CollectionApi log.
        if(UserModel.getInstance().getUser()!=null){
            uid=UserModel.getInstance().getUser().getUid();
        }

        if(TextUtils.isEmpty(uid)){
            if(mReceiveExchangeProductListener!=null){
                mReceiveExchangeProductListener.onReceiveExchangeProductFail(3,mContext.getString(ResourceUtil.getStringId(mContext,"gs_string_user_not_login_or_login_timeout")));
            }
            return;
        }

        //1.先查询是否有此商品的兑换订单,如果有,先服务端校验,校验成功后消费并通知发货
        if(billingClient==null){
            // As in the query helper, purchase updates from this client go to an empty
            // onPurchasesUpdated.
            billingClient = BillingClient.newBuilder(mContext).enablePendingPurchases().setListener(this).build();
        }

        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                LogUtils.d(TAG, "startConnection,code=" + billingResult.getResponseCode());

                if(billingResult.getResponseCode()== BillingClient.BillingResponseCode.OK){
                    // Passes the stored field, so the match uses whatever product id was stored
                    // most recently.
                    queryPurchasesForReceive(mProduct_id);
                }else {
                    CollectionApi.receive(mProduct_id,mOut_trade_no,"","",1001,"google_service_error",ParamDefine.ORIGIN_CODE_NONE,"");
                    if(mReceiveExchangeProductListener!=null){
                    mReceiveExchangeProductListener.onReceiveExchangeProductFail(2,mContext.getString(ResourceUtil.getStringId(mContext,"gs_string_google_service_error")));
                }
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                // Can also arrive after a successful setup, in which case a reason-2 failure may
                // follow an earlier result.
                CollectionApi.receive(mProduct_id,mOut_trade_no,"","",1002,"google_service_error",ParamDefine.ORIGIN_CODE_NONE,"");
                if(mReceiveExchangeProductListener!=null){
                mReceiveExchangeProductListener.onReceiveExchangeProductFail(2,mContext.getString(ResourceUtil.getStringId(mContext,"gs_string_google_service_error")));
            }

            }
        });

    }

    /**
     * Uses a separate GoogleSkuHelper with its own connection, and ends that connection in both
     * callbacks before verification. Verification runs whether the price lookup succeeds or fails.
     */
    private void receiveProduct(final Purchase purchase) {

        final GoogleSkuHelper googleSkuHelper = new GoogleSkuHelper(mContext);

        googleSkuHelper.querySkuDetail(purchase.getSku(), new QuerySkuDetailListener() {
            @Override
            public void onQuerySkuSuccess(String skuDetail, long micPrice, String currency) {
                googleSkuHelper.endConnection();
                // The price is divided by 10000.0 and rounded to the nearest whole number.
                // Example: 12990000 gives 1299.0, sent as "1299"; 4990 gives 0.499, sent as "0".
                double money=micPrice/10000.0;
                String payMoney=String.valueOf(Math.round(money));
                //验证订单
                verifyPurchase(purchase,skuDetail,payMoney,currency);
            }

            @Override
            public void onQuerySkuFailed() {
                // The lookup failure is logged as 1006, and verification still runs with an empty
                // SKU detail, amount and currency.
                googleSkuHelper.endConnection();
                CollectionApi.receive(mProduct_id,mOut_trade_no,"","",1006,"onQuerySkuFailed",ParamDefine.ORIGIN_CODE_NONE,"");
                //验证订单
                verifyPurchase(purchase,"","","");
            }
        });


    }

    /**
     * Consumes by purchase token, asynchronously. The result is only logged (3000 on OK, otherwise
     * 3001 with the billing code and debug message) and never reaches the listener.
     */
    private void consumePurchase(final Purchase purchase, final String bs_order_no){
        LogUtils.d(TAG,"consumePurchase,start consume");
        ConsumeParams consumeParams = ConsumeParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();
        ConsumeResponseListener listener = new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(BillingResult billingResult, String outToken) {
                LogUtils.d(TAG, "onConsumeResponse,code=" + billingResult.getResponseCode());
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    CollectionApi.receive(mProduct_id,mOut_trade_no,bs_order_no,purchase.getOrderId(),3000,"consume_order_success",0,"");
                }else {
                    CollectionApi.receive(mProduct_id,mOut_trade_no,bs_order_no,purchase.getOrderId(),3001,"consume_order_failed",billingResult.getResponseCode(),billingResult.getDebugMessage());
                }

            }
        };
        billingClient.consumeAsync(consumeParams, listener);
    }


    /**
     * Builds the form sent to the pay server. access_key and username are sent only when a user
     * exists, and missing role id or name are sent as empty strings.
     */
    private void verifyPurchase(final Purchase purchase, String skuDetail, final String payMoney, String payCurrency) {

        User user = UserModel.getInstance().getUser();

        Map<String, String> params = new HashMap<>();
        if (user != null) {
            params.put("access_key", user.getAccess_key());
            params.put("username", user.getU_name());
        }
        
        params.put("role_id", GameModel.getRole_id() == null ? "" : GameModel.getRole_id());
        params.put("rolename", GameModel.getRole_name() == null ? "" : GameModel.getRole_name());

        params.put("cp_server_id", mCp_server_id);
        params.put("cp_server_name", mCp_server_name);


        params.put("product_id", mProduct_id);
        params.put("sku_detail", skuDetail);
        params.put("pay_money", payMoney);
        params.put("pay_currency", payCurrency);

        params.put("out_trade_no", mOut_trade_no);
        params.put("notify_url", mNotify_url);
        params.put("extension_info", mExtension_info);


        // The purchase's original JSON goes through Uri.decode before sending, and the signature
        // is sent unchanged, so the server receives both the purchase data and Google's signature.
        params.put("google_data", Uri.decode(purchase.getOriginalJson()));
        params.put("google_sign", purchase.getSignature());

        // The request goes to Host.payHost; both outcomes come back in this callback, and a null
        // data map ends without any log or listener call.
        NetworkUtil.execute(Host.payHost, "/gapi/client/google.ooap.verify", params, false, new BasicHttpCallback() {
            @Override
            public void onRequestSuccess(Map<String, Object> data) {
                if (data != null) {
                    String bs_order_no = (String) data.get("order_no");
                    // The code casts check_result to Double and truncates it to int. Example: 0.0
                    // means verified and leads to consumption; 1.0 is logged as 2001 with
                    // check_result=1 and reported as reason 4.
                    Double double_check_result = (Double) data.get("check_result");
                    int check_result = (int) double_check_result.doubleValue();

                    if (check_result == 0) {
                        LogUtils.d(TAG, "verifyPurchase succeed");
                        CollectionApi.receive(mProduct_id,mOut_trade_no,bs_order_no,"",2000,"verify_order_success",0,"");
                        //接下来调用google,进行消费
                        consumePurchase(purchase,bs_order_no);
                        //给玩家下发通知
                        if(mReceiveExchangeProductListener!=null){
                            mReceiveExchangeProductListener.onReceiveExchangeProductSuccess(mProduct_id,mOut_trade_no,bs_order_no);
                        }

                    } else {
                        //服务端校验失败，提示用户
                        CollectionApi.receive(mProduct_id,mOut_trade_no,bs_order_no,"",2001,"verify_order_failed,check_result="+check_result,0,"");
                        if(mReceiveExchangeProductListener!=null){
                            mReceiveExchangeProductListener.onReceiveExchangeProductFail(4,mContext.getString(ResourceUtil.getStringId(mContext,"gs_string_receive_product_failed")));
                        }
                    }
                }

            }


            @Override
            public void onRequestFailed(int code, String message) {
                // A transport or server error is logged as 2002 with its code and message, then
                // reported as reason 4, the same as a rejected check.
                CollectionApi.receive(mProduct_id,mOut_trade_no,"","",2002,"verify_order_failed",code,message);

                LogUtils.d(TAG, "verifyPurchase,code="+code+",message:"+message);
                if(mReceiveExchangeProductListener!=null){
                    mReceiveExchangeProductListener.onReceiveExchangeProductFail(4,mContext.getString(ResourceUtil.getStringId(mContext,"gs_string_receive_product_failed")));
                }
            }
        });


    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> list) {
    }

    /**
     * Closes only this helper's billing client; the GoogleSkuHelper connections are closed in
     * receiveProduct's callbacks.
     */
    public void endConnection() {
        if (billingClient != null) {
            billingClient.endConnection();
        }
    }

    public interface ReceiveExchangeProductListener{
        /**
         * Receives the stored product id, the caller's out_trade_no and the server's order_no from
         * the verification response.
         */
        void onReceiveExchangeProductSuccess(String product_id,String out_trade_no,String bs_order_no);

        /**
         * 兑换失败，提示用户
         *
         * @param reason 1(rs000)-没有订单,不需要提示用户；2（rs001）-不可重试的错误，service不可用等
         */
        void onReceiveExchangeProductFail(int reason, String msg);
    }
}
