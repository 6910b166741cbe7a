/*
 * Tests order queries for a logged-in account. Before each test, StandinServer starts, one account
 * is added and logged in, and a proxy records GSCallback calls. The history test runs three
 * queries: one with no orders, one with a paid order, and one with a tampered answer, each time
 * waiting for the first matching callback. The promo test redeems a code in PlayStore, lists the
 * product and receives it. It then checks the order PayApi made and the request sent to
 * PROMO_VERIFY.
 */
package com.gs.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.android.billingclient.api.PlayStore;
import com.example.game.GameRunner;
import com.example.game.Launcher;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import dps.any.sdk.DPSAnySdkPlatformBridge;
import standin.BaseApi;
import standin.PayApi;
import standin.StandinServer;

import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/** The game's order queries after a login: paid history (signed) and promo-code products. */
@RunWith(GameRunner.class)
public class GameSDKOrdersTest {
    /** What the SDK reported to the game's callback, as "method[args]". */
    private final List<String> reported = new CopyOnWriteArrayList<>();
    private BaseApi.Account account;

    @Before
    public void logIn() throws Exception {
        StandinServer.start();
        account = BaseApi.addAccount("buyer@example.com", "secret1");
        Launcher.logIn(Launcher.openLoginMenu(), "buyer@example.com", "secret1");
        GameSDK.getInstance().addCallback((GSCallback) Proxy.newProxyInstance(GSCallback.class.getClassLoader(),
                new Class<?>[]{GSCallback.class}, (proxy, method, args) -> {
                    // Methods declared on Object are handled apart. equals is answered by
                    // identity, and the rest are invoked on the test instance so they return real
                    // values. Only GSCallback methods are recorded.
                    if (method.getDeclaringClass() == Object.class) {
                        return method.getName().equals("equals") ? proxy == args[0] : method.invoke(this, args);
                    }
                    reported.add(method.getName() + Arrays.deepToString(args));
                    return null;
                }));
    }

    @After
    public void stopServer() {
        StandinServer.stop();
    }

    @Test
    public void historyOrdersReachTheGameAndATamperedAnswerIsRefused() throws Exception {
        // All three queries pass the same arguments 0, 0, 10 and null, so the answers differ only
        // through the server's data.
        GameSDK.getInstance().queryHistoryOrders(0, 0, 10, null);
        Launcher.idleUntil(() -> first("onQueryHistoryOrders") != null);
        // With no paid orders, the success carries an empty array and an empty second argument.
        assertEquals("onQueryHistoryOrdersSuccess[[], ]", first("onQueryHistoryOrders"));
        reported.clear();

        Map<String, String> order = new LinkedHashMap<>();
        order.put("order_no", "BS1");
        order.put("out_trade_no", "T-400");
        order.put("paid_time", String.valueOf(System.currentTimeMillis()));
        BaseApi.addPaidOrder(account.uid, order);

        GameSDK.getInstance().queryHistoryOrders(0, 0, 10, null);

        Launcher.idleUntil(() -> first("onQueryHistoryOrders") != null);
        String success = first("onQueryHistoryOrdersSuccess");
        // The order array is cut from the recorded string. It starts just after the first '[' (the
        // argument list's bracket) and ends before the last ", " (the second argument). For
        // example, "onQueryHistoryOrdersSuccess[[{...}], x]" yields "[{...}]".
        JSONArray orders = new JSONArray(success.substring(success.indexOf('[') + 1, success.lastIndexOf(", ")));
        assertEquals("T-400", orders.getJSONObject(0).getString("out_trade_no"));

        reported.clear();
        // With tamperNextHistory set, the next query must end in failure -1, "sign error", and
        // pass no orders on.
        BaseApi.tamperNextHistory = true;
        GameSDK.getInstance().queryHistoryOrders(0, 0, 10, null);

        Launcher.idleUntil(() -> first("onQueryHistoryOrders") != null);
        assertEquals("onQueryHistoryOrdersFailure[-1, sign error]", first("onQueryHistoryOrders"));
    }

    @Test
    public void promoCodeProductIsListedAndReceived() throws Exception {
        // notifyZone gives the SDK the role and server as JSON first; receiveExchangeProduct below
        // passes the same server "7" and "Seven".
        DPSAnySdkPlatformBridge.notifyZone(new JSONObject().put("roleId", "r1").put("roleName", "Hero")
                .put("serverId", "7").put("serverName", "Seven").toString());
        PlayStore.redeemPromoCode(RuntimeEnvironment.getApplication(), "gem_300");

        GameSDK.getInstance().queryExchangeProducts();
        Launcher.idleUntil(() -> first("onQueryExchangeProducts") != null);
        assertEquals("onQueryExchangeProductsSuccess[[gem_300]]", first("onQueryExchangeProducts"));

        GameSDK.getInstance().receiveExchangeProduct("7", "Seven", "T-300", "gem_300", "http://game/notify", "{}");

        // Waits both for the callback and for PlayStore.owned() to be empty after receiving the
        // product.
        Launcher.idleUntil(() -> first("onReceiveExchangeProduct") != null && PlayStore.owned().isEmpty());
        // PayApi.orders is expected to hold just the one order made by receiving, so its first
        // value is taken.
        Map<String, String> made = PayApi.orders.values().iterator().next();
        assertEquals("onReceiveExchangeProductSuccess[gem_300, T-300, " + made.get("order_no") + "]", first("onReceiveExchangeProduct"));
        assertEquals("paid", made.get("status"));
        assertEquals(account.uid, made.get("uid"));
        // The verify request's google_data must hold the purchase JSON naming the product.
        assertTrue(StandinServer.callsTo(PayApi.PROMO_VERIFY).get(0).get("google_data").contains("\"productId\":\"gem_300\""));
    }

    /**
     * Returns the first recorded callback that starts with the prefix, or null. A prefix such as
     * "onQueryHistoryOrders" matches both the Success and Failure forms.
     */
    private String first(String prefix) {
        return reported.stream().filter(r -> r.startsWith(prefix)).findFirst().orElse(null);
    }
}
