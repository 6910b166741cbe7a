/*
 * Collects a phone number, a country calling code and an image captcha, asks the server to send an
 * SMS code, and then routes to the SMS confirmation screen with everything the next step needs.
 * onCreate binds the views and then calls initData. initData sets a default country, loads the
 * country list that backs the code dropdown, and fetches the first image captcha. Each captcha
 * fetch stores img_token, which nextStep sends with the typed captcha, so the token must come from
 * the same request as the image on screen. Image loading reports back through onSuccess and
 * onError, which switch between showing the image and showing the refresh control.
 */
package com.gs.android.forgetpwdlib.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.base.annotation.annotation.Route;
import com.base.commonlib.toast.ToastUtils;
import com.base.imageloader.Callback;
import com.base.imageloader.ImageLoader;
import com.base.router.launcher.Router;
import com.gs.android.base.BaseActivity;
import com.gs.android.base.model.CountryCode;
import com.gs.android.base.model.GSData;
import com.gs.android.base.net.Host;
import com.gs.android.base.net.NetworkUtil;
import com.gs.android.base.net.model.BasicHttpCallback;
import com.gs.android.base.net.model.ListHttpCallback;
import com.gs.android.base.utils.DensityUtil;
import com.gs.android.base.utils.LanguageUtils;
import com.gs.android.base.utils.ResourceUtil;
import com.gs.android.base.utils.Utils;
import com.gs.android.base.widget.CountryCodePopupWindow;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

@Route(path = "/forgetPwd/ForgetTelPwdActivity")
public class ForgetTelPwdActivity extends BaseActivity implements View.OnClickListener, Callback, CountryCodePopupWindow.ListItemSelectListener {
    private EditText gs_id_et_captcha;
    private EditText gs_id_et_tel;
    private View gs_id_input_captcha_refresh;
    private ImageView gs_id_input_captcha_img;

    /**
     * Despite the email names, these three fields hold the telephone-code views: the input row the
     * popup drops under, the tappable code area, and the label showing the code.
     */
    private View gs_id_layout_input_email;
    private View gs_id_input_email_suffix_layout;
    private TextView gs_id_input_email_suffix;

    /**
     * Starts as the configured default (or the language-based default) and is replaced by
     * onItemSelect; its country_id is sent with every SMS request from this screen.
     */
    private CountryCode selectedCountryCode;
    /**
     * Stays null until the country list request returns at least one entry.
     */
    private CountryCodePopupWindow gsPopupWindow;


    /**
     * Null until the first captcha fetch succeeds, and overwritten by every later fetch; it is
     * both sent with sms.send and forwarded to the next screen.
     */
    private String img_token;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtil.getLayoutId(mContext, "gs_activity_forget_pwd_for_tel"));

        // initView must run first, because initData writes to the code label and the captcha
        // callbacks touch the captcha views.
        initView();
        initData();
    }

    private void initView() {
        gs_id_input_email_suffix_layout = findViewById(ResourceUtil.getId(this, "gs_id_layout_tel_suffix"));
        gs_id_et_tel = findViewById(ResourceUtil.getId(this, "gs_id_et_tel"));
        gs_id_et_captcha = findViewById(ResourceUtil.getId(this, "gs_id_et_captcha"));
        gs_id_layout_input_email = findViewById(ResourceUtil.getId(this, "gs_id_layout_input_tel"));
        gs_id_input_email_suffix = findViewById(ResourceUtil.getId(this, "gs_id_input_email_suffix"));
        gs_id_input_captcha_refresh = findViewById(ResourceUtil.getId(this, "gs_id_input_captcha_refresh"));
        // The refresh control stays hidden until a captcha request or image load fails.
        gs_id_input_captcha_refresh.setVisibility(View.INVISIBLE);
        gs_id_input_captcha_refresh.setOnClickListener(this);
        gs_id_input_captcha_img = findViewById(ResourceUtil.getId(this, "gs_id_input_captcha_img"));
        gs_id_input_captcha_img.setOnClickListener(this);

        gs_id_input_email_suffix_layout.setOnClickListener(this);
    }

    private void initData() {
        selectedCountryCode = GSData.sdkConfig.getConfig_default_country();
        if (selectedCountryCode == null) {
            // Used only when the SDK config supplies no default country.
            selectedCountryCode = LanguageUtils.getDefaultTelZone(this);
        }
        // The label shows the numeric id with a plus sign, e.g. country_id 86 becomes "+86";
        // nextStep later reads this text back as country_code.
        gs_id_input_email_suffix.setText("+" + selectedCountryCode.getCountry_id());
        NetworkUtil.execute(Host.loginHost, "/gapi/client/country", null, new ListHttpCallback<CountryCode>(CountryCode.class, this) {
            @Override
            public void onRequestSuccess(List<CountryCode> data) {
                if (data != null && data.size() > 0) {
                    // The popup is sized 260 by 160 dp, converted to pixels for the current screen
                    // density.
                    gsPopupWindow = new CountryCodePopupWindow(ForgetTelPwdActivity.this, DensityUtil.dip2px(ForgetTelPwdActivity.this, 260), DensityUtil.dip2px(ForgetTelPwdActivity.this, 160), data, ForgetTelPwdActivity.this);
                    gsPopupWindow.setOutsideTouchable(true);
                }
            }

            @Override
            public void onRequestFailed(int code, String message) {
                ToastUtils.showToast(message);
            }
        });
        getImageCaptcha();
    }

    public void back(View view) {
        finish();
    }

    /**
     * Checks run in order (empty number, invalid number, empty captcha), and only the first
     * failure is shown as a toast.
     */
    public void nextStep(View view) {
        final String tel = gs_id_et_tel.getText().toString();
        final String captcha = gs_id_et_captcha.getText().toString();
        if (TextUtils.isEmpty(tel)) {
            String tip = getString(ResourceUtil.getStringId(this, "gs_string_please_input_telephone"));
            ToastUtils.showToast(tip);
        } else if (!Utils.checkPhone(tel)) {
            String tip = getString(ResourceUtil.getStringId(this, "gs_string_please_input_correct_telephone"));
            ToastUtils.showToast(tip);
        } else if (TextUtils.isEmpty(captcha)) {
            String tip = getString(ResourceUtil.getStringId(this, "gs_string_please_input_image_captcha"));
            ToastUtils.showToast(tip);
        } else {
            HashMap<String, String> params = new HashMap<>();
            params.put("tel", tel);
            // Captured in a final local so the callback forwards the same country_id that was
            // sent, even if the user picks another country while the request is pending.
            final String country_id = String.valueOf(selectedCountryCode.getCountry_id());
            params.put("country_id", country_id);
            params.put("sms_type", "1");
            params.put("captcha", captcha);
            params.put("img_token", img_token);
            NetworkUtil.execute(Host.loginHost, "/gapi/client/gk/sms.send", params, new BasicHttpCallback(this) {
                @Override
                public void onRequestSuccess(Map<String, Object> data) {
                    if (data != null) {
                        String smsTicket = (String) data.get("sms_ticket");
                        // The label text includes the leading "+", and the confirm screen puts
                        // this string in front of the number for display.
                        String country_code = gs_id_input_email_suffix.getText().toString();
                        // The captcha and img_token are forwarded so the confirm screen can resend
                        // the SMS without asking for a new image captcha; from_upgrade is passed
                        // through from this screen's intent and defaults to false.
                        Router.getInstance().build("/forgetPwd/ForgetTelPwdCaptchaConfirmActivity")
                                .withString("sms_ticket", smsTicket)
                                .withString("country_code", country_code)
                                .withString("country_id", country_id)
                                .withString("captcha", captcha)
                                .withString("img_token", img_token)
                                .withString("tel", tel)
                                .withBoolean("from_upgrade", getIntent().getBooleanExtra("from_upgrade", false))
                                .navigation();
                    }
                }

                @Override
                public void onRequestFailed(int code, String message) {
                    ToastUtils.showToast(message);
                }
            });
        }
    }

    @Override
    public void onClick(View view) {
        if (view.equals(gs_id_input_email_suffix_layout)) {
            // The popup exists only once the country list has loaded
            if (gsPopupWindow != null) {
                gsPopupWindow.showAsDropDown(gs_id_layout_input_email);
            }
        } else if (view.equals(gs_id_input_captcha_img)) {
            // Tapping the image or the refresh control fetches a new captcha, which also replaces
            // img_token.
            getImageCaptcha();
        } else if (view.equals(gs_id_input_captcha_refresh)) {
            getImageCaptcha();
        }
    }

    /**
     * A failed request shows the refresh control but leaves the current image in place; a failed
     * image load is handled separately in onError.
     */
    private void getImageCaptcha() {
        NetworkUtil.execute(Host.loginHost, "/gapi/client/img/captcha", null, new BasicHttpCallback() {
            @Override
            public void onRequestSuccess(Map<String, Object> data) {
                if (data != null) {
                    String img_url = (String) data.get("img_url");
                    img_token = (String) data.get("img_token");
                    ImageLoader.getInstance(ForgetTelPwdActivity.this).load(img_url)
                            .into(gs_id_input_captcha_img, ForgetTelPwdActivity.this);
                }
            }

            @Override
            public void onRequestFailed(int code, String message) {
                gs_id_input_captcha_refresh.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public void onItemSelect(CountryCode countryCode) {
        // Dismisses the dropdown, then stores the choice for the next SMS request and updates the
        // visible code.
        gsPopupWindow.dismiss();
        selectedCountryCode = countryCode;
        gs_id_input_email_suffix.setText("+" + countryCode.getCountry_id());
    }

    @Override
    public void onSuccess(Bitmap bitmap) {
        gs_id_input_captcha_refresh.setVisibility(View.GONE);
        gs_id_input_captcha_img.setVisibility(View.VISIBLE);
        gs_id_input_captcha_img.setImageBitmap(bitmap);
    }

    @Override
    public void onError(Exception e) {
        // The image is hidden so the refresh control becomes the only way to get a new captcha.
        gs_id_input_captcha_refresh.setVisibility(View.VISIBLE);
        gs_id_input_captcha_img.setVisibility(View.GONE);
    }
}
