/*
 * Shows a welcome-back banner for the stored user, then reports a successful login and closes
 * itself after a three second delay unless the user switches account first. onCreate builds the
 * screen, sizes the banner for the current orientation and queues message 1000 on a main-looper
 * Handler whose callback is this activity. When that message arrives, handleMessage calls
 * loginSuccess, which notifies GSCallbackHelper and finishes. switchAccount cancels the same
 * message before opening the login menu, so the two exits cannot both run. Back presses are
 * ignored.
 */
package com.gs.android.menu;

import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.base.annotation.annotation.Route;
import com.base.router.launcher.Router;
import com.gs.android.base.BaseActivity;
import com.gs.android.base.GSCallbackHelper;
import com.gs.android.base.model.GameModel;
import com.gs.android.base.model.SimpleDataModel;
import com.gs.android.base.model.User;
import com.gs.android.base.model.UserModel;
import com.gs.android.base.utils.ResourceUtil;

@Route(path = "/loginMenu/WelcomeActivity")
public class WelcomeActivity extends BaseActivity implements Handler.Callback {

    private RelativeLayout rlWelcomeRoot;

    private TextView tv_gs_wel_name;

    /**
     * Built on the main looper with this activity as its Handler.Callback, so the delayed message
     * 1000 is handled on the UI thread by handleMessage.
     */
    private Handler handler;

    /**
     * Resource ids of the theme's activity-close animations, filled by initAnimation and applied
     * in finish; 0 when the theme does not define them.
     */
    protected int mEnterAnimation;

    protected int mExitAnimation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Router.getInstance().inject(this);
        setContentView(ResourceUtil.getLayoutId(mContext, "gs_activity_welcome"));
        // Must exist before initEvent runs, because initEvent posts the delayed message through
        // it.
        handler = new Handler(Looper.getMainLooper(), this);
        initAnimation();
        initView();
        initEvent();
        // 记录最后登陆方式
        User user = UserModel.getInstance().getUser();
        if (user != null) {
            // A failure while saving the login type is only printed, so the welcome flow still
            // starts its timer.
            try {
                SimpleDataModel simpleDataModel = new SimpleDataModel(GameModel.getApplicationContext());
                simpleDataModel.saveLastLoginType(String.valueOf(user.getLogin_type()));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        setLayout(newConfig.orientation, true);
    }

    /**
     * Sets the banner width to the screen width minus a margin on each side. When
     * isHandleOrientationEvent is false, the passed orientation is ignored and the current
     * configuration is read instead.
     */
    private void setLayout(int screenOrientation, boolean isHandleOrientationEvent) {
        if (!isHandleOrientationEvent) {
            Configuration mConfiguration = this.getResources().getConfiguration();
            screenOrientation = mConfiguration.orientation;
        }
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) rlWelcomeRoot.getLayoutParams();
        // Orientations other than landscape and portrait leave the layout params unchanged.
        if (screenOrientation == Configuration.ORIENTATION_LANDSCAPE) {
            // Worked example: with density 2.0, 420 / 2.0 + 0.5 = 210.5, truncated to 210, so the
            // width becomes screen width minus 420. In portrait the same density gives 21, so the
            // width is screen width minus 42.
            int width = (int) (420f / this.getResources().getDisplayMetrics().density + 0.5f);
            layoutParams.width = getScreenWidth() - width * 2;
            rlWelcomeRoot.setLayoutParams(layoutParams);
        } else if (screenOrientation == Configuration.ORIENTATION_PORTRAIT) {
            int width = (int) (42f / this.getResources().getDisplayMetrics().density + 0.5f);
            layoutParams.width=getScreenWidth() - width * 2;
            rlWelcomeRoot.setLayoutParams(layoutParams);
        }
    }

    private void initView() {
        rlWelcomeRoot = findViewById(ResourceUtil.getId(mContext,"rl_gs_welcome_root"));
        tv_gs_wel_name = findViewById(ResourceUtil.getId(mContext, "tv_gs_wel_name"));
        User user = UserModel.getInstance().getUser();
        if (user != null) {
            String welcome = getString(ResourceUtil.getStringId(this, "gs_string_welcome_back"));
            tv_gs_wel_name.setText(user.getU_name() + "," + welcome);
        }
    }

    private void initEvent() {
        setLayout(-1, false);
        // Message 1000 fires after 3000 ms and leads to loginSuccess unless switchAccount removes
        // it first.
        handler.sendEmptyMessageDelayed(1000, 3000);
    }

    private void initAnimation() {
        // Pins the window to the top of the screen.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.gravity = Gravity.TOP;
        getWindow().setAttributes(lp);

        // Two-step lookup: first the theme's window animation style, then the close-enter and
        // close-exit animations defined inside that style.
        TypedArray activityStyle = getTheme().obtainStyledAttributes(new int[]{android.R.attr.windowAnimationStyle});
        int windowAnimationStyleResId = activityStyle.getResourceId(0, 0);
        // The TypedArray must be recycled before the variable is reused for the second lookup.
        activityStyle.recycle();

        activityStyle = getTheme().obtainStyledAttributes(windowAnimationStyleResId,
                new int[]{android.R.attr.activityCloseEnterAnimation, android.R.attr.activityCloseExitAnimation});
        mEnterAnimation = activityStyle.getResourceId(0, 0);
        mExitAnimation = activityStyle.getResourceId(1, 0);
        activityStyle.recycle();
    }

    @Override
    public void finish() {
        super.finish();
        // Runs after super.finish so the theme's close animations replace the default transition.
        overridePendingTransition(mEnterAnimation, mExitAnimation);
    }

    /**
     * Reports the login only when a user is stored, but always closes the screen.
     */
    private void loginSuccess() {
        User user = UserModel.getInstance().getUser();
        if (user != null) {
            GSCallbackHelper.onLoginSuccess(user);
        }
        finish();
    }

    /**
     * Since back is ignored, the screen can only be left through the timed message or
     * switchAccount.
     */
    @Override
    public void onBackPressed() {
        // 不响应返回事件
    }

    /**
     * Removing message 1000 first prevents loginSuccess from reporting a login after the user
     * chose to change account.
     */
    public void switchAccount(View view) {
        handler.removeMessages(1000);
        Router.getInstance().build("/loginMenu/LoginMenuActivity")
                .navigation();
        finish();
    }

    @Override
    public boolean handleMessage(Message message) {
        // Every message is marked handled, but only message 1000 triggers loginSuccess.
        if (message.what == 1000) {
            loginSuccess();
        }
        return true;
    }
}
