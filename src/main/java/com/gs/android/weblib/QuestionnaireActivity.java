/*
 * Shows a questionnaire web page in a CustomWebView that is created at runtime and added, filling
 * the space, to a container from the gs_activity_web_dialog layout. onCreate sets the layout, then
 * initView builds and attaches the WebView, then initData loads a URL made from the questionnaire
 * host, the app id, the current user's access key and the role_id and cp_server_id intent extras.
 * The navigation handlers all act on the same mWebView field, and onDestroy detaches and destroys
 * it.
 */
package com.gs.android.weblib;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.base.annotation.annotation.Route;
import com.gs.android.base.BaseActivity;
import com.gs.android.base.model.GameModel;
import com.gs.android.base.model.User;
import com.gs.android.base.model.UserModel;
import com.gs.android.base.net.Host;
import com.gs.android.base.utils.ResourceUtil;
import com.gs.android.base.widget.CustomWebView;

/**
 * 问卷页
 */
@Route(path = "/web/QuestionnaireActivity")
public class QuestionnaireActivity extends BaseActivity {
    private CustomWebView mWebView;
    private FrameLayout llWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtil.getLayoutId(this, "gs_activity_web_dialog"));

        initView();
        initData();
    }

    /**
     * Must run after setContentView, because it looks up the container in the current layout;
     * initData depends on mWebView being set here.
     */
    public void initView() {
        llWebView = (FrameLayout)findViewById(ResourceUtil.getId(this, "gs_layout_id_web_view"));

        mWebView = new CustomWebView(mContext);

        FrameLayout.LayoutParams llpWeb = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        llWebView.addView(mWebView, llpWeb);
    }

    public void initData() {
        String host = Host.defaultQuestionnaireHost;

        // Assumes a user is present; a null user fails when its access key is read below.
        User user = UserModel.getInstance().getUser();
        String role_id = getIntent().getStringExtra("role_id");
        String cp_server_id = getIntent().getStringExtra("cp_server_id");
        // Values are appended without URL encoding, and a missing extra becomes the text null,
        // e.g. no role_id extra gives &role_id=null.
        String url = host + "/?game_id=" + GameModel.getApp_id() + "&access_key=" + user.getAccess_key()+"&role_id=" + role_id+"&cp_server_id=" + cp_server_id;
        mWebView.loadUrl(url);
    }

    /**
     * Re-inflates the layout and creates and loads a new WebView from scratch, so page history and
     * scroll position are not kept.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        setContentView(ResourceUtil.getLayoutId(this, "gs_activity_web_dialog"));

        initView();
        initData();
    }

    /**
     * Takes a View so it can serve as an XML onClick handler; does nothing when there is no
     * earlier page.
     */
    public void webBack(View view) {
        if (mWebView.canGoBack()) {
            mWebView.goBack();
        }
    }

    public void webForward(View view) {
        if (mWebView.canGoForward()) {
            mWebView.goForward();
        }
    }

    public void webRefresh(View view) {
        mWebView.reload();
    }

    public void webClose(View view) {
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // 在销毁WebView前，必须先将其从ViewParent中移除，否则可能会导致WebView的一些异常问题。
        if (mWebView != null) {
            ((ViewGroup) llWebView.getParent()).removeAllViews();

            mWebView.removeAllViews();
            mWebView.destroy();
            // Cleared so the null check skips the teardown if onDestroy runs again.
            mWebView = null;
        }
    }
}
