/*
 * Confirmation screen shown after a successful reset. resetConfirm chooses the next screen from
 * the from_upgrade flag: true opens the user center email binding screen, otherwise the email
 * login screen.
 */
package com.gs.android.forgetpwdlib.activity;

import android.os.Bundle;
import android.view.View;

import com.base.annotation.annotation.Route;
import com.base.router.launcher.Router;
import com.gs.android.base.BaseActivity;
import com.gs.android.base.utils.ResourceUtil;

@Route(path = "/forgetPwd/ForgetPwdResetSuccessActivity")
public class ForgetPwdResetSuccessActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtil.getLayoutId(mContext, "gs_activity_pwd_reset_success"));
    }

    public void back(View v) {
        finish();
    }

    /**
     * This screen is not finished here, so it stays beneath whichever screen is opened.
     */
    public void resetConfirm(View v) {
        if (getIntent().getBooleanExtra("from_upgrade", false)) {
            Router.getInstance().build("/userCenter/UserCenterBindEmailActivity").navigation();
        } else {
            Router.getInstance().build("/emailLogin/EmailLoginActivity").navigation();
        }
    }

}
