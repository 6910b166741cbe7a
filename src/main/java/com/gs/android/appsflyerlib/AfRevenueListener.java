/*
 * Forwards the RevenueListener payment callback to AFHelper.reportRevenue, passing amount,
 * currency and order number through unchanged.
 */
package com.gs.android.appsflyerlib;

import android.content.Context;

import com.gs.android.base.model.RevenueListener;

public class AfRevenueListener implements RevenueListener {
    @Override
    public void onPaySuccess(Context ctx, String money, String currency, String recharge_order_no) {
        AFHelper.reportRevenue(ctx, money, currency, recharge_order_no);
    }
}
