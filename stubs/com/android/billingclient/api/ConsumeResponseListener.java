package com.android.billingclient.api;

/**
 * Stand-in for Play Billing 3.0's ConsumeResponseListener: told whether a purchase was consumed.
 */
public interface ConsumeResponseListener {
    void onConsumeResponse(BillingResult billingResult, String purchaseToken);
}
