/*
 * Account revocation screen: the user must type a keyword matching a localized string before
 * submit sends the current user's access key and uid to the revoke endpoint on Host.loginHost. On
 * success the stored user is cleared, all activities are finished and
 * GSCallbackHelper.onAccountInvalid is called.
 */
package com.gs.android.usercenterlib;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.base.annotation.annotation.Route;
import com.base.commonlib.toast.ToastUtils;
import com.gs.android.base.BaseActivity;
import com.gs.android.base.GSCallbackHelper;
import com.gs.android.base.model.User;
import com.gs.android.base.model.UserModel;
import com.gs.android.base.net.Host;
import com.gs.android.base.net.NetworkUtil;
import com.gs.android.base.net.ParamsBuilder;
import com.gs.android.base.net.model.BasicHttpCallback;
import com.gs.android.base.utils.ResourceUtil;

import java.util.Map;

@Route(path = "/userCenter/UserCenterDeleteRoleActivity")
public class UserCenterDeleteRoleActivity extends BaseActivity {

    private EditText gs_account_delete_key;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtil.getLayoutId(this, "gs_activity_user_center_role_delete"));
        gs_account_delete_key = findViewById(ResourceUtil.getId(this, "gs_account_delete_key"));
    }

    public void back(View view) {
        finish();
    }

    public void submit(View view) {
        String input = gs_account_delete_key.getText().toString();
        // The comparison is exact and case-sensitive with no trimming, so input with a trailing
        // space is rejected and the prompt toast appears.
        if (!input.equals(getString(ResourceUtil.getStringId(this, "gs_string_delete_role_keyword")))) {
            ToastUtils.showToast(getString(ResourceUtil.getStringId(this, "gs_string_please_input_revoke_apply")));
        } else {
            // Needs a user in UserModel; its access key and uid become the access_key and cp_uid
            // parameters.
            User user = UserModel.getInstance().getUser();
            NetworkUtil.execute(Host.loginHost,
                    "/gapi/client/revoke.account",
                    ParamsBuilder.builder().newParam("access_key", user.getAccess_key())
                            .newParam("cp_uid", user.getUid()).build(),
                    new BasicHttpCallback(this) {
                        @Override
                        public void onRequestSuccess(Map<String, Object> data) {
                            // The user is cleared and the toast shown before all screens close;
                            // onAccountInvalid is called last.
                            UserModel.getInstance().clearUser();
                            ToastUtils.showToast(getString(ResourceUtil.getStringId(UserCenterDeleteRoleActivity.this, "gs_string_revoke_success")));
                            finishAll();
                            GSCallbackHelper.onAccountInvalid();
                        }

                        @Override
                        public void onRequestFailed(int code, String message) {
                            // A failure only shows the server message, and this screen stays open
                            // for another try.
                            ToastUtils.showToast(message);
                        }
                    });
        }

    }
}
