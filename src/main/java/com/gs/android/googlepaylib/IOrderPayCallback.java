package com.gs.android.googlepaylib;

/**
 * How one Google Play pay flow of GooglePay ended: 0 verified, 1 cancelled by the user, 2 failed,
 * 3 item already owned.
 */
public interface IOrderPayCallback {
    /**
     * No code other than 0 to 3 is listed.
     */
    void onOrderPayCallBack(int code);
}
