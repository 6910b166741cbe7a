/*
 * Checks that a collection log whose upload fails is written to the collectApi_cache file as a
 * JSON list, and that CollectionTask later uploads it with its original log_request_time. Each
 * test starts StandinServer and the SDK before it runs and stops the server afterwards. The test
 * switches Host.collectionHost from an unreachable address to StandinServer.HOST, which makes the
 * first upload fail and the retry succeed.
 */
package com.gs.android.base.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.google.gson.Gson;
import com.gs.android.base.SdkSetup;
import com.gs.android.base.model.CollectionApi;
import com.gs.android.base.net.Host;
import com.gs.android.base.utils.FileUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowStatFs;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import standin.BaseApi;
import standin.StandinServer;

/**
 * A collection log that could not be sent is kept by CollectionApi and sent again by CollectionTask.
 */
@RunWith(RobolectricTestRunner.class)
public class CollectionTaskTest {

    private Activity activity;

    @Before
    public void setUp() throws Exception {
        StandinServer.start();
        activity = SdkSetup.init();
        // The device has room for the cache (CollectionApi checks the free space first).
        ShadowStatFs.registerStats(activity.getFilesDir(), 100_000, 100_000, 100_000);
    }

    @After
    public void tearDown() {
        StandinServer.stop();
    }

    /**
     * Returns the raw text of the cache file; the test parses it as a JSON list of log maps.
     */
    private String cache() {
        return FileUtils.readFileData(activity.getApplicationContext(), "collectApi_cache");
    }

    @Test
    public void failedLogIsKeptThenSentAgain() throws Exception {
        // Port 1 on localhost gets no answer, so the log is cached and BaseApi.logs stays empty,
        // as the assertions below require.
        Host.collectionHost = new ArrayList<>(Collections.singletonList("http://localhost:1"));
        CollectionApi.simpleLogWithAction("push_token", true, 0, "");
        // The log is written to the cache asynchronously, so the test polls until the entry shows
        // up.
        SdkSetup.await(() -> cache().contains("push_token"));
        List<?> kept = new Gson().fromJson(cache(), List.class);
        assertEquals(1, kept.size());
        // The time is kept so the test can show later that the retry resends the stored entry
        // rather than building a new one.
        String time = (String) ((Map<?, ?>) kept.get(0)).get("log_request_time");
        assertTrue(BaseApi.logs.isEmpty());

        // The collection host is back; the task's upload runs now rather than in ten minutes.
        Host.collectionHost = new ArrayList<>(Collections.singletonList(StandinServer.HOST));
        // upload is private, so reflection lets the test run it now instead of waiting for the
        // timer.
        Method upload = CollectionTask.class.getDeclaredMethod("upload");
        upload.setAccessible(true);
        upload.invoke(new CollectionTask());
        SdkSetup.await(() -> !BaseApi.logs.isEmpty());

        Map<String, String> sent = BaseApi.logs.get(0);
        assertEquals("push_token", sent.get("actionname"));
        assertEquals("0", sent.get("res"));
        assertEquals(time, sent.get("log_request_time"));
        // After a successful resend, the cache is rewritten as an empty JSON list.
        assertEquals("[]", cache());
    }
}
