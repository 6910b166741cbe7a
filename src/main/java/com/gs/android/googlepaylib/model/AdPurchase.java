package com.gs.android.googlepaylib.model;

/**
 * A recharge to report to the ad services, stored as JSON by AdPurchasePreference (the field names
 * are the stored keys).
 */
public class AdPurchase {
    /**
     * Renaming a field changes its stored key, so entries saved earlier would no longer read back
     * into it.
     */
    private String totalFee;
    private String currency;
    private String rechargeOrderNo;

    public void setTotalFee(String totalFee) {
        this.totalFee = totalFee;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public String getRechargeOrderNo() {
        return rechargeOrderNo;
    }

    public void setRechargeOrderNo(String rechargeOrderNo) {
        this.rechargeOrderNo = rechargeOrderNo;
    }
}
