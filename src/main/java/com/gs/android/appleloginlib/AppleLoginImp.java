/*
 * Starts the Apple web sign-in screen and turns its activity result into listener callbacks. The
 * host activity must be supplied through init or the one-argument constructor before doAppleLogin
 * is called. doAppleLogin launches AppleLoginWebActivity for a result. The host then passes its
 * onActivityResult arguments to handleLoginResult, which reports success or cancellation to the
 * registered listener.
 */
package com.gs.android.appleloginlib;

import android.app.Activity;
import android.content.Intent;

import com.gs.android.base.model.IThirdLogin;
import com.gs.android.base.utils.ResourceUtil;

public class AppleLoginImp implements IThirdLogin {
    private String TAG = getClass().getSimpleName();

    /**
     * handleLoginResult claims only results that carry this request code.
     */
    private static final int APPLE_SIGN_IN = 10010;

    private Activity mActivity;

    private AppleLoginListener appleLoginListener;

    public AppleLoginImp() {
    }

    public AppleLoginImp(Activity loginActivity) {
        mActivity = loginActivity;
    }

    public void setAppleLoginListener(AppleLoginListener appleLoginListener) {
        this.appleLoginListener = appleLoginListener;
    }

    @Override
    public void init(Activity loginActivity) {
        mActivity = loginActivity;
    }

    public void doAppleLogin() {
        Intent intent = new Intent(mActivity, AppleLoginWebActivity.class);
        mActivity.startActivityForResult(intent,APPLE_SIGN_IN);
    }

    @Override
    public boolean handleLoginResult(int requestCode, int resultCode, Intent data,boolean isLogin) {
        boolean handleSuccess = false;
        // Returns true for every result with this request code, whether success or cancel, so the
        // caller can tell the result was consumed.
        if(requestCode == APPLE_SIGN_IN) {
            handleSuccess = true;
            if(resultCode == Activity.RESULT_OK) {
                // The web screen sets RESULT_OK only when at least one of these values is
                // non-empty. The other one may still be null.
                String code = data.getStringExtra("code");
                String id_token = data.getStringExtra("id_token");
                if (appleLoginListener != null) {
                    appleLoginListener.appleLoginSucceed(code, id_token);
                }
            }else{
                if(appleLoginListener != null) {
                    // Every non-OK result, including a back press, reports code -1 with the
                    // localized cancel message.
                    appleLoginListener.appleLoginFailed(-1, mActivity.getString(ResourceUtil.getStringId(mActivity, "gs_string_cancel_login")));
                }
            }
        }
        return handleSuccess;
    }

    @Override
    public void signOut() {

    }

    public interface AppleLoginListener {
        void appleLoginSucceed(String appleAuthCode, String appleId);

        void appleLoginFailed(int code,String msg);
    }
}
