/*
 * Tests the account after login, run by GameRunner. Before each test, StandinServer starts with
 * one account, the login menu opens, and a dynamic proxy for GSCallback records every callback as
 * its method name plus deep-printed arguments. Each test logs in through Launcher and acts through
 * GameSDK or DPSAnySdkPlatformBridge. It then checks the recorded callbacks, Engine.calls, the
 * requests StandinServer received, and the account's accessKey.
 */
package com.gs.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.example.game.Engine;
import com.example.game.GameRunner;
import com.example.game.Launcher;
import com.gs.android.menu.LoginMenuActivity;
import com.gs.android.menu.WelcomeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import dps.any.sdk.DPSAnySdkPlatformBridge;
import soltetec.anysdk.common.interfaces.DPSCallBackListener;
import standin.BaseApi;
import standin.StandinServer;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The account after login: the engine's logout, switching account, and the user info the game asks for. */
@RunWith(GameRunner.class)
public class GameSDKAccountTest {
    /** What the SDK reported to the game's callback, as "method[args]". */
    private final List<String> reported = new CopyOnWriteArrayList<>();
    private BaseApi.Account account;
    private Activity menu;

    @Before
    public void openMenu() throws Exception {
        StandinServer.start();
        account = BaseApi.addAccount("player@example.com", "secret1");
        menu = Launcher.openLoginMenu();
        // The proxy answers equals by identity; every other call is recorded and returns null.
        GameSDK.getInstance().addCallback((GSCallback) Proxy.newProxyInstance(GSCallback.class.getClassLoader(),
                new Class<?>[]{GSCallback.class}, (proxy, method, args) -> {
                    if (method.getName().equals("equals")) {
                        return proxy == args[0];
                    }
                    // Arrays.deepToString of a null argument array gives "null", which is why a
                    // call with no arguments shows as "onSwitchAccountnull".
                    reported.add(method.getName() + Arrays.deepToString(args));
                    return null;
                }));
    }

    @After
    public void stopServer() {
        StandinServer.stop();
    }

    @Test
    public void engineLogOutEndsTheSessionOnTheServerAndReachesTheEngine() throws Exception {
        Launcher.logIn(menu, "player@example.com", "secret1");
        // The key is captured before logout, because the wait below expects the server to clear
        // accessKey.
        String key = account.accessKey;

        DPSAnySdkPlatformBridge.logOut();

        // Waits until the engine has seen nativeOnLogoutSuccess and the account's key is gone; the
        // first logout request must then carry the old key.
        Launcher.idleUntil(() -> Engine.calls.contains("nativeOnLogoutSuccess()") && account.accessKey == null);
        assertEquals(key, StandinServer.callsTo(BaseApi.LOGOUT).get(0).get("access_key"));
        assertFalse(GameSDK.getInstance().isLogin());
    }

    @Test
    public void userInfoAnswersCode10WithNobodyAndTheUserAfterALogin() throws Exception {
        // Before any login, userInfo reports failure code 10 as the first recorded callback.
        GameSDK.getInstance().userInfo();
        assertEquals("onGetUserInfoFailure[10, Not signed in, or the sign-in has expired]", reported.get(0));

        Launcher.logIn(menu, "player@example.com", "secret1");
        reported.clear();
        List<String> failures = new CopyOnWriteArrayList<>();
        List<HashMap<String, Object>> answers = new CopyOnWriteArrayList<>();
        // The bridge command's listener collects the outcome; after a login it must get one
        // success whose uid matches the account.
        DPSAnySdkPlatformBridge.runCommandAPI("getUserInfo", null, new DPSCallBackListener() {
            @Override
            public void onSuccess(HashMap<String, Object> result) {
                answers.add(result);
            }

            @Override
            public void onFailure(int code, String msg) {
                failures.add(code + " " + msg);
            }
        });

        // Arrays.asList() is empty, so this asserts that no failure was reported.
        assertEquals(Arrays.asList(), failures);
        assertEquals(account.uid, answers.get(0).get("uid"));

        String info = reported.get(0);
        assertTrue(info, info.startsWith("onGetUserInfoSuccess["));
        // Each field is checked separately in the recorded string, so the order in which the user
        // info prints its entries does not matter.
        for (String field : new String[]{"uid=" + account.uid, "username=player@example.com", "access_token=" + account.accessKey, "login_type=0"}) {
            assertTrue(info, info.contains(field));
        }
    }

    @Test
    public void switchAccountLogsOutLocallyAndOpensTheMenu() throws Exception {
        Launcher.logIn(menu, "player@example.com", "secret1");
        reported.clear();

        GameSDK.getInstance().switchAccount();

        // Switching reports only onSwitchAccount, with no arguments. It opens the login menu and
        // ends the local login. StandinServer receives no logout request.
        assertEquals(Arrays.asList("onSwitchAccountnull"), reported);
        assertTrue(Launcher.openStartedScreen() instanceof LoginMenuActivity);
        assertFalse(GameSDK.getInstance().isLogin());
        assertEquals(0, StandinServer.callsTo(BaseApi.LOGOUT).size());
    }

    @Test
    public void welcomesSwitchHoldsTheLoginAndClosingTheMenuCancelsIt() throws Exception {
        Launcher.logIn(menu, "player@example.com", "secret1");
        // startAgain and the first openStartedScreen bring the game back up; the second screen
        // opened must be the welcome.
        Launcher.startAgain();
        Launcher.openStartedScreen();
        Activity welcome = Launcher.openStartedScreen();
        assertTrue(welcome instanceof WelcomeActivity);
        Engine.calls.clear();
        reported.clear();

        Launcher.clickText(welcome, "Change account");
        Activity menuAgain = Launcher.openStartedScreen();
        // Three seconds of main-looper time run the delayed tasks; with the menu open, no callback
        // may arrive yet.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(menuAgain instanceof LoginMenuActivity);
        assertTrue(reported.isEmpty());

        menuAgain.onBackPressed();
        // Backing out of the menu reports failure code 1, "Sign-in cancelled". One logout then
        // reaches the server, and the engine never gets nativeOnLoginSuccess.
        assertEquals(Arrays.asList("onLoginFailure[1, Sign-in cancelled]"), reported);
        Launcher.idleUntil(() -> StandinServer.callsTo(BaseApi.LOGOUT).size() == 1);
        assertFalse(Engine.calls.stream().anyMatch(c -> c.startsWith("nativeOnLoginSuccess(")));
    }
}
