package com.twitter.sdk.android.core;

/**
 * Stand-in for Twitter Kit's TwitterException: a failed Twitter call.
 */
public class TwitterException extends RuntimeException {
    public TwitterException(String message) {
        super(message);
    }
}
