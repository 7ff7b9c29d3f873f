// Replacement for the app's REST backend: the user's account and profile, other users' public profiles,
// keyword tags and the profile pictures. Written for running and testing the app on this machine.
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ProfileApi {
    /** Adds what another group knows about a shown user (docId of the chat with them, isfriend, images). */
    public interface Relation {
        void add(User viewer, User shown, Map<String, Object> profile, List<String> images);
    }

    /** Set by the friends/chat group; without it a user is no friend and has no chat or pictures. */
    public static final List<Relation> RELATIONS = new ArrayList<>();

    /** The fields setUserAccountProfile.php may change (mobile and email are bound by code, elsewhere). */
    static final String[] EDITABLE = {"publishedname", "statusmessage", "selfdesc", "dob", "gender",
        "livinglocname", "geoloc_id", "geoloc_uuid", "surname", "firstname", "displaylanguage"};

    static void register(StubServer s) {
        s.api("getUserAccountProfile.php", ProfileApi::accountProfile);
        s.api("setUserAccountProfile.php", ProfileApi::setAccountProfile);
        s.api("getUserProfile.php", ProfileApi::profileSections);
        s.api("getOtherUserAccountProfile.php", ProfileApi::otherProfile);
        s.api("tags_get.php", ProfileApi::tagsGet);
        s.api("tags_setObject.php", ProfileApi::tagsSet);
        s.api("setUserProfilePicture_base64.php", ProfileApi::setPicture);
    }

    static Object accountProfile(Call c) {
        User u = c.requireUser();
        Map<String, Object> p = new LinkedHashMap<>();
        p.put("id_user", u.id_user);
        p.put("username", u.username);
        p.put("mobilenum", u.mobilenum);
        p.put("personalemail", u.personalemail);
        for (String f : EDITABLE) {
            p.put(f, field(u, f));
        }
        if (u.geoloc_id.isEmpty()) {
            // no address yet: id 0 asks get_location.php for the standard address, as the cart's link does
            p.put("geoloc_id", "0");
            p.put("geoloc_uuid", "0");
        }
        Map<String, Object> geo = new LinkedHashMap<>();
        geo.put("latitude", u.latitude);
        geo.put("longitude", u.longitude);
        p.put("livinglocgeo", geo);
        p.put("bkgdwfemltableid", u.bkgdwfemltableid);
        p.put("profilePicture", Store.imageUrl(c.server.site(), u.pictureId, 200));
        Map<String, Object> m = Call.ok();
        m.put("profilePicture", p.get("profilePicture"));
        m.put("profile", p);
        return m;
    }

    static String field(User u, String name) {
        try {
            return (String) User.class.getField(name).get(u);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Only the fields sent change; a taken login ID is refused. */
    static Object setAccountProfile(Call c) throws ReflectiveOperationException {
        User u = c.requireUser();
        String name = c.s("username");
        if (name != null) {
            User other = c.store.findUser(name);
            if (name.trim().isEmpty() || (other != null && other != u)) {
                return Call.fail("This ID is taken");
            }
            u.username = name.trim();
        }
        for (String f : EDITABLE) {
            String v = c.s(f);
            if (v != null) {
                User.class.getField(f).set(u, v);
            }
        }
        JsonElement geo = c.body.get("livinglocgeo");
        if (geo != null && geo.isJsonObject()) {
            JsonObject g = geo.getAsJsonObject();
            u.latitude = g.has("latitude") ? g.get("latitude").getAsString() : u.latitude;
            u.longitude = g.has("longitude") ? g.get("longitude").getAsString() : u.longitude;
        }
        return AccountApi.with(Call.ok(), "message", "Saved");
    }

    /** The detailed profile as groups of rows: [{group: [{dname, dspec, value, ptemplatename}, ..., {btnname}]}]. */
    static Object profileSections(Call c) {
        User u = c.requireUser();
        Map<String, Object> basic = new LinkedHashMap<>();
        basic.put("Basic information", List.of(row("Name", u.displayName()), row("ID", u.username),
                row("Sex", u.gender), row("Date of birth", u.dob), row("Region", u.livinglocname), Map.of("btnname", "NONE")));
        Map<String, Object> contact = new LinkedHashMap<>();
        contact.put("Contact", List.of(row("Mobile", u.mobilenum), row("Email", u.personalemail), Map.of("btnname", "NONE")));
        return AccountApi.with(Call.ok(), "profile", List.of(basic, contact));
    }

    /** A row of a section: dspec lists the keys of the row that hold what it shows; a section's last unit only names its button. */
    static Map<String, String> row(String name, String value) {
        Map<String, String> r = new LinkedHashMap<>();
        r.put("dname", name);
        r.put("dspec", "value");
        r.put("value", value);
        r.put("ptemplatename", name);
        return r;
    }

    static Object otherProfile(Call c) {
        User me = c.requireUser();
        User u = c.store.users.get(c.s("userid"));
        if (u == null) {
            return Call.fail("No such user");
        }
        Map<String, Object> p = new LinkedHashMap<>();
        p.put("id_user", u.id_user);
        p.put("username", u.displayName()); // the profile's header shows it
        p.put("publishedname", u.displayName());
        p.put("profilePicture", Store.imageUrl(c.server.site(), u.pictureId, 200));
        p.put("gender", "M".equals(u.gender) ? "1" : u.gender); // this profile reads "1" as male
        p.put("selfdesc", u.selfdesc);
        p.put("statusmessage", u.statusmessage);
        p.put("livinglocname", u.livinglocname);
        p.put("docId", "");
        p.put("isfriend", false);
        List<String> images = new ArrayList<>();
        for (Relation r : RELATIONS) {
            r.add(me, u, p, images);
        }
        Map<String, Object> m = AccountApi.with(Call.ok(), "profile", p);
        m.put("images", images);
        return m;
    }

    /** The object a tag request names: a user, goods, a store or a doc (a merchant post). */
    static String tagObject(Call c) {
        for (String key : new String[] {"userid", "goods_id", "stores_id", "wfformdocid"}) {
            String v = c.s(key);
            if (v != null && !v.isEmpty()) {
                return key + ":" + v;
            }
        }
        return null;
    }

    static Object tagsGet(Call c) {
        c.requireUser();
        String object = tagObject(c);
        if (object == null) {
            return Call.fail("userid, goods_id, stores_id or wfformdocid is needed");
        }
        int limit = c.s("itemsLimit") == null ? Integer.MAX_VALUE : Integer.parseInt(c.s("itemsLimit"));
        List<Map<String, String>> items = new ArrayList<>();
        for (Store.Tag t : c.store.tags) {
            if (t.object.equals(object) && items.size() < limit) {
                Map<String, String> item = new LinkedHashMap<>();
                item.put("keywordtagid", t.keywordtagid);
                item.put("keywordcaption", t.keywordcaption);
                item.put("authoruserid", t.authoruserid);
                items.add(item);
            }
        }
        Map<String, Object> m = AccountApi.with(Call.ok(), "items", items);
        m.put("status", "1");
        m.put("result", 1);
        m.put("itemCount", String.valueOf(items.size()));
        m.put("itemIndexMin", "0");
        m.put("itemIndexMax", String.valueOf(items.size()));
        return m;
    }

    /** Adds the captions in add_keywordcaptions (once each) and removes the tags in remove_keywordtagids. */
    static Object tagsSet(Call c) {
        User u = c.requireUser();
        String object = tagObject(c);
        if (object == null) {
            return Call.fail("userid, goods_id, stores_id or wfformdocid is needed");
        }
        if (c.body.has("remove_keywordtagids")) {
            for (JsonElement id : c.body.getAsJsonArray("remove_keywordtagids")) {
                c.store.tags.removeIf(t -> t.object.equals(object) && t.keywordtagid.equals(id.getAsString()));
            }
        }
        if (c.body.has("add_keywordcaptions")) {
            for (JsonElement e : c.body.getAsJsonArray("add_keywordcaptions")) {
                String caption = e.getAsString().trim();
                if (caption.isEmpty() || c.store.tags.stream()
                        .anyMatch(t -> t.object.equals(object) && t.keywordcaption.equals(caption))) {
                    continue;
                }
                Store.Tag t = new Store.Tag();
                t.keywordtagid = String.valueOf(c.store.next("tag"));
                t.keywordcaption = caption;
                t.authoruserid = u.id_user;
                t.object = object;
                c.store.tags.add(t);
            }
        }
        return AccountApi.with(Call.ok(), "message", "Saved");
    }

    /** setType "backgroundPicture" sets the "Me" page cover, any other the profile picture. */
    static Object setPicture(Call c) {
        User u = c.requireUser();
        String data = c.s("imageData");
        if (data == null || data.isEmpty()) {
            return Call.fail("imageData is empty");
        }
        String name = c.q("fileName") == null ? "" : c.q("fileName").toLowerCase();
        String id = c.store.putImage(name.endsWith(".png") ? "image/png" : "image/jpeg", Base64.getMimeDecoder().decode(data));
        boolean cover = "backgroundPicture".equals(c.q("setType"));
        if (cover) {
            u.bkgdwfemltableid = id;
        } else {
            u.pictureId = id;
        }
        return AccountApi.with(Call.ok(), "url", Store.imageUrl(c.server.site(), id, cover ? 600 : 200));
    }
}
