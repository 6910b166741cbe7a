/*
 * Sends an email registration in two chained requests. It first fetches an RSA public key and
 * hash, encrypts the password with them, and then posts the email, email type, encrypted password
 * and optional access key. execute stores all inputs in fields before starting the chain, because
 * the later callbacks read them from there. An instance therefore holds one request's state, and
 * calling execute again before completion overwrites it. The caller's callback gets either the
 * final response or the key-fetch failure.
 */
package com.gs.android.accountreg.net;

import com.gs.android.base.net.Host;
import com.gs.android.base.net.NetworkUtil;
import com.gs.android.base.net.model.BasicHttpCallback;
import com.gs.android.base.utils.Rsa;

import java.util.HashMap;
import java.util.Map;

/**
 * 邮箱注册请求逻辑
 */

public class EmailRegistrationTask {

    private String email;
    private String pwd;
    private String access_key;
    private BasicHttpCallback basicHttpCallback;
    private String email_type;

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
                // A successful key fetch leads straight into the registration request, using the
                // key and hash just received.
                doRegistration(rsaKey, hash);
            }

            @Override
            public void onRequestFailed(int code, String message) {
                // A key-fetch failure goes to the caller's callback, if one was given; otherwise
                // it is dropped silently.
                if (basicHttpCallback != null) {
                    basicHttpCallback.onRequestFailed(code, message);
                }
            }
        });
    }

    /**
     * 执行邮箱验证
     *
     * @param rsaKey
     * @param hash
     */
    private void doRegistration(String rsaKey, String hash) {

        // Only the RSA-encrypted form of the password goes into the request parameters.
        String encryptedPassword = Rsa.encryptPwd(hash, pwd, rsaKey);

        Map<String, String> params = new HashMap<String, String>();
        params.put("email", email);
        params.put("email_type", email_type);
        params.put("pwd", encryptedPassword);
        // access_key is added only when the caller gives one.
        if (access_key != null) {
            params.put("access_key", access_key);
        }
        String path;
        if("xm".equals("jp") || "xm".equals("kr") || "xm".equals("kro")){
            path="/gapi/client/gb/mail.send";
        }else {
            path="/gapi/client/gk/mail.send";
        }
        // The caller's callback receives the registration response directly, with no handling
        // here.
        NetworkUtil.execute(Host.loginHost, path, params, basicHttpCallback);
    }


    /**
     * 发起邮箱注册
     *
     * @param email
     * @param pwd
     * @param basicHttpCallback
     */
    public void execute(String email, String pwd, String email_type, String access_key, BasicHttpCallback basicHttpCallback) {
        // The fields must be set before getRsa, since its asynchronous callbacks read them later.
        this.email = email;
        this.pwd = pwd;
        this.email_type = email_type;
        this.access_key = access_key;
        this.basicHttpCallback = basicHttpCallback;
        getRsa();
    }
}
