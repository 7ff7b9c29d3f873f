// Replacement for the app's REST backend: its link to the XMPP server (Debian's prosody on this machine,
// stubs/server/prosody.cfg.lua). Written for running and testing the app on this machine.
package stubserver;

import org.jivesoftware.smack.ConnectionConfiguration.SecurityMode;
import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.filter.StanzaIdFilter;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;

/**
 * The XMPP server that login replies name (prosodyim), from -Dstub.xmpp.host / .port / .domain
 * (default 127.0.0.1:5222, domain "localhost"). Accounts are made by in-band registration (XEP-0077).
 */
public class Xmpp {
    public final String host = System.getProperty("stub.xmpp.host", "127.0.0.1");
    public final String port = System.getProperty("stub.xmpp.port", "5222");
    public final String domain = System.getProperty("stub.xmpp.domain", "localhost");

    /** A connection to the XMPP server, not yet connected or logged in. */
    public XMPPTCPConnection connection() {
        return new XMPPTCPConnection(XMPPTCPConnectionConfiguration.builder()
                .setHost(host).setPort(Integer.parseInt(port)).setServiceName(domain)
                .setSecurityMode(SecurityMode.disabled).build());
    }

    /** Creates the XMPP account; false (and a console line) when the XMPP server can't be reached or refuses. */
    public boolean register(final String user, final String password) {
        XMPPTCPConnection conn = connection();
        try {
            conn.connect();
            IQ iq = new IQ("query", "jabber:iq:register") {
                @Override
                protected IQChildElementXmlStringBuilder getIQChildElementBuilder(IQChildElementXmlStringBuilder xml) {
                    xml.rightAngleBracket();
                    xml.element("username", user);
                    xml.element("password", password);
                    return xml;
                }
            };
            iq.setType(IQ.Type.set);
            iq.setTo(domain);
            PacketCollector reply = conn.createPacketCollector(new StanzaIdFilter(iq));
            conn.sendStanza(iq);
            reply.nextResultOrThrow();
            return true;
        } catch (Exception e) {
            System.out.println("[stub-server] XMPP account " + user + " not created: " + e);
            return false;
        } finally {
            conn.disconnect();
        }
    }

    private XMPPTCPConnection pusher;
    private String pushUser, pushPassword;

    /**
     * Sends body as a chat message to user@domain from the server's own account (made on first use);
     * false (and a console line) when the XMPP server can't be reached.
     */
    public synchronized boolean push(String user, String body) {
        try {
            if (pusher == null || !pusher.isAuthenticated()) {
                if (pushUser == null) {
                    String name = "push" + Store.token(4), pwd = Store.token(8);
                    if (!register(name, pwd)) {
                        return false;
                    }
                    pushUser = name;
                    pushPassword = pwd;
                }
                if (pusher != null) {
                    pusher.disconnect();
                }
                pusher = connection();
                pusher.connect();
                pusher.login(pushUser, pushPassword);
            }
            Message m = new Message(user + "@" + domain, Message.Type.chat);
            m.setBody(body);
            pusher.sendStanza(m);
            return true;
        } catch (Exception e) {
            System.out.println("[stub-server] XMPP push to " + user + " not sent: " + e);
            return false;
        }
    }
}
