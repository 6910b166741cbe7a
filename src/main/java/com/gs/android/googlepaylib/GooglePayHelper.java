/*
 * Packs the pay arguments, plus the role id and name held by GameModel, into a "payInfo" bundle
 * and routes to /pay/GPayActivity. ForeignPayActivity reads the bundle by the same keys.
 */
package com.gs.android.googlepaylib;

import android.os.Bundle;

import com.base.router.launcher.Router;
import com.gs.android.base.model.GameModel;

public class GooglePayHelper {

    public void pay(String uid, String username, String cp_server_id, String cp_server_name,
                    String out_trade_no, String product_id, String notify_url, String extension_info) {
        Bundle bundle = new Bundle();
        bundle.putString("uid", uid);
        bundle.putString("username", username);
        bundle.putString("role_id", GameModel.getRole_id());
        bundle.putString("role_name", GameModel.getRole_name());
        bundle.putString("cp_server_id", cp_server_id);
        bundle.putString("cp_server_name", cp_server_name);
        bundle.putString("out_trade_no", out_trade_no);
        bundle.putString("notify_url", notify_url);
        bundle.putString("product_id", product_id);
        bundle.putString("extension_info", extension_info);
        // pay returns nothing; ForeignPayActivity reports the outcome later through
        // GSCallbackHelper.
        Router.getInstance()
                .build("/pay/GPayActivity")
                .withBundle("payInfo", bundle)
                .navigation();
    }
}
