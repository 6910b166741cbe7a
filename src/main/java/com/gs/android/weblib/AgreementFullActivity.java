/*
 * Shows the page named by the url extra in a full-size web view that is built in code and added to
 * the layout's frame. Back, forward, refresh and close handlers serve the toolbar. JavaScript is
 * enabled, and links open inside the same view.
 */
package com.gs.android.weblib;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.base.annotation.annotation.Route;
import com.gs.android.base.BaseActivity;
import com.gs.android.base.utils.ResourceUtil;
import com.gs.android.base.widget.CustomWebView;

@Route(path = "/web/AgreementFullActivity")
public class AgreementFullActivity extends BaseActivity {
    private FrameLayout llWebView;
    private TextView tvTitle;
    private CustomWebView mWebView;
    private String type;
    private String url;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtil.getLayoutId(this, "gs_activity_web_full"));
        initView();
        initData();
    }

    private void initView() {
        llWebView = (FrameLayout) findViewById(ResourceUtil.getId(this, "gs_layout_id_web_view"));
        type = getIntent().getStringExtra("type");
        mWebView = new CustomWebView(mContext);
        FrameLayout.LayoutParams llpWeb = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        llWebView.addView(mWebView, llpWeb);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setWebChromeClient(new WebChromeClient());
        // Returning false lets the web view load each clicked link itself instead of handing it to
        // another app.
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return false;
            }
        });
    }

    private void initData() {
        url = getIntent().getStringExtra("url");
        mWebView.loadUrl(url);
    }

    public void webBack(View view) {
        // The history checks make back and forward do nothing at either end of the history instead
        // of leaving the page.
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
        // Detaches the web view's container from the window before destroy() releases the view.
        // Nulling the field keeps a second pass from touching the destroyed view.
        if (mWebView != null) {
            ((ViewGroup) llWebView.getParent()).removeAllViews();
            mWebView.removeAllViews();
            mWebView.destroy();
            mWebView = null;
        }
    }
}
