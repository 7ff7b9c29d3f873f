/*
 * Sends a friend request to the user whose id arrives in the intent's "userid" extra, with the
 * edit box text attached as an optional note. onCreate reads the server domain, session id and the
 * viewer's own id from SessionManager and builds a Retrofit WPService from them. Tapping the
 * custom action bar's title area runs initdata, unless the target is the viewer themself. While
 * the request is in flight the input layout is hidden and a progress bar is shown. The activity
 * joins CommonField.listActivity in onCreate and leaves it in onDestroy, and both back paths
 * finish that list through AndroidMethod.finish.
 */
package com.jalridor.hmsh.bodyinfo;

import android.app.ActionBar;
import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.jalridor.hmsh.R;
import com.jalridor.hmsh.SessionManager;
import com.jalridor.hmsh.WPService;
import com.jalridor.hmsh.common.AndroidMethod;
import com.jalridor.hmsh.common.CommonField;
import com.jalridor.hmsh.entity.FriendVerifyRequest;
import com.jalridor.hmsh.entity.FriendVerifyResponse;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * 好友验证
 */
public class FriendVerifyActivity extends Activity {
	EditTextWithDel tv_search;
	private String tv_searchStr;
	
	private ToggleButton toggleBtn;
	LinearLayout linner1ayout1;
	
	private SessionManager session;
	private String login_idUser,userid,sessionId, endpoint;
	ProgressBar progressBar1_addfriend;
	private WPService restService;
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_addfriend_yanzheng);
		session = new SessionManager(getApplicationContext());
		// All three values come from the stored user details, and endpoint must be read before the
		// RestAdapter below is built with it.
		endpoint = session.getUserDetails().get("Domain");
		sessionId = session.getUserDetails().get("SessionId");
		login_idUser= session.getUserDetails().get("IdUser");
		RestAdapter restAdapter = new RestAdapter.Builder().setLogLevel(RestAdapter.LogLevel.FULL).setEndpoint(endpoint).build();
		restService = restAdapter.create(WPService.class);
		// Id of the person being added; if the extra is absent it is null, and the self check then
		// compares against null and is false.
		userid=getIntent().getStringExtra("userid");
		tv_search = (EditTextWithDel)findViewById(R.id.tv_search);
		progressBar1_addfriend = (ProgressBar)findViewById(R.id.progressBar1_addfriend);
		linner1ayout1 = (LinearLayout)findViewById(R.id.linner1ayout1);
		toggleBtn = (ToggleButton) findViewById(R.id.toggleBtn);
		// The toggle only announces its new state with a toast; initdata never reads it.
		toggleBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {  
		  
		    @Override  
		    public void onCheckedChanged(CompoundButton buttonView,  
		            boolean isChecked) {  
		        if (isChecked) {  
		            Toast.makeText(FriendVerifyActivity.this, getString(R.string.open), Toast.LENGTH_LONG).show();
		        } else {  
		            Toast.makeText(FriendVerifyActivity.this, getString(R.string.close), Toast.LENGTH_LONG).show();
		        }  
		    }  
		});  
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		// 顶部工具栏自定义布局
		actionBar.setCustomView(R.layout.actionbar_common3);
		// Calls the private overload below, which finds views inside the custom view, so it must
		// run after setCustomView.
		setActionBar(actionBar);
		// Registering here lets the back handlers finish this activity together with the others in
		// the list.
		CommonField.listActivity.add(this);
	}
	View.OnClickListener actionBarListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.back_actionBar:
				if (CommonField.listActivity.size() > 0) {
					AndroidMethod.finish(CommonField.listActivity);
				}
				break;
			case R.id.title_linner:
				// A request to oneself is refused on the device, before any network call.
				if(login_idUser.equals(userid)){
					Toast.makeText(getApplication(), getString(R.string.not_add_myself_to_friend), Toast.LENGTH_LONG).show();
				}else{
					// Hide the input and show progress; both Retrofit callbacks restore the two
					// views.
					linner1ayout1.setVisibility(View.GONE);
					progressBar1_addfriend.setVisibility(View.VISIBLE);
					initdata();
				}
				break;
			default:
				break;
			}
		}
	};
	/**
	 * 自定义ActionBar
	 */
	private void setActionBar(ActionBar actionBar) {
		// 建立移除LinearLayout对象，绑定自定义的ActionBar
		LinearLayout contact_linear = ((LinearLayout) actionBar.getCustomView().findViewById(R.id.back_actionBar));
		contact_linear.setOnClickListener(actionBarListener);
		LinearLayout title_linner = ((LinearLayout) actionBar.getCustomView().findViewById(R.id.title_linner));
		title_linner.setOnClickListener(actionBarListener);
	}
	private void initdata() {
		// The note is read when the request is sent, not when it is typed.
		tv_searchStr= tv_search.getText().toString();
		FriendVerifyRequest fvq= new FriendVerifyRequest();
		fvq.setUserid(userid);   //被添加人的id
		// An empty note is left unset, so the request then carries only the target id.
		if (tv_searchStr!= null && !tv_searchStr.equals("")) {
			fvq.setMsubject(tv_searchStr);//备注
		}
		// Asynchronous Retrofit call; on Android, Retrofit 1 runs these callbacks on the main
		// thread, so they touch views directly.
		restService.addFriendRequest(sessionId, fvq, new Callback<FriendVerifyResponse>() {

			@Override
			public void failure(RetrofitError arg0) {
				progressBar1_addfriend.setVisibility(View.GONE);
				linner1ayout1.setVisibility(View.VISIBLE);
				Toast.makeText(getApplicationContext(), getString(R.string.friend_request_fail), Toast.LENGTH_LONG).show();
			}

			@Override
			public void success(FriendVerifyResponse arg0, Response arg1) {
				// The server was reached, but isSuccess false is shown with the same failure toast
				// as a network error.
				if(arg0.isSuccess()){
					Toast.makeText(getApplicationContext(), arg0.getMessage(), Toast.LENGTH_LONG).show();
					// On success the server's own message is shown and the screen closes.
					FriendVerifyActivity.this.finish();
				}else{
					Toast.makeText(getApplicationContext(), getString(R.string.friend_request_fail), Toast.LENGTH_LONG).show();
				}
				progressBar1_addfriend.setVisibility(View.GONE);
				linner1ayout1.setVisibility(View.VISIBLE);
			}
		});

	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A back press with a non-empty list finishes every listed activity; super.onKeyDown is
		// never called.
		if (keyCode == KeyEvent.KEYCODE_BACK && CommonField.listActivity.size() > 0) {
			AndroidMethod.finish(CommonField.listActivity);
		}
		return false;
	}

	@Override
	protected void onDestroy() {
		CommonField.listActivity.remove(this);
		super.onDestroy();
	}
	
}
