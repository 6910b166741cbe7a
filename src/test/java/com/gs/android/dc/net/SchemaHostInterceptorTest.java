/*
 * Sets the host list to an address where nothing listens, followed by StandinServer.HOST, and
 * sends one heartbeat through ApiManager. It then polls until StandinServer records the heartbeat.
 * bestSchemaHost is checked first to show that the unreachable host is the one tried first. The
 * finally block restores the shared host list so later tests don't start with the unreachable
 * host.
 */
package com.gs.android.dc.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.gs.android.dc.api.ApiClient;
import com.gs.android.dc.api.ApiManager;
import com.gs.android.dc.domain.model.DataHost;
import com.gs.android.dc.domain.model.DataUpModel;
import com.gs.android.dc.domain.model.SchemaHostList;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.DataApi;
import standin.StandinServer;

@RunWith(RobolectricTestRunner.class)
public class SchemaHostInterceptorTest {
    // A loopback address where nothing listens: the stand-in listens on 127.0.0.1 only.
    private static final String DOWN_HOST = "http://127.0.0.2:" + StandinServer.PORT;

    @After
    public void tearDown() {
        StandinServer.stop();
    }

    /** A heartbeat whose best host is down goes to the next host of the list. */
    @Test
    public void heartbeatGoesToTheNextHostWhenTheFirstIsDown() throws Exception {
        StandinServer.start();
        DataHost.init(RuntimeEnvironment.getApplication());
        SchemaHostList hosts = ApiClient.getInstance().getHostConfig();
        // The list is comma-separated, and its order decides which host is tried first.
        hosts.setHttpList(DOWN_HOST + "," + StandinServer.HOST);
        try {
            assertEquals(DOWN_HOST, hosts.bestSchemaHost());

            DataUpModel model = new DataUpModel();
            model.setUid("u1001");
            ApiManager.getInstance().sendHeartbeat(model);

            // The test polls every 20 ms for up to ten seconds, because the heartbeat is sent on
            // another thread.
            long end = System.currentTimeMillis() + 10000;
            while (StandinServer.callsTo(DataApi.HEARTBEAT).isEmpty()) {
                if (System.currentTimeMillis() > end) {
                    fail("the heartbeat reached no host");
                }
                Thread.sleep(20);
            }
        } finally {
            // ApiClient's host config is shared, so it is restored even when the wait fails.
            hosts.setHttpList(StandinServer.HOST);
        }
        // The uid set on the model reaches the second host, so the retry sent the same request.
        assertEquals("u1001", StandinServer.callsTo(DataApi.HEARTBEAT).get(0).get("uid"));
    }
}
