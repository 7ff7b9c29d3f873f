/*
 * Lets the user type a keyword and, on tapping the search row, opens AddFriendResultActivity with
 * that keyword in the "keyword" extra. A custom action bar supplies a back area that finishes the
 * activity. The activity adds itself to CommonField.listActivity in onCreate and removes itself in
 * onDestroy, so that shared list holds it only while it is alive.
 */
package com.jalridor.hmsh;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.jalridor.hmsh.addfriend.AddFriendResultActivity;
import com.jalridor.hmsh.common.CommonField;

import retrofit.RestAdapter;

public class HistoryListActivity extends Activity implements View.OnClickListener {
	LinearLayout search_linner;
	EditText tv_search;

	private SessionManager session;
	private String endpoint;
	private String sessionId;
	private WPService restService;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_friend);

		session = new SessionManager(getApplicationContext());

		endpoint = session.getUserDetails().get("Domain");
		sessionId = session.getUserDetails().get("SessionId");

		RestAdapter restAdapter = new RestAdapter.Builder()
				.setLogLevel(RestAdapter.LogLevel.FULL).setEndpoint(endpoint)
				.build();

		restService = restAdapter.create(WPService.class);

		search_linner = (LinearLayout) findViewById(R.id.search_linner);
		tv_search = (EditText) findViewById(R.id.tv_search);
		search_linner.setOnClickListener(this);

		ActionBar actionBar = getActionBar();

		// Setting only DISPLAY_SHOW_CUSTOM clears the other display flags, so the title and home
		// icon are hidden and only the custom layout shows.
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setCustomView(R.layout.actionbar_common2);

		setActionBar(actionBar);

		CommonField.listActivity.add(this);

	}

	@Override
	protected void onDestroy() {
		CommonField.listActivity.remove(this);
		super.onDestroy();
	}

	/**
	 * Private helper taking an ActionBar, separate from the framework's setActionBar. It must run
	 * after setCustomView, because it looks up back_actionBar inside the custom view.
	 */
	private void setActionBar(ActionBar actionBar){
		LinearLayout contact_linear = (LinearLayout) actionBar.getCustomView().findViewById(R.id.back_actionBar);

		contact_linear.setOnClickListener(actionBarListener);
	}

	View.OnClickListener actionBarListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.back_actionBar:
					finish();
					break;
			}
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.search_linner:
				String keyword = tv_search.getText().toString();
				// Only an empty field is rejected; a single space has length 1 and still starts a
				// search.
				if(keyword.length() > 0){
					Intent intent = new Intent(this, AddFriendResultActivity.class);
					intent.putExtra("keyword", keyword);
					startActivity(intent);
				}else{
					Toast.makeText(this, "输入的内容不能为空！", Toast.LENGTH_LONG).show();
				}


				break;

			default:
				break;
		}
	}

	/**
	 * Initializes ShareSDK before building the OnekeyShare dialog, then sets the notification,
	 * title, text, comment and site before showing it.
	 */
	private void showShare() {
		ShareSDK.initSDK(this);
		OnekeyShare oks = new OnekeyShare();
		oks.disableSSOWhenAuthorize();
		oks.setNotification(R.drawable.ic_launcher1, getString(R.string.app_name));
		oks.setTitle(getString(R.string.share));
		oks.setText("分享文本");
		oks.setComment("我是测试评论文本");
		oks.setSite(getString(R.string.app_name));
		oks.setSiteUrl("http://sharesdk.cn");

		oks.show(this);
	}
}
