package com.twitter.sdk.android.tweetcomposer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.twitter.sdk.android.core.TwitterSession;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Twitter Kit's tweet composer screen: the signed-in user posts the tweet at once. A
 * tweet needs text or an image, and at most 280 characters; one that has neither, or more, can
 * only be cancelled. The result goes out as the kit's broadcast to this app (UPLOAD_SUCCESS with
 * EXTRA_TWEET_ID, or TWEET_COMPOSE_CANCEL). Posted tweets are kept in {@link #tweets()};
 * {@link #reset()} forgets them.
 */
public class ComposerActivity extends Activity {
    static final String UPLOAD_SUCCESS = "com.twitter.sdk.android.tweetcomposer.UPLOAD_SUCCESS";
    static final String TWEET_COMPOSE_CANCEL = "com.twitter.sdk.android.tweetcomposer.TWEET_COMPOSE_CANCEL";
    static final String EXTRA_TWEET_ID = "EXTRA_TWEET_ID";
    private static final String EXTRA_USER_ID = "EXTRA_USER_ID";
    private static final String EXTRA_USER_NAME = "EXTRA_USER_NAME";
    private static final String EXTRA_TEXT = "EXTRA_TEXT";
    private static final String EXTRA_IMAGE_URI = "EXTRA_IMAGE_URI";
    private static final int MAX_LENGTH = 280;
    private static final List<Tweet> tweets = new ArrayList<>();

    /** One posted tweet. */
    public static final class Tweet {
        public final long id;
        public final String userName;
        public final String text;
        public final Uri image;

        Tweet(long id, String userName, String text, Uri image) {
            this.id = id;
            this.userName = userName;
            this.text = text;
            this.image = image;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        String text = intent.getStringExtra(EXTRA_TEXT);
        Uri image = intent.getParcelableExtra(EXTRA_IMAGE_URI);
        boolean empty = (text == null || text.isEmpty()) && image == null;
        boolean tooLong = text != null && text.codePointCount(0, text.length()) > MAX_LENGTH;
        Intent result;
        if (empty || tooLong) {
            result = new Intent(TWEET_COMPOSE_CANCEL);
        } else {
            long id;
            synchronized (tweets) {
                // The id is made here, not by Twitter: the user id times 1000, plus the tweets
                // kept so far, plus one, so user 7 with two tweets kept gets 7003, and gets 7001
                // again after reset().
                id = intent.getLongExtra(EXTRA_USER_ID, 0) * 1000 + tweets.size() + 1;
                tweets.add(new Tweet(id, intent.getStringExtra(EXTRA_USER_NAME), text, image));
            }
            // Only success or cancel is ever broadcast; Twitter Kit's upload can also end with
            // UPLOAD_FAILURE, which this stub never sends.
            result = new Intent(UPLOAD_SUCCESS);
            result.putExtra(EXTRA_TWEET_ID, id);
        }
        result.setPackage(getPackageName());
        sendBroadcast(result);
        finish();
    }

    public static List<Tweet> tweets() {
        synchronized (tweets) {
            return new ArrayList<>(tweets);
        }
    }

    public static void reset() {
        synchronized (tweets) {
            tweets.clear();
        }
    }

    public static class Builder {
        private final Context context;
        private TwitterSession session;
        private String text;
        private Uri image;

        public Builder(Context context) {
            if (context == null) {
                throw new IllegalArgumentException("Context must not be null.");
            }
            this.context = context;
        }

        public Builder session(TwitterSession session) {
            if (session == null) {
                throw new IllegalArgumentException("TwitterSession must not be null.");
            }
            this.session = session;
            return this;
        }

        public Builder text(String text) {
            this.text = text;
            return this;
        }

        public Builder image(Uri image) {
            this.image = image;
            return this;
        }

        public Intent createIntent() {
            if (session == null) {
                throw new IllegalStateException("Must set a TwitterSession.");
            }
            Intent intent = new Intent(context, ComposerActivity.class);
            // The user id and name go into the intent where Twitter Kit passes the session's auth
            // token.
            intent.putExtra(EXTRA_USER_ID, session.getUserId());
            intent.putExtra(EXTRA_USER_NAME, session.getUserName());
            intent.putExtra(EXTRA_TEXT, text);
            intent.putExtra(EXTRA_IMAGE_URI, image);
            return intent;
        }
    }
}
