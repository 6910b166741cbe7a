/*
 * Password change screen. initView labels the account line with the email or phone number passed
 * in the intent. submit checks the three password fields in a fixed order and shows one toast for
 * the first rule broken. When all checks pass, it sends the fields with the intent's access_key
 * through UserCenterResetPwdTask, and success opens UserCenterResetPwdSuccessActivity.
 */
package com.gs.android.usercenterlib;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.base.annotation.annotation.Route;
import com.base.commonlib.toast.ToastUtils;
import com.base.router.launcher.Router;
import com.gs.android.base.BaseActivity;
import com.gs.android.base.net.model.BasicHttpCallback;
import com.gs.android.base.utils.ResourceUtil;
import com.gs.android.base.utils.Utils;
import com.gs.android.usercenterlib.model.UserCenterResetPwdTask;

import java.util.Map;

@Route(path = "/userCenter/UserCenterResetPwdActivity")
public class UserCenterResetPwdActivity extends BaseActivity {

    private EditText gs_reset_pwd_old_pwd;
    private EditText gs_reset_pwd_new_pwd;
    private EditText gs_reset_pwd_confirm_pwd;
    private TextView gs_reset_pwd_account_id;
    private TextView gs_reset_pwd_account_id_tip;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtil.getLayoutId(this, "gs_activity_user_center_reset_pwd"));
        initView();
    }

    private void initView() {
        gs_reset_pwd_old_pwd = findViewById(ResourceUtil.getId(this, "gs_reset_pwd_old_pwd"));
        gs_reset_pwd_new_pwd = findViewById(ResourceUtil.getId(this, "gs_reset_pwd_new_pwd"));
        gs_reset_pwd_confirm_pwd = findViewById(ResourceUtil.getId(this, "gs_reset_pwd_confirm_pwd"));
        gs_reset_pwd_account_id = findViewById(ResourceUtil.getId(this, "gs_reset_pwd_account_id"));
        gs_reset_pwd_account_id_tip = findViewById(ResourceUtil.getId(this, "gs_reset_pwd_account_id_tip"));
        String email = getIntent().getStringExtra("email");
        String tel = getIntent().getStringExtra("tel");
        // Email takes precedence when non-empty. tel only has to be non-null, so an empty tel
        // string still switches the label to phone number with a blank value. If neither applies,
        // the layout's default texts stay.
        if (!TextUtils.isEmpty(email)) {
            gs_reset_pwd_account_id_tip.setText(ResourceUtil.getStringId(this, "gs_string_account_email_id"));
            gs_reset_pwd_account_id.setText(email);
        } else if (tel != null) {
            gs_reset_pwd_account_id_tip.setText(ResourceUtil.getStringId(this, "gs_string_account_tel_number"));
            gs_reset_pwd_account_id.setText(tel);
        }
    }

    public void back(View view) {
        finish();
    }

    public void submit(View view) {
        String oldPwd = gs_reset_pwd_old_pwd.getText().toString();
        String newPwd = gs_reset_pwd_new_pwd.getText().toString();
        String confirmPwd = gs_reset_pwd_confirm_pwd.getText().toString();
        // Checks run in order: any empty field, then Utils.checkPassword on each field, then old
        // equal to new, then new differing from confirm. For example, old "abc12345" and new
        // "abc12345" stop at the "must be different" toast, provided checkPassword accepts them.
        if (TextUtils.isEmpty(oldPwd) || TextUtils.isEmpty(newPwd) || TextUtils.isEmpty(confirmPwd)) {
            String tip = getString(ResourceUtil.getStringId(this, "gs_string_please_input_pwd"));
            ToastUtils.showToast(tip);
        } else if (!Utils.checkPassword(oldPwd) || !Utils.checkPassword(newPwd) || !Utils.checkPassword(confirmPwd)) {
            String tip = getString(ResourceUtil.getStringId(this, "gs_string_pwd_must_be_correct_length"));
            ToastUtils.showToast(tip);
        } else if (oldPwd.equals(newPwd)) {
            String tip = getString(ResourceUtil.getStringId(this, "gs_string_new_pwd_must_be_different"));
            ToastUtils.showToast(tip);
        } else if (!newPwd.equals(confirmPwd)) {
            String tip = getString(ResourceUtil.getStringId(this, "gs_string_two_pwd_is_different"));
            ToastUtils.showToast(tip);
        } else {
            // The access_key comes from the starting intent rather than UserModel, so the caller
            // must supply it.
            String access_key = getIntent().getStringExtra("access_key");
            UserCenterResetPwdTask userCenterResetPwdTask = new UserCenterResetPwdTask();
            userCenterResetPwdTask.execute(oldPwd, newPwd, confirmPwd, access_key, new BasicHttpCallback(this) {
                @Override
                public void onRequestSuccess(Map<String, Object> data) {
                    // This screen is not finished on success and stays beneath the success screen.
                    Router.getInstance().build("/userCenter/UserCenterResetPwdSuccessActivity")
                            .navigation();
                }

                @Override
                public void onRequestFailed(int code, String message) {
                    // The server message is shown as is, and the fields keep their text.
                    ToastUtils.showToast(message);
                }
            });
        }

    }
}
