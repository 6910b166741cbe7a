/*
 * Drives the password reset screens through Launcher against StandinServer, which is started
 * before and stopped after each test. Each test starts on the method-select screen that @Before
 * reaches from the login menu. openFind picks the method, types the address and the picture code,
 * and returns the find screen. The email path opens the link the server mailed, and the phone path
 * types the code the server texted. Both paths end in resetAndLogIn, which sets the new password,
 * checks that the old one is refused, and waits for the engine's login event carrying the
 * account's uid.
 */
package com.gs.android.forgetpwdlib.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.TextView;

import com.example.game.Engine;
import com.example.game.GameRunner;
import com.example.game.Launcher;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;

import standin.BaseApi;
import standin.RegApi;
import standin.StandinServer;

/** Password reset by email and by phone, from the login screen's "forgot password" back to a login. */
@RunWith(GameRunner.class)
public class ForgetPwdTest {
    private Activity select;

    @Before
    public void openSelect() throws Exception {
        // Started before any screen opens so their requests reach it.
        StandinServer.start();
        // Login menu, then account login, then its forgot-password link, which opens the select
        // screen.
        Launcher.click(Launcher.openLoginMenu(), "gs_layout_id_account_login");
        Launcher.click(Launcher.openStartedScreen(), "gs_id_find_pwd");
        select = Launcher.openStartedScreen();
    }

    @After
    public void stopServer() {
        StandinServer.stop();
    }

    @Test
    public void resetByEmailChangesThePassword() throws Exception {
        BaseApi.Account account = BaseApi.addAccount("player@example.com", "secret1");
        Activity find = openFind("Reset by email", "gs_id_et_user", "player@example.com");
        Launcher.clickText(find, "Next step");
        Activity confirm = Launcher.openStartedScreen();
        // Visits the mailed link as the user would; the 200 shows the server took it, so the
        // confirm screen's next step can go on.
        HttpURLConnection link = (HttpURLConnection) new URL(RegApi.mails.get("player@example.com")).openConnection();
        assertEquals(200, link.getResponseCode());
        Launcher.clickText(confirm, "Next step");

        Activity reset = Launcher.openStartedScreen();
        ((TextView) Launcher.find(reset, "gs_id_pwd1")).setText("newpass1");
        ((TextView) Launcher.find(reset, "gs_id_pwd2")).setText("newpass2");
        // Two different passwords are refused with a toast, and the stored password stays
        // "secret1".
        Launcher.clickText(reset, "Confirm");
        assertEquals(reset.getString(reset.getResources().getIdentifier("gs_string_two_pwd_is_different", "string", reset.getPackageName())),
                ShadowToast.getTextOfLatestToast());
        assertEquals("secret1", account.password);
        resetAndLogIn(reset, account);
    }

    @Test
    public void resetByPhoneChangesThePassword() throws Exception {
        BaseApi.Account account = BaseApi.addAccount("5550001", "secret1");
        Activity find = openFind("Reset by phone", "gs_id_et_tel", "5550001");
        Launcher.clickText(find, "Next step");
        Activity confirm = Launcher.openStartedScreen();
        ((TextView) Launcher.find(confirm, "gs_id_et_captcha")).setText(RegApi.sms.get("5550001"));
        Launcher.clickText(confirm, "Next step");

        resetAndLogIn(Launcher.openStartedScreen(), account);
    }

    /** The reset screen for the address, with the picture's code typed in. */
    private Activity openFind(String choice, String field, String address) throws Exception {
        Launcher.clickText(select, choice);
        Activity find = Launcher.openStartedScreen();
        // The picture code is issued asynchronously, so this waits until the server has made one;
        // the next lines take the first value, so only one code is expected.
        Launcher.idleUntil(() -> !RegApi.captchas.isEmpty());
        ((TextView) Launcher.find(find, field)).setText(address);
        ((TextView) Launcher.find(find, "gs_id_et_captcha")).setText(RegApi.captchas.values().iterator().next());
        return find;
    }

    /** Sets "newpass1"; then the old password is refused and the new one logs in to the game. */
    private void resetAndLogIn(Activity reset, BaseApi.Account account) throws Exception {
        ((TextView) Launcher.find(reset, "gs_id_pwd1")).setText("newpass1");
        ((TextView) Launcher.find(reset, "gs_id_pwd2")).setText("newpass1");
        Launcher.clickText(reset, "Confirm");
        // The success screen's "Log in" leads to the login form.
        Launcher.clickText(Launcher.openStartedScreen(), "Log in");

        Activity login = Launcher.openStartedScreen();
        ((TextView) Launcher.find(login, "gs_id_et_username")).setText(account.name);
        ((TextView) Launcher.find(login, "gs_id_et_pwd")).setText("secret1");
        Launcher.clickText(login, "Log in");
        // The old password must now get the "wrong password" toast.
        Launcher.idleUntil(() -> "wrong password".equals(ShadowToast.getTextOfLatestToast()));
        ((TextView) Launcher.find(login, "gs_id_et_pwd")).setText("newpass1");
        Launcher.clickText(login, "Log in");

        Launcher.clickText(Launcher.openStartedScreen(), "Agree");
        Launcher.openStartedScreen();
        // Passes the welcome screen's delay before waiting on the engine.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // Success means a nativeOnLoginSuccess call that carries this account's uid.
        Launcher.idleUntil(() -> Engine.calls.stream().anyMatch(c -> c.startsWith("nativeOnLoginSuccess(") && c.contains(account.uid)));
    }
}
