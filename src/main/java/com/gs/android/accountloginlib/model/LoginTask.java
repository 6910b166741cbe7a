/*
 * Logs in with an account and password in two chained requests. execute stores the credentials and
 * callback, then getRsa fetches an RSA key and a hash. Its success handler calls doLogin, which
 * encrypts the password with them and posts the login, and that result goes straight to the
 * caller's callback. The fields carry state between the two requests, so they must be set before
 * getRsa runs.
 */
package com.gs.android.accountloginlib.model;

import com.gs.android.base.model.User;
import com.gs.android.base.net.Host;
import com.gs.android.base.net.NetworkUtil;
import com.gs.android.base.net.model.BasicHttpCallback;
import com.gs.android.base.net.model.SimpleHttpCallback;
import com.gs.android.base.utils.Rsa;

import java.util.HashMap;
import java.util.Map;

/**
 * 账号（邮箱或手机）密码登录请求逻辑：先取rsa公钥和hash，再提交加密后的密码
 */
public class LoginTask {

    private String username;
    private String pwd;
    private SimpleHttpCallback<User> simpleHttpCallback;

    /**
     * 获取rsa证书
     */
    private void getRsa() {
        NetworkUtil.execute(Host.loginHost, "/gapi/client/rsa_public", null, new BasicHttpCallback() {
            @Override
            public void onRequestSuccess(Map<String, Object> data) {
                String rsaKey = (String) data.get("rsa_key");
                String hash = (String) data.get("hash");
                doLogin(rsaKey, hash);
            }

            @Override
            public void onRequestFailed(int code, String message) {
                if (simpleHttpCallback != null) {
                    // The login request never starts, so the caller sees only this failure, with a
                    // null data map.
                    simpleHttpCallback.onRequestFailed(code, message, null);
                }
            }
        });
    }

    private void doLogin(String rsaKey, String hash) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("username", username);
        // The plain password is not sent by this class; only the output of Rsa.encryptPwd, built
        // from the server's hash and key, goes into the params.
        params.put("pwd", Rsa.encryptPwd(hash, pwd, rsaKey));
        NetworkUtil.execute(Host.loginHost, "/gapi/client/login", params, simpleHttpCallback);
    }

    /**
     * 发起登录
     */
    public void execute(String username, String pwd, SimpleHttpCallback<User> simpleHttpCallback) {
        this.username = username;
        this.pwd = pwd;
        this.simpleHttpCallback = simpleHttpCallback;
        getRsa();
    }
}
