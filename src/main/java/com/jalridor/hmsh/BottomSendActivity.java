/*
 * Shows a two-button sheet at the bottom of the screen: one button opens the post editor and
 * closes the sheet, the other only closes it.
 */
package com.jalridor.hmsh;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import com.jalridor.hmsh.issuenews.IssueNewsActivity;

/**
 * The sheet the "+" buttons open at the bottom of the screen: publish a post, or cancel.
 */
public class BottomSendActivity extends Activity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bottom_send);
		// Stretching the window to full width and pinning it to the bottom after setContentView
		// makes the activity sit as a sheet along the lower edge.
		WindowManager.LayoutParams params = getWindow().getAttributes();
		params.width = WindowManager.LayoutParams.MATCH_PARENT;
		params.gravity = Gravity.BOTTOM;
		getWindow().setAttributes(params);
		Button button_post = (Button) findViewById(R.id.button_post);
		button_post.setOnClickListener(this);
		Button button_cancel = (Button) findViewById(R.id.button_cancel);
		button_cancel.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_post:
			// The sheet finishes right after it starts the editor, so Back from the editor skips
			// the sheet and returns to the screen below it.
			startActivity(new Intent(this, IssueNewsActivity.class));
			finish();
			break;
		case R.id.button_cancel:
			finish();
			break;
		default:
			break;
		}
	}
}
