/*
 * Shows the agreement layout under a custom action bar whose title comes from a string resource
 * and whose back row closes the screen; nothing is read in or returned.
 */
package com.jalridor.hmsh.register;

import android.app.ActionBar;
import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalridor.hmsh.R;

/**
 * The terms of use that registering, and binding a mobile number or email, agree to.
 */
public class AgreementActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_agreement);

		ActionBar actionBar = getActionBar();
		// DISPLAY_SHOW_CUSTOM alone hides the standard title and home icon, so only the custom
		// view set next is drawn.
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setCustomView(R.layout.actionbar_common2);
		TextView textView_title = (TextView) actionBar.getCustomView().findViewById(R.id.textView_title);
		textView_title.setText(getString(R.string.agreement_title));
		LinearLayout back_actionBar = (LinearLayout) actionBar.getCustomView().findViewById(R.id.back_actionBar);
		back_actionBar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
