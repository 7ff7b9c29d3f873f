/*
 * Screen for entering a new mobile number and a verification code. onCreate reads the server
 * address and the user details from SessionManager, then builds a Retrofit WPService client for
 * that address. The submit button checks the two inputs in order: first that both are present,
 * then the number format, then the code format. Each failed check shows a toast, and checking
 * stops at the first failure.
 */
package com.jalridor.hmsh.personinfo;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalridor.hmsh.R;
import com.jalridor.hmsh.SessionManager;
import com.jalridor.hmsh.WPService;
import com.jalridor.hmsh.common.ValidatorUtil;

import retrofit.RestAdapter;

public class ChangeMobileActivity extends Activity implements View.OnClickListener {
	private Intent intent;
	private EditText mobile, code;
	private String strMobile, strCode;
	private Button submit_btn;
	private SessionManager session;
	private String sessionId, headIcon, loginName, id_user, tip;
	private String endpoint;
	private WPService restService;
	private LinearLayout title_linner;
	private LinearLayout back_actionBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_changemobile);
		intent = getIntent();
		intent.getStringExtra("text");
		intent.getStringExtra("actionBarTitle");
		ActionBar actionbar = getActionBar();
		actionbar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionbar.setCustomView(R.layout.actionbar_common2);
		TextView titleText = (TextView) actionbar.getCustomView()
				.findViewById(R.id.textView_title);
		titleText.setText("修改手机号");

		session = new SessionManager(getApplicationContext());
		// The Domain value from the session becomes the RestAdapter endpoint, so the client points
		// at whatever server the session stored.
		endpoint = session.getUserDetails().get("Domain");
		sessionId = session.getUserDetails().get("SessionId");
		loginName = session.getUserDetails().get("USERNAME");
		headIcon = session.getUserDetails().get("ICON");
		id_user = session.getUserDetails().get("IdUser");
		RestAdapter restAdapter = new RestAdapter.Builder()
				.setLogLevel(RestAdapter.LogLevel.FULL).setEndpoint(endpoint)
				.build();
		restService = restAdapter.create(WPService.class);
		back_actionBar = (LinearLayout) actionbar.getCustomView()
				.findViewById(R.id.back_actionBar);

		back_actionBar.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ChangeMobileActivity.this.finish();
			}
		});
		mobile = (EditText) findViewById(R.id.mobile);
		code = (EditText) findViewById(R.id.code);
		submit_btn = (Button) findViewById(R.id.submit_btn);
		submit_btn.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.submit_btn:
			strMobile = mobile.getText().toString().trim();
			strCode = code.getText().toString().trim();
			// Emptiness is checked first, so the format validators never get an empty string. This
			// case uses a long toast, while the format errors use short ones.
			if (strMobile.length() == 0 || strCode.length() == 0) {
				Toast.makeText(this, "请输入相关信息", Toast.LENGTH_LONG).show();
				break;
			}
			if (!ValidatorUtil.isMobile(strMobile)) {
				Toast.makeText(this, "请输入正确的手机号码", Toast.LENGTH_SHORT).show();
				break;
			}
			// The code is checked only after the number passes, so at most one toast appears per
			// tap.
			if (!ValidatorUtil.isCorrectCode(strCode)) {
				Toast.makeText(this, "验证码是由0-9组成的6个数字", Toast.LENGTH_SHORT).show();
				break;
			}
			break;

		default:
			break;
		}

	}

}
