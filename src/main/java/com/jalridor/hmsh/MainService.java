package com.jalridor.hmsh;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

/**
 * The app's in-process service that screens bind (action "com.jalridor.hmsh.action.CONNECT") to
 * reach it through LocalBinder.getService().
 */
public class MainService extends Service {
	private final IBinder binder = new LocalBinder();

	public class LocalBinder extends Binder {
		public MainService getService() {
			return MainService.this;
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}
}
