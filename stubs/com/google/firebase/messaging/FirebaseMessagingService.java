package com.google.firebase.messaging;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Stand-in for Firebase's FirebaseMessagingService: a started service that turns each intent it is
 * given into one call: action "com.google.firebase.MESSAGING_EVENT" gives onMessageReceived (or,
 * by its "message_type" extra, onDeletedMessages for "deleted_messages" and onSendError for
 * "send_error"), action "com.google.firebase.messaging.NEW_TOKEN" gives onNewToken with the "token"
 * extra. The handlers do nothing here; subclasses override them.
 */
public class FirebaseMessagingService extends Service {
    public static final String ACTION_MESSAGING_EVENT = "com.google.firebase.MESSAGING_EVENT";
    public static final String ACTION_NEW_TOKEN = "com.google.firebase.messaging.NEW_TOKEN";

    public FirebaseMessagingService() {
        super();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Handlers run on the main thread here; Firebase calls them on a background thread.
        if (intent != null && ACTION_NEW_TOKEN.equals(intent.getAction())) {
            onNewToken(intent.getStringExtra("token"));
        } else if (intent != null && ACTION_MESSAGING_EVENT.equals(intent.getAction())) {
            String messageType = intent.getStringExtra("message_type");
            if ("deleted_messages".equals(messageType)) {
                onDeletedMessages();
            } else if ("send_error".equals(messageType)) {
                String messageId = intent.getStringExtra("google.message_id");
                onSendError(messageId != null ? messageId : intent.getStringExtra("message_id"),
                        new Exception(intent.getStringExtra("error")));
            } else {
                onMessageReceived(new RemoteMessage(intent.getExtras()));
            }
        }
        stopSelfResult(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    public void onDeletedMessages() {
    }

    public void onSendError(String messageId, Exception exception) {
    }

    public void onNewToken(String token) {
    }
}
