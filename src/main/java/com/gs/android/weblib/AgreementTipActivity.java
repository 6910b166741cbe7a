/*
 * Shows the user agreement in a web view and waits for the user to accept or refuse; the hardware
 * back key is ignored. Refusing clears the stored user, reports a failed login and closes
 * everything. Accepting records which agreement version each user id has read, in a JSON list kept
 * by SimpleDataModel. It then routes a tourist to the upgrade prompt when TouristLoginModel asks
 * for it, and everyone else to the welcome screen. The back button and the menu layout swap places
 * as page history appears and disappears.
 */
package com.gs.android.weblib;

import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.base.annotation.annotation.Route;
import com.base.router.launcher.Router;
import com.gs.android.base.BaseActivity;
import com.gs.android.base.GSCallbackHelper;
import com.gs.android.base.model.AgreementReadModel;
import com.gs.android.base.model.GameModel;
import com.gs.android.base.model.SimpleDataModel;
import com.gs.android.base.model.TouristLoginModel;
import com.gs.android.base.model.User;
import com.gs.android.base.model.UserModel;
import com.gs.android.base.utils.ActivityManager;
import com.gs.android.base.utils.LogUtils;
import com.gs.android.base.utils.ResourceUtil;
import com.gs.android.base.widget.CustomWebView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

@Route(path = "/web/AgreementActivity")
public class AgreementTipActivity extends BaseActivity {
    private String TAG = getClass().getSimpleName();
    private TextView tvTitle;
    private String type;
    private WebView mWebView;
    private LinearLayout llWebView;
    private String url;
    private Button gs_id_button_back;
    private View gs_id_button_menu_layout;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtil.getLayoutId(this, "gs_activity_agreement"));
        initView();
        initData();
    }

    private void initView() {
        llWebView = (LinearLayout) findViewById(ResourceUtil.getId(this, "gs_layout_id_agreement_view"));
        tvTitle = (TextView) findViewById(ResourceUtil.getId(this, "gs_id_agreement_title"));
        gs_id_button_back = findViewById(ResourceUtil.getId(this, "gs_id_button_back"));
        gs_id_button_menu_layout = findViewById(ResourceUtil.getId(this, "gs_id_button_menu_layout"));
        gs_id_button_back.setVisibility(View.GONE);
        gs_id_button_menu_layout.setVisibility(View.VISIBLE);
        type = getIntent().getStringExtra("type");
        // Type "1" picks the contract title; any other value, or a missing extra, picks the
        // general title. A loaded page's title may replace either one.
        if ("1".equals(type)) {
            tvTitle.setText(ResourceUtil.getStringId(this, "gs_string_agreement_view_contract_title"));
        } else {
            tvTitle.setText(ResourceUtil.getStringId(this, "gs_string_agreement_view_title"));
        }

        mWebView = new CustomWebView(mContext);
        LinearLayout.LayoutParams llpWeb = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        llWebView.addView(mWebView, llpWeb);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                // Titles containing sdk-support are skipped, leaving the title chosen from the
                // type in place.
                if (title != null && !title.contains("sdk-support")) {
                    tvTitle.setText(title);
                }
            }
        });
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // After each load, back is shown only when there is a page to return to; otherwise
                // the menu layout takes its place.
                if (view.canGoBack()) {
                    gs_id_button_back.setVisibility(View.VISIBLE);
                    gs_id_button_menu_layout.setVisibility(View.GONE);
                } else {
                    gs_id_button_back.setVisibility(View.GONE);
                    gs_id_button_menu_layout.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    private void initData() {
        // The url is re-read from the intent on every call, so a reload after a configuration
        // change does not add the query twice. With app id 1001 and type 1, a url U becomes
        // U?game_id=1001&type=1.
        url = getIntent().getStringExtra("url");
        url = url + "?game_id=" + GameModel.getApp_id() + "&type=" + type;
        mWebView.loadUrl(url);
    }


    public void refuseContract(View view) {
        UserModel.getInstance().clearUser();
        String message = getString(ResourceUtil.getStringId(this, "gs_string_refuse_agreement"));
        // Clears the user first, then reports the refusal as a login failure with code 4 and the
        // localized message.
        GSCallbackHelper.onLoginFailed(4, message);
        finishAll();
    }

    public void agreeContract(View view) {
        // A current user must exist at this point, because its uid and login type are read without
        // a null check.
        User user = UserModel.getInstance().getUser();
        String agreement_version = getIntent().getStringExtra("agreement_version");
        // Read state is saved only when the caller passed a non-empty agreement version. An empty
        // stored string starts a new empty list.
        if (!TextUtils.isEmpty(agreement_version)) {
            SimpleDataModel simpleDataModel = new SimpleDataModel(this);
            String dataStr = simpleDataModel.getAgreementData();
            List<AgreementReadModel> agreementReadModels;
            if (TextUtils.isEmpty(dataStr)) {
                agreementReadModels = new ArrayList<>();
            } else {
                agreementReadModels = new Gson().fromJson(dataStr, new TypeToken<List<AgreementReadModel>>() {
                }.getType());
            }
            boolean oldUser = false;
            // The first entry with this user's uid is updated in place; if none matches, a new
            // entry is appended. Each uid therefore appears once, provided the stored list had no
            // duplicates.
            for (AgreementReadModel agreementReadModel : agreementReadModels) {
                if (user.getUid().equals(agreementReadModel.getUid())) {
                    agreementReadModel.setAgreement_version(agreement_version);
                    agreementReadModel.setIs_read(true);
                    oldUser = true;
                    break;
                }
            }
            if (!oldUser) {
                AgreementReadModel agreementReadModel = new AgreementReadModel();
                agreementReadModel.setUid(user.getUid());
                agreementReadModel.setAgreement_version(agreement_version);
                agreementReadModel.setIs_read(true);
                agreementReadModels.add(agreementReadModel);
            }
            String agreementDataStr = new Gson().toJson(agreementReadModels);
            simpleDataModel.saveAgreementData(agreementDataStr);
            ActivityManager.getInstance().finishAllActivity();
        }
        // login type 3 is a tourist login
        if (user.getLogin_type() == 3 && !getIntent().getBooleanExtra("sdcard", false)) {
            TouristLoginModel touristLoginModel = new TouristLoginModel(GameModel.getApplicationContext());
            if (touristLoginModel.shouldShowTouristUpgrade()) {
                LogUtils.d(TAG, "shouldShowTouristUpgrade:" + true);
                ActivityManager.getInstance().finishAllActivity();
                Router.getInstance().build("/touristLogin/TouristSecondLoginActivity").navigation();
            } else {
                ActivityManager.getInstance().finishAllActivity();
                Router.getInstance().build("/loginMenu/WelcomeActivity").navigation();
            }
        } else {
            ActivityManager.getInstance().finishAllActivity();
            Router.getInstance().build("/loginMenu/WelcomeActivity").navigation();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Re-inflating replaces every view, so the web view and its listeners are rebuilt and the
        // page loads again from the start.
        setContentView(ResourceUtil.getLayoutId(this, "gs_activity_agreement"));
        initView();
        initData();
    }

    /**
     * Leaving this empty, without calling super, keeps the back key from closing the agreement
     * screen.
     */
    @Override
    public void onBackPressed() {

    }

    public void webBack(View view) {
        if (mWebView != null) {
            // Steps back first, then sets the back button and menu from whether any history
            // remains.
            mWebView.goBack();
            if (mWebView.canGoBack()) {
                gs_id_button_back.setVisibility(View.VISIBLE);
                gs_id_button_menu_layout.setVisibility(View.GONE);
            } else {
                gs_id_button_back.setVisibility(View.GONE);
                gs_id_button_menu_layout.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mWebView != null) {
            ((ViewGroup) llWebView.getParent()).removeAllViews();
            mWebView.removeAllViews();
            mWebView.destroy();
            mWebView = null;
        }
    }
}
