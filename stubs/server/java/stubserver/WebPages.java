// Replacement for the app's web back end: the plain pages its WebViews open (mall, cart, orders,
// vouchers, stores, assistant, the login redirect) and the images its ImageLoaders fetch. Written for
// running and testing the app on this machine; the pages hold just the links the app intercepts.
package stubserver;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import javax.imageio.ImageIO;

/**
 * Serves the mall's pages and images from an in-memory catalogue that is loaded once, at class
 * load, from the goods.tsv resource, skipping any row that does not split into four tab-separated
 * fields. register binds each path to a handler, and the handlers build their HTML with page, link
 * and appi. Cart, checkout, pay and order pages share the Shop part of the call's store: addToCart
 * appends goods ids under the user's id, checkout removes that cart and turns it into up to two
 * orders, one for each type, and pay and orders read those orders back for the same user. Those
 * pages redirect a signed-out caller to loginUrl. An image is taken from the store by id, and id
 * "0" gets a grey PNG that is drawn once and cached.
 */
public class WebPages {
    /** An item of the mall (stubserver/goods.tsv); type 1 goods, 2 a voucher. */
    public static class Goods {
        public String id, name, price, type;
    }

    public static class Order {
        public String sn, userId, subject, total, type, status = "unpaid";
    }

    /** The shop's data in the store: carts (user id -> goods ids) and orders. */
    public static class Shop {
        public Map<String, List<String>> carts = new LinkedHashMap<>();
        public List<Order> orders = new ArrayList<>();

        public Order order(String sn) {
            for (Order o : orders) {
                if (o.sn.equals(sn)) {
                    return o;
                }
            }
            return null;
        }
    }

    public static final Map<String, Goods> GOODS = new LinkedHashMap<>();
    private static byte[] placeholder;

    static {
        try (InputStream in = WebPages.class.getResourceAsStream("goods.tsv")) {
            for (String line : new String(in.readAllBytes(), StandardCharsets.UTF_8).split("\n")) {
                String[] f = line.split("\t");
                if (f.length == 4) {
                    Goods g = new Goods();
                    g.id = f[0];
                    g.name = f[1];
                    g.price = f[2];
                    g.type = f[3].trim();
                    GOODS.put(g.id, g);
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    static void register(StubServer s) {
        s.page("estores/mall/", WebPages::home);
        s.page("estores/mall/channel", c -> page("Channel", goodsList(c)));
        s.page("estores/mall/goods", WebPages::goods);
        s.page("estores/mall/stores", c -> page("Store", MerchantApi.storeInfo(c) + goodsList(c)
                + "<form name=\"appiUrl\"><input type=\"hidden\" name=\"urlStoresSearch\" value=\"" + c.server.site()
                + "/estores/mall/channel\"><input type=\"hidden\" name=\"urlStoresCategory\" value=\"" + c.server.site()
                + "/estores/mall/channel\"></form>"));
        s.page("estores/home/search", WebPages::search);
        s.page("estores/home/cart/cartlist.html", WebPages::cart);
        s.page("estores/home/cart/add", WebPages::addToCart);
        s.page("estores/home/cart/checkout", WebPages::checkout);
        s.page("estores/home/cart/pay", WebPages::pay);
        s.page("estores/home/cart/orderlist", c -> orders(c, "1", "My orders"));
        s.page("estores/voucher", c -> orders(c, "2", "My vouchers"));
        s.page("estores/store", c -> c.user() == null ? login(c) : page("Store management", goodsList(c)));
        s.page("estores/mstore", c -> c.user() == null ? login(c) : page("My shop", goodsList(c)));
        s.page("estores/assist/", c -> page("Assistant", c.server.sections("assist", c)
                + (c.user() == null ? loginLink(c) : "")));
        // The mall's "Sign in" opens in the app's own web view, which takes the plain sign-in address to its sign-in screen.
        s.page("site/public/", c -> c.query.containsKey("beginappi")
                ? c.redirect(c.server.domain() + "/?page=login&redirect=" + URLEncoder.encode(c.q("redirect"), StandardCharsets.UTF_8))
                : "login".equals(c.q("page"))
                ? page("Sign in", "<p>Sign in in the app to go on to " + esc(c.q("redirect")) + ".</p>")
                : c.redirect(c.server.site() + "/estores/mall/"));
        s.page("estores/store/public/img", WebPages::image);
        s.page("download/", c -> {
            String apk = System.getProperty("stub.apk");
            if (apk == null || !Files.exists(Paths.get(apk))) {
                return null;
            }
            c.type = "application/vnd.android.package-archive";
            return Files.readAllBytes(Paths.get(apk));
        });
    }

    static String esc(String s) {
        return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace("\"", "&quot;");
    }

    static String page(String title, String body) {
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\">"
                + "<title>" + esc(title) + "</title></head><body><h1>" + esc(title) + "</h1>" + body + "</body></html>";
    }

    static String link(String href, String text) {
        return "<p><a href=\"" + esc(href) + "\">" + esc(text) + "</a></p>";
    }

    /** An app action link: "...?beginappi&k=v&...&endappi" (values must hold no '&' or '='). */
    static String appi(String url, String... kv) {
        StringBuilder b = new StringBuilder(url).append(url.contains("?") ? "&" : "?").append("beginappi");
        for (int i = 0; i < kv.length; i += 2) {
            b.append('&').append(kv[i]).append('=').append(kv[i + 1].replace(" ", "%20"));
        }
        return b.append("&endappi").toString();
    }

    /** The address the app intercepts to show its own sign-in, then come back here. */
    static String loginUrl(Call c) {
        String here = "http://127.0.0.1:" + c.server.port() + c.exchange.getRequestURI();
        return c.server.domain() + "/?page=login&redirect=" + URLEncoder.encode(here, StandardCharsets.UTF_8);
    }

    static String loginLink(Call c) {
        return link(loginUrl(c), "Sign in");
    }

    static String login(Call c) {
        return c.redirect(loginUrl(c));
    }

    static String goodsList(Call c) {
        StringBuilder b = new StringBuilder();
        for (Goods g : GOODS.values()) {
            b.append(link(appi(c.server.site() + "/estores/mall/goods?id=" + g.id, "navbar", "goods"), g.name + " " + g.price));
        }
        return b.toString();
    }

    static Object home(Call c) {
        String site = c.server.site();
        return page("Mall", link(appi(site + "/estores/mall/channel", "navbar", "channel"), "All goods")
                + link(appi(site + "/estores/mall/stores", "navbar", "stores"), "Store")
                + link(appi(site + "/estores/Home/Cart/Cartlist.html", "action", "newView"), "Cart")
                + link(appi(site + "/estores/Voucher", "action", "newView", "ordertype", "2"), "Vouchers")
                + goodsList(c) + c.server.sections("mall", c)
                + (c.user() == null ? link(appi(loginUrl(c), "action", "newView"), "Sign in") : ""));
    }

    /** The mall's search: a form, and the goods whose names hold the words asked for (q). */
    static Object search(Call c) {
        String q = c.q("q") == null ? "" : c.q("q").trim();
        StringBuilder b = new StringBuilder("<form><input name=\"q\" value=\"" + esc(q) + "\"><input type=\"submit\" value=\"Search\"></form>");
        for (Goods g : GOODS.values()) {
            if (!q.isEmpty() && g.name.toLowerCase(Locale.ROOT).contains(q.toLowerCase(Locale.ROOT))) {
                b.append(link(appi(c.server.site() + "/estores/mall/goods?id=" + g.id, "navbar", "goods"), g.name + " " + g.price));
            }
        }
        return page("Search", b.toString());
    }

    static Object goods(Call c) {
        Goods g = GOODS.get(c.q("id"));
        if (g == null) {
            return null;
        }
        return page(g.name, "<p>" + esc(g.price) + "</p>"
                + link(c.server.site() + "/estores/Home/Cart/add?id=" + g.id, "Add to cart")
                + c.server.sections("goods", c));
    }

    static Shop shop(Call c) {
        return c.store.part(Shop.class);
    }

    static Object cart(Call c) {
        User u = c.user();
        if (u == null) {
            return login(c);
        }
        List<String> cart = shop(c).carts.getOrDefault(u.id_user, List.of());
        if (cart.isEmpty()) {
            return page("Cart", "<p>Your cart is empty.</p>" + link(c.server.site() + "/estores/mall/", "Go shopping"));
        }
        StringBuilder b = new StringBuilder();
        for (String id : cart) {
            b.append("<p>").append(esc(GOODS.get(id).name)).append(' ').append(GOODS.get(id).price).append("</p>");
        }
        return page("Cart", b + "<p>Total " + total(cart) + "</p>"
                + link(c.server.site() + "/estores/Home/Cart/checkout", "Check out"));
    }

    static String total(List<String> ids) {
        long cents = 0;
        for (String id : ids) {
            cents += Math.round(Double.parseDouble(GOODS.get(id).price) * 100);
        }
        return String.format("%d.%02d", cents / 100, cents % 100);
    }

    static Object addToCart(Call c) {
        User u = c.user();
        if (u == null) {
            return login(c);
        }
        if (GOODS.containsKey(c.q("id"))) {
            shop(c).carts.computeIfAbsent(u.id_user, k -> new ArrayList<>()).add(c.q("id"));
        }
        return c.redirect(c.server.site() + "/estores/Home/Cart/Cartlist.html");
    }

    /** Turns the cart into an unpaid order (one per type: goods, vouchers) and shows how to pay it. */
    static Object checkout(Call c) {
        User u = c.user();
        if (u == null) {
            return login(c);
        }
        List<String> cart = shop(c).carts.remove(u.id_user);
        if (cart == null) {
            return c.redirect(c.server.site() + "/estores/Home/Cart/Cartlist.html");
        }
        Order last = null;
        for (String type : new String[] {"1", "2"}) {
            List<String> ids = new ArrayList<>();
            StringBuilder subject = new StringBuilder();
            for (String id : cart) {
                if (GOODS.get(id).type.equals(type)) {
                    ids.add(id);
                    subject.append(subject.length() == 0 ? "" : ", ").append(GOODS.get(id).name);
                }
            }
            if (!ids.isEmpty()) {
                last = new Order();
                last.sn = "SN" + (100000 + c.store.next("order"));
                last.userId = u.id_user;
                last.subject = subject.toString();
                last.total = total(ids);
                last.type = type;
                shop(c).orders.add(last);
            }
        }
        return c.redirect(c.server.site() + "/estores/Home/Cart/pay?sn=" + last.sn);
    }

    static Object pay(Call c) {
        User u = c.user();
        if (u == null) {
            return login(c);
        }
        Order o = shop(c).order(String.valueOf(c.q("sn")));
        if (o == null || !o.userId.equals(u.id_user)) {
            return null;
        }
        String here = c.server.site() + "/estores/Home/Cart/pay?sn=" + o.sn;
        StringBuilder b = new StringBuilder("<p>Order " + o.sn + ": " + esc(o.subject) + ", total " + o.total
                + ", " + o.status + "</p>");
        b.append(link(appi(here, "action", "address", "geoloc_id", u.geoloc_id.isEmpty() ? "0" : u.geoloc_id,
                "geoloc_uuid", u.geoloc_uuid.isEmpty() ? "0" : u.geoloc_uuid), "Delivery address"));
        for (String[] m : new String[][] {{"weipay", "Pay with WeChat"}, {"alipay", "Pay with Alipay"}, {"palpay", "Pay with PayPal"}}) {
            b.append(link(appi(here, "action", "pay", "paytype", m[0], "total", o.total, "ordersn", o.sn,
                    "subject", o.subject.replace("&", " ").replace("=", " ")), m[1]));
        }
        return page("Pay", b.toString());
    }

    static Object orders(Call c, String type, String title) {
        User u = c.user();
        if (u == null) {
            return login(c);
        }
        StringBuilder b = new StringBuilder();
        for (Order o : shop(c).orders) {
            if (o.userId.equals(u.id_user) && o.type.equals(type)) {
                b.append(link(appi(c.server.site() + "/estores/Home/Cart/pay?sn=" + o.sn, "action", "newView"),
                        o.sn + " " + o.subject + " " + o.total + " " + o.status));
            }
        }
        return page(title, b.length() == 0 ? "<p>None yet.</p>" : b.toString());
    }

    /** /img/id/N/..., /img/sn/N/... or /img?id=N&...: an image of the store; id 0 is the placeholder. */
    static Object image(Call c) throws IOException {
        String[] parts = c.exchange.getRequestURI().getPath().split("/");
        String id = c.q("id") != null ? c.q("id") : c.q("sn");
        for (int i = 0; i + 1 < parts.length; i++) {
            if (parts[i].equals("id") || parts[i].equals("sn")) {
                id = parts[i + 1];
            }
        }
        Store.Image im = id == null ? null : c.store.images.get(id);
        if (im != null) {
            c.type = im.mime;
            return im.data;
        }
        if (!"0".equals(id)) {
            return null;
        }
        c.type = "image/png";
        return placeholder();
    }

    /** A plain grey square: the picture of a user who has set none. */
    static synchronized byte[] placeholder() throws IOException {
        if (placeholder == null) {
            BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = img.createGraphics();
            g.setColor(new Color(0x9E9E9E));
            g.fillRect(0, 0, 64, 64);
            g.dispose();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "png", out);
            placeholder = out.toByteArray();
        }
        return placeholder;
    }
}
