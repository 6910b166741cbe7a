/*
 * Keeps cached strings in a Model built with action "cache_data" and flag false, using one fixed
 * key per kind of data. Each save or put method writes through put, and each getter reads the same
 * key through get, so a value is only found again under the key it was saved with.
 */
package com.gs.android.base.model;

import android.content.Context;

public class SimpleDataModel extends Model {

    public final static String action = "cache_data";

    public final static String key_username = "username";

    public final static String last_login_type = "last_login_type";

    /**
     * 游戏protocol跳转服务端关于原文信息获取存储
     */
    public final static String agreement_data = "agreement_data";

    public final static String sdk_config = "sdk_config";

    public final static String tourist_token = "tourist_token";

    public final static String history_account = "history_account";

    /**
     * 条款同意结果保存Key
     */
    public final static String agree_terms_result = "AGREE_TERMS_RESULT";


    public SimpleDataModel(Context c) {
        super(c, action, false);
    }

    /**
     * Only delegates to Model's put, so behaviour is unchanged.
     */
    @Override
    public void put(String key, String val) {
        super.put(key, val);
    }

    public String getUsername() {
        return get(key_username);
    }

    public void saveUsername(String username) {
        put(key_username, username);
    }

    public String getLastLoginType() {
        return get(last_login_type);
    }

    public void saveLastLoginType(String loginType) {
        put(last_login_type, loginType);
    }

    public void saveAgreementData(String data) {
        put(agreement_data, data);
    }

    public String getAgreementData() {
        return get(agreement_data);
    }

    /**
     * The whole SDK config is held as one string; parsing it is left to the caller.
     */
    public void saveSDKConfig(String config) {
        put(sdk_config, config);
    }

    public String getSDKConfig() {
        return get(sdk_config);
    }


    /**
     * 获取游客信息存储的touristToken
     */
    public String getTouristToken() {
        return get(tourist_token);
    }

    /**
     * 存储可以保存游客onetoken相关信息
     */
    public void putTouristToken(String touristToken) {
        put(tourist_token, touristToken);
    }

    public String getHistory_account() {
        return get(history_account);
    }

    /**
     * All history accounts share one key, so each save replaces the previous set completely.
     */
    public void saveHistoryAccounts(String all_account) {
        put(history_account, all_account);
    }
    
    /**
     * Stored under "AGREE_TERMS_RESULT", the only upper-case key here, so reads must use this
     * exact spelling.
     */
    public void saveTermsAgreeResult(String result){
        put(agree_terms_result, result);
    }

    public String getAgreeTermsResult() {
        return get(agree_terms_result);
    }

}
