/*
 * Edits a single line of text and hands it back to the caller. onCreate puts the title and the
 * current text in place with the cursor at the end. The Save item, the back item and the hardware
 * Back key all end in back(flag), which returns the trimmed text. Since Back also returns
 * RESULT_OK along with the text, a caller tells a save from a cancel only by "flag".
 */
package com.jalridor.hmsh.issuenews;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalridor.hmsh.R;

/**
 * Edits one line of the profile (extras "text", the current value, and "actionBarTitle"). It always
 * returns RESULT_OK with "result", the trimmed text, and "flag": 1 for Save, 0 for Back.
 */
public class EnterTextActivity extends Activity {
	private EditText editText_enter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_enter_text);
		Intent intent = getIntent();

		ActionBar actionBar = getActionBar();
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setCustomView(R.layout.actionbar_common3);
		TextView textView_title = (TextView) actionBar.getCustomView().findViewById(R.id.textView_title);
		String actionBarTitle = intent.getStringExtra("actionBarTitle");
		// A missing title shows as an empty title rather than failing.
		textView_title.setText(actionBarTitle == null ? "" : actionBarTitle);
		TextView textView_title11 = (TextView) actionBar.getCustomView().findViewById(R.id.textView_title11);
		textView_title11.setText(getString(R.string.Save));
		LinearLayout back_actionBar = (LinearLayout) actionBar.getCustomView().findViewById(R.id.back_actionBar);
		back_actionBar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				back(0);
			}
		});
		LinearLayout title_linner = (LinearLayout) actionBar.getCustomView().findViewById(R.id.title_linner);
		title_linner.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				back(1);
			}
		});

		editText_enter = (EditText) findViewById(R.id.editText_enter);
		String text = intent.getStringExtra("text");
		if (text != null) {
			editText_enter.setText(text);
			// Places the cursor after the last character, so typing continues the current value.
			editText_enter.setSelection(text.length());
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back goes through back(0) instead of the default finish, so the caller still receives a
		// result with flag 0; every other key keeps its default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			back(0);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * flag is 1 for Save and 0 for Back; the text is trimmed, so "  Tom " comes back as "Tom" and
	 * blank input comes back as an empty string.
	 */
	private void back(int flag) {
		Intent intent = new Intent();
		intent.putExtra("flag", flag);
		intent.putExtra("result", editText_enter.getText().toString().trim());
		setResult(RESULT_OK, intent);
		finish();
	}
}
