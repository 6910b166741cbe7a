/*
 * Drives account login end to end against StandinServer. Each test starts the server with one
 * registered account and opens the login menu. Most tests then fill and submit the login screen
 * through openLoginScreen. Results are read from three places: the requests StandinServer
 * recorded, the native calls collected in Engine.calls, and Robolectric's toast and dialog
 * shadows.
 */
package com.gs.android.accountloginlib.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.widget.TextView;

import com.example.game.Engine;
import com.example.game.GameRunner;
import com.example.game.Launcher;
import com.gs.android.base.widget.BSRevokeRoleDialog;
import com.gs.android.menu.LoginMenuActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import standin.BaseApi;
import standin.StandinServer;

/** Account login from the engine's login call: the menu, the login screen, the agreement, welcome. */
@RunWith(GameRunner.class)
public class EmailLoginActivityTest {
    /**
     * The account added in setup. Tests flip its pendingDeletion flag to change the server's
     * answer, and match its uid against the engine's login event.
     */
    private BaseApi.Account account;
    private Activity menu;

    @Before
    public void openMenu() throws Exception {
        StandinServer.start();
        account = BaseApi.addAccount("player@example.com", "secret1");
        menu = Launcher.openLoginMenu();
    }

    @After
    public void stopServer() {
        StandinServer.stop();
    }

    @Test
    public void accountLoginReachesTheEngineWithItsUid() throws Exception {
        assertTrue(menu instanceof LoginMenuActivity);
        // Each of the four menu entries must show as a visible TextView. The entry text is passed
        // as the assertion message, so a failure names the missing entry.
        for (String entry : new String[]{"Sign in with Apple", "Sign in with Google", "Sign in with an account", "Play as a guest"}) {
            assertTrue(entry, Launcher.visibleTexts(menu).contains("TextView: " + entry));
        }

        Launcher.logIn(menu, "player@example.com", "secret1");

        // Exactly one login request reached the server, so the flow sent it once and did not
        // repeat it.
        assertEquals(1, StandinServer.callsTo(BaseApi.LOGIN).size());
        // Picks the first engine call of the form nativeOnLoginSuccess(json). get() throws if no
        // such event was recorded.
        String call = Engine.calls.stream().filter(c -> c.startsWith("nativeOnLoginSuccess(")).findFirst().get();
        // Cuts off the method name and the closing parenthesis to keep only the JSON argument:
        // "nativeOnLoginSuccess({...})" becomes "{...}".
        JSONObject event = new JSONObject(call.substring("nativeOnLoginSuccess(".length(), call.length() - 1));
        // Checks only that the event text contains 1000 and the uid, not which fields hold them.
        assertTrue(event.toString(), event.toString().contains("1000"));
        assertTrue(event.toString(), event.toString().contains(account.uid));
    }

    @Test
    public void wrongPasswordShowsTheServersMessageAndStays() throws Exception {
        Activity login = openLoginScreen("player@example.com", "wrong");

        // The server's reply arrives off the main thread, so this polls until its refusal text is
        // the latest toast.
        Launcher.idleUntil(() -> "wrong password".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(!login.isFinishing());
        // No further screen was started, so a failed login leaves the user on the login screen.
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void emptyUserNameIsCheckedOnTheScreen() throws Exception {
        openLoginScreen("", "secret1");

        assertEquals("Please enter your email or phone number", ShadowToast.getTextOfLatestToast());
        // Neither the RSA public key request nor the login request was sent, so the empty name is
        // caught before any network call.
        assertEquals(0, StandinServer.callsTo(BaseApi.RSA_PUBLIC).size() + StandinServer.callsTo(BaseApi.LOGIN).size());
    }

    @Test
    public void accountInDeletionIsRestoredAndLogsIn() throws Exception {
        // Set before submitting, so the server answers the login with the pending-deletion case
        // and the screen shows the restore dialog.
        account.pendingDeletion = true;
        Activity login = openLoginScreen("player@example.com", "secret1");

        Launcher.idleUntil(() -> ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof BSRevokeRoleDialog));
        Dialog restore = ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof BSRevokeRoleDialog).findFirst().get();
        // The revoke button is found by its resource name through getIdentifier. Clicking it sends
        // the restore request.
        restore.findViewById(login.getResources().getIdentifier("gs_id_under_delete_revoke", "id", login.getPackageName())).performClick();

        Launcher.idleUntil(() -> StandinServer.callsTo(BaseApi.RESTORE).size() == 1);
        Activity welcome = Launcher.openStartedScreen();
        assertEquals("com.gs.android.menu.WelcomeActivity", welcome.getClass().getName());
        // The restore cleared the flag on the same Account object the server holds.
        assertTrue(!account.pendingDeletion);
    }

    /**
     * Opens the account screen from the menu, types both fields and taps Log in. It returns
     * without waiting for any reply, so callers must wait themselves.
     */
    private Activity openLoginScreen(String name, String password) throws Exception {
        Launcher.click(menu, "gs_layout_id_account_login");
        Activity login = Launcher.openStartedScreen();
        ((TextView) Launcher.find(login, "gs_id_et_username")).setText(name);
        ((TextView) Launcher.find(login, "gs_id_et_pwd")).setText(password);
        Launcher.clickText(login, "Log in");
        return login;
    }
}
