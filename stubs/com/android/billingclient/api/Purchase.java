package com.android.billingclient.api;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;

/**
 * Stand-in for Play Billing 3.0's Purchase: a purchase as the store describes it in its JSON, with
 * the store's signature of that JSON.
 */
public final class Purchase {
    /**
     * Unlike the library's Purchase, this one has no getPurchaseState, getPurchaseTime,
     * getPackageName or isAcknowledged.
     */
    private final String originalJson;
    private final String signature;
    private final JSONObject parsedJson;

    public Purchase(String originalJson, String signature) throws JSONException {
        this.originalJson = originalJson;
        this.signature = signature;
        this.parsedJson = new JSONObject(originalJson);
    }

    /** Empty for a purchase made with a promo code. */
    public String getOrderId() {
        return parsedJson.optString("orderId");
    }

    public String getOriginalJson() {
        return originalJson;
    }

    public String getSignature() {
        return signature;
    }

    public String getPurchaseToken() {
        return parsedJson.optString("purchaseToken");
    }

    public String getSku() {
        return parsedJson.optString("productId");
    }

    public String getDeveloperPayload() {
        return parsedJson.optString("developerPayload");
    }

    /** Null when the purchase was launched without obfuscated ids. */
    public AccountIdentifiers getAccountIdentifiers() {
        if (!parsedJson.has("obfuscatedAccountId") && !parsedJson.has("obfuscatedProfileId")) {
            return null;
        }
        return new AccountIdentifiers(parsedJson.optString("obfuscatedAccountId", null),
                parsedJson.optString("obfuscatedProfileId", null));
    }

    /** The answer of BillingClient.queryPurchases: a response code and the owned purchases. */
    public static final class PurchasesResult {
        private final BillingResult billingResult;
        private final List<Purchase> purchasesList;

        public PurchasesResult(BillingResult billingResult, List<Purchase> purchasesList) {
            this.billingResult = billingResult;
            this.purchasesList = purchasesList;
        }

        public int getResponseCode() {
            return billingResult.getResponseCode();
        }

        public List<Purchase> getPurchasesList() {
            return purchasesList;
        }
    }
}
