/*
 * Hosts a WebView whose start page, domain and session id come from SessionManager, and swaps a
 * native title bar according to parameters carried in each URL. Every navigation passes through
 * HelloWebViewClient, which parses the URL into the shared barInfo with getBarInfoFromUrl. It then
 * either opens a native activity for certain action values or loads the URL through handleUrl, and
 * handleBarInfo rebuilds the bar and popup menu from barInfo. handleUrl sets the PHPSESSID cookie
 * once and sends login-page URLs to LoginActivity instead of loading them. Pages report their
 * title and store URLs back through the local_obj JavaScript bridge, and a local broadcast
 * switches between the web view and a no-network panel.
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
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebChromeClient.CustomViewCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.jalridor.hmsh.ChatActivity;
import com.jalridor.hmsh.LoginActivity;
import com.jalridor.hmsh.R;
import com.jalridor.hmsh.SessionManager;
import com.jalridor.hmsh.calendar.CalendarNewActivity;
import com.jalridor.hmsh.collect.CollectOnlyReadActivity;
import com.jalridor.hmsh.common.AndroidMethod;
import com.jalridor.hmsh.common.WaitDialog;
import com.jalridor.hmsh.issuenews.IssueNewsGroupPhotoActivity;
import com.jalridor.hmsh.register.ActionItem;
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
 * Lint's ValidFragment check is suppressed because of the Context constructor; a fragment the
 * system recreates goes through the no-arg constructor and leaves context null, while the code
 * below takes activity from getActivity() instead.
 */
@SuppressLint("ValidFragment")
public class AssistFragment extends Fragment implements OnClickListener
{

	private View parentView;

	public String title;

	private String url_str;
	/**
	 * Static, so every instance shares one reference: the latest onCreateView overwrites it and
	 * onDestroy sets it to null.
	 */
	public static WebView video_webview;
	private FrameLayout video_view;
	/**
	 * Non-null only while a fullscreen video view from the page is attached to video_view;
	 * inCustomView reports this.
	 */
	private View xCustomView;
	private CustomViewCallback xCustomViewCallback;

	private LinearLayout ll_noweb;
	private ImageView iv_noweb;

	private WaitDialog waitDialog;

	private ImageView iv_back;
	private ImageView iv_logo;
	private ImageView iv_divide;
	private TextView tv_title;
	private ImageView iv_scan;
	private LinearLayout ll_search_firstPage;
	private ImageView iv_search;
	private LinearLayout ll_search;
	private ImageView iv_more;
	private LinearLayout ll_more;
	private LinearLayout ll_storetype;
	private LinearLayout ll_searchStore;
	private LinearLayout ll_type;
	private LinearLayout ll_webview;
	private WebViewAssistTitlePopup titlePopup;
	/**
	 * Read from the session "Domain" entry; root_url and the cookie domain are both cut out of it.
	 */
	private String endpoint;
	/**
	 * Set by onPageStarted to the page being loaded, so the no-network panel can retry it.
	 */
	private String oldUrl;
	private SessionManager session;
	private String storesCategoryUrl;
	private String storesSearchUrl;
	private String tempUrl;
	/**
	 * Replaced by every getBarInfoFromUrl call and read by handleBarInfo and
	 * shouldOverrideUrlLoading.
	 */
	private BarInfo barInfo;
	private TextView tv_temp;
	private String sessionId;
	private xWebChromeClient xwebchromeclient;
	private String root_url;

	private ProgressDialog progressDialog;
	/**
	 * False while a fullscreen video is shown, true again once it is hidden.
	 */
	public Boolean islandport = true;
	private Boolean isFirstLoad = true;
	/**
	 * Kept by the network broadcast; while false, onPageStarted skips the wait dialog.
	 */
	private Boolean hasNet = true;
	int overrideUrlSwitch = 0;
	public Context context;
	Activity activity;
	private String project_id;
	public String urldn;
	public String urlsp;
	private String collect_id;
	private String mode;
	/**
	 * Message codes for myHandler; only CHANGETITLE changes the UI.
	 */
	public static final int CHANGETITLE = 1;
	public static final int STORECATEGORY = 2;
	public static final int STORESSEARCH = 3;

	public AssistFragment() {
	}

	public AssistFragment(Context context) {
		this.context = context;
	}

	/**
	 * The position argument is stored in the fragment's arguments; the Context goes to the public
	 * context field.
	 */
	public static Fragment instantiation(int position, Context context) {
		Fragment fragment = new AssistFragment(context);
		Bundle args = new Bundle();
		args.putInt("position", position);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
	                         Bundle savedInstanceState) {

		parentView = inflater.inflate(R.layout.fragment_assist, container, false);

		// Runs first because setWebViewSettings needs activity and the initial handleUrl needs
		// url_str and sessionId.
		initRestService();

		// Hardware acceleration on the window lets the page's video play in the WebView.
		activity.getWindow().addFlags(
				WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
		waitDialog = new WaitDialog(activity);


		ll_noweb = (LinearLayout) parentView.findViewById(R.id.ll_noweb);
		iv_noweb = (ImageView) parentView.findViewById(R.id.iv_noweb);
		ll_noweb.setOnClickListener(this);

		ll_webview = (LinearLayout) parentView.findViewById(R.id.ll_webview);

		iv_logo = (ImageView) parentView.findViewById(R.id.iv_logo);
		iv_divide = (ImageView) parentView
				.findViewById(R.id.iv_divide);
		tv_title = (TextView) parentView.findViewById(R.id.tv_title);
		iv_scan = (ImageView) parentView.findViewById(R.id.iv_scan);
		ll_search_firstPage = (LinearLayout) parentView
				.findViewById(R.id.ll_search_firstPage);
		iv_back = (ImageView) parentView.findViewById(R.id.iv_back);
		iv_search = (ImageView) parentView.findViewById(R.id.iv_search);
		ll_search = (LinearLayout) parentView.findViewById(R.id.ll_search);
		iv_more = (ImageView) parentView.findViewById(R.id.iv_more);
		ll_more = (LinearLayout) parentView.findViewById(R.id.ll_more);
		ll_storetype = (LinearLayout) parentView.findViewById(R.id.ll_storetype);
		ll_searchStore = (LinearLayout) parentView
				.findViewById(R.id.ll_searchStore);
		ll_type = (LinearLayout) parentView.findViewById(R.id.ll_type);

		// The bar controls share barClickListener, while the no-network panel above goes to this
		// fragment's own onClick.
		ll_searchStore.setOnClickListener(barClickListener);
		ll_type.setOnClickListener(barClickListener);
		iv_scan.setOnClickListener(barClickListener);
		ll_search_firstPage.setOnClickListener(barClickListener);
		iv_back.setOnClickListener(barClickListener);
		iv_search.setOnClickListener(barClickListener);
		iv_more.setOnClickListener(barClickListener);
		ll_more.setOnClickListener(barClickListener);

		tv_temp = (TextView) parentView.findViewById(R.id.tv_temp);
		tv_temp.setVisibility(View.GONE);

		video_webview =  (WebView) parentView.findViewById(R.id.video_webview);
		video_view = (FrameLayout) parentView.findViewById(R.id.video_view);

        setWebViewSettings();
		// Registered as local_obj, the name the scripts injected in onPageFinished call.
		video_webview.addJavascriptInterface(new JsHandler(), "local_obj");

		xwebchromeclient = new xWebChromeClient();
		video_webview.setWebViewClient(new HelloWebViewClient());
        video_webview.setWebChromeClient(xwebchromeclient);

        // If url_str is null or blank, handleUrl does nothing and the view is returned with no
        // page loaded.
        try {
			handleUrl(video_webview, url_str, sessionId);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (InterruptedException e) {
			e.printStackTrace();
		}

		return parentView;

	}

	/**
	 * JavaScript must be on for the local_obj bridge; DOM storage, geolocation and plugins are
	 * enabled for the pages, and caching is off so every load goes to the network.
	 */
	public void setWebViewSettings() {
		WebSettings ws = video_webview.getSettings();
        ws.setBuiltInZoomControls(true);
        ws.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        ws.setUseWideViewPort(true);
        ws.setLoadWithOverviewMode(true);
        ws.setSavePassword(true);
        ws.setSaveFormData(true);
        ws.setJavaScriptEnabled(true);
        ws.setGeolocationEnabled(true);
        // Geolocation permissions are kept in the app-private "geolocation" directory.
        ws.setGeolocationDatabasePath(activity.getDir("geolocation", Context.MODE_PRIVATE).getPath());

		ws.setCacheMode(WebSettings.LOAD_NO_CACHE);
		ws.setDomStorageEnabled(true);
        ws.setPluginState(WebSettings.PluginState.ON);
		ws.setDefaultTextEncodingName("utf-8");
		ws.setSupportZoom(true);
		ws.setJavaScriptCanOpenWindowsAutomatically(true);
		ws.setAllowFileAccess(true);
	}

	/**
	 * The WebView is stopped and destroyed before the static reference is cleared; any exception,
	 * such as the reference already being null, is swallowed so super.onDestroy still runs.
	 */
	@Override
	public void onDestroy() {
		try {
			video_webview.stopLoading();
			video_webview.destroy();
			video_webview = null;
		} catch (Exception e) {}
		super.onDestroy();
	}

	/**
	 * The receiver is registered on every resume and unregistered on pause, so at most one is live
	 * at a time.
	 */
	@Override
	public void onResume() {
		//注册本地广播
		registBroadcast();
		super.onResume();
	}

	@Override
	public void onPause() {
		// The null check keeps a pause that had no matching resume from unregistering twice.
		if (mItemViewListClickReceiver != null) {
			LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mItemViewListClickReceiver);
			mItemViewListClickReceiver = null;
		}
		super.onPause();
	}

	/**
	 * Not a Fragment callback; the host activity must forward key events. It returns true only
	 * when the back key was used to step back in WebView history.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK)
				&& video_webview.canGoBack()) {
			video_webview.goBack();
			return true;
		}
		return false;
	}

	/**
	 * Reads domain, start page and session id from the session and publishes the domain and
	 * activity to AndroidMethod's static fields.
	 */
	public void initRestService() {
		activity = getActivity();

		session = new SessionManager(activity.getApplicationContext());
		endpoint = session.getUserDetails().get("Domain");
		url_str = session.getUserDetails()
				.get("assistPageUrl");

		sessionId = session.getUserDetails().get("SessionId");

		AndroidMethod.requestDomain = endpoint;
		AndroidMethod.requestContext = activity;

		if (endpoint != null) {
			// "/bjmovie01/" is 11 characters; if it is absent, indexOf gives -1 and the prefix
			// becomes the first 10 characters of the endpoint.
			root_url = endpoint.substring(0, endpoint.indexOf("/bjmovie01/")
					+ "/bjmovie01/".length());
		}

	}

	/**
	 * Lets the host check for fullscreen video before handling back.
	 */
	public boolean inCustomView() {
		return (xCustomView != null);
	}

	/**
	 * Does nothing when no custom view is shown, thanks to the guard in onHideCustomView.
	 */
	public void hideCustomView() {
    xwebchromeclient.onHideCustomView();
	}

	/**
	 * Handles fullscreen video by moving the page's custom view into video_view in landscape, then
	 * restoring the WebView and the earlier orientation.
	 */
	public class xWebChromeClient extends WebChromeClient {
		private Bitmap xdefaltvideo;
		private View xprogressvideo;
		private int xOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;

		@Override
		public void onShowCustomView(View view, CustomViewCallback callback) {
			// The orientation is saved only on the first show, so a repeated show cannot overwrite
			// it with the forced landscape value.
			if (xCustomView == null) {
				xOrientation = activity.getRequestedOrientation();
			}
			activity
					.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			video_webview.setVisibility(View.GONE);
			// A second show while one is displayed is refused by telling the new callback it is
			// already hidden; the existing custom view stays.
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
			// Guards against hiding twice, which would call the callback again.
			if (xCustomView == null) {
				return;
			}
			activity.setRequestedOrientation(xOrientation);
			video_view.removeView(xCustomView);
			xCustomView = null;
			video_view.setVisibility(View.GONE);
			// The callback runs after the view is removed, telling the WebView its custom view is
			// gone.
			xCustomViewCallback.onCustomViewHidden();
			video_webview.setVisibility(View.VISIBLE);
			islandport = true;
		}
	}

	private class HelloWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			try {
				view.setEnabled(false);
				getBarInfoFromUrl(url, true);

				// The garment, makeup and prop actions open the calendar with project id, title
				// and both URLs, then reload preUrl so the WebView stays on the page that made the
				// request.
				if ("garment".equals(barInfo.hmAction.get("action")) || "makeup".equals(barInfo.hmAction.get("action")) || "prop".equals(barInfo.hmAction.get("action"))) {
					project_id = barInfo.hmAction.get("project_id");
					title = barInfo.hmAction.get("title");
					urldn =barInfo.hmAction.get("urldn");
					urlsp =barInfo.hmAction.get("urlsp");

					Intent intent = new Intent(activity, CalendarNewActivity.class);
					intent.putExtra("project_id", project_id);
					intent.putExtra("title", title);
					intent.putExtra("urlsp", urlsp);
					intent.putExtra("urldn", urldn);
					intent.putExtra("changci","changci");
					startActivity(intent);   //打开Activity
					url=preUrl;
					handleUrl(video_webview,preUrl,sessionId);
				} else if ("calendarDn".equals(barInfo.hmAction.get("action"))) {
					project_id = barInfo.hmAction.get("project_id");
					title = barInfo.hmAction.get("title");

					Intent intent = new Intent(activity, CalendarNewActivity.class);
					intent.putExtra("project_id", project_id);
					intent.putExtra("title", title);

					startActivity(intent);
					url=preUrl;
					handleUrl(video_webview,preUrl,sessionId);
				} else  {
					// Mode "upload" opens the photo upload screen with flag "upload-2"; any other
					// mode opens the read-only collection screen. If mode is missing, mode.equals
					// throws and the catch below returns the superclass result.
					if ("collect".equals(barInfo.hmAction.get("action"))) {
						collect_id = barInfo.hmAction.get("collect_id");
						mode = barInfo.hmAction.get("mode");

						Intent intent;
						if (mode.equals("upload")) {
							intent = new Intent();
							intent.setClass(activity, IssueNewsGroupPhotoActivity.class);
							intent.putExtra("flag", "upload-2");
						} else {
							intent = new Intent(activity, CollectOnlyReadActivity.class);
							intent.putExtra("mode", mode);
						}
						intent.putExtra("collect_id", collect_id);
						startActivity(intent);
						String preUrl = AssistFragment.preUrl;
						// No page load follows this branch, so the view is re-enabled here instead
						// of in onPageFinished.
						view.setEnabled(true);
						return true;
					}
					// Loading through handleUrl applies the session cookie and the login redirect
					// to ordinary links.
					handleUrl(video_webview, url, sessionId);
				}
				return true;
			} catch (Exception e) {
				e.getMessage();
			}
			return super.shouldOverrideUrlLoading(view, url);
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			oldUrl = url;
			tv_title.setText("加载中...");
			AndroidMethod.checkUrl(url, false);
			if (hasNet) {
				waitDialog.startProgressDialog("正在加载中 ...");
			}
			view.setEnabled(false);
			getBarInfoFromUrl(url, true);
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			overrideUrlSwitch = 0;
			view.setEnabled(true);
			String scriptStr = "javascript:window.local_obj.changeTitle(document.title);";
			view.loadUrl(scriptStr);

			getBarInfoFromUrl(url, false);
			if (barInfo != null && barInfo.type != null && barInfo.type.equals("stores")) {
				// getStoresCategory
				scriptStr = "javascript:window.local_obj.getStoresCategory(document.appiUrl.urlStoresCategory.value);";
				view.loadUrl(scriptStr);

				// getStoresSearch
				scriptStr = "javascript:window.local_obj.getStoresSearch(document.appiUrl.urlStoresSearch.value);";
				view.loadUrl(scriptStr);
			}

			waitDialog.stopProgressDialog();
			super.onPageFinished(view, url);
		}
	}

	/**
	 * type is "home", the navbar value, "channel", or null when the URL matches neither the home
	 * pattern nor the beginappi block; hmAction holds the other key/value pairs and alIco the icon
	 * names.
	 */
	static class BarInfo {
		public String type;
		public HashMap<String, String> hmAction = new HashMap<String, String>();
		public ArrayList<String> alIco = new ArrayList<String>();
	}

	/**
	 * If decoding fails, the raw URL is parsed as it is.
	 */
	private void getBarInfoFromUrl(String url, Boolean handleUrl) {
		try {
			url = URLDecoder.decode(url, "UTF-8");
		} catch (Exception e) {
		}

		tv_temp.setText(url);

		barInfo = new BarInfo();

		// Matches URLs ending in /estores/mall with an optional slash, /index.html, query and
		// fragment, e.g. ".../estores/mall/index.html?a=1".
		String regularStr = ".*/estores/mall/?(/index\\.html)?(\\?.*)?(#.*)?$";
		if (url.matches(regularStr)) {
			barInfo.type = "home";
		} else {
			// Parameters lie between "beginappi&" and "&endappi", or the end of the URL. For
			// "x?beginappi&navbar=goods&ico=a-b&endappi", hmAction gets navbar=goods, alIco gets a
			// and b, and type becomes "goods".
			if (url.contains("beginappi&")) {
				int beginIndex = url.indexOf("beginappi&") + "beginappi&".length();
				int endIndex = url.indexOf("&endappi", beginIndex);
				if (endIndex < 0) {
					endIndex = url.length();
				}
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

				for (String s : alLevel1) {
					// The -1 limit keeps "k=" as key k with an empty value; entries without "="
					// are skipped, and for "k=a=b" only "a" is kept.
					String[] szLevel2 = s.split("=", -1);
					if (szLevel2.length < 2) {
						continue;
					}
					if (szLevel2[0].equals("ico")) {
						String value = szLevel2[1];
						if (value != null && value.trim().length() > 0) {

							// Several icons are joined with dashes, as in "a-b".
							if (value.contains("-")) {
								String[] szIco = value.split("-");
								for (String str : szIco) {
									barInfo.alIco.add(str);
								}
							} else {
								barInfo.alIco.add(value);
							}
						}
					} else {
						// A repeated key overwrites the earlier value.
						barInfo.hmAction.put(szLevel2[0], szLevel2[1]);
					}
				}

				if (barInfo.hmAction.get("navbar") != null) {
					barInfo.type = barInfo.hmAction.get("navbar");
				} else {
					barInfo.type = "channel";
				}
			}
		}

		// Only callers passing true redraw the bar; onPageFinished parses without redrawing.
		if (handleUrl) {
			handleBarInfo(video_webview);
		}
	}

	/**
	 * Everything after "redirect=" is saved as the return target. If it is absent, indexOf gives
	 * -1 and the target starts at character 8.
	 */
	public void startToLogin(String url) {
		String loginToUrl;
		loginToUrl = url.substring(url.indexOf("redirect=") + "redirect=".length());

		session = new SessionManager(activity.getApplicationContext());
		session.setLoginToUrlToSession(loginToUrl);

		Intent intent = new Intent();
		intent.setClass(activity, LoginActivity.class);
		intent.putExtra("from", "assistFragment");

		activity.startActivity(intent);
	}

	/**
	 * Per-instance flag shared by handleUrl and handleFromLogin, so the session cookie is written
	 * at most once per instance.
	 */
	private Boolean isSetSessionCookie = false;
	/**
	 * Null or blank URLs are ignored. The cookie is set before the first load that has a usable
	 * session id. Login-page URLs go to LoginActivity rather than being loaded, and other URLs are
	 * loaded and kept in preUrl.
	 */
	public void handleUrl(WebView view, String url, String sessionId)
			throws InterruptedException, UnsupportedEncodingException {

		if (url != null && url.trim().length() > 0) {
			if (!isSetSessionCookie) {
				if (sessionId != null && !sessionId.equals("PHPSESSID=null")
						&& sessionId.trim().length() > 0) {
					setSessionCookie(url);
					isSetSessionCookie = true;
				}
			}

			// The decoded form is what gets loaded and stored in preUrl.
			url = URLDecoder.decode(url, "UTF-8");

			if (url.contains("/site/public/?page=login")) {
				// 前往登录之前，先记录登录回跳网址
				// 即 登录页的redirect做处理
				startToLogin(url);
			} else {
				view.loadUrl(url);
				preUrl = url;
				isFirstLoad = false;
			}
		}
	}

	/**
	 * Hides every bar control and then shows the set for barInfo.type. Each non-home type builds a
	 * new popup menu; goods adds sharing and cart entries to home and messages. The home type
	 * keeps the previous popup but hides its button.
	 */
	public void handleBarInfo(WebView view) {
		if (barInfo != null) {
			iv_logo.setVisibility(View.GONE);
			tv_title.setVisibility(View.GONE);

			ll_search_firstPage.setVisibility(View.GONE);
			iv_scan.setVisibility(View.GONE);
			ll_search.setVisibility(View.GONE);
			ll_more.setVisibility(View.GONE);
			iv_back.setVisibility(View.GONE);

			ll_storetype.setVisibility(View.GONE);

			iv_divide.setVisibility(View.VISIBLE);

			String action = barInfo.hmAction.get("action");
			String docId = barInfo.hmAction.get("docId");

			String msubject = barInfo.hmAction.get("msubject");
			// The chat action opens a chat screen whatever the bar type, but only with a non-blank
			// docId.
			if (action != null && action.equals("chat") && docId != null
					&& docId.trim().length() > 0) {
				goChat(docId,msubject);
			}

			if (barInfo.type != null && barInfo.type.trim().length() > 0) {
				if (barInfo.type.equals("home")) {
					iv_logo.setVisibility(View.VISIBLE);
					iv_divide.setVisibility(View.GONE);

					ll_search_firstPage.setVisibility(View.VISIBLE);
					iv_scan.setVisibility(View.VISIBLE);
				} else if (barInfo.type.equals("channel")) {
					titlePopup = new WebViewAssistTitlePopup(activity,
							LayoutParams.WRAP_CONTENT,
							LayoutParams.WRAP_CONTENT, 2);
					titlePopup.assistFragment = this;

					iv_back.setVisibility(View.VISIBLE);
					tv_title.setVisibility(View.VISIBLE);
					ll_more.setVisibility(View.VISIBLE);

					titlePopup
							.addAction(new ActionItem(activity, getString(R.string.Home),
									R.drawable.xiala_down));
					titlePopup
							.addAction(new ActionItem(activity, getString(R.string.MSG),
									R.drawable.xiala_down));

				} else if (barInfo.type.equals("goods")) {
					titlePopup = new WebViewAssistTitlePopup(activity,
							LayoutParams.WRAP_CONTENT,
							LayoutParams.WRAP_CONTENT, 3);
					titlePopup.assistFragment = this;

					iv_back.setVisibility(View.VISIBLE);
					tv_title.setVisibility(View.VISIBLE);
					ll_more.setVisibility(View.VISIBLE);

					titlePopup
							.addAction(new ActionItem(activity, getString(R.string.Home),
									R.drawable.xiala_down));
					titlePopup
							.addAction(new ActionItem(activity, getString(R.string.MSG),
									R.drawable.xiala_down));
					titlePopup.addAction(new ActionItem(activity, getString(R.string.Sharing),
							R.drawable.xiala_down));
					titlePopup.addAction(new ActionItem(activity, getString(R.string.Shopping_cart),
							R.drawable.xiala_down));

				} else if (barInfo.type.equals("stores")) {
					titlePopup = new WebViewAssistTitlePopup(activity,
							LayoutParams.WRAP_CONTENT,
							LayoutParams.WRAP_CONTENT, 4);
					titlePopup.assistFragment = this;

					iv_back.setVisibility(View.VISIBLE);

					ll_storetype.setVisibility(View.VISIBLE);
					ll_more.setVisibility(View.VISIBLE);

					titlePopup
							.addAction(new ActionItem(activity, getString(R.string.Home),
									R.drawable.xiala_down));
					titlePopup
							.addAction(new ActionItem(activity, getString(R.string.MSG),
									R.drawable.xiala_down));

				} else if (barInfo.type.equals("search")) {

					titlePopup = new WebViewAssistTitlePopup(activity,
							LayoutParams.WRAP_CONTENT,
							LayoutParams.WRAP_CONTENT, 5);
					titlePopup.assistFragment = this;

					iv_back.setVisibility(View.VISIBLE);
					tv_title.setVisibility(View.VISIBLE);
					ll_more.setVisibility(View.VISIBLE);

					titlePopup
							.addAction(new ActionItem(activity, getString(R.string.Home),
									R.drawable.xiala_down));
					titlePopup
							.addAction(new ActionItem(activity, getString(R.string.MSG),
									R.drawable.xiala_down));

				} else {
					titlePopup = new WebViewAssistTitlePopup(activity,
							LayoutParams.WRAP_CONTENT,
							LayoutParams.WRAP_CONTENT, 2);
					titlePopup.assistFragment = this;

					iv_back.setVisibility(View.VISIBLE);
					tv_title.setVisibility(View.VISIBLE);
					ll_more.setVisibility(View.VISIBLE);

					titlePopup
							.addAction(new ActionItem(activity, getString(R.string.Home),
									R.drawable.xiala_down));
					titlePopup
							.addAction(new ActionItem(activity, getString(R.string.MSG),
									R.drawable.xiala_down));
				}
			} else {
				titlePopup = new WebViewAssistTitlePopup(activity,
						LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, 2);
				titlePopup.assistFragment = this;

				iv_back.setVisibility(View.VISIBLE);
				tv_title.setVisibility(View.VISIBLE);
				ll_more.setVisibility(View.VISIBLE);

				titlePopup
						.addAction(new ActionItem(activity, getString(R.string.Home),
								R.drawable.xiala_down));
				titlePopup
						.addAction(new ActionItem(activity, getString(R.string.MSG),
								R.drawable.xiala_down));
			}
		}
	}

	/**
	 * Opens ChatActivity on a new task, clearing activities above it, passing docId as the
	 * recipient and the user's icon and id from the session.
	 */
	private void goChat(String docId, String msubject) {
		String headIcon = session.getUserDetails().get("ICON");
		String id_user = session.getUserDetails()
				.get("IdUser");
		Intent intent = new Intent();
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_NEW_TASK);

		intent.setClass(activity, ChatActivity.class);
		intent.putExtra("to", docId);// 客服ID
		intent.putExtra("icon", headIcon);
		intent.putExtra("actionbar_name", "客服");// 客服
		intent.putExtra("appid", "7");
		intent.putExtra("userid", id_user);
		intent.putExtra("flag", "2");
		intent.putExtra("htmlContent", msubject);
		intent.putExtra("fromweiyinggou", "fromweiyinggou");


		activity.startActivity(intent);
	}

	/**
	 * Created on the fragment's thread, so messages from the bridge, which WebView calls on
	 * another thread, reach tv_title safely.
	 */
	Handler myHandler = new Handler()
	{
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
				case CHANGETITLE:
					tv_title.setText(title);
					tv_title.setTextColor(Color.BLACK);
					break;
				case STORECATEGORY:
					break;
				case STORESSEARCH:
					break;
				case 4:
					break;
				case 5:
					break;
				default:
					break;
			}
			super.handleMessage(msg);
		}
	};

	// JavaScript bridge exposed to pages as local_obj
	final class JsHandler {
		@JavascriptInterface
		public void changeTitle(String html) {
			try {
				Log.d("HTML", html);

				title = html;

				Message message = new Message();
				message.what = CHANGETITLE;
				myHandler.sendMessage(message);
			} catch (Exception e) {
				e.getMessage();
			}
		}

		@JavascriptInterface
		public void getStoresCategory(String html) {
			try {
				Log.d("HTML", html);

				tempUrl = html.substring(html.indexOf("/bjmovie01/")
						+ "/bjmovie01/".length());
				tempUrl = root_url + tempUrl;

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

				tempUrl = html.substring(html.indexOf("/bjmovie01/")
						+ "/bjmovie01/".length());
				tempUrl = root_url + tempUrl;

				storesSearchUrl = tempUrl;

				Message message = new Message();
				message.what = STORESSEARCH;
				myHandler.sendMessage(message);
			} catch (Exception e) {
				e.getMessage();
			}
		}
	}

	@Override
	public void onClick(View v) {
		try {
			switch (v.getId()) {
				case R.id.ll_noweb:
					handleUrl(video_webview, oldUrl, sessionId);
					break;

				default:
					break;
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Static, so every instance shares it; it holds the last URL handleUrl loaded and is reloaded
	 * after the calendar screens open.
	 */
	public static String preUrl = "";
	/**
	 * The two store buttons load the URLs reported through the bridge; these stay null until a
	 * stores page finishes, and handleUrl ignores null. Exceptions from any button are swallowed.
	 */
	OnClickListener barClickListener = new OnClickListener() {
		Intent intent;
		public void onClick(View v) {
			try {
				switch (v.getId()) {
					case R.id.iv_scan:
						intent = new Intent();
						startActivity(new Intent(activity, CaptureActivity.class));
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
						handleUrl(video_webview, storesCategoryUrl, sessionId);
						break;
					case R.id.ll_type:
						handleUrl(video_webview, storesSearchUrl, sessionId);
						break;

					default:
						break;
				}
			} catch (Exception e) {
			}
		}
	};

	private void setSessionCookie(String url) throws InterruptedException {
		setCookieManager();

		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.setAcceptCookie(true);

		String s = "PHPSESSID=" + session.getUserDetails().get("SessionId");

		String shortDomain = endpoint.substring(endpoint.indexOf("://") + 3).split("/")[0];
		String cookieStr = "PHPSESSID=" + session.getUserDetails().get("SessionId")
				+ ";domain=" + shortDomain + ";path=/";

		AndroidMethod.clearCookies(getActivity(), 1);
		cookieManager.setCookie(url, cookieStr);
		cookieManager.getCookie(url);

		// Flushes the new cookie so the WebView's next request sends it.
		CookieSyncManager.getInstance().sync();
	}

	/**
	 * CookieSyncManager must be created before setSessionCookie calls getInstance, or that call
	 * throws. The default CookieHandler is process-wide.
	 */
	private void setCookieManager() {
		CookieSyncManager.createInstance(getActivity());
		MyCookieManager myCookieManager = new MyCookieManager();
		CookieHandler.setDefault(myCookieManager);
	}

	/**
	 * Called after login. sessionId gains the "PHPSESSID=" prefix here, so a missing id becomes
	 * "PHPSESSID=null" and fails the check. The cookie is set only if no earlier call set it, then
	 * the stored return URL is loaded; all exceptions are swallowed.
	 */
	public void handleFromLogin() {
		try {
			sessionId = "PHPSESSID=" + session.getUserDetails().get("SessionId");
			String url = session.getUserDetails().get("loginToUrl");
			initRestService();

			if (!isSetSessionCookie) {
				if (sessionId != null && !sessionId.equals("PHPSESSID=null")
						&& sessionId.trim().length() > 0) {
					setSessionCookie(url);
					isSetSessionCookie = true;
				}
			}
			video_webview.loadUrl(session.getUserDetails().get(
					"LOGIN_TO_URL"));
		} catch (Exception e) {
		}
	}

	/**
	 * Loads the cart page under root_url; called from outside this class.
	 */
	public void gotoCart() throws Exception {
		url_str = root_url + "estores/Home/Cart/Cartlist.html";
		handleUrl(video_webview, url_str, sessionId);
	}


	private BroadcastReceiver mItemViewListClickReceiver;

	/**
	 * Listens on the local action "android.intent.action.web" for intents with from "webview". A
	 * "web" extra of false shows the no-network panel; true, or a missing extra, shows the
	 * WebView.
	 */
	private void registBroadcast() {
		LocalBroadcastManager broadcastManager = LocalBroadcastManager
				.getInstance(getActivity());
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("android.intent.action.web");
		mItemViewListClickReceiver = new BroadcastReceiver(){
			public void onReceive(Context context, Intent intent) {

				if(intent.getStringExtra("from").equals("webview")){

					Boolean web;
					web = intent.getBooleanExtra("web", true);

					if(!web){

						ll_webview.setVisibility(View.GONE);
						ll_noweb.setVisibility(View.VISIBLE);
						System.out.println("Web view no net");

						hasNet = false;

					}else{

						ll_webview.setVisibility(View.VISIBLE);
						ll_noweb.setVisibility(View.GONE);
						System.out.println("Web view has net");

						hasNet = true;
					}
				}
			}
		};
		broadcastManager.registerReceiver(mItemViewListClickReceiver, intentFilter);
	}

	/**
	 * Installed as the process default CookieHandler; put is passed on to java.net.CookieManager
	 * unchanged.
	 */
	class MyCookieManager extends java.net.CookieManager {

		@Override
		public void put(URI uri, Map<String, List<String>> responseHeaders)
				throws IOException {
			super.put(uri, responseHeaders);
		}

	}

	//根据需求实现action.showShare()方法
	public void showShare() {
		ShareSDK.initSDK(activity);
		OnekeyShare oks = new OnekeyShare();
		//关闭sso授权
		oks.disableSSOWhenAuthorize();
	// 分享时Notification的图标和文字
		oks.setNotification(R.drawable.ic_launcher1, getString(R.string.app_name));
		oks.setTitle(getString(R.string.share));
		// 启动分享GUI
		oks.show(activity);
	}
}
