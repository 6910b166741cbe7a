package soltetec.anysdk.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import soltetec.anysdk.api.config.AnyConfig;
import soltetec.anysdk.api.listener.AccountCallBackLister;
import soltetec.anysdk.api.listener.ExitCallBackLister;
import soltetec.anysdk.api.listener.InitCallBackLister;
import soltetec.anysdk.api.listener.PurchaseCallBackListener;
import soltetec.anysdk.api.purchase.bean.PayParams;
import soltetec.anysdk.common.base.utils.AnyHashMap;
import soltetec.anysdk.common.base.utils.LogUtils;
import soltetec.anysdk.common.channel.Channel;
import soltetec.anysdk.common.interfaces.DPSCallBackListener;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.jar.JarEntry;

/**
 * Stand-in for the host framework's entry point, which the game's engine bridge calls. It reads
 * its settings from the assets file {@link #SETTINGS_FILE} (merchant_id, app_id, server_id,
 * server_name, app_key, anyBaseUrl and the host platform's ids any_app_id, any_sdk_id,
 * any_merchant_id), makes the channel once (the Channel subclass in {@link #CHANNEL_PACKAGE}), and
 * drives it with each new game activity. The channel's answers come back as the game's listeners:
 * an account result with PARAMS_OAUTH_TYPE 100 is account event 1000, 103 is 1006, each carrying
 * the result as JSON; pay and init results go to the pay and init listeners.
 */
public class DPSAPI {
    public static final String SETTINGS_FILE = "anysdk_config.json";
    public static final String CHANNEL_PACKAGE = "soltetec.anysdk.channel";
    public static final String PARAMS_OAUTH_TYPE = "PARAMS_OAUTH_TYPE";
    public static final int OAUTH_TYPE_LOGIN = 100;
    public static final int OAUTH_TYPE_LOGOUT = 103;
    public static final int EVENT_LOGIN = 1000;
    public static final int EVENT_LOGOUT = 1006;
    /** The failure code of init when the settings or the channel can't be had. */
    public static final int CODE_INIT_FAILED = -1;
    /** The failure code of a named command that the channel does not have or that failed. */
    public static final int CODE_NO_FUNCTION = -2;

    private static final String TAG = "DPSAPI";
    private static volatile DPSAPI instance;

    private Activity activity;
    private Channel channel;
    private DPSCallBackListener accountListener;

    public static DPSAPI getInstance() {
        if (instance == null) {
            synchronized (DPSAPI.class) {
                if (instance == null) {
                    instance = new DPSAPI();
                }
            }
        }
        return instance;
    }

    private DPSAPI() {
    }

    public void onCreate(Activity activity, Bundle savedInstanceState) {
        this.activity = activity;
    }

    public void init(Activity activity, final AccountCallBackLister accountCallBack, final InitCallBackLister initCallBack) {
        this.activity = activity;
        HashMap<String, String> sdkInfo;
        try {
            sdkInfo = readSettings(activity);
            AnyConfig.init(sdkInfo);
            if (channel == null) {
                channel = Channel.create(findChannelClass(), sdkInfo);
            }
        } catch (Exception e) {
            LogUtils.e(TAG, "init: " + e);
            initCallBack.onFailure(CODE_INIT_FAILED, String.valueOf(e.getMessage()));
            return;
        }
        accountListener = new DPSCallBackListener() {
            @Override
            public void onSuccess(HashMap<String, Object> result) {
                Object type = result == null ? null : result.get(PARAMS_OAUTH_TYPE);
                int eventType;
                if (Integer.valueOf(OAUTH_TYPE_LOGIN).equals(type)) {
                    eventType = EVENT_LOGIN;
                } else if (Integer.valueOf(OAUTH_TYPE_LOGOUT).equals(type)) {
                    eventType = EVENT_LOGOUT;
                } else {
                    LogUtils.d(TAG, "account result without an event: " + result);
                    return;
                }
                try {
                    JSONObject event = new JSONObject(result);
                    event.put("eventType", eventType);
                    accountCallBack.onAccountEventCallBack(event.toString());
                } catch (JSONException e) {
                    LogUtils.e(TAG, "account event: " + e);
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                LogUtils.e(TAG, "account failure " + code + ": " + msg);
            }
        };
        DPSCallBackListener initListener = new DPSCallBackListener() {
            @Override
            public void onSuccess(HashMap<String, Object> result) {
                initCallBack.onSuccess();
            }

            @Override
            public void onFailure(int code, String msg) {
                initCallBack.onFailure(code, msg);
            }
        };
        channel.init(activity, new HashMap<String, Object>(sdkInfo), accountListener, initListener);
    }

    public void onStart() {
    }

    public void onRestart() {
    }

    public void onResume() {
        if (channel != null) {
            channel.onResume(activity);
        }
    }

    public void onPause() {
        if (channel != null) {
            channel.onPause(activity);
        }
    }

    public void onStop() {
    }

    public void onDestroy() {
        if (channel != null) {
            channel.onDestroy(activity);
        }
    }

    public void onNewIntent(Intent intent) {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    public void onRestoreInstanceState(Bundle savedInstanceState) {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onConfigurationChanged(Configuration newConfig) {
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    public String getChannelID() {
        return channel.getChannelID();
    }

    public int getGameId() {
        return channel.getGameId();
    }

    public void login(HashMap<String, Object> mapParams) {
        channel.login(activity, mapParams, accountListener);
    }

    public void logout() {
        channel.logout(activity, accountListener);
    }

    public void exit(final ExitCallBackLister listener) {
        channel.exit(activity, new DPSCallBackListener() {
            @Override
            public void onSuccess(HashMap<String, Object> result) {
                listener.onExitDialogSuccess();
            }

            @Override
            public void onFailure(int code, String msg) {
                listener.onExitDialogCancel();
            }
        });
    }

    /**
     * Hands the channel the purchase as its map: the PayParams under "payParams", the product,
     * trade number and notify URL, and as extensionInfo the game and merchant ids as JSON.
     */
    public void pay(PayParams payParams, final PurchaseCallBackListener listener) {
        HashMap<String, Object> mapParams = new HashMap<>();
        mapParams.put("payParams", payParams);
        mapParams.put("productId", payParams.getProductId());
        mapParams.put("tradeNo", payParams.getTradeNo());
        mapParams.put("notifyUrl", payParams.getNotifyUrl());
        JSONObject extensionInfo = new JSONObject();
        try {
            extensionInfo.put("gameId", payParams.getAppId());
            extensionInfo.put("merchantId", payParams.getMerchantId());
        } catch (JSONException e) {
            LogUtils.e(TAG, "pay: " + e);
        }
        mapParams.put("extensionInfo", extensionInfo.toString());
        channel.pay(activity, mapParams, new DPSCallBackListener() {
            @Override
            public void onSuccess(HashMap<String, Object> result) {
                listener.onSuccess();
            }

            @Override
            public void onFailure(int code, String msg) {
                listener.onFailure(code, msg);
            }
        });
    }

    /**
     * Runs the channel's public method named cmd in the form the channel declares it, handing each
     * parameter the stored activity, the map or the listener by its type; a channel without that
     * method, or a method that throws, answers the listener with {@link #CODE_NO_FUNCTION}.
     */
    public void exturnFunction(String cmd, AnyHashMap<String, Object> mapParams, DPSCallBackListener listener) {
        try {
            Method function = null;
            for (Method method : channel.getClass().getMethods()) {
                if (method.getName().equals(cmd)) {
                    function = method;
                }
            }
            if (function == null) {
                throw new NoSuchMethodException(cmd);
            }
            Class<?>[] types = function.getParameterTypes();
            Object[] args = new Object[types.length];
            for (int i = 0; i < types.length; i++) {
                args[i] = types[i] == Activity.class ? activity : types[i] == DPSCallBackListener.class ? listener : mapParams;
            }
            function.invoke(channel, args);
        } catch (NoSuchMethodException | IllegalAccessException e) {
            LogUtils.e(TAG, "exturnFunction " + cmd + ": " + e);
            listener.onFailure(CODE_NO_FUNCTION, "no function " + cmd);
        } catch (InvocationTargetException e) {
            LogUtils.e(TAG, "exturnFunction " + cmd + ": " + e.getCause());
            listener.onFailure(CODE_NO_FUNCTION, String.valueOf(e.getCause()));
        }
    }

    private static HashMap<String, String> readSettings(Context context) throws IOException, JSONException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (InputStream in = context.getAssets().open(SETTINGS_FILE)) {
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                bytes.write(buffer, 0, n);
            }
        }
        JSONObject json = new JSONObject(new String(bytes.toByteArray(), StandardCharsets.UTF_8));
        HashMap<String, String> settings = new HashMap<>();
        Iterator<String> keys = json.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            settings.put(key, json.getString(key));
        }
        return settings;
    }

    /** The one concrete Channel subclass among the classes of {@link #CHANNEL_PACKAGE}. */
    @SuppressWarnings("unchecked")
    private static Class<? extends Channel> findChannelClass() throws IOException, URISyntaxException, ClassNotFoundException {
        ClassLoader loader = DPSAPI.class.getClassLoader();
        String folder = CHANNEL_PACKAGE.replace('.', '/');
        List<String> names = new ArrayList<>();
        for (URL url : Collections.list(loader.getResources(folder))) {
            if ("file".equals(url.getProtocol())) {
                String[] files = new File(url.toURI()).list();
                if (files != null) {
                    Collections.addAll(names, files);
                }
            } else if ("jar".equals(url.getProtocol())) {
                Enumeration<JarEntry> entries = ((JarURLConnection) url.openConnection()).getJarFile().entries();
                while (entries.hasMoreElements()) {
                    String entry = entries.nextElement().getName();
                    if (entry.startsWith(folder + "/") && entry.indexOf('/', folder.length() + 1) < 0) {
                        names.add(entry.substring(folder.length() + 1));
                    }
                }
            }
        }
        for (String name : names) {
            if (!name.endsWith(".class") || name.contains("$")) {
                continue;
            }
            Class<?> type = Class.forName(CHANNEL_PACKAGE + "." + name.substring(0, name.length() - ".class".length()), false, loader);
            if (Channel.class.isAssignableFrom(type) && !Modifier.isAbstract(type.getModifiers())) {
                return (Class<? extends Channel>) type;
            }
        }
        throw new ClassNotFoundException("no Channel subclass in " + CHANNEL_PACKAGE);
    }
}
