/*
 * Thin instance wrapper that passes exchange-product queries and claims unchanged to the static
 * SDKLoader methods; it holds no state of its own.
 */
package com.gs.android.base.model;

import android.content.Context;

import com.gs.android.base.SDKLoader;

public class GoogleExchangeHelper {

	/**
	 * 查询可兑换的商品
	 */
	public void queryExchangeProducts(Context context){

		SDKLoader.queryExchangeProducts(context);
	}

	/**
	 * 领取兑换商品
	 */
	public void receiveExchangeProduct(Context context, String cp_server_id, String cp_server_name, String out_trade_no, String product_id, String notify_url, String extension_info){
		SDKLoader.receiveExchangeProduct(context,cp_server_id,cp_server_name,out_trade_no,product_id,notify_url,extension_info);
	}
}
