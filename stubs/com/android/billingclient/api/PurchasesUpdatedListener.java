package com.android.billingclient.api;

/**
 * Stand-in for Play Billing 3.0's PurchasesUpdatedListener: told how a launched purchase ended.
 */
public interface PurchasesUpdatedListener {
    void onPurchasesUpdated(BillingResult billingResult, java.util.List<Purchase> purchases);
}
