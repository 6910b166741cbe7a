package com.twitter.sdk.android.core;

/**
 * Stand-in for Twitter Kit's Twitter: keeps the app's credentials given at initialization; the
 * kit's other classes need it initialized.
 */
public final class Twitter {
    private static TwitterAuthConfig authConfig;

    private Twitter() {
    }

    public static synchronized void initialize(TwitterConfig config) {
        authConfig = config.authConfig;
    }

    public static synchronized TwitterAuthConfig getAuthConfig() {
        if (authConfig == null) {
            throw new IllegalStateException("Must initialize Twitter before using getInstance()");
        }
        return authConfig;
    }
}
