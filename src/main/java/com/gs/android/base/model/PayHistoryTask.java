/*
 * Fetches one page of paid order history through two chained network calls. execute stores the
 * filters and listener in fields and calls getRsa, whose success handler passes the returned
 * public key to getHistoryOrders. That call sends the filters with the stored user's access key,
 * checks the returned order list against its signature, and reports either the list with a next
 * page token or a failure to the listener.
 */
package com.gs.android.base.model;

import android.text.TextUtils;

import com.gs.android.base.net.Host;
import com.gs.android.base.net.NetworkUtil;
import com.gs.android.base.net.model.BasicHttpCallback;
import com.gs.android.base.net.model.SimpleHttpCallback;
import com.gs.android.base.utils.LogUtils;
import com.gs.android.base.utils.Rsa;

import java.util.HashMap;
import java.util.Map;

public class PayHistoryTask {

    private String TAG = this.getClass().getSimpleName();

    private HistoryOrderListener historyOrderListener;

    /**
     * Set by execute and read later inside the asynchronous key callback, so a second execute
     * before that callback runs replaces them.
     */
    private long startTime;
    private long endTime;
    private int page_size;
    private String next_page_token;

    private void getRsa() {
        NetworkUtil.execute(Host.loginHost, "/gapi/client/rsa_public", null, new BasicHttpCallback() {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onRequestSuccess(Map<String, Object> data) {
                // The casts expect strings under rsa_key and hash; a missing entry gives null.
                String rsa_public_key = (String) data.get("rsa_key");
                String hash = (String) data.get("hash");
                getHistoryOrders(rsa_public_key, hash);
            }

            @Override
            public void onRequestFailed(int code, String message) {
                if (historyOrderListener != null) {
                    historyOrderListener.onFailed(code, message);
                }
            }
        });
    }

    private void getHistoryOrders(final String rsa_public_key, String hash) {
        User user = UserModel.getInstance().getUser();
        String access_key = user.getAccess_key();

        Map<String, String> params = new HashMap<String, String>();
        params.put("access_key", access_key);
        // Zero or negative times and page size, and an empty or null token, are left out; e.g.
        // execute(0, 0, 20, null, l) sends only access_key and max_results=20.
        if (startTime > 0) {
            params.put("start_time", String.valueOf(startTime));
        }
        if (endTime > 0) {
            params.put("end_time", String.valueOf(endTime));
        }
        if (page_size > 0) {
            params.put("max_results", String.valueOf(page_size));
        }
        if (!TextUtils.isEmpty(next_page_token)) {
            params.put("next_page_token", next_page_token);
        }

        NetworkUtil.execute(Host.payHost, "/gapi/client/query.history.order", params, new SimpleHttpCallback<OrderResponse>(
                OrderResponse.class) {
            @Override
            public void onRequestSuccess(OrderResponse data) {

                // The checked text is the list's toString output, and the listener receives that
                // same string rather than a parsed list.
                String orders = data.getHistory_paid_orders().toString();
                String order_sign = data.getData_sign();
                // Shadows the field and is not stored; the caller gets the next page by passing
                // this value back into execute.
                String next_page_token = data.getNext_page_token();
                LogUtils.d(TAG, "orders:" + orders);
                LogUtils.d(TAG, "order_sign:" + data.getData_sign());
                LogUtils.d(TAG, "rsa_public_key:" + rsa_public_key);

                // 校验订单列表签名
                boolean doCheck = Rsa.doCheck(orders, order_sign, rsa_public_key);
                // A failed check reports code -1 with "sign error"; orders reach the listener only
                // after the check passes.
                if (doCheck) {
                    historyOrderListener.onSuccess(orders, next_page_token);
                } else {
                    historyOrderListener.onFailed(-1, "sign error");
                }
            }

            @Override
            public void onRequestFailed(int code, String message, Map<String, Object> data) {
                historyOrderListener.onFailed(code, message);
            }
        });
    }

    public void execute(long startTime, long endTime, int page_size, String next_page_token, HistoryOrderListener historyOrderListener) {
        this.historyOrderListener = historyOrderListener;
        this.startTime = startTime;
        this.endTime = endTime;
        this.page_size = page_size;
        this.next_page_token = next_page_token;
        getRsa();

    }

}
