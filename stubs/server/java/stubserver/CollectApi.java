// Replacement for the app's REST backend: collections (photo albums) and their photos, which the
// app uploads as base64 and the server serves back by URL. Written for running and testing the app
// on this machine.
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.ByteArrayInputStream;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import javax.imageio.ImageIO;

public class CollectApi {
    /** Status codes the album screens act on. */
    static final int DONE = 0, NOT_FOUND = 8, NOT_CREATOR = 43, COVER_SET = 44, FAILED = -1;

    /** A photo of an album; wfemltableid is its image id in the store. */
    public static class Elem {
        public int id, collect_id, sortorder, creatoruserid, wfemltableid, deleted, wfsize, picwidth, picheight;
        public String subject = "", messagebody = "", geoname = "", enterdate, wffilename = "", wfextension = "";
    }

    /** An album; wfemltableid is the image id of its cover (0: none). */
    public static class Album {
        public int collect_id, creatoruserid, wfemltableid;
        public String col_subject = "", col_body = "", geoname = "", enterdate;
        /** What the album is for when the server made it (e.g. a scene of a project), or "". */
        public String key = "";
        public List<Elem> elems = new ArrayList<>();
    }

    public static class CollectData {
        public Map<String, Album> albums = new LinkedHashMap<>();
    }

    static void register(StubServer s) {
        s.api("addCollection.php", CollectApi::add);
        s.api("setCollection.php", CollectApi::set);
        s.api("getCollect.php", CollectApi::get);
        s.api("deleteCollectElem.php", CollectApi::deleteElem);
        s.api("setCollectElem.php", CollectApi::setElem);
        s.page("site/public/img", WebPages::image);
    }

    static CollectData data(Store store) {
        return store.part(CollectData.class);
    }

    static Album album(Call c, String id) {
        return id == null ? null : data(c.store).albums.get(id.trim());
    }

    static int uid(User u) {
        return Integer.parseInt(u.id_user);
    }

    static Map<String, Object> status(Map<String, Object> m, int status) {
        m.put("status", status);
        return m;
    }

    static Album create(Store store, int creator, String subject, String key) {
        Album a = new Album();
        a.collect_id = store.next("collect");
        a.creatoruserid = creator;
        a.col_subject = subject;
        a.key = key;
        a.enterdate = FeedApi.now();
        data(store).albums.put(String.valueOf(a.collect_id), a);
        return a;
    }

    /** An album of a merchant's promotion, with the placeholder picture as its one photo. */
    static String seedAlbum(Store store, String subject) {
        Album a = create(store, 0, subject, "promotion");
        Elem e = new Elem();
        e.id = store.next("collectelem");
        e.collect_id = a.collect_id;
        e.sortorder = 1;
        e.picwidth = e.picheight = 64;
        e.enterdate = a.enterdate;
        e.wffilename = "images.png";
        e.wfextension = "png";
        a.elems.add(e);
        return String.valueOf(a.collect_id);
    }

    /** The user's album for a key (e.g. a scene of a project), made on first use. */
    static Album albumFor(Call c, User u, String key, String subject) {
        for (Album a : data(c.store).albums.values()) {
            if (a.key.equals(key) && a.creatoruserid == uid(u)) {
                return a;
            }
        }
        return create(c.store, uid(u), subject, key);
    }

    /** addCollection.php: a new empty album of the user. */
    static Object add(Call c) {
        Album a = create(c.store, uid(c.requireUser()), "", "");
        Map<String, Object> m = AccountApi.with(Call.ok(), "collect_id", String.valueOf(a.collect_id));
        m.put("collection_id", String.valueOf(a.collect_id));
        return m;
    }

    /** The URL of a stored image under the domain (wfeml_url and the feed's elems url: "...?id=N"). */
    static String url(Call c, int imageId) {
        return c.server.domain() + "/img?id=" + imageId;
    }

    static List<Elem> sorted(Album a) {
        List<Elem> list = new ArrayList<>(a.elems);
        list.sort(Comparator.comparingInt((Elem e) -> e.sortorder).thenComparingInt(e -> e.id));
        return list;
    }

    /** A photo as the album screens read it (collect.bean.Element: ids and sizes are numbers). */
    static JsonObject elemJson(Call c, Elem e) {
        JsonObject o = StubServer.GSON.toJsonTree(e).getAsJsonObject();
        o.addProperty("wfeml_url", url(c, e.wfemltableid));
        return o;
    }

    static List<Object> elemsJson(Call c, Album a) {
        List<Object> list = new ArrayList<>();
        for (Elem e : sorted(a)) {
            list.add(elemJson(c, e));
        }
        return list;
    }

    static Map<String, Object> albumMap(Call c, Album a) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("collect_id", a.collect_id);
        m.put("col_subject", a.col_subject);
        m.put("col_body", a.col_body);
        m.put("to_ref_url", "");
        m.put("creatoruserid", a.creatoruserid);
        m.put("enterdate", a.enterdate);
        m.put("wfemltableid", a.wfemltableid);
        m.put("url", url(c, a.wfemltableid));
        m.put("wfeml_url", url(c, a.wfemltableid));
        return m;
    }

    /** getCollect.php: an album and its photos in their order. */
    static Object get(Call c) {
        c.requireUser();
        Album a = album(c, c.s("collect_id"));
        if (a == null) {
            return status(Call.fail("This album does not exist"), NOT_FOUND);
        }
        Map<String, Object> item = albumMap(c, a);
        item.put("elems", elemsJson(c, a));
        return status(AccountApi.with(Call.ok(), "item", item), DONE);
    }

    /** The album named by the request if the user made it, else the refusal (status 8 or 43). */
    static Object editable(Call c, Album a, User u) {
        if (a == null) {
            return status(Call.fail("This album does not exist"), NOT_FOUND);
        }
        if (a.creatoruserid != uid(u)) {
            return status(Call.fail("Only the album's creator can change it"), NOT_CREATOR);
        }
        return a;
    }

    static Elem elem(Album a, String id) {
        for (Elem e : a.elems) {
            if (String.valueOf(e.id).equals(id)) {
                return e;
            }
        }
        return null;
    }

    /** setCollection.php: sets the cover (item.wfemltableid, a photo of the album) and the texts sent non-empty. */
    static Object set(Call c) {
        User u = c.requireUser();
        Object r = editable(c, album(c, c.s("collect_id")), u);
        if (!(r instanceof Album)) {
            return r;
        }
        Album a = (Album) r;
        JsonElement e = c.body.get("item");
        JsonObject item = e != null && e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
        int cover = FeedApi.number(FeedApi.text(item, "wfemltableid"), 0);
        if (cover != 0) {
            boolean found = false;
            for (Elem x : a.elems) {
                found |= x.wfemltableid == cover;
            }
            if (!found) {
                return status(Call.fail("The picture is not in this album"), FAILED);
            }
            a.wfemltableid = cover;
        }
        for (String key : new String[] {"col_subject", "col_body", "geoname"}) {
            String v = FeedApi.text(item, key);
            if (!v.isEmpty()) {
                a.col_subject = key.equals("col_subject") ? v : a.col_subject;
                a.col_body = key.equals("col_body") ? v : a.col_body;
                a.geoname = key.equals("geoname") ? v : a.geoname;
            }
        }
        Map<String, Object> out = albumMap(c, a);
        out.put("wfcollectelems", elemsJson(c, a));
        return status(AccountApi.with(AccountApi.with(Call.ok(), "message", "Cover set"), "item", out), COVER_SET);
    }

    /** deleteCollectElem.php: removes a photo; a removed cover passes to the first photo left. */
    static Object deleteElem(Call c) {
        User u = c.requireUser();
        Object r = editable(c, album(c, c.s("collect_id")), u);
        if (!(r instanceof Album)) {
            return r;
        }
        Album a = (Album) r;
        Elem e = elem(a, c.s("wfcollectelem_id"));
        if (e == null) {
            return status(Call.fail("The picture is not in this album"), NOT_FOUND);
        }
        a.elems.remove(e);
        if (a.wfemltableid == e.wfemltableid) {
            a.wfemltableid = a.elems.isEmpty() ? 0 : sorted(a).get(0).wfemltableid;
        }
        return status(AccountApi.with(Call.ok(), "message", "Deleted"), DONE);
    }

    /** setCollectElem.php: the caption (item.subject) of a photo. */
    static Object setElem(Call c) {
        User u = c.requireUser();
        String id = c.s("wfcollectelem_id");
        for (Album a : data(c.store).albums.values()) {
            Elem e = elem(a, id);
            if (e != null) {
                Object r = editable(c, a, u);
                if (!(r instanceof Album)) {
                    return r;
                }
                JsonElement item = c.body.get("item");
                e.subject = item != null && item.isJsonObject() ? FeedApi.text(item.getAsJsonObject(), "subject") : "";
                return status(AccountApi.with(Call.ok(), "message", "Saved"), DONE);
            }
        }
        return status(Call.fail("No such picture"), NOT_FOUND);
    }

    /**
     * addComment_base64.php with type=collect: a photo (body imageData, query fileName) added to album
     * collectId at sortorder, or, with wfcollectelem_id, put in place of that photo. Answers the photo as elems.
     */
    static Object upload(Call c) {
        User u = c.requireUser();
        Object r = editable(c, album(c, c.q("collectId")), u);
        if (!(r instanceof Album)) {
            return r;
        }
        Album a = (Album) r;
        String data = c.s("imageData");
        if (data == null || data.isEmpty()) {
            return status(Call.fail("imageData is empty"), FAILED);
        }
        byte[] bytes = Base64.getMimeDecoder().decode(data);
        String fileName = c.q("fileName") == null ? "images.jpeg" : c.q("fileName");
        int imageId = Integer.parseInt(c.store.putImage(FeedApi.mime(fileName), bytes));
        String replace = c.q("wfcollectelem_id");
        Elem e;
        if (replace != null && !replace.isEmpty()) {
            e = elem(a, replace);
            if (e == null) {
                return status(Call.fail("The picture is not in this album"), NOT_FOUND);
            }
            if (a.wfemltableid == e.wfemltableid) {
                a.wfemltableid = imageId;
            }
        } else {
            e = new Elem();
            e.id = c.store.next("collectelem");
            e.collect_id = a.collect_id;
            e.sortorder = FeedApi.number(c.q("sortorder"), a.elems.size() + 1);
            e.creatoruserid = uid(u);
            e.enterdate = FeedApi.now();
            a.elems.add(e);
            if (a.wfemltableid == 0) {
                a.wfemltableid = imageId;
            }
        }
        e.wfemltableid = imageId;
        e.wffilename = fileName;
        e.wfextension = fileName.contains(".") ? fileName.substring(fileName.lastIndexOf('.') + 1) : "";
        e.wfsize = bytes.length;
        try {
            BufferedImage img = ImageIO.read(new ByteArrayInputStream(bytes));
            e.picwidth = img == null ? 0 : img.getWidth();
            e.picheight = img == null ? 0 : img.getHeight();
        } catch (java.io.IOException ex) {
            e.picwidth = e.picheight = 0;
        }
        List<Object> elems = new ArrayList<>();
        elems.add(elemJson(c, e));
        Map<String, Object> m = AccountApi.with(Call.ok(), "elems", elems);
        m.put("errorCode", "0");
        m.put("result", 1);
        return status(m, DONE);
    }

    /** An album as a feed item carries it (feed.collections[]): strings, but picwidth and picheight are numbers. */
    static Map<String, Object> feedCollection(Call c, String collectId) {
        Album a = album(c, collectId);
        if (a == null) {
            return null;
        }
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("collect_id", String.valueOf(a.collect_id));
        m.put("col_subject", a.col_subject);
        m.put("col_body", a.col_body);
        m.put("to_ref_url", "");
        m.put("enterdate", a.enterdate);
        m.put("creatoruserid", String.valueOf(a.creatoruserid));
        m.put("wfemltableid", String.valueOf(a.wfemltableid));
        List<Object> elems = new ArrayList<>();
        for (Elem e : sorted(a)) {
            Map<String, Object> x = new LinkedHashMap<>();
            for (Map.Entry<String, JsonElement> f : StubServer.GSON.toJsonTree(e).getAsJsonObject().entrySet()) {
                x.put(f.getKey(), f.getValue().getAsString());
            }
            x.put("url", url(c, e.wfemltableid));
            x.put("picwidth", e.picwidth);
            x.put("picheight", e.picheight);
            elems.add(x);
        }
        m.put("elems", elems);
        return m;
    }
}
