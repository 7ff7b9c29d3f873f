/*
 * Hosts a WebView for an in-app shop: it loads the URL passed in the intent, attaches the stored
 * PHP session id as a cookie for the endpoint's host, and reshapes a native title bar from
 * settings encoded in each URL the page navigates to. Navigation passes through webViewClient,
 * which sends sms: and mailto: links to other apps, parses the bar settings with getBarInfoFromUrl
 * and may open CartListWebActivity. After each page load, injected JavaScript calls back into
 * JsHandler, whose methods post messages to myHandler so that view changes run on the main thread.
 * The activity registers itself as payListener1 on three payment activities in onCreate and clears
 * them in onDestroy; its jobDone callback reloads a page. Page scripts can also read a location
 * JSON built by getXY through the same bridge.
 */
package com.special.ResideMenu;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alipay.PayActivity;
import com.paypal.PaypalActivity;
import com.jalridor.hmsh.CartListWebActivity;
import com.jalridor.hmsh.ChatActivity;
import com.jalridor.hmsh.R;
import com.jalridor.hmsh.SessionManager;
import com.jalridor.hmsh.WPService;
import com.jalridor.hmsh.common.AndroidMethod;
import com.jalridor.hmsh.common.CommonField;
import com.jalridor.hmsh.common.CustomProgressDialog;
import com.jalridor.hmsh.common.WaitDialog;
import com.jalridor.hmsh.fragment.WebViewWeiYingGouTitlePopup;
import com.jalridor.hmsh.inter_face.DoneListener;
import com.jalridor.hmsh.merchantspush.BusinessActivity;
import com.jalridor.hmsh.register.ActionItem;
import com.jalridor.hmsh.wxapi.WXPayEntryActivity;
import com.zf.myzxing.CaptureActivity;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URI;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit.RestAdapter;

public class WebActivity extends Activity implements DoneListener{
	
	/**
	 * Static, so it is shared by every instance; onPageFinished sets it to the URL of the last
	 * page that finished loading.
	 */
	public static String currentUrl;
	private TextView tv_title;
	private LinearLayout ll_back;
	private LinearLayout ll_search;
	private LinearLayout ll_more;
	private LinearLayout ll_searchStore;
	private LinearLayout ll_type;
	private LinearLayout ll_cart;
	private ImageView iv_more;
	private ImageView iv_search;
	private ImageView iv_back;
	private ImageView iv_cart;
	/**
	 * Rebuilt by handleBarInfo and showMore for every non-home bar type, so its action list never
	 * carries over from an earlier page.
	 */
	private WebViewWeiYingGouTitlePopup titlePopup;
	private LinearLayout ll_storetype;
	private LinearLayout ll_bar;
	private LinearLayout ll_titleMain;
	private LinearLayout ll_search_firstPage;
	private ImageView iv_scan;
	private ImageView iv_logo;
	private ImageView iv_divide;
	private WebView webview;
	private SessionManager session;
	private String endpoint;
	private Boolean firstIn=true;
	private String root_url;
	private String url_str;
	private Boolean isFirstLoad=true;
	/**
	 * Lets handleUrl set the session cookie at most once per activity instance.
	 */
	private Boolean isSetSessionCookie=false;
	private String subject;
    int overrideUrlSwitch=0;
    private Boolean hasNet=true;
    private WPService restService;
    private String requestDomain;
    /**
     * This and goodsOrderNum are filled in by the JavaScript bridge; checked and checked2 only
     * post a payment message once both are set and subject is also non-null.
     */
    private String goodsSumPrice;
    private String goodsOrderNum;
    private String url;
    private String from;
    private String oldUrl;
    private String flag;
    /**
     * Static flag that hides the title bar when set; onDestroy resets it so the next instance
     * shows the bar again.
     */
    public static Boolean fromCaptureActivity=false;
	private View mLoginFormView;
	private View mLoginStatusView;
	private CustomProgressDialog cpd;
	/**
	 * Initial URL from the intent; a "newView" link reloads it in this view after handing the link
	 * to CartListWebActivity.
	 */
	private String preUrl="";
	private String sessionId;
	private LocationManager locationManager;
	private LocationListener locationListener;
	/**
	 * Reported as 1 or 0 in the JSON from getXY; 1 only when a network-provider fix was read.
	 */
	private int isSuccess=0;

	private static String msgStr;
	boolean isHasNet=false;
	private double locX;
	private double locY;
	/**
	 * Replaced on every getBarInfoFromUrl call, so it always describes the most recently parsed
	 * URL.
	 */
	private BarInfo barInfo;
	/**
	 * Both static URLs are set by the bridge on "stores" pages and loaded by the ll_searchStore
	 * and ll_type buttons.
	 */
	public static String storesCategoryUrl;
	public static String storesSearchUrl;
	public Activity activity;
	private String tempUrl;
	public String title;
	public Context context;
	public static BusinessActivity.PlaceholderFragment placeholderFragment;
	private WaitDialog waitDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.web_view);
        // Each assignment replaces any earlier registration, so the newest WebActivity receives
        // jobDone; onDestroy clears only the entries that still point to this instance.
        PayActivity.payListener1=this;
		PaypalActivity.payListener1=this;
		WXPayEntryActivity.payListener1=this;
		waitDialog=new WaitDialog(WebActivity.this);
		locationManager=(LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
        // Any exception during setup is logged and closes the activity instead of leaving a
        // half-built screen.
        try{
        	
        activity=this;
        session = new SessionManager(getApplicationContext());

        endpoint=session.getUserDetails().get("Domain");
		if(endpoint!=null){
			// Only runs when a domain is stored; with no domain root_url stays null.
			root_url=endpoint.substring(0, endpoint.indexOf("/bjmovie01/")+"/bjmovie01/".length());
		}
		sessionId=session.getUserDetails().get("SessionId");
        RestAdapter restAdapter = new RestAdapter.Builder()
		.setLogLevel(RestAdapter.LogLevel.FULL)
		.setEndpoint(endpoint).build();
		restService = restAdapter.create(WPService.class);
		url = getIntent().getStringExtra("url");
		preUrl=url;
		from= getIntent().getStringExtra("from");
		flag=getIntent().getStringExtra("flag");
		// Defaulting to "" lets the equals checks below run without a null test.
		if(flag==null){
			flag="";
		}
		 ll_titleMain = (LinearLayout) findViewById(R.id.ll_titleMain);
		 // The title bar is hidden when opened from the scanner or from SystemNewsActivity; the
		 // second check can hide it even if the first one showed it.
		 if(fromCaptureActivity){
			 ll_titleMain.setVisibility(View.GONE);
		 }else{
			 ll_titleMain.setVisibility(View.VISIBLE);
		 }
		 if(flag.equals("SystemNewsActivity")){
			 ll_titleMain.setVisibility(View.GONE);
		 }
        
        iv_logo = (ImageView) findViewById(R.id.iv_logo);
        iv_divide = (ImageView) findViewById(R.id.iv_divide);
        tv_title = (TextView) findViewById(R.id.tv_title);
        iv_scan = (ImageView) findViewById(R.id.iv_scan);
        iv_cart = (ImageView) findViewById(R.id.iv_cart);
        ll_search_firstPage = (LinearLayout) findViewById(R.id.ll_search_firstPage);
        
        iv_back=(ImageView)findViewById(R.id.iv_back);
        ll_back = (LinearLayout) findViewById(R.id.ll_back);
        iv_search=(ImageView)findViewById(R.id.iv_search);
        ll_search = (LinearLayout) findViewById(R.id.ll_search);
        iv_more=(ImageView)findViewById(R.id.iv_more);
        ll_more = (LinearLayout) findViewById(R.id.ll_more);
        ll_cart=(LinearLayout)findViewById(R.id.ll_cart);
        ll_storetype = (LinearLayout) findViewById(R.id.ll_storetype);
        ll_searchStore = (LinearLayout) findViewById(R.id.ll_searchStore);
        ll_type = (LinearLayout) findViewById(R.id.ll_type);
        
        
        // Every bar view shares barClickListener, which dispatches on the view id.
        ll_searchStore.setOnClickListener(barClickListener);
		ll_type.setOnClickListener(barClickListener);
        iv_scan.setOnClickListener(barClickListener);
        iv_cart.setOnClickListener(barClickListener);
        ll_cart.setOnClickListener(barClickListener);
        ll_search_firstPage.setOnClickListener(barClickListener);
        iv_back.setOnClickListener(barClickListener);
        ll_back.setOnClickListener(barClickListener);
        ll_search.setOnClickListener(barClickListener);
        iv_more.setOnClickListener(barClickListener);
        ll_more.setOnClickListener(barClickListener);
        
        // The cookie is set only on a fresh start and only if the caller did not pass
        // noCookie=true; on recreation from saved state it is skipped.
        Boolean noCookie=getIntent().getBooleanExtra("noCookie", false);
		if(savedInstanceState==null && !noCookie){
			setSessionCookie(url);
		}
		mLoginStatusView = findViewById(R.id.progress_bar);
		mLoginFormView = findViewById(R.id.web_view_linner);
		webview = (WebView) findViewById(R.id.webView1);
		WebSettings webSettings = webview.getSettings();
		// JavaScript must stay enabled because the title, store URLs and location all travel
		// through the "showLocation" bridge.
		webSettings.setJavaScriptEnabled(true);
		webSettings.setAllowFileAccess(true);
		webSettings.setBuiltInZoomControls(true);
		// Pages are always fetched from the network, and clearCache(true) below also empties the
		// disk cache.
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		webSettings.setBuiltInZoomControls(true);
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS); 
		
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true); 
		webSettings.setSavePassword(true);
		webSettings.setSaveFormData(true);
		webSettings.setJavaScriptEnabled(true);
		webSettings.setGeolocationEnabled(true);
		webSettings.setGeolocationDatabasePath(getDir("geolocation", Context.MODE_PRIVATE).getPath());
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		webSettings.setDomStorageEnabled(true);
		webSettings.setPluginState(WebSettings.PluginState.ON);
		webSettings.setDefaultTextEncodingName("utf-8");
		webSettings.setSupportZoom(true);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		webSettings.setAllowFileAccess(true);
		webview.setWebChromeClient(new WebChromeClient());
		 // The JavaScript URLs in onPageFinished call window.showLocation.*, so this name must
		 // match them.
		 webview.addJavascriptInterface(new JsHandler(), "showLocation");
		
		webview.loadUrl(url);
		webview.setWebViewClient(new webViewClient());
		webview.clearCache(true);
        }catch(Exception e){
        	Log.e("tag", "onCreate", e);
        	finish();
        }
    }

	@Override
	protected void onDestroy() {
		fromCaptureActivity=false;
		// Comparing with this keeps a newer instance's registration from being wiped when an older
		// one is destroyed.
		if(PayActivity.payListener1==this){
			PayActivity.payListener1=null;
		}
		if(PaypalActivity.payListener1==this){
			PaypalActivity.payListener1=null;
		}
		if(WXPayEntryActivity.payListener1==this){
			WXPayEntryActivity.payListener1=null;
		}
		// Stops the periodic updates started by getXY; without this the listener would keep
		// receiving fixes after the screen closes.
		if(locationListener!=null){
			locationManager.removeUpdates(locationListener);
			locationListener=null;
		}
		super.onDestroy();
	}
    
	@Override
	protected void onResume() {
		// csm is only created by setSessionCookie, so it is null when the cookie step was skipped.
		if(csm!=null)
		csm.sync();
		super.onResume();
	}

	@Override
	protected void onStop() {
		if(csm!=null)
		csm.stopSync();
		super.onStop();
	}

	/**
	 * Installs a custom action bar whose back control walks WebView history first and closes the
	 * activity only when there is none.
	 */
	public void setActionBar(){
		ActionBar actionBar=getActionBar();
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setCustomView(R.layout.actionbar_common);
		
		TextView title=(TextView) actionBar.getCustomView().findViewById(R.id.textView_title);
		title.setText(getString(R.string.system_info));
		LinearLayout back_actionBar = (LinearLayout) actionBar.getCustomView().findViewById(R.id.back_linner);
		back_actionBar.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				if(webview.canGoBack()){
					webview.goBack();
				}else{
					finish();
				}
			}
		});
		
		LinearLayout image_linner = (LinearLayout)actionBar.getCustomView().findViewById(R.id.imageView_linner);
		image_linner.setVisibility(View.GONE);
	}

	CookieManager cookieManager;
	CookieSyncManager csm;
	/**
	 * Creates the CookieSyncManager and installs a process-wide default java.net CookieHandler;
	 * the subclass's put only delegates to the parent, so cookies are stored with the standard
	 * in-memory handling.
	 */
	private void setCookieManager() {
		 CookieSyncManager.createInstance(this);
	     
	        class MyCookieManager extends java.net.CookieManager{  
	            @Override  
	            public void put(URI uri, Map<String, List<String>> responseHeaders) throws IOException { 
	            	
	                super.put(uri, responseHeaders);
	                
	            }
	        }
	        
	        MyCookieManager myCookieManager = new MyCookieManager();
	        java.net.CookieHandler.setDefault(myCookieManager);
	}

	/**
	 * Back first steps through WebView history and returns true to consume the key; with no
	 * history it finishes and returns false, so default handling also runs.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webview.canGoBack()) {
			webview.goBack();
			return true;
		} else if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return false;

	}
	
	/**
	 * Builds a PHPSESSID cookie for the endpoint's host and syncs it so the WebView sends it on
	 * its next request.
	 */
	private void setSessionCookie(String url) throws InterruptedException{
		 setCookieManager();
	        CookieManager.getInstance().setAcceptCookie(true);
	        String s = "PHPSESSID="+session.getUserDetails().get("SessionId");

			String tempDomain = endpoint.substring(endpoint.indexOf("://")+3);
			tempDomain=tempDomain.split("/")[0];
	        String cookieString = "PHPSESSID="+session.getUserDetails().get("SessionId")+";domain="+tempDomain+";path=/;appscope=3";  
	        csm = CookieSyncManager.createInstance(this);
	        CookieManager cookmg =  CookieManager.getInstance();
	        cookmg.setCookie(endpoint,cookieString);  
		    csm.sync();
	}
	
	
	/**
	 * Central loader used by the bar buttons, the "newView" path and jobDone; blank or null URLs
	 * are ignored.
	 */
	public void handleUrl(WebView view, String url,String sessionId) throws InterruptedException, UnsupportedEncodingException{
		if (url != null && url.trim().length() > 0) {
			
			// The first valid session id sets the cookie before the load; later calls skip this
			// even if the id changes.
			if(isSetSessionCookie==false){
			if (sessionId!=null && !sessionId.equals("PHPSESSID=null")&&sessionId.trim().length() > 0) {
				setSessionCookie(url);
				isSetSessionCookie=true;
			}
			}

			String unicodeStr = url;
			// Only the decoded form is tested, so an encoded login path is also caught; the
			// original, undecoded URL is what gets loaded.
			unicodeStr = java.net.URLDecoder.decode(unicodeStr, "UTF-8");
			if (!unicodeStr
					.contains("/site/public/?page=login")) {
				
				// The login page is never loaded here; any other URL replaces the current page.
				view.loadUrl(url);
				isFirstLoad=false;
			}
		}
	}
	
	

	/**
	 * Parsed title bar settings: type selects the bar layout, hmAction holds the other key=value
	 * pairs and alIco the icon names.
	 */
	static class BarInfo{
        public String type;
        public HashMap<String,String> hmAction=new HashMap<String, String>();
        public ArrayList<String> alIco=new ArrayList<String>();
	}

	// Reads the bar settings encoded between "beginappi&" and "&endappi" as key=value pairs
	private void getBarInfoFromUrl(String url,Boolean handleUrl){
		// Decoding first lets encoded markers such as "beginappi%26" match; if decoding fails the
		// raw URL is parsed.
		try {
			url = java.net.URLDecoder.decode(url, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// With no markers and no home match, type stays null and the maps stay empty, which
		// handleBarInfo treats like a channel page.
		barInfo=new BarInfo();
		int begin=0;
		int end=0;
		// Matches home URLs such as ".../estores/mall", ".../estores/mall/index.html?a=1" or
		// ".../estores/mall/#top".
		String regularStr= ".*/estores/mall/?(/index\\.html)?(\\?.*)?(#.*)?$";
		if(url.matches(regularStr)){
			barInfo.type="home";
		}else if(url.contains("beginappi&")){
			begin=url.indexOf("beginappi&")+"beginappi&".length();
			end=url.indexOf("&endappi");
			// A missing "&endappi" gives end = -1, so parsing stops here and, on this path,
			// handleBarInfo is not called either.
			if(end<begin) {
				return;
			}
			// Example: "p?beginappi&navbar=goods&ico=a-b&endappi" gives "navbar=goods&ico=a-b",
			// then hmAction {navbar=goods}, alIco [a, b] and type "goods".
			String apiStr=url.substring(begin, end);
			ArrayList<String> alLevel1=new ArrayList<String>();
			if(apiStr.contains("&")){
				String[] szLevel1=apiStr.split("&");
				for(String strLevel1:szLevel1) {
					alLevel1.add(strLevel1);
				}
			}else{
				alLevel1.add(apiStr);
			}
			
			for(String s:alLevel1) {
				// "key" alone becomes ["key", ""] and an empty segment becomes ["", ""]; with
				// "a=b=c" only "b" is kept as the value.
				String[] szLevel2=s.split("=");
				if(szLevel2.length<2) {
					szLevel2=new String[]{szLevel2.length>0?szLevel2[0]:"", ""};
				}
				if(szLevel2[0].equals("ico")) {
					String value=szLevel2[1];
					if(value!=null && value.trim().length()>0) {
						if(value.contains("-")) {
							String[] szIco=value.split("-");
							for(String str:szIco) {
								barInfo.alIco.add(str);
							}
						}else {
							barInfo.alIco.add(value);
						}
					}
				}else {
					// A repeated key keeps the value of its last occurrence.
					barInfo.hmAction.put(szLevel2[0], szLevel2[1]);
				}
			}
			
                // Pages with settings but no navbar key default to the "channel" layout.
                if(barInfo.hmAction.get("navbar")!=null){
                	barInfo.type=barInfo.hmAction.get("navbar");
                }else{
                	barInfo.type="channel";
                }
		}
		
		// Only shouldOverrideUrlLoading passes true; onPageFinished just refreshes barInfo without
		// redrawing the bar.
		if(handleUrl){
			
		handleBarInfo(webview);
		
		}

		
	}

	/**
	 * Called from the JavaScript bridge; returns JSON such as
	 * {"isSuccess":1,"locX":12.5,"locY":45.25}, where locX is latitude and locY is longitude.
	 */
	public String getXY(){
		isHasNet=AndroidMethod.isNetworkConnected(WebActivity.this);
		// The network provider is used only when it is enabled and a connection exists; otherwise
		// the passive provider's last fix is used.
		if(locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)&&isHasNet){
			// Removing the old listener before registering a new one keeps repeated calls from
			// stacking listeners.
			if(locationListener!=null){
				locationManager.removeUpdates(locationListener);
			}
			locationListener=new LocationListener() {
				
				@Override
				public void onStatusChanged(String provider, int status, Bundle extras) {
					
				}
				
				@Override
				public void onProviderEnabled(String provider) {
					
				}
				
				@Override
				public void onProviderDisabled(String provider) {
					
				}
				
				@Override
				public void onLocationChanged(Location location) {
					if(location!=null){
						locX=location.getLatitude();
						locY=location.getLongitude();
						isSuccess=1;
					}else{
						isSuccess=0;
					}
				}
			};
			
			// Updates arrive at most every 1000 ms with no minimum distance; the listener
			// refreshes the fields for later calls, while this call reports the last known fix
			// read just below.
			locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 1000, 0, 
					locationListener);
			Location location=locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			if(location!=null){
				locX=location.getLatitude();
				locY=location.getLongitude();
				isSuccess=1;
			}else{
				isSuccess=0;
			}
			
		}else if(locationManager.isProviderEnabled(LocationManager.PASSIVE_PROVIDER)){
			Location location=locationManager.getLastKnownLocation(LocationManager.PASSIVE_PROVIDER);
			if(location!=null){
				locX=location.getLatitude();
				locY=location.getLongitude();
			}
			// A passive fix still updates the coordinates but is reported as unsuccessful.
			isSuccess=0;
		}
		// If neither provider is enabled, the JSON repeats the previous fields, which start at 0
		// and 0.0.
		msgStr="{\"isSuccess\":"+isSuccess+""+",\"locX\":"+locX+",\"locY\":"+locY+"}";
		return msgStr;
	}
	
	View.OnClickListener barClickListener=new View.OnClickListener() {
		
		Intent intent;
		@Override
		public void onClick(View v) {
			// Any exception from a click handler is logged and ignored, so a failed load leaves
			// the current page shown.
			try{
			switch (v.getId()) {
			case R.id.iv_back:
				if (webview.canGoBack()) {
					webview.goBack();
				} else {
					finish();
				}
				
				break;
			case R.id.ll_back:
				if (webview.canGoBack()) {
					webview.goBack();
				} else {
					finish();
				}
				
				break;
			case R.id.ll_more:
				titlePopup.show(v);
				break;
			case R.id.iv_cart:
				
				gotoCart();
				break;
			case R.id.ll_search:
				
				// Both search views open the same page built from root_url.
				url_str=root_url+"estores/Home/Search";
				handleUrl(webview, url_str,sessionId);
				break;
			case R.id.ll_search_firstPage:
				
				url_str=root_url+"estores/Home/Search";
				handleUrl(webview, url_str,sessionId);
				break;
			case R.id.iv_scan:
				 intent = new Intent( );
				 startActivity(new Intent(WebActivity.this,CaptureActivity.class));
				break;
				// If the matching static URL has not been set yet, handleUrl gets null and does
				// nothing.
				case R.id.ll_searchStore:
					handleUrl(webview, storesCategoryUrl,sessionId);
					break;
				case R.id.ll_type:
					handleUrl(webview, storesSearchUrl,sessionId);
					break;
			default:
				break;
			}
			}catch(Exception e){
				Log.e("tag", "yichang");
			}
		}
		
		
		
	};
	
	/**
	 * Every managed view is first reset to a baseline (cart and divider shown, all else hidden),
	 * so controls from the previous page never linger; each type then turns on only its own views.
	 */
	public void handleBarInfo(WebView view){
		 if(barInfo!=null){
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
		         
		         
		         String action=barInfo.hmAction.get("action");
		         String docId=barInfo.hmAction.get("docId");
		         String msubject=barInfo.hmAction.get("msubject");
		         // A chat action opens ChatActivity before the bar is drawn, with msubject passed
		         // on as the message content.
		         if(action!=null && action.equals("chat") && docId!=null && docId.trim().length()>0) {
		        	 goChat(docId,msubject);
		         }
		         
		         if(barInfo.type!=null && barInfo.type.trim().length()>0){
		        	 
		        	 // The home layout shows the logo, search box and scanner and builds no popup.
		        	 if(barInfo.type.equals("home")){
				         iv_logo.setVisibility(View.VISIBLE);
				         iv_divide.setVisibility(View.GONE);
				         ll_search_firstPage.setVisibility(View.VISIBLE);
				         iv_scan.setVisibility(View.VISIBLE);
		        		 
		        	 }else if(barInfo.type.equals("channel")){
			        	 
		        		 // The last constructor argument selects a popup mode: 2 for channel and
		        		 // default pages, 3 goods, 4 stores, 5 search.
		        		 titlePopup = new WebViewWeiYingGouTitlePopup(this, LayoutParams.WRAP_CONTENT,
									LayoutParams.WRAP_CONTENT,2);
		        		 
			             titlePopup.webActivity=this;
			             
					         iv_back.setVisibility(View.VISIBLE);
					         tv_title.setVisibility(View.VISIBLE);
					         ll_search.setVisibility(View.VISIBLE);
					         ll_more.setVisibility(View.GONE);
				         
				         titlePopup.addAction(new ActionItem(this, getString(R.string.Home), R.drawable.xiala_down));
		     			 titlePopup.addAction(new ActionItem(this, getString(R.string.MSG), R.drawable.xiala_down));
		     			 titlePopup.addAction(new ActionItem(this, getString(R.string.Shopping_cart), R.drawable.xiala_down));
		        	 
					 }else if(barInfo.type.equals("goods")){
						 
						 titlePopup = new WebViewWeiYingGouTitlePopup(this, LayoutParams.WRAP_CONTENT,
									LayoutParams.WRAP_CONTENT,3);
		        		 
			             titlePopup.webActivity=this;
					         iv_back.setVisibility(View.VISIBLE);
					         tv_title.setVisibility(View.VISIBLE);
					         ll_more.setVisibility(View.GONE);
				         
					         titlePopup.addAction(new ActionItem(this, getString(R.string.Home), R.drawable.xiala_down));
				     		titlePopup.addAction(new ActionItem(this, getString(R.string.MSG), R.drawable.xiala_down));
			     			titlePopup.addAction(new ActionItem(this, getString(R.string.Sharing), R.drawable.xiala_down));
			     			titlePopup.addAction(new ActionItem(this, getString(R.string.Shopping_cart), R.drawable.xiala_down));
					         
					}else if(barInfo.type.equals("stores")){
						 titlePopup = new WebViewWeiYingGouTitlePopup(this, LayoutParams.WRAP_CONTENT,
									LayoutParams.WRAP_CONTENT,4);
		        		 
			             titlePopup.webActivity=this;
					         iv_back.setVisibility(View.VISIBLE);
					         tv_title.setVisibility(View.VISIBLE);
					         ll_storetype.setVisibility(View.VISIBLE);
					         ll_more.setVisibility(View.GONE);
				         
					         titlePopup.addAction(new ActionItem(this, getString(R.string.customer_service), R.drawable.xiala_down));
				     			titlePopup.addAction(new ActionItem(this, getString(R.string.search_in_store), R.drawable.xiala_down));
			     			titlePopup.addAction(new ActionItem(this, getString(R.string.refresh), R.drawable.xiala_down));
					}else if(barInfo.type.equals("search")){
						// Search pages get a popup with the same three actions as channel pages,
						// but no search button.
						showMore();
				 }else{
			        	 
			        	 titlePopup = new WebViewWeiYingGouTitlePopup(this, LayoutParams.WRAP_CONTENT,
									LayoutParams.WRAP_CONTENT,2);
		        		 
			             titlePopup.webActivity=this;
			             
					         iv_back.setVisibility(View.VISIBLE);
					         tv_title.setVisibility(View.VISIBLE);
					         ll_search.setVisibility(View.VISIBLE);
					         ll_more.setVisibility(View.GONE);
				         
				         titlePopup.addAction(new ActionItem(this, getString(R.string.Home), R.drawable.xiala_down));
		     			 titlePopup.addAction(new ActionItem(this, getString(R.string.MSG), R.drawable.xiala_down));
		     			 titlePopup.addAction(new ActionItem(this, getString(R.string.Shopping_cart), R.drawable.xiala_down));
				 }
		         }else{
		        	 
		             // A URL without a type (no bar settings at all) gets the same layout as
		             // "channel".
		             titlePopup = new WebViewWeiYingGouTitlePopup(this, LayoutParams.WRAP_CONTENT,
								LayoutParams.WRAP_CONTENT,2);
	        		 
		             titlePopup.webActivity=this;
		             
				         iv_back.setVisibility(View.VISIBLE);
				         tv_title.setVisibility(View.VISIBLE);
				         ll_search.setVisibility(View.VISIBLE);
				         ll_more.setVisibility(View.GONE);
			         
			         titlePopup.addAction(new ActionItem(this, getString(R.string.Home), R.drawable.xiala_down));
	     			 titlePopup.addAction(new ActionItem(this, getString(R.string.MSG), R.drawable.xiala_down));
	     			 titlePopup.addAction(new ActionItem(this, getString(R.string.Shopping_cart), R.drawable.xiala_down));
		         }
		 }
	}


    private void showMore(){
		titlePopup = new WebViewWeiYingGouTitlePopup(this, LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT,5);
		 
        titlePopup.webActivity=this;
        
	         iv_back.setVisibility(View.VISIBLE);
	         tv_title.setVisibility(View.VISIBLE);
	         ll_more.setVisibility(View.GONE);
        
        titlePopup.addAction(new ActionItem(this, getString(R.string.Home), R.drawable.xiala_down));
			 titlePopup.addAction(new ActionItem(this, getString(R.string.MSG), R.drawable.xiala_down));
			 titlePopup.addAction(new ActionItem(this,getString(R.string.Shopping_cart), R.drawable.xiala_down));
   	 
	}

    /**
     * Opens customer-service chat with docId as the recipient; CLEAR_TOP reuses an existing
     * ChatActivity in the stack.
     */
    private void goChat(String docId,String msubject){
    	String headIcon=session.getUserDetails().get("ICON");
    	String id_user=session.getUserDetails().get("IdUser");
    	Intent intent=new Intent();
    	intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
    	intent.setClass(this, ChatActivity.class);
    	intent.putExtra("to", docId);
    	intent.putExtra("icon", headIcon);
    	intent.putExtra("actionbar_name", getString(R.string.customer_service));
    	intent.putExtra("appid", "7");
    	intent.putExtra("userid", id_user);
    	intent.putExtra("flag", "2");
    	intent.putExtra("htmlContent", msubject);
    	intent.putExtra("fromweiyinggou", "fromweiyinggou");
    	startActivity(intent);
    }
    
    /**
     * Opens the cart list in CartListWebActivity, built from root_url, and marks the caller as
     * "WeiYingGouFragment".
     */
    public void gotoCart() throws Exception{
    	url_str=root_url+"estores/Home/Cart/Cartlist.html";
		Intent intent=new Intent(this,CartListWebActivity.class);
 		intent.putExtra("url", url_str);
 		intent.putExtra("activityName", "WeiYingGouFragment");
 		startActivity(intent);
    }

	private class webViewClient extends WebViewClient{

		
		/**
		 * Example: "sms:123?body=hi" gives number "123" and body "hi"; without "?body=" the
		 * substring call throws, the catch logs it and the URL falls through to the default
		 * handling.
		 */
		public boolean shouldOverrideUrlLoading(WebView view,
				String url) {
			try{
			
			if(url!=null && url.startsWith("sms:")) {
				
				Intent intent=new Intent();
		        intent.setAction(Intent.ACTION_SENDTO);
		        String prefix="sms:";
		        String suffix="?body=";
		        int begin=url.indexOf(prefix)+prefix.length();
		        int end=url.indexOf(suffix);
		        String tele=url.substring(begin, end);
		        String msg=url.substring(end+suffix.length());
		        intent.setData(Uri.parse("smsto:"+tele));
		        intent.putExtra("sms_body", msg);
		        activity.startActivity(intent);
		        return true;
			}else if(url!=null && url.startsWith("mailto:")) {
				Intent intent=new Intent();
		        intent.setAction(Intent.ACTION_SENDTO);
		        String prefix="mailto:";
		        String suffix="?body=";
		        int begin=url.indexOf(prefix)+prefix.length();
		        int end=url.indexOf(suffix);
		        String to=url.substring(begin, end);
		        String msg=url.substring(end+suffix.length());
		        intent.setData(Uri.parse("mailto:"+to));
		        intent.putExtra(Intent.EXTRA_TEXT, msg);
		        activity.startActivity(intent);
		        return true;
			}
			
			// The view stays disabled until onPageFinished enables it again, blocking taps while
			// the new page loads.
			view.setEnabled(false);
			getBarInfoFromUrl(url, true);
			// "newView" links open in CartListWebActivity; ordertype=2 is recorded in CommonField
			// so jobDone can later switch to the voucher page.
			if("newView".equals(barInfo.hmAction.get("action"))){
				String ordertype=barInfo.hmAction.get("ordertype");
				if(ordertype!=null && ordertype.trim().length()>0 && ordertype.equals("2")) {
					CommonField.ordertype="2";
				}
				Intent intent=new Intent(WebActivity.this,CartListWebActivity.class);
				intent.putExtra("url", url);
				intent.putExtra("activityName", "WebActivity");
		        startActivity(intent);
		        
		        // This view returns to its initial URL, and returning true stops the WebView from
		        // loading the link itself.
		        url=preUrl;
				handleUrl(webview, url,sessionId);
				return true;
			}
		        
		} catch(Exception e ) {
			Log.e("tag", "shouldOverrideUrlLoading", e);
		}
			
			// For every other URL the default result lets the WebView load the page itself.
			return super.shouldOverrideUrlLoading(view, url);

		}
		
		/**
		 * Posts what=4, which myHandler turns into a PayActivity launch; checked2 does the same
		 * with what=5 for PaypalActivity.
		 */
		public void checked() {
			if (goodsSumPrice != null && goodsOrderNum != null&&subject!=null) {
				
				Message msg = new Message();
				msg.what = 4;
				myHandler.sendMessage(msg);
			}

		}
		public void checked2() {
			if (goodsSumPrice != null && goodsOrderNum != null&&subject!=null) {
				
				Message msg = new Message();
				msg.what = 5;
				myHandler.sendMessage(msg);
			}

		}
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			// The title shows a loading placeholder until the page reports document.title through
			// changeTitle.
			waitDialog.startProgressDialog(getString(R.string.loading_now));
			tv_title.setText(getString(R.string.loading));
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			
             overrideUrlSwitch=0;
             view.setEnabled(true);
             // Runs in the page so that the bridge's changeTitle receives document.title.
             String javascript="javascript:window.showLocation.changeTitle(document.title);";
             view.loadUrl(javascript);
             
             // false refreshes barInfo for the finished URL without rebuilding the bar.
             getBarInfoFromUrl(url, false);
             currentUrl=url;
             // Only stores pages are asked for the two URLs held in the form named appiUrl; the
             // bridge converts them into static fields.
             if(barInfo!=null && barInfo.type!=null && barInfo.type.equals("stores")){
            	 javascript="javascript:window.showLocation.getStoresCategory(document.appiUrl.urlStoresCategory.value);";
            	 view.loadUrl(javascript);
            	 
            	 javascript="javascript:window.showLocation.getStoresSearch(document.appiUrl.urlStoresSearch.value);";
            	 view.loadUrl(javascript);
            	 
             }
             
             waitDialog.stopProgressDialog();
			super.onPageFinished(view, url);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
				String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			// Closes the wait dialog on errors, since onPageFinished may not be the only callback
			// after a failed load.
			waitDialog.stopProgressDialog();
		}

	}


	/**
	 * The WebView calls these methods on its own background thread, so they store values and post
	 * to myHandler instead of touching views directly.
	 */
	final class JsHandler {
		
		@JavascriptInterface
		public String getLocation(){
			
			return getXY();
			
		}
		
		@JavascriptInterface
		public void changeTitle(final String html) {


			try{
			Log.d("HTML", html);
			// The field is set before the message is posted so that myHandler reads the new title.
			title=html;
			Message msg = new Message();
			msg.what = 1;
			myHandler.sendMessage(msg);
			}catch(Exception e){
				String errorStr=e.getMessage();
			}
			Log.e("HTML", html);
		 }
		
		@JavascriptInterface
		public void getStoresCategory(final String html){
			try{
				Log.d("HTML", html);
				int begin=html.indexOf("/bjmovie01/")+"/bjmovie01/".length();
				tempUrl=html.substring(begin);
				tempUrl=root_url+tempUrl;
				storesCategoryUrl=tempUrl;
				Message msg = new Message();
				msg.what = 2;
				myHandler.sendMessage(msg);
				}catch(Exception e){
					String errorStr=e.getMessage();
				}
		}
		
		@JavascriptInterface
		public void getStoresSearch(final String html){
			try{
				Log.d("HTML", html);
				int begin=html.indexOf("/bjmovie01/")+"/bjmovie01/".length();
				tempUrl=html.substring(begin);
				tempUrl=root_url+tempUrl;
				storesSearchUrl=tempUrl;
				Message msg = new Message();
				msg.what = 3;
				myHandler.sendMessage(msg);
				}catch(Exception e){
					String errorStr=e.getMessage();
				}
		}

		/**
		 * This value and getGoodsOrderNum's are read later by checked, checked2 and the payment
		 * intents.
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
	 * Created with the activity on the main thread, so its messages run on the UI thread: 1
	 * updates the title, 4 opens PayActivity and 5 opens PaypalActivity, each with the order
	 * number, total, subject and "webActivity" as judge.
	 */
	Handler myHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 1:

				tv_title.setText(title);
				tv_title.setTextColor(Color.BLACK);
				break;
			case 4:

				Intent intent = new Intent(WebActivity.this,PayActivity.class);
				intent.setClass(WebActivity.this, PayActivity.class);
				intent.putExtra("goodsOrderNum", goodsOrderNum);
				intent.putExtra("goodsSumPrice", goodsSumPrice);
				intent.putExtra("subject", subject);
				intent.putExtra("judge", "webActivity");
				
				startActivity(intent);
				break;
			case 5:
				Intent intent2 = new Intent(WebActivity.this,PaypalActivity.class);
				intent2.setClass(WebActivity.this, PaypalActivity.class);
				intent2.putExtra("goodsOrderNum", goodsOrderNum);
				intent2.putExtra("goodsSumPrice", goodsSumPrice);
				intent2.putExtra("subject", subject);
				intent2.putExtra("judge", "webActivity");
				startActivity(intent2);
				break;
			default:
				break;
			}

		}
	};

	@Override
	public void jobDone() {
		try {
			if(CommonField.ordertype.equals("2")){
				requestDomain = AndroidMethod.requestDomain;
				requestDomain = requestDomain.replace("/site/public","");
				url =  requestDomain+"/estores/Voucher";	
				CommonField.ordertype="";
			}
			// Otherwise it reloads url, either the intent URL or the voucher URL set by an earlier
			// call; any exception is swallowed.
			handleUrl(webview, url, sessionId);
			
		} catch (Exception e) {
			e.getMessage();
		}
		
	}

	/**
	 * The other DoneListener callbacks are empty, so only the no-argument jobDone affects this
	 * screen.
	 */
	@Override
	public void jobDone(Object object) {
		
	}

	@Override
	public void jobDone(int postion, String type, String from) {
		
	}

}
