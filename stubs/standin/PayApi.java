package standin;

import com.android.billingclient.api.PlayStore;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Stand-in for the SDK server's pay paths (on the config's pay host): {@code add.order} makes an
 * order for a known account (a tourist is refused with -15 and must bind an account first);
 * {@code google.pay.verify} checks a Play purchase (its JSON signed with the store stand-in's key,
 * {@link PlayStore#publicKey()}, and made for one of its orders) and marks the order paid;
 * {@code google.ooap.verify} does the same for a promo-code purchase (no order id) and makes its
 * order. A verified order joins the account's history ({@link BaseApi#addPaidOrder}). A check that
 * fails answers a non-zero check_result: 1 bad signature, 2 not a purchase of that order or product,
 * 3 a promo purchase already received.
 */
public final class PayApi {
    public static final String ADD_ORDER = "/gapi/client/add.order";
    public static final String PAY_VERIFY = "/gapi/client/google.pay.verify";
    public static final String PROMO_VERIFY = "/gapi/client/google.ooap.verify";

    public static final int TOURIST_MUST_BIND = -15;
    public static final int SERVER_BUSY = 503;

    /** The orders made, by order number: the add.order params with uid, order_no, status. */
    public static final Map<String, Map<String, String>> orders = new ConcurrentHashMap<>();
    private static final Set<String> redeemedTokens = ConcurrentHashMap.newKeySet();
    private static final AtomicLong nextOrder = new AtomicLong(880000);
    private static final AtomicInteger failingVerifies = new AtomicInteger();

    private PayApi() {
    }

    public static void register() {
        orders.clear();
        redeemedTokens.clear();
        failingVerifies.set(0);
        StandinServer.route(ADD_ORDER, PayApi::addOrder);
        StandinServer.route(PAY_VERIFY, PayApi::payVerify);
        StandinServer.route(PROMO_VERIFY, PayApi::promoVerify);
    }

    /** Test-only: the next n google.pay.verify requests are refused as a busy server. */
    public static void failNextVerifies(int n) {
        failingVerifies.set(n);
    }

    /** A new order of the account for the product, as add.order makes it (tests call it too). */
    public static Map<String, String> newOrder(BaseApi.Account account, Map<String, String> params) {
        Map<String, String> order = new LinkedHashMap<>(params);
        order.remove("access_key");
        order.remove("sign");
        order.put("uid", account.uid);
        order.put("order_no", "BS" + nextOrder.incrementAndGet());
        order.put("status", "created");
        orders.put(order.get("order_no"), order);
        return order;
    }

    private static Object addOrder(StandinServer.Call call) throws StandinServer.Refused {
        BaseApi.checkSign(call);
        BaseApi.Account account = BaseApi.byKey(call.get("access_key"));
        if (account.loginType == 3) {
            throw new StandinServer.Refused(TOURIST_MUST_BIND, "guests must bind an account before paying");
        }
        if (empty(call.get("product_id")) || empty(call.get("out_trade_no"))) {
            throw new StandinServer.Refused(40201, "product_id and out_trade_no are required");
        }
        Map<String, String> order = newOrder(account, call.params);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("order_no", order.get("order_no"));
        data.put("product_id", order.get("product_id"));
        data.put("currency", String.valueOf(call.get("pay_currency")));
        data.put("price", String.valueOf(call.get("pay_money")));
        data.put("obfuscated_account_id", account.uid);
        data.put("obfuscated_profile_id", order.get("order_no"));
        return data;
    }

    /** The purchase must be signed by the store and made for one of this server's orders. */
    private static Object payVerify(StandinServer.Call call) throws StandinServer.Refused {
        BaseApi.checkSign(call);
        if (failingVerifies.getAndUpdate(n -> Math.max(0, n - 1)) > 0) {
            throw new StandinServer.Refused(SERVER_BUSY, "server busy, try again later");
        }
        if (!empty(call.get("access_key"))) {
            BaseApi.byKey(call.get("access_key"));
        }
        Map<String, Object> data = new LinkedHashMap<>();
        if (!signedByStore(call.get("google_data"), call.get("google_sign"))) {
            data.put("check_result", 1);
            return data;
        }
        JsonObject purchase = JsonParser.parseString(call.get("google_data")).getAsJsonObject();
        Map<String, String> order = orders.get(text(purchase, "obfuscatedProfileId"));
        if (order == null || empty(text(purchase, "orderId"))
                || !order.get("product_id").equals(text(purchase, "productId"))) {
            data.put("check_result", 2);
            return data;
        }
        paid(order, text(purchase, "orderId"));
        data.put("check_result", 0);
        data.put("order_no", order.get("order_no"));
        return data;
    }

    /** A promo-code purchase (no order id) of the product asked for, received once. */
    private static Object promoVerify(StandinServer.Call call) throws StandinServer.Refused {
        BaseApi.checkSign(call);
        BaseApi.Account account = BaseApi.byKey(call.get("access_key"));
        Map<String, Object> data = new LinkedHashMap<>();
        if (!signedByStore(call.get("google_data"), call.get("google_sign"))) {
            data.put("check_result", 1);
            return data;
        }
        JsonObject purchase = JsonParser.parseString(call.get("google_data")).getAsJsonObject();
        if (!empty(text(purchase, "orderId")) || !text(purchase, "productId").equals(call.get("product_id"))) {
            data.put("check_result", 2);
            return data;
        }
        if (!redeemedTokens.add(text(purchase, "purchaseToken"))) {
            data.put("check_result", 3);
            return data;
        }
        Map<String, String> order = newOrder(account, call.params);
        order.remove("google_data");
        order.remove("google_sign");
        paid(order, "");
        data.put("check_result", 0);
        data.put("order_no", order.get("order_no"));
        return data;
    }

    /** Marks the order paid (once per Play order) and adds it to the account's history. */
    private static synchronized void paid(Map<String, String> order, String googleOrderId) {
        if ("paid".equals(order.get("status"))) {
            return;
        }
        order.put("status", "paid");
        order.put("google_order_id", googleOrderId);
        order.put("paid_time", String.valueOf(System.currentTimeMillis()));
        Map<String, String> history = new LinkedHashMap<>();
        for (String name : new String[]{"order_no", "out_trade_no", "product_id", "google_order_id", "pay_money",
                "pay_currency", "cp_server_id", "role_id", "paid_time"}) {
            history.put(name, order.get(name) == null ? "" : order.get(name));
        }
        BaseApi.addPaidOrder(order.get("uid"), history);
    }

    /** Whether the store signed the text (SHA1withRSA, Base64), as Play's purchases are checked. */
    private static boolean signedByStore(String text, String sign) {
        if (text == null || sign == null) {
            return false;
        }
        try {
            PublicKey key = KeyFactory.getInstance("RSA")
                    .generatePublic(new X509EncodedKeySpec(Base64.getDecoder().decode(PlayStore.publicKey())));
            Signature signature = Signature.getInstance("SHA1withRSA");
            signature.initVerify(key);
            signature.update(text.getBytes(StandardCharsets.UTF_8));
            return signature.verify(Base64.getDecoder().decode(sign));
        } catch (Exception e) {
            return false;
        }
    }

    private static String text(JsonObject json, String name) {
        return json.has(name) ? json.get(name).getAsString() : "";
    }

    private static boolean empty(String value) {
        return value == null || value.isEmpty();
    }
}
