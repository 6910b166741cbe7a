package com.gs.android;

import android.os.Bundle;

import java.util.List;

/**
 * The game's listener for every result the SDK reports. GSCallbackHelper calls the primary
 * callback given to GameSDK.init and then each one added with GameSDK.addCallback.
 */
public interface GSCallback {

    /**
     * Bundle keys: uid, username, access_token, expire_times, refresh_token, avatar, s_avatar
     * (strings) and login_type (int).
     */
    void onLoginSuccess(Bundle data);

    /**
     * Every failure callback carries a numeric code with a message for the same failure.
     */
    void onLoginFailure(int code, String msg);

    void onPaySuccess(String localOrderId, String remoteOrderId);

    void onPayFailure(int code, String msg);

    void onGetUserInfoSuccess(Bundle data);

    void onGetUserInfoFailure(int code, String msg);

    void onQueryHistoryOrdersSuccess(String orders, String nextPageToken);

    void onQueryHistoryOrdersFailure(int code, String msg);

    void onLogout();

    /**
     * Same keys as onLoginSuccess, without avatar and s_avatar.
     */
    void onUserUpgrade(Bundle data);

    void onAccountInvalid();

    void onShareSuccess(int shareId, String msg);

    void onShareFailure(int shareId, int errCode, String msg);

    void onQueryExchangeProductsSuccess(List<String> productsList);

    void onQueryExchangeProductsFailure(int code, String msg);

    void onReceiveExchangeProductSuccess(String productId, String localOrderId, String remoteOrderId);

    void onReceiveExchangeProductFailure(int code, String msg);

    void onGameTermsSuccess(boolean enable_nighttime_push);

    void onGameTermsRefuse();

    void onGameTermsIgnore();

    void onSwitchAccount();
}
