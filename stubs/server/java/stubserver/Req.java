package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One request to the backend stand-in: path variables, query, form, JSON and multipart fields merged into
 * one map (the unnamed version-code parameter that xUtils adds is dropped), uploaded files and the token header.
 */
final class Req {
    final String path;
    final Map<String, String> p = new LinkedHashMap<>();
    final Map<String, byte[]> files = new LinkedHashMap<>();
    JsonObject json;
    String body;
    String token;
    JsonObject user;

    private Req(String path) {
        this.path = path;
    }

    static Req parse(HttpExchange ex) throws Exception {
        Req r = new Req(ex.getRequestURI().getPath());
        r.form(ex.getRequestURI().getRawQuery());
        String t = ex.getRequestHeaders().getFirst("token");
        r.token = BackendStub.empty(t) ? null : t;
        byte[] body = ex.getRequestBody().readAllBytes();
        String text = new String(body, StandardCharsets.ISO_8859_1);
        String ct = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        String trimmed = new String(body, StandardCharsets.UTF_8).trim();
        r.body = trimmed;
        if (text.startsWith("--")) {
            r.multipart(text, text.substring(2, text.indexOf("\r\n")));
        } else if (ct.contains("boundary=")) {
            r.multipart(text, ct.substring(ct.indexOf("boundary=") + 9).replace("\"", ""));
        } else if (trimmed.startsWith("{")) {
            r.json = JsonParser.parseString(trimmed).getAsJsonObject();
            for (Map.Entry<String, JsonElement> e : r.json.entrySet()) {
                if (e.getValue().isJsonPrimitive()) r.p.put(e.getKey(), e.getValue().getAsString());
            }
        } else {
            r.form(trimmed);
        }
        return r;
    }

    private void form(String s) {
        if (s == null || s.isEmpty()) return;
        for (String kv : s.split("&")) {
            int i = kv.indexOf('=');
            String k = dec(i < 0 ? kv : kv.substring(0, i));
            if (!k.isEmpty()) p.put(k, i < 0 ? "" : dec(kv.substring(i + 1)));
        }
    }

    private static String dec(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }

    private void multipart(String text, String boundary) {
        for (String part : text.split("--" + java.util.regex.Pattern.quote(boundary))) {
            int h = part.indexOf("\r\n\r\n");
            if (h < 0) continue;
            String head = part.substring(0, h);
            String val = part.substring(h + 4);
            if (val.endsWith("\r\n")) val = val.substring(0, val.length() - 2);
            String name = attr(head, "name");
            if (name == null || name.isEmpty()) continue;
            byte[] bytes = val.getBytes(StandardCharsets.ISO_8859_1);
            if (attr(head, "filename") != null) files.put(name, bytes);
            else p.put(name, new String(bytes, StandardCharsets.UTF_8));
        }
    }

    private static String attr(String head, String key) {
        int i = head.indexOf(" " + key + "=\"");
        if (i < 0) i = head.indexOf(";" + key + "=\"");
        if (i < 0) return null;
        int from = i + key.length() + 3;
        return head.substring(from, head.indexOf('"', from));
    }

    String s(String k) {
        String v = p.get(k);
        return BackendStub.empty(v) ? null : v;
    }

    int i(String k, int def) {
        try {
            return (int) Double.parseDouble(p.get(k));
        } catch (Exception e) {
            return def;
        }
    }

    /** Phone of the caller: the parameter if sent, else the logged-in user's. */
    String phone() {
        String ph = s("phone");
        return ph != null ? ph : BackendStub.str(user, "phone");
    }
}
