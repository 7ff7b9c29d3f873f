// Replacement for the app's REST backend: the news feed (posts, comments, likes, reposts,
// favourites, reading history and who is told of a new post). Written for running and testing the
// app on this machine; every answer is computed from what the app sent.
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class FeedApi {
    /** A comment on a post, or a like (no message). */
    public static class Note {
        public String id, userid, message = "", dateTime, imageId = "", fileName = "";
    }

    /** A published post: a user's doc (appid 5), a repost (refId), or a merchant's promotion (stores_id). */
    public static class Post {
        public String formdocid, senderid = "", appid = "5", msubject = "", message_body = "";
        /** UserIntField1 of the doc: "2" the sender only, "4" the sender and the notified users, else everyone. */
        public String visibility = "5";
        public String collect_id = "", loc_locname = "", loc_shopname = "", latitude = "", longitude = "";
        public String date, changedate;
        /** The post this one reposts, or "". */
        public String refId = "";
        public int seq;
        public List<String> targets = new ArrayList<>();
        public List<Note> comments = new ArrayList<>();
        public List<Note> likes = new ArrayList<>();
        /** A merchant's promotion: its store, web page, event title, author, coupons, goods and place. */
        public String stores_id = "", UserVarcharField1 = "", UserVarcharField2 = "", UserVarcharField3 = "";
        public String UserIntField4 = "0", geoname = "";
        public List<String> relates = new ArrayList<>();
    }

    /** A post, store or goods that a user keeps. */
    public static class Favourite {
        public String id, userid, wfformdocid = "", stores_id = "", goods_id = "", enterdate;
    }

    public static class FeedData {
        public List<Post> posts = new ArrayList<>();
        public List<Favourite> favourites = new ArrayList<>();
        /** user id -> seq of the newest post they have seen in their feed */
        public Map<String, Integer> seen = new HashMap<>();
        public boolean seeded;

        public Post post(String id) {
            for (Post p : posts) {
                if (p.formdocid.equals(id)) {
                    return p;
                }
            }
            return null;
        }
    }

    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    static String now() {
        return LocalDateTime.now().format(TIME);
    }

    static void register(StubServer s) {
        s.api("getNewsFeedList.php", FeedApi::list);
        s.api("getNewsFeed.php", FeedApi::one);
        s.api("newsFeed_setLike.php", FeedApi::like);
        s.api("newsFeed_setRepost.php", FeedApi::repost);
        s.api("favourite_add.php", FeedApi::favouriteAdd);
        s.api("favourites_get.php", FeedApi::favourites);
        s.api("favourites_delete.php", FeedApi::favouriteDelete);
        s.api("history_get.php", FeedApi::history);
        s.api("notifyNewsFeedToUsers.php", FeedApi::notifyUsers);
        s.store.counter("newsFeeds_unseenCount", u -> unseen(s.store, u));
    }

    /** The feed data, with the merchants' promotions loaded on first use. */
    static FeedData data(Store store) {
        FeedData d = store.part(FeedData.class);
        if (!d.seeded) {
            MerchantApi.seed(store, d);
            d.seeded = true;
        }
        return d;
    }

    static FeedData data(Call c) {
        return data(c.store);
    }

    static boolean visible(Post p, User viewer) {
        return p.senderid.equals(viewer.id_user) || !p.stores_id.isEmpty()
                || !("2".equals(p.visibility) || "4".equals(p.visibility) && !p.targets.contains(viewer.id_user));
    }

    /** A post that the viewer may see, or null. */
    static Post visiblePost(Call c, String id, User viewer) {
        Post p = id == null ? null : data(c).post(id);
        return p != null && visible(p, viewer) ? p : null;
    }

    static int number(String s, int fallback) {
        try {
            return s == null || s.isEmpty() ? fallback : Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    /** The posts of one list type, newest first; null for an unknown type. */
    static List<Post> select(Call c, User viewer, String type, String userId, String keyword) {
        List<Post> all = new ArrayList<>();
        for (int i = data(c).posts.size() - 1; i >= 0; i--) {
            Post p = data(c).posts.get(i);
            boolean merchant = !p.stores_id.isEmpty();
            boolean take;
            if (type == null || type.isEmpty()) {
                take = !merchant && p.senderid.equals(viewer.id_user);
            } else if (type.equals("userFeed")) {
                take = !merchant && visible(p, viewer);
            } else if (type.equals("otheruserFeed")) {
                take = !merchant && p.senderid.equals(userId) && visible(p, viewer);
            } else if (type.equals("epromoPublic")) {
                take = merchant;
            } else if (type.equals("epromoFeed")) {
                take = merchant && (keyword == null || keyword.isEmpty() || MerchantApi.tagged(c.store, p, keyword));
            } else {
                return null;
            }
            if (take) {
                all.add(p);
            }
        }
        return all;
    }

    /** getNewsFeedList.php: a page of feed items; userFeed also marks the feed as seen. */
    static Object list(Call c) {
        User u = c.requireUser();
        String type = c.s("type");
        List<Post> all = select(c, u, type, c.s("id_user"), c.s("keyword"));
        if (all == null) {
            return Call.fail("Unknown feed type " + type);
        }
        int start = Math.min(Math.max(number(c.s("itemsIndexMin"), 0), 0), all.size());
        int limit = Math.max(number(c.s("itemsLimit"), 10), 1);
        int end = Math.min(start + limit, all.size());
        if ("userFeed".equals(type) && !all.isEmpty()) {
            data(c).seen.merge(u.id_user, all.get(0).seq, Math::max);
        }
        List<Object> feeds = new ArrayList<>();
        for (Post p : all.subList(start, end)) {
            feeds.add(feedItem(c, p, u));
        }
        Map<String, Object> next = new LinkedHashMap<>();
        next.put("id_user", c.s("id_user"));
        next.put("type", type);
        next.put("itemsIndexMin", String.valueOf(end));
        next.put("itemsLimit", String.valueOf(limit));
        Map<String, Object> m = AccountApi.with(Call.ok(), "feeds", feeds);
        m.put("itemIndexMin", String.valueOf(start));
        m.put("itemIndexMax", String.valueOf(end));
        m.put("itemCount", String.valueOf(all.size()));
        m.put("loadMore", end < all.size() ? "1" : "0");
        m.put("next", next);
        return m;
    }

    /** Posts in u's feed from others that came after the newest one u has seen. */
    static int unseen(Store store, User u) {
        int seen = data(store).seen.getOrDefault(u.id_user, 0);
        int n = 0;
        for (Post p : data(store).posts) {
            if (p.seq > seen && p.stores_id.isEmpty() && !p.senderid.equals(u.id_user) && visible(p, u)) {
                n++;
            }
        }
        return n;
    }

    static String icon(Call c, String userId) {
        User u = c.store.users.get(userId);
        return Store.imageUrl(c.server.site(), u == null ? "0" : u.pictureId, 200);
    }

    static String name(Call c, String userId) {
        User u = c.store.users.get(userId);
        return u == null ? "" : u.displayName();
    }

    static boolean liked(Post p, User u) {
        for (Note n : p.likes) {
            if (n.userid.equals(u.id_user)) {
                return true;
            }
        }
        return false;
    }

    static int reposts(Call c, Post p) {
        int n = 0;
        for (Post r : data(c).posts) {
            if (r.refId.equals(p.formdocid)) {
                n++;
            }
        }
        return n;
    }

    static boolean kept(Call c, User u, String key, String id) {
        for (Favourite f : data(c).favourites) {
            if (f.userid.equals(u.id_user) && id.equals(key.equals("stores_id") ? f.stores_id : f.wfformdocid)) {
                return true;
            }
        }
        return false;
    }

    /** The fields of one post as a feed item carries them (all strings but isLiked and favouriteCheck). */
    static Map<String, Object> fields(Call c, Post p, User viewer) {
        Map<String, Object> f = new LinkedHashMap<>();
        boolean merchant = !p.stores_id.isEmpty();
        Map<String, Object> store = merchant ? MerchantApi.storeMap(c, p.stores_id) : null;
        f.put("formdocid", p.formdocid);
        f.put("formtypeid", p.appid);
        f.put("appid", p.appid);
        f.put("senderid", p.senderid);
        f.put("sender_name", merchant ? store.get("stores_name") : name(c, p.senderid));
        f.put("sender_pic", merchant ? MerchantApi.logoUrl(c) : icon(c, p.senderid));
        f.put("msubject", p.msubject);
        f.put("message_body", p.message_body);
        f.put("mbextract", p.message_body.replaceAll("<[^>]*>", ""));
        f.put("last_save_date", p.date);
        f.put("changedate", p.changedate);
        f.put("loc_locname", p.loc_locname);
        f.put("loc_shopname", p.loc_shopname);
        // A promotion's web page is the page of its first goods (opened as is by BusinessActivity).
        f.put("UserVarcharField1", merchant && !p.relates.isEmpty()
                ? c.server.site() + "/estores/mall/goods?id=" + p.relates.get(0) : p.UserVarcharField1);
        f.put("UserVarcharField2", p.UserVarcharField2);
        f.put("UserVarcharField3", p.UserVarcharField3);
        f.put("UserIntField4", p.UserIntField4);
        f.put("UserIntField5", p.UserIntField4);
        f.put("commentCount", String.valueOf(p.comments.size()));
        f.put("likeCount", String.valueOf(p.likes.size()));
        f.put("repostedCount", String.valueOf(reposts(c, p)));
        f.put("isLiked", liked(p, viewer));
        f.put("favouriteCheck", merchant ? kept(c, viewer, "stores_id", p.stores_id)
                : kept(c, viewer, "wfformdocid", p.formdocid));
        f.put("actiontoken", "");
        List<Object> collections = new ArrayList<>();
        Map<String, Object> album = CollectApi.feedCollection(c, p.collect_id);
        if (album != null) {
            collections.add(album);
        }
        f.put("collections", collections);
        f.put("keywords", MerchantApi.keywords(c.store, p));
        if (merchant) {
            f.put("store", store);
        }
        return f;
    }

    /** A feed item: the post and, for a repost, the original (Ref_feed) and its author (Ref_user). */
    static Map<String, Object> feedItem(Call c, Post p, User viewer) {
        Map<String, Object> f = fields(c, p, viewer);
        Post ref = p.refId.isEmpty() ? null : data(c).post(p.refId);
        if (ref != null) {
            Map<String, Object> original = fields(c, ref, viewer);
            Map<String, Object> user = new LinkedHashMap<>();
            user.put("id_user", ref.senderid);
            user.put("viewUserName", original.get("sender_name"));
            user.put("profile_pic", original.get("sender_pic"));
            f.put("Ref_user", user);
            f.put("Ref_feed", original);
        } else {
            f.put("Ref_feed", new LinkedHashMap<>());
        }
        return f;
    }

    /** getNewsFeed.php: one post with its store, place and goods. */
    static Object one(Call c) {
        User u = c.requireUser();
        Post p = visiblePost(c, c.s("docId"), u);
        if (p == null) {
            return AccountApi.with(Call.fail("This post does not exist"), "result", 0);
        }
        Map<String, Object> item = feedItem(c, p, u);
        item.put("geoloc_id", "");
        item.put("geoloc_uuid", "");
        if (!p.latitude.isEmpty()) {
            Map<String, Object> point = new LinkedHashMap<>();
            point.put("longitude", p.longitude);
            point.put("latitude", p.latitude);
            Map<String, Object> geo = new LinkedHashMap<>();
            geo.put("geoloc_name", p.geoname.isEmpty() ? p.loc_locname : p.geoname);
            geo.put("locgeo_baidu", point);
            geo.put("locgeo_google", point);
            item.put("geo", geo);
        }
        item.put("relates", MerchantApi.relates(c, p));
        Map<String, Object> m = AccountApi.with(Call.ok(), "item", item);
        m.put("result", 1);
        m.put("status", "1");
        return m;
    }

    /** newsFeed_setLike.php: adds or removes the user's like. */
    static Object like(Call c) {
        User u = c.requireUser();
        Post p = visiblePost(c, c.s("formdocid"), u);
        if (p == null) {
            return Call.fail("This post does not exist");
        }
        boolean set = !"false".equals(c.s("setLike"));
        p.likes.removeIf(n -> n.userid.equals(u.id_user));
        if (set) {
            Note n = new Note();
            n.id = String.valueOf(c.store.next("like"));
            n.userid = u.id_user;
            n.dateTime = now();
            p.likes.add(n);
        }
        Map<String, Object> m = AccountApi.with(Call.ok(), "message", set ? "Liked" : "Like removed");
        m.put("likeCount", String.valueOf(p.likes.size()));
        return m;
    }

    /** newsFeed_setRepost.php: the user reposts the original of a post to their feed, or takes it back. */
    static Object repost(Call c) {
        User u = c.requireUser();
        Post p = visiblePost(c, c.s("formdocid"), u);
        if (p == null) {
            return Call.fail("This post does not exist");
        }
        Post orig = p.refId.isEmpty() ? p : data(c).post(p.refId);
        if ("2".equals(orig.visibility) || "4".equals(orig.visibility)) {
            return Call.fail("This post is not public");
        }
        data(c).posts.removeIf(r -> r.refId.equals(orig.formdocid) && r.senderid.equals(u.id_user));
        if (!"false".equals(c.s("setRepost"))) {
            Post r = new Post();
            r.formdocid = String.valueOf(c.store.next("doc"));
            r.senderid = u.id_user;
            r.refId = orig.formdocid;
            r.date = r.changedate = now();
            r.seq = c.store.next("post");
            data(c).posts.add(r);
        }
        return AccountApi.with(Call.ok(), "repostedCount", String.valueOf(reposts(c, orig)));
    }

    static Map<String, Object> good(String id) {
        WebPages.Goods g = WebPages.GOODS.get(id);
        if (g == null) {
            return null;
        }
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("goods_id", g.id);
        m.put("goods_name", g.name);
        m.put("shop_price", g.price);
        return m;
    }

    /** favourite_add.php: keeps a post (wfformdocid), a store (stores_id) or goods (goods_id). */
    static Object favouriteAdd(Call c) {
        User u = c.requireUser();
        JsonElement e = c.body.get("item");
        JsonObject item = e != null && e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
        Favourite f = new Favourite();
        f.userid = u.id_user;
        f.wfformdocid = text(item, "wfformdocid");
        f.stores_id = text(item, "stores_id");
        f.goods_id = text(item, "goods_id").isEmpty() ? text(item, "goods_itemid") : text(item, "goods_id");
        boolean exists = !f.wfformdocid.isEmpty() ? visiblePost(c, f.wfformdocid, u) != null
                : !f.stores_id.isEmpty() ? MerchantApi.STORES.containsKey(f.stores_id)
                : good(f.goods_id) != null;
        if (!exists) {
            return Call.fail("Nothing to add");
        }
        for (Favourite o : data(c).favourites) {
            if (o.userid.equals(u.id_user) && o.wfformdocid.equals(f.wfformdocid) && o.stores_id.equals(f.stores_id)
                    && o.goods_id.equals(f.goods_id)) {
                return Call.fail("Already in your favourites");
            }
        }
        f.id = String.valueOf(c.store.next("favourite"));
        f.enterdate = now();
        data(c).favourites.add(f);
        Map<String, Object> row = new LinkedHashMap<>();
        row.put("id", f.id);
        row.put("reader_userid", u.id_user);
        row.put("wfformdocid", f.wfformdocid);
        row.put("stores_id", f.stores_id);
        row.put("goods_id", f.goods_id);
        row.put("enterdate", f.enterdate);
        Map<String, Object> m = AccountApi.with(Call.ok(), "message", "Added to favourites");
        m.put("status", "1");
        m.put("item", row);
        return m;
    }

    static String text(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    /** A favourite or history row: the ids, the date and what they name (feed, store, good). */
    static Map<String, Object> row(Call c, User u, String id, String postId, String storeId, String goodsId, String date) {
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("id", id);
        r.put("reader_userid", u.id_user);
        r.put("wfformdocid", postId);
        r.put("stores_id", storeId);
        r.put("goods_id", goodsId);
        r.put("enterdate", date);
        Post p = postId.isEmpty() ? null : visiblePost(c, postId, u);
        if (p != null) {
            r.put("feed", fields(c, p, u));
            r.put("sender_userid", p.senderid);
        }
        if (MerchantApi.STORES.containsKey(storeId)) {
            r.put("store", MerchantApi.storeMap(c, storeId));
        }
        r.put("good", good(goodsId));
        return r;
    }

    /** favourites_get.php: the user's favourites, newest first. */
    static Object favourites(Call c) {
        User u = c.requireUser();
        List<Object> items = new ArrayList<>();
        List<Favourite> all = data(c).favourites;
        for (int i = all.size() - 1; i >= 0; i--) {
            Favourite f = all.get(i);
            if (f.userid.equals(u.id_user)) {
                items.add(row(c, u, f.id, f.wfformdocid, f.stores_id, f.goods_id, f.enterdate));
            }
        }
        return AccountApi.with(Call.ok(), "items", items);
    }

    static Object favouriteDelete(Call c) {
        User u = c.requireUser();
        String id = c.s("id");
        if (!data(c).favourites.removeIf(f -> f.id.equals(id) && f.userid.equals(u.id_user))) {
            return Call.fail("No such favourite");
        }
        return AccountApi.with(Call.ok(), "message", "Deleted");
    }

    /** history_get.php: what the user opened (the logInfo.php reports that name a post, store or goods), newest first. */
    static Object history(Call c) {
        User u = c.requireUser();
        List<Object> rows = new ArrayList<>();
        for (int i = c.store.logs.size() - 1; i >= 0; i--) {
            JsonElement e = c.store.logs.get(i);
            JsonObject log = e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
            String post = text(log, "wfformdocid"), store = text(log, "stores_id"), goods = text(log, "goods_id");
            if (u.id_user.equals(text(log, "id_user")) && !(post + store + goods).isEmpty()) {
                Map<String, Object> r = row(c, u, String.valueOf(i + 1), post, store, goods, text(log, "local_log_datetime"));
                r.put("logid", String.valueOf(i + 1));
                rows.add(r);
            }
        }
        int start = Math.min(Math.max(number(c.s("itemsIndexMin"), 0), 0), rows.size());
        int limit = Math.max(number(c.s("itemsLimit"), 20), 1);
        int end = Math.min(start + limit, rows.size());
        Map<String, Object> m = AccountApi.with(Call.ok(), "items", rows.subList(start, end));
        m.put("itemIndexMin", String.valueOf(start));
        m.put("itemIndexMax", String.valueOf(end));
        m.put("itemCount", String.valueOf(rows.size()));
        m.put("loadMore", end < rows.size() ? "1" : "0");
        if (end < rows.size()) {
            Map<String, Object> next = new LinkedHashMap<>();
            next.put("id_user", u.id_user);
            next.put("type", "history");
            next.put("itemsIndexMin", String.valueOf(end));
            next.put("itemsLimit", String.valueOf(limit));
            m.put("next", next);
        }
        return m;
    }

    /** notifyNewsFeedToUsers.php: the named users may see the sender's post and find it unseen in their feed. */
    static Object notifyUsers(Call c) {
        User u = c.requireUser();
        Post p = data(c).post(String.valueOf(c.s("docId")));
        if (p == null || !p.senderid.equals(u.id_user)) {
            return Call.fail("This post is not yours");
        }
        List<String> notified = new ArrayList<>();
        JsonElement ids = c.body.get("targetuserids");
        if (ids != null && ids.isJsonArray()) {
            for (JsonElement id : ids.getAsJsonArray()) {
                String target = id.getAsString();
                if (!target.equals(u.id_user) && c.store.users.containsKey(target) && !notified.contains(target)) {
                    notified.add(target);
                    if (!p.targets.contains(target)) {
                        p.targets.add(target);
                    }
                }
            }
        }
        return AccountApi.with(Call.ok(), "notifiedUsers", notified);
    }

    /** Publishes a submitted doc of the feed app (called by TaskApi's docSubmit.php). */
    static Post publish(Call c, TaskApi.Doc doc) {
        Post p = data(c).post(doc.docId);
        if (p == null) {
            p = new Post();
            p.formdocid = doc.docId;
            p.date = now();
            data(c).posts.add(p);
        }
        p.senderid = doc.senderid;
        p.appid = doc.appid;
        p.msubject = doc.value("msubject");
        p.message_body = doc.value("message_body");
        p.visibility = doc.value("UserIntField1").isEmpty() ? "5" : doc.value("UserIntField1");
        p.collect_id = doc.value("UserIntField2");
        p.loc_locname = doc.value("loc_locname");
        p.loc_shopname = doc.value("loc_shopname");
        p.latitude = doc.value("latitude");
        p.longitude = doc.value("longitude");
        p.changedate = now();
        p.seq = c.store.next("post");
        return p;
    }

    /** Removes a post with its reposts (called by TaskApi's docDelete.php). */
    static void delete(Call c, String docId) {
        data(c).posts.removeIf(p -> p.formdocid.equals(docId) || p.refId.equals(docId));
        data(c).favourites.removeIf(f -> f.wfformdocid.equals(docId));
    }

    // ---------------------------------------------------------------- scripts shared with the chat group

    /**
     * The answer to getChatForum.php, addComment.php, addComment_base64.php or getChatForumComment.php
     * when the request is about a feed post (its comments, likes and reposts) or is a photo upload into
     * an album (type=collect, collectId); null when it is about a chat, which the chat group answers.
     */
    public static Object shared(Call c) throws Exception {
        String path = c.exchange.getRequestURI().getPath();
        String script = path.substring(path.lastIndexOf('/') + 1);
        if (script.equals("addComment_base64.php") && ("collect".equals(c.q("type")) || c.q("collectId") != null)) {
            return CollectApi.upload(c);
        }
        String docId = c.s("docId");
        if (docId == null || data(c).post(docId) == null) {
            return null;
        }
        User u = c.requireUser();
        Post p = visiblePost(c, docId, u);
        if (p == null) {
            return AccountApi.with(noteError("This post does not exist"), "result", 0);
        }
        switch (script) {
            case "getChatForum.php":
                return comments(c, p, number(c.s("maxId"), 0));
            case "addComment.php":
            case "addComment_base64.php":
                return addComment(c, p, u);
            case "getChatForumComment.php":
                return notes(c, p);
            default:
                return null;
        }
    }

    /** A refusal in each form the comment screens test: isSuccess, result, errorCode and error.description. */
    static Map<String, Object> noteError(String message) {
        Map<String, Object> m = Call.fail(message);
        m.put("errorCode", "1");
        Map<String, Object> error = new LinkedHashMap<>();
        error.put("description", message);
        m.put("error", error);
        return m;
    }

    /** A comment as a chat message (ChatForumInfo). */
    static Map<String, Object> commentInfo(Call c, Post p, Note n) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", n.id);
        m.put("docId", p.formdocid);
        m.put("userid", n.userid);
        m.put("username", name(c, n.userid));
        m.put("viewUserName", name(c, n.userid));
        m.put("userIcon", icon(c, n.userid));
        m.put("dateTime", n.dateTime);
        m.put("message", n.message);
        m.put("mime", n.imageId.isEmpty() ? "" : mime(n.fileName));
        if (!n.imageId.isEmpty()) {
            m.put("img", Store.imageUrl(c.server.site(), n.imageId, 200));
            m.put("file", Store.imageUrl(c.server.site(), n.imageId, 600));
            m.put("fileName", n.fileName);
        }
        return m;
    }

    static String mime(String fileName) {
        return String.valueOf(fileName).toLowerCase().endsWith(".png") ? "image/png" : "image/jpeg";
    }

    /** The comments of a post newer than maxId, oldest first, under every key the screens read. */
    static Map<String, Object> comments(Call c, Post p, int maxId) {
        List<Object> list = new ArrayList<>();
        for (Note n : p.comments) {
            if (number(n.id, 0) > maxId) {
                list.add(commentInfo(c, p, n));
            }
        }
        Map<String, Object> other = new LinkedHashMap<>();
        other.put("chatList", list);
        other.put("goods", new ArrayList<>());
        List<Object> stores = new ArrayList<>();
        if (!p.stores_id.isEmpty()) {
            stores.add(MerchantApi.storeMap(c, p.stores_id));
        }
        other.put("stores", stores);
        Map<String, Object> m = AccountApi.with(Call.ok(), "result", 1);
        m.put("errorCode", "0");
        m.put("items", list);
        m.put("ForumInfoArrary", list);
        m.put("chatList", list);
        m.put("other", other);
        return m;
    }

    /** addComment.php / addComment_base64.php on a post: a comment with text (query comment) and/or a picture. */
    static Object addComment(Call c, Post p, User u) {
        String text = c.q("comment") == null ? "" : c.q("comment").trim();
        String data = c.s("imageData");
        if (text.isEmpty() && (data == null || data.isEmpty())) {
            return AccountApi.with(noteError("The comment is empty"), "result", 0);
        }
        Note n = new Note();
        n.id = String.valueOf(c.store.next("comment"));
        n.userid = u.id_user;
        n.message = text;
        n.dateTime = now();
        if (data != null && !data.isEmpty()) {
            n.fileName = c.q("fileName") == null ? "images.jpeg" : c.q("fileName");
            n.imageId = c.store.putImage(mime(n.fileName), Base64.getMimeDecoder().decode(data));
        }
        p.comments.add(n);
        Map<String, Object> m = comments(c, p, 0);
        m.put("message", "Commented");
        m.put("lastsend_forumnoteid", n.id);
        m.put("commentCount", String.valueOf(p.comments.size()));
        return m;
    }

    /** getChatForumComment.php on a post: comments (forumnotetypeid ""), likes ("5") or reposts ("6"). */
    static Object notes(Call c, Post p) {
        String type = c.s("forumnotetypeid") == null ? "" : c.s("forumnotetypeid");
        List<Object> list = new ArrayList<>();
        if (type.equals("6")) {
            for (Post r : data(c).posts) {
                if (r.refId.equals(p.formdocid)) {
                    list.add(note(c, r.formdocid, r.senderid, r.msubject, r.date));
                }
            }
        } else if (type.equals("5") || type.isEmpty()) {
            for (Note n : type.isEmpty() ? p.comments : p.likes) {
                list.add(note(c, n.id, n.userid, n.message, n.dateTime));
            }
        } else {
            return AccountApi.with(noteError("Unknown forumnotetypeid " + type), "result", 0);
        }
        Map<String, Object> m = AccountApi.with(Call.ok(), "result", 1);
        m.put("chatList", list);
        m.put("commentArray", list);
        m.put("items", list);
        return m;
    }

    static Map<String, Object> note(Call c, String id, String userId, String message, String date) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", id);
        m.put("dateTime", date);
        m.put("username", name(c, userId));
        m.put("userid", userId);
        m.put("message", message);
        m.put("userIcon", icon(c, userId));
        return m;
    }
}
