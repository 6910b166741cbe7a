/*
 * Wraps the Google Sign-In client for a host activity and reports results through
 * GoogleLoginListener. init builds the client once, asking for email and profile scopes and a
 * server auth code for the server_client_id string resource. signOut works on a new thread and
 * holds isNeedWait true until it has called the client's signOut. doGoogleLogin shows a progress
 * dialog and checks Play services, then waits up to 3 seconds on that flag and starts the sign-in
 * intent. handleLoginResult, fed from the host's onActivityResult, closes the dialog and turns the
 * account or error into a listener call.
 */
package com.gs.android.googlelogin;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.tasks.Task;
import com.gs.android.base.model.IThirdLogin;
import com.gs.android.base.utils.DialogUtils;
import com.gs.android.base.utils.LogUtils;
import com.gs.android.base.utils.ResourceUtil;

/**
 * @usage 用于处理google登录
 */
public class GoogleLoginImp implements IThirdLogin {
   /**
    * Set by every init call; all string lookups and the sign-in intent use it.
    */
   private Activity mActivity;
   private String TAG = this.getClass().getSimpleName();
   private GoogleSignInClient mGoogleApiClient;
   /**
    * Request code for startActivityForResult; handleLoginResult handles only results carrying it.
    */
   private static final int GOOGLE_SIGN_IN_CODE = 10086;
   private static final int GOOGLE_SIGN_IN_ERROR_HANDLE = 10010;

   private final int channel_type = 1;
   private GoogleLoginListener googleLoginListener;
   /**
    * isSignOut and isNeedWait are written by the sign-out thread and by handleSignInResult, and
    * read by needWait on the caller's thread.
    */
   private boolean isSignOut = true;
   private boolean isInit = false;
   private boolean isNeedWait = false;

   public GoogleLoginImp() {
   }

   public void setGoogleLoginListener(GoogleLoginListener googleLoginListener) {
      this.googleLoginListener = googleLoginListener;
   }

   @Override
   public void init(Activity mActivity) {
      this.mActivity = mActivity;
      // Only the first call builds the client; later calls just replace mActivity, so the client
      // stays tied to the first activity.
      if (!isInit) {
         String clientid = mActivity.getString(ResourceUtil.getStringId(mActivity, "server_client_id"));
         GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                 .requestScopes(new Scope("email"),
                         new Scope("profile"))
                 .requestServerAuthCode(clientid)
                 .requestEmail()
                 .build();
         mGoogleApiClient = GoogleSignIn.getClient(mActivity, gso);
         isInit = true;
      }
   }

   public void doGoogleLogin() {
      // Without init this does nothing, and no listener call is made.
      if (isInit) {
         DialogUtils.getInstance().createProgress(mActivity);
         int statusCode = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(mActivity);
         // Any other status closes the dialog and reports that status. parseErrorMessage replaces
         // known codes; an unmapped status such as 18 gives the auth-failed text plus ":18".
         if (statusCode == com.google.android.gms.common.ConnectionResult.SUCCESS) {
            // isInit is already true here, so this only refreshes mActivity.
            init(mActivity);
            // Blocks the calling thread so the sign-in intent starts after a pending sign-out, or
            // after 3 seconds at most.
            needWait();
            Intent signInIntent = mGoogleApiClient.getSignInIntent();
            mActivity.startActivityForResult(signInIntent, GOOGLE_SIGN_IN_CODE);
         } else {
            DialogUtils.getInstance().closeProgressDialog();
            if (googleLoginListener != null) {
               String errorMsg = mActivity.getString(ResourceUtil.getStringId(mActivity, "gs_string_auth_failed"));
               LogUtils.d(TAG, "start_auth_errorCode=" + statusCode + ",errorMessage=" + errorMsg);
               String finalErrorMsg = parseErrorMessage(statusCode, errorMsg + ":" + statusCode);
               googleLoginListener.googleLoginFailed(statusCode, finalErrorMsg);
            }
         }
      }
   }

   // Waits up to 3 seconds for a pending sign-out to complete
   private void needWait() {
      final long start = System.currentTimeMillis();
      long cost = 0;
      // Polls every 200 ms, so about 15 sleeps at most; it returns at once when no sign-out is
      // pending.
      while (isNeedWait && cost < 3000) {
         SystemClock.sleep(200);
         cost = System.currentTimeMillis() - start;
      }
   }

   @Override
   public boolean handleLoginResult(int requestCode, int resultCode, Intent data, boolean isLogin) {
      // The dialog is closed for every request code, including ones this helper does not handle.
      DialogUtils.getInstance().closeProgressDialog();
      boolean consume = false;
      if (requestCode == GOOGLE_SIGN_IN_CODE) {//google登录
         Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
         handleSignInResult(task);
         consume = true;
      }
      return consume;
   }

   @Override
   public void signOut() {
      // Set before the thread starts, so a doGoogleLogin call right after sees the wait even if
      // the thread has not run yet.
      isNeedWait = true;
      new Thread() {
         @Override
         public void run() {
            if (!isInit) {
               init(mActivity);
            }
            isSignOut = false;
            // Retries every 300 ms until a client exists, then calls signOut once. The returned
            // Task is not waited on before isNeedWait is cleared.
            while (!isSignOut) {
               if (mGoogleApiClient != null) {
                  mGoogleApiClient.signOut();
                  isSignOut = true;
               }
               if (!isSignOut) {
                  SystemClock.sleep(300);
               }
            }
            isNeedWait = false;
         }
      }.start();
   }

   private void handleSignInResult(Task<GoogleSignInAccount> result) {
      if (result.isSuccessful()) {
         // A successful result ends any pending wait and marks the client as signed in.
         isSignOut = false;
         isNeedWait = false;
         try {
            GoogleSignInAccount account = result.getResult(ApiException.class);
            // A missing account is reported with code -1 and the auth-failed text.
            if (account == null) {
               if (googleLoginListener != null) {
                  googleLoginListener.googleLoginFailed(-1, mActivity.getString(ResourceUtil.getStringId(mActivity, "gs_string_auth_failed")));
               }
               return;
            }
            LogUtils.d(TAG, "id=" + account.getId());
            if (googleLoginListener != null) {
               googleLoginListener.googleLoginSucceed(account.getServerAuthCode(), account.getId());
            }
         } catch (ApiException e) {
            // The ApiException status code indicates the detailed failure reason.
            e.printStackTrace();
         }
      } else {
         if (googleLoginListener != null) {
            // The auth-failed text is joined directly to the exception message, with no separator.
            String message = mActivity.getString(ResourceUtil.getStringId(mActivity, "gs_string_auth_failed")) + result.getException().getMessage();
            LogUtils.d(TAG, "finish_auth_errorCode=-1,errorMessage=" + result.getException().getMessage());
            String finalErrorMsg = message;
            try {
               // Removes every colon and trims, then tries to read the message as a number:
               // "12501:" becomes 12501 and maps to the cancel-auth string. Non-numeric messages
               // throw here and keep the joined text. The reported code is -1 either way.
               String googleErrorMessage = result.getException().getMessage().replace(":", "").trim();
               int googleErrorCode = Integer.parseInt(googleErrorMessage);
               finalErrorMsg = parseErrorMessage(googleErrorCode, message);
            } catch (Exception e) {
            }
            googleLoginListener.googleLoginFailed(-1, finalErrorMsg);
         }
      }
   }

   private String parseErrorMessage(int code, String defaultMessage) {
      // Maps five ConnectionResult codes and 12501 to resource strings; any other code returns
      // defaultMessage unchanged.
      switch (code) {
         case com.google.android.gms.common.ConnectionResult.SERVICE_MISSING:
            defaultMessage = mActivity.getString(ResourceUtil.getStringId(mActivity, "gs_string_google_play_service_required"));
            break;
         case com.google.android.gms.common.ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED:
            defaultMessage = mActivity.getString(ResourceUtil.getStringId(mActivity, "gs_string_google_play_service_upgrade_required"));
            break;
         case com.google.android.gms.common.ConnectionResult.SERVICE_DISABLED:
         case com.google.android.gms.common.ConnectionResult.SERVICE_INVALID:
            defaultMessage = mActivity.getString(ResourceUtil.getStringId(mActivity, "gs_string_google_play_service_unavailable"));
            break;
         case com.google.android.gms.common.ConnectionResult.NETWORK_ERROR:
            defaultMessage = mActivity.getString(ResourceUtil.getStringId(mActivity, "gs_string_google_network_error"));
            break;
         case com.google.android.gms.common.ConnectionResult.DEVELOPER_ERROR:
            defaultMessage = mActivity.getString(ResourceUtil.getStringId(mActivity, "gs_string_google_login_config_error"));
            break;
         case 12501:
            defaultMessage = mActivity.getString(ResourceUtil.getStringId(mActivity, "gs_string_cancel_auth"));
            break;
         default:
            break;
      }
      return defaultMessage;
   }

   /**
    * Failures carry a Play services status code from doGoogleLogin, or -1 from a sign-in result.
    */
   public interface GoogleLoginListener {
      void googleLoginSucceed(String googleAuthCode, String googleId);

      void googleLoginFailed(int code, String message);
   }
}
