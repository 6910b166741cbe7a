package com.kakao.auth;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.kakao.kakaostory.KakaoStoryService;
import com.kakao.util.exception.KakaoException;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the Kakao SDK's Session: Kakao sign-in. Nobody signs in unless a test says so:
 * opening a session fails as cancelled unless {@link #setAccount(String)} named the user who signs
 * in. The callbacks are told on the main looper. Test-only controls: setAccount, reset.
 */
public class Session {
    private static final Session current = new Session();
    private static String accountId;

    private final List<ISessionCallback> callbacks = new ArrayList<>();
    private boolean opened;

    private Session() {
    }

    public static Session getCurrentSession() {
        return current;
    }

    /** Test-only: the Kakao user who signs in when a session opens. */
    public static synchronized void setAccount(String id) {
        accountId = id;
    }

    /** Test-only: nobody signs in, the session is closed, no story is kept. */
    public static void reset() {
        synchronized (Session.class) {
            accountId = null;
        }
        synchronized (current) {
            current.callbacks.clear();
            current.opened = false;
        }
        KakaoStoryService.reset();
    }

    public synchronized void addCallback(ISessionCallback callback) {
        if (callback != null && !callbacks.contains(callback)) {
            callbacks.add(callback);
        }
    }

    public synchronized void removeCallback(ISessionCallback callback) {
        callbacks.remove(callback);
    }

    public synchronized boolean isOpened() {
        return opened;
    }

    public void open(AuthType authType, Activity activity) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                boolean signedIn;
                synchronized (Session.class) {
                    signedIn = accountId != null;
                }
                List<ISessionCallback> told;
                synchronized (Session.this) {
                    opened = signedIn;
                    told = new ArrayList<>(callbacks);
                }
                for (ISessionCallback callback : told) {
                    if (signedIn) {
                        callback.onSessionOpened();
                    } else {
                        callback.onSessionOpenFailed(new KakaoException("CANCELED_OPERATION"));
                    }
                }
            }
        });
    }

    /** The stand-in opens sessions directly, so no activity result is ever the session's. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }
}
