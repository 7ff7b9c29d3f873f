/*
 * Shows the registration layout with a custom action bar whose back control finishes the activity.
 * Tapping the new_reg control opens RegisterLoginActivity. It also builds a Retrofit service for a
 * fixed endpoint with full logging.
 */
package com.jalridor.hmsh.register;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jalridor.hmsh.R;
import com.jalridor.hmsh.SessionManager;
import com.jalridor.hmsh.WPService;

import retrofit.RestAdapter;

public class RegisterNewActivity extends Activity implements View.OnClickListener {
	LinearLayout new_reg;
	// 定义Context对象,存储SharedPreferences
	private SessionManager session;

	private WPService restService;
	private String endpoint;// 服务器地址
	private String sessionId;
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		setContentView(R.layout.activity_reg_new);
		session = new SessionManager(getApplicationContext());

   		endpoint = "http://203.0.113.10/statichtml/bjmovie01/site/public";
   		RestAdapter restAdapter = new RestAdapter.Builder()
   		.setLogLevel(RestAdapter.LogLevel.FULL)
   		.setEndpoint(endpoint)
   		.build();
   		restService = restAdapter.create(WPService.class);
   		// register looks new_reg up in the layout set above, so it has to run after
   		// setContentView.
   		register();

   		ActionBar actionBar = getActionBar();
   		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
   		actionBar.setCustomView(R.layout.actionbar_common2);
   		((TextView)actionBar.getCustomView().findViewById(R.id.textView_title)).setText("注册");
   		setActionBar(actionBar);
   		
		super.onCreate(savedInstanceState);
	}

	private void register() {
		new_reg = (LinearLayout)findViewById(R.id.new_reg);
		new_reg.setOnClickListener(this);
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
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.new_reg:
			// Each tap starts a new RegisterLoginActivity on top, and this screen stays in the
			// back stack.
			Intent i = new Intent(RegisterNewActivity.this,RegisterLoginActivity.class);
			startActivity(i);
			break;
		}

	}

}
