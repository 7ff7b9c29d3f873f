// Replacement for the app's REST backend: the system notices each user gets (e.g. a friend request
// answered), read or unread, pushed over XMPP, and a page that shows one. Written for running and
// testing the app on this machine.
package stubserver;

import com.google.gson.JsonElement;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class NoticesApi {
    public static class Notice {
        public int id;
        public String userId, senderId, text, dateTime;
        public boolean isread;
    }

    public static class Data {
        public List<Notice> notices = new ArrayList<>();
    }

    static void register(StubServer s) {
        s.api("getInstantMsgs.php", NoticesApi::list);
        s.api("setInstantMsgsIsRead.php", NoticesApi::setRead);
        s.page("estores/notice", NoticesApi::page);
        s.store.counter("instantMsgs_unseenCount", u -> {
            int n = 0;
            for (Notice x : s.store.part(Data.class).notices) {
                n += x.userId.equals(u.id_user) && !x.isread ? 1 : 0;
            }
            return n;
        });
    }

    /** Stores a notice for a user and pushes it (type "4", which the app lists under system news). */
    public static void add(Call c, User to, User from, String text) {
        Notice n = new Notice();
        n.id = c.store.next("notice");
        n.userId = to.id_user;
        n.senderId = from.id_user;
        n.text = text;
        n.dateTime = ChatApi.now();
        c.store.part(Data.class).notices.add(n);
        Map<String, Object> push = new LinkedHashMap<>();
        push.put("token", "");
        push.put("docId", "");
        push.put("appid", "4");
        push.put("userid", to.id_user);
        push.put("fromName", from.displayName());
        push.put("message", text);
        push.put("sender_userid", from.id_user);
        push.put("type", "4");
        push.put("scopeid", "4");
        push.put("json", "");
        c.server.xmpp.push(to.xmppUser, StubServer.GSON.toJson(push));
    }

    /** getInstantMsgs.php: the user's notices, newest first, itemsLimit from itemsIndexMin. */
    static Object list(Call c) {
        User u = c.requireUser();
        List<Notice> mine = new ArrayList<>();
        for (Notice n : c.store.part(Data.class).notices) {
            if (n.userId.equals(u.id_user)) {
                mine.add(0, n);
            }
        }
        int min = ChatApi.number(c.s("itemsIndexMin"), 0), limit = ChatApi.number(c.s("itemsLimit"), 20);
        List<Map<String, Object>> items = new ArrayList<>();
        for (Notice n : mine.subList(Math.min(min, mine.size()), Math.min(min + limit, mine.size()))) {
            Map<String, Object> payload = new LinkedHashMap<>();
            payload.put("token", "");
            payload.put("appid", "4");
            payload.put("docId", "");
            payload.put("userid", Integer.parseInt(n.userId));
            payload.put("sender_userid", Integer.parseInt(n.senderId));
            payload.put("good_id", 0);
            payload.put("url", c.server.site() + "/estores/notice?id=" + n.id);
            payload.put("store_msg", "");
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("id", n.id);
            item.put("isread", n.isread);
            item.put("sender_id_user", Integer.parseInt(n.senderId));
            item.put("receiver_id_user", Integer.parseInt(n.userId));
            item.put("xmpp_msg", n.text);
            item.put("xmpp_payload", payload);
            item.put("enterdate", n.dateTime);
            items.add(item);
        }
        Map<String, Object> next = new LinkedHashMap<>();
        next.put("itemsLimit", limit);
        next.put("itemsIndexMin", min + items.size());
        next.put("isGetItems", min + items.size() < mine.size());
        next.put("search_type", "");
        Map<String, Object> m = AccountApi.with(Call.ok(), "status", 1);
        m.put("itemCount", mine.size());
        m.put("itemIndexMin", min);
        m.put("itemIndexMax", min + items.size());
        m.put("items", items);
        m.put("loadMore", min + items.size() < mine.size() ? "1" : "0");
        m.put("next", next);
        return m;
    }

    /** setInstantMsgsIsRead.php: items[{id, isread}] of the user's notices. */
    static Object setRead(Call c) {
        User u = c.requireUser();
        if (c.body.has("items")) {
            for (JsonElement e : c.body.getAsJsonArray("items")) {
                int id = e.getAsJsonObject().get("id").getAsInt();
                for (Notice n : c.store.part(Data.class).notices) {
                    if (n.id == id && n.userId.equals(u.id_user)) {
                        n.isread = e.getAsJsonObject().get("isread").getAsBoolean();
                    }
                }
            }
        }
        return AccountApi.with(Call.ok(), "status", 1);
    }

    /** The page a notice's url opens: its text. */
    static Object page(Call c) {
        User u = c.user();
        if (u == null) {
            return WebPages.login(c);
        }
        for (Notice n : c.store.part(Data.class).notices) {
            if (String.valueOf(n.id).equals(c.q("id")) && n.userId.equals(u.id_user)) {
                return WebPages.page("Notice", "<p>" + WebPages.esc(n.text) + "</p><p>" + n.dateTime + "</p>");
            }
        }
        return null;
    }
}
