/*
 * Checks CallbackManager's name-keyed dispatch. Three callbacks are registered under two names. A
 * background thread then fires calls through getCallback() for one registered name and one
 * unregistered name. The test asserts on the strings the callbacks appended.
 */
package com.base.commonlib.callback;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CallbackManagerTest {

    /** A call by name reaches only the latest callback registered under that name; other names are ignored. */
    @Test
    public void callReachesTheLatestCallbackOfThatName() throws Exception {
        // The callbacks run on the login thread, but the list is read only after join(), so a
        // plain ArrayList is enough.
        final List<String> calls = new ArrayList<>();
        CallbackManager.getInstance().registerCallback("login", new CallbackManager.DataCallback() {
            @Override
            public void callback(Bundle data) {
                calls.add("old " + data.getString("uid"));
            }
        });
        // A second registration under "login" must replace the first; if both were kept, the list
        // would also hold "old u1".
        CallbackManager.getInstance().registerCallback("login", new CallbackManager.DataCallback() {
            @Override
            public void callback(Bundle data) {
                calls.add("new " + data.getString("uid") + " " + data.getString("mid"));
            }
        });
        CallbackManager.getInstance().registerCallback("captcha", new CallbackManager.DataCallback() {
            @Override
            public void callback(Bundle data) {
                calls.add("captcha");
            }
        });

        // As GSCallbackHelper.onLoginSuccess does, from a thread of its own.
        Thread loginThread = new Thread(new Runnable() {
            @Override
            public void run() {
                Bundle bundle = new Bundle();
                bundle.putString("uid", "u1");
                bundle.putString("mid", "m1");
                CallbackManager.getInstance().getCallback().callback("login", bundle);
                // No callback is registered under "logout", so this call must add nothing.
                CallbackManager.getInstance().getCallback().callback("logout", bundle);
            }
        });
        loginThread.start();
        // join() makes every entry the thread added visible before the assertion runs.
        loginThread.join();

        List<String> expected = new ArrayList<>();
        // Only the replacing login callback fires, with both bundle values: "new " + "u1" + " " +
        // "m1".
        expected.add("new u1 m1");
        assertEquals(expected, calls);
    }
}
