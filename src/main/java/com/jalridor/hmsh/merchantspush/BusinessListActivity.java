/*
 * Shows a paged, pull-to-refresh list of promotion feed items, filtered by a keyword caption taken
 * from the launching intent. onCreate fills a Retrofit service from session data, registers a
 * connectivity receiver and sends the first request. In getNewsFeedArray, a successful response
 * stores the feeds and the paging cursor. setListView then turns the Gson map data into
 * MerchantsPushItem objects (initData and addToPushItemImages) and feeds them to the adapter.
 * Static listener fields here and on BusinessActivity.PlaceholderFragment point at this instance,
 * so other screens can call jobDone to reload, toggle a like or raise a comment count.
 * loadMoreType is shared state: it is set before a request and read when the response arrives, and
 * that read decides whether the adapter is cleared or appended to.
 */
package com.jalridor.hmsh.merchantspush;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.internal.LinkedTreeMap;
import com.jalridor.hmsh.R;
import com.jalridor.hmsh.SessionManager;
import com.jalridor.hmsh.WPService;
import com.jalridor.hmsh.common.AndroidMethod;
import com.jalridor.hmsh.common.CommonField;
import com.jalridor.hmsh.common.CustomListView;
import com.jalridor.hmsh.common.NetUtils;
import com.jalridor.hmsh.common.WaitDialog;
import com.jalridor.hmsh.inter_face.DoneListener;
import com.jalridor.hmsh.model.BaseResult;
import com.jalridor.hmsh.model.GetNewsFeedListRequest;
import com.jalridor.hmsh.model.GetNewsFeedListResult;
import com.jalridor.hmsh.model.NewsFeedSetLikeRequest;
import com.jalridor.hmsh.news.NewsListFragment;
import com.jalridor.hmsh.news.NewsListSegmentView;

import java.util.ArrayList;
import java.util.HashMap;

import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class BusinessListActivity extends Activity implements View.OnClickListener,DoneListener{
	/**
	 * listType value used when the intent's "type" extra is "otheruserFeed"; requests then ask for
	 * that user's feed, with the user taken from the "id_user" extra.
	 */
	public static final int ENTER_REVIEW = 10;
    /**
     * Log tag built from NewsListFragment's simple class name, so log lines from this screen carry
     * that tag.
     */
    private static final String TAG = NewsListFragment.class.getSimpleName();
 
  /**
   * Values kept in loadMoreType. FIRST_LOAD calls the adapter's clear() before adding,
   * LOAD_REFRESH empties its al list, and LOAD_MORE appends and sends the paging fields from next.
   */
  private static final int FIRST_LOAD = 21;
  private static final int LOAD_REFRESH = 22;
  private static final int LOAD_MORE = 20;
  /**
   * Message codes that loadData posts to myHandler after its delay, to end the list's load-more or
   * refresh indicator.
   */
  private static final int LOAD_DATA_FINISH = 10;
  private static final int REFRESH_DATA_FINISH = 11;
  public static final int INITDATAOVER = 1;
  
  
   LinearLayout net_linner ;
	
  public NewsListSegmentView segmentView;
  
  /**
   * Starts at -1, so the first makeMerchantsListItems call sees a different listType and attaches
   * the adapter; later calls with the same listType skip setAdapter.
   */
  private int oldListType=-1;
  private ArrayList<GetNewsFeedListResult.Feed> feeds;
  /**
   * Paging cursor from the last successful response; onLoadMore treats null as no further page.
   */
  private GetNewsFeedListResult.Next next;
  private  int lastIndex;
  /**
   * Total item count parsed from the response; loadData and makeListItems compare the cursor index
   * against it to stop paging.
   */
  private int itemCount;
  private  Boolean isCallback = false;
  /**
   * Gate for load-more. loadData clears it when it starts a LOAD_MORE request and makeListItems
   * sets it again once the items are built, so a second load-more is ignored while one is pending.
   */
  private  Boolean loadKey = true;
  /**
   * 0 means the wait dialog is shown for a request; the list listeners set 1 (load more) or 2
   * (refresh) so their requests run without the dialog.
   */
  private int loadStatus = 0;
  private static int loadMoreType;
  /**
   * Set false by loadData once the cursor index reaches itemCount; LOAD_DATA_FINISH then hides the
   * footer.
   */
  private  Boolean canLoadMore = true;
  private  View mLoginStatusView;
  private  TextView textView_title;
  /**
   * Handed to the adapter constructor; the like and comment updates read items from it by list
   * position, and jobDone() empties it before a full reload.
   */
  public static ArrayList<MerchantsPushItem> merchantsListItems=new ArrayList<MerchantsPushItem>();
  /**
   * Scratch list that initData empties and refills for each response; makeMerchantsListItems adds
   * its contents to the adapter.
   */
  private static ArrayList<MerchantsPushItem> merchantsListItemsTemp=new ArrayList<MerchantsPushItem>();
  
  private MerchantsPushAdapter merchantsListAdapter;
  private RelativeLayout rl_send;
  private ImageView imageView_plus;
  private  CustomListView listView;
  private View headerView;
  private  View footerView;
  public static Boolean fromBodyInfo = false;
  /**
   * Filter keyword for requests and the title; it is static and only overwritten when the intent
   * carries the extra, so an earlier value can remain.
   */
  public static String keywordcaption;
  private RelativeLayout rl_main;
  
  private String endpoint;
  private Activity activity;
  private SessionManager session;
  private int listType;
  private String sessionId,headIcon;
  private String id_user,loginName;
  
  private View theView;
  private MyScale myScale;
  private int topIndex;
  
  /**
   * Created in initRestService with the session's domain as the endpoint; every request here goes
   * through it.
   */
  private  WPService restService;
  
  private WaitDialog waitDialog;
  private String docID;
  private  LinearLayout tv_timeout; 
  private  LinearLayout ll_newsListSegment;
  private Intent intent;
  private ImageView icon_merchantspush;
  
  public static String type;
  public static String from;
  private int searchFlag;
  
  /**
   * Static DoneListener slots; merchantsListenerActivity is pointed at this activity in onCreate
   * and onResume and is called after a successful like.
   */
  public static DoneListener desListenerFragment;
  public static DoneListener listenerFragment; 
  public static DoneListener merchantsListenerActivity;
  private String intentListType;
  
	@Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_business_list);
    waitDialog = new WaitDialog(this);
    CommonField.chatListener=null;
     
    // Registers this activity in the static listener fields so BusinessActivity's fragment and
    // other screens can reach jobDone.
    merchantsListenerActivity=this;
    BusinessActivity.PlaceholderFragment.businessCommentList_listener=(DoneListener) this;
    BusinessActivity.PlaceholderFragment.listenerFragment=(DoneListener)  this;
    BusinessActivity.PlaceholderFragment.from="BusinessListActivity";
    BusinessActivity.PlaceholderFragment.listenerActivity=(DoneListener) this;
   
    // Default mode 1 asks for "epromoFeed" and is the only mode whose images get thumbnail sizes;
    // the "type" extra may switch it to ENTER_REVIEW below.
    listType=1;
    mLoginStatusView =findViewById(R.id.progress_bar);
    // Must run before getNewsFeedArray, because it sets restService, sessionId, id_user and
    // endpoint.
    initRestService();
    try{
		// Read before setTitleLayout so the title shows the keyword.
		Intent intent=this.getIntent();
		if(intent.getStringExtra("keywordcaption")!=null)
		keywordcaption=intent.getStringExtra("keywordcaption");
	}catch(Exception ee){}
    setTitleLayout();
   
    setnet();
    imageView_plus =(ImageView)findViewById(R.id.imageView_plus);
    imageView_plus.setOnClickListener(this);
    imageView_plus.setVisibility(View.GONE);
    
    
    listView=(CustomListView) findViewById(R.id.lv_listView);
    listView.setDividerHeight(0);
    
    listView.setOnLoadListener(new CustomListView.OnLoadMoreListener() {
      @Override
      public void onLoadMore() {
        // With no cursor there is no next page, so only the footer spinner is ended.
        if(next!=null){
          Log.e(TAG, "onLoad");
          loadStatus = 1;
          loadData(1);
        }else {
          listView.onLoadMoreComplete();
        }
      }
    });
    listView.setOnRefreshListener(new CustomListView.OnRefreshListener() {
      @Override
      public void onRefresh() {
        // Status 2 keeps getNewsFeedArray from opening the wait dialog from the worker thread that
        // loadData starts.
        loadStatus = 2;
        Log.e(TAG, "onRefresh");
        loadData(0);
      }
    });
    
    
    rl_send=(RelativeLayout) findViewById(R.id.rl_send);
    
    try{
		intent=this.getIntent();
		// A missing "type" extra makes equals throw NullPointerException; the empty catch then
		// leaves listType at 1 and the send bar visible.
		if(intent.getStringExtra("type").equals("otheruserFeed")){
			rl_send.setVisibility(View.GONE);
			listType=ENTER_REVIEW;
		}
	}catch(Exception ee){}
    
    rl_main=(RelativeLayout) findViewById(R.id.rl_main);
    // FIRST_LOAD makes the first response clear the adapter before adding items.
    loadMoreType=FIRST_LOAD;
    getNewsFeedArray(loadMoreType);
  }
	
	 @Override
	protected void onResume() {
	    	// Repeats the onCreate registration, so returning to this screen points the shared
	    	// listeners back at this instance.
	    	CommonField.chatListener=null;
	    	
	    	merchantsListenerActivity=this;
	    	BusinessActivity.PlaceholderFragment.listenerFragment=(DoneListener) this;
	    	BusinessActivity.PlaceholderFragment.from="BusinessListActivity";
	    	BusinessActivity.PlaceholderFragment.businessCommentList_listener=(DoneListener) this;

	    	BusinessActivity.PlaceholderFragment.listenerActivity=(DoneListener) this;
			
			super.onResume();
  }
	 
   /**
    * Copies the login details from SessionManager's user map and shares the domain and this
    * context through AndroidMethod's static fields. addToPushItemImages later cuts endpoint at
    * "/site/", so thumbnail URLs depend on the domain containing that segment.
    */
   public void initRestService(){
		
		session=new SessionManager(getApplicationContext());
		endpoint=session.getUserDetails().get("Domain");
		sessionId = session.getUserDetails().get("SessionId");
		id_user = session.getUserDetails().get("IdUser");
		loginName = session.getUserDetails().get("USERNAME");
		headIcon=session.getUserDetails().get("ICON");
		 AndroidMethod.requestDomain=endpoint;
		 AndroidMethod.requestContext=BusinessListActivity.this;
		
		RestAdapter restAdapter = new RestAdapter.Builder()
		.setLogLevel(RestAdapter.LogLevel.NONE)
		.setEndpoint(endpoint)
	    .build();
		restService = restAdapter.create(WPService.class);
	}
   
	 IntentFilter mFilter = new IntentFilter();
   /**
    * Listens for CONNECTIVITY_ACTION broadcasts so net_linner can show or hide with the network
    * state.
    */
   private void setnet(){
   	net_linner= (LinearLayout) findViewById(R.id.net_linner);
        
       mFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
       registerReceiver(mReceiver, mFilter);
   }
   
   
   /**
    * When disconnected, shows the banner and makes a tap open the system settings screen; when
    * connected, hides it.
    */
   private BroadcastReceiver mReceiver = new BroadcastReceiver(){  
       @Override  
       public void onReceive(Context context, Intent intent)  
       {  
           String action = intent.getAction();  
           if(ConnectivityManager.CONNECTIVITY_ACTION.equals(action))  
           {  
               boolean isConnected = NetUtils.isNetworkConnected(context); 
               
	            
               if(isConnected){
           		net_linner.setVisibility(View.GONE);
           		
           	}else{
           		net_linner.setVisibility(View.VISIBLE);
           		net_linner.setOnClickListener(new View.OnClickListener(){
           			@Override
           			public void onClick(View v) {
           				Intent intent = new Intent(Settings.ACTION_SETTINGS);
						startActivity(intent);
           			}
           		});
           	}
               
           }  
       }  
       
   };  
   
  private void setTitleLayout(){
	  LinearLayout contact_linear=(LinearLayout) findViewById(R.id.back_actionBar);
	  contact_linear.setVisibility(View.VISIBLE);
	 
	  ImageView imageView_divide=(ImageView) findViewById(R.id.imageView_divide);
	  imageView_divide.setVisibility(View.VISIBLE);
	  
	  textView_title=(TextView) findViewById(R.id.textView_title);
	  // Title is the News string followed by the keyword in full-width parentheses.
	  textView_title.setText(this.getString(R.string.News)+"（"+keywordcaption+"）");
	  
	  contact_linear.setOnClickListener(new View.OnClickListener() {
			
		  @Override
		  public void onClick(View v) {
		      BusinessListActivity.this.finish();
		  }
		  });
  }
  
  /**
   * Created while the activity is constructed, so it runs on the main thread's looper; this lets
   * loadData's worker thread finish list indicators on the UI thread.
   */
  private Handler myHandler = new Handler() {

	      @Override
	      public void handleMessage(Message msg) {

	          super.handleMessage(msg);
	          switch (msg.what) {
	              case LOAD_DATA_FINISH:
	                  listView.onLoadMoreComplete();
                    // The footer stays shown only while canLoadMore is still true.
                    if(!canLoadMore){
                      listView.setFootViewStatus(false);
                    }else {
                      listView.setFootViewStatus(true);
                    }

	                  break;
	              case REFRESH_DATA_FINISH:
	                  listView.onRefreshComplete();

	                  break;
	           }
	      }
	  };
	  
 /**
  * Builds a feed request from listType and the load mode, then sends it asynchronously. The
  * success callback reads the loadMoreType field, not the type parameter, when it hands off to
  * setListView. The type parameter only matters for LOAD_MORE.
  */
 public void getNewsFeedArray(final int type){
    try {
        // Only status 0 (the first load and jobDone reloads) opens the dialog; list-driven loads
        // leave it closed.
        if(loadStatus == 0){
          waitDialog.startProgressDialog(getString(R.string.loading_now));
        }
       
	     String url="";
	    	AndroidMethod.wpserviceMethodFlag=302;
	    	url=AndroidMethod.checkUrl(url, true);
	       
      GetNewsFeedListRequest request = new GetNewsFeedListRequest();
      // Mode 0 asks for the user's own feed; mode 1 asks for promotions and adds the keyword only
      // when it is not blank.
      if (listType == 0) {
        request.type = "userFeed";
        request.id_user =id_user;
      }else if (listType == 1) {
        request.type = "epromoFeed";
        request.id_user =id_user;
        if (keywordcaption !=null&&keywordcaption.trim().length()>0) {
          request.keyword =keywordcaption;
        }
      }
      
      // Checked after the branches above, so it replaces their type and user with the other user's
      // id from the intent.
      if(listType==ENTER_REVIEW){
			  request.type="otheruserFeed";
			  request.id_user=intent.getStringExtra("id_user");
			}

      // Copies every paging field from the cursor, replacing type and id_user as well; next must
      // be non-null here, which onLoadMore checks before calling loadData(1).
      if (type == LOAD_MORE){
        request.id_user = next.id_user;
        request.itemsIndexMin = next.itemsIndexMin;
        request.type = next.type;
        request.itemsLimit = next.itemsLimit;
        topIndex=Integer.valueOf(next.itemsIndexMin);
      }
      System.out.println("发出Rest请求");	
      // 发出Rest请求 start -------------------------
      restService.getNewsFeedList(sessionId, request,
              new retrofit.Callback<GetNewsFeedListResult>() {
                @Override
                public void failure(RetrofitError arg0) {
                  Toast.makeText(BusinessListActivity.this, arg0.getMessage(), Toast.LENGTH_SHORT).show();
                  waitDialog.stopProgressDialog();

                }

                @Override
                public void success(GetNewsFeedListResult result,
                                    Response arg1) {
                 
                  // While AndroidMethod reports a timeout, the response is dropped, but the dialog
                  // is still stopped below.
                  if(!AndroidMethod.requestTimeOut){
                  if (result != null && result.isSuccess) {
                    feeds = result.feeds;
                    next = result.next;
                    // The server sends the index and count as strings, so they are parsed here;
                    // these values drive the paging checks in loadData and makeListItems.
                    lastIndex = Integer.valueOf(result.itemIndexMin);
                    itemCount=Integer.valueOf(result.itemCount);
                    setListView(loadMoreType);
                    
                  } else {
                    Toast.makeText(BusinessListActivity.this, result.message, Toast.LENGTH_SHORT).show();
                  }
                  
                  
                  
            	}
                  waitDialog.stopProgressDialog();
                }

              });
      // 发出Rest请求 end -------------------------


    } catch(Exception e){
     // Any exception thrown while building or sending the request is swallowed, so no request is
     // made and the dialog can stay open.
     String message= e.getMessage();
    }
  }
 /**
  * 初始化数据
  * @param al
  */
 
 @SuppressWarnings({ "unused", "unchecked" })
private void initData(ArrayList<GetNewsFeedListResult.Feed> al){
			// Turns each feed's Gson maps into typed objects and makes one MerchantsPushItem per
			// feed, in order. Numbers such as picwidth arrive as Double and are rounded to whole
			// strings, e.g. 640.0 becomes "640". Any exception ends the loop through the outer
			// catch, keeping only the items added so far.
			try{
				Bitmap theBitmap = null ;
	      // Emptied first so the scratch list holds only this response's items.
	      merchantsListItemsTemp.clear();
				for (GetNewsFeedListResult.Feed feed : al) {
				 for (HashMap<String, Object>  collection : feed.collections) {
						GetNewsFeedListResult.Collection1 theCollection=new GetNewsFeedListResult.Collection1();
							if(collection.get("collect_id")!=null){
								theCollection.collect_id=collection.get("collect_id").toString();
							}
							if(collection.get("col_subject")!=null){
								theCollection.col_subject=collection.get("col_subject").toString();
							}
							if(collection.get("col_body")!=null){
								theCollection.col_body=collection.get("col_body").toString();
							}
							if(collection.get("to_ref_url")!=null){
								theCollection.to_ref_url=collection.get("to_ref_url").toString();
							}
							if(collection.get("col_body")!=null){
								theCollection.col_body=collection.get("col_body").toString();
							}
							if(collection.get("enterdate")!=null){
								theCollection.enterdate=collection.get("enterdate").toString();
							}

							if(collection.get("wfemltableid")!=null){
								theCollection.wfemltableid=collection.get("wfemltableid").toString();
							}
							
							Object o = collection.get("elems");
							ArrayList<HashMap<String, Object>> elems = (ArrayList<HashMap<String, Object>>) o;
							for (Object p : elems) {
								LinkedTreeMap<String,Object> col1 = (LinkedTreeMap<String,Object>)p;
								GetNewsFeedListResult.Elem theElem=new GetNewsFeedListResult.Elem();
								if(col1.get("id")!=null){
									theElem.id=col1.get("id").toString();
								}
								if(col1.get("collect_id")!=null){
									theElem.collect_id=col1.get("collect_id").toString();
								}
								if(col1.get("sortorder")!=null){
									theElem.sortorder=col1.get("sortorder").toString();
								}
								if(col1.get("creatoruserid")!=null){
									theElem.creatoruserid=col1.get("creatoruserid").toString();
								}
								if(col1.get("subject")!=null){
									theElem.subject=col1.get("subject").toString();
								}
								if(col1.get("messagebody")!=null){
									theElem.messagebody=col1.get("messagebody").toString();
								}
								if(col1.get("wfemltableid")!=null){
									theElem.wfemltableid=col1.get("wfemltableid").toString();
								}
								if(col1.get("geoloc")!=null){
									theElem.geoloc=col1.get("geoloc").toString();
								}
								if(col1.get("geoname")!=null){
									theElem.geoname=col1.get("geoname").toString();
								}
								if(col1.get("enterdate")!=null){
									theElem.enterdate=col1.get("enterdate").toString();
								}
								if(col1.get("deleted")!=null){
									theElem.deleted=col1.get("deleted").toString();
								}

								if(col1.get("wffilename")!=null){
									theElem.wffilename=col1.get("wffilename").toString();
								}
								if(col1.get("wfextension")!=null){
									theElem.wfextension=col1.get("wfextension").toString();
								}
								if(col1.get("wfsize")!=null){
									theElem.wfsize=col1.get("wfsize").toString();
								}
								if(col1.get("url")!=null){
									theElem.url=col1.get("url").toString();
								}
								if(col1.get("picwidth")!=null){
									theElem.picwidth=Math.round((Double)col1.get("picwidth"))+"";
								}
								if(col1.get("picheight")!=null){
									theElem.picheight=Math.round((Double)col1.get("picheight"))+"";
								}
								// Marks the element that shares the collection's wfemltableid as
								// the collection's first element; a collection without
								// wfemltableid throws here and stops the whole conversion.
								if(theCollection.wfemltableid.equals(theElem.wfemltableid)){
									theCollection.firstElem=theElem;
								}
								theCollection.elems.add(theElem);
							}
							feed.feed_collections.add(theCollection);
					  }
				 
					  // Emptied before rebuilding from keywords, so converting the same feed twice
					  // does not duplicate tags.
					  feed.tags.clear();
					  for (HashMap<String, Object> keyword : feed.keywords) {
						  GetNewsFeedListResult.Tag theTag=new GetNewsFeedListResult.Tag();
							  
						  if(keyword.get("keywordtagid")!=null){
							  theTag.keywordtagid=keyword.get("keywordtagid").toString();
						  }
						  if(keyword.get("keywordcaption")!=null){
							  theTag.keywordcaption=keyword.get("keywordcaption").toString();
						  }
						  feed.tags.add(theTag);
            }
					  
					  MerchantsPushItem pushItem=new MerchantsPushItem();
					        
					  // An empty Ref_feed means a plain post, used as is. Otherwise a new Feed is
					  // built: theFeed keeps the outer post's sender, counts and like state, and
					  // the top-level fields come from the referenced feed.
					  if(feed.Ref_feed.size()==0){
						  	
						  pushItem.feed=feed;
						  addToPushItemImages(theBitmap, feed, pushItem);
					  }else{
						  	GetNewsFeedListResult.Feed RefFeed=new GetNewsFeedListResult.Feed();
						  	RefFeed.hasRef=true;
						  	RefFeed.theFeed.formdocid=feed.formdocid;
						  	RefFeed.theFeed.sender_name=feed.sender_name;
						  	RefFeed.theFeed.sender_pic=feed.sender_pic;
						  	RefFeed.theFeed.senderid=feed.senderid;
						  	RefFeed.theFeed.isLiked=feed.isLiked;
						  	RefFeed.theFeed.formtypeid=feed.formtypeid;
						  	RefFeed.theFeed.msubject=feed.msubject;
						  	RefFeed.theFeed.message_body=feed.message_body;

						  	RefFeed.theFeed.commentCount=feed.commentCount;
	 						RefFeed.theFeed.likeCount=feed.likeCount;

						  	RefFeed.theFeed.last_save_date=feed.last_save_date;
						  	RefFeed.theFeed.UserIntField4=feed.UserIntField4;
						  	RefFeed.theFeed.UserIntField5=feed.UserIntField5;
						  	RefFeed.theFeed.loc_shopname=feed.loc_shopname;
						  	RefFeed.theFeed.loc_locname=feed.loc_locname;

					    	  
					    	  
			    	  if(feed.Ref_feed.get("formdocid")!=null){
			    		  RefFeed.formdocid=feed.Ref_feed.get("formdocid").toString();
						  }
			    	  
			    	  if(feed.Ref_feed.get("senderid")!=null){
				    	  RefFeed.senderid=feed.Ref_feed.get("senderid").toString();
						  }
			    	  
			    	  if(feed.Ref_feed.get("loc_shopname")!=null){
			    		  RefFeed.loc_shopname=feed.Ref_feed.get("loc_shopname").toString();
						  }
			    	  
			    	  if(feed.Ref_feed.get("loc_locname")!=null){
			    		  RefFeed.loc_locname=feed.Ref_feed.get("loc_locname").toString();
					  }
			    	  
			    	  
			    	  if(feed.Ref_feed.get("changedate")!=null){
			    		  RefFeed.changedate=feed.Ref_feed.get("changedate").toString();
						  }
			    	  
			    	  if(feed.Ref_feed.get("msubject")!=null){
			    		  RefFeed.msubject=feed.Ref_feed.get("msubject").toString();
			    		  if(RefFeed.msubject.equals("Working")){
			    		  }
			    		  
						  }
			    	  
			    	  if(feed.Ref_feed.get("message_body")!=null){
			    		  RefFeed.message_body=feed.Ref_feed.get("message_body").toString();
						  }
			    	  
			    	  if(feed.Ref_feed.get("last_save_date")!=null){
			    		  RefFeed.last_save_date=feed.Ref_feed.get("last_save_date").toString();
					  }
			    	  
			    	  
			    	  if(feed.Ref_feed.get("UserVarcharField1")!=null){
			    		  RefFeed.UserVarcharField1=feed.Ref_feed.get("UserVarcharField1").toString();
						  }
			    	  
			    	  if(feed.Ref_feed.get("UserIntField4")!=null){
			    		  RefFeed.UserIntField4=feed.Ref_feed.get("UserIntField4").toString();
					  }

			    	  
			    	  if(feed.Ref_feed.get("sender_name")!=null){
			    		  RefFeed.sender_name=feed.Ref_feed.get("sender_name").toString();
						  }
			    	  
			    	  if(feed.Ref_feed.get("sender_pic")!=null){
			    		  RefFeed.sender_pic=feed.Ref_feed.get("sender_pic").toString();
						  }
			    	  
			    	  // Referenced collections are parsed like the direct ones, but firstElem is
			    	  // not set on them.
			    	  if(feed.Ref_feed.get("collections")!=null){
						  		feed.Ref_collections=(ArrayList) feed.Ref_feed.get("collections");
						  
						  		for (Object fcol1 : feed.Ref_collections) {
						  			LinkedTreeMap<String,Object> col1 = (LinkedTreeMap<String,Object>)fcol1;
						  			
						  			GetNewsFeedListResult.Collection1 RefCollection=new GetNewsFeedListResult.Collection1();
										if(col1.get("collect_id")!=null){
											RefCollection.collect_id=col1.get("collect_id").toString();
						  				}
										
										if(col1.get("col_subject")!=null){
											RefCollection.col_subject=col1.get("col_subject").toString();
						  				}
										
										if(col1.get("to_ref_url")!=null){
											RefCollection.to_ref_url=col1.get("to_ref_url").toString();
						  				}

										if(col1.get("enterdate")!=null){
											RefCollection.enterdate=col1.get("enterdate").toString();
										}
											
										if(col1.get("elems")!=null){
								  		// Overwritten for each referenced collection, so after the
								  		// loop it holds only the last one's elements.
								  		feed.Ref_elems=(ArrayList<HashMap<String, Object>>) col1.get("elems");
								  		      for (Object felem : feed.Ref_elems) {
								  		    	  LinkedTreeMap<String,Object> elem = (LinkedTreeMap<String,Object>)felem;
								  		    	  GetNewsFeedListResult.Elem theElem=new GetNewsFeedListResult.Elem();
											  		if(elem.get("id")!=null){
											  			theElem.id=elem.get("id").toString();
											  		}
											  		if(elem.get("collect_id")!=null){
											  			theElem.collect_id=elem.get("collect_id").toString();
											  		}
											  		if(elem.get("sortorder")!=null){
											  			theElem.sortorder=elem.get("sortorder").toString();
											  		}
											  		if(elem.get("creatoruserid")!=null){
											  			theElem.creatoruserid=elem.get("creatoruserid").toString();
											  		}
											  		if(elem.get("subject")!=null){
											  			theElem.subject=elem.get("subject").toString();
											  		}
											  		if(elem.get("messagebody")!=null){
											  			theElem.messagebody=elem.get("messagebody").toString();
											  		}
											  		if(elem.get("wfemltableid")!=null){
											  			theElem.wfemltableid=elem.get("wfemltableid").toString();
											  		}
											  		if(elem.get("geoloc")!=null){
											  			theElem.geoloc=elem.get("geoloc").toString();
											  		}
											  		if(elem.get("geoname")!=null){
											  			theElem.geoname=elem.get("geoname").toString();
											  		}
											  		if(elem.get("enterdate")!=null){
											  			theElem.enterdate=elem.get("enterdate").toString();
											  		}
											  		if(elem.get("deleted")!=null){
											  			theElem.deleted=elem.get("deleted").toString();
											  		}

											  		if(elem.get("wffilename")!=null){
											  			theElem.wffilename=elem.get("wffilename").toString();
											  		}
											  		if(elem.get("wfextension")!=null){
											  			theElem.wfextension=elem.get("wfextension").toString();
											  		}
											  		if(elem.get("wfsize")!=null){
											  			theElem.wfsize=elem.get("wfsize").toString();
											  		}
											  		if(elem.get("url")!=null){
											  			theElem.url=elem.get("url").toString();
											  		}
											  		if(elem.get("picwidth")!=null){
											  			theElem.picwidth=Math.round((Double)elem.get("picwidth"))+"";
											  		}
											  		if(elem.get("picheight")!=null){
											  			theElem.picheight=Math.round((Double)elem.get("picheight"))+"";
											  		}
											  		
											  		RefCollection.elems.add(theElem);
								  		      }
								  		}
											RefFeed.feed_collections.add(RefCollection);
						  				}
						  		}

						  	pushItem.feed=RefFeed;
						  	addToPushItemImages(theBitmap, RefFeed, pushItem);
						  }
					  
					  // The referenced user is attached to whichever feed the item holds, the
					  // original or the rebuilt one.
					  if (feed.Ref_user!=null) {
						  GetNewsFeedListResult.TheRefUser theRefUser=new GetNewsFeedListResult.TheRefUser();
							if(feed.Ref_user.get("viewUserName")!=null){
								theRefUser.viewUserName=feed.Ref_user.get("viewUserName").toString();
							}
					  		if(feed.Ref_user.get("profile_pic")!=null){
					  			theRefUser.profile_pic=feed.Ref_user.get("profile_pic").toString();
					  		}
					  		pushItem.feed.theRefUser=theRefUser;
					  }
					 
					  merchantsListItemsTemp.add(pushItem);
				}

			}catch(Exception e){
				String message= e.getMessage();
			}
}

/**
 * 根据图片尺寸生成缩略图地址并加入推送项
 */
private void addToPushItemImages(Bitmap theBitmap,GetNewsFeedListResult.Feed feed,MerchantsPushItem pushItem){
	// For each collection, counts its elements, then asks getContainerScale for a size for each
	// element in turn. Only elements that get a size receive a thumbnail URL, an Image entry and a
	// possible first-image marking. In modes other than 1 no size is returned, so items get
	// elements but no images. Errors end the method silently.
	try{
	  	for (GetNewsFeedListResult.Collection1 collection : feed.feed_collections) {
	  		int theIndex=0;
	  		int imgNum=0;
	  		for (@SuppressWarnings("unused") GetNewsFeedListResult.Elem elem : collection.elems) {
	  			imgNum++;
	  		}
	  		// Stays empty outside mode 1, so the first-image match below only happens in that
	  		// mode.
	  		String firstWfemltableid="";
	  		if(listType==1){
	  			firstWfemltableid=collection.firstElem.wfemltableid;
	  		}
	  		for (GetNewsFeedListResult.Elem elem : collection.elems) {
	  			theIndex++;
	  			pushItem.elems.add(elem);
	  			
	  			String theUrl=elem.url;
	  			MyScale myScale= getContainerScale(imgNum, theIndex, listType, elem);
	  			
	  			if(myScale!=null){
	  				String fileId="";
	  				// The file id is the text after "sn=", or else after "id=": a url ending in
	  				// "?sn=abc" gives "abc".
	  				if(theUrl.contains("sn=")){
	  					fileId=theUrl.substring(theUrl.indexOf("sn=")+3);
	  				}else if(theUrl.contains("id=")){
	  					fileId=theUrl.substring(theUrl.indexOf("id=")+3);
	  				}
	  				
		  			// This appended width survives only if no mode branch below rebuilds theUrl.
		  			theUrl+="&width="+myScale.width;
		  			String theProfileUrl=endpoint;
					// Keeps the part of endpoint before "/site/", so "X/site/Y" becomes "X", and
					// adds the sn or id image path.
					theProfileUrl=theProfileUrl.substring(0,theProfileUrl.indexOf("/site/"));
					if(theUrl.contains("sn=")){
					theProfileUrl=theProfileUrl+"/estores/Store/public/img/sn/";
					}
					else if(theUrl.contains("id=")){
					theProfileUrl=theProfileUrl+"/estores/Store/public/img/id/";
					}
	
					// Modes 0 and 2 ask for type/1 when a collection has a single image and type/3
					// otherwise; mode 1 always asks for type/3 and takes the first element's URL
					// as the item's first image.
					if(listType==0||listType==2){
	  					if(imgNum==1){
				  			theUrl=theProfileUrl + 
	  						        fileId                       + 
	  						        "/width/"                    + 
	  						        myScale.width                + 
	  						        "/height/"                   + 
	  						        myScale.height               +
	  						        "/type/1"  ; 
	  					}else{
	  						theUrl=theProfileUrl + 
	  						        fileId                       + 
	  						        "/width/"                    + 
	  						        myScale.width                + 
	  						        "/height/"                   + 
	  						        myScale.height               +
	  						        "/type/3"  ; 
	  					}
	  				}else if(listType==1){
	  					theUrl=theProfileUrl + 
						        fileId                       + 
						        "/width/"                    + 
						        myScale.width                + 
						        "/height/"                   + 
						        myScale.height               +
						        "/type/3"  ; 
	  					
	  					if(theIndex==1){
	  						pushItem.firstImage=theUrl;
	  					}
	  				}

		  			elem.smallUrl=theUrl;
	  			
		  			MerchantsPushItem.Image image=new MerchantsPushItem.Image();
		  			image.bitmap=theBitmap;
		  			image.smallUrl=theUrl;
		  			pushItem.images.add(image);
		  			
		  			// In mode 1 the element matching the collection's firstElem becomes the cover.
		  			// firstIndex is zero-based, and firstImageSrc drops everything from "/height",
		  			// so ".../abc/width/1080/height/640/type/3" gives ".../abc/width/1080".
		  			if(firstWfemltableid.equals(elem.wfemltableid)){
		  				pushItem.firstImage=theUrl;
		  				pushItem.firstIndex=theIndex-1;
		  				pushItem.firstImageSrc = theUrl.substring(0,theUrl.indexOf("/height"));
		  			}
	  			}
	  		}
	  	}
	}catch(Exception e){}
}

/**
 * Only mode 1 gets a size; every other listType returns null, so no thumbnail URLs are built.
 */
private MyScale getContainerScale(int imgNum,int theIndex,int listType,GetNewsFeedListResult.Elem elem){
	MyScale myScale=null;
	
	if(listType==1){
		myScale=getMerchantsPushScale(imgNum,theIndex, myScale);
	}
	
	return myScale;
}

/**
 * Inflates the group-image layout on each call only to read its ImageView; with no images it
 * returns the scale argument unchanged (null from getContainerScale).
 */
public MyScale getMerchantsPushScale(int imgNum,int theIndex,MyScale scale){
	if(imgNum>0){
		theView=View.inflate(this, R.layout.merchantspush_groupimg_item1, null);
		scale=getMerchantsPushImageViewScale(theView, imgNum, theIndex);
	}
	return scale;
}

/**
 * 第一张图片占满屏宽、高为屏高的三分之一；其余图片沿用上次的尺寸
 */
public MyScale getMerchantsPushImageViewScale(View theView,int imgNum,int theIndex){
	int pxDeviceWidth=CommonField.deviceWidth;
	int pxDeviceHeight=CommonField.deviceHeight;
	// For a 1920 px tall screen this is 640, so a 1080 px wide device gives a 1080 by 640 first
	// image.
	int pxItemHeight=pxDeviceHeight/3;
	ImageView imageView_1=(ImageView) theView.findViewById(R.id.imageView_1);
	if(theIndex==1){
		try{
			// If the params are not LinearLayout params, the catch leaves the myScale field as it
			// was.
			LinearLayout.LayoutParams linearParams=(LinearLayout.LayoutParams) imageView_1.getLayoutParams();
			linearParams.width=pxDeviceWidth;
			linearParams.height=pxItemHeight;
			myScale=new MyScale(linearParams.width, linearParams.height);
		}catch(Exception e){}
	}
	// Returns the field, not a local, so later images get the size last set by any first image,
	// even one from an earlier collection or feed; before any first image it is null.
	return myScale;
}

       
/**
 * 设置ListView
 * @param type
 */
private void setListView(final int type){
    isCallback.booleanValue();
    // Cleared at the start of processing; loadData and jobDone set it to true before requesting.
    isCallback =false;
  
  // Conversion must finish before makeListItems, which copies merchantsListItemsTemp into the
  // adapter.
  initData(feeds);
  makeListItems();
}

  /**
   * 装载加载状态的视图项
   */
  private void makeListItems() {
    try {
        makeMerchantsListItems();
        // Hides the footer when there is no cursor or it is on the last item: with itemCount 25
        // and itemsIndexMin "24", 24 >= 24 hides it.
        if(next==null||(Integer.valueOf(next.itemsIndexMin)>=itemCount-1)){
        	listView.setFootViewStatus(false);
        }
            
      oldListType = listType;
      // Reopens the load-more gate that loadData closed.
      loadKey = true;
    } catch (Exception e) {
      String message = e.getMessage();
    }
  }

  /**
   * 装载首页视图项
   */
  private void makeMerchantsListItems() {
	  // The adapter is created once, over the static merchantsListItems, and tagged with the
	  // current keyword.
	  if (merchantsListAdapter == null) {
		  merchantsListAdapter = new MerchantsPushAdapter(this,
			  merchantsListItems);
      merchantsListAdapter.curTag=keywordcaption;
      merchantsListAdapter.setActivity(this);
      merchantsListAdapter.businessListActivity=this;
	  }
    if (oldListType != listType) { 
      listView.setAdapter(merchantsListAdapter);
    }
    // The mode read here is the one current when the response arrived, which jobDone, loadData or
    // onCreate set earlier.
    if(loadMoreType== FIRST_LOAD){
      merchantsListAdapter.clear();
    }else if(loadMoreType==LOAD_REFRESH){
      merchantsListAdapter.al.clear();
    }
    merchantsListAdapter.addAll(merchantsListItemsTemp);
    merchantsListAdapter.notifyDataSetChanged();
    loadKey = true;
  }

 
  /**
   * Runs the request start on a new thread. Mode 0 refreshes from the first page: the FIRST_LOAD
   * argument only keeps paging fields out of the request, and loadMoreType is set to LOAD_REFRESH
   * afterwards for the callback to read. Mode 1 loads the next page unless the cursor has passed
   * itemCount or a load is already pending.
   */
  public void loadData(final int type) {
    new Thread() {
      @Override
      public void run() {
        switch (type) {
            case 0:
              isCallback = true;
              topIndex=0;
              
              getNewsFeedArray(FIRST_LOAD);
              loadMoreType= LOAD_REFRESH;
              
              break;
            case 1:
              // With itemCount 25, a cursor of "25" stops paging and the footer is hidden once
              // LOAD_DATA_FINISH arrives.
              if(Integer.valueOf(next.itemsIndexMin) >= itemCount){
                int last=lastIndex;
                canLoadMore = false;
              }else{
                if(loadKey) {
                  loadMoreType = LOAD_MORE;
                  loadKey = false;
                  getNewsFeedArray(loadMoreType);
                }
              }

              break;
        }
        // A fixed two-second wait, not the response, decides when the indicator is finished.
        try {
          Thread.sleep(2000);
        } catch (InterruptedException e) {
          e.printStackTrace();
        }
        if (type == 0) {
          myHandler.sendEmptyMessage(REFRESH_DATA_FINISH);
        } else if (type == 1) {
          myHandler.sendEmptyMessage(LOAD_DATA_FINISH);
        }
      }
    }.start();
  }

  /**
   * Toggles the like of the item at the given list position: a null or false isLiked sends true,
   * and true sends false. On success the local like state and count follow the sent value, the
   * item is shared with BusinessActivity's fragment, and merchantsListenerActivity.jobDone(item)
   * is called. On this class that overload does nothing.
   */
  public void getMerchantsFeedSetLike(int postion){
	  waitDialog.startProgressDialog(getString(R.string.doing_now));
      final NewsFeedSetLikeRequest request = new NewsFeedSetLikeRequest();
      
      final MerchantsPushItem item=merchantsListItems.get(postion);
      
      if (item.feed.isLiked==null) {
    	  request.setLike=true;
      }else{
      if (item.feed.isLiked) {
    	  request.setLike=false;
      }
      else{
    	  request.setLike=true;  
      }
     }
      String formdocid=item.feed.formdocid;
      request.formdocid=formdocid;
      request.userid =id_user;
      System.out.println("发出Rest请求");	
      // 发出Rest请求 start -------------------------
      restService.newsFeedSetLike(sessionId, request,
              new retrofit.Callback<BaseResult>() {

                @Override
                public void failure(RetrofitError arg0) {
                  Toast.makeText(BusinessListActivity.this, arg0.getMessage(), Toast.LENGTH_SHORT).show();
                  waitDialog.stopProgressDialog();
                }

                @Override
                public void success(BaseResult result,
                                    Response arg1) {
                  if (result != null && result.isSuccess) {
                    	item.feed.isLiked=request.setLike;
                    	String likeCount="0";
                    	int  Count=0;
                        	try{
                        		// A like count of "5" becomes "6" on like or "4" on unlike; a
                        		// count that is not a number leaves Count at 0, and "0" is stored.
                        		Count= Integer.parseInt(item.feed.likeCount);
                        		if(request.setLike){
                        			Count=Count+1;
                        		}else{
                        			Count=Count-1;
                        		}
                            	}catch(Exception e){}
                        	likeCount=String.valueOf(Count);
                        	item.feed.likeCount=likeCount;
                        	
                        	BusinessActivity.PlaceholderFragment.merchantsPushItem=item;
                        	merchantsListAdapter.notifyDataSetChanged();
                        	
                        	if(merchantsListenerActivity!=null){
                    			merchantsListenerActivity.jobDone(item);
                    		}
                  } else {                      
                      Toast.makeText(BusinessListActivity.this, result.message, Toast.LENGTH_SHORT).show();

                  }
                  waitDialog.stopProgressDialog();
                }

              });
      // 发出Rest请求 end -------------------------
    }
  
  @Override
  public void onClick(View v) {
    // No view ids are handled; the only listener set here is on imageView_plus, which is hidden.
    switch (v.getId()) {
        default:
          break;
    }
  }


@Override
public void jobDone() {
	isCallback = true;
	 loadMoreType= FIRST_LOAD;
	 merchantsListItems.clear();
   getNewsFeedArray(loadMoreType);
}
  
/**
 * Handles callbacks that name "BusinessActivity" or "BusinessCommentActivity" as the sender.
 * "updateLike" sends a like toggle to the server, while "updateComment" only adds one to the local
 * comment count and redraws. The type and from arguments are also stored in the static fields of
 * the same names.
 */
public void jobDone(int postion,String type,String from) {
	
	isCallback = true;
	this.type=type;
	this.from=from;
	if(type!=null&&from!=null&&(from.equals("BusinessActivity")||from.equals("BusinessCommentActivity"))){
		if(type.equals("updateLike")){
			
			getMerchantsFeedSetLike(postion);
			
		}
		if (type.equals("updateComment")) {
			
			MerchantsPushItem item=merchantsListItems.get(postion);
      
			try {
	 			// Non-numeric counts are left unchanged by the empty catch; "3" becomes "4".
	 			int theCommentCount = Integer.parseInt(item.feed.commentCount) + 1;
	 			item.feed.commentCount = String.valueOf(theCommentCount);
			} catch (Exception e) {
			}   
			
			merchantsListAdapter.notifyDataSetChanged();
		}
		
	}
	
	

}

/**
 * Called by getMerchantsFeedSetLike through merchantsListenerActivity; it does nothing here.
 */
public void jobDone(Object object) {
}
   
}
