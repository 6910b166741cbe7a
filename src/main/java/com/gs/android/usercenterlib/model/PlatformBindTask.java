/*
 * Binds a tourist account to a user id and password using two requests. First it fetches an RSA
 * key and hash; when they arrive, it encrypts the password with them and posts the bind with the
 * access key. The arguments wait in fields between the two requests, so a second execute on the
 * same instance before the first bind answers changes what gets sent.
 */
package com.gs.android.usercenterlib.model;

import com.gs.android.base.model.User;
import com.gs.android.base.net.Host;
import com.gs.android.base.net.NetworkUtil;
import com.gs.android.base.net.ParamsBuilder;
import com.gs.android.base.net.model.BasicHttpCallback;
import com.gs.android.base.net.model.SimpleHttpCallback;
import com.gs.android.base.utils.Rsa;

import java.util.Map;

public class PlatformBindTask {

    private String user_id;
    private String pwd;
    private String access_key;
    private SimpleHttpCallback simpleHttpCallback;
    private User user;

    private void getRsa() {
        NetworkUtil.execute(Host.loginHost, "/gapi/client/rsa", null, new BasicHttpCallback() {
            @Override
            public void onRequestSuccess(Map<String, Object> data) {
                String rsaKey = (String) data.get("rsa_key");
                String hash = (String) data.get("hash");
                // A successful key fetch only starts the bind request; only the bind request's
                // result goes to the caller's callback.
                doBind(rsaKey, hash);
            }

            @Override
            public void onRequestFailed(int code, String message) {
                // A failed key fetch is reported with a null third argument, and nothing is
                // reported when no callback was given.
                if (simpleHttpCallback != null) {
                    simpleHttpCallback.onRequestFailed(code, message, null);
                }
            }
        });
    }

    private void doBind(String rsaKey, String hash) {
        String encryptedPassword = Rsa.encryptPwd(hash, pwd, rsaKey);
        NetworkUtil.execute(Host.loginHost, "/gapi/client/tour.bind.account", ParamsBuilder.builder()
                .newParam("access_key", access_key)
                .newParam("user_id", user_id)
                .newParam("pwd", encryptedPassword)
                .build(), simpleHttpCallback);
    }

    public void execute(String user_id, String pwd, String access_key, SimpleHttpCallback simpleHttpCallback) {
        this.user_id = user_id;
        this.pwd = pwd;
        this.access_key = access_key;
        this.simpleHttpCallback = simpleHttpCallback;
        getRsa();
    }
}
