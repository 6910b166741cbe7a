package standin;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the data-collection server that the dc module reports to (the hosts named by
 * gs_string_data_cdn_url, gs_string_data_http_host and gs_string_data_https_host): the CDN file
 * that names the upload hosts, the channel check of a host, the config that starts a session and
 * the session's heartbeats. Sessions are kept in memory by login_uuid.
 */
public final class DataApi {
    public static final String CDN = "/cdn/data_host.json";
    public static final String VERIFY = "/app/verify.channel";
    public static final String CONFIG = "/app/time/conf";
    public static final String HEARTBEAT = "/app/global/time/heartbeat";
    /** The report rate, in seconds, that the config gives. */
    public static final int REC_RATE = 60;

    private static final Map<String, Session> sessions = new ConcurrentHashMap<>();

    /** One login's reporting: who it is, and the heartbeats and online seconds counted so far. */
    public static final class Session {
        public final String uid;
        public final String serverId;
        public long heartbeats;
        public long onlineSeconds;

        Session(String uid, String serverId) {
            this.uid = uid;
            this.serverId = serverId;
        }
    }

    private DataApi() {
    }

    public static void register() {
        sessions.clear();
        StandinServer.route(CDN, call -> cdn());
        StandinServer.route(VERIFY, call -> verify());
        StandinServer.route(CONFIG, DataApi::config);
        StandinServer.route(HEARTBEAT, DataApi::heartbeat);
    }

    /** The session that a config request opened, or null. */
    public static Session session(String loginUuid) {
        return sessions.get(loginUuid);
    }

    /** The CDN file: this server is the upload host, over http. */
    private static StandinServer.Raw cdn() {
        String hosts = "{\"http_host\":\"" + StandinServer.HOST + "\",\"https_host\":\"" + StandinServer.HOST
                + "\",\"https_toggle\":0}";
        return new StandinServer.Raw("application/json", hosts);
    }

    /** A host that answers here is up. */
    private static Object verify() {
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("host", StandinServer.HOST);
        return data;
    }

    /**
     * Opens the session of the request's login_uuid and answers with the reporting settings at
     * the top level (code, recEnable, recRate), where the client reads them.
     */
    private static Object config(StandinServer.Call call) throws StandinServer.Refused {
        if (!"config".equals(call.get("action_name"))) {
            throw new StandinServer.Refused(1001, "action_name must be config");
        }
        String uid = required(call, "uid");
        required(call, "app_id");
        required(call, "merchant_id");
        String serverId = required(call, "server_id");
        String loginUuid = required(call, "login_uuid");
        sessions.put(loginUuid, new Session(uid, serverId));
        return new StandinServer.Raw("application/json",
                "{\"code\":0,\"message\":\"\",\"recEnable\":true,\"recRate\":" + REC_RATE + "}");
    }

    /** Counts a heartbeat of an open session: its interval_time (seconds) adds to the online time. */
    private static Object heartbeat(StandinServer.Call call) throws StandinServer.Refused {
        if (!"heartbeat".equals(call.get("action_name"))) {
            throw new StandinServer.Refused(1001, "action_name must be heartbeat");
        }
        String uid = required(call, "uid");
        Session session = sessions.get(required(call, "login_uuid"));
        if (session == null || !session.uid.equals(uid)) {
            throw new StandinServer.Refused(1002, "no such session");
        }
        long interval;
        try {
            interval = Long.parseLong(required(call, "interval_time"));
        } catch (NumberFormatException e) {
            throw new StandinServer.Refused(1001, "interval_time is not a number");
        }
        Map<String, Object> data = new LinkedHashMap<>();
        synchronized (session) {
            session.heartbeats++;
            session.onlineSeconds += interval;
            data.put("heartbeats", session.heartbeats);
            data.put("online_time", session.onlineSeconds);
        }
        return data;
    }

    private static String required(StandinServer.Call call, String name) throws StandinServer.Refused {
        String value = call.get(name);
        // The client sends a missing value as the text "null".
        if (value == null || value.isEmpty() || "null".equals(value)) {
            throw new StandinServer.Refused(1001, name + " is missing");
        }
        return value;
    }
}
