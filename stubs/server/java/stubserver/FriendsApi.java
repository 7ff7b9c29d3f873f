// Replacement for the app's REST backend: friends, friend requests and their answers, people search and
// the phone contacts matched to users. Written for running and testing the app on this machine.
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class FriendsApi {
    /** A friend request; status "0" waiting, "1" accepted, "-1" refused. chatId is the two users' chat. */
    public static class Request {
        public String docId, from, to, note = "", status = "0", chatId, dateTime;
        /** Whether the addressee has listed it (get_all_unread_unseen_count counts the others). */
        public boolean seen;
    }

    public static class Data {
        /** user id -> the ids of that user's friends */
        public Map<String, List<String>> friends = new HashMap<>();
        public List<Request> requests = new ArrayList<>();
    }

    static void register(StubServer s) {
        s.api("searchUserByParam.php", FriendsApi::search);
        s.api("searchNonFdUsersByContacts.php", FriendsApi::byContacts);
        s.api("deleteGroupMemberFromUsers.php", FriendsApi::unfriend);
        s.api("addFriendRequest.php", FriendsApi::request);
        s.api("friendRequestList.php", FriendsApi::requests);
        s.api("answerFriendRequest.php", FriendsApi::answer);
        s.api("getUsersChatListV2.php", FriendsApi::friendList);
        s.store.counter("friendRequests_unreadCount", u -> {
            int n = 0;
            for (Request r : data(s.store).requests) {
                n += r.to.equals(u.id_user) && r.status.equals("0") && !r.seen ? 1 : 0;
            }
            return n;
        });
        ProfileApi.RELATIONS.add((viewer, shown, profile, images) -> {
            if (s.store.users.get(viewer.id_user) != viewer) {
                return; // another server's user (several servers in one JVM)
            }
            boolean friend = friends(s.store, viewer.id_user).contains(shown.id_user);
            ChatApi.Doc chat = ChatApi.contactDoc(s.store, viewer.id_user, shown.id_user, friend);
            profile.put("isfriend", friend);
            profile.put("docId", chat == null ? "" : chat.docId);
        });
    }

    static Data data(Store store) {
        return store.part(Data.class);
    }

    static List<String> friends(Store store, String userId) {
        return data(store).friends.computeIfAbsent(userId, k -> new ArrayList<>());
    }

    /** searchUserByParam.php: users whose login ID, mobile or email is the keyword, or whose name holds it. */
    static Object search(Call c) {
        User me = c.requireUser();
        String key = c.s("keyword") == null ? "" : c.s("keyword").trim().toLowerCase(Locale.ROOT);
        if (key.isEmpty()) {
            return Call.fail("Enter a name, ID, mobile number or email");
        }
        List<Map<String, String>> list = new ArrayList<>();
        for (User u : c.store.users.values()) {
            boolean found = key.equalsIgnoreCase(u.username) || key.equals(u.mobilenum) || key.equalsIgnoreCase(u.personalemail)
                    || u.displayName().toLowerCase(Locale.ROOT).contains(key);
            if (found && u != me) {
                Map<String, String> m = new LinkedHashMap<>();
                m.put("id_user", u.id_user);
                m.put("username", u.displayName());
                m.put("profilePic", ChatApi.icon(c, u.id_user));
                list.add(m);
            }
        }
        return AccountApi.with(Call.ok(), "userList", list);
    }

    /** A user as a contact (ContactMsgNew), with the chat they share with me. */
    static Map<String, Object> contact(Call c, User me, User u) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id_user", u.id_user);
        m.put("username", u.displayName()); // the name the contacts list shows and sorts by
        m.put("publishedname", u.displayName());
        m.put("viewUserName", u.displayName());
        for (String f : new String[] {"surname", "firstname", "mobilenum", "personalemail", "selfdesc", "statusmessage",
            "livinglocname", "dob", "gender", "bkgdwfemltableid"}) {
            m.put(f, ProfileApi.field(u, f));
        }
        m.put("picwfemltableid", u.pictureId);
        m.put("profilePic", ChatApi.icon(c, u.id_user));
        m.put("profilePicUrl", ChatApi.icon(c, u.id_user));
        m.put("isFriend", friends(c.store, me.id_user).contains(u.id_user));
        ChatApi.Doc d = ChatApi.contactDoc(c.store, me.id_user, u.id_user, true);
        ChatApi.Note last = ChatApi.last(c.store, d, me.id_user);
        Map<String, String> chat = new LinkedHashMap<>();
        chat.put("formdocid", d.docId);
        chat.put("last_enterdate", last == null ? "" : last.dateTime);
        chat.put("last_crmk", last == null ? "" : ChatApi.preview(last));
        chat.put("last_forumnoteid", last == null ? "" : String.valueOf(last.id));
        m.put("docId", d.docId);
        m.put("chat", chat);
        m.put("contact_ids", new ArrayList<String>());
        m.put("contact_indexes", new ArrayList<String>());
        return m;
    }

    static String digits(String s) {
        return s == null ? "" : s.replaceAll("[^0-9]", "");
    }

    /** The same number, with or without a country or trunk prefix. */
    static boolean sameNumber(String a, String b) {
        String x = digits(a), y = digits(b);
        return x.length() >= 7 && y.length() >= 7 && (x.endsWith(y) || y.endsWith(x));
    }

    /**
     * searchNonFdUsersByContacts.php: my friends, then the users found among the phone contacts sent
     * (by mobile number or email), each with the contact it matched (your_*).
     */
    @SuppressWarnings("unchecked")
    static Object byContacts(Call c) {
        User me = c.requireUser();
        Map<String, Map<String, Object>> items = new LinkedHashMap<>();
        for (String id : friends(c.store, me.id_user)) {
            if (c.store.users.containsKey(id)) {
                items.put(id, contact(c, me, c.store.users.get(id)));
            }
        }
        JsonArray contacts = c.body.has("contacts") ? c.body.getAsJsonArray("contacts") : new JsonArray();
        for (int i = 0; i < contacts.size(); i++) {
            JsonObject k = contacts.get(i).getAsJsonObject();
            List<String> mobiles = strings(k, "mobilenums"), emails = strings(k, "personalemails");
            for (User u : c.store.users.values()) {
                boolean match = false;
                for (String n : mobiles) {
                    match |= sameNumber(n, u.mobilenum);
                }
                for (String e : emails) {
                    match |= !u.personalemail.isEmpty() && e.trim().equalsIgnoreCase(u.personalemail);
                }
                if (!match || u == me) {
                    continue;
                }
                Map<String, Object> item = items.computeIfAbsent(u.id_user, id -> contact(c, me, u));
                String contactId = k.has("contact_id") ? k.get("contact_id").getAsString() : "";
                ((List<String>) item.get("contact_ids")).add(contactId);
                ((List<String>) item.get("contact_indexes")).add(String.valueOf(i));
                item.put("your_contact_id", contactId);
                item.put("your_name", k.has("name") ? k.get("name").getAsString() : "");
                item.put("your_mobilenums", mobiles);
                item.put("your_personalemails", emails);
            }
        }
        Map<String, Object> m = AccountApi.with(Call.ok(), "items", new ArrayList<>(items.values()));
        m.put("itemCount", String.valueOf(items.size()));
        m.put("status", "1");
        return m;
    }

    static List<String> strings(JsonObject o, String key) {
        List<String> list = new ArrayList<>();
        if (o.has(key) && o.get(key).isJsonArray()) {
            for (JsonElement e : o.getAsJsonArray(key)) {
                list.add(e.getAsString());
            }
        }
        return list;
    }

    /** deleteGroupMemberFromUsers.php: ends the friendship with each of userids. */
    static Object unfriend(Call c) {
        User me = c.requireUser();
        for (String id : strings(c.body, "userids")) {
            friends(c.store, me.id_user).remove(id);
            friends(c.store, id).remove(me.id_user);
        }
        return Call.ok();
    }

    /** addFriendRequest.php: asks userid to be my friend, with a note (msubject); they get a push. */
    static Object request(Call c) {
        User me = c.requireUser();
        User to = c.store.users.get(c.s("userid"));
        if (to == null || to == me) {
            return Call.fail("No such user");
        }
        if (friends(c.store, me.id_user).contains(to.id_user)) {
            return Call.fail(to.displayName() + " is already your friend");
        }
        Request r = null;
        for (Request old : data(c.store).requests) {
            r = old.from.equals(me.id_user) && old.to.equals(to.id_user) && old.status.equals("0") ? old : r;
        }
        if (r == null) {
            r = new Request();
            r.docId = String.valueOf(c.store.next("doc"));
            r.from = me.id_user;
            r.to = to.id_user;
            data(c.store).requests.add(r);
        }
        r.note = c.s("msubject") == null ? "" : c.s("msubject");
        r.chatId = ChatApi.contactDoc(c.store, me.id_user, to.id_user, true).docId;
        r.dateTime = ChatApi.now();
        r.seen = false;
        Map<String, Object> push = new LinkedHashMap<>();
        push.put("token", "");
        push.put("docId", r.docId);
        push.put("appid", "3");
        push.put("userid", to.id_user);
        push.put("fromName", me.displayName());
        push.put("message", me.displayName() + ": " + (r.note.isEmpty() ? "friend request" : r.note));
        push.put("sender_userid", me.id_user);
        push.put("type", "");
        push.put("scopeid", "4");
        push.put("json", "");
        c.server.xmpp.push(to.xmppUser, StubServer.GSON.toJson(push));
        return AccountApi.with(Call.ok(), "message", "Friend request sent");
    }

    /** friendRequestList.php: type "from_user" the requests waiting for my answer, "to_user" the ones I sent. */
    static Object requests(Call c) {
        User me = c.requireUser();
        boolean received = !"to_user".equals(c.s("type"));
        int limit = ChatApi.number(c.s("itemsLimit"), 10);
        List<Map<String, Object>> list = new ArrayList<>();
        List<Request> all = data(c.store).requests;
        for (int i = all.size() - 1; i >= 0 && list.size() < limit; i--) {
            Request r = all.get(i);
            if (received ? r.to.equals(me.id_user) && r.status.equals("0") : r.from.equals(me.id_user)) {
                r.seen |= received;
                String otherId = received ? r.from : r.to;
                Map<String, Object> m = new LinkedHashMap<>();
                m.put("docId", r.docId);
                m.put("docToken", "");
                m.put("appname", "friend");
                m.put("senderid", r.from);
                m.put("workerid", r.to);
                m.put("userName", ChatApi.name(c.store, otherId));
                m.put("icon", ChatApi.icon(c, otherId));
                m.put("contentHtml", WebPages.esc(r.note));
                m.put("lastChatMessage", r.note);
                m.put("lastChatTime", r.dateTime);
                m.put("bubbleText", "");
                m.put("requsetStatus", r.status.equals("1") ? "3" : r.status);
                m.put("chatId", r.chatId);
                list.add(m);
            }
        }
        Map<String, Object> m = AccountApi.with(Call.ok(), "other", AccountApi.with(new LinkedHashMap<>(), "list", list));
        m.put("list", list);
        m.put("itemCount", String.valueOf(list.size()));
        return m;
    }

    /** answerFriendRequest.php: the addressee accepts (both become friends) or refuses; the sender gets a notice. */
    static Object answer(Call c) {
        User me = c.requireUser();
        Request r = null;
        for (Request x : data(c.store).requests) {
            r = x.docId.equals(c.s("docId")) ? x : r;
        }
        if (r == null || !r.to.equals(me.id_user) || !r.status.equals("0")) {
            return Call.fail("No such friend request");
        }
        boolean accept = "accept".equals(c.s("type"));
        r.status = accept ? "1" : "-1";
        if (accept) {
            if (!friends(c.store, me.id_user).contains(r.from)) {
                friends(c.store, me.id_user).add(r.from);
            }
            if (!friends(c.store, r.from).contains(me.id_user)) {
                friends(c.store, r.from).add(me.id_user);
            }
        }
        NoticesApi.add(c, c.store.users.get(r.from), me, me.displayName()
                + (accept ? " accepted your friend request" : " declined your friend request"));
        return AccountApi.with(Call.ok(), "message", accept ? "Friend added" : "Request declined");
    }

    /** getUsersChatListV2.php: my friends (id_user, username, publishedname, icon). */
    static Object friendList(Call c) {
        User me = c.requireUser();
        List<Map<String, String>> list = new ArrayList<>();
        for (String id : friends(c.store, me.id_user)) {
            User u = c.store.users.get(id);
            if (u != null) {
                Map<String, String> m = new LinkedHashMap<>();
                m.put("id_user", u.id_user);
                m.put("username", u.username);
                m.put("publishedname", u.displayName());
                m.put("icon", ChatApi.icon(c, u.id_user));
                list.add(m);
            }
        }
        return AccountApi.with(Call.ok(), "list", list);
    }
}
