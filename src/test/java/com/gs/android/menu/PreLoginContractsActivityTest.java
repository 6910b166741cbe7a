/*
 * Drives the engine's login through DPSAnySdkPlatformBridge against StandinServer and checks the
 * terms screen it opens. The rows come from the server's agreement config: the start button
 * enables only once every required row is checked. After the screen finishes, the test reads the
 * single record in AnyApi.agreements, a map from each agreement status key to 0 or 1. The second
 * test removes a row from BaseApi.terms before the activity starts, so the screen never shows it.
 */
package com.gs.android.menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.example.game.Engine;
import com.example.game.GameActivity;
import com.example.game.GameRunner;
import com.example.game.Launcher;
import com.gs.android.pub.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import dps.any.sdk.DPSAnySdkPlatformBridge;
import standin.AnyApi;
import standin.BaseApi;
import standin.StandinServer;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** The first screen of the engine's login: the game terms, its rows from the server's config. */
@RunWith(GameRunner.class)
public class PreLoginContractsActivityTest {

    @After
    public void stopServer() {
        // Each test starts its own server, so stopping it here keeps one test's server from
        // carrying into the next.
        StandinServer.stop();
    }

    @Test
    public void startNeedsTheRequiredRowsAndSyncsEachRowsAnswer() throws Exception {
        StandinServer.start();
        Robolectric.buildActivity(GameActivity.class).setup();
        // Login is only called after the engine has recorded the SDK init success callback.
        Launcher.idleUntil(() -> Engine.calls.contains("nativeOnSdkInitSuccess()"));

        DPSAnySdkPlatformBridge.login();
        Activity screen = Launcher.openStartedScreen();
        assertTrue(screen instanceof PreLoginContractsActivity);
        Launcher.idleUntil(() -> Launcher.hasContent(screen));

        // The server's rows, in its order: usage and personal privacy required, third party and
        // night push optional.
        LinearLayout rows = screen.findViewById(R.id.gs_id_terms_container);
        // Four rows match the four entries in the server's agreement config.
        assertEquals(4, rows.getChildCount());
        Button start = screen.findViewById(R.id.gs_id_btn_start);
        CheckBox usage = rows.getChildAt(0).findViewById(R.id.gs_id_terms_name_checkbox);
        CheckBox privacy = rows.getChildAt(1).findViewById(R.id.gs_id_terms_name_checkbox);
        assertEquals("I agree to the terms of use.", usage.getText().toString());
        usage.performClick();
        // With only the usage row checked the button stays disabled, because privacy is also
        // required.
        assertFalse(start.isEnabled());
        privacy.performClick();
        assertTrue(start.isEnabled());

        start.performClick();
        // Waiting for the screen to finish ensures the agreement sync has been recorded before it
        // is read.
        Launcher.idleUntil(screen::isFinishing);

        // Map equality ignores entry order, so the insertion order here does not need to match the
        // synced map's.
        Map<String, Integer> expected = new LinkedHashMap<>();
        // The night push and third party rows were left unchecked, so they sync as 0 while both
        // required rows sync as 1.
        expected.put("night_agreement_status", 0);
        expected.put("user_agreement_status", 1);
        expected.put("privacy_agreement_status", 1);
        expected.put("third_agreement_status", 0);
        // Exactly one agreement record is expected, so the answers are sent once per confirmation.
        assertEquals(1, AnyApi.agreements.size());
        assertEquals(expected, AnyApi.agreements.values().iterator().next());
    }

    @Test
    public void agreeAllLeavesOffTheNightPushThatTheServerDidNotShow() throws Exception {
        StandinServer.start();
        ((List<?>) BaseApi.terms.get("agreement_config_list")).remove(3);
        Robolectric.buildActivity(GameActivity.class).setup();
        Launcher.idleUntil(() -> Engine.calls.contains("nativeOnSdkInitSuccess()"));

        DPSAnySdkPlatformBridge.login();
        Activity screen = Launcher.openStartedScreen();
        Launcher.idleUntil(() -> Launcher.hasContent(screen));
        // Only three rows remain after the removal above.
        assertEquals(3, ((LinearLayout) screen.findViewById(R.id.gs_id_terms_container)).getChildCount());
        // Agree-all checks every row that is shown, optional ones included.
        screen.findViewById(R.id.gs_id_btn_all_agree).performClick();
        Launcher.idleUntil(screen::isFinishing);

        Map<String, Integer> synced = AnyApi.agreements.values().iterator().next();
        // The third party row was shown, so agree-all syncs it as 1.
        assertEquals(Integer.valueOf(1), synced.get("third_agreement_status"));
        // The night push row was never shown, so agree-all cannot check it and it stays 0.
        assertEquals(Integer.valueOf(0), synced.get("night_agreement_status"));
    }
}
