/*
 * Runs a Google sign-in without a screen of its own, then turns the result into a login or a
 * tourist-account bind against the login host. onCreate sets up a GoogleLoginImp, starts its
 * background sign-out, registers this activity as listener and opens the account picker.
 * onActivityResult feeds the picker's result back to the helper, which calls googleLoginSucceed or
 * googleLoginFailed. On success the touristUpgrade extra picks doBind over doSignIn. One login
 * failure code opens a revoke dialog, whose confirm calls the restore endpoint. Most failures show
 * the server message and close this activity.
 */
package com.gs.android.googlelogin;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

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

/**
 * @usage 无界面，用于处理google登录（不在window上占位置，仅google弹窗能看到）
 */
@Route(path = "/googleLogin/GoogleLoginActivity")
public class GoogleLoginActivity extends BaseActivity implements View.OnClickListener, BSRevokeRoleDialog.DeleteRoleConfirmListener
        , GoogleLoginImp.GoogleLoginListener {
   /**
    * Created in onCreate; onActivityResult relies on it being set.
    */
   private GoogleLoginImp googleLoginImp;

   @Override
   protected void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      googleLoginImp = new GoogleLoginImp();
      googleLoginImp.init(this);
      //先注销
      googleLoginImp.signOut();
      // The listener must be set before doGoogleLogin, which can report a Play services failure at
      // once through it.
      googleLoginImp.setGoogleLoginListener(this);
      googleLoginImp.doGoogleLogin();
   }

   @Override
   public void onClick(View v) {

   }

   @Override
   protected void onActivityResult(int requestCode, int resultCode, Intent data) {
      super.onActivityResult(requestCode, resultCode, data);
      // Passing isLogin true; results whose request code is not the helper's sign-in code are
      // ignored by it.
      googleLoginImp.handleLoginResult(requestCode, resultCode, data, true);
   }


   @Override
   public void googleLoginSucceed(String googleAuthCode, String googleId) {
      // The extra defaults to false, so a launch without it signs in rather than binds.
      boolean touristUpgrade = getIntent().getBooleanExtra("touristUpgrade", false);
      if (touristUpgrade) {
         doBind(googleAuthCode, googleId);
      } else {
         doSignIn(googleAuthCode, googleId);
      }
   }

   private void doSignIn(String googleAuthCode, String googleId) {
      Map<String, String> params = new HashMap<>();
      // google_code carries the server auth code and third_access_token the Google account id,
      // both as given to googleLoginSucceed.
      params.put("channel_type", "1");
      params.put("google_code", googleAuthCode);
      params.put("third_access_token", googleId);
      NetworkUtil.execute(Host.loginHost, "/gapi/client/sns.login", params, new SimpleHttpCallback<User>(User.class, this) {
         @Override
         public void onRequestSuccess(User user) {
            if (user != null) {
               // The user is marked with login type 1 before it is saved as the current user.
               user.setLogin_type(1);
               UserModel.getInstance().saveUser(user);
               CollectionApi.login(true, 1, false, 0, "");
               AgreementTask.check(GoogleLoginActivity.this, false, false);
            }
         }

         @Override
         public void onRequestFailed(int code, String message, Map<String, Object> data) {
            CollectionApi.login(false, 1, false, code, message);
            // Only code 800011 with both uid and access_key in data opens the revoke dialog; any
            // other failure shows the message and closes the activity.
            if (code == 800011 && data != null && data.containsKey("uid") && data.containsKey("access_key")) {
               final Double uid = (Double) data.get("uid");
               final String access_key = (String) data.get("access_key");
               // The uid arrives as a Double and is truncated to long so the dialog gets a whole
               // number: 12345.0 becomes 12345 and then "12345", not "12345.0".
               final long sUid = (long) uid.doubleValue();
               final BSRevokeRoleDialog bsRevokeRoleDialog = new BSRevokeRoleDialog(GoogleLoginActivity.this, true, String.valueOf(sUid), access_key);
               bsRevokeRoleDialog.setConfirmListener(GoogleLoginActivity.this);
               bsRevokeRoleDialog.show();
            } else {
               ToastUtils.showToast(message);
               GoogleLoginActivity.this.finish();
            }
         }
      });
   }

   private void doBind(String googleAuthCode, String googleId) {
      // The saved user's access_key is sent with the Google credentials, so a user must already be
      // saved when binding.
      final User oldUser = UserModel.getInstance().getUser();
      Map<String, String> params = new HashMap<>();
      params.put("channel_type", "1");
      params.put("google_code", googleAuthCode);
      params.put("third_access_token", googleId);
      params.put("access_key", oldUser.getAccess_key());
      NetworkUtil.execute(Host.loginHost, "/gapi/client/tour.bind.sns", params, new SimpleHttpCallback<User>(User.class, this) {
         @Override
         public void onRequestSuccess(User user) {
            if (user != null) {
               // The cached tourist access key for this app id is deleted before the bound user
               // replaces it.
               new TouristUtils().deleteCachedTouristAccessKey(GoogleLoginActivity.this.mContext, GameModel.getApp_id());
               user.setLogin_type(1);
               UserModel.getInstance().saveUser(user);
               CollectionApi.bind( true, 1, 0, "");
               // All activities are closed before routing to the bind success screen. It forwards
               // from_user_center and from_pay, which default to false, and payInfo from this
               // activity's intent.
               GoogleLoginActivity.this.finishAll();
               Router.getInstance().build("/userCenter/UserCenterBindSuccessActivity")
                       .withBoolean("from_user_center", GoogleLoginActivity.this.getIntent().getBooleanExtra("from_user_center", false))
                       .withBoolean("from_pay", GoogleLoginActivity.this.getIntent().getBooleanExtra("from_pay", false))
                       .withBundle("payInfo", GoogleLoginActivity.this.getIntent().getBundleExtra("payInfo"))
                       .navigation();
            }
         }
         @Override
         public void onRequestFailed(int code, String message, Map<String, Object> data) {
            CollectionApi.bind(false, 1, code, message);
            // Code 800027 shows the role-conflict message; confirming and cancelling both close
            // the activity.
            if (code == 800027) {
               BSMessageDialog bsMessageDialog = new BSMessageDialog(GoogleLoginActivity.this.mContext, false);
               bsMessageDialog.setConfirmListener(new BSMessageDialog.MessageConfirmListener() {
                  @Override
                  public void onMessageConfirm() {
                     GoogleLoginActivity.this.finish();
                  }

                  @Override
                  public void onMessageCancel() {
                     GoogleLoginActivity.this.finish();
                  }
               });
               bsMessageDialog.setMessage(GoogleLoginActivity.this.getString(ResourceUtil.getStringId(GoogleLoginActivity.this.mContext,
                       "gs_string_bind_email_role_conflict")));
               bsMessageDialog.setBtnOkText(GoogleLoginActivity.this.getString(ResourceUtil.getStringId(GoogleLoginActivity.this.mContext,
                       "gs_string_bind_email_role_conflict_ok")));
               bsMessageDialog.show();
            } else {
               ToastUtils.showToast(message);
               GoogleLoginActivity.this.finish();
            }
         }
      });
   }

   @Override
   public void googleLoginFailed(int code, String message) {
      ToastUtils.showToast(message);
      GoogleLoginActivity.this.finish();
   }

   @Override
   public void onRevokeRoleConfirm(String uid, String access_key) {
      NetworkUtil.execute(Host.loginHost, "/gapi/client/restore.account",
              ParamsBuilder.builder()
                      .newParam("access_key", access_key)
                      .newParam("uid", uid)
                      .build(),
              new SimpleHttpCallback<User>(User.class, this) {
                 @Override
                 public void onRequestSuccess(User data) {
                    if (data != null) {
                       data.setLogin_type(1);
                       // The returned user is given the access_key that was sent and marked as a
                       // Google login before saving.
                       data.setAccess_key(access_key);
                       UserModel.getInstance().saveUser(data);
                       String msg = GoogleLoginActivity.this.getString(ResourceUtil.getStringId(GoogleLoginActivity.this.mContext,
                               "gs_string_revoke_account_success"));
                       ToastUtils.showToast(msg);
                       // Closes all activities and restarts at the welcome screen as the restored
                       // user.
                       GoogleLoginActivity.this.finishAll();
                       Router.getInstance().build("/loginMenu/WelcomeActivity").navigation();
                    } else {
                       // A success with no user just closes this activity.
                       GoogleLoginActivity.this.finish();
                    }
                 }

                 @Override
                 public void onRequestFailed(int code, String message, Map<String, Object> data) {
                    ToastUtils.showToast(message);
                    GoogleLoginActivity.this.finish();
                 }
              });
   }

   @Override
   public void onRevokeRoleCancel() {
      // Declining the revoke dialog ends the flow.
      GoogleLoginActivity.this.finish();
   }
}
