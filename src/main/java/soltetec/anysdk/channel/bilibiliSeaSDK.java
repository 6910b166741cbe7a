/*
 * Adapts GameSDK to the Channel contract. initChannel stores configuration, init starts the SDK,
 * and the SDK answers asynchronously through the GSCallback and OnGooglePlayListener methods
 * implemented here. Login runs in two phases: the first call shows the game terms, and the accept
 * or ignore callback calls login again to start the SDK login. A successful SDK login is then
 * exchanged with the backend at anyBaseUrl + "/any/login/" before the account listener hears the
 * result. Each request stores its listener in a field that the matching callback reads later, so a
 * second request of the same kind replaces the listener of one still pending. Role and server
 * values from createRole or pay are kept in fields and reused by showQuestionnaire.
 */
package soltetec.anysdk.channel;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import com.gs.android.GSCallback;
import com.gs.android.GameSDK;
import com.gs.android.dc.DataCollect;

import soltetec.anysdk.api.config.AnyConfig;
import soltetec.anysdk.api.purchase.bean.PayParams;
import soltetec.anysdk.common.base.utils.AnyHashMap;
import soltetec.anysdk.common.base.utils.ContextUtils;
import soltetec.anysdk.common.base.utils.LogUtils;
import soltetec.anysdk.common.base.utils.ObjectUtils;
import soltetec.anysdk.common.channel.Channel;
import soltetec.anysdk.common.interfaces.DPSCallBackListener;
import soltetec.anysdk.common.net.request.BaseRequestCallback;
import soltetec.anysdk.common.net.request.VolleyRequestManager;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class bilibiliSeaSDK extends Channel implements GSCallback, OnGooglePlayListener {

    public static final String EVENTNAME = "eventName";
    public static final String EVENTVALUE = "eventValue";
    private final String TAG = getClass().getSimpleName();
    private boolean isNotifyZone = false;
    /**
     * Listeners are captured when a request starts and read back in the SDK callbacks.
     * mChannelAccountListener serves login results, logout and account invalidation, telling them
     * apart by PARAMS_OAUTH_TYPE: 100 for login, 103 for logout and invalid account. mPayListener
     * and googleListener serve pay and product queries.
     */
    private DPSCallBackListener mChannelAccountListener = null,mGlobalListener=null,mPayListener = null,shareListener = null,googleListener = null;
    private Activity mActivity;
    /**
     * Filled by pay (all four) or createRole (role_id and serverCode). showQuestionnaire sends
     * whichever values were written last, so it sends empty strings until one of those methods has
     * run.
     */
    private String role_id = "",role_name = "",serverCode = "",serverName ="";
    /**
     * Copied from the sdkInfo map in initChannel and passed to GameSDK.init. app_id and
     * merchant_id are also sent in the login extension info, and server_name is the first argument
     * of notifyZone.
     */
    private String merchant_id = "",app_id = "",server_id = "",server_name = "",app_key = "";
    private String anyBaseUrl;
    /**
     * Becomes true once the game terms have been accepted or ignored. From then on login skips the
     * terms and calls the SDK login directly.
     */
    private boolean isShowGameTerms = false;
    /**
     * The terms callbacks resume login only when this is 0. login is the only shown writer, and it
     * sets 0 before showing the terms.
     */
    private int showGameTermsAction = 0;
    /**
     * The activity, params and listener of the login call that triggered the terms dialog. They
     * are stored so the terms callback can replay that exact call.
     */
    private Activity activity;
    private HashMap<String, Object> loginMap;
    private DPSCallBackListener listener;
    private GoogleHelp help;
    private DPSCallBackListener userInfoListener;

    @Override
    protected void initChannel(HashMap<String, String> sdkInfo) {
        LogUtils.d(TAG, getClass().getSimpleName() + " has init");
        merchant_id = sdkInfo.get("merchant_id");
        app_id = sdkInfo.get("app_id");
        server_id = sdkInfo.get("server_id");
        server_name = sdkInfo.get("server_name");
        app_key = sdkInfo.get("app_key");
        anyBaseUrl = sdkInfo.get("anyBaseUrl");
    }

    @Override
    public String getChannelID() {
        LogUtils.d(TAG,"【getChannelID】: calravik_android");
        return "calravik_android";
    }

    @Override
    public int getGameId() {
        LogUtils.d(TAG,"【getGameId】: " + Integer.valueOf(app_id));
        // Parsed on each call from the app_id string stored by initChannel.
        return Integer.valueOf(app_id);
    }

    @Override
    public boolean isSupport(int FuncType) {
        boolean isSupport = false;
        switch (FuncType) {
            case 251:
            case 254:
                isSupport = true;
                break;
            default:
                break;
        }
        return isSupport;
    }

    @Override
    public void init(Activity activity, HashMap<String, Object> appInfo,
                     DPSCallBackListener globalListener, DPSCallBackListener initListener) {

        LogUtils.d(TAG,"【init】2.4.2");
        // Stored before the activity check, so it is set even when init returns early.
        this.mGlobalListener = initListener;
        this.mActivity=activity;
        // A missing or dying activity stops init before the SDK is touched. In that case the init
        // listener is never called.
        if (mActivity == null || mActivity.isFinishing() || mActivity.isDestroyed()) {
            LogUtils.e(TAG, "init Activity is null or finishing or destroyed");
            return;
        }
        try {
            help = new GoogleHelp(activity,this);
            GameSDK.getInstance().init(activity, merchant_id, app_id, server_id, app_key, this);
            // Success is reported as soon as GameSDK.init returns, without waiting for any SDK
            // callback. If anything in the try block throws, the exception is only printed and
            // initListener is never notified.
            handleOnSuccess(initListener,null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void login(Activity activity, HashMap<String, Object> mapParams,DPSCallBackListener listener) {
        LogUtils.d(TAG,"【login】");
        this.activity = activity;
        this.loginMap = mapParams;
        this.listener = listener;
        // First phase: remember the request and show the terms. onGameTermsSuccess or
        // onGameTermsIgnore then sets isShowGameTerms and calls login again with the stored
        // arguments, which takes the else branch.
        if (!isShowGameTerms) {
            showGameTermsAction = 0;
            showGameTerms();
        } else {
            // The account listener is bound only here, in the second phase. The SDK login
            // callbacks therefore report to the listener of the replayed call.
            this.mChannelAccountListener = listener;
            try {
                GameSDK.getInstance().login();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void showBindPhone(Activity activity) {

    }

    @Override
    public void switchAccount(Activity activity, DPSCallBackListener listener) {

    }

    @Override
    public void logout(Activity activity, DPSCallBackListener listener) {
        LogUtils.d(TAG, "【logout】");
        // The logout result arrives through onLogout, which reports to this listener.
        mChannelAccountListener = listener;
        try {
            GameSDK.getInstance().logout();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void exit(Activity activity, DPSCallBackListener listener) {
        LogUtils.d(TAG, "exit");
    }

    @Override
    public void pay(Activity activity, HashMap<String, Object> mapParams,DPSCallBackListener listener) {
        LogUtils.d(TAG, "pay");
        // The outcome arrives later through onPaySuccess or onPayFailure, which both read this
        // field.
        mPayListener = listener;
        // The role fields are cleared first. A request without payParams therefore leaves role_id
        // and role_name empty, makes no SDK call, and never notifies the listener.
        role_id = "";
        role_name = "";
        if (mapParams.containsKey("payParams")) {
            role_id = ((PayParams) mapParams.get("payParams")).getRoleId();
            role_name = ((PayParams) mapParams.get("payParams")).getRoleName();
            serverName = ((PayParams) mapParams.get("payParams")).getServerName();
            serverCode = ((PayParams) mapParams.get("payParams")).getServerId();
            // productId, tradeNo, notifyUrl and extensionInfo are read as top-level map entries,
            // not from PayParams. A missing key yields null, which is passed on to GameSDK.pay as
            // is.
            String productId = (String) mapParams.get("productId");
            String tradeNo = (String) mapParams.get("tradeNo");
            String notifyUrl = (String) mapParams.get("notifyUrl");
            String extensionInfo =  (String) mapParams.get("extensionInfo");
            try {
                GameSDK.getInstance().pay(serverCode, serverName, tradeNo, productId, notifyUrl, extensionInfo);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void checkRealNameAuth(Activity activity, DPSCallBackListener listener) {

    }

    @Override
    public void initEnter(Activity activity, HashMap<String, Object> mapParams) {

    }

    @Override
    public void onResume(Activity activity) {
        super.onResume(activity);
        try {
            // Reports the app coming to the foreground to DataCollect. onPause reports the
            // matching offline event.
            DataCollect.getInstance().appOnline(activity);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPause(Activity activity) {
        super.onPause(activity);
        try {
            DataCollect.getInstance().appOffline(activity);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy(Activity activity) {
        try {
            // DataCollect is told before the base class tears down, and a failure there still lets
            // super.onDestroy run.
            DataCollect.getInstance().appDestroy(activity);
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onDestroy(activity);
    }

    @Override
    public void onLoginSuccess(Bundle bundle) {
        LogUtils.d(TAG,"【onLoginSuccess】......");
        try {
            // Of the bundle values, only uid and access_token go into the backend request.
            String uid = bundle.getString("uid");
            String username = bundle.getString("username");
            String access_token = bundle.getString("access_token");
            String expire_times = bundle.getString("expire_times");
            String refresh_token = bundle.getString("refresh_token");
            String avatar = bundle.getString("avatar");
            String s_avatar = bundle.getString("s_avatar");
            int login_type = bundle.getInt("login_type");
            JSONObject data = new JSONObject();
            data.put("token",access_token);
            data.put("uid",uid);
            // The login request carries the SDK token and uid plus the app, sdk and merchant ids
            // from AnyConfig.
            data.put("appId",AnyConfig.getAny_app_id());
            data.put("sdkId",AnyConfig.getAny_sdk_id());
            data.put("merchantId",AnyConfig.getAny_merchant_id());
            LogUtils.d(TAG,"【onLoginSuccess】--> " + data.toString());
            JSONObject extenJson = new JSONObject();
            extenJson.put("gameId",app_id);
            extenJson.put("merchantId",merchant_id);
            // extensionInfo is a JSON string nested as a value, for example
            // {"gameId":"<app_id>","merchantId":"<merchant_id>"}, not a nested object.
            data.put("extensionInfo",extenJson.toString());
            // Type 100 marks this as a login result. getToken puts it into PARAMS_OAUTH_TYPE for
            // the account listener.
            getToken(data,100);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onLoginFailure(int errCode, String message) {
        LogUtils.d(TAG,"【onLoginFailure】--> errCode ...: " + errCode + " -- msg : "+ message);

        // Error code 4 terminates the process, but only when init has stored an activity. Every
        // other code is forwarded to the account listener.
        if (errCode == 4) {
            if (mActivity != null) {
                System.exit(0);
            }
        } else {
            try {
                handleOnFailure(mChannelAccountListener,errCode,message);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    @Override
    public void onPaySuccess(String out_trade_no, String order_no) {
        try {
            // 在这里处理你的支付成功逻辑
            HashMap<String,Object> outParams = new HashMap<>();
            // The reported map links the trade number sent to GameSDK.pay (dpsany_order) with the
            // SDK's own order number (channel_order).
            outParams.put("dpsany_order",out_trade_no);
            outParams.put("channel_order",order_no);
            handleOnSuccess(mPayListener,outParams);
            LogUtils.d(TAG,"【onPaySuccess】--> dps trade : " + out_trade_no + " --calravik order_no : " + order_no);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPayFailure(int errorCode, String message) {
        try {
            // Uses the listener from the most recent pay call.
            handleOnFailure(mPayListener,errorCode,message);
            LogUtils.d(TAG,"【onPayFailure】--> 错误码： " + errorCode + " --msg ：" + message);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onGetUserInfoSuccess(Bundle bundle) {
        LogUtils.d(TAG,"【onGetUserInfoSuccess】--> ");
        try {
            final String uid = bundle.getString("uid");
            final String username = bundle.getString("username");
            final String access_token = bundle.getString("access_token");
            final int login_type = bundle.getInt("login_type");

            StringBuilder infoBuilder = new StringBuilder();
            infoBuilder.append("uid:" + uid).append("\n")
                    .append("username:" + username).append("\n")
                    .append("login_type:" + login_type);
            LogUtils.d(TAG,"【onGetUserInfoSuccess】--> " + infoBuilder.toString());
            // uid, username, access_token and login_type are forwarded unchanged to the listener
            // stored by getUserInfo.
            HashMap<String, Object> outParams = new HashMap<>();
            outParams.put("uid", uid);
            outParams.put("username", username);
            outParams.put("access_token", access_token);
            outParams.put("login_type", login_type);
            handleOnSuccess(userInfoListener,outParams);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onGetUserInfoFailure(int errCode, String message) {
        LogUtils.d(TAG,"【onGetUserInfoFailure】--> " + message);
        // No try block here, so an exception thrown by the listener reaches the SDK caller.
        handleOnFailure(userInfoListener,errCode,message);
    }

    @Override
    public void onQueryHistoryOrdersSuccess(String orders, String nextPage) {
        LogUtils.d(TAG,"【onQueryHistoryOrdersSuccess】--> ");
    }

    @Override
    public void onQueryHistoryOrdersFailure(int errCode, String message) {
        LogUtils.d(TAG,"【onQueryHistoryOrdersFailure】--> ");
    }

    @Override
    public void onLogout() {
        LogUtils.d(TAG,"【onLogout】--> ");
        HashMap<String,Object> outParams = new HashMap<>();
        // Logout is reported as a success carrying type 103. The same value is sent by
        // onAccountInvalid, so the listener treats both alike.
        outParams.put("PARAMS_OAUTH_TYPE",103);
        handleOnSuccess(mChannelAccountListener,outParams);
    }

    @Override
    public void onUserUpgrade(Bundle bundle) {
        LogUtils.d(TAG,"【onUserUpgrade】--> ");
    }

    @Override
    public void onAccountInvalid() {
        LogUtils.d(TAG,"【onAccountInvalid】......");
        try {
            HashMap<String,Object> outParams = new HashMap<>();
            outParams.put("PARAMS_OAUTH_TYPE",103);
            // An invalid account is reported exactly like a logout, not as a failure.
            handleOnSuccess(mChannelAccountListener,outParams);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onShareSuccess(int shareType, String msg) {
        LogUtils.d(TAG,"【onShareSuccess】--> shareType ：" + shareType + " --msg ：" + msg);
    }

    @Override
    public void onShareFailure(int shareType, int errorCode, String errorMessage) {
        LogUtils.d(TAG,"【onShareSuccess】--> errorCode ：" + errorCode + " --msg ：" + errorMessage + " --shareType ：" + shareType);
    }

    @Override
    public void onQueryExchangeProductsSuccess(List<String> list) {

    }

    @Override
    public void onQueryExchangeProductsFailure(int errCode, String message) {

    }

    @Override
    public void onReceiveExchangeProductSuccess(String productId, String orderId, String extensionInfo) {

    }

    @Override
    public void onReceiveExchangeProductFailure(int errCode, String message) {

    }
    @Override
    // 游戏条款同意回调
    public void onGameTermsSuccess(boolean enable_nighttime_push) {
        LogUtils.d(TAG, "【onGameTermsSuccess】: " + enable_nighttime_push);
        // Acceptance is remembered for the lifetime of this object, so later login calls skip the
        // terms.
        isShowGameTerms = true;
        if (showGameTermsAction == 0) {
            // Replays the login call stored before the terms were shown. isShowGameTerms is now
            // true, so this starts the SDK login.
            login(activity, loginMap, listener);
        }
    }

    @Override
    // 游戏条款拒绝回调
    public void onGameTermsRefuse() {

        LogUtils.d(TAG,"【onGameTermsRefuse】");

        if (mActivity != null) {
            // Refusing the terms ends the process, but only when init stored an activity.
            // Otherwise the login stays pending with no callback.
            System.exit(0);
        }
    }
    @Override
    public void onGameTermsIgnore() {
        LogUtils.d(TAG, "【onGameTermsIgnore】...");
        // Treated the same as acceptance: the flag is set and the stored login is replayed.
        isShowGameTerms = true;
        if (showGameTermsAction == 0) {
            login(activity, loginMap, listener);
        }
    }
    @Override
    // 切换成功回调
    public void onSwitchAccount() {

    }
    public void notifyZone(Activity activity, AnyHashMap<String, Object> mapParams, DPSCallBackListener listener) {

        LogUtils.d(TAG, "【notifyZone】");
        // The four keys are checked in order, and the first missing one is logged and aborts the
        // call. Presence is checked, not emptiness, so an empty value still passes.
        if (!mapParams.containsKey("roleId")) {
            LogUtils.e(TAG, "createRole role_id is null !");
        } else if (!mapParams.containsKey("roleName")) {
            LogUtils.e(TAG, "createRole role_name is null !");
        } else if (!mapParams.containsKey("serverId")) {
            LogUtils.e(TAG, "createRole serverId is null !");
        } else if (!mapParams.containsKey("serverName")) {
            LogUtils.e(TAG, "createRole serverName is null !");
        } else {
            LogUtils.d(TAG, "【notifyZone】......");
            // server_name from the init config goes first, followed by the role and server values
            // from the map.
            GameSDK.getInstance().notifyZone(server_name, mapParams.getString("roleId"), mapParams.getString("roleName"),
                    mapParams.getString("serverId"), mapParams.getString("serverName"));
        }

    }

    public void  getUserInfo (HashMap<String, Object> mapParams,DPSCallBackListener listener) {

        LogUtils.d(TAG,"【getUserInfo】--> ......");
        // Result delivered by onGetUserInfoSuccess or onGetUserInfoFailure.
        userInfoListener = listener;
        try {
            GameSDK.getInstance().userInfo();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void showUserCenter(Activity activity, AnyHashMap<String, Object> mapParams, DPSCallBackListener listener){

        LogUtils.d(TAG,"【showUserCenter】--> open showUserCenter");
        GameSDK.getInstance().userCenter();

    }

    /**
     * 角色创建回调
     *
     * @param activity
     * @param mapParams
     * @param listener
     */
    public void createRole(Activity activity, AnyHashMap<String, Object> mapParams, DPSCallBackListener listener) {

        LogUtils.d(TAG, "【createRole】......");
        if (!mapParams.containsKey("roleId")) {
            LogUtils.e(TAG, "createRole role_id is null !");
        }else if (!mapParams.containsKey("roleName")) {
            LogUtils.e(TAG, "createRole role_name is null !");
        } else if (!mapParams.containsKey("serverId")) {
            LogUtils.e(TAG, "createRole serverId is null !");
        } else if (!mapParams.containsKey("serverName")) {
            LogUtils.e(TAG, "createRole serverName is null !");
        } else {
            // Role and server id are kept for showQuestionnaire. A later pay overwrites them with
            // that payment's values.
            role_id = mapParams.getString("roleId");
            serverCode = mapParams.getString("serverId");
            GameSDK.getInstance().createRole(mapParams.getString("roleId"), mapParams.getString("roleName"),
                    mapParams.getString("serverId"), mapParams.getString("serverName"));
        }
    }

    public void showCustomerService(Activity activity, AnyHashMap<String, Object> mapParams, DPSCallBackListener listener){

        LogUtils.d(TAG, "【showCustomerService】--> open showCustomerService");
        GameSDK.getInstance().customerService();

    }
    public void showNotice(Activity activity, AnyHashMap<String, Object> mapParams, DPSCallBackListener listener){

        // Only the presence of "url" is checked. The value is cast to String, so a non-String
        // value throws ClassCastException.
        if (!mapParams.containsKey("url")) {
            LogUtils.d(TAG,"【showNotice】--> url is null");
        } else {
            LogUtils.d(TAG,"【showNotice】--> open showNotice : " + mapParams.get("url"));
            GameSDK.getInstance().showNotice((String)mapParams.get("url"));
        }

    }

    public void showUserAgreement(Activity activity, AnyHashMap<String, Object> mapParams, DPSCallBackListener listener){

        LogUtils.d(TAG,"【showUserAgreement】--> open showUserAgreement");
        GameSDK.getInstance().showUserAgreement();

    }

    public void showPrivacyPolicy(Activity activity, AnyHashMap<String, Object> mapParams, DPSCallBackListener listener){

        LogUtils.d(TAG,"【showPrivacyPolicy】--> open showPrivacyPolicy");
        GameSDK.getInstance().showPrivacyPolicy();

    }

    public void showQuestionnaire(Activity activity, AnyHashMap<String, Object> mapParams, DPSCallBackListener listener){
        LogUtils.d(TAG,"【showQuestionnaire】--> open showQuestionnaire");
        // Sends the role and server last written by createRole or pay, or empty strings if neither
        // has run.
        GameSDK.getInstance().questionnaire(role_id,serverCode);
    }

    public void trackEventAf(Activity activity, AnyHashMap<String,Object> mapParams, DPSCallBackListener listener) {

        final String eventName = (String) mapParams.get(EVENTNAME);
        // jsonStrToMap never returns null: an empty string, absent key or invalid JSON all give an
        // empty map, which the size check below rejects. For example, "{\"level\":5}" becomes
        // {level="5"}.
        final HashMap<String, Object> eventValue = jsonStrToMap((String) mapParams.get(EVENTVALUE));

        if (TextUtils.isEmpty(eventName)) {
            LogUtils.e(TAG, "trackEventAf eventName is null !");
        } else if (eventValue == null) {
            LogUtils.e(TAG, "trackEventAf eventValue is null !");
        } else if (eventValue.size() == 0) {
            LogUtils.e(TAG, "trackEventAf eventValue size is 0 !");
        } else {
            LogUtils.d(TAG, "eventName : " + eventName + " eventValue  size : " + eventValue.size());
            for (Object obj : eventValue.entrySet()) {
                LogUtils.d(TAG, "eventValue --> key : " + obj);
            }
            // The tracking call is posted to the UI thread. The final locals are captured, so the
            // later call sees the values parsed here.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    GameSDK.getInstance().appsflyerTrackEvent(activity, eventName, eventValue);
                }
            });
        }
    }
    public void trackEventFb(Activity activity, AnyHashMap<String,Object> mapParams, DPSCallBackListener listener) {

        final String eventName = (String) mapParams.get(EVENTNAME);
        // Parsed like trackEventAf, so every value reaches the SDK as a String.
        final HashMap<String, Object> eventValue = jsonStrToMap((String) mapParams.get(EVENTVALUE));

        if (TextUtils.isEmpty(eventName)) {
            LogUtils.e(TAG, "trackEventFb eventName is null !");
        } else if (eventValue == null) {
            LogUtils.e(TAG, "trackEventFb eventValue is null !");
        } else if (eventValue.size() == 0) {
            LogUtils.e(TAG, "trackEventFb eventValue size is 0 !");
        } else {
            LogUtils.d(TAG, "eventName : " + eventName + " eventValue  size : " + eventValue.size());
            for (Object obj : eventValue.entrySet()) {
                LogUtils.d(TAG, "eventValue --> key : " + obj);
            }
            // Runs on the UI thread, like the other tracking call.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    GameSDK.getInstance().firebaseTrackEvent(activity, eventName, eventValue);
                }
            });
        }
    }

    public void shareTextFacebook(Activity activity, AnyHashMap<String, Object> mapParams, DPSCallBackListener listener) {
        LogUtils.d(TAG,"【ShareTextFacebook】");
        try {
            // Any exception while reading "content" or sharing is printed and swallowed. The
            // listener is never called.
            String content = mapParams.getString("content");
            GameSDK.getInstance().facebookShare(activity,content);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void shareImgFacebook (Activity activity, AnyHashMap<String, Object> mapParams, DPSCallBackListener listener) {
        LogUtils.d(TAG,"【ShareImgFacebook】");
    }

    public void shareTextTwitter (Activity activity, AnyHashMap<String, Object> mapParams, DPSCallBackListener listener) {
        LogUtils.d(TAG,"【ShareTextTwitter】");
        try {
            String content = mapParams.getString("content");
            GameSDK.getInstance().twitterShare(activity,content);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void shareTextAndImgTwitter (Activity activity, AnyHashMap<String, Object> mapParams, DPSCallBackListener listener) {
        LogUtils.d(TAG,"【ShareTextAndImgTwitter】");
        try {
            String content = mapParams.getString("content");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Its outcome arrives in onGameTermsSuccess, onGameTermsIgnore or onGameTermsRefuse.
     */
    private void showGameTerms() {
        try {
            LogUtils.d(TAG, "【showGameTerms】show");
            GameSDK.getInstance().showGameTerms();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The JSON body is converted to a map before posting. The response is reported to
     * mChannelAccountListener, which login binds before the SDK login starts.
     */
    public void getToken(JSONObject data, final int type) {
        LogUtils.d(TAG, "dpsAnysdk login = \n " + data.toString());
        VolleyRequestManager requestManager = new VolleyRequestManager();
        requestManager.post(anyBaseUrl + "/any/login/", ObjectUtils.jsonToHashMap(data), new BaseRequestCallback() {
            @Override
            public void onSuccessData(String data) {
                LogUtils.d(TAG, "dpsAnysdk login success , data = " + data);
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    String uid = jsonObject.optString("uid");
                    String token = jsonObject.optString("sdkToken");
                    int isNewUser = jsonObject.optInt("isNewUser");
                    String oid = jsonObject.optString("oid");
                    String msg = jsonObject.optString("msg");
                    // Falls back to uid when sdkToken is missing (optString gives "") or is a JSON
                    // null (optString gives "null"). For example, {"uid":"42","sdkToken":null}
                    // yields token "42".
                    if (token == null || token.equals("null") || token.isEmpty()) {
                        token = uid;
                    }
                    HashMap<String, Object> outParams = new HashMap<String, Object>();
                    outParams.put("PARAMS_OAUTH_TYPE", type);
                    outParams.put("username", uid);
                    outParams.put("uid", uid);
                    outParams.put("token", token);
                    outParams.put("isNewUser",isNewUser);
                    // Device identifiers are added to the server response itself, and the enlarged
                    // JSON is passed on whole as extension_info.
                    jsonObject.put("UniquePsuedoId",ContextUtils.getUniquePsuedoID());
                    jsonObject.put("AndroidId",ContextUtils.getAndroidID(mActivity));
                    jsonObject.put("MAC",ContextUtils.getLocalMacAddress(mActivity));
                    jsonObject.put("UDID",GameSDK.getInstance().getUDID());
                    outParams.put("extension_info",jsonObject.toString());
                    handleOnSuccess(mChannelAccountListener, outParams);
                }catch (JSONException e) {
                    e.printStackTrace();
                    // A response that is not a valid JSON object is reported as error -1 with the
                    // parser message.
                    handleOnFailure(mChannelAccountListener, -1, e.getMessage());
                }

            }

            @Override
            public void onFailureData(int errCode, String message) {
                LogUtils.d(TAG, "dpsAnysdk login Failure , errCode = " + errCode + " --message : " + message);
                // Network or server failures are forwarded with the request layer's own code and
                // message.
                handleOnFailure(mChannelAccountListener,errCode,message);
            }
        });

    }
    private HashMap<String,Object> jsonStrToMap(String jsonStr) {
        // Values are stored through getString, so numbers and booleans become strings. If parsing
        // fails, the error is logged and an empty map is returned. If it fails partway through,
        // the keys already copied are kept.
        HashMap<String,Object> mConfigs = new AnyHashMap<String,Object>();
        if (!TextUtils.isEmpty(jsonStr)) {
            try {
                JSONObject jo = new JSONObject(jsonStr);
                Iterator<?> keys = jo.keys();
                String key = null;
                while(keys.hasNext()) {
                    key = keys.next().toString();
                    mConfigs.put(key,jo.getString(key));
                }
            }catch (JSONException e) {
                LogUtils.e(e.toString());
            }
        }
        return mConfigs;
    }

    // 获取商品信息
    public void getGoogleProductInfo (final Activity activity, AnyHashMap<String,Object> mapParams, DPSCallBackListener listener) {

        LogUtils.e(TAG, "【getGoogleProductInfo】id 。。。。： " + mapParams.getString("googleProduct"));
        // Replaces any earlier listener, even when the request is then rejected for a missing key.
        googleListener = listener;
        if (!mapParams.containsKey("googleProduct")) {
            LogUtils.e(TAG, "googleProduct is null !");
        } else {
            LogUtils.e(TAG, "【getGoogleProductInfo】id ： " + mapParams.getString("googleProduct"));
            // Needs init to have created help. The result arrives in onDpsGoogleProductInfo.
            help.queryProducts(mapParams.getString("googleProduct"));
        }
    }
    // 商品信息回调
    @Override
    public void onDpsGoogleProductInfo(int state, String json) {
        if (googleListener == null) {
            LogUtils.e(TAG, "【onDpsGoogleInit】googleListener is null ");
        } else {
            LogUtils.e(TAG, "【onDpsGoogleProductInfo】state ：" + state + "  callback ：" + json);
            // State 0 reports success with cmd "getGoogleProductInfo" and the raw JSON. Any other
            // state is passed as the error code, with the JSON as the message.
            if (state == 0) {
                HashMap<String, Object> map = new HashMap<>(); // 自定义返回参数
                map.put("cmd","getGoogleProductInfo");
                map.put("googleProductInfo",json);
                googleListener.onSuccess(map);
            } else {
                HashMap<String, Object> map = new HashMap<>(); // 自定义返回参数
                googleListener.onFailure(state,json);

            }
        }
    }

    // Google 初始化回调
    @Override
    public void onDpsGoogleInit(boolean state, int googleCode, String codeMsg) {
        if (googleListener == null) {
            LogUtils.e(TAG, "【onDpsGoogleInit】googleListener is null ");
        } else {
            HashMap<String, Object> map = new HashMap<>(); // 自定义返回参数

            // googleCode and codeMsg are forwarded through onFailure regardless of state. Nothing
            // is reported until getGoogleProductInfo has stored a listener.
            googleListener.onFailure(googleCode,codeMsg);
        }
    }
}
