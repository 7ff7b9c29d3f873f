// Replacement for the app's REST backend: an account, under the JSON names the app reads. Written for
// running and testing the app on this machine.
package stubserver;

/** An account. Field names are the app's JSON names; password and xmppPassword are never sent as such. */
public class User {
    public String id_user;
    /** The login ID: the mobile number or email it registered with, until the user changes it. */
    public String username;
    public String mobilenum = "";
    public String country_code = "";
    public String personalemail = "";
    /** Null until the user sets one (isSetPassword). */
    public String password;
    /** The XMPP account's password; the app also stores it as its login password after a code login. */
    public String xmppUser, xmppPassword;
    /** Whether the XMPP account was made (it is retried at sign-in when the XMPP server was down). */
    public boolean xmppReady;
    public String publishedname = "", statusmessage = "", selfdesc = "", dob = "", gender = "";
    public String livinglocname = "", geoloc_id = "", geoloc_uuid = "";
    public String surname = "", firstname = "", displaylanguage = "";
    public String latitude = "", longitude = "";
    /** Image ids of the profile picture and the "Me" page cover, or "0" for the placeholder. */
    public String pictureId = "0", bkgdwfemltableid = "0";

    /** The name the app shows: the published name, else the login ID. */
    public String displayName() {
        return publishedname.isEmpty() ? username : publishedname;
    }
}
