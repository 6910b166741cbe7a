/*
 * Shows a terms or privacy page by loading the url intent extra into a CustomWebView that is added
 * at runtime to the container from gs_activity_web_dialog. Setup runs in the order setContentView,
 * initView, initData, and the back, forward, refresh and close handlers and the teardown in
 * onDestroy all work on the one mWebView field.
 */
package com.gs.android.weblib;

import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.gs.android.base.BaseActivity;
import com.gs.android.base.utils.ResourceUtil;
import com.gs.android.base.widget.CustomWebView;

/**
 * 条款和隐私的 详情界面
 */
public class TermsDetailActivity extends BaseActivity {
    private CustomWebView mWebView;
    private FrameLayout llWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtil.getLayoutId(this, "gs_activity_web_dialog"));

        initView();
        initData();
    }

    public void initView() {
        llWebView = (FrameLayout)findViewById(ResourceUtil.getId(this, "gs_layout_id_web_view"));

        mWebView = new CustomWebView(mContext);

        FrameLayout.LayoutParams llpWeb = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        llWebView.addView(mWebView, llpWeb);
    }

    public void initData() {
        // No default is applied, so the caller must put a url extra in the intent.
        String url = getIntent().getStringExtra("url");

        mWebView.loadUrl(url);
    }

    /**
     * Rebuilds the layout and the WebView and reloads the url, so back history from before the
     * change is lost.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        setContentView(ResourceUtil.getLayoutId(this, "gs_activity_web_dialog"));

        initView();
        initData();
    }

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

            // Clears the WebView's own child views before destroy releases it.
            mWebView.removeAllViews();
            mWebView.destroy();
            mWebView = null;
        }
    }
}
