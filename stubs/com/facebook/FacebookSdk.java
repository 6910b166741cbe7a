package com.facebook;

import android.content.Context;

/**
 * Stand-in for the Facebook SDK's FacebookSdk: keeps the application id it is given, which it
 * must have before it is initialized.
 */
public final class FacebookSdk {
    private static String applicationId;

    private FacebookSdk() {
    }

    public static synchronized void setApplicationId(String id) {
        applicationId = id;
    }

    /**
     * Reads no manifest here, unlike the SDK.
     */
    public static synchronized void sdkInitialize(Context context) {
        if (applicationId == null || applicationId.isEmpty()) {
            throw new FacebookException("A valid Facebook app id must be set in the AndroidManifest.xml or set by calling FacebookSdk.setApplicationId before initializing the sdk.");
        }
    }

    public static synchronized String getApplicationId() {
        return applicationId;
    }
}
