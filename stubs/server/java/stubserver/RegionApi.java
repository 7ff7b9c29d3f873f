// Replacement for the app's REST backend: the region table (stubserver/regions.tsv) and the users'
// addresses. Written for running and testing the app on this machine.
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class RegionApi {
    /** A row of the region table; adcode is the map's district code ("" above districts). */
    public static class Region {
        public String region_id, parent_id, region_type, region_name, adcode;
    }

    /** An address of a user: the form's fields by their JSON names, and its point ("" when unknown). */
    public static class Address {
        public String geoloc_id, uuid, userid, longitude = "", latitude = "";
        public Map<String, String> fields = new LinkedHashMap<>();
    }

    public static class AddressData {
        public Map<String, Address> addresses = new LinkedHashMap<>();
    }

    /** The fields of an address that the app sends and reads. */
    static final String[] FIELDS = {"contact_name", "m_countrycode", "m_number", "zip_code", "country_id",
        "province_id", "city_id", "district_id", "street_name", "block", "storylevel", "room_no", "rmk", "e_mail",
        "l_countrycode", "l_areacode", "l_number", "l_ext", "locfullname", "ismanual", "isGPS", "isEnglishstyle",
        "isusefuladdress", "is_google"};

    public static final Map<String, Region> REGIONS = new LinkedHashMap<>();

    static {
        try (InputStream in = RegionApi.class.getResourceAsStream("regions.tsv")) {
            for (String line : new String(in.readAllBytes(), StandardCharsets.UTF_8).split("\n")) {
                String[] f = line.split("\t", -1);
                if (!line.startsWith("#") && f.length == 5) {
                    Region r = new Region();
                    r.region_id = f[0];
                    r.parent_id = f[1];
                    r.region_type = f[2];
                    r.region_name = f[3];
                    r.adcode = f[4].trim();
                    REGIONS.put(r.region_id, r);
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    static void register(StubServer s) {
        s.api("get_next_region.php", RegionApi::nextRegion);
        s.api("get_inverse_geo.php", RegionApi::inverseGeo);
        s.api("get_location.php", RegionApi::getAddress);
        s.api("set_std_loc.php", RegionApi::setAddress);
    }

    static Map<String, Object> regionMap(Region r) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("region_id", r.region_id);
        m.put("parent_id", r.parent_id);
        m.put("region_name", r.region_name);
        m.put("region_type", r.region_type);
        return m;
    }

    /** get_next_region.php: by region_type the regions of that type (a list); by region_id the region and its children. */
    static Object nextRegion(Call c) {
        c.requireUser();
        String type = c.s("region_type");
        List<Object> list = new ArrayList<>();
        if (type != null && !type.isEmpty()) {
            for (Region r : REGIONS.values()) {
                if (r.region_type.equals(type)) {
                    list.add(regionMap(r));
                }
            }
            return AccountApi.with(Call.ok(), "item", list);
        }
        Region region = REGIONS.get(String.valueOf(c.s("region_id")));
        if (region == null) {
            return Call.fail("No such region");
        }
        for (Region r : REGIONS.values()) {
            if (r.parent_id.equals(region.region_id)) {
                list.add(regionMap(r));
            }
        }
        Map<String, Object> m = AccountApi.with(Call.ok(), "item", regionMap(region));
        m.put("child_items", list);
        return m;
    }

    /** The region and its parents, nearest first. */
    static List<Region> chain(Region r) {
        List<Region> list = new ArrayList<>();
        for (Region x = r; x != null; x = REGIONS.get(x.parent_id)) {
            list.add(x);
        }
        return list;
    }

    /** get_inverse_geo.php: the district of a map district code, its full name and its parents' ids [city, province, country]. */
    static Object inverseGeo(Call c) {
        c.requireUser();
        List<Object> items = new ArrayList<>();
        for (Region r : REGIONS.values()) {
            if (!r.adcode.isEmpty() && r.adcode.equals(c.s("adcode"))) {
                List<Region> chain = chain(r);
                StringBuilder name = new StringBuilder();
                int[] parents = new int[chain.size() - 1];
                for (int i = chain.size() - 1; i >= 0; i--) {
                    name.append(chain.get(i).region_name);
                    if (i > 0) {
                        parents[i - 1] = Integer.parseInt(chain.get(i).region_id);
                    }
                }
                Map<String, Object> m = regionMap(r);
                m.put("adcode", r.adcode);
                m.put("region_full_name", name.toString());
                m.put("region_parent_ids", parents);
                items.add(m);
            }
        }
        return AccountApi.with(items.isEmpty() ? Call.fail("Unknown district code") : Call.ok(), "item", items);
    }

    static AddressData data(Call c) {
        return c.store.part(AddressData.class);
    }

    static String regionName(String id) {
        Region r = id == null ? null : REGIONS.get(id);
        return r == null ? "" : r.region_name;
    }

    /** An address as the form reads it: every field ("" when unset), the region names, and the point when known. */
    static Map<String, Object> addressMap(Address a) {
        Map<String, Object> m = new LinkedHashMap<>();
        if (a.geoloc_id != null) {
            m.put("geoloc_id", a.geoloc_id);
            m.put("uuid", a.uuid);
        }
        for (String f : FIELDS) {
            m.put(f, a.fields.getOrDefault(f, ""));
        }
        m.put("countryname", regionName(a.fields.get("country_id")));
        m.put("provincename", regionName(a.fields.get("province_id")));
        m.put("cityname", regionName(a.fields.get("city_id")));
        m.put("districtname", regionName(a.fields.get("district_id")));
        if (!a.longitude.isEmpty()) {
            Map<String, Object> point = new LinkedHashMap<>();
            point.put("longitude", a.longitude);
            point.put("latitude", a.latitude);
            m.put("locgeo_baidu", point);
            m.put("locgeo_google", point);
        }
        return m;
    }

    /** The user's address by id (and uuid when given), or null. */
    static Address find(Call c, User u, String id, String uuid) {
        Address a = id == null ? null : data(c).addresses.get(id);
        boolean sameUuid = uuid == null || uuid.isEmpty() || a != null && uuid.equals(a.uuid);
        return a != null && a.userid.equals(u.id_user) && sameUuid ? a : null;
    }

    /** get_location.php: the address geoloc_id, or with 0 the user's standard address; a blank form when there is none. */
    static Object getAddress(Call c) {
        User u = c.requireUser();
        String id = c.s("geoloc_id");
        Address a = id == null || id.equals("0") ? find(c, u, u.geoloc_id, u.geoloc_uuid) : find(c, u, id, c.s("uuid"));
        return AccountApi.with(Call.ok(), "item", addressMap(a != null ? a : new Address()));
    }

    /**
     * set_std_loc.php: saves the fields sent (absent ones stay), the point xy "longitude latitude" (anything
     * else clears it), and makes the address the user's standard one. No geoloc_id: a new address.
     */
    static Object setAddress(Call c) {
        User u = c.requireUser();
        String id = c.s("geoloc_id");
        Address a;
        if (id == null || id.isEmpty()) {
            a = new Address();
            a.geoloc_id = String.valueOf(c.store.next("geoloc"));
            a.uuid = Store.token(8);
            a.userid = u.id_user;
            data(c).addresses.put(a.geoloc_id, a);
        } else {
            a = find(c, u, id, c.s("uuid"));
            if (a == null) {
                return Call.fail("No such address");
            }
        }
        JsonElement e = c.body.get("item");
        JsonObject item = e != null && e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
        for (String f : FIELDS) {
            if (item.has(f) && !item.get(f).isJsonNull()) {
                a.fields.put(f, item.get(f).getAsString());
            }
        }
        if (c.body.has("xy")) {
            String[] xy = String.valueOf(c.s("xy")).trim().split("\\s+");
            try {
                Double.parseDouble(xy[0]);
                Double.parseDouble(xy[1]);
                a.longitude = xy[0];
                a.latitude = xy[1];
            } catch (RuntimeException ex) {
                a.longitude = a.latitude = "";
            }
        }
        u.geoloc_id = a.geoloc_id;
        u.geoloc_uuid = a.uuid;
        Map<String, Object> m = AccountApi.with(Call.ok(), "msg", "Saved");
        m.put("message", "Saved");
        m.put("item", addressMap(a));
        return m;
    }
}
