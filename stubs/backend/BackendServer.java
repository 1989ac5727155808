// Stand-in for the app's REST backend (api/AideProApi.kt, api/AideProUtilityApi.kt): a small HTTP
// server on 127.0.0.1 that keeps its data in memory (Store, loaded from seed.json beside this file).
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Executors;

/**
 * Serves every path under the base URLs http://127.0.0.1:PORT/PREFIX/ (PREFIX is one of the app's
 * service prefixes; all of them reach the same API). Every call but sign-up and the profession
 * list needs header Authorization: an id token from the sign-in stand-in; else the answer is 401.
 * Answers are {code, message, payload}, code 0 and message "Success" when the call worked.
 */
public final class BackendServer {
    private static final List<String> PREFIXES =
            Arrays.asList("pro", "common", "pro-v2", "beta", "patient", "util", "utility");
    private static final Gson GSON = new Gson();
    private static final List<Route> ROUTES = new ArrayList<>();
    private static HttpServer server;

    static {
        AccountRoutes.register();
        RequestRoutes.register();
        ClinicalRoutes.register();
        ChatRoutes.register();
    }

    private BackendServer() {}

    /**
     * Starts the server once (port: system property aide.backend.port, default 8089); returns the port.
     * Port 0 takes a free port and points the app's setting aide.api.url at it.
     */
    public static synchronized int start() {
        if (server == null) {
            int port = Integer.getInteger("aide.backend.port", 8089);
            try {
                HttpServer s = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
                s.createContext("/", BackendServer::serve);
                s.setExecutor(Executors.newCachedThreadPool(r -> {
                    Thread t = new Thread(r, "aide-backend");
                    t.setDaemon(true);
                    return t;
                }));
                // Started from a daemon thread, so the dispatcher thread it makes is a daemon too
                // and a running server does not keep the JVM alive.
                Thread starter = new Thread(s::start);
                starter.setDaemon(true);
                starter.start();
                starter.join();
                server = s;
            } catch (IOException | InterruptedException e) {
                throw new IllegalStateException("backend stand-in cannot listen on port " + port, e);
            }
            Store.get();
            if (port == 0) {
                System.setProperty("aide.api.url", "http://127.0.0.1:" + server.getAddress().getPort() + "/");
            }
        }
        return server.getAddress().getPort();
    }

    /** Reloads the seed: every change, the sign-in session and the chat subscriptions are dropped. */
    public static void reset() {
        Store.get().load();
        ChatGraph.dropSubscriptions();
    }

    /** Copies of the stored records of a collection (e.g. "requests", "offers", "mps", "accounts"). */
    public static List<JsonObject> records(String collection) {
        synchronized (Store.get()) {
            List<JsonObject> out = new ArrayList<>();
            for (JsonObject o : Store.get().list(collection)) out.add(o.deepCopy());
            return out;
        }
    }

    /** A copy of one stored record by id (accounts are keyed by username), or null. */
    public static JsonObject record(String collection, String id) {
        synchronized (Store.get()) {
            JsonObject o = Store.get().byId(collection, id);
            return o == null ? null : o.deepCopy();
        }
    }

    /** Makes every id token issued so far count as expired (the next call with one gets 401). */
    public static void expireTokens() {
        Jwt.expireAll();
    }

    /** Stores a file and returns the URL the server hands it back at. */
    public static String putFile(String bucket, String key, byte[] data) {
        synchronized (Store.get()) {
            Store.get().files.put(bucket + "/" + key, data);
        }
        return fileUrl(bucket, key);
    }

    /** The URL the server hands a stored file back at. */
    public static String fileUrl(String bucket, String key) {
        return "http://127.0.0.1:" + port() + "/files/" + bucket + "/" + key;
    }

    /** The port the server bound, or the configured one before it runs. */
    static int port() {
        return server != null ? server.getAddress().getPort() : Integer.getInteger("aide.backend.port", 8089);
    }

    /** Registers a handler; pattern segments "*" match any one path segment. */
    static void on(String method, String pattern, boolean open, Handler handler) {
        ROUTES.add(new Route(method, pattern.split("/"), open, handler));
    }

    private static void serve(HttpExchange ex) throws IOException {
        try {
            List<String> path = new ArrayList<>();
            for (String s : ex.getRequestURI().getPath().split("/")) if (!s.isEmpty()) path.add(s);
            if (!path.isEmpty() && PREFIXES.contains(path.get(0))) path.remove(0);
            String method = ex.getRequestMethod();
            if (!path.isEmpty() && path.get(0).equals("files") && method.equals("GET")) {
                serveFile(ex, String.join("/", path.subList(1, path.size())));
                return;
            }
            Route route = null;
            List<String> params = new ArrayList<>();
            for (Route r : ROUTES) {
                if (r.matches(method, path, params)) {
                    route = r;
                    break;
                }
            }
            if (route == null) throw new Fail(404, "No such endpoint: " + method + " " + String.join("/", path));
            JsonObject claims = null;
            if (!route.open) {
                String token = ex.getRequestHeaders().getFirst("Authorization");
                if (token != null && token.startsWith("Bearer ")) token = token.substring(7);
                claims = Jwt.verify(token);
                if (claims == null) throw new Fail(401, "Unauthorized");
            }
            Call call = new Call(params, readBody(ex), claims);
            Object payload;
            synchronized (Store.get()) {
                payload = route.handler.handle(call);
            }
            if (payload instanceof Reply) respond(ex, 200, 0, ((Reply) payload).message, ((Reply) payload).payload);
            else respond(ex, 200, 0, "Success", payload);
        } catch (Fail f) {
            respond(ex, f.status, f.status, f.getMessage(), null);
        } catch (RuntimeException e) {
            respond(ex, 500, 500, String.valueOf(e), null);
        }
    }

    private static JsonObject readBody(HttpExchange ex) throws IOException {
        try (InputStream in = ex.getRequestBody()) {
            String text = new String(in.readAllBytes(), StandardCharsets.UTF_8).trim();
            if (text.isEmpty()) return new JsonObject();
            JsonElement e = JsonParser.parseString(text);
            if (!e.isJsonObject()) throw new Fail(400, "Body must be a JSON object");
            return e.getAsJsonObject();
        } catch (com.google.gson.JsonParseException e) {
            throw new Fail(400, "Body is not JSON");
        }
    }

    private static void respond(HttpExchange ex, int status, int code, String message, Object payload)
            throws IOException {
        JsonObject out = new JsonObject();
        out.addProperty("code", code);
        out.addProperty("message", message);
        out.add("payload", payload instanceof JsonElement ? (JsonElement) payload : GSON.toJsonTree(payload));
        send(ex, status, "application/json; charset=utf-8", out.toString().getBytes(StandardCharsets.UTF_8));
    }

    private static void serveFile(HttpExchange ex, String key) throws IOException {
        byte[] data;
        synchronized (Store.get()) {
            data = Store.get().files.get(key);
        }
        if (data == null) {
            respond(ex, 404, 404, "No such file", null);
        } else {
            send(ex, 200, "application/octet-stream", data);
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** Handles one call; returns the payload (a JsonElement, string, number or null). */
    interface Handler {
        Object handle(Call call);
    }

    /** A failed call: answered with this HTTP status. */
    static final class Fail extends RuntimeException {
        final int status;

        Fail(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    /** What a handler gets: the path segments matched by "*", the JSON body and the token's claims. */
    static final class Call {
        final List<String> params;
        final JsonObject body;
        final JsonObject claims;

        Call(List<String> params, JsonObject body, JsonObject claims) {
            this.params = params;
            this.body = body;
            this.claims = claims;
        }

        String param(int i) {
            return params.get(i);
        }

        /** The page number in path segment i (pages count from 1). */
        int page(int i) {
            try {
                return Math.max(1, Integer.parseInt(params.get(i)));
            } catch (NumberFormatException e) {
                throw new Fail(400, "Bad page: " + params.get(i));
            }
        }

        /** A body field, or null. */
        String str(String field) {
            return Store.str(body, field);
        }

        /** A body field that must be there. */
        String need(String field) {
            String v = str(field);
            if (v == null) throw new Fail(400, "Missing field: " + field);
            return v;
        }
    }

    /** A payload sent under its endpoint's own message instead of "Success". */
    static final class Reply {
        final String message;
        final Object payload;

        Reply(String message, Object payload) {
            this.message = message;
            this.payload = payload;
        }
    }

    private static final class Route {
        final String method;
        final String[] pattern;
        final boolean open;
        final Handler handler;

        Route(String method, String[] pattern, boolean open, Handler handler) {
            this.method = method;
            this.pattern = pattern;
            this.open = open;
            this.handler = handler;
        }

        boolean matches(String m, List<String> path, List<String> params) {
            if (!method.equals(m) || path.size() != pattern.length) return false;
            params.clear();
            for (int i = 0; i < pattern.length; i++) {
                if (pattern[i].equals("*")) params.add(path.get(i));
                else if (!pattern[i].equals(path.get(i))) return false;
            }
            return true;
        }
    }
}
