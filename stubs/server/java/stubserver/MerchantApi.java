// Replacement for the app's REST backend: merchants, their promotions in the news feed (the
// epromo feeds, loaded from stubserver/merchants.tsv), their logos, and the pay status of an
// order. Written for running and testing the app on this machine.
package stubserver;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class MerchantApi {
    /** A merchant's store. */
    public static class Shop {
        public String stores_id, stores_name, stores_title, stores_address, stores_tel, latitude, longitude;
    }

    public static final Map<String, Shop> STORES = new LinkedHashMap<>();
    /** The promotions, one row of merchants.tsv each; they become posts when the feed data is made. */
    private static final List<String[]> PROMOTIONS = new ArrayList<>();

    static {
        try (InputStream in = MerchantApi.class.getResourceAsStream("merchants.tsv")) {
            for (String line : new String(in.readAllBytes(), StandardCharsets.UTF_8).split("\n")) {
                String[] f = line.split("\t");
                if (f[0].equals("store") && f.length == 8) {
                    Shop s = new Shop();
                    s.stores_id = f[1];
                    s.stores_name = f[2];
                    s.stores_title = f[3];
                    s.stores_address = f[4];
                    s.stores_tel = f[5];
                    s.latitude = f[6];
                    s.longitude = f[7].trim();
                    STORES.put(s.stores_id, s);
                } else if (f[0].equals("post") && f.length == 10) {
                    PROMOTIONS.add(f);
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    static void register(StubServer s) {
        s.api("setUserOrderPayStatus.php", MerchantApi::payStatus);
        s.page("site/public/image", WebPages::image);
    }

    /**
     * Turns the promotions into posts (newest last), each with an album holding one picture and its
     * tags. Columns: stores_id, hours ago, title, event title, author, coupons, goods ids, tags, HTML body.
     */
    static void seed(Store store, FeedApi.FeedData d) {
        for (String[] f : PROMOTIONS) {
            Shop shop = STORES.get(f[1]);
            FeedApi.Post p = new FeedApi.Post();
            p.formdocid = String.valueOf(store.next("doc"));
            p.seq = store.next("post");
            p.appid = "9";
            p.stores_id = shop.stores_id;
            p.date = p.changedate = LocalDateTime.now().minusHours(Long.parseLong(f[2])).format(FeedApi.TIME);
            p.msubject = f[3];
            p.UserVarcharField2 = f[4].trim();
            p.UserVarcharField3 = f[5];
            p.UserIntField4 = f[6];
            p.relates.addAll(Arrays.asList(f[7].split(",")));
            p.message_body = f[9].trim();
            p.latitude = shop.latitude;
            p.longitude = shop.longitude;
            p.geoname = shop.stores_address;
            p.collect_id = CollectApi.seedAlbum(store, p.msubject);
            for (String caption : f[8].split(",")) {
                Store.Tag t = new Store.Tag();
                t.keywordtagid = String.valueOf(store.next("tag"));
                t.keywordcaption = caption;
                t.authoruserid = "";
                t.object = "wfformdocid:" + p.formdocid;
                store.tags.add(t);
            }
            d.posts.add(p);
        }
    }

    /** Whether a post carries the tag caption. */
    static boolean tagged(Store store, FeedApi.Post p, String caption) {
        for (Store.Tag t : store.tags) {
            if (t.object.equals("wfformdocid:" + p.formdocid) && t.keywordcaption.equals(caption)) {
                return true;
            }
        }
        return false;
    }

    /** The tags of a post as the feed lists them. */
    static List<Object> keywords(Store store, FeedApi.Post p) {
        List<Object> list = new ArrayList<>();
        for (Store.Tag t : store.tags) {
            if (t.object.equals("wfformdocid:" + p.formdocid)) {
                Map<String, Object> k = new LinkedHashMap<>();
                k.put("keywordtagid", t.keywordtagid);
                k.put("keywordcaption", t.keywordcaption);
                list.add(k);
            }
        }
        return list;
    }

    /** The logo as an absolute URL (a merchant post's sender_pic); merchants have the placeholder picture. */
    static String logoUrl(Call c) {
        return Store.imageUrl(c.server.site(), "0", 200);
    }

    /**
     * A store as the feed carries it. stores_logo_url is relative to the domain: the app turns "img"
     * into "image" and puts the domain before it (served by the page site/public/image).
     */
    static Map<String, Object> storeMap(Call c, String storeId) {
        Shop s = STORES.get(storeId);
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("stores_id", s.stores_id);
        m.put("stores_name", s.stores_name);
        m.put("stores_title", s.stores_title);
        m.put("stores_address", s.stores_address);
        m.put("stores_tel", s.stores_tel);
        m.put("stores_url", c.server.site() + "/estores/mall/stores?stores_id=" + s.stores_id);
        m.put("stores_logo_id", "0");
        m.put("stores_logo_url", "img?id=0");
        User u = c.user();
        m.put("favouriteCheck", u != null && FeedApi.kept(c, u, "stores_id", storeId));
        return m;
    }

    /** The head of a store's page (stores_id), with its name, address and phone; "" for the mall's store list. */
    static String storeInfo(Call c) {
        Shop s = STORES.get(String.valueOf(c.q("stores_id")));
        return s == null ? "" : "<h2>" + WebPages.esc(s.stores_name) + "</h2><p>" + WebPages.esc(s.stores_title) + ", "
                + WebPages.esc(s.stores_address) + ", " + WebPages.esc(s.stores_tel) + "</p>";
    }

    /** The goods a promotion is about. */
    static List<Object> relates(Call c, FeedApi.Post p) {
        List<Object> list = new ArrayList<>();
        for (String id : p.relates) {
            WebPages.Goods g = WebPages.GOODS.get(id);
            if (g != null) {
                Map<String, Object> m = new LinkedHashMap<>();
                m.put("goods_id", g.id);
                m.put("goods_name", g.name);
                m.put("shop_price", g.price);
                m.put("stores_id", p.stores_id);
                m.put("goods_url", c.server.site() + "/estores/mall/goods?id=" + g.id);
                m.put("goods_logo_url", Store.imageUrl(c.server.site(), "0", 200));
                list.add(m);
            }
        }
        return list;
    }

    /** setUserOrderPayStatus.php: no payment service here confirms a payment, so "1" (paid) is refused; the order keeps its status. */
    static Object payStatus(Call c) {
        User u = c.requireUser();
        WebPages.Order o = c.store.part(WebPages.Shop.class).order(String.valueOf(c.s("order_sn")));
        if (o == null || !o.userId.equals(u.id_user)) {
            return Call.fail("No such order");
        }
        if ("1".equals(c.s("pay_status"))) {
            return Call.fail("No payment confirms order " + o.sn + "; it is " + o.status);
        }
        return AccountApi.with(Call.ok(), "message", "Order " + o.sn + " is " + o.status);
    }
}
