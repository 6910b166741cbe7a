/*
 * Receives Firebase Cloud Messaging callbacks and logs each one before or after delegating to the
 * base service. For data messages, onMessageReceived copies every payload pair into a Bundle and
 * then adds the send time, time to live, sender and message id under Google-style keys.
 */
package com.gs.android.firebaselib;

import android.content.Intent;
import android.os.Bundle;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.gs.android.base.utils.LogUtils;

import java.util.Map;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    /**
     * Log tag shared by every callback in this service.
     */
    private final String TAG = "MyFirebaseMessagingService";

    public MyFirebaseMessagingService() {
        super();
        LogUtils.d(TAG, "MyFirebaseMessagingService");
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        LogUtils.d(TAG, "onMessageReceived");
        super.onMessageReceived(remoteMessage);
        // Check if message contains a data payload.
        if (remoteMessage.getData().size() > 0) {
            LogUtils.d(TAG, "Message data payload: " + remoteMessage.getData());
            Bundle message = new Bundle();
            for (Map.Entry<String, String> entry:remoteMessage.getData().entrySet()) {
                message.putString(entry.getKey(), entry.getValue());
            }
            // Metadata is written after the payload loop, so a payload key with the same name,
            // such as "from", is overwritten by the message's own value.
            message.putLong("google.sent_time", remoteMessage.getSentTime());
            message.putInt("google.ttl", remoteMessage.getTtl());
            message.putString("from", remoteMessage.getFrom());
            message.putString("google.message_id", remoteMessage.getMessageId());
        }
    }

    @Override
    public void onSendError(String s, Exception e) {
        super.onSendError(s, e);
        LogUtils.d(TAG, "onSendError");
    }

    @Override
    public void onDeletedMessages() {
        super.onDeletedMessages();
        LogUtils.d(TAG, "onDeleteMessages");
    }

    @Override
    public void onNewToken(String token) {
        // Called when Firebase issues a new registration token; it is logged first and then handed
        // to the base class.
        LogUtils.d(TAG, "onNewToken token:" + token);
        super.onNewToken(token);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        LogUtils.d(TAG, "onUnbind");
        return super.onUnbind(intent);
    }
}
