// Replacement for the app's REST backend: sign-in, registration by code, passwords, sessions, and the
// shell's calls (page URLs, unread counts, device log, version check). Written for running and testing
// the app on this machine.
package stubserver;

import java.util.LinkedHashMap;
import java.util.Map;

public class AccountApi {
    /** What the app compares to detect a taken number or email (RegisterActivity, EmailRegisterActivity). */
    static final String MOBILE_TAKEN = "此号码已被登记", EMAIL_TAKEN = "此邮箱已被登记";

    static void register(StubServer s) {
        s.api("login.php", AccountApi::login);
        s.api("user_register.php", c -> sendCode(c, "register"));
        s.api("user_verify.php", AccountApi::registerUser);
        s.api("user_forgetPassword.php", c -> sendCode(c, "login"));
        s.api("user_forgetPassword_verify.php", AccountApi::codeLogin);
        s.api("isSetPassword.php", c -> with(Call.ok(), "isSetPassword", c.requireUser().password != null));
        s.api("changePassword.php", AccountApi::changePassword);
        s.api("logout.php", AccountApi::logout);
        s.api("user_identity.php", AccountApi::identity);
        s.api("user_identity_verify.php", AccountApi::identityVerify);
        s.api("get_ec_mall_strtourl.php", AccountApi::pageUrl);
        s.api("get_all_unread_unseen_count.php", AccountApi::unreadCounts);
        s.api("logInfo.php", c -> {
            c.body.addProperty("id_user", c.requireUser().id_user);
            c.store.logs.add(c.body);
            return Call.ok();
        });
        s.api("getNewVersion.php", AccountApi::newVersion);
    }

    public static Map<String, Object> with(Map<String, Object> m, String key, Object value) {
        m.put(key, value);
        return m;
    }

    /** "mobile" or "email", as signup_method says. */
    static boolean byEmail(Call c) {
        return "email".equals(c.s("signup_method"));
    }

    /** The mobile number or email the request is about. */
    static String target(Call c) {
        String t = byEmail(c) ? c.s("email") : c.s("mobile");
        return t == null ? "" : t.trim();
    }

    static Object login(Call c) {
        User u = c.store.findUser(c.s("username"));
        String pwd = c.s("password");
        if (u == null || pwd == null || !(pwd.equals(u.password) || pwd.equals(u.xmppPassword))) {
            return Call.fail("Wrong user name or password");
        }
        return signIn(c, u, "Signed in");
    }

    /** user_register.php (a code to register) and user_forgetPassword.php (a code to sign in). */
    static Object sendCode(Call c, String purpose) {
        String target = target(c);
        if (target.isEmpty()) {
            return with(Call.fail("Enter a mobile number or email"), "id", "");
        }
        User u = c.store.findUser(target);
        if (purpose.equals("register") && u != null) {
            return with(Call.fail(byEmail(c) ? EMAIL_TAKEN : MOBILE_TAKEN), "id", "");
        }
        if (purpose.equals("login") && u == null) {
            return with(Call.fail(target + " is not registered"), "id", "");
        }
        Store.Code code = c.store.issueCode(purpose, c.s("signup_method"), target, u == null ? null : u.id_user);
        return with(with(Call.ok(), "id", code.id), "message", "Verification code sent to " + target);
    }

    static Object registerUser(Call c) {
        String target = target(c);
        if (c.store.takeCode("register", c.s("id"), target, c.s("code")) == null) {
            return Call.fail("Wrong verification code");
        }
        if (c.store.findUser(target) != null) {
            return Call.fail(byEmail(c) ? EMAIL_TAKEN : MOBILE_TAKEN);
        }
        User u = new User();
        u.id_user = String.valueOf(1000 + c.store.next("user"));
        u.username = target;
        if (byEmail(c)) {
            u.personalemail = target;
        } else {
            u.mobilenum = target;
            u.country_code = c.s("country_code") == null ? "" : c.s("country_code").replace("+", "");
        }
        u.xmppUser = "u" + u.id_user + "x" + Store.token(6);
        u.xmppPassword = Store.token(8);
        c.store.users.put(u.id_user, u);
        return signIn(c, u, "Registered");
    }

    static Object codeLogin(Call c) {
        Store.Code code = c.store.takeCode("login", c.s("id"), target(c), c.s("code"));
        if (code == null) {
            return Call.fail("Wrong verification code");
        }
        return signIn(c, c.store.users.get(code.userId), "Signed in");
    }

    /**
     * Opens a session and answers in the shape of LoginResult / RegisterUserResponse: user_login_sn,
     * other{session_id, user, native_header, isSetPassword} and prosodyim (the XMPP account).
     */
    public static Map<String, Object> signIn(Call c, User u, String message) {
        if (!u.xmppReady) {
            u.xmppReady = c.server.xmpp.register(u.xmppUser, u.xmppPassword);
        }
        Map<String, Object> user = new LinkedHashMap<>();
        user.put("id_user", u.id_user);
        user.put("username", u.username);
        user.put("icon", Store.imageUrl(c.server.site(), u.pictureId, 200));
        user.put("bgIcon", Store.imageUrl(c.server.site(), u.bkgdwfemltableid, 600));
        user.put("publishedname", u.publishedname);
        user.put("personalemail", u.personalemail);
        user.put("mobilenum", u.mobilenum);
        Map<String, Object> header = new LinkedHashMap<>();
        header.put("header_background_color", "#1E88E5");
        header.put("header_title", u.displayName());
        header.put("header_icon", "");
        Map<String, Object> other = new LinkedHashMap<>();
        other.put("session_id", c.store.openSession(u));
        other.put("themepath", "");
        other.put("user", user);
        other.put("native_header", header);
        other.put("isSetPassword", u.password != null);
        Map<String, Object> im = new LinkedHashMap<>();
        im.put("host", c.server.xmpp.host);
        im.put("port", c.server.xmpp.port);
        im.put("domain", c.server.xmpp.domain);
        im.put("username", u.xmppUser);
        im.put("psasword", u.xmppPassword);
        Map<String, Object> m = with(Call.ok(), "message", message);
        m.put("user_login_sn", Store.token(8));
        m.put("other", other);
        m.put("prosodyim", im);
        return m;
    }

    static Object changePassword(Call c) {
        User u = c.requireUser();
        String pwd = c.s("new_password");
        if (pwd == null || pwd.isEmpty()) {
            return Call.fail("Enter a new password");
        }
        if (!pwd.equals(c.s("confirm_password"))) {
            return Call.fail("The two new passwords differ");
        }
        if (u.password != null && !u.password.equals(c.s("old_password"))) {
            return Call.fail("The old password is wrong");
        }
        u.password = pwd;
        return with(Call.ok(), "message", "Password saved");
    }

    static Object logout(Call c) {
        String sid = c.sessionId();
        if (sid == null) {
            return Call.notLoggedIn();
        }
        c.store.sessions.remove(sid);
        Map<String, Object> m = with(Call.ok(), "message", "Signed out");
        m.put("errorCode", "0");
        m.put("errorMsg", "Signed out");
        return m;
    }

    /** A code to bind a new mobile number or email to the signed-in account. */
    static Object identity(Call c) {
        User u = c.requireUser();
        String target = target(c);
        if (target.isEmpty()) {
            return with(Call.fail("Enter a mobile number or email"), "id", "");
        }
        User other = c.store.findUser(target);
        if (other != null && other != u) {
            return with(Call.fail(byEmail(c) ? EMAIL_TAKEN : MOBILE_TAKEN), "id", "");
        }
        Store.Code code = c.store.issueCode("identity", c.s("signup_method"), target, u.id_user);
        code.country = c.s("country_code");
        return with(with(Call.ok(), "id", code.id), "message", "Verification code sent to " + target);
    }

    static Object identityVerify(Call c) {
        User u = c.requireUser();
        String target = target(c);
        Store.Code code = c.store.takeCode("identity", c.s("verify_id"), target, c.s("code"));
        if (code == null || !u.id_user.equals(code.userId)) {
            return Call.fail("Wrong verification code");
        }
        if (byEmail(c)) {
            u.personalemail = target;
        } else {
            u.mobilenum = target;
            u.country_code = code.country == null ? u.country_code : code.country.replace("+", "");
        }
        return with(Call.ok(), "message", "Saved");
    }

    /** The assistant page for the key "小助手", the mall home for the app's other key. */
    public static Object pageUrl(Call c) {
        c.requireUser();
        String page = "小助手".equals(c.s("key")) ? "/estores/assist/" : "/estores/mall/";
        Map<String, Object> item = new LinkedHashMap<>();
        item.put("key", c.s("key"));
        item.put("absoluteurl", c.server.site() + page);
        return with(Call.ok(), "item", item);
    }

    static Object unreadCounts(Call c) {
        User u = c.requireUser();
        Map<String, Object> m = Call.ok();
        for (String key : new String[] {"lastChatDocs_unreadCount", "friendRequests_unreadCount",
                "newsFeeds_unseenCount", "instantMsgs_unseenCount"}) {
            m.put(key, String.valueOf(c.store.count(key, u)));
        }
        return m;
    }

    /** The latest version is -Dstub.latestVersion (default 1, the app's versionCode: no update). */
    static Object newVersion(Call c) {
        int latest = Integer.getInteger("stub.latestVersion", 1);
        int have;
        try {
            have = Integer.parseInt(c.s("v"));
        } catch (RuntimeException e) {
            return Call.fail("v must be the app's versionCode");
        }
        Map<String, Object> m = with(Call.ok(), "v", String.valueOf(latest));
        m.put("need", latest > have);
        m.put("scopeid", c.s("scopeid"));
        m.put("url", c.server.site() + "/download/app.apk");
        return m;
    }
}
