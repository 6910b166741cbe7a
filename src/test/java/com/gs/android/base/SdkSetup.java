package com.gs.android.base;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;

import com.gs.android.GameSDK;
import com.gs.android.base.model.GameModel;
import com.gs.android.base.net.Host;
import com.gs.android.base.utils.LanguageUtils;

import org.robolectric.Robolectric;

import java.lang.reflect.Method;
import java.util.function.BooleanSupplier;

import standin.BaseApi;

/**
 * Sets the SDK up for tests of the base module as GameSDK.init does, without the rest of init:
 * Host and GameModel from an activity, and the HTTP client of GameSDK.initHttpClientUtils.
 */
public final class SdkSetup {

    /**
     * Static helpers only.
     */
    private SdkSetup() {
    }

    /** Initialises the SDK for the stand-in server's game and returns the activity it used. */
    public static Activity init() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Application application = activity.getApplication();
        Host.init(application);
        // The game id and app key must match BaseApi's, or the server refuses the sign.
        GameModel.init(activity, "1", BaseApi.GAME_ID, "1", BaseApi.APP_KEY);
        LanguageUtils.translateLang(activity);
        // SDKLoader.init would also start the pay module, which is not part of these tests.
        SDKLoader.applicationContext = application;
        try {
            // initHttpClientUtils is reached by reflection. If it cannot be found or called, setup
            // fails with an AssertionError instead of leaving the client unset.
            Method initHttpClientUtils = GameSDK.class.getDeclaredMethod("initHttpClientUtils", Application.class);
            initHttpClientUtils.setAccessible(true);
            initHttpClientUtils.invoke(GameSDK.getInstance(), application);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        return activity;
    }

    /** Runs the main looper until done holds, while okhttp's threads work; fails after 15 s. */
    public static void await(BooleanSupplier done) {
        // The deadline is 15 s from the first check.
        long end = System.currentTimeMillis() + 15_000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            // idle runs the callbacks posted to the main looper. The 10 ms sleep lets okhttp's
            // threads progress between checks.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
