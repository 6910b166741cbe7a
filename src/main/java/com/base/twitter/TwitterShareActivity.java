/*
 * Shares text or an image on Twitter through an activity with no layout. A static startShare
 * overload launches it without animation and stores the content, image and listener in static
 * fields. onCreate registers with TwitterObserver and starts authorization for the stored kind.
 * The login result returns through onActivityResult to TwitterAuthClient, whose success callback
 * opens ComposerActivity with the session. The composer's outcome arrives later as an Intent
 * through update, which reports to the listener. Every exit path, whether a failed login or a
 * finished compose, finishes the activity and unregisters it from the observable.
 */
package com.base.twitter;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.identity.TwitterAuthClient;
import com.twitter.sdk.android.core.identity.TwitterLoginButton;
import com.twitter.sdk.android.tweetcomposer.ComposerActivity;

import java.util.Observable;
import java.util.Observer;

public class TwitterShareActivity extends Activity implements Observer {
    private TwitterSession twitterSession;
    /**
     * volatile lets the double-checked creation in getTwitterAuthClient publish a fully built
     * client to other threads.
     */
    private volatile TwitterAuthClient authClient;
    /**
     * Static share data are assigned by startShare after launching; onCreate reads them, so they
     * must be set before the new activity is created.
     */
    private static IShare mIShare;
    private static TwitterShareActivity twitterShareActivity;
    private static String mContent;
    private static Uri image;
    /**
     * Starts empty; an empty or unknown value in onCreate starts no authorization at all.
     */
    private static String shareType = "";

    public TwitterAuthClient getTwitterAuthClient() {
        if (authClient == null) {
            synchronized (TwitterLoginButton.class) {
                // The second null check inside the lock keeps two threads from each creating a
                // client.
                if (authClient == null) {
                    authClient = new TwitterAuthClient();
                }
            }
        }
        return authClient;
    }

    public static void startShare(Activity act, String content, IShare iShare) {
        Intent intent = new Intent();
        intent.setClass(act, TwitterShareActivity.class);
        act.startActivity(intent);
        act.overridePendingTransition(0, 0);
        mIShare = iShare;
        mContent = content;
        shareType = "CONTENT";
    }

    public static void startShare(Activity act, String content, Uri imge, IShare iShare) {
        Intent intent = new Intent();
        intent.setClass(act, TwitterShareActivity.class);
        act.startActivity(intent);
        act.overridePendingTransition(0, 0);
        mIShare = iShare;
        image = imge;
        mContent = content;
        shareType = "IMAGE";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered before authorizing so the composer outcome, delivered through
        // TwitterObserver, reaches update.
        TwitterObserver.getInstance().addObserver(this);
        switch (shareType) {
            case "CONTENT" :
                shareTwitterContent(this, mContent, mIShare);
                break;
            case "IMAGE" :
                shareTwitterImage(this, image, mContent, mIShare);
                break;
        }
    }

    /**
     * Authorization failures here call failure() and close the activity first.
     */
    public void shareTwitterImage(final Activity activity, final Uri uri, final String content, final IShare iShare) {
        getTwitterAuthClient().authorize(activity, new Callback<TwitterSession>() {
            @Override
            public void success(Result<TwitterSession> result) {
                // A null result is handled the same as a failed authorization.
                if (result != null) {
                    twitterSession = result.data;
                    shareToTwitter(activity, twitterSession, uri, content, iShare);
                } else {
                    finish();
                    // Unregistering matters because the singleton observable would otherwise keep
                    // a reference to this finished activity.
                    TwitterObserver.getInstance().deleteObserver(TwitterShareActivity.this);
                    iShare.failure();
                }
            }

            @Override
            public void failure(TwitterException e) {
                finish();
                TwitterObserver.getInstance().deleteObserver(TwitterShareActivity.this);
                iShare.failure();
            }
        });
    }

    public void shareTwitterContent(final Activity activity, final String content, final IShare iShare) {
        getTwitterAuthClient().authorize(activity, new Callback<TwitterSession>() {
            @Override
            public void success(Result<TwitterSession> result) {
                if (result != null) {
                    twitterSession = result.data;
                    shareToTwitter(activity, twitterSession, content, iShare);
                } else {
                    finish();
                    TwitterObserver.getInstance().deleteObserver(TwitterShareActivity.this);
                    // Text shares report a failed login through authFailure.
                    iShare.authFailure();
                }
            }

            @Override
            public void failure(TwitterException e) {
                finish();
                TwitterObserver.getInstance().deleteObserver(TwitterShareActivity.this);
                iShare.authFailure();
            }
        });
    }

    private void shareToTwitter(Activity context, TwitterSession session,
                                Uri uri, String content, IShare mIshare) {
        checkParams(context, uri, content, mIshare);
        // The composer intent carries the session, image and text; the tweet itself is written and
        // sent in ComposerActivity.
        final Intent intent = new ComposerActivity.Builder(context)
                .session(session)
                .image(uri)
                .text(content)
                .createIntent();
        context.startActivity(intent);
    }

    private void shareToTwitter(Activity context, TwitterSession session, String content, IShare mIshare) {
        checkParams(context, content, mIshare);
        final Intent intent = new ComposerActivity.Builder(context)
                .session(session)
                .text(content)
                .createIntent();
        context.startActivity(intent);
    }

    private void checkParams(Activity context, String content, IShare mIshare) {
    }

    private void checkParams(Activity context, Uri uri, String content, IShare mIshare) {
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results for the auth client's request code are forwarded; the client then calls the
        // success or failure callback given to authorize.
        if (requestCode == getTwitterAuthClient().getRequestCode()) {
            getTwitterAuthClient().onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void update(Observable observable, Object data) {
        try {
            Intent intent = (Intent) data;
            if ("com.twitter.sdk.android.tweetcomposer.UPLOAD_SUCCESS".equals(intent.getAction())) {
                if (mIShare != null) {
                    mIShare.success();
                }
            } else if ("com.twitter.sdk.android.tweetcomposer.UPLOAD_FAILURE".equals(intent.getAction())) {
                if (mIShare != null) {
                    mIShare.failure();
                }
            } else if ("com.twitter.sdk.android.tweetcomposer.TWEET_COMPOSE_CANCEL".equals(intent.getAction())) {
                if (mIShare != null) {
                    mIShare.cancle();
                }
            }
        } catch (Exception e) {
            // Data that is null or not an Intent throws above and is reported as a failure.
            if (mIShare != null) {
                mIShare.failure();
            }
        }
        // Every notification closes the activity and unregisters it, whatever the action was.
        finish();
        TwitterObserver.getInstance().deleteObserver(this);
    }
}
