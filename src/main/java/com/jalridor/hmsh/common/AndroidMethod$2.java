package com.jalridor.hmsh.common;

import android.os.Handler;
import android.view.View;

class AndroidMethod$2 implements Runnable {

	AndroidMethod$2(Handler mHandler, View view, Boolean show) {
		this.mHandler = mHandler;
		this.view = view;
		this.show = show;
	}

	private final Handler mHandler;
	private final View view;
	private final Boolean show;
	public void run() {
		mHandler.post(new AndroidMethod$2$1(this, view, show));
	}
}
