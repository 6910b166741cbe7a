/*
 * Shows the menu of ways a tourist account can be upgraded: email binding, Google and Apple. Each
 * row is shown or hidden from the SDK config when the screen is built. A click on a row routes to
 * that binding screen and forwards this activity's from_user_center, from_pay and payInfo extras,
 * so the target knows where the flow began. All three click handlers share one timestamp, so
 * together they accept at most one click per second.
 */
package com.gs.android.usercenterlib;

import android.os.Bundle;
import android.view.View;

import com.base.annotation.annotation.Route;
import com.base.router.launcher.Router;
import com.gs.android.base.BaseActivity;
import com.gs.android.base.model.GSData;
import com.gs.android.base.utils.ResourceUtil;

@Route(path = "/userCenter/UserCenterTouristUpgradeActivity")
public class UserCenterTouristUpgradeMenuActivity extends BaseActivity {

    private View gs_layout_id_apple_login;
    private View gs_layout_id_google_login;
    private View gs_layout_id_account_login;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtil.getLayoutId(mContext, "gs_activity_user_center_tourist_upgrade"));
        initView();
        setEvent();
    }

    public void back(View view) {
        finish();
    }

    private void initView() {
        gs_layout_id_apple_login = findViewById(ResourceUtil.getId(this, "gs_layout_id_apple_login"));
        gs_layout_id_google_login = findViewById(ResourceUtil.getId(this, "gs_layout_id_google_login"));
        gs_layout_id_account_login = findViewById(ResourceUtil.getId(this, "gs_layout_id_account_login"));
        // Each config flag maps to one row. True shows it; false sets it GONE, so the row takes no
        // space and the remaining rows close up. The three views must exist in the inflated
        // layout, since the findViewById results are used without null checks.
        if (GSData.sdkConfig.getConfig_enable_apple_login()) {
            gs_layout_id_apple_login.setVisibility(View.VISIBLE);
        } else {
            gs_layout_id_apple_login.setVisibility(View.GONE);
        }
        if (GSData.sdkConfig.getConfig_enable_google_login()) {
            gs_layout_id_google_login.setVisibility(View.VISIBLE);
        } else {
            gs_layout_id_google_login.setVisibility(View.GONE);
        }
        if (GSData.sdkConfig.getConfig_login_switch()) {
            gs_layout_id_account_login.setVisibility(View.VISIBLE);
        } else {
            gs_layout_id_account_login.setVisibility(View.GONE);
        }

    }

    private void setEvent() {
    }

    /**
     * Time in milliseconds of the last accepted click on any of the three binding rows; 0 means
     * none yet. Only accepted clicks update it, so a burst of taps cannot keep extending the
     * lockout.
     */
    private long firstClicked = 0L;

    public void bindPlatform(View view) {
        // Accepts the click if none came before or more than 1000 ms have passed. For example, a
        // click at 5000 ms is taken, one at 5600 ms is dropped (600 is not over 1000), and one at
        // 6001 ms is taken.
        if (firstClicked == 0L || System.currentTimeMillis() - firstClicked > 1000) {
            firstClicked = System.currentTimeMillis();
            Router.getInstance().build("/userCenter/UserCenterBindEmailActivity")
                    .withBoolean("from_user_center", getIntent().getBooleanExtra("from_user_center", false))
                    .withBoolean("from_pay", getIntent().getBooleanExtra("from_pay", false))
                    .withBundle("payInfo", getIntent().getBundleExtra("payInfo"))
                    .navigation();
        }
    }

    public void bindGoogle(View view) {
        if (firstClicked == 0L || System.currentTimeMillis() - firstClicked > 1000) {
            firstClicked = System.currentTimeMillis();
            // Unlike the email route, the Google and Apple routes also get touristUpgrade=true.
            // Missing extras are forwarded as false, and payInfo may be null.
            Router.getInstance().build("/googleLogin/GoogleLoginActivity")
                    .withBoolean("touristUpgrade", true)
                    .withBoolean("from_user_center", getIntent().getBooleanExtra("from_user_center", false))
                    .withBoolean("from_pay", getIntent().getBooleanExtra("from_pay", false))
                    .withBundle("payInfo", getIntent().getBundleExtra("payInfo")).navigation();
        }
    }

    public void bindApple(View view) {
        if (firstClicked == 0L || System.currentTimeMillis() - firstClicked > 1000) {
            firstClicked = System.currentTimeMillis();
            Router.getInstance().build("/appleLogin/AppleLoginActivity")
                    .withBoolean("touristUpgrade", true)
                    .withBoolean("from_user_center", getIntent().getBooleanExtra("from_user_center", false))
                    .withBoolean("from_pay", getIntent().getBooleanExtra("from_pay", false))
                    .withBundle("payInfo", getIntent().getBundleExtra("payInfo")).navigation();
        }
    }
}
