/*
 * Tests the guest upgrade that starts from the user center's upgrade entry, against StandinServer.
 * Setup adds a taken email account, logs in as a guest, and finds that guest's server account by
 * its access key. It registers a proxy GSCallback that collects onUserUpgrade bundles, then opens
 * the upgrade menu from the center. The email test first hits the taken address, then binds a new
 * one; the Google test binds a picked account. Both end in endsOnTheBindSuccessScreen, which
 * requires exactly one upgrade event with the guest's uid and the login type, and a return to the
 * user center.
 */
package com.gs.android.usercenterlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Looper;
import android.widget.TextView;

import com.example.game.Engine;
import com.example.game.GameRunner;
import com.example.game.Launcher;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.gs.android.GSCallback;
import com.gs.android.GameSDK;
import com.gs.android.base.model.UserModel;
import com.gs.android.base.widget.BSMessageDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.BaseApi;
import standin.StandinServer;
import standin.UserApi;

import static org.robolectric.Shadows.shadowOf;

/** A tourist keeps its progress: from the user center's upgrade entry, binding an email or a Google account. */
@RunWith(GameRunner.class)
public class UserCenterTouristUpgradeMenuActivityTest {
    /**
     * Filled by the proxy callback; one bundle for each onUserUpgrade.
     */
    private final List<Bundle> upgrades = new ArrayList<>();
    private BaseApi.Account tourist;
    private Activity upgradeMenu;

    @Before
    public void touristOpensTheUpgradeMenu() throws Exception {
        StandinServer.start();
        // Gives the email test an address that is already taken.
        BaseApi.addAccount("player@example.com", "secret1");
        touristLogIn();
        // The server's account behind the guest's access key, so later checks can see it change.
        tourist = BaseApi.byKey(UserModel.getInstance().getUser().getAccess_key());
        // A dynamic proxy implements GSCallback. It records only onUserUpgrade, answers equals by
        // identity, and returns null for every other method.
        GameSDK.getInstance().addCallback((GSCallback) Proxy.newProxyInstance(GSCallback.class.getClassLoader(),
                new Class<?>[]{GSCallback.class}, (proxy, method, args) -> {
                    if (method.getName().equals("onUserUpgrade")) {
                        upgrades.add((Bundle) args[0]);
                    }
                    return method.getName().equals("equals") ? proxy == args[0] : null;
                }));

        Activity center = UserCenterActivityTest.openUserCenter();
        assertEquals("Guest", UserCenterActivityTest.text(center, "gs_id_tv_user_center_account_type"));
        // A guest's menu, which has the upgrade entry and no password change or delete.
        assertEquals(Arrays.asList("Keep your progress", "Customer service", "Log out"), UserCenterActivityTest.menu(center));
        UserCenterActivityTest.tap(center, "Keep your progress");
        upgradeMenu = Launcher.openStartedScreen();
    }

    @After
    public void stopServer() {
        StandinServer.stop();
    }

    @Test
    public void bindsAFreeEmailAfterATakenOne() throws Exception {
        Launcher.click(upgradeMenu, "gs_layout_id_account_login");
        Activity bind = Launcher.openStartedScreen();
        submit(bind, "player@example.com");
        // The taken-address dialog may come later, so this waits for a BSMessageDialog to be
        // shown.
        Launcher.idleUntil(() -> ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof BSMessageDialog));
        Dialog conflict = ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof BSMessageDialog).findFirst().get();
        assertTrue(((TextView) conflict.findViewById(id(bind, "gs_id_message_dialog_message"))).getText().toString().contains("already belongs"));
        // Dismissed so the second submit runs on the bind screen alone.
        conflict.dismiss();

        submit(bind, "new@example.com");
        // Login type 0 for the email bind.
        endsOnTheBindSuccessScreen(0);
        // The guest's own account now carries the email, so its progress is kept.
        assertEquals("new@example.com", tourist.name);
    }

    @Test
    public void bindsAGoogleAccount() throws Exception {
        GoogleSignIn.setAccount("google-7");
        Launcher.click(upgradeMenu, "gs_layout_id_google_login");
        Activity google = Launcher.openStartedScreen();
        Launcher.returnResult(google, Launcher.openStartedScreen());
        // Login type 1 for the Google bind.
        endsOnTheBindSuccessScreen(1);
        // The Google entry maps to the guest's account itself.
        assertEquals(tourist, UserApi.sns.get("1:google-7"));
    }

    private void endsOnTheBindSuccessScreen(int loginType) throws Exception {
        Activity success = Launcher.openStartedScreen();
        assertTrue(Launcher.visibleTexts(success).contains("TextView: Account bound"));
        Launcher.clickText(success, "Confirm");
        // Exactly one upgrade event, so the refused email try in the email test sent none.
        assertEquals(1, upgrades.size());
        assertEquals(tourist.uid, upgrades.get(0).getString("uid"));
        assertEquals(loginType, upgrades.get(0).getInt("login_type"));
        // Confirming returns to the user center.
        assertEquals("com.gs.android.usercenterlib.UserCenterActivity", Launcher.openStartedScreen().getClass().getName());
    }

    private static void submit(Activity bind, String email) {
        ((TextView) Launcher.find(bind, "gs_id_et_username")).setText(email);
        ((TextView) Launcher.find(bind, "gs_id_et_pwd")).setText("secret9");
        Launcher.clickText(bind, "Bind");
    }

    /** Guest login from the menu: the confirm dialog, the agreement, welcome. */
    private static void touristLogIn() throws Exception {
        Activity menu = Launcher.openLoginMenu();
        Launcher.click(menu, "gs_layout_id_tourist_login");
        // The confirm dialog may show after the click's posted work, so this waits for it.
        Launcher.idleUntil(() -> ShadowDialog.getLatestDialog() != null);
        ShadowDialog.getLatestDialog().findViewById(id(menu, "gs_id_message_dialog_ok")).performClick();
        Launcher.clickText(Launcher.openStartedScreen(), "Agree");
        Launcher.openStartedScreen();
        // Passes the welcome screen's delay before waiting for the engine's login event.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Launcher.idleUntil(() -> Engine.calls.stream().anyMatch(c -> c.startsWith("nativeOnLoginSuccess(")));
    }

    /**
     * Looks up a view id by resource name in the activity's package.
     */
    private static int id(Activity activity, String name) {
        return activity.getResources().getIdentifier(name, "id", activity.getPackageName());
    }
}
