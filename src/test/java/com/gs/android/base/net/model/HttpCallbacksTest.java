/*
 * Exercises four callback kinds of NetworkUtil.execute: basic, simple, list and async. Each helper
 * sends one request and records what its callback reports in an Outcome. It then blocks in
 * SdkSetup.await until the Outcome is done. Each test runs three cases in turn: a success from
 * StandinServer, a refusal code from it, and a transport failure against DEAD_HOST. Because the
 * helpers return only after a callback has fired, the tests read the Outcomes on their own thread
 * without further waiting.
 */
package com.gs.android.base.net.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.gs.android.base.SdkSetup;
import com.gs.android.base.model.CountryCode;
import com.gs.android.base.model.GameModel;
import com.gs.android.base.model.User;
import com.gs.android.base.net.Host;
import com.gs.android.base.net.NetworkUtil;
import com.gs.android.base.net.ParamsBuilder;
import com.gs.android.base.utils.ResourceUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import standin.BaseApi;
import standin.StandinServer;

/**
 * Each callback kind through NetworkUtil against the stand-in server: a success, a failure code
 * from the server, and a transport error (nothing listens on the host).
 */
@RunWith(RobolectricTestRunner.class)
public class HttpCallbacksTest {

    /**
     * Port 1 on localhost, where nothing listens, so the connection fails and the error path runs.
     */
    private static final List<String> DEAD_HOST = Collections.singletonList("http://localhost:1");

    /** What a callback was told. */
    private static final class Outcome {
        /**
         * Set last in both succeed and fail. Being volatile, once await sees it true the other
         * fields written before it are visible too.
         */
        volatile boolean done;
        /**
         * Stays false after fail, so a refusal and a transport error both read as not successful.
         */
        volatile boolean success;
        /**
         * Only fail writes code and message; after a success they keep their defaults.
         */
        volatile int code;
        volatile String message;
        /**
         * The parsed payload on success, or the refusal's details map for the simple callback.
         */
        volatile Object data;

        /**
         * Stores the payload and marks success before done, so readers never see done without the
         * data.
         */
        void succeed(Object data) {
            this.data = data;
            success = true;
            done = true;
        }

        /**
         * Records the failure details before setting done, for the same reason as succeed.
         */
        void fail(int code, String message, Object data) {
            this.code = code;
            this.message = message;
            this.data = data;
            done = true;
        }
    }

    private Activity activity;
    /**
     * Registered in setup; its accessKey and uid are what the server's success answers are checked
     * against.
     */
    private BaseApi.Account account;

    @Before
    public void setUp() throws Exception {
        StandinServer.start();
        activity = SdkSetup.init();
        account = BaseApi.addAccount("player@example.com", "secret1");
    }

    @After
    public void tearDown() {
        StandinServer.stop();
    }

    /**
     * Looks a string up by resource name, so expected texts follow the app's current language.
     */
    private String text(String name) {
        return activity.getString(ResourceUtil.getStringId(activity, name));
    }

    /**
     * Sends a NOTIFY_ZONE request with the given key and a fixed role. The server's success data
     * echoes the role fields.
     */
    private Outcome basic(List<String> hosts, String accessKey) {
        final Outcome outcome = new Outcome();
        Map<String, String> params = ParamsBuilder.builder().newParam("access_key", accessKey)
                .newParam("role_id", "r1").newParam("role_name", "Hero").build();
        NetworkUtil.execute(hosts, BaseApi.NOTIFY_ZONE, params, new BasicHttpCallback() {
            @Override
            public void onRequestSuccess(Map<String, Object> data) {
                outcome.succeed(data);
            }

            @Override
            public void onRequestFailed(int code, String message) {
                outcome.fail(code, message, null);
            }
        });
        SdkSetup.await(() -> outcome.done);
        return outcome;
    }

    @Test
    public void basicCallback() {
        Outcome ok = basic(Host.loginHost, account.accessKey);
        assertTrue(ok.success);
        assertEquals("r1", ((Map<?, ?>) ok.data).get("role_id"));

        Outcome refused = basic(Host.loginHost, "unknown-key");
        assertFalse(refused.success);
        // An unknown key is refused with TOKEN_INVALID, and the server's message reaches the
        // callback unchanged.
        assertEquals(BaseApi.TOKEN_INVALID, refused.code);
        assertEquals("access token invalid", refused.message);

        Outcome unreachable = basic(DEAD_HOST, account.accessKey);
        assertFalse(unreachable.success);
        // A transport error becomes code 1 with the SDK's network error string.
        assertEquals(1, unreachable.code);
        assertEquals(text("gs_string_network_error"), unreachable.message);
    }

    /**
     * A CACHE_LOGIN request whose success data is parsed into a User, the type passed to
     * SimpleHttpCallback.
     */
    private Outcome simple(List<String> hosts, String accessKey) {
        final Outcome outcome = new Outcome();
        NetworkUtil.execute(hosts, BaseApi.CACHE_LOGIN, ParamsBuilder.builder().newParam("access_key", accessKey).build(),
                new SimpleHttpCallback<User>(User.class) {
                    @Override
                    public void onRequestSuccess(User data) {
                        outcome.succeed(data);
                    }

                    @Override
                    public void onRequestFailed(int code, String message, Map<String, Object> data) {
                        outcome.fail(code, message, data);
                    }
                });
        SdkSetup.await(() -> outcome.done);
        return outcome;
    }

    @Test
    public void simpleCallback() {
        Outcome ok = simple(Host.loginHost, account.accessKey);
        assertTrue(ok.success);
        User user = (User) ok.data;
        assertEquals(account.uid, user.getUid());
        assertEquals("player@example.com", user.getU_name());
        // An account made by addAccount has login type 0.
        assertEquals(0, user.getLogin_type());

        // A refusal hands its details over as a Map: the pending-deletion code carries uid and key.
        account.pendingDeletion = true;
        Outcome refused = simple(Host.loginHost, account.accessKey);
        assertFalse(refused.success);
        assertEquals(BaseApi.PENDING_DELETION, refused.code);
        Map<?, ?> details = (Map<?, ?>) refused.data;
        // Numbers in the untyped details map come back as Double, so the uid string is parsed to a
        // double and compared with zero tolerance.
        assertEquals(Double.parseDouble(account.uid), (Double) details.get("uid"), 0);
        assertEquals(account.accessKey, details.get("access_key"));

        Outcome unreachable = simple(DEAD_HOST, account.accessKey);
        assertFalse(unreachable.success);
        assertEquals(1, unreachable.code);
        assertEquals(text("gs_string_network_error"), unreachable.message);
        // A transport error has no details, so data stays null.
        assertNull(unreachable.data);
    }

    /**
     * A request to a route the test registers itself, with the answer parsed into a list of
     * CountryCode.
     */
    private Outcome list(List<String> hosts, String ids) {
        final Outcome outcome = new Outcome();
        NetworkUtil.execute(hosts, "/test/countries", ParamsBuilder.builder().newParam("ids", ids).build(),
                new ListHttpCallback<CountryCode>(CountryCode.class, null) {
                    @Override
                    public void onRequestSuccess(List<CountryCode> data) {
                        outcome.succeed(data);
                    }

                    @Override
                    public void onRequestFailed(int code, String message) {
                        outcome.fail(code, message, null);
                    }
                });
        SdkSetup.await(() -> outcome.done);
        return outcome;
    }

    @Test
    public void listCallback() {
        // A list answer made from the request: one country per id asked for.
        StandinServer.route("/test/countries", call -> {
            // An empty ids value is refused with code 7 and "no ids", the case the second call
            // uses.
            if (call.get("ids").isEmpty()) {
                throw new StandinServer.Refused(7, "no ids");
            }
            List<Map<String, String>> countries = new ArrayList<>();
            // One entry per comma-separated id, in the order given: "82,1" yields country 82 and
            // then country 1.
            for (String id : call.get("ids").split(",")) {
                Map<String, String> country = new LinkedHashMap<>();
                country.put("country_id", id);
                country.put("cname", "Country " + id);
                countries.add(country);
            }
            return countries;
        });

        Outcome ok = list(Host.baseHost, "82,1");
        assertTrue(ok.success);
        List<?> countries = (List<?>) ok.data;
        // Two ids give two parsed entries, in the order the server returned them.
        assertEquals(2, countries.size());
        assertEquals("82", ((CountryCode) countries.get(0)).getCountry_id());
        assertEquals("Country 1", ((CountryCode) countries.get(1)).getCname());

        Outcome refused = list(Host.baseHost, "");
        assertFalse(refused.success);
        assertEquals(7, refused.code);
        assertEquals("no ids", refused.message);

        Outcome unreachable = list(DEAD_HOST, "82");
        assertFalse(unreachable.success);
        assertEquals(1, unreachable.code);
        assertEquals(text("gs_string_network_error"), unreachable.message);
    }

    private Outcome async(List<String> hosts) {
        final Outcome outcome = new Outcome();
        // ACTIVATE with null params, so only the common params and the sign are sent. The server
        // answers with the udid it received.
        NetworkUtil.execute(hosts, BaseApi.ACTIVATE, null, new AsyncHttpCallback() {
            @Override
            public void onRequestSuccess(Map<String, Object> data) {
                outcome.succeed(data);
            }

            @Override
            public void onRequestFailed(int errorCode, String message) {
                outcome.fail(errorCode, message, null);
            }
        });
        SdkSetup.await(() -> outcome.done);
        return outcome;
    }

    @Test
    public void asyncCallback() {
        Outcome ok = async(Host.baseHost);
        assertTrue(ok.success);
        // The server echoes the udid from the common params.
        assertEquals(GameModel.getUdid(), ((Map<?, ?>) ok.data).get("udid"));

        // Signed with a key the server does not know: the server refuses the sign.
        GameModel.setApp_key("not-the-game-key");
        Outcome refused = async(Host.baseHost);
        // The key is restored before the asserts, so a failing assert cannot leave the wrong key
        // in GameModel for later tests.
        GameModel.setApp_key(BaseApi.APP_KEY);
        assertFalse(refused.success);
        assertEquals(BaseApi.SIGN_ERROR, refused.code);
        assertEquals("sign error", refused.message);

        // Async passes the library's own code and text on unchanged.
        Outcome unreachable = async(DEAD_HOST);
        assertFalse(unreachable.success);
        assertEquals(1, unreachable.code);
        // Unlike the other kinds, the async callback keeps the library's timeout text, though the
        // code is also 1.
        assertEquals(com.http.lib.constant.HttpConstants.ERROR.TIMEOUT_ERROR, unreachable.message);
    }
}
