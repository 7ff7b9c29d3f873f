// Replacement for the app's REST backend (WPService) and for the web pages its WebViews open,
// written for running and testing the app on this machine. Not the product's server.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * One HTTP server on 127.0.0.1: POST {@code <domain>/rest_api/<name>.php} goes to the handler registered
 * under that name, other paths under {@code /statichtml/bjmovie01/} go to the page with the longest
 * matching prefix (case-insensitive). Requests run one at a time, so handlers need no locking.
 */
public class StubServer {
    /** The part of the domain after host and port; the app slices it at "/bjmovie01/" and "/site/". */
    public static final String ROOT = "/statichtml/bjmovie01/";
    public static final String BASE = ROOT + "site/public";
    public static final String API = BASE + "/rest_api/";

    /** A REST handler: returns the reply object, which is sent as JSON. */
    public interface Api {
        Object handle(Call c) throws Exception;
    }

    /** A page handler: returns a String (sent as c.type, HTML by default), byte[] or a JSON object. */
    public interface Page {
        Object serve(Call c) throws Exception;
    }

    /** Some HTML that an endpoint group adds to a page (e.g. its links on the assistant page). */
    public interface Section {
        String html(Call c);
    }

    public static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    public final Store store;
    public final Xmpp xmpp = new Xmpp();
    private final HttpServer http;
    private final Map<String, Api> apis = new HashMap<>();
    private final Map<String, Page> pages = new HashMap<>();
    private final Map<String, List<Section>> sections = new HashMap<>();

    public StubServer(int port, Store store) throws IOException {
        this.store = store;
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::dispatch);
        AccountApi.register(this);
        ProfileApi.register(this);
        WebPages.register(this);
        FeedApi.register(this);
        MerchantApi.register(this);
        CollectApi.register(this);
        RegionApi.register(this);
        TaskApi.register(this);
        ChatApi.register(this);
        FriendsApi.register(this);
        NoticesApi.register(this);
    }

    /** Starts a server with an empty store in memory; port 0 takes a free port. */
    public static StubServer start(int port) throws IOException {
        StubServer s = new StubServer(port, new Store());
        s.http.start();
        return s;
    }

    public void api(String name, Api handler) {
        apis.put(name, handler);
    }

    /** Registers a page under ROOT, e.g. "estores/mall/". */
    public void page(String path, Page handler) {
        pages.put(path.toLowerCase(Locale.ROOT), handler);
    }

    public void section(String page, Section section) {
        sections.computeIfAbsent(page, k -> new ArrayList<>()).add(section);
    }

    /** The HTML that the groups added to a page, in the order they were added. */
    public String sections(String page, Call c) {
        StringBuilder b = new StringBuilder();
        for (Section s : sections.getOrDefault(page, List.of())) {
            b.append(s.html(c));
        }
        return b.toString();
    }

    public int port() {
        return http.getAddress().getPort();
    }

    /** The domain the app is pointed at: http://127.0.0.1:PORT/statichtml/bjmovie01/site/public */
    public String domain() {
        return site() + "/site/public";
    }

    /** The domain cut before "/site/", which the app builds its web page and image URLs on. */
    public String site() {
        return "http://127.0.0.1:" + port() + ROOT.substring(0, ROOT.length() - 1);
    }

    public void stop() {
        http.stop(0);
    }

    private void dispatch(HttpExchange ex) throws IOException {
        Call c = null;
        try {
            c = new Call(this, ex);
            String path = ex.getRequestURI().getPath();
            Object reply;
            if (path.startsWith(API)) {
                c.type = "application/json; charset=utf-8";
                Api api = apis.get(path.substring(API.length()));
                reply = api == null ? Call.fail("unknown endpoint " + path) : api.handle(c);
            } else {
                Page page = path.startsWith(ROOT) ? findPage(path.substring(ROOT.length())) : null;
                reply = page == null ? null : page.serve(c);
                if (reply == null && c.status == 200) {
                    c.status = 404;
                    reply = "<html><body>Not found: " + path + "</body></html>";
                }
            }
            store.save();
            send(ex, c, reply);
        } catch (Call.NotLoggedIn e) {
            send(ex, c, Call.notLoggedIn());
        } catch (Exception e) {
            e.printStackTrace();
            c = c != null ? c : new Call(this, ex);
            c.status = 500;
            send(ex, c, Call.fail(String.valueOf(e)));
        } finally {
            ex.close();
        }
    }

    private Page findPage(String rel) {
        String p = rel.toLowerCase(Locale.ROOT);
        for (int i = p.length(); i >= 0; i--) {
            Page page = pages.get(p.substring(0, i));
            if (page != null) {
                return page;
            }
        }
        return null;
    }

    private void send(HttpExchange ex, Call c, Object reply) throws IOException {
        byte[] out;
        if (reply instanceof byte[]) {
            out = (byte[]) reply;
        } else if (reply instanceof String) {
            out = ((String) reply).getBytes(StandardCharsets.UTF_8);
        } else {
            c.type = "application/json; charset=utf-8";
            out = GSON.toJson(reply).getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", c.type);
        ex.sendResponseHeaders(c.status, out.length == 0 ? -1 : out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    /**
     * Starts the server: port from the first argument or -Dstub.port (default 8088); data kept in
     * memory, or in the file that -Dstub.data names.
     */
    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(args.length > 0 ? args[0] : System.getProperty("stub.port", "8088"));
        String data = System.getProperty("stub.data");
        StubServer s = new StubServer(port, data == null ? new Store() : Store.load(Paths.get(data)));
        s.http.start();
        System.out.println("Stub server running. Point the app at it with -Dhmsh.domain=" + s.domain());
        System.out.println("XMPP: " + s.xmpp.host + ":" + s.xmpp.port + " domain " + s.xmpp.domain);
    }
}
