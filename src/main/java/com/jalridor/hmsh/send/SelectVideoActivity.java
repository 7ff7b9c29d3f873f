/*
 * Lists the device's MP4 videos in a grid so one can be returned to the caller. onCreate shows a
 * wait dialog and posts message 1 after 100 ms. Message 1 starts SearchVideoThread, which fills
 * videos from the media store and posts message 2. Message 2 shows either the grid or an empty
 * view, sets the adapter and dismisses the dialog. Send returns the video at the static index
 * location, which this class only resets to -1.
 */
package com.jalridor.hmsh.send;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalridor.hmsh.R;
import com.jalridor.hmsh.collect.util.DeleteManageDialog;
import com.jalridor.hmsh.common.WaitDialog;
import com.jalridor.hmsh.send.adapter.SelectVideo_Adapter;
import com.jalridor.hmsh.send.bean.VideoBean;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SelectVideoActivity extends Activity implements
		AdapterView.OnItemClickListener, View.OnClickListener {

	/**
	 * Index into videos of the chosen video, or -1 for none; onCreate and onDestroy reset it.
	 */
	public static int location;
	public static List<String> allVideoList = new ArrayList<String>();

	/**
	 * Null until SearchVideoThread assigns a list; message 2 reads it after that.
	 */
	private ArrayList<VideoBean> videos = null;
	private GridView gridView;
	private SelectVideo_Adapter adapter;
	private LinearLayout ll;
	private TextView tv_cancel, tv_send;
	private WaitDialog waitDialog;
	private String title;

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// The search runs on its own thread so the media store query stays off the UI thread.
			case 1:
				new SearchVideoThread().start();
				break;
			case 2:
				// With no videos, the send button is hidden and the ll empty view is shown instead
				// of the grid.
				if (videos.size() > 0) {
					tv_send.setVisibility(View.VISIBLE);
					gridView.setVisibility(View.VISIBLE);
					ll.setVisibility(View.GONE);
				} else {
					tv_send.setVisibility(View.INVISIBLE);
					gridView.setVisibility(View.GONE);
					ll.setVisibility(View.VISIBLE);
				}
				// The adapter is rebuilt with the screen width in pixels each time a search
				// finishes.
				adapter = new SelectVideo_Adapter(SelectVideoActivity.this,
						gridView, videos,
						getWidthPixels(SelectVideoActivity.this));
				gridView.setAdapter(adapter);
				waitDialog.stopProgressDialog();
				break;

			default:
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select_video);
		waitDialog = new WaitDialog(this);
		waitDialog.startProgressDialog(getString(R.string.loading));

		location = -1;
		gridView = (GridView) findViewById(R.id.gridView);
		ll = (LinearLayout) findViewById(R.id.ll);
		tv_send = (TextView) findViewById(R.id.tv_send);
		tv_send.setOnClickListener(this);
		tv_cancel = (TextView) findViewById(R.id.tv_cancel);
		tv_cancel.setOnClickListener(this);
		gridView.setOnItemClickListener(this);
		// The search starts through message 1 after a 100 ms delay, not directly.
		handler.sendEmptyMessageDelayed(1, 100);
	}
	
	/**
	 * Returns the full display width in pixels, read from the given activity's window manager.
	 */
	public int getWidthPixels(Activity context) {
		DisplayMetrics dm = new DisplayMetrics();
		context.getWindowManager().getDefaultDisplay().getMetrics(dm);
		return dm.widthPixels;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		String path = videos.get(position).getPath();
		Intent intent = new Intent();
		intent = new Intent(Intent.ACTION_VIEW);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// 用系统播放器播放该视频
		Uri uri = Uri.fromFile(new File(path));
		intent.setDataAndType(uri, "video/*");
		startActivity(intent);
	}

	class SearchVideoThread extends Thread {

		@Override
		public void run() {
			// Only media store rows with MIME type video/mp4 are listed.
			String where = MediaStore.Video.Media.MIME_TYPE + "='video/mp4'";
			Cursor cursor = getContentResolver().query(
					MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null, where,
					null, null);

			// A null cursor still yields an empty list and message 2, so the wait dialog is
			// dismissed and the empty view shows.
			if (null == cursor) {
				videos = new ArrayList<VideoBean>();
				handler.sendEmptyMessage(2);
				return;
			}
			videos = new ArrayList<VideoBean>();
			// Each row becomes an unselected VideoBean; duration is read as an int and widened to
			// long.
			while (cursor.moveToNext()) {
				// 获取视频ID
				int id = cursor.getInt(cursor
						.getColumnIndexOrThrow(MediaStore.Video.Media._ID));

				// 获取视频标题
				String title = cursor
						.getString(cursor
								.getColumnIndexOrThrow(MediaStore.Video.Media.TITLE));

				// 获取视频专辑名称
				String album = cursor
						.getString(cursor
								.getColumnIndexOrThrow(MediaStore.Video.Media.ALBUM));

				// 艺术家
				String artist = cursor
						.getString(cursor
								.getColumnIndexOrThrow(MediaStore.Video.Media.ARTIST));

				// 获取视频显示名
				String displayName = cursor
						.getString(cursor
								.getColumnIndexOrThrow(MediaStore.MediaColumns.DISPLAY_NAME));

				// 获取mime_type
				String mime_type = cursor
						.getString(cursor
								.getColumnIndexOrThrow(MediaStore.Video.Media.MIME_TYPE));

				// 获取视频路径
				String path = cursor
						.getString(cursor
								.getColumnIndexOrThrow(MediaStore.Video.Media.DATA));

				// 获取视频时长
				long duration = cursor
						.getInt(cursor
								.getColumnIndexOrThrow(MediaStore.Video.Media.DURATION));

				// 获取视频大小
				long size = cursor
						.getLong(cursor
								.getColumnIndexOrThrow(MediaStore.Video.Media.SIZE));
				VideoBean vi = new VideoBean(id, title, album, artist, displayName, mime_type, path, size, duration, false);
				videos.add(vi);
			}
			cursor.close();

			// Posting 2 hands the filled list to the handler on the main thread.
			handler.sendEmptyMessage(2);
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_send:
			// Send with nothing chosen only shows a toast; otherwise the chosen VideoBean is
			// returned under "video".
			if (location == -1) {
				Toast.makeText(this, "请选择要发送的视频", Toast.LENGTH_SHORT).show();
				return;
			}
			VideoBean videoBean = videos.get(location);
			Intent intent = new Intent();
			intent.putExtra("video", videoBean);
			setResult(RESULT_OK, intent);
			finish();
			break;
		case R.id.tv_cancel:
			// Cancel with no selection closes at once; with a selection it asks for confirmation
			// before finishing.
			if (location == -1) {
				finish();
				return;
			}
			title = getString(R.string.Prompt);
			DeleteManageDialog dialog = new DeleteManageDialog(this, title, "确定要放弃发送视频吗？");
			dialog.setOnConfirmListener(new DeleteManageDialog.OnConfirmListener() {

				@Override
				public void confirm() {

					finish();
				}
			});
			dialog.showDialog();

			break;
		}
	}

	@Override
	protected void onDestroy() {
		// Resets the static index so a later instance does not inherit a stale selection.
		location = -1;
		super.onDestroy();
	}
}
