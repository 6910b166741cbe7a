/*
 * Shows Apple's authorize page in a full-screen web view and returns the authorization code and ID
 * token as an activity result. initView reads the client id and redirect URL from string
 * resources, formats them into the authorize URL and attaches the web view. initData then loads
 * that URL. The web view client checks every navigation: a URL starting with the redirect is
 * parsed and closes the screen with a result, and any other URL is loaded in place.
 */
package com.gs.android.appleloginlib;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.base.commonlib.toast.ToastUtils;
import com.gs.android.base.BaseActivity;
import com.gs.android.base.utils.LogUtils;
import com.gs.android.base.utils.ResourceUtil;
import com.gs.android.base.widget.CustomWebView;

public class AppleLoginWebActivity extends BaseActivity{
    private final String TAG = this.getClass().getSimpleName();
    private CustomWebView mWebView;
    private FrameLayout llWebView;
    private String apple_login_client_id;
    private String apple_login_redirect_url;
    /**
     * Format template: the first %s takes the client id and the second the redirect URI, and
     * response_type requests both a code and an ID token.
     */
    private String url = "https://appleid.apple.com/auth/authorize?client_id=%s&redirect_uri=%s&response_type=code id_token";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtil.getLayoutId(this,"gs_activity_web_full"));

        initView();
        initData();
    }

    public void initView() {
        // If either resource id is zero, the screen shows a message and closes. mWebView then
        // stays null, so initData loads nothing.
        if((ResourceUtil.getStringId(this,"apple_login_client_id") ==0) || (ResourceUtil.getStringId(this,"apple_login_redirect_url")==0)) {
            ToastUtils.showToast(getString(ResourceUtil.getStringId(this, "gs_string_apple_login_params_null")));
            this.finish();
            return;
        }
        apple_login_client_id = getString(ResourceUtil.getStringId(this,"apple_login_client_id"));
        apple_login_redirect_url = getString(ResourceUtil.getStringId(this,"apple_login_redirect_url"));
        // The formatted URL replaces the template in this field, so formatting works only on the
        // first call.
        url = String.format(url,apple_login_client_id,apple_login_redirect_url);
        LogUtils.i(TAG,"apple_login_url:"+url);
        llWebView = (FrameLayout) findViewById(ResourceUtil.getId(this,"gs_layout_id_web_view"));
        mWebView = new CustomWebView(mContext);
        FrameLayout.LayoutParams llpWeb = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        llWebView.addView(mWebView,llpWeb);
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Only URLs that begin with the configured redirect are treated as the sign-in
                // result.
                if((url!=null) && url.startsWith(apple_login_redirect_url)) {
                    // Apple returns the result in the fragment; turn it into a query to parse it
                    String newUrl = url.replace("#code=","?code=");
                    // For example, redirect#code=abc&id_token=xyz becomes
                    // redirect?code=abc&id_token=xyz, and both values are then read as query
                    // parameters.
                    Uri uri = Uri.parse(newUrl);
                    String id_token = uri.getQueryParameter("id_token");
                    String code = uri.getQueryParameter("code");
                    Intent intent = new Intent();
                    intent.putExtra("code",code);
                    intent.putExtra("id_token",id_token);
                    // The result is a cancel only when both values are empty, and the extras are
                    // attached in either case.
                    if(TextUtils.isEmpty(id_token) && TextUtils.isEmpty(code)){
                        setResult(Activity.RESULT_CANCELED,intent);
                    }else{
                        setResult(Activity.RESULT_OK,intent);
                    }
                    finish();
                }else{
                    // Other URLs load in this same web view, and returning true marks each
                    // navigation as handled here.
                    view.loadUrl(url);
                }

                return true;
            }
        });
    }

    public void initData() {
        if (mWebView != null) {
            mWebView.loadUrl(url);
        }
    }

    public void webBack(View view) {
        if (mWebView.canGoBack())
            mWebView.goBack();
    }

    public void webForward(View view) {
        if (mWebView.canGoForward())
            mWebView.goForward();
    }

    public void webRefresh(View view) {
        mWebView.reload();
    }

    public void webClose(View view) {
        // Closing by hand reports a cancel with no extras, which AppleLoginImp turns into the
        // cancel message.
        setResult(Activity.RESULT_CANCELED);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A non-null web view means initView got past its resource check, so llWebView is also
        // set. The views are detached before destroy is called.
        if (mWebView != null) {
            ((ViewGroup) llWebView.getParent()).removeAllViews();
            mWebView.removeAllViews();
            mWebView.destroy();
            mWebView = null;
        }
    }
}
