package com.gs.android.base.model;

import android.content.Context;

/**
 * Told of each paid order, for the revenue reports of the analytics modules.
 */
public interface RevenueListener {

    /**
     * money and currency are passed on as strings; recharge_order_no tells the orders apart in
     * reports.
     */
    void onPaySuccess(Context context, String money, String currency, String recharge_order_no);
}
