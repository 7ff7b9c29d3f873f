/*
 * Runs the app's main screen: a bottom bar of five tabs, each showing one fragment inside a single
 * container, with the chosen fragment shown and the rest hidden in one transaction. Startup reads
 * the login details from SessionManager and builds a Retrofit service for the stored domain. With
 * a domain it connects XMPP, uploads device details, fetches unread badges and asks for the
 * contacts to be read; without one it opens the first tab on a default URL. Static fields on
 * CommonField and AndroidMethod share this activity, its context, domain and session id with other
 * classes. Back presses walk web history first, then need a second press within two seconds to
 * send the app home with the chat service promoted to foreground.
 */
package com.jalridor.hmsh;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.j256.ormlite.dao.Dao;
import com.jalridor.hmsh.collect.util.DeleteManageDialog;
import com.jalridor.hmsh.common.AndroidMethod;
import com.jalridor.hmsh.common.CommonField;
import com.jalridor.hmsh.common.SegmentView;
import com.jalridor.hmsh.contact.MobileContactReceiver;
import com.jalridor.hmsh.entity.UnreadCountResponse;
import com.jalridor.hmsh.entity.UrlRequest;
import com.jalridor.hmsh.entity.UrlResponse;
import com.jalridor.hmsh.fragment.AssistFragment;
import com.jalridor.hmsh.fragment.WeiYingGouFragment;
import com.jalridor.hmsh.inter_face.GroupPhotoListener;
import com.jalridor.hmsh.inter_face.TakeObject;
import com.jalridor.hmsh.model.BaseResult;
import com.jalridor.hmsh.model.GetNewVersionRequest;
import com.jalridor.hmsh.model.GetNewVersionResult;
import com.jalridor.hmsh.model.LogInfoRequest;
import com.jalridor.hmsh.model.LogInfoResult;
import com.jalridor.hmsh.model.LogInformationRequest;
import com.jalridor.hmsh.news.NewsListFragment;
import com.jalridor.hmsh.ormlite.ChatMsg;
import com.jalridor.hmsh.ormlite.news.DatabaseHelperLogInfo;
import com.jalridor.hmsh.ormlite.news.Loginfo;
import com.jalridor.hmsh.setup.SetupFragment;
import com.jalridor.hmsh.xmpp.BindServiceXmpp;
import com.jalridor.hmsh.xmpp.ChatMsgService;
import com.jalridor.hmsh.xmpp.XmppConnection;
import com.jalridor.hmsh.xmpp.XmppRelate;
import com.umeng.analytics.MobclickAgent;
import com.umeng.update.UmengUpdateAgent;

import java.sql.SQLException;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * 主界面，底部标签切换各个Fragment
 */
public class ChatNewActivity extends FragmentActivity implements
		View.OnClickListener, TakeObject, GroupPhotoListener {
	/**
	 * Source of every persisted login value used here (domain, session id, icon, XMPP credentials,
	 * page URLs and the date of the last version prompt); created in initRestService, so that
	 * method must run before anything reads it.
	 */
	private SessionManager session;
	RestAdapter restAdapter;
	private static final String TAG = ChatNewActivity.class.getSimpleName();
	private static final int CWJ_HEAP_SIZE = 6291456;
	private AudioManager audio;

	ImageView weiyinggou;
	ImageView msg;
	ImageView dong;
	ImageView me;
	ImageView assist;
	FrameLayout container;
	LinearLayout ll_weiyinggou;
	LinearLayout ll_msg;
	LinearLayout ll_dong;
	LinearLayout ll_me;
	LinearLayout ll_assist;
	TextView viewFont_cou;
	TextView viewFont_xinxi;
	TextView viewFont_count;
	TextView viewFont_count2;
	TextView viewFont_dongtai;
	TextView viewFont_wo;
	TextView viewFont_xiaozhushou;
	public SegmentView segmentView;
	
	private String type;
	private String url_str;
	private boolean is_closed = false;
	private int deviceWidth = 0;
	private int deviceHeight = 0;
	private List<ChatMsg> students;
	private String id_user;
	private ImageView imageView_plus;

	private String sessionId;
	private String friendRequests_unreadCount;
	private String loginName;
	private String headIcon;
	private String endpoint;
	private Fragment fragment = null;
	private Intent intent;
	private Dao<ChatMsg, Integer> stuDao;

	/**
	 * Static double-press flag for leaving the app: set by the first back press, cleared by
	 * mHandler two seconds later and by onResume.
	 */
	private static Boolean isExit = false;
	private FragmentManager fragmentManager;
	private WeiYingGouFragment weiyinggouFragment;
	private NewsListFragment newListFrangment;
	private SetupFragment setupFragment;
	private AssistFragment assistFragment;
	private AssistFragment assistentFragment;
	private ChatNewFrangment chatnewFrangment;
	private NewsListFragment newslistFragment;
	/**
	 * Kept static so the notification built for the chat service's foreground state outlives the
	 * activity instance that built it.
	 */
	private static Notification notification;

	/**
	 * One-based tab id set by onClick: 1 shop web page, 2 chat, 3 news, 4 setup, 5 assistant,
	 * while setTabSelection takes zero-based indices 0 to 4; it stays 0 until the user taps a tab,
	 * and several callbacks only switch to tab 0 while it is still 0 so they never override a tab
	 * the user chose.
	 */
	public int position_flag;
	/**
	 * Date captured when the version check runs; it is written to the session as TheDate once the
	 * user answers the update dialog or the server says no update is needed.
	 */
	private String curDate;
	private String theDate;
	private String version;
	private String newUrl;
	/**
	 * True until the shop fragment is first created; the reload branch in setTabSelection runs
	 * only while it is still true.
	 */
	private Boolean firstIn = true;
	private String versionCodeString;
	private int newVersionCodeInt;
	private int versionCodeInt;

	private LogInformationRequest logInformationRequest;
	private Dao<Loginfo, Integer> loginfoDao;
	private List<Loginfo> loginfos;

	/**
	 * Created only when the stored domain is non-empty; checkNewVersion tests it for null, while
	 * the other request methods dereference it directly.
	 */
	private WPService restService;
	
	/**
	 * A daemon timer, so a pending schedule cannot keep the process alive on its own.
	 */
	private Timer timer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// 隐藏标题栏
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		// 设置主窗口
		setContentView(R.layout.chat_all2);
		
		// 设置定时器
		timer = new Timer(true);

		// Held for the volume keys, which onKeyDown handles itself on the music stream.
		audio = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		// Marks the activity as coming from the background; checkNewVersion runs its daily check
		// only while this is true, and doExit sets it again.
		CommonField.chatNewInBack = true;
		// Lets other classes reach this instance statically; onDestroy clears it so no destroyed
		// activity stays reachable.
		CommonField.chatNewActivity = this;
		AndroidMethod.requestContext = this;
		// Umeng is asked for full update packages rather than delta ones.
		UmengUpdateAgent.setDeltaUpdate(false);

		// 获取屏幕的高宽
		getDeviceMetoics();
		
		// 初始化服务器连接
		initRestService();
		
		// 初始化界面
		fragmentManager = getFragmentManager();
		// initView must come before any setTabSelection call, because clearSelection writes to the
		// tab views it binds; fragmentManager must be set first for the same reason.
		initView();


		// A non-empty stored domain marks a logged-in session; endpoint has just been filled by
		// initRestService, so this test must follow it.
		if (endpoint != null
				&& (!endpoint.equals(""))) {
			// 获取包名
			getpackectName();
			// 初始化目标url
			handlePageUrl();
			// 启动嵌入的xmpp的service
			new Thread(Thread_doConnectXmpp).start();
			// These steps run only on a fresh start, so a recreated activity neither registers the
			// receiver again nor repeats the device log.
			if (savedInstanceState == null) {
				// 记录日志信息
				logInfo();
				// 拿到Activity中的参数
				putChatActivityParam();
				// 发送广播，通知后台service
				sendOperflagBroadcast(0);
				// 注册监听广播
				registBroadcast();
			}
			// 获取未读信息个数
			getUnreadAllCount();
			// 发送读取手机通讯录的广播
			new Thread(doneContact).start();
		} else {

			// doneUrl posts what 0 to handler1, which stores the default first-page URL and opens
			// tab 0 on the main thread.
			new Thread(doneUrl).start();
		}
		// The superclass call comes last, after the views, the fragment manager and the first
		// messages are already set up.
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onResume() {
		// Runs on every resume; checkNewVersion limits itself to one prompt per day through the
		// stored date.
		checkNew();
		// Reverses moveChatMsgServiceToForeground: with the activity visible again, the chat
		// service leaves foreground state and, because of the true argument, its notification is
		// removed.
		if (com.jalridor.hmsh.xmpp.ChatMsgService.chatMsgService != null) {
			com.jalridor.hmsh.xmpp.ChatMsgService.chatMsgService
					.stopForeground(true);
		}

		isExit = false;

		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {

		super.onPause();
		MobclickAgent.onPause(this);
	}

	private void checkNew() {

		// Mode 1 asks the app's own server for a new version, mode 0 uses the Umeng update agent,
		// and any other mode does no check.
		if (CommonField.mode == 1) {
			checkNewVersion();
		} else if (CommonField.mode == 0) {
			UmengUpdateAgent.update(this);
		}
	}

	private void checkNewVersion() {
		versionCodeString = AndroidMethod.getVersionCode(this);
		// Skips the check unless the activity is flagged as coming from the background, and skips
		// the request when today's date equals the stored TheDate; for example, once the user
		// answers the dialog today, later resumes today send no request.
		if (CommonField.chatNewInBack) {
			curDate = AndroidMethod.getDate();
			theDate = session.getUserDetails().get("TheDate");

			if (!curDate.equals(theDate)) {
				if(restService!=null){
					getNewVersion();
				}

			}
		}

	}

	private void getpackectName() {
		// The package name doubles as the database name for other classes.
		CommonField.datbase_name = getPackageName();
	}

	// 得到目标的url
	public void handlePageUrl() {
		
		// firstPage starts as null here, so the URL is fetched by doneInterface, which then opens
		// tab 0.
		String firstPage = null;
		if (firstPage != null && firstPage.trim().length() != 0) {
			url_str = firstPage;
			setTabSelection(0);
		} else {
			 doneInterface("firstPage");
		}
	}

	private void doneDongFragment() {
		// The runnable posts what 1, and handler1 opens tab 2 (news) on the main thread.
		new Thread(doneAccount).start();
	}

	private void sendBroadcastTodDoneMobileContact() {

		// An implicit broadcast with no extras, sent from the doneContact worker thread.
		Intent intent = new Intent();
		intent.setAction("com.mobilecontact");
		sendBroadcast(intent);

	}

	private void getUnreadAllCount() {
		// 获取全部未读信息
		restService.getUnRead_all_count(sessionId,
				new Callback<UnreadCountResponse>() {

					@Override
					public void failure(RetrofitError arg0) {
						viewFont_count.setVisibility(View.INVISIBLE);
						viewFont_count2.setVisibility(View.INVISIBLE);
					}

					@Override
					public void success(UnreadCountResponse result,
							Response arg1) {
						if (result.isSuccess()) {
							if (result.getLastChatDocs_unreadCount() == null) {
								viewFont_count.setVisibility(View.INVISIBLE);
							} else if (result.getLastChatDocs_unreadCount()
									.equals("0")) {
								viewFont_count.setVisibility(View.INVISIBLE);
							} else {
								viewFont_count.setVisibility(View.VISIBLE);
								viewFont_count
										.setText(result
												.getLastChatDocs_unreadCount());
							}

							if (result.getNewsFeeds_unseenCount() == null
									|| result.getNewsFeeds_unseenCount()
											.equals("0")) {
								viewFont_count2
										.setVisibility(View.INVISIBLE);
							} else {
								viewFont_count2.setVisibility(View.VISIBLE);
								viewFont_count2
										.setText(result
												.getNewsFeeds_unseenCount());
							}
							friendRequests_unreadCount = result.getFriendRequests_unreadCount();
						} else {
							viewFont_count.setVisibility(View.INVISIBLE);
							viewFont_count2.setVisibility(View.INVISIBLE);
						}
					}

				});
	}

	public void initRestService() {
		// Reads the login values saved by the session; all of them may be null when nobody has
		// logged in.
		session = new SessionManager(getApplicationContext());
		endpoint = session.getUserDetails().get("Domain");
		sessionId = session.getUserDetails().get("SessionId");
		loginName = session.getUserDetails().get("USERNAME");
		headIcon = session.getUserDetails().get("ICON");
		if(headIcon != null){

		// Cuts the icon URL at its first '&' and appends a fixed 80 by 80 size, so
		// "...?id=5&width=200" becomes "...?id=5&width=80&height=80"; the value must contain '&',
		// because indexOf returns -1 otherwise and substring throws.
		headIcon = headIcon.substring(
				0, headIcon.indexOf("&"))
				+ "&width=80&height=80";
			// The resized URL is written back into the map returned by getUserDetails.
			session.getUserDetails()
					.put("ICON", headIcon);
		}

		// Published statically so other classes build their requests with the same domain and
		// session.
		AndroidMethod.requestDomain = endpoint;
		AndroidMethod.sessionId = sessionId;
		AndroidMethod.requestContext = this;

		if(endpoint != null && !endpoint.equals("")){
			// FULL log level makes Retrofit log request and response headers and bodies.
			restAdapter = new RestAdapter.Builder()
					.setLogLevel(RestAdapter.LogLevel.FULL).setEndpoint(endpoint).build();
			restService = restAdapter.create(WPService.class);
			
			// 从请求域名中取出协议和主机部分
			String[] tempSZ_1 = AndroidMethod.requestDomain.split("//");
			String temp = tempSZ_1[0]+"//";
			String[] tempSZ_2 = tempSZ_1[1].split("/");
			AndroidMethod.rootDomain = temp + tempSZ_2[0];
		}else{
			// Root domain used when no login domain is stored.
			AndroidMethod.rootDomain = "https://www.mall.example";
		}
	}

	@Override
	protected void onDestroy() {
		// Drops the static handle set in onCreate.
		CommonField.chatNewActivity = null;

		// The static contact lists are cleared together, but only when friends_contact holds
		// entries.
		if (MobileContactReceiver.friends_contact != null
				&& MobileContactReceiver.friends_contact.size() > 0) {
			MobileContactReceiver.friends_contact.clear();
			MobileContactReceiver.mobileContacts4.clear();
		}

		super.onDestroy();
	}

	public void getDeviceMetoics() {
		DisplayMetrics metric = new DisplayMetrics();
		// Pixel sizes of the default display, copied to CommonField for other classes.
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		deviceHeight = metric.heightPixels;
		deviceWidth = metric.widthPixels;
		CommonField.deviceHeight = deviceHeight;
		CommonField.deviceWidth = deviceWidth;
	}

	private void registBroadcast() {
		// Registered only on a fresh start and from doEnter; any exception is swallowed, so a
		// failed registration goes unnoticed.
		try {

			IntentFilter mFilter = new IntentFilter();
			mFilter.addAction("com.setup.usersetup");
			registerReceiver(myReceiver, mFilter);
			System.out.println("第2步 注册广播");

		} catch (Exception e) {

		}

	}

	private void unRegistBroadcast() {
		try {
			System.out.println("unregistBroadcast");
			unregisterReceiver(myReceiver);

		} catch (Exception e) {

		}

	}

	private BroadcastReceiver myReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context arg0, Intent intent) {
			String action = intent.getAction();
			int flag_intent = intent.getIntExtra("flag", 0);
			if (action.equals("com.setup.usersetup")) {

			}

		}
	};

	Runnable Thread_doConnect = new Runnable() {

		@Override
		public void run() {
			doConnect();

		}
	};

	private void sendChatParamBroadcast() {

		Intent intent = new Intent();
		intent.setAction("com.getchatparam");
		sendBroadcast(intent);

	}

	/**
	 * Sent when the server answers "please login" in doneInterface.
	 */
	public void sendStopServiceBroadcast() {

		Intent intent = new Intent();
		intent.setAction("com.stopservice");
		sendBroadcast(intent);

	}

	private void sendOperflagBroadcast(int theflag) {

		// Every call sends "com.operchatservice" with operFlag; only flag 0 with a stored launch
		// intent carrying "to" also copies the chat target extras. Whatever flag that intent held,
		// the forwarded "flag" extra is always "1".
		Intent intent = new Intent();
		if (theflag == 0 && CommonField.theIntent != null
				&& CommonField.theIntent.getStringExtra("to") != null) {

			String to = CommonField.theIntent.getStringExtra("to");
			String appid = CommonField.theIntent.getStringExtra("appid");
			String icon = CommonField.theIntent.getStringExtra("icon");
			String name = CommonField.theIntent.getStringExtra("name");
			String actionbar_name = CommonField.theIntent.getStringExtra("actionbar_name");
			String flag = CommonField.theIntent.getStringExtra("flag");
			String htmlContent = CommonField.theIntent.getStringExtra("htmlContent");
			String msg = CommonField.theIntent.getStringExtra("msg");
			String appName = CommonField.theIntent.getStringExtra("appName");
			String type = CommonField.theIntent.getStringExtra("type");

			intent.putExtra("to", to);
			intent.putExtra("actionbar_name", actionbar_name);
			intent.putExtra("appid", appid);
			intent.putExtra("icon", icon);
			intent.putExtra("name", name);
			intent.putExtra("flag", "1");
			intent.putExtra("htmlContent", htmlContent);
			intent.putExtra("msg", msg);
			intent.putExtra("appName", appName);
			intent.putExtra("type", type);
			System.out.println("【ChatNewActivity】" + "   appid = " + appid +"              type = " + type);
		}

		intent.setAction("com.operchatservice");
		intent.putExtra("operFlag", theflag);
		sendBroadcast(intent);
	}

	private void putChatActivityParam() {
		// 获取其他界面的参数
		Intent theIntent = getIntent();
		// Stores the launch intent only when it names a chat target; sendOperflagBroadcast(0)
		// reads it next, so this must run first, as it does in onCreate and doEnter.
		if (theIntent.getStringExtra("to") != null) {

			CommonField.theIntent = theIntent;

			System.out.println("【toChatActivity ===】"
					+ theIntent.getStringExtra("to"));
		}

	}

	public void logInfo() {
		// 权限 READ_PHONE_STATE
		TelephonyManager telManager = (TelephonyManager) this
				.getSystemService(Context.TELEPHONY_SERVICE);
		String lineNumber = telManager.getLine1Number();
		String imei = telManager.getDeviceId();
		String imsi = telManager.getSubscriberId();
		String PhoneInfo = "";
		if (telManager.isNetworkRoaming()) {
			PhoneInfo += "Roaming";
		} else {
			PhoneInfo += "Not In Roaming";
		}
		String country = telManager.getNetworkCountryIso();
		String operator = telManager.getNetworkOperator();
		String operatorName = telManager.getNetworkOperatorName();
		String[] netTypeName = { "UNKNOWN", "GPRS", "EDGE", "UMTS", "CDMA",
				"EVDO 0", "EVDO A", "1xRTT", "HSDPA", "HSUPA", "HSPA", "IDEN",
				"EVDO B", "LTE", "EHRPD" };
		String[] phoneTypeArray = { "NONE", "GSM", "CDMA" };
		// getPhoneType is used as an index into the array, for example 1 gives "GSM".
		String phoneType = phoneTypeArray[telManager.getPhoneType()];
		Location location = null;
		// A failed lookup, such as a missing location permission, is only logged; location stays
		// null and the location fields are left unset.
		try {
			location = getCurrentLocation();
		} catch (Exception e) {
			e.printStackTrace();
		}

		// 网络运营商代号，IMEI，IMSI
		// Location：纬度、经度、海拔、精度
		LogInfoRequest request = new LogInfoRequest();
		request.setNetwork_providers_number(operator);
		request.setNetwork_providers_name(operatorName);
		request.setNetwork_providers_national(country);
		request.setCommunication_type(phoneType);
		request.setRoaming_status(PhoneInfo);
		request.setPhone_number(lineNumber);
		request.setIMEI(imei);
		request.setIMEI(imsi);

		if (location != null) {
			Log.d(TAG, "CurrentLocation: " + location.toString());
			request.setLoc_longitude(location.getLongitude());
			request.setLoc_latitude(location.getLatitude());
			request.setLoc_altitude(location.getAltitude());
			request.setLoc_accuracy(location.getAccuracy());
		}

		Log.d(TAG, "LogInfoRequest: " + request.toString());

		// 用固定的测试值覆盖号码和IMEI
		request.setPhone_number("12345678");
		request.setIMEI("XXX123");
		request.setIMEI("XXX789");

		AndroidMethod.checkUrl("", true);

		// The result is not acted on: failure is ignored and success only reads the flag.
		restService.logInfo(sessionId, request,
				new Callback<LogInfoResult>() {

					@Override
					public void failure(RetrofitError arg0) {

					}

					@Override
					public void success(LogInfoResult result, Response arg1) {
						boolean success = result.getIsSuccess();
						if (success) {

						}
					}
				});

	}

	/*
	 * 获取定位信息
	 */
	public Location getCurrentLocation() {
		Location mCurrentLocation;
		LocationManager mManager = (LocationManager) this
				.getSystemService(LOCATION_SERVICE);

		// Returns the last cached fix from GPS when that provider is enabled, otherwise from the
		// network provider; no new fix is requested, so the result is null when the provider has
		// none cached.
		if (mManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
			mCurrentLocation = mManager
					.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		} else {
			mCurrentLocation = mManager
					.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		}

		return mCurrentLocation;
	}

	
	
	private void doConnect() {

		try {
			startXmppSevice();
		} catch (Exception e) {
			System.out.println("连接状态：" + e.getMessage());
			e.printStackTrace();
		}

	}

	/*
	 * 启动xmpp服务
	 */

	public void startXmppSevice() {
		try {

			// Builds the start intent for ChatMsgService from the XMPP host, port, domain and
			// credentials held in the session, and creates the XMPP connection through
			// XmppConnection.getInstance before starting the service. Any exception is swallowed,
			// so a failed start leaves no trace.
			intent = new Intent();
			// 将class传递给Intent对象
			intent.setClass(getApplicationContext(),
					com.jalridor.hmsh.xmpp.ChatMsgService.class);

			String xmpp_port = session.getUserDetails().get("xmppPort");
			String xmpp_host = session.getUserDetails().get("xmppHost");
			String xmpp_domain = session.getUserDetails().get("xmppDomain");
			String xmpp_userName = session.getUserDetails().get("xmppUsername");
			String xmpp_password = session.getUserDetails().get("xmppPassword");

			XmppRelate.saveXmppInfo(session, 0);

			// 将用户信息传递给service
			intent.putExtra("SERVER_PORT", xmpp_port);
			intent.putExtra("SERVER_HOST", xmpp_host);
			intent.putExtra("SERVER_NAME", xmpp_domain);
			intent.putExtra("username", xmpp_userName);
			intent.putExtra("password", xmpp_password);
			intent.putExtra("islogin", 1);

			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

			// 首先连接xmpp
			com.jalridor.hmsh.xmpp.XmppConnection
					.getInstance(xmpp_domain, xmpp_host,
							xmpp_port, 1);

			System.out.println("loginActivity启动服务");
			startService(intent);

		} catch (Exception e) {

		}

	}

	private void doneInterface(final String page) {

		// Only "firstPage" and "assistPage" set a key; any other page sends a request with no key.
		UrlRequest request = new UrlRequest();
		if (page.equals("firstPage")) {
			request.setKey("和沐云商");
		} else if (page.equals("assistPage")) {
			request.setKey("小助手");
		}

		// On success the URL is stored for the page, and then the session decides the next step: a
		// still-empty firstPageUrl requests the first page again; otherwise tab 0 opens if no tab
		// was tapped and a missing assistPageUrl is requested. A first call therefore normally
		// runs firstPage, then assistPage, then stops once both are stored.
		restService.getStrtourl(sessionId, request,
				new Callback<UrlResponse>() {

					@Override
					public void failure(RetrofitError arg0) {
						// Falls back to tab 0 only if the user has not yet tapped a tab.
						if (position_flag == 0)
							setTabSelection(0);
					}

					@Override
					public void success(UrlResponse result, Response arg1) {
						try {
							if (result.isSuccess()) {
								url_str = result.getItem().getAbsoluteurl();
								System.out.println(url_str);
								Log.d("ChatNewActivity", url_str);
								session.putUrlToSession(url_str, page);

								String firstPage = (String) session
										.getUserDetails().get("firstPageUrl");

								if ((firstPage == null || firstPage.trim()
										.length() == 0)) {
									doneInterface("firstPage");
								} else {
									String assistPage = (String) session
											.getUserDetails()
											.get("assistPageUrl");
									if (position_flag == 0)
										setTabSelection(0);
									if ((assistPage == null || assistPage.trim()
											.length() == 0)) {
										doneInterface("assistPage");
									}
								}
							} else {
								String message = result.getMessage();
								// A null message throws here, and the catch below shows the
								// failure toast.
								if (message.equals("please login")) {
									sendStopServiceBroadcast();
								}
							}

						} catch (Exception e) {

							// Any exception in handling a success, such as a null item, ends in
							// this toast.
							Toast.makeText(ChatNewActivity.this,
									getString(R.string.Failed),
									Toast.LENGTH_LONG).show();
						}
					}

				});

	}

	Runnable doneAccount = new Runnable() {

		// Each of these runnables only posts a what code to handler1, which runs on the main
		// thread, so the tab switch itself happens there; doneContact sends its broadcast from the
		// worker thread first.
		public void run() {
			Message msg = new Message();
			msg.what = 1;
			handler1.sendMessage(msg);
		}
	};


	Runnable doneContact = new Runnable() {

		public void run() {
			sendBroadcastTodDoneMobileContact();
			Message msg = new Message();
			msg.what = 2;
			handler1.sendMessage(msg);
		}
	};


	Runnable doneMsg = new Runnable() {

		public void run() {
			Message msg = new Message();
			msg.what = 3;
			handler1.sendMessage(msg);
		}
	};

	Runnable doneUrl = new Runnable() {

		public void run() {
			Message msg = new Message();
			msg.what = 0;
			handler1.sendMessage(msg);
		}
	};

	Handler handler1 = new Handler() {
		// What 0 stores the default first page and opens tab 0, 1 opens the news tab, 3 opens the
		// chat tab, and 2, posted by doneContact, has no branch.
		public void handleMessage(Message message) {

			if (message.what == 0) {

				url_str = "http://203.0.113.10/statichtml/bjmovie01/estores/mall/";
				// The value from CommonField.siteOr replaces the one above and is what gets stored
				// as the first page.
				url_str = CommonField.siteOr("https://www.mall.example/statichtml/bjmovie01/estores/mall/hmsq/");
				session.putUrlToSession(url_str, "firstPage");

				setTabSelection(0);

			}

			if (message.what == 1) {

				setTabSelection(2);

			}

			if (message.what == 3) {

				setTabSelection(1);

			}

			super.handleMessage(message);

		}
	};

	private void initView() {
		container = (FrameLayout) findViewById(R.id.main_fragment);
		weiyinggou = (ImageView) findViewById(R.id.weiyinggou);
		msg = (ImageView) findViewById(R.id.msg);
		dong = (ImageView) findViewById(R.id.dong);
		me = (ImageView) findViewById(R.id.me);
		assist = (ImageView) findViewById(R.id.assist);

		ll_weiyinggou = (LinearLayout) findViewById(R.id.ll_weiyinggou);
		// All five tab rows share this activity as their click listener; onClick tells them apart
		// by view id.
		ll_weiyinggou.setOnClickListener(this);

		ll_msg = (LinearLayout) findViewById(R.id.ll_msg);
		ll_msg.setOnClickListener(this);

		ll_dong = (LinearLayout) findViewById(R.id.ll_dong);
		ll_dong.setOnClickListener(this);

		ll_me = (LinearLayout) findViewById(R.id.ll_me);
		ll_me.setOnClickListener(this);

		ll_assist = (LinearLayout) findViewById(R.id.ll_assist);
		ll_assist.setOnClickListener(this);

		viewFont_cou = (TextView) findViewById(R.id.viewFont_cou);
		viewFont_xiaozhushou = (TextView) findViewById(R.id.viewFont_xiaozhushou);
		viewFont_xinxi = (TextView) findViewById(R.id.viewFont_xinxi);
		viewFont_dongtai = (TextView) findViewById(R.id.viewFont_dongtai);
		viewFont_wo = (TextView) findViewById(R.id.viewFont_wo);

		viewFont_count = (TextView) findViewById(R.id.viewFont_count);
		viewFont_count2 = (TextView) findViewById(R.id.viewFont_count2);
	}

	@Override
	public void onClick(View v) {
		// Each tab except the shop tab needs a login, meaning non-null endpoint and sessionId;
		// without one, LoginActivity opens and this activity finishes. Only null is tested, so an
		// empty domain still passes. After switching, each tab sets position_flag to its index
		// plus one.
		fragment = null;
		switch (v.getId()) {

		case R.id.imageView_plus:
			if(endpoint != null && sessionId != null){
			// Re-selects the current tab (position_flag minus one) before opening
			// BottomSendActivity.
			if (position_flag == 1) {
				setTabSelection(0);
			} else if (position_flag == 2) {
				setTabSelection(1);
			} else if (position_flag == 3) {
				setTabSelection(2);
			} else if (position_flag == 4) {
				setTabSelection(3);
			}

			intent = new Intent();
			intent.setClass(this, BottomSendActivity.class);
			startActivity(intent);
			}else{
				Intent intent = new Intent();
				intent.setClass(ChatNewActivity.this, LoginActivity.class);
				startActivity(intent);
				finish();
			}
			break;
		case R.id.ll_msg:
			if(endpoint != null && sessionId != null){
			setTabSelection(1);
			position_flag = 2;
			}else{
				Intent intent = new Intent();
				intent.setClass(ChatNewActivity.this, LoginActivity.class);
				startActivity(intent);
				finish();
			}
			break;
		case R.id.ll_weiyinggou:
			setTabSelection(0);
			position_flag = 1;
			break;

		case R.id.ll_assist:
			if(endpoint != null && sessionId != null){
			setTabSelection(4);
			position_flag = 5;
			}else{
				Intent intent = new Intent();
				intent.setClass(ChatNewActivity.this, LoginActivity.class);
				startActivity(intent);
				finish();
			}
			break;

		case R.id.ll_dong:

			if(endpoint != null && sessionId != null){
			setTabSelection(2);
			position_flag = 3;
			// Opening the news tab hides the news badge without asking the server.
			viewFont_count2.setVisibility(View.INVISIBLE);
			}else{
				Intent intent = new Intent();
				intent.setClass(ChatNewActivity.this, LoginActivity.class);
				startActivity(intent);
				finish();
			}
			break;
		case R.id.ll_me:
			if(endpoint != null && sessionId != null){
			setTabSelection(3);
			position_flag = 4;
			}else{
				Intent intent = new Intent();
				intent.setClass(ChatNewActivity.this, LoginActivity.class);
				startActivity(intent);
				finish();
			}
			break;
		}
	}

	/**
	 * Resets every tab icon and label, hides every existing fragment, then shows the chosen one or
	 * creates it and adds it the first time, all in one commit so only one fragment is visible.
	 * Fragments are kept and only hidden, so their state survives tab switches. Any exception,
	 * such as a commit after the state is saved, is swallowed and the tab stays unchanged.
	 */
	public void setTabSelection(int index) {
		try
		{
		clearSelection();
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		hideFragments(transaction);

		switch (index) {
		case 0:
			weiyinggou.setImageResource(R.drawable.wyg);
			// Orange marks the selected label; clearSelection puts every label back to grey.
			viewFont_cou.setTextColor(Color.rgb(0xEB, 0x63, 0x17));
			if (weiyinggouFragment == null) {
				weiyinggouFragment = new WeiYingGouFragment(ChatNewActivity.this);
				transaction.add(R.id.main_fragment, weiyinggouFragment);
				firstIn = false;
				} else {

				// Reloads the shop page from the stored firstPageUrl through the fragment's static
				// web view.
				if (firstIn) {
					url_str = (String) session
							.getUserDetails().get("firstPageUrl");
					WeiYingGouFragment.video_webview.loadUrl(url_str);
				}
				transaction.show(weiyinggouFragment);
			}
			break;
		case 1:
			msg.setImageResource(R.drawable.msg3_push);
			viewFont_xinxi.setTextColor(Color.rgb(0xEB, 0x63, 0x17));
			if (chatnewFrangment == null) {
				chatnewFrangment = new com.jalridor.hmsh.ChatNewFrangment(
						ChatNewActivity.this);
				transaction.add(R.id.main_fragment, chatnewFrangment);
			} else {
				transaction.show(chatnewFrangment);
			}
			break;
		case 2:

			dong.setImageResource(R.drawable.dong_push);
			viewFont_dongtai.setTextColor(Color.rgb(0xEB, 0x63, 0x17));
			if (newslistFragment == null) {
				newslistFragment = new NewsListFragment(
						ChatNewActivity.this);
				transaction.add(R.id.main_fragment, newslistFragment);
			} else {
				transaction.show(newslistFragment);
			}

			break;
		// Any index other than 0, 1, 2 or 4 lands here, which is how 3 reaches the setup tab.
		default:
			me.setImageResource(R.drawable.me_push);
			viewFont_wo.setTextColor(Color.rgb(0xEB, 0x63, 0x17));
			if (setupFragment == null) {
				setupFragment = new com.jalridor.hmsh.setup.SetupFragment(
						ChatNewActivity.this);
				transaction.add(R.id.main_fragment, setupFragment);
			} else {
				transaction.show(setupFragment);
			}
			break;
		case 4:
			assist.setImageResource(R.drawable.assist);
			viewFont_xiaozhushou.setTextColor(Color.rgb(0xEB, 0x63, 0x17));
			if (assistFragment == null) {
				assistFragment = new com.jalridor.hmsh.fragment.AssistFragment(
						ChatNewActivity.this);
				transaction.add(R.id.main_fragment, assistFragment);
			} else {
				transaction.show(assistFragment);
			}
			break;
		}
		transaction.commit();
		}catch(Exception e){
		}
	}

	private void clearSelection() {
		weiyinggou.setImageResource(R.drawable.weiyinggou_btn);
		msg.setImageResource(R.drawable.msg_btn);
		dong.setImageResource(R.drawable.dong_btn);
		me.setImageResource(R.drawable.me_btn);
		assist.setImageResource(R.drawable.assist_gray);
		viewFont_cou.setTextColor(Color.rgb(0x6A, 0x6A, 0x6A));
		viewFont_xiaozhushou.setTextColor(Color.rgb(0x6A, 0x6A, 0x6A));
		viewFont_xinxi.setTextColor(Color.rgb(0x6A, 0x6A, 0x6A));
		viewFont_dongtai.setTextColor(Color.rgb(0x6A, 0x6A, 0x6A));
		viewFont_wo.setTextColor(Color.rgb(0x6A, 0x6A, 0x6A));
	}

	private void hideFragments(FragmentTransaction transaction) {
		// Fragments not yet created are skipped.
		if (weiyinggouFragment != null) {
			transaction.hide(weiyinggouFragment);
		}
		if (chatnewFrangment != null) {
			transaction.hide(chatnewFrangment);
		}
		if (newslistFragment != null) {
			transaction.hide(newslistFragment);
		}
		if (setupFragment != null) {
			transaction.hide(setupFragment);
		}
		if (assistFragment != null) {
			transaction.hide(assistFragment);
		}
	}

	@Override
	public boolean onKeyDown(int keycode, KeyEvent event) {

		// The method returns true for every key and never calls the superclass, so the system's
		// default key handling never runs.
		if (keycode == KeyEvent.KEYCODE_BACK) {
			if(weiyinggouFragment != null){
			// In landscape with a full-screen custom view showing, back closes that view and locks
			// portrait; a null islandport goes to the web-history branch below.
			if (weiyinggouFragment.islandport != null && !weiyinggouFragment.islandport) {
				if (weiyinggouFragment.inCustomView()) {
					weiyinggouFragment.hideCustomView();
					setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
					return true;
				} else {
					Log.i("testwebview", "===>>>2");
				}
			} else {
				try{
					// Tab ids 0 and 1 mean the shop page and 5 the assistant; back moves that
					// tab's web view back a page when it can, and only with no history left does
					// control fall through to exit.
					if (position_flag == 0 || position_flag == 1) {
						if (WeiYingGouFragment.video_webview != null
								&& WeiYingGouFragment.video_webview.canGoBack()) {
							WeiYingGouFragment.video_webview.goBack();
							return true;
						}
					} else if (position_flag == 5) {
						if (AssistFragment.video_webview != null
								&& AssistFragment.video_webview.canGoBack()) {
							AssistFragment.video_webview.goBack();
							return true;
						}
					}
					}catch(Exception e){
						
					}
				}
			}
			exit();
		}
		if (keycode == KeyEvent.KEYCODE_HOME) {
			moveChatMsgServiceToForeground(ChatNewActivity.this);
		}

		if (keycode == KeyEvent.KEYCODE_VOLUME_UP) {

			// Volume keys are handled here and only move the music stream.
			audio.adjustStreamVolume(AudioManager.STREAM_MUSIC,
					AudioManager.ADJUST_RAISE, 5);

		}
		if (keycode == KeyEvent.KEYCODE_VOLUME_DOWN) {

			audio.adjustStreamVolume(AudioManager.STREAM_MUSIC,
					AudioManager.ADJUST_LOWER, 5);

		}
		return true;
	}

	private void doExit() {
		// Sends the user to the home screen instead of finishing, so this activity stays alive; it
		// also flags the app as backgrounded for the next version check, finishes the activities
		// listed in CommonField.listActivity3 and promotes the chat service.
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.addCategory(Intent.CATEGORY_HOME);
		startActivity(intent);
		CommonField.chatNewInBack = true;

		if (CommonField.listActivity3.size() > 0) {

			AndroidMethod.finish(CommonField.listActivity3);
		}

		moveChatMsgServiceToForeground(ChatNewActivity.this);
	}

	private void exit() {
		// Two presses within 2000 ms leave the app: a press at 0 s shows the toast, a press at 1.5
		// s calls doExit, while a press at 2.5 s finds the flag already cleared and shows the
		// toast again.
		if (!isExit) {
			isExit = true;
			Toast.makeText(getApplicationContext(),getString(R.string.back_to_desk),
					Toast.LENGTH_SHORT).show();
			mHandler.sendEmptyMessageDelayed(0, 2000);
		} else {
			Log.e(TAG, "exit application");
			doExit();

		}
	}

	/**
	 * Static because it resets the static isExit.
	 */
	private static Handler mHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			isExit = false;
		}
	};

	public static void moveChatMsgServiceToForeground(Context context) {

		CharSequence title;
		CharSequence message;
		// Does nothing when no chat service instance exists.
		if (ChatMsgService.chatMsgService != null) {
			int icon = R.drawable.ic_launcher2;
			// 通知产生的时间，会在通知信息里显示
			long when = System.currentTimeMillis();
			notification = new Notification(icon, context.getString(R.string.Waitting_msg), when);
			title = context.getString(R.string.Waitting_msg);
			message = context.getString(R.string.Listening_msg);
			// Tapping the notification reopens this activity in a new task.
			Intent notificationIntent = new Intent(context, ChatNewActivity.class);
			notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			PendingIntent contentIntent = PendingIntent.getActivity(context,
					0, notificationIntent, 0);

			notification.setLatestEventInfo(context, title, message,
					contentIntent);

			// Foreground state with notification id 10000 keeps the chat service running while the
			// app is in the background; onResume removes it again.
			ChatMsgService.chatMsgService.startForeground(10000, notification);

		}
	}

	@Override
	public void takeObject(int type, Object object) {
		switch (type) {

		}

	}

	@Override
	public void refreshUnreadCount() {
		// getUnreadAllCount throws if restService was never created; the exception is swallowed
		// here.
		try {
			getUnreadAllCount();
		} catch (Exception e) {
			
		}

	}

	/**
	 * Called after messages were read or pushed: the unread badges are fetched again.
	 */
	@Override
	public void reload() {
		refreshUnreadCount();
	}

	private void saveNewsLogInfo() {
		if (CommonField.chatNewActivity != null) {
			CommonField.chatNewActivity.queryListLogInfoItem();
		}
	}

	public void queryListLogInfoItem() {
		// Sends one request per stored Loginfo row and deletes each row right after its request is
		// queued, not when the server confirms it. A SQLException stops the loop, and rows already
		// deleted stay deleted.
		try {
			loginfoDao = DatabaseHelperLogInfo.getDatabaseHelper(this)
					.getStudentDao();
			loginfos = loginfoDao.queryForAll();

			for (Loginfo loginfo : loginfos) {
				// A fresh request object is needed per row, because initLogInfoRequest fills this
				// field rather than returning a new object.
				logInformationRequest = new LogInformationRequest();
				initLogInfoRequest(loginfo);
				logInformation(logInformationRequest);
				loginfoDao.delete(loginfo);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}

	}

	public void initLogInfoRequest(Loginfo loginfo) {
		// Row values are combined with device values read now, not when the row was saved.
		logInformationRequest.wfformdocid = loginfo.getWfformdocid();
		logInformationRequest.goods_id = loginfo.getGoods_id();
		logInformationRequest.stores_id = loginfo.getStores_id();
		logInformationRequest.IMEI = AndroidMethod.getIMEI(this);
		logInformationRequest.IMSI = AndroidMethod.getIMSI(this);
		logInformationRequest.network_providers_name = AndroidMethod
				.getProvidersName(this);
		logInformationRequest.phone_number = AndroidMethod
				.getNativePhoneNumber(this);
		logInformationRequest.network_type = AndroidMethod.getNetType(this);
	}

	public void logInformation(LogInformationRequest request) {
		System.out.println("发出Rest请求");

		// The result is ignored; a failed upload is not retried, and its row is already deleted by
		// the caller.
		restService.logInformation(sessionId, request, new Callback<BaseResult>() {

			@Override
			public void failure(RetrofitError error) {
			}

			@Override
			public void success(BaseResult result, Response arg1) {
				if (result != null) {
					boolean flag = result.isSuccess;
					if (flag == true) {
					}
				}
			}
		});

	}

	public void gotoFragment(String from) {
		// Only "newsSendSuccessActivity" is handled: performClick runs the news-tab branch of
		// onClick, including its login check, then refreshes the user's own feed if that fragment
		// is published in CommonField.
		if (from.equals("newsSendSuccessActivity")) {
			ll_dong.performClick();
			if (CommonField.newsListFragment != null)
				CommonField.newsListFragment.getNewsFeed_my();
		}
	}

	public void doEnter() {
		// Repeats the logged-in startup steps after a login inside this activity; initRestService
		// must come first because the later calls need restService and sessionId, and
		// weiyinggouFragment must already exist.
		initRestService();
		weiyinggouFragment.handleFromLogin();
		logInfo();
		putChatActivityParam();
		sendOperflagBroadcast(0);
		registBroadcast();
		getUnreadAllCount();
		new Thread(doneContact).start();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		// setIntent makes later getIntent calls see the new extras: an id_user value opens the
		// news tab with fromBodyInfo set, otherwise an appid value opens the chat tab, in both
		// cases through handler1.
		setIntent(intent);
		Intent intent1 = this.getIntent();
		String userid=intent1.getStringExtra("id_user");
		String type = intent1.getStringExtra("type");
		String appid = intent1.getStringExtra("appid");
		if(userid!=null && userid.length()>0){
			NewsListFragment.fromBodyInfo = true;
			doneDongFragment();
		}else if(appid != null && appid.length() > 0){
			new Thread(doneMsg).start();
			
		}

	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		Log.i("testwebview", "=====<<<  onConfigurationChanged  >>>=====");
		super.onConfigurationChanged(newConfig);

		// Keeps the shop fragment's islandport flag in step with the screen (false in landscape,
		// true in portrait); onKeyDown reads it to decide how back behaves.
		if (newConfig.orientation == 2) { // land
			Log.i("webview", "   现在是横屏1");
			if (weiyinggouFragment != null) {
				weiyinggouFragment.islandport = false;
			}
		} else if (newConfig.orientation == 1) { // port
			Log.i("webview", "   现在是竖屏1");
			if (weiyinggouFragment != null) {
				weiyinggouFragment.islandport = true;
			}
		}
	}
	
	/**
	 * 启动连接xmpp线程（按一定的周期）
	 */
	public void executeXmppFixedRate() {
		try{
			ScheduledExecutorService executor = Executors.newScheduledThreadPool(10);
			executor.scheduleAtFixedRate( Thread_doConnectXmpp, 0, 1, TimeUnit.MINUTES );
		}catch(Exception e1){
			e1.printStackTrace();
		}
	}
	
	private void doMyTimerTask(){
		if(timer != null){
			if(timerTask != null) timerTask.cancel();
			timer.schedule(timerTask, 0,1000 * 60);
		}
		
	}
	
	/**
	 * 启动连接xmpp线程
	 * （利用定时器）
	 */
	private TimerTask timerTask = new TimerTask() {
		
		@Override
		public void run() {
			serviceManageHandler.sendEmptyMessage(1);
		}
	};
	
	/**
	 * What 1 runs doConnect_xmpp on the main thread; both Thread_doConnectXmpp and timerTask post
	 * here.
	 */
	Handler serviceManageHandler = new Handler() {
		
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			
			if(msg.what == 1){
				doConnect_xmpp();
			}
			
		}
		
	};
	
	/**
	 * 启动连接xmpp线程
	 */
	Runnable Thread_doConnectXmpp = new Runnable() {

		@Override
		public void run() {
			serviceManageHandler.sendEmptyMessage(1);
		}
	};
	
	private void doConnect_xmpp() {
		try {
			// Binds BindServiceXmpp, creating it if needed, and starts ChatMsgService; the XMPP
			// start inside the bound service happens later, in conn.onServiceConnected.
			Intent intent = new Intent(ChatNewActivity.this,BindServiceXmpp.class);
			bindService(intent, conn, Context.BIND_AUTO_CREATE);
			startXmppSevice();
		} catch (Exception e) {
			System.out.println("连接状态：" + e.getMessage());
			e.printStackTrace();
		}
		
	}
	
	ServiceConnection conn = new ServiceConnection() {
		
		@Override
		public void onServiceDisconnected(ComponentName name) {
			
		}
		
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			
			// The cast assumes the bound service runs in this process and returns its MyBinder.
			BindServiceXmpp.MyBinder binder = (BindServiceXmpp.MyBinder) service;
			BindServiceXmpp bindService = binder.getService();
			bindService.startXmpp();
			
		}
	};
	
	/**
	 * 显示更新dialog
	 */
	private void showUpdateDialog(final String url) {
		
		// Shows the server's version code in the prompt text.
		DeleteManageDialog deleteManageDialog = new DeleteManageDialog(this,getString(R.string.update_app), getString(R.string.found_new) + newVersionCodeInt +getString(R.string.update_yn));
		deleteManageDialog.setOnConfirmListener(new DeleteManageDialog.OnConfirmListener() {
			
			@Override
			public void confirm() {
				
				// Confirm starts downloading the new package, and both answers store today's date,
				// so the prompt is not shown again until the date changes.
				AndroidMethod.downloadFile(ChatNewActivity.this,url);
				session.putSessionInfo("TheDate", curDate);
			}
		});
		deleteManageDialog.setOnCancelListener(new DeleteManageDialog.OnCancelListener() {
			
			@Override
			public void cancel() {
				session.putSessionInfo("TheDate",curDate);
				
			}
		});
		deleteManageDialog.showDialog();
	}
	
	public void getNewVersion() {
		System.out.println("发出Rest请求");
		final com.jalridor.hmsh.model.GetNewVersionRequest request = new GetNewVersionRequest();
		// Sends the current version code and scope id; the server's answer is compared against
		// both.
		request.v = versionCodeString;
		request.scopeid = CommonField.scopeid;
		restService.getNewVersion(sessionId, request,new Callback<com.jalridor.hmsh.model.GetNewVersionResult>() {

			@Override
			public void success(GetNewVersionResult result, Response arg1) {
				
				if (result.isSuccess) {
					// Both codes are parsed as ints; a prompt needs the need flag set, a higher
					// server code and the same scope id. For example, current 12 and server 13
					// prompt, while server 12 with need set stores no date and asks again on the
					// next resume.
					versionCodeInt = Integer.parseInt(versionCodeString);
					newVersionCodeInt = Integer.parseInt(result.v);
					if(result.need  ){
						if(newVersionCodeInt > versionCodeInt && request.scopeid.equals(result.scopeid)){
							showUpdateDialog(result.url);
						}
					}else {				
						// With no update needed, today's date is stored so the check is skipped
						// for the rest of the day.
						session.putSessionInfo("TheDate",curDate);
					}
				}
			}
			
			// A failed request stores no date, so the next resume asks again.
			@Override
			public void failure(RetrofitError arg0) {
			}
		});
		
	}

	
}
