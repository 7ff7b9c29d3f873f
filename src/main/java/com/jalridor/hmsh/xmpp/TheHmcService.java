package com.jalridor.hmsh.xmpp;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

/**
 * Keeps the chat service alive. ChatMsgService starts it with its own start Intent (SERVER_PORT,
 * SERVER_HOST, SERVER_NAME, username, password, islogin); whenever that Intent arrives while
 * ChatMsgService is not running, it starts ChatMsgService again with it.
 */
public class TheHmcService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null && !isChatMsgServiceRunning()) {
			Intent chatIntent = new Intent(intent);
			chatIntent.setClass(getApplicationContext(), ChatMsgService.class);
			startService(chatIntent);
		}
		// The system hands the same Intent back if it restarts this service.
		return START_REDELIVER_INTENT;
	}

	private boolean isChatMsgServiceRunning() {
		ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
			if (ChatMsgService.class.getName().equals(service.service.getClassName())) {
				return true;
			}
		}
		return false;
	}
}
