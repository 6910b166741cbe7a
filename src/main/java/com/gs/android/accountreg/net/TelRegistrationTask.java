/*
 * Registers a phone account, or promotes a tourist account, in two chained requests. It first
 * fetches an RSA public key and hash, encrypts the password, and then posts the phone number, SMS
 * ticket, SMS code and encrypted password. execute stores all inputs in fields before the chain
 * starts, and the callbacks read them later, so one instance serves one registration at a time.
 * The touristUpgrade flag picks the endpoint, and only the upgrade path adds the access key.
 * Failures from either step reach the same SimpleHttpCallback.
 */
package com.gs.android.accountreg.net;

import com.gs.android.base.net.Host;
import com.gs.android.base.net.NetworkUtil;
import com.gs.android.base.net.model.BasicHttpCallback;
import com.gs.android.base.net.model.SimpleHttpCallback;
import com.gs.android.base.utils.Rsa;

import java.util.HashMap;
import java.util.Map;

/**
 * 手机账号注册请求逻辑
 */
public class TelRegistrationTask {

    private String access_key;
    private boolean touristUpgrade;
    private String tel;
    private String pwd;
    private String smsTicket;
    private String sms;
    private SimpleHttpCallback simpleHttpCallback;

    /**
     * 获取rsa证书
     */
    private void getRsa() {
        // The key request has no parameters; the onStart override only calls super.
        NetworkUtil.execute(Host.loginHost, "/gapi/client/rsa_public", null, new BasicHttpCallback() {
            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onRequestSuccess(Map<String, Object> data) {

                String rsaKey = (String) data.get("rsa_key");
                String hash = (String) data.get("hash");
                // Success chains into doRegistration, which reads the other inputs from the fields
                // set by execute.
                doRegistration(rsaKey, hash);
            }

            @Override
            public void onRequestFailed(int code, String message) {
                // A key-fetch failure is passed on with null data, because SimpleHttpCallback's
                // failure method takes a data map.
                if (simpleHttpCallback != null) {
                    simpleHttpCallback.onRequestFailed(code, message, null);
                }
            }
        });
    }

    /**
     * 执行手机账号注册
     *
     * @param rsaKey
     * @param hash
     */
    private void doRegistration(String rsaKey, String hash) {

        // The plain password is encrypted with the server hash and key, and only the encrypted
        // form is sent.
        String encryptedPassword = Rsa.encryptPwd(hash, pwd, rsaKey);

        Map<String, String> params = new HashMap<String, String>();
        params.put("tel", tel);
        params.put("sms_ticket", smsTicket);
        params.put("pwd", encryptedPassword);
        // The SMS code is sent together with the ticket from the earlier SMS request, so both are
        // needed to match.
        params.put("sms_code", sms);

        String path;

        // The upgrade path uses promote.account and always adds access_key, even when it is null.
        // Otherwise reg.tel is used with no key.
        if (touristUpgrade) {
            path = "/gapi/client/promote.account";
            params.put("access_key", access_key);
        } else {
            path = "/gapi/client/reg.tel";
        }
        NetworkUtil.execute(Host.loginHost, path, params, simpleHttpCallback);

    }


    /**
     * 发起手机账号注册
     *
     * @param simpleHttpCallback
     */

    public void execute(String access_key, boolean touristUpgrade, String tel, String pwd, String smsTicket, String sms, SimpleHttpCallback simpleHttpCallback) {
        // The fields must all be set before getRsa, since the asynchronous callbacks read them
        // afterwards.
        this.access_key = access_key;
        this.touristUpgrade = touristUpgrade;
        this.tel = tel;
        this.pwd = pwd;
        this.smsTicket = smsTicket;
        this.sms = sms;
        this.simpleHttpCallback = simpleHttpCallback;
        getRsa();
    }
}
