/*
 * Tests the returning player's start, where the saved account goes through cache.login. Before
 * each test, StandinServer starts, one account is added and logged in once through the menu, and
 * Engine.calls is cleared. Each test sets a server condition on BaseApi or the account: a new key,
 * cacheLoginBusy or pendingDeletion. It then calls Launcher.startAgain and opens the started
 * screens in turn. The outcome is either CacheLoginActivity, WelcomeActivity and an engine login,
 * or the login menu. One test also runs the retry task's login directly through reflection.
 */
package com.gs.android.accountloginlib.activity;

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
import com.gs.android.base.model.CacheLoginRetryTask;
import com.gs.android.base.widget.BSRevokeRoleDialog;
import com.gs.android.menu.LoginMenuActivity;
import com.gs.android.menu.WelcomeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;

import standin.BaseApi;
import standin.StandinServer;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.concurrent.ScheduledExecutorService;

/** A returning player: the saved account replayed through cache.login at the game's next start. */
@RunWith(GameRunner.class)
public class CacheLoginActivityTest {
    private BaseApi.Account account;

    @Before
    public void logInOnce() throws Exception {
        StandinServer.start();
        account = BaseApi.addAccount("player@example.com", "secret1");
        Launcher.logIn(Launcher.openLoginMenu(), "player@example.com", "secret1");
        // Clearing the calls means later checks only see what the engine got after the restart.
        Engine.calls.clear();
    }

    @After
    public void stopServer() {
        StandinServer.stop();
    }

    @Test
    public void secondStartLogsTheSavedAccountInWithoutTheMenu() throws Exception {
        Launcher.startAgain();

        // The restart opens CacheLoginActivity and then WelcomeActivity, with no menu in between.
        assertTrue(Launcher.openStartedScreen() instanceof CacheLoginActivity);
        assertTrue(Launcher.openStartedScreen() instanceof WelcomeActivity);
        // Three seconds of main-looper time let the welcome's delayed steps run before waiting for
        // the engine login.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Launcher.idleUntil(() -> Engine.calls.stream().anyMatch(c -> c.startsWith("nativeOnLoginSuccess(") && c.contains(account.uid)));
        // cache.login carried the key saved by the first login, and LOGIN stays at the one call
        // made in setUp.
        assertEquals(account.accessKey, StandinServer.callsTo(BaseApi.CACHE_LOGIN).get(0).get("access_key"));
        assertEquals(1, StandinServer.callsTo(BaseApi.LOGIN).size());
    }

    @Test
    public void aKeyTheServerNoLongerKnowsEndsOnTheMenuWithTheUserCleared() throws Exception {
        BaseApi.newKey(account); // a login elsewhere: the saved key stops working

        Launcher.startAgain();

        Activity cacheLogin = Launcher.openStartedScreen();
        assertTrue(Launcher.openStartedScreen() instanceof LoginMenuActivity);
        // The cache-login screen finishes, the menu opens, and the SDK no longer counts the player
        // as logged in.
        assertTrue(cacheLogin.isFinishing());
        assertFalse(GameSDK.getInstance().isLogin());
    }

    @Test
    public void codeOneWelcomesTheSavedUserAndTheRetryReportsTheKeyInvalid() throws Exception {
        // With cacheLoginBusy set, the start must still reach WelcomeActivity and an engine login.
        BaseApi.cacheLoginBusy = true;
        Launcher.startAgain();

        Launcher.openStartedScreen();
        assertTrue(Launcher.openStartedScreen() instanceof WelcomeActivity);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Launcher.idleUntil(() -> Engine.calls.stream().anyMatch(c -> c.startsWith("nativeOnLoginSuccess(")));

        // Clearing the flag and issuing a new key makes the old key unknown, so the retry run with
        // it and login type 0 must fail.
        BaseApi.cacheLoginBusy = false;
        String savedKey = account.accessKey;
        BaseApi.newKey(account);
        runDueRetry(savedKey, 0);

        Launcher.idleUntil(() -> Engine.calls.contains("nativeOnLogoutSuccess()"));
        // Two cache.login calls were made, at start and in the retry; the engine got
        // nativeOnLogoutSuccess and the local login ended.
        assertEquals(2, StandinServer.callsTo(BaseApi.CACHE_LOGIN).size());
        assertFalse(GameSDK.getInstance().isLogin());
    }

    @Test
    public void anAccountInDeletionIsRestoredAndLogsIn() throws Exception {
        // With pendingDeletion set, the restart must show a BSRevokeRoleDialog, whose revoke view
        // the test clicks.
        account.pendingDeletion = true;
        Launcher.startAgain();

        Activity cacheLogin = Launcher.openStartedScreen();
        Launcher.idleUntil(() -> ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof BSRevokeRoleDialog));
        Dialog restore = ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof BSRevokeRoleDialog).findFirst().get();
        // The view id is looked up by name at run time from the activity's package resources.
        restore.findViewById(cacheLogin.getResources().getIdentifier("gs_id_under_delete_revoke", "id", cacheLogin.getPackageName())).performClick();

        assertTrue(Launcher.openStartedScreen() instanceof WelcomeActivity);
        // The click clears pendingDeletion on the account, and then the welcome and the engine
        // login follow.
        assertFalse(account.pendingDeletion);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Launcher.idleUntil(() -> Engine.calls.stream().anyMatch(c -> c.startsWith("nativeOnLoginSuccess(") && c.contains(account.uid)));
    }

    /**
     * Runs now what the retry task runs each 60 s (its cache.login with the saved key and login
     * type), once a retry is scheduled: the 60 s are not waited for.
     */
    private static void runDueRetry(String accessKey, int loginType) throws Exception {
        // Reads the static field scheduledExecutorService of CacheLoginRetryTask; an executor that
        // is not shut down shows a retry is still scheduled.
        Field field = CacheLoginRetryTask.class.getDeclaredField("scheduledExecutorService");
        field.setAccessible(true);
        ScheduledExecutorService executor = (ScheduledExecutorService) field.get(null);
        assertFalse(executor.isShutdown());
        // doLogin(String, int) is invoked with a null receiver, so it runs as a static method,
        // once, on the test thread.
        Method run = CacheLoginRetryTask.class.getDeclaredMethod("doLogin", String.class, int.class);
        run.setAccessible(true);
        run.invoke(null, accessKey, loginType);
    }
}
