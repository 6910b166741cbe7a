/*
 * Posts the given access key to the cache.login endpoint on the login host and hands the reply to
 * the caller's callback; it keeps no state and does not retry.
 */
package com.gs.android.base.model;

import com.gs.android.base.net.Host;
import com.gs.android.base.net.NetworkUtil;
import com.gs.android.base.net.ParamsBuilder;
import com.http.lib.callback.StringCallback;

public class CacheLoginTask {

    public static void doLogin(final String accessKey, final StringCallback stringCallback) {
        NetworkUtil.execute(Host.loginHost,
                "/gapi/client/cache.login",
                ParamsBuilder.builder()
                        .newParam("access_key", accessKey)
                        .build(),
                stringCallback);
    }
}
