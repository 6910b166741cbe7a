/*
 * Runs the account login screen, in which the username field suggests email domains and the
 * password field has a clear button. A text watcher splits the username at '@' and fills a shared
 * suffix list from the configured email list. It feeds that list to a dropdown, and picking an
 * item completes the field in onItemSelect. loginSubmit checks that both fields are filled, then
 * sends them with LoginTask. On success the user is saved with login type 0 or 6, depending on
 * whether the username has '@', and the agreement check runs. Code 800011 opens a restore dialog,
 * and confirming it posts to the restore endpoint.
 */
package com.gs.android.accountloginlib.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.base.annotation.annotation.Route;
import com.base.commonlib.toast.ToastUtils;
import com.base.router.launcher.Router;
import com.gs.android.accountloginlib.model.LoginTask;
import com.gs.android.base.BaseActivity;
import com.gs.android.base.model.AgreementTask;
import com.gs.android.base.model.CollectionApi;
import com.gs.android.base.model.GSData;
import com.gs.android.base.model.SimpleDataModel;
import com.gs.android.base.model.User;
import com.gs.android.base.model.UserModel;
import com.gs.android.base.net.Host;
import com.gs.android.base.net.NetworkUtil;
import com.gs.android.base.net.ParamsBuilder;
import com.gs.android.base.net.model.SimpleHttpCallback;
import com.gs.android.base.utils.ResourceUtil;
import com.gs.android.base.utils.SpUtils;
import com.gs.android.base.widget.BSRevokeRoleDialog;
import com.gs.android.base.widget.GSDrowdownWindow;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@Route(path = "/emailLogin/EmailLoginActivity")
public class EmailLoginActivity extends BaseActivity implements View.OnClickListener, BSRevokeRoleDialog.DeleteRoleConfirmListener, GSDrowdownWindow.ListItemSelectListener {

    private EditText gs_id_et_username;
    private EditText gs_id_et_pwd;
    private ImageView gs_id_et_username_dropdown;
    private View gs_id_et_pwd_clear;
    private TextView gs_id_find_pwd;
    private ImageView gs_id_et_username_clear;
    /**
     * The one dropdown is used for both domain suggestions and history accounts; this activity
     * handles its selections.
     */
    private GSDrowdownWindow gsDrowdownWindow;
    /**
     * Read only by the dropdown button in onClick.
     */
    private List<String> historyAccounts;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtil.getLayoutId(mContext, "gs_activity_email_login"));
        // initView must run first because it assigns every field that the listeners in initEvent
        // use.
        initView();
        initEvent();
    }


    /**
     * Each view is found by resource name through ResourceUtil; the clear and dropdown buttons are
     * wired to onClick.
     */
    private void initView() {
        gs_id_et_username = (EditText) findViewById(ResourceUtil.getId(mContext, "gs_id_et_username"));
        if ("xm".equals("xm") || "xmk".equals("xm") || "xmko".equals("xm")) {
            gs_id_et_username.setHint(ResourceUtil.getStringId(this, "gs_string_input_xm_account"));
        }
        gsDrowdownWindow = (GSDrowdownWindow) findViewById(ResourceUtil.getId(mContext, "gs_id_gs_dropdown_view"));
        gs_id_find_pwd = (TextView) findViewById(ResourceUtil.getId(mContext, "gs_id_find_pwd"));
        gs_id_et_pwd = (EditText) findViewById(ResourceUtil.getId(mContext, "gs_id_et_pwd"));
        gs_id_et_username_clear = (ImageView) findViewById(ResourceUtil.getId(mContext, "gs_id_et_username_clear"));
        gs_id_et_username_clear.setVisibility(View.GONE);
        gs_id_et_username_dropdown = (ImageView) findViewById(ResourceUtil.getId(mContext, "gs_id_et_username_dropdown"));
        gs_id_et_username_dropdown.setOnClickListener(this);
        gs_id_et_pwd_clear = findViewById(ResourceUtil.getId(mContext, "gs_id_et_pwd_clear"));
        gs_id_et_username_clear.setOnClickListener(this);
        gs_id_et_pwd_clear.setOnClickListener(this);
        gsDrowdownWindow.setListItemSelectListener(this);

        SimpleDataModel simpleDataModel = new SimpleDataModel(this);

        gs_id_et_username_dropdown.setVisibility(View.GONE);

        gs_id_et_username_clear.setImageResource(ResourceUtil.getDrawableId(mContext, "gs_close"));

        gs_id_find_pwd.setText(ResourceUtil.getStringId(this, "gs_string_forget_pwd"));
        // The saved username is restored. Because the text watcher is added later in initEvent,
        // this setText opens no suggestions.
        String username = simpleDataModel.getUsername();
        if (!TextUtils.isEmpty(username)) {
            gs_id_et_username.setText(username);
            gs_id_et_username_clear.setVisibility(View.VISIBLE);
        }
    }

    private void initEvent() {
        // The list is cleared and refilled on each text change and handed to the dropdown by
        // reference.
        final List<String> emailSuffixList = new ArrayList<>();
        gs_id_et_username.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // IME "next" hides the clear button and the suggestions; returning false leaves
                // the default focus move in place.
                if (actionId == EditorInfo.IME_ACTION_NEXT) {
                    gs_id_et_username_clear.setVisibility(View.GONE);
                    gsDrowdownWindow.setVisibility(View.GONE);
                }
                return false;
            }
        });
        gs_id_et_username.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String inputText = gs_id_et_username.getText().toString();
                if (inputText.length() > 0) {
                    String emailPrefix =  inputText;
                    String emailSuffix = "";
                    emailSuffixList.clear();

                    // The text is split at the first '@': the prefix is the part before it and the
                    // suffix includes it. For "bob@gm" the prefix is "bob" and the suffix "@gm",
                    // and a configured entry is kept only if it contains "@gm".
                    if (inputText.contains("@")) {
                        emailPrefix = inputText.substring(0, inputText.indexOf("@"));
                        emailSuffix = inputText.substring(inputText.indexOf("@"));
                        for (String enterSuffix : GSData.sdkConfig.getConfig_email_list()) {
                            if (enterSuffix.contains(emailSuffix)) {
                                emailSuffixList.add(enterSuffix);
                            }
                        }
                    }


                    // Only the dropdown label is shortened, so "abcdefghij" shows as
                    // "abcdefgh..."; onItemSelect rebuilds from the field text.
                    if (emailPrefix.length() > 8) {
                        emailPrefix = emailPrefix.substring(0, 8) + "...";
                    }

                    // Four cases. An '@' with no match hides the list. No '@' offers every
                    // configured domain. A single match equal to the typed suffix hides the list.
                    // Otherwise the matches are shown.
                    if (emailSuffixList.size() == 0 && inputText.contains("@")) {
                        gsDrowdownWindow.setVisibility(View.GONE);
                    }else if (emailSuffixList.size() == 0 && !inputText.contains("@")) {
                        emailSuffixList.addAll(GSData.sdkConfig.getConfig_email_list());
                        gsDrowdownWindow.setData(emailPrefix, emailSuffixList);
                        gsDrowdownWindow.setVisibility(View.VISIBLE);
                    }else if (emailSuffixList.size() == 1 && emailSuffixList.get(0).equals(emailSuffix)) {
                        gsDrowdownWindow.setVisibility(View.GONE);
                    }else {
                        //正常情况  匹配到的数量大于0 并且匹配结果不只是输入值本身
                        gsDrowdownWindow.setData(emailPrefix, emailSuffixList);
                        gsDrowdownWindow.setVisibility(View.VISIBLE);
                    }
                    gs_id_et_username_clear.setVisibility(View.VISIBLE);
                } else {
                    gs_id_et_username_clear.setVisibility(View.GONE);
                    gsDrowdownWindow.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        gs_id_et_pwd.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The password clear button is shown exactly while the field holds text.
                if (gs_id_et_pwd.getText().length() > 0) {
                    gs_id_et_pwd_clear.setVisibility(View.VISIBLE);
                } else {
                    gs_id_et_pwd_clear.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    public void rootClicked(View view) {
        gsDrowdownWindow.setVisibility(View.GONE);
    }

    public void back(View view) {
        finish();
    }

    public void register(View view) {
        Router.getInstance().build("/emailRegistration/EmailRegistrationActivity").navigation();
    }

    public void forgetPwd(View view) {
        //跳转到选择找回密码方式 (email or phone)
        Router.getInstance().build("/forgetPwd/SelectFindPwdActivity").navigation();
    }

    /**
     * 登录
     *
     * @param view
     */
    public void loginSubmit(View view) {
        final String username = gs_id_et_username.getText().toString();
        final String pwd = gs_id_et_pwd.getText().toString();
        // The username is checked before the password, and only the first empty one is toasted;
        // the request is sent only when both are filled.
        if (TextUtils.isEmpty(username)) {
            String tip;
            if ("xm".equals("xm") || "xmk".equals("xm") || "xmko".equals("xm")) {
                tip = getString(ResourceUtil.getStringId(this, "gs_string_login_input_username_check"));
            } else {
                tip = getString(ResourceUtil.getStringId(this, "gs_string_please_input_email"));
            }
            ToastUtils.showToast(tip);
        } else if (TextUtils.isEmpty(pwd)) {
            String tip = getString(ResourceUtil.getStringId(this, "gs_string_please_input_pwd"));
            ToastUtils.showToast(tip);
        } else {
            //登录到服务器
            LoginTask loginTask = new LoginTask();
            loginTask.execute(username, pwd, new SimpleHttpCallback<User>(User.class, this) {
                @Override
                public void onRequestSuccess(User user) {
                    // A null user on success does nothing, and the screen stays open.
                    if (user != null) {
                        // The login type follows the username's form: 0 with '@', 6 without. The
                        // same rule is repeated in the failure path and in onRevokeRoleConfirm.
                        if (username.contains("@")) {
                            user.setLogin_type(0);
                        } else {
                            user.setLogin_type(6);
                        }
                        SpUtils.saveAccount(EmailLoginActivity.this, username);
                        CollectionApi.login(true, user.getLogin_type(), false, 0, "");
                        // After saving, the agreement check runs with both of its flags false.
                        UserModel.getInstance().saveUser(user);
                        //检查协议
                        AgreementTask.check(EmailLoginActivity.this, false,false);
                    }
                }

                @Override
                public void onRequestFailed(int code, String message, Map<String, Object> data) {
                    int login_type;
                    if (username.contains("@")) {
                        login_type = 0;
                    } else {
                        login_type = 6;
                    }
                    // The failure is reported with the same derived login type before the code is
                    // examined.
                    CollectionApi.login(false, login_type, false, code, message);
                    if (code == 800011 && data != null  && data.containsKey("uid") && data.containsKey("access_key")) {
                        Double uid = (Double) data.get("uid");
                        String access_key = (String) data.get("access_key");
                        // uid arrives as a Double and is truncated to long, so 98765.0 becomes
                        // "98765".
                        long sUid =(long) uid.doubleValue();
                        BSRevokeRoleDialog bsRevokeRoleDialog = new BSRevokeRoleDialog(EmailLoginActivity.this, true, String.valueOf(sUid), access_key);
                        bsRevokeRoleDialog.setConfirmListener(EmailLoginActivity.this);
                        bsRevokeRoleDialog.show();
                    }else {
                        ToastUtils.showToast(message);
                    }

                }
            });
        }
    }

    @Override
    public void onRevokeRoleConfirm(String uid, String access_key) {
        //保存新获取到的access_key
        final String accessKey = access_key;
        // Posts the dialog's uid and key to the restore endpoint on the login host.
        NetworkUtil.execute(
                Host.loginHost,
                "/gapi/client/restore.account",
                ParamsBuilder.builder().newParam("access_key", accessKey).newParam("uid", uid).build(),
                new SimpleHttpCallback<User>(User.class,this) {
                    @Override
                    public void onRequestSuccess(User data) {
                        if (data != null) {
                            // The login type is derived again from the username field as it reads
                            // when the response arrives.
                            if (gs_id_et_username.getText().toString().contains("@")) {
                                data.setLogin_type(0);
                            } else {
                                data.setLogin_type(6);
                            }
                            data.setAccess_key(accessKey);
                            UserModel.getInstance().saveUser(data);
                            //恢复账号成功
                            String msg = EmailLoginActivity.this.getString(ResourceUtil.getStringId(EmailLoginActivity.this, "gs_string_revoke_account_success"));
                            ToastUtils.showToast(msg);
                            finishAll();
                            Router.getInstance().build("/loginMenu/WelcomeActivity").navigation();
                        } else {
                            // A null body only closes this screen, with no message.
                            finish();
                        }
                    }

                    @Override
                    public void onRequestFailed(int code, String message, Map<String, Object> data) {
                        // A failed restore only shows the server message; the screen stays open.
                        ToastUtils.showToast(message);
                    }
                }
        );
    }

    /**
     * Cancelling the restore dialog leaves the login screen as it is.
     */
    @Override
    public void onRevokeRoleCancel() {

    }

    @Override
    public void onClick(View v) {
        if (v.equals(gs_id_et_username_clear)) {
            // setText("") also runs the watcher's empty branch, which hides the clear button and
            // the list.
            gs_id_et_username.setText("");
            gsDrowdownWindow.setVisibility(View.GONE);
        } else if (v.equals(gs_id_et_pwd_clear)) {
            gs_id_et_pwd.setText("");
            gs_id_et_pwd_clear.setVisibility(View.GONE);
        } else if (v.equals(gs_id_et_username_dropdown)) {
            // The history replaces the dropdown data only when it has entries; otherwise the
            // dropdown opens with whatever data it last held.
            if (historyAccounts != null && historyAccounts.size() > 0) {
                gsDrowdownWindow.setData("",historyAccounts);
            }
            gsDrowdownWindow.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onItemSelect(String item) {
        String originText = gs_id_et_username.getText().toString();
        if (originText.contains("@")) {
            originText = originText.substring(0, originText.indexOf("@"));
            gs_id_et_username.setText(originText + item);
        }else {
            gs_id_et_username.setText(originText + item);
        }
        // setText fires the watcher, which may show the list again, so the cursor moves to the end
        // and then the list is hidden.
        gs_id_et_username.setSelection(gs_id_et_username.getText().toString().length());
        gsDrowdownWindow.setVisibility(View.GONE);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (gs_id_et_pwd != null){
            // Reopening with a new intent clears only the password; the username is kept.
            gs_id_et_pwd.setText("");
        }
    }
}
