package com.twitter.sdk.android.core;

/**
 * Stand-in for Twitter Kit's Callback: how a Twitter call ended.
 */
public abstract class Callback<T> {
    public abstract void success(Result<T> result);

    public abstract void failure(TwitterException exception);
}
