/*
 * Runs the guest login. doTouristLogin asks for confirmation in a dialog, and only its OK button
 * calls login, which requests a guest account from the server. On success the user is marked as
 * login type 3 and saved, and its access key is cached for this app id. The first-guest-login flag
 * is then set, the login is reported to CollectionApi and the agreement check starts. On failure
 * the failure is reported and the server message is shown as a toast.
 */
package com.gs.android.accountloginlib.touristloginlib;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;

import com.gs.android.base.model.AgreementTask;
import com.gs.android.base.model.CollectionApi;
import com.gs.android.base.model.GameModel;
import com.gs.android.base.model.TouristLoginModel;
import com.gs.android.base.model.User;
import com.gs.android.base.model.UserModel;
import com.gs.android.base.net.Host;
import com.gs.android.base.net.NetworkUtil;
import com.gs.android.base.net.model.SimpleHttpCallback;
import com.gs.android.base.utils.ResourceUtil;
import com.gs.android.base.utils.TouristUtils;
import com.base.commonlib.toast.ToastUtils;

import java.util.Map;

/**
 * 游客登录：确认生成游客账号后请求服务器，保存游客并缓存其access key，然后检查协议
 */
public class TouristLoginHelper {

    public void doTouristLogin(final Activity activity) {
        final Dialog dialog = new Dialog(activity);
        dialog.setContentView(ResourceUtil.getLayoutId(activity, "layout_generate_tourist_confirm_dialog"));
        dialog.findViewById(ResourceUtil.getId(activity, "gs_id_message_dialog_cancel")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel only closes the dialog; no request is sent.
                dialog.dismiss();
            }
        });
        dialog.findViewById(ResourceUtil.getId(activity, "gs_id_message_dialog_ok")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                login(activity);
            }
        });
        dialog.show();
    }

    private void login(final Activity activity) {
        NetworkUtil.execute(Host.loginHost, "/gapi/client/tour.login", null, new SimpleHttpCallback<User>(User.class, activity) {
            @Override
            public void onRequestSuccess(User user) {
                // A successful response without a user body does nothing: there is no save, no
                // report and no toast.
                if (user != null) {
                    // 3 is the login type recorded for guests here; CollectionApi.login receives
                    // the same 3 below.
                    user.setLogin_type(3);
                    UserModel.getInstance().saveUser(user);
                    TouristUtils touristUtils = new TouristUtils();
                    touristUtils.saveTouristAccessKey(activity, GameModel.getApp_id(), user.getAccess_key());
                    // The key and user are stored through two TouristUtils calls with the same app
                    // id: the access key alone, then the whole user through saveWithAndroidR.
                    touristUtils.saveWithAndroidR(activity, user, GameModel.getApp_id());
                    new TouristLoginModel(activity).setTouristFirstLogin();
                    CollectionApi.login(true, 3, false, 0, "");
                    // sdcard set, as for a tourist key the menu found: the upgrade prompt waits for
                    // the next login (the flag set above), not this one.
                    AgreementTask.check(activity, true, true);
                }
            }

            @Override
            public void onRequestFailed(int code, String message, Map<String, Object> data) {
                // Failures are reported with login type 3 plus the server's code and message,
                // which is then shown to the user.
                CollectionApi.login(false, 3, false, code, message);
                ToastUtils.showToast(message);
            }
        });
    }
}
