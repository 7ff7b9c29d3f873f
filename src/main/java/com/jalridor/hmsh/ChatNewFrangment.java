package com.jalridor.hmsh;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.jalridor.hmsh.chatdelete.Wfforumnoteuseraction;
import com.jalridor.hmsh.chatnew.db.ChatNewListInfo;
import com.jalridor.hmsh.chatnew.db.DataBaseHelper;
import com.jalridor.hmsh.common.AndroidMethod;
import com.jalridor.hmsh.common.CommonField;
import com.jalridor.hmsh.common.CustomProgressDialog;
import com.jalridor.hmsh.common.NetUtils;
import com.jalridor.hmsh.common.WaitDialog;
import com.jalridor.hmsh.contact.ContactListActivity;
import com.jalridor.hmsh.contactgroup.ChatGroupActivity;
import com.jalridor.hmsh.entity.ForumnoteActionRequest;
import com.jalridor.hmsh.entity.ForumnoteActionResult;
import com.jalridor.hmsh.entity.UnreadCountResponse;
import com.jalridor.hmsh.inter_face.ChatMsgGroupListener;
import com.jalridor.hmsh.listviewmorerefresh.OnRefreshListener;
import com.jalridor.hmsh.listviewmorerefresh.RefreshListView;
import com.jalridor.hmsh.rest.ChatListNewRequest;
import com.jalridor.hmsh.rest.ChatListNewResponse;
import com.jalridor.hmsh.systemnews.SystemNewsActivity;
import com.jalridor.hmsh.ui.adapter.ChatNewArrayAdapter;
import com.jalridor.hmsh.ui.listener.OnRefreshChatOverListener;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RestAdapter.LogLevel;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class ChatNewFrangment extends Fragment implements OnClickListener,
		ChatMsgGroupListener,OnRefreshChatOverListener,OnRefreshListener{

	private WPService restService;
	private static final int LOAD_DATA_FINISH = 10;
	private static final int REFRESH_DATA_FINISH = 11;
	private String id_user;

	private Activity activity;
	private SessionManager session;
	private LinearLayout layout;
	private ListView listView1;
	private Intent intent;

	public static String autodialog_flag = "0";

	public ChatNewArrayAdapter adapter;

	private PopupWindow popupWindow;

	private LinearLayout addfriend_linear;

	private String endpoint;
	private String sessionId;
	private static String loginName;
	private static String headIcon;
	ProgressBar progressBar1_chatnew;
	RefreshListView listView;

	private CustomProgressDialog progressDialog;

	List<ChatNewListInfo> list;

	private ChatListNewResponse.NextEntity next;

	private String itemCount;
	private String itemCount1;

	private LinearLayout norecord;

	private View mLoginStatusView;

	private View mLoginFormView;

	private TextView viewFont_count;

	private TextView system_msg_count;

	private LinearLayout tv_timeout;

	private ImageView imageView_plus;

	ImageView icon;

	private ImageView icon_chance;

	private ImageView icon_eventinvite;

	private ImageView icon_merchantspush;

	private TextView textViewFont_eventInvite;

	private TextView textViewFont_merchantsPush;

	private TextView textViewFont_chance;

	private ImageView textView_point;

	private View rootView;

	private List<ChatNewListInfo> mDocs = new ArrayList<ChatNewListInfo>();
	public View currentRotateView;

	private Dao<ChatNewListInfo, Integer> stuDao;

	private Dao<Wfforumnoteuseraction, Integer> chatDeleteDao;

	LinearLayout net_linner;

	Animation myAnimation;

	private WaitDialog waitDialog;

	List<ChatNewListInfo> students;
	List<ChatNewListInfo> list_cahtNew;
	List<ChatNewListInfo> list_cahtNew2;
	List<ChatNewListInfo> list_cahtNew3;
	List<ChatNewListInfo> list1 = new ArrayList<ChatNewListInfo>();
	List<ChatNewListInfo> list2 = new ArrayList<ChatNewListInfo>();

	public ChatNewFrangment() {
	};

	public ChatNewFrangment(Context context) {
		this.context = context;
	}

	public static Fragment instantiation(int position, Context context) {
		ChatNewFrangment f = new ChatNewFrangment(context);
		Bundle b = new Bundle();
		b.putInt("position", position);
		f.setArguments(b);
		return f;
	}

	// 隐藏与显示都要调用此方法
	@Override
	public void setMenuVisibility(boolean menuVisible) {
		super.setMenuVisibility(menuVisible);
		if (this.getView() != null)
			this.getView().setVisibility(menuVisible ? View.VISIBLE : View.GONE);

	}

	@Override
	public void onDestroyView() {
		getActivity().unregisterReceiver(mReceiver);
		getActivity().unregisterReceiver(xmppReceiver);
		super.onDestroyView();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.chat_all, container, false);
		try {
			rootView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
			waitDialog = new WaitDialog(getActivity());
			CommonField.chatNewFrangment = ChatNewFrangment.this;
			ChatActivity.PlaceholderFragment.setOnRefreshChatOverListener(this);
			initRestService();
			adapter = new ChatNewArrayAdapter(getActivity(), mDocs);
			listView = (RefreshListView) rootView
					.findViewById(R.id.listView1);

			listView.setAdapter(adapter);
			listView.setDivider(new ColorDrawable(Color.parseColor("#D0CFCF")));
			listView.setDividerHeight(2);
			// 下拉刷新监听.
			listView.setOnRefreshListener(this);

			// 弹出进度条
			progressBar1_chatnew = (ProgressBar) rootView
					.findViewById(R.id.progressBar1_chatnew);
			progressBar1_chatnew.setVisibility(View.VISIBLE);

			popupWindow = new PopupWindow(activity);
			setnet();
			setXmppReceiver();
			selectDbDone();
			autoroate();
			viewFont_count = (TextView) rootView
					.findViewById(R.id.viewFont_count);
			system_msg_count = (TextView) rootView
					.findViewById(R.id.system_msg_count);
			getFriendRequestsGetCount();
			LinearLayout contact_linear = (LinearLayout) rootView
					.findViewById(R.id.contact_linear);

			addfriend_linear = (LinearLayout) rootView
					.findViewById(R.id.addfriend_linear);
			LinearLayout syspush_linear = (LinearLayout) rootView
					.findViewById(R.id.syspush_linear);
			LinearLayout ll_refresh = (LinearLayout) rootView
					.findViewById(R.id.ll_refresh);
			contact_linear.setOnClickListener(this);
			addfriend_linear.setOnClickListener(this);
			syspush_linear.setOnClickListener(this);
			ll_refresh.setOnClickListener(this);
			ImageView view = (ImageView) rootView
					.findViewById(R.id.imageView_addfriend);

		} catch (Exception e) {
			e.printStackTrace();
		}

		return rootView;
	}

	public Context context;

	@Override
	public void onResume() {
		super.onResume();
	}

	private void autoroate() {
		myAnimation = AnimationUtils.loadAnimation(getActivity(),
				R.anim.rotate_right); // 加载动画代码
		myAnimation.setFillAfter(true);
		myAnimation.setAnimationListener(new AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
			}
		});
	}

	private void setnet() {
		net_linner = (LinearLayout) rootView.findViewById(R.id.net_linner);
		mFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
		getActivity().registerReceiver(mReceiver, mFilter);
	}

	private void setXmppReceiver() {
		textView_point = (ImageView) rootView.findViewById(R.id.textView_point);
		xmppFilter.addAction("com.xmppStatusChange");
		getActivity().registerReceiver(xmppReceiver, xmppFilter);
	}

	IntentFilter mFilter = new IntentFilter();
	IntentFilter xmppFilter = new IntentFilter();

	public Boolean animationRun = false;

	private BroadcastReceiver mReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

			String action = intent.getAction();
			if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
				boolean netState = NetUtils.isNetworkConnected(context);
				if (netState) {
					net_linner.setVisibility(View.GONE);
				} else {
					net_linner.setVisibility(View.VISIBLE);
					net_linner.setOnClickListener(new OnClickListener() {
						public void onClick(View v) {
							Intent intent = new Intent(
									Settings.ACTION_SETTINGS);
							startActivity(intent);
						}
					});
				}
			}
		}
	};

	// 连接状态：断开为红色，连接为绿色
	private BroadcastReceiver xmppReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("com.xmppStatusChange")) {
				Boolean status = intent.getBooleanExtra("status", false);
				if (!status) {
					textView_point.setBackgroundColor(Color.RED);
				} else {
					textView_point.setBackgroundColor(Color.GREEN);
				}
			}
		}
	};

	private void selectDbDone() {
		students = queryListViewItem();
		if (students != null && students.size() > 0) {
			autodialog_flag = "1";
			adapter.addAll(students);

			db_flag = "1";
			getChatNewList();
		} else {
			getChatNewList();
		}
	}

	private void selectDbDone1() {
		students = queryListViewItem();
		if (students != null && students.size() > 0) {
			autodialog_flag = "1";
			adapter.addAll(students);
			db_flag = "1";

		}
	}

	protected List<ChatNewListInfo> queryListViewItem() {
		try {
			stuDao = DataBaseHelper.getDatabaseHelper(getActivity())
					.getStudentDao();
			QueryBuilder<ChatNewListInfo, Integer> builder = stuDao
					.queryBuilder();
			builder.orderBy("lastChatTime", false).where()
					.eq("isSended", "1");
			students = builder.query();

			Log.e("blank", "queryListViewItem: students=" + students);
		} catch (SQLException e) {
			e.printStackTrace();
			Log.e("blank", "queryListViewItem: students=" + students);
			getChatNewList1();
		}

		return students;
	}

	private void getChatNewList1() {
		try {

			activity = getActivity();
			ChatListNewRequest request = new ChatListNewRequest();
			request.setDocIds(new String[] {});
			request.setListType("lastChatDocs");

			doneInterfaceGetDocsChatList1(request);

		} catch (Exception e) {
		}

	}

	private void doneInterfaceGetDocsChatList1(ChatListNewRequest request) {
		restService.getChatNewList(sessionId, request,
				new Callback<ChatListNewResponse>() {
					@Override
					public void failure(RetrofitError arg0) {

					}

					@Override
					public void success(ChatListNewResponse arg0, Response arg1) {
						try {
							if (!AndroidMethod.requestTimeOut) {
								// 对返回参数进行处理
								if (arg0.isSuccess()) {
									adapter.clear();
									list = arg0.getOther().getList();
									next = arg0.getNext();

									adapter.addAll(list);

									handler.sendEmptyMessage(1);

								} else {
									Toast.makeText(getActivity(),
											arg0.getMessage(), Toast.LENGTH_LONG)
											.show();
									if (arg0.getError().equals("-9")) {
										AndroidMethod.logoutByCast(activity);
									}
								}

							}
						} catch (Exception e) {
						}
					}
				});
	}

	private List<ChatNewListInfo> doneList(List<ChatNewListInfo> students2,
			List<ChatNewListInfo> students_from_db) {
		List<ChatNewListInfo> list = new ArrayList<ChatNewListInfo>();
		for (ChatNewListInfo stu : students2) {
			String docs_id = stu.getDocId();
			for (ChatNewListInfo db_stu : students_from_db) {
				if (docs_id.equals(db_stu.getDocId())) {
					list.add(stu);
				}
			}
		}
		students2.removeAll(list);
		students_from_db.addAll(students2);
		return students_from_db;
	}

	protected void getFriendRequestsGetCount() {
		restService.getUnRead_all_count(sessionId,
				new Callback<UnreadCountResponse>() {
					@Override
					public void failure(RetrofitError arg0) {
						viewFont_count.setVisibility(View.INVISIBLE);
					}

					@Override
					public void success(UnreadCountResponse obj, Response arg1) {
						if (obj.isSuccess()) {
							// 好友请求未读条目
							itemCount = obj.getFriendRequests_unreadCount();
							if (itemCount != null && !itemCount.equals("")
									&& !itemCount.equals("0")) {
								viewFont_count.setVisibility(View.VISIBLE);
								viewFont_count.setText(itemCount);
							} else {
								viewFont_count.setVisibility(View.INVISIBLE);
							}

							// 系统消息推送未读条目
							itemCount1 = obj.getInstantMsgs_unseenCount();
							if (itemCount1 != null && !itemCount1.equals("")
									&& !itemCount1.equals("0")) {
								system_msg_count.setVisibility(View.VISIBLE);
								system_msg_count.setText(itemCount1);
							} else {
								system_msg_count.setVisibility(View.GONE);
							}
						} else {
							viewFont_count.setVisibility(View.INVISIBLE);
							system_msg_count.setVisibility(View.GONE);
						}
					}
				});
	}

	public void initRestService() {

		activity = getActivity();
		session = new SessionManager(activity.getApplicationContext());
		endpoint = session.getUserDetails().get("Domain");
		sessionId = session.getUserDetails().get("SessionId");
		id_user = session.getUserDetails().get("IdUser");
		loginName = session.getUserDetails().get("USERNAME");
		headIcon = session.getUserDetails().get("ICON");

		RestAdapter restAdapter = new RestAdapter.Builder()
				.setLogLevel(LogLevel.FULL).setEndpoint(endpoint).build();
		restService = restAdapter.create(WPService.class);

	}

	public void loadData(final int type) {
		new Thread() {
			@Override
			public void run() {
				// 耗时操作
				switch (type) {
				default:
					try {
						Thread.sleep(2000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					if (type == 0) {
						myHandler1.sendEmptyMessage(REFRESH_DATA_FINISH);
					} else if (type == 1) {
						myHandler1.sendEmptyMessage(LOAD_DATA_FINISH);
					}
					break;
				}
			}
		}.start();
	}

	// handler message list
	@SuppressLint("HandlerLeak")
	private Handler myHandler1 = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case LOAD_DATA_FINISH:
				flag = "1";
				autodialog_flag = "1";
				getChatNewList();
				break;
			case REFRESH_DATA_FINISH:
				flag = "0";
				autodialog_flag = "1";
				getChatNewList();
				break;
			default:
				break;
			}
		}
	};

	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			adapter.notifyDataSetChanged();
		}
	};

	private void getChatNewList() {
		try {
			if (autodialog_flag.equals("0")) {
				waitDialog.startProgressDialog(getString(R.string.loading_now));
			}

			activity = getActivity();
			ChatListNewRequest request = new ChatListNewRequest();

			if (flag.equals("0")) {
				// 请求开始时清除信息
				request.setDocIds(new String[] {});
				request.setListType("lastChatDocs");
			} else if (flag.equals("1")) {
				if (next != null) {
					request.setItemsIndexMin(next.getItemsIndexMin());
					request.setItemsLimit(next.getItemsLimit());
					request.setSearch_id_user(next.getSearch_id_user());
					request.setSearch_type(next.getSearch_type());
				}
			}

			doneInterfaceGetDocsChatList(request);

		} catch (Exception e) {
		}

	}

	private void doneInterfaceGetDocsChatList(ChatListNewRequest request) {
		final int reads = readCount;
		restService.getChatNewList(sessionId, request,
				new Callback<ChatListNewResponse>() {
					@Override
					public void failure(RetrofitError arg0) {
						loadKey = true;
						loadKey_more = true;
						waitDialog.stopProgressDialog();
						if (currentRotateView != null) {
							animationRun = false;
							currentRotateView.clearAnimation();
						}
						progressBar1_chatnew.setVisibility(View.GONE);
					}

					@Override
					public void success(ChatListNewResponse arg0, Response arg1) {
						try {
							if (!AndroidMethod.requestTimeOut) {
								if (arg0.isSuccess()) {
									if (loadStatus == 2) {
										adapter.clear();
									}
									if (db_flag.equals("1")) {
										adapter.clear();
									}

									// 对返回参数进行处理
									list = arg0.getOther().getList();
									if (students != null && students.size() > 0
											&& list != null && list.size() > 0) {
										// A chat read since the list was asked for keeps its cleared count.
										if (!(loadStatus == 1) && reads == readCount) {
											compareToUpdateOrInsertDb(students,
													list);
										}

									} else if (students == null
											&& list != null && list.size() > 0) {
										insertIntoDb(list);
									} else if (students != null
											&& students.size() == 0
											&& list != null && list.size() > 0) {
										insertIntoDb(list);
									}

									next = arg0.getNext();
									students = queryListViewItem();
									if (!db_flag.equals("1")
											&& !(loadStatus == 2)) {
										adapter.addAll(list);
									} else {
										adapter.addAll(students);
									}

									handler.sendEmptyMessage(1);

								} else {
									Toast.makeText(getActivity(),
											arg0.getMessage(), Toast.LENGTH_LONG)
											.show();
									if (arg0.getError().equals("-9")) {
										AndroidMethod.logoutByCast(activity);
									}
								}

							}
						} catch (Exception e) {
						}
						waitDialog.stopProgressDialog();
						loadKey = true;
						loadKey_more = true;
						if (currentRotateView != null) {
							animationRun = false;
							currentRotateView.clearAnimation();
						}
						progressBar1_chatnew.setVisibility(View.GONE);
					}
				});
	}

	protected void compareToUpdateOrInsertDb(List<ChatNewListInfo> students2,
			List<ChatNewListInfo> list3) {
		for (ChatNewListInfo chatnewlistinfo : list3) {
			chatnewlistinfo.setLogin_userid(id_user);
			chatnewlistinfo.setIsSended("1");
			String docId = chatnewlistinfo.getDocId();
			list_cahtNew = searchChatNewListFromDb(chatnewlistinfo);
			String appid = chatnewlistinfo.getAppid();
			if (appid.equals("1") || appid.equals("2")) {
				// 数据库中已有完全相同的记录时不处理
				if (list_cahtNew != null && list_cahtNew.size() > 0) {

				} else {
					list_cahtNew2 = searchChatNewListFromDbByDocIdAndLogin_userid(chatnewlistinfo);
					if (list_cahtNew2 != null && list_cahtNew2.size() != 0) {
						try {
							updateDb(chatnewlistinfo, list_cahtNew2);
						} catch (SQLException e) {
							e.printStackTrace();
						}
					} else {
						try {
							stuDao.create(chatnewlistinfo);
						} catch (SQLException e) {
							e.printStackTrace();
						}
					}
				}

			} else {
				list_cahtNew3 = selectDbByAppID(chatnewlistinfo);
				if (list_cahtNew3 != null && list_cahtNew3.size() != 0) {
					try {
						updateDb(chatnewlistinfo, list_cahtNew3);
					} catch (Exception e) {
					}
				} else {
					try {
						stuDao.create(chatnewlistinfo);
					} catch (SQLException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	private void updateDb(ChatNewListInfo chatnewlistinfo,
			List<ChatNewListInfo> listdb) throws SQLException {
		ChatNewListInfo item = listdb.get(0);
		item.setLastChatTime(chatnewlistinfo.getLastChatTime());
		item.setId_user(chatnewlistinfo.getId_user());
		item.setLastChatMessage(chatnewlistinfo.getLastChatMessage());
		item.setSubject(chatnewlistinfo.getSubject());
		item.setUsername(chatnewlistinfo.getUsername());
		item.setBubbleText(chatnewlistinfo.getBubbleText());
		item.setChat_username(chatnewlistinfo.getChat_username());
		item.setFiledmsgId(chatnewlistinfo.getFiledmsgId());
		item.setDocId(chatnewlistinfo.getDocId());
		item.setContentHtml(chatnewlistinfo.getContentHtml());
		item.setIcon(chatnewlistinfo.getIcon());
		item.setAppname(chatnewlistinfo.getAppname());
		item.setBackgroundColor(chatnewlistinfo.getBackgroundColor());
		item.setAppid(chatnewlistinfo.getAppid());
		item.setChat_icon(chatnewlistinfo.getChat_icon());
		item.setLogin_userid(chatnewlistinfo.getLogin_userid());
		item.setApp_icon(chatnewlistinfo.getApp_icon());
		stuDao.update(item);
	}

	private List<ChatNewListInfo> selectDbByAppID(
			ChatNewListInfo chatnewlistinfo) {
		try {
			QueryBuilder<ChatNewListInfo, Integer> builder = stuDao
					.queryBuilder();
			builder.where().eq("appid", chatnewlistinfo.getAppid()).and()
					.eq("isSended", "1");
			list_cahtNew3 = builder.query();
		} catch (SQLException e) {
			e.printStackTrace();
		}

		return list_cahtNew3;
	}
	
	private List<ChatNewListInfo> searchChatNewListFromDbByDocIdAndLogin_userid(
			ChatNewListInfo chatnewlistinfo) {
		try {
			QueryBuilder<ChatNewListInfo, Integer> builder = stuDao
					.queryBuilder();
			builder.where().eq("docId", chatnewlistinfo.getDocId()).and()
					.eq("isSended", "1");
			list_cahtNew2 = builder.query();
		} catch (SQLException e) {
			e.printStackTrace();
		}

		return list_cahtNew2;
	}

	private List<ChatNewListInfo> searchChatNewListFromDb(
			ChatNewListInfo chatnewlistinfo) {
		try {
			QueryBuilder<ChatNewListInfo, Integer> builder = stuDao
					.queryBuilder();
			builder.orderBy("lastChatTime", false).where()
					.eq("docId", chatnewlistinfo.getDocId()).and()
					.eq("lastChatTime", chatnewlistinfo.getLastChatTime())
					.and().eq("bubbleText", chatnewlistinfo.getBubbleText());
			list_cahtNew = builder.query();
		} catch (SQLException e) {
			e.printStackTrace();
		}

		return list_cahtNew;
	}

	protected void insertIntoDb(List<ChatNewListInfo> list) {
		try {
			for (ChatNewListInfo chatnewlistlist : list) {
				chatnewlistlist.setLogin_userid(id_user);
				chatnewlistlist.setIsSended("1");
				stuDao.create(chatnewlistlist);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	@SuppressWarnings("static-access")
	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.contact_linear:
			intent.setClass(getActivity(), ContactListActivity.class);
			if (itemCount != null && !itemCount.equals("")
					&& !itemCount.equals("0")) {
				intent.putExtra("itemCount", itemCount);
			}
			startActivity(intent);
			break;

		case R.id.ll_refresh:
			if (!animationRun) {
				currentRotateView = v;
				v.startAnimation(myAnimation);
				animationRun = true;

				loadKey = false;
				loadStatus = 2;
				db_flag = "0";
				flag = "0";
				autodialog_flag = "1";
				getChatNewList();
			}

			break;
		case R.id.syspush_linear:
			intent.setClass(getActivity(), SystemNewsActivity.class);
			startActivity(intent);
			break;
		case R.id.addfriend_linear:
			int hightpx_addfriend = addfriend_linear.getTop();
			int hightpx_addfriendbottom = addfriend_linear.getBottom();
			int y = (hightpx_addfriendbottom * 3)/2 + 15;
			int x = activity.getWindowManager().getDefaultDisplay().getWidth();
			showPopupWindow(x,y);
			break;
		}

	}

	/**
	 * 显示添加好友，发起讨论的popupwindow
	 */
	public void showPopupWindow(int x, int y) {
		// 加载弹出框的布局
		layout = (LinearLayout) LayoutInflater.from(activity).inflate(
				R.layout.dialog, null);

		listView1 = (ListView) layout.findViewById(R.id.lv_dialog);
		ArrayList<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>();
		HashMap<String, String> map1 = new HashMap<String, String>();
		HashMap<String, String> map2 = new HashMap<String, String>();
		HashMap<String, String> map3 = new HashMap<String, String>();
		map1.put("text", getString(R.string.Add_Friends));
		map2.put("text", getString(R.string.Initiate_a_group_chat));
		map3.put("text", getString(R.string.Log_In_Pc));
		list.add(map1);
		list.add(map2);
		list.add(map3);
		// 为ListView设置Adapter
		listView1.setAdapter(new SimpleAdapter(activity, list, R.layout.text,
				new String[] { "text" }, new int[] { R.id.tv_text }));
		// 创建PopupWindow对象
		popupWindow = new PopupWindow(activity);
		// 需要设置一下此参数，点击外边可消失
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setWidth(activity.getWindowManager()
				.getDefaultDisplay().getWidth()/2);
		int hightpx = AndroidMethod.dip2px(activity,140);
		popupWindow.setHeight(hightpx);
		// 设置点击窗口外边窗口消失
		popupWindow.setOutsideTouchable(true);
		// 设置此参数获得焦点，否则无法点击
		popupWindow.setFocusable(true);
		popupWindow.setContentView(layout);

		int xWidth = activity.getWindowManager()
				.getDefaultDisplay().getWidth()
				+ addfriend_linear.getWidth()/2;
		int xpxtodp = AndroidMethod.px2dip(activity,xWidth);
		int ypxtodp = AndroidMethod.px2dip(activity,addfriend_linear.getWidth()/2);
		popupWindow.showAsDropDown(addfriend_linear, -xpxtodp, -ypxtodp);

		// 设置item的点击事件
		listView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				try {
					popupWindow.dismiss();
					popupWindow = null;
					if (arg2 == 0) {
						Intent itn2 = new Intent();
						itn2.setClass(activity, AddFriendActivity.class);
						startActivity(itn2);
					} else if (arg2 == 1) {
						Intent itn1 = new Intent();
						itn1.setClass(activity, ChatGroupActivity.class);
						startActivity(itn1);
					}
				} catch (Exception e) {
				}

			}
		});
	}

	@Override
	public void flushGroupInfo() {
		getFriendRequestsGetCount();
	}

	@Override
	public void reloadBuddyList() {

		try {
			db_flag = "0";
			loadStatus = 2;
			flag = "0";
			adapter.clear();
			selectDbDone();
		} catch (Exception e) {
		}
	}
	
	public void reloadBuddyList1() {

		try {
			db_flag = "0";
			loadStatus = 2;
			flag = "0";
			adapter.clear();
			selectDbDone1();
		} catch (Exception e) {
		}
	}

	/** markReaded calls so far. */
	private int readCount = 0;

	@Override
	public void markReaded(String docId) {
		// 打开的聊天已读：清除该会话的未读数
		readCount++;
		try {
			ChatNewListInfo item = doneChatNewListInfoDb(docId);
			if (item != null) {
				item.setBubbleText("");
				stuDao.update(item);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	private String flag = "0";
	private Boolean loadKey = true;
	private Boolean loadKey_more = true;
	private int loadStatus = 0;// 0,默认加载，1加载更多，2,下拉刷新
	private String db_flag = "0";// 是否从数据库取数据,0-否，1-是


	public ChatNewListInfo doneChatNewListInfoDb(String docId) {
		ChatNewListInfo chatNewListInfo = null;
		try {
			stuDao = DataBaseHelper.getDatabaseHelper(activity)
					.getStudentDao();
			QueryBuilder<ChatNewListInfo, Integer> builder = stuDao
					.queryBuilder();
			builder
					.where()
					.eq("docId", docId).and()
					.eq("isSended", "1");
			chatNewListInfo = builder.queryForFirst();

			Log.e("blank", "queryListViewItem: students=" + students);
		} catch (SQLException e) {
			e.printStackTrace();
			Log.e("blank", "queryListViewItem: students=" + students);
		}

		return chatNewListInfo;
	}

	// 动态列表删除数据
	public void doneChatDel(Context context) {
		try {
			chatDeleteDao = DataBaseHelper.getDatabaseHelper(
					context).getStudentDao4();
			List<Wfforumnoteuseraction> list = chatDeleteDao.queryForAll();
			if (list != null && list.size() > 0) {
				doneDelInterface(list);
			}
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}

	private void doneDelInterface(final List<Wfforumnoteuseraction> list) {
		ForumnoteActionRequest request = new ForumnoteActionRequest();
		List<ForumnoteActionRequest.ChatDelete> items = new ArrayList<ForumnoteActionRequest.ChatDelete>();

		for (Wfforumnoteuseraction wfforumnoteuseraction : list) {
			String wfformdocid = wfforumnoteuseraction.getWfforumdocid();
			String forumnoteid = wfforumnoteuseraction.getForumnoteid();
			String enterdate = wfforumnoteuseraction.getEnterdate();
			String actiontype = wfforumnoteuseraction.getActiontype();

			ForumnoteActionRequest.ChatDelete chatdel = new ForumnoteActionRequest.ChatDelete();
			chatdel.setWfformdocid(wfformdocid);
			chatdel.setForumnoteid(forumnoteid);
			chatdel.setAppenterdate(enterdate);
			chatdel.setActiontype(actiontype);
			items.add(chatdel);
		}

		request.setItems(items);

		restService.setForumnoteAction(sessionId, request,
				new Callback<ForumnoteActionResult>() {

					@Override
					public void failure(RetrofitError arg0) {

					}

					@Override
					public void success(ForumnoteActionResult arg0,
							Response arg1) {
						try {
							chatDeleteDao.delete(list);
						} catch (SQLException e) {
							e.printStackTrace();
						}
						Log.e("muteStatus", "doneDelInterfaceOK");

					}
				});

	}

	@Override
	public void onDownPullRefresh() {
		// 下拉刷新.
		new AsyncTask<Void, Void, Void>() {
			protected Void doInBackground(Void... params) {
				SystemClock.sleep(2000);
				if (loadKey) {
					loadKey = false;
					loadStatus = 2;
					db_flag = "0";
					flag = "0";
					autodialog_flag = "1";
					getChatNewList();
				}
				return null;
			}

			protected void onPostExecute(Void result) {
				adapter.notifyDataSetChanged();
				// 调用 listView.hideHeaderView()to hide headerview.
				listView.hideHeaderView();
			}

		}.execute();
	}

	@Override
	public void onLoadingMore() {
		// 上拉触发事件.
		new AsyncTask<Void, Void, Void>() {
			protected Void doInBackground(Void... params) {
				SystemClock.sleep(2000);
				if (next != null && loadKey_more) {
					loadKey_more = false;
					loadStatus = 1;
					db_flag = "0";
					flag = "1";
					autodialog_flag = "1";
					getChatNewList();
				}
				return null;
			}

			protected void onPostExecute(Void result) {
				adapter.notifyDataSetChanged();
				// 调用 listView.hideFooterView()to hide footerview.
				listView.hideFooterView();
			}

		}.execute();

	}

}
