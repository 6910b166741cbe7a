/*
 * Checks Router's path navigation. setUp registers two activities in the package manager, of which
 * only PayScreen carries a @Route path, and then initialises Router. Each test builds a path, may
 * add extras, and calls navigation(). It then reads the started Intent from the application or
 * from a showing activity, or expects NoRouteFoundException.
 */
package com.base.router.launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.base.annotation.annotation.Route;
import com.base.router.exception.NoRouteFoundException;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RouterTest {

    private Application application;

    @Before
    public void setUp() {
        application = RuntimeEnvironment.getApplication();
        // What the manifest would declare: one routed screen, one screen without a route.
        shadowOf(application.getPackageManager()).addActivityIfNotPresent(new ComponentName(application, PayScreen.class));
        shadowOf(application.getPackageManager()).addActivityIfNotPresent(new ComponentName(application, UnroutedScreen.class));
        // init runs after both activities are added to the package manager.
        Router.init(application);
    }

    /** A path opens the declared activity that carries it, with every extra, in a new task when no screen is showing. */
    @Test
    public void pathOpensTheRoutedActivityWithItsExtras() {
        Bundle payInfo = new Bundle();
        payInfo.putString("product_id", "gem_60");

        // Each with* call sets one extra under its key, and navigation() starts the resolved
        // activity.
        Router.getInstance().build("/pay/GPayActivity")
                .withString("access_key", "k-1")
                .withInt("login_type", 3)
                .withBoolean("from_pay", true)
                .withBundle("payInfo", payInfo)
                .navigation();

        // With no activity showing, the start goes through the application, so it is read from the
        // application's shadow.
        Intent intent = shadowOf(application).getNextStartedActivity();
        assertEquals(PayScreen.class.getName(), intent.getComponent().getClassName());
        assertEquals("k-1", intent.getStringExtra("access_key"));
        assertEquals(3, intent.getIntExtra("login_type", 0));
        assertTrue(intent.getBooleanExtra("from_pay", false));
        assertEquals("gem_60", intent.getBundleExtra("payInfo").getString("product_id"));
        // FLAG_ACTIVITY_NEW_TASK is set, because an activity started from a non-activity context
        // needs a new task.
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    /** From a showing screen, and from another thread, the next screen joins that screen's task. */
    @Test
    public void aShowingScreenStartsTheNextInItsTask() throws Exception {
        // setup() takes the activity through create, start and resume, so it counts as the showing
        // screen.
        Activity showing = Robolectric.buildActivity(Activity.class).setup().get();

        Thread caller = new Thread(new Runnable() {
            @Override
            public void run() {
                Router.getInstance().build("/pay/GPayActivity").navigation();
            }
        });
        caller.start();
        caller.join();
        // The navigation made on the worker thread only takes effect once the main looper runs.
        shadowOf(Looper.getMainLooper()).idle();

        // The start is read from the showing activity's shadow, not the application's, and it
        // carries no NEW_TASK flag.
        Intent intent = shadowOf(showing).getNextStartedActivity();
        assertEquals(PayScreen.class.getName(), intent.getComponent().getClassName());
        assertFalse((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    /** A path no declared activity carries fails, and so does a class name used as a path. */
    @Test
    public void unknownPathsFail() {
        // "/pay/OPayActivity" has no route. UnroutedScreen is a declared activity without @Route,
        // so its class name used as a path must not resolve either.
        for (String path : new String[]{"/pay/OPayActivity", "/" + UnroutedScreen.class.getName()}) {
            try {
                Router.getInstance().build(path).navigation();
                fail("no route expected for " + path);
            } catch (NoRouteFoundException expected) {
                // A failed route leaves no started activity behind.
                assertNull(shadowOf(application).getNextStartedActivity());
            }
        }
    }

    @Route(path = "/pay/GPayActivity")
    public static class PayScreen extends Activity {
    }

    public static class UnroutedScreen extends Activity {
    }
}
