package com.base.twitter;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the tweet composer's result broadcasts (UPLOAD_SUCCESS, UPLOAD_FAILURE,
 * TWEET_COMPOSE_CANCEL; declared in the manifest) and hands each to TwitterObserver, which closes
 * the open TwitterShareActivity with that result.
 */
public class TwitterResultReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // onReceive runs on the main thread, so the hand-off to TwitterObserver happens there as
        // well.
        TwitterObserver.getInstance().updateValue(intent);
    }
}
