/*
 * Lets the user pick a sex and returns it to the calling screen. onCreate sets the label from the
 * "sexChar" extra: "M" gives Male, any other non-blank value gives Female, and a missing or blank
 * value gives Male. It then opens SelectSexActivity with request code 16. A result from that
 * picker replaces the label, and onSaveInstanceState keeps the label across recreation. The Save
 * view returns the label with flag 1, while the back view and the back key return it with flag 0.
 */
package com.jalridor.hmsh.personinfo;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalridor.hmsh.R;
import com.jalridor.hmsh.setup.SelectSexActivity;

public class EditSexActivity extends Activity implements OnClickListener {

	private LinearLayout back_actionBar;
	private Intent intent;

	private String sexChar;
	private TextView textView_sex;

	private Boolean selectSexPop = false;
	private LinearLayout title_linner;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_sex);

		intent = getIntent();

		String text;
		text = intent.getStringExtra("text");
		if (text != null && text.trim().length() == 0) {

		}

		sexChar = intent.getStringExtra("sexChar");
		if (sexChar != null && sexChar.trim().length() != 0) {
			if (sexChar.equals("M")) {
				text = getString(R.string.Male);
			} else {
				text = getString(R.string.Female);
			}
		} else {
			text = getString(R.string.Male);
		}

		String actionBarTitle = intent.getStringExtra("actionBarTitle");

		ActionBar actionBar = getActionBar(); // get action bar
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);

		actionBar.setCustomView(R.layout.actionbar_common3);

		TextView title = (TextView) actionBar.getCustomView().findViewById(R.id.textView_title);
		// A missing or blank "actionBarTitle" extra leaves the title empty rather than showing a
		// default.
		if (actionBarTitle != null && actionBarTitle.trim().length() > 0) {
			title.setText(actionBarTitle);
		} else {
			title.setText("");
		}

		back_actionBar = (LinearLayout) actionBar.getCustomView().findViewById(R.id.back_actionBar);
		back_actionBar.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.back_actionBar:
					back(0);
					break;

				default:
					break;
				}

			}
		});

		TextView textView_title11 = (TextView) actionBar.getCustomView().findViewById(R.id.textView_title11);
		textView_title11.setText(getString(R.string.Save));

		title_linner = (LinearLayout) actionBar.getCustomView().findViewById(R.id.title_linner);
		title_linner.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				back(1);
			}
		});

		textView_sex = (TextView) findViewById(R.id.textView_sex);
		// A label saved before recreation takes priority over the one derived from the intent, so
		// a choice made in the picker survives rotation.
		CharSequence savedText = savedInstanceState == null ? null : savedInstanceState.getCharSequence("sexText");
		textView_sex.setText(savedText != null ? savedText : text);
		textView_sex.setOnClickListener(this);

		// The picker opens when the screen is first created, and again on each tap of the label.
		if (savedInstanceState == null) {
			// Skipping this on recreation avoids opening a second picker on top of the one that
			// may still be showing.
			popSelectSex();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putCharSequence("sexText", textView_sex.getText());
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.textView_sex:

			popSelectSex();

			break;

		default:
			break;
		}

	}

	private void popSelectSex() {

		selectSexPop = true;
		Intent intent = new Intent(this, SelectSexActivity.class);
		// The current label is passed as "sex", so the picker receives the displayed text rather
		// than the "M" value from the intent.
		intent.putExtra("sex", textView_sex.getText());
		startActivityForResult(intent, 16);
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (data != null) {
			int flag = data.getIntExtra("flag", 0);
			// The label is replaced only for a non-null result of request 16 with RESULT_OK; a
			// cancelled picker leaves the previous text.
			if (requestCode == 16 && resultCode == Activity.RESULT_OK) {
				Toast.makeText(this, "sex change", Toast.LENGTH_SHORT).show();
				String text = data.getStringExtra("result");
				textView_sex.setText(text);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			back(0);
		}
		return false;
	}

	public void back(int fack) {
		Intent intent = new Intent();
		// The trimmed label is always returned with RESULT_OK; callers tell a save (flag 1) from a
		// back press (flag 0) by the "flag" extra.
		String s = textView_sex.getText().toString().trim();
		intent.putExtra("flag", fack);
		intent.putExtra("result", s);
		setResult(RESULT_OK, intent);
		finish();
	}

}
