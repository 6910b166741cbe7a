/*
 * Lets a signed-in user attach an email or other account name and a password to the current
 * account. As the user types, the username watcher filters the email suffix list configured in
 * GSData.sdkConfig and passes the matches to the GSDrowdownWindow. A pick from that list comes
 * back through onItemSelect to complete the address. bindSubmit checks both fields and sends them,
 * with the current user's access key, through PlatformBindTask. On success it stores the returned
 * User in UserModel, closes all screens and opens UserCenterBindSuccessActivity, forwarding the
 * from_user_center, from_pay and payInfo extras it received.
 */
package com.gs.android.usercenterlib;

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
import com.gs.android.base.BaseActivity;
import com.gs.android.base.model.CollectionApi;
import com.gs.android.base.model.GSData;
import com.gs.android.base.model.GameModel;
import com.gs.android.base.model.User;
import com.gs.android.base.model.UserModel;
import com.gs.android.base.net.model.SimpleHttpCallback;
import com.gs.android.base.utils.ResourceUtil;
import com.gs.android.base.utils.TouristUtils;
import com.gs.android.base.widget.BSMessageDialog;
import com.gs.android.base.widget.GSDrowdownWindow;
import com.gs.android.usercenterlib.model.PlatformBindTask;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@Route(path = "/userCenter/UserCenterBindEmailActivity")
public class UserCenterBindEmailActivity extends BaseActivity implements View.OnClickListener, GSDrowdownWindow.ListItemSelectListener {

    /**
     * Username input; its text controls both the suffix dropdown and whether the clear button is
     * visible.
     */
    private EditText gs_id_et_username;
    /**
     * Set to GONE in initView; clicking it opens the dropdown, loading historyAccounts into it
     * when that list has entries.
     */
    private ImageView gs_id_et_username_dropdown;
    private EditText gs_id_et_pwd;
    /**
     * Suggestion list used by the username watcher, the dropdown button, rootClicked and
     * onItemSelect, each of which may show or hide it.
     */
    private GSDrowdownWindow gsDrowdownWindow;
    private ImageView gs_id_et_username_clear;
    private View gs_id_et_pwd_clear;
    /**
     * Read only by the dropdown button's click; when it is null or empty, the dropdown is shown
     * with whatever data it already holds.
     */
    private List<String> historyAccounts;
    private TextView gs_id_find_pwd;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Layout and view ids are looked up by name through ResourceUtil, so the layout must
        // define every id that initView calls methods on.
        setContentView(ResourceUtil.getLayoutId(mContext, "gs_activity_user_center_bind_email"));
        // initView runs before initEvent because the listeners added there use the views that
        // initView assigns.
        initView();
        initEvent();
    }

    private void initView() {
        gs_id_et_username = (EditText) findViewById(ResourceUtil.getId(mContext, "gs_id_et_username"));
        gsDrowdownWindow = (GSDrowdownWindow) findViewById(ResourceUtil.getId(mContext, "gs_id_gs_dropdown_view"));
        gs_id_find_pwd = (TextView) findViewById(ResourceUtil.getId(mContext, "gs_id_find_pwd"));
        gs_id_et_pwd = (EditText) findViewById(ResourceUtil.getId(mContext, "gs_id_et_pwd"));
        gs_id_et_username_clear = (ImageView) findViewById(ResourceUtil.getId(mContext, "gs_id_et_username_clear"));
        // The clear button starts hidden; the username watcher shows it once the field has text.
        gs_id_et_username_clear.setVisibility(View.GONE);
        gs_id_et_username_dropdown = (ImageView) findViewById(ResourceUtil.getId(mContext, "gs_id_et_username_dropdown"));
        gs_id_et_username_dropdown.setOnClickListener(this);
        gs_id_et_pwd_clear = findViewById(ResourceUtil.getId(mContext, "gs_id_et_pwd_clear"));
        gs_id_et_username_clear.setOnClickListener(this);
        gs_id_et_pwd_clear.setOnClickListener(this);
        gsDrowdownWindow.setListItemSelectListener(this);
        gs_id_et_username_dropdown.setVisibility(View.GONE);
        gs_id_et_username_clear.setImageResource(ResourceUtil.getDrawableId(mContext, "gs_close"));
        gs_id_find_pwd.setText(ResourceUtil.getStringId(this, "gs_string_forget_pwd"));
    }

    private void initEvent() {
        // Reused by every onTextChanged call: it is cleared at the start of each non-empty pass,
        // refilled, and handed to the dropdown through setData.
        List<String> emailSuffixList = new ArrayList<>();
        gs_id_et_username.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Moving to the next field with the keyboard hides the clear button and the
                // suggestions; returning false leaves the editor's default next-field handling in
                // place.
                if (actionId == EditorInfo.IME_ACTION_NEXT) {
                    gs_id_et_username_clear.setVisibility(View.GONE);
                    gsDrowdownWindow.setVisibility(View.GONE);
                }
                return false;
            }
        });
        gs_id_et_username.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                final String inputText = UserCenterBindEmailActivity.this.gs_id_et_username.getText().toString();
                if (inputText.length() > 0) {
                    String prefix = "";
                    String suffix = "";
                    emailSuffixList.clear();
                    // Splits at the first '@' and keeps each configured suffix that contains the
                    // typed part. For "bob@ex" the prefix is "bob" and the suffix "@ex", so a
                    // configured "@example.com" would match; a bare "@" matches every configured
                    // suffix that contains '@'.
                    if (inputText.contains("@")) {
                        prefix = inputText.substring(0, inputText.indexOf("@"));
                        suffix = inputText.substring(inputText.indexOf("@"));
                        for (String emailSuffix : GSData.sdkConfig.getConfig_email_list()) {
                            if (emailSuffix.contains(suffix)) {
                                emailSuffixList.add(emailSuffix);
                            }
                        }
                    } else {
                        prefix = inputText;
                    }
                    // The prefix is shortened for display only: "abcdefghijk" appears as
                    // "abcdefgh..." in the dropdown, while the field keeps the whole text.
                    if (prefix.length() > 8) {
                        prefix = prefix.substring(0, 8) + "...";
                    }
                    if (emailSuffixList.size() == 0 && inputText.contains("@")) {
                        gsDrowdownWindow.setVisibility(View.GONE);
                    } else if (emailSuffixList.size() == 0 && !inputText.contains("@")) {
                        emailSuffixList.addAll(GSData.sdkConfig.getConfig_email_list());
                        gsDrowdownWindow.setData(prefix, emailSuffixList);
                        gsDrowdownWindow.setVisibility(View.VISIBLE);
                    } else if (emailSuffixList.size() == 1 && emailSuffixList.get(0).equals(suffix)) {
                        gsDrowdownWindow.setVisibility(View.GONE);
                    } else {
                        gsDrowdownWindow.setData(prefix, emailSuffixList);
                        gsDrowdownWindow.setVisibility(View.VISIBLE);
                    }
                    gs_id_et_username_clear.setVisibility(View.VISIBLE);
                } else {
                    gs_id_et_username_clear.setVisibility(View.GONE);
                    gsDrowdownWindow.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        gs_id_et_pwd.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // The password clear button is shown exactly while the password field has text.
                if (UserCenterBindEmailActivity.this.gs_id_et_pwd.getText().length() > 0) {
                    gs_id_et_pwd_clear.setVisibility(View.VISIBLE);
                } else {
                    gs_id_et_pwd_clear.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

    }

    /**
     * Hides the suggestion list when this view is clicked; it takes a View so it can serve as a
     * click handler.
     */
    public void rootClicked(View view) {
        gsDrowdownWindow.setVisibility(View.GONE);
    }

    public void back(View view) {
        finish();
    }

    /**
     * Opens email registration as a tourist upgrade, passing the current user's access key and
     * forwarding the from_user_center, from_pay and payInfo extras this screen was started with.
     */
    public void register(View view) {
        User user = UserModel.getInstance().getUser();
        String access_key = user.getAccess_key();
        Router.getInstance().build("/emailRegistration/EmailRegistrationActivity")
                .withBoolean("touristUpgrade", true)
                .withString("access_key", access_key)
                .withBoolean("from_user_center", getIntent().getBooleanExtra("from_user_center", false))
                .withBoolean("from_pay", getIntent().getBooleanExtra("from_pay", false))
                .withBundle("payInfo", getIntent().getBundleExtra("payInfo"))
                .navigation();


    }

    public void bindSubmit(View view) {

        final String username = gs_id_et_username.getText().toString();
        String pwd = gs_id_et_pwd.getText().toString();
        // The username is checked before the password, so with both empty only the email prompt
        // appears; the address format is not checked here.
        if (TextUtils.isEmpty(username) ) {
            String tip = getString(ResourceUtil.getStringId(this, "gs_string_please_input_email"));
            ToastUtils.showToast(tip);

        }  else if (TextUtils.isEmpty(pwd)) {
            String tip = getString(ResourceUtil.getStringId(this, "gs_string_please_input_pwd"));
            ToastUtils.showToast(tip);
        } else {
            // Binding uses the current user's access key, so UserModel must hold a User when this
            // branch runs.
            User oldUser = UserModel.getInstance().getUser();
            PlatformBindTask bindTask = new PlatformBindTask();
            bindTask.execute(username, pwd, oldUser.getAccess_key(), new SimpleHttpCallback<User>(User.class,this) {
                @Override
                public void onRequestSuccess(User data) {
                    User user = data;
                    // The cached tourist access key for this app id is deleted once the bind
                    // succeeds.
                    new TouristUtils().deleteCachedTouristAccessKey(mContext, GameModel.getApp_id());
                    // The login type follows the submitted text, not the server response: 0 when
                    // it contains '@', otherwise 6. onRequestFailed derives the same value for its
                    // report.
                    if (username.contains("@")) {
                        user.setLogin_type(0);
                    } else {
                        user.setLogin_type(6);
                    }
                    // Saved before navigating because UserCenterBindSuccessActivity reads the user
                    // from UserModel in its onCreate to record the login type.
                    UserModel.getInstance().saveUser(user);
                    // Reports a successful bind with code 0 and an empty message; the failure path
                    // reports the server's code and message instead.
                    CollectionApi.bind(true,user.getLogin_type(),0,"");
                    finishAll();
                    Router.getInstance().build("/userCenter/UserCenterBindSuccessActivity")
                            .withBoolean("from_user_center", UserCenterBindEmailActivity.this.getIntent().getBooleanExtra("from_user_center", false))
                            .withBoolean("from_pay", UserCenterBindEmailActivity.this.getIntent().getBooleanExtra("from_pay", false))
                            .withBundle("payInfo", UserCenterBindEmailActivity.this.getIntent().getBundleExtra("payInfo"))
                            .navigation();
                }

                @Override
                public void onRequestFailed(int code, String message, Map<String, Object> data) {
                    int login_type;
                    if (username.contains("@")) {
                        login_type = 0;
                    } else {
                        login_type = 6;
                    }
                    CollectionApi.bind(false,login_type,code,message);
                    // Code 800027 shows a dialog built from the role-conflict strings; every other
                    // failure shows the server message as a toast.
                    if (code == 800027) {
                        BSMessageDialog bsMessageDialog = new BSMessageDialog(mContext, false);
                        bsMessageDialog.setMessage(getString(ResourceUtil.getStringId(mContext, "gs_string_bind_email_role_conflict")));
                        bsMessageDialog.setBtnOkText(getString(ResourceUtil.getStringId(mContext, "gs_string_bind_email_role_conflict_ok")));
                        bsMessageDialog.show();
                    } else {
                        ToastUtils.showToast(message);
                    }
                }


            });

        }
    }



    /**
     * Opens the forgot-password screen with from_upgrade set.
     */
    public void forgetPwd(View view) {
        Router.getInstance().build("/forgetPwd/ForgetPwdActivity")
                .withBoolean("from_upgrade", true)
                .navigation();
    }

    @Override
    public void onClick(View view) {
        // Emptying the username re-runs its watcher, which hides the clear button; the dropdown is
        // also hidden here directly.
        if (view.equals(gs_id_et_username_clear)) {
            if ("xm".equals(BuildConfig.PROJECT_NAME)) {
                gs_id_et_username.setText("");
                gsDrowdownWindow.setVisibility(View.GONE);
            } else {
                gs_id_et_username.setText("");
                gsDrowdownWindow.setVisibility(View.GONE);
            }
        } else if (view.equals(gs_id_et_pwd_clear)) {
            // The password clear hides its own button directly; the watcher would do the same on
            // empty text.
            gs_id_et_pwd.setText("");
            gs_id_et_pwd_clear.setVisibility(View.GONE);

        } else if (view.equals(gs_id_et_username_dropdown)) {
            // The dropdown is shown even when historyAccounts is null or empty, in which case it
            // keeps its previous data.
            if (historyAccounts != null && historyAccounts.size() > 0) {
                gsDrowdownWindow.setData("", historyAccounts);
            }
            gsDrowdownWindow.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onItemSelect(String item) {
        String originText = gs_id_et_username.getText().toString();
        if (originText.contains("@")) {
            originText = originText.substring(0, originText.indexOf("@"));
        }
        gs_id_et_username.setText(originText + item);
        // Moves the cursor to the end so typing continues after the completed address.
        gs_id_et_username.setSelection(gs_id_et_username.getText().toString().length());
        // setText re-runs the watcher, which can show the dropdown again; hiding it afterwards
        // leaves it closed.
        gsDrowdownWindow.setVisibility(View.GONE);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Clears the password when the activity receives a new intent; the null check covers a
        // call made before initView has assigned the field.
        if (gs_id_et_pwd != null)
            gs_id_et_pwd.setText("");
    }
}
