/*
 * Shows a bottom chooser window for picking what to send. On start it loads every JPEG and PNG
 * image from the media store on a worker thread into a horizontal strip. Its buttons open the
 * camera, an album picker, a video list or a location screen. Chosen image paths collect in the
 * static uris list, which is passed to DealPictureActivity. On the way back, the static flags
 * isFromDealPicture and isReady make onResume clear selections, or make onRestart return
 * images_handled with flag "image" and finish. Location results are passed back with flag "map".
 */
package com.jalridor.hmsh.send;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Toast;

import com.photoselector.model.PhotoModel;
import com.photoselector.ui.PhotoSelectorActivity;
import com.jalridor.hmsh.R;
import com.jalridor.hmsh.contactgroup.HorizontalListView;
import com.jalridor.hmsh.myaddress.LocationActivity;
import com.jalridor.hmsh.myaddress.SendEntity;
import com.jalridor.hmsh.send.adapter.SeclectTarget_Adapter;
import com.jalridor.hmsh.send.bean.ImageBean;
import com.jalridor.hmsh.send.bean.VideoBean;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SelectTargetActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {
	/**
	 * Request codes that onActivityResult switches on; each button sends one of them with
	 * startActivityForResult.
	 */
	public static final int USE_CAMERA = 102;
	public static final int SELECT_PICTURE = 103;
	public static final int SHARE_POSITION = 105;
	public static final int SELECT_VIDEO = 104;
	/**
	 * Passed to the album picker as "key_max" to cap how many photos it returns.
	 */
	public static final int IMAGE_MAX_COUNT = 9;
	/**
	 * When true at onResume, every image is deselected and uris is emptied; this class only ever
	 * resets it to false.
	 */
	public static boolean isFromDealPicture = false;
	/**
	 * When true at onRestart, the activity returns images_handled to its caller and finishes; this
	 * class only resets it.
	 */
	public static boolean isReady = false;

	private Button bt_camera, bt_album, bt_selectVideo, bt_sharePosition,
			bt_sure;

	private SeclectTarget_Adapter adapter;

	/**
	 * Static, so it outlives the activity; getImages refills it newest first and the adapter is
	 * built over this same list.
	 */
	public static ArrayList<ImageBean> images = new ArrayList<ImageBean>();
	/**
	 * Returned under "images" in onRestart; nothing in this class adds to it.
	 */
	public static ArrayList<ImageBean> images_handled = new ArrayList<ImageBean>();
	/**
	 * Static list of file paths handed to DealPictureActivity; it persists across instances, so
	 * onCreate clears it.
	 */
	public static ArrayList<String> uris = new ArrayList<String>();
	/**
	 * Camera output path, kept between onClick and onActivityResult so the captured file can be
	 * added to uris.
	 */
	private String fileName;
	private HorizontalListView listView;
	private String name;

	/**
	 * Message code that the scan thread posts once images is filled.
	 */
	private final int SCAN_COMPLETE = 101;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// A window feature must be requested before setContentView, so this comes first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_target);
		// Stretches the window to the full screen width and moves it down by a fixed y offset.
		WindowManager.LayoutParams wl = getWindow().getAttributes();
		DisplayMetrics dm2 = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm2);
		wl.width = dm2.widthPixels;
		wl.y = 1500;
		getWindow().setAttributes(wl);
		bt_camera = (Button) findViewById(R.id.bt_camera);
		bt_camera.setOnClickListener(this);
		bt_album = (Button) findViewById(R.id.bt_album);
		bt_album.setOnClickListener(this);
		bt_selectVideo = (Button) findViewById(R.id.bt_selectVideo);
		bt_selectVideo.setOnClickListener(this);
		bt_sharePosition = (Button) findViewById(R.id.bt_sharePosition);
		bt_sharePosition.setOnClickListener(this);
		bt_sure = (Button) findViewById(R.id.bt_sure);
		bt_sure.setOnClickListener(this);
		listView = (HorizontalListView) findViewById(R.id.listView);

		listView.setOnItemClickListener(this);

		// Clears paths left over from an earlier instance, since the list is static.
		uris.clear();

		getImages(); // 获取所有图片

	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.bt_camera: // 拍照
			// A millisecond timestamp gives each capture a fresh file name under hmc/send on
			// external storage.
			name = System.currentTimeMillis() + ".jpg";
			fileName = Environment.getExternalStorageDirectory().toString()
					+ File.separator + "hmc/send/" + name;
			intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
			File file = new File(fileName);
			// Any stale file with that name is deleted, and missing parent folders are created so
			// the camera app can write there.
			if (file.exists()) {
				file.delete();
			}
			if (!file.getParentFile().exists()) {
				file.getParentFile().mkdirs();
			}
			// The camera writes the photo to this file URI, so on success the image is already at
			// fileName.
			Uri uri = Uri.fromFile(file);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
			startActivityForResult(intent, USE_CAMERA);
			break;
		case R.id.bt_album: // 相册
			intent.setClass(this, PhotoSelectorActivity.class);
			intent.putExtra("key_max", IMAGE_MAX_COUNT);
			intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			startActivityForResult(intent, SELECT_PICTURE);
			break;
		case R.id.bt_selectVideo: // 选择视频
			intent.setClass(this, com.jalridor.hmsh.send.SelectVideoActivity.class);
			startActivityForResult(intent, SELECT_VIDEO);
			break;
		case R.id.bt_sharePosition: // 分享位置
			intent.setClass(this, LocationActivity.class);
			// The "chatmap" extra is passed to LocationActivity, which returns its result under
			// SHARE_POSITION.
			intent.putExtra("chatmap", "chatmap");
			startActivityForResult(intent, SHARE_POSITION);

			break;
		case R.id.bt_sure:
			// Confirming with no paths shows a toast and opens nothing.
			if (uris.size() == 0) {
				Toast.makeText(this,
						getString(R.string.choose_picture),
						Toast.LENGTH_SHORT).show();
				return;
			}
			intent.setClass(this, DealPictureActivity.class);
			intent.putExtra("from", "SelectTargetActivity");
			intent.putStringArrayListExtra("uris", uris);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	/**
	 * Built on the main thread, so the scan thread can post SCAN_COMPLETE here and the adapter is
	 * set on the UI thread.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SCAN_COMPLETE:
				adapter = new SeclectTarget_Adapter(SelectTargetActivity.this,
						images, listView);
				listView.setAdapter(adapter);
				// The strip scrolls to the first item only when there is one.
				if (images.size() > 0) {
					listView.setSelection(0);
				}
				break;
			default:
				break;
			}
		};
	};

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Positions match indices in images because the adapter wraps that list.
		ImageBean image = images.get(position);
		if (image.isSelected()) {
			image.setSelected(false);
			adapter.updateSelectedStatus(position, false);
		} else {
			// A new selection is refused with a toast once uris already holds 9 paths.
			if (uris.size() < 9) {
				image.setSelected(true);
				adapter.updateSelectedStatus(position, true);
			} else {
				Toast.makeText(SelectTargetActivity.this, "最多只能选择9张图片",
						Toast.LENGTH_SHORT).show();
			}

		}

	}

	@Override
	protected void onRestart() {
		// After returning from another screen with isReady set, the handled images go back to the
		// caller and the static state is cleared before finish.
		if (isReady) {
			isReady = false;
			Intent intent = new Intent();
			intent.putExtra("flag", "image");
			intent.putExtra("images", images_handled);
			setResult(RESULT_OK, intent);
			images.clear();
			uris.clear();
			isFromDealPicture = false;
			finish();
		}
		// Scrolls back to the newest image each time the activity restarts.
		if (images.size() > 0) {
			listView.setSelection(0);
		}
		super.onRestart();
	}

	@Override
	protected void onResume() {
		// On returning from DealPictureActivity, all selection flags and paths are reset and the
		// adapter redraws.
		if (isFromDealPicture) {
			for (ImageBean image : images) {
				image.setSelected(false);
			}
			uris.clear();
			if (adapter != null) {
				adapter.notifyDataSetChanged();
			}
			isFromDealPicture = false;
		}
		super.onResume();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back clears the shared paths and flag so the next instance starts clean.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			isFromDealPicture = false;
			bt_sure = null;
			uris.clear();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		Intent intent = new Intent();
		// 如果没有选择图片或者录制视频,则返回
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case SELECT_PICTURE:
				// An album result replaces earlier paths. If data or its extras are null, uris
				// stays empty and DealPictureActivity still opens.
				uris.clear();
				if (data != null && data.getExtras() != null) {
					@SuppressWarnings("unchecked")
					List<PhotoModel> photos = (List<PhotoModel>) data
							.getExtras().getSerializable("photos");
					// An empty photo list shows a toast, and the break skips opening
					// DealPictureActivity.
					if (photos != null && !photos.isEmpty()) {
						for (int i = 0; i < photos.size(); i++) {
							uris.add(photos.get(i).getOriginalPath());
						}
					} else {
						Toast.makeText(SelectTargetActivity.this,
								getString(R.string.choose_picture),
								Toast.LENGTH_LONG).show();
						break;
					}

				}
				intent.setClass(this, DealPictureActivity.class);
				intent.putExtra("from", "SelectTargetActivity");
				intent.putStringArrayListExtra("uris", uris);
				startActivity(intent);
				break;
			case SELECT_VIDEO: // 操作视频
				// A picked video's path is only logged; nothing is returned to the caller.
				VideoBean video = (VideoBean) data
						.getSerializableExtra("video");
				Log.e("video--->", video.getPath());
				break;
			case USE_CAMERA: // 拍照
				intent.setClass(this, DealPictureActivity.class);
				// The capture is appended to uris without clearing it first, so any earlier paths
				// are sent along with it.
				uris.add(fileName);
				intent.putStringArrayListExtra("uris", uris);
				intent.putExtra("from", "SelectTargetActivity");
				startActivity(intent);
				break;
			case SHARE_POSITION:
				// The location entity is passed back to the caller with flag "map" and this window
				// closes.
				SendEntity sendEntity = (SendEntity) data
						.getSerializableExtra("sendEntity");
				intent.putExtra("sendEntity", sendEntity);
				intent.putExtra("flag", "map");
				setResult(RESULT_OK, intent);
				finish();
				break;
			}
		}
	}

	/**
	 * 获取图片
	 */
	private void getImages() {
		// 判断sd卡是否存在
		if (!Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			// Without mounted external storage, a toast is shown and no scan starts, so the strip
			// stays without an adapter.
			Toast.makeText(this, "暂无外部存储", Toast.LENGTH_SHORT).show();
			return;
		}

		// 由于扫描图片是个耗时的操作，所以要在子线程处理
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Runs on a worker thread and queries the media store for JPEG or PNG rows, oldest
				// DATE_TAKEN first.
				Uri mImageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
				ContentResolver mContentResolver = getContentResolver();

				// 只查询jpeg和png的图片
				Cursor mCursor = mContentResolver.query(mImageUri, null,
						MediaStore.Images.Media.MIME_TYPE + "=? or "
								+ MediaStore.Images.Media.MIME_TYPE + "=?",
						new String[] { "image/jpeg", "image/png" },
						MediaStore.Images.Media.DATE_TAKEN);

				// The static list is emptied before refilling.
				images.clear();
				// A local list that shadows the static uris field; it holds ImageBeans in query
				// order.
				ArrayList<ImageBean> uris = new ArrayList<>();
				while (mCursor.moveToNext()) {
					// 获取图片的路径
					String path = mCursor.getString(mCursor
							.getColumnIndex(MediaStore.Images.Media.DATA));

					// Each image starts unselected.
					uris.add(new ImageBean(path, false, ""));
				}
				mCursor.close();

				// 按拍摄时间倒序排列
				for (ImageBean uri: uris) {
					// Inserting at index 0 reverses the order: rows A, B, C taken in that order
					// become C, B, A, so the newest image comes first.
					images.add(0, uri);
				}
				uris.clear();

				// 通知Handler扫描图片完成
				handler.sendEmptyMessage(SCAN_COMPLETE);
			}
		}).start();
	}

}
