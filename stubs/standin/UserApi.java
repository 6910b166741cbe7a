package standin;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the SDK's server, the paths of the user center and of Google and Apple sign-in: the
 * account's details, password change, account deletion (the account is then pending deletion),
 * binding a tourist to an email or phone with a password or to a Google or Apple account, sign-in
 * with Google (keyed by the Google account id) or Apple (keyed by the authorization code), and the
 * customer service page. Accounts are BaseApi's.
 */
public final class UserApi {
    public static final String DETAIL = "/gapi/client/query.user.detail";
    public static final String CHANGE_PASSWORD = "/gapi/client/change.password";
    public static final String REVOKE = "/gapi/client/revoke.account";
    public static final String BIND_ACCOUNT = "/gapi/client/tour.bind.account";
    public static final String SNS_LOGIN = "/gapi/client/sns.login";
    public static final String BIND_SNS = "/gapi/client/tour.bind.sns";
    public static final String CUSTOMER_SERVICE = "/customer_service.html";

    /** The email, phone, Google id or Apple code already belongs to a user. */
    public static final int ALREADY_BOUND = 800027;
    public static final int NOT_MATCHING = 40004;

    /** Accounts by "channel_type:key" of their Google id ("1:id") or Apple code ("4:code"). */
    public static final Map<String, BaseApi.Account> sns = new ConcurrentHashMap<>();
    /** Registration time of each account, by uid, as query.user.detail sends it. */
    public static final Map<String, String> registered = new ConcurrentHashMap<>();

    private UserApi() {
    }

    public static void register() {
        sns.clear();
        registered.clear();
        StandinServer.route(DETAIL, UserApi::detail);
        StandinServer.route(CHANGE_PASSWORD, UserApi::changePassword);
        StandinServer.route(REVOKE, UserApi::revoke);
        StandinServer.route(BIND_ACCOUNT, UserApi::bindAccount);
        StandinServer.route(SNS_LOGIN, UserApi::snsLogin);
        StandinServer.route(BIND_SNS, UserApi::bindSns);
        StandinServer.route(CUSTOMER_SERVICE, call -> new StandinServer.Raw("text/html; charset=utf-8",
                "<html><head><title>Customer service</title></head><body><h1>Customer service</h1></body></html>"));
    }

    /** Email or phone (for accounts with a password), bound services, tourist flag, registration time. */
    private static Object detail(StandinServer.Call call) throws StandinServer.Refused {
        BaseApi.checkSign(call);
        BaseApi.Account account = BaseApi.byKey(call.get("access_key"));
        boolean named = account.password != null;
        List<Map<String, String>> third = new ArrayList<>();
        for (Map.Entry<String, BaseApi.Account> bound : sns.entrySet()) {
            if (bound.getValue() == account) {
                Map<String, String> item = new LinkedHashMap<>();
                item.put("channel_type", bound.getKey().substring(0, bound.getKey().indexOf(':')));
                third.add(item);
            }
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("email", named && account.name.contains("@") ? account.name : "");
        data.put("tel", named && !account.name.contains("@") ? account.name : "");
        data.put("third_account_list", third);
        data.put("is_tourist", account.loginType == 3);
        data.put("reg_time", registered.computeIfAbsent(account.uid,
                uid -> new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date())));
        return data;
    }

    /** old_pwd, new_pwd and re_pwd under one hash; the old one must be the account's. */
    private static Object changePassword(StandinServer.Call call) throws StandinServer.Refused {
        BaseApi.checkSign(call);
        BaseApi.Account account = BaseApi.byKey(call.get("access_key"));
        String[] pwd = BaseApi.passwords(call.get("old_pwd"), call.get("new_pwd"), call.get("re_pwd"));
        if (account.password == null || !account.password.equals(pwd[0])) {
            throw new StandinServer.Refused(BaseApi.BAD_PASSWORD, "wrong password");
        }
        if (!pwd[1].equals(pwd[2])) {
            throw new StandinServer.Refused(NOT_MATCHING, "the new passwords do not match");
        }
        account.password = pwd[1];
        return new LinkedHashMap<>();
    }

    /** Marks the account (cp_uid must be the key's) for deletion; its logins answer 800011. */
    private static Object revoke(StandinServer.Call call) throws StandinServer.Refused {
        BaseApi.checkSign(call);
        BaseApi.Account account = BaseApi.byKey(call.get("access_key"));
        if (!account.uid.equals(call.get("cp_uid"))) {
            throw new StandinServer.Refused(BaseApi.TOKEN_INVALID, "access token invalid");
        }
        account.pendingDeletion = true;
        return new LinkedHashMap<>();
    }

    /** The tourist of access_key becomes the email or phone user_id with the password pwd. */
    private static Object bindAccount(StandinServer.Call call) throws StandinServer.Refused {
        BaseApi.checkSign(call);
        BaseApi.Account tourist = tourist(call.get("access_key"));
        String name = call.get("user_id");
        String password = BaseApi.password(call.get("pwd"));
        if (name == null || name.isEmpty() || BaseApi.byName(name) != null) {
            throw new StandinServer.Refused(ALREADY_BOUND, "this account already has a user");
        }
        tourist.name = name;
        tourist.password = password;
        tourist.loginType = name.contains("@") ? 0 : 6;
        return BaseApi.user(tourist);
    }

    /** Sign-in with Google or Apple: the bound account, or a new one at the first sign-in. */
    private static Object snsLogin(StandinServer.Call call) throws StandinServer.Refused {
        BaseApi.checkSign(call);
        String key = snsKey(call);
        BaseApi.Account account = sns.get(key);
        if (account == null) {
            account = BaseApi.addAccount(key, null);
            account.loginType = key.startsWith("1:") ? 1 : 5;
            sns.put(key, account);
        }
        BaseApi.newKey(account);
        if (account.pendingDeletion) {
            Map<String, Object> data = new LinkedHashMap<>();
            data.put("uid", Long.parseLong(account.uid));
            data.put("access_key", account.accessKey);
            throw new StandinServer.Refused(BaseApi.PENDING_DELETION, "account pending deletion", data);
        }
        return BaseApi.user(account);
    }

    /** The tourist of access_key is bound to the Google id or Apple code, if no one has it yet. */
    private static Object bindSns(StandinServer.Call call) throws StandinServer.Refused {
        BaseApi.checkSign(call);
        BaseApi.Account tourist = tourist(call.get("access_key"));
        String key = snsKey(call);
        if (sns.putIfAbsent(key, tourist) != null) {
            throw new StandinServer.Refused(ALREADY_BOUND, "this account already has a user");
        }
        tourist.loginType = key.startsWith("1:") ? 1 : 5;
        return BaseApi.user(tourist);
    }

    /** "1:" + the Google account id (with its server auth code), or "4:" + the Apple code. */
    private static String snsKey(StandinServer.Call call) throws StandinServer.Refused {
        String type = call.get("channel_type");
        String id = "1".equals(type) && notEmpty(call.get("google_code")) ? call.get("third_access_token")
                : "4".equals(type) ? call.get("apple_auth_code") : null;
        if (!notEmpty(id)) {
            throw new StandinServer.Refused(BaseApi.NO_SUCH_ACCOUNT, "sign-in not accepted");
        }
        return type + ":" + id;
    }

    private static BaseApi.Account tourist(String accessKey) throws StandinServer.Refused {
        BaseApi.Account account = BaseApi.byKey(accessKey);
        if (account.loginType != 3) {
            throw new StandinServer.Refused(BaseApi.TOKEN_INVALID, "not a tourist");
        }
        return account;
    }

    private static boolean notEmpty(String text) {
        return text != null && !text.isEmpty();
    }
}
