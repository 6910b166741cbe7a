/*
 * Checks one request as StandinServer received it after CreateRoleTask.createRole. It first
 * compares the task's own fields. Then it checks each common parameter against the value
 * GameModel, GSConstants and Host hold after SdkSetup.init. It then recomputes the sign from the
 * received fields and the app key. Last it waits for the collection log the task sends after the
 * server answers.
 */
package com.gs.android.base.interceptors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.gs.android.base.SdkSetup;
import com.gs.android.base.model.GSConstants;
import com.gs.android.base.model.GameModel;
import com.gs.android.base.net.Host;
import com.gs.android.base.task.CreateRoleTask;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import standin.BaseApi;
import standin.StandinServer;

/**
 * What the server receives from a task: the caller's params intact, the common params that
 * CommonParamsInterceptor adds, and a sign it can check with the game's app key.
 */
@RunWith(RobolectricTestRunner.class)
public class CommonParamsInterceptorTest {

    @Before
    public void setUp() throws Exception {
        StandinServer.start();
        // SdkSetup.init sets Host, GameModel and the HTTP client; it runs after the server has
        // started.
        SdkSetup.init();
    }

    @After
    public void tearDown() {
        StandinServer.stop();
    }

    @Test
    public void createRoleCarriesCommonParamsAndSign() throws Exception {
        // Lower bound for the timestamp the request must carry.
        long before = System.currentTimeMillis();
        // A role name with the characters a form body must escape.
        new CreateRoleTask().createRole("r1", "Hero+1 & {\"x\":\"=/\"}", "s1", "Server 1");
        // The request goes out on another thread. await runs the main looper until the server has
        // recorded it.
        SdkSetup.await(() -> !StandinServer.callsTo(BaseApi.CREATE_ROLE).isEmpty());
        Map<String, String> received = StandinServer.callsTo(BaseApi.CREATE_ROLE).get(0).params;

        assertEquals("r1", received.get("role_id"));
        // The role name must come through form encoding and decoding unchanged, + & { " = /
        // included.
        assertEquals("Hero+1 & {\"x\":\"=/\"}", received.get("role"));
        assertEquals("s1", received.get("cp_server_id"));
        assertEquals("Server 1", received.get("cp_server_name"));

        // Expected values are read back from the same getters the SDK uses, so the check does not
        // depend on the device's actual values.
        Map<String, String> common = new LinkedHashMap<>();
        common.put("game_id", BaseApi.GAME_ID);
        common.put("server_id", "1");
        common.put("merchant_id", "1");
        common.put("app_ver", GameModel.getApp_ver());
        common.put("sdk_ver", GSConstants.getSdk_ver());
        common.put("channel_id", GameModel.getChannel_id());
        common.put("platform", "google");
        common.put("platform_type", "3");
        common.put("net", GameModel.getNet());
        common.put("operators", GameModel.getOperators());
        common.put("model", GameModel.getModel());
        common.put("pf_ver", GameModel.getPf_ver());
        common.put("udid", GameModel.getUdid());
        common.put("dp", GameModel.getDp());
        common.put("lang", GameModel.getLang());
        common.put("sdk_log_type", "1");
        common.put("ad_ext", GameModel.getAd_ext());
        common.put("isRoot", GameModel.getIsRoot());
        // original_domain is the first login host, and domain_switch_count is 0 for this request.
        common.put("original_domain", Host.loginHost.get(0));
        common.put("domain_switch_count", "0");
        for (Map.Entry<String, String> entry : common.entrySet()) {
            // A common parameter whose value is null must be left out, not sent empty.
            if (entry.getValue() == null) {
                assertFalse(entry.getKey(), received.containsKey(entry.getKey()));
            } else {
                assertEquals(entry.getKey(), entry.getValue(), received.get(entry.getKey()));
            }
        }
        long timestamp = Long.parseLong(received.get("timestamp"));
        // The timestamp is in milliseconds and must fall between the start of the call and now.
        assertTrue(timestamp >= before && timestamp <= System.currentTimeMillis());

        // The sign: MD5 hex of the values sorted by name, then the app key.
        List<String> names = new ArrayList<>(received.keySet());
        // The sign is left out of the string it signs.
        names.remove("sign");
        // Names sort in natural String order. For fields b=1 and a=2 the string is "21" followed
        // by the app key.
        Collections.sort(names);
        StringBuilder values = new StringBuilder();
        for (String name : names) {
            values.append(received.get(name));
        }
        byte[] md5 = MessageDigest.getInstance("MD5").digest((values + BaseApi.APP_KEY).getBytes(StandardCharsets.UTF_8));
        StringBuilder hex = new StringBuilder();
        for (byte b : md5) {
            // Each byte is masked to 0..255 and printed as two lowercase hex digits, 32 characters
            // in all.
            hex.append(String.format("%02x", b & 0xff));
        }
        // Checked first so a missing sign fails clearly, not as an unequal null.
        assertNotNull(received.get("sign"));
        assertEquals(hex.toString(), received.get("sign"));
        // The server accepted it, and the task's result was logged to the collection host.
        SdkSetup.await(() -> !BaseApi.logs.isEmpty());
        // The first log entry names create_role, and res "0" is the task's result logged after the
        // server's reply.
        assertEquals("create_role", BaseApi.logs.get(0).get("actionname"));
        assertEquals("0", BaseApi.logs.get(0).get("res"));
    }
}
