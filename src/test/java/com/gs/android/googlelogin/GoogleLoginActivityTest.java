/*
 * Tests the Google login path from the login menu against StandinServer. pickAccount clicks the
 * menu's Google entry and hands the account picker's result back to the sign-in screen. With an
 * account preset through GoogleSignIn, the flow goes through the agreement and welcome screens to
 * the engine's login event, with a single sns login sent as channel type "1". With no account set,
 * the picker cancels, a toast is shown, only the sign-in screen closes and no sns login is sent.
 */
package com.gs.android.googlelogin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Looper;

import com.example.game.Engine;
import com.example.game.GameRunner;
import com.example.game.Launcher;
import com.google.android.gms.auth.api.signin.GoogleSignIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import standin.StandinServer;
import standin.UserApi;

import static org.robolectric.Shadows.shadowOf;

/** Google sign-in from the login menu, through the account picker, to the engine's login event. */
@RunWith(GameRunner.class)
public class GoogleLoginActivityTest {
    private Activity menu;

    @Before
    public void openMenu() throws Exception {
        StandinServer.start();
        menu = Launcher.openLoginMenu();
    }

    @After
    public void stopServer() {
        StandinServer.stop();
    }

    @Test
    public void signedInAccountLogsInToTheEngine() throws Exception {
        // Sets the account the picker will return; the cancel test leaves it unset.
        GoogleSignIn.setAccount("google-5");
        Activity google = pickAccount();

        Launcher.clickText(Launcher.openStartedScreen(), "Agree");
        Launcher.openStartedScreen();
        // Passes the welcome screen's delay before waiting on the engine.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Launcher.idleUntil(() -> Engine.calls.stream().anyMatch(c -> c.startsWith("nativeOnLoginSuccess(")));
        // The uid the server gave this Google account; the engine's success call must carry it.
        String uid = UserApi.sns.get("1:google-5").uid;
        assertTrue(Engine.calls.stream().anyMatch(c -> c.startsWith("nativeOnLoginSuccess(") && c.contains(uid)));
        assertEquals("1", StandinServer.callsTo(UserApi.SNS_LOGIN).get(0).get("channel_type"));
        assertTrue(google.isFinishing());
    }

    @Test
    public void cancelledSignInReturnsToTheMenu() throws Exception {
        Activity google = pickAccount();

        // With no account set the picker answers with a cancel.
        assertEquals("Authorization cancelled", ShadowToast.getTextOfLatestToast());
        assertTrue(google.isFinishing());
        assertFalse(menu.isFinishing());
        assertTrue(StandinServer.callsTo(UserApi.SNS_LOGIN).isEmpty());
    }

    /** The menu's Google entry, and the account picker's answer handed back to the sign-in screen. */
    private Activity pickAccount() throws Exception {
        Launcher.click(menu, "gs_layout_id_google_login");
        Activity google = Launcher.openStartedScreen();
        // The picker is the screen the sign-in screen opened; its result goes back to that screen.
        Launcher.returnResult(google, Launcher.openStartedScreen());
        return google;
    }
}
