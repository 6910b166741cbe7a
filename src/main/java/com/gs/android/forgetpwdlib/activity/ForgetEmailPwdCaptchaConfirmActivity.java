/*
 * Second screen of the email recovery flow, where the user confirms the recovery mail. It reads
 * email, email_type and email_ticket from the intent and runs a countdown that keeps the resend
 * text disabled while it lasts. sendEmail repeats the mail request with the img_token and captcha
 * from the intent, replaces email_ticket and starts a new countdown. nextStep asks the server to
 * check the ticket and, on success, opens the reset screen and finishes this one.
 */
package com.gs.android.forgetpwdlib.activity;

import android.app.Activity;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.base.annotation.annotation.Route;
import com.base.commonlib.toast.ToastUtils;
import com.base.router.launcher.Router;
import com.gs.android.base.BaseActivity;
import com.gs.android.base.net.Host;
import com.gs.android.base.net.NetworkUtil;
import com.gs.android.base.net.ParamsBuilder;
import com.gs.android.base.net.model.BasicHttpCallback;
import com.gs.android.base.utils.ResourceUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

@Route(path = "/forgetPwd/ForgetEmailPwdCaptchaConfirmActivity")
public class ForgetEmailPwdCaptchaConfirmActivity extends BaseActivity {

    private TextView tvSendAgain;
    /**
     * Label of the resend view without any countdown suffix; each tick rebuilds the label from it
     * and the last tick restores it.
     */
    private String originText;
    /**
     * Seconds shown by the countdown; the first tick displays 60 and each tick then lowers it by
     * one.
     */
    private int count = 60;
    /**
     * Executor of the most recent countdown; each startCountDown call replaces it.
     */
    private ScheduledExecutorService scheduledExecutorService;

    /**
     * Ticket from the last successful mail request; sendEmail overwrites it and nextStep sends it.
     */
    private String email_ticket;
    private String email;
    private String email_type;

    public static Activity instance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        instance = this;
        super.onCreate(savedInstanceState);

        setContentView(ResourceUtil.getLayoutId(mContext, "gs_activity_forget_pwd_captcha_confirm"));

        email_ticket = getIntent().getStringExtra("email_ticket");
        email = getIntent().getStringExtra("email");
        email_type = getIntent().getStringExtra("email_type");
        tvSendAgain = (TextView) findViewById(ResourceUtil.getId(mContext, "gs_id_tv_send_email_again"));
        originText = (String) tvSendAgain.getText();

        startCountDown();
    }

    private void startCountDown() {
        scheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
        // Ticks start at once and repeat every 1000 ms on a background thread; each tick posts its
        // work to the UI thread, so the views and count are only read and changed there.
        scheduledExecutorService.scheduleAtFixedRate(new Runnable() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        tvSendAgain.setText(originText + "(" + count + "s)");
                        tvSendAgain.setTextColor(Color.GRAY);
                        tvSendAgain.setEnabled(false);
                        // Example: ticks show 60s, 59s and so on down to 0s about one second
                        // apart; the tick that finds 0 restores the original text and main color,
                        // stops the executor and enables the view again.
                        if (count == 0) {
                            tvSendAgain.setText(originText);
                            int textColor;
                            // Context.getColor exists from API 23 (M); older devices use the
                            // Resources method instead.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                textColor = getColor(ResourceUtil.getColorId(ForgetEmailPwdCaptchaConfirmActivity.this, "gs_color_main"));
                            } else {
                                textColor = getResources().getColor(ResourceUtil.getColorId(ForgetEmailPwdCaptchaConfirmActivity.this, "gs_color_main"));
                            }
                            tvSendAgain.setTextColor(textColor);
                            scheduledExecutorService.shutdown();
                            tvSendAgain.setEnabled(true);

                            count = 60;
                        }
                        count--;
                    }
                });
            }
        }, 0, 1000, TimeUnit.MILLISECONDS);
    }

    public void back(View v) {
        finish();
    }

    /**
     * 重新发送邮箱验证码
     */
    public void sendEmail(View v) {
        // img_token and captcha are not kept in fields; they are read from the launching intent on
        // every resend.
        Map<String, String> params = new HashMap<>();
        String img_token = getIntent().getStringExtra("img_token");
        String captcha = getIntent().getStringExtra("captcha");
        params.put("email", email);
        params.put("img_token", img_token);
        params.put("email_type", email_type);
        params.put("captcha", captcha);
        String path;
        if ("kr".equals("xm") || "jp".equals("xm") || "kro".equals("xm")) {
            path = "/gapi/client/gb/mail.send";
        } else {
            path = "/gapi/client/gk/mail.send";
        }
        NetworkUtil.execute(Host.loginHost, path, params, new BasicHttpCallback(this) {
            @Override
            public void onRequestSuccess(Map<String, Object> data) {
                if (data != null) {
                    email_ticket = (String) data.get("email_ticket");

                    // A new countdown starts only after the server accepts the resend; on failure
                    // the message is shown and the previous ticket stays.
                    startCountDown();
                }
            }

            @Override
            public void onRequestFailed(int code, String message) {
                ToastUtils.showToast(message);
            }
        });
    }

    public void nextStep(View v) {
        // Sends the current email_ticket, so after a resend the newest one is checked; the success
        // data itself is not read.
        NetworkUtil.execute(Host.loginHost, "/gapi/client/mail.check", ParamsBuilder.builder().newParam("email_ticket", email_ticket).newParam("email", email).newParam("email_type", email_type).build(), new BasicHttpCallback(this) {
            @Override
            public void onRequestSuccess(Map<String, Object> data) {
                // from_upgrade is passed on, and this screen finishes, so back from the reset
                // screen does not return here.
                Router.getInstance().build("/forgetPwd/ForgetPwdResetPwdActivity").withString("email_ticket", email_ticket).withBoolean("from_upgrade", getIntent().getBooleanExtra("from_upgrade", false)).navigation();
                finish();
            }

            @Override
            public void onRequestFailed(int code, String message) {
                ToastUtils.showToast(message);
            }
        });
    }
}
