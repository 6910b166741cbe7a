/*
 * Serves as the single entry point a game calls into. init runs once per process and sets up
 * hosts, game identity, routing, the HTTP client, toasts, the startup tasks, callbacks, ads, data
 * collection and sharing. The other methods mostly read the cached user from UserModel to decide
 * whether to open a routed screen, start a task or report a failure. Results reach the game
 * through GSCallbackHelper, and the pay, order-history and exchange failure paths first record the
 * outcome through CollectionApi. The role name that notifyZone stores gates pay and exchange
 * receipt, and logout and switchAccount clear it again.
 */
package com.gs.android;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.base.commonlib.callback.CallbackManager;
import com.base.commonlib.toast.ToastUtils;
import com.base.router.launcher.Router;
import com.peltatia.base.api.model.TouristUserParceable;
import com.gs.android.ad.AdHelper;
import com.gs.android.base.GSCallbackHelper;
import com.gs.android.base.SDKLoader;
import com.gs.android.base.interceptors.CommonParamsInterceptor;
import com.gs.android.base.model.CollectionApi;
import com.gs.android.base.model.GSData;
import com.gs.android.base.model.GameModel;
import com.gs.android.base.model.GoogleExchangeHelper;
import com.gs.android.base.model.HistoryOrderListener;
import com.gs.android.base.model.ParamDefine;
import com.gs.android.base.model.PayHelper;
import com.gs.android.base.model.PayHistoryTask;
import com.gs.android.base.model.TouristUserModel;
import com.gs.android.base.model.User;
import com.gs.android.base.model.UserModel;
import com.gs.android.base.net.Host;
import com.gs.android.base.task.ActivateTask;
import com.gs.android.base.task.CollectionTask;
import com.gs.android.base.task.CreateRoleTask;
import com.gs.android.base.task.LogoutTask;
import com.gs.android.base.task.NotifyZoneTask;
import com.gs.android.base.task.SDKConfigTask;
import com.gs.android.base.utils.HwIdHelper;
import com.gs.android.base.utils.LanguageUtils;
import com.gs.android.base.utils.LogUtils;
import com.gs.android.base.utils.ResourceUtil;
import com.gs.android.dc.DataCollect;
import com.gs.android.dc.domain.model.DataParamsModel;
import com.http.lib.HttpClientUtils;
import com.http.lib.config.HttpConfig;
import com.http.lib.cookie.store.MemoryCookieStore;

import java.io.File;
import java.util.List;
import java.util.Map;

import okhttp3.Interceptor;

public class GameSDK {
    /**
     * Set only in init, from the activity's application context; userInfo, pay,
     * queryHistoryOrders, receiveExchangeProduct, createRole and getUDID read it, so they need
     * init to have run first.
     */
    private static Context applicationContext;
    /**
     * Volatile so that a thread passing the unsynchronized null check in getInstance sees a fully
     * constructed instance.
     */
    private volatile static GameSDK sInstance;
    /**
     * Guards init so that only the first call does any work; showGameTerms also checks it.
     */
    private static volatile boolean isInit = false;

    /**
     * Later calls, even with different ids or a different callback, are ignored, and the first
     * callback stays registered. isInit is set before any step runs, so if a step throws, init is
     * not attempted again.
     */
    public void init(Activity activity, String merchant_id, String app_id, String server_id, String app_key, GSCallback gsCallback) {
        if (!isInit) {
            isInit = true;
            applicationContext = activity.getApplicationContext();

            Host.init(applicationContext);

            GameModel.init(activity, merchant_id, app_id, server_id, app_key);
            LanguageUtils.translateLang(activity);

            SDKLoader.init(applicationContext);
            initRouter(activity.getApplication());
            initHttpClientUtils(activity.getApplication());
            ToastUtils.init(activity.getApplicationContext())
                    .setBgColor(Color.BLACK)
                    .setAllowQueue(false)
                    .apply();
            new SDKConfigTask().doGetConfig(applicationContext);
            new ActivateTask().activate(applicationContext);
            new CollectionTask().start();

            GSCallbackHelper.init(gsCallback);
            AdHelper.init(activity);

            // Does not start data collection here; it only registers a listener that starts it
            // once a login callback supplies uid and mid.
            dcInit(activity);

            ShareHelper.init(activity, activity.getApplication());
        }
    }

    /**
     * Runs during init, before any of the routed screens opened by this class.
     */
    private void initRouter(Application application) {
        Router.init(application);
    }

    /**
     * Configures the shared HTTP client with timeout values of 10 and retries turned on. It also
     * registers CommonParamsInterceptor, keeps cookies only in memory and sets a probe path. The
     * cache is off, though its cap is still set to 100 * 1024 * 1024 = 104,857,600 bytes.
     */
    private void initHttpClientUtils(Application application) {
        HttpClientUtils.getInstance().init(application)
                .config()
                .setHttpClient(new HttpConfig.Builder(application)
                        .setProbePath("/gapi/client/config")
                        .setCache(false)
                        .setCacheMaxSize(100 * 1024 * 1024)
                        .setCachePath(null)
                        .setCookieStore(new MemoryCookieStore())
                        .setBksFile(null)
                        .setPassword(null)
                        .setCertificates(null)
                        .setConnectTimeout(10)
                        .setReadTimeout(10)
                        .setWriteTimeout(10)
                        .setDebug(false)
                        .setRetry(true)
                        .setDns(null)
                        .setFactory(null)
                        .setHeadersBuilder(null)
                        .setHostnameVerifier(null)
                        .setInterceptors(new Interceptor[]{new CommonParamsInterceptor()})
                        .build());
    }

    public static GameSDK getInstance() {
        // The lock is taken only while the instance is still null, and the second check stops two
        // threads that both saw null from each building an instance.
        if (sInstance == null) {
            synchronized (GameSDK.class) {
                if (sInstance == null) {
                    sInstance = new GameSDK();
                }
            }
        }
        return sInstance;
    }

    private GameSDK() {
    }

    /**
     * With cache login enabled in the loaded config and a user cached in UserModel, opens the
     * cache login screen with that user's access key and login type, then returns. Otherwise it
     * may try tourist recovery, and it ends at the login menu.
     */
    public void login() {
        //如果开启了缓存登录开关
        if (GSData.sdkConfig.getConfig_cache_login_switch()) {
            User user = UserModel.getInstance().getUser();
            //sdk内缓存了用户信息
            if (user != null) {
                Router.getInstance().build("/emailLogin/CacheLoginActivity")
                        .withString("access_key", user.getAccess_key())
                        .withInt("login_type", user.getLogin_type())
                        .navigation();
                return;
            }

            //只有 jp 目标恢复游客
            if ("xm".equals("jp")) {
                TouristUserModel touristUserModel = new TouristUserModel(applicationContext);
                TouristUserParceable touristUserParceable = touristUserModel.getTouristUserinfo();
                //sdk内缓存了游客信息
                if (touristUserParceable != null && !TextUtils.isEmpty(touristUserParceable.access_token)) {
                    String access_key = touristUserParceable.access_token;
                    LogUtils.d("tourist", "tourist_recover_success");
                    // Cleared before navigating, so the stored tourist record is used for one
                    // recovery only; login type 3 marks a tourist.
                    touristUserModel.putTouristUserinfo(null);
                    Router.getInstance().build("/emailLogin/CacheLoginActivity")
                            .withString("access_key", access_key)
                            .withInt("login_type", 3)
                            .navigation();
                    return;
                }
            }
        }

        // Reached when cache login is off, no user is cached, or no tourist token is recovered.
        Router.getInstance().build("/loginMenu/LoginMenuActivity").navigation();
    }

    /**
     * Does nothing when no user is cached, so the game gets no onLogout in that case. The role id
     * and name are cleared first, so pay and receiveExchangeProduct refuse until notifyZone runs
     * again.
     */
    public void logout() {
        User user = UserModel.getInstance().getUser();
        if (user != null) {
            //清除角色信息
            GameModel.setRole_id(null);
            GameModel.setRole_name(null);

            //注销
            new LogoutTask().logout();

            //登出回调
            GSCallbackHelper.onLogout();
        }
    }

    public boolean isLogin() {
        return UserModel.getInstance().getUser() != null ? true : false;
    }

    /**
     * Login type 3 is treated as a tourist here, the same value login passes when it recovers a
     * tourist. Without a user nothing opens.
     */
    public void userCenter() {
        User user = UserModel.getInstance().getUser();
        if (user != null) {
            Router.getInstance().build("/userCenter/UserCenterActivity")
                    .withBoolean("isTourist", user.getLogin_type() == 3)
                    .navigation();
        }

    }

    /**
     * Opens the notice page with the given link without checking login.
     */
    public void showNotice(String notice_link) {
        Router.getInstance().build("/web/NotificationActivity")
                .withString("url", notice_link)
                .navigation();
    }

    /**
     * Silently does nothing when no user is logged in; no failure callback is sent.
     */
    public void questionnaire(String cp_role_id, String cp_server_id) {
        User user = UserModel.getInstance().getUser();
        if (user != null) {
            Router.getInstance().build("/web/QuestionnaireActivity")
                    .withString("role_id", cp_role_id)
                    .withString("cp_server_id", cp_server_id)
                    .navigation();
        }
    }

    /**
     * Sends the cached user's fields to the game as a Bundle, with the expiry converted to a
     * string. With no user it fails with code 10 and a localized message looked up by resource
     * name.
     */
    public void userInfo() {
        User user = UserModel.getInstance().getUser();
        if (user != null) {
            Bundle mBundle = new Bundle();
            mBundle.putString("uid", user.getUid());
            mBundle.putString("username", user.getU_name());
            mBundle.putString("access_token", user.getAccess_key());
            mBundle.putString("expire_times", String.valueOf(user.getExpires()));
            mBundle.putString("refresh_token", user.getRefresh_token());
            mBundle.putString("avatar", user.getFace());
            mBundle.putString("s_avatar", user.getS_face());
            mBundle.putInt("login_type", user.getLogin_type());

            GSCallbackHelper.onGetUserInfoSuccess(mBundle);
        } else {
            String error_msg = applicationContext.getString(ResourceUtil.getStringId(applicationContext, "gs_string_user_not_login_or_login_timeout"));
            GSCallbackHelper.onGetUserInfoFailed(10, error_msg);
        }
    }

    /**
     * Stores server and role on GameModel before the report task starts, so the role name is in
     * place for pay whatever the task's outcome. The task also gets the user's access key. Without
     * a user nothing is stored.
     */
    public void notifyZone(String server_name, String role_id, String role_name, String cp_server_id, String cp_server_name) {
        User user = UserModel.getInstance().getUser();
        if (user != null) {
            GameModel.setServer_name(server_name);
            GameModel.setRole_id(role_id);
            GameModel.setRole_name(role_name);
            new NotifyZoneTask().notifyZone(server_name, role_id, role_name, cp_server_id, cp_server_name, user.getAccess_key());
        }
    }

    /**
     * Ignored without a logged-in user; otherwise it reports the role and records a role-creation
     * ad event.
     */
    public void createRole(String cp_role_id, String cp_role_name, String cp_server_id, String cp_server_name) {
        User user = UserModel.getInstance().getUser();
        if (user != null) {
            new CreateRoleTask().createRole(cp_role_id, cp_role_name, cp_server_id, cp_server_name);
            AdHelper.createRole(applicationContext);
        }
    }

    /**
     * Checks run in order: no user fails with code 4, then an empty role name (notifyZone not yet
     * called, or cleared by logout) fails with code 5. Each failure is recorded through
     * CollectionApi with empty order fields before onPayFailed. Only when both checks pass is the
     * start-pay ad event sent and PayHelper started with the user's uid and name.
     */
    public void pay(String cp_server_id, String cp_server_name, String out_trade_no, String product_id, String notify_url, String extension_info) {
        User user = UserModel.getInstance().getUser();
        if (user == null) {
            String error_msg = applicationContext.getString(ResourceUtil.getStringId(applicationContext, "gs_string_user_not_login_or_login_timeout"));
            CollectionApi.gPay(product_id, out_trade_no, "", "", 4, error_msg, ParamDefine.ORIGIN_CODE_NONE, "");
            GSCallbackHelper.onPayFailed(4, error_msg);
        } else if (TextUtils.isEmpty(GameModel.getRole_name())) {
            String error_msg = applicationContext.getString(ResourceUtil.getStringId(applicationContext, "gs_string_notify_zone_before_pay"));
            CollectionApi.gPay(product_id, out_trade_no, "", "", 5, error_msg, ParamDefine.ORIGIN_CODE_NONE, "");
            GSCallbackHelper.onPayFailed(5, error_msg);
        } else {
            AdHelper.startPay(applicationContext);
            PayHelper mPayHelper = new PayHelper();
            User mUser = UserModel.getInstance().getUser();
            mPayHelper.pay(mUser.getUid(), mUser.getU_name(), cp_server_id, cp_server_name, out_trade_no, product_id, notify_url, extension_info);
        }
    }

    /**
     * Builds the agreement page address from the contract host and app id, with type=3 here and
     * type=4 in showPrivacyPolicy on the same page.
     */
    public void showUserAgreement() {
        String userRegistUrl = Host.loginContractHost + "/userAgreement.html?game_id="
                + GameModel.getApp_id() + "&type=3";
        Router.getInstance().build("/web/AgreementFullActivity")
                .withString("url", userRegistUrl)
                .navigation();
    }

    public void showPrivacyPolicy() {
        String userProvacyUrl = Host.loginContractHost + "/userAgreement.html?game_id="
                + GameModel.getApp_id() + "&type=4";
        Router.getInstance().build("/web/AgreementFullActivity")
                .withString("url", userProvacyUrl)
                .navigation();
    }

    /**
     * Before init has run, this call does nothing.
     */
    public void showGameTerms() {
        if (isInit) {
            Router.getInstance().build("/loginMenu/PreLoginContractsActivity").navigation();
        }
    }

    /**
     * st, et, limit and continuation_tag go unchanged to the task and to every CollectionApi
     * record, on success or failure. Without a user it fails with code 4. Otherwise the listener
     * records the result, then forwards either the orders token and next page token or the error
     * code and message.
     */
    public void queryHistoryOrders(long st, long et, int limit, String continuation_tag) {
        User user = UserModel.getInstance().getUser();
        //未登录
        if (user == null) {
            String msg = applicationContext.getString(ResourceUtil.getStringId(applicationContext, "gs_string_user_not_login_or_login_timeout"));
            CollectionApi.queryOrders(false, 4, msg, st, et, limit, continuation_tag);
            GSCallbackHelper.onQueryHistoryOrdersFail(4, msg);
        } else {
            PayHistoryTask mPayHistoryTask = new PayHistoryTask();
            mPayHistoryTask.execute(st, et, limit, continuation_tag, new HistoryOrderListener() {
                @Override
                public void onSuccess(String orders_token, String next_page_token) {
                    CollectionApi.queryOrders(true, 0, "", st, et, limit, continuation_tag);
                    GSCallbackHelper.onQueryHistoryOrdersSuccess(orders_token, next_page_token);
                }

                @Override
                public void onFailed(int code, String msg) {
                    CollectionApi.queryOrders(false, code, msg, st, et, limit, continuation_tag);
                    GSCallbackHelper.onQueryHistoryOrdersFail(code, msg);
                }
            });
        }
    }

    /**
     * Unlike receiveExchangeProduct, this makes no login or role check.
     */
    public void queryExchangeProducts() {
        new GoogleExchangeHelper().queryExchangeProducts(applicationContext);
    }

    /**
     * Uses the same gate as pay, but the not-logged-in code is 3 instead of 4; the missing-role
     * code is 5 in both.
     */
    public void receiveExchangeProduct(String cp_server_id, String cp_server_name, String out_trade_no, String product_id, String notify_url, String extension_info) {
        User user = UserModel.getInstance().getUser();
        if (user == null) {
            String error_msg = applicationContext.getString(ResourceUtil.getStringId(applicationContext, "gs_string_user_not_login_or_login_timeout"));
            CollectionApi.receive(product_id, out_trade_no, "", "", 3, error_msg, ParamDefine.ORIGIN_CODE_NONE, "");
            GSCallbackHelper.onReceiveExchangeProductFail(3, error_msg);
        } else if (TextUtils.isEmpty(GameModel.getRole_name())) {
            String error_msg = applicationContext.getString(ResourceUtil.getStringId(applicationContext, "gs_string_notify_zone_before_pay"));
            CollectionApi.receive(product_id, out_trade_no, "", "", 5, error_msg, ParamDefine.ORIGIN_CODE_NONE, "");
            GSCallbackHelper.onReceiveExchangeProductFail(5, error_msg);
        } else {
            new GoogleExchangeHelper().receiveExchangeProduct(applicationContext, cp_server_id, cp_server_name, out_trade_no, product_id, notify_url, extension_info);
        }
    }

    /**
     * 外部SDK的推送token传给内部
     *
     * @param pushNotificationsToken
     */
    public void setPushToken(String pushNotificationsToken) {
        // The token is handed to AdHelper even when it is empty, but only a non-empty token is
        // recorded as a push_token action.
        AdHelper.setPushToken(pushNotificationsToken);

        if (!TextUtils.isEmpty(pushNotificationsToken)) {
            CollectionApi.simpleLogWithAction("push_token", true, 0, "");
        }
    }

    /**
     * These tracking methods forward straight to AdHelper without checking login.
     */
    public void appsflyerTrackEvent(Context context, String eventName, Map<String, Object> eventValues) {
        AdHelper.appsflyerTrackEvent(context, eventName, eventValues);
    }

    public void adjustTrackEvent(String eventToken, Map<String, Object> callbackParameters, Map<String, String> partnerParameters) {
        AdHelper.adjustTrackEvent(eventToken, callbackParameters, partnerParameters);
    }

    public void firebaseTrackEvent(Context context, String eventName, Map<String, Object> eventValues) {
        AdHelper.firebaseTrackEvent(context, eventName, eventValues);
    }

    public void customerService() {
        Router.getInstance().build("/web/CustomerServiceActivity").navigation();
    }

    /**
     * Registers a further callback through GSCallbackHelper, alongside the one given to init.
     */
    public void addCallback(GSCallback gsCallback) {
        GSCallbackHelper.addCallback(gsCallback);
    }

    /**
     * dc初始化
     *
     * @param activity
     */
    private void dcInit(Activity activity) {
        // The body runs when the "login" callback is delivered, not at registration. The merchant,
        // app and server ids are read from GameModel at that moment, and the activity is the one
        // captured from init.
        CallbackManager.getInstance().registerCallback("login", new CallbackManager.DataCallback() {
            @Override
            public void callback(Bundle data) {
                LogUtils.d("dcInit", "start dcInit");
                DataParamsModel mDataParamsModel = new DataParamsModel();
                //填请求参数
                mDataParamsModel.setMerchant_id(GameModel.getMerchant_id());
                mDataParamsModel.setApp_id(GameModel.getApp_id());
                mDataParamsModel.setServer_id(GameModel.getServer_id());
                // A missing uid or mid comes back from Bundle.getString as null and is set as
                // null.
                String uid = data.getString("uid");
                String mid = data.getString("mid");
                mDataParamsModel.setUid(uid);
                mDataParamsModel.setMid(mid);
                //调用初始化DC
                DataCollect.getInstance().dCInit(activity, mDataParamsModel);
                LogUtils.d("dcInit", "dcInit success");
            }
        });
    }

    /**
     * These lifecycle forwards do not check whether the login callback has already started data
     * collection.
     */
    public void appOnline(Activity activity) {
        DataCollect.getInstance().appOnline(activity);
    }

    public void appOffline(Activity activity) {
        DataCollect.getInstance().appOffline(activity);
    }

    public void appDestroy(Activity activity) {
        DataCollect.getInstance().appDestroy(activity);
    }

    /**
     * The share overloads choose the helper variant by argument types. Facebook takes text or a
     * URI, Twitter takes text or text plus an image URI, and KakaoStory takes content, content
     * with a link, or content with files.
     */
    public void facebookShare(Activity activity, String content) {
        ShareHelper.facebookShare(activity, content);
    }

    public void facebookShare(Activity activity, Uri uri) {
        ShareHelper.facebookShare(activity, uri);
    }

    public void twitterShare(Activity activity, String message) {
        ShareHelper.twitterShare(activity, message);
    }

    public void twitterShare(Activity activity, String message, Uri uri) {
        ShareHelper.twitterShareImage(activity, message, uri);
    }

    public void kakaoStoryShare(Activity activity, String content) {
        ShareHelper.kakaoStoryShareContent(activity, content);
    }

    public void kakaoStoryShare(Activity activity, String content, String url) {
        ShareHelper.kakaoStoryShareContentAndLink(activity, content, url);
    }


    public void kakaoStoryShare(Activity activity, String content, List<File> files) {
        ShareHelper.kakaoStoryShareContentAndFiles(activity, content, files);
    }

    /**
     * Prefers the udid held by GameModel and asks HwIdHelper only when that value is null or
     * empty; the fetched value is not stored back here.
     */
    public String getUDID(){
        String udid = GameModel.getUdid();
        if(TextUtils.isEmpty(udid)){
            udid = HwIdHelper.getUdid(applicationContext);
        }
        return udid;
    }

    /**
     * Unlike logout, ends the session through logoutLocal, sends onSwitchAccount instead of
     * onLogout, and then calls login to show a login screen. Without a cached user nothing
     * happens.
     */
    public void switchAccount(){
        User user = UserModel.getInstance().getUser();
        if (user != null) {
            //清除角色信息
            GameModel.setRole_id(null);
            GameModel.setRole_name(null);

            //注销
            new LogoutTask().logoutLocal();

            //登出回调
            GSCallbackHelper.onSwitchAccount();

            //打开登录页面
            login();
        }
    }
}
