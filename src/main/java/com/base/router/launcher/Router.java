/*
 * Maps route paths to Activity classes and starts them. init registers lifecycle callbacks that
 * track the newest created or resumed activity, then scans the manifest's activities for @Route
 * and replaces the path table in one step. init must run before getInstance, which throws
 * otherwise. build makes a Postcard, whose navigation looks up the path and launches the class
 * from the tracked activity, or from the application as a new task, on the main thread.
 */
package com.base.router.launcher;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.base.annotation.annotation.Route;
import com.base.router.exception.InitException;
import com.base.router.exception.NoRouteFoundException;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 * 按路径打开页面; 路径表在 init 时由清单中带 @Route 的 Activity 建立
 */
public class Router {

    private static final Router mInstance = new Router();

    /**
     * Static and volatile so getInstance on any thread sees the result of init; it is assigned
     * last in init, after the table is filled.
     */
    private static volatile Application mApplication;

    /**
     * Guarded by its own monitor in init and navigation, because navigation may be called off the
     * main thread.
     */
    private final Map<String, Class<?>> routes = new HashMap<>();

    /**
     * The activity last created or resumed, so a screen opened from the SDK joins its task.
     */
    private WeakReference<Activity> mCurrentActivity = new WeakReference<>(null);

    /**
     * The callbacks fire on the main thread for every activity of the registered application, not
     * only for SDK screens.
     */
    private final Application.ActivityLifecycleCallbacks lifecycleCallbacks = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            mCurrentActivity = new WeakReference<>(activity);
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
            mCurrentActivity = new WeakReference<>(activity);
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            // Clears the reference only when the destroyed activity is the tracked one, so
            // destroying an older screen after a newer one has resumed keeps the newer reference.
            if (mCurrentActivity.get() == activity) {
                mCurrentActivity = new WeakReference<>(null);
            }
        }
    };

    private Router() {
    }

    /**
     * Reads the activities the manifest declares and keeps those that carry @Route under their
     * path.
     */
    public static synchronized void init(Application application) {
        // A repeated init with the same application skips registration, so the callbacks are not
        // added twice; a different application takes the callbacks over from the old one and drops
        // the old current activity.
        if (mApplication != application) {
            if (mApplication != null) {
                mApplication.unregisterActivityLifecycleCallbacks(mInstance.lifecycleCallbacks);
            }
            application.registerActivityLifecycleCallbacks(mInstance.lifecycleCallbacks);
            mInstance.mCurrentActivity = new WeakReference<>(null);
        }
        // The table is built in a local map first, so a failure below leaves the previous routes
        // in place.
        Map<String, Class<?>> routes = new HashMap<>();
        try {
            PackageInfo packageInfo = application.getPackageManager()
                    .getPackageInfo(application.getPackageName(), PackageManager.GET_ACTIVITIES);
            if (packageInfo.activities != null) {
                for (ActivityInfo activityInfo : packageInfo.activities) {
                    try {
                        // Passing false for initialize loads the class only to read its
                        // annotation, without running its static initializers.
                        Class<?> clazz = Class.forName(activityInfo.name, false, application.getClassLoader());
                        Route route = clazz.getAnnotation(Route.class);
                        if (route != null) {
                            // If two activities declare the same path, the one later in the
                            // activities array wins.
                            routes.put(route.path(), clazz);
                        }
                    } catch (ClassNotFoundException ignored) {
                        // A declared activity missing from this build has no route.
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            // Failing to read the package's own info aborts init before mApplication is assigned,
            // so getInstance keeps throwing on a first init.
            throw new InitException("Router::Init::" + e.getMessage());
        }
        synchronized (mInstance.routes) {
            mInstance.routes.clear();
            mInstance.routes.putAll(routes);
        }
        mApplication = application;
    }

    public static Router getInstance() {
        if (mApplication == null) {
            throw new InitException("Router::Init::Invoke init(application) first!");
        }
        return mInstance;
    }

    public Postcard build(String path) {
        return new Postcard(path);
    }

    /**
     * Nothing in the SDK marks fields for injection, so there is nothing to fill.
     */
    public void inject(Object thiz) {
    }

    /**
     * Starts from the current activity; with none, from the application with
     * FLAG_ACTIVITY_NEW_TASK. Runs on the main thread.
     */
    void navigation(final Postcard postcard) {
        final Class<?> destination;
        synchronized (routes) {
            // An unknown path throws NoRouteFoundException on the caller's thread, before anything
            // is posted.
            destination = routes.get(postcard.getPath());
        }
        if (destination == null) {
            throw new NoRouteFoundException("There is no route match the path [" + postcard.getPath() + "]");
        }
        Runnable start = new Runnable() {
            @Override
            public void run() {
                Activity activity = mCurrentActivity.get();
                // A destroyed activity cannot start another one, so the application context is
                // used instead.
                Context context = activity != null && !activity.isDestroyed() ? activity : mApplication;
                Intent intent = new Intent(context, destination);
                intent.putExtras(postcard.getExtras());
                if (!(context instanceof Activity)) {
                    // Starting an activity from a non-activity context requires
                    // FLAG_ACTIVITY_NEW_TASK; without it startActivity throws an
                    // AndroidRuntimeException.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                context.startActivity(intent);
            }
        };
        // On the main thread the start happens synchronously; from other threads it is posted to
        // the main looper, so the call returns before the activity starts.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            start.run();
        } else {
            new Handler(Looper.getMainLooper()).post(start);
        }
    }
}
