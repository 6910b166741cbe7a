package com.gs.android.dc.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.gs.android.dc.DataCollect;
import com.gs.android.dc.domain.model.DataParamsModel;

import java.util.List;
import java.util.TimerTask;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import com.example.game.GameRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import standin.DataApi;
import standin.StandinServer;
import standin.StandinServer.Call;

/**
 * Data collection as GameSDK drives it after a login: dCInit with the login's ids, which binds
 * DcUpService through the activity's own bindService, asks the stand-in server for the config
 * and starts the heartbeat timer.
 */
@RunWith(GameRunner.class)
public class DataCollectReportingTest {
    private Application app;
    private Activity activity;
    private ServiceController<DcUpService> controller;
    private DcUpService service;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The system's part of bindService: the service that the intent names, created, and the
        // binder that its onBind returns, handed to the caller's connection.
        controller = Robolectric.buildService(DcUpService.class).create();
        service = controller.get();
        Intent intent = new Intent(activity, DcUpService.class);
        // A bindService with an equal intent now gets this service's binder.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName(app, DcUpService.class), service.onBind(intent));
        StandinServer.start();
    }

    @After
    public void tearDown() {
        // timer is null when no test step got it created. Cancelling it stops its thread.
        if (service.timer != null) {
            service.timer.cancel();
        }
        // DataCollect is a single instance that outlives the test, so it is shut down here too.
        DataCollect.getInstance().appDestroy(null);
        StandinServer.stop();
    }

    @Test
    public void loginReportsHeartbeatsUntilDestroy() throws Exception {
        // dCInit returns before the bind and the requests have finished.
        DataCollect.getInstance().dCInit(activity, login("u1001"));
        // The CDN answer is checked on the executor thread, without the main looper.
        long end = System.currentTimeMillis() + 10000;
        while (StandinServer.callsTo(DataApi.VERIFY).isEmpty() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        assertFalse(StandinServer.callsTo(DataApi.VERIFY).isEmpty());

        await(() -> service.timerTask != null);
        List<Call> configs = StandinServer.callsTo(DataApi.CONFIG);
        assertEquals(1, configs.size());
        assertEquals("u1001", configs.get(0).get("uid"));
        // interval is in milliseconds; the heartbeat reports the same rate in seconds
        // (interval_time below).
        assertEquals(DataApi.REC_RATE * 1000, service.interval);
        assertTrue(service.timerTask instanceof ReportTask);

        // One tick of the timer.
        service.timerTask.run();
        await(() -> StandinServer.callsTo(DataApi.HEARTBEAT).size() == 1);
        Call heartbeat = StandinServer.callsTo(DataApi.HEARTBEAT).get(0);
        assertEquals("u1001", heartbeat.get("uid"));
        // The login_uuid ties the heartbeat to the session that the config request opened.
        assertEquals(configs.get(0).get("login_uuid"), heartbeat.get("login_uuid"));
        assertEquals("1", heartbeat.get("client_count"));
        assertEquals(String.valueOf(DataApi.REC_RATE), heartbeat.get("interval_time"));

        // In the background no heartbeat goes out; back in front they go on with the count.
        DataCollect.getInstance().appOffline(activity);
        // A tick while offline sends nothing and leaves the count at 1.
        service.timerTask.run();
        assertEquals(1, DcUpService.uploadModel.getClient_count());
        DataCollect.getInstance().appOnline(activity);
        service.timerTask.run();
        await(() -> StandinServer.callsTo(DataApi.HEARTBEAT).size() == 2);
        // The count goes on at 2 and is not reset by the time spent offline.
        assertEquals("2", StandinServer.callsTo(DataApi.HEARTBEAT).get(1).get("client_count"));

        DataCollect.getInstance().appDestroy(activity);
        // appDestroy unbinds the one connection that dCInit bound.
        assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());
        // The system destroys the service when its last connection is unbound.
        controller.unbind().destroy();
        // A cancelled Timer throws IllegalStateException on schedule, which shows that destroy
        // cancelled the service's timer.
        assertThrows(IllegalStateException.class, () -> service.timer.schedule(new TimerTask() {
            @Override
            public void run() {
            }
        }, 1));
    }

    @Test
    public void loginWithoutANeededFieldIsRefused() {
        // A null uid and an empty server_id must each be refused on their own.
        DataParamsModel noUid = login(null);
        DataParamsModel emptyServer = login("u1001");
        emptyServer.setServer_id("");
        for (DataParamsModel params : new DataParamsModel[]{noUid, emptyServer}) {
            DataCollect.getInstance().dCInit(activity, params);
            DataCollect.getInstance().appOnline(activity);
            // Idling the looper lets any posted bind run; none may happen.
            shadowOf(Looper.getMainLooper()).idle();
            assertTrue(shadowOf(app).getBoundServiceConnections().isEmpty());
        }
    }

    @Test
    public void loginAsAnotherUserRestartsReporting() throws Exception {
        DataCollect.getInstance().dCInit(activity, login("u1001"));
        await(() -> service.timerTask != null);
        TimerTask first = service.timerTask;

        DataCollect.getInstance().dCInit(activity, login("u2002"));
        await(() -> StandinServer.callsTo(DataApi.CONFIG).size() == 2 && service.timerTask != null);
        assertEquals("u2002", StandinServer.callsTo(DataApi.CONFIG).get(1).get("uid"));
        // The first user's task was cancelled and a new one scheduled.
        assertNotSame(first, service.timerTask);
        // cancel returns false for a task that was already cancelled.
        assertFalse(first.cancel());

        service.timerTask.run();
        await(() -> StandinServer.callsTo(DataApi.HEARTBEAT).size() == 1);
        Call heartbeat = StandinServer.callsTo(DataApi.HEARTBEAT).get(0);
        assertEquals("u2002", heartbeat.get("uid"));
        // The count starts again at 1 for the new user.
        assertEquals("1", heartbeat.get("client_count"));
        // The server knows the new session, so it counted the heartbeat.
        assertEquals(1, DataApi.session(heartbeat.get("login_uuid")).heartbeats);
    }

    private static DataParamsModel login(String uid) {
        DataParamsModel params = new DataParamsModel();
        params.setMerchant_id("1");
        params.setApp_id("1001");
        params.setServer_id("1");
        params.setUid(uid);
        params.setMid("m-" + uid);
        return params;
    }

    /** Idles the main looper until the condition holds, while the okhttp threads answer. */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        // Callbacks are posted to the main looper, so it is idled on every round while okhttp
        // answers on its own threads. The deadline is 10 s and the poll interval 20 ms.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            Thread.sleep(20);
        }
    }
}
