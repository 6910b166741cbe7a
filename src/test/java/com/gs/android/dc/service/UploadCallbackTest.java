/*
 * Feeds config answers to UploadCallback.onSuccess on services built by Robolectric, then checks
 * the service's interval and recEnable and what one heartbeat run adds to the shared
 * DcUpService.uploadModel.
 */
package com.gs.android.dc.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.gs.android.dc.domain.model.DataUpModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UploadCallbackTest {

    /** The config's rate is never below a minute, and a config without recEnable stops the heartbeats. */
    @Test
    public void configAnswerSetsTheReporting() {
        DcUpService fast = Robolectric.buildService(DcUpService.class).create().get();
        new UploadCallback(fast).onSuccess("{\"code\":0,\"recEnable\":true,\"recRate\":30}");
        // Stops the timer that the answer left running, so no scheduled run fires during the
        // checks.
        fast.timer.cancel();
        // The recRate of 30 is raised to the one-minute floor: 60 * 1000 ms.
        assertEquals(60 * 1000, fast.interval);
        assertTrue(fast.recEnable);

        DcUpService off = Robolectric.buildService(DcUpService.class).create().get();
        off.bound = true;
        DcUpService.uploadModel = new DataUpModel();
        new UploadCallback(off).onSuccess("{\"code\":0,\"recRate\":90}");
        off.timer.cancel();
        assertFalse(off.recEnable);
        // Run by hand with bound set and a fresh model, the task counts no client because
        // recEnable is off.
        off.timerTask.run();
        assertEquals(0, DcUpService.uploadModel.getClient_count());
    }
}
