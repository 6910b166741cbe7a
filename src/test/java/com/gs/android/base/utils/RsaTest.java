/*
 * Tests Rsa against StandinServer's key pair in three ways. A password encrypted with the served
 * public key and hash is decrypted by a test route. The signed order history from PayHistoryTask
 * comes back page by page and for a time window. Rsa.doCheck accepts a BaseApi signature only for
 * the exact text that was signed. Each request stores its result through a callback, and
 * SdkSetup.await polls until that result appears, so every assertion runs after the asynchronous
 * answer.
 */
package com.gs.android.base.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.gs.android.base.SdkSetup;
import com.gs.android.base.model.HistoryOrderListener;
import com.gs.android.base.model.PayHistoryTask;
import com.gs.android.base.model.User;
import com.gs.android.base.model.UserModel;
import com.gs.android.base.net.Host;
import com.gs.android.base.net.NetworkUtil;
import com.gs.android.base.net.ParamsBuilder;
import com.gs.android.base.net.model.BasicHttpCallback;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import standin.BaseApi;
import standin.StandinServer;

/**
 * RSA with the server's key pair: a password sent encrypted is read back by the server, and the
 * order history that the server signs passes the check.
 */
@RunWith(RobolectricTestRunner.class)
public class RsaTest {

    @Before
    public void setUp() throws Exception {
        StandinServer.start();
        SdkSetup.init();
    }

    @After
    public void tearDown() {
        StandinServer.stop();
    }

    @Test
    public void encryptedPasswordIsReadBackByTheServer() {
        // A test-only route decrypts the pwd parameter with BaseApi.password and echoes the plain
        // text back as password.
        StandinServer.route("/test/password", call -> {
            Map<String, Object> data = new HashMap<>();
            data.put("password", BaseApi.password(call.get("pwd")));
            return data;
        });
        // As the registration and password tasks do: the key and hash first, then the password.
        final Map<String, Object> key = new HashMap<>();
        // Fetches the public key and hash that encryptPwd needs. A failure stores "error", so the
        // wait still ends.
        NetworkUtil.execute(Host.loginHost, BaseApi.RSA_PUBLIC, null, new BasicHttpCallback() {
            @Override
            public void onRequestSuccess(Map<String, Object> data) {
                key.putAll(data);
            }

            @Override
            public void onRequestFailed(int code, String message) {
                key.put("error", message);
            }
        });
        SdkSetup.await(() -> !key.isEmpty());

        // The plus, slash, equals sign and space would change under form or URL encoding, so a
        // round trip proves the encrypted value arrives unaltered.
        String encrypted = Rsa.encryptPwd((String) key.get("hash"), "pa+ss/wo=rd 1", (String) key.get("rsa_key"));
        assertNotNull(encrypted);
        final AtomicReference<Object> readBack = new AtomicReference<>();
        NetworkUtil.execute(Host.loginHost, "/test/password", ParamsBuilder.builder().newParam("pwd", encrypted).build(),
                new BasicHttpCallback() {
                    @Override
                    public void onRequestSuccess(Map<String, Object> data) {
                        readBack.set(data.get("password"));
                    }

                    @Override
                    public void onRequestFailed(int code, String message) {
                        // On failure the code and message become the read-back value, so the
                        // assertion below prints them.
                        readBack.set(code + " " + message);
                    }
                });
        SdkSetup.await(() -> readBack.get() != null);
        assertEquals("pa+ss/wo=rd 1", readBack.get());
    }

    @Test
    public void signedHistoryPassesTheCheckPageByPage() {
        // The account exists on the server, and a Gson round trip turns the server's user map into
        // the User saved locally, so PayHistoryTask runs as that user.
        BaseApi.Account account = BaseApi.addAccount("player@example.com", "secret1");
        UserModel.getInstance().saveUser(new Gson().fromJson(new Gson().toJson(BaseApi.user(account)), User.class));
        // payHost comes only from the server's config.
        Host.payHost = new ArrayList<>(Host.loginHost);
        // This creates three paid orders, bs1 to bs3, with paid_time values 1_700_000_000_001 to
        // 1_700_000_000_003. Each memo holds characters that must survive JSON escaping and
        // signing.
        for (int i = 1; i <= 3; i++) {
            Map<String, String> order = new LinkedHashMap<>();
            order.put("order_no", "bs" + i);
            order.put("product_id", "gem_" + i);
            order.put("memo", "<a&b=" + i + ">");
            order.put("paid_time", String.valueOf(1_700_000_000_000L + i));
            BaseApi.addPaidOrder(account.uid, order);
        }

        // Limit 2 with no token returns bs1 and bs2, and the next page token is "2".
        String[] first = history(0, 0, 2, null);
        assertEquals("2", first[1]);
        JsonArray page = JsonParser.parseString(first[0]).getAsJsonArray();
        assertEquals(2, page.size());
        assertEquals("bs1", page.get(0).getAsJsonObject().get("order_no").getAsString());
        assertEquals("<a&b=1>", page.get(0).getAsJsonObject().get("memo").getAsString());

        // Token "2" returns the remaining order, bs3, and an empty token means there are no more
        // pages.
        String[] second = history(0, 0, 2, first[1]);
        assertEquals("", second[1]);
        assertEquals("bs3", JsonParser.parseString(second[0]).getAsJsonArray().get(0).getAsJsonObject().get("order_no").getAsString());

        // Start and end both equal bs2's paid_time, so exactly one order falls in the window.
        String[] window = history(1_700_000_000_002L, 1_700_000_000_002L, 0, null);
        assertEquals(1, JsonParser.parseString(window[0]).getAsJsonArray().size());
    }

    /** The orders and the next page token; fails with what the listener got otherwise. */
    private String[] history(long start, long end, int limit, String token) {
        final AtomicReference<String[]> result = new AtomicReference<>();
        new PayHistoryTask().execute(start, end, limit, token, new HistoryOrderListener() {
            @Override
            public void onSuccess(String orders, String next_page_token) {
                result.set(new String[]{orders, next_page_token});
            }

            @Override
            public void onFailed(int code, String msg) {
                // Null orders mark a failure, and slot 1 carries the code and message for the
                // assertNotNull text.
                result.set(new String[]{null, code + " " + msg});
            }
        });
        SdkSetup.await(() -> result.get() != null);
        assertNotNull("failed: " + result.get()[1], result.get()[0]);
        return result.get();
    }

    @Test
    public void changedContentFailsTheCheck() {
        final Map<String, Object> key = new HashMap<>();
        // A failure here is ignored, so a missing key shows up as a timeout in the wait.
        NetworkUtil.execute(Host.loginHost, BaseApi.RSA_PUBLIC, null, new BasicHttpCallback() {
            @Override
            public void onRequestSuccess(Map<String, Object> data) {
                key.putAll(data);
            }

            @Override
            public void onRequestFailed(int code, String message) {
            }
        });
        SdkSetup.await(() -> !key.isEmpty());
        String text = "[{\"order_no\":\"bs1\"}]";
        // BaseApi.sign signs the text on the server side, and doCheck verifies it with the served
        // rsa_key. The same signature over changed text has to fail.
        String sign = BaseApi.sign(text);
        assertTrue(Rsa.doCheck(text, sign, (String) key.get("rsa_key")));
        assertFalse(Rsa.doCheck("[{\"order_no\":\"bs2\"}]", sign, (String) key.get("rsa_key")));
    }
}
