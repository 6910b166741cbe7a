package standin;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the host platform's login server (the host framework's anyBaseUrl), which turns an
 * SDK login into the host's own login, and for the SDK server's record of the game terms a device
 * agreed to. {@code /any/login/} takes the SDK's access token of a known account (from the account
 * store of {@link BaseApi}) and answers the host's uid, a host token and whether this uid is new
 * to the host's app; an unknown token is refused. {@code /gapi/client/sync_agreement_status} keeps
 * each device's answers to the game terms.
 */
public final class AnyApi {
    public static final String ANY_LOGIN = "/any/login/";
    public static final String SYNC_AGREEMENT = "/gapi/client/sync_agreement_status";

    public static final int UID_MISMATCH = 40101;
    public static final int BAD_AGREEMENT = 40102;

    /** Host tokens given out, with the uid each belongs to. */
    public static final Map<String, String> hostTokens = new ConcurrentHashMap<>();
    /** The players of each host app that have logged in, as "appId:uid". */
    public static final Set<String> players = ConcurrentHashMap.newKeySet();
    /** The game terms each device (udid) answered last: each status name with 1 agreed, 0 not. */
    public static final Map<String, Map<String, Integer>> agreements = new ConcurrentHashMap<>();

    private static final Gson gson = new Gson();

    private AnyApi() {
    }

    public static void register() {
        hostTokens.clear();
        players.clear();
        agreements.clear();
        StandinServer.route(ANY_LOGIN, AnyApi::anyLogin);
        StandinServer.route(SYNC_AGREEMENT, AnyApi::syncAgreement);
    }

    /** The account of the SDK token must be the uid sent; a player is new the first time per app. */
    private static Object anyLogin(StandinServer.Call call) throws StandinServer.Refused {
        BaseApi.Account account = BaseApi.byKey(call.get("token"));
        if (!account.uid.equals(call.get("uid"))) {
            throw new StandinServer.Refused(UID_MISMATCH, "token does not belong to uid");
        }
        String hostToken = UUID.randomUUID().toString().replace("-", "");
        hostTokens.put(hostToken, account.uid);
        boolean isNew = players.add(call.get("appId") + ":" + account.uid);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("uid", account.uid);
        data.put("sdkToken", hostToken);
        data.put("isNewUser", isNew ? 1 : 0);
        return data;
    }

    /** agreement_data is a JSON object of *_agreement_status names, each 0 or 1. */
    private static Object syncAgreement(StandinServer.Call call) throws StandinServer.Refused {
        BaseApi.checkSign(call);
        JsonObject data;
        try {
            data = gson.fromJson(call.get("agreement_data"), JsonObject.class);
        } catch (JsonParseException e) {
            data = null;
        }
        if (data == null) {
            throw new StandinServer.Refused(BAD_AGREEMENT, "agreement_data is not a JSON object");
        }
        Map<String, Integer> statuses = new LinkedHashMap<>();
        for (Map.Entry<String, JsonElement> entry : data.entrySet()) {
            String value = entry.getValue().isJsonPrimitive() ? entry.getValue().getAsString() : "";
            if (!entry.getKey().endsWith("_agreement_status") || !(value.equals("0") || value.equals("1"))) {
                throw new StandinServer.Refused(BAD_AGREEMENT, "bad agreement status " + entry);
            }
            statuses.put(entry.getKey(), Integer.valueOf(value));
        }
        agreements.put(call.get("udid"), statuses);
        return new LinkedHashMap<>(statuses);
    }
}
