/*
 * Shows the temporary-password screen: onCreate inflates the layout, creates a SessionManager and
 * a Retrofit WPService against a fixed endpoint, then installs a custom action bar titled 临时密码
 * whose back control finishes the activity.
 */
package com.jalridor.hmsh.forgetpwd;

import android.app.ActionBar;
import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalridor.hmsh.R;
import com.jalridor.hmsh.SessionManager;
import com.jalridor.hmsh.WPService;

import retrofit.RestAdapter;

public class TempPwdActivity extends Activity implements OnClickListener {
	private WPService restService;
	private String endpoint;
	private SessionManager session;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_temporary_pwd);
		session = new SessionManager(getApplicationContext());
		// Endpoint is fixed here rather than read from an intent extra.
		endpoint = "http://203.0.113.10/statichtml/bjmovie01/site/public";
		// LogLevel FULL makes Retrofit log complete requests and responses.
		RestAdapter restAdapter = new RestAdapter.Builder()
				.setLogLevel(RestAdapter.LogLevel.FULL).setEndpoint(endpoint)
				.build();
		restService = restAdapter.create(WPService.class);
		// 自定义ActionBar
		ActionBar actionBar = this.getActionBar();
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setCustomView(R.layout.actionbar_common2);
		TextView textView_title = (TextView) actionBar.getCustomView()
				.findViewById(R.id.textView_title);
		textView_title.setText("临时密码");
		setActionBar(actionBar);
	}
	
	/**
	 * Only the back control is wired; this layout's action bar has no dropdown.
	 */
	private void setActionBar(ActionBar actionBar) {
		LinearLayout contact_linear = (LinearLayout) actionBar.getCustomView()
				.findViewById(R.id.back_actionBar);
		contact_linear.setOnClickListener(actionBarListener);
	}

	@Override
	public void onClick(View v) {
		
	}
	
	// actinoBar
	OnClickListener actionBarListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// Ids other than back_actionBar are ignored.
			switch (v.getId()) {
			case R.id.back_actionBar:
				finish();
				break;
			}
		}
	};

}
