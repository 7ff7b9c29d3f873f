/*
 * Downloads an APK by HTTP GET into an "app" folder on external storage, shows progress in a
 * notification and starts the package installer once the file is complete. doInBackground streams
 * the body to hmwyg.apk while a helper thread publishes the byte count once a second.
 * onProgressUpdate turns each count into a progress bar, or into a finished notification once the
 * count reaches the content length. The volatile flags pass the copy's outcome to the helper
 * thread, which installs only after a full copy.
 */
package com.jalridor.hmsh.common;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.support.v4.app.NotificationCompat;

import com.jalridor.hmsh.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class DownloadAppTask extends AsyncTask<String, Integer, Boolean> {
	/**
	 * Static so the static installApp can start the installer; each new task overwrites it for all
	 * instances.
	 */
	private static Context context;

	private NotificationManager manager;
	private NotificationCompat.Builder mBuilder;

	public DownloadAppTask(Context context) {
		DownloadAppTask.context = context;
	}

	public static File f;
	private int PROGRESS_ID = 1;
	private volatile int max;
	private volatile int size = 0;
	private volatile boolean finished = false;
	private volatile boolean completed = false;

	@Override
	protected Boolean doInBackground(String... params) {
		try {
			// params[0] is the URL; any IOException, including a failed connect, makes the result
			// false.
			return downloadUrl(params[0]);
		} catch (IOException e) {
			return false;
		}
	}

	private boolean downloadUrl(String myurl) throws IOException {
		boolean result = true;
		URL url = new URL(myurl);
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		conn.setReadTimeout(10000);
		conn.setConnectTimeout(15000);
		conn.setRequestMethod("GET");
		conn.setDoInput(true);
		conn.connect();
		int code = conn.getResponseCode();
		// Any other status returns false without creating a file or starting the progress thread.
		if (code == HttpURLConnection.HTTP_OK) {
			max = 0;
			InputStream is = conn.getInputStream();
			File dir = new File(Environment.getExternalStorageDirectory(),
					"/app");
			if (!dir.exists()) {
				dir.mkdir();
			}
			f = new File(dir.getAbsolutePath(), "hmwyg" + ".apk");
			OutputStream os = new FileOutputStream(f);
			byte[] buffer = new byte[1000];
			int len;
			// getContentLength is -1 when the server sends no length, and then every progress
			// update meets max <= progress and shows the finished text.
			max = conn.getContentLength();
			// 每秒刷新一次进度，下载完成后安装
			new Thread(new Runnable() {
				public void run() {
					while (true) {
						try {
							// finished is checked before each publish, so the loop ends within
							// about a second of the copy stopping.
							if (finished) {
								break;
							}
							publishProgress(size);
							Thread.sleep(1000);
						} catch (InterruptedException e) {
						}
					}
					// completed is set only after the copy loop reaches end of stream, so a failed
					// transfer installs nothing.
					if (completed) {
						publishProgress(max);
						installApp(f);
					}
				}
			}).start();
			try {
				while ((len = is.read(buffer)) != -1) {
					os.write(buffer, 0, len);
					// Only this thread writes size, and volatile makes each new count visible to
					// the progress thread.
					size += len;
				}
				os.flush();
				os.close();
				completed = true;
			} finally {
				// Set in finally so the progress thread stops whether the copy succeeded or threw.
				finished = true;
				try {
					os.close();
				} finally {
					is.close();
					conn.disconnect();
				}
			}
			return result;
		}
		return false;
	}

	@Override
	protected void onPreExecute() {
		manager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		mBuilder = new NotificationCompat.Builder(context);
		mBuilder.setContentTitle("下载" + context.getString(R.string.app_name))
				.setContentText("下载中 ，请稍候...")
				.setSmallIcon(R.drawable.ic_launcher2);
	}

	@Override
	protected void onProgressUpdate(Integer... progress) {
		Notification n;
		// Example: max 5,000,000 and progress 3,000,000 draws a 60% bar, while progress 5,000,000,
		// posted by the helper thread after completion, takes the finished branch.
		if (max <= progress[0]) {
			n = mBuilder.setContentText("下载完成!").setProgress(0, 0, false).build();
			Intent i = new Intent("com.doing");
			PendingIntent pi = PendingIntent.getBroadcast(context,
					PROGRESS_ID, i, PendingIntent.FLAG_UPDATE_CURRENT);
			// FLAG_AUTO_CANCEL removes the notification when tapped, and setLatestEventInfo then
			// replaces its title and text and sets pi as the tap action.
			n.flags = Notification.FLAG_AUTO_CANCEL;
			n.setLatestEventInfo(context, context.getString(R.string.app_name)
					+ "已下载完成", "点击安装", pi);
		} else
			n = mBuilder.setProgress(max, progress[0], false).build();
		// The same PROGRESS_ID is used each time, so every update replaces the one notification.
		manager.notify(PROGRESS_ID, n);
	}

	/**
	 * Uses the static context from the most recent constructor call and opens the file with the
	 * APK MIME type so the system package installer handles it.
	 */
	public static void installApp(File f) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(f), "application/vnd.android.package-archive");
		context.startActivity(intent);
	}

}
