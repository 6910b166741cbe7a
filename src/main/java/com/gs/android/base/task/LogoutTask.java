/*
 * Ends the current user session. Both methods stop CacheLoginRetryTask and clear the user held by
 * UserModel. logout also tells the login host to end the session with the user's access_key,
 * except for login type 3, while logoutLocal works on the device only. With no current user, both
 * return right after stopping the retry task.
 */
package com.gs.android.base.task;

import com.gs.android.base.model.CacheLoginRetryTask;
import com.gs.android.base.model.User;
import com.gs.android.base.model.UserModel;
import com.gs.android.base.net.Host;
import com.gs.android.base.net.NetworkUtil;
import com.gs.android.base.net.ParamsBuilder;
import com.gs.android.base.net.model.BasicHttpCallback;
import com.gs.android.base.utils.LogUtils;

import java.util.Map;

// logout
public class LogoutTask {

    /**
     * 退出登录
     */
    public void logout() {
        CacheLoginRetryTask.shutdown();
        LogUtils.d("LogoutTask", "logout");
        User user = UserModel.getInstance().getUser();
        if (user == null) {
            return;
        }
        // The user is cleared before the request, so the device counts as logged out whatever the
        // server answers. The access_key still comes from the local user reference taken above.
        UserModel.getInstance().clearUser();

        // login type 3 has no server session to end
        if (user.getLogin_type() == 3) {
            return;
        }
        NetworkUtil.execute(Host.loginHost, "/gapi/client/logout",
                ParamsBuilder.builder()
                        .newParam("access_key", user.getAccess_key())
                        .build(), new BasicHttpCallback() {
            @Override
            public void onRequestSuccess(Map<String, Object> response) {
                LogUtils.d("logout server succeed");
            }

            @Override
            public void onFinish() {
                super.onFinish();
            }

            @Override
            public void onRequestFailed(int statusCode, String message) {
                LogUtils.d("logout server succeed");
            }
        });

    }

    /**
     * 退出登录
     */
    public void logoutLocal() {
        CacheLoginRetryTask.shutdown();
        LogUtils.d("LogoutTask", "logout");
        User user = UserModel.getInstance().getUser();
        if (user == null) {
            return;
        }
        UserModel.getInstance().clearUser();
    }


}
