/*
 * Changes a password through the login host. It fetches an RSA key and hash from the public-key
 * endpoint, then encrypts the old password and both copies of the new one with them, and posts all
 * three along with the access key. The caller's callback receives either the key-fetch failure or
 * the change request's own result.
 */
package com.gs.android.usercenterlib.model;

import com.gs.android.base.net.Host;
import com.gs.android.base.net.NetworkUtil;
import com.gs.android.base.net.model.BasicHttpCallback;
import com.gs.android.base.utils.Rsa;

import java.util.HashMap;
import java.util.Map;

public class UserCenterResetPwdTask {

    private String pwd1;
    private String pwd2;
    private String pwd3;
    private String access_key;
    private BasicHttpCallback basicHttpCallback;


    private void getRsa() {
        NetworkUtil.execute(Host.loginHost, "/gapi/client/rsa_public", null, new BasicHttpCallback() {

            @Override
            public void onStart() {
                super.onStart();
            }

            @Override
            public void onRequestSuccess(Map<String, Object> data) {
                String rsaKey = (String) data.get("rsa_key");
                String hash = (String) data.get("hash");
                doResetPwd(rsaKey, hash);
            }

            @Override
            public void onRequestFailed(int code, String message) {
                if (basicHttpCallback != null) {
                    basicHttpCallback.onRequestFailed(code, message);
                }
            }
        });
    }

    private void doResetPwd(String rsaKey, String hash) {
        // All three values use the same key and hash. pwd1 is sent as old_pwd, pwd2 as new_pwd and
        // pwd3 as re_pwd, so callers must pass them in that order.
        String encryptedPassword1 = Rsa.encryptPwd(hash, pwd1, rsaKey);
        String encryptedPassword2 = Rsa.encryptPwd(hash, pwd2, rsaKey);
        String encryptedPassword3 = Rsa.encryptPwd(hash, pwd3, rsaKey);
        Map<String, String> params = new HashMap<String, String>();
        params.put("old_pwd", encryptedPassword1);
        params.put("new_pwd", encryptedPassword2);
        params.put("re_pwd", encryptedPassword3);
        params.put("access_key", access_key);
        NetworkUtil.execute(Host.loginHost, "/gapi/client/change.password", params, basicHttpCallback);
    }

    /**
     * Stores the inputs before the key request starts, because doResetPwd reads them from these
     * fields when the key arrives.
     */
    public void execute(String pwd1, String pwd2, String pwd3, String access_key, BasicHttpCallback basicHttpCallback) {
        this.pwd1 = pwd1;
        this.pwd2 = pwd2;
        this.pwd3 = pwd3;
        this.access_key = access_key;
        this.basicHttpCallback = basicHttpCallback;
        getRsa();
    }
}
