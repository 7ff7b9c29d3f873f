/*
 * Sets up a custom action bar with a back row, then builds a Retrofit client whose endpoint is the
 * stored Domain. It asks for the task named by the docID extra, passing the stored SessionId. On
 * success with a document it fills the subject, date range and body; otherwise it shows the server
 * message or the error in a toast.
 */
package com.jalridor.hmsh.task;

import android.app.ActionBar;
import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.jalridor.hmsh.R;
import com.jalridor.hmsh.SessionManager;
import com.jalridor.hmsh.WPService;
import com.jalridor.hmsh.model.GetTaskRequest;
import com.jalridor.hmsh.model.GetTaskResult;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Shows one task of the task list (extra "docID"), read with getTask: its subject, dates and text.
 */
public class TaskInfoActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_task_info);
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setCustomView(R.layout.actionbar_common2);
		TextView title = (TextView) actionBar.getCustomView().findViewById(R.id.textView_title);
		title.setText(getString(R.string.task_info));
		actionBar.getCustomView().findViewById(R.id.back_actionBar).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		SessionManager session = new SessionManager(getApplicationContext());
		// The endpoint comes from the session, so a new RestAdapter is built each time this screen
		// opens. LogLevel.FULL logs whole requests and replies.
		RestAdapter restAdapter = new RestAdapter.Builder().setLogLevel(RestAdapter.LogLevel.FULL)
				.setEndpoint(session.getUserDetails().get("Domain")).build();
		WPService restService = restAdapter.create(WPService.class);
		GetTaskRequest request = new GetTaskRequest();
		request.docId = getIntent().getStringExtra("docID");
		// Retrofit 1 runs the request off the main thread and calls success or failure on the main
		// thread, so the views can be set directly.
		restService.getTask(request, session.getUserDetails().get("SessionId"), new Callback<GetTaskResult>() {
			@Override
			public void success(GetTaskResult result, Response response) {
				// Both the flag and a document are needed. A start of A with an end of B shows as
				// "A ~ B", while a null end_date shows the start alone.
				if (result.isSuccess && result.doc != null) {
					((TextView) findViewById(R.id.textView_subject)).setText(result.doc.msubject);
					((TextView) findViewById(R.id.textView_date)).setText(result.doc.start_date
							+ (result.doc.end_date == null ? "" : " ~ " + result.doc.end_date));
					((TextView) findViewById(R.id.textView_body)).setText(result.doc.message_body);
				} else {
					Toast.makeText(getApplicationContext(), result.message, Toast.LENGTH_SHORT).show();
				}
			}

			@Override
			public void failure(RetrofitError error) {
				Toast.makeText(getApplicationContext(), getString(R.string.Failed) + error.getMessage(), Toast.LENGTH_SHORT).show();
			}
		});
	}
}
