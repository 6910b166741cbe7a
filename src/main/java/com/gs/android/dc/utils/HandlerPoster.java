package com.gs.android.dc.utils;

import android.os.Handler;
import android.os.Looper;

/**
 * Posts a callback to a handler; with no handler it goes to the main thread.
 */
public class HandlerPoster {
    private static volatile HandlerPoster instance = null;

    private HandlerPoster() {
    }

    public static HandlerPoster getInstance() {
        if (null == instance) {
            synchronized (HandlerPoster.class) {
                if (null == instance) {
                    instance = new HandlerPoster();
                }
            }
        }
        return instance;
    }

    /**
     * With a null handler, a new main-looper Handler is made for each post. This works from any
     * thread.
     */
    public void post(Handler handler, Runnable runnable) {
        if (null == handler) {
            handler = new Handler(Looper.getMainLooper());
        }
        handler.post(runnable);
    }
}
