/*
 * Start screen for password recovery: the user picks email or phone recovery, and the from_upgrade
 * flag from this screen's intent (false if absent) is passed on to the chosen flow. The static
 * instance field holds the most recently created instance, set before super.onCreate.
 */
package com.gs.android.forgetpwdlib.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.base.annotation.annotation.Route;
import com.base.router.launcher.Router;
import com.gs.android.base.BaseActivity;
import com.gs.android.base.utils.ResourceUtil;

@Route(path = "/forgetPwd/SelectFindPwdActivity")
public class SelectFindPwdActivity extends BaseActivity {

    public static Activity instance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        instance = this;
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtil.getLayoutId(mContext, "gs_activity_select_find_pwd"));
    }

    public void emailFind(View view){
        Router.getInstance().build("/forgetPwd/ForgetPwdActivity")
                .withBoolean("from_upgrade",getIntent().getBooleanExtra("from_upgrade",false))
                .navigation();

    }

    public void telFind(View view){
        Router.getInstance().build("/forgetPwd/ForgetTelPwdActivity")
                .withBoolean("from_upgrade",getIntent().getBooleanExtra("from_upgrade",false))
                .navigation();
    }

    public void back(View view){
        finish();
    }
}
