/*
 * Stand-in for the campus print service (the app's server, which can't be had): one request as the
 * handlers see it: method, path and its {param} values, query, headers, cookies, body, and the caller.
 * The app's token comes in the cookie access_token (set by the login answer and kept by its cookie jar);
 * a header access_token / token / "Authorization: Bearer" or a query access_token is taken as well.
 */
package standin.printservice;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class Call {
    public final String method;
    /** Path without leading or trailing slash, each segment decoded, e.g. "school/location/v2". */
    public final String path;
    final Map<String, String> params = new HashMap<>();
    private final Map<String, List<String>> query;
    private final Map<String, List<String>> headers;
    private final byte[] body;
    private final State state;
    private JsonObject json;

    Call(String method, String path, String rawQuery, Map<String, List<String>> headers, byte[] body, State state) {
        this.method = method;
        this.path = path;
        this.query = parseForm(rawQuery);
        this.headers = new HashMap<>();
        for (Map.Entry<String, List<String>> e : headers.entrySet()) {
            if (e.getKey() != null) this.headers.put(e.getKey().toLowerCase(), e.getValue());
        }
        this.body = body == null ? new byte[0] : body;
        this.state = state;
    }

    public State state() {
        return state;
    }

    /** The stand-in's own address, e.g. http://127.0.0.1:41234 */
    public String baseUrl() {
        return state.baseUrl();
    }

    /** A {name} segment of the matched route. */
    public String param(String name) {
        return params.get(name);
    }

    /** First value of a query parameter, or null. */
    public String query(String name) {
        List<String> v = query.get(name);
        return v == null || v.isEmpty() ? null : v.get(0);
    }

    public String query(String name, String def) {
        String v = query(name);
        return v == null ? def : v;
    }

    public List<String> queryAll(String name) {
        List<String> v = query.get(name);
        return v == null ? Collections.<String>emptyList() : v;
    }

    public int queryInt(String name, int def) {
        String v = query(name);
        if (v == null || v.trim().isEmpty()) return def;
        try {
            return (int) Double.parseDouble(v.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    public double queryDouble(String name, double def) {
        String v = query(name);
        if (v == null || v.trim().isEmpty()) return def;
        try {
            return Double.parseDouble(v.trim());
        } catch (NumberFormatException e) {
            return def;
        }
    }

    public String header(String name) {
        List<String> v = headers.get(name.toLowerCase());
        return v == null || v.isEmpty() ? null : v.get(0);
    }

    public String cookie(String name) {
        List<String> all = headers.get("cookie");
        if (all == null) return null;
        for (String line : all) {
            for (String part : line.split(";")) {
                int eq = part.indexOf('=');
                if (eq > 0 && part.substring(0, eq).trim().equals(name)) {
                    return part.substring(eq + 1).trim();
                }
            }
        }
        return null;
    }

    public byte[] bodyBytes() {
        return body;
    }

    public String bodyText() {
        return new String(body, StandardCharsets.UTF_8);
    }

    /** The body as a JSON object (a form body gives its fields as strings); never null. */
    public JsonObject json() {
        if (json == null) {
            json = new JsonObject();
            String text = bodyText().trim();
            String type = header("content-type");
            if (text.startsWith("{")) {
                try {
                    JsonElement e = JsonParser.parseString(text);
                    if (e.isJsonObject()) json = e.getAsJsonObject();
                } catch (RuntimeException ignored) {
                    // not JSON: stays empty
                }
            } else if (type != null && type.contains("x-www-form-urlencoded")) {
                for (Map.Entry<String, List<String>> e : parseForm(text).entrySet()) {
                    if (!e.getValue().isEmpty()) json.addProperty(e.getKey(), e.getValue().get(0));
                }
            }
        }
        return json;
    }

    public String bodyStr(String key) {
        return Json.str(json(), key);
    }

    public int bodyInt(String key, int def) {
        return Json.integer(json(), key, def);
    }

    /** The caller's token as sent, without quotes; null when none. */
    public String token() {
        String t = cookie("access_token");
        if (empty(t)) t = header("access_token");
        if (empty(t)) t = header("token");
        if (empty(t)) {
            String a = header("authorization");
            if (a != null && a.toLowerCase().startsWith("bearer ")) t = a.substring(7);
        }
        if (empty(t)) t = query("access_token");
        if (empty(t)) return null;
        t = t.trim();
        if (t.length() >= 2 && t.startsWith("\"") && t.endsWith("\"")) t = t.substring(1, t.length() - 1);
        return t;
    }

    /** The signed-in user, or null when the token is missing, unknown or expired. */
    public User user() {
        return state.userForToken(token());
    }

    /** The signed-in user; otherwise the login-expired failure (code 10002) is answered. */
    public User requireUser() {
        User u = user();
        if (u == null) throw ApiError.auth();
        return u;
    }

    private static boolean empty(String s) {
        return s == null || s.trim().isEmpty();
    }

    static Map<String, List<String>> parseForm(String raw) {
        Map<String, List<String>> m = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) return m;
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = decode(eq < 0 ? pair : pair.substring(0, eq));
            String v = eq < 0 ? "" : decode(pair.substring(eq + 1));
            List<String> list = m.get(k);
            if (list == null) {
                list = new ArrayList<>();
                m.put(k, list);
            }
            list.add(v);
        }
        return m;
    }

    static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return s;
        }
    }
}
