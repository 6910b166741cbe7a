package com.gs.android.base.utils;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the open SDK screens (each BaseActivity adds itself when created and is removed when
 * destroyed), so a flow can close them all at once.
 */
public class ActivityManager {

    /**
     * volatile so a thread that reads outside the lock never sees a half-built instance.
     */
    private static volatile ActivityManager sInstance;

    private final List<Activity> activities = new ArrayList<>();

    public static ActivityManager getInstance() {
        if (sInstance == null) {
            synchronized (ActivityManager.class) {
                if (sInstance == null) {
                    sInstance = new ActivityManager();
                }
            }
        }
        return sInstance;
    }

    public synchronized void addActivity(Activity activity) {
        // Adding the same activity twice keeps it only once.
        if (!activities.contains(activity)) {
            activities.add(activity);
        }
    }

    public synchronized void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    /**
     * Finishes every open SDK screen; each is removed from the list when it is destroyed.
     */
    public synchronized void finishAllActivity() {
        // Loops over a copy, so a removeActivity during the loop cannot change the list being
        // walked.
        for (Activity activity : new ArrayList<>(activities)) {
            // A screen that is already finishing is not finished a second time.
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
    }
}
