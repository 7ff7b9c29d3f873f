/*
 * Shows a web page in a WebView, taking the address from the launching intent's "url" extra and
 * the domain and session id from SessionManager's stored user details. Unless the "noCookie" extra
 * is true, setSessionCookie first writes a PHPSESSID cookie for the stored domain into the WebView
 * cookie store. The inner webViewClient shows a wait dialog while each page loads and closes it
 * when the page finishes or fails. jobDone() reloads the stored address through handleUrl, which
 * sets the cookie at most once, URL-decodes the address and skips login pages.
 */
package com.special.ResideMenu;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.jalridor.hmsh.R;
import com.jalridor.hmsh.SessionManager;
import com.jalridor.hmsh.common.CustomProgressDialog;
import com.jalridor.hmsh.common.WaitDialog;
import com.jalridor.hmsh.inter_face.DoneListener;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.CookieHandler;
import java.net.URI;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WebNoticeActivity extends Activity implements DoneListener {

	private String from;
	private String sessionId;
	private String endpoint, url;
	private WebView webview;
	private SessionManager session;
	private ImageView  iv_back;
	private WaitDialog waitDialog;
	private String requestDomain;
	CookieManager cookieManager;
	private CustomProgressDialog cpd;
	CookieSyncManager csm;
	 public Context context;

	ProgressDialog progressDialog;
	private Activity act;
	/**
	 * Set only by handleUrl after it writes the cookie, so later handleUrl calls skip the cookie
	 * step; the cookie written in onCreate does not set it.
	 */
	private Boolean isSetSessionCookie = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);// 去除标题
		setContentView(R.layout.web_view_notice);
		act = this;
		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				act.finish();
			}
		});
	
		waitDialog = new WaitDialog(WebNoticeActivity.this);

		try {
			session = new SessionManager(getApplicationContext());
			// setSessionCookie parses this value, so a null domain throws inside the try below,
			// and the activity logs the error and closes.
			endpoint = session.getUserDetails().get("Domain");
			sessionId = session.getUserDetails().get("SessionId");
			
			url = getIntent().getStringExtra("url");
		
			from = getIntent().getStringExtra("from");
			Boolean noCookie = getIntent().getBooleanExtra("noCookie", false);
			// On recreation from saved state the cookie step is skipped, and a true "noCookie"
			// extra skips it on first creation too.
			if (savedInstanceState == null) {
				if (!noCookie) {
					setSessionCookie(url);
				}
			}
			webview = (WebView) findViewById(R.id.webView1);
			WebSettings webSettings = webview.getSettings();
			webSettings.setJavaScriptEnabled(true);
			webSettings.setAllowFileAccess(true);
			webSettings.setBuiltInZoomControls(true);
			webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
			webSettings.setBuiltInZoomControls(true);
			webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
			webSettings.setUseWideViewPort(true);
			webSettings.setLoadWithOverviewMode(true);
			webSettings.setSavePassword(true);
			webSettings.setSaveFormData(true);
			webSettings.setJavaScriptEnabled(true);

			// 设置启用地理定位
			webSettings.setGeolocationEnabled(true);

			webSettings.setGeolocationDatabasePath(getDir("geolocation", Context.MODE_PRIVATE).getPath());
			webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE); // 设置缓存模式
			// 开启 DOM storage API 功能
			webSettings.setDomStorageEnabled(true);
			webSettings.setPluginState(WebSettings.PluginState.ON);
			webSettings.setDefaultTextEncodingName("utf-8");
			webSettings.setSupportZoom(true);

			// Sets whether JavaScript can open windows automatically
			webSettings.setJavaScriptCanOpenWindowsAutomatically(true);

			webSettings.setAllowFileAccess(true);

			webview.loadUrl(url);
			webview.setWebViewClient(new webViewClient());

			// Passing true also deletes the cache files stored on disk, not just the in-memory
			// cache.
			webview.clearCache(true);

		
		} catch (Exception e) {
			Log.e("WebNoticeActivity", "web view setup failed", e);
			finish();
		}

	}

	final class JsHandler {
		@JavascriptInterface
		public void getGoodsSumPrice(String html) {
		}

		@JavascriptInterface
		public void getGoodsOrderNum(String html) {
		}
	}

	@Override
	protected void onResume() {
		// csm is only assigned in setSessionCookie, so when no cookie was written these lifecycle
		// hooks do nothing.
		if (csm != null) {
			csm.sync();
		}
		super.onResume();
	}

	@Override
	protected void onStop() {
		if (csm != null) {
			csm.stopSync();
		}
		super.onStop();
	}

	/**
	 * Installs a java.net CookieManager as the process-wide default CookieHandler; it serves
	 * java.net connections and is separate from the WebView cookie store.
	 */
	private void setCookieManager() {
		CookieSyncManager.createInstance(this);
		class MyCookieManager extends java.net.CookieManager {
			@Override
			public void put(URI uri, Map<String, List<String>> responseHeaders) throws IOException {
				super.put(uri, responseHeaders);
			}
		}
		MyCookieManager myCookieManager = new MyCookieManager();
		CookieHandler.setDefault(myCookieManager);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key closes the activity instead of going back in the WebView history; false is
		// returned for every key.
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			act.finish();
		}
		return false;
	}

	/**
	 * The cookie is written for endpoint, whatever the url argument is.
	 */
	private void setSessionCookie(String url) throws InterruptedException {
		//Create a session cookie and copy it to the CookieManager 
		setCookieManager();
		CookieManager.getInstance().setAcceptCookie(true);

		String cookieString = "PHPSESSID=" + session.getUserDetails().get("SessionId");
	
		//Trim the scheme for the domain name 
		String domain = endpoint.substring(endpoint.indexOf("://") + 3).split("/")[0];
		// path=/ makes the cookie apply to every path on that host.
		String cookieString2 = "PHPSESSID=" + session.getUserDetails().get("SessionId") + ";domain=" + domain + ";path=/;appscope=3";
	
		csm = CookieSyncManager.createInstance(WebNoticeActivity.this);
		CookieManager cookmg = CookieManager.getInstance();
		cookmg.setCookie(endpoint, cookieString2);
		
		// Flushes the newly set cookie from memory to the persistent cookie store.
		csm.sync();
		
	}


	public void handleBarInfo(WebView pageView) {

	}

	static class BarInfo {
		public String type;
		public HashMap<String, String> hmAction = new HashMap<String, String>();
		public ArrayList<String> alIco = new ArrayList<String>();
	}

	private class webViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			
			// The "#" removal only changes the copy passed to super, which lets the WebView load
			// the link itself; the view stays disabled until onPageFinished.
			url = url.replace("#", "");
			
			view.setEnabled(false);
			return super.shouldOverrideUrlLoading(view, url);

		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			// Each start shows the dialog; onPageFinished or onReceivedError closes it.
			waitDialog.startProgressDialog("正在加载中 ...");
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onPageFinished(WebView view, String url) {

			overrideUrlSwitch = 0;
			view.setEnabled(true);
			// Calls changeTitle on a page-side object named local_obj, passing the loaded
			// document's title.
			String script = "javascript:window.local_obj.changeTitle(document.title);";
			view.loadUrl(script);

			url = url.replace("#", "");
	
						waitDialog.stopProgressDialog();
			super.onPageFinished(view, url);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			waitDialog.stopProgressDialog();
		}

	}

	Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {
				case 100:
					break;
				default:
					break;
				}
			} catch (Exception e2) {

			}
		};
	};

	int overrideUrlSwitch = 0;

	@Override
	public void jobDone(Object result) {
	
	}

	@Override
	public void jobDone(int code,String obj,String sessionId) {
		
	}

	/**
	 * Reloads the address and session id read in onCreate; any exception from handleUrl, such as a
	 * bad escape while decoding, is dropped.
	 */
	@Override
	public void jobDone() {
		try {
			handleUrl(webview, url, sessionId);
		} catch (Exception e) {
			

		}
		
	}

	public void handleUrl(WebView pageView, String address, String sesionId) throws InterruptedException, UnsupportedEncodingException {
		// A null or blank address loads nothing and sets no cookie.
		if (address == null || address.trim().length() <= 0) {

			return;
		}

		if (!isSetSessionCookie) {
			// The cookie is written only for a non-blank id that is not the literal
			// "PHPSESSID=null"; the flag then stops repeat writes.
			if (sesionId != null && !sesionId.equals("PHPSESSID=null") && sesionId.trim().length() > 0) {
				setSessionCookie(address);
				isSetSessionCookie = true;
			}
		}
		// 解码URL;
		address = URLDecoder.decode(address, "UTF-8");

		// Addresses pointing at the login page are never loaded, so the current page stays shown.
		if (address.contains("/site/public/?page=login")) {
			return;
		}

		pageView.loadUrl(address);
	}

}
