/*
 * Checks that one SDKConfigTask.doGetConfig call updates several pieces of state: the Host lists,
 * the GSData.sdkConfig switches, the copy stored through SimpleDataModel, and a config log entry.
 * StandinServer answers the call from BaseApi.config, whose entries are set before the call. setUp
 * clears Host.payHost, so a non-null value marks the point where the answer has been applied.
 */
package com.gs.android.base.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.gs.android.base.SdkSetup;
import com.gs.android.base.model.GSData;
import com.gs.android.base.model.SimpleDataModel;
import com.gs.android.base.net.Host;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;
import java.util.List;

import standin.BaseApi;
import standin.StandinServer;

/**
 * SDKConfigTask applies the server's config: the host lists, the switches, the cached copy.
 */
@RunWith(RobolectricTestRunner.class)
public class SDKConfigTaskTest {

    /**
     * A second host string on StandinServer's port. The config gives it for the login and
     * collection hosts, so those lists can be checked against it.
     */
    private static final String OTHER_HOST = "http://127.0.0.1:" + StandinServer.PORT;

    private Activity activity;

    @Before
    public void setUp() throws Exception {
        StandinServer.start();
        activity = SdkSetup.init();
        // As at a fresh start: the pay host comes from no resource.
        Host.payHost = null;
    }

    @After
    public void tearDown() {
        StandinServer.stop();
    }

    @Test
    public void serverConfigUpdatesHostsAndSwitches() {
        // BaseApi.config entries come back in the config answer. The two URL keys carry
        // OTHER_HOST, which is expected in loginHost and collectionHost below.
        BaseApi.config.put("config_login_android_https", "1");
        BaseApi.config.put("config_login_https", OTHER_HOST);
        BaseApi.config.put("config_gameinfoc_http_url", OTHER_HOST);
        BaseApi.config.put("config_cache_login_switch", "0");
        // These checks fix the starting values, so the assertions after the call show a change and
        // not a default.
        assertFalse(GSData.sdkConfig.getConfig_enable_apple_login());
        assertTrue(GSData.sdkConfig.getConfig_cache_login_switch());

        new SDKConfigTask().doGetConfig(activity.getApplicationContext());
        // setUp nulled payHost, so a non-null value means the asynchronous answer has been
        // applied.
        SdkSetup.await(() -> Host.payHost != null);

        List<String> standin = Collections.singletonList(StandinServer.HOST);
        assertEquals(standin, Host.payHost);
        assertEquals(standin, Host.baseHost);
        assertEquals(Collections.singletonList(OTHER_HOST), Host.loginHost);
        assertEquals(Collections.singletonList(OTHER_HOST), Host.collectionHost);
        assertEquals(StandinServer.HOST + "/customer_service.html", Host.customerServiceUrl);
        assertTrue(GSData.sdkConfig.getConfig_enable_apple_login());
        assertFalse(GSData.sdkConfig.getConfig_cache_login_switch());
        assertFalse(GSData.sdkConfig.getConfig_https());
        assertEquals("1", GSData.sdkConfig.getConfig_default_country().getCountry_id());

        // Kept for the next start, and logged.
        String cached = new SimpleDataModel(activity).getSDKConfig();
        // The cached JSON is also the failure message, so a mismatch shows what was stored; the
        // switch is kept as the string "0".
        assertTrue(cached, cached.contains("\"config_cache_login_switch\":\"0\""));
        SdkSetup.await(() -> !BaseApi.logs.isEmpty());
        assertEquals("config", BaseApi.logs.get(0).get("actionname"));
        assertEquals("0", BaseApi.logs.get(0).get("res"));
        // The config request carries no region parameter.
        assertNull(StandinServer.callsTo(BaseApi.CONFIG).get(0).get("region"));
    }
}
