package standin;

import com.google.gson.Gson;
import com.google.gson.JsonElement;

import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

import javax.crypto.Cipher;

/**
 * Stand-in for the SDK's own server, the paths that the base module calls: the SDK config with the
 * game's terms, the post-login agreement config, activation, the RSA key for passwords, cache login,
 * logout, zone and role reports, the history of paid orders, and the collection log. It keeps the
 * accounts in memory (by email or phone with a password, or tourists), issues access keys, and holds
 * an RSA key pair made at start: passwords arrive as Base64(RSA/ECB/PKCS1(hash + password)) with a
 * one-time hash it gave out, and it signs the order history with its private key. Every request must
 * carry the sign that the SDK computes with the game's app key.
 */
public final class BaseApi {
    public static final String CONFIG = "/gapi/client/config";
    public static final String ACTIVATE = "/gapi/client/activate";
    public static final String RSA_PUBLIC = "/gapi/client/rsa_public";
    public static final String RSA = "/gapi/client/rsa";
    public static final String LOGIN = "/gapi/client/login";
    public static final String RESTORE = "/gapi/client/restore.account";
    public static final String TOURIST_LOGIN = "/gapi/client/tour.login";
    public static final String CACHE_LOGIN = "/gapi/client/cache.login";
    public static final String LOGOUT = "/gapi/client/logout";
    public static final String NOTIFY_ZONE = "/gapi/client/notify.zone";
    public static final String CREATE_ROLE = "/gapi/client/create.role";
    public static final String HISTORY_ORDERS = "/gapi/client/query.history.order";
    /** Where NetworkUtil.executeForLog posts, on the collection host. */
    public static final String COLLECT = "/collectApi";

    /** The game this server knows, as the host's settings name it, and its app key. */
    public static final String GAME_ID = "1001";
    public static final String APP_KEY = "local-app-key-1001";

    public static final int SIGN_ERROR = 40001;
    public static final int BAD_PASSWORD = 40002;
    public static final int TOKEN_INVALID = -101;
    public static final int PENDING_DELETION = 800011;
    public static final int NO_SUCH_ACCOUNT = 40003;

    private static final Gson gson = new Gson();
    private static final KeyPair keys = newKeyPair();
    private static final AtomicLong nextUid = new AtomicLong(100000);

    /** An account: email (login type 0) or phone (6) with a password, or a tourist (3). */
    public static final class Account {
        public final String uid;
        public String name;
        public String password;
        public int loginType;
        public String accessKey;
        public boolean pendingDeletion;

        Account(String uid, String name, String password, int loginType) {
            this.uid = uid;
            this.name = name;
            this.password = password;
            this.loginType = loginType;
        }
    }

    private static final Map<String, Account> accounts = new ConcurrentHashMap<>();
    private static final Map<String, Account> byKey = new ConcurrentHashMap<>();
    private static final Set<String> hashes = ConcurrentHashMap.newKeySet();
    private static final Map<String, List<Map<String, String>>> paidOrders = new ConcurrentHashMap<>();

    /** The game's SDK config, sent by /gapi/client/config: every switch of SDKConfig, as strings. */
    public static final Map<String, Object> config = new ConcurrentHashMap<>();
    /** The game's terms (the answer of /gapi/client/config without region). */
    public static final Map<String, Object> terms = new ConcurrentHashMap<>();
    /** The post-login agreement (the answer of /gapi/client/config with region=3). */
    public static final Map<String, Object> agreement = new ConcurrentHashMap<>();
    /** Devices activated, by udid. */
    public static final Set<String> activated = ConcurrentHashMap.newKeySet();
    /** Roles reported by notify.zone and create.role, as received. */
    public static final List<Map<String, String>> roles = new CopyOnWriteArrayList<>();
    /** Collection log records, as received. */
    public static final List<Map<String, String>> logs = new CopyOnWriteArrayList<>();
    /** Test-only: the next history answer is changed after it was signed (a tampered answer). */
    public static volatile boolean tamperNextHistory;
    /** Test-only: while set, cache.login answers code 1 (server busy). */
    public static volatile boolean cacheLoginBusy;

    private BaseApi() {
    }

    public static void register() {
        accounts.clear();
        byKey.clear();
        hashes.clear();
        paidOrders.clear();
        activated.clear();
        roles.clear();
        logs.clear();
        tamperNextHistory = false;
        cacheLoginBusy = false;
        resetConfig();
        StandinServer.route(CONFIG, BaseApi::config);
        StandinServer.route(ACTIVATE, BaseApi::activate);
        StandinServer.route(RSA_PUBLIC, BaseApi::rsaPublic);
        StandinServer.route(RSA, BaseApi::rsaPublic);
        StandinServer.route(LOGIN, BaseApi::login);
        StandinServer.route(RESTORE, BaseApi::restore);
        StandinServer.route(TOURIST_LOGIN, BaseApi::touristLogin);
        StandinServer.route(CACHE_LOGIN, BaseApi::cacheLogin);
        StandinServer.route("/userAgreement.html", call -> page("4".equals(call.get("type")) ? "Privacy policy" : "User agreement"));
        StandinServer.route("/userPrivacy.html", call -> page("Privacy policy"));
        StandinServer.route("/questionnaire/", call -> page("Questionnaire of game " + call.get("game_id")
                + ", role " + call.get("role_id") + ", server " + call.get("cp_server_id")));
        StandinServer.route(LOGOUT, BaseApi::logout);
        StandinServer.route(NOTIFY_ZONE, BaseApi::notifyZone);
        StandinServer.route(CREATE_ROLE, BaseApi::createRole);
        StandinServer.route(HISTORY_ORDERS, BaseApi::historyOrders);
        StandinServer.route(COLLECT, BaseApi::collect);
    }

    private static void resetConfig() {
        String host = StandinServer.HOST;
        config.clear();
        for (String name : Arrays.asList("config_https", "config_ios_https", "config_login_android_https",
                "config_login_ios_https", "config_register_android_https", "config_register_ios_https",
                "config_pay_android_https_switch", "config_pay_ios_https_switch",
                "config_gameinfoc_android_https_switch", "config_gameinfoc_ios_https", "config_tourist_save_switch")) {
            config.put(name, "0");
        }
        for (String name : Arrays.asList("http_list", "https_list", "config_login_http", "config_login_https",
                "config_register_http", "config_register_https", "config_pay_http_url", "config_pay_https_url",
                "config_gameinfoc_http_url", "config_gameinfoc_https_url")) {
            config.put(name, host);
        }
        for (String name : Arrays.asList("config_pay_report", "config_account_revoke_switch",
                "config_enable_twitter_share", "config_enable_twitter_web_share", "config_enable_twitter_client_share",
                "config_login_switch", "config_cache_login_switch", "config_tourist_login_switch",
                "config_enable_google_login", "config_enable_apple_login")) {
            config.put(name, "1");
        }
        config.put("config_customer_service_center_url", host + "/customer_service.html");
        config.put("config_user_agreement_url", host + "/userAgreement.html");
        config.put("config_user_privacy_url", host + "/userPrivacy.html");
        Map<String, String> country = new LinkedHashMap<>();
        country.put("country_id", "1");
        country.put("cname", "United States");
        config.put("config_default_country", country);
        config.put("config_email_list", Arrays.asList("@gmail.com", "@yahoo.com", "@outlook.com"));

        terms.clear();
        terms.put("show_agreement_state", 0);
        terms.put("show_item_state", 1);
        terms.put("show_update", 1);
        terms.put("item_version", "1");
        List<Map<String, Object>> items = new ArrayList<>();
        items.add(termsItem(3, "I agree to the <b>terms of use</b>.", host + "/userAgreement.html?type=3", 1));
        items.add(termsItem(4, "I agree to the <b>privacy policy</b>.", host + "/userPrivacy.html?type=4", 1));
        items.add(termsItem(5, "I agree that my data is shared with third parties.", host + "/userPrivacy.html?type=5", 0));
        items.add(termsItem(6, "Send me notices at night.", "", 0));
        terms.put("agreement_config_list", items);

        agreement.clear();
        agreement.put("show_agreement_state", 1);
        agreement.put("agreement_version", "1");
        agreement.put("config_url", host + "/userAgreement.html");
    }

    private static Map<String, Object> termsItem(int type, String content, String url, int mustSelect) {
        Map<String, Object> item = new LinkedHashMap<>();
        item.put("agreement_type", type);
        item.put("show_content", content);
        item.put("agreement_detail_url", url);
        item.put("must_select", mustSelect);
        return item;
    }

    // ---- accounts ----

    /** A new account with an access key; an email logs in with type 0, a phone number with 6. */
    public static Account addAccount(String emailOrPhone, String password) {
        Account account = new Account(String.valueOf(nextUid.incrementAndGet()), emailOrPhone, password,
                emailOrPhone.contains("@") ? 0 : 6);
        accounts.put(account.uid, account);
        newKey(account);
        return account;
    }

    /** A new tourist account (login type 3) with an access key. */
    public static Account addTourist() {
        String uid = String.valueOf(nextUid.incrementAndGet());
        Account account = new Account(uid, "tourist" + uid, null, 3);
        accounts.put(uid, account);
        newKey(account);
        return account;
    }

    /** The account with this email or phone, or null. */
    public static Account byName(String name) {
        for (Account account : accounts.values()) {
            if (account.name.equals(name)) {
                return account;
            }
        }
        return null;
    }

    /** The account that this access key belongs to; refused as an invalid token otherwise. */
    public static Account byKey(String accessKey) throws StandinServer.Refused {
        Account account = accessKey == null ? null : byKey.get(accessKey);
        if (account == null) {
            throw new StandinServer.Refused(TOKEN_INVALID, "access token invalid");
        }
        return account;
    }

    /** Gives the account a new access key (a login); the old one stops working. */
    public static String newKey(Account account) {
        if (account.accessKey != null) {
            byKey.remove(account.accessKey);
        }
        account.accessKey = UUID.randomUUID().toString().replace("-", "");
        byKey.put(account.accessKey, account);
        return account.accessKey;
    }

    /** The account as the login answers send it (the SDK's User). */
    public static Map<String, Object> user(Account account) {
        Map<String, Object> user = new LinkedHashMap<>();
        user.put("uid", account.uid);
        user.put("u_name", account.name);
        user.put("access_key", account.accessKey);
        user.put("expires", System.currentTimeMillis() / 1000 + 30L * 24 * 3600);
        user.put("refresh_token", hex(sha256(account.accessKey + account.uid)).substring(0, 32));
        user.put("face", StandinServer.HOST + "/face/" + account.uid + ".png");
        user.put("s_face", StandinServer.HOST + "/face/" + account.uid + "_s.png");
        user.put("login_type", account.loginType);
        user.put("mid", "m" + account.uid);
        return user;
    }

    // ---- keys and signs ----

    /** A fresh one-time hash with the public key (Base64 X.509). */
    public static Map<String, Object> rsaPublic(StandinServer.Call call) throws StandinServer.Refused {
        checkSign(call);
        String hash = UUID.randomUUID().toString().replace("-", "");
        hashes.add(hash);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("rsa_key", Base64.getEncoder().encodeToString(keys.getPublic().getEncoded()));
        data.put("hash", hash);
        return data;
    }

    /**
     * The password in Base64(RSA/ECB/PKCS1(hash + password)); the hash must be one this server gave
     * out and not used yet.
     */
    public static String password(String encrypted) throws StandinServer.Refused {
        return passwords(encrypted)[0];
    }

    /** Several passwords sent together under one one-time hash (old, new and repeated new). */
    public static String[] passwords(String... encrypted) throws StandinServer.Refused {
        String[] plain = new String[encrypted.length];
        String hash = null;
        for (int i = 0; i < encrypted.length; i++) {
            try {
                Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
                cipher.init(Cipher.DECRYPT_MODE, keys.getPrivate());
                plain[i] = new String(cipher.doFinal(Base64.getDecoder().decode(encrypted[i])), StandardCharsets.UTF_8);
            } catch (Exception e) {
                throw new StandinServer.Refused(BAD_PASSWORD, "password unreadable");
            }
            if (plain[i].length() < 32 || (hash != null && !hash.equals(plain[i].substring(0, 32)))) {
                throw new StandinServer.Refused(BAD_PASSWORD, "password hash unknown or used");
            }
            hash = plain[i].substring(0, 32);
            plain[i] = plain[i].substring(32);
        }
        if (hash == null || !hashes.remove(hash)) {
            throw new StandinServer.Refused(BAD_PASSWORD, "password hash unknown or used");
        }
        return plain;
    }

    /** Base64 SHA256withRSA signature of text with the server's private key. */
    public static String sign(String text) {
        try {
            Signature signature = Signature.getInstance("SHA256withRSA");
            signature.initSign(keys.getPrivate());
            signature.update(text.getBytes(StandardCharsets.UTF_8));
            return Base64.getEncoder().encodeToString(signature.sign());
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Refuses a request whose sign is not the MD5 hex of its param values (sorted by name, without
     * sign, item_name and item_desc) followed by its game's app key.
     */
    public static void checkSign(StandinServer.Call call) throws StandinServer.Refused {
        String appKey = GAME_ID.equals(call.get("game_id")) ? APP_KEY : null;
        if (appKey == null || !expectedSign(call.params, appKey).equals(call.get("sign"))) {
            throw new StandinServer.Refused(SIGN_ERROR, "sign error");
        }
    }

    /** The sign that the params should carry under appKey. */
    public static String expectedSign(Map<String, String> params, String appKey) {
        List<String> names = new ArrayList<>(params.keySet());
        Collections.sort(names);
        StringBuilder values = new StringBuilder();
        for (String name : names) {
            if (!name.equals("sign") && !name.equalsIgnoreCase("item_name") && !name.equalsIgnoreCase("item_desc")) {
                values.append(params.get(name));
            }
        }
        return hex(md5(values + appKey));
    }

    // ---- paths ----

    /** With region=3 the post-login agreement; otherwise the SDK config together with the terms. */
    private static Object config(StandinServer.Call call) throws StandinServer.Refused {
        checkSign(call);
        if ("3".equals(call.get("region"))) {
            return new LinkedHashMap<>(agreement);
        }
        Map<String, Object> data = new LinkedHashMap<>(config);
        data.putAll(terms);
        return data;
    }

    private static Object activate(StandinServer.Call call) throws StandinServer.Refused {
        checkSign(call);
        activated.add(call.get("udid"));
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("udid", call.get("udid"));
        return data;
    }

    /** A plain page for the web screens. */
    private static StandinServer.Raw page(String title) {
        return new StandinServer.Raw("text/html; charset=utf-8",
                "<html><head><title>" + title + "</title></head><body><h1>" + title + "</h1></body></html>");
    }

    /** Email or phone with its password: a new access key; an unknown name or wrong password is refused. */
    private static Object login(StandinServer.Call call) throws StandinServer.Refused {
        checkSign(call);
        Account account = byName(call.get("username"));
        String password = password(call.get("pwd"));
        if (account == null || account.password == null) {
            throw new StandinServer.Refused(NO_SUCH_ACCOUNT, "account does not exist");
        }
        if (!account.password.equals(password)) {
            throw new StandinServer.Refused(BAD_PASSWORD, "wrong password");
        }
        newKey(account);
        checkNotPendingDeletion(account);
        return user(account);
    }

    /** Takes an account back out of deletion; the key and uid must be the ones the refusal gave. */
    private static Object restore(StandinServer.Call call) throws StandinServer.Refused {
        checkSign(call);
        Account account = byKey(call.get("access_key"));
        if (!account.uid.equals(call.get("uid"))) {
            throw new StandinServer.Refused(TOKEN_INVALID, "access token invalid");
        }
        account.pendingDeletion = false;
        return user(account);
    }

    /** A new tourist account, kept by its access key. */
    private static Object touristLogin(StandinServer.Call call) throws StandinServer.Refused {
        checkSign(call);
        return user(addTourist());
    }

    /** The account of a stored access key; one pending deletion is refused with its uid and key. */
    private static Object cacheLogin(StandinServer.Call call) throws StandinServer.Refused {
        checkSign(call);
        if (cacheLoginBusy) {
            throw new StandinServer.Refused(1, "server busy");
        }
        Account account = byKey(call.get("access_key"));
        checkNotPendingDeletion(account);
        return user(account);
    }

    private static void checkNotPendingDeletion(Account account) throws StandinServer.Refused {
        if (account.pendingDeletion) {
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("uid", Long.parseLong(account.uid));
            data.put("access_key", account.accessKey);
            throw new StandinServer.Refused(PENDING_DELETION, "account pending deletion", data);
        }
    }

    /** Ends the session: the access key stops working. */
    private static Object logout(StandinServer.Call call) throws StandinServer.Refused {
        checkSign(call);
        Account account = byKey(call.get("access_key"));
        byKey.remove(account.accessKey);
        account.accessKey = null;
        return new LinkedHashMap<>();
    }

    private static Object notifyZone(StandinServer.Call call) throws StandinServer.Refused {
        checkSign(call);
        Account account = byKey(call.get("access_key"));
        Map<String, String> role = new LinkedHashMap<>(call.params);
        role.put("uid", account.uid);
        roles.add(role);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("role_id", call.get("role_id"));
        return data;
    }

    private static Object createRole(StandinServer.Call call) throws StandinServer.Refused {
        checkSign(call);
        roles.add(new LinkedHashMap<>(call.params));
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("role_id", call.get("role_id"));
        return data;
    }

    /** Records a paid order of an account, for the history (the pay flow's verify adds them). */
    public static void addPaidOrder(String uid, Map<String, String> order) {
        paidOrders.computeIfAbsent(uid, k -> new CopyOnWriteArrayList<>()).add(order);
    }

    /**
     * One page of the account's paid orders whose paid_time (ms) lies within start_time..end_time,
     * signed over the JSON text of the page; next_page_token is the offset of the next page.
     */
    private static Object historyOrders(StandinServer.Call call) throws StandinServer.Refused {
        checkSign(call);
        Account account = byKey(call.get("access_key"));
        long start = number(call.get("start_time"), 0);
        long end = number(call.get("end_time"), Long.MAX_VALUE);
        List<Map<String, String>> found = new ArrayList<>();
        for (Map<String, String> order : paidOrders.getOrDefault(account.uid, Collections.emptyList())) {
            long paid = number(order.get("paid_time"), 0);
            if (paid >= start && paid <= end) {
                found.add(order);
            }
        }
        int offset = (int) number(call.get("next_page_token"), 0);
        int max = (int) number(call.get("max_results"), 20);
        int to = Math.min(found.size(), offset + max);
        List<Map<String, String>> page = offset < to ? found.subList(offset, to) : new ArrayList<>();
        JsonElement orders = gson.toJsonTree(page);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("history_paid_orders", orders);
        data.put("data_sign", sign(orders.toString()));
        if (tamperNextHistory) {
            tamperNextHistory = false;
            orders.getAsJsonArray().add(gson.toJsonTree(Collections.singletonMap("order_no", "forged")));
        }
        data.put("next_page_token", to < found.size() ? String.valueOf(to) : "");
        return data;
    }

    private static Object collect(StandinServer.Call call) throws StandinServer.Refused {
        checkSign(call);
        logs.add(new HashMap<>(call.params));
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("actionname", call.get("actionname"));
        return data;
    }

    // ---- helpers ----

    private static long number(String value, long otherwise) {
        try {
            return value == null || value.isEmpty() ? otherwise : Long.parseLong(value);
        } catch (NumberFormatException e) {
            return otherwise;
        }
    }

    private static KeyPair newKeyPair() {
        try {
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(2048);
            return generator.generateKeyPair();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] md5(String text) {
        return digest("MD5", text);
    }

    private static byte[] sha256(String text) {
        return digest("SHA-256", text);
    }

    private static byte[] digest(String algorithm, String text) {
        try {
            return MessageDigest.getInstance(algorithm).digest(text.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String hex(byte[] bytes) {
        StringBuilder hex = new StringBuilder();
        for (byte b : bytes) {
            hex.append(String.format("%02x", b & 0xff));
        }
        return hex.toString();
    }
}
