/*
 * Shows a paged feed list fetched from a REST service, with a segment bar that switches between
 * feed lists (types 0, 1, 2, and 10 for another user's feed) and two web pages (segments 3 and 4).
 * getNewsFeedArray sends the request, and its reply stores the feeds and the next-page cursor.
 * initData then converts the raw JSON maps into MerchantsPushItem entries, and makeListItems hands
 * them to the adapter chosen by listType. Refresh and load-more run through loadData on a worker
 * thread. onResume registers this instance in static listener fields of other classes, and like
 * and comment results come back through jobDone.
 */
package com.jalridor.hmsh.news;

import android.app.Activity;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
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
import com.jalridor.hmsh.common.CustomProgressDialog;
import com.jalridor.hmsh.common.NetUtils;
import com.jalridor.hmsh.common.WaitDialog;
import com.jalridor.hmsh.draft.DraftListActivity;
import com.jalridor.hmsh.inter_face.DoneListener;
import com.jalridor.hmsh.inter_face.SegmentViewListener;
import com.jalridor.hmsh.issuenews.IssueNewsActivity;
import com.jalridor.hmsh.merchantspush.BusinessActivity;
import com.jalridor.hmsh.merchantspush.BusinessCommentActivity;
import com.jalridor.hmsh.merchantspush.MerchantsPushAdapter;
import com.jalridor.hmsh.merchantspush.MerchantsPushItem;
import com.jalridor.hmsh.merchantspush.MyScale;
import com.jalridor.hmsh.model.BaseResult;
import com.jalridor.hmsh.model.GetNewsFeedListRequest;
import com.jalridor.hmsh.model.GetNewsFeedListResult;
import com.jalridor.hmsh.model.GetNewsFeedListResult.Collection1;
import com.jalridor.hmsh.model.GetNewsFeedListResult.Elem;
import com.jalridor.hmsh.model.GetNewsFeedListResult.Feed;
import com.jalridor.hmsh.model.GetNewsFeedListResult.Tag;
import com.jalridor.hmsh.model.GetNewsFeedListResult.TheRefUser;
import com.jalridor.hmsh.model.LogInformationRequest;
import com.jalridor.hmsh.model.NewsFeedFavouriteAddRequest;
import com.jalridor.hmsh.model.NewsFeedFavouriteAddResult;
import com.jalridor.hmsh.model.NewsFeedSetLikeRequest;
import com.jalridor.hmsh.rest.CommentResponse;

import java.util.ArrayList;
import java.util.HashMap;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class NewsListFragment extends Fragment implements SegmentViewListener, OnClickListener, DoneListener {

	private static final String TAG = NewsListFragment.class.getSimpleName();
	/**
	 * Backing list of NewListAdapter, passed to its constructor in makeNewsListItems. It is static
	 * and public, so other classes index the same items, and like and comment updates edit these
	 * entries in place by position.
	 */
	public static ArrayList<MerchantsPushItem> newsListItems = new ArrayList<MerchantsPushItem>();
	/**
	 * Staging list for list types 0 and 2. initData clears it and fills it from one reply, then
	 * makeNewsListItems appends its contents to the adapter; merchantsListItemsTemp plays the same
	 * role for the other types.
	 */
	private static ArrayList<MerchantsPushItem> newsListItemsTemp = new ArrayList<MerchantsPushItem>();
	/**
	 * Backing list of MerchantsPushAdapter for list types 1 and 10. getMerchantsFeedSetLike,
	 * favouriteAdd and jobDone look items up in it by position, so a position must still match the
	 * same item when a reply arrives.
	 */
	public static ArrayList<MerchantsPushItem> merchantsListItems = new ArrayList<MerchantsPushItem>();
	private static ArrayList<MerchantsPushItem> merchantsListItemsTemp = new ArrayList<MerchantsPushItem>();
	public static Boolean fromBodyInfo = false;
	public static DoneListener listenerFragment;
	public static String from;
	public static String type;
	public static String curTag;
	public static DoneListener merchantsListenerActivity;
	public static DoneListener desListenerFragment;
	/**
	 * Selects which feed is requested and which adapter shows it. Types 0 and 2 use
	 * NewListAdapter, types 1 and 10 use MerchantsPushAdapter, and 3 and 4 show the web view
	 * instead of the list. It starts at 1 unless the activity intent says otherwise.
	 */
	private int listType;
	/**
	 * Adapter type of the previous render. makeListItems copies listType here so that setAdapter
	 * runs only when the type changes; the starting value of -1 makes the first render attach an
	 * adapter.
	 */
	private int oldListType = -1;
	private NewListAdapter newListAdapter;
	private MerchantsPushAdapter merchantsListAdapter;
	private ImageView imageView_plus;
	private SessionManager session;
	private String endpoint;
	private String sessionId;
	private String docID;
	private int itemCount;
	private Activity activity;
	private WPService restService;
	private View mLoginStatusView;
	private LinearLayout ll_newsListSegment;
	private RelativeLayout rl_send;
	private WaitDialog waitDialog;
	private RelativeLayout rl_main;
	private ArrayList<Feed> feeds;
	private View theView;
	private String intentListType;
	private Boolean isCallback = false;
	public NewsListSegmentView segmentView;
	private View rootView;
	private WebView webView;
	private Intent intent;
	private String oldUrl;
	private String tempUrl;
	private ImageView iv_noweb;
	private LinearLayout ll_noweb;
	private LinearLayout ll_webView;
	public static final int ENTER_REVIEW = 10;
	private String id_user;
	private String headIcon;
	private String loginName;
	private static final int LOAD_MORE = 20;
	private static final int FIRST_LOAD = 21;
	private static final int LOAD_REFRESH = 22;
	/** 请求进行初始化 **/
	public final static int INITDATAOVER = 1;
	/**
	 * This field is static, so every instance shares one value. It is read when the reply arrives,
	 * not when the request is sent, and it decides whether the adapter is cleared (FIRST_LOAD),
	 * reset (LOAD_REFRESH) or appended to (LOAD_MORE).
	 */
	private static int loadMoreType;
	private CustomListView listView;
	/**
	 * 控件是否能加載更多数据
	 **/
	private Boolean loadKey = true;
	/**
	 * Paging cursor from the last reply. A LOAD_MORE request copies its user, type, start index
	 * and limit, and a null value stops load-more.
	 */
	private GetNewsFeedListResult.Next next;
	/** 上拉加载 **/
	private static final int LOAD_DATA_FINISH = 10;
	private static final int REFRESH_DATA_FINISH = 11;
	/** 判断加载状态 **/
	private int loadStatus = 0;
	/** 记录是否还可以加载 **/
	private Boolean canLoadMore = true;
	private TextView textView_title;
	IntentFilter mFilter = new IntentFilter();
	private View headerView;
	private ImageView icon_merchantspush;
	private LinearLayout tv_timeout;
	private int lastIndex;
	private View footerView;
	/**
	 * Shared result slot for the scale methods. Each sets it when it builds a size and returns it,
	 * so a call that builds nothing returns the size left from the previous call.
	 */
	private MyScale myScale;
	private CustomProgressDialog progressDialog;
	private Boolean hasNet = true;
	private int searchFlag;
	/**
	 * Start index of the page last asked for. LOAD_MORE sets it from next.itemsIndexMin, and a
	 * refresh or a segment change resets it to 0.
	 */
	private int topIndex;
	/**
	 * context is set by this constructor, or from the activity in onCreateView when absent.
	 * onCreateView passes it to WaitDialog, and the plus button opens pages with it.
	 */
	public NewsListFragment(Context context) {
		super();
		this.context = context;
	}

	/** 监听网络连接变化 **/
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Only connectivity changes are handled. The banner hides when NetUtils reports a
			// connection; otherwise it shows and opens the system settings screen when tapped.
			if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
				boolean isConnected = NetUtils.isNetworkConnected(context);
				if (isConnected) {
					net_linner.setVisibility(View.GONE);
				} else {
					net_linner.setVisibility(View.VISIBLE);
					net_linner.setOnClickListener(new OnClickListener() {
						public void onClick(View v) {
							Intent intent = new Intent("android.settings.SETTINGS");
							startActivity(intent);
						}
					});
				}
			}
		}
	};
	LinearLayout net_linner;
	/**
	 * Bound to the thread that constructs the fragment, so the CustomListView completion calls
	 * happen there even though loadData posts LOAD_DATA_FINISH or REFRESH_DATA_FINISH from a
	 * worker thread. After a load-more, the footer stays visible only while canLoadMore is true.
	 */
	private Handler myHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case LOAD_DATA_FINISH:
				listView.onLoadMoreComplete();
				if (!canLoadMore) {
					listView.setFootViewStatus(false);
				} else {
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
	 * Runs initData and then posts INITDATAOVER, so makeListItems, which touches the adapters and
	 * the list view, runs on the thread that owns handler rather than on the thread running this.
	 */
	Runnable Thread_initData = new Runnable() {
		@Override
		public void run() {
			/**  初始化数据  **/
			initData(feeds);
			Message msg = new Message();
			msg.what = INITDATAOVER;
			handler.sendMessage(msg);
		}
	};
	/**
	 * Receives INITDATAOVER from Thread_initData and builds the list items on its own thread,
	 * after the staging lists have been filled.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == INITDATAOVER) {
				makeListItems();
			}
			super.handleMessage(msg);
		}
	};

	public Context context;

	public NewsListFragment() {
		super();
	}

	
	/**
	 * Reads the domain, session id, user id, login name and icon from SessionManager, then builds
	 * a Retrofit client against that domain with full request logging. It needs getActivity() to
	 * be non-null, so it runs from onCreateView. Every REST call in this class goes through
	 * restService and passes sessionId as its first argument.
	 */
	public void initRestService() {
		activity = getActivity();
		session = new SessionManager(activity.getApplicationContext());
		endpoint = session.getUserDetails().get("Domain");
		sessionId = session.getUserDetails().get("SessionId");
		id_user = session.getUserDetails().get("IdUser");
		loginName = session.getUserDetails().get("USERNAME");
		headIcon = session.getUserDetails().get("ICON");
		AndroidMethod.requestDomain = endpoint;
		AndroidMethod.requestContext = activity;
		final RestAdapter restAdapter = new RestAdapter.Builder().setLogLevel(RestAdapter.LogLevel.FULL).setEndpoint(endpoint).build();
		restService = restAdapter.create(WPService.class);
	}

	@Override
	public void onDestroyView() {
		// Pairs with the registerReceiver call in setnet. The receiver is registered on each
		// onCreateView, so it must be removed on each view teardown.
		getActivity().unregisterReceiver(mReceiver);
		super.onDestroyView();
		
	}

	@Override
	public void onResume() {
		// Stores this instance as the callback target in static fields of IssueNewsActivity,
		// NewListMenuActivity, DraftListActivity and the business classes, so they can call back
		// into jobDone. This repeats on every resume, so the instance that resumed last receives
		// those callbacks.
		BusinessActivity.PlaceholderFragment.from = "NewsListFragment";
		CommonField.newsListFragment = this;
		listenerFragment = this;
		IssueNewsActivity.listenerFragment = this;
		NewListMenuActivity.doneListener = this;
		DraftListActivity.listenerFragment = this;
		BusinessActivity.PlaceholderFragment.listenerFragment = this;
		BusinessCommentActivity.newsListFragmentListener = this;
		BusinessActivity.PlaceholderFragment.listenerFragment = this;
		CommonField.chatListener = null;
		AndroidMethod.requestContext = activity;
		AndroidMethod.requestDomain = endpoint;
		// Records the feed call as the current service method; onClick checks this flag when the
		// timeout view is tapped to decide whether to retry.
		AndroidMethod.wpserviceMethodFlag = 302;
		AndroidMethod.checkUrl("", true);
		// fromBodyInfo is a one-shot static flag. When it is set, the fragment switches to list
		// type 0 and clears the flag, so later resumes don't switch again.
		if (fromBodyInfo) {
			getNewsFeed_other();
			fromBodyInfo = false;
		}
		super.onResume();

	}
	/**
	 * Factory that puts the position into the arguments bundle and keeps the given context for the
	 * wait dialog and for opening pages.
	 */
	public static Fragment instantiation(int position, Context context) {
		NewsListFragment fragment = new NewsListFragment(context);
		Bundle args = new Bundle();
		args.putInt("position", position);
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	public void setMenuVisibility(final boolean visible) {
		super.setMenuVisibility(visible);
		// Hides the root view while the fragment's menu is hidden, so only the visible page draws.
		// Before onCreateView there is no view, and nothing changes.
		if (getView() != null) {
			getView().setVisibility(visible ? View.VISIBLE : View.GONE);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.newslist_fragment, container, false);
		rootView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		if (context == null)
			context = getActivity();
		// The wait dialog shows at once and is stopped by the reply or the failure of
		// getNewsFeedArray. It needs context, which falls back to the activity when the
		// no-argument constructor was used.
		waitDialog = new WaitDialog(context);
		waitDialog.startProgressDialog(getString(R.string.loading_now));
		mLoginStatusView = rootView.findViewById(R.id.progress_bar);
		activity = getActivity();
		// Must run before the getNewsFeedArray call at the end of this method, because the request
		// uses restService, sessionId and id_user.
		initRestService();
		setTitleLayout();
		listType = 1;
		try {
			// An optional "listType" extra overrides the default of 1. A value that is not a
			// number throws, and the exception is swallowed, keeping 1. Example: the extra "0"
			// selects the user feed.
			Intent intent = activity.getIntent();
			if (intent.getStringExtra("listType") != null) {
				String strListType = intent.getStringExtra("listType");
				listType = Integer.valueOf(strListType);
			}
		} catch (Exception e) {
		}
		setnet();
		imageView_plus = (ImageView) rootView.findViewById(R.id.imageView_plus);
		imageView_plus.setOnClickListener(this);
		listView = (CustomListView) rootView.findViewById(R.id.lv_listView);
		listView.setDividerHeight(0);

		ll_webView = (LinearLayout) rootView.findViewById(R.id.ll_webView);
		webView = (WebView) rootView.findViewById(R.id.webView);
		setWebViewSettings();
		ll_noweb = (LinearLayout) rootView.findViewById(R.id.ll_noweb);
		iv_noweb = (ImageView) rootView.findViewById(R.id.iv_noweb);
		ll_noweb.setOnClickListener(this);
		/** 请求加载更多数据 **/
		listView.setOnLoadListener(new CustomListView.OnLoadMoreListener() {
			public void onLoadMore() {
				// Load-more sends a request only when a cursor exists. Without one, the footer's
				// loading state ends at once.
				if (next != null) {
					Log.e(TAG, "onLoad");
					loadStatus = 1;
					loadData(1);
				} else {
					listView.onLoadMoreComplete();
				}
			}
		});

		/** 请求刷新 **/
		listView.setOnRefreshListener(new CustomListView.OnRefreshListener() {
			public void onRefresh() {
				// loadStatus records 2 for a refresh and 1 for a load-more. loadData(0) fetches
				// from the start again.
				loadStatus = 2;
				Log.e(TAG, "onRefresh");
				loadData(0);
			}
		});
		ll_newsListSegment = (LinearLayout) rootView.findViewById(R.id.ll_newsListSegment);
		rl_send = (RelativeLayout) rootView.findViewById(R.id.rl_send);
		try {
			intent = activity.getIntent();
			// The "otheruserFeed" type extra switches to list type 10 and hides the send bar. When
			// the extra is absent, getStringExtra returns null and the equals call throws; the
			// catch swallows this and listType stays unchanged.
			if (intent.getStringExtra("type").equals("otheruserFeed")) {
				rl_send.setVisibility(View.GONE);
				listType = 10;
			}
		} catch (Exception e) {
		}
		rl_main = (RelativeLayout) rootView.findViewById(R.id.rl_main);
		makeSegment();
		// makeSegment must run after listType is final so the right tab is selected. The first
		// request is a FIRST_LOAD, which clears the adapter before adding items.
		loadMoreType = FIRST_LOAD;
		getNewsFeedArray(loadMoreType);
		return rootView;
	}

	private void setnet() {
		net_linner = (LinearLayout) rootView.findViewById(R.id.net_linner);
		mFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		getActivity().registerReceiver(mReceiver, mFilter);
	}

	private void setTitleLayout() {
		LinearLayout back_actionBar = (LinearLayout) rootView.findViewById(R.id.back_actionBar);
		back_actionBar.setVisibility(View.GONE);
		ImageView imageView_divide = (ImageView) rootView.findViewById(R.id.imageView_divide);
		imageView_divide.setVisibility(View.INVISIBLE);
		textView_title = (TextView) rootView.findViewById(R.id.textView_title);
		textView_title.setText(getString(R.string.NEWS));
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// ENTER_REVIEW results carry the comment text in the "result" extra. Blank or missing text
		// posts nothing, and a null data intent throws into the catch. The comment targets the
		// feed recorded in NewListAdapter.clickFormdocid.
		switch (requestCode) {
		case ENTER_REVIEW:
			try {
				/** 得到当前评论的feed的formdocid **/
				String clickFormdocid = NewListAdapter.clickFormdocid;
				String text = data.getStringExtra("result");
				if ((text != null) && (text.trim().length() > 0)) {
					getAddComment(text);
				}
			} catch (Exception e) {
			}
			break;

		default:
			break;
		}
	}

	public void getNewsFeedArray(int type) {
		try {
			AndroidMethod.wpserviceMethodFlag = 302;
			AndroidMethod.checkUrl("", true);
			GetNewsFeedListRequest request = new GetNewsFeedListRequest();
			// Builds the request by list type: 0 asks for the user's own feed, 1 for the public
			// feed scoped by CommonField.scopeid, and 10 for the user id passed in the intent.
			// Other types, such as 2, leave type and id_user at the request object's defaults.
			if (listType == 0) {
				request.type = "userFeed";
				request.id_user = id_user;
			} else if (listType == 1) {
				request.type = "epromoPublic";
				request.id_user = id_user;
				request.scopeid = CommonField.scopeid;
			}
			if (listType == 10) {
				request.type = "otheruserFeed";
				request.id_user = intent.getStringExtra("id_user");
			}
			// For LOAD_MORE, the cursor from the previous reply replaces the user, type and start
			// index set above, and also sets the page size. Example: next.itemsIndexMin "20" sets
			// topIndex to 20.
			if (type == LOAD_MORE) {
				request.id_user = next.id_user;
				request.itemsIndexMin = next.itemsIndexMin;
				request.type = next.type;
				request.itemsLimit = next.itemsLimit;
				topIndex = Integer.valueOf(next.itemsIndexMin);
			}
			System.out.println("发出Rest请求");
			restService.getNewsFeedList(sessionId, request, new Callback<GetNewsFeedListResult>() {
				public void failure(RetrofitError error) {
					Toast.makeText(activity, error.getMessage(), Toast.LENGTH_SHORT).show();
					waitDialog.stopProgressDialog();
					loadKey = true;
				}

				public void success(GetNewsFeedListResult result, final Response response) {
					// A reply flagged by AndroidMethod.requestTimeOut is dropped. loadKey is still
					// reset and the dialog stopped, so another load can start.
					if (!AndroidMethod.requestTimeOut) {
						if ((result != null) && (result.isSuccess)) {
							feeds = result.feeds;
							next = result.next;
							// itemIndexMin and itemCount arrive as strings and are parsed here.
							// setListView then merges the feeds according to the static
							// loadMoreType.
							lastIndex = Integer.valueOf(result.itemIndexMin);
							itemCount = Integer.valueOf(result.itemCount);
							setListView(loadMoreType);
						} else {
							/** 其它失败原因 **/
							if (result != null)
								Toast.makeText(activity, result.message, Toast.LENGTH_SHORT).show();
						}
					}
					loadKey = true;
					waitDialog.stopProgressDialog();
				}
			});
		} catch (Exception e) {
			e.getMessage();
		}
	}

	private void getAddComment(String text) {
		System.out.println("发出Rest请求");
		// Posts the comment against the feed id the adapter saved when the item was tapped. On
		// success, updateComment raises the count of the item at the saved position.
		restService.addComment(sessionId, text, NewListAdapter.clickFormdocid, new Callback<CommentResponse>() {
			public void failure(RetrofitError error) {
				Toast.makeText(activity, error.getMessage(), Toast.LENGTH_SHORT).show();
			}

			public void success(CommentResponse result, final Response response) {
				if ((result != null) && (result.getIsSuccess())) {
					updateComment(NewListAdapter.clickPostion);
				} else {
					/** 其它失败原因 **/
					Toast.makeText(activity, result.getMessage(), Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	/**
	 * 點贊
	 * 
	 * @param postion
	 */
	public void getNewsFeedSetLike(final int postion) {
		// Picks the feed that receives the like. Shared content, and items that wrap a referenced
		// feed (hasRef true), are liked through feed.theFeed; plain feeds are liked through feed
		// itself. The request asks for the opposite of the current state and treats a null isLiked
		// as not liked. Example: theFeed.isLiked true sends setLike false. The local count changes
		// only after the server accepts, in updateLike.
		waitDialog.startProgressDialog(getString(R.string.doing_now));
		NewsFeedSetLikeRequest request = new NewsFeedSetLikeRequest();
		String formdocid = null;
		int operFlag = 0;
		if (newsListItems.get(postion).isShareContent) {
			/** 點贊別人的分享內容 **/
			operFlag = 1;
		} else {
			if ((newsListItems.get(postion).feed.hasRef != null) && (newsListItems.get(postion).feed.hasRef)) {
				/** 點贊別人有分享內容的feed **/
				operFlag = 2;
			} else {
				/** 點贊一般的feed **/
				operFlag = 3;
			}
		}
		switch (operFlag) {
		case 1:
		case 2:
			formdocid = newsListItems.get(postion).feed.theFeed.formdocid;
			if (newsListItems.get(postion).feed.theFeed.isLiked == null) {
				request.setLike = true;
			} else if (newsListItems.get(postion).feed.theFeed.isLiked) {
				request.setLike = false;
			} else {
				request.setLike = true;
			}
			break;
		case 3:
			formdocid = newsListItems.get(postion).feed.formdocid;
			if (newsListItems.get(postion).feed.isLiked == null) {
				request.setLike = true;
			} else if (newsListItems.get(postion).feed.isLiked) {
				request.setLike = false;
			} else {
				request.setLike = true;
			}
			break;
		}
		request.formdocid = formdocid;
		request.userid = id_user;
		System.out.println("发出Rest请求");
		restService.newsFeedSetLike(sessionId, request, new Callback<BaseResult>() {
			public void failure(RetrofitError error) {
				Toast.makeText(activity, error.getMessage(), Toast.LENGTH_SHORT).show();
				waitDialog.stopProgressDialog();
			}

			public void success(BaseResult result, final Response response) {
				if ((result != null) && (result.isSuccess)) {
					updateLike(postion);
				} else {
					/** 其它失败原因 **/
					Toast.makeText(activity, result.message, Toast.LENGTH_SHORT).show();
				}
				waitDialog.stopProgressDialog();
			}
		});
	}

	/**
	 * 點贊
	 * 
	 * @param postion
	 */
	public void getMerchantsFeedSetLike(final int postion) {
		// Toggles the like on a merchant item, treating a null isLiked as not liked. The request
		// and the item are final so the reply handler applies the same setLike value to the same
		// item.
		waitDialog.startProgressDialog(getString(R.string.doing_now));
		final NewsFeedSetLikeRequest request = new NewsFeedSetLikeRequest();
		final MerchantsPushItem item = merchantsListItems.get(postion);
		if (item.feed.isLiked == null) {
			request.setLike = true;
		} else if (item.feed.isLiked) {
			request.setLike = false;
		} else {
			request.setLike = true;
		}
		String formdocid = item.feed.formdocid;
		request.formdocid = formdocid;
		request.userid = id_user;
		System.out.println("发出Rest请求");
		restService.newsFeedSetLike(sessionId, request, new Callback<BaseResult>() {
			public void failure(RetrofitError error) {
				Toast.makeText(activity, error.getMessage(), Toast.LENGTH_SHORT).show();
				waitDialog.stopProgressDialog();
			}

			public void success(BaseResult result, final Response response) {
				if ((result != null) && (result.isSuccess)) {
					// On success the item is updated in place rather than fetched again: isLiked
					// takes the sent value and likeCount moves by one. Example: "5" with setLike
					// true becomes "6". A count that fails to parse leaves the local value at 0,
					// so "0" is written back.
					item.feed.isLiked = request.setLike;
					int likeCount = 0;
					try {
						likeCount = Integer.parseInt(item.feed.likeCount);
						if (request.setLike) {
							likeCount++;
						} else {
							likeCount--;
						}
					} catch (Exception e) {
					}
					String likeCountStr = String.valueOf(likeCount);
					item.feed.likeCount = likeCountStr;
					// The updated item is published to BusinessActivity's static slot and passed
					// to merchantsListenerActivity, so a screen holding it shows the same state.
					BusinessActivity.PlaceholderFragment.merchantsPushItem = item;
					merchantsListAdapter.notifyDataSetChanged();
					if (merchantsListenerActivity != null)
						merchantsListenerActivity.jobDone(item);
				} else {
					/** 其它失败原因 **/
					Toast.makeText(activity, result.message, Toast.LENGTH_SHORT).show();
				}
				waitDialog.stopProgressDialog();
			}
		});
	}

	public void logInformation(LogInformationRequest request) {
		System.out.println("发出Rest请求");
		// Logging call with no local effect. Transport failures are ignored, and only a
		// server-side failure is shown as a toast.
		restService.logInformation(sessionId, request, new Callback<BaseResult>() {
			public void failure(RetrofitError error) {
			}

			public void success(BaseResult result, final Response response) {
				if ((result != null) && (result.isSuccess)) {

				} else {
					/** 其它失败原因 **/
					Toast.makeText(activity, result.message, Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	public void favouriteAdd(String stores_id, final int position) {
		// Sends stores_id to the favouriteAdd service. On success it marks the merchant item at
		// position as favourited and redraws, so the position must still point at the same item
		// when the reply arrives.
		NewsFeedFavouriteAddRequest request = new NewsFeedFavouriteAddRequest();
		request.item.stores_id = stores_id;
		restService.favouriteAdd(sessionId, request, new Callback<NewsFeedFavouriteAddResult>() {
			public void failure(RetrofitError error) {
				Toast.makeText(activity, error.getMessage(), Toast.LENGTH_LONG).show();
			}

			public void success(NewsFeedFavouriteAddResult result, final Response response) {
				if (result.isSuccess) {
					Toast.makeText(activity, result.message, Toast.LENGTH_SHORT).show();
					merchantsListItems.get(position).feed.favouriteCheck = true;
					merchantsListAdapter.notifyDataSetChanged();
				} else {
					/** 其它失败原因 **/
					Toast.makeText(activity, result.message, Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	/**
	 * 評論
	 * 
	 * @param postion
	 */
	private void updateComment(int postion) {
		// Runs after the server accepted a comment. It picks the same target as
		// getNewsFeedSetLike: theFeed for shared content or items with a referenced feed, and the
		// feed itself otherwise. Example: commentCount "3" becomes "4".
		Toast.makeText(activity, getString(R.string.Commented), Toast.LENGTH_SHORT).show();
		int commentNum;
		int operFlag = 0;
		if (newsListItems.get(postion).isShareContent) {
			/** 评论别人的分享内容 **/
			operFlag = 1;
		} else {
			if ((newsListItems.get(postion).feed.hasRef != null) && (newsListItems.get(postion).feed.hasRef)) {
				/** 评论别人有分享内容的feed **/
				operFlag = 2;
			} else {
				/** 评论一般的feed **/
				operFlag = 3;
			}
		}
		switch (operFlag) {
		case 1:
		case 2:
			commentNum = Integer.valueOf(newsListItems.get(postion).feed.theFeed.commentCount);
			commentNum++;
			newsListItems.get(postion).feed.theFeed.commentCount = String.valueOf(commentNum);
			break;
		case 3:
			commentNum = Integer.valueOf(newsListItems.get(postion).feed.commentCount);
			commentNum++;
			newsListItems.get(postion).feed.commentCount = String.valueOf(commentNum);
			break;
		}
		newListAdapter.notifyDataSetChanged();
		// The notification goes to desListenerFragment, and only when isCallback is true and
		// NewsActivity.PlaceholderFragment.listenerFragment is set.
		if ((isCallback) && (NewsActivity.PlaceholderFragment.listenerFragment != null)) {
			desListenerFragment.jobDone(postion, "updateComment", "");
		}
	}

	/**
	 * 点赞
	 * 
	 * @param postion
	 */
	private void updateLike(final int postion) {
		// Applies a like change the server already accepted by flipping the stored state. A liked
		// item becomes unliked and its count drops by one, stopping at 0; otherwise it becomes
		// liked and its count rises by one. Example: likeCount "0" while liked stays "0", and
		// isLiked becomes false. Any exception, such as a count that is not a number, is swallowed
		// before isLiked or the count is written.
		int likeNum;
		int operFlag = 0;
		if (newsListItems.get(postion).isShareContent) {
			/** 點贊別人的分享內容 **/
			operFlag = 1;
		} else {
			if ((newsListItems.get(postion).feed.hasRef != null) && (newsListItems.get(postion).feed.hasRef)) {
				/** 點贊別人有分享內容的feed **/
				operFlag = 2;
			} else {
				/** 點贊一般的feed **/
				operFlag = 3;
			}
		}
		switch (operFlag) {
		case 1:
		case 2:
			try {
				if (newsListItems.get(postion).feed.theFeed.isLiked) {
					Toast.makeText(activity, getString(R.string.canceled), Toast.LENGTH_SHORT).show();
					likeNum = Integer.valueOf(newsListItems.get(postion).feed.theFeed.likeCount);
					if (likeNum > 0)
						likeNum--;
					newsListItems.get(postion).feed.theFeed.isLiked = false;
				} else {
					Toast.makeText(activity, getString(R.string.Liked), Toast.LENGTH_SHORT).show();
					likeNum = Integer.valueOf(newsListItems.get(postion).feed.theFeed.likeCount);
					likeNum++;
					newsListItems.get(postion).feed.theFeed.isLiked = true;
				}
				newsListItems.get(postion).feed.theFeed.likeCount = String.valueOf(likeNum);
				newListAdapter.notifyDataSetChanged();
				if ((isCallback) && (NewsActivity.PlaceholderFragment.listenerFragment != null)) {
					desListenerFragment.jobDone(postion, "updateLike", "");
				}
			} catch (Exception e) {
			}
			break;
		case 3:
			try {
				if (newsListItems.get(postion).feed.isLiked) {
					Toast.makeText(activity, getString(R.string.canceled), Toast.LENGTH_SHORT).show();
					likeNum = Integer.valueOf(newsListItems.get(postion).feed.likeCount);
					if (likeNum > 0)
						likeNum--;
					newsListItems.get(postion).feed.isLiked = false;
				} else {
					Toast.makeText(activity, getString(R.string.Liked), Toast.LENGTH_SHORT).show();
					likeNum = Integer.valueOf(newsListItems.get(postion).feed.likeCount);
					likeNum++;
					newsListItems.get(postion).feed.isLiked = true;
				}
				newsListItems.get(postion).feed.likeCount = String.valueOf(likeNum);
				newListAdapter.notifyDataSetChanged();
				if ((isCallback) && (NewsActivity.PlaceholderFragment.listenerFragment != null)) {
					desListenerFragment.jobDone(postion, "updateLike", "");
				}
			} catch (Exception e) {
			}
			break;
		}
	}

	private void makeHeader() {
	}

	private void makeSegment() {
		View view = rootView.findViewById(R.id.newsListSegmentView);
		segmentView = (NewsListSegmentView) view;
		// The selection must reflect listType before the click listener is attached.
		setSegmentSelect(listType);
		segmentView.setClickListner(this);
	}

	public void setSegmentSelect(int listType) {
		// Only types 0, 1 and 2 change the tab selection; any other value, including 3, 4 and 10,
		// leaves the tabs as they were. Each branch selects one tab and clears the other four.
		if (listType == 0) {
			segmentView.getTextView1().setSelected(true);
			segmentView.getTextView2().setSelected(false);
			segmentView.getTextView3().setSelected(false);
			segmentView.getTextView4().setSelected(false);
			segmentView.getTextView5().setSelected(false);
		}
		if (listType == 1) {
			segmentView.getTextView2().setSelected(true);
			segmentView.getTextView1().setSelected(false);
			segmentView.getTextView3().setSelected(false);
			segmentView.getTextView4().setSelected(false);
			segmentView.getTextView5().setSelected(false);
		}
		if (listType == 2) {
			segmentView.getTextView3().setSelected(true);
			segmentView.getTextView1().setSelected(false);
			segmentView.getTextView2().setSelected(false);
			segmentView.getTextView4().setSelected(false);
			segmentView.getTextView5().setSelected(false);
		}
	}

	private void makeFooter() {
	}

	private void makeListItems() {
		// Types 0 and 2 use the news adapter. Every other type that reaches here, which means 1
		// and 10, uses the merchant adapter.
		try {
			/** 1、制作ListItems */
			if ((listType == 0) || listType == 2) {
				makeNewsListItems();
			} else {
				makeMerchantsListItems();
			}
			// The footer is hidden when there is no next cursor or its start reaches itemCount.
			if ((next == null) || ((Integer.valueOf(next.itemsIndexMin)) >= itemCount)) {
				listView.setFootViewStatus(false);
			}
			// Recording the rendered type here keeps setAdapter from running again for the next
			// page of the same type.
			oldListType = listType;
			loadKey = true;
		} catch (Exception e) {
			e.getMessage();
		}
	}

	private void makeNewsListItems() {
		// The adapter is created once and wraps the static newsListItems, so clearing or adding
		// through the adapter changes that shared list.
		if (newListAdapter == null) {
			newListAdapter = new NewListAdapter(activity, newsListItems);
			newListAdapter.setActivity(activity);
			newListAdapter.restService = this.restService;
		}

		if (oldListType != listType)
			listView.setAdapter(newListAdapter);
		newListAdapter.placeholderFragment = this;
		// FIRST_LOAD empties the adapter. LOAD_REFRESH empties its al list and shows the footer
		// again for further paging. LOAD_MORE keeps what is there. The listType test always passes
		// here, because this method runs only for types 0 and 2. After that, the staged page is
		// appended.
		if (loadMoreType == FIRST_LOAD) {
			newListAdapter.clear();
		} else if ((loadMoreType == LOAD_REFRESH) && (listType != 1)) {
			newListAdapter.al.clear();
			listView.setFootViewStatus(true);
		}
		newListAdapter.addAll(newsListItemsTemp);
		newListAdapter.notifyDataSetChanged();
		if ((next == null) || ((Integer.valueOf(next.itemsIndexMin)) >= itemCount)) {
			listView.setFootViewStatus(false);
		}
		loadKey = true;
	}

	private void makeMerchantsListItems() {
		// Same flow as makeNewsListItems for types 1 and 10, except that the footer is not touched
		// here. curTag is copied into the adapter only when the adapter is first created.
		if (merchantsListAdapter == null) {
			merchantsListAdapter = new MerchantsPushAdapter(activity, merchantsListItems);
			merchantsListAdapter.curTag = curTag;
			merchantsListAdapter.setActivity(activity);
			merchantsListAdapter.newsListPlaceholderFragment = this;
		}

		if (oldListType != listType) {
			listView.setAdapter(merchantsListAdapter);
		}
		merchantsListAdapter.newsListPlaceholderFragment = this;
		if (loadMoreType == FIRST_LOAD) {
			merchantsListAdapter.clear();
		} else if ((loadMoreType == LOAD_REFRESH) && (listType != 0) && (listType != 2)) {
			merchantsListAdapter.al.clear();
		}
		merchantsListAdapter.addAll(merchantsListItemsTemp);
		merchantsListAdapter.notifyDataSetChanged();
		loadKey = true;
	}

	/**
	 * 上拉加载，和刷新
	 */
	public void loadData(final int type) {
		// Runs on a new thread. Type 0 refreshes: it builds a first-page request (21 is
		// FIRST_LOAD) and then sets loadMoreType to LOAD_REFRESH, which the reply reads when it
		// arrives. Type 1 loads the next page if one remains.
		new Thread() {
			public void run() {
				switch (type) {
				case 0:
					isCallback = true;
					topIndex = 0;
					getNewsFeedArray(21);
					loadMoreType = LOAD_REFRESH;
					break;
				case 1:
					// When the cursor's start has reached itemCount, there is nothing left to
					// load. canLoadMore becomes false, so the finish message hides the footer.
					// Example: itemCount 30 with itemsIndexMin "30".
					if ((Integer.valueOf(next.itemsIndexMin)) >= itemCount) {
						int i = lastIndex;
						canLoadMore = false;
					} else {
						// loadKey stops a second load-more while one is pending. It is set back to
						// true when the reply arrives or the request fails.
						if (loadKey) {
							loadMoreType = LOAD_MORE;
							loadKey = false;
							canLoadMore = true;
							getNewsFeedArray(loadMoreType);
						}
					}
					break;
				}

				// The completion message is posted after a fixed two-second wait, not when the
				// reply arrives. It goes through myHandler so the list view is touched on its own
				// thread.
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

	private void initData(ArrayList<Feed> al) {
		// An exception while parsing a feed drops only that feed; the remaining feeds are still
		// converted.
		try {
			// The bitmap stays null here; it is only handed on to addToPushItemImages, which
			// stores it in each Image entry.
			Bitmap bitmap = null;
			// Only the staging list for the current type is cleared. listType must therefore still
			// match the request whose feeds are being converted.
			if ((listType == 0) || listType == 2) {
				newsListItemsTemp.clear();
			} else {
				merchantsListItemsTemp.clear();
			}
			Feed feed;
			Collection1 collection;
			Elem elem;
			HashMap<?, ?> h2;
			ArrayList<?> keywords;
			for (Object o1 : al) {
				try {
				feed = (GetNewsFeedListResult.Feed) o1;
				for (Object co : feed.collections) {
					// Gson delivers the nested objects as maps, so each collection's fields are
					// copied by key. A missing key leaves that field at its default.
					HashMap<?, ?> hashMap = (HashMap<?, ?>) co;
					collection = new Collection1();
					if (hashMap.get("collect_id") != null)
						collection.collect_id = (hashMap.get("collect_id")).toString();
					if (hashMap.get("col_subject") != null)
						collection.col_subject = hashMap.get("col_subject").toString();
					if (hashMap.get("col_body") != null)
						collection.col_body = hashMap.get("col_body").toString();
					if (hashMap.get("to_ref_url") != null)
						collection.to_ref_url = hashMap.get("to_ref_url").toString();
					if (hashMap.get("col_body") != null)
						collection.col_body = hashMap.get("col_body").toString();
					if (hashMap.get("enterdate") != null)
						collection.enterdate = hashMap.get("enterdate").toString();
					if (hashMap.get("wfemltableid") != null)
						collection.wfemltableid = hashMap.get("wfemltableid").toString();
					Object tempObject = hashMap.get("elems");
					// The elems value is cast without a check. A missing elems key makes the loop
					// below throw, which drops this feed.
					ArrayList<HashMap<String, Object>> alObject = (ArrayList<HashMap<String, Object>>) tempObject; // 集合中的子集对象
					LinkedTreeMap<String, Object> treeMap;
					for (Object o : alObject) {
						treeMap = (LinkedTreeMap<String, Object>) o;
						elem = new Elem();
						if (treeMap.get("id") != null) {
							elem.id = treeMap.get("id").toString();
						}
						if (treeMap.get("collect_id") != null) {
							elem.collect_id = treeMap.get("collect_id").toString();
						}
						if (treeMap.get("sortorder") != null) {
							elem.sortorder = treeMap.get("sortorder").toString();
						}
						if (treeMap.get("creatoruserid") != null) {
							elem.creatoruserid = treeMap.get("creatoruserid").toString();
						}
						if (treeMap.get("subject") != null) {
							elem.subject = treeMap.get("subject").toString();
						}
						if (treeMap.get("messagebody") != null) {
							elem.messagebody = treeMap.get("messagebody").toString();
						}
						if (treeMap.get("wfemltableid") != null) {
							elem.wfemltableid = treeMap.get("wfemltableid").toString();
						}
						if (treeMap.get("geoloc") != null) {
							elem.geoloc = treeMap.get("geoloc").toString();
						}
						if (treeMap.get("geoname") != null) {
							elem.geoname = treeMap.get("geoname").toString();
						}
						if (treeMap.get("enterdate") != null) {
							elem.enterdate = treeMap.get("enterdate").toString();
						}
						if (treeMap.get("deleted") != null) {
							elem.deleted = treeMap.get("deleted").toString();
						}
						if (treeMap.get("wffilename") != null) {
							elem.wffilename = treeMap.get("wffilename").toString();
						}
						if (treeMap.get("wfextension") != null) {
							elem.wfextension = treeMap.get("wfextension").toString();
						}
						if (treeMap.get("wfsize") != null) {
							elem.wfsize = treeMap.get("wfsize").toString();
						}
						if (treeMap.get("url") != null) {
							elem.url = treeMap.get("url").toString();
						}
						if (treeMap.get("picwidth") != null) {
							// Gson parses untyped numbers as Double, so sizes are rounded and
							// stored as whole-number strings. Example: 640.0 becomes "640".
							elem.picwidth = Math.round((Double) treeMap.get("picwidth")) + "";
						}
						if (treeMap.get("picheight") != null) {
							elem.picheight = Math.round((Double) treeMap.get("picheight")) + "";
						}
						// Throws when the collection has no wfemltableid, which drops this feed
						// through the catch below.
						if (collection.wfemltableid.equals(elem.wfemltableid)) {
							collection.firstElem = elem;
						}
						collection.elems.add(elem);
					}
					feed.feed_collections.add(collection);
				}
				// Tags are rebuilt from the raw keyword maps. They are cleared first, so
				// converting the same Feed again does not duplicate them.
				feed.tags.clear();
				keywords = feed.keywords;
				for (Object o2 : keywords) {
					h2 = (HashMap<?, ?>) o2;
					Tag tag = new Tag();
					if (h2.get("keywordtagid") != null) {
						tag.keywordtagid = h2.get("keywordtagid").toString();
					}
					if (h2.get("keywordcaption") != null) {
						tag.keywordcaption = h2.get("keywordcaption").toString();
					}
					feed.tags.add(tag);
				}
				MerchantsPushItem pushItem = new MerchantsPushItem();
				// A feed without a referenced feed becomes the item itself. Otherwise a wrapper
				// Feed is built with hasRef true. Its theFeed gets this feed's own id, sender,
				// like state and counts, while its top-level fields and collections come from the
				// Ref_feed map. The like and comment handlers later act on theFeed for such items.
				if (feed.Ref_feed.size() == 0) {
					pushItem.feed = feed;
					addToPushItemImages(bitmap, feed, pushItem);
				} else {
					Feed feedRef = new Feed();
					feedRef.hasRef = true;
					feedRef.theFeed.formdocid = feed.formdocid;
					feedRef.theFeed.sender_name = feed.sender_name;
					feedRef.theFeed.sender_pic = feed.sender_pic;
					feedRef.theFeed.senderid = feed.senderid;
					feedRef.theFeed.isLiked = feed.isLiked;
					feedRef.theFeed.formtypeid = feed.formtypeid;
					feedRef.theFeed.msubject = feed.msubject;
					feedRef.theFeed.message_body = feed.message_body;
					feedRef.theFeed.commentCount = feed.commentCount;
					feedRef.theFeed.likeCount = feed.likeCount;
					feedRef.theFeed.last_save_date = feed.last_save_date;
					feedRef.theFeed.UserIntField4 = feed.UserIntField4;
					feedRef.theFeed.UserIntField5 = feed.UserIntField5;
					feedRef.theFeed.loc_shopname = feed.loc_shopname;
					feedRef.theFeed.loc_locname = feed.loc_locname;
					if (feed.Ref_feed.get("formdocid") != null)
						feedRef.formdocid = feed.Ref_feed.get("formdocid").toString();
					if (feed.Ref_feed.get("senderid") != null)
						feedRef.senderid = feed.Ref_feed.get("senderid").toString();
					if (feed.Ref_feed.get("loc_shopname") != null)
						feedRef.loc_shopname = feed.Ref_feed.get("loc_shopname").toString();
					if (feed.Ref_feed.get("loc_locname") != null)
						feedRef.loc_locname = feed.Ref_feed.get("loc_locname").toString();
					if (feed.Ref_feed.get("changedate") != null)
						feedRef.changedate = feed.Ref_feed.get("changedate").toString();
					if (feed.Ref_feed.get("msubject") != null) {
						feedRef.msubject = feed.Ref_feed.get("msubject").toString();
						if (feedRef.msubject.equals("Working")) {
						}
					}
					if (feed.Ref_feed.get("message_body") != null)
						feedRef.message_body = feed.Ref_feed.get("message_body").toString();
					if (feed.Ref_feed.get("last_save_date") != null)
						feedRef.last_save_date = feed.Ref_feed.get("last_save_date").toString();
					if (feed.Ref_feed.get("UserVarcharField1") != null)
						feedRef.UserVarcharField1 = feed.Ref_feed.get("UserVarcharField1").toString();
					if (feed.Ref_feed.get("UserIntField4") != null)
						feedRef.UserIntField4 = feed.Ref_feed.get("UserIntField4").toString();
					if (feed.Ref_feed.get("sender_name") != null)
						feedRef.sender_name = feed.Ref_feed.get("sender_name").toString();
					if (feed.Ref_feed.get("sender_pic") != null)
						feedRef.sender_pic = feed.Ref_feed.get("sender_pic").toString();
					Collection1 collection1;
					Elem elem1;
					// The referenced feed's collections and elements are parsed like the outer
					// ones above, except that no firstElem is chosen for them.
					if (feed.Ref_feed.get("collections") != null) {
						feed.Ref_collections = (ArrayList) feed.Ref_feed.get("collections");
						LinkedTreeMap<String, Object> treeMap;
						for (Object o3 : feed.Ref_collections) {
							treeMap = (LinkedTreeMap<String, Object>) o3;
							collection1 = new Collection1();
							if (treeMap.get("collect_id") != null) {
								collection1.collect_id = treeMap.get("collect_id").toString();
							}
							if (treeMap.get("col_subject") != null) {
								collection1.col_subject = treeMap.get("col_subject").toString();
							}
							if (treeMap.get("to_ref_url") != null) {
								collection1.to_ref_url = treeMap.get("to_ref_url").toString();
							}
							if (treeMap.get("enterdate") != null) {
								collection1.enterdate = treeMap.get("enterdate").toString();
							}
							if (treeMap.get("elems") != null) {
								feed.Ref_elems = (ArrayList) treeMap.get("elems");
								for (Object o4 : feed.Ref_elems) {
									treeMap = (LinkedTreeMap<String, Object>) o4;
									elem1 = new Elem();
									if (treeMap.get("id") != null) {
										elem1.id = treeMap.get("id").toString();
									}
									if (treeMap.get("collect_id") != null) {
										elem1.collect_id = treeMap.get("collect_id").toString();
									}
									if (treeMap.get("sortorder") != null) {
										elem1.sortorder = treeMap.get("sortorder").toString();
									}
									if (treeMap.get("creatoruserid") != null) {
										elem1.creatoruserid = treeMap.get("creatoruserid").toString();
									}
									if (treeMap.get("subject") != null) {
										elem1.subject = treeMap.get("subject").toString();
									}
									if (treeMap.get("messagebody") != null) {
										elem1.messagebody = treeMap.get("messagebody").toString();
									}
									if (treeMap.get("wfemltableid") != null) {
										elem1.wfemltableid = treeMap.get("wfemltableid").toString();
									}
									if (treeMap.get("geoloc") != null) {
										elem1.geoloc = treeMap.get("geoloc").toString();
									}
									if (treeMap.get("geoname") != null) {
										elem1.geoname = treeMap.get("geoname").toString();
									}
									if (treeMap.get("enterdate") != null) {
										elem1.enterdate = treeMap.get("enterdate").toString();
									}
									if (treeMap.get("deleted") != null) {
										elem1.deleted = treeMap.get("deleted").toString();
									}
									if (treeMap.get("wffilename") != null) {
										elem1.wffilename = treeMap.get("wffilename").toString();
									}
									if (treeMap.get("wfextension") != null) {
										elem1.wfextension = treeMap.get("wfextension").toString();
									}
									if (treeMap.get("wfsize") != null) {
										elem1.wfsize = treeMap.get("wfsize").toString();
									}
									if (treeMap.get("url") != null) {
										elem1.url = treeMap.get("url").toString();
									}
									if (treeMap.get("picwidth") != null) {
										elem1.picwidth = Math.round((Double) treeMap.get("picwidth")) + "";
									}
									if (treeMap.get("picheight") != null) {
										elem1.picheight = Math.round((Double) treeMap.get("picheight")) + "";
									}
									collection1.elems.add(elem1);
								}
							}
							feedRef.feed_collections.add(collection1);
						}
					}
					pushItem.feed = feedRef;
					addToPushItemImages(bitmap, feedRef, pushItem);
				}
				// The referenced user's name and picture are attached to whichever feed the item
				// ended up holding, the wrapper or the original.
				if (feed.Ref_user != null) {
					TheRefUser theRefUser = new TheRefUser();
					if (feed.Ref_user.get("viewUserName") != null)
						theRefUser.viewUserName = feed.Ref_user.get("viewUserName").toString();
					if (feed.Ref_user.get("profile_pic") != null)
						theRefUser.profile_pic = feed.Ref_user.get("profile_pic").toString();
					pushItem.feed.theRefUser = theRefUser;
				}
				// The item goes into the staging list for the current type, and makeListItems
				// later adds that list to the adapter.
				if ((listType == 0) || listType == 2) {
					newsListItemsTemp.add(pushItem);
				} else {
					merchantsListItemsTemp.add(pushItem);
				}
				} catch (Exception e) {
					e.getMessage();
				}
			}
		} catch (Exception e) {
			e.getMessage();
		}
	}

	private void addToPushItemImages(Bitmap bitmap, Feed feed, MerchantsPushItem pushItem) {
		try {
			// Walks every element of every collection and adds it to the item. When a display size
			// is found, it rewrites the element's URL into a resized image URL, kept as smallUrl
			// and as a new Image entry. An exception anywhere ends the walk for the whole item,
			// keeping what was added so far.
			for (Collection1 c : feed.feed_collections) {
				int elemsNum = c.elems.size();
				int index = 0;
				String wfemltableid = "";
				// Only the merchant list (type 1) reads the collection's firstElem id to choose
				// which image becomes firstImage and firstIndex.
				if (listType == 1)
					wfemltableid = c.firstElem.wfemltableid;
				for (Elem e : c.elems) {
					index++;
					pushItem.elems.add(e);
					String url = e.url;
					MyScale scale = getContainerScale(elemsNum, index, listType, e);
					if (scale != null) {
						String imgId = "";
						// The image id is the text after "sn=", or after "id=" when there is no
						// "sn=". Example: a URL ending in "sn=abc" gives "abc".
						if (url.contains("sn=")) {
							imgId = url.substring(url.indexOf("sn=") + 3);// 获得图片id（有些图片的id没有sn）
						} else if (url.contains("id=")) {
							imgId = url.substring(url.indexOf("id=") + 3);// 获得图片id（有些图片的id没有sn）
						}
						url = url + "&width=" + scale.width;
						// The new URL is built from the endpoint up to "/site/", followed by a
						// path chosen by whether the original URL had "sn=" or "id=".
						String temp = endpoint;
						temp = temp.substring(0, temp.indexOf("/site/"));
						if (url.contains("sn=")) {
							temp = temp + "/estores/Store/public/img/sn/";
						} else if (url.contains("id=")) {
							temp = temp + "/estores/Store/public/img/id/";
						}

						// News lists (types 0 and 2) use type 1 for a lone image and type 3 for
						// groups. The merchant list uses type 3 and takes its first element as
						// firstImage. For type 10 neither rewrite applies, so smallUrl keeps the
						// original URL with the width parameter appended. Example: id "abc" at 540
						// by 360 ends in "abc/width/540/height/360/type/1".
						if ((listType == 0) || (listType == 2)) {
							if (elemsNum == 1) {
								url = temp + imgId + "/width/" + scale.width + "/height/" + scale.height + "/type/1";
							} else {
								url = temp + imgId + "/width/" + scale.width + "/height/" + scale.height + "/type/3";
							}
						} else if (listType == 1) {
							url = temp + imgId + "/width/" + scale.width + "/height/" + scale.height + "/type/3";
							if (index == 1)
								pushItem.firstImage = url;
						}
						e.smallUrl = url;

						MerchantsPushItem.Image image = new MerchantsPushItem.Image();
						image.bitmap = bitmap;
						image.smallUrl = url;
						pushItem.images.add(image);
						// firstIndex is zero-based, while index counts from 1. firstImageSrc keeps
						// the URL up to "/height", so it has the width but no height or type.
						if (wfemltableid.equals(e.wfemltableid)) {
							pushItem.firstImage = url;
							pushItem.firstIndex = index - 1;
							pushItem.firstImageSrc = url.substring(0, url.indexOf("/height"));
						}
					}
				}
			}
		} catch (Exception e) {
		}
	}

	private MyScale getContainerScale(int imgNum, int index, int listType, Elem elem) {
		// Sizes for the merchant list (type 1) come from a fixed full-width cell. Every other type
		// sizes each picture from its own dimensions.
		MyScale scale = null;
		if (listType == 1) {
			scale = getMerchantsPushScale(imgNum, index, scale);
		} else {
			scale = getNewsListScale(imgNum, index, scale, elem);
		}
		return scale;
	}

	public MyScale getMerchantsPushScale(int imgNum, int index, MyScale scale) {
		// Returns null when the collection has no elements. The layout is inflated on each call
		// only to read its image view's params.
		if (imgNum > 0) {
			theView = View.inflate(activity, R.layout.merchantspush_groupimg_item1, null);
			scale = getMerchantsPushImageViewScale(theView, imgNum, index);
		}
		return scale;
	}

	/**
	 * 获取图片的缩放比例
	 * 
	 * @param theView
	 * @param imgNum
	 * @param index
	 * @return
	 */
	public MyScale getMerchantsPushImageViewScale(View theView, int imgNum, int index) {
		int pxDeviceWidth = CommonField.deviceWidth;
		int pxDeviceHeight = CommonField.deviceHeight;
		// The cell is the full screen width by a third of the screen height. Example: 1080 by 1920
		// gives 1080 by 640. Only the first element builds a new MyScale; later elements get that
		// same object back through the shared myScale field.
		int pxItemHeight = pxDeviceHeight / 3;

		ImageView imageView_1 = (ImageView) theView.findViewById(R.id.imageView_1);
		LinearLayout.LayoutParams linearParams;
		if (index == 1) {
			try {
				linearParams = (LinearLayout.LayoutParams) imageView_1.getLayoutParams();
				linearParams.width = pxDeviceWidth;
				linearParams.height = pxItemHeight;
				myScale = new MyScale(linearParams.width, linearParams.height);
			} catch (Exception e) {
			}
		}

		return myScale;
	}

	public MyScale getNewsListScale(int imgNum, int index, MyScale scale, Elem elem) {
		if (imgNum > 0) {
			// Chooses the layout by element count: the one-image layout for one, the layout with
			// four image views for exactly four, and the nine-view layout for every other count.
			switch (imgNum) {
			case 1:
				theView = View.inflate(activity, R.layout.newslist_groupimg_item1, null);
				break;
			case 4:
				theView = View.inflate(activity, R.layout.newslist_groupimg_item4, null);
				break;
			default:
				theView = View.inflate(activity, R.layout.newslist_groupimg_item9, null);
				break;
			}
			scale = getNewsListImageViewScale(theView, imgNum, index, elem);
		}
		return scale;
	}

	public MyScale getNewsListImageViewScale(View theView, int imgNum, int index, Elem elem) {
		/** 获得屏幕宽高 **/
		int dpDeviceWidth = AndroidMethod.px2dip(activity, CommonField.deviceWidth);
		int pxDeviceWidth = CommonField.deviceWidth;
		int dpDeviceWidth_half = dpDeviceWidth / 2;
		// The half sizes are converted to dp and back, so rounding can make them differ from an
		// exact half of the pixel size.
		int pxDeviceWidth_half = AndroidMethod.dip2px(activity, dpDeviceWidth_half);

		int dpDeviceHeight = AndroidMethod.px2dip(activity, CommonField.deviceHeight);
		int pxDeviceHeight = CommonField.deviceHeight;
		int dpDeviceHeight_half = dpDeviceHeight / 2;
		int pxDeviceHeight_half = AndroidMethod.dip2px(activity, dpDeviceHeight_half);

		/** 获得图片原始宽高 **/
		int picWidth = Integer.valueOf(elem.picwidth).intValue();
		int picHeight = Integer.valueOf(elem.picheight).intValue();
		// picwidth and picheight must be numeric strings. A missing or non-numeric size throws,
		// which addToPushItemImages catches, ending image building for that item.
		double double_picWidth = picWidth;
		double double_picHeight = picHeight;

		/** 求图片在容器里的新宽高 **/
		int itemWidth = 0;
		int itemHeight = 0;
		// A single image keeps its size when it fits; otherwise it is scaled down with its aspect
		// ratio kept. Landscape pictures are capped at half the screen width, and portrait or
		// square ones at half the screen height. On a 1080 by 1920 screen where the dp round trip
		// is exact, 1200 by 800 gets rate 0.45 and becomes 540 by 360, and 600 by 1200 gets rate
		// 0.8 and becomes 480 by 960. In a group, each cell is a square a quarter of the screen
		// wide, 270 by 270 here.
		if (imgNum == 1) {
			/** 初始化图片的长宽关系 **/
			int direction; // 0-图片长大于宽；1-图片宽大于长；2-图片长等于宽
			if (picWidth > picHeight) {
				direction = 0;
			} else if (picWidth < picHeight) {
				direction = 1;
			} else {
				direction = 2;
			}

			if (direction == 0) {
				if (picWidth <= pxDeviceWidth_half) {
					itemWidth = picWidth;
					itemHeight = picHeight;
				} else {
					double rate = (double) pxDeviceWidth_half / double_picWidth;
					itemWidth = pxDeviceWidth_half;
					itemHeight = (int) (double_picHeight * rate);
				}
			}
			if (direction >= 1) {
				if (picHeight <= pxDeviceHeight_half) {
					itemWidth = picWidth;
					itemHeight = picHeight;
				} else {
					double rate = (double) pxDeviceHeight_half / double_picHeight;
					itemHeight = pxDeviceHeight_half;
					itemWidth = (int) (double_picWidth * rate);
				}
			}
		} else if (imgNum > 1) {
			itemWidth = pxDeviceWidth_half / 2;
			itemHeight = itemWidth;
		}

		/** 把加载好的图片新长宽放入Elem对象中 **/
		elem.picheight = String.valueOf(itemHeight);
		// The computed size overwrites the element's original size, so a second pass over the same
		// Elem would start from the scaled numbers.
		elem.picwidth = String.valueOf(itemWidth);

		// The view picked by index only carries the size into MyScale; nothing here attaches the
		// inflated view. An index with no matching view, such as 10 in the nine-view layout,
		// builds nothing and returns the previous myScale.
		switch (imgNum) {
		case 1:
			ImageView imageView_1 = (ImageView) theView.findViewById(R.id.imageView_1);
			if (index == 1) {
				try {
					myScale = makeMyScale(imageView_1, itemWidth, itemHeight);
				} catch (Exception e) {
					e.getMessage();
				}
			}
			break;
		case 4:
			ImageView imageView_1_4 = (ImageView) theView.findViewById(R.id.imageView_1);
			ImageView imageView_2 = (ImageView) theView.findViewById(R.id.imageView_2);
			ImageView imageView_3 = (ImageView) theView.findViewById(R.id.imageView_3);
			ImageView imageView_4 = (ImageView) theView.findViewById(R.id.imageView_4);
			try {
				if (index == 1)
					myScale = makeMyScale(imageView_1_4, itemWidth, itemHeight);
				if (index == 2)
					myScale = makeMyScale(imageView_2, itemWidth, itemHeight);
				if (index == 3)
					myScale = makeMyScale(imageView_3, itemWidth, itemHeight);
				if (index == 4)
					myScale = makeMyScale(imageView_4, itemWidth, itemHeight);
			} catch (Exception e) {
			}
			break;
		default:
			ImageView imageView_1_D = (ImageView) theView.findViewById(R.id.imageView_1);
			ImageView imageView_2_D = (ImageView) theView.findViewById(R.id.imageView_2);
			ImageView imageView_3_D = (ImageView) theView.findViewById(R.id.imageView_3);
			ImageView imageView_4_D = (ImageView) theView.findViewById(R.id.imageView_4);
			ImageView imageView_5_D = (ImageView) theView.findViewById(R.id.imageView_5);
			ImageView imageView_6_D = (ImageView) theView.findViewById(R.id.imageView_6);
			ImageView imageView_7_D = (ImageView) theView.findViewById(R.id.imageView_7);
			ImageView imageView_8_D = (ImageView) theView.findViewById(R.id.imageView_8);
			ImageView imageView_9_D = (ImageView) theView.findViewById(R.id.imageView_9);
			try {
				if (index == 1)
					myScale = makeMyScale(imageView_1_D, itemWidth, itemHeight);
				if (index == 2)
					myScale = makeMyScale(imageView_2_D, itemWidth, itemHeight);
				if (index == 3)
					myScale = makeMyScale(imageView_3_D, itemWidth, itemHeight);
				if (index == 4)
					myScale = makeMyScale(imageView_4_D, itemWidth, itemHeight);
				if (index == 5)
					myScale = makeMyScale(imageView_5_D, itemWidth, itemHeight);
				if (index == 6)
					myScale = makeMyScale(imageView_6_D, itemWidth, itemHeight);
				if (index == 7)
					myScale = makeMyScale(imageView_7_D, itemWidth, itemHeight);
				if (index == 8)
					myScale = makeMyScale(imageView_8_D, itemWidth, itemHeight);
				if (index == 9)
					myScale = makeMyScale(imageView_9_D, itemWidth, itemHeight);
			} catch (Exception e) {
			}
			break;
		}
		return myScale;
	}

	private MyScale makeMyScale(ImageView imageView, int width, int height) {
		LinearLayout.LayoutParams linearParams;
		// Expects LinearLayout params on the view. Any other params type throws
		// ClassCastException, which the callers catch.
		linearParams = (LinearLayout.LayoutParams) imageView.getLayoutParams();
		linearParams.width = width;
		linearParams.height = height;
		// 封装图片缩放比例
		myScale = new MyScale(linearParams.width, linearParams.height);
		return myScale;
	}

	private void setListView(int type) {
		// Conversion and list building run on the calling thread, in that order, because
		// makeListItems reads the staging lists that initData fills. isCallback is cleared only
		// after this reply is handled.
		if (!isCallback) {
			makeHeader();
		}
		isCallback = false;
		initData(feeds);
		makeListItems();
	}

	@Override
	public void onSegmentViewClick(int positon) {
		// Clears the shared item lists and both adapters before switching. Positions below 3
		// request a new first page, but only when no load-more is pending (loadKey true), and the
		// reply is merged according to the current loadMoreType. Positions 3 and 4 hide the list
		// and load a fixed page into the web view.
		waitDialog.startProgressDialog(getString(R.string.loading_now));
		try {
			AndroidMethod.stop(listView);
			clearList();
			listType = positon;
			setSegmentSelect(listType);
			if (positon < 3) {
				showWebView(false, null);
				isCallback = true;
				topIndex = 0;
				if (newListAdapter != null)
					newListAdapter.clear();
				if (merchantsListAdapter != null)
					merchantsListAdapter.clear();
				loadStatus = 0;
				if (loadKey) {
					getNewsFeedArray(21);
				}
			} else {
				if (positon == 3) {
					oldUrl = "https://shop.example/statichtml/site01/estores/Home/Demand/jobpush";
					showWebView(true, oldUrl);
				} else if (positon == 4) {
					oldUrl = "https://shop.example/statichtml/site01/estores/Home/Demand/mydemand";
					showWebView(true, oldUrl);
				}

			}
		} catch (Exception e) {
		}
	}

	public void clearList() {
		// All four lists are static and shared with other classes, so clearing them here empties
		// them everywhere.
		newsListItemsTemp.clear();
		newsListItems.clear();
		merchantsListItems.clear();
		merchantsListItemsTemp.clear();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imageView_plus:
			// The plus button opens IssueNewsActivity for list types below 3, and a fixed page
			// through AndroidMethod.openWebView for types 3 and 4.
			if (listType < 3) {
				intent = new Intent();
				intent.setClass(activity, IssueNewsActivity.class);
				startActivity(intent);
			}
			if ((listType == 3) || (listType == 4)) {
				String url = "https://shop.example/statichtml/site01/estores/Home/Demand/demand";
				AndroidMethod.openWebView(context, url);
			}
			break;
		case R.id.tv_timeout:
			// The timeout view retries the feed request only when the last service call recorded
			// was the feed call (flag 302). It clears the news lists first.
			switch (AndroidMethod.wpserviceMethodFlag) {
			case 302:
				AndroidMethod.showProgress(true, listView, mLoginStatusView, getResources());
				newsListItemsTemp.clear();
				newsListItems.clear();
				getNewsFeedArray(FIRST_LOAD);
				break;
			default:
				break;
			}
			break;
		}
	}

	@Override
	public void jobDone() {
		// Called through the DoneListener fields set in onResume. It marks the load as a callback,
		// clears the merchant list and fetches a first page.
		isCallback = true;
		loadMoreType = FIRST_LOAD;
		merchantsListItems.clear();
		getNewsFeedArray(loadMoreType);
	}

	@Override
	public void jobDone(int postion, String type, String from) {
		// Routes results by their source. A like from "NewsActivity" is resent through
		// getNewsFeedSetLike, and one from the business classes through getMerchantsFeedSetLike. A
		// comment from "NewsActivity" only redraws, while one from the business classes also adds
		// one to the item's count, e.g. "7" to "8"; a count that fails to parse stays unchanged.
		// type and from are written to the static fields of those names.
		isCallback = true;
		this.type = type;
		this.from = from;
		if ((type != null) && (from != null)) {
			if (from.equals("NewsActivity")) {
				if (type.equals("updateLike")) {
					getNewsFeedSetLike(postion);
				}
				if (type.equals("updateComment")) {
					newListAdapter.notifyDataSetChanged();
				}
			}
			if (from.equals("BusinessActivity") || from.equals("BusinessCommentActivity")) {
				if (type.equals("updateLike")) {
					getMerchantsFeedSetLike(postion);
				}
				if (type.equals("updateComment")) {
					MerchantsPushItem item = merchantsListItems.get(postion);
					try {
						int commentCount = Integer.parseInt(item.feed.commentCount);
						commentCount++;
						item.feed.commentCount = String.valueOf(commentCount);
					} catch (Exception e) {
					}
					merchantsListAdapter.notifyDataSetChanged();
				}
			}
		}
	}

	private void showWebView(Boolean show, String url) {
		try {
			// show true swaps the list for the web view. A null url changes only the visibility.
			if (show) {
				ll_webView.setVisibility(View.VISIBLE);
				listView.setVisibility(View.GONE);
			} else {
				ll_webView.setVisibility(View.GONE);
				listView.setVisibility(View.VISIBLE);
			}
			if (url != null) {
				webView.loadUrl(url);
			}
		} catch (Exception e) {
		}
	}

	public void setWebViewSettings() {
		// Configures the web view on each view creation: JavaScript, DOM storage, zoom,
		// geolocation with an app-private database path, and no caching. The cache is also cleared
		// after the client is set.
		WebSettings webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setAllowFileAccess(true); // 设置允许访问文件数据
		webSettings.setBuiltInZoomControls(true);
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		webSettings.setBuiltInZoomControls(true);
		webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
		webSettings.setUseWideViewPort(true);
		webSettings.setLoadWithOverviewMode(true); // 扩大比例的缩放
		webSettings.setSavePassword(true);
		webSettings.setSaveFormData(true);// 保存表单数据
		webSettings.setJavaScriptEnabled(true);
		webSettings.setGeolocationEnabled(true);// 启用地理定位
		webSettings.setGeolocationDatabasePath(getActivity().getDir("geolocation", Context.MODE_PRIVATE).getPath());
		webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
		webSettings.setDomStorageEnabled(true); // 开启 DOM storage API功能
		webSettings.setPluginState(WebSettings.PluginState.ON);
		webSettings.setDefaultTextEncodingName("utf-8");// 设置编码格式
		webSettings.setSupportZoom(true);// 支持缩放
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		webSettings.setAllowFileAccess(true);
		webView.setWebViewClient(new HelloWebViewClient());
		webView.clearCache(true);
	}

	private class HelloWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// The web view is disabled whenever navigation starts and re-enabled in
			// onPageFinished, so it takes no input while a page loads.
			view.setEnabled(false);
			return super.shouldOverrideUrlLoading(view, url);
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			AndroidMethod.checkUrl(url, false);
			// The wait dialog is shown only while hasNet is true, and it is stopped when the page
			// finishes.
			if (hasNet) {
				waitDialog.startProgressDialog(getString(R.string.loading_now));
			}
			view.setEnabled(false);
			super.onPageStarted(view, url, favicon);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			waitDialog.stopProgressDialog();
			view.setEnabled(true);
			super.onPageFinished(view, url);
		}
	}

	@Override
	public void jobDone(Object object) {
	}

	public void getNewsFeed_my() {
		// Switches to segment 2 through the normal click path, so the lists are cleared and a
		// first page is requested.
		listType = 2;
		onSegmentViewClick(listType);
	}
	
	public void getNewsFeed_other() {
		// Switches to segment 0 through the same path; onResume calls this when fromBodyInfo is
		// set.
		listType = 0;
		onSegmentViewClick(listType);
	}
	
}
