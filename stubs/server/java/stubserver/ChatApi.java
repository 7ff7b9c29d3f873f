// Replacement for the app's REST backend: conversations (two users, groups, store customer service,
// notices), their messages and pictures, group members, and the XMPP push of each new message.
// Written for running and testing the app on this machine.
package stubserver;

import com.google.gson.JsonElement;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import javax.imageio.ImageIO;

public class ChatApi {
    /** A conversation: appid "2" two users, "1" a group, "7" a user and the store (about goods), else a notice. */
    public static class Doc {
        public String docId, appid, subject = "", ownerId, pictureId = "0", goodsId = "", dateTime;
        public List<String> members = new ArrayList<>();
        /** user id -> id of the last message that user has read */
        public Map<String, Integer> read = new HashMap<>();
        public List<String> muted = new ArrayList<>();
    }

    /** A message; imageId names its picture, voice or map snapshot in the store's images. */
    public static class Note {
        public int id;
        public String docId, userid, mime = "", message = "", imageId, duration, imageW, imageH;
        public String longitude, latitude, intzoom, dateTime;
        /** Users who deleted it from their view. */
        public List<String> hiddenFor = new ArrayList<>();
    }

    public static class Data {
        public Map<String, Doc> docs = new LinkedHashMap<>();
        public List<Note> notes = new ArrayList<>();
    }

    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    static void register(StubServer s) {
        s.api("getDocsChatList.php", ChatApi::chatList);
        s.api("getChatForum.php", c -> shared(c, ChatApi::forum));
        s.api("getStoresChatForum.php", ChatApi::forum);
        s.api("getChatForumComment.php", c -> shared(c, ChatApi::notes));
        s.api("addComment.php", c -> shared(c, ChatApi::addText));
        s.api("addComment_base64.php", c -> shared(c, ChatApi::addFile));
        s.api("setForumnoteAction.php", ChatApi::noteAction);
        s.api("getPhotosFromDoc.php", ChatApi::photos);
        s.api("getUsersGroupChatList.php", ChatApi::groups);
        s.api("getMembersFromChatGroup.php", ChatApi::members);
        s.api("setToChatGroup.php", ChatApi::renameGroup);
        s.api("addMembersToChatGroup.php", ChatApi::addMembers);
        s.api("deleteMemberFromChatGroup.php", ChatApi::deleteMembers);
        s.api("setChatGroupPicture_base64.php", ChatApi::groupPicture);
        s.api("getNoticeChatList.php", ChatApi::noticeList);
        s.api("getNoticeChatForum.php", ChatApi::notice);
        s.store.counter("lastChatDocs_unreadCount", u -> {
            int n = 0;
            for (Doc d : data(s.store).docs.values()) {
                n += d.members.contains(u.id_user) ? unread(s.store, d, u.id_user) : 0;
            }
            return n;
        });
        s.section("mall", c -> storeChatLink(c, ""));
        s.section("goods", c -> storeChatLink(c, c.q("id")));
    }

    /** A script that the feed and albums share: theirs when FeedApi answers it, else a chat's. */
    static Object shared(Call c, StubServer.Api chat) throws Exception {
        Object feed = FeedApi.shared(c);
        return feed != null ? feed : chat.handle(c);
    }

    static Data data(Store store) {
        return store.part(Data.class);
    }

    static String now() {
        return LocalDateTime.now().format(TIME);
    }

    /** Starts a conversation (also for other groups, e.g. notices). */
    public static Doc newDoc(Store store, String appid, String subject, String ownerId, Collection<String> members) {
        Doc d = new Doc();
        d.docId = String.valueOf(store.next("doc"));
        d.appid = appid;
        d.subject = subject;
        d.ownerId = ownerId;
        d.dateTime = now();
        for (String m : members) {
            if (!d.members.contains(m)) {
                d.members.add(m);
            }
        }
        data(store).docs.put(d.docId, d);
        return d;
    }

    /** The two users' conversation; made when create is set, else null when they have none. */
    public static Doc contactDoc(Store store, String a, String b, boolean create) {
        for (Doc d : data(store).docs.values()) {
            if (d.appid.equals("2") && d.members.contains(a) && d.members.contains(b)) {
                return d;
            }
        }
        return create ? newDoc(store, "2", "", a, List.of(a, b)) : null;
    }

    /**
     * The conversation docId (from the body or the query) if the signed-in user is in it, else null.
     * A notice (TaskApi) is a conversation open to every user: they join it here.
     */
    static Doc doc(Call c, User u) {
        String docId = String.valueOf(c.s("docId"));
        Doc d = data(c.store).docs.get(docId);
        Map<String, Object> notice = TaskApi.notice(c, docId);
        if (d == null && notice != null) {
            d = new Doc();
            d.docId = docId;
            d.appid = TaskApi.NOTICE_APP;
            d.subject = String.valueOf(notice.get("subject"));
            d.dateTime = now();
            data(c.store).docs.put(docId, d);
        }
        if (d != null && notice != null && !d.members.contains(u.id_user)) {
            d.members.add(u.id_user);
        }
        return d != null && d.members.contains(u.id_user) ? d : null;
    }

    static List<Note> visible(Store store, Doc d, String userId) {
        List<Note> list = new ArrayList<>();
        for (Note n : data(store).notes) {
            if (n.docId.equals(d.docId) && !n.hiddenFor.contains(userId)) {
                list.add(n);
            }
        }
        return list;
    }

    static int unread(Store store, Doc d, String userId) {
        int n = 0, read = d.read.getOrDefault(userId, 0);
        for (Note note : visible(store, d, userId)) {
            n += note.id > read && !note.userid.equals(userId) ? 1 : 0;
        }
        return n;
    }

    static Note last(Store store, Doc d, String userId) {
        List<Note> list = visible(store, d, userId);
        return list.isEmpty() ? null : list.get(list.size() - 1);
    }

    static String name(Store store, String userId) {
        User u = store.users.get(userId);
        return u == null ? "" : u.displayName();
    }

    static String icon(Call c, String userId) {
        User u = c.store.users.get(userId);
        return Store.imageUrl(c.server.site(), u == null ? "0" : u.pictureId, 200);
    }

    /** The other user of a two-user conversation. */
    static String other(Doc d, String userId) {
        for (String m : d.members) {
            if (!m.equals(userId)) {
                return m;
            }
        }
        return userId;
    }

    /** What the list shows of a conversation: the other user's name, or the group's (its members' names). */
    static String subject(Store store, Doc d, String userId) {
        if (d.appid.equals("2")) {
            return name(store, other(d, userId));
        }
        if (!d.subject.isEmpty() || !d.appid.equals("1")) {
            return d.subject;
        }
        StringBuilder b = new StringBuilder();
        for (String m : d.members) {
            b.append(b.length() == 0 ? "" : "、").append(name(store, m));
        }
        return b.toString();
    }

    static String appname(Doc d) {
        switch (d.appid) {
            case "1": return "Group chat";
            case "2": return "Chat";
            case "7": return "Customer service";
            default: return "Notices";
        }
    }

    static String preview(Note n) {
        switch (n.mime) {
            case "": return n.message;
            case "audio/mpeg": return "[Voice]";
            case "application/mysqlgeo": return "[Location] " + n.message;
            default: return "[Picture]";
        }
    }

    /** A message in the shape of the app's ChatForumInfo. */
    static Map<String, Object> noteJson(Call c, Note n) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", String.valueOf(n.id));
        m.put("docId", n.docId);
        m.put("userid", n.userid);
        m.put("username", name(c.store, n.userid));
        m.put("viewUserName", name(c.store, n.userid));
        m.put("userIcon", icon(c, n.userid));
        m.put("dateTime", n.dateTime);
        m.put("mime", n.mime);
        m.put("message", n.message);
        m.put("isSended", "1");
        if (n.imageId != null) {
            m.put("file", c.server.site() + "/estores/Store/public/img?id=" + n.imageId);
            m.put("fileName", n.mime.equals("audio/mpeg") ? n.imageId + ".mp3" : n.imageId + ".jpeg");
            m.put("filesize", String.valueOf(c.store.images.get(n.imageId).data.length));
        }
        m.put("duration", n.duration);
        m.put("imageW", n.imageW);
        m.put("imageH", n.imageH);
        if (n.longitude != null) {
            m.put("longitude", n.longitude);
            m.put("latitude", n.latitude);
            m.put("intzoom", n.intzoom);
            Map<String, Object> loc = new LinkedHashMap<>();
            loc.put("longitude", n.longitude);
            loc.put("latitude", n.latitude);
            Map<String, Object> geo = new LinkedHashMap<>();
            geo.put("intzoom", n.intzoom);
            geo.put("locgeo_google", loc);
            m.put("geo", geo);
        }
        return m;
    }

    static List<Map<String, Object>> notesJson(Call c, List<Note> notes) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Note n : notes) {
            list.add(noteJson(c, n));
        }
        return list;
    }

    /** getDocsChatList.php: the user's conversations, newest first, a page at a time. */
    static Object chatList(Call c) {
        User u = c.requireUser();
        List<String> only = new ArrayList<>();
        if (c.body.has("docIds")) {
            for (JsonElement e : c.body.getAsJsonArray("docIds")) {
                only.add(e.getAsString());
            }
        }
        List<Doc> docs = new ArrayList<>();
        for (Doc d : data(c.store).docs.values()) {
            boolean empty = last(c.store, d, u.id_user) == null && !d.appid.equals("1");
            if (d.members.contains(u.id_user) && !empty && (only.isEmpty() || only.contains(d.docId))) {
                docs.add(d);
            }
        }
        docs.sort((a, b) -> time(c.store, b, u).compareTo(time(c.store, a, u)));
        int min = number(c.s("itemsIndexMin"), 0), limit = number(c.s("itemsLimit"), 20);
        List<Map<String, Object>> list = new ArrayList<>();
        for (Doc d : docs.subList(Math.min(min, docs.size()), Math.min(min + limit, docs.size()))) {
            list.add(listRow(c, d, u));
        }
        Map<String, Object> next = new LinkedHashMap<>();
        next.put("itemsIndexMin", String.valueOf(min + list.size()));
        next.put("itemsLimit", String.valueOf(limit));
        next.put("search_id_user", u.id_user);
        next.put("search_type", "lastChatDocs");
        Map<String, Object> m = AccountApi.with(Call.ok(), "other", AccountApi.with(new LinkedHashMap<>(), "list", list));
        m.put("next", next);
        m.put("itemCount", String.valueOf(docs.size()));
        return m;
    }

    static int number(String s, int otherwise) {
        try {
            return Integer.parseInt(s);
        } catch (RuntimeException e) {
            return otherwise;
        }
    }

    /** The time of a conversation's last message, or of its start. */
    static String time(Store store, Doc d, User u) {
        Note n = last(store, d, u.id_user);
        return n == null ? d.dateTime : n.dateTime;
    }

    /** A row of the chat list, in the shape of the app's ChatNewListInfo. */
    static Map<String, Object> listRow(Call c, Doc d, User u) {
        Note n = last(c.store, d, u.id_user);
        String otherId = d.appid.equals("2") ? other(d, u.id_user) : "";
        String picture = Store.imageUrl(c.server.site(), d.pictureId, 200);
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("docId", d.docId);
        r.put("appid", d.appid);
        r.put("appname", appname(d));
        r.put("subject", subject(c.store, d, u.id_user));
        r.put("contentHtml", subject(c.store, d, u.id_user));
        r.put("icon", d.appid.equals("2") ? icon(c, otherId) : picture);
        r.put("app_icon", picture);
        r.put("other_userid", otherId);
        r.put("id_user", n == null ? "" : n.userid);
        r.put("username", appname(d));
        r.put("chat_username", n == null ? "" : name(c.store, n.userid));
        r.put("chat_icon", n == null ? "" : icon(c, n.userid));
        r.put("lastChatMessage", n == null ? "" : preview(n));
        r.put("lastChatTime", time(c.store, d, u));
        int unread = unread(c.store, d, u.id_user);
        r.put("bubbleText", unread == 0 ? "" : String.valueOf(unread));
        r.put("isSeen", unread == 0 ? "true" : "false");
        r.put("muteStatus", d.muted.contains(u.id_user) ? "true" : "false");
        r.put("isSended", "1");
        return r;
    }

    /** getChatForum.php / getStoresChatForum.php: messages newer than maxId; the user has then read them all. */
    static Object forum(Call c) {
        User u = c.requireUser();
        Doc d = doc(c, u);
        if (d == null) {
            return Call.fail("No such conversation");
        }
        int maxId = number(c.s("maxId"), 0);
        List<Note> list = new ArrayList<>();
        for (Note n : visible(c.store, d, u.id_user)) {
            if (n.id > maxId) {
                list.add(n);
            }
        }
        markRead(c.store, d, u.id_user);
        Map<String, Object> other = new LinkedHashMap<>();
        other.put("chatList", notesJson(c, list));
        other.put("goods", goods(c, d));
        other.put("stores", stores(c, d));
        Map<String, Object> m = AccountApi.with(Call.ok(), "other", other);
        m.put("errorCode", "0");
        return m;
    }

    static void markRead(Store store, Doc d, String userId) {
        Note n = last(store, d, userId);
        if (n != null) {
            d.read.put(userId, n.id);
        }
    }

    /** getChatForumComment.php for a chat: messages newer than maxId, or the 20 before minId. */
    static Object notes(Call c) {
        User u = c.requireUser();
        Doc d = doc(c, u);
        if (d == null) {
            return Call.fail("No such conversation");
        }
        List<Note> all = visible(c.store, d, u.id_user), list = new ArrayList<>();
        String minId = c.s("minId");
        int bound = number(minId != null && !minId.isEmpty() ? minId : c.s("maxId"), 0);
        for (Note n : all) {
            if (minId != null && !minId.isEmpty() ? n.id < bound : n.id > bound) {
                list.add(n);
            }
        }
        if (minId != null && !minId.isEmpty() && list.size() > 20) {
            list = list.subList(list.size() - 20, list.size());
        }
        List<Map<String, Object>> json = notesJson(c, list);
        Map<String, Object> m = AccountApi.with(Call.ok(), "chatList", json);
        m.put("other", AccountApi.with(new LinkedHashMap<>(), "chatList", json));
        return m;
    }

    /** addComment.php: a text message (body crmk, or query comment). */
    static Object addText(Call c) {
        User u = c.requireUser();
        Doc d = doc(c, u);
        String text = c.s("crmk") != null ? c.s("crmk") : c.q("comment");
        if (d == null || text == null || text.isEmpty()) {
            return Call.fail(d == null ? "No such conversation" : "The message is empty");
        }
        Note n = new Note();
        n.message = text;
        return post(c, d, u, n);
    }

    /**
     * addComment_base64.php: a picture, a voice message (by its file name; the app sends its
     * length in milliseconds, its bubbles show whole seconds) or, with xy, a location.
     */
    static Object addFile(Call c) throws Exception {
        User u = c.requireUser();
        Doc d = doc(c, u);
        String data = c.s("imageData");
        if (d == null || data == null || data.isEmpty()) {
            return Call.fail(d == null ? "No such conversation" : "imageData is empty");
        }
        byte[] bytes = Base64.getMimeDecoder().decode(data);
        String file = String.valueOf(c.q("fileName")).toLowerCase();
        Note n = new Note();
        n.mime = file.endsWith(".png") ? "image/png" : file.endsWith(".mp3") || file.endsWith(".amr") ? "audio/mpeg" : "image/jpeg";
        n.imageId = c.store.putImage(n.mime, bytes);
        n.duration = c.s("duration") == null ? null : String.valueOf(Math.max(1, Math.round(number(c.s("duration"), 0) / 1000f)));
        String xy = c.q("xy");
        if (xy != null && xy.trim().contains(" ")) {
            n.mime = "application/mysqlgeo";
            n.longitude = xy.trim().split(" +")[0];
            n.latitude = xy.trim().split(" +")[1];
            n.intzoom = c.q("intzoom");
            n.message = c.q("comment") == null ? "" : c.q("comment");
        } else if (c.q("comment") != null) {
            n.message = c.q("comment");
        }
        if (!n.mime.equals("audio/mpeg")) {
            BufferedImage img = ImageIO.read(new ByteArrayInputStream(bytes));
            if (img != null) {
                n.imageW = String.valueOf(img.getWidth());
                n.imageH = String.valueOf(img.getHeight());
            }
        }
        return post(c, d, u, n);
    }

    /** Stores a message, pushes it to the other members and answers in the shape of CommentResponse. */
    static Object post(Call c, Doc d, User u, Note n) {
        n.id = c.store.next("note");
        n.docId = d.docId;
        n.userid = u.id_user;
        n.dateTime = now();
        data(c.store).notes.add(n);
        d.read.put(u.id_user, n.id);
        for (String m : d.members) {
            User to = c.store.users.get(m);
            if (to != null && !m.equals(u.id_user)) {
                c.server.xmpp.push(to.xmppUser, StubServer.GSON.toJson(push(c, d, u, n, to)));
            }
        }
        Map<String, Object> m = AccountApi.with(Call.ok(), "errorCode", "0");
        m.put("result", 1);
        m.put("lastrec_forumnoteid", String.valueOf(lastId(c.store, d, u.id_user, false)));
        m.put("lastsend_forumnoteid", String.valueOf(n.id));
        m.put("other", AccountApi.with(new LinkedHashMap<>(), "chatList", List.of(noteJson(c, n))));
        return m;
    }

    /** The id of the user's last sent (or, with sent false, received) message in a conversation; 0 if none. */
    static int lastId(Store store, Doc d, String userId, boolean sent) {
        int id = 0;
        for (Note n : visible(store, d, userId)) {
            id = n.userid.equals(userId) == sent ? n.id : id;
        }
        return id;
    }

    /**
     * The push of a new message to one member, as XmppConnection hands it to ChatMsgService: the
     * broadcast's extras, with json the app's NoticeEntity.
     */
    static Map<String, Object> push(Call c, Doc d, User from, Note n, User to) {
        Map<String, Object> notice = new LinkedHashMap<>();
        notice.put("id", String.valueOf(n.id));
        notice.put("docId", d.docId);
        notice.put("mime", n.mime);
        notice.put("appid", d.appid);
        notice.put("otheruserid", from.id_user);
        notice.put("viewusername", from.displayName());
        notice.put("dateTime", n.dateTime);
        notice.put("chat_username", from.displayName());
        notice.put("userIcon", icon(c, from.id_user));
        notice.put("appname", appname(d));
        notice.put("appicon", Store.imageUrl(c.server.site(), d.pictureId, 200));
        notice.put("bubbleText", String.valueOf(unread(c.store, d, to.id_user)));
        notice.put("subject", subject(c.store, d, to.id_user));
        notice.put("message", preview(n));
        notice.put("lastrec_forumnoteid", String.valueOf(lastId(c.store, d, to.id_user, false)));
        notice.put("lastsend_forumnoteid", String.valueOf(lastId(c.store, d, to.id_user, true)));
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("token", "");
        m.put("docId", d.docId);
        m.put("appid", d.appid);
        m.put("userid", to.id_user);
        m.put("fromName", from.displayName());
        m.put("message", preview(n));
        m.put("sender_userid", from.id_user);
        m.put("type", "");
        m.put("scopeid", "4");
        m.put("json", notice);
        return m;
    }

    /** setForumnoteAction.php: "D" hides a message from the user, "M"/"U" mutes/unmutes a conversation. */
    static Object noteAction(Call c) {
        User u = c.requireUser();
        if (c.body.has("items")) {
            for (JsonElement e : c.body.getAsJsonArray("items")) {
                Map<?, ?> item = StubServer.GSON.fromJson(e, Map.class);
                Doc d = data(c.store).docs.get(String.valueOf(item.get("wfformdocid")));
                String action = String.valueOf(item.get("actiontype"));
                if (d == null || !d.members.contains(u.id_user)) {
                    continue;
                }
                if (action.equals("D")) {
                    for (Note n : data(c.store).notes) {
                        if (n.docId.equals(d.docId) && String.valueOf(n.id).equals(String.valueOf(item.get("forumnoteid")))
                                && !n.hiddenFor.contains(u.id_user)) {
                            n.hiddenFor.add(u.id_user);
                        }
                    }
                } else if (action.equals("M") && !d.muted.contains(u.id_user)) {
                    d.muted.add(u.id_user);
                } else if (action.equals("U")) {
                    d.muted.remove(u.id_user);
                }
            }
        }
        return AccountApi.with(Call.ok(), "errorCode", "0");
    }

    /** getPhotosFromDoc.php: the conversation's pictures, and where the tapped one (id) is among them. */
    static Object photos(Call c) {
        User u = c.requireUser();
        Doc d = doc(c, u);
        if (d == null) {
            return Call.fail("No such conversation");
        }
        List<Map<String, String>> list = new ArrayList<>();
        int index = 0;
        for (Note n : visible(c.store, d, u.id_user)) {
            if (n.mime.startsWith("image/")) {
                index = String.valueOf(n.id).equals(c.s("id")) ? list.size() : index;
                list.add(Map.of("photoUrlSuffix", n.imageId));
            }
        }
        Map<String, Object> m = AccountApi.with(Call.ok(), "photoUrlPrefix", c.server.site() + "/estores/Store/public/img?id=");
        m.put("index", String.valueOf(index));
        m.put("list", list);
        return m;
    }

    /** getUsersGroupChatList.php: the user's groups, in the shape of the app's UserInfo. */
    static Object groups(Call c) {
        User u = c.requireUser();
        List<Map<String, Object>> list = new ArrayList<>();
        for (Doc d : data(c.store).docs.values()) {
            if (d.appid.equals("1") && d.members.contains(u.id_user)) {
                Note n = last(c.store, d, u.id_user);
                Map<String, Object> g = new LinkedHashMap<>();
                g.put("id_user", d.ownerId);
                g.put("userName", name(c.store, d.ownerId));
                g.put("publishedname", subject(c.store, d, u.id_user));
                g.put("docId", d.docId);
                g.put("lastChatMessage", n == null ? "" : preview(n));
                g.put("icon", Store.imageUrl(c.server.site(), d.pictureId, 200));
                g.put("lastChatTime", time(c.store, d, u));
                g.put("isSeen", unread(c.store, d, u.id_user) == 0);
                list.add(g);
            }
        }
        return AccountApi.with(Call.ok(), "totalList", list);
    }

    /** A group's members (the owner first), in the shape of MembersFromChatGroupResponse. */
    static Object members(Call c) {
        User u = c.requireUser();
        Doc d = doc(c, u);
        if (d == null) {
            return AccountApi.with(Call.fail("No such group"), "error", "No such group");
        }
        List<Map<String, String>> list = new ArrayList<>();
        List<String> ids = new ArrayList<>(d.members);
        if (ids.remove(d.ownerId)) {
            ids.add(0, d.ownerId);
        }
        for (String id : ids) {
            Map<String, String> m = new LinkedHashMap<>();
            m.put("id_user", id);
            m.put("username", name(c.store, id));
            m.put("icon", icon(c, id));
            list.add(m);
        }
        Map<String, Object> m = AccountApi.with(Call.ok(), "createbyuserid", d.ownerId);
        m.put("publishedname", subject(c.store, d, u.id_user));
        m.put("profilepic", Store.imageUrl(c.server.site(), d.pictureId, 200));
        m.put("list", list);
        return m;
    }

    /** setToChatGroup.php: the owner renames the group (when publishedname is sent); answers its members. */
    static Object renameGroup(Call c) {
        User u = c.requireUser();
        Doc d = doc(c, u);
        String name = c.s("publishedname");
        if (d != null && name != null) {
            if (!u.id_user.equals(d.ownerId)) {
                return AccountApi.with(Call.fail("Only the group owner can rename it"), "error", "Only the group owner can rename it");
            }
            d.subject = name.trim();
        }
        return members(c);
    }

    /** addMembersToChatGroup.php: adds userids to group docId, or without docId starts a group with them. */
    static Object addMembers(Call c) {
        User u = c.requireUser();
        List<String> ids = new ArrayList<>();
        if (c.body.has("userids")) {
            for (JsonElement e : c.body.getAsJsonArray("userids")) {
                if (c.store.users.containsKey(e.getAsString())) {
                    ids.add(e.getAsString());
                }
            }
        }
        String docId = c.s("docId");
        Doc d;
        if (docId == null || docId.isEmpty()) {
            List<String> members = new ArrayList<>(List.of(u.id_user));
            members.addAll(ids);
            d = newDoc(c.store, "1", "", u.id_user, members);
        } else {
            d = doc(c, u);
            if (d == null || !d.appid.equals("1")) {
                return Call.fail("No such group");
            }
            for (String id : ids) {
                if (!d.members.contains(id)) {
                    d.members.add(id);
                }
            }
        }
        return AccountApi.with(Call.ok(), "docId", d.docId);
    }

    /**
     * deleteMemberFromChatGroup.php: userid or userids leave the group; only the owner may remove
     * others, and the group ends when its owner leaves.
     */
    static Object deleteMembers(Call c) {
        User u = c.requireUser();
        Doc d = doc(c, u);
        if (d == null || !d.appid.equals("1")) {
            return Call.fail("No such group");
        }
        List<String> ids = new ArrayList<>();
        if (c.body.has("userids")) {
            for (JsonElement e : c.body.getAsJsonArray("userids")) {
                if (!e.isJsonNull()) { // the owner's app sends its grid's add/remove tiles as nulls
                    ids.add(e.getAsString());
                }
            }
        } else if (c.s("userid") != null) {
            ids.add(c.s("userid"));
        }
        for (String id : ids) {
            if (!id.equals(u.id_user) && !u.id_user.equals(d.ownerId) && d.members.contains(id)) {
                return Call.fail("Only the group owner can remove members");
            }
        }
        d.members.removeAll(ids);
        if (ids.contains(d.ownerId) || d.members.isEmpty()) {
            data(c.store).docs.remove(d.docId);
            data(c.store).notes.removeIf(n -> n.docId.equals(d.docId));
        }
        return Call.ok();
    }

    /** setChatGroupPicture_base64.php: a member sets the group's picture. */
    static Object groupPicture(Call c) {
        User u = c.requireUser();
        Doc d = doc(c, u);
        String data = c.s("imageData");
        if (d == null || data == null || data.isEmpty()) {
            return Call.fail(d == null ? "No such group" : "imageData is empty");
        }
        d.pictureId = c.store.putImage("image/jpeg", Base64.getMimeDecoder().decode(data));
        return AccountApi.with(Call.ok(), "url", Store.imageUrl(c.server.site(), d.pictureId, 200));
    }

    /**
     * getNoticeChatList.php: the notices of an appid (TaskApi's), then the user's other conversations
     * of that appid (e.g. store chats), as the app's ListResult items.
     */
    @SuppressWarnings("unchecked")
    static Object noticeList(Call c) {
        User u = c.requireUser();
        Map<String, Object> m = (Map<String, Object>) TaskApi.notices(c);
        List<Object> list = (List<Object>) ((Map<String, Object>) m.get("other")).get("list");
        for (Doc d : data(c.store).docs.values()) {
            if (d.appid.equals(c.s("appid")) && d.members.contains(u.id_user) && TaskApi.notice(c, d.docId) == null) {
                list.add(noticeItem(c, d, u));
            }
        }
        m.put("itemCount", String.valueOf(list.size()));
        return m;
    }

    /** getNoticeChatForum.php: the notice, or the conversation, as a ListResult item (other.list). */
    static Object notice(Call c) {
        User u = c.requireUser();
        Map<String, Object> item = TaskApi.notice(c, c.s("docId"));
        Doc d = doc(c, u);
        if (d == null) {
            return Call.fail("No such conversation");
        }
        return AccountApi.with(Call.ok(), "other", AccountApi.with(new LinkedHashMap<>(), "list",
                item != null ? item : noticeItem(c, d, u)));
    }

    static Map<String, Object> noticeItem(Call c, Doc d, User u) {
        Note n = last(c.store, d, u.id_user);
        Map<String, Object> geo = new LinkedHashMap<>();
        geo.put("geoloc_name", n != null && n.longitude != null ? n.message : "");
        geo.put("locgeo_google", n != null && n.longitude != null
                ? Map.of("longitude", n.longitude, "latitude", n.latitude) : Map.of());
        Map<String, Object> item = new LinkedHashMap<>();
        item.put("docId", d.docId);
        item.put("appid", d.appid);
        item.put("appname", subject(c.store, d, u.id_user));
        item.put("subject", subject(c.store, d, u.id_user));
        item.put("contentHtml", subject(c.store, d, u.id_user));
        item.put("icon", Store.imageUrl(c.server.site(), d.pictureId, 200));
        item.put("id_user", u.id_user);
        item.put("start_date", time(c.store, d, u));
        item.put("message_body", n == null ? "" : preview(n));
        item.put("bubbleText", String.valueOf(unread(c.store, d, u.id_user)));
        item.put("geo", geo);
        if (!d.goodsId.isEmpty()) {
            item.put("UserVarcharField1", URLEncoder.encode(c.server.site() + "/estores/mall/goods?id=" + d.goodsId,
                    StandardCharsets.UTF_8));
        }
        return item;
    }

    /** The store chat header: the goods the chat is about. */
    static List<Map<String, Object>> goods(Call c, Doc d) {
        WebPages.Goods g = WebPages.GOODS.get(d.goodsId);
        if (!d.appid.equals("7") || g == null) {
            return List.of();
        }
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("goods_name", g.name);
        m.put("shop_price", g.price);
        m.put("wfemlUrl", Store.imageUrl(c.server.site(), "0", 200));
        m.put("goods_url", c.server.site() + "/estores/mall/goods?id=" + g.id);
        return List.of(m);
    }

    static List<Map<String, Object>> stores(Call c, Doc d) {
        if (!d.appid.equals("7")) {
            return List.of();
        }
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("stores_name", "Mall");
        m.put("stores_url", c.server.site() + "/estores/mall/stores");
        return List.of(m);
    }

    /** The customer-service link of the mall (goodsId "") or of a goods page: the user's store chat about it. */
    static String storeChatLink(Call c, String goodsId) {
        User u = c.user();
        String id = goodsId == null ? "" : goodsId;
        if (u == null || (!id.isEmpty() && !WebPages.GOODS.containsKey(id))) {
            return "";
        }
        Doc chat = null;
        for (Doc d : data(c.store).docs.values()) {
            if (d.appid.equals("7") && d.goodsId.equals(id) && d.members.contains(u.id_user)) {
                chat = d;
            }
        }
        if (chat == null) {
            chat = newDoc(c.store, "7", id.isEmpty() ? "Mall" : WebPages.GOODS.get(id).name, u.id_user, List.of(u.id_user));
            chat.goodsId = id;
        }
        return WebPages.link(WebPages.appi(c.server.site() + (id.isEmpty() ? "/estores/mall/index" : "/estores/mall/goods?id=" + id), "action", "chat", "docId", chat.docId,
                "msubject", chat.subject), "Customer service");
    }
}
