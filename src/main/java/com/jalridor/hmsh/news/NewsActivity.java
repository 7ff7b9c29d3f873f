/*
 * Shows one news feed item, taken from the static merchantsPushItem, as a detail page where the
 * user can read its comments and post new ones, with or without an attached picture. The activity
 * reads the session values, builds a Retrofit WPService for the session's domain and hands it to a
 * PlaceholderFragment. The fragment builds two list headers (the post itself, then a
 * like/comment/share bar), loads the review list into a ListView and keeps a floating copy of the
 * bar in sync. For each request it classifies the item as shared content, a reference or a plain
 * feed (operFlag 1, 2 or 3) to choose which document id to send. After a comment succeeds it bumps
 * the stored count, notifies the list screen through a static DoneListener and reloads the
 * reviews, so statics here and on other classes carry state between screens.
 */
package com.jalridor.hmsh.news;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBarActivity;
import android.text.Editable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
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
import android.widget.Toast;

import com.jalridor.hmsh.BottomSendActivity;
import com.jalridor.hmsh.Expressions;
import com.jalridor.hmsh.R;
import com.jalridor.hmsh.SessionManager;
import com.jalridor.hmsh.WPService;
import com.jalridor.hmsh.chatforum.db.ChatForumInfo;
import com.jalridor.hmsh.common.AndroidMethod;
import com.jalridor.hmsh.common.Base64Coder;
import com.jalridor.hmsh.common.CommonField;
import com.jalridor.hmsh.common.ExpressionUtil;
import com.jalridor.hmsh.common.WaitDialog;
import com.jalridor.hmsh.inter_face.DoneListener;
import com.jalridor.hmsh.inter_face.SegmentViewListener;
import com.jalridor.hmsh.merchantspush.MerchantsPushItem;
import com.jalridor.hmsh.merchantspush.MyScale;
import com.jalridor.hmsh.rest.CommentResponse;
import com.jalridor.hmsh.model.GetChatForumCommentRequest;
import com.jalridor.hmsh.model.GetChatForumCommentResult;
import com.jalridor.hmsh.rest.ChatForumResponse;
import com.jalridor.hmsh.model.GetNewsFeedListRequest;
import com.jalridor.hmsh.model.GetNewsFeedListResult;
import com.jalridor.hmsh.rest.ChatForumRequest;
import com.jalridor.hmsh.rest.CommentRequest;
import com.squareup.picasso.Picasso;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Hosts the detail fragment and relays comments typed on EnterTextActivity back into it; it keeps
 * only the session-derived values and the REST service, while the fragment keeps all list and
 * input state.
 */
public class NewsActivity extends ActionBarActivity {

	/**
	 * Request code checked in onActivityResult below; a result with this code is turned into a
	 * comment post on the hosted fragment.
	 */
	public static final int ENTER_REVIEW_NEWS = 20;
	public static final int SHARE_NEWS = 21;
	private ImageView actionbar_imageView_message;
	private EditText editText_search;
	private ImageView actionbar_imageView_search;
	private ImageView actionbar_imageView_divide;
	private PlaceholderFragment placeholderFragment;
	private SessionManager session;
	private String endpoint;
	private String sessionId;
	private String loginName;
	private String headIcon;
	private String id_user;
	private WPService restService;
	private WaitDialog waitDialog;
	/**
	 * Holds the application context, not the activity, so it stays valid after this activity
	 * finishes; setPicToView loads group images through it.
	 */
	public static Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Order matters here: the session must be read before the RestAdapter is built from its
		// Domain value, and restService must exist before newPlaceholderFragment copies it into
		// the fragment.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_news);
		waitDialog = new WaitDialog(NewsActivity.this);
		session = new SessionManager(getApplicationContext());
		context = getApplicationContext();
		setActionBar();
		// Each value is a lookup by key in the map returned by getUserDetails(); the Domain value
		// becomes the Retrofit base URL, so a null domain makes the builder below fail.
		endpoint = session.getUserDetails().get("Domain");
		sessionId = session.getUserDetails().get("SessionId");
		loginName = session.getUserDetails().get("USERNAME");
		headIcon = session.getUserDetails().get("ICON");
		id_user = session.getUserDetails().get("IdUser");
		// Retrofit 1 with LogLevel.FULL logs the headers and bodies of every call made through
		// this service, including the Base64 image bodies sent by uploadComment.
		RestAdapter restAdapter = new RestAdapter.Builder()
				.setLogLevel(RestAdapter.LogLevel.FULL).setEndpoint(endpoint)
				.build();
		restService = restAdapter.create(WPService.class);
		// Must stay after restService is created, because the fragment constructor stores the
		// reference it is given and never reads the activity field again.
		newPlaceholderFragment();
	}

	/**
	 * The item being shown; every fragment method reads it, and the fragment constructor already
	 * dereferences its feed, so it must be filled before this activity is started.
	 */
	public static MerchantsPushItem merchantsPushItem = new MerchantsPushItem();
	/**
	 * Position of the item in the calling list; passed back unchanged through
	 * listenerFragment.jobDone so the caller knows which row to refresh.
	 */
	public static int clickPostion;
	/**
	 * Set to true when Send is pressed while a fragment is registered in listenerFragment_news;
	 * nothing in this file reads it back.
	 */
	public static Boolean hasComment = false;
	/**
	 * Static, so it outlives the activity: onDestroy sets it to true, and from then on
	 * makeListItems skips its first-visit block that scrolls the list and opens the keyboard.
	 */
	public static Boolean isFirstIn = false;
	/**
	 * Counts the extra review reloads makeListItems triggers when the intent asked for the
	 * keyboard; onCreateView resets it to 0 on each new view.
	 */
	static int showSoftNum = 0;

	/**
	 * Replaces the title with the custom layout actionbar_common2; the back area finishes the
	 * activity, and the search field is only looked up here.
	 */
	private void setActionBar() {
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setCustomView(R.layout.actionbar_common2);
		TextView textView_title = (TextView) actionBar.getCustomView().findViewById(
				R.id.textView_title);
		textView_title.setText(getString(R.string.newest_news_content));
		editText_search = (EditText) actionBar.getCustomView().findViewById(
				R.id.textView_search);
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
			public void onClick(View view) {
				switch (view.getId()) {
				default:
					break;
				}
			}
		});
	}

	/**
	 * The fragment is built with the argument constructor so that it registers its static
	 * listeners; setWaitDialog must run before the transaction, because onCreateView shows that
	 * dialog right away.
	 */
	private void newPlaceholderFragment() {
		placeholderFragment = new PlaceholderFragment(restService, sessionId,
				headIcon, id_user);
		placeholderFragment.setWaitDialog(waitDialog);
		// commit() is asynchronous, so onCreateView and the first network request run after
		// onCreate has returned.
		getFragmentManager().beginTransaction()
				.replace(R.id.container, placeholderFragment).commit();
	}

	@Override
	protected void onDestroy() {
		// Marks that the first visit has ended; since the field is static, the next NewsActivity
		// in the same process starts with the flag already true.
		isFirstIn = true;
		super.onDestroy();
	}

	/**
	 * Does all the work of the page: builds the headers and input bar, turns emoji codes to and
	 * from display names, picks the document id, sends comments and pictures, and refreshes counts
	 * on both the header bar and the floating bar.
	 */
	public static class PlaceholderFragment extends Fragment implements
			SegmentViewListener, View.OnClickListener, DoneListener {

		/**
		 * What the handler below switches on; a message with this code makes it call makeListItems
		 * on the handler's thread.
		 */
		public static final int INITDATAOVER = 1;
		WaitDialog waitDialog;
		LinearLayout page_select;

		private View headerView;
		private View footerView;
		public NewsListSegmentView segmentView;

		/**
		 * Static views from the inflated header; makeHeader reassigns ll_groupimg_item each time
		 * it runs and initImageGroup adds one image block to it per collection.
		 */
		public static LinearLayout ll_groupimg_item;
		public static LinearLayout ll_contentMain;
		private TextView textView_content;
		private MyScale myScale;
		private View rootView;
		private ArrayList<MerchantsPushItem> merchantsPushItems = new ArrayList<MerchantsPushItem>();
		private ArrayList<MerchantsPushItem> merchantsPushItems1 = new ArrayList<MerchantsPushItem>();
		private ListView mListView;
		private LinearLayout ll_main;
		private View mLoginStatusView;
		private ImageView icon_merchantspush;
		private NewListAdapter merchantsPushAdapter;
		RelativeLayout rl_image;
		private ImageView the_image;
		private ImageView click_remove;
		Button mBtnSend;
		EditText mEditTextContent;
		private String picPath;
		private View theView;
		/**
		 * Listener copied from NewsListFragment when this fragment is built; updateComment and
		 * updateLike report changes to it so the list row can be refreshed.
		 */
		public static DoneListener listenerFragment;
		/**
		 * Points at the current fragment while it lives; the Send handler only tests it against
		 * null to decide whether to set NewsActivity.hasComment.
		 */
		public static DoneListener listenerFragment_news;
		Activity activity;
		private String docID;
		private String url;
		String content;

		private ImageView imageView_plus;
		Intent intent;
		private String showSoft;
		private NewsSimpleAdapter_like likeAdapter;
		private NewsSimpleAdapter_share shareAdapter;
		private NewsSimpleAdapter reviewAdapter;

		public PlaceholderFragment() {
		}

		/**
		 * Wires the two screens together in both directions: it takes NewsListFragment's listener
		 * and registers itself as NewsListFragment.desListenerFragment. Android recreates
		 * fragments through the empty constructor, and on that path none of these fields are set.
		 */
		public PlaceholderFragment(WPService restService_fram, String sessionId_fram,
				String headIcon, String id_user) {
			try {
				listenerFragment = NewsListFragment.listenerFragment;
				listenerFragment_news = this;
				NewsListFragment.desListenerFragment = this;

				this.sessionId_fram = sessionId_fram;
				this.restService_fram = restService_fram;
				headIcon_frame = headIcon;
				id_frame = id_user;

				// Classification used throughout: shared content gives 1 whatever hasRef says, a
				// true hasRef gives 2, anything else gives 3. hasRef is a Boolean and is
				// null-checked first; a null feed throws, the catch swallows it and operFlag stays
				// 0.
				if (merchantsPushItem.isShareContent) {
					operFlag = 1;
				} else if (merchantsPushItem.feed.hasRef != null
						&& merchantsPushItem.feed.hasRef) {
					operFlag = 2;
				} else {
					operFlag = 3;
				}

			} catch (Exception e) {

			}
		}

		/**
		 * Clears the statics only if they still point at this instance, so destroying an older
		 * fragment does not unregister a newer one that has already replaced it.
		 */
		@Override
		public void onDestroy() {
			if (listenerFragment_news == this) {
				listenerFragment_news = null;
				listenerFragment = null;
			}
			if (NewsListFragment.desListenerFragment == this) {
				NewsListFragment.desListenerFragment = null;
			}
			super.onDestroy();
		}

		/**
		 * Must be called before onCreateView, which starts the dialog, and before any request,
		 * because the callbacks stop it.
		 */
		public void setWaitDialog(WaitDialog waitDialog) {
			this.waitDialog = waitDialog;
		}

		/**
		 * Builds the input bar, the emoji pager and the floating like/comment/share bar, then
		 * starts the header build that ends with the first review request; that request completes
		 * after this method has returned.
		 */
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			rootView = inflater.inflate(R.layout.fragment_news, container,
					false);
			mLoginStatusView = rootView.findViewById(R.id.progress_bar);
			ll_invis = (LinearLayout) rootView.findViewById(R.id.ll_invis);
			activity = getActivity();
			intent = getActivity().getIntent();
			// A value of "true" asks makeListItems to reload the reviews and open the keyboard
			// once on the first visit.
			showSoft = intent.getStringExtra("showSoft");

			showSoftNum = 0;
			// Pixel sizes for 15, 10, 5 and 1 dp, worked out once here and used by initHeader1 for
			// the header margins and padding.
			px15 = AndroidMethod.dip2px(activity, 15);
			px10 = AndroidMethod.dip2px(activity, 10);
			px5 = AndroidMethod.dip2px(activity, 5);
			px1 = AndroidMethod.dip2px(activity, 1);
			listView = (ListView) rootView
					.findViewById(R.id.lv_listView);
			listView.setDividerHeight(0);

			// ll_invis is the floating copy of the like/comment/share bar; it is hidden while the
			// first row, the post header, is at the top and shown as soon as the list scrolls past
			// it.
			listView.setOnScrollListener(new AbsListView.OnScrollListener() {
				@Override
				public void onScrollStateChanged(AbsListView view,
						int scrollState) {

				}

				@Override
				public void onScroll(AbsListView view,
						int firstVisibleItem,
						int visibleItemCount,

						int totalItemCount) {
					if (firstVisibleItem == 0) {
						ll_invis.setVisibility(View.GONE);
					} else {
						ll_invis.setVisibility(View.VISIBLE);
					}
				}
			});

			// Any exception in initGoodLikeShare is swallowed and leaves the floating bar partly
			// filled.
			try {
				initGoodLikeShare();
			} catch (Exception e) {

			}
			// Two emoji toggles: the first pair drives the ViewPager of grids and the second
			// drives viewPager1, a plain LinearLayout. Opening a panel hides the soft keyboard and
			// closing it shows the keyboard again; both pairs show and hide the same page_select
			// indicator.
			biaoqingBtn = (ImageButton) rootView
					.findViewById(R.id.chatting_biaoqing_btn);
			biaoqingfocuseBtn = (ImageButton) rootView
					.findViewById(R.id.chatting_biaoqing_focuse_btn);
			viewPager = (ViewPager) rootView.findViewById(R.id.viewpager);
			page_select = (LinearLayout) rootView.findViewById(R.id.page_select);
			biaoqingBtn1 = (ImageButton) rootView
					.findViewById(R.id.chatting_biaoqing_btn1);
			biaoqingfocuseBtn1 = (ImageButton) rootView
					.findViewById(R.id.chatting_biaoqing_focuse_btn1);
			viewPager1 = (LinearLayout) rootView.findViewById(R.id.viewpager1);
			biaoqingBtn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					biaoqingBtn.setVisibility(View.GONE);
					biaoqingfocuseBtn.setVisibility(View.VISIBLE);
					viewPager.setVisibility(View.VISIBLE);
					AndroidMethod.openCloseSoftKey(activity, mEditTextContent,
							false);
					page_select.setVisibility(View.VISIBLE);
				}
			});
			biaoqingfocuseBtn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					biaoqingfocuseBtn.setVisibility(View.GONE);
					biaoqingBtn.setVisibility(View.VISIBLE);
					viewPager.setVisibility(View.GONE);
					page_select.setVisibility(View.GONE);
					AndroidMethod.openCloseSoftKey(activity, mEditTextContent,
							true);
				}
			});
			biaoqingBtn1.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					biaoqingBtn1.setVisibility(View.GONE);
					biaoqingfocuseBtn1.setVisibility(View.VISIBLE);
					viewPager1.setVisibility(View.VISIBLE);
					AndroidMethod.openCloseSoftKey(activity, mEditTextContent,
							false);
					page_select.setVisibility(View.VISIBLE);
				}
			});
			biaoqingfocuseBtn1.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					biaoqingfocuseBtn1.setVisibility(View.GONE);
					biaoqingBtn1.setVisibility(View.VISIBLE);
					viewPager1.setVisibility(View.GONE);
					page_select.setVisibility(View.GONE);
					AndroidMethod.openCloseSoftKey(activity, mEditTextContent,
							true);
				}
			});

			// Page indicator dots for the four emoji grids; GuidePageChangeListener swaps their
			// focused and unfocused drawables.
			page0 = (ImageView) rootView.findViewById(R.id.page0_select);
			page1 = (ImageView) rootView.findViewById(R.id.page1_select);
			page2 = (ImageView) rootView.findViewById(R.id.page2_select);
			page3 = (ImageView) rootView.findViewById(R.id.page3_select);
			// Each images array is parallel to its names array: index i in both refers to the same
			// expression, and the grid click handlers depend on that pairing.
			expressionImages = Expressions.expressionImgs;
			expressionImageNames = Expressions.expressionImgNames;
			expressionImages1 = Expressions.expressionImgs1;
			expressionImageNames1 = Expressions.expressionImgNames1;
			expressionImages2 = Expressions.expressionImgs2;
			expressionImageNames2 = Expressions.expressionImgNames2;
			expressionImages3 = Expressions.expressionImgs3;
			expressionImageNames3 = Expressions.expressionImgNames3;
			mEditTextContent = (EditText) rootView
					.findViewById(R.id.et_sendmessage);
			// The watcher reads mBtnSend, biaoqingfocuseBtn1 and viewPager1, so it must not fire
			// before those fields are assigned further down.
			mEditTextContent.addTextChangedListener(textWatcher);
			page0_select1111 = (ImageButton) rootView
					.findViewById(R.id.page0_select1111);
			// deletes the character or expression before the cursor
			page0_select1111.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							// The result keeps only the text before the removed character, so
							// anything after the cursor is not carried over. Example with
							// brackets: text "hi[smile]" with cursor 9 gives text_new "hi[smile",
							// begin_index 2 and end_index 8, which equals selection-1, so the
							// whole tag is cut and "hi" remains.
							int selection = mEditTextContent.getSelectionStart();
							String text = mEditTextContent.getText().toString();
							if (selection >= 1) {
								String text_new = text.substring(0,
										selection - 1);

								// The bracket branch takes priority: any text holding both a '['
								// and a ']' never reaches the f-code check below, even if the
								// character being removed belongs to an f-code.
								if (text.contains("[") && text.contains("]")) {
									int begin_index = text_new
											.lastIndexOf("[");
									int end_index = text
											.lastIndexOf("]", selection - 1);
									if (begin_index != -1
											&& end_index == selection - 1
											&& begin_index < end_index) {
										text_new = text_new.substring(0,
												begin_index);
									} else {
										text_new = text.substring(0,
												selection - 1);
									}
								} else if (text.contains("f") && selection >= 4) {
									// Tests the three characters just before the one being
									// removed. Example "abf012" with cursor 6: text_new is "abf01"
									// and str is "f01"; if isRegularRptCode accepts it, four
									// characters are cut and "ab" remains, otherwise only the last
									// character goes.
									String str = text_new.substring(
											selection - 4, selection - 1);
									String zhengze = "f0[0-9]{2}|f10[0-7]";
									if (AndroidMethod.isRegularRptCode(str,
											zhengze)) {
										text_new = text.substring(0,
												selection - 4);
									} else {
										text_new = text.substring(0,
												selection - 1);
									}
								} else {
									text_new = text.substring(0, selection - 1);
								}
								// After the delete, a trailing up/down marker is stripped: the
								// last "]down" must start six characters before the end and a
								// "[up" must come before it. Example "ab[up]down]" (length 11) has
								// "]down" at 5 = 11 - 6 and "[up" at 2, so "ab" remains.
								int up_index = text_new.lastIndexOf("[up");
								int down_index = text_new.lastIndexOf("]down");
								boolean delete_up_down = false;
								if (up_index != -1 && down_index != -1) {
									if (up_index < down_index
											&& (down_index == text_new
													.length() - "[down]".length())) {
										delete_up_down = true;
									}
								}
								// Setting the text also fires textWatcher, which runs the same
								// up/down check again on the shortened text.
								if (delete_up_down) {
									String new_string = text_new.substring(0,
											up_index);
									mEditTextContent.setText(new_string);
									mEditTextContent.setSelection(new_string
											.length());
								} else {
									mEditTextContent.setText(text_new);
									mEditTextContent.setSelection(text_new.length());
								}
							}
						}
					});
			page0_select2222 = (ImageButton) rootView
					.findViewById(R.id.page0_select2222);
			// Opens any image picker; request code 2 brings the result to case 2 of this
			// fragment's onActivityResult.
			page0_select2222.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					intent = new Intent(Intent.ACTION_GET_CONTENT);
					intent.setType("image/*");
					startActivityForResult(intent, 2);
				}
			});
			the_image = (ImageView) rootView.findViewById(R.id.the_image);
			rl_image = (RelativeLayout) rootView.findViewById(R.id.rl_image);
			click_remove = (ImageView) rootView
					.findViewById(R.id.click_remove);
			// Dropping uploadBuffer is what makes the next Send go through getAddComment instead
			// of the upload call.
			click_remove.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					uploadBuffer = null;
					rl_image.setVisibility(View.GONE);
					the_image.setImageBitmap(null);
				}
			});
			mBtnSend = (Button) rootView.findViewById(R.id.btn_send);
			// A pending uploadBuffer decides which call is made, and the buffer is cleared at once
			// because the request has already taken the string. The catch only sees exceptions
			// raised while the request is built, such as a null feed; network errors arrive later
			// through the Callback.
			mBtnSend.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					String text = "";
					text = mEditTextContent.getText().toString();
					// Blank or whitespace-only input is sent as an empty comment, so a picture can
					// be posted without text.
					if (text == null || text.trim().length() == 0) {
						text = "";
					}
					if (listenerFragment_news != null) {
						NewsActivity.hasComment = true;
					}
					try {
						if (uploadBuffer != null) {
							getAddCommentUploadBuffer(text, uploadBuffer,
									"images.jpeg");
							uploadBuffer = null;
						} else {
							getAddComment(text);
						}
					} catch (Exception e) {
						waitDialog.stopProgressDialog();
						Toast.makeText(getActivity(),
								getString(R.string.server_question),
								Toast.LENGTH_LONG).show();
						return;
					}
					// The preview and the input are cleared as soon as the request is sent, before
					// the server has answered.
					rl_image.setVisibility(View.GONE);
					the_image.setImageBitmap(null);
					mEditTextContent.setText("");
				}
			});

			// initViewPager needs the expression arrays and viewPager assigned above. The progress
			// dialog started next stays up until makeListItems or an error callback stops it, and
			// setListView starts the header build that leads to the first review load.
			this.initViewPager();
			try {
				this.waitDialog.startProgressDialog(getString(R.string.loading));
			} catch (Exception e) {
				e.printStackTrace();
			}
			this.setListView();
			return rootView;
		}

		/**
		 * Only RESULT_OK is handled: the input bar switches to picture mode, then the request code
		 * selects how the image is found. Code 1 reads a fixed file from external storage and code
		 * 2 reads a picker URI.
		 */
		@Override
		public void onActivityResult(int requestCode, int resultCode,
				Intent data) {

			if (resultCode == Activity.RESULT_OK) {
				biaoqingBtn1.setVisibility(View.GONE);
				biaoqingfocuseBtn1.setVisibility(View.GONE);
				viewPager1.setVisibility(View.GONE);
				mBtnSend.setVisibility(View.VISIBLE);
				rl_image.setVisibility(View.VISIBLE);
				switch (requestCode) {
				// Camera path: decodes image.jpg from the external storage root, saves a copy
				// through writeSD, shows it and deletes the original, then Base64-encodes the copy
				// into uploadBuffer.
				case 1:
					Bitmap bit = AndroidMethod.getimage(Environment
							.getExternalStorageDirectory() + "/image.jpg");
					String sdPicPathCamera = AndroidMethod.writeSD(bit);
					AndroidMethod.clearBmpMemory(bit);
					setPicFromSDUrl(sdPicPathCamera, the_image);
					picPath = sdPicPathCamera;
					the_image.invalidate();
					new File(Environment.getExternalStorageDirectory()
							+ "/image.jpg").delete();
					FileInputStream fis;
					try {
						fis = new FileInputStream(sdPicPathCamera);
						ByteArrayOutputStream baos = new ByteArrayOutputStream();
						byte[] buffer = new byte[1024];
						int count = 0;
						try {
							// read() returns -1 at end of stream, which ends the loop; each pass
							// copies up to 1024 bytes into the in-memory buffer.
							while ((count = fis.read(buffer)) >= 0) {
								baos.write(buffer, 0, count);
							}
						} catch (IOException e) {
							e.printStackTrace();
						} finally {
							try {
								fis.close();
							} catch (IOException e) {
							}
						}
						// encodeLines output is what both upload calls send as the image data; if
						// the file cannot be opened, uploadBuffer keeps its previous value.
						uploadBuffer = new String(Base64Coder.encodeLines(baos
								.toByteArray()));
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					}
					break;
				case 2:
					// Picker path: managedQuery maps the content URI to a file path through the
					// DATA column; only the six listed extensions are accepted, so a path ending
					// in "Jpg" or "gif" leaves uploadBuffer untouched.
					uri = data.getData();
					try {
						String[] proj = { MediaStore.Images.Media.DATA };
						Cursor cursor = activity.managedQuery(uri, proj, null, null, null);
						if (cursor != null) {
							activity.getContentResolver();
							int colunm_index = cursor
									.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
							cursor.moveToFirst();
							String path = cursor.getString(colunm_index);
							if (path.endsWith("jpg")
									|| path.endsWith("png")
									|| path.endsWith("jpeg")
									|| path.endsWith("JPG")
									|| path.endsWith("PNG")
									|| path.endsWith("JPEG")) {
								picPath = path;
								setPicFromSDUrl(picPath, the_image);
								getImageString();
							}
						}
					} catch (Exception e) {
						// Any failure here, including a null cursor path or an undecodable file in
						// setPicFromSDUrl, hides the preview and drops the pending picture.
						rl_image.setVisibility(View.GONE);
						uploadBuffer = null;
					}
					break;
				}
			}
			super.onActivityResult(requestCode, resultCode, data);
		}

		Uri uri;

		/**
		 * Turns picPath into uploadBuffer: the image is decoded, rotated by the angle
		 * readPictureDegree reports, written back through writeSD, and that file is read and
		 * Base64-encoded. On any exception uploadBuffer keeps whatever it held before.
		 */
		protected void getImageString() {
			try {
				if (picPath != null) {
					String sdcardPath = Environment
							.getExternalStorageDirectory().getPath();
					Bitmap bit = AndroidMethod.getimage(picPath);
					int degree = AndroidMethod.readPictureDegree(picPath);
					// Rotation happens before the image is saved, so the uploaded bytes are
					// already upright.
					bit = AndroidMethod.rotaingImageView(degree, bit);
					String sdPicPath = AndroidMethod.writeSD(bit);
					AndroidMethod.clearBmpMemory(bit);
					FileInputStream fis = new FileInputStream(sdPicPath);
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					byte[] buffer = new byte[1024];
					int count = 0;
					try {
						while ((count = fis.read(buffer)) >= 0) {
							baos.write(buffer, 0, count);
						}
					} finally {
						fis.close();
					}
					uploadBuffer = new String(Base64Coder.encodeLines(baos
							.toByteArray()));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		/**
		 * Scales the file to exactly 133 by 140 pixels whatever its aspect ratio. Example: a
		 * 1330x700 image gets scales 0.1 and 0.2 and comes out 133x140, squeezed horizontally.
		 * BitmapFactory returns null for a file it cannot decode, and getWidth then throws.
		 */
		private void setPicFromSDUrl(String path, ImageView iv_img) {

			Bitmap bitMap = BitmapFactory.decodeFile(path);
			// get width and height of bitMap
			int width = bitMap.getWidth();
			int height = bitMap.getHeight();
			// set new width and height
			int newWidth = 133;
			int newheight = 140;
			// calculate scale width and scale height
			float scaleWidth = ((float) newWidth) / width;
			float scaleHeight = ((float) newheight) / height;
			Matrix matrix = new Matrix();
			// input scale number
			matrix.postScale(scaleWidth, scaleHeight);
			// begin to generate compressed image
			bitMap = Bitmap.createBitmap(bitMap, 0, 0, width, height, matrix,
					true);
			iv_img.setImageBitmap(bitMap);
		}

		/**
		 * Converts f-codes to display names. Each 'f' starts a new four-character candidate. When
		 * the fourth character arrives and the candidate matches the pattern, every occurrence of
		 * it in the output is replaced by the name at the same index of
		 * expressionImgNames_chinese. Example: "hi f001" collects "f001" and replaces it.
		 */
		protected String changeContent(String content) {
			String finalStr = "";
			String tempStr = "";
			int step = 0;
			boolean stepNow = false;
			char[] sz = content.toCharArray();
			for (char c : sz) {
				finalStr += c;
				if (c == 'f') {
					step = 0;
					step++;
					stepNow = true;
					tempStr = "";
					tempStr += c;
				} else {
					if (stepNow) {
						step++;
						tempStr += c;
					}
				}
				// A candidate that fails the check at length 4 keeps counting past 4, so it can
				// only be tested again after the next 'f' restarts it.
				if (step == 4) {
					String zhengze;
					zhengze = "f0[0-9]{2}|f10[0-7]";
					if (AndroidMethod.isRegularRptCode(tempStr, zhengze)) {
						int index = AndroidMethod.getIndex(
								Expressions.expressionImgNames_fChinese,
								tempStr);
						// replaceAll reads the code as a regular expression; codes made of 'f' and
						// digits contain no special characters, so this acts as a plain text
						// replace.
						finalStr = finalStr.replaceAll(tempStr,
								Expressions.expressionImgNames_chinese[index]);
						step = 0;
						stepNow = false;
					}
				}
			}
			return finalStr;
		}

		/**
		 * Parallel icon and name arrays for the four emoji pages, filled in onCreateView; names[i]
		 * is what gets inserted, wrapped in brackets, when icon i is tapped.
		 */
		int[] expressionImages;
		String[] expressionImageNames;
		int[] expressionImages1;
		String[] expressionImageNames1;
		int[] expressionImages2;
		/**
		 * Fields ending in 2 belong to header2 inside the list and fields ending in _invis belong
		 * to the floating bar; both sets show the same counts, so updates must touch both.
		 */
		Button textView_good2;
		Button textView_review2;
		Button textView_share2;
		private TextView btn_good2;
		private TextView btn_review2;
		private TextView btn_share2;
		ImageView imageView_good2;
		ImageView imageView_review2;
		ImageView imageView_share2;
		private ImageView imageView_like_head2;
		private RelativeLayout rl_good2;
		private RelativeLayout rl_review2;
		private RelativeLayout rl_share2;
		private View footerNorecord;
		private LinearLayout ll_commit_header2;
		private LinearLayout ll_like_header2;
		private LinearLayout ll_share_header2;
		Button textView_share_invis;
		Button textView_review_invis;
		Button textView_good_invis;
		private TextView btn_share_invis;
		private TextView btn_review_invis;
		private TextView btn_good_invis;
		ImageView imageView_share_invis;
		ImageView imageView_review_invis;
		ImageView imageView_good_invis;
		private ImageView imageView_like_invis;
		private int searchFlag;

		ImageButton biaoqingBtn;
		ImageButton biaoqingfocuseBtn;
		private ImageView page0;
		private ImageView page1;
		private ImageView page2;
		private ImageView page3;
		private TextView textView_title2;
		Context mCon;
		private String tp = null;
		/**
		 * On every edit, unless the last bracket pair in the text is a known expression name, it
		 * shows Send and closes the second emoji panel. It then strips a trailing up/down marker
		 * using the same rule as the delete button.
		 */
		private TextWatcher textWatcher = new TextWatcher() {
			public void onTextChanged(CharSequence charSequence, int start,
					int before, int count) {
				int selection = mEditTextContent.getSelectionStart();
				String text = mEditTextContent.getText().toString();
				// Example: "ok[abc]" where "[abc]" is not in expressionImgNames_chinese shows
				// Send; if the pair is a known name, the visibilities are left as they were.
				if (text.contains("[") && text.contains("]")) {
					int index = text.lastIndexOf("[");
					int end_index = text.lastIndexOf("]");
					if (index < end_index && index != -1 && end_index != -1) {
						String str = text.substring(index, end_index + 1);
						if (!arryContains(Expressions.expressionImgNames_chinese,
								str)) {
							mBtnSend.setVisibility(View.VISIBLE);
							biaoqingfocuseBtn1.setVisibility(View.GONE);
							viewPager1.setVisibility(View.GONE);
						}
					} else {
						mBtnSend.setVisibility(View.VISIBLE);
						biaoqingfocuseBtn1.setVisibility(View.GONE);
						viewPager1.setVisibility(View.GONE);
					}
				} else {
					mBtnSend.setVisibility(View.VISIBLE);
					biaoqingfocuseBtn1.setVisibility(View.GONE);
					viewPager1.setVisibility(View.GONE);
				}
				int up_index = text.lastIndexOf("[up");
				int down_index = text.lastIndexOf("]down");
				boolean delete_up_down = false;
				if (up_index != -1 && down_index != -1) {
					if (up_index < down_index && down_index == text.length() - "[down]".length()) {
						delete_up_down = true;
					}
				}
				// setText inside onTextChanged calls this watcher again on the shortened text,
				// which no longer ends in the marker.
				if (delete_up_down) {
					String new_string = text.substring(0, up_index);
					mEditTextContent.setText(new_string);
					mEditTextContent.setSelection(new_string.length());
				}
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			public void afterTextChanged(Editable s) {
			}
		};

		LinearLayout ll_invis;

		/**
		 * Only the first grid gets its adapter here; grids 2 to 4 are inflated empty and filled by
		 * GuidePageChangeListener when their page is first selected.
		 */
		private void initViewPager() {
			mCon = getActivity();
			LayoutInflater inflater = LayoutInflater.from(mCon);
			grids = new ArrayList<GridView>();
			gView1 = (GridView) inflater.inflate(R.layout.grid1, null);
			List<Map<String, Object>> listItems = new ArrayList<Map<String, Object>>();
			// Assumes at least 24 entries in expressionImages; a shorter array throws
			// ArrayIndexOutOfBoundsException while the view is being built.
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
				public void onItemClick(AdapterView<?> parent, View v,
						int position, long id) {
					int selection = mEditTextContent.getSelectionStart();
					String text = mEditTextContent.getText().toString();
					// getSelectionStart returns -1 when the field has no cursor; clamping to 0
					// inserts at the start instead of failing in substring.
					if (selection < 0) {
						selection = 0;
					}
					String str_left = text.substring(0, selection);
					String str_right = text.substring(selection, text.length());
					// The tag is inserted at the cursor and the cursor is moved past it. Example:
					// text "ab", cursor 1, name "x" gives "a[x]b" with the cursor at 4.
					String expre = "[" + expressionImageNames[position] + "]";
					String message = str_left + expre + str_right;
					mEditTextContent.setText(message);
					mEditTextContent.setSelection(selection + expre.length());
				}

			});
			grids.add(gView1);

			gView2 = (GridView) inflater.inflate(R.layout.grid2, null);
			grids.add(gView2);

			gView3 = (GridView) inflater.inflate(R.layout.grid3, null);
			grids.add(gView3);

			gView4 = (GridView) inflater.inflate(R.layout.grid4, null);
			grids.add(gView4);

			// Uses the View-based instantiateItem and destroyItem; the grid itself is the page
			// key, so isViewFromObject is a plain identity check.
			PagerAdapter mPagerAdapter = new PagerAdapter() {
				public boolean isViewFromObject(View arg0, Object arg1) {
					return arg0 == arg1;
				}

				public int getCount() {
					return grids.size();
				}

				public void destroyItem(View container, int position, Object object) {
					((ViewPager) container).removeView((GridView) object);
				}

				public Object instantiateItem(View container, int position) {
					((ViewPager) container).addView(grids.get(position));
					return grids.get(position);
				}
			};
			viewPager.setAdapter(mPagerAdapter);
			viewPager.setOnPageChangeListener(new GuidePageChangeListener());
		}

		/**
		 * Fills the floating bar with the item's counts and like state and makes every part of it
		 * scroll to the comment bar. It reads theFeed when hasRef is true and feed otherwise;
		 * unlike initHeader2, it does not test isShareContent.
		 */
		public void initGoodLikeShare() {
			textView_review_invis = (Button) rootView
					.findViewById(R.id.textView_review);
			textView_good_invis = (Button) rootView
					.findViewById(R.id.textView_good);
			textView_share_invis = (Button) rootView
					.findViewById(R.id.textView_share);
			imageView_review_invis = (ImageView) rootView
					.findViewById(R.id.imageView_review);
			imageView_good_invis = (ImageView) rootView
					.findViewById(R.id.imageView_good);
			imageView_share_invis = (ImageView) rootView
					.findViewById(R.id.imageView_share);
			// On an English locale the three labels drop to text size 13.
			if (AndroidMethod.getLanguage().equals("en")) {
				textView_review_invis.setTextSize(13);
				textView_good_invis.setTextSize(13);
				textView_share_invis.setTextSize(13);
			}
			textView_review_invis.setOnClickListener(invisOnClickListener);
			textView_good_invis.setOnClickListener(invisOnClickListener);
			textView_share_invis.setOnClickListener(invisOnClickListener);

			ll_like_invis = (LinearLayout) rootView.findViewById(R.id.ll_like);
			ll_commit_invis = (LinearLayout) rootView
					.findViewById(R.id.ll_commit);
			ll_share_invis = (LinearLayout) rootView
					.findViewById(R.id.ll_share);

			ll_like_invis.setOnClickListener(invisOnClickListener);
			ll_commit_invis.setOnClickListener(invisOnClickListener);
			ll_share_invis.setOnClickListener(invisOnClickListener);
			btn_good_invis = (TextView) rootView
					.findViewById(R.id.btn_good);
			btn_share_invis = (TextView) rootView
					.findViewById(R.id.btn_share);
			btn_review_invis = (TextView) rootView
					.findViewById(R.id.btn_review);
			rl_good_invis = (RelativeLayout) rootView
					.findViewById(R.id.rl_good);
			rl_review_invis = (RelativeLayout) rootView
					.findViewById(R.id.rl_review);
			rl_share_invis = (RelativeLayout) rootView
					.findViewById(R.id.rl_share);
			rl_good_invis.setOnClickListener(invisOnClickListener);
			rl_review_invis.setOnClickListener(invisOnClickListener);
			rl_share_invis.setOnClickListener(invisOnClickListener);
			// Counts are numeric strings: a value above 0 is shown as a number, and 0 or less
			// shows the word label. Example: "3" shows 3 and "0" shows Like. A non-numeric count
			// throws, and the catch in onCreateView leaves the rest of the bar unset.
			if (merchantsPushItem.feed.hasRef != null && merchantsPushItem.feed.hasRef) {
				if (merchantsPushItem.feed.theFeed.likeCount != null) {
					int likeCount = Integer
							.valueOf(merchantsPushItem.feed.theFeed.likeCount);
					if (likeCount > 0) {
						btn_good_invis.setText(String.valueOf(likeCount));
					} else {
						btn_good_invis.setText(getString(R.string.Like));
					}
				}
				if (merchantsPushItem.feed.theFeed.commentCount != null) {
					int commentCount = Integer
							.valueOf(merchantsPushItem.feed.theFeed.commentCount);
					if (commentCount > 0) {
						btn_review_invis.setText(String.valueOf(commentCount));
					} else {
						btn_review_invis.setText(getString(R.string.Comments));
					}
				}
				imageView_like_invis = (ImageView) rootView
						.findViewById(R.id.imageview_like_invis);
				if (merchantsPushItem.feed.theFeed.isLiked) {
					imageView_like_invis
							.setImageResource(R.drawable.liked);
				} else {
					imageView_like_invis
							.setImageResource(R.drawable.like);
				}
			} else {
				// Plain or shared item: counts come from the feed itself, and the like icon check
				// has its own catch, so a null isLiked only leaves the icon unchanged.
				if (merchantsPushItem.feed.likeCount != null) {
					int likeCount = Integer
							.valueOf(merchantsPushItem.feed.likeCount);
					if (likeCount > 0) {
						btn_good_invis.setText(String.valueOf(likeCount));
					} else {
						btn_good_invis.setText(getString(R.string.Like));
					}
				}
				if (merchantsPushItem.feed.commentCount != null) {
					int commentCount = Integer
							.valueOf(merchantsPushItem.feed.commentCount);
					if (commentCount > 0) {
						btn_review_invis.setText(String.valueOf(commentCount));
					} else {
						btn_review_invis.setText(getString(R.string.Comments));
					}
				}
				imageView_like_invis = (ImageView) rootView
						.findViewById(R.id.imageview_like_invis);
				try {
					if (merchantsPushItem.feed.isLiked) {
						imageView_like_invis
								.setImageResource(R.drawable.liked);
					} else {
						imageView_like_invis
								.setImageResource(R.drawable.like);
					}
				} catch (Exception e) {
				}
			}
		}

		/**
		 * Every part of the bar scrolls the list to position 1, which is header2, since header1 is
		 * added first in onPostExecute.
		 */
		View.OnClickListener invisOnClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.textView_review:
				case R.id.rl_review:
				case R.id.ll_commit:
					// The three groups are handled separately, yet each jumps to the same row.
					listView.setSelection(1);
					break;
				case R.id.textView_good:
				case R.id.rl_good:
				case R.id.ll_like:
					listView.setSelection(1);
					break;
				case R.id.textView_share:
				case R.id.rl_share:
				case R.id.ll_share:
					listView.setSelection(1);
					break;
				}
			}
		};

		/**
		 * Set on every group image by setImageViewClickListener; its body is empty, so taps on
		 * images have no effect.
		 */
		View.OnClickListener imageViewClickListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		};

		/**
		 * Posting this runnable leads to makeListItems through the handler.
		 */
		Runnable Thread_initData = new Runnable() {
			@Override
			public void run() {
				handler.sendEmptyMessage(INITDATAOVER);
			}
		};

		/**
		 * Created while the fragment is constructed, so it is bound to that thread's Looper, the
		 * main thread, and makeListItems runs there.
		 */
		Handler handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case INITDATAOVER:
					makeListItems();
					break;
				}
			}
		};

		ArrayList<GetNewsFeedListResult.Feed> feeds;

		/**
		 * Asks for the user's feed list; success only logs, so the result does not reach any
		 * field.
		 */
		private void getNewsFeedArray() {
			GetNewsFeedListRequest request = new GetNewsFeedListRequest();
			request.type = "userFeed";
			request.id_user = id_frame;
			System.out.println("发出Rest请求");
			restService_fram.getNewsFeedList(sessionId_fram, request,
					new Callback<GetNewsFeedListResult>() {
						@Override
						public void success(GetNewsFeedListResult t,
								Response response) {
							System.out.println("GetNewsFeedList success..");
						}

						@Override
						public void failure(RetrofitError error) {
							Toast.makeText(getActivity(),
									getString(R.string.server_question),
									Toast.LENGTH_LONG).show();
						}
					});
		}

		/**
		 * Backing lists for the three adapters; addLoadHeader clears them before a load, and the
		 * callbacks refill them.
		 */
		public List<ChatForumInfo> al_chatForumInfo = new ArrayList<ChatForumInfo>();
		public List<GetChatForumCommentResult.Comment> al_chatForumComment_like = new ArrayList<GetChatForumCommentResult.Comment>();
		public List<GetChatForumCommentResult.Comment> al_chatForumComment_share = new ArrayList<GetChatForumCommentResult.Comment>();

		/**
		 * Type codes sent as forumnotetypeid and compared with currentType; the review type is
		 * also what currentType starts as and what getChatForumReview resets it to.
		 */
		private final String FORUMNOTETYPE_REVIEW = "";
		private final String FORUMNOTETYPE_LIKE = "5";
		private final String FORUMNOTETYPE_SHARE = "6";

		String currentType = FORUMNOTETYPE_REVIEW;

		/**
		 * Posts a text comment. The document id depends on operFlag; case 1 has no break, so its
		 * value is overwritten by case 2. A shared item therefore ends with theFeed.formdocid and
		 * a reference ends with feed.formdocid. On success the count is bumped and the reviews are
		 * reloaded, and that reload stops the dialog.
		 */
		final void getAddComment(String addComment) {
			waitDialog.startProgressDialog(getString(R.string.Sending));
			if (merchantsPushItem.isShareContent) {
				operFlag = 1;
			} else if (merchantsPushItem.feed.hasRef != null
					&& merchantsPushItem.feed.hasRef) {
				operFlag = 2;
			} else {
				operFlag = 3;
			}
			String updateCommentDocid = null;
			// Worked cases: a shared item sends theFeed.formdocid, a hasRef item sends
			// feed.formdocid, and a plain item takes the rule written above case 3.
			switch (operFlag) {
			case 1:
				updateCommentDocid = merchantsPushItem.feed.formdocid;
			case 2:
				if (merchantsPushItem.isShareContent) {
					updateCommentDocid = merchantsPushItem.feed.theFeed.formdocid;
				} else {
					updateCommentDocid = merchantsPushItem.feed.formdocid;
				}
				break;
			// For a plain feed, theFeed.formdocid wins when set and feed.formdocid is the
			// fallback, also used when theFeed itself is null.
			case 3:
				if (merchantsPushItem.feed.theFeed == null
						|| merchantsPushItem.feed.theFeed.formdocid == null)
					updateCommentDocid = merchantsPushItem.feed.formdocid;
				else
					updateCommentDocid = merchantsPushItem.feed.theFeed.formdocid;
				break;
			}
			// Text and document id go as plain call arguments; the result arrives on the Callback,
			// which Retrofit 1 runs on the main thread on Android.
			restService_fram.addComment(sessionId_fram, addComment,
					updateCommentDocid, new Callback<CommentResponse>() {
						@Override
						public void success(CommentResponse result,
								Response arg1) {
							System.out.println("addNewsComment success..");
							// A response counts as success when it has no error or an empty
							// description; otherwise the server's own description is shown.
							if (result.error == null
									|| result.error.description == null
									|| result.error.description.length() == 0) {
								updateComment();
								getChatForumReview("");
							} else {
								waitDialog.stopProgressDialog();
								Toast.makeText(getActivity(),
										result.error.description,
										Toast.LENGTH_LONG).show();
							}
						}

						@Override
						public void failure(RetrofitError error) {
							waitDialog.stopProgressDialog();
							Toast.makeText(getActivity(),
									getString(R.string.server_question),
									Toast.LENGTH_LONG).show();
						}
					});
		}

		/**
		 * Skips the conversion when there is no ']' in the text, since no bracketed name can then
		 * be present.
		 */
		private String changeMsg(String msg_wp) {
			if (msg_wp.contains("]")) {
				msg_wp = changeStr(msg_wp);
			}
			return msg_wp;
		}

		/**
		 * Converts "[name]" tags back to f-codes. Characters collect from the latest '[', and once
		 * a ']' closes the pair, a tag found in expressionImgNames_chinese is replaced everywhere
		 * by the code at the same index of expressionImgNames_fChinese. Example: "a[x]b" with
		 * "[x]" at index i becomes "a" + code i + "b".
		 */
		private String changeStr(String msg_wp) {
			String tempStr = "";
			String finalStr = "";
			boolean beginflag = false;
			boolean endflag = false;
			char[] c = msg_wp.toCharArray();
			for (char cc : c) {
				// A '[' while a tag is open restarts collection, so only the innermost "[...]"
				// before a ']' is tested. Example: "[a[x]" tests "[x]".
				if (cc == '[') {
					if (beginflag) {
						tempStr = "";
					}
					if (!endflag) {
						beginflag = true;
						tempStr = "";
					} else {
						beginflag = false;
					}
				}
				// A ']' with no open tag is copied through unchanged.
				if (cc == ']') {
					if (beginflag) {
						endflag = true;
					} else {
						endflag = false;
					}
				}
				tempStr += cc;
				finalStr += cc;
				if (beginflag && endflag) {
					if (arryContains(Expressions.expressionImgNames_chinese,
							tempStr)) {
						beginflag = false;
						endflag = false;
						int index = AndroidMethod.getIndex(
								Expressions.expressionImgNames_chinese,
								tempStr);
						tempStr = tempStr.replace("[", "");
						tempStr = tempStr.replace("]", "");
						// The brackets are escaped because replaceAll reads its first argument as
						// a regular expression, where [ and ] are special.
						tempStr = "\\[" + tempStr + "\\]";
						finalStr = finalStr.replaceAll(tempStr,
								Expressions.expressionImgNames_fChinese[index]);
					}
					// The token buffer and both flags are reset after every closed bracket pair, whether or not
					// the name was known.
					beginflag = false;
					endflag = false;
					tempStr = "";
				}
			}
			return finalStr;
		}

		/**
		 * Exact, case-sensitive equality against each entry; a null array throws.
		 */
		public static boolean arryContains(String[] stringArray, String source) {
			List<String> tempList = Arrays.asList(stringArray);
			return tempList.contains(source);
		}

		/**
		 * Same flow as getAddComment, but the Base64 image travels in the CommentRequest body,
		 * while text, document id and file name are separate arguments. Callers pass "images.jpeg"
		 * as the file name.
		 */
		final void getAddCommentUploadBuffer(String addComment,
				String uploadBuffer, String fileName) {
			waitDialog.startProgressDialog(getString(R.string.Sending));
			CommentRequest commentRequest = new CommentRequest();
			commentRequest.setImageData(uploadBuffer);
			if (merchantsPushItem.isShareContent) {
				operFlag = 1;
			} else if (merchantsPushItem.feed.hasRef != null
					&& merchantsPushItem.feed.hasRef) {
				operFlag = 2;
			} else {
				operFlag = 3;
			}
			String updateCommentDocid = null;
			switch (operFlag) {
			case 1:
				updateCommentDocid = merchantsPushItem.feed.formdocid;
			case 2:
				if (merchantsPushItem.isShareContent) {
					updateCommentDocid = merchantsPushItem.feed.theFeed.formdocid;
				} else {
					updateCommentDocid = merchantsPushItem.feed.formdocid;
				}
				break;
			case 3:
				if (merchantsPushItem.feed.theFeed == null
						|| merchantsPushItem.feed.theFeed.formdocid == null)
					updateCommentDocid = merchantsPushItem.feed.formdocid;
				else
					updateCommentDocid = merchantsPushItem.feed.theFeed.formdocid;
				break;
			}
			// The document id is chosen by the same fall-through switch as in getAddComment, so
			// both calls address the same document for a given item.
			restService_fram.uploadComment(sessionId_fram, addComment,
					updateCommentDocid, fileName, 0, commentRequest,
					new Callback<CommentResponse>() {
						@Override
						public void success(CommentResponse result,
								Response arg1) {
							System.out.println("addNewsComment success..");
							if (result.error == null
									|| result.error.description == null
									|| result.error.description.length() == 0) {
								updateComment();
								getChatForumReview("");
							} else {
								waitDialog.stopProgressDialog();
								Toast.makeText(getActivity(),
										result.error.description,
										Toast.LENGTH_LONG).show();
							}
						}

						@Override
						public void failure(RetrofitError error) {
							waitDialog.stopProgressDialog();
							Toast.makeText(getActivity(),
									getString(R.string.server_question),
									Toast.LENGTH_LONG).show();
						}
					});
		}

		/**
		 * Reloads the review list; the type argument is not read, and currentType is forced to
		 * review. The picture preview and uploadBuffer are cleared here as well, so an attached
		 * picture does not survive a reload.
		 */
		final void getChatForumReview(String type) {

			currentType = FORUMNOTETYPE_REVIEW;
			// addLoadHeader clears the lists and sets loadNow only when no load is running; a
			// second call during a load skips that step.
			addLoadHeader(currentType);
			rl_image.setVisibility(View.GONE);
			uploadBuffer = null;
			System.out.println("发出Rest请求");
			ChatForumRequest request = new ChatForumRequest();
			// Document id mapping used for reading: shared goes to theFeed.formdocid, reference to
			// feed.formdocid, and plain to theFeed.formdocid when present, else feed.formdocid.
			// This matches the id the comment posts use.
			if (merchantsPushItem.isShareContent) {
				operFlag = 1;
			} else if (merchantsPushItem.feed.hasRef != null
					&& merchantsPushItem.feed.hasRef) {
				operFlag = 2;
			} else {
				operFlag = 3;
			}
			String docId = null;
			switch (operFlag) {
			case 1:
				docId = merchantsPushItem.feed.theFeed.formdocid;
				break;
			case 2:
				docId = merchantsPushItem.feed.formdocid;
				break;
			case 3:
				if (merchantsPushItem.feed.theFeed != null) {
					if (merchantsPushItem.feed.theFeed.formdocid == null)
						docId = merchantsPushItem.feed.formdocid;
					else
						docId = merchantsPushItem.feed.theFeed.formdocid;
				} else {
					docId = merchantsPushItem.feed.formdocid;
				}
				break;
			}
			request.setDocId(docId);
			restService_fram.getChatForum(sessionId_fram, request,
					new Callback<ChatForumResponse>() {
						@Override
						public void success(ChatForumResponse result,
								Response arg1) {
							System.out.println("getChatForum success..");
							// loadNow is cleared before the error check, so a failed or rejected
							// load still lets the next request put up the loading header.
							loadNow = false;
							if (result.error == null
									|| result.error.description == null
									|| result.error.description.length() == 0) {
								// The list was emptied in addLoadHeader, so appending here ends up
								// replacing its contents; a null array leaves it empty, and
								// makeFooter then shows the no-content footer.
								if (result.ForumInfoArrary != null) {
									al_chatForumInfo.addAll(result.ForumInfoArrary);
								}
								makeListItems();
							} else {
								// A server-reported error stops the dialog without a message, and
								// the loading header stays in the list.
								waitDialog.stopProgressDialog();
							}
						}

						@Override
						public void failure(RetrofitError error) {
							loadNow = false;
							waitDialog.stopProgressDialog();
							Toast.makeText(getActivity(),
									getString(R.string.server_question),
									Toast.LENGTH_LONG).show();
						}
					});
		}

		String[] expressionImageNames2;
		int[] expressionImages3;
		String[] expressionImageNames3;
		private RelativeLayout rl_share_invis;
		private LinearLayout ll_commit_invis;
		private LinearLayout ll_like_invis;
		private LinearLayout ll_share_invis;
		private RelativeLayout rl_review_invis;
		private RelativeLayout rl_good_invis;
		private GridView gView1;
		private GridView gView2;
		private GridView gView3;
		private GridView gView4;
		ArrayList<GridView> grids;
		ViewPager viewPager;
		private ListView listView;
		private View headerLoad;

		/**
		 * Loads the like or share list given by type, yet the loading header and makeListItems
		 * follow currentType. The list shown is therefore the one for currentType, not necessarily
		 * the one just filled.
		 */
		final void getChatForumComment(final String type) {
			addLoadHeader(currentType);
			System.out.println("发出Rest请求");
			GetChatForumCommentRequest request = new GetChatForumCommentRequest();
			String docId = null;
			if (merchantsPushItem.isShareContent) {
				operFlag = 1;
			} else if (merchantsPushItem.feed.hasRef != null
					&& merchantsPushItem.feed.hasRef) {
				operFlag = 2;
			} else {
				operFlag = 3;
			}
			switch (operFlag) {
			case 1:
				docId = merchantsPushItem.feed.theFeed.formdocid;
				break;
			case 2:
				docId = merchantsPushItem.feed.formdocid;
				break;
			case 3:
				if (merchantsPushItem.feed.theFeed != null) {
					if (merchantsPushItem.feed.theFeed.formdocid == null)
						docId = merchantsPushItem.feed.formdocid;
					else
						docId = merchantsPushItem.feed.theFeed.formdocid;
				} else {
					docId = merchantsPushItem.feed.formdocid;
				}
				break;
			}
			request.docId = docId;
			// The type code is sent as-is; the success branch compares it again to decide which
			// list to fill.
			request.forumnotetypeid = type;
			restService_fram.getChatForumComment(sessionId_fram, request,
					new Callback<GetChatForumCommentResult>() {
						@Override
						public void success(GetChatForumCommentResult result,
								Response arg1) {
							System.out.println("getChatForumComment success..");
							if (result.error == null
									|| result.error.description == null
									|| result.error.description.length() == 0) {
								// The matching list is cleared again right before the fill, so
								// responses for the same type do not pile up.
								if (type.equals(FORUMNOTETYPE_LIKE)) {
									al_chatForumComment_like.clear();
								} else if (type.equals(FORUMNOTETYPE_SHARE)) {
									al_chatForumComment_share.clear();
								}
								loadNow = false;
								if (result.commentArray != null) {
									if (type.equals(FORUMNOTETYPE_LIKE)) {
										al_chatForumComment_like
												.addAll(result.commentArray);
									} else if (type.equals(FORUMNOTETYPE_SHARE)) {
										al_chatForumComment_share
												.addAll(result.commentArray);
									}
								}
								makeListItems();
							} else {
								// Error handling: any previous footer is removed and a new one is
								// inflated with the server-problem text, so only one footer is
								// shown.
								loadNow = false;
								if (footerNorecord != null)
									listView.removeFooterView(footerNorecord);
								footerNorecord = View.inflate(
										activity,
										R.layout.common_footer_norecord, null);
								textView_content = (TextView) footerNorecord
										.findViewById(R.id.textView_content);
								textView_content
										.setText(getString(R.string.server_question));
								listView.addFooterView(footerNorecord);
								waitDialog.stopProgressDialog();
							}
						}

						@Override
						public void failure(RetrofitError error) {
							loadNow = false;
							if (footerNorecord != null)
								listView.removeFooterView(footerNorecord);
							footerNorecord = View.inflate(
									activity, R.layout.common_footer_norecord,
									null);
							textView_content = (TextView) footerNorecord
									.findViewById(R.id.textView_content);
							textView_content
									.setText(getString(R.string.server_question));
							listView.addFooterView(footerNorecord);
							waitDialog.stopProgressDialog();
							// The adapters are told the lists changed, because addLoadHeader
							// already cleared them.
							if (type.equals(FORUMNOTETYPE_LIKE)) {
								if (likeAdapter != null)
									likeAdapter.notifyDataSetChanged();
							} else if (type.equals(FORUMNOTETYPE_SHARE)) {
								if (shareAdapter != null)
									shareAdapter.notifyDataSetChanged();
							}
							if (reviewAdapter != null)
								reviewAdapter.notifyDataSetChanged();
						}
					});
		}

		TextView textView_time_share;
		TextView textView_address_share;
		TextView textView_title_share;
		ImageView roundImage_head_share;
		TextView textView_content_share;
		private LinearLayout ll_shareContent;
		/**
		 * Header sizes in pixels: shared items get 15 around and 10 below, plain items 10 below
		 * only.
		 */
		int px15;
		int px10;
		int px5;
		int px1;

		/**
		 * Inflates header1, binds all post and shared-post views into fields and empties the image
		 * group, then starts InitGroupData, whose onPostExecute fills the header and attaches it.
		 */
		private void makeHeader() {
			View header1 = activity.getLayoutInflater().inflate(
					R.layout.news_header1, null);

			ll_shareContent = (LinearLayout) header1
					.findViewById(R.id.ll_shareContent);
			ll_main = (LinearLayout) header1
					.findViewById(R.id.ll_main);

			textView_title_share = (TextView) header1
					.findViewById(R.id.textView_title_share);
			textView_title2_share = (TextView) header1
					.findViewById(R.id.textView_title2_share);
			textView_address_share = (TextView) header1
					.findViewById(R.id.textView_address_share);
			textView_time_share = (TextView) header1
					.findViewById(R.id.textView_time_share);
			textView_content_share = (TextView) header1
					.findViewById(R.id.textView_content_share);
			roundImage_head_share = (ImageView) header1
					.findViewById(R.id.roundImage_head_share);
			roundImage_head = (ImageView) header1.findViewById(R.id.roundImage_head);
			textView_title = (TextView) header1.findViewById(R.id.textView_title);
			textView_title2 = (TextView) header1.findViewById(R.id.textView_title2);
			textView_time = (TextView) header1.findViewById(R.id.textView_time);
			textView_address = (TextView) header1.findViewById(R.id.textView_address);
			textView_content = (TextView) header1.findViewById(R.id.textView_content);
			textView_content1 = (TextView) header1.findViewById(R.id.textView_content1);
			ll_groupimg_item = (LinearLayout) header1.findViewById(R.id.ll_groupimg_item);
			ll_groupimg_item.removeAllViews();
			// The task is handed the activity; its background step only passes the view through,
			// so the filling runs on the main thread once the task completes.
			InitGroupData initGroupData = new InitGroupData(activity);
			initGroupData.execute(header1);
		}

		private TextView textView_content1;
		TextView textView_title2_share;
		private TextView textView_address;
		private TextView textView_time;
		private TextView textView_title;
		private ImageView roundImage_head;

		/**
		 * Updates the page dots and fills grids 2 to 4 on demand. Each selection of pages 1 to 3
		 * builds a new adapter and click handler; page 0 keeps the one from initViewPager.
		 */
		class GuidePageChangeListener implements ViewPager.OnPageChangeListener {

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageSelected(int arg0) {
				// Page 0 resets only dot 1, and swiping onto page 0 comes from page 1, which is
				// the only other dot that can be lit then.
				switch (arg0) {
				case 0:
					page0.setImageDrawable(getResources()
							.getDrawable(R.drawable.page_focused));
					page1.setImageDrawable(getResources()
							.getDrawable(R.drawable.page_unfocused));
					break;
				case 1:
					page1.setImageDrawable(getResources()
							.getDrawable(R.drawable.page_focused));
					page0.setImageDrawable(getResources()
							.getDrawable(R.drawable.page_unfocused));
					page2.setImageDrawable(getResources()
							.getDrawable(R.drawable.page_unfocused));
					page3.setImageDrawable(getResources()
							.getDrawable(R.drawable.page_unfocused));
					List<Map<String, Object>> listItems = new ArrayList<Map<String, Object>>();
					for (int i = 0; i < 24; i++) {
						Map<String, Object> listItem = new HashMap<String, Object>();
						listItem.put("image", expressionImages1[i]);
						listItems.add(listItem);
					}
					SimpleAdapter simpleAdapter = new SimpleAdapter(mCon,
							listItems, R.layout.singleexpression,
							new String[] { "image" }, new int[] { R.id.image });
					gView2.setAdapter(simpleAdapter);
					gView2.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						public void onItemClick(AdapterView<?> arg0, View arg1,
								int arg2, long arg3) {
							int selection = mEditTextContent.getSelectionStart();
							String text = mEditTextContent.getText().toString();
							if (selection < 0) {
								selection = 0;
							}
							String str_left = text.substring(0, selection);
							String str_right = text.substring(selection,
									text.length());
							// arg2 is the grid position and indexes the names array for that page,
							// so the icon and name arrays must have the same order.
							String expre = "[" + expressionImageNames1[arg2] + "]";
							String message = str_left + expre + str_right;
							mEditTextContent.setText(message);
							mEditTextContent.setSelection(selection
									+ expre.length());
						}
					});
					break;
				case 2:
					page2.setImageDrawable(getResources()
							.getDrawable(R.drawable.page_focused));
					page1.setImageDrawable(getResources()
							.getDrawable(R.drawable.page_unfocused));
					page0.setImageDrawable(getResources()
							.getDrawable(R.drawable.page_unfocused));
					page3.setImageDrawable(getResources()
							.getDrawable(R.drawable.page_unfocused));
					List<Map<String, Object>> listItems1 = new ArrayList<Map<String, Object>>();
					for (int i = 0; i < 24; i++) {
						Map<String, Object> listItem = new HashMap<String, Object>();
						listItem.put("image", expressionImages2[i]);
						listItems1.add(listItem);
					}
					SimpleAdapter simpleAdapter1 = new SimpleAdapter(mCon,
							listItems1, R.layout.singleexpression,
							new String[] { "image" }, new int[] { R.id.image });
					gView3.setAdapter(simpleAdapter1);
					gView3.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						public void onItemClick(AdapterView<?> arg0, View arg1,
								int arg2, long arg3) {
							int selection = mEditTextContent.getSelectionStart();
							String text = mEditTextContent.getText().toString();
							if (selection < 0) {
								selection = 0;
							}
							String str_left = text.substring(0, selection);
							String str_right = text.substring(selection,
									text.length());
							String expre = "[" + expressionImageNames2[arg2] + "]";
							String message = str_left + expre + str_right;
							mEditTextContent.setText(message);
							mEditTextContent.setSelection(selection
									+ expre.length());
						}
					});
					break;
				case 3:
					page3.setImageDrawable(getResources()
							.getDrawable(R.drawable.page_focused));
					page2.setImageDrawable(getResources()
							.getDrawable(R.drawable.page_unfocused));
					page1.setImageDrawable(getResources()
							.getDrawable(R.drawable.page_unfocused));
					page0.setImageDrawable(getResources()
							.getDrawable(R.drawable.page_unfocused));
					List<Map<String, Object>> listItems2 = new ArrayList<Map<String, Object>>();
					// The fourth page shows only 13 icons; the other pages show 24.
					for (int i = 0; i < 13; i++) {
						Map<String, Object> listItem2 = new HashMap<String, Object>();
						listItem2.put("image", expressionImages3[i]);
						listItems2.add(listItem2);
					}
					SimpleAdapter simpleAdapter2 = new SimpleAdapter(mCon,
							listItems2, R.layout.singleexpression,
							new String[] { "image" }, new int[] { R.id.image });
					gView4.setAdapter(simpleAdapter2);
					gView4.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						public void onItemClick(AdapterView<?> arg0, View arg1,
								int arg2, long arg3) {
							int selection = mEditTextContent.getSelectionStart();
							String text = mEditTextContent.getText().toString();
							if (selection < 0) {
								selection = 0;
							}
							String str_left = text.substring(0, selection);
							String str_right = text.substring(selection,
									text.length());
							String expre = "[" + expressionImageNames3[arg2] + "]";
							String message = str_left + expre + str_right;
							mEditTextContent.setText(message);
							mEditTextContent.setSelection(selection
									+ expre.length());
						}
					});
					break;
				default:
					break;
				}
			}
		}

		/**
		 * Runs the header setup in onPostExecute, after the fragment's view exists.
		 * header2OnClickListener gives header2's buttons the same scroll-to-position-1 behaviour
		 * as the floating bar.
		 */
		class InitGroupData extends AsyncTask<View, Integer, View> {
			View.OnClickListener header2OnClickListener = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					switch (v.getId()) {
					case R.id.textView_review:
					case R.id.rl_review:
					case R.id.ll_commit:
						listView.setSelection(1);
						break;
					case R.id.textView_good:
					case R.id.rl_good:
					case R.id.ll_like:
						listView.setSelection(1);
						break;
					case R.id.textView_share:
					case R.id.rl_share:
					case R.id.ll_share:
						listView.setSelection(1);
						break;
					}
				}
			};
			private Context mycontext;

			InitGroupData(Context context) {
				mycontext = context;
			}

			/**
			 * Does no work off the main thread; it just hands the header view to onPostExecute.
			 */
			@Override
			protected View doInBackground(View... params) {
				View header1 = params[0];
				return header1;
			}

			@Override
			protected void onPostExecute(View header1) {
				// Order matters: header1 goes in at position 0 and header2 at position 1, then the
				// review load adds the loading header after them. Any exception here also skips
				// header2 and the review load.
				try {
					AndroidMethod.setPicToImageView(mycontext,
							roundImage_head,
							merchantsPushItem.feed.sender_pic);
					initHeader1();
					listView.addHeaderView(header1);
					{
						View header2 = initHeader2();
						listView.addHeaderView(header2);
						getChatForumReview(FORUMNOTETYPE_REVIEW);
					}
				} catch (Exception e) {

				}
			}

			/**
			 * Fills header1 from the item: sender, address line, time, subject or body text, the
			 * shared-post box and margins, then the picture group. One catch covers the whole
			 * method, so an exception skips every step after it, including initImageGroup.
			 */
			private void initHeader1() {
				try {
					textView_title.setText(merchantsPushItem.feed.sender_name);
					textView_address.setText(getString(R.string.issue));
					// Address rules: with a place name and no shop name the line reads issuey plus
					// place; with both it reads issuey plus shop; otherwise it stays issue.
					// Example: place "Park" and empty shop gives issuey + "Park".
					if (!(merchantsPushItem.feed.loc_locname == null || merchantsPushItem.feed.loc_locname
							.trim().length() <= 0)) {
						if (merchantsPushItem.feed.loc_shopname == null
								|| merchantsPushItem.feed.loc_shopname.trim()
										.equals("")) {
							textView_address.setText(getString(R.string.issuey)
									+ merchantsPushItem.feed.loc_locname);
						}
					}
					boolean pass1 = false;
					boolean pass2 = false;
					if (merchantsPushItem.feed.loc_shopname != null
							&& merchantsPushItem.feed.loc_shopname.trim()
									.length() > 0) {
						pass1 = true;
					}
					if (merchantsPushItem.feed.loc_locname != null
							&& merchantsPushItem.feed.loc_locname.trim()
									.length() > 0) {
						pass2 = true;
					}
					if (pass1 && pass2) {
						textView_address.setText(getString(R.string.issuey)
								+ merchantsPushItem.feed.loc_shopname);
					}
					textView_time.setText(merchantsPushItem.feed.last_save_date);
					textView_time
							.setText(AndroidMethod.getTimeStr(activity,
									merchantsPushItem.feed.last_save_date));
					// The subject goes through changeMsg, then ExpressionUtil with the f-code
					// pattern, and the result is cached in CommonField.HashMap_font. The lookup
					// key is the raw subject but the stored key is the converted one, so a cache
					// hit needs the two to be equal.
					String msubject = merchantsPushItem.feed.msubject;
					if (msubject != null) {
						String msg_change = changeMsg(msubject);
						SpannableString spanstr = CommonField.HashMap_font
								.get(msubject);
						if (spanstr == null) {
							String zhengze = "f0[0-9]{2}|f10[0-7]";
							try {
								spanstr = ExpressionUtil.getExpressionString(
										mycontext, msg_change, zhengze);
								textView_content.setText(spanstr);
								textView_content1.setText(spanstr);
								CommonField.HashMap_font.put(msg_change,
										spanstr);
							} catch (Exception e) {
								e.printStackTrace();
							}
						} else {
							textView_content.setText(spanstr);
							textView_content1.setText(spanstr);
						}
					}
					// An empty subject hides both content views; the body check below may show one
					// again.
					if (merchantsPushItem.feed.msubject == null
							|| merchantsPushItem.feed.msubject.trim().equals(
									"")) {
						textView_content.setVisibility(View.GONE);
						textView_content1.setVisibility(View.GONE);
					}
					if (merchantsPushItem.images.size() == 0) {
						ll_groupimg_item.setVisibility(View.GONE);
					} else {
						ll_groupimg_item.setVisibility(View.VISIBLE);
					}
					// Without a body, the subject is shown in textView_content and title2 is
					// hidden. With a body, title2 shows issuel plus the subject, and the body goes
					// to textView_content1, or to textView_content when there are no images.
					if (merchantsPushItem.feed.message_body == null
							|| merchantsPushItem.feed.message_body.trim()
									.length() == 0) {
						textView_title2.setVisibility(View.GONE);
						textView_content.setVisibility(View.VISIBLE);
						textView_content1.setVisibility(View.GONE);
						if (merchantsPushItem.feed.msubject == null
								|| merchantsPushItem.feed.msubject.trim()
										.equals("")) {
							textView_content.setVisibility(View.GONE);
							textView_content1.setVisibility(View.GONE);
						}
					} else {
						textView_title2.setVisibility(View.VISIBLE);
						textView_title2.setText(getString(R.string.issuel)
								+ merchantsPushItem.feed.msubject);
						textView_content
								.setText(merchantsPushItem.feed.message_body);
						textView_content1
								.setText(merchantsPushItem.feed.message_body);
						textView_content.setVisibility(View.GONE);
						textView_content1.setVisibility(View.VISIBLE);
						if (merchantsPushItem.images.size() == 0) {
							textView_content.setVisibility(View.VISIBLE);
							textView_content1.setVisibility(View.GONE);
						}
					}
					// Shared items: the shared box shows the original sender, place, time, text
					// and avatar. Its title names whoever is sharing, either the referenced user's
					// viewUserName or, when theRefUser is null, the sender; the string variant
					// depends on whether UserIntField4 equals UserIntField5 and whether the item
					// has a body.
					if (merchantsPushItem.isShareContent) {
						ll_shareContent.setVisibility(View.VISIBLE);
						textView_title_share
								.setText(merchantsPushItem.feed.theFeed.sender_name);
						textView_title2_share.setVisibility(View.VISIBLE);
						textView_address_share
								.setText(getString(R.string.issue));
						if (merchantsPushItem.feed.theFeed.loc_locname != null
								&& merchantsPushItem.feed.theFeed.loc_locname
										.trim().length() > 0) {
							if (merchantsPushItem.feed.theFeed.loc_shopname == null
									|| merchantsPushItem.feed.theFeed.loc_shopname
											.trim().equals("")) {
								textView_address_share
										.setText(getString(R.string.issuey)
												+ merchantsPushItem.feed.theFeed.loc_locname);
							}
						}
						if (merchantsPushItem.feed.theFeed.loc_shopname != null
								&& merchantsPushItem.feed.theFeed.loc_shopname
										.trim().length() > 0) {
							pass1 = true;
						}
						if (merchantsPushItem.feed.theFeed.loc_locname != null
								&& merchantsPushItem.feed.theFeed.loc_locname
										.trim().length() > 0) {
							pass2 = true;
						}
						if (pass1 && pass2) {
							textView_address_share
									.setText(getString(R.string.issuey)
											+ merchantsPushItem.feed.theFeed.loc_shopname);
						}
						if (merchantsPushItem.feed.message_body != null
								&& merchantsPushItem.feed.message_body.trim()
										.length() != 0) {
							if (merchantsPushItem.feed.theRefUser == null) {
								textView_title2_share
										.setText(getString(R.string.sharel)
												+ merchantsPushItem.feed.sender_name
												+ getString(R.string.de)
												+ merchantsPushItem.feed.msubject);
							} else if (merchantsPushItem.feed.theFeed.UserIntField4
									.equals(merchantsPushItem.feed.theFeed.UserIntField5)) {
								textView_title2_share
										.setText(getString(R.string.sharel)
												+ merchantsPushItem.feed.theRefUser.viewUserName
												+ getString(R.string.de)
												+ merchantsPushItem.feed.msubject);
							} else {
								textView_title2_share
										.setText(getString(R.string.sharel)
												+ merchantsPushItem.feed.theRefUser.viewUserName
												+ getString(R.string.sharede)
												+ merchantsPushItem.feed.msubject);
							}
						} else {
							if (merchantsPushItem.feed.theRefUser == null) {
								textView_title2_share
										.setText(getString(R.string.sharel)
												+ merchantsPushItem.feed.sender_name
												+ getString(R.string.denews));
							} else if (merchantsPushItem.feed.theFeed.UserIntField4
									.equals(merchantsPushItem.feed.theFeed.UserIntField5)) {
								textView_title2_share
										.setText(getString(R.string.sharel)
												+ merchantsPushItem.feed.theRefUser.viewUserName
												+ getString(R.string.denews));
							} else {
								textView_title2_share
										.setText(getString(R.string.sharel)
												+ merchantsPushItem.feed.theRefUser.viewUserName
												+ getString(R.string.sharedenews));
							}
						}
						// Time is shown only when the original has a save date; otherwise the
						// layout's default text stays.
						if (merchantsPushItem.feed.theFeed.last_save_date != null) {
							textView_time_share
									.setText(AndroidMethod
											.getTimeStr(
													activity,
													merchantsPushItem.feed.theFeed.last_save_date));
						}
						if (merchantsPushItem.feed.theFeed.msubject != null) {
							msubject = merchantsPushItem.feed.theFeed.msubject;
							if (msubject != null) {
								String msg_change = changeMsg(msubject);
								SpannableString spanstr = CommonField.HashMap_font
										.get(msubject);
								if (spanstr == null) {
									String zhengze = "f0[0-9]{2}|f10[0-7]";
									try {
										spanstr = ExpressionUtil
												.getExpressionString(mycontext,
														msg_change, zhengze);
										textView_content_share.setText(spanstr);
										CommonField.HashMap_font.put(msg_change,
												spanstr);
									} catch (Exception e) {
										e.printStackTrace();
									}
								} else {
									textView_content_share.setText(spanstr);
								}
							} else {
								textView_content_share.setVisibility(View.GONE);
							}
						}
						// Picasso loads the avatar asynchronously, with the placeholder both while
						// loading and on error; the catch only covers exceptions thrown while the
						// request is being set up.
						try {
							Picasso.with(mycontext)
									.load(merchantsPushItem.feed.theFeed.sender_pic)
									.placeholder(
											R.drawable.contact_picture_placeholder)
									.error(R.drawable.contact_picture_placeholder)
									.into(roundImage_head_share);
						} catch (Exception e) {
							roundImage_head_share
									.setImageResource(R.drawable.contact_picture_placeholder);
						}
						// Shared posts get margins and a 1-pixel padding around ll_main; plain
						// posts lose both and keep only the bottom margin.
						ll_shareContent.setVisibility(View.VISIBLE);
						LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) ll_main
								.getLayoutParams();
						params.setMargins(px15, px15, px15, px10);
						ll_main.setLayoutParams(params);
						ll_main.setPadding(px1, px1, px1, px1);
					} else {
						ll_shareContent.setVisibility(View.GONE);
						LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) ll_main
								.getLayoutParams();
						params.setMargins(0, 0, 0,
								px10);
						ll_main.setLayoutParams(params);
						ll_main.setPadding(0, 0, 0, 0);
					}
					// For references, the address line is rebuilt from the referenced feed's place
					// name, replacing what the rules above set.
					if (merchantsPushItem.feed.hasRef != null && merchantsPushItem.feed.hasRef) {
						textView_title.setText(merchantsPushItem.feed.sender_name);
						try {
							Picasso.with(mycontext)
									.load(merchantsPushItem.feed.sender_pic)
									.placeholder(
											R.drawable.contact_picture_placeholder)
									.error(R.drawable.contact_picture_placeholder)
									.into(roundImage_head);
							String loc_locname = merchantsPushItem.feed.theFeed.loc_locname;
							if (loc_locname == null)
								loc_locname = "";
							if (loc_locname.equals("")) {
								textView_address.setText(getString(R.string.issue));
							} else {
								textView_address.setText(getString(R.string.issuey)
										+ loc_locname);
							}
						} catch (Exception e) {
							roundImage_head
									.setImageResource(R.drawable.contact_picture_placeholder);
						}
					}
					if (textView_content_share == null
							|| textView_content_share.getText().toString()
									.trim().length() == 0) {
						textView_content_share.setVisibility(View.GONE);
					}
					// Runs last, so any earlier exception in this method leaves the picture group
					// empty.
					initImageGroup(merchantsPushItem.feed.feed_collections);
				} catch (Exception e) {
				}
			}

			/**
			 * Builds the bar that sits in the list as header2. Counts and like state follow
			 * operFlag: 1 and 2 read theFeed, 3 reads feed, and 0 sets nothing. The header is
			 * returned even when filling it fails, so it is always added.
			 */
			private View initHeader2() {
				View header2 = View.inflate(activity,
						R.layout.news_header2, null);
				try {
					textView_good2 = (Button) header2
							.findViewById(R.id.textView_good);
					textView_review2 = (Button) header2
							.findViewById(R.id.textView_review);
					textView_share2 = (Button) header2
							.findViewById(R.id.textView_share);
					if (AndroidMethod.getLanguage().equals("en")) {
						textView_good2.setTextSize(13);
						textView_review2.setTextSize(13);
						textView_share2.setTextSize(13);
					}
					textView_review2.setOnClickListener(header2OnClickListener);
					textView_good2.setOnClickListener(header2OnClickListener);
					textView_share2.setOnClickListener(header2OnClickListener);

					textView_review2.setTextColor(getResources().getColor(
							R.color.black));

					imageView_review2 = (ImageView) header2
							.findViewById(R.id.imageView_review);
					imageView_good2 = (ImageView) header2
							.findViewById(R.id.imageView_good);
					imageView_share2 = (ImageView) header2
							.findViewById(R.id.imageView_share);

					ll_like_header2 = (LinearLayout) header2
							.findViewById(R.id.ll_like);
					ll_commit_header2 = (LinearLayout) header2
							.findViewById(R.id.ll_commit);
					ll_share_header2 = (LinearLayout) header2
							.findViewById(R.id.ll_share);

					ll_like_header2.setOnClickListener(header2OnClickListener);
					ll_commit_header2
							.setOnClickListener(header2OnClickListener);
					ll_share_header2
							.setOnClickListener(header2OnClickListener);
					btn_good2 = (TextView) header2.findViewById(R.id.btn_good);
					btn_share2 = (TextView) header2.findViewById(R.id.btn_share);
					btn_review2 = (TextView) header2
							.findViewById(R.id.btn_review);
					rl_good2 = (RelativeLayout) header2
							.findViewById(R.id.rl_good);
					rl_review2 = (RelativeLayout) header2
							.findViewById(R.id.rl_review);
					rl_share2 = (RelativeLayout) header2
							.findViewById(R.id.rl_share);
					rl_good2.setOnClickListener(header2OnClickListener);
					rl_review2.setOnClickListener(header2OnClickListener);
					rl_share2.setOnClickListener(header2OnClickListener);
					// Same number-or-label rule as the floating bar: "3" shows 3 and "0" shows the
					// Like or Comments word.
					switch (operFlag) {
					case 1:
					case 2:
						if (merchantsPushItem.feed.theFeed.likeCount != null) {
							int likeCount = Integer
									.valueOf(merchantsPushItem.feed.theFeed.likeCount);
							if (likeCount > 0) {
								btn_good2.setText(String.valueOf(likeCount));
							} else {
								btn_good2.setText(getString(R.string.Like));
							}
						}
						if (merchantsPushItem.feed.theFeed.commentCount != null) {
							int commentCount = Integer
									.valueOf(merchantsPushItem.feed.theFeed.commentCount);
							if (commentCount > 0) {
								btn_review2.setText(String.valueOf(commentCount));
							} else {
								btn_review2
										.setText(String.valueOf(getString(R.string.Comments)));
							}
						}
						imageView_like_head2 = (ImageView) header2
								.findViewById(R.id.imageView_like_head2);
						// isLiked is null-checked here, so a missing value shows the not-liked
						// icon.
						if (merchantsPushItem.feed.theFeed.isLiked != null
								&& merchantsPushItem.feed.theFeed.isLiked) {
							imageView_like_head2
									.setImageResource(R.drawable.liked);
						} else {
							imageView_like_head2
									.setImageResource(R.drawable.like);
						}
						break;
					case 3:
						if (merchantsPushItem.feed.likeCount != null) {
							int likeCount = Integer
									.valueOf(merchantsPushItem.feed.likeCount);
							if (likeCount > 0) {
								btn_good2.setText(String.valueOf(likeCount));
							} else {
								btn_good2.setText(getString(R.string.Like));
							}
						}
						if (merchantsPushItem.feed.commentCount != null) {
							int commentCount = Integer
									.valueOf(merchantsPushItem.feed.commentCount);
							if (commentCount > 0) {
								btn_review2.setText(String.valueOf(commentCount));
							} else {
								btn_review2
										.setText(String.valueOf(getString(R.string.Comments)));
							}
						}
						imageView_like_head2 = (ImageView) header2
								.findViewById(R.id.imageView_like_head2);
						if (merchantsPushItem.feed.isLiked != null
								&& merchantsPushItem.feed.isLiked) {
							imageView_like_head2
									.setImageResource(R.drawable.liked);
						} else {
							imageView_like_head2
									.setImageResource(R.drawable.like);
						}
						break;
					}
				} catch (Exception e) {
				}
				return header2;
			}

		}

		/**
		 * Adds one image block per collection to ll_groupimg_item and records each element's url
		 * in al_imgUrl. If a collection has no element with a non-blank smallUrl, the group is
		 * hidden and the method returns, so later collections are not shown.
		 */
		private void initImageGroup(
				ArrayList<GetNewsFeedListResult.Collection1> al) {
			// al_imgUrl is cleared once per call, so after the loop it holds the urls of every
			// collection that was processed.
			al_imgUrl.clear();
			for (GetNewsFeedListResult.Collection1 collection : al) {
				int index = 0;
				int elemsNum = collection.elems.size();
				Boolean hasPic = false;
				for (GetNewsFeedListResult.Elem elem : collection.elems) {
					if (elem.smallUrl != null
							&& elem.smallUrl.trim().length() > 0)
						hasPic = true;
				}
				if (!hasPic) {
					ll_groupimg_item.setVisibility(View.GONE);
					return;
				}
				// Layout is chosen by element count: 1 gives the single layout, 4 the four-slot
				// one, and any other count the nine-slot one. Example: 3 images use three slots of
				// the nine-slot layout; a tenth image gets no slot.
				setTheView(elemsNum);
				for (GetNewsFeedListResult.Elem elem : collection.elems) {
					index++;
					String url = elem.url;
					al_imgUrl.add(url);
					// index runs from 1 and selects the slot; the url with a width suffix is built
					// locally and then discarded.
					MyScale scale = getContainerScale(elemsNum, index, elem);
					if (scale != null)
						url += "&width=" + scale.width;
				}
				// theView is the block setTheView just inflated for this collection; adding it
				// fails if it already has a parent.
				try {
					if (theView != null)
						ll_groupimg_item.addView(theView);
				} catch (Exception e) {
				}
			}
		}

		/**
		 * Picks the layout for the count; 0 leaves theView as it was, but initImageGroup returns
		 * before that case.
		 */
		private void setTheView(int imgNum) {
			if (imgNum > 0) {
				switch (imgNum) {
				case 1:
					theView = View.inflate(activity,
							R.layout.newslist_groupimg_item1, null);
					break;
				case 4:
					theView = View.inflate(activity,
							R.layout.newslist_groupimg_item4, null);
					break;
				default:
					theView = View.inflate(activity,
							R.layout.newslist_groupimg_item9, null);
					break;
				}
			}
		}

		/**
		 * Returns the myScale field, which setPicToView overwrites; if the image could not be set,
		 * this is the previous image's scale or null.
		 */
		private MyScale getContainerScale(int imgNum, int index,
				GetNewsFeedListResult.Elem elem) {
			MyScale scale = null;
			if (imgNum > 0) {
				scale = getImageViewScale(theView, imgNum, index, elem);
			}
			return scale;
		}

		/**
		 * Only sets FIT_CENTER; the bitmap and size arguments are not read.
		 */
		private void setImageViewScaletype(ImageView imageView,
				Bitmap bitmap, int ImageViewW, int ImageViewH) {
			imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		}

		/**
		 * The unit position is not read; every image gets the same shared listener.
		 */
		private void setImageViewClickListener(ImageView imageView,
				int unitPos) {
			if (imageView != null) {
				imageView.setOnClickListener(imageViewClickListener);
			}
		}

		/**
		 * Puts the element into the slot numbered index of the chosen layout; an exception from
		 * setPicToView is swallowed, so one bad element leaves only its own slot empty.
		 */
		public MyScale getImageViewScale(View theView, int imgNum,
				int index, GetNewsFeedListResult.Elem elem) {
			// Half of the device width and height is worked out in dp and converted back to
			// pixels; the switch below does not read these values.
			int dpDeviceWidth = AndroidMethod
					.px2dip(activity, CommonField.deviceWidth);
			int deviceWidth = CommonField.deviceWidth;
			int dpDeviceWidth_half = dpDeviceWidth / 2;
			deviceWidth = AndroidMethod.dip2px(activity,
					dpDeviceWidth_half);
			int dpDeviceHeight = AndroidMethod
					.px2dip(activity, CommonField.deviceHeight);
			int deviceHeight = CommonField.deviceHeight;
			int dpDeviceHeight_half = dpDeviceHeight / 2;
			deviceHeight = AndroidMethod.dip2px(activity,
					dpDeviceHeight_half);
			switch (imgNum) {
			case 1:
				ImageView imageView_1 = (ImageView) theView
						.findViewById(R.id.imageView_1);
				if (index == 1) {
					try {
						setPicToView(index, elem, imageView_1);
					} catch (Exception e) {

					}
				}
				break;
			case 4:
				imageView_1 = (ImageView) theView
						.findViewById(R.id.imageView_1);
				ImageView imageView_2 = (ImageView) theView
						.findViewById(R.id.imageView_2);
				ImageView imageView_3 = (ImageView) theView
						.findViewById(R.id.imageView_3);
				ImageView imageView_4 = (ImageView) theView
						.findViewById(R.id.imageView_4);
				try {
					if (index == 1) {
						setPicToView(index, elem, imageView_1);
					}
					if (index == 2) {
						setPicToView(index, elem, imageView_2);
					}
					if (index == 3) {
						setPicToView(index, elem, imageView_3);
					}
					if (index == 4) {
						setPicToView(index, elem, imageView_4);
					}
				} catch (Exception e) {

				}
				break;
			default:
				imageView_1 = (ImageView) theView
						.findViewById(R.id.imageView_1);
				imageView_2 = (ImageView) theView
						.findViewById(R.id.imageView_2);
				imageView_3 = (ImageView) theView
						.findViewById(R.id.imageView_3);
				imageView_4 = (ImageView) theView
						.findViewById(R.id.imageView_4);
				ImageView imageView_5 = (ImageView) theView
						.findViewById(R.id.imageView_5);
				ImageView imageView_6 = (ImageView) theView
						.findViewById(R.id.imageView_6);
				ImageView imageView_7 = (ImageView) theView
						.findViewById(R.id.imageView_7);
				ImageView imageView_8 = (ImageView) theView
						.findViewById(R.id.imageView_8);
				ImageView imageView_9 = (ImageView) theView
						.findViewById(R.id.imageView_9);
				try {
					if (index == 1) {
						setPicToView(index, elem, imageView_1);
					}
					if (index == 2) {
						setPicToView(index, elem, imageView_2);
					}
					if (index == 3) {
						setPicToView(index, elem, imageView_3);
					}
					if (index == 4) {
						setPicToView(index, elem, imageView_4);
					}
					if (index == 5) {
						setPicToView(index, elem, imageView_5);
					}
					if (index == 6) {
						setPicToView(index, elem, imageView_6);
					}
					if (index == 7) {
						setPicToView(index, elem, imageView_7);
					}
					if (index == 8) {
						setPicToView(index, elem, imageView_8);
					}
					if (index == 9) {
						setPicToView(index, elem, imageView_9);
					}
				} catch (Exception e) {

				}
				break;
			}
			return myScale;
		}

		/**
		 * Sizes the slot to the server-given picwidth and picheight in raw pixels and loads
		 * smallUrl into it. Example: "200" and "150" give a 200x150 slot. Non-numeric sizes throw
		 * NumberFormatException, and the cast needs the slot to sit inside a LinearLayout.
		 */
		public void setPicToView(int index, GetNewsFeedListResult.Elem elem,
				ImageView imageView) {
			LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) imageView
					.getLayoutParams();
			int width = Integer.valueOf(elem.picwidth);
			int height = Integer.valueOf(elem.picheight);
			linearParams.width = width;
			linearParams.height = height;
			myScale = new MyScale(linearParams.width, linearParams.height);
			imageView.setLayoutParams(linearParams);
			setImageViewScaletype(imageView, null, linearParams.width,
					linearParams.height);
			// The tag holds a zero-based position: slot 1 gets tag 0.
			imageView.setTag(index - 1);
			setImageViewClickListener(imageView, index);
			AndroidMethod.setPicToImageView(
					NewsActivity.context, imageView,
					elem.smallUrl);
		}

		/**
		 * Only starts the header build; the list content arrives later through InitGroupData and
		 * the review load.
		 */
		final void setListView() {
			makeHeader();
		}

		/**
		 * Adds one to the stored comment count, shows it on both bars and tells the list screen.
		 * Example: "4" becomes "5" in the model and on both buttons. A null or non-numeric count
		 * throws, and the catch then skips both the display update and the notification.
		 */
		final void updateComment() {
			int commentNum = 0;
			try {
				// This local operFlag hides the field, so recomputing it here does not change the
				// value initHeader2 reads.
				int operFlag;
				if (merchantsPushItem.isShareContent) {
					operFlag = 1;
				} else if (merchantsPushItem.feed.hasRef != null
						&& merchantsPushItem.feed.hasRef) {
					operFlag = 2;
				} else {
					operFlag = 3;
				}
				switch (operFlag) {
				case 1:
				case 2:
					commentNum = (Integer
							.valueOf(merchantsPushItem.feed.theFeed.commentCount) + 1);
					merchantsPushItem.feed.theFeed.commentCount = commentNum
							+ "";
					break;
				case 3:
					commentNum = (Integer
							.valueOf(merchantsPushItem.feed.commentCount) + 1);
					merchantsPushItem.feed.commentCount = commentNum + "";
					break;
				}
				btn_review2.setText(commentNum + "");
				btn_review_invis.setText(commentNum + "");
				// A null listenerFragment throws here and is swallowed, after the counts have
				// already been updated.
				listenerFragment.jobDone(clickPostion, "updateComment",
						"NewsActivity");
			} catch (Exception e) {
			}
		}

		/**
		 * Only forwards the like change to the list screen; no count or icon changes here.
		 */
		final void updateLike() {
			try {
				listenerFragment.jobDone(clickPostion, "updateLike",
						"NewsActivity");
			} catch (Exception e) {
			}
		}

		/**
		 * Removes the loading header and shows a no-content footer when the list for type is
		 * empty. The footer view is reused, so it is removed before it is added again.
		 */
		private void makeFooter(String type) {
			listView.removeHeaderView(headerLoad);
			if (footerNorecord != null) {
				listView.removeFooterView(footerNorecord);
			}
			if (type.equals(FORUMNOTETYPE_REVIEW)) {
				if (al_chatForumInfo.size() == 0) {
					if (footerNorecord == null) {
						footerNorecord = View.inflate(activity,
								R.layout.common_footer_norecord, null);
					}
					textView_content = (TextView) footerNorecord
							.findViewById(R.id.textView_content);
					textView_content.setText(getString(R.string.no_content));
					listView.addFooterView(footerNorecord);
				} else {
					if (footerNorecord != null)
						listView.removeFooterView(footerNorecord);
				}
			}
			if (type.equals(FORUMNOTETYPE_LIKE)) {
				if (al_chatForumComment_like.size() == 0) {
					if (footerNorecord == null) {
						footerNorecord = View.inflate(activity,
								R.layout.common_footer_norecord, null);
					}
					textView_content = (TextView) footerNorecord
							.findViewById(R.id.textView_content);
					textView_content.setText(getString(R.string.no_content));
					listView.addFooterView(footerNorecord);
				} else {
					if (footerNorecord != null)
						listView.removeFooterView(footerNorecord);
				}
			}
			if (type.equals(FORUMNOTETYPE_SHARE)) {
				if (al_chatForumComment_share.size() == 0) {
					if (footerNorecord == null) {
						footerNorecord = View.inflate(activity,
								R.layout.common_footer_norecord, null);
					}
					textView_content = (TextView) footerNorecord
							.findViewById(R.id.textView_content);
					textView_content.setText(getString(R.string.no_content));
					listView.addFooterView(footerNorecord);
				} else {
					if (footerNorecord != null)
						listView.removeFooterView(footerNorecord);
				}
			}
		}

		@Override
		public void onSegmentViewClick(int position) {
		}

		/**
		 * Only imageView_plus is handled: it opens BottomSendActivity.
		 */
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.imageView_plus:
				intent = new Intent();
				intent.setClass(getActivity(), BottomSendActivity.class);
				startActivity(intent);
				break;
			default:
				break;
			}
		}

		@Override
		public void jobDone() {
		}

		/**
		 * Called from outside to refresh this page. "updateLike" copies the like count and state
		 * from the model to both bars: an empty count shows as empty, 0 or less shows the Like
		 * label. "updateComment" bumps the count and reloads the reviews.
		 */
		@Override
		public void jobDone(int postion, String type, String from) {
			if (merchantsPushItem.isShareContent) {
				operFlag = 1;
			} else if (merchantsPushItem.feed.hasRef != null
					&& merchantsPushItem.feed.hasRef) {
				operFlag = 2;
			} else {
				operFlag = 3;
			}
			switch (operFlag) {
			case 1:
			case 2:
				if (type.equals("updateLike")) {
					btn_good2.setText(merchantsPushItem.feed.theFeed.likeCount);
					btn_good_invis
							.setText(merchantsPushItem.feed.theFeed.likeCount);
					// Example: likeCount "0" first shows "0" and is then replaced with the Like
					// label; "5" stays as 5.
					String tempLikeCount = merchantsPushItem.feed.theFeed.likeCount;
					if (tempLikeCount != null
							&& tempLikeCount.trim().length() != 0) {
						int likeCount = Integer
								.valueOf(merchantsPushItem.feed.theFeed.likeCount);
						if (likeCount <= 0) {
							btn_good2.setText(getString(R.string.Like));
							btn_good_invis.setText(getString(R.string.Like));
						}
					}
					// isLiked is unboxed without a null check, so it must be set before a like
					// update reaches this method.
					if (merchantsPushItem.feed.theFeed.isLiked) {
						imageView_like_head2.setImageResource(R.drawable.liked);
						imageView_like_invis.setImageResource(R.drawable.liked);
					} else {
						imageView_like_head2.setImageResource(R.drawable.like);
						imageView_like_invis.setImageResource(R.drawable.like);
					}
				}
				break;
			case 3:
				if (type.equals("updateLike")) {
					btn_good2.setText(merchantsPushItem.feed.likeCount);
					btn_good_invis.setText(merchantsPushItem.feed.likeCount);
					String tempLikeCount = merchantsPushItem.feed.likeCount;
					if (tempLikeCount != null
							&& tempLikeCount.trim().length() != 0) {
						int likeCount = Integer
								.valueOf(merchantsPushItem.feed.likeCount);
						if (likeCount <= 0) {
							btn_good2.setText(getString(R.string.Like));
							btn_good_invis.setText(getString(R.string.Like));
						}
					}
					if (merchantsPushItem.feed.isLiked) {
						imageView_like_head2.setImageResource(R.drawable.liked);
						imageView_like_invis.setImageResource(R.drawable.liked);
					} else {
						imageView_like_head2.setImageResource(R.drawable.like);
						imageView_like_invis.setImageResource(R.drawable.like);
					}
				}
				break;
			default:
				break;
			}
			if (type.equals("updateComment")) {
				updateComment();
				getChatForumReview("");
			}
		}

		@Override
		public void jobDone(Object object) {
		}

		/**
		 * Stops a second loading header and list clear while a request is running; the callbacks
		 * and makeListItems clear it.
		 */
		private Boolean loadNow = false;

		/**
		 * Starts a load: removes the footer, clears all three lists and puts a fresh loading
		 * header after the other headers. The adapters are notified after each change to their
		 * lists, since ListView throws when an adapter's data changes without a notification. The
		 * type argument is not read.
		 */
		private void addLoadHeader(String type) {
			if (loadNow == false) {
				loadNow = true;
				listView.setDividerHeight(0);
				if (footerNorecord != null)
					listView.removeFooterView(footerNorecord);
				if (reviewAdapter != null)
					reviewAdapter.notifyDataSetChanged();
				if (likeAdapter != null)
					likeAdapter.notifyDataSetChanged();
				if (shareAdapter != null)
					shareAdapter.notifyDataSetChanged();
				// A new load header is inflated on every load. The previous one is taken off the
				// list first, since makeFooter does not run when a load fails.
				listView.removeHeaderView(headerLoad);
				headerLoad = View.inflate(activity, R.layout.common_header_load,
						null);
				// These lists are the ones the current adapters display, so clearing them empties
				// the visible rows until the response arrives.
				if (al_chatForumInfo != null) {
					al_chatForumInfo.clear();
				}
				if (al_chatForumComment_like != null) {
					al_chatForumComment_like.clear();
				}
				if (al_chatForumComment_share != null) {
					al_chatForumComment_share.clear();
				}
				if (reviewAdapter != null)
					reviewAdapter.notifyDataSetChanged();
				if (likeAdapter != null)
					likeAdapter.notifyDataSetChanged();
				if (shareAdapter != null)
					shareAdapter.notifyDataSetChanged();
				// Removing first keeps the new header from being added twice.
				listView.removeHeaderView(headerLoad);
				listView.addHeaderView(headerLoad);
				if (reviewAdapter != null)
					reviewAdapter.notifyDataSetChanged();
				if (likeAdapter != null)
					likeAdapter.notifyDataSetChanged();
				if (shareAdapter != null)
					shareAdapter.notifyDataSetChanged();
			}
		}

		/**
		 * Renders the list for currentType: it puts the footer in place, builds a new adapter over
		 * the matching list and attaches it. If currentType matches none of the three types,
		 * adapter stays null and the notify call throws; the catch then skips stopping the dialog.
		 */
		final void makeListItems() {
			BaseAdapter adapter = null;
			try {
				makeFooter(currentType);
				if (currentType.equals(FORUMNOTETYPE_REVIEW)) {
					mEditTextContent.setFocusable(true);
					mEditTextContent.requestFocus();
					reviewAdapter = new NewsSimpleAdapter(activity, al_chatForumInfo);
					listView.setAdapter(reviewAdapter);
					adapter = reviewAdapter;
					// When the window's soft input mode is the hidden state, the list jumps to
					// position 1 so the comment bar is at the top.
					int inputMode = activity.getWindow()
							.getAttributes().softInputMode;
					if (inputMode == WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN) {
						listView.setSelection(1);
					}
				}
				if (currentType.equals(FORUMNOTETYPE_LIKE)) {
					likeAdapter = new NewsSimpleAdapter_like(activity,
							al_chatForumComment_like);

					listView.setAdapter(likeAdapter);
					adapter = likeAdapter;

				}
				if (currentType.equals(FORUMNOTETYPE_SHARE)) {
					shareAdapter = new NewsSimpleAdapter_share(activity,
							al_chatForumComment_share);
					listView.setAdapter(shareAdapter);
					adapter = shareAdapter;
				}
				adapter.notifyDataSetChanged();
				// First visit only (isFirstIn false): the list jumps to position 1, and if the
				// intent asked for the keyboard, the reviews are reloaded.
				if (isFirstIn != null && !isFirstIn) {
					if (currentType.equals(FORUMNOTETYPE_REVIEW)) {
						// Trace with showSoft "true": the first render reloads the reviews, raises
						// showSoftNum to 1, opens the keyboard and sets isFirstIn, so the render
						// that follows the reload skips this block.
						if (showSoft != null && showSoftNum < 2
								&& showSoft.equals("true")) {
							getChatForumReview("");
							currentType = "";
							showSoftNum++;
							if (showSoftNum == 1) {
								AndroidMethod.openCloseSoftKey(activity,
										mEditTextContent, true);
								showSoft = "false";
								isFirstIn = true;
								listView.setSelection(1);
							}
						}
					}
					listView.setSelection(1);
				}
				waitDialog.stopProgressDialog();
				ll_invis.setVisibility(View.VISIBLE);
			} catch (Exception e) {
				e.getMessage();
			}
			// loadNow is cleared on every path, including after an exception and after this call
			// started a new load.
			loadNow = false;
		}

		private String headIcon_frame;
		private String id_frame;
		private WPService restService_fram;
		private String sessionId_fram;
		LinearLayout viewPager1;
		ImageButton biaoqingBtn1;
		ImageButton biaoqingfocuseBtn1;
		private ImageButton page0_select1111;
		private ImageButton page0_select2222;
		/**
		 * Stays 0 until computed; it is recomputed before each request and in jobDone, while
		 * initHeader2 only reads the last value.
		 */
		int operFlag = 0;
		/**
		 * Full-size urls of the group images, in element order, filled by initImageGroup.
		 */
		ArrayList<String> al_imgUrl = new ArrayList<String>();
		/**
		 * The pending Base64 image, shared by every instance through this static field. It is set
		 * by picture selection and cleared by Send, by the remove button and by each review
		 * reload.
		 */
		public static String uploadBuffer;

	}

	/**
	 * Turns the result of EnterTextActivity into a comment. Text, the static
	 * EnterTextActivity.uploadBuffer, and the finishBack flag decide what happens; resultCode is
	 * not checked.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		switch (requestCode) {
		case ENTER_REVIEW_NEWS:
			// data is read before the finishBack check, so this request code needs a non-null
			// result intent.
			String clickFormdocid = NewListAdapter.clickFormdocid;
			String addCommentContent = data.getStringExtra("result");
			String uploadBuffer = EnterTextActivity.uploadBuffer;
			String fileName = "images.jpeg";
			// A set finishBack means the user left the entry screen; the flag is reset and nothing
			// is sent, and the pending picture on EnterTextActivity is not cleared on this path.
			if (EnterTextActivity.finishBack) {
				EnterTextActivity.finishBack = false;
				break;
			}
			// With text: whitespace-only text becomes an empty comment, and the picture, if any,
			// decides between the plain and the upload call. With no text and no picture, nothing
			// is sent.
			if (addCommentContent != null) {
				if (addCommentContent.trim().length() == 0) {
					addCommentContent = "";
				}
				if (uploadBuffer == null) {
					placeholderFragment.getAddComment(addCommentContent);
				} else {
					placeholderFragment.getAddCommentUploadBuffer(
							addCommentContent, uploadBuffer, fileName);
				}
			} else if (uploadBuffer != null) {
				// Picture without text is sent with an empty comment body.
				addCommentContent = "";
				placeholderFragment.getAddCommentUploadBuffer(
						addCommentContent, uploadBuffer, fileName);
			}
			// Cleared after a send so the same picture is not attached to the next comment entered
			// on that screen.
			EnterTextActivity.uploadBuffer = null;
			break;
		default:
			break;
		}
	}

}
