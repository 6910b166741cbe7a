package com.facebook.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.Profile;
import com.facebook.share.widget.ShareDialog;

import java.security.SecureRandom;
import java.util.Collection;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * Stand-in for the Facebook SDK's LoginManager: Facebook login. Nobody signs in unless a test says
 * so: a login is cancelled unless {@link #setAccount(String, String)} named the user who logs in;
 * then the current AccessToken and Profile are that user's. A permission that is not a permission
 * name (lower-case letters and '_') makes the login fail, as Facebook refuses invalid scopes. The
 * answer reaches the last registered callback on the main looper. Test-only controls: setAccount,
 * reset.
 */
public class LoginManager {
    private static final LoginManager instance = new LoginManager();
    private static final SecureRandom random = new SecureRandom();
    private static String accountId;
    private static String accountName;

    private FacebookCallback<LoginResult> callback;

    private LoginManager() {
    }

    public static LoginManager getInstance() {
        return instance;
    }

    /** Test-only: the Facebook user who logs in at the next logins. */
    public static synchronized void setAccount(String id, String name) {
        accountId = id;
        accountName = name;
    }

    /** Test-only: nobody logs in, nobody is signed in, no share is kept. */
    public static synchronized void reset() {
        accountId = null;
        accountName = null;
        AccessToken.setCurrentAccessToken(null);
        Profile.setCurrentProfile(null);
        ShareDialog.reset();
    }

    public synchronized void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    public void logInWithReadPermissions(Activity activity, final Collection<String> permissions) {
        final FacebookCallback<LoginResult> answer;
        synchronized (this) {
            answer = callback;
        }
        // Answers without opening an activity, unlike the SDK, whose answer comes through
        // CallbackManager.onActivityResult.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (answer == null) {
                    return;
                }
                for (String permission : permissions) {
                    if (permission == null || !permission.matches("[a-z_]+")) {
                        answer.onError(new FacebookException("Invalid Scopes: " + permission));
                        return;
                    }
                }
                String id;
                String name;
                synchronized (LoginManager.class) {
                    id = accountId;
                    name = accountName;
                }
                if (id == null) {
                    answer.onCancel();
                    return;
                }
                // A made-up token, good for 60 days; no server is asked.
                AccessToken token = new AccessToken(String.format(Locale.US, "EAA%016x", random.nextLong()), id,
                        new Date(System.currentTimeMillis() + TimeUnit.DAYS.toMillis(60)));
                AccessToken.setCurrentAccessToken(token);
                Profile.setCurrentProfile(new Profile(id, name));
                answer.onSuccess(new LoginResult(token));
            }
        });
    }
}
