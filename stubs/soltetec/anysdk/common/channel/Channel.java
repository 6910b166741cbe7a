package soltetec.anysdk.common.channel;

import android.app.Activity;

import soltetec.anysdk.common.interfaces.DPSCallBackListener;

import java.util.HashMap;

/**
 * Stand-in for the host framework's channel base class. The host makes one channel per process
 * (see {@link #create}), hands it its settings, and drives it with the game's activity; the
 * channel answers through the listeners it is given, by {@link #handleOnSuccess} and
 * {@link #handleOnFailure}.
 */
public abstract class Channel {

    /**
     * Makes the channel of the given class and hands it its settings (merchant_id, app_id,
     * server_id, server_name, app_key, anyBaseUrl) before anything else reaches it.
     */
    public static Channel create(Class<? extends Channel> type, HashMap<String, String> sdkInfo) throws ReflectiveOperationException {
        Channel channel = type.getDeclaredConstructor().newInstance();
        channel.initChannel(sdkInfo);
        return channel;
    }

    protected abstract void initChannel(HashMap<String, String> sdkInfo);

    public abstract String getChannelID();

    public abstract int getGameId();

    public abstract boolean isSupport(int funcType);

    public abstract void init(Activity activity, HashMap<String, Object> appInfo,
                              DPSCallBackListener globalListener, DPSCallBackListener initListener);

    public abstract void login(Activity activity, HashMap<String, Object> mapParams, DPSCallBackListener listener);

    public abstract void showBindPhone(Activity activity);

    public abstract void switchAccount(Activity activity, DPSCallBackListener listener);

    public abstract void logout(Activity activity, DPSCallBackListener listener);

    public abstract void exit(Activity activity, DPSCallBackListener listener);

    public abstract void pay(Activity activity, HashMap<String, Object> mapParams, DPSCallBackListener listener);

    public abstract void checkRealNameAuth(Activity activity, DPSCallBackListener listener);

    public abstract void initEnter(Activity activity, HashMap<String, Object> mapParams);

    public void onResume(Activity activity) {
    }

    public void onPause(Activity activity) {
    }

    public void onDestroy(Activity activity) {
    }

    /** Answers a listener with a result; a listener that was never set (null) is skipped. */
    protected void handleOnSuccess(DPSCallBackListener listener, HashMap<String, Object> result) {
        if (listener != null) {
            listener.onSuccess(result);
        }
    }

    /** Answers a listener with a failure; a listener that was never set (null) is skipped. */
    protected void handleOnFailure(DPSCallBackListener listener, int code, String msg) {
        if (listener != null) {
            listener.onFailure(code, msg);
        }
    }
}
