package com.appsflyer;

import android.app.Application;
import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the AppsFlyer SDK (5.x) entry point: it keeps what it is given (dev key, customer
 * user id, whether tracking started, each tracked event in order) where tests read it;
 * {@link #reset()} forgets it all.
 */
public class AppsFlyerLib {
    private static final AppsFlyerLib instance = new AppsFlyerLib();

    private String devKey;
    private String customerUserId;
    private boolean tracking;
    private final List<TrackedEvent> events = new ArrayList<>();

    /** One tracked event: its name and a copy of its values (null when none were given). */
    public static final class TrackedEvent {
        public final String name;
        public final Map<String, Object> values;

        TrackedEvent(String name, Map<String, Object> values) {
            this.name = name;
            this.values = values;
        }
    }

    private AppsFlyerLib() {
    }

    public static AppsFlyerLib getInstance() {
        return instance;
    }

    public synchronized void setCustomerUserId(String id) {
        customerUserId = id;
    }

    /** The conversion listener is not used here (the SDK's code passes none). */
    public synchronized AppsFlyerLib init(String key, Object conversionListener, Context context) {
        devKey = key;
        return this;
    }

    public synchronized void startTracking(Application application) {
        tracking = true;
    }

    /**
     * Only records the event; the real SDK sends it to AppsFlyer's servers.
     */
    public synchronized void trackEvent(Context context, String eventName, Map<String, Object> eventValues) {
        events.add(new TrackedEvent(eventName, eventValues == null ? null : new HashMap<>(eventValues)));
    }

    public synchronized String getDevKey() {
        return devKey;
    }

    public synchronized String getCustomerUserId() {
        return customerUserId;
    }

    public synchronized boolean isTracking() {
        return tracking;
    }

    public synchronized List<TrackedEvent> trackedEvents() {
        return new ArrayList<>(events);
    }

    public synchronized void reset() {
        devKey = null;
        customerUserId = null;
        tracking = false;
        events.clear();
    }
}
