package com.jalridor.hmsh.xmpp;

import com.jalridor.hmsh.SessionManager;

import java.util.HashMap;

/**
 * The signed-in user's XMPP account, kept for ChatMsgService when its start Intent lacks it.
 */
public class XmppRelate {

	public static class XmppParam {
		public String xmpp_port, xmpp_host, xmpp_domain, xmpp_username, xmpp_password;
	}

	public static XmppParam xmppParam = new XmppParam();

	private static SessionManager kept;

	/** flag 0 (start): keep the session's XMPP account; 1 (sign-out): forget it. */
	public static void saveXmppInfo(SessionManager session, int flag) {
		kept = flag == 0 ? session : null;
		xmppParam = new XmppParam();
		getXmppInfo();
	}

	/** Reads the kept account into xmppParam. */
	public static void getXmppInfo() {
		if (kept == null) {
			return;
		}
		HashMap<String, String> details = kept.getUserDetails();
		xmppParam.xmpp_port = details.get(SessionManager.XMPP_PORT);
		xmppParam.xmpp_host = details.get(SessionManager.XMPP_HOST);
		xmppParam.xmpp_domain = details.get(SessionManager.XMPP_DOMAIN);
		xmppParam.xmpp_username = details.get(SessionManager.XMPP_USERNAME);
		xmppParam.xmpp_password = details.get(SessionManager.XMPP_PASSWORD);
	}
}
