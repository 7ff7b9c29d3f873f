/*
 * Shows the app's version and build code and lets the user check for and download a newer build.
 * In onCreate, the session's stored domain becomes the base URL of a Retrofit service. When
 * CommonField.mode is 1, getNewVersion sends the current build code and scope id to that service.
 * Its callback fills need, newVersionCodeInt and url, and onClick on the update row later reads
 * those fields to pick between a download dialog and a "no new version" toast. A Umeng update
 * listener also reports update status as a dialog or toasts, and the thisOne flag gates two of
 * those toasts.
 */
package com.jalridor.hmsh.setup;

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
import com.jalridor.hmsh.WPService;
import com.jalridor.hmsh.collect.util.DeleteManageDialog;
import com.jalridor.hmsh.common.AndroidMethod;
import com.jalridor.hmsh.common.CommonField;
import com.jalridor.hmsh.model.GetNewVersionRequest;
import com.jalridor.hmsh.model.GetNewVersionResult;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class AboutActivity extends Activity implements View.OnClickListener{
	private TextView textView_title11;
	private LinearLayout back_actionBar;
	private Intent intent;
	
	private TextView tv_version;
	
	private String version;
	private String versionCodeString;
	private int versionCodeInt;
	/**
	 * Stays 0 until a successful server reply, so a tap on the update row before any reply shows
	 * nothing.
	 */
	private int newVersionCodeInt;
	
	private LinearLayout ll_update;
	private LinearLayout title_linner;
	
	
	private SessionManager session;
	private String sessionId;
	private WPService restService;
	private String endpoint;
	private String loginName;
	private String headIcon;
	private String id_user;
	private TextView textView_update;
	
	/**
	 * True from onCreate until onDestroy. The Umeng listener reads it before showing the no-update
	 * and no-Wi-Fi toasts.
	 */
	private Boolean thisOne=false;
	private String url;
	/**
	 * Copied from the server's reply. When true, a tap opens the download dialog, but only if url
	 * was also set.
	 */
	private Boolean need=false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		
		intent =  getIntent();
		String text = intent.getStringExtra("text");
		String actionBarTitle=intent.getStringExtra("actionBarTitle");
		ActionBar actionBar=getActionBar();
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setCustomView(R.layout.actionbar_common6);
		TextView title=(TextView)actionBar.getCustomView().findViewById(R.id.textView_title);
		title.setText(getString(R.string.about));
		thisOne=true;
		session = new SessionManager(getApplicationContext());
		// The stored domain is the REST base URL, and sessionId is sent with each request built on
		// it.
		endpoint = session.getUserDetails().get("Domain");	
		sessionId= session.getUserDetails().get("SessionId");	
		loginName = session.getUserDetails().get("USERNAME");
		headIcon = session.getUserDetails().get("ICON");
		id_user = session.getUserDetails().get("IdUser");	
		RestAdapter restAdapter = new RestAdapter.Builder()
			.setLogLevel(RestAdapter.LogLevel.FULL)
			.setEndpoint(endpoint)
			.build();
		restService = restAdapter.create(WPService.class);
		back_actionBar = (LinearLayout) actionBar.getCustomView().findViewById(R.id.back_actionBar);
		back_actionBar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {					
				AboutActivity.this.finish();
			}
		});
		textView_title11=(TextView)findViewById(R.id.textView_title11);
		textView_title11.setVisibility(View.GONE);
		
		version = AndroidMethod.getVersion(this);
		versionCodeString = AndroidMethod.getVersionCode(this);
		tv_version=(TextView)findViewById(R.id.tv_version);
		// Appends to the label's text from the layout, for example giving "…V 1.2 Building 15".
		tv_version.setText(tv_version.getText()+"V "+version+" Building "+versionCodeString);
		
		ll_update=(LinearLayout)findViewById(R.id.ll_update);
		ll_update.setOnClickListener(this);
		ll_update.setVisibility(View.VISIBLE);
		textView_update=(TextView)findViewById(R.id.textView_update);
		// Mode 1 runs the server check and mode 0 hides the update row. Any other mode leaves the
		// row visible without a check, so taps do nothing.
		if(CommonField.mode==1){
			getNewVersion();
		}else if(CommonField.mode==0){
			ll_update.setVisibility(View.GONE);
		}
		
		//有更新检测的监听函数
		UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
            @Override
            public void onUpdateReturned(int updateStatus, UpdateResponse updateInfo) {
                // Only cases 1 and 2 check thisOne. The timeout toast in case 3 shows regardless.
                switch (updateStatus) {
                case 0: // has update
                	UmengUpdateAgent.showUpdateDialog(AboutActivity.this, updateInfo);
                    break;
                case 1: // has no update
                	if(thisOne){
                		Toast.makeText(AboutActivity.this, getString(R.string.no_new), Toast.LENGTH_SHORT).show();
                	}
                    break;
                case 2: // none wifi
                	if(thisOne){
                		Toast.makeText(AboutActivity.this, getString(R.string.no_wifi_toUpdate), Toast.LENGTH_SHORT).show();
                	}
                    break;
                case 3: // time out
                	Toast.makeText(AboutActivity.this, getString(R.string.net_timeOut), Toast.LENGTH_SHORT).show();
                    break;
                }
            }
        });
	}

	@Override
	protected void onDestroy() {
		// Cleared before super so the update listener stops showing its gated toasts once this
		// screen ends.
		thisOne=false;
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_update:
			// When need is true but url was never set (the server build was not newer or the scope
			// ids differed), the tap does nothing.
			if(need){
				   if(url!=null){
					   showUpdateDialog(url);
				   }
			}else if(newVersionCodeInt>0){
				Toast.makeText(this, getString(R.string.no_new1), Toast.LENGTH_LONG).show();
				
			}
			break;

		default:
			break;
		}
	}
	private void showUpdateDialog(final String url){
		// The message joins found_new, the new build code and update_yn, for example "…17…".
		DeleteManageDialog d = new DeleteManageDialog(this, getString(R.string.update_app), getString(R.string.found_new)+newVersionCodeInt+getString(R.string.update_yn));
		d.setOnConfirmListener(new DeleteManageDialog.OnConfirmListener() {
			
			@Override
			public void confirm() {
				AndroidMethod.downloadFile(AboutActivity.this,url);
			}
		});
		d.showDialog();
	}
	public void getNewVersion() {
		System.out.println("发出Rest请求");
		final GetNewVersionRequest request = new GetNewVersionRequest();
		request.v=versionCodeString;
		request.scopeid=CommonField.scopeid;
		
		restService.getNewVersion(sessionId, request, new Callback<GetNewVersionResult>() {
			@Override
			public void success(GetNewVersionResult result, Response arg1) {
				if (result.isSuccess) {
					
					// Both values must be decimal integer strings, because Integer.parseInt throws
					// NumberFormatException otherwise.
					AboutActivity.this.versionCodeInt=Integer.parseInt(versionCodeString);
					AboutActivity.this.newVersionCodeInt=Integer.parseInt(result.v);
					AboutActivity.this.need=result.need;
					if(result.need){
						// Example: the current build is 15, the server returns 17 and the scope
						// ids match, so url is stored and the label offers build 17. If the server
						// returns 15, url stays null.
						if(newVersionCodeInt>versionCodeInt&&request.scopeid.equals(result.scopeid)){
							   url=result.url;
							   textView_update.setText(getString(R.string.check_new)+"（"+getString(R.string.found_new)+""+(newVersionCodeInt)+"，"+(getString(R.string.click_to_update))+"）");
						   }
					}else{
						textView_update.setText(getString(R.string.check_new)+"（"+getString(R.string.no_new1)+"）");
					}
					   
				}
			}
			
			@Override
			public void failure(RetrofitError arg0) {
				// Every kind of request failure shows the same timeout toast.
				Toast.makeText(AboutActivity.this, getString(R.string.net_timeOut), Toast.LENGTH_SHORT).show();
			}
		});
	}
}
