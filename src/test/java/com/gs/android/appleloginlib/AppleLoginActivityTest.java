/*
 * Tests Apple sign-in from the login menu without a real browser. The menu opens an Apple screen,
 * and that screen starts a web page screen. Its WebView is checked for the authorize request, then
 * fed the redirect through its own client. The page's result goes back to the Apple screen,
 * followed by the agreement and welcome. The engine's login event must carry the uid StandinServer
 * gave for the code.
 */
package com.gs.android.appleloginlib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.example.game.Engine;
import com.example.game.GameRunner;
import com.example.game.Launcher;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowWebView;

import java.time.Duration;

import standin.StandinServer;
import standin.UserApi;

import static org.robolectric.Shadows.shadowOf;

/** Apple sign-in from the login menu: the authorize page, its redirect with a code, the engine's login event. */
@RunWith(GameRunner.class)
public class AppleLoginActivityTest {

    @Before
    public void startServer() throws Exception {
        StandinServer.start();
    }

    @After
    public void stopServer() {
        StandinServer.stop();
    }

    @Test
    public void redirectWithACodeLogsInToTheEngine() throws Exception {
        Activity menu = Launcher.openLoginMenu();
        Launcher.click(menu, "gs_layout_id_apple_login");
        Activity apple = Launcher.openStartedScreen();
        // The Apple screen starts the web page screen at once, so two screens open in turn.
        Activity page = Launcher.openStartedScreen();
        // The WebView is the first child of the page's container layout.
        WebView web = (WebView) ((ViewGroup) Launcher.find(page, "gs_layout_id_web_view")).getChildAt(0);
        ShadowWebView shadow = shadowOf(web);
        // The request is built from the SDK's client id and a redirect to the local server, with
        // both code and id_token asked for.
        assertEquals("https://appleid.apple.com/auth/authorize?client_id=com.gs.android.pub.signin"
                + "&redirect_uri=http://localhost:18090/apple/redirect&response_type=code id_token", shadow.getLastLoadedUrl());

        // Apple's page, after the user signs in, sends the browser to the redirect URL.
        shadow.getWebViewClient().shouldOverrideUrlLoading(web, "http://localhost:18090/apple/redirect#code=apple-code-3&id_token=t");
        // Hands the page's result back to the Apple screen, which then sends the code to the
        // server.
        Launcher.returnResult(apple, page);

        Launcher.clickText(Launcher.openStartedScreen(), "Agree");
        Launcher.openStartedScreen();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Launcher.idleUntil(() -> Engine.calls.stream().anyMatch(c -> c.startsWith("nativeOnLoginSuccess(")));
        // UserApi.sns keys each record by channel type and code. "4:apple-code-3" is the record
        // made for this redirect's code.
        String uid = UserApi.sns.get("4:apple-code-3").uid;
        assertTrue(Engine.calls.stream().anyMatch(c -> c.startsWith("nativeOnLoginSuccess(") && c.contains(uid)));
        // The first SNS_LOGIN request carried channel_type 4, matching the key prefix used above.
        assertEquals("4", StandinServer.callsTo(UserApi.SNS_LOGIN).get(0).get("channel_type"));
    }
}
