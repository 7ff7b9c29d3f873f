/*
 * Hosts a news-posting screen. The activity resets compose state that it shares with other screens
 * through static fields, builds the REST client from the session and adds a PlaceholderFragment
 * that owns the form. The fragment gathers text, who-can-see, remind targets, a position and up to
 * six draggable pictures; each is picked on another screen and comes back through
 * onActivityResult. Sending is a chain in which each success callback starts the next step:
 * document, collection, SD copies, one-by-one picture upload, save, confirm, submit, notify and
 * the success screen. Leaving with unsent content opens a save menu, and the fragment can store
 * the form as a draft.
 */
package com.jalridor.hmsh.issuenews;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBarActivity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.j256.ormlite.dao.Dao;
import com.mobeta.android.dslv.DragSortCursorAdapter;
import com.mobeta.android.dslv.DragSortListView;
import com.mobeta.android.dslv.SimpleDragSortCursorAdapter;
import com.jalridor.hmsh.R;
import com.jalridor.hmsh.SessionManager;
import com.jalridor.hmsh.WPService;
import com.jalridor.hmsh.common.AndroidMethod;
import com.jalridor.hmsh.common.Base64Coder;
import com.jalridor.hmsh.common.CalendarUtil;
import com.jalridor.hmsh.common.CommonField;
import com.jalridor.hmsh.common.WaitDialog;
import com.jalridor.hmsh.draft.DraftListActivity;
import com.jalridor.hmsh.inter_face.DoneListener;
import com.jalridor.hmsh.model.AddCollectionResult;
import com.jalridor.hmsh.model.AddDocRequest;
import com.jalridor.hmsh.model.AddDocResult;
import com.jalridor.hmsh.model.ConfirmTaskResult;
import com.jalridor.hmsh.model.GaodePositionListItem;
import com.jalridor.hmsh.model.GetTaskRequest;
import com.jalridor.hmsh.model.GetTaskResult;
import com.jalridor.hmsh.model.NotifyNewsFeedToUsersRequest;
import com.jalridor.hmsh.model.NotifyNewsFeedToUsersResult;
import com.jalridor.hmsh.model.SaveTaskRequest;
import com.jalridor.hmsh.model.SaveTaskResult;
import com.jalridor.hmsh.model.SubmitTaskRequest;
import com.jalridor.hmsh.ormlite.news.DatabaseHelperIssueInfo;
import com.jalridor.hmsh.ormlite.news.IssueInfo;
import com.jalridor.hmsh.rest.CommentRequest;
import com.jalridor.hmsh.rest.CommentResponse;
import com.jalridor.hmsh.setup.SetupFragment;
import com.squareup.picasso.Picasso;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class IssueNewsActivity extends ActionBarActivity 
{
	final static String TAG = IssueNewsActivity.class.getSimpleName();

	// 发表新闻actionbar
	private ImageView actionbar_imageView_message, actionbar_imageView_search, actionbar_imageView_divide;
	private WPService restService;// rest服务接口
	static Boolean sendSuccess = false;
	public static DoneListener listenerFragment;
	private SessionManager session;
	/**
	 * addNewRec adds whatever path this holds, so it must be set before a capture result or a new
	 * intent arrives.
	 */
	public static String path = "";// 照片的本地路径
	/**
	 * Static so that the static addNewRec, showSaveMenu and other screens can reach the current
	 * form; each onCreate replaces it.
	 */
	public static PlaceholderFragment placeholderFragment;
	private static final int TAKE_PICTURE = 0x000000;
	static int listImagesIndex = 0;// 将多个本地图片保存成SD图片，index记录，
	public static MatrixCursor cursor;
	/**
	 * Overwritten with the fragment's adapter after each rebuild of the picture list.
	 */
	public static DragSortCursorAdapter adapter;
	public static IssueNewsActivity issueNewsActivity;
	public static DraftListActivity draftListListener;// 草稿箱传过来的DraftListActivity对象
	/**
	 * Read only when the launch extra "from" is DraftListActivity; saving then updates this
	 * record, and a successful send deletes it.
	 */
	public static IssueInfo draftIssueInfo;// 从草稿箱传过来的IssueInfo对象
	private LinearLayout back_actionBar;
	private String endpoint, sessionId, loginName, headIcon, id_user;
	public static SetupFragment setupFragmentListener;
	// 输入文本返回值0x00000A

	public static final int ENTER_TEXT = 0x00000A;
	// 谁可以看的返回值0x00000B
	public static final int SELECT_WHOLOOK = 0x00000B;
	// 提醒的返回值0x00000C
	public static final int SELECT_REMIND = 0x00000C;
	// 地址0x00000D
	public static final int SELECT_POSITION = 0x00000D;
	/**
	 * onCreate resets an existing list to one placeholder entry with id "default"; a SELECT_REMIND
	 * result replaces it with the checked list.
	 */
	public static ArrayList<RemindGroupActivity.CheckedImg> al_checkedImg;
	public static int canSelectNum =0;
	/**
	 * Clears the static state left by a previous compose (remind selections, chosen ids, Bimp
	 * picture lists, send flag, selected position) before the layout and fragment are built, so
	 * the new form starts empty. Session values are read once here and handed to the fragment, and
	 * the REST adapter logs at FULL level against the session's Domain endpoint.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		issueNewsActivity = this;		
		// Only an existing list is reset; a null list stays null until a remind result creates it.
		if (al_checkedImg != null) 
		{
			al_checkedImg.clear();
			RemindGroupActivity.CheckedImg temp = new RemindGroupActivity.CheckedImg();
			temp.id = "default";
			temp.name = "default";
			temp.touxiang = "none";
			al_checkedImg.add(temp);
		}
		if (IssueNewsGridViewAdapter.ids1 != null)
			IssueNewsGridViewAdapter.ids1.clear();
		Bimp.reSet();
		sendSuccess = false;
		DianpingPositionListActivity.selectedPostion = null;
		
		setContentView(R.layout.activity_issuenews);
		session = new SessionManager(getApplicationContext());
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setCustomView(R.layout.actionbar_common2);
		TextView title = (TextView) actionBar.getCustomView().findViewById(R.id.textView_title);
		title.setText(getString(R.string.Post_News));

		// 返回actionbar
		back_actionBar = (LinearLayout) actionBar.getCustomView().findViewById(R.id.back_actionBar);
		// The custom back area in the action bar behaves like the back key.
		back_actionBar.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				switch (v.getId()) 
				{
				case R.id.back_actionBar:
					showSaveMenu();
					break;
				}
			}
		});

		endpoint = session.getUserDetails().get("Domain");// 域名
		sessionId = session.getUserDetails().get("SessionId");// sessionId
		loginName = session.getUserDetails().get("USERNAME");// 用户名
		headIcon = session.getUserDetails().get("ICON");// 头像
		id_user = session.getUserDetails().get("IdUser");// 用户ID
		RestAdapter restAdapter = new RestAdapter.Builder().setLogLevel(RestAdapter.LogLevel.FULL).setEndpoint(endpoint).build();
		restService = restAdapter.create(WPService.class);// 创建restfull服务接口
		newPlaceholderFragment();
	}

	/**
	 * The fragment gets the session, REST service and user values through its constructor, and
	 * that constructor also registers it with the picture and menu screens.
	 */
	private void newPlaceholderFragment()
	{
		// 发表新闻Fragment
		placeholderFragment = new PlaceholderFragment(session, restService, sessionId, headIcon, id_user);
		getFragmentManager().beginTransaction().add(R.id.container, placeholderFragment).commit();
	}

	// 清除已选的提醒人
	@Override
	protected void onDestroy() {
		// Remind ids live in a static list, so they are cleared when the screen goes away as well
		// as in onCreate.
		if (IssueNewsGridViewAdapter.ids1 != null) {
			IssueNewsGridViewAdapter.ids1.clear();
		}
		super.onDestroy();
	}

	/**
	 * 点击返回，保存信息到草稿箱中
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
		// Only the back key is consumed here; other keys reach the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			showSaveMenu();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 是否显示保存菜单
	 */
	public void showSaveMenu() 
	{
		// Content means non-empty text, converted pictures in listImages, or any picture row in
		// hmDragImage. With content and no successful send, the draft menu opens and this screen
		// stays; after a successful send the method does nothing. Without content, or if reading
		// the form throws (for example before the fragment's views exist), the activity finishes.
		try
		{
			if ((!placeholderFragment.btn_enterText.getText().equals("") 
					&& placeholderFragment.btn_enterText.getText() != null) 
					|| (placeholderFragment.listImages != null && placeholderFragment.listImages.size() != 0)
					|| !placeholderFragment.hmDragImage.isEmpty())
			{
				if (!sendSuccess) 
				{
					Intent intent = new Intent();
					intent.setClass(this, IssueNewListMenuActivity.class);
					startActivity(intent);
				}
			} 
			else
			{
				finish();
			}
		}
		catch(Exception e)
		{
			finish();
		}
		
	}

	/**
	 * Only camera results under TAKE_PICTURE are handled here; the fragment starts its own screens
	 * and handles their request codes.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		// 获取图片
		switch (requestCode) 
		{
		case TAKE_PICTURE:
			addNewRec(resultCode);
			break;
		default:
			break;
		}
	}

	// 添加新的记录
	public static void addNewRec(int resultCode) {
		// At most six pictures are accepted. A cancelled capture adds nothing.
		if (Bimp.drr.size() < 6 && resultCode == RESULT_OK) {
			// Bimp.drr holds the count for the six-picture limit, while the fragment rebuilds its
			// drag list to show the new row.
			Bimp.drr.add(path);
			placeholderFragment.addRowToCursorAtPhoto(path);// path是图片的路径
		}
	}

	/**
	 * Placeholder fragment containing a simple view.
	 */
	public static class PlaceholderFragment extends Fragment 
	{

		private View rootView;

		SessionManager session;
		public static final int INITDATAOVER = 0x01;

		private ImageView iv_addImg;
		private TextView textView_publishLevel;// 谁可以看
		private TextView textView_remindNum;//提醒人数
		private TextView textView_position;// 定位地址
		Button btn_enterText;
		private Button btn_send;
		private LinearLayout ll_whoLook, ll_remind, ll_position;
		private Button button_remind;
		/**
		 * whoLookString is the shown label and whoLookValue the code sent as UserIntField1; result
		 * handling and draft loading keep them paired as Public 5, Private 2 and somebody_see 4,
		 * with 5 as the default.
		 */
		String whoLookString = "公开";
		private String whoLookValue = "5";// 发送时的参数
		String positionString = "";
		/**
		 * Rebuilt from scratch on every picture change; the previous cursor is closed first.
		 */
		private MatrixCursor cursor;
		private DatabaseHelperIssueInfo helper;
		public Context context;
		private DragSortListView dslv;
		SimpleDragSortCursorAdapter adapter;
		private WPService restService_fram;
		private String sessionId_fram, headIcon_frame, id_frame;
		private ListView listView;
		IssueInfo issueInfo;
		Dao<IssueInfo, Integer> issueInfoDao;
		/**
		 * Row order taken from the adapter, as cursor positions in the order the list shows them
		 * after drags.
		 */
		private ArrayList<Integer> alCursorId;
		private View mLoginFormView, mLoginStatusView;
		Activity activity;
		private View headerView, footerView;
		String from;
		String docId;// 文档ID
		String collect_id;
		int imageUploadSuccessNum = 0;
		/**
		 * Starts null; each successful saveTask stores the token it returns, and the next
		 * getDocSaveV2 sends it back.
		 */
		String actiontoken;// 发送草稿或提交新闻的Token
		WaitDialog waitDialog;
		/**
		 * Remind target ids. The send button sets a single "default" entry when none are chosen,
		 * and a remind result sets the checked ids.
		 */
		String[] sz_id;
		/**
		 * Next row position while the cursor is rebuilt; reset to 0 at each rebuild.
		 */
		private int recId = 0;
		/**
		 * addImgPathToList reads paths from this map in the order the adapter gives, and the send
		 * button treats an empty map as having no pictures.
		 */
		private HashMap<Integer, String> hmDragImage = new HashMap<Integer, String>();// 记录所有拖动图标
		private String to, docID;// 用户
		/**
		 * Null until addImgPathToList runs, and set back to null when any conversion fails;
		 * getAddCollection uses that null to stop the send.
		 */
		ArrayList<String> listImages;// 多张图片的SD卡路径

		/**
		 * Leaves the session, REST service and user ids null; only the five-argument constructor
		 * sets them, and sending dereferences the REST service.
		 */
		public PlaceholderFragment() 
		{

		}

		public PlaceholderFragment(Context context) {
			this.context = context;
		}

		/**
		 * Registers this fragment in static fields of the picture-grid, menu and group-photo
		 * screens so they can call back into it, and stores the session, REST service and user
		 * values used by saving and sending.
		 */
		public PlaceholderFragment(SessionManager session, WPService restService_fram, String sessionId_fram, String headIcon, String id_user)
		{
			ImageGridActivity.placeholderFragment = this;
			IssueNewListMenuActivity.placeholderFragment = this;
			IssueNewsGroupPhotoActivity.placeholderFragment = this;
			this.sessionId_fram = sessionId_fram;
			this.restService_fram = restService_fram;
			this.headIcon_frame = headIcon;
			this.id_frame = id_user;
			this.session = session;				
		}

		@Override
		public void onDestroy() {
			super.onDestroy();
		}

		/**
		 * Depends on onCreateView having run, since activity is assigned there.
		 */
		public void finishSelf() {
			activity.finish();
		}

		// 创建Fragment视图
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
		{
			// The form's views come from a header inflated by makeHeader, so init and any draft
			// loading run during this call. The DAO is fetched here and stays null if the helper
			// throws; the draft save and draft delete then fail inside their own catch blocks.
			ShareSDK.initSDK(getActivity());// 启动第三方分享
			// 绑定布局文件到该Fragment
			rootView = inflater.inflate(R.layout.fragment_issue_news, container, false);
			activity = getActivity();
			waitDialog = new WaitDialog(activity);
			from = activity.getIntent().getStringExtra("from");
			helper = DatabaseHelperIssueInfo.getDatabaseHelper(activity);
			try {
				issueInfoDao = helper.getStudentDao();
			} catch (SQLException e) {
				e.printStackTrace();
			}
			mLoginFormView = rootView.findViewById(R.id.linner_contactlist);
			mLoginStatusView = rootView.findViewById(R.id.progress_bar);
			listView = (ListView) rootView.findViewById(R.id.lv_listView);// 找到listview
			listView.setDividerHeight(0);// 去掉分割线
			makeHeader();
			return rootView;
		}

		// 当照片选取器页面返回到本页面时，刷新当前页面的缩略图列表。
		public void addRowToCursorAtPhoto(String imgPath) {
			// Rebuilds the list, keeping the current dragged order and appending imgPath last.
			// Example: path a at 0 and b at 1, dragged so the list shows b then a;
			// getCursorPositions gives [1, 0], the loop maps 0 to b and 1 to a, and then c is put
			// at 2, giving b, a, c. With no adapter yet, the new path simply gets key 0.
			alCursorId = null;
			if (adapter != null) {
				alCursorId = adapter.getCursorPositions();
			}
			recId = 0;
			String[] cols = new String[] { "name" };// 这里写id绑定布局文件中的文本控件，不然拖动第二次时文本变为空
			int[] ids = new int[] { R.id.text };
			// 声明一个记录集出来
			if (cursor != null) {
				cursor.close();
			}
			cursor = new MatrixCursor(new String[] { "_id", "name" });
			// The adapter starts with no cursor and receives the filled one through changeCursor
			// below.
			adapter = new MAdapter(activity, R.layout.issuenews_image_drag_item, null, cols, ids, 0);
			IssueNewsActivity.adapter = adapter;
			dslv.setAdapter(adapter);
			if (alCursorId != null && alCursorId.size() > 0) {
				HashMap<Integer, String> hmNewOrder = new HashMap<Integer, String>();
				for (Integer item : alCursorId) {
					// hmDragImage is keyed by cursor position. Rows whose position has no stored
					// path are dropped. Kept paths are re-keyed by their new row position.
					if (hmDragImage.containsKey(item)) {
						hmNewOrder.put(recId, hmDragImage.get(item));
						cursor.newRow().add(++recId).add(hmDragImage.get(item));
					}
				}
				hmDragImage = hmNewOrder;
			}
			
			if (alCursorId != null && alCursorId.size() > 0) {
				hmDragImage.put(recId, imgPath);
			} else {
				hmDragImage.put(recId, imgPath);
			}
			// After the loop recId equals the number of kept rows, so the new path's key is the
			// next free position.
			cursor.newRow().add(recId).add(imgPath);
			adapter.changeCursor(cursor);
			IssueNewsActivity.adapter = adapter;
			adapter.notifyDataSetChanged();
		}
		
		// 在第一次加载时。
		public void addRowToCursorAtLocal(List<String> drr) {
			// The same rebuild as addRowToCursorAtPhoto, but it appends every path in drr in
			// order. On a draft's first load the adapter is still null, so the rows are just drr's
			// paths at keys 0, 1, 2 and so on.
			ArrayList<Integer> alCursorId = null;
			if (adapter != null) {
				alCursorId = adapter.getCursorPositions();
			}
			recId = 0;
			String[] cols = new String[] { "name" };// 这里写id绑定布局文件中的文本控件，不然拖动第二次时文本变为空
			int[] ids = new int[] { R.id.text };
			// 声明一个记录集出来
			if (cursor != null) {
				cursor.close();
			}
			cursor = new MatrixCursor(new String[] { "_id", "name" });
			adapter = new MAdapter(activity, R.layout.issuenews_image_drag_item, null, cols, ids, 0);
			IssueNewsActivity.adapter = adapter;
			dslv.setAdapter(adapter);
			if (alCursorId != null && alCursorId.size() > 0) {
				HashMap<Integer, String> hmNewOrder = new HashMap<Integer, String>();
				for (Integer item : alCursorId) {
					if (hmDragImage.containsKey(item)) {
						hmNewOrder.put(recId, hmDragImage.get(item));
						cursor.newRow().add(++recId).add(hmDragImage.get(item));
					}
				}
				hmDragImage = hmNewOrder;
			}
			for (String imgPath : drr) {
				if (alCursorId != null && alCursorId.size() > 0) {
					hmDragImage.put(recId, imgPath);
				} else {
					hmDragImage.put(recId, imgPath);
				}
				cursor.newRow().add(recId).add(imgPath);
				recId++;
			}

			adapter.changeCursor(cursor);
			IssueNewsActivity.adapter = adapter;
			adapter.notifyDataSetChanged();
		}
		
		//初始化控件及背景图片和字符串
		public void init(View tempView)
		{
			// Binds the header's controls. Each choice screen is started from the fragment, so its
			// result returns to the fragment's onActivityResult under ENTER_TEXT, SELECT_WHOLOOK,
			// SELECT_REMIND or SELECT_POSITION.
			textView_publishLevel = (TextView) tempView.findViewById(R.id.textView_publishLevel);
			dslv = (DragSortListView) tempView.findViewById(android.R.id.list);
			iv_addImg = (ImageView) tempView.findViewById(R.id.iv_addImg);// 添加图片按钮
			iv_addImg.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// ll_remind serves only as the popup's anchor view; init assigns it further
					// down, before any click can arrive.
					new PopupWindows(activity, ll_remind);
				}
			});
			dslv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// A tap only invalidates the list so its rows are redrawn.
					adapter.notifyDataSetInvalidated();
				}
			});
			btn_send = (Button) tempView.findViewById(R.id.button_send);// 发送按钮
			btn_send.setOnClickListener(new View.OnClickListener()
			{
					// Text that is blank after trimming, with no picture row, is refused with a
					// toast; text alone or pictures alone are enough to start sending.
					public void onClick(View v)
					{
						// 检测内容是否为空
						if (btn_enterText.getText().toString().trim().length() == 0 && hmDragImage.isEmpty()) 
						{
							Toast.makeText(getActivity(), getString(R.string.input_content), Toast.LENGTH_SHORT).show();
							return;
						} 
						else 
						{
							waitDialog.show();
							// With no remind targets chosen, a single "default" id is sent;
							// otherwise the shared ids1 list becomes the array.
							if (IssueNewsGridViewAdapter.ids1 == null || IssueNewsGridViewAdapter.ids1.size() == 0) 
							{
								sz_id = new String[1];
								sz_id[0] = "default";
							} 
							else 
							{
								sz_id = IssueNewsGridViewAdapter.ids1.toArray(new String[IssueNewsGridViewAdapter.ids1.size()]);

							}
							// 发送请求
							getAddDoc1();
						}
					}
				});
			btn_enterText = (Button) tempView.findViewById(R.id.btn_enterText); //活动文字输入框
			btn_enterText.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v) 
				{
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					// The current text is passed so the input screen opens with it, and the edited
					// text returns under ENTER_TEXT.
					bundle.putString("text", btn_enterText.getText().toString());
					bundle.putString("from", "IssueNewsActivity");
					intent.setClass(getActivity(), IssueNewEnterTextActivity.class);
					intent.putExtras(bundle);
					startActivityForResult(intent, ENTER_TEXT);
				}
			});
			ll_whoLook = (LinearLayout) tempView.findViewById(R.id.ll_whoLook);// 谁可以看的选择按钮
			ll_whoLook.setOnClickListener(new View.OnClickListener() 
			{
				@Override
				public void onClick(View arg0) 
				{
					Intent intent = new Intent();
					Bundle bundle = new Bundle();
					bundle.putString("text", whoLookString);
					intent.setClass(getActivity(), WhoLookActivity.class);
					intent.putExtras(bundle);
					startActivityForResult(intent, SELECT_WHOLOOK);
				}
			});
			ll_remind = (LinearLayout) tempView.findViewById(R.id.ll_remind);// 快速提醒按钮
			ll_remind.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View arg0) 
				{
					Intent intent2 = new Intent();
					intent2.setClass(getActivity(), RemindGroupActivity.class);
					startActivityForResult(intent2, SELECT_REMIND);
				}
			});
			textView_remindNum = (TextView) tempView.findViewById(R.id.textView_remindNum);
			ll_position = (LinearLayout) tempView.findViewById(R.id.ll_position);
			ll_position.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View v) 
				{
					Intent intent3 = new Intent();
					intent3.setClass(getActivity(), DianpingPositionListActivity.class);
					startActivityForResult(intent3, SELECT_POSITION);
				}
			});

			textView_position = (TextView) tempView.findViewById(R.id.textView_position);
			// Draft values are loaded only when the activity was launched from the draft list and
			// a draft object is set.
			if (from != null && from.equals("DraftListActivity") && IssueNewsActivity.draftIssueInfo != null)
			{
				setDraftIssueInfoToView();
			}
		}

		/**
		 * 将草稿箱中的信息传递到视图中
		 */
		public void setDraftIssueInfoToView()
		{
			// Maps the stored who-can-see code back to its label; an unknown code shows the Public
			// label but is kept unchanged as whoLookValue.
			btn_enterText.setText(IssueNewsActivity.draftIssueInfo.getEnterText());
			String strWhoLook = IssueNewsActivity.draftIssueInfo.getWhoLookValue();
			String strWhoLookText = getString(R.string.Public);
			if (strWhoLook.equals("5"))
			{
				strWhoLookText = getString(R.string.Public);
			}
			if (strWhoLook.equals("2"))
			{
				strWhoLookText = getString(R.string.Private);
			}
			if (strWhoLook.equals("4"))
			{
				strWhoLookText = getString(R.string.somebody_see);
			}
			whoLookValue = strWhoLook;
			textView_publishLevel.setText(strWhoLookText);
			// Remind targets are not restored from the draft, so the label reads not set and sz_id
			// stays as it was.
			textView_remindNum.setText(getString(R.string.not_set));
			String strPostion = IssueNewsActivity.draftIssueInfo.getPostionText();
			if (strPostion == null || strPostion.trim().length() == 0)
			{
				strPostion = getString(R.string.no_location);
			}
			textView_position.setText(strPostion);
			// Pictures are stored as one comma-joined string: "x.jpg,y.jpg" becomes two entries, a
			// single path one entry, and a blank string none. Bimp.drr is refilled and the drag
			// list is rebuilt from it.
			Bimp.drr.clear();
			String strPicPath = IssueNewsActivity.draftIssueInfo.getPicsPath();
			if (strPicPath != null)
			{
				if (strPicPath.contains(","))
				{
					String[] szPath = strPicPath.split(",");
					for (String picPath : szPath)
					{
						Bimp.drr.add(picPath);
					}
				} 
				else if (strPicPath.trim().length() > 0)
				{
					Bimp.drr.add(strPicPath);
				}
				addRowToCursorAtLocal(Bimp.drr);
			}
		}

		/**
		 * 将图片的本机路径转换为SD卡路径
		 */
		public void addImgPathToList() 
		{
			// Walks the rows in displayed order, loads each path's image, rotates it by the degree
			// readPictureDegree reports, writes the result to SD and collects the new paths. If
			// any write returns null or anything throws, listImages becomes null. With no adapter
			// and a null alCursorId, listImages is left as it was.
			try
			{
				if (adapter != null) 
				{
					this.alCursorId = adapter.getCursorPositions();
				}
				if (alCursorId != null) 
				{
					listImages = new ArrayList<String>();
					for (int i = 0; i < alCursorId.size(); i++) 
					{
						String imgPath = hmDragImage.get(alCursorId.get(i));
						if (imgPath != null && imgPath.trim().length() > 0) 
						{
							Bitmap bit = AndroidMethod.getimage(imgPath);
							int degree = AndroidMethod.readPictureDegree(imgPath);
							bit = AndroidMethod.rotaingImageView(degree, bit);//取得的本地路径要旋转一下。
							String sdPicPath = AndroidMethod.writeSD(bit);//bit保存到SD卡中
							AndroidMethod.clearBmpMemory(bit);
							if (sdPicPath == null)
							{
								listImages = null;
								return;
							}
							listImages.add(sdPicPath);//再把SD卡中的图片路径添加到listImages中
						}

					}
				}
			}catch(Exception e)
			{
				listImages = null;
				
			}
			
		}

		/**
		 * 保存信息到数据库中
		 */
		public void saveIssueInfoToDb() 
		{
			// Builds a fresh IssueInfo from the form. From the draft list, the loaded draft takes
			// the new values and the current time and is updated in place; otherwise a new row is
			// created, and the unread draft count rises by one, is saved to the session and is
			// pushed to the setup screen if one is registered. Pictures come from listImages as
			// last converted, and errors are swallowed.
			try
			{
				issueInfo = new IssueInfo();
				setIssueInfo();
				if (from != null && from.equals("DraftListActivity"))
				{
					draftIssueInfo.setEnterText(issueInfo.getEnterText());
					Calendar c = Calendar.getInstance();
					draftIssueInfo.setDateTime(CalendarUtil.getDateTimeFormat(c, CommonField.DateTimeType.normalTime));
					draftIssueInfo.setPicsPath(issueInfo.getPicsPath());
					draftIssueInfo.setPostionText(issueInfo.getPostionText());
					draftIssueInfo.setRemindBodysValue(issueInfo.getRemindBodysValue());
					draftIssueInfo.setWhoLookValue(issueInfo.getWhoLookValue());
					issueInfoDao.update(draftIssueInfo);
				} 
				else
				{
					issueInfoDao.create(issueInfo);
					DraftListActivity.noReadDraftNum++;
					session.setNoReadDraftNumToSession(String.valueOf(DraftListActivity.noReadDraftNum));
					if (setupFragmentListener != null)
					{
						setupFragmentListener.refreshDraftNumView();
					}
				}
			}catch(Exception e)
			{
				e.getMessage();
			}
			
		}

		/**
		 * 设置信息
		 */
		public void setIssueInfo() 
		{
			// Joins lists with commas: listImages ["p1","p2"] gives "p1,p2" with firstPic "p1",
			// and sz_id ["default"] gives "default". A null list yields an empty string, and
			// firstPic stays null. The time is the current moment in CalendarUtil's normal format.
			String enterText = btn_enterText.getText().toString();
			StringBuffer bufferPicsPath = new StringBuffer();
			StringBuffer bufferRemindBodysValue = new StringBuffer();
			String picPath = null;
			String firstPic = null;
			String remindBodysValue = null;
			int i;
			if (listImages != null) 
			{
				for (i = 0; i < listImages.size(); i++) 
				{
					String sdpath = listImages.get(i);
					if (i == 0)
					{
						firstPic = sdpath;
						bufferPicsPath.append(sdpath);
					} 
					else 
					{
						bufferPicsPath.append(",").append(sdpath);
					}
				}
				picPath = bufferPicsPath.toString();
			}
			if (sz_id != null) 
			{
				for (i = 0; i < sz_id.length; i++) 
				{
					String value = sz_id[i];
					if (i == 0)
					{
						bufferRemindBodysValue.append(value);
					} 
					else 
					{
						bufferRemindBodysValue.append(",").append(value);
					}
				}
				remindBodysValue = bufferRemindBodysValue.toString();
			}
			if(picPath==null){
				picPath = "";
			}
			if(remindBodysValue==null){
				remindBodysValue = "";
			}
			issueInfo.setEnterText(enterText);
			issueInfo.setPicsPath(picPath);
			issueInfo.firstPic = firstPic;
			issueInfo.setWhoLookValue(whoLookValue);
			issueInfo.setRemindBodysValue(remindBodysValue);
			issueInfo.setPostionText(positionString);
			issueInfo.setIdUser(id_frame);
			Calendar c = Calendar.getInstance();
			String timeStr = CalendarUtil.getDateTimeFormat(c, CommonField.DateTimeType.normalTime);
			issueInfo.setDateTime(timeStr);
		}

		protected void shareWeiChat() 
		{
			// The share UI opens only when there is text or at least one converted picture.
			if (btn_enterText.getText().toString().length() > 0 && btn_enterText.getText() != null || (listImages != null && listImages.size() > 0)) 
			{
				showShare();
			}
		}

		// 调用ShareSDK执行分享
		private void showShare()
		{
			// Only the text and the first converted picture are shared.
			ShareSDK.initSDK(getActivity());
			OnekeyShare oks = new OnekeyShare();
			// 关闭sso授权
			oks.disableSSOWhenAuthorize();
			// 分享时Notification的图标和文字
			oks.setNotification(R.drawable.ic_launcher1, getString(R.string.app_name));
			// title标题，微信、QQ和QQ空间等平台使用
			oks.setTitle(getString(R.string.share));
			// text是分享文本，所有平台都需要这个字段
			if (btn_enterText.getText().toString().length() > 0 && btn_enterText.getText() != null) 
			{
				oks.setText(btn_enterText.getText().toString());
			}
			// imagePath是图片的本地路径，Linked-In以外的平台都支持此参数
			if (listImages != null && listImages.size() > 0) 
			{
				oks.setImagePath(listImages.get(0));
			}
			// comment是我对这条分享的评论，仅在人人网和QQ空间使用
			oks.setComment("我是测试评论文本");
			// site是分享此内容的网站名称，仅在QQ空间使用
			oks.setSite(getString(R.string.app_name));
			// siteUrl是分享此内容的网站地址，仅在QQ空间使用
			oks.setSiteUrl("http://sharesdk.cn");
			// 启动分享GUI
			oks.show(getActivity());
		}

		
		/**
		 * activity返回时回调
		 */
		@Override
		public void onActivityResult(int requestCode, int resultCode, Intent data) 
		{
			// Each case reads the "result" extra. When a screen returns no intent, the exception
			// is caught and the form is left unchanged.
			switch (requestCode)
			{
				case ENTER_TEXT:
					try
					{
						String text = data.getStringExtra("result");
						// An empty result clears the text so the hint shows again.
						if (text.length() == 0)
						{
							btn_enterText.setText("");
							btn_enterText.setHint(getString(R.string.Please_enter_News));
						}
						else
						{
							btn_enterText.setText(text);
						}
					}
					catch(Exception e)
					{
						
					}
					
				break;
				case SELECT_WHOLOOK:
					try
					{
						String text = data.getStringExtra("result");
						textView_publishLevel.setText(text);
						whoLookString = text;
						// An unmatched label changes the shown text but keeps the previous code.
						if (text.equals(getString(R.string.Public)))
						{
							whoLookValue = "5";
						}
						else if(text.equals(getString(R.string.Private))){
							whoLookValue = "2";
						}else if(text.equals(getString(R.string.somebody_see))){
							whoLookValue = "4";
						}
					}catch(Exception e)
					{
						
					}
					
					break;
				case SELECT_REMIND:// 从提醒界面返回传回的值
					try {
						String result = data.getStringExtra("result");

						// Only a "back" result applies the selection. The checked ids are copied
						// into the shared ids1 list that the send button reads, and the checked
						// entries into al_checkedImg; the label shows the count, such as "3 人" for
						// three ids.
						if (result.equals("back")) {
							sz_id = RemindGroupActivity.getCheckedId();
							if (IssueNewsGridViewAdapter.ids1 == null) {
								IssueNewsGridViewAdapter.ids1 = new ArrayList<String>();
							} else {
								IssueNewsGridViewAdapter.ids1.clear();
							}
							for (int i = 0; i < sz_id.length; i++) {
								IssueNewsGridViewAdapter.ids1.add(sz_id[i]);
							}
							al_checkedImg = new ArrayList<RemindGroupActivity.CheckedImg>();
							for (RemindGroupActivity.CheckedImg checkedImg : RemindGroupActivity.getCheckedList()) {
								al_checkedImg.add(checkedImg);
							}
							if (sz_id.length > 0) {
								textView_remindNum.setText(sz_id.length + " " + "人");
							} else {
								textView_remindNum.setText(getString(R.string.not_set));

							}
						}
					} catch (Exception e) {
						e.getMessage();
					}
					break;
				case SELECT_POSITION:
					try
					{
						String text = data.getStringExtra("result");
						// positionString is only written to drafts; the send request reads
						// DianpingPositionListActivity.selectedPostion instead.
						textView_position.setText(text);
						positionString = text;
					} 
					catch (Exception e) 
					{
						
					}
					break;
				default:
					break;
			}
			super.onActivityResult(requestCode, resultCode, data);
		}

		private void addNewsToDb() {

		}

		/**
		 * First step of sending: creates a document and keeps its docId for the save, confirm and
		 * notify steps. Each failure along the chain only dismisses the wait dialog, so pressing
		 * send again starts over with a new document.
		 */
		final void getAddDoc1() {
			AddDocRequest request = new AddDocRequest();
			request.appid = "5";
			restService_fram.addDoc1(sessionId_fram, request, new Callback<AddDocResult>() {
				public void success(AddDocResult result, Response arg1) 
				{
					// 获取到docID
					docId = result.docId;
					getAddCollection();
				}

				public void failure(RetrofitError arg0) {
					waitDialog.dismiss();
				}
			});
		}

		/**
		 * Creates a collection for the uploaded pictures, then converts the rows to SD copies. A
		 * failed conversion while rows exist stops the chain here; with no pictures the text is
		 * saved directly, otherwise uploads start.
		 */
		final void getAddCollection() {
			System.out.println("发出Rest请求");
			restService_fram.addCollection(sessionId_fram, new Callback<AddCollectionResult>() {
				public void success(AddCollectionResult result, Response response)
				{
					collect_id = result.collect_id;

					addImgPathToList();
					if (listImages == null && !hmDragImage.isEmpty()) {
						waitDialog.dismiss();
						return;
					}
					if (listImages == null || listImages.size() == 0) {// 没有图片，就可以直接发出保存所写正文了。
						getDocSaveV2();
					} else {// 把发送的图片分段进行处理。

						ThreadDoBase64();
					}
				}

				@Override
				public void failure(RetrofitError error) {
					// 取消进度圈
					waitDialog.dismiss();
				}
			});
		}

		/**
		 * Each picture's file reading and encoding run on a new thread, one thread per picture.
		 */
		private void ThreadDoBase64()
		{
			new Thread(new Runnable() 
			{
				@Override
				public void run() 
				{
					doBase64();
				}
			}).start();
		}

		/**
		 * Uploads the picture at the shared listImagesIndex; sortorder is 1-based, so index 0 is
		 * sent as "1". Nothing happens if the index is already past the list.
		 */
		final void doBase64()
		{
			int listImagesSize = listImages.size();
			if (listImagesSize > 0 && listImagesIndex < listImagesSize) 
			{
				String sdpath = listImages.get(listImagesIndex);
				String base64Str = doBase64Coder(sdpath);
				String sortorder = String.valueOf(listImagesIndex + 1);// 排序号
				useCommmentBase64(base64Str, sdpath, sortorder, listImagesIndex);
			}
		}

		// 将图片按照BASE64转为字符串
		private String doBase64Coder(String sdpath)
		{
			// Reads the whole file in 1024-byte chunks and returns its Base64Coder.encodeLines
			// text. If the file cannot be opened it returns null; a read error keeps the bytes
			// read so far and still encodes them.
			String base64 = null;
			try
			{
				FileInputStream fis = new FileInputStream(sdpath);
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				byte[] buffer = new byte[1024];
				try 
				{
					while (true) 
					{
						int count = fis.read(buffer);
						if (count < 0)
							break;
						baos.write(buffer, 0, count);
					}
				} catch (IOException e) 
				{
					e.printStackTrace();
				}
				finally
				{
					try
					{
						fis.close();
					}
					catch (IOException e)
					{
						e.printStackTrace();
					}
				}
				buffer = baos.toByteArray();
				base64 = new String(Base64Coder.encodeLines(buffer));
				
			} 
			catch (Exception e) 
			{
				return base64;
			}

			File file = new File(sdpath);
			file.exists();
			return base64;
		}
		
		// 发出上传图片请求
		private void useCommmentBase64(String base64Data, final String sdPicPathCamera, String sortorder, final int index) 
		{
			// Each picture is sent as type "collect" under the current collect_id with a fixed
			// file name, and sortorder carries its place in the list.
			String fileName = "images.jpeg";
			String type = "collect";
			CommentRequest commentresuest = new CommentRequest();
			commentresuest.setImageData(base64Data);
			restService_fram.uploadCommentBase64(sessionId_fram, type, fileName, collect_id, sortorder, commentresuest, new Callback<CommentResponse>()
			{
				public void success(CommentResponse result, Response response) 
				{
					imageUploadSuccessNum++;
					// listImagesIndex is static and shared, and it picks the next image to upload.
					// Images go up strictly one at a time, each started from the previous success.
					// The index returns to 0 after the last image has uploaded or when an upload fails.
					listImagesIndex++;
					if (listImagesIndex < listImages.size())
					{// 继续上传下一张图片
						ThreadDoBase64();
					}
					else 
					{// 图片全部上传后保存正文
						listImagesIndex = 0;
						getDocSaveV2();
					}
				}

				public void failure(RetrofitError error) 
				{
					File file = new File(sdPicPathCamera);
					file.exists();
					listImagesIndex = 0;
					waitDialog.dismiss();
				}
			});
		}

		final void getDocSaveV2()
		{
			// Saves the text, who-can-see code and location on docId, and links the pictures
			// through collect_id in UserIntField2 when a collection exists. The returned action
			// token is kept, and confirm follows.
			SaveTaskRequest request = new SaveTaskRequest();
			request.docId = docId;
			request.data.actiontoken = actiontoken;
			request.data.msubject = btn_enterText.getText().toString();
			request.data.UserIntField1 = whoLookValue;
			
			// A name other than the no-location label goes to loc_locname when spec is true and to
			// loc_shopname otherwise; a non-blank address then overwrites loc_locname. Example:
			// spec false, name A, address B sends shop name A and location name B.
			GaodePositionListItem business = DianpingPositionListActivity.selectedPostion;// 选中的位置
			if (business != null) 
			{
				if(business!=null&&business.name!=null&& !business.name.equals(getString(R.string.no_location))){
					if(business.spec){
						request.data.loc_locname = business.name;
					}else{
						request.data.loc_shopname = business.name;
					}
				}
				if(business.address!=null &&  business.address.trim().length() > 0){
					request.data.loc_locname =business.address;
				}
				SaveTaskRequest.UserGeoField1 userGeoField1 = new SaveTaskRequest.UserGeoField1();
				String strLatitude = String.valueOf(business.latitude);
				String strLongitude = String.valueOf(business.lontitude);
				if (strLatitude != null && strLatitude.trim().length() > 0) {
					userGeoField1.latitude = strLatitude;
					userGeoField1.longitude = strLongitude;
					request.data.UserGeoField1 = userGeoField1;
				}
			}

			if (collect_id != null && collect_id.length() > 0)
			{
				request.data.UserIntField2 = collect_id;
			}

			restService_fram.saveTask(request, sessionId_fram, new Callback<SaveTaskResult>() {
				public void success(SaveTaskResult response, Response response2) {
					// 获取到actiontoken
					actiontoken = response.other.actionToken;
					// 保存成功后，在这里提交。
					doConfirm();
				}

				public void failure(RetrofitError arg0) {
					waitDialog.dismiss();
				}
			});

		}

		/**
		 * Asks the server to confirm the saved docId; its submitData carries every field the
		 * submit request needs.
		 */
		final void doConfirm() {
			GetTaskRequest getTaskRequest = new GetTaskRequest();
			getTaskRequest.docId = docId;
			restService_fram.confirmTask(getTaskRequest, sessionId_fram, new Callback<ConfirmTaskResult>() {
				public void success(ConfirmTaskResult response, Response response2) {
					doSubmit(response);
				}

				public void failure(RetrofitError arg0) {
					waitDialog.dismiss();
				}
			});
		}

		/**
		 * Every field comes from the confirm result's submitData, so the submitted step is exactly
		 * the one the confirm returned.
		 */
		final void doSubmit(ConfirmTaskResult result) {
			SubmitTaskRequest submitTaskRequest = new SubmitTaskRequest();
			submitTaskRequest.actionid = result.submitData.actionid;
			submitTaskRequest.appid = result.submitData.appid;
			submitTaskRequest.due_date = result.submitData.due_date;
			submitTaskRequest.formdocid = result.submitData.formdocid;
			submitTaskRequest.formtypeid = result.submitData.formtypeid;
			submitTaskRequest.name = result.submitData.name;
			submitTaskRequest.nextactionname = result.submitData.nextactionname;
			submitTaskRequest.nextgroupid = result.submitData.nextgroupid;
			submitTaskRequest.nextstateseq = result.submitData.nextstateseq;
			submitTaskRequest.nextworkerid = result.submitData.nextworkerid;
			submitTaskRequest.senderid = result.submitData.senderid;
			submitTaskRequest.submitrmk = result.submitData.submitrmk;
			submitTaskRequest.wfstateseq = result.submitData.wfstateseq;
			submitTaskRequest.actiontoken = result.submitData.actiontoken;
			restService_fram.submitTask(submitTaskRequest, sessionId_fram, new Callback<GetTaskResult>() {
				@Override
				public void success(GetTaskResult response, Response response2) {
					// 取消进度圈
					waitDialog.dismiss();
					// sendSuccess is static and onCreate sets it back to false. Once this
					// screen's submit succeeds, a repeated submit skips the notification, and
					// showSaveMenu stops opening the draft menu.
					if (!sendSuccess) {
						notifyNewsFeedToUsers();
						sendSuccess = true;
					}
					// The success screen opens on every successful submit, after the wait dialog
					// is dismissed.
					gotoSuccessActivity();

				}

				@Override
				public void failure(RetrofitError arg0) {
					// 取消进度圈
					waitDialog.dismiss();
				}
			});
		}

		// 通知图文消息提醒
		final void notifyNewsFeedToUsers() {
			// Targets are the remind ids with the current user's own id appended: ["a","b"]
			// becomes ["a","b",id], ["default"] becomes ["default",id], and null becomes [id]. The
			// first targetuserids assignment is replaced below, and both success and failure are
			// ignored.
			NotifyNewsFeedToUsersRequest request = new NotifyNewsFeedToUsersRequest();
			request.docId = docId;
			request.targetuserids = sz_id;
			String[] tempSz;
			if (sz_id != null) {
				tempSz = new String[sz_id.length + 1];
				for (int i = 0; i < tempSz.length; i++) {
					if (i < tempSz.length - 1) {
						tempSz[i] = sz_id[i];
					} else {
						tempSz[i] = id_frame;
					}
				}
			} else {
				tempSz = new String[1];
				tempSz[0] = id_frame;
			}
			request.targetuserids = tempSz;
			restService_fram.notifyNewsFeedToUsersResult(sessionId_fram, request, new Callback<NotifyNewsFeedToUsersResult>() {

				public void success(NotifyNewsFeedToUsersResult response, Response response2) {

				}

				public void failure(RetrofitError arg0) {

				}
			});
		}

		/**
		 * The whole form is a header view of listView; init wires it up before it is added, and
		 * TempAdapter is given no data.
		 */
		private void makeHeader() {
			View view = activity.getLayoutInflater().inflate(R.layout.issuenews_header, null);
			init(view);
			TempAdapter tempAdapter = new TempAdapter(activity, null);
			listView.addHeaderView(view);
			listView.setAdapter(tempAdapter);
			tempAdapter.notifyDataSetChanged();
		}

		private void makeFooter() 
		{

		}

		private void makeListItems() {

		}

		private void initData() {

		}
		
		/**
		 * 跳转到成功界面
		 */
		public void gotoSuccessActivity()
		{
			// Hands the trimmed text and the converted pictures to the success screen through its
			// static fields, deletes the draft record when the send started from the draft list,
			// and finishes this activity.
			NewsSendSuccessActivity.text = btn_enterText.getText().toString().trim();
			NewsSendSuccessActivity.listImages = listImages;
			try
			{
				if (from != null && from.equals("DraftListActivity"))
					issueInfoDao.delete(draftIssueInfo);
			} catch (Exception e)
			{
				e.getMessage();
			}
			Intent intent = new Intent();
			intent.setClass(getActivity(), NewsSendSuccessActivity.class);
			startActivity(intent);
			getActivity().finish();
		}

		@SuppressLint("HandlerLeak")
		public class GridAdapter extends BaseAdapter
		{
			private boolean shape;
			private int selectedPosition = -1;// 选中的位置
			private LayoutInflater inflater;

			public boolean isShape()
			{
				return shape;
			}

			public void setShape(boolean shape)
			{
				this.shape = shape;
			}

			public GridAdapter(Context context)
			{
				inflater = LayoutInflater.from(context);
			}

			public void update() {
				loading();
			}

			/**
			 * One cell more than the loaded bitmaps, for the add-picture cell.
			 */
			public int getCount()
			{
				return (Bimp.bmp.size() + 1);
			}

			public Object getItem(int arg0)
			{
				return null;
			}

			public long getItemId(int arg0) 
			{
				return 0;
			}

			public void setSelectedPosition(int position) 
			{
				selectedPosition = position;
			}

			public int getSelectedPosition() 
			{
				return selectedPosition;
			}

			/**
			 * ListView Item设置
			 */
			public View getView(int position, View convertView, ViewGroup parent) 
			{
				ViewHolder holder = null;
				if (convertView == null)
				{
					convertView = inflater.inflate(R.layout.item_published_grida, parent, false);
					holder = new ViewHolder();
					holder.image = (ImageView) convertView.findViewById(R.id.item_grida_image);
					convertView.setTag(holder);
				} 
				else
				{
					holder = (ViewHolder) convertView.getTag();
				}

				// The last cell is the add button; at position 6, when six pictures are loaded, it
				// is hidden.
				if (position == Bimp.bmp.size()) 
				{
					holder.image.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.icon_addpic_unfocused));
					if (position == 6)
					{
						holder.image.setVisibility(View.INVISIBLE);
					} 
					else 
					{
						holder.image.setVisibility(View.VISIBLE);
					}
				}
				else 
				{
					holder.image.setImageBitmap(Bimp.bmp.get(position));
				}

				return convertView;
			}

			public class ViewHolder 
			{
				public ImageView image;
			}

			/**
			 * Created along with the adapter, it refreshes the grid when the loader posts what =
			 * 1.
			 */
			Handler handler = new Handler() 
			{
				public void handleMessage(Message msg) 
				{
					switch (msg.what) 
					{
					case 1:
						notifyDataSetChanged();
						break;
					}
					super.handleMessage(msg);
				}
			};

			/**
			 * A background thread decodes each path in Bimp.drr from index Bimp.max onward with
			 * Bimp.revisionPic, appends it to Bimp.bmp and posts a refresh per picture. A path
			 * that throws is skipped but still advances Bimp.max, so the loop ends when Bimp.max
			 * reaches drr's size, after a final refresh.
			 */
			public void loading()
			{
				new Thread(new Runnable() 
				{
					public void run() 
					{
						while (true) 
						{
							if (Bimp.max == Bimp.drr.size()) 
							{
								Message message = new Message();
								message.what = 1;
								handler.sendMessage(message);
								break;
							} 
							else
							{
								try 
								{
									String path = Bimp.drr.get(Bimp.max);
									Bitmap bm = Bimp.revisionPic(path);
									Bimp.bmp.add(bm);
									Bimp.max += 1;
									Message message = new Message();
									message.what = 1;
									handler.sendMessage(message);
								} 
								catch (Exception e) 
								{
									Bimp.max += 1;
								}
							}
						}
					}
				}).start();
			}
		}

		private class MAdapter extends SimpleDragSortCursorAdapter 
		{
			
			private Context mContext;

		    public MAdapter(Context ctxt, int layout, Cursor c, String[] from, int[] to, int flags) {
		        super(ctxt, layout, c, from, to, flags);
		        mContext = ctxt;
		    }

		    @Override
			public View getView(int position, View convertView, ViewGroup parent) {
		    	// The parent binds the row's "name" column, which holds the local path, into
		    	// R.id.text. That text is read back, and Picasso loads the file into the_image,
		    	// showing issuenews_add while loading or on error. Any exception leaves the row as
		    	// bound.
		    	View v = super.getView(position, convertView, parent);
		    	try{
		    	
		    	TextView tv = (TextView) v.findViewById(R.id.text);
		    	tv.getText().toString();
		    	ImageView imageView = (ImageView) v.findViewById(R.id.the_image);
		    	Picasso.with(activity).load(new File(tv.getText().toString())).placeholder(R.drawable.issuenews_add).fit().error(R.drawable.issuenews_add).into(imageView);
		    	}catch(Exception e)
				{
					
				}
		    	return v;
		    }
		}
	}

	Runnable Thread_initData = new Runnable() {
		public void run() {
			Message msg = new Message();
			handler.sendMessage(msg);
		}
	};

	private void setListView() {
		new Thread(Thread_initData).start();
	}

	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
		}
	};

	@Override
	protected void onNewIntent(Intent intent) {
		// -1 is the value of RESULT_OK, so a new intent counts as a successful capture and the
		// picture at the static path is added if fewer than six are held.
		addNewRec(-1);
		super.onNewIntent(intent);
	}
}
