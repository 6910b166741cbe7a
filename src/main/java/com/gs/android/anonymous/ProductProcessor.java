/*
 * Implements the SDK's product-processing contract using Google Play purchase helpers and reports
 * outcomes through GSCallbackHelper. start schedules consume work and then verify work, each with
 * a new helper made from the given context. Each exchange method builds a helper with an anonymous
 * listener and then fires the request. That listener passes either success data or a failure code
 * and message to the matching GSCallbackHelper method. Results therefore reach callers only
 * through those listeners, never as return values.
 */
package com.gs.android.anonymous;

import android.content.Context;

import com.gs.android.base.GSCallbackHelper;
import com.gs.android.base.model.IProductProcessor;
import com.gs.android.googlepaylib.model.GoogleVerifyHelper;
import com.gs.android.googlepaylib.model.ProductConsumer;
import com.gs.android.googlepaylib.model.QueryExchangeProductHelper;
import com.gs.android.googlepaylib.model.ReceiveGoogleProductHelper;

import java.util.List;

public class ProductProcessor implements IProductProcessor {
    @Override
    public void start(Context context) {
        // Consumption is scheduled before verification, and each call builds fresh helper objects.
        ProductConsumer productConsumer = new ProductConsumer(context);
        productConsumer.scheduleConsume();
        GoogleVerifyHelper googleVerifyHelper = new GoogleVerifyHelper(context);
        googleVerifyHelper.scheduleVerify();
    }

    @Override
    public void queryExchangeProducts(Context context) {
        // The listener has to be supplied at construction, because queryExchangePurchase returns
        // nothing and reports only through it.
        QueryExchangeProductHelper queryExchangeProductHelper = new QueryExchangeProductHelper(context,
                new QueryExchangeProductHelper.QueryExchangeProductsListener() {
                    @Override
                    public void onQueryExchangeProductsSuccess(List<String> notReceiveProduct) {
                        // The list from the helper is handed on as is, with no filtering or
                        // copying here.
                        GSCallbackHelper.onQueryExchangeProductsSuccess(notReceiveProduct);
                    }

                    @Override
                    public void onQueryExchangeProductsFail(int code, String msg) {
                        GSCallbackHelper.onQueryExchangeProductsFailure(code, msg);
                    }
                });
        queryExchangeProductHelper.queryExchangePurchase();
    }

    @Override
    public void receiveExchangeProduct(Context context, String cp_server_id, String cp_server_name, String out_trade_no, String product_id, String notify_url, String extension_info) {
        // The listener is bound before the request is sent. On success it relays product_id,
        // out_trade_no and trade_no, and on failure the code and message.
        ReceiveGoogleProductHelper receiveProductHelper = new ReceiveGoogleProductHelper(context,
                new ReceiveGoogleProductHelper.ReceiveExchangeProductListener() {
                    @Override
                    public void onReceiveExchangeProductSuccess(String product_id, String out_trade_no, String trade_no) {
                        GSCallbackHelper.onReceiveExchangeProductSuccess(product_id, out_trade_no, trade_no);
                    }

                    @Override
                    public void onReceiveExchangeProductFail(int code, String msg) {
                        GSCallbackHelper.onReceiveExchangeProductFail(code, msg);
                    }
                });
        // All six order fields are passed on in the order they were received.
        receiveProductHelper.receiveExchangeProduct(cp_server_id, cp_server_name, out_trade_no, product_id, notify_url, extension_info);
    }
}
