/*
 * Shows one merchant push post with its article, tags, like count and comments, and lets the user
 * post a comment with emoji and an optional picture. The activity reads the domain, session id and
 * user fields from SessionManager and builds a Retrofit WPService on that domain. It then hands
 * the service to PlaceholderFragment, which does the rest of the work. The fragment reads the
 * static merchantsPushItem and calls getNewsFeed to get resultItem. InitGroupData then builds two
 * list headers and loads comments or likes into the ListView, choosing the adapter by currentType.
 * Other screens talk to it through static fields and DoneListener slots, so merchantsPushItem must
 * be set before the fragment's view is created.
 */
package com.jalridor.hmsh.merchantspush;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBarActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.jalridor.hmsh.BottomSendActivity;
import com.jalridor.hmsh.Expressions;
import com.jalridor.hmsh.R;
import com.jalridor.hmsh.SessionManager;
import com.jalridor.hmsh.WPService;
import com.jalridor.hmsh.chatforum.db.ChatForumInfo;
import com.jalridor.hmsh.common.AndroidMethod;
import com.jalridor.hmsh.common.Base64Coder;
import com.jalridor.hmsh.common.CommonField;
import com.jalridor.hmsh.common.ImageLoaderFactory;
import com.jalridor.hmsh.common.RoundImageView;
import com.jalridor.hmsh.common.WaitDialog;
import com.jalridor.hmsh.inter_face.DoneListener;
import com.jalridor.hmsh.inter_face.SegmentViewListener;
import com.jalridor.hmsh.model.GetChatForumCommentRequest;
import com.jalridor.hmsh.model.GetChatForumCommentResult;
import com.jalridor.hmsh.model.GetNewsFeedListResult;
import com.jalridor.hmsh.model.GetNewsFeedRequest;
import com.jalridor.hmsh.model.GetNewsFeedResult;
import com.jalridor.hmsh.model.TagsGetRequest;
import com.jalridor.hmsh.model.TagsGetResult;
import com.jalridor.hmsh.news.NewsActivity;
import com.jalridor.hmsh.news.NewsListFragment;
import com.jalridor.hmsh.news.NewsSimpleAdapter_like;
import com.jalridor.hmsh.news.NewsSimpleAdapter_share;
import com.jalridor.hmsh.personinfo.TagArrayAdapter;
import com.jalridor.hmsh.rest.ChatForumRequest;
import com.jalridor.hmsh.rest.ChatForumResponse;
import com.jalridor.hmsh.rest.CommentRequest;
import com.jalridor.hmsh.rest.CommentResponse;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Thin host activity: it sets up the custom action bar and the REST service, then places a single
 * PlaceholderFragment in R.id.container.
 */
public class BusinessActivity extends  ActionBarActivity {
	public static final int ENTER_REVIEW_NEWS = 20;
	public static final int SHARE_NEWS = 21;
	/**
	 * Set to the application context in onCreate; the fragment uses it to re-read the session in
	 * getNewsFeed and to create tag TextViews, so those calls depend on onCreate having run first.
	 */
	public static  Context context ;
	/**
	 * List position passed on by updateLike, so the screen that opened this one can refresh the
	 * matching row.
	 */
	public static  int clickPostion;
	/**
	 * Read by makeListItems: when it equals "MerchantsPush", the list scrolls to the comments and
	 * the keyboard may open. Inside PlaceholderFragment the unqualified name from refers to the
	 * fragment's own static field instead, so this one is always reached as BusinessActivity.from
	 * there.
	 */
	public static String from; //请求数据时的判定字段
	/**
	 * makeListItems scrolls to position 2 only when this is explicitly false; null and true both
	 * leave the list at the top. onDestroy sets it back to true.
	 */
	public static Boolean isFirstIn; //请求数据时的判定字段2
	public  static Boolean hasComment = false;
    
    /**
     * Server root read from the session under "Domain"; the RestAdapter is built against it, so
     * every REST call in the fragment goes to this host.
     */
    private String endpoint;
	private SessionManager session;
	private WPService restService;
	private String sessionId;
	private String loginName; //用户名
	private String headIcon;
	private String id_user;
	
	private PlaceholderFragment placeholderFragment;
	private ImageView actionbar_imageView_message;
	private ImageView actionbar_imageView_divide;
	private ImageView actionbar_imageView_search;
	private EditText editText_search;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The session is read before the RestAdapter is built, and restService must exist before
        // newPlaceholderFragment, because the fragment constructor stores the service reference it
        // is given at that moment.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news);

        session = new SessionManager(getApplicationContext());
        context = getApplicationContext();
        setActionBar();
		endpoint = session.getUserDetails().get(
				"Domain");
		sessionId = session.getUserDetails().get(
				"SessionId");
		loginName = session.getUserDetails().get(
				"USERNAME");
		headIcon = session.getUserDetails().get(
				"ICON");
		id_user = session.getUserDetails().get(
				"IdUser");

		// LogLevel.FULL makes Retrofit log the headers and bodies of every request and response.
		RestAdapter restAdapter = new RestAdapter.Builder().setLogLevel(
				RestAdapter.LogLevel.FULL).setEndpoint(endpoint).build();
		restService = restAdapter.create(WPService.class);
        
        newPlaceholderFragment();
    }
    
    /**
     * Uses the framework getActionBar() rather than the support bar, and replaces its content with
     * the actionbar_common2 custom layout.
     */
    private void setActionBar() {
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setCustomView(R.layout.actionbar_common2);
		TextView title = (TextView) actionBar.getCustomView().findViewById(
				R.id.textView_title);
		title.setText(getString(R.string.News));
		editText_search = (EditText) actionBar.getCustomView().findViewById(
				R.id.textView_search);
		// The back area in the custom bar simply finishes the activity.
		LinearLayout back_actionBar = (LinearLayout) actionBar.getCustomView()
				.findViewById(R.id.back_actionBar);
		back_actionBar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		actionBar.getCustomView().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				switch (arg0.getId()) {

				}
			}
		});
	}
    
    /**
     * replace() drops any fragment already in R.id.container, so calling this again swaps in a
     * fresh fragment instead of stacking a second one.
     */
    private void newPlaceholderFragment(){
    	placeholderFragment = new PlaceholderFragment(restService,sessionId,headIcon,id_user);
		getFragmentManager().beginTransaction()
        .replace(R.id.container, placeholderFragment).commit();
    }

    /**
     * Resetting isFirstIn to true means the next BusinessActivity does not auto-scroll to the
     * comments unless some caller sets it to false again.
     */
    @Override
    protected void onDestroy() {
    	isFirstIn = true;
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
    
	/**
	 * Does the screen's work: it fetches the post, builds the headers, loads the comment or like
	 * lists and handles the comment composer. It registers itself in static DoneListener slots so
	 * comment, list and like screens can call its jobDone methods back.
	 */
	public static class PlaceholderFragment extends Fragment implements
			SegmentViewListener, View.OnClickListener,DoneListener{
		Activity activity;
		WaitDialog waitDialog;
		private View rootView;
		Intent intent;
		ImageButton biaoqingBtn; 
		ImageButton biaoqingfocuseBtn;
		ImageButton biaoqingBtn1; 
		ImageButton biaoqingfocuseBtn1;
		/**
		 * Emoji resource ids and their insertable symbols for the four pager pages; each grid
		 * indexes its pair by the tapped position, so each image array and name array must line up
		 * entry for entry.
		 */
		int[] expressionImages;
		String[] expressionImageNames;
		int[] expressionImages1;
		String[] expressionImageNames1;
		int[] expressionImages2;
		String[] expressionImageNames2;
		int[] expressionImages3;
		String[] expressionImageNames3;
		/**
		 * The four emoji GridViews, served in this order by the PagerAdapter built in
		 * initViewPager.
		 */
		ArrayList<GridView> grids;
		private ImageView page0;
		private ImageView page1;
		private ImageView page2;
		private ImageView page3;
		private ListView mListView;
		ViewPager viewPager;
		LinearLayout viewPager1;
		private GridView gView1;
		private GridView gView2;
		private GridView gView3;
		private GridView gView4;
		public static final int INITDATAOVER = 1;
		LinearLayout ll_like;
		/**
		 * Container for a group of thumbnails; initImageGroup hides it when a collection has no
		 * picture and otherwise appends the inflated group layout to it.
		 */
		public static LinearLayout ll_groupimg_item;
		public static LinearLayout ll_contentMain;
		ImageView iv_like;
		LinearLayout page_select;
		ImageView imageView_first;
		/*****以下是页面布局上的东西*******/

		private WebView business_content;
		private ImageView imageView_plus;
		private ImageButton page0_select1111;
		private ImageButton page0_select2222;
		private TextView btn_good2;
		private TextView btn_review2;
		private TextView btn_share2;
		EditText mEditTextContent;
		Button mBtnSend;
		View mLoginStatusView;
		Context mCon;
		
		/**
		 * The review type is the empty string, the same value currentType starts with, so the
		 * default list is comments. The like and share values are sent as forumnotetypeid and also
		 * pick which list getChatForumComment fills.
		 */
		private final String FORUMNOTETYPE_REVIEW=""; //评论列表
		private final String FORUMNOTETYPE_LIKE="5";
		private final String FORUMNOTETYPE_SHARE="6";
		//当前列表类型
		String currentType = "";
		
		//初始化的数据
		public List<ChatForumInfo> al_chatForumInfo = new ArrayList<ChatForumInfo>();
		public List<ChatForumInfo> al_chatForumInfo_limit = new ArrayList<ChatForumInfo>();
		/**
		 * Filled by getChatForumComment from the server result; addLoadHeader empties both lists
		 * at the start of every load.
		 */
		public List<GetChatForumCommentResult.Comment> al_chatForumComment_like = new ArrayList<GetChatForumCommentResult.Comment>();
		public List<GetChatForumCommentResult.Comment> al_chatForumComment_share = new ArrayList<GetChatForumCommentResult.Comment>();
		/**
		 * Copied from merchantsPushItem.feed in getNewsFeed.
		 */
		private String formdocid;
		private String docID;

		//单个可能有的图片数量
		ArrayList<String> al_imgUrl = new  ArrayList<String>();
		/**
		 * True while a load is in progress. addLoadHeader skips all its work while it is set, so a
		 * second request in flight does not add a second spinner. The failure callbacks and
		 * makeListItems set it back to false.
		 */
		private Boolean loadNow = false;
		
		private TextWatcher textWatcher = new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		};

		Uri uri;
		String content;
		private String picPath;
		/**
		 * Base64 text of the picked picture; null means no picture is attached. getImageString and
		 * the camera branch set it, while the remove button and getChatForumReview clear it. It is
		 * static, so it is shared by every instance.
		 */
		public static String uploadBuffer;
		private ImageView the_image;
		RelativeLayout rl_image;
		private ImageView click_remove; 
		private TextView textView_content;
		private TextView textView_content1;
		
		private RoundImageView business_round_head;
		private TextView business_title;
		private TextView business_author;
		private TextView business_store;
		private TextView business_time;
		private TextView tv_openWeb;
		private LinearLayout ll_toMerchants;
		private LinearLayout ll_tags;
		private LinearLayout ll_arrow;
		private ImageView roundImage_head;

		/**
		 * Set only by a successful getNewsFeed. The header builders, comment posting, list loading
		 * and jobDone(Object) all read it, so none of them may run before that response arrives.
		 */
		GetNewsFeedResult.Item resultItem;

		LinearLayout ll_img;
		private LinearLayout ll_relate;
		private LinearLayout ll_map;
		private LinearLayout ll_maplogo;
		ImageView imageView_good2;
		ImageView imageView_share2;
		ImageView imageView_review2;
		Button textView_review_invis;
		Button textView_good_invis;
		Button textView_share_invis;
		Button textView_good2;
		Button textView_share2;
		Button textView_review2;
		ImageView imageView_review_invis;
		ImageView imageView_good_invis;
		ImageView imageView_share_invis;
		ArrayList<ImageView> imageViews;
		private LinearLayout ll_commit_invis;
		private LinearLayout ll_like_invis;
		private LinearLayout ll_share_invis;
		private TextView btn_good_invis;
		private TextView btn_share_invis;
		private TextView btn_review_invis;
		private RelativeLayout rl_good_invis;
		private RelativeLayout rl_review_invis;
		private RelativeLayout rl_share_invis;
		private ImageView imageView_like_invis;
		private ImageView imageView_like_head2;
		private LinearLayout ll_share_header2;
		private LinearLayout ll_commit_header2;
		private LinearLayout ll_like_header2;

		private LinearLayout ll_like_btn;

		private String showSoft;
		private TextView textView_address;
		private HorizontalListView hListView;
		private HorizontalListViewAdapter hListViewAdapter;
		private LinearLayout ll_shareContent;
		private TextView textView_title;
		TextView textView_address_share;
		TextView textView_title_share;
		TextView textView_content_share;
		private ImageView icon_merchantspush;
		ImageView roundImage_head_share;
		TextView textView_time_share;
		TextView textView_title2_share;
		private TextView textView_time;
		private View theView;

		/**
		 * The post being shown. The caller must set it before the fragment's view is created,
		 * because getNewsFeed, initGoodLikeShare, getChatForumComment and getTagsArray read its
		 * feed fields.
		 */
		public static MerchantsPushItem merchantsPushItem; //企业Feed
		public static String curTag;

		private TextView textView_title2;
		private LinearLayout ll_invis;
		/**
		 * Shadows BusinessActivity.from inside the fragment; the constructor reads this one to
		 * decide which list screen also gets this fragment as its listener.
		 */
		public  static String from;
		private TagArrayAdapter tagArrayAdapter;
		ListView listView;
		/**
		 * dp sizes converted to pixels for this device in onCreateView.
		 */
		int px15;
		int px10;
		int px5;
		int px1;
		private int searchFlag;
		private View footerNorecord;
		private View headerLoad;
		private BusinessSimpleAdapter reviewAdapter;
		private NewsSimpleAdapter_like likeAdapter;
		private NewsSimpleAdapter_share shareAdapter;
		private String sessionId_fram ;
		private WPService restService_fram;
		private ArrayList<GetNewsFeedListResult.Feed> feeds;
		private String headIcon_frame;
		
		private String id_frame;
		private View headerView;
		private View footerView;
		/**
		 * Chooses which document id getChatForumComment sends: 1 for shared content, 2 when the
		 * feed has a reference, 3 otherwise.
		 */
		int operFlag = 0;
		private TextView tv_address;
		private LinearLayout ll_main;
		private RelativeLayout rl_good2;
		private RelativeLayout rl_review2;
		private RelativeLayout rl_share2;

		/**
		 * Size last written by setPicToView; getImageViewScale returns whatever this holds after
		 * its call.
		 */
		private MyScale myScale;

		private ArrayList<TagsGetResult.Tag> tags = new ArrayList<TagsGetResult.Tag>();

		String url;

		TextView tv_like;

		private String tp;

		private xWebChromeClient xwebchromeclient;
		
		/**
		 * Public no-argument constructor, which the framework uses when it recreates the fragment;
		 * with it the service, session, icon and user fields are not set.
		 */
		public PlaceholderFragment() {
		}
		
		/**
		 * Stores the REST service, session id, icon and user id for later calls. It also puts this
		 * fragment into the static listener slots: its own, BusinessCommentActivity's, and,
		 * depending on from, BusinessListActivity's or NewsListFragment's. A null from is turned
		 * into "".
		 */
		public PlaceholderFragment(WPService restService,String sessionId,String headIcon,String id_user) {
			try{
				listenerFragment_merchants = PlaceholderFragment.this;
				BusinessCommentActivity.business_listener = PlaceholderFragment.this;

				if(from!=null){
					if(from.equals("BusinessListActivity")){
						BusinessListActivity.merchantsListenerActivity = PlaceholderFragment.this;
						BusinessListActivity.desListenerFragment = PlaceholderFragment.this;
					}
					
					if(from.equals("NewsListFragment")){
						NewsListFragment.merchantsListenerActivity = PlaceholderFragment.this;
						NewsListFragment.desListenerFragment = PlaceholderFragment.this;
					}
				}else{
					from = "";
				}
				this.sessionId_fram = sessionId;
				this.restService_fram = restService;
				this.headIcon_frame = headIcon;
				this.id_frame = id_user;
			}catch(Exception ex){
				ex.getMessage();
			}
			
		}

		/**
		 * Clears the two slots only while they still point at this instance, so a newer fragment
		 * that has already registered itself is not unhooked.
		 */
		@Override
		public void onDestroy() {
			if(listenerFragment_merchants == this) listenerFragment_merchants = null;
			if(BusinessCommentActivity.business_listener == this) BusinessCommentActivity.business_listener = null;
			super.onDestroy();
		}

		//将选中的图片进行Base64编码，存入uploadBuffer
		protected void getImageString() {
			
			// Loads the picture at picPath scaled down, rotates it by its stored orientation and
			// writes it to a new file on external storage. It then frees the bitmap, reads the
			// written file 1 KB at a time and Base64-encodes the bytes into uploadBuffer. Any
			// exception is printed, and uploadBuffer keeps its old value.
			try{
				if(picPath!=null){
					Environment.getExternalStorageDirectory().getPath(); 
					
					Bitmap bit = AndroidMethod.getimage(picPath);
					int degree = AndroidMethod.readPictureDegree(picPath);
					bit = AndroidMethod.rotaingImageView(degree, bit);//根据图片的实际方向进行旋转
					String sdPicPath = AndroidMethod.writeSD(bit);
					AndroidMethod.clearBmpMemory(bit);
					
					FileInputStream fis = new FileInputStream(sdPicPath);
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					byte[] buffer = new byte[1024];
					int count = 0;
					try {
						// read returns -1 at end of file, which ends the loop; with a 1024-byte
						// buffer each pass copies between 1 and 1024 bytes.
						while ((count = fis.read(buffer)) >= 0) {
							baos.write(buffer, 0, count);
						}
					} finally {
						fis.close();
					}
					// encodeLines splits the Base64 output into lines, so uploadBuffer may contain
					// line breaks.
					uploadBuffer = new String(Base64Coder.encodeLines(baos.toByteArray())); // 进行Base64编码
				}
				
			}catch(Exception exce){
				exce.printStackTrace();
			}
		
		}
		
		/**
		 * 将指定的图片显示到iv_img上
		 * @param	path      	图片在sd卡中的路径
		 * @param	iv_img      需要显示图片的imageView
		 */
		private void setPicFromSDUrl(String path , ImageView iv_img) {

			// 1、得到bitmap
			Bitmap bitMap = BitmapFactory.decodeFile(path);

			// 2、计算缩放比例
			int width = bitMap.getWidth();		
			// The output is always 133x140 pixels, whatever the source shape. A 266x280 picture
			// gets scales 0.5 and 0.5, while a 1330x700 picture gets 0.1 and 0.2, so its aspect
			// ratio changes.
			int height = bitMap.getHeight();
			int newWidth = 133;
			int newHeight = 140;
			float scaleWidth = ((float) newWidth) / width;
			float scaleHeight = ((float) newHeight) / height;
			Matrix matrix = new Matrix();
			matrix.postScale(scaleWidth, scaleHeight);
			
			// With filter set to true the bitmap is resampled smoothly rather than by nearest
			// pixel.
			bitMap = Bitmap.createBitmap(bitMap, 0, 0, width, height, matrix, true);
			
			// 3、显示图片
			iv_img.setImageBitmap(bitMap);
			
		}
		
		/**
		 * Chrome client for the article WebView. Its onShowCustomView body is empty, so a
		 * full-screen view requested by the page is neither shown nor reported back through the
		 * callback.
		 */
		public class xWebChromeClient extends WebChromeClient {
			private Bitmap	xdefaltvideo;
			private View	xprogressvideo;

			public xWebChromeClient(){
			}

			@Override
			public void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback) {
			}

		}
		
		/**
		 * Builds the composer and the list and starts loading. The order is: inflate, read the
		 * intent extras, convert the dp sizes and wire the emoji toggles, delete, remove and send
		 * buttons. The expression arrays are copied before initViewPager, which indexes them. Last
		 * it shows the progress view and calls getNewsFeed, whose response builds the headers.
		 */
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			rootView = inflater.inflate(R.layout.fragment_business, container,
					false);
			

			mLoginStatusView = rootView.findViewById(R.id.progress_bar);
			ll_invis = (LinearLayout) rootView.findViewById(R.id.ll_invis);
			activity = getActivity();
			// When the launching intent carries showSoft "true", the keyboard is opened after the
			// list loads, or after a failed feed request.
			showSoft = activity.getIntent().getStringExtra("showSoft");
			waitDialog = new WaitDialog(activity);
			
			String	  NewsActivity_from= activity.getIntent().getStringExtra("from");
			// A launch with from "MerchantsPush" hides the ll_invis block.
			if(NewsActivity_from!=null){
				if(NewsActivity_from.equals("MerchantsPush")){
					ll_invis.setVisibility(View.GONE);
				}
			}
			
			px15 = AndroidMethod.dip2px(activity, 15);
			px10 = AndroidMethod.dip2px(activity, 10);
			px5 = AndroidMethod.dip2px(activity, 5);
			px1 = AndroidMethod.dip2px(activity, 1);

			listView = (ListView) rootView.findViewById(R.id.lv_listView);
			// Zero divider height; addLoadHeader sets it again before each load.
			listView.setDividerHeight(0);
			
			listView.setOnScrollListener(new AbsListView.OnScrollListener() { 
				@Override
				public void onScrollStateChanged(AbsListView view, int scrollState) {
				}
				
				@Override
				public void onScroll(AbsListView view, int firstVisibleItem,
						int visibleItemCount, int totalItemCount) {
				}
			});
			
			/*************上面是列表内容********************/
		  
			//以下是底部加载
			biaoqingBtn = (ImageButton) rootView.findViewById(R.id.chatting_biaoqing_btn);
			// Two independent emoji panels exist: biaoqingBtn pairs with the four-page viewPager,
			// and biaoqingBtn1 pairs with the viewPager1 layout. Opening either one hides the
			// other pair, shows the send button and re-shows the picture preview.
			biaoqingfocuseBtn = (ImageButton) rootView.findViewById(R.id.chatting_biaoqing_focuse_btn);
			viewPager = (ViewPager) rootView.findViewById(R.id.viewpager);
			page_select = (LinearLayout) rootView.findViewById(R.id.page_select);
			
			biaoqingBtn1 = (ImageButton) rootView.findViewById(R.id.chatting_biaoqing_btn1);
			biaoqingfocuseBtn1 = (ImageButton) rootView.findViewById(R.id.chatting_biaoqing_focuse_btn1);
			viewPager1 = (LinearLayout) rootView.findViewById(R.id.viewpager1);
			
			//画表情图片
			biaoqingBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					biaoqingBtn1.setVisibility(View.GONE);
					biaoqingfocuseBtn1.setVisibility(View.GONE);
					viewPager1.setVisibility(View.GONE);
					mBtnSend.setVisibility(View.VISIBLE);
					// If the preview had been hidden, it is shown again; the thumbnail is reloaded
					// from picPath only while a picture is still attached through uploadBuffer.
					if(rl_image.getVisibility() == View.GONE){
						rl_image.setVisibility(View.VISIBLE);
						if(uploadBuffer != null){
							the_image.setImageBitmap(AndroidMethod.getimage(picPath));
							}
					}
					
					biaoqingBtn.setVisibility(View.GONE);
					biaoqingfocuseBtn.setVisibility(View.VISIBLE);
					viewPager.setVisibility(View.VISIBLE);
				}
			});
			
			//当点击表情按钮时，显示此按钮，并隐藏表情gridview
			biaoqingfocuseBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Closing a panel restores the open button and hides that panel, but leaves
					// the send button and preview as they were.
					biaoqingBtn.setVisibility(View.VISIBLE);
					biaoqingfocuseBtn.setVisibility(View.GONE);
					viewPager.setVisibility(View.GONE);
				}
			});
			
			//画表情图片
			biaoqingBtn1.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					biaoqingBtn.setVisibility(View.GONE);
					biaoqingfocuseBtn.setVisibility(View.GONE);
					viewPager.setVisibility(View.GONE);
					mBtnSend.setVisibility(View.VISIBLE);
					if(rl_image.getVisibility() == View.GONE){
						rl_image.setVisibility(View.VISIBLE);
						if(uploadBuffer != null){
							the_image.setImageBitmap(AndroidMethod.getimage(picPath));
							}
					}
					
					biaoqingBtn1.setVisibility(View.GONE);
					biaoqingfocuseBtn1.setVisibility(View.VISIBLE);
					viewPager1.setVisibility(View.VISIBLE);
				}
			});
			//当点击表情按钮时，显示此按钮，并隐藏表情界面
			biaoqingfocuseBtn1.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					biaoqingBtn1.setVisibility(View.VISIBLE);
					biaoqingfocuseBtn1.setVisibility(View.GONE);
					viewPager1.setVisibility(View.GONE);
				}
			});
			
			page0 = (ImageView) rootView.findViewById(R.id.page0_select);
			page1 = (ImageView) rootView.findViewById(R.id.page1_select);
			page2 = (ImageView) rootView.findViewById(R.id.page2_select);
			page3 = (ImageView) rootView.findViewById(R.id.page3_select);
			
			// These copies must be made before initViewPager, which reads expressionImages and
			// expressionImageNames to build the first page.
			expressionImages = Expressions.expressionImgs;
			expressionImageNames = Expressions.expressionImgNames;
			expressionImages1 = Expressions.expressionImgs1;
			expressionImageNames1 = Expressions.expressionImgNames1;
			expressionImages2 = Expressions.expressionImgs2;
			expressionImageNames2 = Expressions.expressionImgNames2;
			expressionImages3 = Expressions.expressionImgs3;
			expressionImageNames3 = Expressions.expressionImgNames3;
			
			mEditTextContent = (EditText) rootView.findViewById(R.id.et_sendmessage);
			mEditTextContent.addTextChangedListener(textWatcher);
			
			page0_select1111 = (ImageButton)rootView.findViewById(R.id.page0_select1111);
			// Backspace for the composer: removes the character just before the cursor.
			page0_select1111.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					//第一页表情删除
					int selectionStart = mEditTextContent.getSelectionStart();
					// At cursor position 0 there is nothing to delete, and substring(0, -1) would
					// throw, so the handler returns early.
					if(selectionStart <= 0) return;
					String insert="";
					insert = mEditTextContent.getText().toString();
					if((insert.length()-2 >= 0) && (insert.substring(insert.length()-2).equals("[em"))){
						mEditTextContent.setText(insert.substring(0, selectionStart-2)+insert.substring(selectionStart));
						mEditTextContent.setSelection(selectionStart-2);
					}else{
						// For text "abc" with the cursor at 2, the result is "a" + "c" = "ac", and
						// the cursor moves to 1.
						mEditTextContent.setText(insert.substring(0, selectionStart-1)+insert.substring(selectionStart));
						mEditTextContent.setSelection(selectionStart-1);
					}
				}
			});
			
			// Same backspace behaviour as page0_select1111, bound to the second delete button.
			page0_select2222 = (ImageButton)rootView.findViewById(R.id.page0_select2222);
			page0_select2222.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					//第二页表情删除
					int selectionStart = mEditTextContent.getSelectionStart();
					if(selectionStart <= 0) return;
					String insert="";
					insert = mEditTextContent.getText().toString();
					if((insert.length()-2 >= 0) && (insert.substring(insert.length()-2).equals("[em"))){
						mEditTextContent.setText(insert.substring(0, selectionStart-2)+insert.substring(selectionStart));
						mEditTextContent.setSelection(selectionStart-2);
					}else{
						mEditTextContent.setText(insert.substring(0, selectionStart-1)+insert.substring(selectionStart));
						mEditTextContent.setSelection(selectionStart-1);
					}
				}
			});
			
			the_image = (ImageView) rootView.findViewById(R.id.the_image);
			rl_image = (RelativeLayout) rootView.findViewById(R.id.rl_image);
			click_remove = (ImageView) rootView.findViewById(R.id.click_remove);
			// Drops the attached picture: the preview is hidden and uploadBuffer is cleared, but
			// picPath keeps its old value.
			click_remove.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					rl_image.setVisibility(View.GONE);
					uploadBuffer = null;
				}
			});
			
			mBtnSend = (Button) rootView.findViewById(R.id.btn_send);
			// Posts the text with whatever picture is in uploadBuffer, with "jpeg" as the
			// file-name argument. The input is cleared and the composer collapsed at once, before
			// the server answers; uploadBuffer itself is cleared later by getChatForumReview after
			// a successful upload.
			mBtnSend.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					//提交评论内容及图片
					getAddCommentUploadBuffer(mEditTextContent.getText().toString(), uploadBuffer, "jpeg");
					mEditTextContent.setText("");
					biaoqingBtn1.setVisibility(View.VISIBLE);
					biaoqingfocuseBtn1.setVisibility(View.GONE);
					viewPager1.setVisibility(View.GONE);
					mBtnSend.setVisibility(View.GONE);
					rl_image.setVisibility(View.GONE);
				}
			});
			
			initViewPager();
			// The list stays hidden behind the progress view until makeListItems shows it again.
			AndroidMethod.showProgress(true, listView, mLoginStatusView, getResources());
			
			//刷新列表
			try{
				// If getNewsFeed throws before its request is sent, for example because
				// merchantsPushItem is null, the progress view is hidden so the screen is not
				// stuck loading.
				getNewsFeed();
			}catch(Exception ex){
				AndroidMethod.showProgress(false, listView, mLoginStatusView, getResources());
				
			}
			
			
			return rootView;
		}
		
		/**
		 * Handles picture results. Request code 1 expects a camera shot written to image.jpg on
		 * external storage, and request code 2 is a gallery pick. For any RESULT_OK the composer
		 * is switched to show the send button and preview before the code is checked.
		 */
		@Override
		public void onActivityResult(int requestCode, int resultCode, Intent data) {
			if(resultCode == Activity.RESULT_OK) {
				biaoqingBtn1.setVisibility(View.GONE);
				biaoqingfocuseBtn1.setVisibility(View.GONE);
				viewPager1.setVisibility(View.GONE);
				mBtnSend.setVisibility(View.VISIBLE);
				rl_image.setVisibility(View.VISIBLE);
				switch (requestCode) {
				
				//相机结果的处理
				case 1:
					
					// The camera file is re-saved through writeSD to its own path, and the
					// temporary image.jpg is then deleted. picPath and the preview therefore refer
					// to the copy, not the deleted file.
					Bitmap bit = AndroidMethod.getimage(Environment.getExternalStorageDirectory()+"/image.jpg");
					String sdPicPathCamera = AndroidMethod.writeSD(bit);
					AndroidMethod.clearBmpMemory(bit);
					
					setPicFromSDUrl(sdPicPathCamera, the_image);
					picPath=sdPicPathCamera;
					the_image.invalidate();
					File f = new File(Environment.getExternalStorageDirectory()+"/image.jpg");  
					f.delete();//删除临时拍照图片，避免sd卡中产生很多临时photo图片
					
					//获取改变后的图片
					try {
						//获取到图片的路径path，通过path来读取文件流
						FileInputStream fis = new FileInputStream(sdPicPathCamera);
						// Same 1 KB copy loop as getImageString; a read error is printed, and
						// whatever bytes were read so far are still encoded.
						ByteArrayOutputStream baos = new ByteArrayOutputStream();
						byte[] buffer = new byte[1024];
						int count = 0;
						try {
							while ((count = fis.read(buffer)) >= 0) {
								baos.write(buffer, 0, count);
							} 
						} catch (IOException e) {
							e.printStackTrace();
						} finally {
							try {
								fis.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
						//得到图片的流就可以得到图片数据
						uploadBuffer = new String(Base64Coder.encodeLines(baos.toByteArray())); // 进行Base64编码
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					}
				 
					break;
				//相册选择图片的处理
				case 2:
					
					// Resolves the picked content URI to a file path through the MediaStore DATA
					// column, using the deprecated managedQuery, then checks the file extension.
					uri = data.getData();
					try {
					//获取到图片的路径path，通过path来读取文件流
						String[] projection = {MediaStore.Images.Media.DATA};   
						@SuppressWarnings("deprecation")
						Cursor cursor = activity.managedQuery(uri, projection, null, null, null); 
						if(cursor != null){
							activity.getContentResolver(); 
							int colunm_index= cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);   
							cursor.moveToFirst();    
							String path = cursor.getString(colunm_index);  
							
							// Only all-lower or all-upper jpg, png and jpeg suffixes pass. For
							// example "a.JPG" is accepted, but "a.Jpg" or "a.gif" are skipped, and
							// the preview is left without a new picture.
							if(  (path.endsWith("jpg")||path.endsWith("png")||path.endsWith("jpeg")) || ( path.endsWith("JPG") || path.endsWith("PNG") ||path.endsWith("JPEG") )){
								
								picPath = path;
								setPicFromSDUrl(picPath, the_image);
								getImageString();
							}
						}
					} catch (Exception e) {
						// Any failure here hides the preview and drops the attached picture.
						rl_image.setVisibility(View.GONE);
						uploadBuffer = null;
						
					}
				
					break;
				default:
					break;
				}
			} 
			super.onActivityResult(requestCode, resultCode, data);
		}
		
		/**
		 * Sets the size in dp, which ignores the user's font-scale setting, unlike the
		 * one-argument setTextSize used in initGoodLikeShare, which works in sp.
		 */
		public void setTextSize(TextView tv, int dp){
			tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, dp);
		}
		
		/**
		 * Binds the like, comment and share controls found in rootView and fills their counters
		 * from merchantsPushItem. When feed.hasRef is true, the counts and liked state come from
		 * feed.theFeed; otherwise they come from feed itself.
		 */
		public void initGoodLikeShare() {
			//------------comment,good,share无数据时。显示文字和相应的背景图
			textView_review_invis = (Button) rootView
					.findViewById(R.id.textView_review);
			textView_good_invis = (Button) rootView
					.findViewById(R.id.textView_good);
			textView_share_invis = (Button) rootView
					.findViewById(R.id.textView_share);
        	// For English the three labels are shrunk to 13 sp.
        	if(AndroidMethod.getLanguage().equals("en")){
        		textView_review_invis.setTextSize(13);
        		textView_good_invis.setTextSize(13);
        		textView_share_invis.setTextSize(13);
        	}
			imageView_review_invis = (ImageView) rootView
					.findViewById(R.id.imageView_review);
			imageView_good_invis = (ImageView) rootView
					.findViewById(R.id.imageView_good);
			imageView_share_invis = (ImageView) rootView
					.findViewById(R.id.imageView_share);
			
			textView_review_invis.setOnClickListener(invisOnClickListener);
			textView_good_invis.setOnClickListener(invisOnClickListener);
			textView_share_invis.setOnClickListener(invisOnClickListener);

			ll_like_invis = (LinearLayout) rootView
					.findViewById(R.id.ll_like);
			ll_commit_invis = (LinearLayout) rootView
					.findViewById(R.id.ll_commit);
			ll_share_invis = (LinearLayout) rootView
					.findViewById(R.id.ll_share);
			
			ll_like_invis.setOnClickListener(invisOnClickListener);
			ll_commit_invis.setOnClickListener(invisOnClickListener);
			ll_share_invis.setOnClickListener(invisOnClickListener);

			btn_good_invis = (TextView) rootView.findViewById(R.id.btn_good);
			btn_share_invis = (TextView) rootView.findViewById(R.id.btn_share);
			btn_review_invis = (TextView) rootView.findViewById(R.id.btn_review);
			
			rl_good_invis = (RelativeLayout) rootView.findViewById(R.id.rl_good);
			rl_review_invis = (RelativeLayout) rootView.findViewById(R.id.rl_review);
			rl_share_invis = (RelativeLayout) rootView.findViewById(R.id.rl_share);
			
			rl_good_invis.setOnClickListener(invisOnClickListener);
			rl_review_invis.setOnClickListener(invisOnClickListener);
			rl_share_invis.setOnClickListener(invisOnClickListener);
			
			
			// A null hasRef counts as false, so the feed's own counts are used.
			if(merchantsPushItem.feed.hasRef!=null&&merchantsPushItem.feed.hasRef){
				//刷新点赞
				if (merchantsPushItem.feed.theFeed.likeCount != null) {
					// A count above zero is shown as a number; zero or less shows the plain label.
					// For example "3" shows "3" and "0" shows the Like string, while a null count
					// leaves the text unchanged.
					int likeCount = Integer.valueOf(merchantsPushItem.feed.theFeed.likeCount);
					if (likeCount > 0) {
						btn_good_invis.setText(String.valueOf(likeCount));
					} else {
						btn_good_invis.setText(getString(R.string.Like));	
					}
				}
				
				if (merchantsPushItem.feed.theFeed.commentCount != null) {
					int commentCount = Integer.valueOf(merchantsPushItem.feed.theFeed.commentCount);
					if (commentCount > 0) {
						btn_review_invis.setText(String.valueOf(commentCount));
					} else {
						btn_review_invis.setText(getString(R.string.Comments));
					}
				}
				
				imageView_like_invis = (ImageView) rootView.findViewById(R.id.imageview_like_invis);
				if (merchantsPushItem.feed.theFeed.isLiked) {
					imageView_like_invis.setImageResource(R.drawable.liked);
				} else {
					imageView_like_invis.setImageResource(R.drawable.like);
				}
				
			}else{
				
				if (merchantsPushItem.feed.likeCount != null) {
					int likeCount = Integer.valueOf(merchantsPushItem.feed.likeCount);
					if (likeCount > 0) {
						btn_good_invis.setText(String.valueOf(likeCount));
					} else {
						btn_good_invis.setText(getString(R.string.Like));	
					}
				}
				
				if (merchantsPushItem.feed.commentCount != null) {
					int commentCount = Integer.valueOf(merchantsPushItem.feed.commentCount);
					if (commentCount > 0) {
						btn_review_invis.setText(String.valueOf(commentCount));
					} else {
						btn_review_invis.setText(getString(R.string.Comments));
					}
				}

				
				imageView_like_invis = (ImageView) rootView.findViewById(R.id.imageview_like_invis);
				// Any exception while reading isLiked leaves the icon as it was.
				try{
					if (merchantsPushItem.feed.isLiked) {
						imageView_like_invis.setImageResource(R.drawable.liked);
					} else {
						imageView_like_invis.setImageResource(R.drawable.like);
					}
				}catch(Exception ex){
				}
			
			}
			
		}
		
		
		/**
		 * Closes the keyboard and, for the review and share ids, jumps to list position 2, just
		 * past the article and action headers. The like ids also use this listener but have no
		 * case, so for them only the keyboard closes.
		 */
		View.OnClickListener invisOnClickListener = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				AndroidMethod.openCloseSoftKey(activity, mEditTextContent, false);
				switch (v.getId()) {
				case R.id.textView_review:
				case R.id.ll_commit:
				case R.id.rl_review:
					//----------评论类型列表（数据或无评论）
					listView.setSelection(2);
					break;
				case R.id.textView_share:
				case R.id.ll_share:
				case R.id.rl_share:
					//----------转发类型列表（数据或无转发）
					listView.setSelection(2);
					break;
				}
			}
		};
			
		private void getNewsFeed() {
			
			// Requests the full post for merchantsPushItem.feed.formdocid and also keeps that id
			// in formdocid.
			GetNewsFeedRequest request = new GetNewsFeedRequest();
			request.docId = merchantsPushItem.feed.formdocid;
			formdocid = merchantsPushItem.feed.formdocid;
			
			System.out.println("发出Rest请求");
			SessionManager session=new SessionManager(context);
			// The session id is re-read from SessionManager on each call, using the static
			// BusinessActivity.context, replacing the one passed to the constructor.
			sessionId_fram = session.getUserDetails().get("SessionId");
			restService_fram.getNewsFeed(sessionId_fram, request,new Callback<GetNewsFeedResult>() {
						@Override
						public void failure(RetrofitError error) {
							// On failure the only action is to open the keyboard when showSoft is
							// "true".
							if(showSoft != null){
								if(showSoft.equals("true")){
									AndroidMethod.openCloseSoftKey(activity, mEditTextContent, true);
								}
							}
						}
						@Override
						public void success(GetNewsFeedResult result, Response arg1) {
							// Only result 1 counts as success. resultItem must be stored before
							// setListView, because every header builder reads it.
							if (result.result == 1) {
								try {  
									resultItem = result.item;
									setListView();
								} catch (Exception ex) {
									ex.printStackTrace();
								}
							}
						}
					});
		}
		
		//添加评论
		final void getAddComment(String content) {
			// Posts a text-only comment on resultItem.formdocid. On result 1 it bumps the comment
			// counters through updateComment but does not reload the comment list.
			System.out.println("发出Rest请求");
			String formdocid = resultItem.formdocid;
			restService_fram.addComment(sessionId_fram, content, formdocid,
					new Callback<CommentResponse>() {
						@Override
						public void failure(RetrofitError arg0) {
						}

						@Override
						public void success(CommentResponse result, Response response) {
							if (result.result == 1) {
								updateComment();
							}
						}
					});

		}
		
		
		final void getAddCommentUploadBuffer(String content, String uploadBuffer, String fileName) {
			System.out.println("发出Rest请求");
			// The Base64 picture goes in the request body through CommentRequest, while the text,
			// document id, file name and the fixed 0 go as separate arguments. The uploadBuffer
			// parameter shadows the static field of the same name.
			CommentRequest commentRequest = new CommentRequest();
			commentRequest.setImageData(uploadBuffer);
			String formdocid = resultItem.formdocid;
			restService_fram.uploadComment(sessionId_fram, content, formdocid, fileName, 0, commentRequest,
					new Callback<CommentResponse>() {
						@Override
						public void failure(RetrofitError arg0) {
						}

						@Override
						public void success(CommentResponse result, Response response) {
							// On result 1 the counters are bumped first, then the comment list is
							// reloaded so the new comment appears.
							if (result.result == 1) {
								updateComment();
								getChatForumReview(FORUMNOTETYPE_REVIEW);
							}
						}
					});

		}
		
		//获得评论列表
		final void getChatForumReview(final String forumnotetypeid) {  
			// Switches the list to the review type before loading, so makeListItems picks the
			// review adapter and makeFooter checks the review list.
			this.currentType = "";
			addLoadHeader(this.currentType);
			// Starting a review load also removes any attached picture, which is how the composer
			// is reset after a successful upload.
			rl_image.setVisibility(View.GONE);
			uploadBuffer = null;
			
			System.out.println("发出Rest请求");
			ChatForumRequest request = new ChatForumRequest();
			String formdocid = resultItem.formdocid;
			request.setDocId(formdocid);
			restService_fram.getChatForum(sessionId_fram, request,
					new Callback<ChatForumResponse>() {
						@Override
						public void failure(RetrofitError error) {
							// On failure the loading header is removed and loadNow is reset, so a
							// later load can add its spinner again.
							listView.removeHeaderView(headerLoad);
							loadNow = false;
						}

						@Override
						public void success(ChatForumResponse result, Response arg1) {
							if (result.result == 1) {
								listView.removeHeaderView(headerLoad);
								try {  
									// Rows are replaced in the order the server returns them; an
									// empty or null items list leaves al_chatForumInfo empty, and
									// makeFooter then shows the no-record footer.
									al_chatForumInfo.clear();
									// 添加列表条目
									if (result.items != null && result.items.size() > 0){
										for(int i = 0;i<result.items.size();i++){
											ChatForumInfo chatForumInfo = result.items.get(i);
											al_chatForumInfo.add(chatForumInfo);
										}
									} 
									makeListItems();

								} catch (Exception ex) {
									ex.printStackTrace();
								}
							}
						}  
					});
		}
		
		//获得赞或转发列表
		final void getChatForumComment(final String forumnotetypeid) {
			// Uses the currentType the caller has already set, as header2OnClickListener does for
			// likes; the response is checked against that same value.
			addLoadHeader(this.currentType);
			System.out.println("发出Rest请求");
			GetChatForumCommentRequest request = new GetChatForumCommentRequest();
			
			String docId = null;
			// Chooses the document the likes or shares belong to. Shared content uses
			// feed.theFeed's id, and a feed with a reference uses its own id. Otherwise theFeed's
			// id is used when theFeed and its id exist, else the feed's own id.
			if(merchantsPushItem.isShareContent){ 
				operFlag = 1;//转发的文章的赞或转发
			}else{
				if(merchantsPushItem.feed.hasRef!=null&&merchantsPushItem.feed.hasRef){
					operFlag = 2; //原文的赞或转发
				}else{
					operFlag = 3; //原文
				}
			}
			
			switch(operFlag){
			case 1: 
				docId = merchantsPushItem.feed.theFeed.formdocid;
				break;
			case 2: 
				docId = merchantsPushItem.feed.formdocid;
				break;
			case 3:
				if(merchantsPushItem.feed.theFeed!= null){
					if(merchantsPushItem.feed.theFeed.formdocid == null){
						docId = merchantsPushItem.feed.formdocid;
					}else{
						docId = merchantsPushItem.feed.theFeed.formdocid;
					}
				}else{
					docId = merchantsPushItem.feed.formdocid;
				}
				break;
			}
			
			request.docId = docId;
			// The type value sent decides which list the server returns; the same value picks the
			// local list filled on success.
			request.forumnotetypeid = forumnotetypeid;
			restService_fram.getChatForumComment(sessionId_fram, request,
					new Callback<GetChatForumCommentResult>() {
						@Override
						public void failure(RetrofitError arg0) {
							listView.removeHeaderView(headerLoad);
							loadNow = false;
						}

						@Override
						public void success(GetChatForumCommentResult result, Response response) {
							if (result.result == 1) {
								// If currentType changed while the request was in flight, for
								// example the user tapped comments right after likes, this
								// response is dropped.
								if(!currentType.equals(forumnotetypeid)){ // 避免顺序不对,如点击“评论”后又快速点击“点赞”事件
									return;
								}
								
								listView.removeHeaderView(headerLoad);
								try {  
									// 数据添加列表条目
									if(forumnotetypeid.equals(FORUMNOTETYPE_LIKE)){
										// Each list is emptied and refilled in server order; a
										// type other than like or share fills neither list, but
										// makeListItems still runs.
										al_chatForumComment_like.clear();
										if(result.items!=null&&result.items.size()>0){
											for(int i = 0;i<result.items.size();i++){
												GetChatForumCommentResult.Comment comment = result.items.get(i);
												al_chatForumComment_like.add(comment);
											}
										}	
									}else if(forumnotetypeid.equals(FORUMNOTETYPE_SHARE)){
										al_chatForumComment_share.clear();
										if(result.items!=null&&result.items.size()>0){
											for(int i = 0;i<result.items.size();i++){
												GetChatForumCommentResult.Comment comment = result.items.get(i);
												al_chatForumComment_share.add(comment);
											}
										}
									}
									makeListItems();
								} catch (Exception ex) {
									ex.printStackTrace();
								}
							}
						}
					});

		}
		
		final void makeHeader(){
			//ListView添加头部
			 View header1 = activity.getLayoutInflater().inflate(R.layout.business_header1, null); 
			 //图+文的标题
			 business_title = (TextView) header1.findViewById(R.id.textView_title);
			 // Binds the first header's views to fields before InitGroupData runs, because its
			 // onPostExecute writes into these fields.
			 business_round_head = (RoundImageView) header1.findViewById(R.id.roundImage_head);
			 business_author = (TextView) header1.findViewById(R.id.textView_author);
			 business_store = (TextView) header1.findViewById(R.id.textView_store);
			 business_time = (TextView) header1.findViewById(R.id.textView_time);
			 business_content = (WebView) header1.findViewById(R.id.webView_content);
			 ll_toMerchants = (LinearLayout) header1.findViewById(R.id.ll_toMerchants);
			 ll_tags = (LinearLayout) header1.findViewById(R.id.ll_tags);
			 ll_arrow = (LinearLayout) header1.findViewById(R.id.ll_arrow);
			 
				// doInBackground only passes the view through, so the header work happens in
				// onPostExecute on the UI thread after this method returns.
				InitGroupData initGroupData = new InitGroupData(activity);
				initGroupData.execute(header1);
		}
		
		//评论数加一，并通知列表刷新
		private void updateComment(){
			// Adds one to the stored comment count and shows the new number. The count on theFeed
			// is used for shared content or a feed with a reference, and the feed's own count
			// otherwise; for example "4" becomes "5" in the model and on the counters.
			int commentNum = 0;
			try{
				int operFlag;
				if(merchantsPushItem.isShareContent){ 
					operFlag = 1;//转发的文章的赞或转发
				}else{
					if(merchantsPushItem.feed.hasRef!=null&&merchantsPushItem.feed.hasRef){
						operFlag = 2; //原文的赞或转发
					}else{
						operFlag = 3; //原文
					}
				}
				
				switch(operFlag){
				case 1: 
					commentNum = Integer.valueOf(merchantsPushItem.feed.theFeed.commentCount)+1;
					merchantsPushItem.feed.theFeed.commentCount = String.valueOf(commentNum);
					break;
				case 2: 
					commentNum = Integer.valueOf(merchantsPushItem.feed.theFeed.commentCount)+1;
					merchantsPushItem.feed.theFeed.commentCount = String.valueOf(commentNum);
					break;
				case 3:
					commentNum = Integer.valueOf(merchantsPushItem.feed.commentCount)+1;
					merchantsPushItem.feed.commentCount = String.valueOf(commentNum);
					break;
				}
				// Null checks are needed because these counters are bound only by
				// initGoodLikeShare or the header code.
				if(btn_review2 != null) btn_review2.setText(String.valueOf(commentNum));
				if(btn_review_invis != null) btn_review_invis.setText(String.valueOf(commentNum));
				// Passes NewsActivity.clickPostion so the list screen can refresh that row. Any
				// exception, such as a null count or a null listenerFragment, is swallowed,
				// possibly after the counters were already updated.
				listenerFragment.jobDone(NewsActivity.clickPostion, "updateComment", "NewsActivity");
			}catch(Exception ex){
				
			}
			
		}
		
		
		//更新赞
		final void updateLike(){
			// Inside the fragment, clickPostion resolves to BusinessActivity's static field; a
			// null listenerFragment throws, and the exception is swallowed.
			try{
				//刷新列表当前项，通知NewsListFragment
				listenerFragment.jobDone(clickPostion, "updateLike","BusinessActivity");
			}catch(Exception ex){
				
			}
			
		}

		Runnable Thread_initData = new Runnable(){
			@Override
			public void run() {
				handler.obtainMessage(INITDATAOVER).sendToTarget();// 发送初始化完成消息
			}
		};
		
		Handler handler = new Handler(){
			@Override
			public void handleMessage(android.os.Message msg) {
				switch (msg.what) {
				case INITDATAOVER:
					break;
				}
			}
		};
		
		/**
		 * Puts the single shared no-record footer back only when the list for currentType is
		 * empty. It first removes the loading header and any existing footer, so the footer is
		 * never added twice.
		 */
		private void makeFooter(String currentType){
			listView.removeHeaderView(headerLoad);  
			if(footerNorecord!=null){
				listView.removeFooterView(footerNorecord);
			}
			//-------------------评论时footer-----
			if(currentType.equals(FORUMNOTETYPE_REVIEW)){
				// For an empty comment list the footer also gets a button that opens the keyboard
				// so the user can write the first comment.
				if(al_chatForumInfo.size()==0){ // 无数据时
					if(footerNorecord==null){
						footerNorecord = View.inflate(activity, R.layout.common_footer_norecord, null); // 添加listView的footer
					}
					textView_content = (TextView) footerNorecord.findViewById(R.id.textView_content);
					textView_content.setText(getString(R.string.no_content));
					LinearLayout layout = (LinearLayout) footerNorecord.findViewById(R.id.ll_bottom);
					Button  btn_comment = (Button) footerNorecord.findViewById(R.id.btn_comment);
					btn_comment.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							AndroidMethod.openCloseSoftKey(activity, mEditTextContent, true);
						}
					});
					listView.addFooterView(footerNorecord);
				}else{
					if(footerNorecord!=null){
						listView.removeFooterView(footerNorecord);
					}
				}
			}
			//---------赞footer-----
			if(currentType.equals(FORUMNOTETYPE_LIKE)){
				// Like and share empty footers show only the no-content text, with no comment
				// button.
				if(al_chatForumComment_like.size()==0){ // 无数据时
					if(footerNorecord==null){
						footerNorecord = View.inflate(activity, R.layout.common_footer_norecord, null); // 添加listView的footer
					}
					textView_content = (TextView) footerNorecord.findViewById(R.id.textView_content);
					textView_content.setText(getString(R.string.no_content));
					listView.addFooterView(footerNorecord);
				}else{
					if(footerNorecord!=null){
						listView.removeFooterView(footerNorecord);
					}
				}
			}
			//---------转发footer-----
			if(currentType.equals(FORUMNOTETYPE_SHARE)){
				if(al_chatForumComment_share.size()==0){ // 无数据时
					if(footerNorecord==null){
						footerNorecord = View.inflate(activity, R.layout.common_footer_norecord, null); // 添加listView的footer
					}
					textView_content = (TextView) footerNorecord.findViewById(R.id.textView_content);
					textView_content.setText(getString(R.string.no_content));
					listView.addFooterView(footerNorecord);
				}else{
					if(footerNorecord!=null){
						listView.removeFooterView(footerNorecord);
					}
				}
			}
		}
		
		/**
		 * Shows a loading spinner header and empties all three lists, notifying any existing
		 * adapters so old rows vanish. Nothing happens while loadNow is already true.
		 */
		private void addLoadHeader(String currentType){
			//添加加载菊花
			if(!loadNow){
				loadNow = true;
				listView.setDividerHeight(0);
				if(footerNorecord!=null){
					listView.removeFooterView(footerNorecord);
				}
				if(reviewAdapter != null){
					reviewAdapter.notifyDataSetChanged();
				}
				
				if(likeAdapter != null){
					likeAdapter.notifyDataSetChanged();
				}
				
				if(shareAdapter != null){
					shareAdapter.notifyDataSetChanged();
				}
				// A new spinner view is inflated on each load, and headerLoad points at it; the
				// callbacks later remove it through that field.
				headerLoad = View.inflate(activity, R.layout.common_header_load, null); 
				
				if(al_chatForumInfo!=null){
					al_chatForumInfo.clear();
				}
				
				if(al_chatForumComment_like!=null){
					al_chatForumComment_like.clear();
				}
				
				if(al_chatForumComment_share!=null){
					al_chatForumComment_share.clear();
				}
				
				if(reviewAdapter != null){
					reviewAdapter.notifyDataSetChanged();
				}
				
				if(likeAdapter != null){
					likeAdapter.notifyDataSetChanged();
				}
				
				if(shareAdapter != null){
					shareAdapter.notifyDataSetChanged();
				}
				
				listView.removeHeaderView(headerLoad);
				listView.addHeaderView(headerLoad);

				
				if(reviewAdapter != null){
					reviewAdapter.notifyDataSetChanged();
				}
				
				if(likeAdapter != null){
					likeAdapter.notifyDataSetChanged();
				}
				
				if(shareAdapter != null){
					shareAdapter.notifyDataSetChanged();
				}
			}
		}
		
		/**
		 * Builds a new adapter for the current type and attaches it, then scrolls and hides the
		 * progress view. loadNow is reset even when an exception is swallowed. On the first call
		 * from onPostExecute currentType is still the empty review type and the list is empty, so
		 * the no-record footer shows until getChatForumReview replaces it with the spinner.
		 */
		final void makeListItems() {
			
				try{
					//添加footer
					makeFooter(this.currentType);
					BaseAdapter adapter = null;
					
					if(this.currentType.equals(FORUMNOTETYPE_REVIEW)){
						reviewAdapter = new BusinessSimpleAdapter(activity, al_chatForumInfo);
						listView.setAdapter(reviewAdapter);
						adapter = reviewAdapter;
					}
					// Only the review and like types get an adapter here.
					if(this.currentType.equals(FORUMNOTETYPE_LIKE)){
						likeAdapter = new NewsSimpleAdapter_like(activity, al_chatForumComment_like);
						listView.setAdapter(likeAdapter);
						adapter = likeAdapter;
					}
					
					adapter.notifyDataSetChanged();
					// Scrolls past the two headers to the first row when the caller set isFirstIn
					// to false.
					if(BusinessActivity.isFirstIn!=null&&!BusinessActivity.isFirstIn){
						listView.setSelection(2);
					}
					// A launch from a merchant push always jumps to the comments, and opens the
					// keyboard when showSoft is "true".
					if(BusinessActivity.from!=null&&BusinessActivity.from.equals("MerchantsPush")){
						if(showSoft!=null){
							if(showSoft.equals("true")){
								AndroidMethod.openCloseSoftKey(activity, mEditTextContent, true);
							}
						}
						
						listView.setSelection(2);
					}
					AndroidMethod.showProgress(false, listView, mLoginStatusView, getResources());
				}catch(Exception ex){
					ex.getMessage();
				}
				
			loadNow = false;
		}
		
	/**
	 * Builds both list headers once the post has arrived. doInBackground returns its input
	 * unchanged, so every step runs in onPostExecute on the UI thread.
	 */
	class InitGroupData extends AsyncTask<View, Integer, View>{
			
			View.OnClickListener imageViewClickListener = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
				}
			};

			/**
			 * Switches the list below the headers. Comments go through getChatForumReview, which
			 * sets its own type. Likes must set currentType before getChatForumComment, because
			 * that call's response is checked against it.
			 */
			View.OnClickListener header2OnClickListener = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					AndroidMethod.openCloseSoftKey(activity, mEditTextContent, false);
					switch (v.getId()) {
					case R.id.textView_review:
						//----------评论类型列表（数据或无评论）
						getChatForumReview(FORUMNOTETYPE_REVIEW);
						break;
					case R.id.textView_good:
						//----------赞类型列表（数据或无赞）
						currentType = FORUMNOTETYPE_LIKE;
						getChatForumComment(FORUMNOTETYPE_LIKE);
						break;
					}
				}
			};

			Context mycontext;
			
			/**
			 * The context is kept for the image loader calls in setBitmapToView and initHeader1.
			 */
			InitGroupData(Context context){
				mycontext = context;
			}
			
			@Override
			protected View doInBackground(View... params) {
				 View header1 = params[0];
				return header1;
			}
			
			/**
			 * Order matters: header1's fields are filled, then header1 is added, then the list
			 * adapter is set. header2 is added next, and finally the comment load starts, which
			 * swaps the empty footer for the spinner.
			 */
			@Override
			protected void onPostExecute(View header1) {
				initHeader1();
				listView.addHeaderView(header1);
				makeListItems();
				
				View header2 = initHeader2();
				listView.addHeaderView(header2);
				
				//刷新列表
				getChatForumReview(FORUMNOTETYPE_REVIEW); //初始化显示评论
			}
			
			/**
			 * True only when geo, its locgeo_baidu and that object's longitude are all non-null;
			 * latitude is not checked.
			 */
			private Boolean hasMap() {
				Boolean hasMap = false;
				String geoloc_id = resultItem.geoloc_id;
				String geoloc_uuid = resultItem.geoloc_uuid;
				if((resultItem.geo != null)&&((resultItem.geo.locgeo_baidu != null)&&(resultItem.geo.locgeo_baidu.longitude != null)))
					hasMap = true;
				return hasMap;
			}
			
			/**
			 * Inflates the action header, which holds the like counter and icon, an optional web
			 * link, a related-items strip, an optional map block, the address and an optional
			 * first picture. It also wires the comment and like buttons to header2OnClickListener.
			 */
			private View initHeader2(){
				View headerView2 = View.inflate(activity, R.layout.business_header2, null);
				textView_review2 = (Button) headerView2.findViewById(R.id.textView_review);
				setTextSize(textView_review2, 13);
				ll_like_btn = (LinearLayout) headerView2.findViewById(R.id.ll_like_btn);
				iv_like = (ImageView) headerView2.findViewById(R.id.iv_like);
				tv_like = (TextView) headerView2.findViewById(R.id.tv_like);
				
				// Same rule as the other counters: above zero shows the number, otherwise the Like
				// label; a null isLiked shows the not-liked icon.
				if(resultItem.likeCount != null) {
					int likeCount = Integer.valueOf(resultItem.likeCount);
					if (likeCount > 0) {
						tv_like.setText(String.valueOf(likeCount));
					} else {
						tv_like.setText(getString(R.string.Like));
					}
				}
				
				if (resultItem.isLiked != null && resultItem.isLiked)
					iv_like.setImageResource(R.drawable.liked_w);
				else
					iv_like.setImageResource(R.drawable.like_w);


				ll_like_btn.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
					}
				});
				
				tv_openWeb = (TextView) headerView2.findViewById(R.id.tv_openWeb);
				tv_openWeb.setTextColor(Color.rgb(245, 123, 43));
				tv_openWeb.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); 
				tv_openWeb.getPaint().setAntiAlias(true);
				// The link comes from UserVarcharField1 and is hidden when null or blank. The
				// click handler reads the url field at click time, so a later change to url is
				// what opens.
				url = resultItem.UserVarcharField1;
				if(url == null || url.trim().length() == 0){
					tv_openWeb.setVisibility(View.GONE);
				}
				tv_openWeb.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
					}
				});
				
				ll_relate = (LinearLayout) headerView2.findViewById(R.id.ll_relate);
				hListView = (HorizontalListView) headerView2.findViewById(R.id.horizon_listview);
				// The related strip is shown only when resultItem.relates has at least one entry.
				if(resultItem.relates != null && resultItem.relates.size()>0) {
					hListViewAdapter = new HorizontalListViewAdapter(activity,
							resultItem.relates);
					hListView.setAdapter(hListViewAdapter);
					hListViewAdapter.notifyDataSetChanged();
					ll_relate.setVisibility(View.VISIBLE);
				} else {
					ll_relate.setVisibility(View.GONE);
				}
				
				
				ll_map = (LinearLayout) headerView2.findViewById(R.id.ll_map);
				ll_maplogo = (LinearLayout) headerView2.findViewById(R.id.ll_maplogo);
					
				if (hasMap())
					ll_map.setVisibility(View.VISIBLE);
				else
					ll_map.setVisibility(View.GONE);
					
				ll_maplogo.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {	  
					}
				});
				
				tv_address = (TextView) headerView2.findViewById(R.id.tv_address);
				// A null geo throws here; the exception is printed and the address keeps its
				// layout text.
				try {
					tv_address.setText(resultItem.geo.geoloc_name);
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				
				ll_img = (LinearLayout) headerView2.findViewById(R.id.ll_img);
				imageView_first = (ImageView) headerView2.findViewById(R.id.imageView_first);
				try{
					// The first picture comes from merchantsPushItem.firstImage; its URL is stored
					// as the view's tag, where setBitmapToView reads it.
					String firstImg = merchantsPushItem.firstImage;
					if(firstImg != null && firstImg.trim().length()>0){
						ll_img.setVisibility(View.VISIBLE);
						imageView_first.setTag(firstImg);
						imageView_first.setOnClickListener(imageViewClickListener);
						getImageViewArray(imageView_first);
					}					
				}catch (Exception ex){
					
				}
				
				
				//-------------点击 评论、赞、转发 事件
				textView_good2 = (Button) headerView2.findViewById(R.id.textView_good);
				// Only the comment and like buttons get a listener; the share button is found but
				// left unwired.
				textView_review2 = (Button) headerView2.findViewById(R.id.textView_review);
				textView_share2 = (Button) headerView2.findViewById(R.id.textView_share);
				
				textView_review2.setOnClickListener(header2OnClickListener);
				textView_good2.setOnClickListener(header2OnClickListener);
				
				imageView_review2 = (ImageView) headerView2.findViewById(R.id.imageView_review);
				imageView_good2 = (ImageView) headerView2.findViewById(R.id.imageView_good);
				imageView_share2 = (ImageView) headerView2.findViewById(R.id.imageView_share);

				return headerView2;
			}
			
			 /**
			  * Sizes the view to the full device width and one third of the device height, for
			  * example 1080x640 on a 1080x1920 screen, then loads the picture named in its tag. It
			  * returns the freshly created imageViews list, to which nothing is added here.
			  */
			 public ArrayList<ImageView> getImageViewArray(ImageView imageView_1){  
				imageViews = new ArrayList<ImageView>();
				//得到手机的宽高
				final int pxDeviceWidth =  CommonField.deviceWidth;
				final int pxDeviceHeight = CommonField.deviceHeight;
				
				//得到自适应之后单个图片的宽高
				final int pxItemHeight = pxDeviceHeight/3;
				final int pxItemWidth = pxDeviceWidth;
						
				// The cast requires the view's parent to be a LinearLayout.
				LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) imageView_1.getLayoutParams(); //取imageView当前的布局参数
				linearParams.width = pxItemWidth;// 控件的宽强制设成
				linearParams.height = pxItemHeight;// 控件的高强制设成
				imageView_1.setLayoutParams(linearParams); //使设置好的布局参数应用到imageView_1中
				setImageViewScaletype(imageView_1, null,linearParams.width,linearParams.height);//设置图片缩放比例
				setBitmapToView(imageView_1);
				return imageViews;
			}

			/**
			 * If loading throws, for example because the tag is not a String, the placeholder
			 * picture is shown instead.
			 */
			public void setBitmapToView(ImageView imageView) {
				try {
					String smallUrl = (String) imageView.getTag();
					ImageLoaderFactory.getImageLoader(mycontext).displayImage(smallUrl, imageView);
				} catch (Exception ex) {
					ex.getMessage();
					imageView.setImageResource(R.drawable.contact_picture_placeholder);
				}
			}

			/**
			 * Fills the article header: title, store name, author from UserVarcharField3, time,
			 * the HTML body, tags and the store logo. An exception at any step is swallowed and
			 * leaves the remaining fields unset.
			 */
			private void initHeader1() {
				try{
					ll_toMerchants.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
						}
					}); 
					
					ll_arrow.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
						}
					});
					business_title.setText(resultItem.msubject);
					business_store.setText(resultItem.store.stores_name);


					business_author.setText(resultItem.UserVarcharField3);
					business_time.setText(AndroidMethod.getTimeStr(context, resultItem.last_save_date));
					
					//转换为webview
					String html = resultItem.message_body;
					// The HTML is loaded with a null base URL, so relative picture paths would not
					// resolve. Paths starting with /imagepath are therefore prefixed with
					// AndroidMethod.rootDomain: src="/imagepath/a.jpg" becomes src="" + rootDomain
					// + "/imagepath/a.jpg".
					html = html.replace("src=\"/imagepath", "src=\""+AndroidMethod.rootDomain + "/imagepath");
					// The prepended style limits every picture to the WebView width.
					html = "<style>img{ max-width: 100%;}</style>"+html;
					
					//显示标签
					getTagsArray();
					// The tag request is sent before the WebView loads; its result fills ll_tags
					// whenever it arrives.
					setWebViewSettings();
					xwebchromeclient = new  xWebChromeClient();
					business_content.loadDataWithBaseURL(null, html, "text/html", "utf-8", null);
				    business_content.setWebChromeClient(xwebchromeclient);
					
					try{
						// Every "img" in the logo path becomes "image", for example "x/img/a"
						// becomes "x/image/a". The request domain and size parameters are then
						// added, and a failure falls back to the placeholder.
						String store_icon = resultItem.store.stores_logo_url.replace("img", "image");
						store_icon = AndroidMethod.requestDomain+"/"+store_icon+"&h=60&w=60&width=128&height=128";
						ImageLoaderFactory.getImageLoader(mycontext).displayImage(store_icon, business_round_head); 
					}catch(Exception ex){
						ex.getMessage();
						business_round_head.setImageResource(R.drawable.contact_picture_placeholder);
					}
				}catch(Exception ex){
					
				}
						
			}

			/**
			 * Sets up the article WebView. It enables JavaScript, DOM storage, geolocation with a
			 * private database folder, file access and built-in zoom, and turns caching off.
			 */
			public void setWebViewSettings()
			{
				final WebSettings ws = business_content.getSettings();

				int screenDensity = getResources().getDisplayMetrics().densityDpi;
				WebSettings.ZoomDensity zoomDensity = WebSettings.ZoomDensity.MEDIUM;
				// Low density zooms close and high density far; medium and every density not
				// listed, such as extra-high, keep the MEDIUM default.
				switch (screenDensity) {
					case DisplayMetrics.DENSITY_LOW:
						zoomDensity = WebSettings.ZoomDensity.CLOSE;
						break;
					case DisplayMetrics.DENSITY_MEDIUM:
						zoomDensity = WebSettings.ZoomDensity.MEDIUM;
						break;
					case DisplayMetrics.DENSITY_HIGH:
						zoomDensity = WebSettings.ZoomDensity.FAR;
						break;
				}
				ws.setDefaultZoom(zoomDensity);
				ws.setBuiltInZoomControls(true);
				ws.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
				ws.setLoadWithOverviewMode(true);
				ws.setSavePassword(true);
				ws.setSaveFormData(true);
				ws.setJavaScriptEnabled(true);

				ws.setGeolocationEnabled(true);
				ws.setGeolocationDatabasePath(activity.getDir("geolocation", Context.MODE_PRIVATE).getPath());
				ws.setCacheMode(WebSettings.LOAD_NO_CACHE);
				ws.setDomStorageEnabled(true);

				ws.setPluginState(WebSettings.PluginState.ON);

				ws.setDefaultTextEncodingName("utf-8");
				ws.setSupportZoom(true);
				ws.setJavaScriptCanOpenWindowsAutomatically(true);
				ws.setAllowFileAccess(true);
			}
		      
		}

		/**
		 * Used by setImageViewClickListener; InitGroupData declares its own field with this name,
		 * which shadows this one inside that class.
		 */
		View.OnClickListener imageViewClickListener = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
			}
		};
		 
		/**
		 * A count of 1 uses the single layout and 4 uses the four-cell layout; any other positive
		 * count, such as 2, 3, 5 or 12, uses the nine-cell layout. Zero or less leaves theView as
		 * it was.
		 */
		private void setTheView(int imgNum) {
			if(imgNum>0){
				switch(imgNum){
					case 1: theView = View.inflate(activity, R.layout.newslist_groupimg_item1, null); break;
					case 4: theView = View.inflate(activity, R.layout.newslist_groupimg_item4, null);  break;
					default: theView = View.inflate(activity, R.layout.newslist_groupimg_item9, null);  break;
				}
			}
		}
		
		private void initImageGroup(ArrayList<GetNewsFeedListResult.Collection1> al) {
			// Collects picture URLs and lays out thumbnails for each collection.
			al_imgUrl.clear();
			
			for(GetNewsFeedListResult.Collection1 collection1:al){
				int index = 0;
				int elemsNum = collection1.elems.size();
				Boolean hasPic = false; //是否至少有一张图片
				
				for(GetNewsFeedListResult.Elem obj:collection1.elems){
					// A collection with no element having a non-blank smallUrl hides the container
					// and returns, which also skips all later collections.
					if(obj.smallUrl!=null&&obj.smallUrl.trim().length()>0){
						hasPic = true;
					}
				}
				if(!hasPic){
					ll_groupimg_item.setVisibility(View.GONE);
					return; 
				}
				
				setTheView(elemsNum);
				
				for(GetNewsFeedListResult.Elem obj:collection1.elems){
					// Positions are counted from 1, matching the unitPos expected by
					// getImageViewScale.
					index++;
					String url = obj.url;
					al_imgUrl.add(url);
					MyScale myScale = getContainerScale(elemsNum, index, obj);
					if(myScale!=null){
						url = url+"&width="+myScale.width;
					}
				}
				
				// The inflated group is appended to ll_groupimg_item; an exception here is
				// ignored.
				try{
					//ll_groupimg_item显示图片
					if(theView != null)
						ll_groupimg_item.addView(theView);
				}catch(Exception ex){
					
				}
				
				
			}
		}

		/**
		 * Returns null when imgNum is zero or less; otherwise it places the picture and returns
		 * the size last set.
		 */
		private MyScale getContainerScale(int imgNum,int unitPos,GetNewsFeedListResult.Elem obj){
			MyScale myScale = null;
			
			if(imgNum>0){
				myScale = getImageViewScale(theView,imgNum, unitPos,obj);
			}
			return myScale;
		}
		
		
		/**
		 * The picture is always fitted and centred; the bitmap and size arguments do not change
		 * the result.
		 */
		private void setImageViewScaletype(ImageView imageView,Bitmap bitmap,int ImageViewW,int ImageViewH){
			
				imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			
		}
		private void setImageViewClickListener(ImageView imageView,int unitPos){
			if(imageView!= null)
				imageView.setOnClickListener(imageViewClickListener);
		}
		/**
		 * 把图片放到对应位置的控件上
		 * @param theView 图片组的布局
		 * @param sumOfImgs 一共有多少张图片
		 * @param unitPos 当前图片的位置，从1算起
		 * @param obj 图片数据
		 * @return 最后一次设置的图片尺寸
		 */
		public MyScale getImageViewScale(View theView,int sumOfImgs,int unitPos,GetNewsFeedListResult.Elem obj){
			//得到手机的宽度
			final int pxDeviceWidth =  AndroidMethod.px2dip(activity,CommonField.deviceWidth);
			// Places one picture into the cell matching unitPos inside the layout chosen by
			// sumOfImgs, then returns myScale. If no cell matched, myScale still holds the size
			// from an earlier call.
			final int deviceWidth = CommonField.deviceWidth;
			final int dpDeviceWidth_half = pxDeviceWidth/2;
			AndroidMethod.dip2px(activity, dpDeviceWidth_half);
			
			//得到手机的高度
			final int pxDeviceHeight = AndroidMethod.px2dip(activity,CommonField.deviceHeight);
			final int deviceHeight = CommonField.deviceHeight;
			final int dpDeviceHeight_half = pxDeviceHeight/2;
			AndroidMethod.dip2px(activity, dpDeviceHeight_half);
			
			// For example, sumOfImgs 4 with unitPos 3 fills imageView_3. A unitPos with no cell,
			// such as 10 in the nine-cell layout, places nothing.
			switch(sumOfImgs){
			case 1:
				
				ImageView  imageView_1  = (ImageView) theView.findViewById(R.id.imageView_1);
				if(unitPos==1){
					try{
						setPicToView(unitPos, obj, imageView_1);
					}catch(Exception ex){
						ex.getMessage();
					}
					
				}			
				break;
			case 4: 
				
				imageView_1 = (ImageView) theView.findViewById(R.id.imageView_1);
				ImageView imageView_2 = (ImageView) theView.findViewById(R.id.imageView_2);
				ImageView imageView_3 = (ImageView) theView.findViewById(R.id.imageView_3);
				ImageView imageView_4 = (ImageView) theView.findViewById(R.id.imageView_4);
				try{
					if(unitPos==1){
						setPicToView(unitPos, obj, imageView_1);
					}
					if(unitPos==2){
						setPicToView(unitPos, obj, imageView_2);
					}
					if(unitPos==3){
						setPicToView(unitPos, obj, imageView_3);
					}
					if(unitPos==4){
						setPicToView(unitPos, obj, imageView_4);
					}
				}catch(Exception ex){
					ex.getMessage();
				}
				
				break;
			// Counts other than 1 and 4 use the nine-cell ids; exceptions here are ignored without
			// even reading the message.
			default:
				//控件
				imageView_1 = (ImageView) theView.findViewById(R.id.imageView_1);
				imageView_2 = (ImageView) theView.findViewById(R.id.imageView_2);
				imageView_3 = (ImageView) theView.findViewById(R.id.imageView_3);
				imageView_4 = (ImageView) theView.findViewById(R.id.imageView_4);
				ImageView imageView_5 = (ImageView) theView.findViewById(R.id.imageView_5);
				ImageView imageView_6 = (ImageView) theView.findViewById(R.id.imageView_6);
				ImageView imageView_7 = (ImageView) theView.findViewById(R.id.imageView_7);
				ImageView imageView_8 = (ImageView) theView.findViewById(R.id.imageView_8);
				ImageView imageView_9     = (ImageView) theView.findViewById(R.id.imageView_9);
				try{
					if(unitPos==1){
						setPicToView(unitPos, obj, imageView_1);
					}
					if(unitPos==2){
						setPicToView(unitPos, obj, imageView_2);
					}
					if(unitPos==3){
						setPicToView(unitPos, obj, imageView_3);
					}
					if(unitPos==4){
						setPicToView(unitPos, obj, imageView_4);
					}
					if(unitPos==5){
						setPicToView(unitPos, obj, imageView_5);
					}
					if(unitPos==6){
						setPicToView(unitPos, obj, imageView_6);
					}
					if(unitPos==7){
						setPicToView(unitPos, obj, imageView_7);
					}
					if(unitPos==8){
						setPicToView(unitPos, obj, imageView_8);
					}
					if(unitPos==9){
						setPicToView(unitPos, obj, imageView_9);
					}
				}catch(Exception ex){
					
				}
				break;
			}
			return myScale;
		}
		
		/**
		 * Gives the view the server's picture size in raw pixels and records that size in myScale.
		 * It then fits the picture, tags the view with its 0-based position, wires the click
		 * listener and loads the small URL. For example picwidth "300", picheight "200" and
		 * unitPos 3 give a 300x200 view tagged 2.
		 */
		public void setPicToView(int unitPos, GetNewsFeedListResult.Elem obj ,ImageView imageView_1){
			LinearLayout.LayoutParams layoutParams_1 = (LinearLayout.LayoutParams) imageView_1.getLayoutParams();
			
			// A non-numeric width or height throws NumberFormatException, which the calling
			// getImageViewScale catches.
			int pictureWidth = Integer.valueOf(obj.picwidth);
			int pictureHeight = Integer.valueOf(obj.picheight);
			
			layoutParams_1.width = pictureWidth;
			layoutParams_1.height = pictureHeight;
			
			myScale = new MyScale(layoutParams_1.width,layoutParams_1.height);//控件自适应
			imageView_1.setLayoutParams(layoutParams_1);
			setImageViewScaletype(imageView_1, null,layoutParams_1.width,layoutParams_1.height);//设置图片缩放比例
			
			imageView_1.setTag(unitPos-1); //从0算起
			
			setImageViewClickListener(imageView_1, unitPos);
			AndroidMethod.setPicToImageView(context, imageView_1,obj.smallUrl); 		
		}

		/**
		 * Runs after resultItem is set; the header build then starts the list loads.
		 */
		private void setListView() {
			makeHeader();
		}
			
			/** 
			 * 初始化viewpager 
			 */  
			private void initViewPager() { 
				// Builds the four emoji pages, but only the first grid gets its icons and click
				// handler here. Pages 2 to 4 are filled by GuidePageChangeListener each time they
				// are selected.
				mCon = getActivity();
				LayoutInflater inflater = LayoutInflater.from(mCon);
				grids = new ArrayList<GridView>(); 

				 //第一页表情
				gView1 = (GridView)inflater.inflate(R.layout.grid1, null);
				List<Map<String, Object>> listItems = new ArrayList<Map<String, Object>>();
				// Needs at least 24 entries in expressionImages, or this throws
				// ArrayIndexOutOfBoundsException.
				for (int i = 0; i < 24; i++) {
					Map<String, Object> listItem = new HashMap<String, Object>();
					listItem.put("image", expressionImages[i]);
					listItems.add(listItem);
				}
				SimpleAdapter simpleAdapter = new SimpleAdapter(mCon, listItems,
						R.layout.singleexpression, new String[] { "image" },
						new int[] { R.id.image });
				gView1.setAdapter(simpleAdapter);
				gView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
							long arg3) {
						int selectionStart = mEditTextContent.getSelectionStart();
						// The tapped position indexes the names array, and the symbol is inserted
						// at the cursor instead of being appended.
						String expressionSymbol = expressionImageNames[arg2];
						mEditTextContent.getText().insert(selectionStart, expressionSymbol);
					}
				});
				grids.add(gView1);

					//第二页表情	
					gView2 = (GridView)inflater.inflate(R.layout.grid2, null);
					grids.add(gView2);
					
					//第三页表情
					gView3 = (GridView)inflater.inflate(R.layout.grid3, null);
					grids.add(gView3);
					
					//第四页表情
					gView4 = (GridView)inflater.inflate(R.layout.grid4, null);
					grids.add(gView4);  

				// Serves the same GridView instances each time; isViewFromObject can compare by
				// identity because instantiateItem returns the very view it added.
				PagerAdapter mPagerAdapter = new PagerAdapter() {  			
					@Override
					public boolean isViewFromObject(View arg0, Object arg1) { 			
						return arg0 == arg1;  
					}    			
					@Override
					public int getCount() { 			
						return grids.size();  
					}  
					 			
					@Override  
					public void destroyItem(View container, int position, Object object) {   				
						((ViewPager)container).removeView(grids.get(position));   			
					} 
					@Override  
			        public Object instantiateItem(View container, int position) { 				    				
						((ViewPager) container).addView(grids.get(position));    			
						return grids.get(position);  				
					}  			
				};

				viewPager.setAdapter(mPagerAdapter);
				viewPager.setOnPageChangeListener(new GuidePageChangeListener()); 

				
		}
			
			public void getTagsArray(){
				// Clears the old tags, then asks for the tags of merchantsPushItem.feed.formdocid.
				tags.clear();
			  	System.out.println("发出Rest请求");
			  	TagsGetRequest request = new TagsGetRequest();
			  	request.wfformdocid = merchantsPushItem.feed.formdocid;
				restService_fram.tagsGet(sessionId_fram, request,
						new Callback<TagsGetResult>() {
							@Override
							public void failure(RetrofitError error) {
							}

							@Override
							public void success(TagsGetResult result, Response arg1) {
								if (result.result == 1) {
									try {
										// 添加列表条目
										if (result.items != null
												&& result.items.size() > 0) {
											// A non-empty result replaces the whole list and
											// redraws ll_tags; an empty one leaves the shown tags
											// as they were.
											tags = result.items;  //对象集合
											pushToTagList(tags);
										}
									} catch (Exception ex) {
										ex.printStackTrace();
									}
								}
							}
						});
			}
			
			
			public void pushToTagList(ArrayList<TagsGetResult.Tag> tags){
				// Removing all views first lets repeated calls redraw without duplicates; the
				// caption is added only when at least one tag exists.
				ll_tags.removeAllViews();
				try{
					//标题
					if(tags.size()>0){
						   TextView textView = new TextView(context);
						   textView.setText(getString(R.string.label)+"：");
						   textView.setTextColor(Color.GRAY);
						   ll_tags.addView(textView);	
				   }
					//标签
				for (TagsGetResult.Tag tag : tags) {
					TextView textView = new TextView(context);
					textView.setText(tag.keywordcaption);
					textView.setTextColor(Color.rgb(245, 123, 43));
					// Each tag object is kept on its view so a click handler can read it.
					textView.setTag(tag);
					
					//for underline
					textView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); 
					textView.getPaint().setAntiAlias(true);
					
					LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
					// Margins are 10 raw pixels on each side, not dp.
					lp.setMargins(10, 0, 10, 0);
					textView.setLayoutParams(lp);

					textView.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
						}
					});

					ll_tags.addView(textView);
				}
				return;
			}catch(Exception ex){
				ex.printStackTrace();
			}
		}
			
		/**
		 * Keeps the page-dot indicator in step with the emoji pager and fills pages 2 to 4 when
		 * they are shown.
		 */
		class GuidePageChangeListener implements ViewPager.OnPageChangeListener{   

			@Override  
			public void onPageScrollStateChanged(int arg0) {   

			}  
			@Override  
			public void onPageScrolled(int arg0, float arg1, int arg2) {   

			}  
			@Override  
			public void onPageSelected(int arg0) {   
				// Page 0 marks only page0 as focused and page1 as unfocused; pages 1 to 3 reset
				// all three other dots.
				switch (arg0) {  

					//第一页
					case 0:   
						page0.setImageDrawable(getResources().getDrawable(R.drawable.page_focused)); 
						page1.setImageDrawable(getResources().getDrawable(R.drawable.page_unfocused));
						break;

					//第二页
					case 1:   
						
						page1.setImageDrawable(getResources().getDrawable(R.drawable.page_focused)); 
						page0.setImageDrawable(getResources().getDrawable(R.drawable.page_unfocused));
						page2.setImageDrawable(getResources().getDrawable(R.drawable.page_unfocused));
						page3.setImageDrawable(getResources().getDrawable(R.drawable.page_unfocused));

						// A new 24-icon adapter and listener are built each time this page is
						// selected, so the grid is filled on its first visit.
						List<Map<String, Object>> listItems1 = new ArrayList<Map<String, Object>>();
						for (int i = 0; i < 24; i++) {
							Map<String, Object> listItem = new HashMap<String, Object>();
							listItem.put("image", expressionImages1[i]);
							listItems1.add(listItem);
						}
						SimpleAdapter simpleAdapter1 = new SimpleAdapter(mCon, listItems1,
								R.layout.singleexpression, new String[] { "image" },
								new int[] { R.id.image });
						gView2.setAdapter(simpleAdapter1);

						gView2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
									long arg3) {
								int selectionStart = mEditTextContent.getSelectionStart();
								String expressionSymbol = expressionImageNames1[arg2];
								mEditTextContent.getText().insert(selectionStart, expressionSymbol);
							}
						}); 
						
					break;  
						
					//第三页
					case 2:   
						page2.setImageDrawable(getResources().getDrawable(R.drawable.page_focused)); 
						page1.setImageDrawable(getResources().getDrawable(R.drawable.page_unfocused));
						page0.setImageDrawable(getResources().getDrawable(R.drawable.page_unfocused));
						page3.setImageDrawable(getResources().getDrawable(R.drawable.page_unfocused));

						
						List<Map<String, Object>> listItems2 = new ArrayList<Map<String, Object>>();
						for (int i = 0; i < 24; i++) {
							Map<String, Object> listItem = new HashMap<String, Object>();
							listItem.put("image", expressionImages2[i]);
							listItems2.add(listItem);
						}
						SimpleAdapter simpleAdapter2 = new SimpleAdapter(mCon, listItems2,
								R.layout.singleexpression, new String[] { "image" },
								new int[] { R.id.image });
						gView3.setAdapter(simpleAdapter2);
						gView3.setOnItemClickListener(new AdapterView.OnItemClickListener() {

							@Override
							public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
									long arg3) {
								int selectionStart = mEditTextContent.getSelectionStart();
								String expressionSymbol = expressionImageNames2[arg2];
								mEditTextContent.getText().insert(selectionStart, expressionSymbol);
							}
						}); 
						
						break;  
					//第四页
					case 3: 
						page3.setImageDrawable(getResources().getDrawable(R.drawable.page_focused)); 
						page2.setImageDrawable(getResources().getDrawable(R.drawable.page_unfocused));
						page1.setImageDrawable(getResources().getDrawable(R.drawable.page_unfocused));
						page0.setImageDrawable(getResources().getDrawable(R.drawable.page_unfocused));
						
						List<Map<String, Object>> listItems3 = new ArrayList<Map<String, Object>>();
						// The fourth page shows 13 icons, so expressionImages3 needs at least 13
						// entries.
						for (int i = 0; i < 13; i++) {
							Map<String, Object> listItem = new HashMap<String, Object>();
							listItem.put("image", expressionImages3[i]);
							listItems3.add(listItem);
						}
						SimpleAdapter simpleAdapter3 = new SimpleAdapter(mCon, listItems3,
								R.layout.singleexpression, new String[] { "image" },
								new int[] { R.id.image });
						gView4.setAdapter(simpleAdapter3);
						gView4.setOnItemClickListener(new AdapterView.OnItemClickListener() {

							@Override
							public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
									long arg3) {
								int selectionStart = mEditTextContent.getSelectionStart();
								String expressionSymbol = expressionImageNames3[arg2];
								mEditTextContent.getText().insert(selectionStart, expressionSymbol);
							}	
						});
						
						break;  
				} 
						
			}  
			
		}  
		
		@Override
		public void onSegmentViewClick(int positon) {

		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// The plus button opens BottomSendActivity.
			case R.id.imageView_plus:
				intent = new Intent();
				intent.setClass(getActivity(), BottomSendActivity.class);
				startActivity(intent);
				break;
			}	
		}

		@Override
		public void jobDone() {
			
		}

		/**
		 * Static slots shared by every instance. listenerFragment must be set by another class
		 * before updateComment, updateLike or the comment callback in jobDone can reach the list
		 * screen.
		 */
		public static DoneListener listenerActivity;
		public static DoneListener listenerFragment;
		public static DoneListener listenerFragment_merchants;
		public static DoneListener businessCommentList_listener;

		@Override
		public void jobDone(int postion,String type,String from) {
			// Only an "updateComment" message from BusinessCommentActivity is handled: the comment
			// list is reloaded, and the same position is forwarded to listenerFragment with this
			// class as the sender. Every other type or sender is ignored.
			if(type!=null && from!=null){
				if(from.equals("BusinessCommentActivity")){
					if(type.equals("updateComment")){
						getChatForumReview(FORUMNOTETYPE_REVIEW); //获得评论更新数据
						listenerFragment.jobDone(postion, "updateComment", "BusinessActivity");
					}
				}
			}
		}
		
		//更新点赞数据
		@Override
		public void jobDone(Object object) {
			// Copies the liked state and like count from a MerchantsPushItem into resultItem and
			// redraws the like counter and icon with the same rules as initHeader2. Any other
			// object type throws ClassCastException, which is swallowed.
			try{
				MerchantsPushItem temp = (MerchantsPushItem) object;
				resultItem.isLiked = temp.feed.isLiked;
				resultItem.likeCount = temp.feed.likeCount;
				
				//刷新点赞
				if(resultItem.likeCount != null) {
					int likeCount = Integer.valueOf(resultItem.likeCount);
					if (likeCount > 0) {
						tv_like.setText(String.valueOf(likeCount));
					} else {
						tv_like.setText(getString(R.string.Like));
					}
				}
				
				if (resultItem.isLiked != null &&resultItem.isLiked)
					iv_like.setImageResource(R.drawable.liked_w);
				else
					iv_like.setImageResource(R.drawable.like_w);
		
				tv_like.invalidate();
				iv_like.invalidate();
				
			}catch(Exception ex){
				
			}
		}


		//转换content，把表情编码替换成中文表情名
		protected String changeContent(String content) {
			// Builds the result one character at a time. Each 'f' starts a new 4-character window;
			// when the window is full and matches f followed by 0 and two digits, or f100 to f107,
			// every copy of that code in the text so far is replaced by the name at the same index
			// in expressionImgNames_chinese. For example "af012b" swaps in the name for "f012"
			// after reading '2'.
			String finalStr = "";
					int step = 0;
					String tempStr = "";
					boolean stepNow = false;
					char[] sz = content.toCharArray();
					for (char c : sz) {
						finalStr+=c;
						if(c=='f'){
							step = 0;
							step++;
							stepNow = true;
							tempStr = "";
							tempStr+=c;
						}else{
							if(stepNow){
								step++;
								tempStr+=c;
							}
						}
						// A window that does not match keeps counting past 4, so it is never
						// checked again; only the next 'f' starts a new window.
						if(step==4){
							Boolean ifMatch = AndroidMethod.isRegularRptCode(tempStr,"f0[0-9]{2}|f10[0-7]");
							if(ifMatch){
								int index = AndroidMethod.getIndex(Expressions.expressionImgNames_fChinese, tempStr);
								// replaceAll treats tempStr as a regular expression, which is
								// harmless here because a matching code holds only letters and
								// digits.
								finalStr = finalStr.replaceAll(tempStr,Expressions.expressionImgNames_chinese[index]);
								step = 0;
								stepNow = false;
							}
						}
					}
					return finalStr;
				}
	}
}
