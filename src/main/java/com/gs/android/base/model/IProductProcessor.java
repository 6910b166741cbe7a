package com.gs.android.base.model;

import android.content.Context;

/**
 * The pay module's entry, loaded by name by SDKLoader (com.gs.android.anonymous.ProductProcessor).
 */
public interface IProductProcessor {

    /**
     * Loaded by class name, so the implementing class cannot be renamed or moved without changing
     * SDKLoader.
     */
    void start(Context context);

    void queryExchangeProducts(Context context);

    void receiveExchangeProduct(Context context, String cp_server_id, String cp_server_name, String out_trade_no, String product_id, String notify_url, String extension_info);
}
