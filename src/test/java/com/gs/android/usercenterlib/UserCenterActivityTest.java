/*
 * Tests the user center that the engine's showUserCenter opens after an email account logs in on
 * StandinServer. Setup adds the account, logs in and opens the center; openUserCenter, menu, tap
 * and text are static so the tourist test can reuse them. The tests read the details and grid
 * titles, change the password through the reset screen, delete the account, and log out. Each of
 * these must reach the server and end in the engine's logout event or a toast.
 */
package com.gs.android.usercenterlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Looper;
import android.widget.GridView;
import android.widget.TextView;

import com.example.game.Engine;
import com.example.game.GameRunner;
import com.example.game.Launcher;
import com.gs.android.usercenterlib.model.AccountMenuItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import dps.any.sdk.DPSAnySdkPlatformBridge;
import standin.BaseApi;
import standin.StandinServer;
import standin.UserApi;

import static org.robolectric.Shadows.shadowOf;

/** The user center from the engine's showUserCenter after an account login. */
@RunWith(GameRunner.class)
public class UserCenterActivityTest {
    private BaseApi.Account account;
    private Activity center;

    @Before
    public void logInAndOpenUserCenter() throws Exception {
        StandinServer.start();
        account = BaseApi.addAccount("player@example.com", "secret1");
        Launcher.logIn(Launcher.openLoginMenu(), "player@example.com", "secret1");
        // Opened only after login, since the center shows the logged-in user.
        center = openUserCenter();
    }

    @After
    public void stopServer() {
        StandinServer.stop();
    }

    @Test
    public void showsTheServersDetailsAndTheEmailAccountsMenu() {
        assertEquals(account.uid, text(center, "gs_id_tv_user_center_uid"));
        assertEquals("Email", text(center, "gs_id_tv_user_center_account_type"));
        // Must match the registration time the server holds for this uid.
        assertEquals(UserApi.registered.get(account.uid), text(center, "gs_id_tv_user_center_registration_time"));
        // An email account's menu, in grid order.
        assertEquals(Arrays.asList("Change password", "Customer service", "Delete account", "Log out"), menu(center));
    }

    @Test
    public void changesThePasswordOnlyWithTheRightOldOne() throws Exception {
        tap(center, "Change password");
        Activity reset = Launcher.openStartedScreen();
        assertEquals("player@example.com", text(reset, "gs_reset_pwd_account_id"));

        fill(reset, "notmine", "secret2");
        // A wrong old password gets the toast and leaves the stored password unchanged.
        Launcher.idleUntil(() -> "wrong password".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("secret1", account.password);

        fill(reset, "secret1", "secret2");
        // With the right old password the done screen opens and the server holds "secret2".
        Activity done = Launcher.openStartedScreen();
        assertEquals("secret2", account.password);
        Launcher.clickText(done, "Confirm");
        // Confirming on the done screen logs the user out.
        Launcher.idleUntil(() -> Engine.calls.contains("nativeOnLogoutSuccess()"));
    }

    @Test
    public void deletesTheAccountOnlyWithTheKeyword() throws Exception {
        tap(center, "Delete account");
        Activity delete = Launcher.openStartedScreen();
        ((TextView) Launcher.find(delete, "gs_account_delete_key")).setText("delete");
        Launcher.clickText(delete, "Delete");
        // Lowercase "delete" is refused with a toast and sends no revoke call.
        assertEquals("Type DELETE to confirm", ShadowToast.getTextOfLatestToast());
        assertTrue(StandinServer.callsTo(UserApi.REVOKE).isEmpty());

        ((TextView) Launcher.find(delete, "gs_account_delete_key")).setText("DELETE");
        Launcher.clickText(delete, "Delete");
        Launcher.idleUntil(() -> Engine.calls.contains("nativeOnLogoutSuccess()"));
        // The right keyword marks the account for deletion and logs out.
        assertTrue(account.pendingDeletion);
    }

    @Test
    public void logoutFromTheMenuReachesTheEngine() throws Exception {
        tap(center, "Log out");
        Launcher.idleUntil(() -> Engine.calls.contains("nativeOnLogoutSuccess()"));
        // The server sees exactly one logout call.
        Launcher.idleUntil(() -> StandinServer.callsTo(BaseApi.LOGOUT).size() == 1);
        assertTrue(center.isFinishing());
    }

    /** The engine's showUserCenter, once the detail answer has given the screen its layout. */
    static Activity openUserCenter() throws Exception {
        DPSAnySdkPlatformBridge.showUserCenter();
        Activity center = Launcher.openStartedScreen();
        // The screen's content appears only after the detail answer arrives, so a returned center
        // is ready to read.
        Launcher.idleUntil(() -> Launcher.hasContent(center));
        return center;
    }

    static List<String> menu(Activity center) {
        GridView grid = (GridView) Launcher.find(center, "gs_id_user_center_gridview");
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < grid.getCount(); i++) {
            // Titles come from the grid's AccountMenuItem adapter items, in position order.
            titles.add(((AccountMenuItem) grid.getItemAtPosition(i)).getTitle());
        }
        return titles;
    }

    static void tap(Activity center, String title) {
        GridView grid = (GridView) Launcher.find(center, "gs_id_user_center_gridview");
        int position = menu(center).indexOf(title);
        // Fails with the title when it is missing, instead of clicking position -1.
        assertFalse(title, position < 0);
        grid.performItemClick(null, position, grid.getItemIdAtPosition(position));
        // Runs the work the click posted, so any screen it starts can be opened right after.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String text(Activity activity, String id) {
        return ((TextView) Launcher.find(activity, id)).getText().toString();
    }

    /**
     * Types the same new password in both new fields, then confirms.
     */
    private static void fill(Activity reset, String old, String fresh) {
        ((TextView) Launcher.find(reset, "gs_reset_pwd_old_pwd")).setText(old);
        ((TextView) Launcher.find(reset, "gs_reset_pwd_new_pwd")).setText(fresh);
        ((TextView) Launcher.find(reset, "gs_reset_pwd_confirm_pwd")).setText(fresh);
        Launcher.clickText(reset, "Confirm");
    }
}
