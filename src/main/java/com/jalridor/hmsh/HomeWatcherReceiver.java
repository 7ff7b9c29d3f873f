package com.jalridor.hmsh;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Hears the Home key (ACTION_CLOSE_SYSTEM_DIALOGS with reason "homekey"), which no activity gets
 * as a key event, and moves the chat service to the foreground as ChatNewActivity does for Home.
 */
public class HomeWatcherReceiver extends BroadcastReceiver {
	private static final String SYSTEM_DIALOG_REASON_KEY = "reason";
	private static final String SYSTEM_DIALOG_REASON_HOME_KEY = "homekey";

	@Override
	public void onReceive(Context context, Intent intent) {
		if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(intent.getAction())
				&& SYSTEM_DIALOG_REASON_HOME_KEY.equals(intent.getStringExtra(SYSTEM_DIALOG_REASON_KEY))) {
			ChatNewActivity.moveChatMsgServiceToForeground(context);
		}
	}
}
