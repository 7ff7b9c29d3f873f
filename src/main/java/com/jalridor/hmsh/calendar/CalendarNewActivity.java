/*
 * Shows a project calendar and, on start, fetches a recent-document list. The list is stored in
 * Common_field.listTaskResult, shown in a ListView through MsgAdapter, and then a
 * DayViewNewFragment is placed into the content container. The intent's "changci" value chooses
 * which toggle is made visible. The shift toggle swaps the content for a WebView loading urlsp,
 * and the notice toggle swaps it for the list plus a button that rebuilds the adapter while
 * alternating lieBiao between "more" and "zuijin". Links clicked in the WebView are parsed by
 * getBarInfoFromUrl, "collect" actions open CollectOnlyReadActivity, and page script can call
 * showImage.gotoaPictureManager to open ImagePagerActivity.
 */
package com.jalridor.hmsh.calendar;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.jalridor.hmsh.ImagePagerActivity;
import com.jalridor.hmsh.R;
import com.jalridor.hmsh.WPService;
import com.jalridor.hmsh.calendar.calendarbean.ListRequest;
import com.jalridor.hmsh.calendar.calendarbean.ListResult;
import com.jalridor.hmsh.collect.CollectOnlyReadActivity;
import com.jalridor.hmsh.common.AndroidMethod;
import com.jalridor.hmsh.common.WaitDialog;
import com.jalridor.hmsh.ui.adapter.MsgAdapter;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;

import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * 新的日历界面
 */
@SuppressLint("JavascriptInterface")
public class CalendarNewActivity extends FragmentActivity implements View.OnClickListener {
	/**
	 * Result of the last getBarInfoFromUrl call; each call replaces it with a fresh object.
	 */
	private DayViewNewFragment.BarInfo barInfo;
	private Intent intent;
	private String title, changci;
	private String project_id;
	private Activity act;
	private String mode;
	/**
	 * Shared by both toggle listeners: true means the calendar content is on screen, false means
	 * the web view or list is.
	 */
	private boolean flag = true;// 显示日历按钮的标志
	private ProgressDialog progressDialog;
	private LinearLayout iv_return_msg;
	private Button btn_notice_liebiao, btn_changci_liebiao, btn_more_liebiao;
	private ListView lv_listTask;
	private LinearLayout content;
	/**
	 * Static so the static JSChange1 can reach it; onDestroy drops it only when it belongs to the
	 * instance being destroyed.
	 */
	private static WebView webView_changci;
	public String urldn;
	public String urlsp;
	private WaitDialog waitDialog;
	/**
	 * Static for JSChange1; set when a collect link in the web view is clicked.
	 */
	private static String collect_id; // 点击的collect的值
	private TextView tv_scriptname;
	/**
	 * Mode handed to MsgAdapter: the first fill uses "zuijin", after which the more button flips
	 * it each click.
	 */
	private String lieBiao = "zuijin";
	private MsgAdapter myAdapter;

	/**
	 * Both come from static AndroidMethod fields, not from SessionManager.
	 */
	private String sessionId, endPoint;
	private WPService restService;

	@SuppressLint("JavascriptInterface")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// A window feature must be requested before any content is set, so this comes first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_calendar_new);
		act = this;
		progressDialog = new ProgressDialog(act);
		waitDialog = new WaitDialog(act);
		intent = getIntent();
		project_id = intent.getStringExtra("project_id");
		title = intent.getStringExtra("title");
		changci = intent.getStringExtra("changci");
		urldn = intent.getStringExtra("urldn");
		urlsp = intent.getStringExtra("urlsp");
		btn_changci_liebiao = (Button) findViewById(R.id.btn_changci_liebiao);
		btn_notice_liebiao = (Button) findViewById(R.id.btn_notice_liebiao);
		btn_more_liebiao = (Button) findViewById(R.id.btn_more_liebiao);
		lv_listTask = (ListView) findViewById(R.id.lv_listTask);
		content = (LinearLayout) findViewById(R.id.content);
		iv_return_msg = (LinearLayout) findViewById(R.id.iv_return_msg);
		tv_scriptname = (TextView) findViewById(R.id.tv_scriptname);

		webView_changci = (WebView) findViewById(R.id.webView_changci);
		// Configures the web view and registers its script interface before any page can be
		// loaded.
		setWebView();
		// 传过来的参数为班次，就显示班次按钮，否则显示通告按钮。
		if ("changci".equals(changci)) {
			btn_changci_liebiao.setVisibility(View.VISIBLE);
		} else {
			btn_notice_liebiao.setVisibility(View.VISIBLE);
		}
		// An empty title falls back to the default tonggaorili text.
		if (!"".equals(title)) {
			tv_scriptname.setText(title);
		} else {
			tv_scriptname.setText(act.getString(R.string.tonggaorili));
		}
		// 班次日历按钮
		btn_changci_liebiao.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// First tap shows the web page for urlsp and relabels the button rili; the next
				// tap restores the calendar content.
				if (flag) {
					content.setVisibility(View.GONE);
					webView_changci.setVisibility(View.VISIBLE);
					btn_changci_liebiao.setText(act.getString(R.string.rili));
					webView_changci.loadUrl(urlsp);
					webView_changci.setWebViewClient(new webViewClient());
					webView_changci.clearCache(true);
					flag = false;
				} else {
					content.setVisibility(View.VISIBLE);
					webView_changci.setVisibility(View.GONE);
					btn_changci_liebiao.setText(act.getString(R.string.changci));
					flag = true;
				}
			}

		});
		// 通告日历按钮
		btn_notice_liebiao.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (flag) {
					content.setVisibility(View.GONE);
					lv_listTask.setVisibility(View.VISIBLE);
					// Swaps the tonggaorili label for tonggaoliebiao inside the title; a title
					// without that label is left as is.
					tv_scriptname.setText(title.replace(act.getString(R.string.tonggaorili), act.getString(R.string.tonggaoliebiao)));
					btn_notice_liebiao.setText(act.getString(R.string.rili));
					btn_more_liebiao.setVisibility(View.VISIBLE);
					flag = false;
				} else {
					content.setVisibility(View.VISIBLE);
					lv_listTask.setVisibility(View.GONE);
					tv_scriptname.setText(title.replace(act.getString(R.string.tonggaoliebiao), act.getString(R.string.tonggaorili)));
					btn_notice_liebiao.setText(act.getString(R.string.liebiao));
					btn_more_liebiao.setVisibility(View.INVISIBLE);
					flag = true;
				}
			}
		});
		// 更多列表按钮
		btn_more_liebiao.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Traced: after loading, lieBiao is "more", so a tap builds a "more" adapter,
				// shows zuijin and stores "zuijin"; the next tap builds "zuijin", shows gengduo
				// and goes back to "more". Both rebuild from Common_field.listTaskResult.
				if ("more".equals(lieBiao)) {
					myAdapter = null;
					myAdapter = new MsgAdapter(act, Common_field.listTaskResult, lieBiao);
					lv_listTask.setAdapter(myAdapter);
					btn_more_liebiao.setText(act.getString(R.string.zuijin));
					lieBiao = "zuijin";
				} else if ("zuijin".equals(lieBiao)) {
					myAdapter = null;
					myAdapter = new MsgAdapter(act, Common_field.listTaskResult, lieBiao);
					lv_listTask.setAdapter(myAdapter);
					btn_more_liebiao.setText(act.getString(R.string.gengduo));
					lieBiao = "more";
				}
			}
		});
		// 返回按钮
		iv_return_msg.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				act.finish();
			}
		});

		// Read before initRestService, which sends it with the list request.
		sessionId = AndroidMethod.sessionId;
		progressDialog.setMessage(act.getString(R.string.loading_now));
		// Either callback of getCalendarList dismisses this dialog.
		progressDialog.show();
		initRestService();
	}

	/*
	 * 替换daview的方法
	 */
	private void changeFrament() {
		// A commit after the activity's state is saved throws IllegalStateException; the catch
		// only prints it.
		try {
			FragmentManager fm = getSupportFragmentManager();
			FragmentTransaction ft = fm.beginTransaction();
			// Replaces whatever the content container holds with a new day view built from changci
			// and urldn.
			ft.replace(R.id.content, new DayViewNewFragment(changci, urldn));
			ft.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		// The identity check keeps a newer instance's web view in the static field from being
		// cleared.
		if (webView_changci != null && webView_changci.getContext() == this) {
			webView_changci = null;
		}
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
	}

	/**
	 * 请求获取列表信息
	 */
	private void getCalendarList() {
		ListRequest request = new ListRequest();
		// Fixed list type and app id; only project_id varies, coming from the intent.
		request.listType = "lastChatDocs";
		request.appid = "11";
		request.project_id = project_id;
		restService.getCalendarListResponseResult(sessionId, request, new retrofit.Callback<ListResult>() {

			@Override
			public void success(ListResult result, Response arg1) {
				// Stored in the shared static before the fragment is made; the more button also
				// rebuilds from it.
				Common_field.listTaskResult = result;
				try {
					// Checked and guarded because the dialog may already be gone when the response
					// arrives.
					if (progressDialog != null && progressDialog.isShowing()) {
						progressDialog.dismiss();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				myAdapter = new MsgAdapter(act, result, lieBiao);
				lv_listTask.setAdapter(myAdapter);
				// So the first tap on the more button switches to the "more" view.
				lieBiao = "more";
				changeFrament();
			}

			@Override
			public void failure(RetrofitError arg0) {
				try {
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
				} catch (Exception e) {
					e.printStackTrace();
				}
				System.out.println("youshibaile");
				Toast.makeText(act, act.getString(R.string.bad_net), Toast.LENGTH_SHORT).show();
				// Only the shift day view can show without the list; the notice calendar reads it.
				if ("changci".equals(changci)) {
					changeFrament();
				}
			}
		});
	}

	/**
	 * 初始化工作
	 */
	private void initRestService() {
		// restService must exist before getCalendarList runs at the end of this method.
		endPoint = AndroidMethod.requestDomain;
		RestAdapter restAdapter = new RestAdapter.Builder().setLogLevel(RestAdapter.LogLevel.FULL).setEndpoint(endPoint).build();
		restService = restAdapter.create(WPService.class);
		getCalendarList();
	}

	@Override
	public void onBackPressed() {
		// finish is called first; super.onBackPressed then runs its default back handling.
		finish();
		super.onBackPressed();
	}

	/**
	 * Public so code outside this class can replace the header text.
	 */
	public void changeTittleBar(String str) {
		tv_scriptname.setText(str);
	}

	public class ShowImageJavaScriptInterface {
		@JavascriptInterface
		public void gotoaPictureManager(String collectid, String index) {
			Intent it = new Intent(act, ImagePagerActivity.class);
			it.putExtra("collectid", collectid);
			it.putExtra("index", index);
			it.putExtra("activityName", "CalendarNewActivity");
			startActivity(it);
		}
	}

	private void setWebView() {
		android.webkit.WebSettings webSettings = webView_changci.getSettings();
		webSettings.setJavaScriptEnabled(true);
		// File access is turned off here and again at the end of this method.
		webSettings.setAllowFileAccess(false);
		webSettings.setAllowFileAccessFromFileURLs(false);
		webSettings.setAllowUniversalAccessFromFileURLs(false);
		webSettings.setBuiltInZoomControls(true);
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		webSettings.setBuiltInZoomControls(true);
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true);

		webSettings.setSavePassword(true);
		webSettings.setSaveFormData(true);
		webSettings.setJavaScriptEnabled(true);
		webSettings.setGeolocationEnabled(true);
		// Geolocation data goes into the app-private "geolocation" directory.
		webSettings.setGeolocationDatabasePath(getDir("geolocation", MODE_PRIVATE).getPath());
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		webSettings.setDomStorageEnabled(true);
		webSettings.setPluginState(WebSettings.PluginState.ON);
		webSettings.setDefaultTextEncodingName("utf-8");
		webSettings.setSupportZoom(true);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		webSettings.setAllowFileAccess(false);
		// Exposes the interface to page script as window.showImage; from API 17 only its
		// @JavascriptInterface methods are reachable.
		webView_changci.addJavascriptInterface(new ShowImageJavaScriptInterface(), "showImage");
	}
	public static class JSChange1 {
		public void doJSChange() {
			// collect_id is inserted unquoted: with collect_id "42" this loads
			// javascript:showlist(42).
			String js = "javascript:showlist(" + collect_id + ")";
			webView_changci.loadUrl(js);
		}
	}

	/*
	 *  webView的clientbase类webViewClient
	 */
	private class webViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// The view stays disabled until the collect branch below or onPageFinished enables it
			// again.
			view.setEnabled(false);
			getBarInfoFromUrl(url, true);
			// Only an action of "collect" opens the read-only collect screen; any other URL loads
			// normally.
			if ("collect".equals(barInfo.hmAction.get("action"))) {
				mode = barInfo.hmAction.get("mode");
				collect_id = barInfo.hmAction.get("collect_id");
				Intent it = new Intent(act, CollectOnlyReadActivity.class);
				it.putExtra("mode", mode);
				it.putExtra("collect_id", collect_id);
				it.putExtra("activityName", "CalendarNewActivity");
				startActivity(it);
				view.setEnabled(true);
				return true;
			}
			return super.shouldOverrideUrlLoading(view, url);
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			// Each page start opens the wait dialog; onPageFinished or onReceivedError closes it.
			waitDialog.startProgressDialog(act.getString(R.string.loading_now));
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			view.setEnabled(true);
			waitDialog.stopProgressDialog();
			super.onPageFinished(view, url);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			waitDialog.stopProgressDialog();
		}
	}
	
	/*
	 * 获取barInfo的方法
	 */
	private void getBarInfoFromUrl(String url, Boolean handleUrl) {
		try {
			// Decoding first means encoded separators inside the marker segment are split like
			// plain ones.
			url = URLDecoder.decode(url, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		barInfo = new DayViewNewFragment.BarInfo();
		// Matches home page URLs such as ".../estores/mall/index.html?a=1", with an optional
		// slash, query and fragment.
		String regularStr = ".*/estores/mall/?(/index\\.html)?(\\?.*)?(#.*)?$";		// 正则表达式判断home
		if (url.matches(regularStr)) {
			barInfo.type = "home";
		} else if (url.contains("beginappi&")) {
			// Traced: "x?beginappi&action=collect&mode=2&endappi" gives apiStr
			// "action=collect&mode=2"; with no "&endappi", endIndex is -1 and the method returns
			// with barInfo left empty.
			int beginIndex = url.indexOf("beginappi&") + "beginappi&".length();
			int endIndex = url.indexOf("&endappi");
			if (endIndex < beginIndex) {
				return;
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
				// An entry without "=" is skipped; for "a=b=c" only "b" is kept as the value.
				String[] szLevel2 = s.split("=");
				if (szLevel2.length < 2) {
					continue;
				}
				// ico values are split on "-": "ico=a-b" adds "a" and "b" to alIco.
				if (szLevel2[0].equals("ico")) {
					String value = szLevel2[1];
					if (value != null && value.trim().length() > 0) {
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
					// A key that appears twice keeps its last value.
					barInfo.hmAction.put(szLevel2[0], szLevel2[1]);
				}
			}
			// type becomes the navbar value if one is given, otherwise "channel".
			if (barInfo.hmAction.get("navbar") != null) {
				barInfo.type = barInfo.hmAction.get("navbar");
			} else {
				barInfo.type = "channel";
			}
		}
	}
}
