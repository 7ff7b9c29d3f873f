/*
 * Pop-up menu stretched to the full screen width and moved down the screen. It closes on the quit
 * button or on any touch that no view in it consumes. The two favourite buttons send a
 * favouriteAdd request carrying either the wfformdocid or the stores_id from the starting intent.
 * The file also holds a four-step workflow chain in which each Retrofit callback starts the next
 * step: getDocV2, then getDocSaveV2, then doConfirm, then doSubmit. The action token travels
 * between steps in the actiontoken field. A successful submit notifies the static doneListener and
 * closes the menu.
 */
package com.jalridor.hmsh.merchantspush;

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

public class MerchantsListMenuActivity extends Activity implements
		View.OnClickListener {

	private LinearLayout ll_buttonDel;
	private Button button_favourite, button_quit,button_favouriteStore;
	private Intent intent;
	private static final String TAG = IssueNewsActivity.class.getSimpleName();
	private SessionManager session;
	private String endpoint;
	private String sessionId;
	private String idUser;
	private WPService restService;
	private String senderid;
	private Boolean delConfirm = false;
	/**
	 * Must be set by the caller before a submit succeeds, because doSubmit calls jobDone() on it
	 * directly.
	 */
	public static DoneListener doneListener;
	private String wfformdocid;
	private String stores_id; 

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		intent = getIntent();
		delConfirm = intent.getBooleanExtra("delConfirm", false);
		setContentView(R.layout.activity_merchantslist_menu);
		WindowManager.LayoutParams params = getWindow().getAttributes();
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		params.width = dm.widthPixels;
		// Full-width window shifted down by a fixed y offset of 1500 pixels.
		params.y = 1500;
		getWindow().setAttributes(params);
		session = new SessionManager(getApplicationContext());
		endpoint = session.getUserDetails().get("Domain");
		sessionId = session.getUserDetails().get("SessionId");
		idUser = session.getUserDetails().get("IdUser");
		senderid = intent.getStringExtra("senderid");
		wfformdocid = intent.getStringExtra("wfformdocid");
		stores_id = intent.getStringExtra("stores_id");

		RestAdapter restAdapter = new RestAdapter.Builder()
				.setLogLevel(RestAdapter.LogLevel.NONE).setEndpoint(endpoint)
				.build();

		restService = restAdapter.create(WPService.class);

		button_favourite = (Button) findViewById(R.id.button_favourite);
		// The favourite buttons are wired only when the layout contains them; the quit button is
		// expected to exist.
		if(button_favourite!=null){
			button_favourite.setOnClickListener(this);
		}
		button_favouriteStore = (Button) findViewById(R.id.button_favouriteStore);
		if(button_favouriteStore!=null){
			button_favouriteStore.setOnClickListener(this);
		}

		button_quit = (Button) findViewById(R.id.button_quit);
		button_quit.setOnClickListener(this);

	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Receives touches that no view in the window handled, so tapping outside the buttons
		// dismisses the menu.
		finish();
		return true;
	}

	@Override
	public void onClick(View v) {
		
		intent = new Intent();
		switch (v.getId()) {

		case R.id.button_quit:
			this.finish();
			break;
		case R.id.button_favourite:
			favouriteAdd("wfformdocid");
			break;
		case R.id.button_favouriteStore:
			favouriteAdd("stores_id");
			break;
		default:
			break;

		}

	}

	/**
	 * Fills only the field named by type; any other string leaves both empty and still sends the
	 * request. On success the menu closes. A server-reported failure shows result.message and
	 * keeps the menu open. A network error shows the Retrofit message.
	 */
	private void favouriteAdd(String type) {
		NewsFeedFavouriteAddRequest request = new NewsFeedFavouriteAddRequest();
		if(type.equals("wfformdocid")){
			request.item.wfformdocid = wfformdocid;
		}
		if(type.equals("stores_id")){
			request.item.stores_id = stores_id;
		}
			
		restService.favouriteAdd(sessionId, request,
				new Callback<NewsFeedFavouriteAddResult>() {
					@Override
					public void failure(RetrofitError e) {
						Toast.makeText(getApplicationContext(), e.getMessage(),
								Toast.LENGTH_LONG).show();
					}

					@Override
					public void success(NewsFeedFavouriteAddResult result,
							Response response) {
						if (result.isSuccess) {
							Toast.makeText(getApplicationContext(),
									result.message, Toast.LENGTH_SHORT).show();
							finish();
						} else {
							Toast.makeText(getApplicationContext(),
									result.message, Toast.LENGTH_SHORT).show();
						}
					}
				});

	}

	/**
	 * Passed from one workflow step to the next. It is set from getTask's result and then replaced
	 * by saveTask's, so the steps must run in order.
	 */
	private String actiontoken;

	/**
	 * First step: requests the task for wfformdocid and keeps its action token before starting the
	 * save.
	 */
	private void getDocV2() {
		GetTaskRequest request = new GetTaskRequest();
		request.docId = wfformdocid;
		restService.getTask(request, sessionId, new Callback<GetTaskResult>() {
			@Override
			public void failure(RetrofitError e) {
				Toast.makeText(getApplicationContext(), e.getMessage(),
						Toast.LENGTH_LONG).show();
			}

			@Override
			public void success(GetTaskResult result, Response response) {
				if (result.isSuccess) {
					actiontoken = result.actiontoken;
					getDocSaveV2();
				} else {
					Toast.makeText(getApplicationContext(), result.message,
							Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	private void getDocSaveV2() {
		SaveTaskRequest request = new SaveTaskRequest();
		request.docId = wfformdocid;
		request.data.actiontoken = actiontoken;
		// Sends the token with UserIntField1 set to "6". A network failure ends the chain with no
		// message, and a server failure is only logged.
		request.data.UserIntField1 = "6";
		restService.saveTask(request, sessionId, new Callback<SaveTaskResult>() {
			@Override
			public void failure(RetrofitError e) {

			}

			@Override
			public void success(SaveTaskResult result, Response response) {
				if (result != null && result.isSuccess) {
					// The save returns a new token under other.actionToken. doConfirm still sends
					// only the document id, and doSubmit takes its token from the confirm result.
					actiontoken = result.other.actionToken;
					doConfirm();
				} else {
					Log.d(TAG, "addDocs Error:" + result.toString());
				}
			}
		});
	}

	/**
	 * Asks the server to confirm the document by id. Only a successful result goes on to
	 * submission; a failed one shows its message, and a network error is ignored.
	 */
	private void doConfirm() {
		GetTaskRequest getTaskRequest = new GetTaskRequest();
		getTaskRequest.docId = wfformdocid;
		restService.confirmTask(getTaskRequest, sessionId,
				new Callback<ConfirmTaskResult>() {
					@Override
					public void success(ConfirmTaskResult result,
							Response response) {
						if (result.isSuccess) {
							doSubmit(result);
						} else {
							Toast.makeText(MerchantsListMenuActivity.this,
									result.message, Toast.LENGTH_LONG).show();
						}
					}

					@Override
					public void failure(RetrofitError error) {
					}
				});
	}

	/**
	 * Copies each field of the confirm result's submitData into the submit request unchanged,
	 * including the action token.
	 */
	private void doSubmit(ConfirmTaskResult confirmResult) {
		SubmitTaskRequest submitTaskRequest = new SubmitTaskRequest();
		submitTaskRequest.actionid = confirmResult.submitData.actionid;
		submitTaskRequest.appid = confirmResult.submitData.appid;
		submitTaskRequest.due_date = confirmResult.submitData.due_date;
		submitTaskRequest.formdocid = confirmResult.submitData.formdocid;
		submitTaskRequest.formtypeid = confirmResult.submitData.formtypeid;
		submitTaskRequest.name = confirmResult.submitData.name;
		submitTaskRequest.nextactionname = confirmResult.submitData.nextactionname;
		submitTaskRequest.nextgroupid = confirmResult.submitData.nextgroupid;
		submitTaskRequest.nextstateseq = confirmResult.submitData.nextstateseq;
		submitTaskRequest.nextworkerid = confirmResult.submitData.nextworkerid;
		submitTaskRequest.senderid = confirmResult.submitData.senderid;
		submitTaskRequest.submitrmk = confirmResult.submitData.submitrmk;
		submitTaskRequest.wfstateseq = confirmResult.submitData.wfstateseq;
		submitTaskRequest.actiontoken = confirmResult.submitData.actiontoken;
		restService.submitTask(submitTaskRequest, sessionId,
				new Callback<GetTaskResult>() {
					@Override
					public void success(GetTaskResult submitResult,
							Response response) {
						String rString = "";
						// On success the fixed message is shown, the listener refreshes and the
						// menu closes. Otherwise the server's message is shown and the menu stays
						// open.
						if (submitResult.isSuccess) {
							rString = "删除成功";
							doneListener.jobDone();
							MerchantsListMenuActivity.this.finish();
						} else {
							rString = submitResult.message;
						}
						Toast.makeText(MerchantsListMenuActivity.this, rString,
								Toast.LENGTH_LONG).show();
					}

					@Override
					public void failure(RetrofitError error) {
						Toast.makeText(MerchantsListMenuActivity.this,
								"网络连接不给力哟！", Toast.LENGTH_LONG).show();
					}
				});
	}
}
