/*
 * Builds the account screen: a ListView whose header shows the user's background image, avatar and
 * display name, whose rows open account, shop and content screens, and whose footer logs the user
 * out. onCreateView runs setup in a fixed order: session values and the Retrofit service first,
 * then the list view, the draft count, the list contents and the local broadcast receiver. Other
 * screens receive this fragment through static listener fields and call back into takeObject,
 * refreshDraftNumView or changBgIcon to update the header and rows. Logout clears local chat,
 * draft and contact tables, writes the logout parameters to a file, sends a logout request and
 * finishes the hosting activity.
 */
package com.jalridor.hmsh.setup;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.baidumap.MyBaiduLocation;
import com.j256.ormlite.dao.Dao;
import com.jalridor.hmsh.R;
import com.jalridor.hmsh.SessionManager;
import com.jalridor.hmsh.WPService;
import com.jalridor.hmsh.chatforum.db.ChatForumInfo;
import com.jalridor.hmsh.chatnew.db.ChatNewListInfo;
import com.jalridor.hmsh.chatnew.db.ContactListInfo;
import com.jalridor.hmsh.chatnew.db.DataBaseHelper;
import com.jalridor.hmsh.chatnew.db.FriendsListInfo;
import com.jalridor.hmsh.collect.util.DeleteManageDialog;
import com.jalridor.hmsh.common.AndroidMethod;
import com.jalridor.hmsh.common.CommonField;
import com.jalridor.hmsh.common.FileUtils;
import com.jalridor.hmsh.common.RoundImageView;
import com.jalridor.hmsh.common.WaitDialog;
import com.jalridor.hmsh.contact.next.ContactNew;
import com.jalridor.hmsh.contact.next.ContactNewDatabaseHelper;
import com.jalridor.hmsh.draft.DraftListActivity;
import com.jalridor.hmsh.favourite.FavouriteActivity;
import com.jalridor.hmsh.fragment.WeiYingGouFragment;
import com.jalridor.hmsh.history.NewsHistoryListActivity;
import com.jalridor.hmsh.inter_face.ClickViewListener;
import com.jalridor.hmsh.inter_face.TakeObject;
import com.jalridor.hmsh.issuenews.IssueNewsActivity;
import com.jalridor.hmsh.md5.LogoutResponse;
import com.jalridor.hmsh.md5.MD5Entity;
import com.jalridor.hmsh.model.GetUserAccountResult;
import com.jalridor.hmsh.ormlite.news.DatabaseHelperIssueInfo;
import com.jalridor.hmsh.ormlite.news.IssueInfo;
import com.jalridor.hmsh.personinfo.AccountSecurityActivity;
import com.jalridor.hmsh.personinfo.BasicInfoActivity;
import com.jalridor.hmsh.personinfo.ChangePwdActivity;
import com.jalridor.hmsh.personinfo.PersonInfoBasicAdapter;
import com.jalridor.hmsh.personinfo.PersonInfoGroupItem;
import com.jalridor.hmsh.personinfo.UserSetupActivity;
import com.jalridor.hmsh.personinfo.UserSetupPhotoActivity;
import com.jalridor.hmsh.systemnews.SystemNewsActivity;
import com.squareup.picasso.Picasso;
import com.zf.myzxing.CaptureActivity;

import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Implements three callbacks: ClickViewListener for list rows (onViewClick), View.OnClickListener
 * for header areas (onClick), and TakeObject for values sent back from editing screens
 * (takeObject).
 */
public class SetupFragment extends Fragment implements ClickViewListener,
		View.OnClickListener, TakeObject {

	private View rootView = null;

	/**
	 * Set from getActivity() in onCreateView and initRestService, so it is null until the view is
	 * created.
	 */
	private Activity activity = null;

	private SessionManager session = null;

	/**
	 * Static, so the login name, avatar URL and background URL read by initRestService are shared
	 * by every instance and keep their values after this fragment is destroyed.
	 */
	private static String loginName = null;//

	private static String headIcon = null;//

	private static String bgIcon = null;//

	private String id_user = null;

	private String sessionId = null;

	private String endpoint = null;

	private String id_frame = null;

	private String docID;

	private String headIcon_frame = null;//

	private String sessionId_fram = null;

	private WPService restService;

	private Intent intent;

	private View headerView;

	private View footerView;

	private PersonInfoBasicAdapter personInfoAdapter;

	// header
	private ImageView iv_bg;

	RoundImageView roundImage_headicon;

	TextView textView_name;

	/**
	 * Created in onCreateView; its progress dialog is shown and hidden around the synchronous part
	 * of setup only.
	 */
	private WaitDialog waitDialog = null;

	private ListView listView;

	public Context context;

	public SetupFragment() {
	}

	/**
	 * Stores the context only in the public field; the rest of the class works through
	 * getActivity().
	 */
	public SetupFragment(Context context) {
		this.context = context;
	}

	/**
	 * Reads all user values from the session in one pass and builds the REST service against the
	 * stored "Domain" endpoint. It must run before initView, which slices that endpoint, and
	 * before any request goes through restService.
	 */
	public void initRestService() {
		this.activity = this.getActivity();
		session = new SessionManager(this.activity.getApplicationContext());
		endpoint = session.getUserDetails().get("Domain");
		sessionId = session.getUserDetails().get("SessionId");
		id_user = session.getUserDetails().get("IdUser");
		loginName = session.getUserDetails().get("USERNAME");
		headIcon = session.getUserDetails().get("ICON");
		bgIcon = session.getUserDetails().get("bgIcon");

		isSetPassword = session.getUserDetails().get(
				"isSetPassWord");

		// LogLevel.FULL makes Retrofit log the headers and body of every request and response made
		// through restService.
		RestAdapter restAdapter = new RestAdapter.Builder()
				.setLogLevel(RestAdapter.LogLevel.FULL).setEndpoint(endpoint).build();
		restService = restAdapter.create(WPService.class);
	}

	// 创建带位置参数的实例
	public static Fragment instantiation(int position, Context context) {
		// The position is stored in the arguments Bundle under "position"; the context goes
		// through the constructor into the public context field.
		SetupFragment setupFrag = new SetupFragment(context);
		Bundle bundle = new Bundle();
		bundle.putInt("position", position);
		setupFrag.setArguments(bundle);
		return setupFrag;
	}

	/**
	 * Hides the root view with GONE whenever the menu is made invisible, as a FragmentPagerAdapter
	 * does for pages that are not current, and shows it again when made visible. Before
	 * onCreateView there is no view, and only the superclass call runs.
	 */
	@Override
	public void setMenuVisibility(final boolean visible) {
		super.setMenuVisibility(visible);
		if (this.getView() != null)
			this.getView().setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	/**
	 * The six static listener assignments below let those screens and the list adapter call back
	 * into this instance; creating a later instance overwrites them.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {

		// Forces software layer rendering for the whole view tree of this screen.
		rootView = inflater.inflate(R.layout.setup_fragment, container, false);
		rootView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);

		waitDialog = new WaitDialog(getActivity());

		// 向一些activity传送对象
		BasicInfoActivity.setupActivtyListener = this;
		UserSetupActivity.setupActivtyListener = this;
		UserSetupPhotoActivity.setupActivtyListener = this;
		PersonInfoBasicAdapter.setupFragmentListener = this;
		IssueNewsActivity.setupFragmentListener = this;
		DraftListActivity.setupFragmentListener = this;

		this.activity = getActivity();
		// initialize the rest service
		initRestService();
		// 采集位置信息
		MyBaiduLocation.getBaiduLocation(activity);

		// The wait dialog opens and closes inside this one method, so it covers only the
		// synchronous setup. getUserAccountProfileArray returns at once, and its callback runs
		// later.
		waitDialog.startProgressDialog(getString(R.string.loading_now));
		// initialize the view components
		initView();
		// Counts drafts into draftNum before setListView builds the adapter.
		queryListViewItem();
		// Needs initView to have run first, because makeHeader and makeFooter add their views to
		// the listView that initView looks up.
		setListView(null);
		getUserAccountProfileArray();
		// 注册广播
		broadcastManager = LocalBroadcastManager.getInstance(activity);
		// Registered here and removed in onDestroy.
		registBroadcast();
		waitDialog.stopProgressDialog();
		return rootView;
	}

	/**
	 * Set in initView only when the endpoint contains "/site/public"; otherwise they stay null.
	 */
	private String storeManageUrl, myOrderUrl, myVoucherUrl, myShop;

	/**
	 * Derives the shop URLs by cutting the endpoint at "/site/public" and appending fixed paths.
	 * Example: endpoint "H/site/public/api" gives base "H", so storeManageUrl is "H/estores/Store"
	 * and myShop is "H/estores/Mstore". It also sets up the title bar and looks up the ListView
	 * that setListView fills later.
	 */
	public void initView() {
		if (endpoint.contains("/site/public")) {
			String tUrl = endpoint.substring(0, endpoint.indexOf("/site/public"));
			storeManageUrl = tUrl + "/estores/Store";
			myOrderUrl = tUrl + "/estores/Home/Cart/Orderlist";
			myVoucherUrl = tUrl + "/estores/Voucher";
			myShop = tUrl + "/estores" + "/Mstore";
		}

		setTitleLayout();

		// 动态加载personinfolistview
		listView = (ListView) rootView.findViewById(R.id.listView_personinfo);
		listView.setDividerHeight(0);

	}

	private void setTitleLayout() {
		LinearLayout btnBack = (LinearLayout) rootView
				.findViewById(R.id.back_actionBar);
		btnBack.setVisibility(View.GONE);

		ImageView imageView_divide = (ImageView) rootView
				.findViewById(R.id.imageView_divide);
		imageView_divide.setVisibility(View.INVISIBLE);

		TextView textView_title = (TextView) rootView
				.findViewById(R.id.textView_title);
		textView_title.setText(getString(R.string.ME));

	}

	/**
	 * Unregisters before the superclass call. unRegistBroadcast catches any exception, for example
	 * when registration never happened.
	 */
	@Override
	public void onDestroy() {
		unRegistBroadcast();
		super.onDestroy();
	}

	public SessionManager getSession() {
		return session;
	}

	public void setSession(SessionManager session) {
		this.session = session;
	}

	/**
	 * Sends the profile request asynchronously with the current sessionId; neither callback
	 * updates any view.
	 */
	private void getUserAccountProfileArray() {
		System.out.println("发出Rest请求");

		restService.getUserAccountProfile(sessionId,
				new Callback<GetUserAccountResult>() {

					@Override
					public void failure(RetrofitError arg0) {
					}

					@Override
					public void success(GetUserAccountResult result, Response arg1) {
						if (result != null) {
							try {
								if (result.isSuccess) {

								}
							} catch (Exception e) {

							}
						}
					}
				});
	}

	// 查询草稿箱的数量
	private Dao<IssueInfo, Integer> stuDao;
	/**
	 * Holds the result of the last successful draft query. draftNum is its size and is public, so
	 * other code can read the count.
	 */
	List<IssueInfo> students;
	public int draftNum;

	/**
	 * Reads every IssueInfo row through the shared helper and sets draftNum to the row count. On
	 * SQLException the error is printed, draftNum keeps its previous value, and the previously
	 * loaded list is returned (null before the first success).
	 */
	public List<IssueInfo> queryListViewItem() {
		try {
			DatabaseHelperIssueInfo db = DatabaseHelperIssueInfo
					.getDatabaseHelper(activity);
			stuDao = db.getStudentDao();
			students = stuDao.queryForAll();
			draftNum = students.size();

		} catch (SQLException e) {
			e.printStackTrace();
		}
		return students;
	}

	/**
	 * Re-counts drafts and asks the adapter to redraw. Before setListView has created the adapter,
	 * only the count changes.
	 */
	public void refreshDraftNumView() {
		queryListViewItem();
		if (personInfoAdapter != null) {
			personInfoAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Sizes the header to the full screen width and one third of the screen height, and loads the
	 * background from a server image URL built from the session's "bgIcon" value. The URL is read
	 * fresh from the session each time, and the image always goes into the iv_bg field.
	 */
	private void setBgIconToView(ImageView imageView, String url) {
		int dWidth_dip = AndroidMethod.px2dip(activity,
				CommonField.deviceWidth);
		int dWidth = CommonField.deviceWidth;
		int dWidth_dip_half = dWidth_dip / 2;
		int dWidth_px_half = AndroidMethod.dip2px(activity,
				dWidth_dip_half);

		int dHeight_dip = AndroidMethod.px2dip(activity,
				CommonField.deviceHeight);
		int dHeight = CommonField.deviceHeight;
		int dHeight_dip_half = dHeight_dip / 2;
		int dHeight_px_half = AndroidMethod.dip2px(activity,
				dHeight_dip_half);
		// The third is taken in dip with integer division, then converted back to pixels; a height
		// of 640 dip gives 213 dip.
		int dHeight_dip_third = dHeight_dip / 3;
		int dHeight_px_third = AndroidMethod.dip2px(activity,
				dHeight_dip_third);
		try {
			String bg1 = session.getUserDetails().get("bgIcon");

			// Keeps the part before "&width=". Example: "...?sn=ABC&width=..." gives "...?sn=ABC".
			// If the value is null or lacks "&width=", this line throws (indexOf returns -1), and
			// the catch below applies the default background.
			String bg1_str = bg1.substring(0, bg1.indexOf("&width="));
			Log.e("bg1", bg1_str);
			String file_sn = null;
			if (bg1_str != null) {

				// The file key is everything after the first "sn=" or, failing that, after "id=";
				// in the example above file_sn is "ABC".
				if (bg1_str.contains("sn=")) {
					file_sn = bg1_str.substring(bg1_str.indexOf("sn=") + 3);
				} else if (bg1_str.contains("id=")) {
					file_sn = bg1_str.substring(bg1_str.indexOf("id=") + 3);
				}
			}

			// Keeps the endpoint up to "/site/". If the endpoint has no "/site/", this throws and
			// the catch block applies the fallback.
			String bg2 = endpoint;
			bg2 = bg2.substring(0, bg2.indexOf("/site/"));

			if (bg1_str.contains("sn=")) {
				bg2 = bg2 + "/estores/Store/public/img/sn/";
			} else if (bg1_str.contains("id=")) {
				bg2 = bg2 + "/estores/Store/public/img/id/";
			}

			// With base "H", key "ABC" in sn form, a screen 1080 px wide and a third-height of 640
			// px, the URL is "H/estores/Store/public/img/sn/ABC/width/1080/height/640/type/3".
			bg2 = bg2 + file_sn + "/width/" + dWidth + "/height/"
					+ dHeight_px_third + "/type/3";
			Log.e("bg2", bg2);

			if (bg2 != null && bg2.trim().length() > 0) {
				Picasso.with(activity).load(bg2).error(R.drawable.blurbg)
						.into(iv_bg);
			}

			// When neither key form matched, the URL holds the text "null". The view is then sized
			// and given the blurbg background directly, in addition to Picasso's own error image.
			if (file_sn==null) {
				iv_bg.getLayoutParams().width = dWidth;
				iv_bg.getLayoutParams().height = dHeight_px_third;
				iv_bg.setBackgroundResource(R.drawable.blurbg);
			}
			// ll_main is set by makeHeader, so this method works only once the header is inflated.
			ll_main.getLayoutParams().width = dWidth;
			ll_main.getLayoutParams().height = dHeight_px_third;

			if (personInfoAdapter != null) {
				personInfoAdapter.notifyDataSetChanged();
			}

		} catch (Exception e) {
			// Fallback for any failure above: size the view and show the bundled blurbg
			// background.
			iv_bg.getLayoutParams().width = dWidth;
			iv_bg.getLayoutParams().height = dHeight_px_third;
			iv_bg.setBackgroundResource(R.drawable.blurbg);
		}
	}

	/**
	 * Called after the background has been changed elsewhere. It re-reads "bgIcon", reloads the
	 * header image and resets oper to 0.
	 */
	public void changBgIcon() {
		try {

			bgIcon = session.getUserDetails().get("bgIcon");

			setBgIconToView(iv_bg, bgIcon);
			// 操作标为，0为其他，100为设置头像，200为设置大背景，
			oper = 0;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Shared static operation marker: 0 for none, USER_ICON_CHANGE (100) or USER_BGICON_CHANGE
	 * (200). onClick sets 200 before opening the background upload screen.
	 */
	public static int oper = 0;

	/**
	 * Inflates the header, fills in the background, avatar and name, wires its clickable areas to
	 * onClick and attaches it to listView. It needs the session and listView from the earlier
	 * setup steps.
	 */
	private void makeHeader() {
		View view = this.getActivity().getLayoutInflater()
				.inflate(R.layout.setup_main_header, null);
		ll_main = (LinearLayout) view.findViewById(R.id.ll_main);

		iv_bg = (ImageView) view.findViewById(R.id.iv_bg);
		try {
			setBgIconToView(iv_bg, bgIcon);

		} catch (Exception e) {
			e.printStackTrace();
		}

		roundImage_headicon = (RoundImageView) view
				.findViewById(R.id.roundImage_headicon);
		if (!TextUtils.isEmpty(headIcon))
			Picasso.with(activity).load(headIcon)
					.placeholder(R.drawable.contact_picture_placeholder)
					.error(R.drawable.contact_picture_placeholder)
					.into(roundImage_headicon);
		else
			roundImage_headicon.setImageResource(R.drawable.contact_picture_placeholder);

		textView_name = (TextView) view.findViewById(R.id.textView_name);
		textView_name.setText(loginName);
		// A non-blank "Publishedname" from the session replaces the login name set just above.
		String publishedname = session.getUserDetails().get(
				"Publishedname");
		if (publishedname != null && publishedname.trim().length() > 0) {
			textView_name.setText(publishedname);
		}

		LinearLayout linner_favorite = (LinearLayout) view
				.findViewById(R.id.linner_favorite);
		linner_favorite.setOnClickListener(this);

		ll_edit = (LinearLayout) view.findViewById(R.id.ll_edit);

		ll_userSetup = (LinearLayout) view.findViewById(R.id.ll_userSetup);
		ll_userSetup.setOnClickListener(this);

		ll_main.setOnClickListener(this);

		ll_orderNum = (LinearLayout) view.findViewById(R.id.ll_orderNum);
		ll_orderNum.setOnClickListener(this);

		// The header is attached before makeListItems sets the adapter, because setListView calls
		// makeHeader first.
		listView.addHeaderView(view);
	}

	private LinearLayout ll_main;

	private LinearLayout ll_edit;

	private LinearLayout ll_userSetup;

	private LinearLayout ll_orderNum;

	/**
	 * The footer holds only the logout button; a click goes through a confirmation dialog before
	 * any logout work starts.
	 */
	private void makeFooter() {
		View view = this.getActivity().getLayoutInflater()
				.inflate(R.layout.setup_main_footer, null);
		Button btn_loginout = (Button) view.findViewById(R.id.btn_loginout);

		final SetupFragment fragment = this;

		btn_loginout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				showLoginDialog(fragment);
			}
		});

		listView.addFooterView(view);
	}

	/**
	 * On confirm, cached files under "dong2/image/" are deleted and then doneExsitInterface runs.
	 * Cancelling does nothing.
	 */
	private void showLoginDialog(final SetupFragment fragment) {
		DeleteManageDialog dialog = new DeleteManageDialog(activity,
				getString(R.string.logout),
				getString(R.string.logout_confirm));
		dialog.setOnConfirmListener(new DeleteManageDialog.OnConfirmListener() {
			@Override
			public void confirm() {
				AndroidMethod.deleteFilesInDir("dong2/image/");
				doneExsitInterface(fragment);
			}
		});
		dialog.showDialog();
	}

	protected void doneExistInterface() {

	}

	/**
	 * Writes the logout parameters to "logout.txt" under "logout" via FileUtils. The file keeps
	 * them until the logout request's success callback calls this method with null.
	 */
	protected void writeLogoutStrToFile(SessionManager session) {
		String logoutUrlStr = "";
		if (session != null) {
			String mosdd = session.getUserDetails().get("Domain");
			String msession_id = session.getUserDetails().get(
					"SessionId");

			String muser_login_sn = session.getUserDetails().get(
					"userLoginSn");

			String mtimestamp = session.getUserDetails().get(
					"timestamp");

			// Format: "domain=D&session_id=S&user_login_sn=U&timestamp=T". A missing session value
			// appears as "null". With a null session an empty string is written, which clears the
			// file.
			logoutUrlStr = "domain=" + mosdd + "&session_id=" + msession_id
					+ "&user_login_sn=" + muser_login_sn + "&timestamp="
					+ mtimestamp;
		}
		// An IOException is only printed, and the logout flow continues without the file.
		try {
			FileUtils.writeToLocal("logout", "logout.txt", logoutUrlStr);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	// 退出后关闭服务
	public void sendStopServiceBroadcast() {
		// Action "com.stopservice" goes out as a system-wide broadcast through the activity, not
		// through the local manager used for the header receiver, so receivers in other components
		// can get it. Notifications are cleared first when the notification id list exists.
		Intent intent = new Intent();
		intent.setAction("com.stopservice");
		if (AndroidMethod.listNotificationId != null) {
			AndroidMethod.clearNotification(activity);
		}
		activity.sendBroadcast(intent);
	}

	public int logoutFlag = 0;

	private SimpleAdapter saImageItems;

	private GridView gridView;

	/**
	 * Fills gridView with the ten cells from initSimpleAdapter; gridView must be assigned before
	 * this is called.
	 */
	private void initGrid() {
		saImageItems = initSimpleAdapter();
		gridView.setAdapter(saImageItems);
		saImageItems.notifyDataSetChanged();

	}

	/**
	 * Maps each item's "name" value onto the tag_button view of the grid item layout, and also
	 * stores the adapter in saImageItems.
	 */
	private SimpleAdapter initSimpleAdapter() {
		ArrayList<HashMap<String, Object>> listitem = new ArrayList<HashMap<String, Object>>();
		pushtolist(listitem);
		saImageItems = new SimpleAdapter(this.getActivity(), listitem,
				R.layout.listview_personinfo_gridviewitem, new String[] { "name" },
				new int[] { R.id.tag_button });
		return saImageItems;
	}

	/**
	 * Adds ten maps named "name0" through "name9".
	 */
	private void pushtolist(ArrayList<HashMap<String, Object>> listitem) {
		for (int i = 0; i < 10; i++) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("name", "name" + i);
			listitem.add(map);
		}
	}

	/**
	 * Registers this fragment as the row click listener, so the adapter hands each row view to
	 * onViewClick.
	 */
	private void makeListItems(ArrayList<PersonInfoGroupItem> al) {
		personInfoAdapter = new PersonInfoBasicAdapter(activity, al);

		personInfoAdapter.setListItemOnclickListener(this);
		listView.setAdapter(personInfoAdapter);
		personInfoAdapter.notifyDataSetChanged();

	}

	/**
	 * Attaches the header and footer first, then builds every row group and hands them to
	 * makeListItems.
	 */
	private void setListView(GetUserAccountResult result) {

		makeHeader();
		makeFooter();

		ArrayList<PersonInfoGroupItem> al = new ArrayList<PersonInfoGroupItem>();
		al.clear();
		PersonInfoGroupItem pigi = new PersonInfoGroupItem();
		pigi.groupName = "";
		pigi.showGroupTitle = true;
		pigi.showBottomButton = false;
		// Four groups are built in display order: six shop rows and the drafts, four account rows,
		// the QR scanner, then feedback and about. Clicks are matched by text, not position, so
		// reordering rows needs no change in onViewClick.
		for (int j = 0; j < 7; j++) {
			PersonInfoGroupItem.Item item = new PersonInfoGroupItem.Item();
			item.itemName = "";
			item.icon = "";
			item.alSub.clear();

			if (j == 0) {
				item.itemName = getString(R.string.My_Favorites);
			} else if (j == 1) {
				item.itemName = getString(R.string.History);
			} else if (j == 2) {
				item.itemName = getString(R.string.My_orders);
			} else if (j == 3) {
				item.itemName = getString(R.string.My_Shop);
			} else if (j == 4) {
				item.itemName = getString(R.string.My_voucher);
			} else if (j == 5) {
				item.itemName = getString(R.string.My_Shopping_cart);
			} else if (j == 6) {
				item.itemName = getString(R.string.Drafts);
			}

			pigi.al.add(item);
		}
		al.add(pigi);

		pigi = new PersonInfoGroupItem();
		pigi.groupName = "";
		pigi.showGroupTitle = true;
		pigi.showBottomButton = false;
		for (int j = 0; j < 4; j++) {
			PersonInfoGroupItem.Item item = new PersonInfoGroupItem.Item();
			item.itemName = "";
			item.icon = "";
			item.alSub.clear();

			if (j == 0) {
				item.itemName = getString(R.string.Personal_data);
			} else if (j == 1) {
				item.itemName = getString(R.string.Change_Password);
			} else if (j == 2) {
				item.itemName = getString(R.string.Security_Account);
			} else if (j == 3) {
				item.itemName = getString(R.string.setup);
			}

			pigi.al.add(item);
		}
		al.add(pigi);

		pigi = new PersonInfoGroupItem();
		pigi.groupName = "";
		pigi.showGroupTitle = true;
		pigi.showBottomButton = false;
		for (int j = 0; j < 1; j++) {
			PersonInfoGroupItem.Item item = new PersonInfoGroupItem.Item();
			item.itemName = "";
			item.icon = "";
			item.alSub.clear();

			if (j == 0) {
				item.itemName = getString(R.string.QR_ocde);
			}

			pigi.al.add(item);
		}
		al.add(pigi);

		pigi = new PersonInfoGroupItem();
		pigi.groupName = "";
		pigi.showGroupTitle = true;
		pigi.showBottomButton = false;
		for (int j = 0; j < 2; j++) {
			PersonInfoGroupItem.Item item = new PersonInfoGroupItem.Item();
			item.itemName = "";
			item.icon = "";
			item.alSub.clear();

			if (j == 0) {
				item.itemName = getString(R.string.feedback);
			} else if (j == 1) {
				item.itemName = getString(R.string.about);
				// The About row gets a sub-line made of "V " followed by the string from
				// AndroidMethod.getVersion.
				String version = AndroidMethod.getVersion(activity);
				item.alSub.add("V " + version);
			}

			pigi.al.add(item);
		}
		al.add(pigi);

		makeListItems(al);

	}

	/**
	 * Flag values carried in the "flag" extra of the header broadcast and stored in oper; 100
	 * refreshes the avatar.
	 */
	public static final int USER_ICON_CHANGE = 100;

	public static final int USER_BGICON_CHANGE = 200;

	public static final int PUTFRIENDSREQUEST = 1;

	private static final int SCANNIN_GREQUEST_CODE = 1;

	private PopupWindow popuWindow1;

	private View contentView1;

	public static WeiYingGouFragment weiYingGouFragment;

	/**
	 * Called with a row view; it sets a click listener on that view, replacing any earlier one.
	 * The listener reads the row's tag as PersonInfoBasicAdapter.MyObject and compares its
	 * itemName with each label string. A row whose text matches none of them does nothing, and a
	 * tag of another type throws ClassCastException.
	 */
	@Override
	public void onViewClick(View view) {
		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				Object tag = v.getTag();
				PersonInfoBasicAdapter.MyObject myObject = (PersonInfoBasicAdapter.MyObject) tag;
				if (myObject.item.itemName
						.equals(getString(R.string.store_manage))) {
					if (storeManageUrl != null
							&& storeManageUrl.trim().length() > 0) {
						AndroidMethod.openWebView(activity, storeManageUrl);
					}

				}
				if (myObject.item.itemName
						.equals(getString(R.string.Personal_data))) {
					intent = new Intent();
					intent.setClass(activity, BasicInfoActivity.class);
					activity.startActivity(intent);

				}
				if (myObject.item.itemName
						.equals(getString(R.string.Security_Account))) {
					intent = new Intent();
					intent.setClass(activity, AccountSecurityActivity.class);
					activity.startActivity(intent);

				}
				if (myObject.item.itemName
						.equals(getString(R.string.History))) {
					intent = new Intent();
					intent.setClass(activity, NewsHistoryListActivity.class);
					activity.startActivity(intent);

				}
				if (myObject.item.itemName
						.equals(getString(R.string.My_orders))) {
					if (myOrderUrl != null && myOrderUrl.trim().length() > 0) {
						AndroidMethod.openWebView(activity, myOrderUrl);
					}
				}
				if (myObject.item.itemName
						.equals(getString(R.string.My_Favorites))) {
					intent = new Intent(getActivity(), FavouriteActivity.class);
					startActivity(intent);

				}
				if (myObject.item.itemName
						.equals(getString(R.string.Drafts))) {
					intent = new Intent(getActivity(), DraftListActivity.class);
					startActivity(intent);

				}
				if (myObject.item.itemName
						.equals(getString(R.string.QR_ocde))) {
					Intent intent = new Intent();
					startActivity(new Intent(activity,
							CaptureActivity.class));

				}
				if (myObject.item.itemName
						.equals(getString(R.string.about))) {
					Intent intent = new Intent();
					startActivity(new Intent(activity,
							AboutActivity.class));

				}
				if (myObject.item.itemName
						.equals(getString(R.string.My_voucher))) {
					AndroidMethod.openWebView(activity, myVoucherUrl);
				}
				if (myObject.item.itemName
						.equals(getString(R.string.My_Shop))) {
					AndroidMethod.openWebView(activity, myShop);
				}
				if (myObject.item.itemName.equals(getString(R.string.system_info))) {
					Intent intent = new Intent();
					startActivity(new Intent(activity, SystemNewsActivity.class));
				}
				// The cart row uses the static weiYingGouFragment set elsewhere. If it is still
				// null, the NullPointerException is caught and printed, and nothing opens.
				if (myObject.item.itemName
						.equals(getString(R.string.My_Shopping_cart))) {

					try {
						weiYingGouFragment.gotoCart();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				if (myObject.item.itemName.equals(getString(R.string.Change_Password))) {
					Intent intent = new Intent(activity, ChangePwdActivity.class);
					startActivity(intent);
				}

			}
		});

	}

	/**
	 * Handles taps on header areas by view id. Tapping ll_main opens the background upload screen
	 * with oper set to USER_BGICON_CHANGE. The avatar, name, user-setup and edit ids fall through
	 * to one branch that opens UserSetupActivity.
	 */
	@Override
	public void onClick(View v) {

		switch (v.getId()) {
			case R.id.ll_main: {
				oper = SetupFragment.USER_BGICON_CHANGE;

				Intent intent = new Intent(activity, UserSetupPhotoActivity.class);
				intent.putExtra("title", getString(R.string.upload_background));
				startActivity(intent);
				break;
			}

			case R.id.roundImage_headicon:

			case R.id.textView_name:
			case R.id.ll_userSetup:
			case R.id.ll_edit: {
				// 用户基本信息
				Intent intent = new Intent(activity, UserSetupActivity.class);
				startActivity(intent);
				break;
			}
			case R.id.linner_favorite: {
				Intent intent = new Intent(getActivity(),
						FavouriteActivity.class);
				startActivity(intent);
				break;
			}

			case R.id.ll_orderNum:
				// The order link opens only when initView could build a non-blank URL.
				if (myOrderUrl != null && myOrderUrl.trim().length() > 0) {
					AndroidMethod.openWebView(activity, myOrderUrl);
				}
				break;
		}
	}

	/**
	 * Receives edited values from UserSetupActivity and BasicInfoActivity. Both known types put
	 * object.toString() into the header name, so object must be non-null for them.
	 */
	@Override
	public void takeObject(int type, Object object) {
		switch (type) {
			case UserSetupActivity.ENTER_TEXT_PUBLISHEDNAME:
				String userName = object.toString();
				textView_name.setText(userName);

				break;
			case BasicInfoActivity.EDIT_USERNAME:
				String editedUserName = object.toString();
				textView_name.setText(editedUserName);

				break;
		}
		// Runs for every type, so personInfoAdapter must already exist. setListView creates
		// it during onCreateView.
		personInfoAdapter.notifyDataSetChanged();
	}

	LocalBroadcastManager broadcastManager;

	private String isSetPassword;

	// header broadcast receiver
	private BroadcastReceiver myReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Only action "com.setup.usersetup" with flag USER_ICON_CHANGE has an effect: it
			// re-reads "ICON" from the session, sets UserSetupActivity.inSd and reloads the avatar
			// with placeholders. A missing flag defaults to 0 and is ignored.
			String action = intent.getAction();
			// 100为usersetup的头像
			int flag = intent.getIntExtra("flag", 0);
			if (action.equals("com.setup.usersetup")) {
				switch (flag) {
					case SetupFragment.USER_ICON_CHANGE:// 更新头像

						headIcon = session.getUserDetails().get(
								"ICON");
						UserSetupActivity.inSd = true;
						Picasso.with(activity)
								.load(headIcon)
								.placeholder(R.drawable.contact_picture_placeholder)
								.error(R.drawable.contact_picture_placeholder)
								.into(roundImage_headicon);
						break;
				}
			}
		}
	};

	/**
	 * Any exception here is caught and dropped; the println runs only after a successful
	 * registration.
	 */
	private void registBroadcast() {
		try {
			IntentFilter myIntentFilter = new IntentFilter();
			myIntentFilter.addAction("com.setup.usersetup");// 广播通知用户信息修改，设置头像

			broadcastManager.registerReceiver(myReceiver, myIntentFilter);

			System.out.println("第2步 注册广播");
		} catch (Exception e) {

		}
	}

	private void unRegistBroadcast() {
		try {
			System.out.println("unregistBroadcast");
			broadcastManager.unregisterReceiver(myReceiver);
		} catch (Exception e) {

		}
	}

	/**
	 * For SCANNIN_GREQUEST_CODE (1) with RESULT_OK, the "result" string from the returned extras
	 * is passed to AndroidMethod.openWebView. Any other code or result is ignored.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {
			case SCANNIN_GREQUEST_CODE:
				this.getActivity();
				if (resultCode == Activity.RESULT_OK) {
					Bundle bundle = data.getExtras();
					String result = bundle.getString("result");
					AndroidMethod.openWebView(activity, result);
				}
				break;

			default:
				break;
		}
	}

	/**
	 * Runs only when the session reports a logged-in user. It deletes every row from six local
	 * tables, sets logoutFlag, clears cookies and the password flag, stops services and broadcasts
	 * logout. It then fills an MD5Entity through AndroidMethod.doneMd5, saves the parameters to
	 * file, sends the logout request and finishes the activity without waiting for the reply.
	 */
	private void doneExsitInterface(final SetupFragment fragment) {
		SessionManager session = fragment.getSession();
		if (session.isUserLoggedIn()) {

			// 删除未读会话列表
			try {
				// Tables are cleared in order. An exception at any step skips the rest of this try
				// block, including the cookie, service and broadcast steps, but the request below
				// is still sent.
				Dao<ChatNewListInfo, Integer> chatnewdao = DataBaseHelper
						.getDatabaseHelper(getActivity()).getStudentDao();
				List<ChatNewListInfo> list = chatnewdao.queryForAll();
				// Each table is deleted only when its query returned rows.
				if (list != null && list.size() > 0) {
					chatnewdao.delete(list);
				}

				//删除论坛未读聊天列表
				Dao<ChatForumInfo, Integer> chatForumInfoDao = com.jalridor.hmsh.chatforum.db.DataBaseHelper
						.getDatabaseHelper(getActivity()).getStudentDao();
				List<ChatForumInfo> list2 = chatForumInfoDao.queryForAll();
				if (list2 != null && list2.size() > 0) {
					chatForumInfoDao.delete(list2);
				}

				// 删除发布信息草稿箱
				Dao<IssueInfo, Integer> issueInfoDao = DatabaseHelperIssueInfo
						.getDatabaseHelper(getActivity()).getStudentDao();
				List<IssueInfo> list3 = issueInfoDao.queryForAll();
				if (list3 != null && list3.size() > 0) {
					issueInfoDao.delete(list3);
				}

				// 删除个人用户个人信息缓存
				Dao<ContactNew, Integer> contactNewdao = ContactNewDatabaseHelper
						.getDatabaseHelper(getActivity()).getStudentDao();
				List<ContactNew> list4 = contactNewdao.queryForAll();
				if (list4 != null && list4.size() > 0) {
					contactNewdao.delete(list4);
				}

				// 删除公司和社团信息缓存
				Dao<ContactListInfo, Integer> contactListInfodao = DataBaseHelper
						.getDatabaseHelper(getActivity()).getStudentDao1();
				List<ContactListInfo> list5 = contactListInfodao.queryForAll();
				if (list5 != null && list5.size() > 0) {
					contactListInfodao.delete(list5);
				}

				// 删除好友列表缓存
				Dao<FriendsListInfo, Integer> friendsInfoDao = DataBaseHelper
						.getDatabaseHelper(getActivity()).getStudentDao2();
				List<FriendsListInfo> list6 = friendsInfoDao.queryForAll();
				if (list6 != null && list6.size() > 0) {
					friendsInfoDao.delete(list6);
				}

				fragment.logoutFlag = 1;

				AndroidMethod.clearCookies(activity, 0);
				session.setIsSetPasswordToSession(false);
				sendStopServiceBroadcast();
				AndroidMethod.logoutByCast(getActivity());

			} catch (Exception e) {
				String msg = e.getMessage();
			}

			// Built after the local cleanup, whether or not that cleanup threw.
			MD5Entity request = new MD5Entity();
			AndroidMethod.doneMd5(session, request);
			// Written before the request, so the file holds the parameters until the success
			// callback clears it.
			writeLogoutStrToFile(session);
			final SetupFragment fragment1 = this;
			restService.logout(sessionId, request, new Callback<LogoutResponse>() {

				@Override
				public void failure(RetrofitError arg0) {

				}

				@Override
				public void success(LogoutResponse arg0, Response arg1) {
					// On success, the logout file is emptied and BasicInfoActivity's stored
					// geolocation ids are reset; on failure, the file keeps its contents.
					fragment1.writeLogoutStrToFile(null);
					BasicInfoActivity.geoloc_id = null;
					BasicInfoActivity.geoloc_uuid = null;
				}

			});
			// Runs right after the request is enqueued, so the activity closes before the server
			// answers; the callbacks still hold fragment1.
			getActivity().finish();
		}
	}

	/**
	 * Shows a centred dialog with no title and a text field. The left button shows the entered
	 * text as a toast and opens ChangePwdActivity while leaving the dialog open; the right button
	 * dismisses it.
	 */
	private void showDialog() {
		final Dialog dialog = new Dialog(activity);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

		View view = View.inflate(activity, R.layout.input_dialog, null);

		final EditText et = (EditText) view.findViewById(R.id.et);
		TextView title = (TextView) view.findViewById(R.id.title);
		title.setText("");
		Button bt_left = (Button) view.findViewById(R.id.settingConfirmRelogin);
		bt_left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String string = et.getText().toString();
				Toast.makeText(activity, string, Toast.LENGTH_SHORT).show();
				Intent intent = new Intent(activity, ChangePwdActivity.class);
				startActivity(intent);

			}

		});
		Button bt_right = (Button) view.findViewById(R.id.settingCancelRelogin);
		bt_right.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				dialog.dismiss();
			}

		});

		Window window = dialog.getWindow();
		window.setGravity(Gravity.CENTER);
		window.setWindowAnimations(R.style.delete_img_dialog_animation);

		ViewGroup.LayoutParams pa = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		dialog.addContentView(view, pa);

		dialog.show();
	}

}
