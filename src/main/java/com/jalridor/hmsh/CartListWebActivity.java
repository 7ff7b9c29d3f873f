/*
 * Hosts shop web pages in a WebView and surrounds them with a native toolbar and native payment,
 * address and chat screens. URLs reaching the WebView client are parsed by getBarInfoFromUrl for a
 * beginappi…endappi block. The resulting BarInfo drives handleBarInfo, which rebuilds the toolbar,
 * and shouldOverrideUrlLoading, which routes pay, address and chat actions to other activities.
 * handleUrl is the common loader: it writes the session cookie for the endpoint host, sends login
 * pages to LoginActivity and appends the session id to mall home URLs. Page JavaScript calls
 * arrive on JsHandler and reach the views through myHandler messages, while barInfo, url_str and
 * the payment strings are shared state overwritten by later navigations.
 */
package com.jalridor.hmsh;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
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
import com.jalridor.hmsh.common.AndroidMethod;
import com.jalridor.hmsh.common.CommonField;
import com.jalridor.hmsh.common.WaitDialog;
import com.jalridor.hmsh.fragment.WebViewWeiYingGouTitlePopup;
import com.jalridor.hmsh.inter_face.DoneListener;
import com.jalridor.hmsh.myaddress.MyCityActivity2;
import com.jalridor.hmsh.register.ActionItem;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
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
 * Implements View.OnClickListener for the no-network panel, and DoneListener so that a finished
 * job can load the order list.
 */
@SuppressLint({ "SetJavaScriptEnabled", "InlinedApi" })
public class CartListWebActivity extends Activity implements View.OnClickListener,DoneListener
{
  // Set to this instance at the start of onCreate; inner classes and helpers use it as the
  // Context.
  Activity activity;
  private ImageView iv_back;private ImageView iv_search;
  private LinearLayout ll_search;private LinearLayout ll_more;
  public static final int CHANGETITLE=1;
  private TextView tv_title;
  private LinearLayout ll_webview;private LinearLayout ll_noweb;
  private ImageView iv_noweb;public String title;
  // Static so that JSChange, which has no activity reference, can reach the page; it holds the
  // WebView assigned by the latest onCreate.
  public static WebView video_webview;
  private ImageView iv_more;private WebViewWeiYingGouTitlePopup titlePopup;
  private ImageView iv_logo;
  private ImageView iv_divide;
  // video_view is the container that receives a page's custom view, such as full-screen video;
  // xCustomView and its callback hold the one being shown.
  private FrameLayout video_view;private View xCustomView;
  private WebChromeClient.CustomViewCallback xCustomViewCallback;
  private xWebChromeClient xwebchromeclient;
  private LinearLayout ll_type;
  private LinearLayout ll_search_firstPage;
  private ImageView iv_scan;
  private TextView tv_temp;
  private WaitDialog waitDialog;
  // Replaced on every parse of a URL, so it describes the most recently parsed URL, which may not
  // be the page on screen.
  private BarInfo barInfo;
  private LinearLayout ll_cart;
  private String url_str;
  private String geoloc_id;
  private String geoloc_uuid;
  private LinearLayout ll_storetype;
  private LinearLayout ll_searchStore;
  // Set true once handleUrl or LoadWebViewTask has written the session cookie; startToLogin clears
  // it before login.
  private Boolean isSetSessionCookie=false;
  CookieManager cookieManager;
  CookieSyncManager csm;
  // endpoint, root_url and sessionId are filled from SessionManager by initRestService.
  private String endpoint;
  private String root_url;
  private String sessionId;
  private SessionManager session;
  public Boolean islandport=true;
  // Filled by JsHandler on stores pages and read by the store buttons of barClickListener.
  private String storesSearchUrl;
  private String storesCategoryUrl;
  private String tempUrl;
  // oldUrl is the last URL whose load began; the no-network panel retries it.
  private String oldUrl;
  private Boolean isFirstLoad=true;
  // Cleared by the network broadcast; while false, onPageStarted shows no progress dialog.
  private Boolean hasNet=true;
  private String preUrl="";
  PayReq req;
  // Message codes read by myHandler: IN_ILIPAY_PAGE opens PayActivity and IN_PAYPAL_PAGE opens
  // PaypalActivity.
  public static final int IN_ILIPAY_PAGE = 4;

  final IWXAPI msgApi = WXAPIFactory.createWXAPI(this, null);
  public static final int IN_PAYPAL_PAGE=5;

  // subject, goodsSumPrice and goodsOrderNum come from the action parameters of a payment URL or
  // from the page through JsHandler; checked and checked2 act only when all three are non-null.
  private String subject;

  private String goodsSumPrice;

  private String goodsOrderNum;
  
  
    private String requestDomain;

  private Boolean flag;
  private String activityName;
  // Codes posted by JsHandler after it stores a store URL.
  public static final int STORECATEGORY=2;
  public static final int STORESSEARCH = 3;
  // Reset to 0 at the end of every page load in onPageFinished.
  int overrideUrlSwitch=0;
  // Reads the url and activityName extras, loads the session, writes the session cookie, wires the
  // toolbar and loads url. initRestService must run before setSessionCookie, because the cookie's
  // domain and session id come from the endpoint and session it loads. Any exception during setup
  // is swallowed, so a failure can leave the screen partly wired.
  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    requestWindowFeature(Window.FEATURE_NO_TITLE);
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_cart_list_web);
    activity= this;
    req = new PayReq();
    sb = new StringBuffer();
    msgApi.registerApp("YOUR_WECHAT_APP_ID");
    // 获得上一个activity传入当前activity的数据
    Intent intent=getIntent();
    url_str=intent.getStringExtra("url");
    activityName=intent.getStringExtra("activityName");
    try
    {
      initRestService();
      activity.getWindow().addFlags(android.view.WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
      // The cookie is skipped when restoring from saved state or when the caller passes
      // noCookie=true.
      Boolean noCookie=activity.getIntent().getBooleanExtra("noCookie",false);
      if(savedInstanceState==null&&noCookie==false)
      {
        setSessionCookie(url_str);
      }
      waitDialog=new WaitDialog(activity);
      // no web 控件的设置
      ll_noweb=(LinearLayout)findViewById(R.id.ll_noweb);
      iv_noweb=(ImageView)findViewById(R.id.iv_noweb);
      ll_noweb.setOnClickListener(this);
      // 页头的初始化
      ll_webview=(LinearLayout)findViewById(R.id.ll_webview);
      iv_logo=(ImageView)findViewById(R.id.iv_logo);
      // Logo, scan, search and more start hidden; handleBarInfo shows the ones the first parsed
      // URL calls for.
      iv_logo.setVisibility(View.INVISIBLE);
      iv_divide=(ImageView)findViewById(R.id.iv_divide);
      tv_title=(TextView)findViewById(R.id.tv_title);
      iv_scan=(ImageView)findViewById(R.id.iv_scan);
      iv_scan.setVisibility(View.INVISIBLE);
      ll_search_firstPage=(LinearLayout)findViewById(R.id.ll_search_firstPage);
      ll_search_firstPage.setVisibility(View.INVISIBLE);
      iv_back=(ImageView)findViewById(R.id.iv_back);
      iv_search=(ImageView)findViewById(R.id.iv_search);
      ll_search=(LinearLayout)findViewById(R.id.ll_search);
      ll_search.setVisibility(View.INVISIBLE);
      ll_more=(LinearLayout)findViewById(R.id.ll_more);
      ll_more.setVisibility(View.INVISIBLE);
      ll_cart=(LinearLayout)findViewById(R.id.ll_cart);ll_cart.setVisibility(View.GONE);
      iv_more=(ImageView)findViewById(R.id.iv_more);
      ll_storetype=(LinearLayout)findViewById(R.id.ll_storetype);
      ll_searchStore=(LinearLayout)findViewById(R.id.ll_searchStore);
      ll_type=(LinearLayout)findViewById(R.id.ll_type);
      // The toolbar buttons share barClickListener; only the no-network panel uses this activity's
      // onClick.
      ll_searchStore.setOnClickListener(barClickListener);
      ll_type.setOnClickListener(barClickListener);
      iv_scan.setOnClickListener(barClickListener);
      ll_search_firstPage.setOnClickListener(barClickListener);
      iv_back.setOnClickListener(barClickListener);
      iv_more.setOnClickListener(barClickListener);
      tv_temp=(TextView)findViewById(R.id.tv_temp);
      tv_temp.setVisibility(View.GONE);
      
      
      // 网页的初始化
      video_webview=(WebView)findViewById(R.id.video_webview);
      video_view=(FrameLayout)findViewById(R.id.video_view);
      // Settings and the JavaScript bridge are installed before loadUrl, so the first page can
      // already call window.local_obj.
      setWebViewSettings();
      video_webview.addJavascriptInterface(new JsHandler(),"local_obj");
      xwebchromeclient=new xWebChromeClient();
      video_webview.loadUrl(url_str);
      video_webview.setWebViewClient(new HelloWebViewClient());
      video_webview.setWebChromeClient(xwebchromeclient);
      // With true, clearCache also removes the WebView's disk cache files.
      video_webview.clearCache(true);
    }
    catch(Exception e)
    {
      e.getMessage();
    }
  }

  // Search buttons load root_url plus estores/Home/Search through handleUrl, so the session cookie
  // is written before loading. Back steps through WebView history and finishes the activity when
  // there is none. All exceptions, including those handleUrl declares, are swallowed here.
  View.OnClickListener barClickListener =new View.OnClickListener()
  {
    private Intent intent;
    @Override
    public void onClick(View v)
    {
      try
      {
        switch(v.getId())
        {
          case R.id.ll_search:
          {
            url_str=root_url+"estores/Home/Search";
            handleUrl(video_webview, url_str, sessionId);
          }break;
          case R.id.ll_more:
          {
            titlePopup.show(v);
          }break;
          case R.id.iv_back:
          {
            if(video_webview.canGoBack())
            {
              video_webview.goBack();
            }
            else
            {
              activity.finish();
            }
          }break;
          case R.id.ll_search_firstPage:
          {
            url_str=root_url+"estores/Home/Search";
            handleUrl(video_webview, url_str, sessionId);
          }break;
          case R.id.ll_searchStore:
          {
            // 浏览店铺
            handleUrl(video_webview, storesCategoryUrl, sessionId);
          }break;
          case R.id.ll_type:
          {
            handleUrl(video_webview, storesSearchUrl, sessionId);
          }break;
          case R.id.iv_scan:
          {
           intent= new Intent();
            startActivity(new Intent(activity, CaptureActivity.class));
          }break;
          default:
        }
      }
      catch(Exception e)
      {
       
      }
    }
  };
  // Turns on JavaScript, DOM storage, zoom and geolocation, fits the page to the screen width and
  // disables the HTTP cache so that every load goes to the network. File access is switched off.
  public void setWebViewSettings()
  {
    WebSettings ws=video_webview.getSettings();
    
    ws.setBuiltInZoomControls(true);
    
    ws.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
    //使其适应屏幕大小
    ws.setUseWideViewPort(true);
    ws.setLoadWithOverviewMode(true);
    
    ws.setSavePassword(true);
    ws.setSaveFormData(true);
    ws.setJavaScriptEnabled(true);
    
    ws.setGeolocationEnabled(true);
    // The geolocation database lives in the app-private directory created by
    // getDir("geolocation").
    ws.setGeolocationDatabasePath(activity.getDir("geolocation", Context.MODE_PRIVATE).getPath());
    //不使用缓存
    ws.setCacheMode(WebSettings.LOAD_NO_CACHE);
    ws.setDomStorageEnabled(true);
    ws.setPluginState(WebSettings.PluginState.ON);
    ws.setDefaultTextEncodingName("utf-8");
    ws.setSupportZoom(true);
    ws.setJavaScriptCanOpenWindowsAutomatically(true);
    ws.setAllowFileAccess(false);
  }
  // Back with WebView history steps back and returns true; back without history finishes and
  // returns false. Any other key returns false without reaching super.onKeyDown.
  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event)
  {
    boolean superX=false;
    // 返回上一界面
    if ((keyCode==KeyEvent.KEYCODE_BACK) && video_webview.canGoBack())
    {
      video_webview.goBack();
      superX=true;
    }
    // 返回到app的主界面
    else if (keyCode==KeyEvent.KEYCODE_BACK)
    {
      activity.finish();
    }
    return superX;
  }
  // Reads Domain and SessionId from SessionManager and publishes the domain and this activity
  // through AndroidMethod's static fields, which jobDone later reads back.
  public void initRestService()
  {
    session=new SessionManager(activity.getApplicationContext());
    endpoint=session.getUserDetails().get("Domain");
    sessionId=session.getUserDetails().get("SessionId");
    AndroidMethod.requestDomain=endpoint;
    AndroidMethod.requestContext=activity;
    if(endpoint!=null)
    {
      root_url = endpoint.substring(0,endpoint.indexOf("/bjmovie01/")+"/bjmovie01/".length());
    }
  }

  // Runs on a worker thread started by shouldOverrideUrlLoading. It only posts a message, so
  // PayActivity is started on the thread that owns myHandler; nothing is sent while any payment
  // field is null.
  public void checked() 
  {
    if((goodsSumPrice != null)&& (goodsOrderNum != null)&& (subject != null))
    {
      flag=false;
      Message message = new Message();
      message.what = IN_ILIPAY_PAGE;
      myHandler.sendMessage(message);
    }
  }
  // Same gate as checked, but posts IN_PAYPAL_PAGE so that PaypalActivity opens.
  public void checked2() 
  {
    if((goodsSumPrice != null)&& (goodsOrderNum != null)&& (subject != null))
    {
      flag=false;
      Message message = new Message();
      message.what = IN_PAYPAL_PAGE;
      myHandler.sendMessage(message);
    }
  }
  // Created during construction on the main thread, so its messages run there; JsHandler and
  // worker threads go through it to change views or start activities. Both payment intents carry
  // the order number, total, subject and activityName under the key judge.
  @SuppressLint("HandlerLeak")
  Handler myHandler = new Handler() 
  {
    @Override
    public void handleMessage(Message msg) 
    {
      switch (msg.what) 
      {
      case CHANGETITLE:
      {
        tv_title.setText(title);
        tv_title.setTextColor(Color.BLACK);
      }break;
      case IN_ILIPAY_PAGE:
        {
          Intent intent=new Intent(activity,PayActivity.class);
          intent.setClass(activity,PayActivity.class);
          intent.putExtra("goodsOrderNum",goodsOrderNum);
          intent.putExtra("goodsSumPrice",goodsSumPrice);
          intent.putExtra("subject", subject);
          intent.putExtra("judge",activityName);
          activity.startActivity(intent);
        }
      break;
      case IN_PAYPAL_PAGE:
      {
        Intent intent=new Intent(activity,PaypalActivity.class);
        intent.setClass(activity,PaypalActivity.class);
        intent.putExtra("goodsOrderNum",goodsOrderNum);
        intent.putExtra("goodsSumPrice",goodsSumPrice);
        intent.putExtra("subject", subject);
        intent.putExtra("judge",activityName);
        activity.startActivity(intent);
      }
      break;
      }
      super.handleMessage(msg);
    }
  };
  private class HelloWebViewClient extends WebViewClient
  {
    /**
     * Parses the URL first, which also rebuilds the toolbar. A URL with no action parameter is
     * reloaded through handleUrl so the cookie is set, and true is returned. paytype alipay or
     * palpay with nonblank subject, total and ordersn starts a thread that posts the payment
     * message, and the URL is still loaded through handleUrl. paytype weipay opens WXPayActivity
     * without loading the URL. action=address opens MyCityActivity2. Everything else falls through
     * to super.
     */
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) 
    {
      try
      {
        // The view stays disabled until onPageFinished enables it again.
        view.setEnabled(false);
        getBarInfoFromUrl(url,true);
        if(barInfo.hmAction.get("action")!=null)
        {
          // 跳转到手机支付功能页面
          String action=barInfo.hmAction.get("paytype");
          // paramPass starts true and any blank field clears it; for a given paytype at most one
          // of the alipay and palpay blocks can assign it.
          Boolean paramPass=true;
          // 支付宝手机支付功能接口
          if((action!=null)&&(action.trim().length()>0))
          {
            if ((action.equals("alipay"))||(action.equals("chat")))
            {
              if (action.equals("alipay"))
              {
                subject=barInfo.hmAction.get("subject");
                if((subject==null)||(subject.trim().length()==0))
                {
                  paramPass=false;
                }
                goodsSumPrice=barInfo.hmAction.get("total");
                if((goodsSumPrice==null)||(goodsSumPrice.trim().length()==0))
                {
                  paramPass=false;
                }
                goodsOrderNum=barInfo.hmAction.get("ordersn");
                if((goodsOrderNum==null)||(goodsOrderNum.trim().length()==0))
                {
                  paramPass=false;
                }
                if (paramPass)
                {
                  // The thread only calls checked, which hands off to myHandler, so the page keeps
                  // loading meanwhile.
                  new Thread(new Runnable()
                  {
                    @Override
                    public void run() 
                    { 
                      checked();
                    }
                  }).start();
                }
              }
            }
            // 加载paypal支付的参数
            if ((action.equals("palpay"))||(action.equals("chat")))
            {
              if (action.equals("palpay"))
              {
                subject=barInfo.hmAction.get("subject");
                if((subject==null)||(subject.trim().length()==0))
                {
                  paramPass=false;
                }
                goodsSumPrice=barInfo.hmAction.get("total");
                if((goodsSumPrice==null)||(goodsSumPrice.trim().length()==0))
                {
                  paramPass=false;
                }
                goodsOrderNum=barInfo.hmAction.get("ordersn");
                if((goodsOrderNum==null)||(goodsOrderNum.trim().length()==0))
                {
                  paramPass=false;
                }
                if (paramPass)
                {
                  new Thread(new Runnable()
                  {
                    @Override
                    public void run() 
                    { 
                      checked2();
                    }
                  }).start();
                }
              }
            }
            // Any paytype other than weipay and chat is loaded through handleUrl here, after any
            // payment thread has started; chat matches neither inner branch and goes on to the
            // address check.
            if((!action.equals("weipay"))&&(!action.equals("chat")))
            {
              handleUrl(video_webview,url,sessionId);
              return true;
            }
            else
            {
              if(action.equals("weipay"))
              {
                subject=barInfo.hmAction.get("subject");
                goodsSumPrice=barInfo.hmAction.get("total");
                goodsOrderNum=barInfo.hmAction.get("ordersn");
                // CommonField's static fields receive the order number, price and activityName
                // before WXPayActivity starts.
                CommonField.tradeNo=goodsOrderNum;
                CommonField.price=goodsSumPrice;
                CommonField.wxPayFrom = activityName;
                Intent intent=new Intent (activity,WXPayActivity.class);
                intent.putExtra("subject",subject);
                intent.putExtra("goodsSumPrice",goodsSumPrice);
                intent.putExtra("goodsOrderNum",goodsOrderNum);
                startActivity(intent);
                return true;
              }
            }
          }
          // Reached when paytype is missing, blank or chat. Example:
          // ?beginappi&action=address&geoloc_id=3&endappi opens MyCityActivity2 with geoloc_id 3
          // and the fixed activityName CartListWebActivity.
          if (barInfo.hmAction.get("action").equals("address")){
        		
        		geoloc_id=barInfo.hmAction.get("geoloc_id");
        		geoloc_uuid=barInfo.hmAction.get("geoloc_uuid");
        		Intent intent = new Intent(activity,MyCityActivity2.class);
        		intent.putExtra("geoloc_id", geoloc_id);
        		intent.putExtra("geoloc_uuid", geoloc_uuid);
        		intent.putExtra("activityName","CartListWebActivity" );
        		startActivity(intent);
        		return true;
        	}
        }
        else
        {
           handleUrl(video_webview,url,sessionId);
           return true;
        }
      }catch(Exception e){
        // Any exception is swallowed and handling falls through to the default below.
        e.getMessage();
      }
          
       // 不使用Java层的重定向处理
       return super.shouldOverrideUrlLoading(view, url);
    }
    /**
     * Records the URL for the retry panel and shows a loading title, plus a progress dialog when
     * hasNet is true. The URL is parsed with handleUrl true, so the toolbar matches the new page
     * before it finishes.
     */
    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) 
    {
      oldUrl=url;
      tv_title.setText("加载中...");
      AndroidMethod.checkUrl(url,false);
      try
      {
        if(hasNet==true)
        {
          waitDialog.startProgressDialog(getString(R.string.loading_now));
        }
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
      view.setEnabled(false);
      getBarInfoFromUrl(url,true);
      super.onPageStarted(view, url, favicon);
    }
    
    /**
     * Asks the page for document.title through the local_obj bridge; the answer comes back through
     * JsHandler.changeTitle and myHandler. The URL is parsed again with handleUrl false, which
     * refreshes barInfo without rebuilding the toolbar. The dialog is stopped and the view enabled
     * only when waitDialog exists.
     */
    public void onPageFinished(WebView view, String url) 
    {
      overrideUrlSwitch=0;
      String jsStr="javascript:window.local_obj.changeTitle(document.title);";
      view.loadUrl(jsStr);
      getBarInfoFromUrl(url,false);
      if(barInfo!=null&&barInfo.type!=null&&barInfo.type.equals("stores"))
      {
        // On stores pages two values from the document.appiUrl form are sent back so that
        // JsHandler can compute the store URLs.
        jsStr="javascript:window.local_obj.getStoresCategory(document.appiUrl.urlStoresSearch.value);";
        view.loadUrl(jsStr);
        jsStr="javascript:window.local_obj.getStoresSearch(document.appiUrl.urlStoresCategory.value);";
        view.loadUrl(jsStr);
      }
      // 停止进度条的使用
      try
      {
        if(waitDialog!=null)
        {
          waitDialog.stopProgressDialog();
          view.setEnabled(true);
        }
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
      super.onPageFinished(view, url);
    }
  }
  // Methods exposed to page JavaScript as window.local_obj. WebView calls them off the main
  // thread, so the ones that change views post to myHandler instead.
  final class JsHandler 
  {
    @JavascriptInterface
    public void changeTitle(String x)
    {
     
      try
      {
        Log.d("HTML", x);
        // title is stored first, so that CHANGETITLE shows it when the handler runs.
        title=x;
        Message message = new Message();
        message.what = CHANGETITLE;
        myHandler.sendMessage(message);
      }
      catch(Exception e)
      {
        e.getMessage();
      }
    }
    @JavascriptInterface
    public void getStoresCategory(String x)
    {
      try
      {
        Log.d("HTML", x);
        tempUrl=x.substring(x.indexOf("/bjmovie01/")+"/bjmovie01/".length());
        tempUrl=root_url+tempUrl;
        storesCategoryUrl=tempUrl;
        Message message = new Message();
        message.what = STORECATEGORY;
        myHandler.sendMessage(message);
      }
      catch(Exception e)
      {
        
          e.getMessage();
       
         
      }
    }
    
     @JavascriptInterface
    public void getStoresSearch(String x)
    {
      try
      {
        Log.d("HTML", x);
        tempUrl=x.substring(x.indexOf("/bjmovie01/")+"/bjmovie01/".length());
        tempUrl=root_url+tempUrl;
        storesSearchUrl=tempUrl;
        Message message = new Message();
        message.what = STORESSEARCH;
        myHandler.sendMessage(message);
      }
      catch(Exception e)
      {
         e.getMessage();
      }
    }
    /**
     * Lets the page set the total and order number directly; these values feed the same null
     * checks as the URL parameters.
     */
    @JavascriptInterface
    public void getGoodsSumPrice(String goodPrice) 
    {
      goodsSumPrice=goodPrice;
    }
    @JavascriptInterface
    public void getGoodsOrderNum(String goodOrderNum) 
    {
      goodsOrderNum=goodOrderNum;
    }
  }
  // Runs the page's locationReload function on the static WebView; onCreate must have assigned
  // video_webview first.
  public static class JSChange
  {
    public void doJSChange()
    {
      String jsStr="javascript:locationReload()";
      video_webview.loadUrl(jsStr);
    }
  }
  // Resets cookie handling, waits four seconds off the main thread, then writes PHPSESSID for url
  // if no session cookie has been written yet and loads url. url must be assigned before execute,
  // because onPostExecute reads it.
  private class LoadWebViewTask extends AsyncTask<Void,Void,Void>
  {
    public String url;
    @Override
    protected void onPreExecute()
    {
      CookieSyncManager.createInstance(activity);
      setCookieManager();
      // 获得CookieManager对象
      cookieManager = CookieManager.getInstance();
      cookieManager.setAcceptCookie(true);
      String b="PHPSESSID="+session.getUserDetails().get("SessionId");
      String c="";
      if(endpoint!=null)
      {
        String[] sz = endpoint.substring(7).split("/");
        c=sz[0];
      }
      String cookieStr="PHPSESSID="+session.getUserDetails().get("SessionId")+";domain="+c+";path=/";
      AndroidMethod.clearCookies(activity, 0);
    }
    @Override
    protected Void doInBackground(Void... params)
    {
      try
      {
        Thread.currentThread();
        // doInBackground only sleeps; onPostExecute runs on the main thread after the pause.
        Thread.sleep(4000);
      }
      catch(Exception e)
      {
          
      }
      return null;
    }
  
    @Override
    protected void onPostExecute(Void result)
    {
      try
      {
        if(!isSetSessionCookie)
        {
          String cookieStr="PHPSESSID="+session.getUserDetails().get("SessionId")+";domain="+""+";path=/";
          cookieManager.setCookie(url, cookieStr);
          CookieSyncManager.getInstance().sync();
          cookieManager.setCookie(url, cookieStr);
          CookieSyncManager.getInstance().sync();
        }
        // The page loads whether or not the cookie was written; isSetSessionCookie and isFirstLoad
        // then record that this first load happened.
        video_webview.loadUrl(url);
        // 其它页面再次点击加载
        isSetSessionCookie=true;
        isFirstLoad=false;
      }
      catch(Exception e)
      {
       
      }
    }
  }
  // Chrome client that moves a page's full-screen custom view into video_view.
  public class xWebChromeClient extends WebChromeClient
  {
    private View xprogressvideo;
    private Bitmap xdefaltvideo;
    /**
     * Switches to landscape and hides the WebView first. If a custom view is already recorded, the
     * new one is dismissed at once through its callback; otherwise it is added to video_view and
     * remembered, and islandport becomes false.
     */
    @Override
    public void onShowCustomView(View view,CustomViewCallback callback)
    {
      activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
      video_webview.setVisibility(View.GONE);
      // if a view already exists then immediately terminate the new one
      if(xCustomView != null)
      {
        callback.onCustomViewHidden();
      }
      else
      {
        video_view.addView(view);
        xCustomView = view;
        xCustomViewCallback = callback;
        video_view.setVisibility(View.VISIBLE);
        islandport=false;
      }
    }
  }
  // True while a custom view is recorded in xCustomView.
  public boolean inCustomView()
  {
    return(xCustomView != null);
  }
  
  // Delegates to xwebchromeclient.onHideCustomView, which it inherits from WebChromeClient.
  public void hideCustomView()
  {
    xwebchromeclient.onHideCustomView();
  }
  // hmAction holds the key=value pairs from the beginappi block other than ico; alIco holds the
  // ico values split on '-'.
  static class BarInfo
  {
    // /estores/mall/?
    // /estores/mall/index.html?beginappi&navbar=home&endappi
    public String type;//界面类型：home、channel、goods、stores、search
    public HashMap<String,String> hmAction=new HashMap<String,String>();
    public ArrayList<String> alIco=new ArrayList<String>();
  }
  // Decodes the URL as UTF-8 and replaces barInfo. A mall home URL gives type home; otherwise the
  // text between beginappi& and &endappi (or the end) is split on & and =. Example:
  // .../goods.html?beginappi&navbar=goods&ico=a-b&action=chat&endappi gives hmAction navbar=goods
  // and action=chat, alIco [a, b], type goods; without navbar the type is channel. A URL matching
  // neither keeps type null. handleUrl true also rebuilds the toolbar.
  private void getBarInfoFromUrl(String url,Boolean handleUrl)
  {
    // 从URL中获取界面类型，默认为channel
    try
    {
      // A failed decode keeps the original string.
      url = URLDecoder.decode(url,"UTF-8");
    }
    catch(Exception e)
    {
    }
    barInfo=new BarInfo();
    // Matches .../estores/mall, .../estores/mall/ and .../estores/mall/index.html?x=1;
    // .../estores/mall/goods does not match.
    String regularStr=".*/estores/mall/?(/index\\.html)?(\\?.*)?(#.*)?$";
    if(url.matches(regularStr))
    {
      // 首页
      barInfo.type="home";
    }
    else if(url.contains("beginappi&"))
    {
      int beginIndex=url.indexOf("beginappi&")+"beginappi&".length();
      int endIndex=url.indexOf("&endappi",beginIndex);
      if(endIndex<0)
      {
        endIndex=url.length();
      }
      String apiStr=url.substring(beginIndex,endIndex);
      ArrayList<String> alLevel1=new ArrayList<String>();
      String[] szLevel1=null;
      if(apiStr.contains("&"))
      {
        szLevel1=apiStr.split("&");
        for (String strLevel1:szLevel1)
        {
          alLevel1.add(strLevel1);
        }
      }
      else
      {
        alLevel1.add(apiStr);
      }
      for (String s:alLevel1)
      {
        // A pair without '=' or with nothing after it splits into fewer than two parts and is
        // skipped; for a=b=c only b is kept as the value.
        String szLevel2[]=s.split("=");
        if(szLevel2.length<2)
        {
          continue;
        }
        if(szLevel2[0].equals("ico"))
        {
          String value=szLevel2[1];
          if(value!=null&&value.trim().length()>0)
          {
            if(value.contains("-"))
            {
              String[] szIco=value.split("-");
              for(String str:szIco)
              {
                barInfo.alIco.add(str);
              }
            }
            else
            {
              barInfo.alIco.add(value);
            }
          }
        }
        else
        {
          // A repeated key keeps its last value.
          barInfo.hmAction.put(szLevel2[0],szLevel2[1]);
        }
      }
      if(barInfo.hmAction.get("navbar")!=null)
      {
        barInfo.type=barInfo.hmAction.get("navbar");
      }
      else
      {
        barInfo.type="channel";
      }
    }
    if(handleUrl)
    {
      handleBarInfo(video_webview);
    }
  }
  // Takes everything after redirect= as the return address, e.g.
  // ...?page=login&redirect=/estores/x stores /estores/x in the session, then opens LoginActivity
  // with from=WeiYingGouFragment.
  public void startToLogin(String url)
  {
    isSetSessionCookie=false;
    String loginToUrl=url.substring(url.indexOf("redirect=")+"redirect=".length());
    session=new SessionManager(activity.getApplicationContext());
    session.setLoginToUrlToSession(loginToUrl);
    Intent intent=new Intent();
    intent.setClass(activity,LoginActivity.class);
    intent.putExtra("from", "WeiYingGouFragment");
    activity.startActivity(intent);
  }
  public void handleUrl(WebView view,String url,String sessionId) throws InterruptedException, UnsupportedEncodingException
  {
    if((url!=null)&&(url.trim().length()>0))
    {
      setSessionCookie(url);
      isSetSessionCookie=true;
    }
    String s=null;
    s = URLDecoder.decode(url,"UTF-8");
    if(s.contains("/site/public/?page=login"))
    {
      startToLogin(s);
    }
    else
    {
      // 首页的URL后加入sessionId
      String regularStr=".*/estores/mall/?(/index\\.html)?(\\?.*)?(#.*)?$";
      if(s.matches(regularStr)&&isEndpointUrl(s))
      {
        String sessionId1=session.getUserDetails().get("SessionId");
        // No id is appended when it is null, blank or the literal text PHPSESSID=null.
        if((sessionId1!=null)&&!sessionId1.equals("PHPSESSID=null")&&(sessionId1.trim().length()>0))
        {
          s=s+"?"+sessionId1;
        }
      }
      view.loadUrl(s);
    }
  }
  // Hides every optional toolbar item, then shows the set for barInfo.type. home shows logo,
  // search and scan and keeps the previous titlePopup; channel, search, stores and unknown or
  // missing types build a popup with three entries, and goods builds one with a fourth share
  // entry. stores shows the store-type bar instead of the title. A chat action with a nonblank
  // docId also opens chat.
  public void handleBarInfo(WebView view)
  {
    if(barInfo!=null)
    {
      iv_logo.setVisibility(View.GONE);
      tv_title.setVisibility(View.GONE);
      ll_search_firstPage.setVisibility(View.GONE);
      iv_scan.setVisibility(View.GONE);
      iv_back.setVisibility(View.GONE);
      ll_storetype.setVisibility(View.GONE);
      iv_divide.setVisibility(View.VISIBLE);
      String action=barInfo.hmAction.get("action");
      String docId=barInfo.hmAction.get("docId");
      String msubject=barInfo.hmAction.get("msubject");
      if(action!=null&&action.equals("chat")&&docId!=null&&docId.trim().length()>0)
      {
        goChat(docId,msubject);
      }
      if(barInfo.type!=null&&barInfo.type.trim().length()>0)
      {
        if(barInfo.type.equals("home"))
        {
          iv_logo.setVisibility(View.VISIBLE);
          iv_divide.setVisibility(View.GONE);
          ll_search_firstPage.setVisibility(View.VISIBLE);
          iv_scan.setVisibility(View.VISIBLE);
        }
        else if(barInfo.type.equals("channel"))
        {
          titlePopup=new WebViewWeiYingGouTitlePopup(activity,LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT,2);
          iv_back.setVisibility(View.VISIBLE);
          tv_title.setVisibility(View.VISIBLE);
          titlePopup.addAction(new ActionItem(activity,"首页",R.drawable.xiala_down));
          titlePopup.addAction(new ActionItem(activity,"信息",R.drawable.xiala_down));
          titlePopup.addAction(new ActionItem(activity,"购物车",R.drawable.xiala_down));
        }
        else if(barInfo.type.equals("goods"))
        {
          titlePopup = new WebViewWeiYingGouTitlePopup(activity,LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT,3);
          iv_back.setVisibility(View.VISIBLE);
          tv_title.setVisibility(View.VISIBLE);
          titlePopup.addAction(new ActionItem(activity,"首页",R.drawable.xiala_down));
          titlePopup.addAction(new ActionItem(activity,"信息",R.drawable.xiala_down));
          titlePopup.addAction(new ActionItem(activity,"分享",R.drawable.xiala_down));
          titlePopup.addAction(new ActionItem(activity,"购物车",R.drawable.xiala_down));
        }
        else if(barInfo.type.equals("stores"))
        {
          titlePopup = new WebViewWeiYingGouTitlePopup(activity,LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT,4);
          iv_back.setVisibility(View.VISIBLE);
          ll_storetype.setVisibility(View.VISIBLE);
          titlePopup.addAction(new ActionItem(activity,"首页",R.drawable.xiala_down));
          titlePopup.addAction(new ActionItem(activity,"信息",R.drawable.xiala_down));
          titlePopup.addAction(new ActionItem(activity,"购物车",R.drawable.xiala_down));
        }
        else if(barInfo.type.equals("search"))
        {
          titlePopup = new WebViewWeiYingGouTitlePopup(activity,LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT,5);
          iv_back.setVisibility(View.VISIBLE);
          tv_title.setVisibility(View.VISIBLE);
          titlePopup.addAction(new ActionItem(activity,"首页",R.drawable.xiala_down));
          titlePopup.addAction(new ActionItem(activity,"信息",R.drawable.xiala_down));
          titlePopup.addAction(new ActionItem(activity,"购物车",R.drawable.xiala_down));
        }
        else
        {
          titlePopup=new WebViewWeiYingGouTitlePopup(activity,LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT,2);
          iv_back.setVisibility(View.VISIBLE);
          tv_title.setVisibility(View.VISIBLE);
          titlePopup.addAction(new ActionItem(activity,"首页",R.drawable.xiala_down));
          titlePopup.addAction(new ActionItem(activity,"信息",R.drawable.xiala_down));
          titlePopup.addAction(new ActionItem(activity,"购物车",R.drawable.xiala_down));
        }
      }
      else
      {
        titlePopup=new WebViewWeiYingGouTitlePopup(activity,LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT,2);
        iv_back.setVisibility(View.VISIBLE);
        tv_title.setVisibility(View.VISIBLE);
        titlePopup.addAction(new ActionItem(activity,"首页",R.drawable.xiala_down));
        titlePopup.addAction(new ActionItem(activity,"信息",R.drawable.xiala_down));
        titlePopup.addAction(new ActionItem(activity,"购物车",R.drawable.xiala_down));
      }
    }
  }
  // Starts ChatActivity addressed to docId, with the user's ICON and IdUser from the session;
  // msubject is passed as htmlContent.
  private void goChat(String docId,String msubject)
  {
    // 跳转到Android聊天界面
    String headIcon=session.getUserDetails().get("ICON");
    String id_user=session.getUserDetails().get("IdUser");
    Intent intent= new Intent();
    // activity栈重构，否则再次进入activity时，直接跳转过来
    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
    intent.setClass(activity,ChatActivity.class);
    intent.putExtra("to",docId);
    intent.putExtra("icon",headIcon);
    intent.putExtra("actionbar_name","客服");
    intent.putExtra("appid","7");
    intent.putExtra("userid",id_user);
    intent.putExtra("flag","2");
    intent.putExtra("htmlContent",msubject);
    intent.putExtra("fromweiyinggou","fromweiyinggou");
    activity.startActivity(intent);
  }
  private void setSessionCookie(String url) throws InterruptedException
  {
    setCookieManager();
    CookieManager.getInstance().setAcceptCookie(true);
    String b="PHPSESSID="+session.getUserDetails().get("SessionId");
    // 添加cookies内容
    String c=endpoint;
    if(c!=null&&isEndpointUrl(url))
    {
      c=c.substring(c.indexOf("://")+3);
      c=c.split("/")[0];
      String cookieStr="PHPSESSID="+session.getUserDetails().get("SessionId")+";domain="+c+";path=/";
      csm=CookieSyncManager.createInstance(activity);  
      CookieManager cookmg= CookieManager.getInstance();  
      cookmg.setCookie(url,cookieStr);  
      csm.sync();
    }
  }
  // Compares hosts case-insensitively; returns false when either string is null or url has no
  // host, as with a javascript: URL.
  private boolean isEndpointUrl(String url)
  {
    if(endpoint==null||url==null)
    {
      return false;
    }
    String host=Uri.parse(url).getHost();
    String endpointHost=Uri.parse(endpoint).getHost();
    return host!=null&&host.equalsIgnoreCase(endpointHost);
  }
  // Installs a java.net.CookieManager subclass, whose put only delegates, as the process-wide
  // default CookieHandler. That handler serves java.net connections, while WebView cookies stay
  // with android.webkit.CookieManager.
  private void setCookieManager()
  {
      // 初始化
    CookieSyncManager.createInstance(this);
    class MyCookieManager extends java.net.CookieManager
    {
      @Override
      public void put(URI uri,Map<String,List<String>> responseHeaders) throws IOException
      {
        super.put(uri,responseHeaders);
      }
     } 
    MyCookieManager myM=new MyCookieManager();
    CookieHandler.setDefault(myM);
  }
  // Re-reads the session, rebuilds endpoint and root_url through initRestService and loads the
  // stored firstPageUrl through handleUrl, which writes the new cookie. Failures are swallowed.
  public void handleFromLogin()
  {
    try
    {
      sessionId="PHPSESSID="+session.getUserDetails().get("SessionId");
      String url=session.getUserDetails().get("firstPageUrl");
      initRestService();
      handleUrl(video_webview,url,sessionId);
    }
    catch(Exception e)
    {
      
    }
  }

  StringBuffer sb;
  Map<String, String> resultunifiedorder;

  // Loads root_url plus estores/Home/Cart/Cartlist.html through handleUrl, so root_url must
  // already be set.
  public void gotoCart() throws Exception
  {
      url_str=root_url+"estores/Home/Cart/Cartlist.html";
      handleUrl(video_webview,url_str,sessionId);
  }

  // Listens on the local broadcast action android.intent.action.web for intents with from=webview.
  // web=false swaps the WebView for the no-network panel and clears hasNet; web true or missing
  // restores it. An intent without a from extra fails inside the try and is ignored.
  private void registBroadcast()
  {
    LocalBroadcastManager broadcastManager=LocalBroadcastManager.getInstance(CartListWebActivity.this);
    IntentFilter intentFilter = new IntentFilter();
    intentFilter.addAction("android.intent.action.web");
    BroadcastReceiver mItemViewListClickReceiver = new BroadcastReceiver()
    {
      @Override
      public void onReceive(Context context, Intent intent)
      {
        try
        {
          if(intent.getStringExtra("from").equals("webview"))
          {
            Boolean web=intent.getBooleanExtra("web",true);
            if(web==false)
            {
                ll_webview.setVisibility(View.GONE);
                ll_noweb.setVisibility(View.VISIBLE);
                System.out.println("Web view no net");
              hasNet=false;
            }
            else
            {
              ll_webview.setVisibility(View.VISIBLE);
              ll_noweb.setVisibility(View.GONE);
              System.out.println("Web view has net");
              hasNet=true;
            }
          }
        }
        catch(Exception e)
        {
        }
       
      }
    };
    broadcastManager.registerReceiver(mItemViewListClickReceiver, intentFilter);
  }
  // Tapping the no-network panel reloads oldUrl, the last URL whose load started, through
  // handleUrl.
  @Override
  public void onClick(View v)
  {
    try
    {
      switch(v.getId())
      {
        case R.id.ll_noweb:
        {
          handleUrl(video_webview,oldUrl,sessionId);
        }break;
        default:
      }
    }
    catch(Exception e)
    {
     
    }
  }
// Initialises ShareSDK for this activity on every call, then shows a one-key share sheet with SSO
// disabled, the launcher icon and app name in the notification, and the share string as title.
public void showShare() 
{
  ShareSDK.initSDK(activity);
      OnekeyShare oks = new OnekeyShare();
      //关闭sso授权
      oks.disableSSOWhenAuthorize(); 
      // 分享时Notification的图标和文字
     oks.setNotification(R.drawable.ic_launcher1, getString(R.string.app_name));
      // title标题，微信、QQ和QQ空间等平台使用
     oks.setTitle(getString(R.string.share));
      oks.show(activity);
  }

  @Override
  public void jobDone() 
  {
    try
    {
      requestDomain=AndroidMethod.requestDomain;
      requestDomain=requestDomain.replace("/site/public","");
      String url=requestDomain+"/estores/Home/Cart/orderlist";
      handleUrl(video_webview,url,sessionId);
    }
    catch(Exception e)
    {
      
    }
    
  }

  @Override
  public void jobDone(Object object) 
  {
    
  }
@Override
public void jobDone(int postion, String type, String from) {

}
}
