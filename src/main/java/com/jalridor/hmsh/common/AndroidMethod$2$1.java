package com.jalridor.hmsh.common;

import android.view.View;

class AndroidMethod$2$1 implements Runnable {
	final AndroidMethod$2 outer;

	AndroidMethod$2$1(AndroidMethod$2 paramAndroidMethod$2, View view, Boolean show) {
		this.outer = paramAndroidMethod$2;
		this.view = view;
		this.show = show;
	}

	private final Boolean show;
	private final View view;
	public void run() {
		AndroidMethod.doGifView(this.view, this.show);
	}
}
