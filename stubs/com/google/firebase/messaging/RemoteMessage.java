/*
 * Reads a push message from its own copy of the delivering intent's extras; getData builds a fresh
 * map on each call instead of caching one as Firebase does.
 */
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Firebase's RemoteMessage: a push message, read from the extras of the intent that
 * delivers it (the data payload is every extra that is not a "google."/"gcm." field, "from",
 * "message_type" or "collapse_key").
 */
public final class RemoteMessage {
    private final Bundle extras;

    public RemoteMessage(Bundle extras) {
        this.extras = extras == null ? new Bundle() : new Bundle(extras);
    }

    public Map<String, String> getData() {
        Map<String, String> data = new HashMap<>();
        for (String key : extras.keySet()) {
            Object value = extras.get(key);
            if (value instanceof String && !key.startsWith("google.") && !key.startsWith("gcm.")
                    && !key.equals("from") && !key.equals("message_type") && !key.equals("collapse_key")) {
                data.put(key, (String) value);
            }
        }
        return data;
    }

    public long getSentTime() {
        Object value = extras.get("google.sent_time");
        return value instanceof Number ? ((Number) value).longValue() : parse(value);
    }

    public int getTtl() {
        Object value = extras.get("google.ttl");
        return value instanceof Number ? ((Number) value).intValue() : (int) parse(value);
    }

    public String getFrom() {
        return extras.getString("from");
    }

    public String getMessageId() {
        String id = extras.getString("google.message_id");
        return id != null ? id : extras.getString("message_id");
    }

    private static long parse(Object value) {
        try {
            return value == null ? 0 : Long.parseLong(value.toString());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
