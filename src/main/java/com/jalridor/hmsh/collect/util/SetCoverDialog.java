/*
 * Builds a title-less dialog holding only a centred black text; showDialog centres the window and
 * sets its background before showing it.
 */
package com.jalridor.hmsh.collect.util;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.Window;
import android.widget.TextView;

import com.jalridor.hmsh.R;

/**
 * A short notice without buttons; the screens close it themselves after a moment.
 */
public class SetCoverDialog extends Dialog {

	public SetCoverDialog(Context context, String msg) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		TextView text = new TextView(context);
		// 20 dp in pixels: a density of 2 gives 40.
		int padding = (int) (20 * context.getResources().getDisplayMetrics().density);
		text.setPadding(padding, padding, padding, padding);
		text.setGravity(Gravity.CENTER);
		text.setTextColor(Color.BLACK);
		text.setText(msg);
		setContentView(text);
	}

	public void showDialog() {
		Window dialogWindow = getWindow();
		dialogWindow.setGravity(Gravity.CENTER);
		dialogWindow.setBackgroundDrawableResource(R.drawable.background_dialog);
		// Calling show() directly instead skips the centring and background set above.
		show();
	}
}
