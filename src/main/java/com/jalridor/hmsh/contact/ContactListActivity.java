/*
 * Shows the signed-in user's contacts that the server matched from the phone's address book, kept
 * in an ORMLite table, and also serves as a picker when forwarding or sharing text, images and map
 * entries. onCreate reads the session and intent, then fills the list either from the table
 * (selectAndDoneInterface) or from the server (initData). The server path writes each returned
 * contact through doneDb, then re-reads the table, sorts it and places the rows after fixed header
 * rows in friendsAll. An alphabet side bar, a search popup and a plus menu all work on that same
 * list. For image forwarding a worker Runnable encodes the picture into base64string, and the
 * encoding flag with pendingSend holds back a confirmed send until handler1 reports that encoding
 * has ended.
 */
package com.jalridor.hmsh.contact;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.jalridor.hmsh.AddFriendActivity;
import com.jalridor.hmsh.ChatActivity;
import com.jalridor.hmsh.FriendsRequestActivity;
import com.jalridor.hmsh.LoginActivity;
import com.jalridor.hmsh.R;
import com.jalridor.hmsh.SessionManager;
import com.jalridor.hmsh.WPService;
import com.jalridor.hmsh.chatnew.db.ContactListInfo;
import com.jalridor.hmsh.common.AndroidMethod;
import com.jalridor.hmsh.common.CommonField;
import com.jalridor.hmsh.common.CustomListView;
import com.jalridor.hmsh.common.WaitDialog;
import com.jalridor.hmsh.contact.next.ContactNew;
import com.jalridor.hmsh.contact.next.ContactNewDatabaseHelper;
import com.jalridor.hmsh.contactgroup.ChatGroupActivity;
import com.jalridor.hmsh.entity.DelContactResponse;
import com.jalridor.hmsh.entity.DelContactRuquest;
import com.jalridor.hmsh.entity.UsersByContactsNewResponse;
import com.jalridor.hmsh.entity.UsersByContactsRequest;
import com.jalridor.hmsh.inter_face.ChatListener;
import com.jalridor.hmsh.myaddress.SendEntity;
import com.jalridor.hmsh.newgroup.NewGroupActivity;
import com.jalridor.hmsh.rest.CommentRequest;
import com.jalridor.hmsh.rest.CommentResponse;
import com.jalridor.hmsh.rest.ContactListNewResponse;
import com.jalridor.hmsh.ui.listener.OnRefreshChatOverListener;
import com.squareup.picasso.Picasso;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class ContactListActivity extends Activity implements
		OnRefreshChatOverListener, View.OnClickListener,
		PopupWindow.OnDismissListener {
	private final static String TAG = ContactListActivity.class.getSimpleName();
	/**
	 * Letter bubble added as its own window in initOverlay; the side bar shows it and
	 * overlayThread hides it again.
	 */
	TextView overlay;
	private static final int LOAD_DATA_FINISH = 10;
	private static final int REFRESH_DATA_FINISH = 11;
	/**
	 * Maps an upper-case initial to the index in friends of the first contact with that initial;
	 * every sortList call rebuilds it.
	 */
	HashMap<String, Integer> alphaIndex;
	private PopupWindow popupWindow;
	private LinearLayout layout;
	private ListView listView;
	private String img;
	ImageView textView_search;
	private SessionManager session;
	CustomListView lv_friend;
	private WaitDialog waitDialog;
	private String sessionId;
	OwnListView ownListView;
	OverlayThread overlayThread;
	Handler handler;
	/**
	 * Created while the activity is constructed on the main thread, so handleMessage runs there.
	 * Message 1 comes only from Thread_initData once base64string is set, and any send the user
	 * confirmed during encoding is replayed here.
	 */
	Handler handler1 = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				encoding = false;
				if (pendingSend != null) {
					pendingSend.run();
					pendingSend = null;
				}
				break;
			}
			super.handleMessage(msg);
		}
	};
	MyAdapter adapter;
	MyAdapter adapter1;
	LinearLayout plus_actionBar;
	private ChatListener chatListener;
	private View rootView;
	private View searchView;
	private EditText searchEditText;
	private PopupWindow popupWindow1;
	private ListView filterListView;
	private TextView cancelTextView;
	private View alphaView;
	private LinearLayout mainLayout;
	private RelativeLayout titleBarLayout;
	private String endpoint;
	private CharacterParser characterParser;
	private int moveHeight;
	private int statusBarHeight;
	private String login_id;
	private WPService restService;
	Bitmap bitmap;
	/**
	 * Static and public, so it is shared beyond this instance. doneThread sets it to null before
	 * each encoding, and the confirm dialog refuses to upload while it is null.
	 */
	public static String base64string;
	// true from doneThread until handler1 hears that Thread_initData has set base64string
	private boolean encoding;
	// a send confirmed meanwhile, run by handler1 then
	private Runnable pendingSend;
	/**
	 * Count passed in as the itemCount extra and handed to MyAdapter; it is held as a decimal
	 * string, and reloadBuddyList lowers it by one.
	 */
	private String viewFont_count;
	/**
	 * Text being forwarded, taken from the text_font extra or from the decoded shared URI. A
	 * non-null value makes a contact tap open the send dialog instead of a chat.
	 */
	public static String text_font;
	private ArrayList<Uri> uris;
	private String[] title;
	List<String> list_data;
	List<MyFriend> friendsNew = new ArrayList<MyFriend>();
	ArrayList<ContactListNewResponse.User> result;
	HashMap<String, ContactListNewResponse.User> map;
	/**
	 * Contacts in sorted order, without header rows; search and deletion start from this list.
	 */
	List<ContactNew> friends;
	/**
	 * Rows the list shows: header rows from setFriendList followed by contacts. Outside a search,
	 * the contact at friends index i sits at friendsAll index header_count + i.
	 */
	List<ContactNew> friendsAll;
	private Boolean loadKey = true;
	private int loadStatus = 0;
	/**
	 * Collects every ContactNew built from server replies. setContactMsgNew only appends, so each
	 * reload clears it first.
	 */
	List<ContactNew> list_cnew = new ArrayList<ContactNew>();
	private Dao<ContactNew, Integer> stuDao;
	private String action = "";
	private String type = "";
	private String fx = "";
	private SendEntity sendEntity;
	HashMap<String, ContactNew> map_friend;
	/**
	 * Position of the last tapped item, in lv_friend numbering; doneSendPic2 replays it through
	 * onClickItem after a share.
	 */
	private int position = 0;
	/**
	 * Docid of the contact picked in the send dialog, used as the upload target.
	 */
	public static String docId_wp;
	private String zhuanfashara_flag = "0"; // "1" when forwarding or sharing content, otherwise "0"
	/**
	 * Number of header rows before the first contact: 3 in normal mode, 1 when forwarding. Item
	 * positions run one ahead of friendsAll indexes, so contacts start at position header_count +
	 * 1.
	 */
	private int header_count = 0;
	/**
	 * infos and infos1 hold the last query results. The search methods return these fields, so a
	 * query that throws returns the previous result.
	 */
	List<ContactNew> infos;
	List<ContactNew> infos1;
	/**
	 * Static copy of the rows last read from the table, then replaced by the sorted list.
	 */
	static List<ContactNew> students;

	/**
	 * Runs on a worker thread started by doneThread. In share mode it resolves the first shared
	 * URI to a file path, then loads the image and rotates it by its recorded degree; otherwise it
	 * builds a bitmap from text_font. If the decode throws, bitmap keeps its earlier value, and
	 * that value is what gets encoded.
	 */
	Runnable Thread_initData = new Runnable() {

		@Override
		public void run() {

			if ("fx".equals(fx)) {
				try {
					String[] proj = { MediaStore.Images.Media.DATA };
					Cursor cursor = managedQuery(uris.get(0), proj, null, null,
							null);
					if (cursor != null) {
						getContentResolver();
						int column_index = cursor
								.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
						cursor.moveToFirst();
						String path = cursor.getString(column_index);
						bitmap = AndroidMethod.getimage(path);
						int degree = AndroidMethod.readPictureDegree(path);
						bitmap = AndroidMethod.rotaingImageView(degree, bitmap);
					}
				} catch (Exception e) {
					Log.e(TAG, "image decode failed", e);
				}
			} else {
				bitmap = AndroidMethod.getBitmap(text_font);
			}
			// Posting message 1 only after this assignment lets handler1 clear encoding only once
			// the result is ready.
			base64string = AndroidMethod.bitmapToBase64(bitmap);
			Message msg = new Message();
			msg.what = 1;
			handler1.sendMessage(msg);
		}
	};

	/**
	 * Re-reads the table and rebuilds the list each time the activity restarts.
	 */
	@Override
	protected void onRestart() {
		selectAndDoneInterface();
		super.onRestart();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contact_list);
		rootView = AndroidMethod.getRootView(this);
		rootView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		CommonField.contactListActivity = this;
		// Keeps the keyboard hidden on entry and stops it from resizing the layout; the search
		// popup opens it on purpose.
		this.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING
						| WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		title = new String[] { getString(R.string.Add_Friends),
				getString(R.string.Initiate_a_group_chat) };
		waitDialog = new WaitDialog(this);
		// Stays up until the list has been built from the table or the server call has ended.
		waitDialog.startProgressDialog(getString(R.string.loading_now));
		session = new SessionManager(getApplicationContext());

		endpoint = session.getUserDetails().get("Domain");
		sessionId = session.getUserDetails().get("SessionId");
		// Without a server domain or session id no request can be made, so the user is sent to log
		// in and this screen closes.
		if (endpoint == null || sessionId == null) {
			Intent intent = new Intent();
			intent.setClass(this, LoginActivity.class);
			startActivity(intent);
			finish();
		} else {
			Intent it = getIntent();

			text_font = it.getStringExtra("text_font");
			img = it.getStringExtra("img");
			sendEntity = (SendEntity) it.getSerializableExtra("sendEntity");
			// Both the img and map forwards start encoding text_font into base64string straight
			// away.
			if (img != null) {
				if (img.equals("img")) {
					doneThread();
				} else if (img.equals("map")) {
					doneThread();
				}
			}

			it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			action = it.getAction();
			type = it.getType();
			// Get intent, action and MIME type
			if (Intent.ACTION_SEND.equals(action) && type != null
					&& type.startsWith("image/")) {
				// A shared image switches to share mode; handleSendImage then decodes the URI and
				// starts encoding.
				fx = "fx";
				img = "img";
				handleSendImage(it);
			}
			// Any forwarded text, or any ACTION_SEND with a type, puts the screen into forwarding
			// mode. That mode changes the header rows and what a tap on a contact does.
			if (text_font != null
					|| (Intent.ACTION_SEND.equals(action) && type != null)) {
				zhuanfashara_flag = "1";
			}
			if (zhuanfashara_flag.equals("0")) {
				header_count = 3;
			} else if (zhuanfashara_flag.equals("1")) {
				header_count = 1;
			}
			// Retrofit client for the session's own domain, with request logging turned off.
			RestAdapter restAdapter = new RestAdapter.Builder()
					.setLogLevel(RestAdapter.LogLevel.NONE).setEndpoint(endpoint).build();
			
			restService = restAdapter.create(WPService.class);
			login_id = session.getUserDetails().get("IdUser");
			viewFont_count = getIntent().getStringExtra("itemCount");
			ActionBar actionBar = getActionBar();

			actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
			actionBar.setCustomView(R.layout.actionbar_contact_head_search);
			setActionBar(actionBar);
			overlayThread = new OverlayThread();
			handler = new Handler();
			initOverlay();
			lv_friend = (CustomListView) findViewById(R.id.listview);
			lv_friend
					.setOnRefreshListener(new CustomListView.OnRefreshListener() {
						@Override
						public void onRefresh() {
							// loadKey blocks a second refresh while one is running. It is set back
							// to true when the server call ends.
							if (loadKey) {
								loadKey = false;
								loadData(0);
							}
						}
					});
			try {
				stuDao = ContactNewDatabaseHelper.getDatabaseHelper(this)
						.getStudentDao();
			} catch (Exception e) {
			}
			// phone contacts changed: fetch from the server
			if (MobileContactReceiver.changedMobileContacts != null
					&& MobileContactReceiver.changedMobileContacts.size() > 0) {
				initData();
			} else {
				selectAndDoneInterface();
			}
			getListner(CommonField.chatListener);
			// A long press on a contact row (position above header_count) opens ChatGroupActivity
			// when the contact has no your_contact_id, and otherwise shows a toast. Long presses
			// on header rows do nothing.
			lv_friend.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
				@Override
				public boolean onItemLongClick(AdapterView<?> parent,
						View view, int position, long id) {
					if (position > header_count) {
						friendsAll.get(position - 1).getUsername();
						friendsAll.get(position - 1).getMobilenum();
						friendsAll.get(position - 1).getPersonalemail();
						String your_contact_id = friendsAll.get(position - 1)
								.getYour_contact_id();
						if (your_contact_id == null) {
							your_contact_id = "";
						}
						if (your_contact_id.equals("")) {
							Intent intent = new Intent(ContactListActivity.this,
									ChatGroupActivity.class);
							startActivity(intent);
						} else {
							Toast.makeText(ContactListActivity.this,
									getString(R.string.mobile_phone_address_book_has_been_in_existence),
									Toast.LENGTH_SHORT).show();
						}
					}
					// Returning true consumes the long press, so the item click does not also
					// fire.
					return true;
				}
			});

			lv_friend.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					// Stored so that doneSendPic2 can repeat this tap after sharing.
					ContactListActivity.this.position = position;
					onClickItem(position);
				}
			});
			ownListView = (OwnListView) findViewById(R.id.ownlist);
			ownListView
					.setOnTouchingLetterChangedListener(new OwnListView.OnTouchingLetterChangedListener() {
						@Override
						public void onTouchingLetterChanged(String s) {
							// Initials with no contacts still appear in the bubble, but show a
							// toast instead of scrolling.
							if (alphaIndex.get(s) != null) {
								int position = alphaIndex.get(s);

								// Adds the header rows and the list's own top row to the friends
								// index. For example, with initial B first at index 4 and
								// header_count 3, position 8 is selected.
								lv_friend.setSelection(position + header_count + 1);
								overlay.setText(s);
								overlay.setVisibility(View.VISIBLE);
								// Removing the pending hide first restarts the 1.5 s timer on each
								// new letter.
								handler.removeCallbacks(overlayThread);
								handler.postDelayed(overlayThread, 1500);
							} else {
								overlay.setText(s);
								overlay.setVisibility(View.VISIBLE);
								Toast.makeText(ContactListActivity.this,
										getString(R.string.nothing),
										Toast.LENGTH_SHORT).show();
								handler.postDelayed(overlayThread, 1500);
							}
						}
					});

			// Registered in both CommonField lists; onDestroy removes it from both.
			CommonField.listActivity.add(this);
			CommonField.listActivity1.add(this);
		}
	}

	/**
	 * get database items and to the interface
	 */
	private void selectAndDoneInterface() {
		// An empty table falls back to the server fetch, and that fetch also stops the progress
		// dialog.
		students = queryListViewItem();
		if (students != null && students.size() > 0) {
			students = sortList(students);
			doneFriendToFriendAll(students);
			adapter = new MyAdapter(this, friendsAll, viewFont_count,
					zhuanfashara_flag);
			lv_friend.setAdapter(adapter);
			waitDialog.stopProgressDialog();
		} else {
			initData();
		}
	}

	/**
	 * Stores the rows in students as well as returning them; on SQLException the previous students
	 * value is returned.
	 */
	private List<ContactNew> queryListViewItem() {
		try {
			students = stuDao.queryForAll();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return students;
	}

	/**
	 * Posts the phone contacts to the server. Retrofit runs these callbacks on the main thread, so
	 * they can touch views directly.
	 */
	private void initData() {
		UsersByContactsRequest request = new UsersByContactsRequest();
		setUsersByContactsRequest(request);
		restService.getContactNew(sessionId, request,
				new retrofit.Callback<UsersByContactsNewResponse>() {
					@Override
					public void failure(RetrofitError err) {
						Toast.makeText(
								getApplicationContext(),
								getString(R.string.Failed) + err.getCause(),
								Toast.LENGTH_LONG).show();
						loadKey = true;
						lv_friend.onRefreshComplete();
						waitDialog.stopProgressDialog();
					}

					@Override
					public void success(
							UsersByContactsNewResponse contactsResponse,
							Response httpResponse) {
						List<UsersByContactsNewResponse.ContactMsgNew> list_c = contactsResponse
								.getItems();
						// A non-empty reply is written into the table first, and the list is then
						// rebuilt from the table, so it shows stored contacts merged with the new
						// ones.
						if (list_c != null && list_c.size() > 0) {
							setContactMsgNew(list_c);
							students = queryListViewItem();
							if (students != null && students.size() > 0) {
								students = sortList(students);
								doneFriendToFriendAll(students);
								adapter = new MyAdapter(ContactListActivity.this,
										friendsAll, viewFont_count,
										zhuanfashara_flag);
								lv_friend.setAdapter(adapter);
							}
						} else if (adapter == null) {
							doneFriendToFriendAll(null);
							adapter = new MyAdapter(ContactListActivity.this, friendsAll, viewFont_count, zhuanfashara_flag);
							lv_friend.setAdapter(adapter);
						}
						// Re-enables pull-to-refresh and ends both progress indicators, as the
						// failure path also does.
						loadKey = true;
						lv_friend.onRefreshComplete();
						waitDialog.stopProgressDialog();
					}
				});
	}

	/**
	 * Sorts by initial and builds alphaIndex and strings. Each name gets its index appended to
	 * form a map key, so duplicate usernames stay distinct: two contacts named Li at indexes 0 and
	 * 5 become keys Li0 and Li5. The appended digits also mean no key is ever empty, so init's
	 * substring(0, 1) works even for empty names.
	 */
	protected List<ContactNew> sortList(List<ContactNew> list_cnew) {
		list_data = new ArrayList<String>();
		map_friend = new HashMap<String, ContactNew>();
		for (int i = 0; i < list_cnew.size(); i++) {
			list_data.add(list_cnew.get(i).getUsername() + i);
			map_friend.put(list_cnew.get(i).getUsername() + i,
					list_cnew.get(i));
		}
		friends = new ArrayList<ContactNew>();
		alphaIndex = new HashMap<String, Integer>();
		String[] s = new String[list_data.size()];
		for (int i = 0; i < list_data.size(); i++) {
			s[i] = list_data.get(i);
		}
		list_data = null;
		list_data = init(s);
		for (int i = 0; i < list_data.size(); i++) {
			friends.add(map_friend.get(list_data.get(i)));
		}
		// strings[i] holds an initial only at the first row of each letter and stays null
		// elsewhere.
		strings = new String[friends.size()];
		for (int i = 0; i < friends.size(); i++) {
			String namewp = friends.get(i).getUsername();
			// Rows with an empty or null username get no initial and no alphaIndex entry.
			if (namewp != null && namewp.length() > 0) {
				char c1 = util.getPinYinHeadChar(friends.get(i).getUsername())
						.toUpperCase().substring(0, 1).charAt(0);
				String currentLetter = String.valueOf(c1).toUpperCase();
				String lastLetter = "";
				String pinstr = "";
				if ((i - 1) >= 0) {
					pinstr = friends.get(i - 1).getUsername();
				}
				// If the previous row has no username, lastLetter stays empty, and the current row
				// starts a new group even when it shares an initial with earlier rows.
				if (pinstr != null && pinstr.length() > 0) {
					if ((i - 1) >= 0) {
						c1 = util
								.getPinYinHeadChar(
										friends.get(i - 1).getUsername())
								.toUpperCase().substring(0, 1).charAt(0);
						lastLetter = String.valueOf(c1).toUpperCase();
					} else {
						lastLetter = "";
					}
				}
				// For sorted initials A, B, B this records A at 0 and B at 1 only, so alphaIndex
				// points at the first row of each letter.
				if (!lastLetter.equals(currentLetter)) {
					alphaIndex.put(currentLetter, i);
					strings[i] = currentLetter;
				}
			}
		}
		return friends;
	}

	/**
	 * Exchange sort, done in place on the passed array at O(n²) cost, comparing
	 * util.getPinYinHeadChar of each key's first character while ignoring case. Only that first
	 * character counts, so the order within one initial is whatever the swaps leave, not full-name
	 * order.
	 */
	public List<String> init(String[] strings) {
		List<String> list = new ArrayList<String>();
		for (int i = 0; i < strings.length; i++) {
			for (int j = i + 1; j < strings.length; j++) {
				if ((util.getPinYinHeadChar(strings[j].substring(0, 1)))
						.compareToIgnoreCase(util.getPinYinHeadChar(strings[i].substring(
								0, 1))) < 0) {
					String temp = strings[j];
					strings[j] = strings[i];
					strings[i] = temp;
				}
			}
		}
		for (int i = 0; i < strings.length; i++) {
			list.add(strings[i]);
		}
		return list;
	}

	/**
	 * Turns each server entry into a ContactNew. List fields keep only their first element, and an
	 * empty status message or an absent picture becomes an empty string.
	 */
	protected void setContactMsgNew(
			List<UsersByContactsNewResponse.ContactMsgNew> list_c) {
		for (UsersByContactsNewResponse.ContactMsgNew item : list_c) {
			ContactNew cn = new ContactNew();
			cn.setId_user(item.getId_user());
			cn.setUsername(item.getUsername());
			cn.setSurname(item.getSurname());
			cn.setFirstname(item.getFirstname());
			cn.setPublishedname(item.getPublishedname());
			cn.setMobilenum(item.getMobilenum());
			cn.setSelfdesc(item.getSelfdesc());
			String statusmessage = item.getStatusmessage();
			if (statusmessage != null && statusmessage.length() > 0) {
				cn.setStatusmessage(statusmessage);
			} else {
				cn.setStatusmessage("");
			}
			cn.setLivinglocname(item.getLivinglocname());
			cn.setPersonalemail(item.getPersonalemail());
			cn.setDob(item.getDob());
			cn.setGender(item.getGender());
			List<String> list_contactindexs = item.getContact_indexes();
			if (list_contactindexs != null && list_contactindexs.size() > 0) {
				cn.setContact_indexes(list_contactindexs.get(0));
			}
			List<String> list_contactids = item.getContact_ids();
			if (list_contactids != null && list_contactids.size() > 0) {
				cn.setContact_ids(list_contactids.get(0));
			}
			boolean isFriend = item.isFriend();
			if (isFriend) {
				cn.setIsFriend("1");
			} else if (!isFriend) {
				cn.setIsFriend("0");
			}
			cn.setYour_contact_id(item.getYour_contact_id());
			cn.setYour_name(item.getYour_name());
			String docId = item.getDocId();
			cn.setDocid(docId);
			List<String> list_personalemails = item.getYour_personalemails();
			if (list_personalemails != null && list_personalemails.size() > 0) {
				cn.setYour_personalemails(list_personalemails.get(0));
			}
			List<String> list_mobilenums = item.getYour_mobilenums();
			if (list_mobilenums != null && list_mobilenums.size() > 0) {
				cn.setYour_mobilenums(list_mobilenums.get(0));
			}
			// Only the non-empty chat fields are copied, so absent ones keep the ContactNew
			// default.
			UsersByContactsNewResponse.ChatMsg chat = item.getChat();
			String last_enterdate = chat.getLast_enterdate();
			if (last_enterdate != null && last_enterdate.length() > 0) {
				cn.setLast_enterdate(last_enterdate);
			}
			String last_crmk = chat.getLast_crmk();
			if (last_crmk != null && last_crmk.length() > 0) {
				cn.setLast_crmk(last_crmk);
			}
			String last_forumnoteid = chat.getLast_forumnoteid();
			if (last_forumnoteid != null && last_forumnoteid.length() > 0) {
				cn.setLast_forumnoteid(last_forumnoteid);
			}
			String profilePicUrl = item.getProfilePic();
			if (profilePicUrl != null && profilePicUrl.length() > 0) {
				// Appends height and width query parameters of 120 to the picture URL.
				cn.setProfilePic(item.getProfilePic() + "&height=120&width=120");
			} else {
				cn.setProfilePic("");
			}
			// create the item in the database, or update it if it changed
			doneDb(docId, cn);
			// Appended whether doneDb inserted, updated or left the row alone.
			list_cnew.add(cn);
		}
	}

	// save data
	private void doneDb(String docId, ContactNew cn) {
		// If the docId is already stored, the row is updated only when no stored row matches on
		// all five fields that searchDataByContactNew compares; an unseen docId is inserted. For
		// example, a contact whose status message changed finds its docId but no full match, so it
		// gets updated.
		infos = searchDataByDocId(docId);
		if (infos != null && infos.size() > 0) {
			infos1 = searchDataByContactNew(cn);
			if (infos1 == null || infos1.size() <= 0) {
				updateDb(infos, cn);
			}
		} else {
			try {
				stuDao.create(cn);
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
	}

	// update data
	private void updateDb(List<ContactNew> infos2, ContactNew cn) {
		// Copies only the username, picture, status message and friend flag onto the first stored
		// row with that docId; other fields, such as the mobile number, keep their stored values.
		ContactNew item_change = infos2.get(0);
		item_change.setUsername(cn.getUsername());
		item_change.setProfilePic(cn.getProfilePic());
		item_change.setStatusmessage(cn.getStatusmessage());
		item_change.setIsFriend(cn.getIsFriend());
		try {
			stuDao.update(item_change);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	// search data
	private List<ContactNew> searchDataByContactNew(ContactNew cn) {
		// Finds rows matching docId, username, friend flag, status message and picture; an empty
		// result means at least one of those has changed.
		try {
			QueryBuilder<ContactNew, Integer> qc = stuDao.queryBuilder();
			String docId = cn.getDocid();
			String username = cn.getUsername();
			String is_friend = cn.getIsFriend();
			String statusmessage = cn.getStatusmessage();
			String profilePic = cn.getProfilePic();
			qc.where().eq("docId", docId).and().eq("username", username)
					.and().eq("isFriend", is_friend).and()
					.eq("statusmessage", statusmessage).and()
					.eq("profilePic", profilePic);
			infos1 = qc.query();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return infos1;
	}

	// search by docId
	private List<ContactNew> searchDataByDocId(String docId) {
		try {
			QueryBuilder<ContactNew, Integer> qc = stuDao.queryBuilder();
			qc.where().eq("docId", docId);
			infos = qc.query();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return infos;
	}

	/**
	 * Sends only the changed phone contacts when MobileContactReceiver has any, and otherwise its
	 * mobileContacts4 list; if both are empty, the request carries no contacts. Each entry carries
	 * the trimmed contact id, zero or one email and exactly one mobile number.
	 */
	private void setUsersByContactsRequest(UsersByContactsRequest request) {
		List<UsersByContactsRequest.MobileContact> list = new ArrayList<UsersByContactsRequest.MobileContact>();
		List<ContactListInfo> list_contact = null;
		if (MobileContactReceiver.changedMobileContacts != null
				&& MobileContactReceiver.changedMobileContacts.size() > 0) {
			list_contact = MobileContactReceiver.changedMobileContacts;
		} else {
			list_contact = MobileContactReceiver.mobileContacts4;
		}
		if (list_contact != null && list_contact.size() > 0) {
			for (ContactListInfo item : list_contact) {
				UsersByContactsRequest.MobileContact c = new UsersByContactsRequest.MobileContact();
				c.setContact_id(item.getContact_id().trim());
				List<String> emails = new ArrayList<String>();
				String email = item.getEmail();
				if (email != null && email.length() > 0) {
					emails.add(email);
				}
				c.setPersonalemails(emails);
				c.setName(item.getName());
				List<String> mobiles = new ArrayList<String>();
				mobiles.add(item.getNumber());
				c.setMobilenums(mobiles);
				list.add(c);
			}
		}
		request.setContacts(list);
	}

	/**
	 * Starts friendsAll with the header rows for the current mode, then appends the contacts; null
	 * or empty input leaves only the headers.
	 */
	private void doneFriendToFriendAll(List<ContactNew> list_cnew) {
		friendsAll = new ArrayList<ContactNew>();
		setFriendList();
		if (list_cnew != null && list_cnew.size() > 0) {
			for (ContactNew item : list_cnew) {
				friendsAll.add(item);
			}
		}
	}

	/**
	 * Clearing base64string and raising encoding before the thread starts means a confirm tap
	 * during encoding is deferred instead of finding no image.
	 */
	private void doneThread() {
		base64string = null;
		encoding = true;
		new Thread(Thread_initData).start();
	}

	private void getListner(ChatListener chatListener) {
		this.chatListener = chatListener;
	}

	/**
	 * Wires up the custom action bar views and builds the search popup once; showSearchBar and
	 * dismissPopupWindow reuse it.
	 */
	private void setActionBar(ActionBar actionBar) {
		LinearLayout contact_linear = (LinearLayout) actionBar.getCustomView()
				.findViewById(R.id.back_actionBar);
		contact_linear.setOnClickListener(actionBarListener);
		plus_actionBar = (LinearLayout) actionBar.getCustomView()
				.findViewById(R.id.plus_actionBar);
		plus_actionBar.setOnClickListener(actionBarListener);
		// search--
		characterParser = CharacterParser.getInstance();
		textView_search = (ImageView) actionBar.getCustomView().findViewById(
				R.id.textView_search);
		textView_search.setOnClickListener(this);
		mainLayout = (LinearLayout) actionBar.getCustomView().findViewById(
				R.id.main);
		titleBarLayout = (RelativeLayout) actionBar.getCustomView()
				.findViewById(R.id.title_bar_layout);
		searchView = LayoutInflater.from(this).inflate(
				R.layout.popup_window_search, null);
		searchEditText = (EditText) searchView
				.findViewById(R.id.popup_window_et_search);
		searchEditText.setFocusable(true);
		searchEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void afterTextChanged(Editable s) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// An empty query shows the dimmed alpha view, which closes the search when tapped;
				// any other text shows the filter list.
				String searchValue = s.toString();
				if (searchValue.equals("")) {
					alphaView.setVisibility(View.VISIBLE);
					filterListView.setVisibility(View.GONE);
				} else {
					try {
						alphaView.setVisibility(View.GONE);
						filterListView.setVisibility(View.VISIBLE);
						if (friendsAll != null && friendsAll.size() > 0) {
							filterData(s.toString());
						}
					} catch (Exception e) {
					}
				}
			}
		});
		cancelTextView = (TextView) searchView
				.findViewById(R.id.popup_window_tv_cancel);
		cancelTextView.setOnClickListener(this);
		filterListView = (ListView) searchView
				.findViewById(R.id.popup_window_lv);
		filterListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The filter list has no top row of its own, so adding 1 lines its positions up
				// with lv_friend's for onClickItem; filter position 0 is the first header row.
				ContactListActivity.this.position = position + 1;
				onClickItem(position + 1);
			}
		});
		alphaView = searchView.findViewById(R.id.popup_window_v_alpha);
		alphaView.setOnClickListener(this);
		// Full screen and focusable so the text field takes input. The background drawable
		// together with outside touches lets a tap outside dismiss it, which calls onDismiss.
		popupWindow1 = new PopupWindow(searchView, ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT);
		popupWindow1.setFocusable(true);
		popupWindow1.setOutsideTouchable(true);
		popupWindow1.setTouchable(true);
		popupWindow1.setBackgroundDrawable(new BitmapDrawable());
		popupWindow1.setOnDismissListener(this);
	}

	/**
	 * filters the contacts by name or pinyin
	 * 
	 * @param filterStr
	 */
	private void filterData(String filterStr) {
		// Rebuilds friendsAll in place as header rows plus the matches; dismissPopupWindow later
		// restores the full list.
		List<ContactNew> filterDateList = new ArrayList<ContactNew>();
		if (friendsAll != null && friendsAll.size() > 0) {
			friendsAll.clear();
		}
		if (TextUtils.isEmpty(filterStr)) {
			filterDateList = friends;
		} else {
			filterDateList.clear();
			String name = "";
			// A contact matches when its username contains the query or its getSelling form starts
			// with the query; both tests are case-sensitive.
			for (ContactNew sortModel : friends) {
				name = sortModel.getUsername();
				if (name.indexOf(filterStr.toString()) != -1
						|| characterParser.getSelling(name).startsWith(
								filterStr.toString())) {
					filterDateList.add(sortModel);
				}
			}
		}
		setFriendList();
		for (ContactNew item : filterDateList) {
			friendsAll.add(item);
		}
		// The main list's adapter is also set on the filter list, so both show the filtered rows
		// until the search closes.
		adapter.updateListView(friendsAll);
		filterListView.setAdapter(adapter);
	}

	/**
	 * Header rows get an empty docid, which keeps onClickItem from opening a chat for them. Normal
	 * mode adds three rows (new_friends, visit_add, Group_Chat); forwarding mode adds only
	 * Group_Chat.
	 */
	private void setFriendList() {
		if (zhuanfashara_flag.equals("0")) {
			for (int i = 0; i < 3; i++) {
				ContactNew friend = new ContactNew();
				if (i == 0) {
					friend.setUsername(getString(R.string.new_friends));
				} else if (i == 1) {
					friend.setUsername(getString(R.string.visit_add));
				} else if (i == 2) {
					friend.setUsername(getString(R.string.Group_Chat));
				}
				friend.setProfilePic("");
				friend.setLast_crmk("");
				friend.setDocid("");
				friendsAll.add(friend);
			}
		} else if (zhuanfashara_flag.equals("1")) {
			ContactNew friend = new ContactNew();
			friend.setUsername(getString(R.string.Group_Chat));
			friend.setProfilePic("");
			friend.setLast_crmk("");
			friend.setDocid("");
			friendsAll.add(friend);
		}
	}

	/**
	 * Plus menu with two entries, half the screen wide and 120 dp tall. Tapping an entry dismisses
	 * the menu, then starts AddFriendActivity or ChatGroupActivity.
	 */
	public void showPopupWindow(int x, int y) {
		layout = (LinearLayout) LayoutInflater.from(this).inflate(
				R.layout.dialog, null);
		listView = (ListView) layout.findViewById(R.id.lv_dialog);
		ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
		final HashMap<String, String> map1 = new HashMap<String, String>();
		HashMap<String, String> map2 = new HashMap<String, String>();
		map1.put("text", getString(R.string.Add_Friends));
		map2.put("text", getString(R.string.Initiate_a_group_chat));
		list.add(map1);
		list.add(map2);
		SimpleAdapter adapter = new SimpleAdapter(this, list, R.layout.text,
				new String[] { "text" }, new int[] { R.id.tv_text });
		listView.setAdapter(adapter);
		popupWindow = new PopupWindow(this);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow
				.setWidth(getWindowManager().getDefaultDisplay().getWidth() / 2);
		int hightpx = AndroidMethod.dip2px(this, 120);
		popupWindow.setHeight(hightpx);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setFocusable(true);
		popupWindow.setContentView(layout);
		popupWindow.showAtLocation((View) findViewById(R.id.plus_actionBar),
				Gravity.TOP | Gravity.CENTER_HORIZONTAL, x, y);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				try {
					popupWindow.dismiss();
					popupWindow = null;
					if (position == 0) {
						Intent intent = new Intent();
						intent.setClass(ContactListActivity.this,
								AddFriendActivity.class);
						startActivity(intent);
					} else if (position == 1) {
						Intent intent = new Intent();
						intent.setClass(ContactListActivity.this,
								ChatGroupActivity.class);
						startActivity(intent);
					}
				} catch (Exception e) {
				}
			}
		});
	}

	/**
	 * The bubble is its own window that takes neither touches nor focus, so it floats over the
	 * list without blocking the side bar.
	 */
	private void initOverlay() {
		overlay = (TextView) LayoutInflater.from(this).inflate(
				R.layout.overlay_layout, null);
		overlay.setVisibility(View.INVISIBLE);
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.TYPE_APPLICATION,
				WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
						| WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
				PixelFormat.TRANSLUCENT);
		WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		windowManager.addView(overlay, lp);
	}

	@Override
	protected void onDestroy() {
		// The bubble was added straight to the WindowManager rather than to this layout, so it has
		// to be removed here by hand.
		if (overlay != null) {
			((WindowManager) getSystemService(Context.WINDOW_SERVICE))
					.removeView(overlay);
		}
		CommonField.listActivity.remove(this);
		CommonField.listActivity1.remove(this);
		super.onDestroy();
	}

	/**
	 * Lowers viewFont_count by one when it is set (for example, 5 becomes 4), then clears the
	 * collected contacts and fetches from the server again.
	 */
	@Override
	public void reloadBuddyList() {
		if (viewFont_count != null && viewFont_count.trim().length() > 0) {
			viewFont_count = (Integer.parseInt(viewFont_count) - 1) + "";
		}
		if (list_cnew != null && list_cnew.size() > 0) {
			list_cnew.clear();
		}
		initData();
	}

	@Override
	public void markReaded(String uuid) {
	}

	/**
	 * Handles loadData's delayed messages on the main thread: REFRESH_DATA_FINISH refetches from
	 * the server, and LOAD_DATA_FINISH ends load-more.
	 */
	private Handler myHandler1 = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case REFRESH_DATA_FINISH:
				loadStatus = 1;
				if (list_cnew != null && list_cnew.size() > 0) {
					list_cnew.clear();
				}
				initData();
				break;
			case LOAD_DATA_FINISH:
				lv_friend.onLoadMoreComplete();
				break;
			}
		}
	};

	/**
	 * waits two seconds, then 0 reloads the list and 1 ends "load more"
	 */
	public void loadData(final int status) {
		// The two-second sleep runs on a new thread, so the UI is not blocked.
		new Thread() {
			public void run() {
				try {
					Thread.sleep(2000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				if (status == 0) {
					myHandler1.sendEmptyMessage(REFRESH_DATA_FINISH);
				} else if (status == 1) {
					myHandler1.sendEmptyMessage(LOAD_DATA_FINISH);
				}
			};
		}.start();
	}

	// ActionBar Listener
	View.OnClickListener actionBarListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.back_actionBar:
				finish();
				break;
			case R.id.plus_actionBar:
				plus_actionBar.getTop();
				// Places the menu about one and a half action bar heights down; a bottom edge of
				// 96 px gives y = 144 + 15 = 159.
				int y = plus_actionBar.getBottom() * 3 / 2 + 15;
				int x = ContactListActivity.this.getWindowManager()
						.getDefaultDisplay().getWidth() / 2;
				showPopupWindow(x, y);
				break;
			}
		}
	};
	/**
	 * Initials for the first row of each letter, filled in by sortList.
	 */
	String[] strings;

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.textView_search:
			showSearchBar();
			break;
		case R.id.popup_window_tv_cancel:
			dismissPopupWindow();
			break;
		case R.id.popup_window_v_alpha:
			dismissPopupWindow();
			break;
		}
	}

	/**
	 * Closing the search restores the full sorted list after the header rows and clears the query
	 * text.
	 */
	private void dismissPopupWindow() {
		if (popupWindow1 != null && popupWindow1.isShowing()) {
			popupWindow1.dismiss();
		}
		doneFriendToFriendAll(friends);
		adapter.updateListView(friendsAll);
		searchEditText.setText("");
	}

	/**
	 * show search
	 */
	private void showSearchBar() {
		// Slides the main layout up by the title bar's height over 300 ms, then hides the bar,
		// shows the search popup below the status bar and opens the keyboard. getStatusBarHeight
		// runs first because the popup's y offset comes from statusBarHeight.
		getStatusBarHeight();
		moveHeight = titleBarLayout.getHeight();
		Animation translateAnimation = new TranslateAnimation(0f, 0f, 0f,
				-moveHeight);
		translateAnimation.setDuration(300);
		mainLayout.startAnimation(translateAnimation);
		translateAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				TranslateAnimation anim = new TranslateAnimation(0f, 0f, 0f,
						0f);
				mainLayout.setAnimation(anim);
				titleBarLayout.setVisibility(View.GONE);
				titleBarLayout.setPadding(0, -moveHeight, 0, 0);
				popupWindow1.showAtLocation(mainLayout,
						Gravity.CLIP_VERTICAL, 0,
						statusBarHeight);
				openKeyboard();
			}
		});
	}

	/**
	 * open keyboard
	 */
	private void openKeyboard() {
		// The toggle goes through a Timer with no delay, so it runs on the timer's own thread.
		Timer timer = new Timer();
		timer.schedule(new TimerTask() {
			public void run() {
				InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				inputManager.toggleSoftInput(0,
						InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}, 0);
	}

	/**
	 * The top of the visible display frame gives the height taken by the status bar.
	 */
	private void getStatusBarHeight() {
		Rect frame = new Rect();
		getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
		statusBarHeight = frame.top;
	}

	@Override
	public void onDismiss() {
		resetUI();
	}

	/**
	 * Reverses showSearchBar: it restores the title bar's padding and visibility, then slides the
	 * main layout back down from -moveHeight over 300 ms.
	 */
	private void resetUI() {
		titleBarLayout.setPadding(0, 0, 0, 0);
		titleBarLayout.setVisibility(View.VISIBLE);
		Animation translateAnimation = new TranslateAnimation(0f, 0f,
				-moveHeight, 0f);
		translateAnimation.setDuration(300);
		mainLayout.startAnimation(translateAnimation);
		translateAnimation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				TranslateAnimation anim = new TranslateAnimation(0f, 0f, 0f,
						0f);
				mainLayout.setAnimation(anim);
			}
		});
	}

	/**
	 * Posted through handler to hide the letter bubble 1.5 s after the last touch.
	 */
	public class OverlayThread implements Runnable {
		@Override
		public void run() {
			overlay.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Positions are lv_friend positions, one ahead of friendsAll indexes. In normal mode positions
	 * 1, 2 and 3 open friend requests, phone contacts and group creation; in forwarding mode
	 * position 1 opens group creation. A row past header_count with a docid either opens a chat
	 * or, while forwarding, asks the user to confirm the send.
	 */
	private void onClickItem(int position) {
		if (zhuanfashara_flag.equals("0")) {
			if (position == 1) {
				Intent intent = new Intent();
				intent.setClass(this, FriendsRequestActivity.class);
				startActivity(intent);
			}
			if (position == 2) {
				Intent intent = new Intent();
				intent.setClass(this, MobileContactActivity.class);
				startActivity(intent);
			}
			if (position == 3) {
				goGroup();
			}
		} else if (zhuanfashara_flag.equals("1")) {
			if (position == 1) {
				goGroup();
			}
		}
		if (position > header_count
				&& friendsAll.get(position - 1).getDocid() != null
				&& !friendsAll.get(position - 1).getDocid().equals("")) {
			// Without forwarded text this opens the chat for the contact, passing its docid as the
			// recipient.
			if (text_font == null) {
				Intent intent = new Intent();
				intent.setClass(this, ChatActivity.class);
				intent.putExtra("flag", "1");
				// docid
				intent.putExtra("to", friendsAll.get(position - 1).getDocid());
				// id_user
				intent.putExtra("userid",
						friendsAll.get(position - 1).getId_user());
				intent.putExtra("actionbar_name",
						friendsAll.get(position - 1).getUsername());
				intent.putExtra("appid", "2");
				startActivity(intent);
			} else {
				LinearLayout loginLayout = (LinearLayout) getLayoutInflater()
						.inflate(R.layout.zhuanfa_msg_dialog, null);

				String user_name = friendsAll.get(position - 1).getUsername();
				String icon = friendsAll.get(position - 1).getProfilePic();
				docId_wp = friendsAll.get(position - 1).getDocid();
				TextView zhuanfa_name = (TextView) loginLayout
						.findViewById(R.id.zhuanfa_name);
				zhuanfa_name.setText(user_name);

				ImageView zhuanfa_headicon = (ImageView) loginLayout
						.findViewById(R.id.zhuanfa_headicon);
				if (!TextUtils.isEmpty(icon)) {
					Picasso.with(this).load(icon)
							.placeholder(R.drawable.contact_picture_placeholder)
							.error(R.drawable.contact_picture_placeholder)
							.into(zhuanfa_headicon);
				} else {
					zhuanfa_headicon
							.setImageResource(R.drawable.contact_picture_placeholder);
				}

				AlertDialog.Builder builder = new AlertDialog.Builder(this);
				// The dialog is built only for non-empty forwarded text; an empty text_font makes
				// the tap do nothing.
				if (text_font.length() > 0) {
					if (fx.equals("fx")) {
						builder.setTitle(getString(R.string.sure_to_share_with));
					} else {
						builder.setTitle(getString(R.string.sure_to_send_to));
					}
					builder.setView(loginLayout)
							.setPositiveButton(getString(R.string.sure),
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int whichButton) {
											// While encoding runs, the confirm is stored as
											// pendingSend, which replays this same click with the
											// same dialog and button once handler1 hears that
											// encoding has ended.
											if (encoding) {
												final DialogInterface.OnClickListener confirm = this;
												pendingSend = new Runnable() {
													public void run() {
														confirm.onClick(dialog, whichButton);
													}
												};
												return;
											}
											// Plain forwarding with a listener hands the send to
											// chatListener by item kind (text, image or map) and
											// closes. Image sharing, or forwarding without a
											// listener, uploads base64string instead.
											if (chatListener != null
													&& fx.equals("")) {
												if (img == null) {
													chatListener.flushChat();
												} else if (img.equals("img")) {
													chatListener
															.flushChatImg();
												} else if (img.equals("map")) {
													chatListener
															.flushChatMap(sendEntity);
												}
												finish();
											} else {
												if (base64string == null) {
													Toast.makeText(ContactListActivity.this,
															getString(fx.equals("fx") ? R.string.shara_pic_fail
																	: R.string.send_pic_fail),
															Toast.LENGTH_SHORT).show();
													return;
												}
												String fileName = "images.jpeg";
												CommentRequest commentresuest = new CommentRequest();
												commentresuest
														.setImageData(base64string);
												// A share waits behind a progress dialog for
												// doneSendPic2, which then opens the chat; a send
												// closes at once and reports its result by toast.
												if (fx.equals("fx")) {
													doneSendPic2(docId_wp,
															fileName,
															commentresuest);
													waitDialog
															.startProgressDialog(getString(R.string.pic_sharaing));
												} else {
													doneSendPic1(docId_wp,
															fileName,
															commentresuest);
													finish();
												}
											}
										}
									})
							.setNegativeButton(getString(R.string.Cancel),
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(
												DialogInterface dialog,
												int whichButton) {
											// Cancelling a send closes the screen; cancelling a
											// share keeps it open for another pick.
											if (!fx.equals("fx")) {
												finish();
											}
										}
									}).show();
				}
			}
		}
	}

	/**
	 * Carries the forwarding extras over to NewGroupActivity. fx starts as an empty string and is
	 * never set to null here, so it is always added.
	 */
	private void goGroup() {
		Intent intent = new Intent();
		intent.setClass(this, NewGroupActivity.class);
		if (text_font != null) {
			intent.putExtra("text_font", text_font);
		}
		if (img != null) {
			intent.putExtra("img", img);
		}
		if (fx != null) {
			intent.putExtra("fx", fx);
		}
		if (sendEntity != null) {
			intent.putExtra("sendEntity", sendEntity);
		}
		startActivity(intent);
	}

	/**
	 * Deletes the given user on the server. On success it removes every matching contact from
	 * friends, friendsAll and the table, then refreshes the list; an error or an unsuccessful
	 * reply only shows a toast.
	 */
	public void delContactInterface(final MyFriend doc) {
		DelContactRuquest request = new DelContactRuquest();
		List<String> idusers = new ArrayList<String>();
		idusers.add(doc.getId_user());
		request.setUserids(idusers);
		restService.deleteContact(sessionId, request,
				new retrofit.Callback<DelContactResponse>() {
					@Override
					public void failure(RetrofitError err) {
						Toast.makeText(
								ContactListActivity.this,
								getString(R.string.delete_fail) + err.getCause(),
								Toast.LENGTH_LONG).show();
					}

					@Override
					public void success(DelContactResponse deleteResponse,
							Response httpResponse) {
						if (!deleteResponse.isSuccess()) {
							Toast.makeText(ContactListActivity.this,
									getString(R.string.delete_fail),
									Toast.LENGTH_LONG).show();
							return;
						}
						// Walking backwards keeps the remaining indexes valid while friends
						// shrinks.
						for (int i = friends.size() - 1; i >= 0; i--) {
							ContactNew cn = friends.get(i);
							if (String.valueOf(cn.getId_user()).equals(doc.getId_user())) {
								friends.remove(i);
								friendsAll.remove(cn);
								try {
									stuDao.delete(cn);
								} catch (SQLException e) {
									e.printStackTrace();
								}
							}
						}
						adapter.updateListView(friendsAll);
						Toast.makeText(ContactListActivity.this,
								getString(R.string.delete_success),
								Toast.LENGTH_LONG).show();
					}
				});
	}

	/**
	 * Uploads the image to the chosen contact. The caller has already called finish, so the reply
	 * only shows a toast, and an unsuccessful reply shows nothing.
	 */
	private void doneSendPic1(String to, String fileName,
			CommentRequest commentresuest) {
		restService.uploadComment(sessionId, to, fileName, commentresuest,
				new retrofit.Callback<CommentResponse>() {
					@Override
					public void failure(RetrofitError err) {
						Toast.makeText(ContactListActivity.this,
								getString(R.string.send_pic_fail),
								Toast.LENGTH_LONG).show();
					}

					@Override
					public void success(CommentResponse commentresponse,
							Response response) {
						if (commentresponse != null) {
							if (commentresponse.getIsSuccess()) {
								Toast.makeText(ContactListActivity.this,
										getString(R.string.send_pic_success),
										Toast.LENGTH_LONG).show();
							}
						} else {
							Log.d(TAG, "getDocs Error:" + response.toString());
						}
					}
				});
	}

	/**
	 * Share upload. On success it clears text_font and replays the stored position through
	 * onClickItem, which now takes the text_font == null branch and opens that contact's chat. On
	 * failure it ends the progress dialog.
	 */
	private void doneSendPic2(String to, String fileName,
			CommentRequest commentresuest) {
		restService.uploadComment(sessionId, to, fileName, commentresuest,
				new retrofit.Callback<CommentResponse>() {
					@Override
					public void failure(RetrofitError err) {
						Toast.makeText(ContactListActivity.this,
								getString(R.string.shara_pic_fail),
								Toast.LENGTH_LONG).show();
						waitDialog.stopProgressDialog();
					}

					@Override
					public void success(CommentResponse commentresponse,
							Response response) {
						if (commentresponse != null) {
							if (commentresponse.getIsSuccess()) {
								Toast.makeText(ContactListActivity.this,
										getString(R.string.shara_pic_success),
										Toast.LENGTH_LONG).show();
								text_font = null;
								waitDialog.stopProgressDialog();
								onClickItem(position);
							}
						} else {
							Log.d(TAG, "getDocs Error:" + response.toString());
						}
					}
				});
	}

	/**
	 * Keeps the single EXTRA_STREAM URI for Thread_initData and starts encoding. If there is no
	 * URI, or the decode throws, no URI is kept and no encoding starts.
	 */
	void handleSendImage(Intent intent) {
		uris = new ArrayList<Uri>();
		Uri uri = (Uri) intent.getParcelableExtra(Intent.EXTRA_STREAM);
		if (uri != null) {
			String fileCode = System.getProperties().getProperty("file.encoding");
			try {
				// The shared URI is decoded using the platform's default file encoding. The
				// decoded string becomes text_font, which makes it non-empty for the confirm
				// dialog, while the original URI is the one read by Thread_initData.
				String path = URLDecoder.decode(uri.toString(), fileCode);
				text_font = path;
				uris.add(uri);
				doneThread();
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}

		}
	}
}
