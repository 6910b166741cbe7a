/*
 * Holds the SDK's service endpoints as shared static state: a live host list for each service plus
 * a few single URLs. init must run first; it reads comma-separated string resources into https and
 * http default arrays and copies the https ones into the live lists. updateHost later overwrites
 * lists and URLs from a server SDKConfig, choosing each service's https or http list by that
 * service's switch. Readers pick up whatever was assigned most recently, because each list is
 * replaced as a whole.
 */
package com.gs.android.base.net;

import android.content.Context;
import android.text.TextUtils;

import com.gs.android.base.model.SDKConfig;
import com.gs.android.base.utils.ResourceUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Host {
    /**
     * Live host lists read by request code; init and updateHost assign a new ArrayList each time
     * instead of editing the old one, so a reference taken earlier keeps its previous entries.
     */
    public static List<String> baseHost;
    public static List<String> loginHost;
    public static List<String> payHost;
    public static List<String> collectionHost;
    public static List<String> uploadHost;
    public static List<String> contractsConfigHost;
    public static String loginContractHost;
    public static String customerServiceUrl;
    public static String defaultUserAgreementUrl;
    public static String defaultUserPrivacyUrl;
    public static String defaultQuestionnaireHost;

    /**
     * Raw arrays split from comma-separated text, one https and one http array per service; the
     * chosen array is copied into the matching live list.
     */
    private static String[] defaultBaseHttpHost;
    private static String[] defaultBaseHttpsHost;
    public static String[] defaultLoginHttpHost;
    private static String[] defaultLoginHttpsHost;
    private static String[] defaultPayHttpHost;
    private static String[] defaultPayHttpsHost;
    private static String[] defaultUploadHost;
    private static String[] defaultCollectionHttpHost;
    private static String[] defaultCollectionHttpsHost;
    private static String[] defaultContractsConfigHost;

    public static void init(Context context){

        // Each value is split on commas with no trimming, so a resource of "a.com, b.com" gives
        // "a.com" and " b.com" with the leading space kept.
        defaultBaseHttpHost = context.getString(ResourceUtil.getStringId(context,"gs_string_base_http_host")).split(",");
        defaultBaseHttpsHost = context.getString(ResourceUtil.getStringId(context,"gs_string_base_https_host")).split(",");
        defaultLoginHttpHost = context.getString(ResourceUtil.getStringId(context,"gs_string_login_http_host")).split(",");
        defaultLoginHttpsHost = context.getString(ResourceUtil.getStringId(context,"gs_string_login_https_host")).split(",");
        defaultPayHttpHost = context.getString(ResourceUtil.getStringId(context,"gs_string_pay_http_host")).split(",");
        defaultPayHttpsHost = context.getString(ResourceUtil.getStringId(context,"gs_string_pay_https_host")).split(",");
        defaultContractsConfigHost = context.getString(ResourceUtil.getStringId(context,"gs_string_contracts_config_host")).split(",");
        defaultUploadHost = context.getString(ResourceUtil.getStringId(context,"gs_string_upload_host")).split(",");
        defaultCollectionHttpHost = context.getString(ResourceUtil.getStringId(context,"gs_string_collections_http_host")).split(",");
        defaultCollectionHttpsHost = context.getString(ResourceUtil.getStringId(context,"gs_string_collections_https_host")).split(",");
        loginContractHost = context.getString(ResourceUtil.getStringId(context,"gs_string_contracts_host"));
        customerServiceUrl = context.getString(ResourceUtil.getStringId(context,"gs_string_customer_service_url"));
        defaultUserAgreementUrl = context.getString(ResourceUtil.getStringId(context,"gs_string_default_user_agreement_url"));
        defaultUserPrivacyUrl = context.getString(ResourceUtil.getStringId(context,"gs_string_default_user_privacy_url"));
        defaultQuestionnaireHost = context.getString(ResourceUtil.getStringId(context,"gs_string_default_questionnaire_url"));

        // Only the https defaults seed the live lists; the http arrays are not copied into any
        // list here, and payHost is not set at all by init.
        baseHost = new ArrayList<>(Arrays.asList(defaultBaseHttpsHost));
        loginHost = new ArrayList<>(Arrays.asList(defaultLoginHttpsHost));
        uploadHost = new ArrayList<>(Arrays.asList(defaultUploadHost));
        collectionHost = new ArrayList<>(Arrays.asList(defaultCollectionHttpsHost));
        contractsConfigHost = new ArrayList<>(Arrays.asList(defaultContractsConfigHost));

    }

    /**
     * Does nothing for a null config; otherwise each service is decided separately, so one service
     * can switch to http while another stays on https.
     */
    public static void updateHost(SDKConfig config){
        if(config != null){
            // The https list wins only when its switch is on and the list is non-empty; otherwise
            // a non-empty http list is used; if both checks fail the current list stays. Example:
            // switch on, empty https list, http list "h1,h2" gives baseHost [h1, h2].
            if(config.getConfig_https() && !TextUtils.isEmpty(config.getHttps_list())){
                // The matching default array is overwritten too, so getDefaultBaseHttpsHost
                // returns the server value after this, not the resource value.
                defaultBaseHttpsHost = config.getHttps_list().split(",");
                baseHost = new ArrayList<>(Arrays.asList(defaultBaseHttpsHost));
            }else if(!TextUtils.isEmpty(config.getHttp_list())){
               defaultBaseHttpHost = config.getHttp_list().split(",");
               baseHost = new ArrayList<>(Arrays.asList(defaultBaseHttpHost));
            }

            if(config.getConfig_login_android_https() && !TextUtils.isEmpty(config.getConfig_login_https())){
                defaultLoginHttpsHost = config.getConfig_login_https().split(",");
                loginHost = new ArrayList<>(Arrays.asList(defaultLoginHttpsHost));
            }else if(!TextUtils.isEmpty(config.getConfig_login_http())){
                defaultLoginHttpHost = config.getConfig_login_http().split(",");
                loginHost = new ArrayList<>(Arrays.asList(defaultLoginHttpHost));
            }

            // This is the only assignment of payHost in this class, so payHost stays null until a
            // config supplies a non-empty pay https or http list.
            if(config.getConfig_pay_android_https_switch() && !TextUtils.isEmpty(config.getConfig_pay_https_url())){
                defaultPayHttpsHost = config.getConfig_pay_https_url().split(",");
                payHost = new ArrayList<>(Arrays.asList(defaultPayHttpsHost));
            }else if(!TextUtils.isEmpty(config.getConfig_pay_http_url())){
                defaultPayHttpHost = config.getConfig_pay_http_url().split(",");
                payHost = new ArrayList<>(Arrays.asList(defaultPayHttpHost));
            }

            if(config.getConfig_gameinfoc_android_https_switch() && !TextUtils.isEmpty(config.getConfig_gameinfoc_https_url())){
                defaultCollectionHttpsHost = config.getConfig_gameinfoc_https_url().split(",");
                collectionHost = new ArrayList<>(Arrays.asList(defaultCollectionHttpsHost));
            }else if(!TextUtils.isEmpty(config.getConfig_gameinfoc_http_url())){
                defaultCollectionHttpHost = config.getConfig_gameinfoc_http_url().split(",");
                collectionHost = new ArrayList<>(Arrays.asList(defaultCollectionHttpHost));
            }

            // These URLs need only a null check, unlike the lists, so an empty string from the
            // server still replaces the resource default.
            if(config.getConfig_user_agreement_url() != null){
                defaultUserAgreementUrl = config.getConfig_user_agreement_url();
            }

            if(config.getConfig_user_privacy_url() != null){
                defaultUserPrivacyUrl = config.getConfig_user_privacy_url();
            }

            if(config.getConfig_customer_service_center_url() != null){
                customerServiceUrl = config.getConfig_customer_service_center_url();
            }
        }

    }

    public static String[] getDefaultBaseHttpHost() {
        return defaultBaseHttpHost;
    }

    /**
     * Replaces only the array; baseHost is not rebuilt from it, and init or updateHost may
     * overwrite the array again before it is copied.
     */
    public static void setDefaultBaseHttpHost(String[] defaultBaseHttpHost) {
        Host.defaultBaseHttpHost = defaultBaseHttpHost;
    }

    public static String[] getDefaultBaseHttpsHost() {
        return defaultBaseHttpsHost;
    }

    public static void setDefaultBaseHttpsHost(String[] defaultBaseHttpsHost) {
        Host.defaultBaseHttpsHost = defaultBaseHttpsHost;
    }
}
