/*
 * Screen shown after a password change. The title is swapped only in the "xm" project build.
 * Confirming finishes every activity and then reports the account as invalid through
 * GSCallbackHelper.
 */
package com.gs.android.usercenterlib;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.base.annotation.annotation.Route;
import com.gs.android.base.BaseActivity;
import com.gs.android.base.GSCallbackHelper;
import com.gs.android.base.utils.ResourceUtil;

@Route(path = "/userCenter/UserCenterResetPwdSuccessActivity")
public class UserCenterResetPwdSuccessActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtil.getLayoutId(mContext, "gs_activity_user_center_pwd_reset_success"));
        TextView tvTitle = (TextView) findViewById(ResourceUtil.getId(mContext, "gs_id_tv_email_registration_title"));
        if ("xm".equals(BuildConfig.PROJECT_NAME))
            tvTitle.setText(ResourceUtil.getStringId(this, "gs_string_user_center_reset_pwd"));
    }

    public void back(View view) {
        finish();
    }

    /**
     * Unlike back, which closes only this screen, this closes all activities and then calls
     * onAccountInvalid.
     */
    public void resetConfirm(View view) {
        finishAll();
        GSCallbackHelper.onAccountInvalid();

    }


}
