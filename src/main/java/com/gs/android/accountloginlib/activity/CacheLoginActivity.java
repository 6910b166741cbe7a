/*
 * Logs back in with the access key passed in the launching intent, and routes the user according
 * to the server's answer. CacheLoginTask sends the key. On success the returned user gets that key
 * and the intent's login type, is saved in UserModel and reported to collection, and then the
 * agreement check runs. On failure the server code selects the path. -101 clears the stored user
 * and may restart a tourist login. 800011 opens a restore dialog that calls back into this
 * activity. Code 1 either shows the message or retries in the background, and any other code logs
 * out.
 */
package com.gs.android.accountloginlib.activity;

import android.os.Bundle;

import com.base.annotation.annotation.Route;
import com.base.commonlib.toast.ToastUtils;
import com.base.router.launcher.Router;
import com.gs.android.accountloginlib.touristloginlib.TouristLoginHelper;
import com.gs.android.base.BaseActivity;
import com.gs.android.base.GSCallbackHelper;
import com.gs.android.base.model.AgreementTask;
import com.gs.android.base.model.CacheLoginRetryTask;
import com.gs.android.base.model.CacheLoginTask;
import com.gs.android.base.model.CollectionApi;
import com.gs.android.base.model.GameModel;
import com.gs.android.base.model.User;
import com.gs.android.base.model.UserModel;
import com.gs.android.base.net.Host;
import com.gs.android.base.net.NetworkUtil;
import com.gs.android.base.net.ParamsBuilder;
import com.gs.android.base.net.model.SimpleHttpCallback;
import com.gs.android.base.task.LogoutTask;
import com.gs.android.base.utils.ResourceUtil;
import com.gs.android.base.utils.TouristUtils;
import com.gs.android.base.widget.BSRevokeRoleDialog;

import java.util.Map;

/**
 * 缓存登录
 */

@Route(path = "/emailLogin/CacheLoginActivity")
public class CacheLoginActivity extends BaseActivity implements BSRevokeRoleDialog.DeleteRoleConfirmListener {
    private String TAG = (this.getClass().getSimpleName());

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final Class<User> c = User.class;
        // Both extras are captured by the callback for saving, collection and retry; login_type is
        // -1 when the intent lacks it.
        final String access_key = getIntent().getStringExtra("access_key");
        final int login_type = getIntent().getIntExtra("login_type", -1);
        // The callback receives the User class token and this activity; the response arrives typed
        // as User.
        CacheLoginTask.doLogin(access_key, new SimpleHttpCallback<User>(c,this) {

            @Override
            public void onRequestSuccess(User data) {
                // A null body still reaches the agreement check below; only saving the user and
                // the success collection are skipped.
                if (data != null) {
                    User newUser = data;
                    // The saved user carries the key that was sent and the login type from the
                    // intent, not values from the response.
                    newUser.setAccess_key(access_key);
                    newUser.setLogin_type(login_type);
                    UserModel.getInstance().saveUser(newUser);
                    //收集
                    CollectionApi.login(true, login_type, true, 0, "");
                }
                // The agreement check is told whether this is login type 3 and whether the sdcard
                // extra was set, which defaults to false.
                AgreementTask.check(CacheLoginActivity.this,login_type == 3,getIntent().getBooleanExtra("sdcard", false));
            }

            @Override
            public void onRequestFailed(int code, String message, Map<String, Object> data) {
                // Every failure is reported to collection with the server code and message before
                // branching on the code.
                CollectionApi.login(false, login_type, true, code, message);
                // Code -101 drops the stored user. For login type 3 the cached tourist key for
                // this app id is also deleted, and with sdcard set a new tourist login starts; the
                // return then skips both the login menu and finish.
                if (code == -101) {
                    UserModel.getInstance().clearUser();
                    if (login_type == 3) {
                        //删除游客缓存
                        new TouristUtils().deleteCachedTouristAccessKey(CacheLoginActivity.this.mContext, GameModel.getApp_id());
                        if (getIntent().getBooleanExtra("sdcard", false)) {
                            TouristLoginHelper touristLoginHelper = new TouristLoginHelper();
                            touristLoginHelper.doTouristLogin(CacheLoginActivity.this);
                            return;
                        }
                    }
                    //跳登录菜单
                    Router.getInstance().build("/loginMenu/LoginMenuActivity").navigation();
                    finish();
                } else if (code == 800011 && data != null  && data.containsKey("uid") && data.containsKey("access_key")) {
                    // uid is read as a Double and truncated to long before becoming text, so
                    // 12345678.0 becomes "12345678".
                    Double uid = (Double) data.get("uid");
                    // This key comes from the server data and shadows the intent's key only inside
                    // this branch.
                    String access_key = (String) data.get("access_key");
                    long sUid =(long) uid.doubleValue();
                    BSRevokeRoleDialog bsRevokeRoleDialog = new BSRevokeRoleDialog(CacheLoginActivity.this, true, String.valueOf(sUid), access_key);
                    // This activity is the listener, so confirming calls onRevokeRoleConfirm below
                    // with this uid and key.
                    bsRevokeRoleDialog.setConfirmListener(CacheLoginActivity.this);
                    bsRevokeRoleDialog.show();
                    finish();
                } else if (code == 1 && getIntent().getBooleanExtra("sdcard", false)) {
                    // Code 1 with sdcard set only closes and shows the message; the stored user is
                    // left as it is.
                    finish();
                    ToastUtils.showToast(message);
                } else if (code == 1 && !getIntent().getBooleanExtra("sdcard", false)) {
                    User user = UserModel.getInstance().getUser();
                    // Code 1 without sdcard: if no user is stored, the game gets login failure
                    // code 3 with the server message.
                    if (user == null) {
                        finish();
                        //回调登录失败
                        GSCallbackHelper.onLoginFailed(3, message);
                    } else {
                        //已有用户时先进入欢迎页面
                        finish();
                        // With a stored user, the welcome screen still opens and
                        // CacheLoginRetryTask starts with the intent's key and login type.
                        Router.getInstance().build("/loginMenu/WelcomeActivity").navigation();
                        //失败重试
                        CacheLoginRetryTask.start(access_key,login_type);
                    }
                } else {
                    // Any other code closes, shows the message and logs out; the login menu opens
                    // only when sdcard is not set.
                    finish();
                    ToastUtils.showToast(message);
                    new LogoutTask().logout();

                    if (!getIntent().getBooleanExtra("sdcard", false)) {
                        Router.getInstance().build("/loginMenu/LoginMenuActivity").navigation();
                    }
                }
            }
        });
    }

    @Override
    public void onRevokeRoleConfirm(String uid, String access_key) {
        //保存新获取到的access_key
        final String accessKey = access_key;
        // Posts the uid and key from the dialog to the restore endpoint on the login host.
        NetworkUtil.execute(
                Host.loginHost,
                "/gapi/client/restore.account",
                ParamsBuilder.builder().newParam("access_key", accessKey).newParam("uid", uid).build(),
                new SimpleHttpCallback<User>(User.class,this) {
                    @Override
                    public void onRequestSuccess(User data) {
                        if (data != null) {
                            User oldUser = UserModel.getInstance().getUser();
                            // The key that was sent is copied onto the restored user before it is
                            // saved.
                            data.setAccess_key(accessKey);
                            // Uses the cached user's login_type, or the intent's when no user is
                            // cached.
                            int loginType = oldUser != null ? oldUser.getLogin_type() : CacheLoginActivity.this.getIntent().getIntExtra("login_type", -1);
                            data.setLogin_type(loginType);//恢复成原来的
                            UserModel.getInstance().saveUser(data);
                            //收集
                            CollectionApi.login(true, loginType, true, 0, "");
                            String msg = CacheLoginActivity.this.getString(ResourceUtil.getStringId(CacheLoginActivity.this.mContext, "gs_string_revoke_account_success"));
                            ToastUtils.showToast(msg);
                            // finishAll closes the activity stack before the welcome screen opens.
                            finishAll();
                            Router.getInstance().build("/loginMenu/WelcomeActivity").navigation();
                        } else {
                            // A null body is treated as a cancel: failure code 1 with the cancel
                            // string, while a failed request uses code 3.
                            String message = CacheLoginActivity.this.mContext.getString(ResourceUtil.getStringId(CacheLoginActivity.this.mContext, "gs_string_cancel_login"));
                            GSCallbackHelper.onLoginFailed(1, message);
                            finishAll();
                        }
                    }

                    @Override
                    public void onRequestFailed(int code, String message, Map<String, Object> data) {
                        GSCallbackHelper.onLoginFailed(3, message);
                        finishAll();
                    }
                }
        );

    }

    @Override
    public void onRevokeRoleCancel() {
        // Cancelling the restore dialog reports failure code 1 with the cancel string and finishes
        // nothing here.
        String message = getString(ResourceUtil.getStringId(this,"gs_string_cancel_login"));
        GSCallbackHelper.onLoginFailed(1, message);
    }
}
