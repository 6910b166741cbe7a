package com.gs.android.adjustlib;

import android.app.Activity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the SDK's Adjust attribution module (not in the tree; AdHelper calls it in the
 * flavours that use Adjust): it keeps what it is given (that it was started, each tracked event,
 * the push token) where tests read it; {@link #reset()} forgets it all.
 */
public class AdjustHelper {
    private static boolean started;
    private static String pushToken;
    private static final List<TrackedEvent> events = new ArrayList<>();

    /** One tracked event: its token and copies of its callback and partner parameters. */
    public static final class TrackedEvent {
        public final String eventToken;
        public final Map<String, Object> callbackParameters;
        public final Map<String, String> partnerParameters;

        TrackedEvent(String eventToken, Map<String, Object> callbackParameters, Map<String, String> partnerParameters) {
            this.eventToken = eventToken;
            this.callbackParameters = callbackParameters;
            this.partnerParameters = partnerParameters;
        }
    }

    public static synchronized void adjustInit(Activity activity) {
        started = true;
    }

    public static synchronized void trackEvent(String eventToken, Map<String, Object> callbackParameters,
                                               Map<String, String> partnerParameters) {
        events.add(new TrackedEvent(eventToken,
                callbackParameters == null ? null : new HashMap<>(callbackParameters),
                partnerParameters == null ? null : new HashMap<>(partnerParameters)));
    }

    public static synchronized void setPushToken(String token) {
        pushToken = token;
    }

    public static synchronized boolean isStarted() {
        return started;
    }

    public static synchronized String getPushToken() {
        return pushToken;
    }

    public static synchronized List<TrackedEvent> trackedEvents() {
        return new ArrayList<>(events);
    }

    public static synchronized void reset() {
        started = false;
        pushToken = null;
        events.clear();
    }
}
