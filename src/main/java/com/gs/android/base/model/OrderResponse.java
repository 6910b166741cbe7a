package com.gs.android.base.model;

import com.google.gson.JsonElement;

/**
 * One page of paid orders from query.history.order. data_sign is the server's signature over the
 * JSON text of history_paid_orders.
 */
public class OrderResponse {

    /**
     * Kept as a JsonElement, not as parsed objects, so its JSON text can be checked against
     * data_sign.
     */
    private JsonElement history_paid_orders;

    private String data_sign;

    private String next_page_token;

    public JsonElement getHistory_paid_orders() {
        return history_paid_orders;
    }

    public String getData_sign() {
        return data_sign;
    }

    public String getNext_page_token() {
        return next_page_token;
    }
}
