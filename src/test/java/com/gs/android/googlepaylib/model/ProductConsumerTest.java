package com.gs.android.googlepaylib.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.android.billingclient.api.PlayStore;
import com.android.billingclient.api.Purchase;
import com.example.game.GameActivity;
import com.example.game.GameRunner;
import com.example.game.Launcher;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import standin.BaseApi;
import standin.PayApi;
import standin.StandinServer;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Recovery at start of a purchase that was paid but never accepted by the server. */
@RunWith(GameRunner.class)
public class ProductConsumerTest {

    @After
    public void stopServer() {
        StandinServer.stop();
    }

    @Test
    public void paidButUnverifiedPurchaseIsVerifiedAtStartAndCleared() throws Exception {
        StandinServer.start();
        // Left by an earlier run: the server made the order, the store took the payment, and the
        // purchase was never accepted.
        BaseApi.Account account = BaseApi.addAccount("buyer@example.com", "secret1");
        Map<String, String> params = new HashMap<>();
        params.put("product_id", "gem_60");
        params.put("out_trade_no", "T-200");
        // The order is made directly in PayApi, with no pay, so only the start's recovery can send
        // its purchase.
        String orderNo = PayApi.newOrder(account, params).get("order_no");
        Context app = RuntimeEnvironment.getApplication();
        // Owned in the store, carrying the account's uid and the server's order number.
        Purchase purchase = PlayStore.addOwnedPurchase(app, "gem_60", account.uid, orderNo);
        // The first verify is refused, so the purchase has to wait in the local pending store.
        PayApi.failNextVerifies(1);

        // Starting the game activity is all it takes for the recovery to run.
        Robolectric.buildActivity(GameActivity.class).setup();

        // The start consumes it and sends it (refused: kept in the local store), then the retry
        // sends the stored one, which the server accepts, and the store is cleared.
        GooglePendingPurchasePreference pending = new GooglePendingPurchasePreference(app);
        Launcher.idleUntil(() -> "paid".equals(PayApi.orders.get(orderNo).get("status")));
        Launcher.idleUntil(() -> pending.getPendingPurchaseList().isEmpty());
        List<StandinServer.Call> verifies = StandinServer.callsTo(PayApi.PAY_VERIFY);
        // Exactly two verifies, the refused one and the accepted retry, both with the same
        // purchase JSON.
        assertEquals(2, verifies.size());
        for (StandinServer.Call verify : verifies) {
            assertEquals(purchase.getOriginalJson(), verify.get("google_data"));
        }
        // The purchase is consumed, so nothing stays owned.
        assertTrue(PlayStore.owned().isEmpty());
    }
}
