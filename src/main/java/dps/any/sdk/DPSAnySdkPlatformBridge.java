/*
 * Connects a native game engine to the DPSAPI SDK through static methods and JNI. Native code
 * calls the public static methods, which forward login, logout, payment and named commands to
 * DPSAPI on the Activity's UI thread. SDK results return through the handle* helpers, which queue
 * native callbacks onto the GLSurfaceView's render thread. onCreate must run first because it
 * stores mActivity and mView, which most other methods use, and registers the account and init
 * listeners. A screen capture result is handed over through mScreenCaptureBitmap and a notifyAll
 * on mLock.
 */
package dps.any.sdk;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.util.Log;

import soltetec.anysdk.api.DPSAPI;
import soltetec.anysdk.api.listener.AccountCallBackLister;
import soltetec.anysdk.api.listener.ExitCallBackLister;
import soltetec.anysdk.api.listener.InitCallBackLister;
import soltetec.anysdk.api.listener.PurchaseCallBackListener;
import soltetec.anysdk.api.purchase.bean.PayParams;
import soltetec.anysdk.common.base.utils.AnyHashMap;
import soltetec.anysdk.common.base.utils.LogUtils;
import soltetec.anysdk.common.interfaces.DPSCallBackListener;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * C++ 和 java 层桥接
 *
 */
public class DPSAnySdkPlatformBridge {
    private static final String TAG = "DPSAnySdkPlatformBridge";
    /**
     * Set only in onCreate; every call into DPSAPI that needs the UI thread goes through its
     * runOnUiThread.
     */
    public static Activity mActivity;
    /**
     * Set only in onCreate; the handle* methods use its queueEvent so native callbacks run on the
     * GL rendering thread instead of the SDK's thread.
     */
    public static GLSurfaceView mView;
    /**
     * Written by captureScreenSucceed, which then calls notifyAll on mLock so threads waiting on
     * that monitor can pick up the decoded bitmap.
     */
    public static Bitmap mScreenCaptureBitmap = null;
    public static Object mLock = new Object();
    private static String appkey = "YOUR_APP_KEY";


    public static void onCreate(Bundle savedInstanceState, Activity activity, Intent intent, GLSurfaceView view) {

        // DPSAPI receives the Activity and saved state through onCreate before init is called
        // below.
        DPSAPI.getInstance().onCreate(activity, savedInstanceState);


        mActivity = activity;
        mView = view;

        // The account listener gets each event as a JSON string; the init listener reports whether
        // SDK setup succeeded.
        DPSAPI.getInstance().init(mActivity, new AccountCallBackLister() {
            @Override
            public void onAccountEventCallBack(String bundle) {
                try {
                    JSONObject jo = new JSONObject(bundle);
                    int eventType;
                    // A bundle without an integer eventType throws here; the catch below prints
                    // the trace and the event is dropped.
                    eventType = jo.getInt("eventType");
                    // Only 1000 and 1006 reach native code; 1003 and any other code are ignored.
                    // For 1000 the whole bundle string is passed on unchanged as the login data.
                    switch (eventType) {
                        //登录成功返回
                        case 1000:
                            DPSAnySdkPlatformBridge.handleNativeOnLoginSuccess(bundle);
                            break;
                        //添加成功返回
                        case 1003:
                            break;

                        //注销账号返回
                        case 1006:
                            DPSAnySdkPlatformBridge.handleNativeOnLogoutSuccess();
                            break;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, new InitCallBackLister() {
            @Override
            public void onSuccess() {
                // Init success is forwarded to native code on the GL thread; an init failure is
                // not forwarded.
                hanleNativeOnSdkInitSuccess();
            }

            @Override
            public void onFailure(int code, String msg) {
            }
        });
    }

    /**
     * This and the following lifecycle methods forward to the DPSAPI method of the same name and
     * add no logic, so DPSAPI sees exactly the call order the host Activity produces.
     */
    public static void onStart() {

        DPSAPI.getInstance().onStart();
    }

    public static void onRestart() {

        DPSAPI.getInstance().onRestart();
    }

    public static void onPause() {

        DPSAPI.getInstance().onPause();
    }

    public static void onResume() {


        DPSAPI.getInstance().onResume();

    }

    public static void onStop() {

        DPSAPI.getInstance().onStop();
    }

    public static void onDestroy() {

        DPSAPI.getInstance().onDestroy();
    }

    public static void onNewIntent(Intent intent) {

        DPSAPI.getInstance().onNewIntent(intent);
    }

    public static void onSaveInstanceState(Bundle outState) {

        DPSAPI.getInstance().onSaveInstanceState(outState);
    }

    public static void onRestoreInstanceState(Bundle savedInstanceState) {

        DPSAPI.getInstance().onRestoreInstanceState(savedInstanceState);
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent data) {
        DPSAPI.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    public static void onConfigurationChanged(Configuration newConfig) {
        DPSAPI.getInstance().onConfigurationChanged(newConfig);
    }

    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        DPSAPI.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Unlike the handle* methods, this calls native code directly on the calling thread instead of
     * queueing it on the GL thread; the result is delivered through the native callback, not
     * returned.
     */
    public static void getChannelID() {
        final String channelId = DPSAPI.getInstance().getChannelID();
        nativeOnGetChannelID(channelId);
    }

    public static void getGameId() {
        // Whatever type getGameId returns is turned into text with String.valueOf before being
        // passed to native code.
        final String gameId = String.valueOf(DPSAPI.getInstance().getGameId());
        nativeOnGetGameId(gameId);
    }

    /**
     * Asks DPSAPI to run its exit flow; onExit delegates here.
     */
    public static void onClickBack() {
        DPSAPI.getInstance().exit(new ExitCallBackLister() {
            @Override
            public void onExitDialogSuccess() {
            }

            @Override
            public void onExitDialogCancel() {

            }

            @Override
            public void onNotExitDialog() {
            }
        });
    }

    /**
     * Flattens one level of a JSON object into an AnyHashMap with every value stored as text, for
     * use as runCommandAPI parameters.
     */
    public static AnyHashMap<String, Object> jsonStrToMap(String jsonStr) {
        Log.d("DPSJNI", "【jsonStrToMap】jsonStr :  " + jsonStr);
        AnyHashMap<String, Object> map = new AnyHashMap<String, Object>();
        // A null or empty string skips parsing and yields an empty map, so callers always get a
        // non-null map.
        if (jsonStr == null || jsonStr.isEmpty()) {
            return map;
        }
        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            Iterator<String> keys = jsonObject.keys();
            while (keys.hasNext()) {
                String next = keys.next();
                // getString also accepts non-string values and returns their text, so {"level":5}
                // stores "level" -> "5", and a nested object is stored as its JSON text.
                String text = jsonObject.getString(next);
                map.put(next, text);
            }
        } catch (JSONException e) {
            LogUtils.e(e.toString());
        }
        return map;
    }

    /**
     * The try block catches what queueEvent throws, for example a NullPointerException when
     * onCreate has not yet set mView; the event is then dropped after printing the trace. The
     * handle* methods below follow the same pattern.
     */
    private static void hanleNativeOnSdkInitSuccess() {
        try {
            mView.queueEvent(new Runnable() {
                @Override
                public void run() {
                    nativeOnSdkInitSuccess();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The JSON bundle of account event 1000 arrives here and is passed to nativeOnLoginSuccess as
     * its token argument.
     */
    private static void handleNativeOnLoginSuccess(final String jsonString) {
        try {
            mView.queueEvent(new Runnable() {
                @Override
                public void run() {
                    nativeOnLoginSuccess(jsonString);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void handleNativeOnLogoutSuccess() {
        try {
            mView.queueEvent(new Runnable() {
                @Override
                public void run() {
                    nativeOnLogoutSuccess();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void handleNativeOnSwitchAccountSuccess(final String token, final String gid, final String pid) {
        try {
            mView.queueEvent(new Runnable() {
                @Override
                public void run() {
                    nativeOnSwitchAccountSuccess(token, gid, pid);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void handleNativeOnLoginFailture(final int errorCode) {
        try {
            mView.queueEvent(new Runnable() {
                @Override
                public void run() {
                    nativeOnLoginFailture(errorCode);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void handleNativeOnSwitchAccountFailture(final int errorCode) {
        try {
            mView.queueEvent(new Runnable() {
                @Override
                public void run() {
                    nativeOnSwitchAccountFailture(errorCode);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void handleNativeOnCustomSwitchAccountSuccess(final String token, final String gid, final String pid) {
        try {
            mView.queueEvent(new Runnable() {
                @Override
                public void run() {
                    nativeOnCustomSwitchAccountSuccess(token, gid, pid);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void handleNativeOnCustomSwitchAccountFailture(final int errorCode) {
        try {
            mView.queueEvent(new Runnable() {
                @Override
                public void run() {
                    nativeOnCustomSwitchAccountFailture(errorCode);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called from the pay listener's onSuccess; the matching failure helper below passes the SDK's
     * error code to native code.
     */
    private static void handleNativeOnPayOffSuccess() {
        try {
            mView.queueEvent(new Runnable() {
                @Override
                public void run() {
                    nativeOnPayOffSuccess();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static void handleNativeOnPayOffFailture(final int errorCode) {
        try {
            mView.queueEvent(new Runnable() {
                @Override
                public void run() {
                    nativeOnPayOffFailture(errorCode);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void login() {
        // mActivity is dereferenced outside any try block, so calling login before onCreate throws
        // on the caller's thread.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // login is given a null argument.
                DPSAPI.getInstance().login(null);
            }
        });
    }

    public static void switchAccount() {
    }

    /**
     * The result comes back through the account listener as event 1006, which triggers
     * nativeOnLogoutSuccess.
     */
    public static void logOut() {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                DPSAPI.getInstance().logout();
            }
        });

    }

    public static void onExit() {
        onClickBack();
    }

    /**
     * Expects a JSON object with every key read below; the DPSAPI pay call is made on the UI
     * thread.
     */
    public static void payOff(final String json) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    // A missing key, or a pay_time or pay_money that is not a number, throws
                    // inside this try block; the catch at the end prints it, so pay is never
                    // called and native code gets neither a success nor a failure callback.
                    JSONObject jsonObject = new JSONObject(json);
                    PayParams payParams = new PayParams();
                    payParams.setRoleId(jsonObject.getString("roleID"));
                    payParams.setSign(jsonObject.getString("sign"));
                    payParams.setRoleId(jsonObject.getString("roleID"));
                    payParams.setRoleLevel(jsonObject.getString("roleLevel"));
                    payParams.setAppId(jsonObject.getString("appId"));
                    // 时间戳
                    payParams.setPayTime(jsonObject.getInt("pay_time"));
                    payParams.setPayMoney(jsonObject.getInt("pay_money"));
                    payParams.setServerId(jsonObject.getString("serverID"));
                    payParams.setProductId(jsonObject.getString("productID"));
                    payParams.setRoleName(jsonObject.getString("roleName"));
                    payParams.setProductDesc(jsonObject.getString("productDesc"));
                    payParams.setUid(jsonObject.getString("uid"));
                    // 回调地址
                    payParams.setNotifyUrl(jsonObject.getString("payNotify"));
                    payParams.setMerchantId(jsonObject.getString("merchantId"));
                    // 产品名称
                    payParams.setProductName(jsonObject.getString("productName"));
                    // 服务器名
                    payParams.setServerName(jsonObject.getString("serverName"));
                    // 支付交易号
                    payParams.setTradeNo(jsonObject.getString("trade_no"));

                    // Only onSuccess and onFailure reach native code, through the GL-thread
                    // helpers; cancel, complete and order-id events are only logged.
                    DPSAPI.getInstance().pay(payParams, new PurchaseCallBackListener() {
                        @Override
                        public void onCancel() {
                            LogUtils.d(TAG, "支付取消\n:\n错误:\n");
                        }

                        @Override
                        public void onComplete() {
                            LogUtils.d(TAG, "支付完成\n");
                        }

                        @Override
                        public void onFailure(int code, String msg) {
                            handleNativeOnPayOffFailture(code);
                        }

                        @Override
                        public void onOrderId(String orderIdStr) {
                            LogUtils.d(TAG, orderIdStr);
                        }

                        @Override
                        public void onSuccess() {
                            handleNativeOnPayOffSuccess();
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Like most command wrappers below, this converts the JSON parameters with jsonStrToMap, sends
     * a named command through runCommandAPI and discards the listener's result.
     */
    public static void trackEventAf(String params) {
        runCommandAPI("trackEventAf", jsonStrToMap(params), new DPSCallBackListener() {
            @Override
            public void onSuccess(HashMap<String, Object> hashMap) {
            }

            @Override
            public void onFailure(int i, String s) {
            }
        });
    }

    public static void trackEventFb(String params) {
        runCommandAPI("trackEventFb", jsonStrToMap(params), new DPSCallBackListener() {
            @Override
            public void onSuccess(HashMap<String, Object> hashMap) {
            }

            @Override
            public void onFailure(int i, String s) {
            }
        });
    }

    public static void createRole(String params) {
        runCommandAPI("createRole", jsonStrToMap(params), new DPSCallBackListener() {
            @Override
            public void onSuccess(HashMap<String, Object> hashMap) {
            }

            @Override
            public void onFailure(int i, String s) {
            }
        });
    }

    public static void showCustomerService() {
        // Commands without parameters pass null instead of an empty map, and runCommandAPI
        // forwards that null unchanged.
        runCommandAPI("showCustomerService", null, new DPSCallBackListener() {
            @Override
            public void onSuccess(HashMap<String, Object> hashMap) {
            }

            @Override
            public void onFailure(int i, String s) {
            }
        });
    }

    public static void requestSkuDetails(String params) {
        // The command name sent is getGoogleProductInfo, not the name of this method; failures are
        // only logged and not passed to native code.
        runCommandAPI("getGoogleProductInfo", jsonStrToMap(params), new DPSCallBackListener() {
            @Override
            public void onFailure(int code, String msg) {
                Log.d("DPSJNI", "【getGoogleProductInfo】<onFailure>" + " code : " + code + " msg : " + msg);
            }

            @Override
            public void onSuccess(HashMap<String, Object> map) {
                Log.d("DPSJNI", "【getGoogleProductInfo】<onSuccess>");
                // A success result without the googleProductInfo key is logged and not forwarded.
                if (!map.containsKey("googleProductInfo")) {
                    LogUtils.e("DPSAnySdkPlatformBridge", "googleProductInfo is null !");
                    return;
                }
                try {
                    // The value must be a String; a ClassCastException from the cast is caught
                    // below. This native call runs on the listener's thread directly, not through
                    // queueEvent.
                    nativeRequestSkuDetailsSuccess((String) map.get("googleProductInfo"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public static void notifyZone(String params) {
        runCommandAPI("notifyZone", jsonStrToMap(params), new DPSCallBackListener() {
            @Override
            public void onSuccess(HashMap<String, Object> hashMap) {
            }

            @Override
            public void onFailure(int i, String s) {
            }
        });
    }

    public static void shareTextFacebook(String params) {
        runCommandAPI("shareTextFacebook", jsonStrToMap(params), new DPSCallBackListener() {
            @Override
            public void onSuccess(HashMap<String, Object> hashMap) {
            }

            @Override
            public void onFailure(int i, String s) {
            }
        });
    }

    /**
     * Central path for named SDK commands: cmd selects the DPSAPI function and the map carries its
     * parameters. Unlike login, the try block catches a NullPointerException thrown when mActivity
     * is still null.
     */
    public static void runCommandAPI(final String cmd, final AnyHashMap<String, Object> mapParams, final DPSCallBackListener listener) {
        Log.d("DPSJNI", "【runCommandAPI】--> " + cmd);
        try {
            mActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    DPSAPI.getInstance().exturnFunction(cmd, mapParams, listener);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void showPrivacyPolicy() {
        // The show* wrappers that follow send a command with no parameters and ignore its result.
        runCommandAPI("showPrivacyPolicy", null, new DPSCallBackListener() {
            @Override
            public void onSuccess(HashMap<String, Object> hashMap) {

            }

            @Override
            public void onFailure(int i, String s) {

            }
        });
    }

    public static void showUserAgreement() {
        runCommandAPI("showUserAgreement", null, new DPSCallBackListener() {
            @Override
            public void onSuccess(HashMap<String, Object> hashMap) {

            }

            @Override
            public void onFailure(int i, String s) {

            }
        });
    }

    public static void showUserCenter() {
        runCommandAPI("showUserCenter", null, new DPSCallBackListener() {
            @Override
            public void onSuccess(HashMap<String, Object> hashMap) {

            }

            @Override
            public void onFailure(int i, String s) {

            }
        });
    }

    public static void showQuestionnaire() {
        runCommandAPI("showQuestionnaire", null, new DPSCallBackListener() {
            @Override
            public void onSuccess(HashMap<String, Object> hashMap) {

            }

            @Override
            public void onFailure(int i, String s) {

            }
        });
    }

    public static void shareTextAndImgTwitter(String params) {
        runCommandAPI("shareTextAndImgTwitter", jsonStrToMap(params), new DPSCallBackListener() {
            @Override
            public void onSuccess(HashMap<String, Object> hashMap) {

            }

            @Override
            public void onFailure(int i, String s) {

            }
        });
    }

    public static void shareImgFacebook(String params) {
        runCommandAPI("shareImgFacebook", jsonStrToMap(params), new DPSCallBackListener() {
            @Override
            public void onSuccess(HashMap<String, Object> hashMap) {

            }

            @Override
            public void onFailure(int i, String s) {

            }
        });
    }

    public static void shareTextTwitter(String params) {
        runCommandAPI("shareTextTwitter", jsonStrToMap(params), new DPSCallBackListener() {
            @Override
            public void onSuccess(HashMap<String, Object> hashMap) {

            }

            @Override
            public void onFailure(int i, String s) {

            }
        });
    }


    /**
     * Native callbacks implemented in the engine's JNI library; calls from this class go through
     * the handle* helpers on the GL thread, except the channel id, game id and SKU details
     * callbacks, which are called directly.
     */
    private static native void nativeOnSdkInitSuccess();

    private static native void nativeOnLoginSuccess(String token);

    private static native void nativeOnLogoutSuccess();

    private static native void nativeOnSwitchAccountSuccess(String token, String gid, String pid);

    private static native void nativeOnLoginFailture(int errorCode);

    private static native void nativeOnSwitchAccountFailture(int errorCode);

    private static native void nativeOnCustomSwitchAccountSuccess(String token, String gid, String pid);

    private static native void nativeOnCustomSwitchAccountFailture(int errorCode);

    private static native void nativeOnPayOffSuccess();

    private static native void nativeOnPayOffFailture(int errorCode);

    private static native void nativeRequestSkuDetailsSuccess(String skuString);

    private static native void nativeRequestSkuDetailsFailture(String skuString);

    private static native void nativeCaptureScreen();

    private static native void nativeOnGetChannelID(String channelID);

    private static native void nativeOnGetGameId(String gameId);

    /**
     * Receives the path of a captured screen image and publishes it as a decoded Bitmap.
     */
    public static void captureScreenSucceed(String outputFile) {
        Log.d("outputFile", outputFile);
        FileInputStream is = null;
        try {
            is = new FileInputStream(outputFile);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        // BitmapFactory.decodeStream returns null for data it cannot decode, and that null is
        // stored as the capture result.
        mScreenCaptureBitmap = BitmapFactory.decodeStream(is);
        // notifyAll must be called while holding mLock; the bitmap is stored before this block, so
        // threads woken from mLock.wait can read it.
        synchronized (mLock) {
            mLock.notifyAll();
        }
    }
}
