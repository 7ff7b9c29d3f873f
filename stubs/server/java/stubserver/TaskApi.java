// Replacement for the app's REST backend: docs and their workflow (add, save, confirm, submit,
// read, delete; a submitted doc of the feed app becomes a post), and the assistant's projects from
// stubserver/assist.tsv: notices for the calendar, and the web pages of the shift calendar and of
// a notice. Written for running and testing the app on this machine.
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class TaskApi {
    /** The app id of the news feed's docs, and of the notices. */
    static final String FEED_APP = "5", NOTICE_APP = "11";

    /** A doc: its app, sender, workflow state and token, and the field values saved into it. */
    public static class Doc {
        public String docId, appid, senderid = "", actiontoken, state = "draft", enterdate, last_save_date;
        public Map<String, String> data = new LinkedHashMap<>();

        public String value(String key) {
            return data.getOrDefault(key, "");
        }
    }

    public static class TaskData {
        public Map<String, Doc> docs = new LinkedHashMap<>();
        public boolean seeded;
    }

    /** Projects (id -> title) and scenes ({project, number, name}) of assist.tsv; notices become docs when the data is made. */
    static final Map<String, String> PROJECTS = new LinkedHashMap<>();
    static final List<String[]> SCENES = new ArrayList<>();
    private static final List<String[]> NOTICES = new ArrayList<>();
    /** The departments of the shift calendar: the assistant page's actions. */
    static final String[] KINDS = {"garment", "makeup", "prop"};

    static {
        try (InputStream in = TaskApi.class.getResourceAsStream("assist.tsv")) {
            for (String line : new String(in.readAllBytes(), StandardCharsets.UTF_8).split("\n")) {
                String[] f = line.trim().split("\t");
                if (f[0].equals("project") && f.length == 3) {
                    PROJECTS.put(f[1], f[2]);
                } else if (f[0].equals("notice") && f.length == 9) {
                    NOTICES.add(f);
                } else if (f[0].equals("scene") && f.length == 4) {
                    SCENES.add(f);
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    static void register(StubServer s) {
        s.api("addDoc.php", TaskApi::addDoc);
        s.api("docSaveV2.php", TaskApi::save);
        s.api("docGetConfirm.php", TaskApi::confirm);
        s.api("docSubmit.php", TaskApi::submit);
        s.api("getDocV2.php", TaskApi::getDoc);
        s.api("docDelete.php", TaskApi::delete);
        s.section("assist", TaskApi::assistLinks);
        s.page("estores/assist/notice", TaskApi::noticePage);
        s.page("estores/assist/day", c -> scenesPage(c, false));
        s.page("estores/assist/scenes", c -> scenesPage(c, true));
    }

    /** The docs, with the projects' notices made on first use (dated from today). */
    static TaskData data(Call c) {
        TaskData d = c.store.part(TaskData.class);
        if (!d.seeded) {
            for (String[] f : NOTICES) {
                Doc n = new Doc();
                n.docId = String.valueOf(c.store.next("doc"));
                n.appid = NOTICE_APP;
                n.state = "submitted";
                n.enterdate = n.last_save_date = FeedApi.now();
                n.data.put("project_id", f[1]);
                n.data.put("start_date", LocalDate.now().plusDays(Long.parseLong(f[2])) + " " + f[3] + ":00");
                n.data.put("msubject", f[4]);
                n.data.put("message_body", f[5]);
                n.data.put("loc_locname", f[6]);
                n.data.put("latitude", f[7]);
                n.data.put("longitude", f[8]);
                d.docs.put(n.docId, n);
            }
            d.seeded = true;
        }
        return d;
    }

    /** The user's own doc named docId, or null. */
    static Doc own(Call c, User u, String docId) {
        Doc d = docId == null ? null : data(c).docs.get(docId);
        return d != null && d.senderid.equals(u.id_user) ? d : null;
    }

    /** addDoc.php: a new draft doc of app appid. */
    static Object addDoc(Call c) {
        User u = c.requireUser();
        Doc d = new Doc();
        d.docId = String.valueOf(c.store.next("doc"));
        d.appid = c.s("appid") == null ? FEED_APP : c.s("appid");
        d.senderid = u.id_user;
        d.actiontoken = Store.token(8);
        d.enterdate = d.last_save_date = FeedApi.now();
        data(c).docs.put(d.docId, d);
        Map<String, Object> m = AccountApi.with(Call.ok(), "docId", d.docId);
        m.put("actiontoken", d.actiontoken);
        return m;
    }

    /**
     * docSaveV2.php: stores the fields of data (UserGeoField1 as latitude and longitude) into a draft.
     * A token sent must be the doc's current one; each save gives a new token.
     */
    static Object save(Call c) {
        User u = c.requireUser();
        Doc d = own(c, u, c.s("docId"));
        if (d == null || !d.state.equals("draft")) {
            return Call.fail("No such draft");
        }
        JsonElement e = c.body.get("data");
        JsonObject data = e != null && e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
        String token = FeedApi.text(data, "actiontoken");
        if (!token.isEmpty() && !token.equals(d.actiontoken)) {
            return Call.fail("The draft was saved elsewhere in the meantime");
        }
        for (Map.Entry<String, JsonElement> f : data.entrySet()) {
            if (f.getKey().equals("UserGeoField1") && f.getValue().isJsonObject()) {
                d.data.put("latitude", FeedApi.text(f.getValue().getAsJsonObject(), "latitude"));
                d.data.put("longitude", FeedApi.text(f.getValue().getAsJsonObject(), "longitude"));
            } else if (!f.getKey().equals("actiontoken") && f.getValue().isJsonPrimitive()) {
                d.data.put(f.getKey(), f.getValue().getAsString());
            }
        }
        d.actiontoken = Store.token(8);
        d.last_save_date = FeedApi.now();
        Map<String, Object> other = new LinkedHashMap<>();
        other.put("actionToken", d.actiontoken);
        Map<String, Object> m = AccountApi.with(Call.ok(), "message", "Saved");
        m.put("other", other);
        return m;
    }

    /** docGetConfirm.php: the next workflow step of a draft (submitting it), which the app sends back to docSubmit.php. */
    static Object confirm(Call c) {
        User u = c.requireUser();
        Doc d = own(c, u, c.s("docId"));
        if (d == null || !d.state.equals("draft")) {
            return Call.fail("No such draft");
        }
        Map<String, Object> step = new LinkedHashMap<>();
        step.put("appid", d.appid);
        step.put("formtypeid", d.appid);
        step.put("formdocid", d.docId);
        step.put("wfstateseq", "1");
        step.put("actionid", "submit");
        step.put("senderid", u.id_user);
        step.put("name", "Publish");
        step.put("submitrmk", "");
        step.put("nextworkerid", "");
        step.put("nextstateseq", "2");
        step.put("due_date", "");
        step.put("nextactionname", "Published");
        step.put("nextgroupid", "");
        step.put("actiontoken", d.actiontoken);
        Map<String, Object> m = AccountApi.with(Call.ok(), "submitData", step);
        m.put("submitBtnText", "Publish");
        m.put("cancelBtnText", "Cancel");
        m.put("description", "Publish " + d.value("msubject"));
        m.put("nextUserName", "");
        return m;
    }

    /** docSubmit.php: carries out the confirmed step; a doc of the feed app is published as a post. */
    static Object submit(Call c) {
        User u = c.requireUser();
        Doc d = own(c, u, c.s("formdocid"));
        if (d == null || !d.state.equals("draft")) {
            return Call.fail("No such draft");
        }
        if (!String.valueOf(c.s("actiontoken")).equals(d.actiontoken) || !"submit".equals(c.s("actionid"))) {
            return Call.fail("The draft was changed; confirm it again");
        }
        d.state = "submitted";
        d.actiontoken = Store.token(8);
        if (d.appid.equals(FEED_APP)) {
            FeedApi.publish(c, d);
        }
        return AccountApi.with(Call.ok(), "message", "Published");
    }

    /** getDocV2.php: a doc's values, for its sender, or for anyone once submitted. */
    static Object getDoc(Call c) {
        User u = c.requireUser();
        Doc d = data(c).docs.get(String.valueOf(c.s("docId")));
        if (d == null || !(d.senderid.equals(u.id_user) || d.state.equals("submitted"))) {
            return Call.fail("No such doc");
        }
        Map<String, Object> doc = new LinkedHashMap<>();
        for (String key : new String[] {"msubject", "message_body", "start_date", "end_date", "workerid",
                "percentcomplete", "UserIntField3"}) {
            doc.put(key, d.value(key));
        }
        doc.put("senderid", d.senderid);
        doc.put("last_save_date", d.last_save_date);
        Map<String, Object> m = AccountApi.with(Call.ok(), "doc", doc);
        m.put("actiontoken", d.senderid.equals(u.id_user) ? d.actiontoken : "");
        return m;
    }

    /** docDelete.php: the sender deletes a doc, and the post it became. */
    static Object delete(Call c) {
        User u = c.requireUser();
        Doc d = own(c, u, c.s("docId"));
        if (d == null) {
            return Call.fail("Only the sender can delete it");
        }
        data(c).docs.remove(d.docId);
        FeedApi.delete(c, d.docId);
        return AccountApi.with(Call.ok(), "message", "Deleted");
    }

    static String noticeUrl(Call c, Doc n) {
        return c.server.site() + "/estores/Assist/notice/" + n.docId;
    }

    /** A notice as the calendar lists it (calendarbean.ListResult.Item). */
    static Map<String, Object> noticeItem(Call c, Doc n) {
        Map<String, Object> point = new LinkedHashMap<>();
        point.put("latitude", n.value("latitude").isEmpty() ? null : n.value("latitude"));
        point.put("longitude", n.value("longitude").isEmpty() ? null : n.value("longitude"));
        Map<String, Object> geo = new LinkedHashMap<>();
        geo.put("geoloc_name", n.value("loc_locname"));
        geo.put("locgeo_google", point);
        geo.put("locgeo_baidu", point);
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("docId", n.docId);
        m.put("appid", n.appid);
        m.put("appname", "Notices");
        m.put("subject", n.value("msubject"));
        m.put("start_date", n.value("start_date"));
        m.put("message_body", n.value("message_body"));
        m.put("contentHtml", n.value("msubject"));
        m.put("id_user", n.senderid);
        m.put("username", PROJECTS.getOrDefault(n.value("project_id"), ""));
        m.put("icon", Store.imageUrl(c.server.site(), "0", 200));
        m.put("app_icon", Store.imageUrl(c.server.site(), "0", 200));
        m.put("UserVarcharField1", URLEncoder.encode(noticeUrl(c, n), StandardCharsets.UTF_8));
        m.put("lastChatTime", n.last_save_date);
        m.put("lastChatMessage", "");
        m.put("bubbleText", "0");
        m.put("isSeen", true);
        m.put("geo", geo);
        return m;
    }

    /** The notice doc of a docId, or null (for the chat group: a notice's chat header, getNoticeChatForum.php). */
    public static Map<String, Object> notice(Call c, String docId) {
        Doc n = docId == null ? null : data(c).docs.get(docId);
        return n != null && n.appid.equals(NOTICE_APP) ? noticeItem(c, n) : null;
    }

    /** getNoticeChatList.php: the notices of app appid (of project project_id when sent), by start date. */
    static Object notices(Call c) {
        c.requireUser();
        String project = c.s("project_id");
        List<Doc> list = new ArrayList<>();
        for (Doc n : data(c).docs.values()) {
            if (n.appid.equals(String.valueOf(c.s("appid"))) && n.state.equals("submitted")
                    && (project == null || project.isEmpty() || project.equals(n.value("project_id")))) {
                list.add(n);
            }
        }
        list.sort((a, b) -> a.value("start_date").compareTo(b.value("start_date")));
        List<Object> items = new ArrayList<>();
        for (Doc n : list) {
            items.add(noticeItem(c, n));
        }
        Map<String, Object> other = new LinkedHashMap<>();
        other.put("list", items);
        Map<String, Object> m = AccountApi.with(Call.ok(), "other", other);
        m.put("itemCount", String.valueOf(items.size()));
        return m;
    }

    static String assistUrl(Call c) {
        return c.server.site() + "/estores/assist/";
    }

    /** The assistant page's links: each project's notice and shift calendars, and the user's albums. */
    static String assistLinks(Call c) {
        StringBuilder b = new StringBuilder();
        for (Map.Entry<String, String> p : PROJECTS.entrySet()) {
            b.append("<h2>").append(WebPages.esc(p.getValue())).append("</h2>");
            b.append(WebPages.link(WebPages.appi(assistUrl(c), "action", "calendarDn", "project_id", p.getKey(),
                    "title", p.getValue()), "Notice calendar"));
            for (String kind : KINDS) {
                String pages = "/estores/Assist/%s/" + p.getKey() + "/" + kind;
                b.append(WebPages.link(WebPages.appi(assistUrl(c), "action", kind, "project_id", p.getKey(),
                        "title", p.getValue(), "urldn", c.server.site() + String.format(pages, "day"),
                        "urlsp", c.server.site() + String.format(pages, "scenes")), "Shifts: " + kind));
            }
        }
        User u = c.user();
        if (u != null) {
            b.append("<h2>My albums</h2>");
            for (CollectApi.Album a : CollectApi.data(c.store).albums.values()) {
                if (a.creatoruserid == CollectApi.uid(u)) {
                    String id = String.valueOf(a.collect_id);
                    String name = (a.col_subject.isEmpty() ? "Album " + id : a.col_subject) + " (" + a.elems.size() + ")";
                    b.append(WebPages.link(WebPages.appi(assistUrl(c), "action", "collect", "mode", "edit", "collect_id", id), name));
                    b.append(WebPages.link(WebPages.appi(assistUrl(c), "action", "collect", "mode", "upload", "collect_id", id),
                            "Add photos to " + name));
                }
            }
        }
        return b.toString();
    }

    /** The last parts of the request path, e.g. {project, kind} of /estores/Assist/day/1/garment. */
    static String[] tail(Call c, int n) {
        String[] parts = c.exchange.getRequestURI().getPath().split("/");
        String[] t = new String[n];
        for (int i = 0; i < n; i++) {
            t[i] = parts.length > n + i ? parts[parts.length - n + i] : "";
        }
        return t;
    }

    /** A notice's web page (the notice calendar's note link). */
    static Object noticePage(Call c) {
        Doc n = data(c).docs.get(tail(c, 1)[0]);
        if (n == null || !n.appid.equals(NOTICE_APP)) {
            return null;
        }
        return WebPages.page(n.value("msubject"), "<p>" + WebPages.esc(n.value("start_date")) + "</p><p>"
                + WebPages.esc(n.value("loc_locname")) + "</p><p>" + WebPages.esc(n.value("message_body")) + "</p>");
    }

    /**
     * The shift pages of a project and department: the day page (urldn) links each scene's album of the
     * user; the scenes page (urlsp) also shows its photos, which open the picture pager. showlist()
     * (called by the app on return from an album) reloads the page.
     */
    static Object scenesPage(Call c, boolean photos) {
        String[] t = tail(c, 2);
        String title = PROJECTS.get(t[0]);
        if (title == null || !List.of(KINDS).contains(t[1])) {
            return null;
        }
        User u = c.user();
        if (u == null) {
            return WebPages.login(c);
        }
        StringBuilder b = new StringBuilder("<script>function showlist(id){location.reload();}</script>");
        for (String[] s : SCENES) {
            if (!s[1].equals(t[0])) {
                continue;
            }
            String name = "Scene " + s[2] + ": " + s[3] + " (" + t[1] + ")";
            CollectApi.Album a = CollectApi.albumFor(c, u, "scene:" + t[0] + ":" + s[2] + ":" + t[1], name);
            String here = c.server.site() + c.exchange.getRequestURI().getPath();
            b.append(WebPages.link(WebPages.appi(here, "action", "collect", "mode", "edit",
                    "collect_id", String.valueOf(a.collect_id)), name + ", " + a.elems.size() + " photos"));
            if (photos) {
                List<CollectApi.Elem> elems = CollectApi.sorted(a);
                for (int i = 0; i < elems.size(); i++) {
                    b.append("<img width=\"80\" src=\"").append(Store.imageUrl(c.server.site(),
                            String.valueOf(elems.get(i).wfemltableid), 200).replace("&", "&amp;"))
                            .append("\" onclick=\"window.showImage.gotoaPictureManager('").append(a.collect_id)
                            .append("','").append(i).append("')\">");
                }
            }
        }
        return WebPages.page(title + " " + t[1], b.toString());
    }
}
