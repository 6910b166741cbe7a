/*
 * Phone-number registration screen, which also upgrades a tourist account to a phone account when
 * the intent extra "touristUpgrade" is true. initData picks a default country code and loads the
 * country list into a popup. getCaptcha sends the SMS request and keeps the returned sms_ticket.
 * submit hands that ticket, the typed code, the phone number and the password to
 * TelRegistrationTask. The shared smsTicket field means the captcha request should succeed before
 * submit; otherwise a null ticket is sent. On success the result is saved as login type 6, and the
 * flow moves to a success screen that depends on the mode.
 */
package com.gs.android.accountreg.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.base.annotation.annotation.Route;
import com.base.commonlib.toast.ToastUtils;
import com.base.router.launcher.Router;
import com.gs.android.accountreg.net.TelRegistrationTask;
import com.gs.android.base.BaseActivity;
import com.gs.android.base.model.CollectionApi;
import com.gs.android.base.model.CountryCode;
import com.gs.android.base.model.GSData;
import com.gs.android.base.model.GameModel;
import com.gs.android.base.model.User;
import com.gs.android.base.model.UserModel;
import com.gs.android.base.net.Host;
import com.gs.android.base.net.NetworkUtil;
import com.gs.android.base.net.model.BasicHttpCallback;
import com.gs.android.base.net.model.ListHttpCallback;
import com.gs.android.base.net.model.SimpleHttpCallback;
import com.gs.android.base.utils.DensityUtil;
import com.gs.android.base.utils.LanguageUtils;
import com.gs.android.base.utils.ResourceUtil;
import com.gs.android.base.utils.TouristUtils;
import com.gs.android.base.utils.Utils;
import com.gs.android.base.widget.CaptchaTextView;
import com.gs.android.base.widget.CountryCodePopupWindow;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 手机号注册界面
 *
 */
@Route(path = "/emailRegistration/TelRegistrationActivity")
public class TelRegistrationActivity extends BaseActivity implements View.OnClickListener, CountryCodePopupWindow.ListItemSelectListener {

    private View gs_id_layout_tel_suffix;
    private TextView gs_id_input_tel_prefix;
    private View gs_id_layout_input_tel;
    private EditText gs_id_et_tel;
    private EditText gs_id_et_captcha;
    private EditText gs_id_et_pwd;
    private CheckBox gs_id_checkbox_contract;
    private CaptchaTextView gs_id_btn_captcha;
    /**
     * Stays null until the country list request returns at least one entry, so onClick checks it
     * before showing it.
     */
    private CountryCodePopupWindow gsPopupWindow;
    /**
     * Set in initData from the SDK config default, or from the language-based default;
     * onItemSelect replaces it. Its country_id goes into the SMS request.
     */
    private CountryCode selectedCountryCode;
    /**
     * Ticket from the last successful sms.send response; it is null until then, and submit passes
     * it on as it is.
     */
    private String smsTicket;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout and all view ids are resolved by name through ResourceUtil. initView must run
        // after setContentView because findViewById searches this layout.
        setContentView(ResourceUtil.getLayoutId(mContext, "gs_activity_tel_registration"));
        initView();
        initData();
    }

    private void initView() {

        gs_id_layout_tel_suffix = findViewById(ResourceUtil.getId(mContext, "gs_id_layout_tel_suffix"));
        gs_id_layout_input_tel = findViewById(ResourceUtil.getId(mContext, "gs_id_layout_input_tel"));
        // The resource id is named as an email suffix, but this view shows the phone prefix such
        // as "+1".
        gs_id_input_tel_prefix = (TextView) findViewById(ResourceUtil.getId(mContext, "gs_id_input_email_suffix"));
        gs_id_btn_captcha = (CaptchaTextView) findViewById(ResourceUtil.getId(mContext, "gs_id_btn_captcha"));
        gs_id_btn_captcha.setOnClickListener(this);
        gs_id_et_tel = (EditText) findViewById(ResourceUtil.getId(mContext, "gs_id_et_tel"));
        gs_id_et_captcha = (EditText) findViewById(ResourceUtil.getId(mContext, "gs_id_et_captcha"));
        gs_id_et_pwd = (EditText) findViewById(ResourceUtil.getId(mContext, "gs_id_et_pwd"));
        gs_id_checkbox_contract = (CheckBox) findViewById(ResourceUtil.getId(mContext, "gs_id_checkbox_contract"));

        // Both this layout and the captcha button are handled in onClick, which tells them apart
        // by view identity.
        gs_id_layout_tel_suffix.setOnClickListener(this);
    }

    private void initData() {

        selectedCountryCode = GSData.sdkConfig.getConfig_default_country();
        // Falls back to a locale-derived zone only when the SDK config gives no default country.
        if (selectedCountryCode == null) {
            selectedCountryCode = LanguageUtils.getDefaultTelZone(this);
        }

        gs_id_input_tel_prefix.setText("+" + selectedCountryCode.getCountry_id());
        // The country list is loaded asynchronously. On failure only a toast is shown and
        // gsPopupWindow stays null, so tapping the prefix does nothing.
        NetworkUtil.execute(Host.loginHost, "/gapi/client/country", null, new ListHttpCallback<CountryCode>(CountryCode.class, this) {
            @Override
            public void onRequestSuccess(List<CountryCode> data) {
                if (data != null && data.size() > 0) {

                    // The size is 260 by 160 dp, converted to pixels. This activity is both the
                    // context and the selection listener.
                    gsPopupWindow = new CountryCodePopupWindow(TelRegistrationActivity.this, DensityUtil.dip2px(TelRegistrationActivity.this, 260), DensityUtil.dip2px(TelRegistrationActivity.this, 160), data, TelRegistrationActivity.this);
                    gsPopupWindow.setOutsideTouchable(true);
                }
            }

            @Override
            public void onRequestFailed(int code, String message) {
                ToastUtils.showToast(message);
            }
        });
    }

    /**
     * Takes a View so it can act as a click handler; it only closes this screen.
     */
    public void back(View view) {
        finish();
    }

    private void getCaptcha() {

        // Checks run in order: empty input first, then the format check from Utils.checkPhone. The
        // first failure shows a toast and no request is sent.
        String tel = gs_id_et_tel.getText().toString();
        if (TextUtils.isEmpty(tel)) {
            //请输入手机号
            String tip = getString(ResourceUtil.getStringId(this, "gs_string_please_input_telephone"));
            ToastUtils.showToast(tip);
        } else if (!Utils.checkPhone(tel)) {
            //请输入正确的手机号
            String tip = getString(ResourceUtil.getStringId(this, "gs_string_please_input_correct_telephone"));
            ToastUtils.showToast(tip);
        } else {

            HashMap<String, String> params = new HashMap<String, String>();
            params.put("tel", tel);
            params.put("country_id", String.valueOf(selectedCountryCode.getCountry_id()));

            // In tourist upgrade mode the request uses sms_type "2" plus the current user's
            // access_key, so a user must be loaded in UserModel. Otherwise sms_type is "0".
            boolean touristUpgrade = getIntent().getBooleanExtra("touristUpgrade", false);
            if (touristUpgrade) {
                String access_key = UserModel.getInstance().getUser().getAccess_key();
                params.put("sms_type", "2");
                params.put("access_key", access_key);
            } else {
                params.put("sms_type", "0");
            }

            NetworkUtil.execute(Host.loginHost, "/gapi/client/gk/sms.send", params, new BasicHttpCallback(this) {

                @Override
                public void onRequestSuccess(Map<String, Object> data) {

                    if (data != null) {
                        // The countdown starts only when the response has data. On failure the
                        // button is not started, so the user can ask again at once.
                        smsTicket = (String) data.get("sms_ticket");
                        gs_id_btn_captcha.start();
                    }
                }

                @Override
                public void onRequestFailed(int code, String message) {
                    ToastUtils.showToast(message);
                }
            });
        }
    }

    /**
     * Fields are checked in order: phone, captcha, password, then the agreement checkbox. Only the
     * first missing one is reported. The phone format is not checked again here.
     */
    public void submit(View view) {
        String tel = gs_id_et_tel.getText().toString();
        String captcha = gs_id_et_captcha.getText().toString();
        String pwd = gs_id_et_pwd.getText().toString();
        if (TextUtils.isEmpty(tel)) {
            //请输入手机号
            String tip = getString(ResourceUtil.getStringId(this, "gs_string_please_input_telephone"));
            ToastUtils.showToast(tip);
        } else if (TextUtils.isEmpty(captcha)) {
            //请输入验证码
            String tip = getString(ResourceUtil.getStringId(this, "gs_string_please_input_tel_captcha"));
            ToastUtils.showToast(tip);
        } else if (TextUtils.isEmpty(pwd)) {
            //请输入密码
            String tip = getString(ResourceUtil.getStringId(this, "gs_string_please_input_pwd"));
            ToastUtils.showToast(tip);
        } else if (!gs_id_checkbox_contract.isChecked()) {
            //请阅读并选中用户协议和隐私政策
            String tip = getString(ResourceUtil.getStringId(this, "gs_string_please_read_and_select_contract"));
            ToastUtils.showToast(tip);
        } else {

            boolean touristUpgrade = getIntent().getBooleanExtra("touristUpgrade", false);
            TelRegistrationTask telRegistrationTask = new TelRegistrationTask();
            // Stays null for normal registration; TelRegistrationTask sends access_key only on the
            // upgrade path.
            String access_key = null;

            if (touristUpgrade) {
                access_key = UserModel.getInstance().getUser().getAccess_key();
            }

            // The same callback gets failures from both the RSA key request and the registration
            // request.
            telRegistrationTask.execute(access_key, touristUpgrade, tel, pwd, smsTicket, captcha, new SimpleHttpCallback<User>(User.class, this) {
                @Override
                public void onRequestSuccess(User user) {

                    // On upgrade the returned user, or else the existing tourist user, is saved
                    // with login type 6, and its cached tourist key for this app id is removed.
                    if (touristUpgrade) {
                        User tourist = user != null ? user : UserModel.getInstance().getUser();

                        // 登录类型 6：手机号注册
                        if (tourist != null) {
                            tourist.setLogin_type(6);
                            UserModel.getInstance().saveUser(tourist);
                        }
                        TouristUtils touristUtils = new TouristUtils();
                        touristUtils.deleteCachedTouristAccessKey(TelRegistrationActivity.this, GameModel.getApp_id());

                        // The whole activity stack is closed before opening the bind-success
                        // screen, which receives the flags unchanged.
                        finishAll();

                        Router.getInstance().build("/userCenter/UserCenterBindSuccessActivity").withBoolean("from_user_center",
                                TelRegistrationActivity.this.getIntent().getBooleanExtra("from_user_center", false))
                                .withBoolean("from_pay", getIntent().getBooleanExtra("from_pay", false))
                                .withBundle("payInfo", getIntent().getBundleExtra("payInfo")).navigation();

                    } else {
                        // For normal registration, nothing happens when the response has no user,
                        // and the screen stays open. Otherwise the user is saved, success is
                        // reported with login type 6, the success screen opens and only this
                        // activity finishes.
                        if (user != null) {
                            user.setLogin_type(6);
                            UserModel.getInstance().saveUser(user);
                            CollectionApi.reg(true, 6, 0, "");
                            Router.getInstance().build("/emailRegistration/TelRegSuccessActivity").navigation();
                            finish();

                        }
                    }

                }

                @Override
                public void onRequestFailed(int code, String message, Map<String, Object> data) {
                    // The failure is reported with its code and message before the toast. When the
                    // key fetch fails, the task passes null data here.
                    CollectionApi.reg(false, 6, code, message);
                    ToastUtils.showToast(message);
                }
            });
        }
    }

    @Override
    public void onClick(View view) {

        // View does not override equals, so this compares references with the fields set in
        // initView.
        if (view.equals(gs_id_layout_tel_suffix)) {
            // 国家列表未加载成功时没有弹窗
            if (gsPopupWindow != null) {
                gsPopupWindow.showAsDropDown(gs_id_layout_input_tel);
            }
        } else if (view.equals(gs_id_btn_captcha)) {
            getCaptcha();
        }
    }

    @Override
    public void onItemSelect(CountryCode countryCode) {
        // The popup closes first. The new code then applies to the next SMS request and to the
        // prefix label.
        gsPopupWindow.dismiss();
        selectedCountryCode = countryCode;
        gs_id_input_tel_prefix.setText("+" + countryCode.getCountry_id());
    }


    public void showUserAgreement(View view) {
        // The game id and type 1 are appended with "&", so the configured URL is expected to
        // already carry a query string, for example "...?lang=en" becoming
        // "...?lang=en&game_id=<app id>&type=1".
        String url = GSData.sdkConfig.getConfig_user_agreement_url() + "&game_id=" + GameModel.getApp_id() + "&type=1";
        Router.getInstance().build("/web/AgreementFullActivity").withString("url", url).navigation();
    }

    public void showPrivacyAgreement(View view) {
        // Same as the user agreement, but with the privacy URL and type 2.
        String url = GSData.sdkConfig.getConfig_user_privacy_url() + "&game_id=" + GameModel.getApp_id() + "&type=2";
        Router.getInstance().build("/web/AgreementFullActivity").withString("url", url).navigation();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the captcha countdown so it does not keep running after the screen is gone.
        gs_id_btn_captcha.shutdown();
    }
}
