/*
 * Offers a tourist account the choice to bind, switch account or skip, and records in
 * TouristLoginModel that it was shown. The user's name from UserModel is shown when a user is
 * stored. A true "from_pay" extra switches to a payment variant with a close button and a pay tip.
 * In that variant, closing or a passive kill reports pay failure code 1.
 */
package com.gs.android.accountloginlib.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.base.annotation.annotation.Route;
import com.base.router.launcher.Router;
import com.gs.android.base.BaseActivity;
import com.gs.android.base.GSCallbackHelper;
import com.gs.android.base.model.GameModel;
import com.gs.android.base.model.TouristLoginModel;
import com.gs.android.base.model.User;
import com.gs.android.base.model.UserModel;
import com.gs.android.base.task.LogoutTask;
import com.gs.android.base.utils.ResourceUtil;

/**
 * 若是游客登录就显示次界面
 */
@Route(path = "/touristLogin/TouristSecondLoginActivity")
public class TouristSecondLoginActivity extends BaseActivity {
    private TextView gs_id_tv_tourist_id;
    private Button gs_id_tourist_bind_now;
    private TextView gs_id_tv_tourist_switch;
    private TextView gs_id_tv_tourist_skip;
    private View gs_id_ll_tourist;
    private View gs_id_iv_close;
    private TextView gs_id_tourist_tip;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtil.getLayoutId(mContext, "layout_tourist_second_login"));
        initView();
        // The shown flag is recorded when the screen is created, whichever button is pressed
        // later.
        TouristLoginModel touristLoginModel = new TouristLoginModel(GameModel.getApplicationContext());
        touristLoginModel.setHasShowSecondLogin();//记录已显示过次界面
    }

    private void initView() {
        gs_id_tv_tourist_id = (TextView) findViewById(ResourceUtil.getId(this, "gs_id_tv_tourist_id"));
        gs_id_tourist_bind_now = (Button) findViewById(ResourceUtil.getId(this, "gs_id_tourist_bind_now"));
        gs_id_tv_tourist_switch = (TextView) findViewById(ResourceUtil.getId(this, "gs_id_tv_tourist_switch"));
        gs_id_tv_tourist_skip = (TextView) findViewById(ResourceUtil.getId(this, "gs_id_tv_tourist_skip"));
        gs_id_ll_tourist = findViewById(ResourceUtil.getId(this, "gs_id_ll_tourist"));
        gs_id_iv_close = findViewById(ResourceUtil.getId(this, "gs_id_iv_close"));
        gs_id_tourist_tip = (TextView) findViewById(ResourceUtil.getId(this, "gs_id_tourist_tip"));
        //注意：该参数表示从支付流程打开的游客升级弹窗
        boolean FromPayFlag = getIntent().getBooleanExtra("from_pay", false);
        // The payment variant hides the tourist block and shows the close button and the pay tip
        // instead.
        if (FromPayFlag) {
            gs_id_ll_tourist.setVisibility(View.GONE);
            gs_id_iv_close.setVisibility(View.VISIBLE);
            gs_id_tourist_tip.setText(getString(ResourceUtil.getStringId(this, "gs_string_tourist_pay_tip")));
        }

        // With no stored user, the name line is hidden.
        User user = UserModel.getInstance().getUser();
        if (user != null) {
            gs_id_tv_tourist_id.setText(user.getU_name());
        } else {
            gs_id_tv_tourist_id.setVisibility(View.GONE);
        }
    }

    public void bindNow(View view) {
        // Forwards the from_pay flag and the payInfo bundle to the upgrade screen, with
        // from_user_center false.
        Router.getInstance().build("/userCenter/UserCenterTouristUpgradeActivity")
                .withBoolean("from_user_center", false)
                .withBoolean("from_pay", getIntent().getBooleanExtra("from_pay", false))
                .withBundle("payInfo", getIntent().getBundleExtra("payInfo")).navigation();
    }

    public void switchAccount(View view) {
        // 清除当前的用户信息
        new LogoutTask().logout();
        //finish之前的activity
        finishAll();
        //跳转到登录菜单
        Router.getInstance().build("/loginMenu/LoginMenuActivity").navigation();
    }

    /**
     * 跳过
     *
     * @param view
     */
    public void skip(View view) {
        // Closes every activity before the welcome screen opens; close() calls this with a null
        // view.
        finishAll();
        Router.getInstance().build("/loginMenu/WelcomeActivity").navigation();
    }

    /**
     * Back is ignored, so the screen is left only through its buttons.
     */
    @Override
    public void onBackPressed() {
    }

    public void close(View view) {
        //该参数表示从支付流程打开的游客升级弹窗
        boolean FromPayFlag = getIntent().getBooleanExtra("from_pay", false);
        // In the payment variant, closing reports pay failure code 1 with the cancel string and
        // returns to the previous screen.
        if (FromPayFlag) {
            GSCallbackHelper.onPayFailed(1, mContext.getString(ResourceUtil.getStringId(mContext, "gs_string_user_pay_cancel")));
            finish();
        } else {
            skip(null);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // isPassiveKill comes from BaseActivity; for the payment variant it leads to the same pay
        // failure report that close() sends.
        if (isPassiveKill && getIntent().getBooleanExtra("from_pay", false)) {
            //被动杀死
            GSCallbackHelper.onPayFailed(1, mContext.getString(ResourceUtil.getStringId(mContext, "gs_string_user_pay_cancel")));
        }

    }
}
