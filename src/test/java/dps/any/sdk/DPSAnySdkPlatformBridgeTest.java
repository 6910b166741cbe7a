package dps.any.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.android.billingclient.api.PlayStore;
import com.example.game.Engine;
import com.example.game.GameActivity;
import com.example.game.GameRunner;
import com.example.game.Launcher;
import com.gs.android.base.net.Host;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

import soltetec.anysdk.api.DPSAPI;
import standin.BaseApi;
import standin.StandinServer;

import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * The start as the engine sees it: the game activity starts the SDK through the bridge, and the
 * engine's calls go through the host framework to the channel and GameSDK and back to the engine.
 */
@RunWith(GameRunner.class)
public class DPSAnySdkPlatformBridgeTest {
    /** The settings' app_id (src/main/assets/anysdk_config.json). */
    private static final String APP_ID = "1001";

    @Before
    public void startGame() throws Exception {
        StandinServer.start();
        Robolectric.buildActivity(GameActivity.class).setup();
        // Every test depends on init having finished, so building the activity is not enough; this
        // waits for the success callback.
        Launcher.idleUntil(() -> Engine.calls.contains("nativeOnSdkInitSuccess()"));
    }

    @After
    public void stopServer() {
        StandinServer.stop();
    }

    @Test
    public void initReachesTheServerWithTheSettingsAndTakesItsConfig() throws Exception {
        // The pay host is filled in separately from the init callback, so it is awaited on its
        // own.
        Launcher.idleUntil(() -> Host.payHost != null);

        List<StandinServer.Call> configs = StandinServer.callsTo(BaseApi.CONFIG);
        List<StandinServer.Call> activations = StandinServer.callsTo(BaseApi.ACTIVATE);
        assertEquals(1, configs.size());
        assertEquals(1, activations.size());
        // The config and the activation call must both carry the same game, merchant and server
        // ids.
        for (StandinServer.Call call : new StandinServer.Call[]{configs.get(0), activations.get(0)}) {
            assertEquals(APP_ID, call.get("game_id"));
            assertEquals("1", call.get("merchant_id"));
            assertEquals("1", call.get("server_id"));
        }
        // The udid sent with activation is one the server recorded as activated.
        assertTrue(BaseApi.activated.contains(activations.get(0).get("udid")));
        // Host.init leaves the pay hosts empty; only the config's answer fills them.
        assertEquals(Collections.singletonList(BaseApi.config.get("config_pay_http_url")), Host.payHost);
    }

    @Test
    public void channelIdAndGameIdReachTheEngine() {
        DPSAnySdkPlatformBridge.getChannelID();
        DPSAnySdkPlatformBridge.getGameId();

        String channelId = DPSAPI.getInstance().getChannelID();
        // The channel id has no fixed expected value; it only has to be non-empty and reach the
        // engine unchanged.
        assertTrue(channelId.length() > 0);
        assertTrue(Engine.calls.contains("nativeOnGetChannelID(" + channelId + ")"));
        assertTrue(Engine.calls.contains("nativeOnGetGameId(" + APP_ID + ")"));
    }

    /** The host hands the channel the pay map it reads; with no one logged in GameSDK answers 4. */
    @Test
    public void payOffBeforeLoginFailsWithCode4AndLogsTheEnginesOrder() throws Exception {
        JSONObject order = new JSONObject()
                .put("roleID", "r1").put("sign", "s").put("roleLevel", "3").put("appId", APP_ID)
                .put("pay_time", 1700000000).put("pay_money", 99).put("serverID", "7").put("productID", "gem_60")
                .put("roleName", "Hero").put("productDesc", "60 gems").put("uid", "").put("payNotify", "http://game/notify")
                .put("merchantId", "1").put("productName", "Gems").put("serverName", "Seven").put("trade_no", "T-1");

        DPSAnySdkPlatformBridge.payOff(order.toString());

        // The failure callback and the pay log are awaited one after the other, since each arrives
        // on its own.
        Launcher.idleUntil(() -> Engine.calls.contains("nativeOnPayOffFailture(4)"));
        Launcher.idleUntil(() -> payLog() != null);
        // The log carries the order's productID and trade_no under product_id and out_trade_no,
        // with the same code 4 the engine got.
        assertEquals("gem_60", payLog().get("product_id"));
        assertEquals("T-1", payLog().get("out_trade_no"));
        assertEquals("4", payLog().get("code"));
    }

    /** requestSkuDetails is a named command: the host finds the channel's method by its name. */
    @Test
    public void requestSkuDetailsReachesTheEngineWithTheStoresProduct() throws Exception {
        PlayStore.addProduct("gem_60", "60 gems", 990000, "USD");

        DPSAnySdkPlatformBridge.requestSkuDetails(new JSONObject().put("googleProduct", "gem_60").toString());

        Launcher.idleUntil(() -> Engine.calls.stream().anyMatch(c -> c.startsWith("nativeRequestSkuDetailsSuccess(")));
        String call = Engine.calls.stream().filter(c -> c.startsWith("nativeRequestSkuDetailsSuccess(")).findFirst().get();
        // The JSON argument lies between the opening parenthesis after the name and the closing
        // one at the end.
        JSONObject sku = new JSONObject(call.substring("nativeRequestSkuDetailsSuccess(".length(), call.length() - 1));
        assertEquals("gem_60", sku.getString("productId"));
        assertEquals(990000, sku.getLong("price_amount_micros"));
    }

    /**
     * First log entry whose actionname is pay, or null while none has arrived, which the idle loop
     * above polls for.
     */
    private static Map<String, String> payLog() {
        for (Map<String, String> log : BaseApi.logs) {
            if ("pay".equals(log.get("actionname"))) {
                return log;
            }
        }
        return null;
    }
}
