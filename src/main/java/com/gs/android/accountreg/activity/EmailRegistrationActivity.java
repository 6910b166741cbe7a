/*
 * Drives email sign-up through three layouts swapped within one activity: the form checked by
 * submit, the confirmation screen shown after the first mail is sent, and the success screen.
 * State moves through fields. submit stores the address, password and emailType, sendEmail keeps
 * the latest email_ticket, and nextStep sends the ticket, address and type to the mail check. The
 * touristUpgrade extra decides which type is sent, which user is saved, and whether the flow ends
 * on the bind success screen or on the success layout.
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
import com.gs.android.accountreg.net.EmailRegistrationTask;
import com.gs.android.base.BaseActivity;
import com.gs.android.base.model.AgreementTask;
import com.gs.android.base.model.CollectionApi;
import com.gs.android.base.model.GSData;
import com.gs.android.base.model.GameModel;
import com.gs.android.base.model.User;
import com.gs.android.base.model.UserModel;
import com.gs.android.base.net.Host;
import com.gs.android.base.net.NetworkUtil;
import com.gs.android.base.net.ParamsBuilder;
import com.gs.android.base.net.model.BasicHttpCallback;
import com.gs.android.base.net.model.SimpleHttpCallback;
import com.gs.android.base.utils.ResourceUtil;
import com.gs.android.base.utils.TouristUtils;
import com.gs.android.base.utils.Utils;

import java.util.Map;

/**
 * 邮箱注册界面: address and password, then the mail's confirmation (the user opens the link in the
 * mail and goes on), then success, which continues the login. Opened with touristUpgrade from the
 * bind screen, it binds the tourist to the address and ends on the bind success screen.
 */
@Route(path = "/emailRegistration/EmailRegistrationActivity")
public class EmailRegistrationActivity extends BaseActivity {

    private EditText gs_id_et_user;
    private EditText gs_id_et_pwd;
    private CheckBox gs_id_contract_checkbox;

    private String email;
    private String pwd;
    /**
     * Stays null until submit runs, so sendEmail and nextStep depend on submit having set it
     * first.
     */
    private String emailType;
    /**
     * Null until the first successful send; sendEmail uses that to switch to the confirmation
     * layout only once.
     */
    private String emailTicket;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtil.getLayoutId(mContext, "gs_activity_email_registration"));
        gs_id_et_user = (EditText) findViewById(ResourceUtil.getId(mContext, "gs_id_et_user"));
        gs_id_et_pwd = (EditText) findViewById(ResourceUtil.getId(mContext, "gs_id_et_pwd"));
        gs_id_contract_checkbox = (CheckBox) findViewById(ResourceUtil.getId(mContext, "gs_id_contract_checkbox"));
    }

    private boolean touristUpgrade() {
        // Read from the intent on every call; false when the extra is absent.
        return getIntent().getBooleanExtra("touristUpgrade", false);
    }

    public void back(View view) {
        finish();
    }

    /**
     * The phone registration, with the extras this screen got.
     */
    public void telRegistration(View view) {
        // Forwards the upgrade, origin and payment extras so the phone screen continues the same
        // flow; a missing payInfo is forwarded as null.
        Router.getInstance().build("/emailRegistration/TelRegistrationActivity")
                .withBoolean("touristUpgrade", touristUpgrade())
                .withBoolean("from_user_center", getIntent().getBooleanExtra("from_user_center", false))
                .withBoolean("from_pay", getIntent().getBooleanExtra("from_pay", false))
                .withBundle("payInfo", getIntent().getBundleExtra("payInfo"))
                .navigation();
    }

    public void submit(View view) {
        // The checks run in order and stop at the first failure: empty address, bad address
        // format, empty password, then unchecked agreement. tip holds the string resource name
        // that is shown as a toast.
        String tip = null;
        if (TextUtils.isEmpty(gs_id_et_user.getText())) {
            tip = "gs_string_please_input_email";
        } else if (!Utils.checkEmail(gs_id_et_user.getText().toString())) {
            tip = "gs_string_please_input_correct_email";
        } else if (TextUtils.isEmpty(gs_id_et_pwd.getText())) {
            tip = "gs_string_please_input_pwd";
        } else if (!gs_id_contract_checkbox.isChecked()) {
            tip = "gs_string_please_read_and_select_contract";
        }
        if (tip != null) {
            ToastUtils.showToast(getString(ResourceUtil.getStringId(this, tip)));
            return;
        }
        email = gs_id_et_user.getText().toString();
        pwd = gs_id_et_pwd.getText().toString();
        // 0 registers the address; 2 binds the tourist of the access_key to it.
        emailType = touristUpgrade() ? "2" : "0";
        // Passes null as the view, since sendEmail never reads it.
        sendEmail(null);
    }

    /**
     * Sends the confirmation mail (again); the newest ticket is the one checked.
     */
    public void sendEmail(View view) {
        // The access key is sent only on an upgrade; a normal registration sends null.
        String access_key = touristUpgrade() ? getIntent().getStringExtra("access_key") : null;
        new EmailRegistrationTask().execute(email, pwd, emailType, access_key, new BasicHttpCallback(this) {
            @Override
            public void onRequestSuccess(Map<String, Object> data) {
                if (data != null) {
                    // first is true only on the first successful send: the initial send switches
                    // to the confirmation layout, while a later send only replaces the ticket.
                    boolean first = emailTicket == null;
                    emailTicket = (String) data.get("email_ticket");
                    if (first) {
                        setContentView(ResourceUtil.getLayoutId(mContext, "gs_activity_email_reg_confirm"));
                        TextView hasSend = (TextView) findViewById(ResourceUtil.getId(mContext, "gs_id_tv_reg_email_has_send"));
                        // The text view is looked up in the newly set confirmation layout, so this
                        // lookup must come after the setContentView above.
                        hasSend.setText(getString(ResourceUtil.getStringId(mContext, "gs_string_reg_has_send_email")) + " " + email);
                    }
                }
            }

            @Override
            public void onRequestFailed(int code, String message) {
                ToastUtils.showToast(message);
            }
        });
    }

    /**
     * After the link in the mail was opened: the server answers the new (or upgraded) user.
     */
    public void nextStep(View view) {
        // Uses the ticket from the latest successful send; if no send has succeeded yet, the
        // ticket is null.
        NetworkUtil.execute(Host.loginHost, "/gapi/client/mail.check", ParamsBuilder.builder().newParam("email_ticket", emailTicket).newParam("email", email).newParam("email_type", emailType).build(), new SimpleHttpCallback<User>(User.class, this) {
            @Override
            public void onRequestSuccess(User user) {
                if (touristUpgrade()) {
                    // 登录类型 0：邮箱
                    User tourist = user != null ? user : UserModel.getInstance().getUser();
                    if (tourist != null) {
                        tourist.setLogin_type(0);
                        UserModel.getInstance().saveUser(tourist);
                    }
                    // The cached guest access key for this app id is deleted once the tourist is
                    // bound to the address.
                    new TouristUtils().deleteCachedTouristAccessKey(EmailRegistrationActivity.this, GameModel.getApp_id());
                    // Every open SDK screen is closed before the bind success screen is started.
                    finishAll();
                    Router.getInstance().build("/userCenter/UserCenterBindSuccessActivity")
                            .withBoolean("from_user_center", getIntent().getBooleanExtra("from_user_center", false))
                            .withBoolean("from_pay", getIntent().getBooleanExtra("from_pay", false))
                            .withBundle("payInfo", getIntent().getBundleExtra("payInfo"))
                            .navigation();
                } else if (user != null) {
                    // A normal registration with no user body does nothing: no save, no report and
                    // no layout change.
                    user.setLogin_type(0);
                    UserModel.getInstance().saveUser(user);
                    CollectionApi.reg(true, 0, 0, "");
                    setContentView(ResourceUtil.getLayoutId(mContext, "gs_activity_email_reg_success"));
                }
            }

            @Override
            public void onRequestFailed(int code, String message, Map<String, Object> data) {
                // Failures are reported as a failed registration with type 0, on an upgrade as
                // well as on a normal registration.
                CollectionApi.reg(false, 0, code, message);
                ToastUtils.showToast(message);
            }
        });
    }

    /**
     * Success: the login of the user just saved goes on as the other logins do.
     */
    public void confirm(View view) {
        AgreementTask.check(this, false, false);
    }

    public void showUserAgreement(View view) {
        // Adds game_id and type=1 (type=2 for the privacy page) to the configured url with &
        // rather than ?, so that url must already carry a query string.
        String url = GSData.sdkConfig.getConfig_user_agreement_url() + "&game_id=" + GameModel.getApp_id() + "&type=1";
        Router.getInstance().build("/web/AgreementFullActivity").withString("url", url).navigation();
    }

    public void showPrivacyAgreement(View view) {
        String url = GSData.sdkConfig.getConfig_user_privacy_url() + "&game_id=" + GameModel.getApp_id() + "&type=2";
        Router.getInstance().build("/web/AgreementFullActivity").withString("url", url).navigation();
    }
}
