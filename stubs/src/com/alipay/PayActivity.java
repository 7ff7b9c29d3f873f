/*
 * Stand-in for the Alipay payment screen (com.alipay), a billing service that no registry serves.
 * It shows the order it was started for (extras subject, goodsOrderNum, goodsSumPrice) and that it
 * stays unpaid: Alipay isn't here, so payListener / payListener1, which the callers set to hear of
 * a payment, are never told of one. Back closes the screen. Its views are built in code.
 */
package com.alipay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalridor.hmsh.inter_face.DoneListener;

public class PayActivity extends Activity {
	/** Set by WeiYingGouFragment, to hear of a payment. */
	public static DoneListener payListener;
	/** Set by WebActivity, to hear of a payment. */
	public static DoneListener payListener1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent intent = getIntent();
		LinearLayout layout = new LinearLayout(this);
		layout.setOrientation(LinearLayout.VERTICAL);
		int padding = (int) (16 * getResources().getDisplayMetrics().density);
		layout.setPadding(padding, padding, padding, padding);
		TextView text = new TextView(this);
		text.setText(intent.getStringExtra("subject") + "\nOrder: " + intent.getStringExtra("goodsOrderNum")
				+ "\nAmount: " + intent.getStringExtra("goodsSumPrice")
				+ "\n\n" + serviceName() + " is not available: the order is not paid.");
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

	/** The payment service this screen stands in for, as the screen names it. */
	protected String serviceName() {
		return "Alipay";
	}
}
