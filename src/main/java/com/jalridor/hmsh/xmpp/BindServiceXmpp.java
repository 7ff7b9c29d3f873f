package com.jalridor.hmsh.xmpp;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

/**
 * Bound by ChatNewActivity each time it (re)starts the chat service: signs the XMPP connection in
 * again if it has dropped.
 */
public class BindServiceXmpp extends Service {

	public class MyBinder extends Binder {
		public BindServiceXmpp getService() {
			return BindServiceXmpp.this;
		}
	}

	private final MyBinder binder = new MyBinder();

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	public void startXmpp() {
		final ChatMsgService service = ChatMsgService.chatMsgService;
		if (service == null || service.xmppConnection == null || ChatMsgService.username == null) {
			return;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					service.xmppConnection.login(ChatMsgService.username, ChatMsgService.password);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}
}
