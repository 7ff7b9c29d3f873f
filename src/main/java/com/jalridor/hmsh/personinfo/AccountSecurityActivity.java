/*
 * Shows the account security screen. It reads the stored email, mobile and password flag from
 * SessionManager to fill three rows, and each row opens another screen when tapped. The mobile and
 * email editors are started for a result. onActivityResult checks the returned text, saves it back
 * into the session under the same key that onCreate reads, and refreshes the row. The password row
 * opens ChangePwdActivity without waiting for a result, so its label only changes when this screen
 * is created again.
 */
package com.jalridor.hmsh.personinfo;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalridor.hmsh.R;
import com.jalridor.hmsh.SessionManager;
import com.jalridor.hmsh.common.ValidatorUtil;

public class AccountSecurityActivity extends Activity implements
		View.OnClickListener {
	/**
	 * This starts as the launching Intent. The mobile and email rows reuse it, so its extras carry
	 * on to those editors.
	 */
	private Intent intent;
	private LinearLayout ll_pwd, ll_mobile, ll_email;
	private TextView tv_pwd, tv_mobile_content, tv_email_content;
	private SessionManager session;
	private String is_set_password;
	private Boolean isSetPassword = false;
	private LinearLayout title_linner;
	private LinearLayout back_actionBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_accountsecurity);
		session = new SessionManager(getApplicationContext());
		intent = getIntent();
		ActionBar actionbar = getActionBar();
		actionbar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionbar.setCustomView(R.layout.actionbar_common2);
		TextView titleText = (TextView) actionbar.getCustomView()
				.findViewById(R.id.textView_title);
		titleText.setText(getString(R.string.Security_Account));
		back_actionBar = (LinearLayout) actionbar.getCustomView()
				.findViewById(R.id.back_actionBar);
		back_actionBar.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AccountSecurityActivity.this.finish();
			}
		});
		ll_mobile = (LinearLayout) findViewById(R.id.ll_mobile);
		ll_pwd = (LinearLayout) findViewById(R.id.ll_pwd);
		ll_email = (LinearLayout) findViewById(R.id.ll_email);
		ll_mobile.setOnClickListener(this);
		ll_pwd.setOnClickListener(this);
		ll_email.setOnClickListener(this);
		tv_pwd = (TextView) findViewById(R.id.tv_pwd);
		tv_mobile_content = (TextView) findViewById(R.id.tv_mobile_content);
		tv_email_content = (TextView) findViewById(R.id.tv_email_content);
		String email = session.getUserDetails().get("Email");
		String mobile = session.getUserDetails().get("Mobile");
		// Both rows start with the not-set text. Only a value that is non-null and not blank
		// replaces it, so an email of "  " still shows as not set.
		String m = getString(R.string.not_set);
		tv_email_content.setText(m);
		tv_mobile_content.setText(m);
		if (email != null && email.trim().length() > 0) {
			tv_email_content.setText(email);
		}
		if (mobile != null && mobile.trim().length() > 0) {
			tv_mobile_content.setText(mobile);
		}
		session = new SessionManager(getApplicationContext());
		is_set_password = session.getUserDetails().get(
				"isSetPassWord");
		// Only the exact string "0" means no password has been set yet. A missing value or any
		// other string selects the change-password label.
		if (is_set_password != null && is_set_password.equals("0")) {
			tv_pwd.setText(getString(R.string.Set_Password));
			isSetPassword = false;
		} else {
			tv_pwd.setText(getString(R.string.Change_Password));
			isSetPassword = true;
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_pwd:
			// This is a new Intent, so the password screen gets none of the launching extras.
			intent = new Intent();
			intent.setClass(this, ChangePwdActivity.class);
			startActivity(intent);
			break;
		case R.id.ll_mobile:
			// Request codes 17 (mobile) and 14 (email) are how onActivityResult tells the two
			// results apart.
			intent.setClass(this, EditMobileActivity.class);
			startActivityForResult(intent, 17);
			break;
		case R.id.ll_email:
			intent.setClass(this, EditEmailActivity.class);
			startActivityForResult(intent, 14);
			break;
		default:
			break;
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (data != null) {
			// A result counts only when the returned Intent carries flag 1. A missing extra reads
			// as 0, so the result is dropped. An editor that returns no data changes nothing.
			int flag = data.getIntExtra("flag", 0);
			if (flag == 1) {
				String message;
				if (requestCode == 17 && resultCode == RESULT_OK) {
					message = data.getStringExtra("result");
					// Invalid input shows a toast and returns before the session or the row
					// changes, so the number stored before stays in place.
					if (!ValidatorUtil.isMobile(message)) {
						Toast.makeText(this, getString(R.string.Please_enter_the_correct_phone_number), Toast.LENGTH_SHORT)
								.show();
						return;
					}
					if (message.length() == 0) {
						message = "";
					}
					session.putSessionInfo("Mobile", message);
					String mo = getString(R.string.not_set);
					tv_mobile_content.setText(mo);
					if (message != null && message.trim().length() > 0) {
						tv_mobile_content.setText(message);
					}
					tv_mobile_content.invalidate();
				}
				if (requestCode == 14 && resultCode == RESULT_OK) {
					message = data.getStringExtra("result");
					if (!ValidatorUtil.isEmail(message)) {
						Toast.makeText(this, getString(R.string.Please_enter_a_valid_email_format), Toast.LENGTH_SHORT)
								.show();
						return;
					}
					if (message.length() == 0) {
						message = "";
					}
					session.putSessionInfo("Email", message);
					String em = getString(R.string.not_set);
					tv_email_content.setText(em);
					if (message != null && message.trim().length() > 0) {
						tv_email_content.setText(message);
					}
					tv_email_content.invalidate();
				}
			}
		}
	}
}
