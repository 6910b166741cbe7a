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
import org.robolectric.android.controller.ActivityController;

import dps.any.sdk.DPSAnySdkPlatformBridge;
import standin.StandinServer;

import java.time.Duration;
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
    /** The game activity that {@link #openLoginMenu()} started, to drive its lifecycle. */
    public static ActivityController<GameActivity> game;

    /**
     * This is a test only so that it runs under GameRunner; it prints what it sees and asserts
     * nothing.
     */
    @Test
    public void start() throws Exception {
        StandinServer.start();
        try {
            // setup() drives create, start and resume, as the system would for a launched
            // activity.
            Activity game = Robolectric.buildActivity(GameActivity.class).setup().get();
            // Login is started only after the engine has received the SDK's init success, as a
            // game does.
            idleUntil(() -> Engine.calls.contains("nativeOnSdkInitSuccess()"));
            DPSAnySdkPlatformBridge.login();
            Activity screen = openStartedScreen();
            // A screen that finishes at once never sets content, so either outcome ends the wait.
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
            // The server is stopped in finally, so a failed run does not leave it running for what
            // follows in the same JVM.
            StandinServer.stop();
        }
    }

    /**
     * Starts the game activity and, once the SDK is initialised, the engine's login: agrees to
     * all the game terms and returns the login menu that opens next.
     */
    public static Activity openLoginMenu() throws Exception {
        // The controller is kept rather than the activity, so startAgain can drive the old
        // activity's lifecycle.
        game = Robolectric.buildActivity(GameActivity.class).setup();
        idleUntil(() -> Engine.calls.contains("nativeOnSdkInitSuccess()"));
        DPSAnySdkPlatformBridge.login();
        Activity terms = openStartedScreen();
        // The agree button can only be found once the terms screen has set its content.
        idleUntil(() -> hasContent(terms));
        click(terms, "gs_id_btn_all_agree");
        return openStartedScreen();
    }

    /**
     * The game started again: its activity destroyed and a new one created (what the SDK saved is
     * kept), then the engine's login; the terms agreed before are not asked again.
     */
    public static void startAgain() {
        // The old activity is taken down in the order the system uses. The sandbox, and with it
        // the SDK's static state, lives on.
        game.pause().stop().destroy();
        game = Robolectric.buildActivity(GameActivity.class).setup();
        DPSAnySdkPlatformBridge.login();
    }

    /**
     * From the login menu: account login with this name and password, the post-login agreement
     * agreed, the welcome screen's delay; returns when the engine has the login event.
     */
    public static void logIn(Activity menu, String name, String password) throws Exception {
        click(menu, "gs_layout_id_account_login");
        Activity login = openStartedScreen();
        ((TextView) find(login, "gs_id_et_username")).setText(name);
        ((TextView) find(login, "gs_id_et_pwd")).setText(password);
        // The button is matched by its shown text, because it is looked up without an id.
        clickText(login, "Log in");
        Activity agreement = openStartedScreen();
        clickText(agreement, "Agree");
        // The welcome screen is opened only so that its delay gets scheduled. The three seconds of
        // looper time below let that delay elapse.
        openStartedScreen();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // The login event's arguments vary, so it is matched by prefix.
        idleUntil(() -> Engine.calls.stream().anyMatch(c -> c.startsWith("nativeOnLoginSuccess(")));
    }

    /** The view with this id name in the activity. */
    public static View find(Activity activity, String idName) {
        View view = activity.findViewById(activity.getResources().getIdentifier(idName, "id", activity.getPackageName()));
        if (view == null) {
            // The message names the screen, so a failure shows which one lacked the view.
            throw new AssertionError("no view " + idName + " on " + activity.getClass().getSimpleName());
        }
        return view;
    }

    /** Clicks the view with this id name, then runs what is due. */
    public static void click(Activity activity, String idName) {
        find(activity, idName).performClick();
        // Idling runs the work the click posted, such as starting the next screen.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Clicks the shown text view (or button) with this text, then runs what is due. */
    public static void clickText(Activity activity, String text) {
        View view = withText(activity.getWindow().getDecorView(), text);
        if (view == null) {
            throw new AssertionError("no \"" + text + "\" on " + activity.getClass().getSimpleName() + ": " + visibleTexts(activity));
        }
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View withText(View view, String text) {
        // A hidden view's whole subtree is skipped. The search is depth first and returns the
        // first match.
        if (!view.isShown()) {
            return null;
        }
        // contentEquals compares characters, so a styled text still matches a plain string.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Runs the main looper's due tasks until the condition holds; fails after the timeout. */
    public static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        // The deadline uses wall-clock time, because server answers arrive on other threads.
        long end = System.currentTimeMillis() + TIMEOUT_MILLIS;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            // The condition is always checked at least once before the deadline can fail the wait.
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            // The short sleep lets background threads post their results before the next idle.
            Thread.sleep(20);
        }
    }

    /** Creates, starts and resumes the activity that was last asked to start; fails if none was. */
    public static Activity openStartedScreen() throws InterruptedException, ClassNotFoundException {
        Intent[] started = new Intent[1];
        // The array carries the intent out of the lambda. Each call takes an intent off the queue,
        // so the same start is never opened twice.
        idleUntil(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        // asSubclass throws ClassCastException if the started component is not an Activity.
        Class<? extends Activity> type = Class.forName(started[0].getComponent().getClassName()).asSubclass(Activity.class);
        // The activity is built with the started intent, so getIntent() returns the extras its
        // caller set.
        return Robolectric.buildActivity(type, started[0]).setup().get();
    }

    /** Hands the result that a screen set when it finished back to the screen that started it for a result. */
    public static void returnResult(Activity caller, Activity started) {
        // The started screen's own intent identifies the request this result answers.
        shadowOf(caller).receiveResult(started.getIntent(), shadowOf(started).getResultCode(), shadowOf(started).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Whether the activity has set its content. */
    public static boolean hasContent(Activity activity) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        // The content view gains a child only once setContentView has run.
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
        // Text views with empty text are left out.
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
