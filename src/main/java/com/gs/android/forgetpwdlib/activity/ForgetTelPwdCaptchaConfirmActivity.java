/*
 * Second phone-recovery step: shows the full number, runs the resend countdown, and takes the SMS
 * code the user types. nextStep forwards that code and the current sms_ticket to the
 * reset-password screen without checking the code here. getCaptcha repeats the same sms.send
 * request from the intent extras and replaces smsTicket, so the reset step always gets the newest
 * ticket. The countdown is started in initView and after each successful resend, and it is shut
 * down in onDestroy.
 */
package com.gs.android.forgetpwdlib.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.base.annotation.annotation.Route;
import com.base.commonlib.toast.ToastUtils;
import com.base.router.launcher.Router;
import com.gs.android.base.BaseActivity;
import com.gs.android.base.net.Host;
import com.gs.android.base.net.NetworkUtil;
import com.gs.android.base.net.model.BasicHttpCallback;
import com.gs.android.base.utils.ResourceUtil;
import com.gs.android.base.widget.CaptchaTextView;
import com.gs.android.base.widget.GSPopupWindow;

import java.util.HashMap;
import java.util.Map;

@Route(path = "/forgetPwd/ForgetTelPwdCaptchaConfirmActivity")
public class ForgetTelPwdCaptchaConfirmActivity extends BaseActivity implements View.OnClickListener {
    private TextView gs_id_tv_tel;
    private CaptchaTextView gs_id_tv_captcha_gain;
    private EditText gs_id_et_captcha;

    private View gs_id_layout_input_email;
    private View gs_id_input_email_suffix_layout;

    private GSPopupWindow gsPopupWindow;

    /**
     * Comes from the intent and is replaced by each successful resend.
     */
    private String smsTicket;

    /**
     * Static reference to the most recently created instance, assigned before super.onCreate.
     */
    public static Activity instance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        instance = this;
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtil.getLayoutId(mContext, "gs_activity_forget_pwd_tel_captcha"));
        initView();
    }

    private void initView() {
        gs_id_tv_captcha_gain = findViewById(ResourceUtil.getId(this, "gs_id_tv_captcha_gain"));
        gs_id_tv_tel = findViewById(ResourceUtil.getId(this, "gs_id_tv_tel"));
        gs_id_et_captcha = findViewById(ResourceUtil.getId(this, "gs_id_et_captcha"));
        // For example, "+86" followed by the entered number.
        gs_id_tv_tel.setText(getIntent().getStringExtra("country_code") + getIntent().getStringExtra("tel"));
        gs_id_tv_captcha_gain.setOnClickListener(this);
        // The countdown starts at once because the previous screen already sent the first SMS.
        gs_id_tv_captcha_gain.start();
        smsTicket = getIntent().getStringExtra("sms_ticket");
    }

    public void back(View view) {
        finish();
    }

    public void nextStep(View view) {
        String sms_code = gs_id_et_captcha.getText().toString();
        // Only emptiness is checked; the code itself is forwarded for the reset step to use.
        if (TextUtils.isEmpty(sms_code)) {
            String tip = getString(ResourceUtil.getStringId(this, "gs_string_please_input_tel_captcha"));
            ToastUtils.showToast(tip);
        } else {
            Router.getInstance().build("/forgetPwd/ForgetPwdResetPwdActivity")
                    .withString("sms_ticket", smsTicket)
                    .withString("sms_code", sms_code)
                    .withBoolean("from_upgrade", getIntent().getBooleanExtra("from_upgrade", false))
                    .navigation();
        }
    }

    @Override
    public void onClick(View view) {
        if (view.equals(gs_id_input_email_suffix_layout)) {
            gsPopupWindow.showAsDropDown(gs_id_layout_input_email);
        } else if (view.equals(gs_id_tv_captcha_gain)) {
            getCaptcha();
        }
    }

    /**
     * Reuses the image captcha and img_token that the previous screen sent, so no new image
     * captcha is requested here.
     */
    public void getCaptcha() {
        HashMap<String, String> params = new HashMap<>();
        params.put("tel", getIntent().getStringExtra("tel"));
        params.put("country_id", getIntent().getStringExtra("country_id"));
        params.put("sms_type", "1");
        params.put("captcha", getIntent().getStringExtra("captcha"));
        params.put("img_token", getIntent().getStringExtra("img_token"));
        NetworkUtil.execute(Host.loginHost, "/gapi/client/gk/sms.send", params, new BasicHttpCallback(this) {
            @Override
            public void onRequestSuccess(Map<String, Object> data) {
                if (data != null) {
                    smsTicket = (String) data.get("sms_ticket");
                    // The countdown restarts only after the server returns a response; a failure
                    // shows the server's message instead.
                    gs_id_tv_captcha_gain.start();
                }
            }

            @Override
            public void onRequestFailed(int code, String message) {
                ToastUtils.showToast(message);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the countdown when the screen is destroyed.
        gs_id_tv_captcha_gain.shutdown();
    }
}
