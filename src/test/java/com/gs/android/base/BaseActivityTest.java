package com.gs.android.base;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.gs.android.base.utils.ActivityManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The screens' base: mContext ready for the subclass, finishAll closing every SDK screen, and
 * isPassiveKill telling a screen the system destroyed from one the SDK finished.
 */
@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {

    public static class Screen extends BaseActivity {
        boolean passiveKillSeen;

        @Override
        protected void onDestroy() {
            super.onDestroy();
            // The flag is read after super.onDestroy, so it holds the value BaseActivity has at
            // destruction.
            passiveKillSeen = isPassiveKill;
        }
    }

    @Test
    public void finishedScreensAreNotPassiveKills() {
        ActivityController<Screen> first = Robolectric.buildActivity(Screen.class).setup();
        ActivityController<Screen> second = Robolectric.buildActivity(Screen.class).setup();
        // Once the screen is set up, mContext is the activity itself.
        assertSame(first.get(), first.get().mContext);

        // finishAll called on one screen finishes every SDK screen, the other one included.
        second.get().finishAll();
        assertTrue(first.get().isFinishing());
        assertTrue(second.get().isFinishing());
        // Both are destroyed only after being finished, so neither counts as a passive kill.
        first.destroy();
        second.destroy();
        assertFalse(first.get().passiveKillSeen);
        assertFalse(second.get().passiveKillSeen);

        // Destroyed without being finished: by the system.
        ActivityController<Screen> third = Robolectric.buildActivity(Screen.class).setup();
        third.destroy();
        assertTrue(third.get().passiveKillSeen);
        // Destroyed screens are no longer closed by finishAll.
        ActivityController<Screen> fourth = Robolectric.buildActivity(Screen.class).setup();
        ActivityManager.getInstance().finishAllActivity();
        // The third screen was already destroyed; only the live fourth screen must be finishing.
        assertTrue(fourth.get().isFinishing());
    }
}
