/*
 * Checks ToastUtils with a black background and queueing turned off. A toast shown on the test
 * thread is replaced by one requested from a worker thread. The second toast appears only after
 * the main looper runs its posted work.
 */
package com.base.commonlib.toast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;
import android.widget.TextView;
import android.widget.Toast;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ToastUtilsTest {

    /** A message from another thread is shown on the main thread in the set colour, replacing the one showing. */
    @Test
    public void showsOnTheMainThreadAndReplacesTheShowingToast() throws Exception {
        // The settings are chained off init() and take effect at apply(), before any toast is
        // requested.
        ToastUtils.init(RuntimeEnvironment.getApplication())
                .setBgColor(Color.BLACK)
                .setAllowQueue(false)
                .apply();

        ToastUtils.showToast("Wrong password");
        Thread network = new Thread(new Runnable() {
            @Override
            public void run() {
                ToastUtils.showToast("Network error");
            }
        });
        network.start();
        network.join();
        // After the worker thread has finished, the latest toast is still the first one, so the
        // worker's request was posted to the main looper rather than shown at once.
        assertEquals("Wrong password", ShadowToast.getTextOfLatestToast());

        // Running the main looper's pending tasks shows the posted "Network error" toast.
        shadowOf(Looper.getMainLooper()).idle();

        List<Toast> shown = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts();
        // Two toasts were shown in total; with queueing off, the earlier one is cancelled and the
        // later one stays showing.
        assertEquals(2, shown.size());
        assertTrue(shadowOf(shown.get(0)).isCancelled());
        assertFalse(shadowOf(shown.get(1)).isCancelled());
        assertEquals("Network error", ShadowToast.getTextOfLatestToast());
        TextView view = (TextView) shown.get(1).getView();
        // The toast's view background is a GradientDrawable that carries the colour passed to
        // setBgColor.
        assertEquals(Color.BLACK, ((GradientDrawable) view.getBackground()).getColor().getDefaultColor());
    }
}
