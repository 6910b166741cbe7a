/*
 * Holds client settings as string fields with defaults, each readable and settable on its own.
 * Most on/off flags are stored as strings and exposed through boolean getters that return true
 * only for exactly "1", while some iOS, Twitter and register values are returned as raw strings.
 * The constructor fills the email list and the agreement and privacy URLs from LanguageUtils and
 * Host and fixes the account revoke flag; every other field keeps its initial value until a setter
 * changes it.
 */
package com.gs.android.base.model;

import android.content.Context;

import com.gs.android.base.net.Host;
import com.gs.android.base.utils.LanguageUtils;

import java.util.List;

public class SDKConfig {

    /**
     * Read by getConfig_https as a boolean: "1" gives true, while "0", null or other text such as
     * "true" gives false.
     */
    private String config_https = "1";//是否开启全局https
    /**
     * Fields with no default start as null, and their getters pass that null on to the caller.
     */
    private String config_ios_https = null;
    private String http_list = null;
    private String https_list = null;
    private String config_gameinfoc_http_url = null;
    private String config_gameinfoc_https_url = null;
    private String config_gameinfoc_ios_https = null;
    private String config_login_http;
    private String config_login_https;
    private String config_login_ios_https;
    /**
     * Android login and register switches both default to "1", but only the login one has a
     * boolean getter.
     */
    private String config_login_android_https = "1";

    private String config_register_http;
    private String config_register_https;
    private String config_register_ios_https;
    private String config_register_android_https = "1";

    /**
     * Starts as "1", so getConfig_pay_report is true until another value is set.
     */
    private String config_pay_report = "1";//是否进行支付上报客户端

    private String config_customer_service_center_url;// 客户中心地址

    private String config_user_agreement_url; // 用户协议SDK存储的链接
    private String config_user_privacy_url; // 用户隐私协议SDK存储的链接

    /**
     * Starts as "0", so getConfig_tourist_save_switch is false until a setter stores "1".
     */
    private String config_tourist_save_switch = "0";// 游客存档开关
    /**
     * This initial "1" is always overwritten by the constructor.
     */
    private String config_account_revoke_switch = "1";//账号注销开关

    private String config_enable_twitter_share = "1";//是否开启twitter分享功能

    private String config_enable_twitter_web_share = "1";//是否开启web twitter分享功能

    private String config_enable_twitter_client_share = "1";//是否开启客户端 twitter分享功能

    /**
     * No default: stays null until setConfig_default_country is called.
     */
    private CountryCode config_default_country;//登录界面选择的国家

    /**
     * Filled in the constructor and refilled by its getter whenever a setter has stored null.
     */
    private List<String> config_email_list;//游戏自配的邮箱列表

    private String config_login_switch = "1";// 后台控制登录界面是否显示
    private String config_cache_login_switch = "1";// 后台控制登录界面是否显示 缓存登陆
    private String config_tourist_login_switch = "1";// 后台控制登录界面是否显示 游客登陆

    private String config_enable_google_login="1";//是否支持google第三方登录
    /**
     * The only login provider flag that starts as "0", so getConfig_enable_apple_login is false by
     * default.
     */
    private String config_enable_apple_login="0";//是否支持apple第三方登录

    private String config_pay_android_https_switch = "1";//安卓是否开启Https证书能力

    private String config_pay_ios_https_switch="1";//ios 是否开启Https证书能力
    private String config_pay_http_url;//支付HTTP模式使用的业务域名
    private String config_pay_https_url;//支付HTTPS模式使用的业务域名

    private String config_gameinfoc_android_https_switch="1";// 安卓gameinfoc是否开启Https
    /**
     * The given context is used only for the default email list; the later refill in
     * getConfig_email_list uses GameModel's application context instead.
     */
    public SDKConfig(Context context) {
        config_email_list = LanguageUtils.getDefaultEmailList(context);
        // Agreement and privacy URLs start from Host's default values and change only through
        // their setters.
        config_user_agreement_url = Host.defaultUserAgreementUrl;
        config_user_privacy_url = Host.defaultUserPrivacyUrl;

        // Every comparison is between different fixed strings and is false, so the else branch
        // runs and the flag becomes "0"; getConfig_account_revoke_switch then returns false until
        // "1" is set.
        if ("xmk".equals("xm") || "kr".equals("xm") || "xmko".equals("xm")|| "kro".equals("xm")){
            config_account_revoke_switch = "1";
        }else {
            config_account_revoke_switch = "0";
        }
    }

    /**
     * "1".equals is used so that a null field yields false instead of throwing.
     */
    public boolean getConfig_https() {
        return "1".equals(config_https);
    }

    public void setConfig_https(String config_https) {
        this.config_https = config_https;
    }

    /**
     * iOS values come back as raw strings with no "1" check.
     */
    public String getConfig_ios_https() {
        return config_ios_https;
    }

    public void setConfig_ios_https(String config_ios_https) {
        this.config_ios_https = config_ios_https;
    }

    public String getHttp_list() {
        return http_list;
    }

    public void setHttp_list(String http_list) {
        this.http_list = http_list;
    }

    public String getHttps_list() {
        return https_list;
    }

    public void setHttps_list(String https_list) {
        this.https_list = https_list;
    }

    public String getConfig_gameinfoc_http_url() {
        return config_gameinfoc_http_url;
    }

    public void setConfig_gameinfoc_http_url(String config_gameinfoc_http_url) {
        this.config_gameinfoc_http_url = config_gameinfoc_http_url;
    }

    public String getConfig_gameinfoc_https_url() {
        return config_gameinfoc_https_url;
    }

    public void setConfig_gameinfoc_https_url(String config_gameinfoc_https_url) {
        this.config_gameinfoc_https_url = config_gameinfoc_https_url;
    }

    public String getConfig_gameinfoc_ios_https() {
        return config_gameinfoc_ios_https;
    }

    public void setConfig_gameinfoc_ios_https(String config_gameinfoc_ios_https) {
        this.config_gameinfoc_ios_https = config_gameinfoc_ios_https;
    }

    public String getConfig_login_http() {
        return config_login_http;
    }

    public void setConfig_login_http(String config_login_http) {
        this.config_login_http = config_login_http;
    }

    public String getConfig_login_https() {
        return config_login_https;
    }

    public void setConfig_login_https(String config_login_https) {
        this.config_login_https = config_login_https;
    }

    public String getConfig_login_ios_https() {
        return config_login_ios_https;
    }

    public void setConfig_login_ios_https(String config_login_ios_https) {
        this.config_login_ios_https = config_login_ios_https;
    }

    /**
     * Boolean view of the login switch; the register counterpart below returns its raw string
     * instead.
     */
    public boolean getConfig_login_android_https() {
        return "1".equals(config_login_android_https);
    }

    public void setConfig_login_android_https(String config_login_android_https) {
        this.config_login_android_https = config_login_android_https;
    }

    public String getConfig_register_http() {
        return config_register_http;
    }

    public void setConfig_register_http(String config_register_http) {
        this.config_register_http = config_register_http;
    }

    public String getConfig_register_https() {
        return config_register_https;
    }

    public void setConfig_register_https(String config_register_https) {
        this.config_register_https = config_register_https;
    }

    public String getConfig_register_ios_https() {
        return config_register_ios_https;
    }

    public void setConfig_register_ios_https(String config_register_ios_https) {
        this.config_register_ios_https = config_register_ios_https;
    }

    /**
     * Returns the stored text, "1" by default, not a boolean.
     */
    public String getConfig_register_android_https() {
        return config_register_android_https;
    }

    public void setConfig_register_android_https(String config_register_android_https) {
        this.config_register_android_https = config_register_android_https;
    }

    public boolean getConfig_pay_report() {
        return "1".equals(config_pay_report);
    }

    public void setConfig_pay_report(String config_pay_report) {
        this.config_pay_report = config_pay_report;
    }

    public String getConfig_customer_service_center_url() {
        return config_customer_service_center_url;
    }

    public void setConfig_customer_service_center_url(String config_customer_service_center_url) {
        this.config_customer_service_center_url = config_customer_service_center_url;
    }

    public String getConfig_user_agreement_url() {
        return config_user_agreement_url;
    }

    public void setConfig_user_agreement_url(String config_user_agreement_url) {
        this.config_user_agreement_url = config_user_agreement_url;
    }

    public String getConfig_user_privacy_url() {
        return config_user_privacy_url;
    }

    public void setConfig_user_privacy_url(String config_user_privacy_url) {
        this.config_user_privacy_url = config_user_privacy_url;
    }

    public boolean getConfig_tourist_save_switch() {
        return "1".equals(config_tourist_save_switch);
    }

    public void setConfig_tourist_save_switch(String config_tourist_save_switch) {
        this.config_tourist_save_switch = config_tourist_save_switch;
    }

    public boolean getConfig_account_revoke_switch() {
        return "1".equals(config_account_revoke_switch);
    }

    public void setConfig_account_revoke_switch(String config_account_revoke_switch) {
        this.config_account_revoke_switch = config_account_revoke_switch;
    }

    /**
     * The three Twitter share flags start as "1" but are returned as strings, so callers must
     * compare the text themselves.
     */
    public String getConfig_enable_twitter_share() {
        return config_enable_twitter_share;
    }

    public void setConfig_enable_twitter_share(String config_enable_twitter_share) {
        this.config_enable_twitter_share = config_enable_twitter_share;
    }

    public String getConfig_enable_twitter_web_share() {
        return config_enable_twitter_web_share;
    }

    public void setConfig_enable_twitter_web_share(String config_enable_twitter_web_share) {
        this.config_enable_twitter_web_share = config_enable_twitter_web_share;
    }

    public String getConfig_enable_twitter_client_share() {
        return config_enable_twitter_client_share;
    }

    public void setConfig_enable_twitter_client_share(String config_enable_twitter_client_share) {
        this.config_enable_twitter_client_share = config_enable_twitter_client_share;
    }

    public CountryCode getConfig_default_country() {
        return config_default_country;
    }

    public void setConfig_default_country(CountryCode config_default_country) {
        this.config_default_country = config_default_country;
    }

    /**
     * A stored null is replaced by LanguageUtils' default list for GameModel's application context
     * before the list is returned.
     */
    public List<String> getConfig_email_list() {
        if (config_email_list == null) {
            config_email_list = LanguageUtils.getDefaultEmailList(GameModel.getApplicationContext());
        }
        return config_email_list;
    }

    public void setConfig_email_list(List<String> config_email_list) {
        this.config_email_list = config_email_list;
    }


    /**
     * Login, cached login and tourist login switches all start as "1" and read true until set to
     * anything else.
     */
    public boolean getConfig_login_switch(){
     return "1".equals(config_login_switch);
    }

    public void setConfig_login_switch(String config_login_switch) {
        this.config_login_switch = config_login_switch;
    }

    public boolean getConfig_cache_login_switch(){
        return "1".equals(config_cache_login_switch);
    }
    public void setConfig_cache_login_switch(String config_cache_login_switch) {
        this.config_cache_login_switch = config_cache_login_switch;
    }
    public boolean getConfig_tourist_login_switch(){
        return "1".equals(config_tourist_login_switch);
    }
    public void setConfig_tourist_login_switch(String config_tourist_login_switch) {
        this.config_tourist_login_switch = config_tourist_login_switch;
    }


    /**
     * True by default, since the field starts as "1".
     */
    public boolean getConfig_enable_google_login() {
        return "1".equals(config_enable_google_login);
    }

    public void setConfig_enable_google_login(String config_enable_google_login) {
        this.config_enable_google_login = config_enable_google_login;
    }
    public boolean getConfig_enable_apple_login() {
        return "1".equals(config_enable_apple_login);
    }

    public void setConfig_enable_apple_login(String config_enable_apple_login) {
        this.config_enable_apple_login = config_enable_apple_login;
    }

    /**
     * The Android pay switch is a boolean, while the iOS one below returns the raw string.
     */
    public boolean getConfig_pay_android_https_switch() {
        return "1".equals(config_pay_android_https_switch);
    }

    public void setConfig_pay_android_https_switch(String config_pay_android_https_switch) {
        this.config_pay_android_https_switch = config_pay_android_https_switch;
    }

    public String getConfig_pay_ios_https_switch() {
        return config_pay_ios_https_switch;
    }

    public void setConfig_pay_ios_https_switch(String config_pay_ios_https_switch) {
        this.config_pay_ios_https_switch = config_pay_ios_https_switch;
    }

    /**
     * Pay URLs have no default and are null until set.
     */
    public String getConfig_pay_http_url() {
        return config_pay_http_url;
    }

    public void setConfig_pay_http_url(String config_pay_http_url) {
        this.config_pay_http_url = config_pay_http_url;
    }

    public String getConfig_pay_https_url() {
        return config_pay_https_url;
    }

    public void setConfig_pay_https_url(String config_pay_https_url) {
        this.config_pay_https_url = config_pay_https_url;
    }
    /**
     * Starts true; after a set, only an exact "1" keeps it true.
     */
    public boolean getConfig_gameinfoc_android_https_switch() {
        return "1".equals(config_gameinfoc_android_https_switch);
    }

    public void setConfig_gameinfoc_android_https_switch(String config_gameinfoc_android_https_switch) {
        this.config_gameinfoc_android_https_switch = config_gameinfoc_android_https_switch;
    }
}
