/*
 * Process-wide singleton that maps names to DataCallbacks. registerCallback stores them, and the
 * one Callback from getCallback looks up the name and calls the match with the bundle. The map is
 * guarded by synchronizing on itself.
 */
package com.base.commonlib.callback;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

/**
 * 按名字注册与分发的进程内回调
 */
public class CallbackManager {

    /**
     * Volatile so the double-checked lazy creation in getInstance publishes a fully built instance
     * to other threads.
     */
    private static volatile CallbackManager mInstance;

    private final Map<String, DataCallback> callbacks = new HashMap<>();

    private final Callback callback = new Callback() {
        @Override
        public void callback(String name, Bundle data) {
            DataCallback dataCallback;
            synchronized (callbacks) {
                // Only the lookup holds the lock; the callback runs outside it, so it can register
                // other callbacks and does not block other threads meanwhile.
                dataCallback = callbacks.get(name);
            }
            // Runs on the caller's thread; a name with no registration is ignored.
            if (dataCallback != null) {
                dataCallback.callback(data);
            }
        }
    };

    public static CallbackManager getInstance() {
        if (mInstance == null) {
            synchronized (CallbackManager.class) {
                if (mInstance == null) {
                    mInstance = new CallbackManager();
                }
            }
        }
        return mInstance;
    }

    private CallbackManager() {
    }

    /**
     * One callback per name: a new registration replaces the old one.
     */
    public void registerCallback(String name, DataCallback dataCallback) {
        synchronized (callbacks) {
            // Registering null for a name makes later dispatches for that name be ignored.
            callbacks.put(name, dataCallback);
        }
    }

    public Callback getCallback() {
        return callback;
    }

    public interface Callback {
        void callback(String name, Bundle data);
    }

    public interface DataCallback {
        void callback(Bundle data);
    }
}
