package com.gs.android.googlepaylib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.android.billingclient.api.PlayStore;
import com.example.game.Engine;
import com.example.game.GameRunner;
import com.example.game.Launcher;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.gs.android.accountloginlib.activity.TouristSecondLoginActivity;
import com.gs.android.base.model.UserModel;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowDialog;

import dps.any.sdk.DPSAnySdkPlatformBridge;
import standin.BaseApi;
import standin.PayApi;
import standin.StandinServer;
import standin.UserApi;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

/** The engine's payOff through Google Play, from the game activity after a login. */
@RunWith(GameRunner.class)
public class ForeignPayActivityTest {
    /**
     * Login menu, opened after the buyer account exists.
     */
    private Activity menu;

    @Before
    public void openMenu() throws Exception {
        StandinServer.start();
        BaseApi.addAccount("buyer@example.com", "secret1");
        menu = Launcher.openLoginMenu();
    }

    @After
    public void stopServer() {
        StandinServer.stop();
    }

    @Test
    public void paidPayOffIsOrderedVerifiedConsumedAndReachesTheEngine() throws Exception {
        logInAndEnterZone();
        // Makes the next purchase complete as paid; without it the purchase ends unpaid, as in the
        // code-1 test.
        PlayStore.payNextPurchase();

        DPSAnySdkPlatformBridge.payOff(payOff("gem_60", "T-100"));
        assertTrue(Launcher.openStartedScreen() instanceof ForeignPayActivity);

        Launcher.idleUntil(() -> Engine.calls.contains("nativeOnPayOffSuccess()"));
        // Exactly one order, whose fields come from the payOff JSON: productID, trade_no and
        // pay_money 99 sent as "99".
        StandinServer.Call order = only(PayApi.ADD_ORDER);
        assertEquals("gem_60", order.get("product_id"));
        assertEquals("T-100", order.get("out_trade_no"));
        assertEquals("99", order.get("pay_money"));
        // google_data is the Play purchase JSON. Its profile-id field holds the server's order
        // number, which ties the purchase to trade T-100.
        JSONObject purchase = new JSONObject(StandinServer.callsTo(PayApi.PAY_VERIFY).get(0).get("google_data"));
        assertEquals("gem_60", purchase.getString("productId"));
        String orderNo = purchase.getString("obfuscatedProfileId");
        assertEquals("T-100", PayApi.orders.get(orderNo).get("out_trade_no"));
        assertEquals("paid", PayApi.orders.get(orderNo).get("status"));
        // The purchase was consumed after verification, so nothing stays owned.
        assertTrue(PlayStore.owned().isEmpty());
    }

    @Test
    public void unpaidPurchaseIsCancelledWithCode1() throws Exception {
        logInAndEnterZone();

        DPSAnySdkPlatformBridge.payOff(payOff("gem_60", "T-101"));
        assertTrue(Launcher.openStartedScreen() instanceof ForeignPayActivity);

        Launcher.idleUntil(() -> Engine.calls.contains("nativeOnPayOffFailture(1)"));
        // The order is made, but with no payment there is no verify.
        assertEquals(1, StandinServer.callsTo(PayApi.ADD_ORDER).size());
        assertEquals(0, StandinServer.callsTo(PayApi.PAY_VERIFY).size());
        assertFalse(Engine.calls.contains("nativeOnPayOffSuccess()"));
    }

    @Test
    public void payOffWithoutNotifyZoneFailsWithCode5() throws Exception {
        // Logged in without notifyZone, so payOff fails with 5 before any order is made.
        Launcher.logIn(menu, "buyer@example.com", "secret1");

        DPSAnySdkPlatformBridge.payOff(payOff("gem_60", "T-102"));

        Launcher.idleUntil(() -> Engine.calls.contains("nativeOnPayOffFailture(5)"));
        assertEquals(0, StandinServer.callsTo(PayApi.ADD_ORDER).size());
    }

    @Test
    public void productAlreadyOwnedFailsWithCode3() throws Exception {
        logInAndEnterZone();
        // Owned by a promo code: not a leftover that the pay start consumes.
        PlayStore.redeemPromoCode(menu, "gem_300");

        DPSAnySdkPlatformBridge.payOff(payOff("gem_300", "T-103"));
        assertTrue(Launcher.openStartedScreen() instanceof ForeignPayActivity);

        // The product is still owned, so the purchase fails with 3.
        Launcher.idleUntil(() -> Engine.calls.contains("nativeOnPayOffFailture(3)"));
    }

    @Test
    public void touristIsSentToTheUpgradePromptAndClosingItCancels() throws Exception {
        Activity prompt = touristPaysAndGetsThePrompt("T-104");
        // The prompt knows it came from pay and carries the trade number for resuming.
        assertTrue(prompt.getIntent().getBooleanExtra("from_pay", false));
        assertEquals("T-104", prompt.getIntent().getBundleExtra("payInfo").getString("out_trade_no"));
        assertTrue(Launcher.visibleTexts(prompt).contains("TextView: Guests cannot pay. Bind an account to continue."));
        Launcher.click(prompt, "gs_id_iv_close");
        // Closing the prompt cancels the pay with code 1.
        Launcher.idleUntil(() -> Engine.calls.contains("nativeOnPayOffFailture(1)"));
    }

    @Test
    public void touristWhoBindsGoogleFromThePromptIsBackInPayAndPays() throws Exception {
        Activity prompt = touristPaysAndGetsThePrompt("T-105");
        // The guest's uid, taken before binding, so the test can show that binding keeps it.
        String touristUid = UserModel.getInstance().getUser().getUid();
        Launcher.clickText(prompt, "Bind now");
        Activity upgradeMenu = Launcher.openStartedScreen();
        GoogleSignIn.setAccount("google-9");
        Launcher.click(upgradeMenu, "gs_layout_id_google_login");
        Activity google = Launcher.openStartedScreen();
        Launcher.returnResult(google, Launcher.openStartedScreen());
        Activity success = Launcher.openStartedScreen();
        assertTrue(Launcher.visibleTexts(success).contains("TextView: Account bound"));
        // Set before Confirm, because Confirm resumes the pay.
        PlayStore.payNextPurchase();
        Launcher.clickText(success, "Confirm");

        assertTrue(Launcher.openStartedScreen() instanceof ForeignPayActivity);
        Launcher.idleUntil(() -> Engine.calls.contains("nativeOnPayOffSuccess()"));
        // The Google account was bound to the guest's uid instead of a new user.
        assertEquals(touristUid, UserApi.sns.get("1:google-9").uid);
        // The first add.order was refused for the guest and the second came after the bind.
        assertEquals(2, StandinServer.callsTo(PayApi.ADD_ORDER).size());
        Map<String, String> order = PayApi.orders.values().iterator().next();
        // Paid only by a google.pay.verify of this order (the start's recovery may send it too).
        assertEquals(Arrays.asList(touristUid, "T-105", "paid"), Arrays.asList(order.get("uid"), order.get("out_trade_no"), order.get("status")));
    }

    /** Guest login from the menu, notifyZone, then payOff: add.order's -15 opens the prompt from pay. */
    private Activity touristPaysAndGetsThePrompt(String tradeNo) throws Exception {
        Launcher.click(menu, "gs_layout_id_tourist_login");
        // Confirms the guest-login dialog.
        ShadowDialog.getLatestDialog().findViewById(menu.getResources().getIdentifier("gs_id_message_dialog_ok", "id", menu.getPackageName())).performClick();
        Launcher.clickText(Launcher.openStartedScreen(), "Agree");
        Launcher.openStartedScreen();
        // Passes the welcome screen's delay.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        enterZone();

        DPSAnySdkPlatformBridge.payOff(payOff("gem_60", tradeNo));
        // The pay screen opens first, and the prompt is started from it.
        Launcher.openStartedScreen();

        Activity prompt = Launcher.openStartedScreen();
        assertTrue(prompt instanceof TouristSecondLoginActivity);
        return prompt;
    }

    private void logInAndEnterZone() throws Exception {
        Launcher.logIn(menu, "buyer@example.com", "secret1");
        enterZone();
    }

    private static void enterZone() throws Exception {
        DPSAnySdkPlatformBridge.notifyZone(new JSONObject().put("roleId", "r1").put("roleName", "Hero")
                .put("serverId", "7").put("serverName", "Seven").toString());
        // Waits until the server has received the zone once, so the pay that follows sees it.
        Launcher.idleUntil(() -> StandinServer.callsTo(BaseApi.NOTIFY_ZONE).size() == 1);
    }

    /** The engine's payOff JSON for the product and trade number. */
    static String payOff(String product, String tradeNo) throws Exception {
        // uid is left empty; pay_money 99 comes back as the order's "99".
        return new JSONObject()
                .put("roleID", "r1").put("sign", "s").put("roleLevel", "3").put("appId", "1001")
                .put("pay_time", 1700000000).put("pay_money", 99).put("serverID", "7").put("productID", product)
                .put("roleName", "Hero").put("productDesc", product).put("uid", "").put("payNotify", "http://game/notify")
                .put("merchantId", "1").put("productName", product).put("serverName", "Seven").put("trade_no", tradeNo)
                .toString();
    }

    private static StandinServer.Call only(String path) {
        List<StandinServer.Call> calls = StandinServer.callsTo(path);
        // The path is the failure message when the count is not one.
        assertEquals(path, 1, calls.size());
        return calls.get(0);
    }
}
