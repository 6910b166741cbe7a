/*
 * Fetches the agreement configuration for region "3" and uses the reply to decide which screen the
 * login flow opens next. On success it compares the server's agreement_version with the version
 * this user last accepted, which is stored locally as a JSON list keyed by uid. It opens the
 * agreement page when the state requires it and the versions differ; otherwise tourists not coming
 * from sdcard may go to the tourist upgrade screen, and everyone else goes to the welcome page. On
 * failure it logs and reports the error, then opens the welcome page. Every route first finishes
 * all open activities.
 */
package com.gs.android.base.model;

import android.app.Activity;
import android.text.TextUtils;

import com.base.router.launcher.Router;
import com.gs.android.base.net.Host;
import com.gs.android.base.net.NetworkUtil;
import com.gs.android.base.net.ParamsBuilder;
import com.gs.android.base.net.model.BasicHttpCallback;
import com.gs.android.base.utils.ActivityManager;
import com.gs.android.base.utils.LogUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;
import java.util.Map;

public class AgreementTask {

    private static String TAG = AgreementTask.class.getSimpleName();

    /**
     * isTourist and sdcard only matter after the agreement checks; sdcard is also forwarded to the
     * agreement page as an extra.
     */
    public static void check(final Activity context, final boolean isTourist, final boolean sdcard) {

        NetworkUtil.execute(Host.contractsConfigHost, "/gapi/client/config",
                ParamsBuilder.builder().newParam("region", "3").build(),
                new BasicHttpCallback(context) {
                    @Override
                    public void onRequestSuccess(Map<String, Object> data) {
                        if (data == null) {
                            //没有配置数据，直接进入欢迎页
                            ActivityManager.getInstance().finishAllActivity();
                            Router.getInstance()
                                    .build("/loginMenu/WelcomeActivity")
                                    .navigation();
                        } else {
                            // Numbers in the reply map arrive as Double, so the state is cast here
                            // and later narrowed with intValue. A missing state defaults to 1,
                            // which means the agreement check applies.
                            Double double_show_agreement_state = (Double) data.get("show_agreement_state");
                            String agreement_version = (String) data.get("agreement_version");
                            String config_url = (String) data.get("config_url");

                            int show_agreement_state = 1;

                            if (double_show_agreement_state != null) {
                                show_agreement_state = double_show_agreement_state.intValue();
                            }
                            LogUtils.d(TAG, "show_agreement_state=" + show_agreement_state);
                            LogUtils.d(TAG, "agreement_version=" + agreement_version);
                            String local_agreement_version = null;

                            // local_agreement_version stays null when nothing is stored, the list
                            // is null, or no entry matches the current user's uid; the first
                            // matching entry wins.
                            SimpleDataModel simpleDataModel = new SimpleDataModel(context);
                            String json = simpleDataModel.getAgreementData();

                            if (!TextUtils.isEmpty(json)) {
                                List<AgreementReadModel> list = new Gson().fromJson(json,
                                        new TypeToken<List<AgreementReadModel>>() {
                                        }.getType());

                                if (list != null) {
                                    //遍历所有的用户的协议版本，找到当前登录用户
                                    User user = UserModel.getInstance().getUser();
                                    for (AgreementReadModel item : list) {
                                        // Requires a logged-in user, since the result of getUser()
                                        // is dereferenced directly.
                                        if (user.getUid().equals(item.getUid())) {
                                            local_agreement_version = item.getAgreement_version();
                                            break;
                                        }
                                    }
                                }
                            }
                            LogUtils.d(TAG, "local_agreement_version=" + local_agreement_version);
                            // type "1" marks a first acceptance: the state is 1 and this user has
                            // no stored version.
                            if (show_agreement_state == 1 && TextUtils.isEmpty(local_agreement_version)) {
                                ActivityManager.getInstance().finishAllActivity();
                                Router.getInstance().build("/web/AgreementActivity")
                                        .withBoolean("sdcard", sdcard)
                                        .withString("type", "1")
                                        .withString("agreement_version", agreement_version)
                                        .withString("url", config_url)
                                        .navigation();
                            } else if (show_agreement_state == 1 && !TextUtils.equals(agreement_version, local_agreement_version)) {
                                ActivityManager.getInstance().finishAllActivity();
                                Router.getInstance().build("/web/AgreementActivity")
                                        .withBoolean("sdcard", sdcard)
                                        .withString("type", "2")
                                        .withString("agreement_version", agreement_version)
                                        .withString("url", config_url)
                                        .navigation();
                            } else if (isTourist && !sdcard) {
                                //游客
                                TouristLoginModel touristLoginModel = new TouristLoginModel(GameModel.getApplicationContext());
                                boolean shouldShowTouristUpgrade = touristLoginModel.shouldShowTouristUpgrade();
                                if (shouldShowTouristUpgrade) {
                                    LogUtils.d(TAG, "shouldShowTouristUpgrade:true");
                                    ActivityManager.getInstance().finishAllActivity();
                                    Router.getInstance()
                                            .build("/touristLogin/TouristSecondLoginActivity")
                                            .navigation();
                                } else {
                                    LogUtils.d(TAG, "shouldShowTouristUpgrade:false");
                                    //跳转欢迎页
                                    ActivityManager.getInstance().finishAllActivity();
                                    Router.getInstance()
                                            .build("/loginMenu/WelcomeActivity")
                                            .navigation();
                                }
                            } else {
                                //直接进入欢迎页
                                ActivityManager.getInstance().finishAllActivity();
                                Router.getInstance()
                                        .build("/loginMenu/WelcomeActivity")
                                        .navigation();
                            }
                        }
                    }

                    @Override
                    public void onRequestFailed(int code, String message) {
                        // Every failure is logged and reported through CollectionApi with action
                        // "agreement" and success false before any navigation.
                        LogUtils.d(TAG, "onRequestFailed:code=" + code + ",message=" + message);
                        CollectionApi.simpleLogWithAction("agreement",false, code, message);
                        if ("jp".equals("xm")) {

                            ActivityManager.getInstance().finishAllActivity();
                            String url = Host.loginContractHost + "/userAgreement.html";

                            Router.getInstance().build("/web/AgreementActivity")
                                    .withBoolean("sdcard", sdcard)
                                    .withString("type", "1")
                                    .withString("url", url)
                                    .navigation();
                        } else {
                            //请求失败，直接进入欢迎页
                            ActivityManager.getInstance().finishAllActivity();
                            Router.getInstance()
                                    .build("/loginMenu/WelcomeActivity")
                                    .navigation();
                        }
                    }
                });
    }
}
