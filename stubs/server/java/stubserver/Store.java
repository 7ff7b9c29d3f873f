// Replacement for the app's REST backend: the data it keeps (in memory, or in a JSON file). Written for
// running and testing the app on this machine.
package stubserver;

import com.google.gson.JsonElement;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.ToIntFunction;

/**
 * Users, sessions, verification codes, images and tags, plus one "part" per endpoint group for its own
 * data ({@link #part(Class)}). With a file, everything is written back after each request.
 */
public class Store {
    /** A verification code that the server would have sent by SMS or mail. */
    public static class Code {
        public String id, purpose, method, target, code, userId, country;
    }

    /** An uploaded or generated image, served under /estores/Store/public/img. */
    public static class Image {
        public String mime;
        public byte[] data;
    }

    /** A keyword tag on a user ("user:ID"), a doc ("doc:ID"), goods or a store. */
    public static class Tag {
        public String keywordtagid, keywordcaption, authoruserid, object;
    }

    public final Map<String, User> users = new LinkedHashMap<>();
    /** session id -> id_user */
    public final Map<String, String> sessions = new HashMap<>();
    public final List<Code> codes = new ArrayList<>();
    public final Map<String, Image> images = new HashMap<>();
    public final List<Tag> tags = new ArrayList<>();
    /** What the app reported through logInfo.php, as sent. */
    public final List<JsonElement> logs = new ArrayList<>();
    private final Map<String, Integer> sequences = new HashMap<>();
    private final Map<String, JsonElement> savedParts = new HashMap<>();
    private transient Map<String, Object> parts = new HashMap<>();
    private transient Map<String, ToIntFunction<User>> counters = new LinkedHashMap<>();
    private transient Path file;
    private static final SecureRandom RANDOM = new SecureRandom();

    /** The next number of a sequence ("user", "image", "code", or a group's own), starting at 1. */
    public int next(String sequence) {
        return sequences.merge(sequence, 1, Integer::sum);
    }

    /** A random hex token (session ids, passwords). */
    public static String token(int bytes) {
        byte[] b = new byte[bytes];
        RANDOM.nextBytes(b);
        StringBuilder s = new StringBuilder();
        for (byte x : b) {
            s.append(String.format("%02x", x));
        }
        return s.toString();
    }

    public String openSession(User u) {
        String id = token(13);
        sessions.put(id, u.id_user);
        return id;
    }

    /** The user whose login name, mobile number or email is the given one, or null. */
    public User findUser(String name) {
        if (name == null || name.isEmpty()) {
            return null;
        }
        for (User u : users.values()) {
            if (name.equals(u.username) || name.equals(u.mobilenum) || name.equalsIgnoreCase(u.personalemail)) {
                return u;
            }
        }
        return null;
    }

    /** Makes a 6-digit code for target and "sends" it: the server has no gateway, so it prints it. */
    public Code issueCode(String purpose, String method, String target, String userId) {
        Code c = new Code();
        c.id = String.valueOf(next("code"));
        c.purpose = purpose;
        c.method = method;
        c.target = target;
        c.userId = userId;
        c.code = String.format("%06d", RANDOM.nextInt(1000000));
        codes.add(c);
        System.out.println("[stub-server] " + purpose + " code for " + target + ": " + c.code + " (id " + c.id + ")");
        return c;
    }

    /** Takes (uses up) the code for purpose and target; by id when the app sent one. Null when it doesn't match. */
    public Code takeCode(String purpose, String id, String target, String code) {
        for (int i = codes.size() - 1; i >= 0; i--) {
            Code c = codes.get(i);
            boolean same = id != null && !id.isEmpty() ? c.id.equals(id) : c.target.equalsIgnoreCase(String.valueOf(target));
            if (same && c.purpose.equals(purpose)) {
                if (!c.code.equals(code) || !c.target.equalsIgnoreCase(String.valueOf(target))) {
                    return null;
                }
                codes.remove(i);
                return c;
            }
        }
        return null;
    }

    /** The last code printed for a mobile number or email (for tests, in place of reading the console). */
    public String lastCode(String target) {
        for (int i = codes.size() - 1; i >= 0; i--) {
            if (codes.get(i).target.equalsIgnoreCase(target)) {
                return codes.get(i).code;
            }
        }
        return null;
    }

    public String putImage(String mime, byte[] data) {
        Image im = new Image();
        im.mime = mime;
        im.data = data;
        String id = String.valueOf(next("image"));
        images.put(id, im);
        return id;
    }

    /** The URL of an image in the form the app's callers cut and rebuild ("...?id=N&width=..."). */
    public static String imageUrl(String site, String id, int size) {
        return site + "/estores/Store/public/img?id=" + id + "&width=" + size + "&height=" + size + "&type=3";
    }

    /** The data of an endpoint group, created on first use (or read back from the file). */
    public synchronized <T> T part(Class<T> type) {
        Object p = parts.get(type.getName());
        if (p == null) {
            JsonElement saved = savedParts.get(type.getName());
            try {
                p = saved != null ? StubServer.GSON.fromJson(saved, type) : type.getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
            parts.put(type.getName(), p);
        }
        return type.cast(p);
    }

    /** Registers how one key of get_all_unread_unseen_count.php is counted for a user. */
    public void counter(String key, ToIntFunction<User> count) {
        counters.put(key, count);
    }

    public int count(String key, User u) {
        ToIntFunction<User> f = counters.get(key);
        return f == null ? 0 : f.applyAsInt(u);
    }

    /** Reads a store saved by {@link #save()}; a missing file gives an empty store that saves there. */
    public static Store load(Path file) throws IOException {
        Store s = Files.exists(file)
                ? StubServer.GSON.fromJson(new String(Files.readAllBytes(file), StandardCharsets.UTF_8), Store.class)
                : new Store();
        s.parts = new HashMap<>();
        s.counters = new LinkedHashMap<>();
        s.file = file;
        return s;
    }

    /** Writes the store to its file, if it has one. */
    public void save() throws IOException {
        if (file == null) {
            return;
        }
        for (Map.Entry<String, Object> e : parts.entrySet()) {
            savedParts.put(e.getKey(), StubServer.GSON.toJsonTree(e.getValue()));
        }
        Files.write(file, StubServer.GSON.toJson(this).getBytes(StandardCharsets.UTF_8));
    }
}
