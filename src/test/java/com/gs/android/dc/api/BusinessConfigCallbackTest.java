/*
 * Drives a BusinessConfigCallback by hand, calling its onFailure and onSuccess directly and
 * recording what it passes on to a ResponseCallback. A failure with no stored answer is forwarded.
 * After one readable answer, a later failure and an unreadable body are both replaced by that
 * answer.
 */
package com.gs.android.dc.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.gs.android.dc.domain.model.DataHost;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BusinessConfigCallbackTest {

    /** A config request that fails, or answers what can't be read, gets the last good answer. */
    @Test
    public void failedRequestFallsBackToTheLastGoodConfig() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // DataHost is set up with the application context before the callback is built.
        DataHost.init(context);
        final List<String> answers = new ArrayList<>();
        final List<Throwable> failures = new ArrayList<>();
        ResponseCallback recorder = new ResponseCallback() {
            @Override
            public void onSuccess(String result) {
                answers.add(result);
            }

            @Override
            public void onFailure(Throwable t) {
                failures.add(t);
            }
        };
        BusinessConfigCallback callback = new BusinessConfigCallback(ApiManager.getInstance(), recorder, context);

        // Nothing cached yet: the failure goes on.
        callback.onFailure(new IOException("down"));
        assertEquals(1, failures.size());
        assertTrue(answers.isEmpty());

        // This readable answer is passed on itself, so it makes the first of three answers.
        callback.onSuccess("{\"code\":0,\"recEnable\":true,\"recRate\":90}");
        callback.onFailure(new IOException("down"));
        // An HTML body cannot be read as JSON, so it is treated like the failure before it.
        callback.onSuccess("<html>busy</html>");
        assertEquals(1, failures.size());
        assertEquals(3, answers.size());
        // All three answers carry recRate 90, which shows that the failure and the HTML body were
        // replaced by the stored answer.
        for (String answer : answers) {
            assertEquals(90, new JSONObject(answer).getInt("recRate"));
        }
    }
}
