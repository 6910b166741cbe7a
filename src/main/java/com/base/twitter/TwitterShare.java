/*
 * Entry point for Twitter sharing: initTwitter builds the SDK config from the app key and secret
 * and initializes it once, and the lazily created shared instance forwards text, or text with an
 * image, to TwitterShareActivity.
 */
package com.base.twitter;

import android.app.Activity;
import android.app.Application;
import android.net.Uri;

import com.twitter.sdk.android.core.Twitter;
import com.twitter.sdk.android.core.TwitterAuthConfig;
import com.twitter.sdk.android.core.TwitterConfig;

public class TwitterShare {
    public static TwitterShare TWITTERSHARE;
    /**
     * Set after the first initialize, so later initTwitter calls with other keys are ignored.
     */
    private static boolean isInit = false;

    public static void initTwitter(Application context, String appKey, String appSecret) {
        if (!isInit) {
            TwitterConfig config = new TwitterConfig.Builder(context)
                    .twitterAuthConfig(new TwitterAuthConfig(appKey, appSecret))
                    .build();
            Twitter.initialize(config);
            isInit = true;
        }
    }

    public static TwitterShare getInstance() {
        synchronized (TwitterShare.class) {
            if (TWITTERSHARE == null) {
                TWITTERSHARE = new TwitterShare();
            }
        }
        return TWITTERSHARE;
    }

    public void shareTwitterContent(Activity activity, String content, IShare iShare) {
        TwitterShareActivity.startShare(activity, content, iShare);
    }

    public void shareTwitterImage(Activity activity, String content, Uri uri, IShare iShare) {
        TwitterShareActivity.startShare(activity, content, uri, iShare);
    }

}
