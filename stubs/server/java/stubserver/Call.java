// Replacement for the app's REST backend: one request as the handlers see it. Written for running and
// testing the app on this machine.
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;

/** The query, cookies and JSON body of a request, the session user, and the reply's status and type. */
public class Call {
    /** Thrown by {@link #requireUser()}; the router answers {@link #notLoggedIn()}. */
    public static class NotLoggedIn extends RuntimeException {
    }

    public final StubServer server;
    public final Store store;
    public final HttpExchange exchange;
    public final Map<String, String> query = new LinkedHashMap<>();
    public final Map<String, String> cookies = new LinkedHashMap<>();
    /** The JSON body; an empty object when there is none. */
    public final JsonObject body;
    public int status = 200;
    public String type = "text/html; charset=utf-8";

    Call(StubServer server, HttpExchange ex) throws IOException {
        this.server = server;
        this.store = server.store;
        this.exchange = ex;
        String raw = ex.getRequestURI().getRawQuery();
        if (raw != null) {
            for (String kv : raw.split("&")) {
                int eq = kv.indexOf('=');
                query.put(decode(eq < 0 ? kv : kv.substring(0, eq)), eq < 0 ? "" : decode(kv.substring(eq + 1)));
            }
        }
        String cookie = ex.getRequestHeaders().getFirst("Cookie");
        if (cookie != null) {
            for (String kv : cookie.split(";")) {
                int eq = kv.indexOf('=');
                if (eq > 0) {
                    cookies.put(kv.substring(0, eq).trim(), kv.substring(eq + 1).trim());
                }
            }
        }
        String text = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).trim();
        JsonElement parsed = text.startsWith("{") ? new JsonParser().parse(text) : null;
        body = parsed != null && parsed.isJsonObject() ? parsed.getAsJsonObject() : new JsonObject();
    }

    private static String decode(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }

    /** A query parameter, or null. */
    public String q(String name) {
        return query.get(name);
    }

    /** A string field of the body (numbers as text), else the query parameter of that name, or null. */
    public String s(String name) {
        JsonElement e = body.get(name);
        if (e != null && e.isJsonPrimitive()) {
            return e.getAsString();
        }
        return q(name);
    }

    /** The body read into one of the server's own classes. */
    public <T> T body(Class<T> type) {
        return StubServer.GSON.fromJson(body, type);
    }

    /** The session of this request: query session_id, a bare "?&lt;id&gt;" query, or the PHPSESSID cookie. */
    public String sessionId() {
        String id = q("session_id");
        if (id != null && store.sessions.containsKey(id)) {
            return id;
        }
        for (String key : query.keySet()) {
            if (store.sessions.containsKey(key)) {
                return key;
            }
        }
        id = cookies.get("PHPSESSID");
        return id != null && store.sessions.containsKey(id) ? id : null;
    }

    /** The signed-in user, or null. */
    public User user() {
        String id = sessionId();
        return id == null ? null : store.users.get(store.sessions.get(id));
    }

    public User requireUser() {
        User u = user();
        if (u == null) {
            throw new NotLoggedIn();
        }
        return u;
    }

    /** A JSON reply: {isSuccess: true}, to which the handler adds its keys. */
    public static Map<String, Object> ok() {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("isSuccess", true);
        m.put("message", "");
        return m;
    }

    /** {isSuccess: false, message}. */
    public static Map<String, Object> fail(String message) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("isSuccess", false);
        m.put("message", message);
        return m;
    }

    /** The reply to a call without a valid session, in each form the app's callers test for. */
    public static Map<String, Object> notLoggedIn() {
        Map<String, Object> m = fail("please login");
        m.put("error", "-9");
        m.put("errorCode", "97");
        m.put("errorMsg", "please login");
        return m;
    }

    /** Sends the browser (or the app's WebView) to another URL. */
    public String redirect(String url) {
        status = 302;
        exchange.getResponseHeaders().set("Location", url);
        return "";
    }
}
