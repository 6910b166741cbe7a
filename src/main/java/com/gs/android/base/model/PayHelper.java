/*
 * Builds a Bundle of payment fields, adds the current role id and name from GameModel, and opens a
 * payment screen through Router with the bundle under ParamDefine.PAY_INFO.
 */
package com.gs.android.base.model;

import android.os.Bundle;

import com.base.router.launcher.Router;

public class PayHelper {

    public void pay(String uid, String username, String cp_server_id, String cp_server_name, String out_trade_no, String product_id, String notify_url, String extension_info) {
        Bundle bundle = new Bundle();
        bundle.putString("uid", uid);
        bundle.putString("username", username);
        // Role fields come from GameModel at call time, not from the arguments, so the role must
        // be set there before pay is called.
        bundle.putString("role_id", GameModel.getRole_id());
        bundle.putString("role_name", GameModel.getRole_name());
        bundle.putString("cp_server_id", cp_server_id);
        bundle.putString("cp_server_name", cp_server_name);
        bundle.putString("out_trade_no", out_trade_no);
        bundle.putString("notify_url", notify_url);
        bundle.putString("product_id", product_id);
        bundle.putString("extension_info", extension_info);
        // Both comparisons are between different fixed strings and are false, so navigation goes
        // to /pay/GPayActivity.
        if ("kro".equals("xm") || "xmko".equals("xm")) {
            Router.getInstance().build("/pay/OPayActivity")
                    .withBundle(ParamDefine.PAY_INFO, bundle)
                    .navigation();
        } else {
            Router.getInstance().build("/pay/GPayActivity")
                    .withBundle(ParamDefine.PAY_INFO, bundle)
                    .navigation();
        }
    }
}
