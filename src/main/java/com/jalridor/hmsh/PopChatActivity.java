/*
 * Lets the user pick one gallery picture and uploads it into a chat conversation. onCreate reads
 * the target docId and the session and builds a Retrofit service against the session's domain. The
 * photo button starts the gallery pick, and onActivityResult checks the file ending and writes the
 * picture out again to a temporary file through AndroidMethod. sendPicture then Base64-encodes
 * that file and posts it. Its callbacks delete the file, show the outcome, broadcast a reload on
 * success and close the sheet in every case.
 */
package com.jalridor.hmsh;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.jalridor.hmsh.common.AndroidMethod;
import com.jalridor.hmsh.common.WaitDialog;
import com.jalridor.hmsh.entity.AddCommentOneBase64Request;
import com.jalridor.hmsh.rest.CommentResponse;

import java.io.File;
import java.io.IOException;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * The album sheet of a chat (first button of its "more" panel): picks a picture from the gallery
 * and sends it into conversation "docId", then tells the open chat to reload.
 */
public class PopChatActivity extends Activity implements View.OnClickListener {
	/**
	 * Request code that onActivityResult matches to recognise the gallery result.
	 */
	private static final int SELECT_PICTURE = 2;

	private String docId;
	/**
	 * Read once in onCreate and used for every upload from this sheet.
	 */
	private String sessionId;
	private WPService restService;
	private WaitDialog waitDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pop_chat);
		// A sheet along the bottom edge, as wide as the screen.
		WindowManager.LayoutParams params = getWindow().getAttributes();
		params.width = WindowManager.LayoutParams.MATCH_PARENT;
		params.gravity = Gravity.BOTTOM;
		getWindow().setAttributes(params);

		Bundle bundle = getIntent().getExtras();
		docId = bundle.getString("docId");
		SessionManager session = new SessionManager(getApplicationContext());
		// SessionId and Domain come from the stored login. Domain becomes the Retrofit endpoint,
		// so every call through restService goes to that server.
		sessionId = session.getUserDetails().get("SessionId");
		RestAdapter restAdapter = new RestAdapter.Builder()
				.setLogLevel(RestAdapter.LogLevel.FULL)
				.setEndpoint(session.getUserDetails().get("Domain")).build();
		restService = restAdapter.create(WPService.class);
		waitDialog = new WaitDialog(this);

		TextView pop_title = (TextView) findViewById(R.id.pop_title);
		pop_title.setText(getString(R.string.sure_to_send_to) + bundle.getString("actionbar_name"));
		Button pop_photo = (Button) findViewById(R.id.pop_photo);
		pop_photo.setOnClickListener(this);
		Button pop_cancel = (Button) findViewById(R.id.pop_cancel);
		pop_cancel.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.pop_photo:
			Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
			intent.setType("image/*");
			// The pick comes back in onActivityResult under SELECT_PICTURE, and the sheet stays
			// open meanwhile.
			startActivityForResult(intent, SELECT_PICTURE);
			break;
		case R.id.pop_cancel:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled picks, other request codes and empty results return here without a message.
		if (requestCode != SELECT_PICTURE || resultCode != RESULT_OK || data == null) {
			return;
		}
		String path = AndroidMethod.getImagePath(this, data.getData());
		// Only pictures the chat can show are sent, as in the chat's own picture path.
		String lower = path == null ? "" : path.toLowerCase();
		// Only the ending is tested, after lowercasing. "IMG_1.JPG" passes, while "a.gif" or a
		// null path, which became "", gets the toast.
		if (!(lower.endsWith("jpg") || lower.endsWith("png") || lower.endsWith("jpeg"))) {
			Toast.makeText(this, R.string.choose_picture, Toast.LENGTH_SHORT).show();
			return;
		}
		// The bitmap is released right after writing, whether or not writing worked. A failed
		// decode or write leaves sdPicPath null, which is turned into the same IOException as a
		// failed read, so one toast covers all three.
		Bitmap bit = AndroidMethod.getimage(path);
		String sdPicPath = bit == null ? null : AndroidMethod.writeSD(bit);
		AndroidMethod.clearBmpMemory(bit);
		try {
			if (sdPicPath == null) {
				throw new IOException("cannot read " + path);
			}
			sendPicture(sdPicPath);
		} catch (IOException e) {
			Toast.makeText(this, R.string.send_pic_fail, Toast.LENGTH_SHORT).show();
		}
	}

	private void sendPicture(final String sdPicPath) throws IOException {
		// Reads the temporary file and Base64-encodes it. A null result means it could not be
		// read, which ends in the failure toast of onActivityResult.
		String imageData = AndroidMethod.changBase64(sdPicPath);
		if (imageData == null) {
			throw new IOException("cannot read " + sdPicPath);
		}
		AddCommentOneBase64Request request = new AddCommentOneBase64Request();
		request.setImageData(imageData);
		// The dialog is shown before the asynchronous call and stopped in both callbacks, so it
		// closes on every outcome.
		waitDialog.startProgressDialog(getString(R.string.Sending));
		// The name "images.jpeg" is sent for every picture, whatever the ending of the file
		// picked.
		restService.addCommenBase64One(sessionId, docId, "images.jpeg", request,
				new Callback<CommentResponse>() {
					@Override
					public void success(CommentResponse result, Response response) {
						waitDialog.stopProgressDialog();
						// The temporary file is deleted in both callbacks once the upload has
						// ended.
						new File(sdPicPath).delete();
						// Only errorCode "0" counts as sent. A null body or any other code shows
						// the failure toast and sends no broadcast.
						if (result != null && "0".equals(result.getErrorCode())) {
							Toast.makeText(getApplicationContext(), R.string.send_pic_success,
									Toast.LENGTH_SHORT).show();
							// The open chat of this docId reloads its messages from the server.
							Intent intent = new Intent("com.getcomingchat");
							intent.putExtra("docId", docId);
							sendBroadcast(intent);
						} else {
							Toast.makeText(getApplicationContext(), R.string.send_pic_fail,
									Toast.LENGTH_SHORT).show();
						}
						// The sheet closes after every answer, so sending again means opening it
						// again.
						finish();
					}

					@Override
					public void failure(RetrofitError error) {
						waitDialog.stopProgressDialog();
						new File(sdPicPath).delete();
						Toast.makeText(getApplicationContext(), R.string.send_pic_fail,
								Toast.LENGTH_SHORT).show();
						finish();
					}
				});
	}
}
