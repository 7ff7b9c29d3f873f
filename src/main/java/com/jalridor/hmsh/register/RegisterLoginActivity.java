/*
 * Shows the registration-login layout under a custom action bar, where tapping the back control
 * finishes the activity. It also builds a Retrofit service for a fixed endpoint with full logging.
 */
package com.jalridor.hmsh.register;

import android.app.ActionBar;
import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalridor.hmsh.R;
import com.jalridor.hmsh.SessionManager;
import com.jalridor.hmsh.WPService;

import retrofit.RestAdapter;

public class RegisterLoginActivity extends Activity implements View.OnClickListener {
	// 定义Context对象,存储SharedPreferences
	private SessionManager session;

	private WPService restService;
	private String endpoint;// 服务器地址

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reg_login);
		session = new SessionManager(getApplicationContext());

   		// The endpoint is fixed here rather than read from the launching intent.
   		endpoint = "http://203.0.113.10/statichtml/bjmovie01/site/public";
   		RestAdapter restAdapter = new RestAdapter.Builder()
   		.setLogLevel(RestAdapter.LogLevel.FULL)
   		.setEndpoint(endpoint)
   		.build();
   		restService = restAdapter.create(WPService.class);
		
		ActionBar actionBar = getActionBar();
   		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
   		actionBar.setCustomView(R.layout.actionbar_common2);
   		((TextView)actionBar.getCustomView().findViewById(R.id.textView_title)).setText("注册");
   		setActionBar(actionBar);
	}
	View.OnClickListener actionBarListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch(v.getId()){
			case R.id.back_actionBar:
				finish();
				break;
			}
			
		}
	};

	private void setActionBar(ActionBar actionBar) {
		LinearLayout contact_linear = (LinearLayout)actionBar.getCustomView().findViewById(R.id.back_actionBar);
		contact_linear.setOnClickListener(actionBarListener);
	}

	/**
	 * Clicks routed to the activity itself have no effect; only the action bar listener acts.
	 */
	@Override
	public void onClick(View v) {

	}

}
