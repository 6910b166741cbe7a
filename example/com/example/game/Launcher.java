package com.example.game;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import dps.any.sdk.DPSAnySdkPlatformBridge;
import standin.StandinServer;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Starts the program the way a game starts it, under Robolectric: the stand-in server, then the
 * game's activity (which starts the SDK through the engine bridge), then the engine's login call.
 * Prints the screen that opens (its class and visible texts) and the native calls the engine
 * received. Run with {@code mvn test -Dtest=Launcher}; plain {@code mvn test} does not pick it up.
 * Its static helpers drive the screens for the tests too.
 */
@RunWith(GameRunner.class)
public class Launcher {
    /** How long to wait for the server's answers to reach the screens. */
    public static final long TIMEOUT_MILLIS = 10_000;

    @Test
    public void start() throws Exception {
        StandinServer.start();
        try {
            Activity game = Robolectric.buildActivity(GameActivity.class).setup().get();
            idleUntil(() -> Engine.calls.contains("nativeOnSdkInitSuccess()"));
            DPSAnySdkPlatformBridge.login();
            Activity screen = openStartedScreen();
            idleUntil(() -> screen.isFinishing() || hasContent(screen));
            System.out.println("[launcher] game: " + game.getClass().getName());
            System.out.println("[launcher] screen: " + screen.getClass().getName());
            for (String text : visibleTexts(screen)) {
                System.out.println("[launcher]   " + text);
            }
            System.out.println("[launcher] native calls received:");
            for (String call : Engine.calls) {
                System.out.println("[launcher]   " + call);
            }
        } finally {
            StandinServer.stop();
        }
    }

    /** Runs the main looper's due tasks until the condition holds; fails after the timeout. */
    public static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + TIMEOUT_MILLIS;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            Thread.sleep(20);
        }
    }

    /** Creates, starts and resumes the activity that was last asked to start; fails if none was. */
    public static Activity openStartedScreen() throws InterruptedException, ClassNotFoundException {
        Intent[] started = new Intent[1];
        idleUntil(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        Class<? extends Activity> type = Class.forName(started[0].getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, started[0]).setup().get();
    }

    /** Whether the activity has set its content. */
    public static boolean hasContent(Activity activity) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        return content != null && content.getChildCount() > 0;
    }

    /** The text of each shown text view (buttons and check boxes too), as "Type: text". */
    public static List<String> visibleTexts(Activity activity) {
        List<String> texts = new ArrayList<>();
        collectTexts(activity.getWindow().getDecorView(), texts);
        return texts;
    }

    private static void collectTexts(View view, List<String> texts) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
