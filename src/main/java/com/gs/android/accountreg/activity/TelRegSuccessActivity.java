package com.gs.android.accountreg.activity;

import android.os.Bundle;
import android.view.View;

import com.base.annotation.annotation.Route;
import com.gs.android.base.BaseActivity;
import com.gs.android.base.model.AgreementTask;
import com.gs.android.base.utils.ResourceUtil;

/**
 * 手机号注册成功界面: its confirm continues the login of the user just saved, as the other logins do.
 */
@Route(path = "/emailRegistration/TelRegSuccessActivity")
public class TelRegSuccessActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtil.getLayoutId(mContext, "gs_activity_tel_reg_success"));
    }

    public void confirm(View view) {
        // The same call, with false, false, as the email registration's success confirm.
        AgreementTask.check(this, false, false);
    }
}
