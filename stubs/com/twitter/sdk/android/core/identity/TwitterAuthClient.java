package com.twitter.sdk.android.core.identity;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.Twitter;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;

/**
 * Stand-in for Twitter Kit's TwitterAuthClient: Twitter sign-in (Twitter must be initialized
 * first). Nobody signs in unless a test says so: an authorization is cancelled unless
 * {@link #setAccount(long, String)} named the user who signs in. The answer reaches the callback
 * on the main looper. Test-only controls: setAccount, reset.
 */
public class TwitterAuthClient {
    private static final int REQUEST_CODE = 140;
    private static Long accountId;
    private static String accountName;

    public TwitterAuthClient() {
        Twitter.getAuthConfig();
    }

    /** Test-only: the Twitter user who signs in at the next authorizations. */
    public static synchronized void setAccount(long userId, String userName) {
        accountId = userId;
        accountName = userName;
    }

    /** Test-only: nobody signs in. */
    public static synchronized void reset() {
        accountId = null;
        accountName = null;
    }

    public void authorize(Activity activity, final Callback<TwitterSession> callback) {
        final TwitterSession session;
        synchronized (TwitterAuthClient.class) {
            session = accountId == null ? null : new TwitterSession(accountId, accountName);
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (session == null) {
                    callback.failure(new TwitterException("Authorization failed, request was canceled."));
                } else {
                    callback.success(new Result<>(session));
                }
            }
        });
    }

    public int getRequestCode() {
        return REQUEST_CODE;
    }

    /** The stand-in answers authorize directly, so no activity result is left to handle. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
