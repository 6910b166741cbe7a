/*
 * Shows the login method chooser and routes each choice to its own screen. Each of the four entry
 * rows (Apple, Google, account, tourist) is shown or hidden from GSData.sdkConfig flags, and the
 * row matching the stored last login type gets its mark made visible. The four login handlers
 * share one firstClicked timestamp as a debounce and open their screens through Router. The
 * tourist path first tries a cached access key before falling back to TouristLoginHelper. Leaving
 * through close, back or a passive kill reports a cancelled login through
 * GSCallbackHelper.onLoginFailed with code 1.
 */
package com.gs.android.menu;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.base.annotation.annotation.Route;
import com.base.router.launcher.Router;
import com.gs.android.accountloginlib.touristloginlib.TouristLoginHelper;
import com.gs.android.base.BaseActivity;
import com.gs.android.base.GSCallbackHelper;
import com.gs.android.base.model.GSData;
import com.gs.android.base.model.GameModel;
import com.gs.android.base.model.SimpleDataModel;
import com.gs.android.base.task.LogoutTask;
import com.gs.android.base.utils.LogUtils;
import com.gs.android.base.utils.ResourceUtil;
import com.gs.android.base.utils.TouristUtils;

/**
 * Registered under this path so other modules can open it with
 * Router.getInstance().build(path).navigation().
 */
@Route(path = "/loginMenu/LoginMenuActivity")
public class LoginMenuActivity extends BaseActivity {

    /**
     * Badges that point out the last used login method; onCreate makes at most one of them
     * visible.
     */
    private TextView gs_tv_id_apple_login_mark;
    private TextView gs_tv_id_google_login_mark;
    private TextView gs_tv_id_account_login_mark;
    private TextView gs_tv_id_tourist_login_mark;

    /**
     * Container rows for each login entry; their visibility is set only from sdkConfig in
     * initView.
     */
    private View gs_layout_id_apple_login;
    private View gs_layout_id_google_login;
    private View gs_layout_id_account_login;
    private View gs_layout_id_tourist_login;

    /**
     * Time in milliseconds of the last accepted login click, shared by all four login handlers; 0
     * means none yet, so the first click always passes.
     */
    private long firstClicked;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtil.getLayoutId(mContext, "gs_activity_login_menu"));
        initView();
        initEvent();

        // The stored type is compared as a string: "5" Apple, "1" Google, "0" or "6" account, "3"
        // tourist; null or any other value makes no mark visible.
        SimpleDataModel simpleDataModel = new SimpleDataModel(this);
        String lastLoginType = simpleDataModel.getLastLoginType();
        LogUtils.d("LoginMenuActivity","last_login_type="+lastLoginType);
        if ("5".equals(lastLoginType)) {
            gs_tv_id_apple_login_mark.setVisibility(View.VISIBLE);
        } else if ("1".equals(lastLoginType)) {
            gs_tv_id_google_login_mark.setVisibility(View.VISIBLE);
        } else if ("0".equals(lastLoginType) || "6".equals(lastLoginType)) {
            gs_tv_id_account_login_mark.setVisibility(View.VISIBLE);
        } else if ("3".equals(lastLoginType)) {
            gs_tv_id_tourist_login_mark.setVisibility(View.VISIBLE);
        }
    }

    private void initView() {



        gs_layout_id_apple_login = findViewById(ResourceUtil.getId(this, "gs_layout_id_apple_login"));
        gs_layout_id_google_login = findViewById(ResourceUtil.getId(this, "gs_layout_id_google_login"));

        gs_layout_id_account_login = findViewById(ResourceUtil.getId(this, "gs_layout_id_account_login"));
        gs_layout_id_tourist_login = findViewById(ResourceUtil.getId(this, "gs_layout_id_tourist_login"));

        gs_tv_id_apple_login_mark = (TextView) findViewById(ResourceUtil.getId(this, "gs_tv_id_apple_login_mark"));
        gs_tv_id_google_login_mark = (TextView) findViewById(ResourceUtil.getId(this, "gs_tv_id_google_login_mark"));
        gs_tv_id_account_login_mark = (TextView) findViewById(ResourceUtil.getId(this, "gs_tv_id_account_login_mark"));
        gs_tv_id_tourist_login_mark = (TextView) findViewById(ResourceUtil.getId(this, "gs_tv_id_tourist_login_mark"));



        // Each row is set explicitly both ways, so the layout's own visibility for these rows
        // never decides what is shown.
        if (GSData.sdkConfig.getConfig_enable_apple_login()){
            gs_layout_id_apple_login.setVisibility(View.VISIBLE);
        }else {
            gs_layout_id_apple_login.setVisibility(View.GONE);
        }
        if(GSData.sdkConfig.getConfig_enable_google_login()){
            gs_layout_id_google_login.setVisibility(View.VISIBLE);
        }else {
            gs_layout_id_google_login.setVisibility(View.GONE);
        }
        if(GSData.sdkConfig.getConfig_login_switch()){
            gs_layout_id_account_login.setVisibility(View.VISIBLE);
        }else {
            gs_layout_id_account_login.setVisibility(View.GONE);
        }
        if(GSData.sdkConfig.getConfig_tourist_login_switch()){
            gs_layout_id_tourist_login.setVisibility(View.VISIBLE);
        }else {
            gs_layout_id_tourist_login.setVisibility(View.GONE);
        }



    }

    private void initEvent() {

    }

    /**
     * Ends the session through LogoutTask before reporting the cancelled login, then finishes;
     * onBackPressed also calls this with a null view, which is unused here.
     */
    public void close(View view) {
        LogoutTask logoutTask = new LogoutTask();
        logoutTask.logout();
        String message = getString(ResourceUtil.getStringId(this, "gs_string_cancel_login"));
        GSCallbackHelper.onLoginFailed(1, message);
        finish();
    }

    public void accountLogin(View view) {
        // Debounce: with firstClicked at t, a click at t+1000 ms is dropped and one at t+1001
        // passes; because the timestamp is shared, tapping Google and then Apple within a second
        // opens only Google.
        if (firstClicked == 0 || (System.currentTimeMillis() - firstClicked) > 1000) {
            firstClicked = System.currentTimeMillis();
            Router.getInstance().build("/emailLogin/EmailLoginActivity").navigation();
        }
    }

    public void touristLogin(View view) {
        if (firstClicked == 0 || (System.currentTimeMillis() - firstClicked) > 1000) {
            firstClicked = System.currentTimeMillis();

            TouristUtils touristUtils = new TouristUtils();

            // The cached key is looked up for the current app id; a non-empty key goes to the
            // cache login screen, while null or empty starts a fresh tourist login.
            touristUtils.getCachedTouristAccessKey(this, GameModel.getApp_id(),
                    new TouristUtils.TouristRecoverListener() {
                        @Override
                        public void onRecoverFinish(String access_key) {

                            if (!TextUtils.isEmpty(access_key)) {

                                // login_type 3 is the same value onCreate maps to the tourist
                                // mark.
                                Router
                                        .getInstance()
                                        .build("/emailLogin/CacheLoginActivity")
                                        .withString("access_key", access_key)
                                        .withInt("login_type", 3)
                                        .withBoolean("sdcard", true)
                                        .navigation();

                            } else {
                                // The helper call is posted with runOnUiThread, so it runs on the
                                // main thread whichever thread delivers onRecoverFinish.
                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        TouristLoginHelper touristLoginHelper = new TouristLoginHelper();
                                        touristLoginHelper.doTouristLogin(LoginMenuActivity.this);
                                    }
                                });

                            }

                        }
                    });
        }
    }

    public void googleLogin(View view) {
        if (firstClicked == 0 || (System.currentTimeMillis() - firstClicked) > 1000) {
            firstClicked = System.currentTimeMillis();
            Router.getInstance().build("/googleLogin/GoogleLoginActivity").navigation();
        }
    }


    public void appleLogin(View view) {
        if (firstClicked == 0 || (System.currentTimeMillis() - firstClicked) > 1000) {
            firstClicked = System.currentTimeMillis();
            Router.getInstance().build("/appleLogin/AppleLoginActivity").navigation();
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // When BaseActivity's isPassiveKill flag is set, the same cancelled-login failure as
        // close() is reported with code 1.
        if (isPassiveKill) {
            String message = getString(ResourceUtil.getStringId(this, "gs_string_cancel_login"));
            GSCallbackHelper.onLoginFailed(1, message);
        }
    }


    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    @Override
    public void onBackPressed() {
        // Back is handled like the close button, so logout and the cancelled-login failure are
        // reported after the default back handling.
        super.onBackPressed();
        close(null);
    }




    @Override
    protected void onResume() {
        super.onResume();
    }

}
