/*
 * Runs Sign in with Apple as a routed screen, then either logs in or binds a tourist account on
 * the game server. onCreate starts the web sign-in through AppleLoginImp. The result comes back in
 * onActivityResult and returns here through appleLoginSucceed or appleLoginFailed. The
 * touristUpgrade extra picks between the sns.login and tour.bind.sns requests, which carry the
 * same fixed channel and Apple type values plus the authorization code. A login that fails with
 * code 800011 opens a restore dialog, and confirming it calls restore.account. Other failures end
 * in a toast or a message dialog, and the activity finishes.
 */
package com.gs.android.appleloginlib;

import android.content.Intent;
import android.os.Bundle;

import com.base.annotation.annotation.Route;
import com.base.commonlib.toast.ToastUtils;
import com.base.router.launcher.Router;
import com.gs.android.base.BaseActivity;
import com.gs.android.base.model.AgreementTask;
import com.gs.android.base.model.CollectionApi;
import com.gs.android.base.model.GameModel;
import com.gs.android.base.model.User;
import com.gs.android.base.model.UserModel;
import com.gs.android.base.net.Host;
import com.gs.android.base.net.NetworkUtil;
import com.gs.android.base.net.ParamsBuilder;
import com.gs.android.base.net.model.SimpleHttpCallback;
import com.gs.android.base.utils.ResourceUtil;
import com.gs.android.base.utils.TouristUtils;
import com.gs.android.base.widget.BSMessageDialog;
import com.gs.android.base.widget.BSRevokeRoleDialog;

import java.util.HashMap;
import java.util.Map;

@Route(path = "/appleLogin/AppleLoginActivity")
public class AppleLoginActivity extends BaseActivity implements AppleLoginImp.AppleLoginListener, BSRevokeRoleDialog.DeleteRoleConfirmListener {

    /**
     * Created in onCreate and used again in onActivityResult, so it is null until onCreate has
     * run.
     */
    private AppleLoginImp appleLoginImp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        appleLoginImp = new AppleLoginImp();
        appleLoginImp.init(this);
        appleLoginImp.signOut();
        // The listener must be registered before any result arrives, because handleLoginResult
        // silently drops the result when no listener is set.
        appleLoginImp.setAppleLoginListener(this);
        appleLoginImp.doAppleLogin();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results with other request codes fall through AppleLoginImp without any callback.
        appleLoginImp.handleLoginResult(requestCode, resultCode, data,true);
    }

    @Override
    public void appleLoginSucceed(String appleAuthCode, String appleId) {
        // The extra defaults to false, so a launch without it performs a plain sign-in.
        boolean touristUpgrade = getIntent().getBooleanExtra("touristUpgrade", false);
        if (touristUpgrade) {
            doBind(appleAuthCode, appleId);
        } else {
            doSignIn(appleAuthCode, appleId);
        }
    }
    /**
     * 登录
     */
    private void doSignIn(String appleAuthCode, String idToken) {
        Map<String, String> params = new HashMap<>();
        // Only the authorization code identifies the Apple account, and the two fixed type values
        // match the ones in the bind request.
        params.put("channel_type", "4");
        params.put("apple_auth_code", appleAuthCode);
        params.put("apple_type", "2");
        NetworkUtil.execute(Host.loginHost, "/gapi/client/sns.login", params, new SimpleHttpCallback<User>(User.class, this) {
            @Override
            public void onRequestSuccess(User user) {
                if (user != null) {
                    // login_type is set to 5 before saving, the same value that is reported to
                    // CollectionApi.login.
                    user.setLogin_type(5);
                    UserModel.getInstance().saveUser(user);
                    CollectionApi.login(true,5,false,0,"");
                    // The activity is not finished on this path, and what follows the saved login
                    // is left to AgreementTask.check.
                    AgreementTask.check(AppleLoginActivity.this,false,false);
                }
            }

            @Override
            public void onRequestFailed(int code, String message, Map<String, Object> data) {
                CollectionApi.login(false,5,false,code,message);
                // The restore dialog is offered only when code 800011 comes with both uid and
                // access_key in the payload. Any other failure shows the server message and
                // closes.
                if (code == 800011 && data != null && data.containsKey("uid") && data.containsKey("access_key")) {
                    Double uid = (Double) data.get("uid");
                    String access_key = (String) data.get("access_key");
                    // The uid arrives as a Double and is cast to long, so the dialog gets whole
                    // digits: for example, 12345.0 becomes "12345".
                    long sUid = (long) uid.doubleValue();
                    BSRevokeRoleDialog bsRevokeRoleDialog = new BSRevokeRoleDialog(AppleLoginActivity.this, true, String.valueOf(sUid), access_key);
                    // The user's choice comes back to this activity through onRevokeRoleConfirm or
                    // onRevokeRoleCancel.
                    bsRevokeRoleDialog.setConfirmListener(AppleLoginActivity.this);
                    bsRevokeRoleDialog.show();
                } else {
                    ToastUtils.showToast(message);
                    AppleLoginActivity.this.finish();
                }
            }
        });
    }
    /**
     * 绑定
     */
    private void doBind(String appleAuthCode, String idToken) {
        // The bind request needs the current user's access_key, so a saved user must exist before
        // this runs.
        final User oldUser = UserModel.getInstance().getUser();
        Map<String, String> params = new HashMap<>();
        params.put("channel_type", "4");
        params.put("apple_auth_code", appleAuthCode);
        params.put("apple_type", "2");
        params.put("access_key", oldUser.getAccess_key());
        NetworkUtil.execute(Host.loginHost, "/gapi/client/tour.bind.sns", params, new SimpleHttpCallback<User>(User.class, this) {
            @Override
            public void onRequestSuccess(User user) {
                if (user != null) {
                    // After a successful bind, the cached tourist access key for this app is
                    // deleted before the new user is saved.
                    new TouristUtils().deleteCachedTouristAccessKey(mContext, GameModel.getApp_id());
                    user.setLogin_type(5);
                    UserModel.getInstance().saveUser(user);
                    CollectionApi.bind(true, user.getLogin_type(), 0, "");
                    // All activities are finished before routing to the bind-success screen. The
                    // from_user_center, from_pay and payInfo extras are copied over unchanged from
                    // this activity's intent.
                    finishAll();
                    Router.getInstance().build("/userCenter/UserCenterBindSuccessActivity")
                            .withBoolean("from_user_center", getIntent().getBooleanExtra("from_user_center", false))
                            .withBoolean("from_pay", getIntent().getBooleanExtra("from_pay", false))
                            .withBundle("payInfo", getIntent().getBundleExtra("payInfo"))
                            .navigation();
                }
            }

            @Override
            public void onRequestFailed(int code, String message, Map<String, Object> data) {
                // No user object exists on failure, so the login type 5 is passed directly.
                CollectionApi.bind(false, 5,code,message);
                // Code 800027 shows a conflict dialog instead of a toast, and both of its buttons
                // finish the activity.
                if (code == 800027) {
                    BSMessageDialog bsMessageDialog = new BSMessageDialog(mContext, false);
                    bsMessageDialog.setConfirmListener(new BSMessageDialog.MessageConfirmListener() {
                        @Override
                        public void onMessageConfirm() {
                            finish();
                        }

                        @Override
                        public void onMessageCancel() {
                            finish();
                        }
                    });
                    bsMessageDialog.setMessage(getString(ResourceUtil.getStringId(mContext, "gs_string_bind_email_role_conflict")));
                    bsMessageDialog.setBtnOkText(getString(ResourceUtil.getStringId(mContext, "gs_string_bind_email_role_conflict_ok")));
                    bsMessageDialog.show();
                } else {
                    ToastUtils.showToast(message);
                    AppleLoginActivity.this.finish();
                }
            }
        });
    }
    @Override
    public void appleLoginFailed(int code,String msg) {
        ToastUtils.showToast(msg);
        this.finish();
    }

    @Override
    public void onRevokeRoleConfirm(String uid, final String access_key) {
        // The uid and access_key come from the 800011 payload that was handed to the restore
        // dialog.
        Map<String, String> params = ParamsBuilder.builder()
                .newParam("access_key", access_key)
                .newParam("uid", uid)
                .build();
        NetworkUtil.execute(Host.loginHost, "/gapi/client/restore.account", params, new SimpleHttpCallback<User>(User.class, this) {
            @Override
            public void onRequestSuccess(User data) {
                if (data != null) {
                    data.setLogin_type(5);
                    // The access_key from the dialog overrides whatever the response carries
                    // before the user is saved.
                    data.setAccess_key(access_key);
                    UserModel.getInstance().saveUser(data);
                    String msg = AppleLoginActivity.this.getString(ResourceUtil.getStringId(AppleLoginActivity.this.mContext, "gs_string_revoke_account_success"));
                    ToastUtils.showToast(msg);
                    finishAll();
                    // All activities close before the welcome screen opens, so the restored
                    // session starts from a fresh stack.
                    Router.getInstance().build("/loginMenu/WelcomeActivity").navigation();
                } else {
                    // A success reply with no user body just closes the screen without a message.
                    finish();
                }
            }

            @Override
            public void onRequestFailed(int code, String message, Map<String, Object> data) {
                ToastUtils.showToast(message);
                finish();
            }
        });
    }

    @Override
    public void onRevokeRoleCancel() {
        // Declining the restore ends the Apple login flow with no request.
        this.finish();
    }
}
