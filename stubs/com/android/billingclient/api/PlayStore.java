package com.android.billingclient.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.SecureRandom;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Currency;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the Google Play store behind Play Billing: one per process, shared by every
 * BillingClient. It sells the products of its catalogue (set by the example or a test), keeps what
 * the user owns until it is consumed, and signs each purchase's JSON (SHA1withRSA, Base64) with a
 * key pair of its own, whose public key {@link #publicKey()} gives.
 * <p>
 * Nothing is paid unless a test says so: a launched purchase ends as USER_CANCELED unless
 * {@link #payNextPurchase()} was called before it. A connection is never dropped unless a test calls
 * {@link #disconnect()}. The other test-only controls are {@link #addOwnedPurchase},
 * {@link #redeemPromoCode}, {@link #setBillingAvailable} and {@link #reset()}.
 */
public final class PlayStore {
    private static final Map<String, String> catalogue = new LinkedHashMap<>();
    /**
     * Owned purchases live only in this process and vanish with it, unlike the real store's, which
     * stay with the account.
     */
    private static final List<Purchase> owned = new ArrayList<>();
    private static final Set<BillingClient> connected = new LinkedHashSet<>();
    private static final SecureRandom random = new SecureRandom();
    private static boolean billingAvailable = true;
    private static boolean nextPurchasePaid;
    private static KeyPair keyPair;

    private PlayStore() {
    }

    /** How a launched purchase ended. */
    static final class Outcome {
        final BillingResult result;
        final List<Purchase> purchases;

        Outcome(BillingResult result, List<Purchase> purchases) {
            this.result = result;
            this.purchases = purchases;
        }
    }

    /** Puts a one-time product in the catalogue, e.g. ("gem_1", "Gems", 990000, "USD"). */
    public static synchronized void addProduct(String sku, String title, long priceAmountMicros, String currencyCode) {
        try {
            JSONObject json = new JSONObject();
            json.put("productId", sku);
            json.put("type", BillingClient.SkuType.INAPP);
            json.put("price", Currency.getInstance(currencyCode).getSymbol(Locale.US)
                    + String.format(Locale.US, "%.2f", priceAmountMicros / 1000000.0));
            json.put("price_amount_micros", priceAmountMicros);
            json.put("price_currency_code", currencyCode);
            json.put("title", title);
            json.put("description", title);
            catalogue.put(sku, json.toString());
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    /** Test-only: the user pays for the next launched purchase instead of cancelling it. */
    public static synchronized void payNextPurchase() {
        nextPurchasePaid = true;
    }

    /** Test-only: a purchase the user paid for and the app never consumed. */
    public static synchronized Purchase addOwnedPurchase(Context context, String sku, String obfuscatedAccountId,
                                                         String obfuscatedProfileId) {
        Purchase purchase = newPurchase(context.getPackageName(), sku, newOrderId(), obfuscatedAccountId, obfuscatedProfileId);
        owned.add(purchase);
        return purchase;
    }

    /** Test-only: the user redeemed a promo code for the product; such a purchase has no order id. */
    public static synchronized Purchase redeemPromoCode(Context context, String sku) {
        Purchase purchase = newPurchase(context.getPackageName(), sku, null, null, null);
        owned.add(purchase);
        return purchase;
    }

    /** Test-only: false makes every new connection fail with BILLING_UNAVAILABLE. */
    public static synchronized void setBillingAvailable(boolean available) {
        billingAvailable = available;
    }

    /** Test-only: the store drops every open connection; each client's listener is told so. */
    public static void disconnect() {
        List<BillingClient> clients;
        synchronized (PlayStore.class) {
            clients = new ArrayList<>(connected);
            connected.clear();
        }
        for (final BillingClient client : clients) {
            post(new Runnable() {
                @Override
                public void run() {
                    client.dropConnection();
                }
            });
        }
    }

    /** Test-only: empties the catalogue and the owned purchases, and undoes the other controls. */
    public static synchronized void reset() {
        catalogue.clear();
        owned.clear();
        connected.clear();
        billingAvailable = true;
        nextPurchasePaid = false;
    }

    /** What the user owns and has not consumed. */
    public static synchronized List<Purchase> owned() {
        return new ArrayList<>(owned);
    }

    /** The store's public key (X.509, Base64), against which a server checks purchase signatures. */
    public static synchronized String publicKey() {
        return Base64.getEncoder().encodeToString(keys().getPublic().getEncoded());
    }

    static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    static BillingResult result(int responseCode, String debugMessage) {
        return new BillingResult(responseCode, debugMessage);
    }

    static synchronized boolean connect(BillingClient client) {
        if (!billingAvailable) {
            return false;
        }
        connected.add(client);
        return true;
    }

    static synchronized void leave(BillingClient client) {
        connected.remove(client);
    }

    static synchronized List<Purchase> owned(String skuType) {
        return BillingClient.SkuType.INAPP.equals(skuType) ? owned() : new ArrayList<Purchase>();
    }

    static synchronized List<SkuDetails> products(List<String> skus, String skuType) {
        List<SkuDetails> found = new ArrayList<>();
        if (skus == null || !BillingClient.SkuType.INAPP.equals(skuType)) {
            return found;
        }
        for (String sku : skus) {
            String json = catalogue.get(sku);
            if (json != null) {
                try {
                    found.add(new SkuDetails(json));
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        return found;
    }

    static synchronized Outcome buy(String packageName, BillingFlowParams params) {
        String sku = params.getSkuDetails().getSku();
        if (!catalogue.containsKey(sku)) {
            return new Outcome(result(BillingClient.BillingResponseCode.ITEM_UNAVAILABLE, "Item is not available for purchase."), null);
        }
        for (Purchase purchase : owned) {
            if (sku.equals(purchase.getSku())) {
                return new Outcome(result(BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED, "Item is already owned."), null);
            }
        }
        // Payment is settled at once here; the real store can leave a purchase pending, which this
        // never does.
        if (!nextPurchasePaid) {
            return new Outcome(result(BillingClient.BillingResponseCode.USER_CANCELED, "User canceled the purchase."), null);
        }
        nextPurchasePaid = false;
        Purchase purchase = newPurchase(packageName, sku, newOrderId(), params.getObfuscatedAccountId(), params.getObfuscatedProfileId());
        owned.add(purchase);
        List<Purchase> purchases = new ArrayList<>();
        purchases.add(purchase);
        return new Outcome(result(BillingClient.BillingResponseCode.OK, ""), purchases);
    }

    static synchronized boolean consume(String purchaseToken) {
        Iterator<Purchase> iterator = owned.iterator();
        while (iterator.hasNext()) {
            if (iterator.next().getPurchaseToken().equals(purchaseToken)) {
                iterator.remove();
                return true;
            }
        }
        return false;
    }

    private static Purchase newPurchase(String packageName, String sku, String orderId, String obfuscatedAccountId,
                                        String obfuscatedProfileId) {
        try {
            JSONObject json = new JSONObject();
            if (orderId != null) {
                json.put("orderId", orderId);
            }
            json.put("packageName", packageName);
            json.put("productId", sku);
            json.put("purchaseTime", System.currentTimeMillis());
            json.put("purchaseState", 0);
            json.put("purchaseToken", newToken());
            if (obfuscatedAccountId != null) {
                json.put("obfuscatedAccountId", obfuscatedAccountId);
            }
            if (obfuscatedProfileId != null) {
                json.put("obfuscatedProfileId", obfuscatedProfileId);
            }
            json.put("acknowledged", false);
            String originalJson = json.toString();
            return new Purchase(originalJson, sign(originalJson));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String newOrderId() {
        return String.format(Locale.US, "GPA.%04d-%04d-%04d-%05d", random.nextInt(10000), random.nextInt(10000),
                random.nextInt(10000), random.nextInt(100000));
    }

    private static String newToken() {
        byte[] bytes = new byte[32];
        random.nextBytes(bytes);
        return Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
    }

    private static String sign(String data) {
        try {
            Signature signature = Signature.getInstance("SHA1withRSA");
            signature.initSign(keys().getPrivate());
            signature.update(data.getBytes("UTF-8"));
            return Base64.getEncoder().encodeToString(signature.sign());
        } catch (GeneralSecurityException | java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static KeyPair keys() {
        // The key pair is made anew in each process, unlike the real store's fixed key per app, so
        // a public key saved earlier will not verify new signatures.
        if (keyPair == null) {
            try {
                KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
                generator.initialize(2048);
                keyPair = generator.generateKeyPair();
            } catch (GeneralSecurityException e) {
                throw new IllegalStateException(e);
            }
        }
        return keyPair;
    }
}
