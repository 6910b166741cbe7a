/*
 * Covers guest login across two starts of the game. Setup performs a first guest login through the
 * menu's confirmation dialog, the agreement and welcome. It keeps the token the server received
 * and clears Engine.calls, so tests only see events that come later. Each test restarts with
 * Launcher.startAgain and takes the screens in the order the SDK opens them: the cached login, the
 * upgrade prompt, then welcome or the menu. Launcher.openStartedScreen is called once per screen,
 * so its calls must match that order.
 */
package com.gs.android.accountloginlib.touristloginlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;

import com.example.game.Engine;
import com.example.game.GameRunner;
import com.example.game.Launcher;
import com.gs.android.GameSDK;
import com.gs.android.accountloginlib.activity.CacheLoginActivity;
import com.gs.android.accountloginlib.activity.TouristSecondLoginActivity;
import com.gs.android.base.model.UserModel;
import com.gs.android.base.widget.BSRevokeRoleDialog;
import com.gs.android.menu.LoginMenuActivity;
import com.gs.android.menu.WelcomeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;

import standin.AnyApi;
import standin.BaseApi;
import standin.StandinServer;

import java.time.Duration;

/** Tourist login from the login menu, and the upgrade prompt at the next start. */
@RunWith(GameRunner.class)
public class TouristLoginTest {
    /**
     * The token the server got at the first guest login. Later cache logins must send it back as
     * access_key.
     */
    private String touristKey;

    /** The menu's guest entry, confirmed: a new tourist, the agreement, welcome, the engine's login. */
    @Before
    public void firstTouristLogin() throws Exception {
        StandinServer.start();
        Activity menu = Launcher.openLoginMenu();
        Launcher.click(menu, "gs_layout_id_tourist_login");
        // Confirms the dialog the guest entry shows; its OK button is looked up by resource name.
        ShadowDialog.getLatestDialog().findViewById(menu.getResources().getIdentifier("gs_id_message_dialog_ok", "id", menu.getPackageName())).performClick();
        Launcher.clickText(Launcher.openStartedScreen(), "Agree");
        assertTrue(Launcher.openStartedScreen() instanceof WelcomeActivity);
        welcomeEnds();
        // The first recorded ANY_LOGIN request carries the token. The token is also the key to the
        // server's record through BaseApi.byKey.
        touristKey = StandinServer.callsTo(AnyApi.ANY_LOGIN).get(0).get("token");
        // Cleared so that later waits for nativeOnLoginSuccess are not met by the first login's
        // event.
        Engine.calls.clear();
    }

    @After
    public void stopServer() {
        StandinServer.stop();
    }

    @Test
    public void theServerKeepsTheTouristAndTheSecondStartOffersTheUpgrade() throws Exception {
        // The server keeps the record for this key with login type 3.
        assertEquals(3, BaseApi.byKey(touristKey).loginType);

        Launcher.startAgain();

        assertTrue(Launcher.openStartedScreen() instanceof CacheLoginActivity);
        // The restart's cache login, call index 0, sends the saved token as access_key.
        assertEquals(touristKey, StandinServer.callsTo(BaseApi.CACHE_LOGIN).get(0).get("access_key"));
        Activity prompt = Launcher.openStartedScreen();
        assertTrue(prompt instanceof TouristSecondLoginActivity);
        // Skipping the prompt continues with the same guest into welcome.
        Launcher.click(prompt, "gs_id_tv_tourist_skip");
        assertTrue(Launcher.openStartedScreen() instanceof WelcomeActivity);
        welcomeEnds();
    }

    @Test
    public void switchOnThePromptOpensTheMenuWhoseGuestEntryReusesTheCachedKey() throws Exception {
        Launcher.startAgain();
        // Consumes the cache login screen, so the next openStartedScreen returns the prompt.
        Launcher.openStartedScreen();
        Launcher.click(Launcher.openStartedScreen(), "gs_id_tv_tourist_switch");

        Activity menu = Launcher.openStartedScreen();
        assertTrue(menu instanceof LoginMenuActivity);
        // After the switch the SDK reports no one logged in.
        assertFalse(GameSDK.getInstance().isLogin());
        Launcher.click(menu, "gs_layout_id_tourist_login");
        assertTrue(Launcher.openStartedScreen() instanceof CacheLoginActivity);
        assertTrue(Launcher.openStartedScreen() instanceof WelcomeActivity);
        // The menu's guest entry made the second cache login, index 1, with the same key.
        // TOURIST_LOGIN was still called only once, so no new guest was made.
        assertEquals(touristKey, StandinServer.callsTo(BaseApi.CACHE_LOGIN).get(1).get("access_key"));
        assertEquals(1, StandinServer.callsTo(BaseApi.TOURIST_LOGIN).size());
    }

    @Test
    public void aGuestInDeletionIsRestoredFromTheMenuWithNobodyCached() throws Exception {
        Launcher.startAgain();
        Launcher.openStartedScreen();
        Launcher.click(Launcher.openStartedScreen(), "gs_id_tv_tourist_switch");
        // Set after the restart's cache login has passed, so only the menu's guest login meets the
        // pending-deletion answer.
        BaseApi.byKey(touristKey).pendingDeletion = true;
        Activity menu = Launcher.openStartedScreen();
        // Cleared so welcomeEnds waits for the event from the restore path, not an earlier one.
        Engine.calls.clear();

        Launcher.click(menu, "gs_layout_id_tourist_login");
        Activity cacheLogin = Launcher.openStartedScreen();
        Launcher.idleUntil(() -> ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof BSRevokeRoleDialog));
        Dialog restore = ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof BSRevokeRoleDialog).findFirst().get();
        restore.findViewById(cacheLogin.getResources().getIdentifier("gs_id_under_delete_revoke", "id", cacheLogin.getPackageName())).performClick();

        assertTrue(Launcher.openStartedScreen() instanceof WelcomeActivity);
        assertFalse(BaseApi.byKey(touristKey).pendingDeletion);
        welcomeEnds();
        // After the restore, the local user model holds login type 3, the same as the server
        // record checked in the first test.
        assertEquals(3, UserModel.getInstance().getUser().getLogin_type());
    }

    /** Welcome's 3 s, then the login event reaches the engine. */
    private static void welcomeEnds() throws Exception {
        // Moves the main looper's clock ahead by the welcome delay so its posted work runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // The event can depend on replies from other threads, so idleUntil polls for it rather
        // than checking once.
        Launcher.idleUntil(() -> Engine.calls.stream().anyMatch(c -> c.startsWith("nativeOnLoginSuccess(")));
    }
}
