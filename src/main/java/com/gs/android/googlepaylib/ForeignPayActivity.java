/*
 * Runs one in-app purchase from start to end. It checks that the paying uid matches the logged-in
 * user, looks up the product price, registers an order with the pay server, then hands the
 * server's order data to GooglePay. It turns GooglePay's result code into one success or failure
 * report through GSCallbackHelper. Control moves forward through callbacks: onCreate, then
 * startPay, then addPayOrder, then doGooglePay, and onSuccess or onFailure finishes the activity.
 * The trade number and server order number are kept in fields because the success report needs
 * both after the asynchronous steps are done.
 */
package com.gs.android.googlepaylib;

import android.os.Bundle;
import android.text.TextUtils;

import com.base.annotation.annotation.Route;
import com.base.commonlib.toast.ToastUtils;
import com.base.router.launcher.Router;
import com.gs.android.base.BaseActivity;
import com.gs.android.base.GSCallbackHelper;
import com.gs.android.base.model.CollectionApi;
import com.gs.android.base.model.User;
import com.gs.android.base.model.UserModel;
import com.gs.android.base.net.Host;
import com.gs.android.base.net.NetworkUtil;
import com.gs.android.base.net.model.BasicHttpCallback;
import com.gs.android.base.utils.DialogUtils;
import com.gs.android.base.utils.LogUtils;
import com.gs.android.base.utils.ResourceUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Registered under the same path that GooglePayHelper routes to, so the "payInfo" bundle arrives
 * from there.
 */
@Route(path = "/pay/GPayActivity")
public class ForeignPayActivity extends BaseActivity {
    private String TAG = this.getClass().getSimpleName();
    /**
     * Merchant trade number, copied from the bundle in addPayOrder and reported back on success.
     */
    private String mOutTradNo;
    /**
     * Order number returned by add.order; it stays null until that request succeeds.
     */
    private String mBSOrderNo;
    private User user;
    /**
     * Kept so onDestroy can end the billing connection; it is null if the activity closes before
     * an order is added.
     */
    private GooglePay googlePay;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getIntent().getBundleExtra("payInfo");
        user = UserModel.getInstance().getUser();
        String payUid = bundle.getString("uid");
        String localUid = user.getUid();
        // An empty local uid skips the check, so only a known and different uid blocks payment. A
        // mismatch shows a toast and reports failure code 2 before any network work.
        if (!TextUtils.isEmpty(localUid) && !TextUtils.equals(localUid, payUid)) {
            ToastUtils.showToast(getString(ResourceUtil.getStringId(this, "gs_string_sdk_uid_different_error")));
            onFailure(2, mContext.getString(ResourceUtil.getStringId(mContext, "gs_string_pay_failed")));
        } else {
            startPay(bundle);
        }
    }

    private void startPay(final Bundle bundle) {
        // The dialog opened here is closed only in the add.order request's onFinish, so it covers
        // both the price lookup and the order request.
        DialogUtils.getInstance().createProgress(this);
        String mProductId = bundle.getString("product_id");
        final GoogleSkuHelper googleSkuHelper = new GoogleSkuHelper(this);
        googleSkuHelper.querySkuDetail(mProductId, new QuerySkuDetailListener() {
            @Override
            public void onQuerySkuSuccess(String skuDetail, long micPrice, String currency) {
                // Example: micPrice 1990000 gives 199.0, which rounds to "199"; 1234567 gives
                // 123.4567, which rounds to "123". This rounded string is sent as pay_money.
                double dPrice = micPrice / 10000.0;
                String newPrice = String.valueOf(Math.round(dPrice));
                addPayOrder(bundle, skuDetail, newPrice, currency);
                googleSkuHelper.endConnection();
            }

            @Override
            public void onQuerySkuFailed() {
                googleSkuHelper.endConnection();
                addPayOrder(bundle, "", "", "");
            }
        });
    }


    private void addPayOrder(final Bundle bundle, String skuDetail, String price, String currency) {
        Map<String, String> params = new HashMap<>();
        params.put("access_key", user.getAccess_key());
        params.put("username", user.getU_name());
        params.put("role_id", bundle.getString("role_id"));
        params.put("rolename", bundle.getString("role_name"));
        params.put("cp_server_id", bundle.getString("cp_server_id"));
        params.put("cp_server_name", bundle.getString("cp_server_name"));
        params.put("product_id", bundle.getString("product_id"));
        params.put("sku_detail", skuDetail);
        params.put("pay_money", price);
        params.put("pay_currency", currency);
        // Stored in the field before the request so the success path and onSuccess can report it.
        mOutTradNo = bundle.getString("out_trade_no");
        params.put("out_trade_no", mOutTradNo);
        params.put("notify_url", bundle.getString("notify_url"));
        params.put("extension_info", bundle.getString("extension_info"));
        // A new random id for each order. It is sent here and passed on to GooglePay, which sends
        // it again with the verify request for this purchase.
        final String trace_id = UUID.randomUUID().toString();
        params.put("trace_id", trace_id);
        NetworkUtil.execute(Host.payHost, "/gapi/client/add.order", params, new BasicHttpCallback() {
            @Override
            public void onRequestSuccess(Map<String, Object> data) {
                if (data != null) {
                    String order_no = (String) data.get("order_no");
                    mBSOrderNo = order_no;
                    String product_id = (String) data.get("product_id");
                    String currency = (String) data.get("currency");
                    String price = (String) data.get("price");
                    String obfuscated_account_id = (String) data.get("obfuscated_account_id");
                    String obfuscated_profile_id = (String) data.get("obfuscated_profile_id");
                    LogUtils.d(TAG, "addOrder succeed,order_no:" + order_no + ",product_id:" + product_id);
                    // The price and currency passed on come from the server response, not from the
                    // SKU lookup.
                    CollectionApi.gPay(product_id, mOutTradNo, mBSOrderNo, "", 1000, "add_order_succeed", 0, "");
                    doGooglePay(product_id, mOutTradNo, mBSOrderNo, obfuscated_account_id, obfuscated_profile_id, price, currency, trace_id);
                }
            }

            @Override
            public void onRequestFailed(int code, String message) {
                CollectionApi.gPay(bundle.getString("product_id"), bundle.getString("out_trade_no"), "", "", 1001, "add_order_failed", code, message);
                // Server code -15 opens the second login page with from_pay set and the original
                // payInfo bundle, then closes this activity without calling onFailure.
                if (code == -15) {
                    Router.getInstance().build("/touristLogin/TouristSecondLoginActivity")
                            .withBoolean("from_pay", true)
                            .withBundle("payInfo", getIntent().getBundleExtra("payInfo"))
                            .navigation();
                    finish();
                } else {
                    onFailure(2, mContext.getString(ResourceUtil.getStringId(mContext, "gs_string_order_failed")));
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                DialogUtils.getInstance().closeProgressDialog();
            }
        });
    }


    private void doGooglePay(String productId, String out_trade_no, String order_no, String obfuscated_account_id, String obfuscated_profile_id, String price, String currency, String trace_id) {
        googlePay = new GooglePay(ForeignPayActivity.this);
        googlePay.startPay(productId, out_trade_no, order_no, obfuscated_account_id, obfuscated_profile_id, price, currency, trace_id, new IOrderPayCallback() {
            @Override
            public void onOrderPayCallBack(int code) {
                // Codes from GooglePay: 0 is success, 1 is user cancel, 3 is item already owned.
                // Every other code is reported as failure 2 with the generic message.
                switch (code) {
                    case 0:
                        onSuccess();
                        break;
                    case 1:
                        onFailure(code, mContext.getString(ResourceUtil.getStringId(mContext, "gs_string_user_pay_cancel")));
                        break;
                    case 3:
                        onFailure(code, mContext.getString(ResourceUtil.getStringId(mContext, "gs_string_google_pay_please_try_again")));
                        break;
                    default:
                        onFailure(2, mContext.getString(ResourceUtil.getStringId(mContext, "gs_string_pay_failed")));
                        break;

                }
            }
        });

    }


    /**
     * onSuccess and onFailure each report once to GSCallbackHelper and then finish the activity.
     */
    public void onSuccess() {
        GSCallbackHelper.onPaySuccess(mOutTradNo, mBSOrderNo);
        finish();
    }

    public void onFailure(int code, String message) {
        GSCallbackHelper.onPayFailed(code, message);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // isPassiveKill comes from BaseActivity; when it is set, the close is reported as a user
        // cancel with code 1.
        if (isPassiveKill) {
            GSCallbackHelper.onPayFailed(1, mContext.getString(ResourceUtil.getStringId(mContext, "gs_string_user_pay_cancel")));
        }
        // Releases the billing connection that GooglePay.startPay opened.
        if (googlePay != null) {
            googlePay.endConnection();
        }
    }
}
