package com.gs.android.weblib;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.example.game.GameRunner;
import com.example.game.Launcher;
import com.gs.android.GameSDK;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import dps.any.sdk.DPSAnySdkPlatformBridge;
import standin.BaseApi;
import standin.StandinServer;

/** The web screens the engine opens through the channel, with the URLs the code builds. */
@RunWith(GameRunner.class)
public class CustomerServiceActivityTest {
    /**
     * Login menu opened before each test; the first test logs in through it.
     */
    private Activity menu;

    @Before
    public void startGame() throws Exception {
        StandinServer.start();
        menu = Launcher.openLoginMenu();
    }

    @After
    public void stopServer() {
        StandinServer.stop();
    }

    @Test
    public void customerServiceAndQuestionnaireOpenTheirPages() throws Exception {
        BaseApi.Account account = BaseApi.addAccount("player@example.com", "secret1");
        Launcher.logIn(menu, "player@example.com", "secret1");

        DPSAnySdkPlatformBridge.showCustomerService();
        // The customer service page is taken straight from the server's config entry, so the
        // expected value is read from that same map.
        assertEquals(BaseApi.config.get("config_customer_service_center_url"), openedUrl());

        DPSAnySdkPlatformBridge.createRole(new JSONObject().put("roleId", "r-7").put("roleName", "Hero")
                .put("serverId", "s-2").put("serverName", "Two").toString());
        DPSAnySdkPlatformBridge.showQuestionnaire();
        // The query carries the game id, the logged-in account's access key, and r-7 and s-2 from
        // the createRole call just above, so this check depends on that call.
        assertEquals("http://localhost:18090/questionnaire/?game_id=1001&access_key=" + account.accessKey
                + "&role_id=r-7&cp_server_id=s-2", openedUrl());
    }

    @Test
    public void agreementPrivacyAndNoticeOpenTheirPages() throws Exception {
        DPSAnySdkPlatformBridge.showUserAgreement();
        // Agreement and privacy use the same page and differ only in the type value, 3 against 4.
        assertEquals("http://localhost:18090/userAgreement.html?game_id=1001&type=3", openedUrl());
        DPSAnySdkPlatformBridge.showPrivacyPolicy();
        assertEquals("http://localhost:18090/userAgreement.html?game_id=1001&type=4", openedUrl());
        GameSDK.getInstance().showNotice("http://localhost:18090/notice.html");
        assertEquals("http://localhost:18090/notice.html", openedUrl());
    }

    /** The screen started next, and the URL its web view loaded. */
    private static String openedUrl() throws Exception {
        Activity page = Launcher.openStartedScreen();
        // The web view is taken as the first child of the container with that id, so the cast and
        // getChildAt(0) rely on that layout shape.
        WebView web = (WebView) ((ViewGroup) Launcher.find(page, "gs_layout_id_web_view")).getChildAt(0);
        return shadowOf(web).getLastLoadedUrl();
    }
}
