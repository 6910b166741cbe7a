/*
 * Tests registration started from the login screen's Register button, by email and by phone. Setup
 * starts StandinServer with one email and one phone number already taken, then opens the
 * registration screen. The email path waits for the confirmation text and opens the link RegApi
 * recorded for that address over HTTP before going on. The phone path asks for an SMS code and
 * types the one RegApi recorded. Both successful paths end in assertLoggedIn, which passes the
 * agreement and welcome and checks the engine's login event.
 */
package com.gs.android.accountreg.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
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

/** Registration by email and by phone, from the login screen's register button to the engine's login event. */
@RunWith(GameRunner.class)
public class EmailRegistrationActivityTest {
    /**
     * The registration screen opened in setup. The email helpers act on it, and the phone screen
     * is opened from it.
     */
    private Activity registration;

    @Before
    public void openRegistration() throws Exception {
        StandinServer.start();
        // Both taken entries exist only so the refusal test gets the server's duplicate answers.
        BaseApi.addAccount("taken@example.com", "secret1");
        BaseApi.addAccount("5550001", "secret1");
        Launcher.click(Launcher.openLoginMenu(), "gs_layout_id_account_login");
        Launcher.clickText(Launcher.openStartedScreen(), "Register");
        registration = Launcher.openStartedScreen();
    }

    @After
    public void stopServer() {
        StandinServer.stop();
    }

    @Test
    public void emailRegistrationConfirmedByTheMailLogsIn() throws Exception {
        submitEmail("new@example.com");
        // The confirmation text names the address, which shows the server accepted the request and
        // recorded a mail.
        Launcher.idleUntil(() -> Launcher.visibleTexts(registration).contains("TextView: A confirmation mail was sent to new@example.com"));
        // Opening the recorded link over HTTP plays the user's click in the mail.
        HttpURLConnection link = (HttpURLConnection) new URL(RegApi.mails.get("new@example.com")).openConnection();
        // The link must answer 200 before Next step, so the server already counts the address as
        // confirmed.
        assertEquals(200, link.getResponseCode());
        Launcher.clickText(registration, "Next step");

        Launcher.idleUntil(() -> Launcher.visibleTexts(registration).contains("TextView: Registration complete"));
        BaseApi.Account account = BaseApi.byName("new@example.com");
        // The server stored the password that submitEmail typed.
        assertEquals("secret2", account.password);
        Launcher.clickText(registration, "Confirm");
        assertLoggedIn(account);
    }

    @Test
    public void phoneRegistrationWithTheSmsCodeLogsIn() throws Exception {
        Activity tel = openPhoneRegistration();
        // A null wrongCode makes submitPhone type the code RegApi recorded for this number.
        submitPhone(tel, "5550002", null);

        // On success the phone path opens a new screen, while the email path finishes on the
        // registration screen itself.
        Activity success = Launcher.openStartedScreen();
        BaseApi.Account account = BaseApi.byName("5550002");
        assertEquals("secret2", account.password);
        Launcher.clickText(success, "Confirm");
        assertLoggedIn(account);
    }

    @Test
    public void takenEmailOrPhoneAndWrongSmsCodeAreRefused() throws Exception {
        submitEmail("taken@example.com");
        Launcher.idleUntil(() -> "email already registered".equals(ShadowToast.getTextOfLatestToast()));

        Activity tel = openPhoneRegistration();
        ((TextView) Launcher.find(tel, "gs_id_et_tel")).setText("5550001");
        Launcher.click(tel, "gs_id_btn_captcha");
        Launcher.idleUntil(() -> "phone number already registered".equals(ShadowToast.getTextOfLatestToast()));

        // Reuses the same phone screen with a free number and a code the server did not send.
        submitPhone(tel, "5550003", "0000000");
        Launcher.idleUntil(() -> "wrong SMS code".equals(ShadowToast.getTextOfLatestToast()));
        // A wrong code leaves no account behind for the number.
        assertNull(BaseApi.byName("5550003"));
    }

    /**
     * Types the address and the fixed password secret2, ticks the contract box, then taps
     * Register. It returns at once, so callers wait for the outcome.
     */
    private void submitEmail(String email) {
        ((TextView) Launcher.find(registration, "gs_id_et_user")).setText(email);
        ((TextView) Launcher.find(registration, "gs_id_et_pwd")).setText("secret2");
        Launcher.click(registration, "gs_id_contract_checkbox");
        Launcher.clickText(registration, "Register");
    }

    private Activity openPhoneRegistration() throws Exception {
        Launcher.clickText(registration, "Register with phone");
        return Launcher.openStartedScreen();
    }

    /** Asks the code for the phone, then registers with it (or with the wrong code given). */
    private void submitPhone(Activity tel, String phone, String wrongCode) throws Exception {
        ((TextView) Launcher.find(tel, "gs_id_et_tel")).setText(phone);
        Launcher.click(tel, "gs_id_btn_captcha");
        // Waits for the code button to turn disabled before reading RegApi.sms for this phone.
        Launcher.idleUntil(() -> !Launcher.find(tel, "gs_id_btn_captcha").isEnabled());
        ((TextView) Launcher.find(tel, "gs_id_et_captcha")).setText(wrongCode != null ? wrongCode : RegApi.sms.get(phone));
        ((TextView) Launcher.find(tel, "gs_id_et_pwd")).setText("secret2");
        // The contract box is ticked before Register, as in submitEmail.
        Launcher.click(tel, "gs_id_checkbox_contract");
        Launcher.clickText(tel, "Register");
    }

    /** The post-login agreement agreed and the welcome's delay: the engine has the account's login event. */
    static void assertLoggedIn(BaseApi.Account account) throws Exception {
        // After registering, the agreement screen opens first.
        Launcher.clickText(Launcher.openStartedScreen(), "Agree");
        // Consumes the welcome screen so it is the current one while its delay runs.
        Launcher.openStartedScreen();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Launcher.idleUntil(() -> Engine.calls.stream().anyMatch(c -> c.startsWith("nativeOnLoginSuccess(")));
        String call = Engine.calls.stream().filter(c -> c.startsWith("nativeOnLoginSuccess(")).findFirst().get();
        // The event must contain both 1000 and the account's uid; the call text is the failure
        // message.
        assertTrue(call, call.contains("1000") && call.contains(account.uid));
    }
}
