/*
 * A button opens either the camera or the gallery. onActivityResult turns the result into a scaled
 * bitmap, writes a copy to storage, frees the bitmap and passes the copy's path to upload. upload
 * sends the copy as base64 with setUserProfilePictureBase64, and isBackground, fixed in onCreate,
 * decides both the field name sent and what happens with the reply. The openers set the static
 * views and listener before starting this screen; both are checked for null before use.
 */
package com.jalridor.hmsh.personinfo;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalridor.hmsh.R;
import com.jalridor.hmsh.SessionManager;
import com.jalridor.hmsh.WPService;
import com.jalridor.hmsh.common.AndroidMethod;
import com.jalridor.hmsh.common.WaitDialog;
import com.jalridor.hmsh.entity.UploadPictureRequest;
import com.jalridor.hmsh.entity.UploadPictureResponse;
import com.jalridor.hmsh.setup.SetupFragment;

import java.io.File;
import java.io.IOException;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Takes a photo with the camera or picks one from the gallery and uploads it as the user's avatar,
 * or, when the extra "title" is the upload_background text, as the cover of the "Me" page. An
 * avatar returns RESULT_OK with "sdpath" (the local copy) and "newUrl"; a cover is stored in the
 * session and the "Me" page redraws it.
 */
public class UserSetupPhotoActivity extends Activity implements View.OnClickListener {
	/**
	 * Request codes that tell onActivityResult which source the picture came from.
	 */
	private static final int TAKE_PHOTO = 1;
	private static final int SELECT_PICTURE = 2;

	/** The avatar view of the row that opened this screen; it shows the new picture at once. */
	public static ImageView imageView_headIcon;
	/** The row of the profile list being edited; the opener reads it back in onActivityResult. */
	public static PersonInfoBasicAdapter.MyObject myObject;
	/** The "Me" page, whose cover this screen replaces. */
	public static SetupFragment setupActivtyListener;

	private WPService restService;
	private String sessionId;
	private SessionManager session;
	private WaitDialog waitDialog;
	private boolean isBackground;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_setup_photo);
		// A sheet along the bottom edge, as wide as the screen.
		WindowManager.LayoutParams params = getWindow().getAttributes();
		params.width = WindowManager.LayoutParams.MATCH_PARENT;
		params.gravity = Gravity.BOTTOM;
		getWindow().setAttributes(params);

		session = new SessionManager(getApplicationContext());
		sessionId = session.getUserDetails().get("SessionId");
		RestAdapter restAdapter = new RestAdapter.Builder()
				.setLogLevel(RestAdapter.LogLevel.FULL)
				.setEndpoint(session.getUserDetails().get("Domain")).build();
		restService = restAdapter.create(WPService.class);
		waitDialog = new WaitDialog(this);

		String title = getIntent().getStringExtra("title");
		// Only a title equal to the upload_background text means a cover. Any other title,
		// including a missing one, means an avatar.
		isBackground = getString(R.string.upload_background).equals(title);
		TextView textView_title = (TextView) findViewById(R.id.textView_title);
		textView_title.setText(title);
		Button button_cemara = (Button) findViewById(R.id.button_cemara);
		button_cemara.setOnClickListener(this);
		Button button_localtion_photo = (Button) findViewById(R.id.button_localtion_photo);
		button_localtion_photo.setOnClickListener(this);
		Button button_quit = (Button) findViewById(R.id.button_quit);
		button_quit.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_cemara:
			Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// The camera writes to a fixed file, image.jpg in the storage root. onActivityResult
			// reads that same path back, so a camera result does not depend on the returned
			// Intent.
			camera.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(cameraFile()));
			startActivityForResult(camera, TAKE_PHOTO);
			break;
		case R.id.button_localtion_photo:
			Intent gallery = new Intent(Intent.ACTION_GET_CONTENT);
			gallery.setType("image/*");
			startActivityForResult(gallery, SELECT_PICTURE);
			break;
		case R.id.button_quit:
			finish();
			break;
		default:
			break;
		}
	}

	private File cameraFile() {
		return new File(Environment.getExternalStorageDirectory(), "image.jpg");
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// When the camera or picker is cancelled, nothing happens and the sheet stays open.
		if (resultCode != RESULT_OK) {
			return;
		}
		String path = null;
		if (requestCode == TAKE_PHOTO) {
			path = cameraFile().getPath();
		} else if (requestCode == SELECT_PICTURE && data != null) {
			path = AndroidMethod.getImagePath(this, data.getData());
		}
		if (path == null) {
			return;
		}
		Bitmap bit = AndroidMethod.getimage(path);
		String sdPicPath = bit == null ? null : AndroidMethod.writeSD(bit);
		// The bitmap is freed once its copy is written; from here on only the file is used.
		AndroidMethod.clearBmpMemory(bit);
		if (requestCode == TAKE_PHOTO) {
			// The camera's file is deleted whether or not the copy was written.
			cameraFile().delete();
		}
		try {
			if (sdPicPath == null) {
				throw new IOException("cannot read " + path);
			}
			upload(sdPicPath);
		} catch (IOException e) {
			Toast.makeText(this, getString(R.string.upload_failed), Toast.LENGTH_LONG).show();
		}
	}

	private void upload(final String sdPicPath) throws IOException {
		String imageData = AndroidMethod.changBase64(sdPicPath);
		if (imageData == null) {
			throw new IOException("cannot read " + sdPicPath);
		}
		UploadPictureRequest request = new UploadPictureRequest();
		request.setImageData(imageData);
		// The dialog starts only after encoding has succeeded, so an IOException thrown above
		// never leaves it showing.
		waitDialog.startProgressDialog(getString(R.string.Uploading));
		restService.setUserProfilePictureBase64(sessionId, "images.jpeg",
				isBackground ? "backgroundPicture" : "profilePicture", request,
				new Callback<UploadPictureResponse>() {
					@Override
					public void success(UploadPictureResponse result, Response response) {
						waitDialog.stopProgressDialog();
						// A null or unsuccessful reply closes the sheet without a result, so the
						// opener sees RESULT_CANCELED.
						if (result == null || !result.isSuccess()) {
							Toast.makeText(getApplicationContext(), getString(R.string.upload_failed),
									Toast.LENGTH_LONG).show();
							finish();
							return;
						}
						Toast.makeText(getApplicationContext(), getString(R.string.upload_success),
								Toast.LENGTH_LONG).show();
						if (isBackground) {
							// The cover URL is stored in the session before the "Me" page is told
							// to redraw. No result Intent is set for a cover.
							session.putSessionInfo(SessionManager.KEY_BG_ICON, result.getUrl());
							if (setupActivtyListener != null) {
								setupActivtyListener.changBgIcon();
							}
						} else {
							if (imageView_headIcon != null) {
								// The avatar view is set from the local copy rather than from
								// newUrl, so it changes without a download.
								imageView_headIcon.setImageBitmap(BitmapFactory.decodeFile(sdPicPath));
							}
							Intent intent = new Intent();
							intent.putExtra("sdpath", sdPicPath);
							intent.putExtra("newUrl", result.getUrl());
							setResult(RESULT_OK, intent);
						}
						finish();
					}

					@Override
					public void failure(RetrofitError error) {
						waitDialog.stopProgressDialog();
						Toast.makeText(getApplicationContext(), getString(R.string.upload_failed),
								Toast.LENGTH_LONG).show();
						// A network failure also closes the sheet, with no result set.
						finish();
					}
				});
	}
}
