/*
 * Wraps a Google Play BillingClient for one Activity and reports its setup state and one-off
 * product lookups to an OnGooglePlayListener. The constructor builds the client with this object
 * as its purchase listener and starts the connection. The billing library then calls
 * onBillingSetupFinished or onBillingServiceDisconnected, and both forward the outcome to
 * onDpsGoogleInit. queryProducts uses the same client to request details for one product id, and
 * onSkuDetailsResponse passes either the first product's JSON or an error code to
 * onDpsGoogleProductInfo.
 */
package soltetec.anysdk.channel;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.ArrayList;
import java.util.List;

public class GoogleHelp implements BillingClientStateListener, PurchasesUpdatedListener, SkuDetailsResponseListener {

    /**
     * Messages and codes this class reports itself when the library gives no usable billing result
     * or no product details.
     */
    public static final String STRING_BILLING_NULL = "BillingClient is null";
    public static final String STRING_SERVICE_DISCONNECTED = "Play Store service is not connected now - potentially transient state";
    public static final String STRING_SKUDETAILS_NULL = "SkuDetails is null";
    public static final int CODE_BILLING_NULL = -20;
    public static final int CODE_SKUDETAILS_NULL = -21;

    public String TAG = this.getClass().getSimpleName(); // 当前类名

    private Activity activity;
    private BillingClient billingClient;
    private OnGooglePlayListener listener;

    public GoogleHelp(Activity activity, OnGooglePlayListener listener) {
        Log.e(TAG, "BillingClient ............");
        this.activity = activity;
        this.listener = listener;
        // The Play Billing Library requires enablePendingPurchases before build. setListener
        // routes purchase updates to onPurchasesUpdated.
        billingClient = BillingClient.newBuilder(activity)
                .enablePendingPurchases()
                .setListener(this)
                .build();
        if (!billingClient.isReady()) { //如果 BillingClient 当前未连接，则此方法返回 false
            // The connection result arrives later through the BillingClientStateListener
            // callbacks, so the constructor returns before setup is known.
            billingClient.startConnection(this); //将 BillingClient 连接到 Google 服务
        } else
            Log.e(TAG, "BillingClient isReady()  false");
    }

    @Override
    public void onPurchasesUpdated(@NonNull BillingResult billingResult, @Nullable List<Purchase> list) {
        //购买更新不做处理
    }

    @Override
    public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
        if (billingResult == null) {//验证billingResult
            listener.onDpsGoogleInit(false, CODE_BILLING_NULL, STRING_BILLING_NULL);
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {// BillingClient client successfully set up
            listener.onDpsGoogleInit(true, BillingClient.BillingResponseCode.OK, billingResult == null ? "BillingClient client successfully set up" : billingResult.getDebugMessage());
            Log.i(TAG, "BillingClient client successfully set up......");
        } else {
            Log.e(TAG, "BillingClient client successfully set up fail , errorCode : " + billingResult.getResponseCode() + " ,errorMsg : " + (billingResult == null ? "BillingClient client successfully set up fail" : billingResult.getDebugMessage()));
            listener.onDpsGoogleInit(false, billingResult.getResponseCode(), billingResult == null ? "BillingClient client successfully set up fail" : billingResult.getDebugMessage());
        }
    }

    @Override
    public void onBillingServiceDisconnected() {
        Log.e(TAG, "BillingClient client Disconnected......");
        // A dropped connection is reported through the same init callback as a failed setup, so
        // only the SERVICE_DISCONNECTED code distinguishes the two.
        listener.onDpsGoogleInit(false, BillingClient.BillingResponseCode.SERVICE_DISCONNECTED, STRING_SERVICE_DISCONNECTED);
    }


    /**
     * 查询谷歌商品
     */
    public void queryProducts(String productId) {
        // A null or empty id returns without any listener callback.
        if (TextUtils.isEmpty(productId)) {
            Log.e(TAG, "BillingClient productId is null");
            return;
        }
        // The request is issued from a new thread. The answer comes back in onSkuDetailsResponse
        // because this object is passed as the response listener.
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<String> skuListToQuery = new ArrayList<>();
                skuListToQuery.add(productId);
                SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
                // The id is queried as a one-time in-app product.
                params.setSkusList(skuListToQuery).setType(BillingClient.SkuType.INAPP);
                billingClient.querySkuDetailsAsync(params.build(), GoogleHelp.this);
            }
        }).start();
    }


    @Override
    public void onSkuDetailsResponse(@NonNull BillingResult billingResult, @Nullable List<SkuDetails> list) {
        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            // Only the first entry is forwarded, with code 0 meaning success. A single id is
            // queried, so at most one entry is expected.
            if (list != null && list.size() != 0) {
                listener.onDpsGoogleProductInfo(0, list.get(0).getOriginalJson());
                return;
            }
            listener.onDpsGoogleProductInfo(CODE_SKUDETAILS_NULL, STRING_SKUDETAILS_NULL);
        } else {
            listener.onDpsGoogleProductInfo(CODE_BILLING_NULL, STRING_BILLING_NULL);
        }
    }
}
