/*
 * Last input screen of password recovery, shared by the email and phone flows. resetConfirm
 * requires two non-empty, equal passwords, then picks the flow from the intent: a non-empty
 * sms_ticket sends the phone reset with sms_code, otherwise the email reset uses email_ticket.
 * Either success opens the success screen with the from_upgrade flag and finishes this one; a
 * failure only shows the server message.
 */
package com.gs.android.forgetpwdlib.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.base.annotation.annotation.Route;
import com.base.commonlib.toast.ToastUtils;
import com.base.router.launcher.Router;
import com.gs.android.base.BaseActivity;
import com.gs.android.base.net.model.BasicHttpCallback;
import com.gs.android.base.utils.ResourceUtil;
import com.gs.android.forgetpwdlib.model.ResetEmailPwdTask;
import com.gs.android.forgetpwdlib.model.ResetTelPwdTask;

import java.util.Map;

@Route(path = "/forgetPwd/ForgetPwdResetPwdActivity")
public class ForgetPwdResetPwdActivity extends BaseActivity {

    private EditText gs_id_pwd1;
    private EditText gs_id_pwd2;

    public static Activity instance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate, as on the other recovery screens.
        instance = this;
        super.onCreate(savedInstanceState);

        setContentView(ResourceUtil.getLayoutId(mContext, "gs_activity_forget_reset_pwd"));
        initView();
    }

    private void initView() {
        gs_id_pwd1 = (EditText) findViewById(ResourceUtil.getId(mContext, "gs_id_pwd1"));
        gs_id_pwd2 = (EditText) findViewById(ResourceUtil.getId(mContext, "gs_id_pwd2"));
    }

    public void back(View v) {
        finish();
    }

    /**
     * 确定修改密码
     */
    public void resetConfirm(View v) {
        String pwd1 = gs_id_pwd1.getText().toString();
        String pwd2 = gs_id_pwd2.getText().toString();
        // An empty field shows the prompt and stops before the equality check is reached.
        if (TextUtils.isEmpty(pwd1) || TextUtils.isEmpty(pwd2)) {
            String tip = getString(ResourceUtil.getStringId(this, "gs_string_please_input_pwd"));
            ToastUtils.showToast(tip);
            return;
        }

        // Passwords are compared exactly, so "abc" and "abc " differ and only the mismatch toast
        // is shown.
        if (!pwd1.equals(pwd2)) {
            String tip = getString(ResourceUtil.getStringId(this, "gs_string_two_pwd_is_different"));
            ToastUtils.showToast(tip);
        } else {
            String sms_ticket = getIntent().getStringExtra("sms_ticket");
            // A missing or empty sms_ticket selects the email path; the phone path runs only when
            // a ticket was passed in.
            if (TextUtils.isEmpty(sms_ticket)) {//用邮箱重置密码
                String email_ticket = getIntent().getStringExtra("email_ticket");
                ResetEmailPwdTask resetPwdTask = new ResetEmailPwdTask();
                // Both passwords are sent together with the email ticket, so the confirmation
                // value also reaches the task.
                resetPwdTask.execute(pwd1, pwd2, email_ticket, new BasicHttpCallback(this) {
                    @Override
                    public void onRequestSuccess(Map<String, Object> data) {
                        Router.getInstance().build("/forgetPwd/ForgetPwdResetSuccessActivity").withBoolean("from_upgrade", getIntent().getBooleanExtra("from_upgrade", false)).navigation();
                        finish();
                    }

                    @Override
                    public void onRequestFailed(int code, String message) {
                        ToastUtils.showToast(message);
                    }
                });
            } else {//用手机重置密码
                String sms_code = getIntent().getStringExtra("sms_code");
                ResetTelPwdTask resetPwdTask = new ResetTelPwdTask();
                // The phone reset also needs the SMS code that was passed to this screen along
                // with sms_ticket.
                resetPwdTask.execute(pwd1, pwd2, sms_code, sms_ticket, new BasicHttpCallback(this) {
                    @Override
                    public void onRequestSuccess(Map<String, Object> data) {
                        Router.getInstance().build("/forgetPwd/ForgetPwdResetSuccessActivity").withBoolean("from_upgrade", getIntent().getBooleanExtra("from_upgrade", false)).navigation();
                        finish();
                    }

                    @Override
                    public void onRequestFailed(int code, String message) {
                        ToastUtils.showToast(message);
                    }
                });

            }
        }
    }
}
