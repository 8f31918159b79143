/*
 * Serves an in-memory backend over loopback HTTP. The constructor loads the seed JSON into one
 * shared JsonObject, hands the route map to MobileService and OtherServices to fill, then starts a
 * four-thread HttpServer and an MqttBroker. Each request is parsed into a Req and matched against
 * the route patterns in registration order. It is then handled while the state object's lock is
 * held. The package-private helpers give the services array lookups, ids, SMS codes, session
 * tokens, file storage and the reply envelopes.
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.Executors;
import java.util.function.Predicate;

/**
 * Stands in for the app's backend services (HTTP: mobile-service, luckyDraw, devlogs, mlog, door-service,
 * notification-service, app update and game json) on one loopback port, plus the MQTT broker (see MqttBroker).
 * State lives in memory, seeded from stubs/server/data.json; every path is served as the app sends it.
 */
public class BackendStub {
    /**
     * HTML escaping is off, so characters such as <, > and = go out literally. Nulls are not
     * serialized, so a key that o() sets to null is dropped from the reply.
     */
    static final Gson G = new GsonBuilder().disableHtmlEscaping().create();
    /**
     * Image bytes returned by face/get_faceImg when a face record's stored file is not in files.
     */
    static final byte[] PNG = java.util.Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mP8z8DwHwAFBQIAX8jx0gAAAABJRU5ErkJggg==");

    interface Handler {
        Object handle(Req r) throws Exception;
    }

    private final HttpServer http;
    private final MqttBroker mqtt;
    /**
     * Insertion order matters because dispatch takes the first pattern that fits. A {var} pattern
     * registered before a literal one with the same segment count shadows it.
     */
    private final Map<String, Handler> routes = new LinkedHashMap<>();
    final JsonObject st;
    final Map<String, byte[]> files = new LinkedHashMap<>();
    private final Random random = new Random();

    /**
     * reset must run before the services register, so that the tokens, sms, lastSms and oneClick
     * maps already exist when handlers use them.
     */
    private BackendStub(int port, int mqttPort) throws Exception {
        st = new JsonObject();
        reset();
        new MobileService(this).routes(routes);
        new OtherServices(this).routes(routes);
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.setExecutor(Executors.newFixedThreadPool(4));
        http.createContext("/", this::serve);
        http.start();
        mqtt = new MqttBroker(this, mqttPort);
    }

    public static BackendStub start(int port) {
        return start(port, 0);
    }

    public static BackendStub start(int port, int mqttPort) {
        try {
            return new BackendStub(port, mqttPort);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static void main(String[] a) {
        BackendStub s = start(a.length > 0 ? Integer.parseInt(a[0]) : 18080);
        System.out.println(s.origin());
        System.out.println(s.mqttServer());
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public String origin() {
        return "http://127.0.0.1:" + port();
    }

    public String mqttServer() {
        return mqtt.server();
    }

    public void stop() {
        // stop(0) does not wait for open exchanges. The constructor's pool is shut down too, since
        // its threads are not daemons and would keep the JVM running.
        http.stop(0);
        ((java.util.concurrent.ExecutorService) http.getExecutor()).shutdownNow();
        mqtt.stop();
    }

    /** Live state (arrays named as in data.json plus runtime lists); read it inside synchronized (state()). */
    public JsonObject state() {
        return st;
    }

    /** Back to the seed data, as after a fresh start (the tests call it before each test). */
    public void reset() {
        // Clears and refills the same object instead of replacing it, so holders of state() see
        // the reset. The keys are copied first because removing while iterating keySet would fail.
        synchronized (st) {
            JsonObject seed;
            try {
                seed = load();
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
            new java.util.ArrayList<>(st.keySet()).forEach(st::remove);
            seed.entrySet().forEach(e -> st.add(e.getKey(), e.getValue()));
            // Handlers call getAsJsonObject on these four maps without null checks, so each is
            // created when the seed lacks it.
            for (String k : new String[]{"tokens", "sms", "lastSms", "oneClick"}) {
                if (!st.has(k)) st.add(k, new JsonObject());
            }
            files.clear();
        }
    }

    public String lastSmsCode(String phone) {
        synchronized (st) {
            return str(st.getAsJsonObject("lastSms"), phone);
        }
    }

    public void publishMqtt(String topic, String payload) {
        mqtt.publish(topic, payload);
    }

    private static JsonObject load() throws Exception {
        // The path comes from the stub.data system property, or else from a path relative to the
        // working directory. The file is read afresh on every reset.
        File f = new File(System.getProperty("stub.data", "stubs/server/data.json"));
        try (Reader r = new InputStreamReader(Files.newInputStream(f.toPath()), StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(r).getAsJsonObject();
        }
    }

    private void serve(HttpExchange ex) {
        try (ex) {
            Req r = Req.parse(ex);
            Object out;
            // Only dispatch runs under the lock, so handlers execute one at a time. JSON encoding
            // and sending happen after the lock is released.
            synchronized (st) {
                try {
                    out = dispatch(r);
                } catch (Exception e) {
                    e.printStackTrace();
                    // A failing handler still answers HTTP 200, with a JSON body whose status is
                    // "500".
                    out = o("status", "500", "message", "服务器内部错误", "msg", "服务器内部错误");
                }
            }
            byte[] body;
            if (out instanceof byte[]) {
                body = (byte[]) out;
            } else {
                // The {origin} placeholder, as written by saveFile, becomes this server's address
                // at send time, so stored URLs follow the port actually bound.
                body = G.toJson((JsonElement) out).replace("{origin}", origin()).getBytes(StandardCharsets.UTF_8);
                ex.getResponseHeaders().set("Content-Type", "application/json;charset=UTF-8");
            }
            // HttpServer reads -1 as no body and 0 as chunked, so an empty body must be announced
            // as -1.
            ex.sendResponseHeaders(out == null ? 404 : 200, body.length == 0 ? -1 : body.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(body);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private Object dispatch(Req r) throws Exception {
        // Paths are compared segment by segment. "/mobile-service/message/cmuty/7/3/0" splits into
        // 7 parts and fits the 7-part cmuty pattern with cmutyId=7, userHostId=3 and pageIndex=0.
        // split drops trailing empty parts, so a trailing slash is ignored.
        String[] xs = r.path.split("/");
        for (Map.Entry<String, Handler> e : routes.entrySet()) {
            String[] ps = e.getKey().split("/");
            if (ps.length != xs.length) continue;
            Map<String, String> vars = new LinkedHashMap<>();
            boolean ok = true;
            for (int i = 0; i < ps.length && ok; i++) {
                if (ps[i].startsWith("{")) vars.put(ps[i].substring(1, ps[i].length() - 1), xs[i]);
                else ok = ps[i].equals(xs[i]);
            }
            if (!ok) continue;
            r.p.putAll(vars);
            r.user = r.token == null ? null : userBy("uid", str(st.getAsJsonObject("tokens"), r.token));
            // Under mobile-service only the code, password-login, login and one-click-check
            // endpoints skip this check, so the other handlers there can rely on r.user being set.
            // A token replaced by a later login gets 69504.
            if (r.path.startsWith("/mobile-service/") && !r.path.matches("/mobile-service/app/(code/.*|pwdLoginSubmit|loginSubmitv2|oneLoginCheck)")
                    && r.user == null) {
                return o("status", "69504", "message", "登录失效，请重新登录", "msg", "登录失效，请重新登录");
            }
            return e.getValue().handle(r);
        }
        return null;
    }

    // ---- state helpers shared by the services ----

    JsonArray arr(String name) {
        if (!st.has(name)) st.add(name, new JsonArray());
        return st.getAsJsonArray(name);
    }

    /**
     * Returns the stored objects themselves, so changes a handler makes to them change the state.
     */
    List<JsonObject> all(String name, Predicate<JsonObject> f) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonElement e : arr(name)) if (f.test(e.getAsJsonObject())) l.add(e.getAsJsonObject());
        return l;
    }

    List<JsonObject> all(String name, String key, String val) {
        // Matches by string form: a stored number 5 and a stored "5" both match "5". A null val
        // matches nothing.
        return all(name, x -> val != null && val.equals(str(x, key)));
    }

    JsonObject find(String name, String key, String val) {
        List<JsonObject> l = all(name, key, val);
        return l.isEmpty() ? null : l.get(0);
    }

    JsonObject userBy(String key, String val) {
        return find("users", key, val);
    }

    static String str(JsonObject o, String k) {
        // Absent keys and JSON null both give null; numbers and booleans come back as text.
        return o == null || !o.has(k) || o.get(k).isJsonNull() ? null : o.get(k).getAsString();
    }

    static boolean empty(String s) {
        return s == null || s.isEmpty() || s.equals("null");
    }

    long nextId() {
        // Ids start at 90000 unless the seed has seq. The counter lives in state, so reset
        // restores the seeded value.
        long id = st.has("seq") ? st.get("seq").getAsLong() + 1 : 90000;
        st.addProperty("seq", id);
        return id;
    }

    static String now() {
        return fmt(new Date());
    }

    static String fmt(Date d) {
        // A new formatter is made per call because SimpleDateFormat instances must not be shared
        // across threads. This field order makes text order equal time order, which newestFirst
        // relies on.
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(d);
    }

    String newSms(String phone) {
        String code = String.format("%06d", random.nextInt(1000000));
        // A new code replaces any earlier one for the phone. sms holds the code waiting to be
        // used; lastSms keeps a copy that lastSmsCode can still read after use.
        st.getAsJsonObject("sms").addProperty(phone, code);
        st.getAsJsonObject("lastSms").addProperty(phone, code);
        System.out.println("SMS code for " + phone + ": " + code);
        return code;
    }

    boolean useSms(String phone, String code) {
        JsonObject sms = st.getAsJsonObject("sms");
        // Single use: a matching code is removed, while a wrong code leaves the stored one valid.
        if (empty(code) || !code.equals(str(sms, phone))) return false;
        sms.remove(phone);
        return true;
    }

    /** A new session for the user; it ends the user's earlier sessions (their requests then get 69504). */
    String newToken(String uid) {
        String t = "tk" + Long.toHexString(random.nextLong() & Long.MAX_VALUE);
        JsonObject tokens = st.getAsJsonObject("tokens");
        // Every token mapped to this uid is dropped before the new one is added, so a user has at
        // most one session.
        tokens.entrySet().removeIf(e -> uid.equals(e.getValue().getAsString()));
        tokens.addProperty(t, uid);
        return t;
    }

    /** Stores an uploaded file and returns the URL it is served under. */
    String saveFile(String name, byte[] data) {
        files.put(name, data);
        return "{origin}/files/" + name;
    }

    // ---- JSON and envelopes ----

    static JsonObject o(Object... kv) {
        JsonObject o = new JsonObject();
        // Arguments alternate key and value, and an odd count throws. Values are converted with
        // Gson: o("code", 1, "msg", "ok") gives {"code":1,"msg":"ok"}.
        for (int i = 0; i < kv.length; i += 2) o.add((String) kv[i], G.toJsonTree(kv[i + 1]));
        return o;
    }

    static JsonArray list(List<JsonObject> l) {
        JsonArray a = new JsonArray();
        l.forEach(a::add);
        return a;
    }

    static List<JsonObject> page(List<JsonObject> l, int index, int size) {
        // index is a zero-based page number. With 25 items and size 10, index 2 gives items 20 to
        // 24 and index 3 an empty list. A negative index acts as 0, and the result is a view of l.
        int from = Math.max(0, index * size);
        return size <= 0 || from >= l.size() ? new ArrayList<>() : l.subList(from, Math.min(l.size(), from + size));
    }

    static List<JsonObject> newestFirst(List<JsonObject> l, String timeKey) {
        // Sorts in descending text order. Records lacking the key compare as "null", which sorts
        // ahead of times that start with a digit.
        l.sort((x, y) -> String.valueOf(str(y, timeKey)).compareTo(String.valueOf(str(x, timeKey))));
        return l;
    }

    static JsonObject v1(boolean ok, String recordId, String message) {
        return o("status", ok ? "1" : "0", "recordId", recordId, "message", message);
    }

    static JsonObject ok(Object data, String msg) {
        return o("code", 1, "msg", msg, "msgType", 0, "data", data);
    }

    static JsonObject ok(Object data) {
        return ok(data, "成功");
    }

    static JsonObject err(String msg) {
        return o("code", 2, "msg", msg, "msgType", 1);
    }

    /** luckyDraw / devlogs style: "status":200 first, which the app rewrites to "code":1. */
    static JsonObject ld(Object data, String msg) {
        return o("status", 200, "msg", msg, "data", data);
    }

    static JsonObject ldErr(String msg) {
        return o("status", 500, "msg", msg);
    }
}
