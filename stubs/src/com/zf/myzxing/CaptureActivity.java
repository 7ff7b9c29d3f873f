/*
 * Stand-in for the QR-code scanner screen (com.zf.myzxing, a zxing-based module that no registry
 * serves); the camera is a device that isn't here. The screen says that nothing can be scanned and
 * returns no scan (RESULT_CANCELED); Back closes it. Its views are built in code.
 */
package com.zf.myzxing;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

public class CaptureActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setResult(RESULT_CANCELED);
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		int padding = (int) (16 * getResources().getDisplayMetrics().density);
		layout.setPadding(padding, padding, padding, padding);
		TextView text = new TextView(this);
		text.setText("No camera: nothing was scanned.");
		layout.addView(text);
		Button back = new Button(this);
		back.setText("Back");
		back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		layout.addView(back);
		setContentView(layout);
	}
}
