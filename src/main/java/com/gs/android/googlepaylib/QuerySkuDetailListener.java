package com.gs.android.googlepaylib;

/**
 * Result of a GoogleSkuHelper product lookup: the store's product JSON, its price in micros and
 * its currency code, or a failure.
 */
public interface QuerySkuDetailListener {
    /**
     * micPrice is in millionths of the currency unit, so 1,990,000 means 1.99.
     */
    void onQuerySkuSuccess(String skuDetail, long micPrice, String currency);

    void onQuerySkuFailed();
}
