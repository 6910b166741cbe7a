package com.android.billingclient.api;

/**
 * Stand-in for Play Billing 3.0's BillingClientStateListener: told when a connection to the store
 * is set up, and when the store drops it.
 */
public interface BillingClientStateListener {
    void onBillingSetupFinished(BillingResult billingResult);

    void onBillingServiceDisconnected();
}
