/*
 * Shows the shop's web pages in a WebView inside a fragment and turns each page URL into a
 * matching native toolbar. SessionManager supplies the domain, first page URL and session id,
 * which become root_url and a PHPSESSID cookie before the first load. As pages start and finish,
 * HelloWebViewClient parses markers between "beginappi&" and "&endappi" in the decoded URL into a
 * BarInfo, and handleBarInfo shows the matching buttons and builds the popup menu. Page script
 * calls back through the "showLocation" and "stopProgressDialog" JavaScript interfaces; those
 * calls arrive off the main thread, so view changes are relayed through myHandler. Payment screens
 * report back through DoneListener.jobDone, which reloads the order list.
 */
package com.jalridor.hmsh.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.alipay.PayActivity;
import com.paypal.PaypalActivity;
import com.jalridor.hmsh.CartListWebActivity;
import com.jalridor.hmsh.ChatActivity;
import com.jalridor.hmsh.LoginActivity;
import com.jalridor.hmsh.R;
import com.jalridor.hmsh.SessionManager;
import com.jalridor.hmsh.common.AndroidMethod;
import com.jalridor.hmsh.common.CommonField;
import com.jalridor.hmsh.common.WaitDialog;
import com.jalridor.hmsh.inter_face.DoneListener;
import com.jalridor.hmsh.register.ActionItem;
import com.jalridor.hmsh.setup.SetupFragment;
import com.jalridor.hmsh.wxapi.WXPayEntryActivity;
import com.zf.myzxing.CaptureActivity;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.CookieHandler;
import java.net.URI;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The fragment publishes itself and its WebView through static fields (SetupFragment, the three
 * pay activities, video_webview), so a newer instance replaces the older one everywhere those
 * fields are read.
 */
@SuppressLint("JavascriptInterface")
public class WeiYingGouFragment extends Fragment implements View.OnClickListener, DoneListener {

	/**
	 * No-argument constructor for the framework to recreate the fragment; context stays null here
	 * and onCreateView falls back to the host activity.
	 */
	public WeiYingGouFragment() {

	}

	Activity activity;
	/**
	 * Static so other classes can drive the page; set in onCreateView and set back to null in
	 * onDestroy.
	 */
	public static WebView video_webview;
	private String root_url;
	/**
	 * Holds the full-screen custom view from xWebChromeClient while the WebView itself is hidden.
	 */
	private FrameLayout video_view;
	private View parentView;
	public String title;
	private LinearLayout ll_noweb, ll_webview, ll_cart, ll_search,
			ll_search_firstPage, ll_more, ll_storetype, ll_searchStore, ll_type;
	private ImageView iv_scan, iv_back, iv_search, iv_more, iv_noweb, iv_logo,
			iv_cart, iv_divide;
	private TextView tv_temp, tv_title;
	private WebViewWeiYingGouTitlePopup titlePopup;
	public Context context;
	private WaitDialog waitDialog;
	/**
	 * Becomes true once handleUrl has installed a cookie for a non-empty URL; startToLogin resets
	 * it so the next load installs the cookie again.
	 */
	private Boolean isSetSessionCookie = false;
	private String sessionId;
	private static String msgStr;
	private String url_str;
	/**
	 * True while the normal portrait web view is shown, false while a custom view is shown in
	 * landscape.
	 */
	public Boolean islandport = true;
	private String mode;
	/**
	 * getXY stores latitude in locX and longitude in locY; both keep their last values when no new
	 * fix is read.
	 */
	private double locX, locY;
	/**
	 * 1 when getXY read a network-provider fix, 0 otherwise, including when only a
	 * passive-provider position was used.
	 */
	private int isSuccess;
	private SessionManager session;
	private String oldUrl;
	private Boolean flag;
	private String goodsSumPrice;
	private String goodsOrderNum;
	private String subject;
	/**
	 * Values for Message.what, posted to myHandler by JsHandler and by checked/checked2.
	 */
	public static final int CHANGETITLE = 1;
	public static final int STORECATEGORY = 2;
	public static final int STORESSEARCH = 3;
	public static final int IN_ILIPAY_PAGE = 4;
	public static final int IN_PAYPAL_PAGE = 5;
	private String endpoint;
	private Boolean isFirstLoad = true;
	/**
	 * Call counter for getBarInfoFromUrl: only the first call sees 1 and defaults the bar to
	 * "home", after which it stays at 2.
	 */
	private int i = 1;
	/**
	 * Set by the broadcast receiver from registBroadcast; while false, onPageStarted does not open
	 * the progress dialog.
	 */
	private Boolean hasNet = true; // 是否有网
	private String collect_id;
	private String project_id;
	private String requestDomain;
	private String url;
	private ProgressDialog progressDialog;
	int overrideUrlSwitch = 0;

	CookieSyncManager csm;
	CookieManager cookieManager;
	/**
	 * URL of the last page that finished loading, recorded in onPageFinished.
	 */
	public static String currentUrl;
	private View xCustomView;
	/**
	 * Kept so onHideCustomView can tell the WebView the custom view was closed.
	 */
	private WebChromeClient.CustomViewCallback xCustomViewCallback;
	private xWebChromeClient xwebchromeclient;

	/**
	 * Toolbar taps that stay in the WebView go through handleUrl, so the session cookie is set
	 * again before each load; cart taps open a separate activity, and any exception thrown by a
	 * branch is discarded.
	 */
	View.OnClickListener barClickListener = new View.OnClickListener() {
		Intent intent;

		@Override
		public void onClick(View v) {
			try {
				switch (v.getId()) {
				case R.id.ll_search:
					url_str = root_url + "estores/Home/Search";
					handleUrl(video_webview, url_str, sessionId);
					break;
				case R.id.ll_more:
					titlePopup.show(v);
					break;
				case R.id.iv_back:
					if (video_webview.canGoBack()) {
						video_webview.goBack();
					}
					break;
				case R.id.ll_search_firstPage:
					url_str = root_url + "estores/Home/Search";
					handleUrl(video_webview, url_str, sessionId);
					break;
				case R.id.ll_searchStore:
					// Both static store URLs come from the page through JsHandler and stay null
					// until a stores page has finished; with null, handleUrl throws while decoding
					// and the catch below drops it.
					handleUrl(video_webview, storesCategoryUrl, sessionId);
					break;
				case R.id.ll_type:
					handleUrl(video_webview, storesSearchUrl, sessionId);
					break;
				case R.id.iv_scan:
					intent = new Intent();
					// Opens the code scanner screen.
					startActivity(new Intent(activity, CaptureActivity.class));
					break;
				case R.id.ll_cart:
					gotoCart();
					break;
				case R.id.iv_cart:
					gotoCart();
					break;
				}
			} catch (Exception e) {
			}
		}
	};

	/**
	 * Used by instantiation; the stored context is later used for the wait dialog, the location
	 * service, network checks and starting LoginActivity.
	 */
	public WeiYingGouFragment(Context context) {
		this.context = context;
	}

	/**
	 * Factory that creates the fragment with a context and puts the tab position into its
	 * arguments bundle.
	 */
	public static Fragment instantiation(int position, Context context) {
		Fragment fragment = new WeiYingGouFragment(context);
		Bundle args = new Bundle();
		args.putInt("position", position);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// Order matters: initRestService must run first because it sets activity, session, url_str
		// and root_url, which cookie setup, the settings and the first loadUrl all read.
		try {
			parentView = inflater.inflate(R.layout.fragment_weiyinggou,
					container, false);

			initRestService();
			// Falls back to the host activity when the no-argument constructor was used.
			if (context == null) {
				context = activity;
			}
			activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);

			locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

			SetupFragment.weiYingGouFragment = this;

			waitDialog = new WaitDialog(context);
			Boolean noCookie = activity.getIntent().getBooleanExtra("noCookie", false);

			// The cookie is installed only on a fresh creation and only when the launching intent
			// does not carry noCookie=true.
			if (savedInstanceState == null && !noCookie) {
				setSessionCookie(url_str);
			}

			// Registers for DoneListener callbacks so jobDone can reload the order list after a
			// payment.
			PayActivity.payListener = this;
			PaypalActivity.payListener = this;
			WXPayEntryActivity.payListener = this;

			ll_noweb = (LinearLayout) parentView.findViewById(R.id.ll_noweb);
			iv_noweb = (ImageView) parentView.findViewById(R.id.iv_noweb);
			ll_noweb.setOnClickListener(this);

			ll_webview = (LinearLayout) parentView
					.findViewById(R.id.ll_webview);

			iv_logo = (ImageView) parentView.findViewById(R.id.iv_logo);
			iv_divide = (ImageView) parentView.findViewById(R.id.iv_divide);
			tv_title = (TextView) parentView.findViewById(R.id.tv_title);
			iv_scan = (ImageView) parentView.findViewById(R.id.iv_scan);
			iv_cart = (ImageView) parentView.findViewById(R.id.iv_cart);
			ll_search_firstPage = (LinearLayout) parentView
					.findViewById(R.id.ll_search_firstPage);
			iv_back = (ImageView) parentView.findViewById(R.id.iv_back);
			iv_search = (ImageView) parentView.findViewById(R.id.iv_search);
			ll_search = (LinearLayout) parentView.findViewById(R.id.ll_search);
			iv_more = (ImageView) parentView.findViewById(R.id.iv_more);
			ll_more = (LinearLayout) parentView.findViewById(R.id.ll_more);
			ll_cart = (LinearLayout) parentView.findViewById(R.id.ll_cart);
			ll_storetype = (LinearLayout) parentView .findViewById(R.id.ll_storetype);
			ll_searchStore = (LinearLayout) parentView .findViewById(R.id.ll_searchStore);
			ll_type = (LinearLayout) parentView.findViewById(R.id.ll_type);

			ll_searchStore.setOnClickListener(barClickListener);
			ll_type.setOnClickListener(barClickListener);
			iv_logo.setOnClickListener(this);
			iv_scan.setOnClickListener(barClickListener);
			iv_cart.setOnClickListener(barClickListener);
			ll_cart.setOnClickListener(barClickListener);
			ll_search_firstPage.setOnClickListener(barClickListener);
			iv_back.setOnClickListener(barClickListener);
			ll_search.setOnClickListener(barClickListener);
			iv_more.setOnClickListener(barClickListener);
			ll_more.setOnClickListener(barClickListener);

			tv_temp = (TextView) parentView.findViewById(R.id.tv_temp);
			tv_temp.setVisibility(View.GONE);
			video_webview = (WebView) parentView.findViewById(R.id.video_webview);
			video_view = (FrameLayout) parentView.findViewById(R.id.video_view);

			setWebViewSettings();
			// Page script reaches JsHandler as window.showLocation; besides location it carries
			// the title and store-URL callbacks used in onPageFinished.
			video_webview.addJavascriptInterface(new JsHandler(), "showLocation");
			xwebchromeclient = new xWebChromeClient();
			// Lets page script close the wait dialog as
			// window.stopProgressDialog.gotoStopProgressDialog().
			video_webview.addJavascriptInterface(
				new StopProgressDialogInterface(), "stopProgressDialog");

			video_webview.loadUrl(url_str);
			video_webview.setWebViewClient(new HelloWebViewClient());
			video_webview.setWebChromeClient(xwebchromeclient);
			// clearCache(true) also removes cached files on disk, matching the LOAD_NO_CACHE mode
			// set in setWebViewSettings.
			video_webview.clearCache(true);

		} catch (Exception e) {
			// Any failure while building the view is rethrown unchecked, so the fragment fails to
			// show rather than showing a half-built view.
			throw new RuntimeException(e);
		}

		return parentView;
	}

	public void setWebViewSettings() {
		// Needs activity to be set already, because the geolocation database path is taken from
		// it.
		WebSettings ws = video_webview.getSettings();
		ws.setBuiltInZoomControls(true);// Zoom
		ws.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS); // 支持内容重新布局

		// A wide viewport together with overview mode lets pages be laid out wider and then scaled
		// to fit the screen width.
		ws.setUseWideViewPort(true);
		ws.setLoadWithOverviewMode(true);
		ws.setSavePassword(true);
		ws.setSaveFormData(true);// save from data
		ws.setJavaScriptEnabled(true);// enable javascript
		ws.setGeolocationEnabled(true);

		// Geolocation permissions are stored in the app-private "geolocation" directory.
		ws.setGeolocationDatabasePath(activity.getDir("geolocation", Context.MODE_PRIVATE).getPath());
		// 关闭Webview中缓存
		ws.setCacheMode(WebSettings.LOAD_NO_CACHE);
		ws.setDomStorageEnabled(true);
		ws.setPluginState(WebSettings.PluginState.ON);// enable plugin
		ws.setDefaultTextEncodingName("utf-8");

		ws.setSupportZoom(true);
		ws.setJavaScriptCanOpenWindowsAutomatically(true);
		ws.setAllowFileAccess(true);
	}

	@Override
	public void onDestroy() {

		// The try lets super.onDestroy still run when the WebView or dialog was never created.
		try{
			video_webview.stopLoading();
			video_webview.destroy();
			video_webview = null;
			waitDialog.stopProgressDialog();
		}catch(Exception e){}

		super.onDestroy();
	}

	/**
	 * Lets the page close the wait dialog; its method is called on a WebView thread, not the main
	 * thread.
	 */
	public class StopProgressDialogInterface{  
	     @JavascriptInterface  
	     public void gotoStopProgressDialog(){  
	          waitDialog.stopProgressDialog();
	     }
	}
	
	@Override
	public void onStop() {
		// csm stays null until setSessionCookie has run with a non-null endpoint; onResume resumes
		// syncing.
		if (csm != null) {
			csm.stopSync();
		}
		super.onStop();
	}

	@Override
	public void onPause() {
		// The receiver is set to null after unregistering so onResume can register a fresh one
		// without a duplicate.
		if (mItemViewListClickReceiver != null) {
			LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mItemViewListClickReceiver);
			mItemViewListClickReceiver = null;
		}
		super.onPause();
	}

	@Override
	public void onResume() {
		if (csm != null) {
			csm.sync();
		}
		registBroadcast();
		super.onResume();
	}

	/**
	 * If backPressed is called then if there is no history in webview then just
	 * return to previous activity else move one step back in webview history
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Fragment has no key callback of its own, so this runs only when the host calls it; a
		// false result leaves the back key to the caller.
		boolean goback = false;
		if ((keyCode == KeyEvent.KEYCODE_BACK) && video_webview.canGoBack()) {
			video_webview.goBack();
			goback = true;
		}
		return goback;
	}

	public void initRestService() {
		// Reads the domain, first page URL and session id from SessionManager; the session id here
		// is the raw value without the "PHPSESSID=" prefix.
		activity = getActivity();

		// 存储信息
		session = new SessionManager(activity.getApplicationContext());
		endpoint = session.getUserDetails().get("Domain");
		url_str = session.getUserDetails().get("firstPageUrl");
		sessionId = session.getUserDetails().get("SessionId");

		// AndroidMethod keeps these as static fields; jobDone later reads requestDomain back.
		AndroidMethod.requestDomain = endpoint;
		AndroidMethod.requestContext = activity;

		if (endpoint != null) {
			root_url = endpoint
					.substring(0, endpoint.indexOf("/bjmovie01/")
							+ "/bjmovie01/".length());
		} else {

			root_url = url_str
					.substring(0, url_str.indexOf("/bjmovie01/")
							+ "/bjmovie01/".length());
		}
	}

	/**
	 * Called by page JavaScript on a WebView thread; methods that change views store their value
	 * in a field and post a message to myHandler instead of touching views directly.
	 */
	final class JsHandler {
		@JavascriptInterface
		public String getLocation() {
			// Returns the JSON string built by getXY.
			return getXY();
		}

		@JavascriptInterface
		public void changeTitle(String html) {

			try {
				Log.d("HTML", html);

				// Stored before the message is sent so handleMessage reads the new title.
				title = html;

				Message message = new Message();
				message.what = CHANGETITLE;
				myHandler.sendMessage(message);

			} catch (Exception e) {
				e.getMessage();
			}
		}
		
		/**
		 * Rebases a page-supplied URL onto root_url, keeping only what follows the first
		 * "/bjmovie01/".
		 */
		@JavascriptInterface
		public void getStoresCategory(String html) {

			try {
				Log.d("HTML", html);

				String str = html;
				tempUrl = str.substring(str.indexOf("/bjmovie01/")
						+ "/bjmovie01/".length());
				str = root_url + tempUrl;
				tempUrl = str;
				storesCategoryUrl = tempUrl;

				Message message = new Message();
				message.what = STORECATEGORY;
				myHandler.sendMessage(message);

			} catch (Exception e) {
				e.getMessage();
			}
		}

		@JavascriptInterface
		public void getStoresSearch(String html) {

			try {
				Log.d("HTML", html);

				String str = html;
				tempUrl = str.substring(str.indexOf("/bjmovie01/")
						+ "/bjmovie01/".length());

				str = root_url + tempUrl;
				tempUrl = str;
				storesSearchUrl = tempUrl;

				Message message = new Message();
				message.what = STORESSEARCH;
				myHandler.sendMessage(message);

			} catch (Exception e) {
				e.getMessage();
			}
		}

		/**
		 * These values are only stored; checked or checked2 later send them to a payment screen.
		 */
		@JavascriptInterface
		public void getGoodsSumPrice(String html) {
			goodsSumPrice = html;
		}

		@JavascriptInterface
		public void getGoodsOrderNum(String html) {
			goodsOrderNum = html;
		}
	}

	/**
	 * A Handler created without a looper argument binds to the looper of the thread that creates
	 * the fragment, so the view updates below run on that thread.
	 */
	Handler myHandler = new Handler() {
		public void handleMessage(Message msg) {

			switch (msg.what) {

			case CHANGETITLE:
				tv_title.setText(title);
				// 0xFF000000 is fully opaque black.
				tv_title.setTextColor(0xFF000000);
				break;

			case IN_ILIPAY_PAGE:
				// The extras are never null here because checked only posts this message after
				// testing all three values.
				Intent intent = new Intent(activity, PayActivity.class);
				intent.setClass(activity, PayActivity.class);

				intent.putExtra("goodsOrderNum", goodsOrderNum);
				intent.putExtra("goodsSumPrice", goodsSumPrice);
				intent.putExtra("subject", subject);
				intent.putExtra("judge", "weiyinggoufragment");
				activity.startActivity(intent);
				break;

			case IN_PAYPAL_PAGE:
				Intent intent2 = new Intent(activity, PaypalActivity.class);
				intent2.setClass(activity, PaypalActivity.class);

				intent2.putExtra("goodsOrderNum", goodsOrderNum);
				intent2.putExtra("goodsSumPrice", goodsSumPrice);
				intent2.putExtra("subject", subject);
				intent2.putExtra("judge", "weiyinggoufragment");
				activity.startActivity(intent2);
				break;
				
			}
			super.handleMessage(msg);
		}
	};

	private String tempUrl;
	public static String storesCategoryUrl;
	public static String storesSearchUrl;

	/**
	 * Starts the PayActivity screen only when total, order number and subject are all non-null;
	 * otherwise nothing happens.
	 */
	public void checked() {

		if (goodsSumPrice != null && goodsOrderNum != null && subject != null) {
			flag = false;
			Message message = new Message();
			message.what = IN_ILIPAY_PAGE;
			myHandler.sendMessage(message);
		}
	}
	
	/**
	 * Same check as checked, but opens the PaypalActivity screen.
	 */
	public void checked2() {

		if (goodsSumPrice != null && goodsOrderNum != null && subject != null) {
			flag = false;
			Message message = new Message();
			message.what = IN_PAYPAL_PAGE;
			myHandler.sendMessage(message);
		}
	}

	

	private class HelloWebViewClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			try {
				view.setEnabled(false);
				getBarInfoFromUrl(url, true);
				// With no action marker, get returns null and equals throws; the catch drops it
				// and the page loads normally, and onPageFinished enables the view again.
				if (barInfo.hmAction.get("action").equals("newView")) {
					String ordertype = barInfo.hmAction.get("ordertype");
					if (ordertype != null && ordertype.trim().length() > 0) {
						// Recording ordertype "2" makes the next jobDone go to the voucher list
						// instead of the order list.
						if (ordertype.equals("2")) {
							// 代金券列表
							CommonField.ordertype = "2";
						}
					}

					Intent intent = new Intent(activity,
							CartListWebActivity.class);
					intent.putExtra("url", url);
					intent.putExtra("activityName", "WeiYingGouFragment");
					startActivity(intent);
					view.setEnabled(true);
					return true;
				}
			} catch (Exception e) {
				e.getMessage();
			}

			// The default WebViewClient returns false, so the WebView loads the URL itself.
			return super.shouldOverrideUrlLoading(view, url);
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			// Remembered so the no-network panel can retry this URL.
			oldUrl = url;
			tv_title.setText(getString(R.string.loading));
			AndroidMethod.checkUrl(url, false);
			if (hasNet)
				// 没网的情况下不显示加载框.
				waitDialog.startProgressDialog(getString(R.string.loading_now));

			view.setEnabled(false);
			// Redraws the toolbar as soon as loading starts, before the title is known.
			getBarInfoFromUrl(url, true);
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			
			overrideUrlSwitch = 0;
			view.setEnabled(true);
			// Running this javascript: URL sends document.title to JsHandler.changeTitle, which
			// updates tv_title on the main thread.
			String str = "javascript:window.showLocation.changeTitle(document.title);";
			view.loadUrl(str);
			
			// Recomputes barInfo for the finished URL without redrawing the toolbar, so the stores
			// check below matches this page.
			getBarInfoFromUrl(url, false);

			currentUrl = url;

			/*
			 * 如果当前页面是店铺, 则获取店家分类搜索页面地址和店家搜索页面地址.
			 */
			if (barInfo != null && barInfo.type != null
					&& barInfo.type.equals("stores")) {
				// Each call reads a value from the page's appiUrl form and passes it to the
				// matching JsHandler method.
				str = "javascript:window.showLocation.getStoresCategory(document.appiUrl.urlStoresSearch.value);";
				view.loadUrl(str);

				str = "javascript:window.showLocation.getStoresSearch(document.appiUrl.urlStoresCategory.value);";
				view.loadUrl(str);
			}
			waitDialog.stopProgressDialog();
			super.onPageFinished(view, url);
		}

	}

	/**
	 * Rebuilds barInfo from scratch on every call; a decoding failure leaves the URL undecoded.
	 */
	private void getBarInfoFromUrl(String url, Boolean handleUrl) {
		try {
			url = URLDecoder.decode(url, "UTF-8");
		} catch (Exception e) {
		}

		int beginIndex;
		int endIndex;
		barInfo = new BarInfo();

		// Only the very first call defaults to "home"; afterwards a URL matching neither rule
		// below leaves type null.
		if (i == 1) {
			barInfo.type = "home";
			i++;
		}

		/*
		 * 首页 estores/mall
		 */
		String regularStr = ".*/estores/mall/?(/index\\.html)?(\\?.*)?(#.*)?$";
		if (url.matches(regularStr)) {
			barInfo.type = "home";
		} else if (url.contains("beginappi&")) {
			// Takes the text between the markers, or up to the end of the URL when "&endappi" is
			// missing.
			beginIndex = url.indexOf("beginappi&") + "beginappi&".length();
			endIndex = url.indexOf("&endappi", beginIndex);
			if (endIndex < 0) {
				endIndex = url.length();
			}

			// Example: "?beginappi&navbar=goods&ico=a-b&action=chat&docId=9&endappi" gives
			// hmAction {navbar=goods, action=chat, docId=9}, alIco [a, b] and type "goods".
			String apiStr = url.substring(beginIndex, endIndex);

			ArrayList<String> alLevel1 = new ArrayList<String>();
			if (apiStr.contains("&")) {
				String[] szLevel1 = apiStr.split("&");
				for (String strLevel1 : szLevel1) {
					alLevel1.add(strLevel1);
				}
			} else {
				alLevel1.add(apiStr);
			}

			for (String level1 : alLevel1) {
				String[] szLevel2 = level1.split("=");
				// Pairs without "=" are skipped; for "k=v=w" only "v" is kept.
				if (szLevel2.length < 2) {
					continue;
				}

				if (szLevel2[0].equals("ico")) {
					String value = szLevel2[1];

					if (value != null && value.trim().length() > 0) {
						if (value.contains("-")) {
							String[] szIco = value.split("-");
							for (String ico : szIco) {
								barInfo.alIco.add(ico);
							}
						} else {
							barInfo.alIco.add(value);
						}
					}
				} else {
					barInfo.hmAction.put(szLevel2[0], szLevel2[1]);
				}
			}

			// Without a navbar key, any marker block makes the page a "channel" page.
			if (barInfo.hmAction.get("navbar") != null) {
				barInfo.type = barInfo.hmAction.get("navbar");
			} else {
				barInfo.type = "channel";
			}
		}

		// onPageFinished passes false to refresh barInfo without redrawing the toolbar.
		if (handleUrl)
			handleBarInfo(video_webview);
	}

	/**
	 * Parsed toolbar description: page type, marker key/value pairs and icon names split on "-".
	 */
	static class BarInfo {
		public String type;
		public HashMap<String, String> hmAction = new HashMap<String, String>();
		public ArrayList<String> alIco = new ArrayList<String>();
	}

	/**
	 * Replaced on every parse; read by handleBarInfo, shouldOverrideUrlLoading and onPageFinished.
	 */
	private BarInfo barInfo;

	public void startToLogin(String url) {
		// Reset so the next handleUrl installs the cookie again after login.
		isSetSessionCookie = false;
		// Everything after "redirect=" becomes the post-login target, e.g.
		// "...&redirect=/estores/Home/Cart" gives "/estores/Home/Cart"; without it, -1 + 9 = 8, so
		// the text from index 8 on is kept.
		String loginToUrl = url.substring(url.indexOf("redirect=")
				+ "redirect=".length());
		session = new SessionManager(activity.getApplicationContext());

		session.setLoginToUrlToSession(loginToUrl);
		Intent intent = new Intent();
		intent.setClass(activity, LoginActivity.class);
		intent.putExtra("from", "WeiYingGouFragment");
		activity.startActivity(intent);
	}


	public void handleUrl(WebView view, String url, String sessionId)
			throws InterruptedException, UnsupportedEncodingException {
		

		// A null URL skips the cookie but then makes URLDecoder.decode throw to the caller.
		if (url != null && url.trim().length() > 0) {
			setSessionCookie(url);
			isSetSessionCookie = true;
		}

		String dUrl = URLDecoder.decode(url, "UTF-8");
		// A login page is never loaded here; LoginActivity opens instead.
		if (dUrl.contains("/site/public/?page=login")) {
			startToLogin(dUrl);
		}

		else {
			/*
			 * 判断是否是首页, 如果是, 连接上sessionId
			 */
			String regularStr = ".*/estores/mall/?(/index\\.html)?(\\?.*)?(#.*)?$";
			if (dUrl.matches(regularStr)) {

				String sessionId1 = session.getUserDetails().get(
						"SessionId");
				if (sessionId1 != null
						&& !sessionId1.equals("PHPSESSID=null")
						&& sessionId1.trim().length() > 0) {
					dUrl += "?" + sessionId1;
				}
			}
			view.loadUrl(dUrl);
			// Records the last URL loaded through this method.
			preUrl = dUrl;
		}
	}

	public static String preUrl = "";

	public void handleBarInfo(WebView view) {
		// Resets every toolbar item to a base state, with only the cart and divider visible, then
		// turns on the items for the page type.
		if (barInfo != null) {
			iv_logo.setVisibility(View.GONE);
			tv_title.setVisibility(View.GONE);
			ll_search_firstPage.setVisibility(View.GONE);
			iv_scan.setVisibility(View.GONE);
			ll_cart.setVisibility(View.VISIBLE);
			ll_search.setVisibility(View.GONE);
			ll_more.setVisibility(View.GONE);
			iv_back.setVisibility(View.GONE);
			ll_storetype.setVisibility(View.GONE);
			iv_divide.setVisibility(View.VISIBLE);

			String action = barInfo.hmAction.get("action");
			String docId = barInfo.hmAction.get("docId");
			String msubject = barInfo.hmAction.get("msubject");

			// A chat action with a non-empty docId opens ChatActivity before the toolbar is drawn.
			if (action != null && action.equals("chat")) {
				if (docId != null && docId.trim().length() > 0) {
					goChat(docId, msubject);
				}
			}

			if (barInfo.type != null && barInfo.type.trim().length() > 0) {
				// The home branch builds no popup, so titlePopup keeps its previous value while
				// ll_more stays hidden.
				if (barInfo.type.equals("home")) {
					/*
					 * 首页
					 */
					iv_logo.setVisibility(View.VISIBLE);
					iv_divide.setVisibility(View.GONE);
					ll_search_firstPage.setVisibility(View.VISIBLE);
					iv_scan.setVisibility(View.VISIBLE);
				} else if (barInfo.type.equals("channel")) {
					/*
					 *  频道
					 */
					titlePopup = new WebViewWeiYingGouTitlePopup(activity,
							ViewGroup.LayoutParams.WRAP_CONTENT,
							ViewGroup.LayoutParams.WRAP_CONTENT, 2);
					titlePopup.weiYingGouFragment = this;
					
					iv_back.setVisibility(View.VISIBLE);
					tv_title.setVisibility(View.VISIBLE);
					ll_search.setVisibility(View.VISIBLE);
					ll_more.setVisibility(View.VISIBLE);

					titlePopup.addAction(new ActionItem(activity,
							getString(R.string.Home),
							R.drawable.xiala_down));
					titlePopup.addAction(new ActionItem(activity,
							getString(R.string.MSG),
							R.drawable.xiala_down));
					titlePopup.addAction(new ActionItem(activity,
							getString(R.string.Shopping_cart),
							R.drawable.xiala_down));

				} else if (barInfo.type.equals("goods")) {
					 /*
					 * 商品页
					 */
					titlePopup = new WebViewWeiYingGouTitlePopup(activity,
							ViewGroup.LayoutParams.WRAP_CONTENT,
							ViewGroup.LayoutParams.WRAP_CONTENT, 3);
					titlePopup.weiYingGouFragment = this;
					iv_back.setVisibility(View.VISIBLE);
					tv_title.setVisibility(View.VISIBLE);
					ll_more.setVisibility(View.VISIBLE);

					titlePopup.addAction(new ActionItem(activity,
							getString(R.string.Home),
							R.drawable.xiala_down));
					titlePopup.addAction(new ActionItem(activity,
							getString(R.string.MSG),
							R.drawable.xiala_down));
					titlePopup.addAction(new ActionItem(activity,
							getString(R.string.Sharing),
							R.drawable.xiala_down));
					titlePopup.addAction(new ActionItem(activity,
							getString(R.string.Shopping_cart),
							R.drawable.xiala_down));

				} else if (barInfo.type.equals("stores")) {
					/*
					 * 店家页面
					 */
					titlePopup = new WebViewWeiYingGouTitlePopup(activity,
							ViewGroup.LayoutParams.WRAP_CONTENT,
							ViewGroup.LayoutParams.WRAP_CONTENT, 4);
					titlePopup.weiYingGouFragment = this;
					iv_back.setVisibility(View.VISIBLE);
					tv_title.setVisibility(View.VISIBLE);
					ll_storetype.setVisibility(View.VISIBLE);
					ll_more.setVisibility(View.VISIBLE);

					titlePopup.addAction(new ActionItem(activity,
							getString(R.string.customer_service),
							R.drawable.xiala_down));
					titlePopup.addAction(new ActionItem(activity,
							getString(R.string.search_in_store),
							R.drawable.xiala_down));
					titlePopup.addAction(new ActionItem(activity,
							getString(R.string.refresh), R.drawable.xiala_down));

				} else if (barInfo.type.equals("search")) {
					/*
					 * 商品搜索页
					 */
					titlePopup = new WebViewWeiYingGouTitlePopup(activity,
							ViewGroup.LayoutParams.WRAP_CONTENT,
							ViewGroup.LayoutParams.WRAP_CONTENT, 5);

					titlePopup.weiYingGouFragment = this;

					iv_back.setVisibility(View.VISIBLE);
					tv_title.setVisibility(View.VISIBLE);
					ll_more.setVisibility(View.VISIBLE);

					titlePopup.addAction(new ActionItem(activity,
							getString(R.string.Home),
							R.drawable.xiala_down));
					titlePopup.addAction(new ActionItem(activity,
							getString(R.string.MSG),
							R.drawable.xiala_down));
					titlePopup.addAction(new ActionItem(activity,
							getString(R.string.Shopping_cart),
							R.drawable.xiala_down));
					
				} else {

					titlePopup = new WebViewWeiYingGouTitlePopup(activity,
							ViewGroup.LayoutParams.WRAP_CONTENT,
							ViewGroup.LayoutParams.WRAP_CONTENT, 2);
					
					titlePopup.weiYingGouFragment = this;
					
					iv_back.setVisibility(View.VISIBLE);
					tv_title.setVisibility(View.VISIBLE);
					ll_search.setVisibility(View.VISIBLE);
					ll_more.setVisibility(View.VISIBLE);

					titlePopup.addAction(new ActionItem(activity,
							getString(R.string.Home),
							R.drawable.xiala_down));
					titlePopup.addAction(new ActionItem(activity,
							getString(R.string.MSG),
							R.drawable.xiala_down));
					titlePopup.addAction(new ActionItem(activity,
							getString(R.string.Shopping_cart),
							R.drawable.xiala_down));

				}

			} else {

				titlePopup = new WebViewWeiYingGouTitlePopup(activity,
						ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, 2);
				
				titlePopup.weiYingGouFragment = this;
				
				iv_back.setVisibility(View.VISIBLE);
				tv_title.setVisibility(View.VISIBLE);
				ll_search.setVisibility(View.VISIBLE);
				ll_more.setVisibility(View.VISIBLE);

				titlePopup.addAction(new ActionItem(activity,
						getString(R.string.Home),
						R.drawable.xiala_down));
				titlePopup.addAction(new ActionItem(activity,
						getString(R.string.MSG),
						R.drawable.xiala_down));
				titlePopup.addAction(new ActionItem(activity,
						getString(R.string.Shopping_cart), R.drawable.xiala_down));

			}

		}
	}

	private void goChat(String docId, String msubject) {
		// Passes the target docId, the user's icon and id, and msubject as the chat's HTML
		// content, plus fixed appid and flag values.
		String headIcon = session.getUserDetails().get("ICON");
		String id_user = session.getUserDetails().get("IdUser");

		Intent intent = new Intent();

		/*
		 * 为了只开一个Activity, 需要设置如下标识
		 */
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);

		intent.setClass(activity, ChatActivity.class);

		intent.putExtra("to", docId);
		intent.putExtra("icon", headIcon);
		intent.putExtra("actionbar_name", getString(R.string.customer_service));
		intent.putExtra("appid", "7");
		intent.putExtra("userid", id_user);
		intent.putExtra("flag", "2");
		intent.putExtra("htmlContent", msubject);

		intent.putExtra("fromweiyinggou", "fromweiyinggou");
		activity.startActivity(intent);
	}

	@Override
	public void setMenuVisibility(boolean menuVisible) {
		super.setMenuVisibility(menuVisible);
		// getView is null before onCreateView has run, so only the menu flag is updated then.
		if (getView() != null) {
			getView().setVisibility(menuVisible ? View.VISIBLE : View.GONE);
		}
	}

	// run in main_thread

	private void setSessionCookie(String url) throws InterruptedException {
		setCookieManager();

		CookieManager.getInstance().setAcceptCookie(true);

		String sessionCookie = "PHPSESSID="
				+ session.getUserDetails().get("SessionId");

		String shortDomain = endpoint;
		if (shortDomain != null) {
			shortDomain = shortDomain.substring(shortDomain.indexOf("://") + 3).split("/")[0];

			String cookieStr = "PHPSESSID="
					+ session.getUserDetails().get("SessionId")
					+ ";domain=" + shortDomain + ";path=/";

			// csm is kept in a field so onResume and onStop can start and stop syncing.
			csm = CookieSyncManager.createInstance(activity);
			CookieManager cookmg = CookieManager.getInstance();

			cookmg.setCookie(url, cookieStr);
			csm.sync();
		}
	}

	private void setCookieManager() {
		// Also installs a new process-wide java.net.CookieManager whose put only delegates; it
		// serves java.net HTTP connections, not the WebView's cookie store.
		CookieSyncManager.createInstance(getActivity());

		java.net.CookieManager cookieManager = new java.net.CookieManager() {
			@Override
			public void put(URI uri, Map<String, List<String>> responseHeaders)
					throws IOException {
				super.put(uri, responseHeaders);
			}
		};

		CookieHandler.setDefault(cookieManager);
	}

	public void handleFromLogin() {
		// Runs after login: sessionId gets the "PHPSESSID=" prefix here, initRestService re-reads
		// the session and root_url, and the first page loads through handleUrl so the new cookie
		// is installed.
		try {
			sessionId = "PHPSESSID="
					+ session.getUserDetails().get("SessionId");

			String url;

			url = session.getUserDetails().get("firstPageUrl");
			initRestService();
			handleUrl(video_webview, url, sessionId);

		} catch (Exception e) {
		}
	}

	boolean isHasNet = false;

	private LocationManager locationManager;

	/*
	 * 获取X-Y
	 */
	public String getXY() {

		// Returns JSON like {"isSuccess":1,"locX":<latitude>,"locY":<longitude>}; with no provider
		// enabled on a first call it returns {"isSuccess":0,"locX":0.0,"locY":0.0}.
		isHasNet = AndroidMethod.isNetworkConnected(context);
		if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
				&& isHasNet) {
			// The listener receives updates every 1000 ms with no minimum distance and refreshes
			// the fields for later calls; this call itself answers from the last known location.
			LocationListener locationListener = new LocationListener() {
				// Provider的状态在可用、暂时不可用和无服务三个状态直接切换时触发此函数
				public void onStatusChanged(String provider, int status,
						Bundle extras) {
				}

				// Provider被enable时触发此函数，比如GPS被打开
				public void onProviderEnabled(String provider) {

				}

				// Provider被disable时触发此函数，比如GPS被关闭
				public void onProviderDisabled(String provider) {
				}

				// 当坐标改变时触发此函数，如果Provider传进相同的坐标，它就不会被触发
				public void onLocationChanged(Location location) {
					if (location != null) {
						locX = location.getLatitude();
						locY = location.getLongitude();
						isSuccess = 1;
					} else {
						isSuccess = 0;
					}
				}
			};

			locationManager.requestLocationUpdates(
					LocationManager.NETWORK_PROVIDER, 1000 * 1, 0,
					locationListener);

			Location location = locationManager
					.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);

			if (location != null) {
				locX = location.getLatitude();
				locY = location.getLongitude();
				isSuccess = 1;
			} else {
				isSuccess = 0;
			}

		} else if (locationManager
				.isProviderEnabled(LocationManager.PASSIVE_PROVIDER)) {
			Location location = locationManager
					.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);
			if (location != null) {
				locX = location.getLatitude();
				locY = location.getLongitude();
			}
			isSuccess = 0;
		}

		msgStr = "{\"isSuccess\":" + isSuccess + ",\"locX\":" + locX
				+ ",\"locY\":" + locY + "}";

		return msgStr;
	}

	/*
	 * 调用转向购物车界面的方法
	 */
	public void gotoCart() throws Exception {
		// endpoint and sessionId both come from the session, so either being null counts as logged
		// out.
		if (endpoint == null || sessionId == null) {
			/*
			 * 未登录, 先登录
			 */
			Intent intent = new Intent();
			intent.setClass(context, LoginActivity.class);
			context.startActivity(intent);
			// Also finishes the activity held in CommonField.chatNewActivity, which must be
			// non-null or gotoCart throws to its caller.
			CommonField.chatNewActivity.finish();

		} else {

			// Overwrites url_str, so later readers of url_str see the cart URL.
			url_str = root_url + "estores/Home/Cart/Cartlist.html";

			Intent intent = new Intent(activity, CartListWebActivity.class);
			intent.putExtra("url", url_str);
			intent.putExtra("activityName", "WeiYingGouFragment");
			startActivity(intent);
		}
	}

	/**
	 * Non-null only between onResume and onPause.
	 */
	private BroadcastReceiver mItemViewListClickReceiver;

	/**
	 * 判断是否网是否有网的广播
	 */
	private void registBroadcast() {
		// Listens for the local broadcast "android.intent.action.web"; only intents with
		// from="webview" are handled.
		LocalBroadcastManager broadcastManager = LocalBroadcastManager
				.getInstance(getActivity());
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("android.intent.action.web");

		mItemViewListClickReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {

				try {
					// An intent without a "from" extra throws here and the catch ignores it.
					if (intent.getStringExtra("from").equals("webview")) {
						// When the "web" extra is missing it counts as connected.
						Boolean web = intent.getBooleanExtra("web", true);
						if (web == false) {
							// 没有网络
							ll_webview.setVisibility(View.GONE);
							ll_noweb.setVisibility(View.VISIBLE);
							System.out.println("Web view no net");
							hasNet = false;
						} else {
							// 有网络
							ll_webview.setVisibility(View.VISIBLE);
							ll_noweb.setVisibility(View.GONE);
							System.out.println("Web view has net");
							hasNet = true;
						}
					}
				} catch (Exception e) {
				}
			}
		};

		broadcastManager.registerReceiver(mItemViewListClickReceiver,
				intentFilter);
	}

	@Override
	public void onClick(View v) {
		// The logo opens the scanner, and the no-network panel retries the last started URL; a
		// null oldUrl makes handleUrl throw, which is discarded.
		try {

			Intent intent;
			switch (v.getId()) {
			case R.id.iv_logo:
				intent = new Intent();
				startActivity(new Intent(activity, CaptureActivity.class));
				break;
			case R.id.ll_noweb:
				handleUrl(video_webview, oldUrl, sessionId);
				break;
			}
		} catch (Exception e) {
		}
	}

	/**
	 * 一键分享
	 */
	public void showShare() {

		// Initializes ShareSDK on every call, then opens the one-key share sheet with only a
		// notification icon and a title set.
		ShareSDK.initSDK(activity);
		OnekeyShare oks = new OnekeyShare();
		// 关闭sso授权
		oks.disableSSOWhenAuthorize();

		// set notification before ok share
		oks.setNotification(R.drawable.ic_launcher1, getString(R.string.app_name));
		// title标题，印象笔记、邮箱、信息、微信、人人网和QQ空间使用
		oks.setTitle(getString(R.string.share));

		oks.show(activity);

	}

	/**
	 * 支付成功跳轉到訂單付款頁面的接口方法
	 */
	@Override
	public void jobDone() {
		try {

			requestDomain = AndroidMethod.requestDomain;
			requestDomain = requestDomain.replace("/site/public", "");

			url = requestDomain + "/estores/Home/Cart/orderlist";

			// ordertype "2" comes from shouldOverrideUrlLoading; it is cleared here so the voucher
			// redirect happens only once, and a null ordertype or domain throws and is discarded.
			if (CommonField.ordertype.equals("2")) {
				// 代金券支付成功後跳轉到代金券列表頁面
				url = requestDomain + "/estores/Voucher";
				CommonField.ordertype = "";
			}
			handleUrl(video_webview, url, sessionId);
		} catch (Exception e) {
		}

	}

	/**
	 * The other DoneListener callbacks do nothing in this fragment.
	 */
	@Override
	public void jobDone(Object object) {

	}

	@Override
	public void jobDone(int postion, String type, String from) {

	}

	/**
	 * The caller must set url before execute; onPostExecute loads it after a fixed four-second
	 * background wait.
	 */
	private class LoadWebViewTask extends AsyncTask<Void, Void, Void> {
		public String url;

		@Override
		protected void onPreExecute() {
			// Prepares the cookie managers, then clears existing cookies through AndroidMethod
			// before the wait.
			CookieSyncManager.createInstance(activity);
			setCookieManager();
			cookieManager = CookieManager.getInstance();
			cookieManager.setAcceptCookie(true);

			String sessionCookie = "PHPSESSID="
					+ session.getUserDetails().get("SessionId");

			String shortDomain = endpoint;
			if (shortDomain != null) {
				String[] sz = shortDomain.substring(shortDomain.indexOf("://") + 3).split("/");
				shortDomain = sz[0];
			} else {
				shortDomain = "";
			}

			String domainCookie = "PHPSESSID="
					+ session.getUserDetails().get("SessionId")
					+ ";domain=" + shortDomain + ";path=/;appscope=3";

			AndroidMethod.clearCookies(getActivity(), 0);
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				Thread.currentThread();
				Thread.sleep(4000);
			} catch (Exception e) {
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			try {
				// The cookie goes in only when handleUrl has not already set one; afterwards both
				// flags mark the first load as done.
				if (!isSetSessionCookie) {
					String cookieStr = "PHPSESSID="
							+ session.getUserDetails().get("SessionId")
							+ ";domain=;path=/;appscope=3";

					cookieManager.setCookie(url, cookieStr);
					CookieSyncManager.getInstance().sync();
					cookieManager.setCookie(url, cookieStr);
					CookieSyncManager.getInstance().sync();
				}
				video_webview.loadUrl(url);
				isSetSessionCookie = true;
				isFirstLoad = false;
			} catch (Exception e) {
			}
		}
	}

	/**
	 * Shows full-screen video: the page's custom view goes into video_view in landscape, and
	 * closing it returns to the WebView in portrait.
	 */
	public class xWebChromeClient extends WebChromeClient {

		private Bitmap xdefaltvideo;
		private View xprogressvideo;

		@Override
		public void onShowCustomView(View view, CustomViewCallback callback) {

			activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

			// 1. Stash the current state
			// 2. Stash the custom view callback
			video_webview.setVisibility(View.GONE);
			// Only one custom view is shown at a time; a second request is refused at once through
			// its callback.
			if (xCustomView != null) {
				callback.onCustomViewHidden();
				return;
			}

			video_view.addView(view);
			xCustomView = view;
			xCustomViewCallback = callback;
			video_view.setVisibility(View.VISIBLE);

			islandport = false;
		}

		@Override
		public void onHideCustomView() {
			// Does nothing when no custom view is showing, so repeated calls cause no harm.
			if (xCustomView == null) {
				return;
			}
			activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			xCustomView.setVisibility(View.GONE);
			video_view.removeView(xCustomView);
			xCustomView = null;
			video_view.setVisibility(View.GONE);
			// Tells the WebView the custom view is gone so it can resume inline playback.
			xCustomViewCallback.onCustomViewHidden();
			video_webview.setVisibility(View.VISIBLE);
			islandport = true;
		}
	}

	/**
	 * Lets the host leave full-screen video, for example on back; it does nothing when no custom
	 * view is shown.
	 */
	public void hideCustomView() {
		xwebchromeclient.onHideCustomView();
	}

	public boolean inCustomView() {
		// True while a custom view is attached, meaning the screen is in landscape full-screen
		// mode.
		return (xCustomView != null);
	}

}
