/*
 * First screen of the email password recovery flow: the user enters an email address and an image
 * captcha, and the screen asks the server to send a recovery mail. onCreate builds the views and
 * fetches a captcha; its response stores img_token and loads the image through ImageLoader, with
 * this activity as the Callback that switches between the image and a refresh control. nextStep
 * validates the inputs, sends email, img_token, captcha and email_type "1", and on success routes
 * to the confirmation screen with the returned email_ticket and the from_upgrade flag this screen
 * received.
 */
package com.gs.android.forgetpwdlib.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.base.annotation.annotation.Route;
import com.base.commonlib.toast.ToastUtils;
import com.base.imageloader.Callback;
import com.base.imageloader.ImageLoader;
import com.base.router.launcher.Router;
import com.gs.android.base.BaseActivity;
import com.gs.android.base.model.GSData;
import com.gs.android.base.net.Host;
import com.gs.android.base.net.NetworkUtil;
import com.gs.android.base.net.model.BasicHttpCallback;
import com.gs.android.base.utils.DensityUtil;
import com.gs.android.base.utils.ResourceUtil;
import com.gs.android.base.utils.Utils;
import com.gs.android.base.widget.GSPopupWindow;

import java.util.HashMap;
import java.util.Map;

@Route(path = "/forgetPwd/ForgetPwdActivity")
public class ForgetEmailPwdActivity extends BaseActivity implements View.OnClickListener, Callback, GSPopupWindow.ListItemSelectListener {

    private EditText gs_id_et_user;
    private View gs_id_input_captcha_refresh;
    private EditText gs_id_et_captcha;
    private View gs_id_layout_input_email;
    private ImageView gs_id_input_captcha_img;
    /**
     * Token from the latest captcha response; it must go with the text the user typed for that
     * image, so each refresh replaces it. It stays null until a captcha request succeeds.
     */
    private String img_token;

    /**
     * Set to this activity in onCreate and not cleared in this class.
     */
    public static Activity instance;
    private GSPopupWindow gsPopupWindow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Assigned before super.onCreate, so it already points at this activity while the base
        // class sets up.
        instance = this;
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtil.getLayoutId(mContext, "gs_activity_forget_pwd_for_email"));
        initView();

        // The captcha request starts only after initView, because its callbacks touch the image
        // and refresh views.
        getCaptcha();
    }

    private void initView() {
        gs_id_et_user = (EditText) findViewById(ResourceUtil.getId(this, "gs_id_et_user"));
        gs_id_input_captcha_refresh = findViewById(ResourceUtil.getId(this, "gs_id_input_captcha_refresh"));
        // The refresh control starts invisible but still takes layout space; it is shown when a
        // captcha request or image load fails, and onSuccess removes it from layout with GONE.
        gs_id_input_captcha_refresh.setVisibility(View.INVISIBLE);
        gs_id_et_captcha = (EditText) findViewById(ResourceUtil.getId(this, "gs_id_et_captcha"));
        gs_id_layout_input_email = (View) findViewById(ResourceUtil.getId(this, "gs_id_layout_input_email"));
        gs_id_input_captcha_img = (ImageView) findViewById(ResourceUtil.getId(this, "gs_id_input_captcha_img"));
        gs_id_input_captcha_img.setOnClickListener(this);
        gs_id_input_captcha_refresh.setOnClickListener(this);
        // The popup is 260 by 160 dp converted to pixels and is filled from the configured email
        // list, with this activity receiving item selections.
        gsPopupWindow = new GSPopupWindow(this, DensityUtil.dip2px(this, 260), DensityUtil.dip2px(this, 160),
                GSData.sdkConfig.getConfig_email_list(), this);
        gsPopupWindow.setOutsideTouchable(true);
    }

    public void back(View v) {
        finish();
    }

    /**
     * Checks run in order: empty email, email format, then empty captcha. The first failure shows
     * its toast and returns, so an empty email never reaches the format check.
     */
    public void nextStep(View v) {
        String email = gs_id_et_user.getText().toString();
        String captcha = gs_id_et_captcha.getText().toString();
        if (TextUtils.isEmpty(email)) {
            String tip = getString(ResourceUtil.getStringId(this, "gs_string_please_input_email"));
            ToastUtils.showToast(tip);
            return;
        } else if (!Utils.checkEmail(email)) {
            String tip = getString(ResourceUtil.getStringId(this, "gs_string_please_input_correct_email"));
            ToastUtils.showToast(tip);
            return;
        }

        if (TextUtils.isEmpty(captcha)) {
            String tip = getString(ResourceUtil.getStringId(this, "gs_string_please_input_image_captcha"));
            ToastUtils.showToast(tip);
            return;
        }

        Map<String, String> params = new HashMap<>();
        params.put("email", email);
        params.put("img_token", img_token);
        // Email type "1" is forwarded to the next screen, which resends and checks the mail with
        // the same type.
        params.put("email_type", "1");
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
                // A null data map causes no navigation and no toast; the screen simply stays.
                if (data != null) {
                    String email_ticket = (String) data.get("email_ticket");

                    // The next screen needs img_token and captcha to resend the mail and
                    // email_ticket to check it; from_upgrade is copied from this screen's intent,
                    // defaulting to false. This screen is not finished, so back returns here.
                    Router.getInstance().build("/forgetPwd/ForgetEmailPwdCaptchaConfirmActivity").withString("email", email).withString("img_token", img_token).withString("email_type", "1").withString("email_ticket", email_ticket).withString("captcha", captcha).withBoolean("from_upgrade", getIntent().getBooleanExtra("from_upgrade", false)).navigation();
                }
            }

            @Override
            public void onRequestFailed(int code, String message) {
                ToastUtils.showToast(message);
            }
        });
    }

    /**
     * 获取图形验证码
     */
    private void getCaptcha() {
        NetworkUtil.execute(Host.loginHost, "/gapi/client/img/captcha", null, new BasicHttpCallback() {
            @Override
            public void onRequestSuccess(Map<String, Object> data) {
                if (data != null) {
                    String img_url = (String) data.get("img_url");
                    // img_token is replaced before the image loads, so the new token is kept even
                    // if the image download then fails.
                    img_token = (String) data.get("img_token");
                    ImageLoader.getInstance(ForgetEmailPwdActivity.this).load(img_url).into(gs_id_input_captcha_img, ForgetEmailPwdActivity.this);
                }
            }

            @Override
            public void onRequestFailed(int code, String message) {
                // On a failed request only the refresh control appears; the previous image and
                // token stay as they were.
                gs_id_input_captcha_refresh.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public void onItemSelect(String selectItem) {

    }

    @Override
    public void onClick(View view) {
        // Tapping either the image or the refresh control requests a new captcha and token.
        if (view.equals(gs_id_input_captcha_img)) {
            getCaptcha();
        } else if (view.equals(gs_id_input_captcha_refresh)) {
            getCaptcha();
        }
    }

    @Override
    public void onSuccess(Bitmap bitmap) {
        gs_id_input_captcha_refresh.setVisibility(View.GONE);
        gs_id_input_captcha_img.setVisibility(View.VISIBLE);
        gs_id_input_captcha_img.setImageBitmap(bitmap);
    }

    @Override
    public void onError(Exception e) {
        gs_id_input_captcha_refresh.setVisibility(View.VISIBLE);
        gs_id_input_captcha_img.setVisibility(View.GONE);
    }
}
