package com.jalridor.hmsh.common;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.MediaStore;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.ContactsContract;
import android.support.v4.content.LocalBroadcastManager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;

import com.jalridor.hmsh.R;
import com.jalridor.hmsh.SessionManager;
import com.jalridor.hmsh.chatnew.db.ContactListInfo;
import com.jalridor.hmsh.md5.MD5Entity;
import com.special.ResideMenu.WebActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * The app's shared helpers: request state, network and device checks, time formats, input
 * rules, pictures, notifications and screen jumps.
 */
public class AndroidMethod {
	/** The REST domain ("Domain" of the session) of the screen that resumed last. */
	public static String requestDomain;
	/** The protocol and host part of requestDomain. */
	public static String rootDomain;
	public static String sessionId;
	/** The screen that made the last request. */
	public static Context requestContext;
	/** The payment screen that is to be closed with requestContext once paid. */
	public static Context requestContext1;
	/** Set when the running request has timed out: its late reply is dropped. */
	public static boolean requestTimeOut = false;
	/** Which request the timeout view retries (301 chat list, 302 news feed). */
	public static int wpserviceMethodFlag;
	/** The ids of the notifications shown; null until the first one. */
	public static List<Integer> listNotificationId;
	public static String mCurrentProviceName;
	public static String mCurrentCityName;
	public static String mCurrentDistrictName;

	private static final String TIME_PATTERN = "yyyy-MM-dd HH:mm:ss";
	private static final String NOTIFICATION_CHANNEL = "messages";

	/**
	 * Marks the start of a request. A REST request (isRest) clears requestTimeOut; a page load
	 * tells the web screens (local broadcast "android.intent.action.web", from "webview") whether
	 * the network is up, so they show the page or the no-network view. Returns url.
	 */
	public static String checkUrl(String url, boolean isRest) {
		if (isRest) {
			requestTimeOut = false;
		} else if (requestContext != null) {
			Intent intent = new Intent("android.intent.action.web");
			intent.putExtra("from", "webview");
			intent.putExtra("web", isNetworkConnected(requestContext));
			LocalBroadcastManager.getInstance(requestContext).sendBroadcast(intent);
		}
		return url;
	}

	public static boolean isNetworkConnected(Context context) {
		return NetUtils.isNetworkConnected(context);
	}

	public static Boolean isNetworkOk(Context context) {
		return NetUtils.isNetworkConnected(context);
	}

	/** "WIFI", "MOBILE", ... for the active network, or "" without one. */
	public static String getNetType(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
		return info == null ? "" : info.getTypeName();
	}

	// ---------------------------------------------------------------- session

	/**
	 * Signs a session-bound request: timestamp is the login's timestamp in the session, md5 the
	 * lower-case hex MD5 of user_login_sn followed by that timestamp.
	 */
	public static void doneMd5(SessionManager session, MD5Entity entity) {
		HashMap<String, String> user = session.getUserDetails();
		String timestamp = user.get(SessionManager.TIMESTAMP);
		entity.timestamp = timestamp;
		entity.md5 = md5Hex(user.get(SessionManager.USER_LOGIN_SN) + timestamp);
	}

	static String md5Hex(String text) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
			StringBuilder hex = new StringBuilder();
			for (byte b : digest) {
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Logs the user out: stops the chat service (broadcast "com.stopservice"), removes the
	 * message notifications, closes the tracked screens and this one; once the caller's code has
	 * run (its logout request reads the session), clears the session and opens the login screen.
	 */
	public static void logoutByCast(Activity activity) {
		activity.sendBroadcast(new Intent("com.stopservice"));
		clearNotification(activity);
		finish(CommonField.listActivity);
		finish(CommonField.listActivity1);
		finish(CommonField.listActivity2);
		finish(CommonField.listActivity3);
		final SessionManager session = new SessionManager(activity.getApplicationContext());
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				session.logoutUser();
			}
		});
		activity.finish();
	}

	/** Closes every activity of the list and empties it. */
	public static void finish(List<Activity> activities) {
		for (Activity activity : new ArrayList<Activity>(activities)) {
			activity.finish();
		}
		activities.clear();
	}

	/** type 0 removes every web cookie, type 1 only the session cookies. */
	public static void clearCookies(Context context, int type) {
		CookieSyncManager.createInstance(context);
		CookieManager cookieManager = CookieManager.getInstance();
		if (type == 0) {
			cookieManager.removeAllCookie();
		} else {
			cookieManager.removeSessionCookie();
		}
		CookieSyncManager.getInstance().sync();
	}

	/** Tells the main screen (system broadcast "com.setup.usersetup") what changed. */
	public static void sendSetupChangeBroadcast(Activity activity, int flag) {
		Intent intent = new Intent("com.setup.usersetup");
		intent.putExtra("flag", flag);
		activity.sendBroadcast(intent);
	}

	/** The same notice for the "me" tab, which listens through its LocalBroadcastManager. */
	public static void sendSetupChangeBroadcastFragment(Activity activity, int flag) {
		Intent intent = new Intent("com.setup.usersetup");
		intent.putExtra("flag", flag);
		LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
	}

	// ---------------------------------------------------------------- screens

	/** The view the activity set as its content. */
	public static View getRootView(Activity activity) {
		return ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
	}

	public static void openWebView(Context context, String url) {
		openWebView(context, url, new Intent());
	}

	/** Opens url in the in-app browser, WebActivity, with the extras intent already holds. */
	public static void openWebView(Context context, String url, Intent intent) {
		intent.setClass(context, WebActivity.class);
		intent.putExtra("url", url);
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	/** Opens the dialer with the number filled in. */
	public static void jumpPhone(Context context, String phone) {
		Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
		if (!(context instanceof Activity)) {
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(intent);
	}

	public static void openCloseSoftKey(Activity activity, EditText editText, boolean open) {
		InputMethodManager imm = (InputMethodManager) activity
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		if (open) {
			editText.requestFocus();
			imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
		} else {
			imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
		}
	}

	/**
	 * Shows the progress view instead of the list, or the list again. The progress view is
	 * switched by DelayedProgressSwitch on the main thread, after the list's fade time when hiding.
	 */
	public static void showProgress(boolean show, View listView, View progressView, Resources resources) {
		listView.setVisibility(show ? View.GONE : View.VISIBLE);
		Handler handler = new Handler(Looper.getMainLooper());
		handler.postDelayed(new DelayedProgressSwitch(handler, progressView, show),
				show ? 0 : resources.getInteger(android.R.integer.config_shortAnimTime));
	}

	/** Shows or hides the loading view, running its frame animation while it shows. */
	public static void doGifView(View view, Boolean show) {
		if (view == null) {
			return;
		}
		view.setVisibility(show ? View.VISIBLE : View.GONE);
		Drawable drawable = view instanceof ImageView ? ((ImageView) view).getDrawable() : view.getBackground();
		if (drawable instanceof AnimationDrawable) {
			if (show) {
				((AnimationDrawable) drawable).start();
			} else {
				((AnimationDrawable) drawable).stop();
			}
		}
	}

	/** Stops a flinging list where it is. */
	public static void stop(AbsListView listView) {
		listView.smoothScrollBy(0, 0);
	}

	public static int dip2px(Context context, float dpValue) {
		return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	public static int px2dip(Context context, float pxValue) {
		return (int) (pxValue / context.getResources().getDisplayMetrics().density + 0.5f);
	}

	// ---------------------------------------------------------------- time

	/** Now, "yyyy-MM-dd HH:mm:ss". */
	public static String getCurrentTime() {
		return new SimpleDateFormat(TIME_PATTERN, Locale.US).format(new Date());
	}

	/** Today, "yyyy-MM-dd". */
	public static String getDate() {
		return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
	}

	private static Date parseTime(String time) {
		try {
			return new SimpleDateFormat(TIME_PATTERN, Locale.US).parse(time);
		} catch (ParseException e) {
			return null;
		}
	}

	/** "HH:mm" of a "yyyy-MM-dd HH:mm:ss" time; other text is returned as it is. */
	public static String getHourMinute(String time) {
		Date date = time == null ? null : parseTime(time);
		return date == null ? time : new SimpleDateFormat("HH:mm", Locale.US).format(date);
	}

	/** Whole days from the day of date to today (0 today, 1 yesterday, negative ahead). */
	private static long daysAgo(Date date) {
		Calendar day = Calendar.getInstance();
		day.setTime(date);
		Calendar today = Calendar.getInstance();
		long dayMillis = 24L * 60 * 60 * 1000;
		long dayStart = day.getTimeInMillis() + day.get(Calendar.ZONE_OFFSET) + day.get(Calendar.DST_OFFSET);
		long todayStart = today.getTimeInMillis() + today.get(Calendar.ZONE_OFFSET) + today.get(Calendar.DST_OFFSET);
		return Math.floorDiv(todayStart, dayMillis) - Math.floorDiv(dayStart, dayMillis);
	}

	/**
	 * How long ago a "yyyy-MM-dd HH:mm:ss" time was: just now (under a minute, or ahead of the
	 * clock), minutes ago, hours ago (today), "yesterday HH:mm", "MM-dd HH:mm" this year, else
	 * "yyyy-MM-dd". Other text is returned as it is.
	 */
	public static String getTimeStr(Context context, String time) {
		Date date = time == null ? null : parseTime(time);
		if (date == null) {
			return time;
		}
		long minutes = (System.currentTimeMillis() - date.getTime()) / 60000;
		long days = daysAgo(date);
		if (minutes < 1) {
			return context.getString(R.string.common_time_just_now);
		} else if (minutes < 60) {
			return context.getString(R.string.common_time_minutes_ago, (int) minutes);
		} else if (days == 0) {
			return context.getString(R.string.common_time_hours_ago, (int) (minutes / 60));
		} else if (days == 1) {
			return context.getString(R.string.common_time_yesterday) + " " + getHourMinute(time);
		}
		Calendar calendar = Calendar.getInstance();
		int year = calendar.get(Calendar.YEAR);
		calendar.setTime(date);
		String pattern = calendar.get(Calendar.YEAR) == year ? "MM-dd HH:mm" : "yyyy-MM-dd";
		return new SimpleDateFormat(pattern, Locale.US).format(date);
	}

	/** The day of a "yyyy-MM-dd HH:mm:ss" time: today, yesterday or "yyyy-MM-dd". */
	public static String getTimeTodayYesdayStr(Context context, String time) {
		Date date = time == null ? null : parseTime(time);
		if (date == null) {
			return time;
		}
		long days = daysAgo(date);
		if (days == 0) {
			return context.getString(R.string.common_time_today);
		} else if (days == 1) {
			return context.getString(R.string.common_time_yesterday);
		}
		return new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(date);
	}

	public static String getLanguage() {
		return Locale.getDefault().getLanguage();
	}

	// ---------------------------------------------------------------- text rules

	public static boolean isMobileNO(String mobile) {
		return mobile != null && Pattern.matches(ValidatorUtil.REGEX_MOBILE, mobile);
	}

	public static boolean checkEmail(String email) {
		return ValidatorUtil.isEmail(email);
	}

	/** A web address: it starts with http://, https:// or www. and holds no blank. */
	public static boolean checkHttp(String url) {
		return url != null && Pattern.compile("^(https?://|www\\.)\\S+$", Pattern.CASE_INSENSITIVE)
				.matcher(url).matches();
	}

	/** Whether the whole text matches the regular expression. */
	public static boolean isRegularRptCode(String text, String regex) {
		return text != null && Pattern.matches(regex, text);
	}

	/** The index of value in array, or -1. */
	public static int getIndex(String[] array, String value) {
		for (int i = 0; i < array.length; i++) {
			if (array[i].equals(value)) {
				return i;
			}
		}
		return -1;
	}

	/** Turns HTML that came escaped (&amp;lt;b&amp;gt;) back into markup for Html.fromHtml. */
	public static String correctionErrorHtml(String html) {
		return html.replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"")
				.replace("&#39;", "'").replace("&amp;", "&");
	}

	/** Prints which branch (scope) a received message takes. */
	public static void sysOutBranch(String branch) {
		System.out.println("branch: " + branch);
	}

	// ---------------------------------------------------------------- files and pictures

	/** The extension of a file name ("pdf" of "a.b.pdf"), or "" (also for none). */
	public static String getFilePrefix(String fileName) {
		int dot = fileName == null ? -1 : fileName.lastIndexOf('.');
		return dot < 0 ? "" : fileName.substring(dot + 1);
	}

	/** A byte count as "12.50KB", or "1.20MB" from one megabyte on. */
	public static String bytes2kb(long bytes) {
		if (bytes >= 1024 * 1024) {
			return String.format(Locale.US, "%.2fMB", bytes / (1024f * 1024f));
		}
		return String.format(Locale.US, "%.2fKB", bytes / 1024f);
	}

	public static boolean isFileExist(String path) {
		return new File(path).exists();
	}

	/** Deletes everything inside the folder dir of the external storage; the folder stays. */
	public static void deleteFilesInDir(String dir) {
		deleteChildren(new File(Environment.getExternalStorageDirectory(), dir));
	}

	private static void deleteChildren(File dir) {
		File[] files = dir.listFiles();
		if (files == null) {
			return;
		}
		for (File file : files) {
			deleteChildren(file);
			file.delete();
		}
	}

	/** The file path of a gallery pick, through the DATA column; null when there is none. */
	public static String getImagePath(Context context, Uri uri) {
		if (uri == null) {
			return null;
		}
		if ("file".equals(uri.getScheme())) {
			return uri.getPath();
		}
		String[] projection = { MediaStore.Images.Media.DATA };
		Cursor cursor = context.getContentResolver().query(uri, projection, null, null, null);
		if (cursor == null) {
			return null;
		}
		try {
			return cursor.moveToFirst() ? cursor.getString(
					cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA)) : null;
		} finally {
			cursor.close();
		}
	}

	/** The file's content in Base64 lines, or null when it cannot be read. */
	public static String changBase64(String path) {
		try {
			InputStream in = new FileInputStream(path);
			try {
				return Base64Coder.encodeLines(readAll(in));
			} finally {
				in.close();
			}
		} catch (IOException e) {
			return null;
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int len;
		while ((len = in.read(buffer)) != -1) {
			out.write(buffer, 0, len);
		}
		return out.toByteArray();
	}

	/** The picture at path, sampled down to about 480 x 800. */
	public static Bitmap getimage(String srcPath) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(srcPath, options);
		int w = options.outWidth;
		int h = options.outHeight;
		int be = 1;
		if (w > h && w > 480) {
			be = w / 480;
		} else if (w <= h && h > 800) {
			be = h / 800;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = Math.max(be, 1);
		return BitmapFactory.decodeFile(srcPath, options);
	}

	/** The picture at src: downloaded when it is an http(s) address, else read from the file. */
	public static Bitmap getBitmap(String src) {
		if (src == null) {
			return null;
		}
		if (!src.startsWith("http://") && !src.startsWith("https://")) {
			return BitmapFactory.decodeFile(src);
		}
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(src).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(20000);
			InputStream in = conn.getInputStream();
			try {
				return BitmapFactory.decodeStream(in);
			} finally {
				in.close();
				conn.disconnect();
			}
		} catch (IOException e) {
			return null;
		}
	}

	/** Saves the bitmap as a JPEG under hmc/send of the external storage; its path, or null. */
	public static String writeSD(Bitmap bitmap) {
		File dir = new File(Environment.getExternalStorageDirectory(), "hmc/send");
		dir.mkdirs();
		File file = new File(dir, System.currentTimeMillis() + ".jpg");
		try {
			OutputStream out = new FileOutputStream(file);
			try {
				bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
			} finally {
				out.close();
			}
			return file.getAbsolutePath();
		} catch (IOException e) {
			return null;
		}
	}

	public static void clearBmpMemory(Bitmap bitmap) {
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
		}
	}

	/** The rotation (0, 90, 180, 270) the camera stored in the picture's EXIF data. */
	public static int readPictureDegree(String path) {
		try {
			int orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
			switch (orientation) {
			case ExifInterface.ORIENTATION_ROTATE_90:
				return 90;
			case ExifInterface.ORIENTATION_ROTATE_180:
				return 180;
			case ExifInterface.ORIENTATION_ROTATE_270:
				return 270;
			default:
				return 0;
			}
		} catch (IOException e) {
			return 0;
		}
	}

	/** The bitmap turned clockwise by angle degrees. */
	public static Bitmap rotaingImageView(int angle, Bitmap bitmap) {
		if (angle == 0 || bitmap == null) {
			return bitmap;
		}
		Matrix matrix = new Matrix();
		matrix.postRotate(angle);
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}

	/** The bitmap as a JPEG in Base64 lines, or null for no bitmap. */
	public static String bitmapToBase64(Bitmap bitmap) {
		if (bitmap == null) {
			return null;
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
		return Base64Coder.encodeLines(out.toByteArray());
	}

	/** Loads the picture at url into the view. */
	public static void setPicToImageView(Context context, ImageView imageView, String url) {
		ImageLoaderFactory.getImageLoader(context).displayImage(url, imageView);
	}

	/** Downloads the new version and installs it (DownloadAppTask). */
	public static void downloadFile(Context context, String url) {
		new DownloadAppTask(context).execute(url);
	}

	// ---------------------------------------------------------------- notifications

	/**
	 * Shows a message notification with id; tapping it starts intent. defaults are the
	 * Notification defaults (1 = sound); a conversation with muteStatus "true" stays silent.
	 */
	public static void createNotification(Context context, String ticker, String title, String content,
			Intent intent, int id, int defaults, String muteStatus) {
		NotificationManager manager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification.Builder builder;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			// A channel's own sound plays on API 26 and later: a muted conversation posts to a silent one.
			boolean muted = "true".equals(muteStatus);
			String channel = muted ? NOTIFICATION_CHANNEL + "_muted" : NOTIFICATION_CHANNEL;
			manager.createNotificationChannel(new NotificationChannel(channel, context.getString(R.string.app_name),
					muted ? NotificationManager.IMPORTANCE_LOW : NotificationManager.IMPORTANCE_DEFAULT));
			builder = new Notification.Builder(context, channel);
		} else {
			builder = new Notification.Builder(context);
		}
		intent.setPackage(context.getPackageName());
		PendingIntent pendingIntent = PendingIntent.getActivity(context, id, intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		builder.setSmallIcon(R.drawable.ic_launcher2).setTicker(ticker).setContentTitle(title)
				.setContentText(content).setContentIntent(pendingIntent).setAutoCancel(true)
				.setDefaults("true".equals(muteStatus) ? 0 : defaults);
		manager.notify(id, builder.build());
		if (listNotificationId == null) {
			listNotificationId = new ArrayList<Integer>();
		}
		if (!listNotificationId.contains(id)) {
			listNotificationId.add(id);
		}
	}

	/** Removes the notification of one conversation. */
	public static void clearNotificationById(Context context, Integer id) {
		((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).cancel(id);
		if (listNotificationId != null) {
			listNotificationId.remove(id);
		}
	}

	/** Removes every notification shown. */
	public static void clearNotification(Context context) {
		if (listNotificationId == null) {
			return;
		}
		NotificationManager manager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		for (Integer id : listNotificationId) {
			manager.cancel(id);
		}
		listNotificationId.clear();
	}

	// ---------------------------------------------------------------- device

	public static String getVersion(Context context) {
		PackageInfo info = packageInfo(context);
		return info == null ? "" : info.versionName;
	}

	public static String getVersionCode(Context context) {
		PackageInfo info = packageInfo(context);
		return info == null ? "" : String.valueOf(info.versionCode);
	}

	private static PackageInfo packageInfo(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			return null;
		}
	}

	private static String orEmpty(String value) {
		return value == null ? "" : value;
	}

	private static TelephonyManager telephony(Context context) {
		return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
	}

	/** The device id, or "" where the system withholds it. */
	public static String getIMEI(Context context) {
		try {
			return orEmpty(telephony(context).getDeviceId());
		} catch (SecurityException e) {
			return "";
		}
	}

	/** The SIM's subscriber id, or "" where the system withholds it. */
	public static String getIMSI(Context context) {
		try {
			return orEmpty(telephony(context).getSubscriberId());
		} catch (SecurityException e) {
			return "";
		}
	}

	/** The name of the mobile network operator. */
	public static String getProvidersName(Context context) {
		return orEmpty(telephony(context).getNetworkOperatorName());
	}

	/** The SIM's own number, or "" where the system withholds it. */
	public static String getNativePhoneNumber(Context context) {
		try {
			return orEmpty(telephony(context).getLine1Number());
		} catch (SecurityException e) {
			return "";
		}
	}

	/**
	 * The phone's contacts with a number or an e-mail address: per contact its id, name, first
	 * number, first address and last update time, read in one pass over the contacts data.
	 */
	public static List<ContactListInfo> fetchContactInformationV2(ContentResolver resolver) {
		LinkedHashMap<String, ContactListInfo> contacts = new LinkedHashMap<String, ContactListInfo>();
		String mimetype = ContactsContract.Data.MIMETYPE;
		Cursor cursor = resolver.query(ContactsContract.Data.CONTENT_URI,
				new String[] { ContactsContract.Data.CONTACT_ID, ContactsContract.Data.DISPLAY_NAME, mimetype,
						ContactsContract.Data.DATA1, ContactsContract.Data.CONTACT_LAST_UPDATED_TIMESTAMP },
				mimetype + "=? OR " + mimetype + "=?",
				new String[] { ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE,
						ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE },
				ContactsContract.Data.CONTACT_ID);
		if (cursor != null) {
			try {
				while (cursor.moveToNext()) {
					String id = cursor.getString(0);
					ContactListInfo info = contacts.get(id);
					if (info == null) {
						info = new ContactListInfo();
						info.setContact_id(id);
						info.setName(cursor.getString(1));
						info.setUpdateTime(cursor.getLong(4));
						contacts.put(id, info);
					}
					String data = cursor.getString(3);
					if (ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE.equals(cursor.getString(2))) {
						if (info.getNumber() == null) {
							info.setNumber(data);
						}
					} else if (info.getEmail() == null) {
						info.setEmail(data);
					}
				}
			} finally {
				cursor.close();
			}
		}
		return new ArrayList<ContactListInfo>(contacts.values());
	}

	private static class DelayedProgressSwitch implements Runnable {

		DelayedProgressSwitch(Handler mHandler, View view, Boolean show) {
			this.mHandler = mHandler;
			this.view = view;
			this.show = show;
		}

		private final Handler mHandler;
		private final View view;
		private final Boolean show;
		public void run() {
			mHandler.post(new ProgressSwitch(this, view, show));
		}
	}

	private static class ProgressSwitch implements Runnable {
		final DelayedProgressSwitch outer;

		ProgressSwitch(DelayedProgressSwitch delayedSwitch, View view, Boolean show) {
			this.outer = delayedSwitch;
			this.view = view;
			this.show = show;
		}

		private final Boolean show;
		private final View view;
		public void run() {
			AndroidMethod.doGifView(this.view, this.show);
		}
	}
}
