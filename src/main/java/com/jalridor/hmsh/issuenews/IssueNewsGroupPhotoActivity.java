/*
 * Presents a photo-source picker: take a camera shot or pick up to 9 images from the gallery. The
 * chosen file paths are then routed by the "flag" extra. With no flag they go to a placeholder
 * fragment. With "upload-1" they go to CollectUploadActivity.addImage and RESULT_OK is set. With
 * "upload-2" CollectUploadActivity is started with the paths. onCreate stretches the window to the
 * display width and offsets it vertically. It also reads Domain and SessionId from the session and
 * builds a Retrofit service on that endpoint. A camera result is decoded, rotated by the degree
 * read from the file, written out as a copy, and read back into Base64 in uploadBuffer before
 * routing. getImageString repeats that encoding for picPath, and uploadPicBase64 posts Base64 data
 * to the server, showing a toast for the outcome.
 */
package com.jalridor.hmsh.issuenews;

import android.app.Activity;
import android.content.Intent;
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

import com.photoselector.model.PhotoModel;
import com.photoselector.ui.PhotoSelectorActivity;
import com.jalridor.hmsh.R;
import com.jalridor.hmsh.SessionManager;
import com.jalridor.hmsh.WPService;
import com.jalridor.hmsh.collect.CollectUploadActivity;
import com.jalridor.hmsh.common.AndroidMethod;
import com.jalridor.hmsh.common.Base64Coder;
import com.jalridor.hmsh.entity.UploadPictureRequest;
import com.jalridor.hmsh.entity.UploadPictureResponse;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.List;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class IssueNewsGroupPhotoActivity extends Activity implements View.OnClickListener {

	private String sessionId;
	private String endpoint;
	private SessionManager session;

	private Button button_cemara;
	private Button button_localtion_photo;
	private Button button_quit;

	private String uploadBuffer;
	private String docId;
	private WPService restService;

	// 拍照
	private static final int TAKE_PICTURE = 0;
	private String picPath;

	// 从相册选取
	private final int requestCode = 2;
	/**
	 * Static, so the last camera path outlives this instance and is shared across instances.
	 */
	private static String path = "";
	private String flag;
	Uri uri;
	private String collect_id;
	/**
	 * Static and assigned from outside. The gallery branch with no flag calls it, so it must be
	 * set before the activity is launched for that case.
	 */
	public static IssueNewsActivity.PlaceholderFragment placeholderFragment;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_group_photo);
		android.view.WindowManager.LayoutParams params = this.getWindow()
				.getAttributes();
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		params.width = dm.widthPixels;
		flag = getIntent().getStringExtra("flag");
		collect_id=getIntent().getStringExtra("collect_id");
		// Vertical offset written into the window's layout params, which setAttributes then
		// applies together with the full-width setting.
		params.y = 1500;
		this.getWindow().setAttributes(params);
		session = new SessionManager(getApplicationContext());
		// Domain becomes the Retrofit base endpoint, and SessionId is sent with each upload call.
		endpoint = session.getUserDetails().get("Domain");
		sessionId = session.getUserDetails().get("SessionId");
		docId = getIntent().getStringExtra("docId");
		// LogLevel.FULL logs whole request and response bodies, which includes any Base64 image
		// data sent.
		RestAdapter restAdapter = new RestAdapter.Builder()
				.setLogLevel(RestAdapter.LogLevel.FULL).setEndpoint(endpoint).build();

		restService = restAdapter.create(WPService.class);
		button_cemara = (Button) findViewById(R.id.button_cemara);
		button_cemara.setOnClickListener(this);

		button_localtion_photo = (Button) findViewById(R.id.button_localtion_photo);
		button_localtion_photo.setOnClickListener(this);

		button_quit = (Button) findViewById(R.id.button_quit);
		button_quit.setOnClickListener(this);

	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		// Any touch the buttons do not consume reaches this method, so tapping outside them closes
		// the picker.
		finish();
		return true;
	}

	@Override
	public void onClick(View view) {
		Intent intent;
		switch (view.getId()) {
		case R.id.button_localtion_photo:
			intent = new Intent(IssueNewsGroupPhotoActivity.this, PhotoSelectorActivity.class);// 可单张上传，可多张上传
			intent.putExtra("key_max", 9);
			intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			startActivityForResult(intent, requestCode);
			// 选择完毕后到onActivityResult方法中处理
			break;
		case R.id.button_cemara:// 相机
			// The camera writes to a fixed image.jpg at the external storage root. Case 1 of
			// onActivityResult decodes and deletes that same path, so the two paths must stay
			// identical.
			Intent it = new Intent("android.media.action.IMAGE_CAPTURE");
			Uri imageUri = Uri.fromFile(new File(Environment
					.getExternalStorageDirectory(), "image.jpg"));
			it.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
			startActivityForResult(it, 1);
			break;
		case R.id.button_quit:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Cancelled or failed results skip all handling; only the super call runs.
		if(resultCode == RESULT_OK){
            switch(requestCode){
            case 1:
				Bitmap bit = null;
				// Errors here are logged, so bit may stay unrotated when it reaches writeSD. A
				// null bit ends the handling of this result.
				try {
					bit = AndroidMethod.getimage(Environment.getExternalStorageDirectory() + "/image.jpg");
					int degree = AndroidMethod.readPictureDegree(Environment.getExternalStorageDirectory()
							+ "/image.jpg");
					bit = AndroidMethod.rotaingImageView(degree, bit);
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (bit == null) {
					break;
				}
				// writeSD returns the path of the written copy. The temporary image.jpg is deleted
				// afterwards, so only the copy remains.
				String sdPicPathCamera = AndroidMethod.writeSD(bit);
				AndroidMethod.clearBmpMemory(bit);
				File f = new File(Environment.getExternalStorageDirectory()+ "/image.jpg");
				f.delete();
            	try {
					FileInputStream fis = new FileInputStream(sdPicPathCamera);
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					byte[] buffer = new byte[1024];
					try {
						@SuppressWarnings("unused")
						int count = 0;
						// read returns -1 at end of stream, so this loop copies every byte into
						// baos. The result is encoded as line-wrapped Base64 into uploadBuffer.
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
					uploadBuffer = new String(Base64Coder.encodeLines(baos.toByteArray()));

					path = sdPicPathCamera;
					if (flag == null) {
						// With no flag, the camera path goes to IssueNewsActivity's static
						// fragment, not to this class's placeholderFragment field.
						IssueNewsActivity.placeholderFragment.addRowToCursorAtPhoto(path);
					}else if (flag.equals("upload-1")) {
						CollectUploadActivity.addImage(path);
						setResult(RESULT_OK);
					}else if(flag.equals("upload-2")){
						Intent intent2 = new Intent();
						intent2.setClass(IssueNewsGroupPhotoActivity.this, CollectUploadActivity.class);
						// Extra 11 goes with a single String "path", while the gallery branch
						// sends 12 with a String list. The receiver can tell the two shapes apart
						// by this value.
						intent2.putExtra("flag", 11);
						intent2.putExtra("collect_id",collect_id);
						intent2.putExtra("path", path);  //拍照
						startActivity(intent2);
					}
					// The activity finishes for any flag value, including one that matches no
					// branch.
					finish();
            	}catch (FileNotFoundException e1) {
					e1.printStackTrace();
            	}
            break;
            case 2:
		        	if(resultCode == RESULT_OK) {
		              if (requestCode == 2) {
							if(data!=null){
								if(data.getExtras()!=null){
									// 获取图片的路径：
									@SuppressWarnings("unchecked")
									List<PhotoModel> photos = (List<PhotoModel>) data
									.getExtras().getSerializable("photos");
									// An empty or missing selection shows a toast and leaves the
									// picker open.
									if (photos == null || photos.isEmpty()) {
										Toast.makeText(IssueNewsGroupPhotoActivity.this,
												"请选择照片", Toast.LENGTH_LONG).show();
										break;
									}
									// drr is cleared before it is refilled, so it holds only this
									// selection's original paths, in selection order. The same
									// list object is then handed to the receiver.
									Bimp.drr.clear();
									for (int i = 0; i < photos.size(); i++) {
										Bimp.drr.add(photos.get(i).getOriginalPath());
									}
									Bimp.act_bool = false;
									if (flag == null) {
										placeholderFragment.addRowToCursorAtLocal(Bimp.drr);
									}else if (flag.equals("upload-1")) {
										CollectUploadActivity.addImage(Bimp.drr);
										setResult(RESULT_OK);
									}else if(flag.equals("upload-2")){
										Intent intent2 = new Intent();
										intent2.setClass(IssueNewsGroupPhotoActivity.this, CollectUploadActivity.class);
										intent2.putExtra("collect_id",collect_id);
										intent2.putExtra("flag", 12);
										intent2.putStringArrayListExtra("path", Bimp.drr);
										startActivity(intent2);
									    }
									finish();
								}
							}
						}
		        	}
            break;
            default:break;
        }
      }
		// The superclass gets every result, including the ones handled above.
		super.onActivityResult(requestCode, resultCode, data);
	}

	// 以下为文件上传
	protected void getImageString() {
		try {
			if (picPath != null) {
				String sdRoot = Environment.getExternalStorageDirectory()
						.getPath();

				Bitmap bitmap = AndroidMethod.getimage(picPath);
				int degree = AndroidMethod.readPictureDegree(picPath);
				bitmap = AndroidMethod.rotaingImageView(degree, bitmap);

				String sdPicPath = AndroidMethod.writeSD(bitmap);

				AndroidMethod.clearBmpMemory(bitmap);

				FileInputStream fis = new FileInputStream(sdPicPath);
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				byte[] buffer = new byte[1024];
				@SuppressWarnings("unused")
				int count = 0;
				while ((count = fis.read(buffer)) >= 0) {
					baos.write(buffer, 0, count);
				}
				uploadBuffer = new String(Base64Coder
						.encodeLines(baos.toByteArray()));
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sends the data under a fixed file name and the "profilePicture" field for docId. On Android,
	 * Retrofit's asynchronous callbacks run on the main thread, so the toasts can be shown
	 * directly. A response that arrives but has isSuccess false is reported the same way as a
	 * network failure.
	 */
	private void uploadPicBase64(String picBase64,final String picPath) {
		UploadPictureRequest uploadPictureRequest = new UploadPictureRequest();
		uploadPictureRequest.setImageData(picBase64);
		restService.uploadPictureBase64(sessionId, "images.jpeg",
				"profilePicture", docId, uploadPictureRequest,
				new Callback<UploadPictureResponse>() {

					@Override
					public void failure(RetrofitError arg0) {
						Toast.makeText(IssueNewsGroupPhotoActivity.this.getApplicationContext(), 
								"上传失败", Toast.LENGTH_LONG).show();
					}

					@Override
					public void success(
							UploadPictureResponse uploadPictureResponse,
							Response arg1) {
						if (uploadPictureResponse.isSuccess()) {
							Toast.makeText(IssueNewsGroupPhotoActivity.this.getApplicationContext(), 
									"上传成功", Toast.LENGTH_LONG).show();
						} else {
							Toast.makeText(IssueNewsGroupPhotoActivity.this.getApplicationContext(), 
									"上传失败", Toast.LENGTH_LONG).show();
						}
						File f = new File(picPath);
					}
				});
	}
}
