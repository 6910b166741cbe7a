/*
 * Confirmation screen shown after a successful email bind. onCreate records the current user's
 * login type as the last login type. confirm finishes every activity and then routes on by the
 * extras the screen was started with: user center first, then payment, otherwise the welcome
 * screen.
 */
package com.gs.android.usercenterlib;

import android.os.Bundle;
import android.view.View;

import com.base.annotation.annotation.Route;
import com.base.router.launcher.Router;
import com.gs.android.base.BaseActivity;
import com.gs.android.base.GSCallbackHelper;
import com.gs.android.base.model.GameModel;
import com.gs.android.base.model.SimpleDataModel;
import com.gs.android.base.model.User;
import com.gs.android.base.model.UserModel;
import com.gs.android.base.utils.ResourceUtil;

@Route(path = "/userCenter/UserCenterBindSuccessActivity")
public class UserCenterBindSuccessActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtil.getLayoutId(mContext, "gs_activity_user_center_bind_success"));
        User user = UserModel.getInstance().getUser();
        // Without a user nothing is recorded; any exception while saving is printed and otherwise
        // ignored, so the screen still opens.
        if (user != null) {
            try {
                SimpleDataModel sdm = new SimpleDataModel(GameModel.getApplicationContext());
                sdm.saveLastLoginType(String.valueOf(user.getLogin_type()));

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public void back(View view) {
        finish();
    }

    public void confirm(View view) {
        // from_user_center wins when both flags are set; this branch also passes the upgraded user
        // to GSCallbackHelper after opening the user center.
        if (getIntent().getBooleanExtra("from_user_center", false)) {
            finishAll();
            Router.getInstance().build("/userCenter/UserCenterActivity")
                    .navigation();
            User user = UserModel.getInstance().getUser();
            GSCallbackHelper.onUserUpgrade(user);

        } else if (getIntent().getBooleanExtra("from_pay", false)) {
            finishAll();
            // The payment screen depends on the build: "kro" and "xmko" use OPayActivity and every
            // other project uses GPayActivity. Both receive the forwarded payInfo bundle.
            if ("kro".equals(BuildConfig.PROJECT_NAME) || "xmko".equals(BuildConfig.PROJECT_NAME)) {
                Router.getInstance().build("/pay/OPayActivity")
                        .withBundle("payInfo", getIntent().getBundleExtra("payInfo"))
                        .navigation();
            } else {
                Router.getInstance().build("/pay/GPayActivity")
                        .withBundle("payInfo", getIntent().getBundleExtra("payInfo"))
                        .navigation();
            }
        } else {
            finishAll();
            Router.getInstance().build("/loginMenu/WelcomeActivity")
                    .navigation();


        }
    }


}
