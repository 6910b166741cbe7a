package standin;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the SDK's server: an in-process HTTP server (JDK com.sun.net.httpserver) on
 * localhost:{@link #PORT}, where the host strings in res point. Each module registers the paths
 * that its flows call and answers them from the request, in the envelope
 * {"code":0,"message":"","data":...}; a refusal carries its code and message. Every request is kept
 * in {@link #calls}, in arrival order, for the tests and the launcher to read.
 */
public final class StandinServer {
    public static final int PORT = 18090;
    public static final String HOST = "http://localhost:" + PORT;

    /** What one path does with a request: the data of a successful answer, or a refusal. */
    public interface Api {
        Object answer(Call call) throws Refused;
    }

    /** A refusal: the envelope's code and message. */
    public static final class Refused extends Exception {
        public final int code;
        /** Details some refusals carry in the envelope's data (null for none). */
        public final Object data;

        public Refused(int code, String message) {
            this(code, message, null);
        }

        public Refused(int code, String message, Object data) {
            super(message);
            this.code = code;
            this.data = data;
        }
    }

    /** An answer sent as it is, without the envelope (pages, the CDN file). */
    public static final class Raw {
        final String contentType;
        final byte[] body;

        public Raw(String contentType, String body) {
            this(contentType, body.getBytes(StandardCharsets.UTF_8));
        }

        /** An answer of bytes (an image). */
        public Raw(String contentType, byte[] body) {
            this.contentType = contentType;
            this.body = body;
        }
    }

    /** One request as the server received it: query and form parameters merged. */
    public static final class Call {
        public final String method;
        public final String path;
        public final Map<String, String> params;

        Call(String method, String path, Map<String, String> params) {
            this.method = method;
            this.path = path;
            this.params = params;
        }

        public String get(String name) {
            return params.get(name);
        }

        @Override
        public String toString() {
            return method + " " + path + " " + params;
        }
    }

    public static final List<Call> calls = new CopyOnWriteArrayList<>();
    private static final Map<String, Api> routes = new ConcurrentHashMap<>();
    private static final Gson gson = new Gson();
    private static HttpServer server;

    private StandinServer() {
    }

    /** Starts the server with fresh state; does nothing when it is running. */
    public static synchronized void start() throws IOException {
        if (server != null) {
            return;
        }
        calls.clear();
        routes.clear();
        // Each module registers its paths here and starts from empty state.
        BaseApi.register();
        DataApi.register();
        AnyApi.register();
        PayApi.register();
        RegApi.register();
        UserApi.register();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT), 0);
        server.createContext("/", StandinServer::handle);
        server.start();
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    public static void route(String path, Api api) {
        routes.put(path, api);
    }

    /** The requests received on a path, oldest first. */
    public static List<Call> callsTo(String path) {
        List<Call> list = new ArrayList<>();
        for (Call call : calls) {
            if (call.path.equals(path)) {
                list.add(call);
            }
        }
        return list;
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> params = new LinkedHashMap<>();
        parseForm(exchange.getRequestURI().getRawQuery(), params);
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        byte[] body = readAll(exchange.getRequestBody());
        if (type == null || type.startsWith("application/x-www-form-urlencoded")) {
            parseForm(new String(body, StandardCharsets.UTF_8), params);
        }
        Api api = routes.get(path);
        if ("HEAD".equals(exchange.getRequestMethod())) {
            exchange.sendResponseHeaders(api == null ? 404 : 200, -1);
            exchange.close();
            return;
        }
        Call call = new Call(exchange.getRequestMethod(), path, params);
        calls.add(call);
        System.out.println("[standin] " + call);
        if (api == null) {
            send(exchange, 404, "text/plain", "no such path: " + path);
            return;
        }
        Map<String, Object> envelope = new LinkedHashMap<>();
        try {
            Object data = api.answer(call);
            if (data instanceof Raw) {
                send(exchange, 200, ((Raw) data).contentType, ((Raw) data).body);
                return;
            }
            envelope.put("code", 0);
            envelope.put("message", "");
            envelope.put("data", data);
        } catch (Refused refused) {
            envelope.put("code", refused.code);
            envelope.put("message", refused.getMessage());
            envelope.put("data", refused.data);
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(exchange, 500, "text/plain", String.valueOf(e));
            return;
        }
        send(exchange, 200, "application/json; charset=utf-8", gson.toJson(envelope));
    }

    private static void parseForm(String form, Map<String, String> into) {
        if (form == null || form.isEmpty()) {
            return;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, int status, String type, String body) throws IOException {
        send(exchange, status, type, body.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
