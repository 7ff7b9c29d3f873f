/*
 * Stand-in for the Umeng update SDK (com.umeng.update), a discontinued update service that no
 * registry serves. There is no update server, so update() always reports "no update" (status 1)
 * to the listener, on the main thread; an update dialog is therefore never shown.
 */
package com.umeng.update;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class UmengUpdateAgent {
	private static UmengUpdateListener listener;

	public static void setDeltaUpdate(boolean deltaUpdate) {
	}

	public static void setUpdateListener(UmengUpdateListener updateListener) {
		listener = updateListener;
	}

	public static void update(Context context) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (listener != null) {
					listener.onUpdateReturned(1, null);
				}
			}
		});
	}

	/** Shows a new version's details; with no update ever found, there is nothing to show. */
	public static void showUpdateDialog(Context context, UpdateResponse response) {
	}
}
