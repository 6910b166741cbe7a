/*
 * Implements RevenueListener with an empty onPaySuccess, so payment-success callbacks through it
 * do nothing.
 */
package com.gs.android.base.model;

import android.content.Context;

public class MyRevenueListener implements RevenueListener {
    @Override
    public void onPaySuccess(Context context, String money, String currency, String recharge_order_no) {
    }
}
