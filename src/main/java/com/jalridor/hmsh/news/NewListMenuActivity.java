/*
 * Shows a full-width popup menu for one news document, offering favourite, delete and close
 * actions, and sends the chosen action to the server through the Retrofit WPService built in
 * onCreate. The document id and sender id arrive as intent extras, and the endpoint, session id
 * and user id come from SessionManager; every request method shares these fields. Deleting takes
 * two screens: the first press of delete reopens this activity with delConfirm set, and only a
 * press in that confirmation layout calls docDelete. getDocV2, getDocSaveV2, doConfirm and
 * doSubmit form a chain in which each step starts the next from its success callback.
 */
package com.jalridor.hmsh.news;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.jalridor.hmsh.R;
import com.jalridor.hmsh.SessionManager;
import com.jalridor.hmsh.WPService;
import com.jalridor.hmsh.inter_face.DoneListener;
import com.jalridor.hmsh.issuenews.IssueNewsActivity;
import com.jalridor.hmsh.model.BaseResult;
import com.jalridor.hmsh.model.ConfirmTaskResult;
import com.jalridor.hmsh.model.GetTaskRequest;
import com.jalridor.hmsh.model.GetTaskResult;
import com.jalridor.hmsh.model.NewsFeedFavouriteAddRequest;
import com.jalridor.hmsh.model.NewsFeedFavouriteAddResult;
import com.jalridor.hmsh.model.SaveTaskRequest;
import com.jalridor.hmsh.model.SaveTaskResult;
import com.jalridor.hmsh.model.SubmitTaskRequest;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class NewListMenuActivity extends Activity implements
		View.OnClickListener {
	/**
	 * Holds the launching intent while onCreate runs; onClick replaces it with a fresh Intent
	 * before handling any button.
	 */
	private Intent intent;
	private Button button_del,button_quit, button_favourite, button_report;
	private String wfformdocid;
	private String senderid;
	private LinearLayout ll_buttonDel;

	private WPService restService;
	private String endpoint;
	private String sessionId;
	private String idUser;
	/**
	 * Action token from the server, set by getDocV2 and then replaced by getDocSaveV2's response
	 * before doConfirm runs.
	 */
	private String actiontoken;
	private String uploadBuffer;
	/**
	 * True when this instance is the delete confirmation screen; it picks the layout and decides
	 * whether button_del deletes or asks again.
	 */
	private Boolean delConfirm = false;
	private SessionManager session;
	private static final String TAG = IssueNewsActivity.class.getSimpleName();

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// 处理 intent
		this.intent = getIntent();
		// Defaults to false, so a plain launch shows the normal menu layout.
		delConfirm = this.intent.getBooleanExtra("delConfirm", false);
		
		if(delConfirm){
			setContentView(R.layout.activity_newlist_del_menu);
		}else{
			setContentView(R.layout.activity_newlist_menu);
		}

		// Stretch the window to the full screen width in pixels, read from the default display,
		// and move it vertically through params.y.
		WindowManager.LayoutParams params = getWindow().getAttributes();
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int width = dm.widthPixels; // 设置弹出窗体的宽度为屏幕宽度
		params.width = width;
		params.y=1500;
		getWindow().setAttributes(params);

		// session manager
		session = new SessionManager(getApplicationContext());

		// All three values are read from the saved login session; endpoint becomes the base URL
		// for every request below.
		endpoint = session.getUserDetails().get("Domain");

		sessionId = session.getUserDetails().get("SessionId");

		idUser = session.getUserDetails().get("IdUser");

		senderid = this.intent.getStringExtra("senderid");
		wfformdocid = this.intent.getStringExtra("wfformdocid");

		// Logging is switched off for all requests made through this adapter.
		RestAdapter restAdapter = new RestAdapter.Builder()
				.setLogLevel(RestAdapter.LogLevel.NONE).setEndpoint(endpoint)
				.build();
		restService = restAdapter.create(WPService.class);

		// Favourite and report are wired only when the inflated layout contains them, hence the
		// null checks.
		button_favourite = (Button) this.findViewById(R.id.button_favourite);
		if (button_favourite != null)
			button_favourite.setOnClickListener(this);
		button_report = (Button) this.findViewById(R.id.button_report);
		if (button_report != null)
			button_report.setOnClickListener(this);
		
		
		ll_buttonDel = (LinearLayout) this.findViewById(R.id.ll_buttonDel);
		button_del = (Button) this.findViewById(R.id.button_del);
		// Only the document's sender sees the delete row; for anyone else it is hidden, though the
		// button still gets its listener.
		if (!idUser.equals(senderid)) {
			ll_buttonDel.setVisibility(View.GONE);
		}
		button_del.setOnClickListener(this);

		
		button_quit = (Button) this.findViewById(R.id.button_quit);
		button_quit.setOnClickListener(this);
	}

	/**
	 * Any touch that reaches the activity rather than a button closes the menu; returning true
	 * marks the event as consumed.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) { // when user touch the
														// screen, destroy this
														// activity
		finish();
		return true;
	}

	@Override
	public void onClick(View v) {
		// A fresh intent per click, so extras from the launch intent are not carried into the
		// confirmation relaunch.
		intent = new Intent();
		switch (v.getId()) {
		case R.id.button_quit:
			finish();
			break;
		case R.id.button_favourite:
			favouriteAdd();
			break;
		// The first press (delConfirm false) relaunches this activity in confirm mode with the
		// same document and sender, then closes the current one; the second press, in confirm
		// mode, sends the delete.
		case R.id.button_del:
			if(delConfirm){
				docDelete();
			}else{
				this.intent.putExtra("delConfirm", true);
				this.intent.putExtra("wfformdocid", wfformdocid);
				this.intent.putExtra("senderid", senderid);
				this.intent.setClass(this, NewListMenuActivity.class);
				startActivity(this.intent);
				finish();
			}
			break;
		}
	}

	/**
	 * Assigned by whoever opens this menu; jobDone is called on it after a successful delete, so
	 * it must be set before a delete can succeed.
	 */
	public static DoneListener doneListener;

	/**
	 * On success the server message is toasted and the menu closes; on a server-side failure the
	 * message is toasted and the menu stays open; on a network error the error message is shown.
	 */
	private void favouriteAdd() {

		NewsFeedFavouriteAddRequest item = new NewsFeedFavouriteAddRequest();
		item.item.wfformdocid = wfformdocid;

		restService.favouriteAdd(sessionId, item,
				new Callback<NewsFeedFavouriteAddResult>() {
					@Override
					public void failure(RetrofitError error) {
						try {
							Toast toast = Toast
									.makeText(
											NewListMenuActivity.this.getApplicationContext(),
											error.getMessage(),
											Toast.LENGTH_LONG);
							toast.show();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void success(NewsFeedFavouriteAddResult modelResult,
							Response response) {
						if (modelResult.isSuccess) {
							try {
								Toast toast = Toast
										.makeText(getApplicationContext(),
												modelResult.message,
												Toast.LENGTH_SHORT);
								toast.show();
							} catch (Exception e) {
								e.printStackTrace();
							}

							finish();
						} else {
							try {
								Toast toast = Toast
										.makeText(getApplicationContext(),
												modelResult.message,
												Toast.LENGTH_SHORT);
								toast.show();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				});
	}
	
	
	/**
	 * Only isSuccess true notifies doneListener and closes the menu; in both outcomes a toast
	 * shows either the fixed "deleted" text or the server's message.
	 */
	private void docDelete() {

		GetTaskRequest item = new GetTaskRequest();
		item.docId = wfformdocid;

		restService.docDelete(sessionId, item,
				new Callback<BaseResult>() {
					@Override
					public void failure(RetrofitError error) {
						try {
							Toast toast = Toast
									.makeText(
											NewListMenuActivity.this.getApplicationContext(),
											error.getMessage(),
											Toast.LENGTH_LONG);
							toast.show();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void success(BaseResult modelResult,
							Response response) {

						String rString = "";
						if (modelResult.isSuccess) {
							rString = "删除成功";
							
							NewListMenuActivity.doneListener.jobDone();
							NewListMenuActivity.this.finish();
						} else {
							rString = modelResult.message;
						}
						try {
							Toast toast = Toast.makeText(NewListMenuActivity.this,
									rString, Toast.LENGTH_LONG);
							toast.show();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
	}
	
	/**
	 * First step of the workflow chain: fetches the task to obtain a fresh actiontoken, then calls
	 * getDocSaveV2; a failed result stops the chain with a toast.
	 */
	private void getDocV2() {

		GetTaskRequest item = new GetTaskRequest();
		item.docId = wfformdocid;

		restService.getTask(item, sessionId,
				new Callback<GetTaskResult>() {
					@Override
					public void failure(RetrofitError error) {
						try {
							Toast toast = Toast
									.makeText(
											NewListMenuActivity.this.getApplicationContext(),
											error.getMessage(),
											Toast.LENGTH_LONG);
							toast.show();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void success(GetTaskResult modelResult,
							Response response) {

						if (modelResult.isSuccess) {
							// 重新获取actiontoken
							actiontoken = modelResult.actiontoken;

							getDocSaveV2();
						} else {
							try {
								Toast toast = Toast
										.makeText(getApplicationContext(),
												modelResult.message,
												Toast.LENGTH_SHORT);
								toast.show();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				});
	}
	
	/**
	 * Saves the task with the current token and UserIntField1 set to "6"; on success the
	 * response's token replaces actiontoken and doConfirm follows, otherwise the result is only
	 * logged, and network failures are ignored.
	 */
	private void getDocSaveV2() {
		SaveTaskRequest item = new SaveTaskRequest();
		item.docId = wfformdocid;

		
		item.data.actiontoken = actiontoken;
		item.data.UserIntField1 = "6";
		
		restService.saveTask(item, sessionId, new Callback<SaveTaskResult>() {

			@Override
			public void success(SaveTaskResult result, Response response) {
				if (result != null && result.isSuccess) {
	                // 重新获取actiontoken
					actiontoken = result.other.actionToken;
					doConfirm();
				}else{
	                Log.d(TAG, "addDocs Error:" + result);
				}
			}

			@Override
			public void failure(RetrofitError error) {
				
			}
		});
	}
	

	/**
	 * Asks the server to confirm the task; the returned submitData carries everything doSubmit
	 * needs, so the chain continues only when isSuccess is true.
	 */
	private void doConfirm() {

		GetTaskRequest getTaskRequest = new GetTaskRequest();
		getTaskRequest.docId = wfformdocid;

		restService.confirmTask(getTaskRequest, sessionId,
				new Callback<ConfirmTaskResult>() {
					@Override
					public void failure(RetrofitError error) {
					}

					@Override
					public void success(ConfirmTaskResult result, Response response) {
						if (result.isSuccess) {
							doSubmit(result);
						} else {
							try {
								Toast toast = Toast.makeText(NewListMenuActivity.this,
										result.message, Toast.LENGTH_LONG);
								toast.show();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}
				});
	}

	/**
	 * Copies every submitData field, including the action token from the confirm response, into
	 * the submit request unchanged.
	 */
	private void doSubmit(ConfirmTaskResult r) {

		SubmitTaskRequest submitTaskRequest = new SubmitTaskRequest();
		submitTaskRequest.actionid = r.submitData.actionid;
		submitTaskRequest.appid = r.submitData.appid;
		submitTaskRequest.due_date = r.submitData.due_date;
		submitTaskRequest.formdocid = r.submitData.formdocid;
		submitTaskRequest.formtypeid = r.submitData.formtypeid;
		submitTaskRequest.name = r.submitData.name;
		submitTaskRequest.nextactionname = r.submitData.nextactionname;
		submitTaskRequest.nextgroupid = r.submitData.nextgroupid;
		submitTaskRequest.nextstateseq = r.submitData.nextstateseq;
		submitTaskRequest.nextworkerid = r.submitData.nextworkerid;
		submitTaskRequest.senderid = r.submitData.senderid;
		submitTaskRequest.submitrmk = r.submitData.submitrmk;
		submitTaskRequest.wfstateseq = r.submitData.wfstateseq;
		submitTaskRequest.actiontoken = r.submitData.actiontoken;

		// A null result gives no toast and leaves the menu open; success notifies doneListener and
		// closes the menu; a network failure shows a fixed connection-problem message.
		restService.submitTask(submitTaskRequest, sessionId,
				new Callback<GetTaskResult>() {
					@Override
					public void success(GetTaskResult result, Response response) {
						if (result != null) {
							String rString = "";
							if (result.isSuccess) {
								rString = "删除成功";
								
								NewListMenuActivity.doneListener.jobDone();
								NewListMenuActivity.this.finish();
							} else {
								rString = result.message;
							}
							try {
								Toast toast = Toast.makeText(NewListMenuActivity.this,
										rString, Toast.LENGTH_LONG);
								toast.show();
							} catch (Exception e) {
								e.printStackTrace();
							}

						}
					}

					@Override
					public void failure(RetrofitError error) {
						try {
							Toast toast = Toast.makeText(NewListMenuActivity.this,
									"网络连接不给力哟！", Toast.LENGTH_LONG);
							toast.show();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
	}
}
