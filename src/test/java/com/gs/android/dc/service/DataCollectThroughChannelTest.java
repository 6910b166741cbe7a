package com.gs.android.dc.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import com.example.game.GameRunner;
import com.example.game.Launcher;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.util.TimerTask;

import standin.BaseApi;
import standin.DataApi;
import standin.StandinServer;

/**
 * Data collection as the game drives it: after a login, the game activity's pause, resume and
 * destroy go through the bridge, the host and the channel to DataCollect.
 */
@RunWith(GameRunner.class)
public class DataCollectThroughChannelTest {

    @After
    public void stopServer() {
        StandinServer.stop();
    }

    @Test
    public void pauseResumeAndDestroyOfTheGameReachTheDcService() throws Exception {
        StandinServer.start();
        BaseApi.Account account = BaseApi.addAccount("player@example.com", "secret1");
        // The system's part of bindService: the service that the intent names, and its binder.
        Application app = RuntimeEnvironment.getApplication();
        // Built and created here rather than by bindService, so the test holds the same instance
        // whose timerTask and timer it checks.
        ServiceController<DcUpService> controller = Robolectric.buildService(DcUpService.class).create();
        DcUpService service = controller.get();
        Intent intent = new Intent(app, DcUpService.class);
        // Hands this binder to any bindService for the intent, so the channel connects to the
        // instance above.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName(app, DcUpService.class), service.onBind(intent));

        Launcher.logIn(Launcher.openLoginMenu(), "player@example.com", "secret1");
        // Waits until the service has its timer task; by then the config call must carry the
        // logged-in account's uid.
        Launcher.idleUntil(() -> service.timerTask != null);
        assertEquals(account.uid, StandinServer.callsTo(DataApi.CONFIG).get(0).get("uid"));

        // In the background no heartbeat goes out; back in front it does, with the login's uid.
        Launcher.game.pause();
        // The tick is run by hand rather than by the timer, so each one happens at a known point.
        service.timerTask.run();
        assertEquals(0, DcUpService.uploadModel.getClient_count());
        Launcher.game.resume();
        service.timerTask.run();
        Launcher.idleUntil(() -> !StandinServer.callsTo(DataApi.HEARTBEAT).isEmpty());
        assertEquals(account.uid, StandinServer.callsTo(DataApi.HEARTBEAT).get(0).get("uid"));

        Launcher.game.pause().stop().destroy();
        // Destroying the game activity must unbind exactly one connection.
        assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());
        // The system destroys the service once its last connection is unbound: the timer stops.
        controller.unbind().destroy();
        // Timer.schedule throws IllegalStateException for a fresh task only once the timer is
        // cancelled or its thread has ended, so this proves the destroy stopped it.
        assertThrows(IllegalStateException.class, () -> service.timer.schedule(new TimerTask() {
            @Override
            public void run() {
            }
        }, 1));
    }
}
