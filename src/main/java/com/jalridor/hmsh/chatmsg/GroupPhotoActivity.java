/*
 * Lets the user pick a new group picture from the camera or the gallery and uploads it for the
 * group given by the docId extra. Both paths end the same way. AndroidMethod loads the image and
 * rewrites it to a file, then the file's bytes are read whole, encoded as Base64 lines and passed
 * to uploadPicBase64. The upload callback closes the screen. On a successful result it also resets
 * two static fields of ChatMsgGroupAdapter and asks the chat message listener held in CommonField
 * to refresh group info. onCreate builds the Retrofit service from the session's Domain and
 * SessionId, so it must run before any upload.
 */
package com.jalridor.hmsh.chatmsg;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Toast;

import com.jalridor.hmsh.R;
import com.jalridor.hmsh.SessionManager;
import com.jalridor.hmsh.WPService;
import com.jalridor.hmsh.common.AndroidMethod;
import com.jalridor.hmsh.common.Base64Coder;
import com.jalridor.hmsh.common.CommonField;
import com.jalridor.hmsh.entity.UploadPictureRequest;
import com.jalridor.hmsh.entity.UploadPictureResponse;
import com.jalridor.hmsh.inter_face.ChatMsgGroupListener;
import com.jalridor.hmsh.inter_face.GroupPhotoListener;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

/*
 * 群头像设置界面
 */
public class GroupPhotoActivity extends Activity implements
		View.OnClickListener {
	private Button button_cemara, button_localtion_photo, button_quit;
	private SessionManager session;
	private String endpoint;
	private String sessionId;
	private ChatMsgGroupListener chatMsgGroupListener;
	private String picPath;
	private String docId;
	Uri uri;
	private String uploadBuffer;
	private GroupPhotoListener newGroupActivity;
	private WPService restService;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photo);
		// The window is stretched to the full screen width and given a vertical offset of 1500.
		WindowManager.LayoutParams params = getWindow().getAttributes();
		DisplayMetrics dm = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(dm);
		params.width = dm.widthPixels;
		params.y = 1500;
		getWindow().setAttributes(params);
		session = new SessionManager(getApplicationContext());
		endpoint = session.getUserDetails().get("Domain");
		sessionId = session.getUserDetails().get("SessionId");
		docId = getIntent().getStringExtra("docId");
		// FULL logging writes each request's headers and body, including the Base64 image text, to
		// the log.
		RestAdapter restAdapter = new RestAdapter.Builder()
				.setLogLevel(RestAdapter.LogLevel.FULL).setEndpoint(endpoint)
				.build();
		restService = restAdapter.create(WPService.class);
		button_cemara = (Button) findViewById(R.id.button_cemara);
		button_cemara.setOnClickListener(this);
		button_localtion_photo = (Button) findViewById(R.id.button_localtion_photo);
		button_localtion_photo.setOnClickListener(this);
		button_quit = (Button) findViewById(R.id.button_quit);
		button_quit.setOnClickListener(this);
	}

	/**
	 * Any touch that the buttons do not consume closes the screen.
	 */
	public boolean onTouchEvent(MotionEvent event) {
		finish();
		return true;
	}

	public void onClick(View v) {
		switch (v.getId()) {
		// Request code 2 returns a content Uri, which onActivityResult resolves to a file path.
		case R.id.button_localtion_photo:
			Intent intent = new Intent();
			intent.setType("image/*");
			intent.setAction(Intent.ACTION_GET_CONTENT);
			startActivityForResult(intent, 2);
			break;

		case R.id.button_cemara:
			// Request code 1: the camera writes its photo to image.jpg at the external storage
			// root, and onActivityResult reads it back by the same path.
			Intent it = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			Uri imageUri = Uri.fromFile(new File(Environment
					.getExternalStorageDirectory(), "image.jpg"));
			it.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
			startActivityForResult(it, 1);
			break;

		case R.id.button_quit:
			finish();
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed pickers are ignored; only RESULT_OK reaches the request-code switch.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 1:
				Bitmap bit = AndroidMethod.getimage(Environment
						.getExternalStorageDirectory() + "/image.jpg");
				// writeSD rewrites the capture to a new path, so the original image.jpg can be
				// deleted right away. The new file is removed later, in the upload's success
				// callback.
				final String sdPicPathCamera = AndroidMethod.writeSD(bit);
				AndroidMethod.clearBmpMemory(bit);
				File file = new File(Environment.getExternalStorageDirectory()
						+ "/image.jpg");
				file.delete();
				FileInputStream fis;
				try {
					fis = new FileInputStream(sdPicPathCamera);
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					byte[] buffer = new byte[1024];
					int count = 0;
					try {
						// read returns -1 only at end of stream, so the loop copies every chunk,
						// and a zero-length read writes nothing.
						while ((count = fis.read(buffer)) >= 0) {
							baos.write(buffer, 0, count);
						}
					} catch (IOException e) {

						e.printStackTrace();
					} finally {
						try {
							fis.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					// encodeLines splits the Base64 text into lines, and the whole string becomes
					// the request's image data.
					uploadBuffer = new String(Base64Coder.encodeLines(baos
							.toByteArray()));
					uploadPicBase64(uploadBuffer, sdPicPathCamera);
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
				break;
			case 2:
				uri = data.getData();
				try {
					// The DATA column gives the file path behind the gallery Uri, which
					// getImageString needs for AndroidMethod.getimage.
					String[] projection = { MediaStore.Images.Media.DATA };
					Cursor cursor = managedQuery(uri, projection, null,
							null, null);
					if (cursor != null) {
						this.getContentResolver();
						int colunm_index = cursor
								.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
						cursor.moveToFirst();
						String path = cursor.getString(colunm_index);
						// Only paths ending in jpg, jpeg or png, in all-lower or all-upper case,
						// go on to upload. Other files are dropped without a message, and so is
						// any exception in this branch.
						if (path.endsWith("jpg") || path.endsWith("png")
								|| path.endsWith("jpeg")
								|| path.endsWith("JPG")
								|| path.endsWith("PNG")
								|| path.endsWith("JPEG")) {
							picPath = path;
							getImageString();
						}
					}
				} catch (Exception e) {}
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	protected void getImageString() {
		try {
			// picPath is set only by the gallery branch, just before this call.
			if (picPath != null) {
				Environment.getExternalStorageDirectory().getPath();
				Bitmap bit = AndroidMethod.getimage(picPath);
				String sdPicPath = AndroidMethod.writeSD(bit);
				AndroidMethod.clearBmpMemory(bit);
				FileInputStream fis = new FileInputStream(sdPicPath);
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				byte[] buffer = new byte[1024];
				int count = 0;
				try {
					while ((count = fis.read(buffer)) >= 0) {
						baos.write(buffer, 0, count);
					}
				} finally {
					fis.close();
				}
				uploadBuffer = new String(Base64Coder.encodeLines(baos
						.toByteArray()));
				uploadPicBase64(uploadBuffer, sdPicPath);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private void uploadPicBase64(String uploadBuffer, final String sdPicPathCamera) {
		UploadPictureRequest request = new UploadPictureRequest();
		request.setImageData(uploadBuffer);
		// The file name and the "profilePicture" argument are fixed strings, so every upload for
		// the current docId is sent the same way.
		restService.uploadPictureBase64(sessionId, "images.jpeg",
				"profilePicture", docId, request,
				new Callback<UploadPictureResponse>() {

					@Override
					public void failure(RetrofitError error) {
						// On a network or HTTP error a failure toast is shown and the screen
						// closes; the rewritten file stays on disk.
						Toast.makeText(getApplicationContext(),
								getString(R.string.upload_failed),
								Toast.LENGTH_LONG).show();
						finish();
					}

					@Override
					public void success(UploadPictureResponse result,
							Response response) {
						// success only means the call completed; result.isSuccess reports whether
						// the server accepted the picture.
						if (result.isSuccess()) {
							Toast.makeText(getApplicationContext(),
									getString(R.string.upload_success),
									Toast.LENGTH_LONG).show();
							ChatMsgGroupAdapter.click_flag = "1";
							ChatMsgGroupAdapter.groupNameString = null;
							// flushGroupInfo is called on the chatMsgGroupListener field, so the
							// listener from CommonField must reach the ChatMsgGroupListener
							// overload. Which overload is chosen depends on that static field's
							// declared type.
							getInstatanceNewGroupActivity(CommonField.chatMsgGroupListener);
							chatMsgGroupListener.flushGroupInfo();
						} else {
							Toast.makeText(getApplicationContext(),
									getString(R.string.upload_failed),
									Toast.LENGTH_LONG).show();
						}
						// The screen closes and the rewritten file is deleted whatever
						// result.isSuccess reported.
						finish();
						File f = new File(sdPicPathCamera);
						f.delete();
					}
				});
	}

	/*
	 * 得到群头像设置监听事件
	 */
	public void getInstatanceNewGroupActivity(
			GroupPhotoListener newGroupActivity) {
		this.newGroupActivity = newGroupActivity;
	}

	/*
	 * 得到聊天消息界面监听事件
	 */
	public void getInstatanceNewGroupActivity(
			ChatMsgGroupListener chatMsgGroupListener) {
		// Called from the success callback just before flushGroupInfo; until then
		// chatMsgGroupListener is null.
		this.chatMsgGroupListener = chatMsgGroupListener;
	}
}
