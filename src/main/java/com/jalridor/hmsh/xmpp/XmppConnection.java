package com.jalridor.hmsh.xmpp;

import android.content.Context;
import android.content.Intent;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.jalridor.hmsh.SessionManager;
import com.jalridor.hmsh.common.CommonField;

import org.jivesoftware.smack.ConnectionConfiguration.SecurityMode;
import org.jivesoftware.smack.StanzaListener;
import org.jivesoftware.smack.filter.StanzaTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Stanza;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.jivesoftware.smack.tcp.XMPPTCPConnectionConfiguration;

import java.net.URLEncoder;
import java.util.Map;

/**
 * The app's one XMPP connection (Smack). The server pushes each new message or notice as a chat
 * message whose body is a JSON object; its members become the extras of the "com.getcomingchat"
 * broadcast that ChatMsgService handles (token, docId, appid, userid, fromName, message,
 * sender_userid, type, scopeid, and json, the URL-encoded NoticeEntity).
 */
public class XmppConnection {

	/** The signed-in user's session; ChatMsgService reads the XMPP account from it as a last resort. */
	public static SessionManager session;

	private static XmppConnection instance;

	public XMPPTCPConnection connection;

	private final String domain, host;
	private final int port;

	private XmppConnection(String domain, String host, int port) {
		this.domain = domain;
		this.host = host;
		this.port = port;
		newConnection();
	}

	/** A fresh connection: once disconnected, Smack's own one would sign its last user in again. */
	private void newConnection() {
		connection = new XMPPTCPConnection(XMPPTCPConnectionConfiguration.builder()
				.setServiceName(domain).setHost(host).setPort(port)
				.setSecurityMode(SecurityMode.ifpossible).build());
		// One message at a time, in the order they came: ChatMsgService.sendCast keeps the intent in
		// one shared field.
		connection.addSyncStanzaListener(new StanzaListener() {
			@Override
			public void processPacket(Stanza stanza) {
				onMessage((Message) stanza);
			}
		}, StanzaTypeFilter.MESSAGE);
	}

	/**
	 * The connection to the given server, made on the first call and whenever the server changes;
	 * it connects at {@link #login}. isLogin is the caller's sign-in flag.
	 */
	public static synchronized XmppConnection getInstance(String domain, String host, String port, int isLogin) {
		Context context = ChatMsgService.context != null ? ChatMsgService.context
				: CommonField.chatNewActivity != null ? CommonField.chatNewActivity.getApplicationContext() : null;
		if (context != null) {
			session = new SessionManager(context);
		}
		int thePort = Integer.parseInt(port);
		if (instance == null || !instance.domain.equals(domain) || !instance.host.equals(host)
				|| instance.port != thePort) {
			if (instance != null) {
				instance.connection.disconnect();
			}
			instance = new XmppConnection(domain, host, thePort);
		}
		return instance;
	}

	/** Connects if needed and signs in as user (again, if another user was signed in). */
	public synchronized boolean login(String user, String password) throws Exception {
		String me = user + "@" + domain;
		if (connection.isAuthenticated() && connection.getUser().startsWith(me + "/")) {
			return true;
		}
		connection.disconnect();
		newConnection();
		connection.connect();
		connection.login(user, password);
		return connection.isAuthenticated();
	}

	private void onMessage(Message message) {
		JsonElement body;
		try {
			body = message.getBody() == null ? null : new JsonParser().parse(message.getBody());
		} catch (RuntimeException e) {
			return;
		}
		if (body == null || !body.isJsonObject() || ChatMsgService.chatMsgService == null) {
			return;
		}
		Intent intent = new Intent();
		for (Map.Entry<String, JsonElement> e : ((JsonObject) body).entrySet()) {
			if (e.getValue().isJsonPrimitive()) {
				intent.putExtra(e.getKey(), e.getValue().getAsString());
			} else if (e.getValue().isJsonObject()) {
				try {
					intent.putExtra(e.getKey(), URLEncoder.encode(e.getValue().toString(), "UTF-8"));
				} catch (java.io.UnsupportedEncodingException ex) {
					throw new IllegalStateException(ex);
				}
			}
		}
		ChatMsgService.sendCast(intent, 1);
	}
}
