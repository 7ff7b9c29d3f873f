/*
 * Shows a group chat's settings screen: a grid of members in the list header, six group-info rows
 * below it, and a footer button to leave the group or remove members. onCreate reads the domain,
 * session id and user id from SessionManager, builds a Retrofit WPService on that domain and adds
 * the inner PlaceholderFragment. The fragment loads members with getMembersFromChatGroup, or after
 * a rename sends setToChatGroup, then fills a GridViewAdapter and a ChatMsgGroupAdapter from the
 * reply. Static fields carry state between these classes: ChatMsgGroupAdapter.click_flag picks
 * between a full reload and a rename update, and GridViewAdapter.ids holds the members the owner
 * picked. CommonField lists the open activities that back and leave finish together. The
 * activity's public setChatNewListAction and setForumnoteAction write mute state and action
 * records to local ORMLite tables.
 */
package com.jalridor.hmsh.chatmsg;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.jalridor.hmsh.ChatNewActivity;
import com.jalridor.hmsh.R;
import com.jalridor.hmsh.SessionManager;
import com.jalridor.hmsh.WPService;
import com.jalridor.hmsh.chatdelete.Wfforumnoteuseraction;
import com.jalridor.hmsh.chatnew.db.ChatNewListInfo;
import com.jalridor.hmsh.chatnew.db.DataBaseHelper;
import com.jalridor.hmsh.common.AndroidMethod;
import com.jalridor.hmsh.common.CommonField;
import com.jalridor.hmsh.common.WaitDialog;
import com.jalridor.hmsh.entity.DeleteMembersRequest;
import com.jalridor.hmsh.entity.DeleteMembersResponse;
import com.jalridor.hmsh.entity.MembersFromChatGroupRequest;
import com.jalridor.hmsh.entity.MembersFromChatGroupResponse;
import com.jalridor.hmsh.entity.UpdateGroupNameRequest;
import com.jalridor.hmsh.inter_face.ChatMsgGroupListener;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class ChatMsgGroupActivity extends Activity implements ActionBar.TabListener {

	public PlaceholderFragment placeholderFragment;
	private String[] titles;
	private String[] images;
	private String docId;
	private String id_user;
	private List<MembersFromChatGroupResponse.GroupUser> listGroupUser; //全部群成员信息
	private List<MembersFromChatGroupResponse.GroupUser> listGroupUser_up; //刷新群组界面成员信息
	/**
	 * Last successful reply from either load; its group name and cover picture fill the first two
	 * info rows.
	 */
	MembersFromChatGroupResponse response1;
	/**
	 * Started by makeHeader before each request and stopped in that request's callbacks.
	 */
	private WaitDialog waitDialog;
	private String[] id_users;
	private Dao<Wfforumnoteuseraction, Integer> chatDeleteDao;
	private String sessionId;
	private SessionManager session;
	private WPService restService;
	private String endpoint;
	/**
	 * Chat-list table DAO; doneChatNewListInfoDb reassigns it before setChatNewListAction writes
	 * through it.
	 */
	private Dao<ChatNewListInfo, Integer> stuDao;
	List<ChatNewListInfo> students;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// No saved fragment is restored: the inner fragment can't be re-created by the system, and a
		// new one is added below.
		super.onCreate(null);
		waitDialog = new WaitDialog(this);
		setContentView(R.layout.activity_chatmsg_group);

		session = new SessionManager(getApplicationContext());
		// Domain becomes the REST endpoint, SessionId is the first argument of every WPService
		// call, and IdUser is compared with the group's creator id to decide owner rights.
		endpoint = session.getUserDetails().get("Domain");
		sessionId = session.getUserDetails().get("SessionId");
		id_user = session.getUserDetails().get("IdUser");
		// 初始化restAdapter
		RestAdapter restAdapter = new RestAdapter.Builder()
				.setLogLevel(RestAdapter.LogLevel.NONE).setEndpoint(endpoint)
				.build();
		restService = restAdapter.create(WPService.class);

		// Custom action bar: a title, a "more" image in the group-head slot, and back_linner wired
		// to actionBarListener.
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setCustomView(R.layout.actionbar_common);
		TextView title = (TextView)actionBar.getCustomView().findViewById(R.id.textView_title);
		title.setText(getString(R.string.chat_msg));
		ImageView imageView_grouphead=(ImageView)actionBar.getCustomView().findViewById(R.id.imageView_grouphead);
		imageView_grouphead.setImageResource(R.drawable.more);
		LinearLayout back_linner=(LinearLayout)actionBar.getCustomView().findViewById(R.id.back_linner);
		back_linner.setOnClickListener(actionBarListener);

		// docId identifies the group in every request and local query made from this screen.
		docId = this.getIntent().getStringExtra("docId");
		if (docId == null) {
		}
		// If either DAO lookup throws, the trace is printed and that field stays null.
		try {
			chatDeleteDao = DataBaseHelper.getDatabaseHelper(this).getStudentDao4();
			stuDao= DataBaseHelper.getDatabaseHelper(this).getStudentDao();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		// The fragment commit runs later, so the fragment's view and first request come after
		// onCreate returns, with restService and docId already set.
		newPlaceholderFragment();
		// Registered so that back, the back button in the action bar, or a successful leave can
		// finish this screen together with the others in the list.
		CommonField.listActivity2.add(this);
	}

	private void newPlaceholderFragment() {
		placeholderFragment = new PlaceholderFragment();
		getFragmentManager().beginTransaction()
				.add(R.id.ChatMsgGroup_container, placeholderFragment)
				.commit();
	}

	/**
	 * No tabs are added here, and the three tab callbacks do nothing.
	 */
	@Override
	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {

	}

	@Override
	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {

	}

	@Override
	public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {

	}

	public class PlaceholderFragment extends Fragment implements ChatMsgGroupListener, View.OnClickListener  {

		private ListView listview_main;
		View viewheader;
		private ChatMsgGroupAdapter adapter;
		private GridView gridView;
		private GridViewAdapter gridViewItems;
		private String[] userids;
		/**
		 * Becomes "1" when a load finds the current user is the group creator; it adds the minus
		 * tile, sets the member-count offset to 2, and makes leaving delete the selected members
		 * instead of only the user.
		 */
		String flag= "0";

		@Override
		public void onDestroy() {
			// click_flag is static, so it is cleared here; otherwise the next instance of this
			// screen would take the update branch in makeHeader.
			if(ChatMsgGroupAdapter.click_flag != null){
				ChatMsgGroupAdapter.click_flag = null;
			}
			super.onDestroy();
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			View rootView = inflater.inflate(R.layout.fragment_chatmsggroup,
					container, false);
			listview_main = (ListView) rootView.findViewById(R.id.listview_main);
			setListView();
			// Registered so that flushGroupInfo can be reached through CommonField from outside
			// this fragment.
			CommonField.chatMsgGroupListener=this;
			return rootView;
		}

		private void setListView() {
			makeHeader();
			// The footer is added only once: later calls from flushGroupInfo find delAndExit_btn
			// already set and keep the existing footer.
			if(delAndExit_btn ==null){
				makeFooter();
			}
			
		}

		
		Button delAndExit_btn;
		private void makeFooter() {
			View view = getActivity().getLayoutInflater().inflate(R.layout.listview_chatgroup_footer, null); 
			delAndExit_btn =(Button) view.findViewById(R.id.delAndExit_btn);
			delAndExit_btn.setOnClickListener(this);
			// On first load this runs before any setAdapter, as ListView before API 19 accepts
			// headers and footers only before an adapter is set.
			listview_main.addFooterView(view); 
			

		}

		private void makeHeader() {
			View oldHeader = viewheader;
			viewheader = getActivity().getLayoutInflater().inflate(
					R.layout.listview_chatgroup_header, null);
			gridView = (GridView) viewheader.findViewById(R.id.gridView);
			// Started before either request; both callbacks of each request stop it.
			waitDialog.startProgressDialog(getString(R.string.loading_now));
			// Update branch: viewheader is set back to the header already in the list so it stays
			// attached, and click_flag becomes "0" right after the request is queued, so when the
			// callback runs its null check normally finds "0" and leaves the grid and header as
			// they are.
			if (ChatMsgGroupAdapter.click_flag!=null && !ChatMsgGroupAdapter.click_flag.equals("0")) {
				viewheader = oldHeader;
				initGridUpDate();
				ChatMsgGroupAdapter.click_flag = "0";
			}else{
				// initGrid adds the new header, which replaces the one of an earlier load.
				listview_main.removeHeaderView(oldHeader);
				initGrid();
			}
		}

		/**
		 * Sends docId and, when set, the new name from ChatMsgGroupAdapter.groupNameString, then
		 * rebuilds the info rows from the returned group.
		 */
		private void initGridUpDate() {
			UpdateGroupNameRequest request = new UpdateGroupNameRequest();
			request.setDocId(docId);
			if (ChatMsgGroupAdapter.groupNameString != null) {
				request.setPublishedname(ChatMsgGroupAdapter.groupNameString);
			}
			restService.setToChatGroup(sessionId, request,
					new Callback<MembersFromChatGroupResponse>() {

						@Override
						public void failure(RetrofitError error) {
							// The dialog is stopped before the isAdded check so it closes even
							// when the fragment has left its activity.
							waitDialog.stopProgressDialog();
							if (!isAdded())
								return;
							Toast.makeText(getApplicationContext(),
									getString(R.string.Failed),
									Toast.LENGTH_LONG).show();
							
							
						}

						@Override
						public void success(MembersFromChatGroupResponse response,
								Response arg1) {
							waitDialog.stopProgressDialog();
							if (!isAdded())
								return;
							if (response.isSuccess()) {
								response1 = response;
								// The reply's member list gets a plus tile appended and, for the
								// owner, a minus tile after it.
								listGroupUser_up = response.getList();
								
								MembersFromChatGroupResponse.GroupUser cu = new MembersFromChatGroupResponse.GroupUser();
								cu.setIcon("2130838238");//加号图标
								listGroupUser_up.add(cu);
								
								if(id_user.equals(response.getCreatebyuserid())){//群主
									flag= "1";
									MembersFromChatGroupResponse.GroupUser cu2 = new MembersFromChatGroupResponse.GroupUser();
									cu2.setIcon("2130838226");//减号图标
									listGroupUser_up.add(cu2);
								}
								if(ChatMsgGroupAdapter.click_flag ==null){
									gridViewItems = new GridViewAdapter(docId,listGroupUser_up, getActivity(),PlaceholderFragment.this,flag,id_user);
									gridView.setAdapter(gridViewItems);
									gridViewItems.notifyDataSetChanged();
									listview_main.addHeaderView(viewheader);
								}

								// Six rows in fixed order: name, cover, new-message reminder,
								// member count, find chats, clear chats; ChatMsgGroupAdapter gets
								// docId and flag with them.
								ArrayList<ChatMsgInfoItem> bodyInfoItems = new ArrayList<ChatMsgInfoItem>();
								ChatMsgInfoItem infoItem1 = new ChatMsgInfoItem();
								infoItem1.setTitle(getString(R.string.Group_name));
								// A null name is shown as the "unnamed" string.
								if(response1.getPublishedname() == null){
									infoItem1.setContent(getString(R.string.unnamed));
								}else{
									infoItem1.setContent(response1.getPublishedname());//群组名称
								}
								
								bodyInfoItems.add(infoItem1);
								ChatMsgInfoItem infoItem2 = new ChatMsgInfoItem();
								infoItem2.setTitle(getString(R.string.Group_cover_art));
								infoItem2.setImgUrl(response1.getProfilepic());//群组封面
								bodyInfoItems.add(infoItem2);
								ChatMsgInfoItem infoItem3 = new ChatMsgInfoItem();
								infoItem3.setTitle(getString(R.string.New_reminder));
								bodyInfoItems.add(infoItem3);
								ChatMsgInfoItem infoItem4 = new ChatMsgInfoItem();
								infoItem4
										.setTitle(getString(R.string.Group_of_persons));
								// Counts listGroupUser from the last initGrid, not
								// listGroupUser_up, less its appended tiles.
								infoItem4.setContent(listGroupUser.size()-(flag.equals("1")?2:1)+"人");
								bodyInfoItems.add(infoItem4);
								ChatMsgInfoItem infoItem5 = new ChatMsgInfoItem();
								infoItem5.setTitle(getString(R.string.Find_chats));
								bodyInfoItems.add(infoItem5);
								ChatMsgInfoItem infoItem6 = new ChatMsgInfoItem();
								infoItem6.setTitle(getString(R.string.Clear_chats));
								bodyInfoItems.add(infoItem6);
								// A new adapter replaces the earlier one on each successful load.
								adapter = new ChatMsgGroupAdapter(getActivity(),
										bodyInfoItems, ChatMsgGroupActivity.this,docId,flag);
								listview_main.setAdapter(adapter);
								adapter.notifyDataSetChanged();

								Toast.makeText(getApplicationContext(),
										getString(R.string.load_the_success),
										Toast.LENGTH_LONG).show();
							} else {
								// The error text comes from getError here, whereas initGrid shows
								// getMessage.
								Toast.makeText(getApplicationContext(),
										response.getError(), Toast.LENGTH_LONG)
										.show();
							}
						}

						
					});
		}

		

		/**
		 * Full load: fetches the members for docId, moves the creator to the front, builds the
		 * member grid, attaches the header and rebuilds the info rows.
		 */
		private void initGrid() {
			MembersFromChatGroupRequest request = new MembersFromChatGroupRequest();
			request.setDocId(docId);
			restService.getMembersFromChatGroup(sessionId, request,
					new Callback<MembersFromChatGroupResponse>() {

						@Override
						public void failure(RetrofitError error) {
							if (!isAdded())
								return;
							Toast.makeText(getApplicationContext(),
									getString(R.string.Failed),
									Toast.LENGTH_LONG).show();
							// When the fragment is detached, the early return leaves this dialog
							// running.
							waitDialog.stopProgressDialog();
							
						}

						@Override
						public void success(MembersFromChatGroupResponse response,
								Response arg1) {
							waitDialog.stopProgressDialog();
							if (!isAdded())
								return;
							if (response.isSuccess()) {
								response1 = response;
								listGroupUser = response.getList();
								listGroupUser= sortListGroup(listGroupUser,response.getCreatebyuserid());
								// Tiles go after the members, plus first: with A as creator and
								// the current user, [B, A, C] becomes [A, B, C, plus, minus].
								MembersFromChatGroupResponse.GroupUser cu = new MembersFromChatGroupResponse.GroupUser();
								cu.setIcon("2130838238");//加号图标
								listGroupUser.add(cu);
								if(id_user.equals(response.getCreatebyuserid())){//群主
									flag= "1";
									MembersFromChatGroupResponse.GroupUser cu2 = new MembersFromChatGroupResponse.GroupUser();
									cu2.setIcon("2130838226");//减号图标
									listGroupUser.add(cu2);
								}
								// The fragment itself is passed to GridViewAdapter along with flag
								// and the user id.
								gridViewItems = new GridViewAdapter(docId,listGroupUser, getActivity(),PlaceholderFragment.this,flag,id_user);
								gridView.setAdapter(gridViewItems);
								gridViewItems.notifyDataSetChanged();

								// Added before setAdapter below, the order ListView before API 19
								// requires for headers.
								listview_main.addHeaderView(viewheader);

								ArrayList<ChatMsgInfoItem> bodyInfoItems = new ArrayList<ChatMsgInfoItem>();
								ChatMsgInfoItem infoItem1 = new ChatMsgInfoItem();
								infoItem1.setTitle(getString(R.string.Group_name));
								if(response1.getPublishedname() == null){
									infoItem1.setContent(getString(R.string.unnamed));
								}else{
									infoItem1.setContent(response1.getPublishedname());//群组名称
								}
								
								bodyInfoItems.add(infoItem1);
								ChatMsgInfoItem infoItem2 = new ChatMsgInfoItem();
								infoItem2.setTitle(getString(R.string.Group_cover_art));
								infoItem2.setImgUrl(response1.getProfilepic());//群组封面
								bodyInfoItems.add(infoItem2);
								
								ChatMsgInfoItem infoItem3 = new ChatMsgInfoItem();
								infoItem3.setTitle(getString(R.string.New_reminder));
								bodyInfoItems.add(infoItem3);
								ChatMsgInfoItem infoItem4 = new ChatMsgInfoItem();
								infoItem4.setTitle(getString(R.string.Group_of_persons));
								// Subtracts the trailing tiles: an owner's group of 5 members
								// holds 7 entries with plus and minus, and shows 5.
								infoItem4.setContent(listGroupUser.size()-(flag.equals("1")?2:1)+"人");
								bodyInfoItems.add(infoItem4);
								ChatMsgInfoItem infoItem5 = new ChatMsgInfoItem();
								infoItem5.setTitle(getString(R.string.Find_chats));
								bodyInfoItems.add(infoItem5);
								ChatMsgInfoItem infoItem6 = new ChatMsgInfoItem();
								infoItem6.setTitle(getString(R.string.Clear_chats));
								bodyInfoItems.add(infoItem6);
								adapter = new ChatMsgGroupAdapter(getActivity(),
										bodyInfoItems, ChatMsgGroupActivity.this, docId,flag);
								listview_main.setAdapter(adapter);
								adapter.notifyDataSetChanged();

								Toast.makeText(getApplicationContext(),
										getString(R.string.load_the_success),
										Toast.LENGTH_LONG).show();
							} else {
								Toast.makeText(getApplicationContext(),
										response.getMessage(), Toast.LENGTH_LONG)
										.show();
							}
						}

						
					});
		}
		
		/** 把群主排到成员列表首位 */
		protected List<MembersFromChatGroupResponse.GroupUser> sortListGroup(
				List<MembersFromChatGroupResponse.GroupUser> listGroupUser, String createUserid) {
			// Builds a new list with the first member whose id equals createUserid at the front
			// and the rest in their original order: [B, A, C] with A gives [A, B, C]. The creator
			// is also removed from the list passed in, and with no match the result keeps the
			// input order.
			List<MembersFromChatGroupResponse.GroupUser> newlist = new ArrayList<MembersFromChatGroupResponse.GroupUser>();
			
			for (MembersFromChatGroupResponse.GroupUser item : listGroupUser) {
				if(item.getId_user().equals(createUserid)){
					newlist.add(item);
					// The break is needed: removing from the list during the for-each and
					// iterating again would throw ConcurrentModificationException.
					listGroupUser.remove(item);
					break;
				}
			}
			for (MembersFromChatGroupResponse.GroupUser gu : listGroupUser) {
				newlist.add(gu);
			}
			return newlist;
		}

		/**
		 * Removes one member: the id_user parameter shadows the activity's field, so the id passed
		 * in is the one sent.
		 */
		public void doneDeleteMembersFromChatGroupInterface(String id_user,
				final String docId) {
			DeleteMembersRequest request = new DeleteMembersRequest();
			request.setDocId(docId);
			request.setUserid(id_user);
			restService.deleteMembersFromChatGroup(sessionId, request, new Callback<DeleteMembersResponse>() {

				@Override
				public void failure(RetrofitError error) {
					Toast.makeText(getApplicationContext(), getString(R.string.delete_fail), Toast.LENGTH_LONG).show();
				}

				@Override
				public void success(DeleteMembersResponse arg0, Response arg1) {
					// Any successful HTTP reply relaunches this screen for the same docId instead
					// of refreshing the current one; the reply's success flag is not read.
					Intent intent = new Intent(ChatMsgGroupActivity.this, ChatMsgGroupActivity.class);
					intent.putExtra("docId", docId);
					startActivity(intent);
				}
			});
		}

		@Override
		public void flushGroupInfo() {
			// Reloads the list; a new header and request follow, while the footer is kept.
			setListView();
			
		}

		@Override
		public void onClick(View v) {

			switch (v.getId()) {
			case R.id.delAndExit_btn:
				showCreatDialog();
				break;
			default:
				break;
			}
		}
		
		public void showCreatDialog() {
			new AlertDialog.Builder(getActivity()).setTitle(getString(R.string.warm_prompt)).setMessage(getString(R.string.sure_del))
				.setPositiveButton(getString(R.string.sure), new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int whichButton) {
								if(flag.equals("1")){
									// GridViewAdapter.ids is static and filled outside this class;
									// its ids are copied into an array, and an empty list sends an
									// empty array.
									int size = GridViewAdapter.ids.size();
									userids = new String[size]; //群主选中的用户id的size
									for (int i = 0; i < size; i++) {
										userids[i] = GridViewAdapter.ids.get(i);
							
									}
									doneDeleteAllMembers(docId,userids);
								}else{
									//删除自己，退群
									userids = new String[1]; //非群主取自己id,
									userids[0]=id_user;
									doneDeleteAllMembers(docId,userids);
								}
							}
						}).setNegativeButton(getString(R.string.Cancel),new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
					}
				}).show();
	
		}
		/**
		 * Sends the ids to delete for docId; on a reported success it tears down every open chat
		 * screen and returns to ChatNewActivity.
		 */
		private void doneDeleteAllMembers(final String docId,String[] ids) {
			DeleteMembersRequest request = new DeleteMembersRequest();
			request.setUserids(ids);
			request.setDocId(docId);
			restService.deleteMembersFromChatGroup(sessionId,request, new Callback<DeleteMembersResponse>() {

				@Override
				public void failure(RetrofitError error) {
					Toast.makeText(getApplicationContext(), getString(R.string.delete_fail), Toast.LENGTH_LONG).show();
				}

				@Override
				public void success(DeleteMembersResponse arg0,Response arg1) {
					// When the reply reports failure, nothing is shown and the screen stays open.
					if(arg0.isSuccess()){
						// Local rows are removed before reloadBuddyList, so the reloaded chat list
						// no longer shows the group.
						deleteDbchatNewinfoByDocid(docId);
						//刷新聊天列表
						CommonField.chatNewFrangment.reloadBuddyList();
						//退出群聊界面
						AndroidMethod.finish(CommonField.listActivity2);
						// Both activity lists are finished, which includes this activity, before
						// the next screen is started from it.
						AndroidMethod.finish(CommonField.listActivity);
						
						//删除成功提示
						Toast.makeText(getApplicationContext(), getString(R.string.delete_success), Toast.LENGTH_LONG).show();
						//跳转到ChatNewActivity
						Intent intent = new Intent(ChatMsgGroupActivity.this,ChatNewActivity.class);
						startActivity(intent);
					}
					
				}
			});
			
		
		}
		/**
		 * Deletes every local chat-list row whose docId column matches; a SQL error is only
		 * printed.
		 */
		protected void deleteDbchatNewinfoByDocid(String docId) {
			Dao<ChatNewListInfo, Integer> stuDao;
			try {
				stuDao = DataBaseHelper.getDatabaseHelper(getActivity()).getStudentDao();
				List<ChatNewListInfo> list = stuDao.queryForEq("docId", docId);
				if (list!= null && list.size()>0) {
					stuDao.delete(list);
				}
			} catch (SQLException e) {
				e.printStackTrace();
			}
			
		
		}
	}

	/**
	 * Back in the action bar finishes every activity in listActivity2, this one included.
	 */
	View.OnClickListener actionBarListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			// 返回功能
			case R.id.back_linner:
				AndroidMethod.finish(CommonField.listActivity2);
				break;
			default:
				break;
			}
		}
	};
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		
		// Back finishes the registered activities; super.onKeyDown is not called for any key, and
		// false is returned in both branches.
		if(keyCode==KeyEvent.KEYCODE_BACK && CommonField.listActivity2.size()>0){
			AndroidMethod.finish(CommonField.listActivity2);
			return false;
		}
		return  false;
	}
	
	/**
	 * Inserts an action record for this group and user with the given type and the current time; a
	 * SQL error is only printed.
	 */
	private void insertChatDel(String type) {
		
		Wfforumnoteuseraction chatDel = new Wfforumnoteuseraction();
		chatDel.setWfforumdocid(docId);
		chatDel.setActiontype(type);
		chatDel.setUserid(id_user);
		chatDel.setEnterdate(AndroidMethod.getCurrentTime());
		try {
			chatDeleteDao.create(chatDel);
		} catch (SQLException e) {
			e.printStackTrace();
		}
	}
	/** 查询当前群组未关联具体消息的操作记录 */
	private Wfforumnoteuseraction doneChatDeleteDb() {
		
		Wfforumnoteuseraction MuteAndUndisturb = null;
		// Finds the first record for this group with no forumnoteid, meaning an action on the
		// group itself rather than on one message; returns null when none exists or the query
		// throws.
		Where<Wfforumnoteuseraction, Integer> where = null;
		try {
			where = chatDeleteDao.queryBuilder().where()
					.eq("wfforumdocid", docId).and()
					.isNull("forumnoteid");
			MuteAndUndisturb = where.queryForFirst();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return MuteAndUndisturb;
	}
	/**查询当前bean是否在本地数据库存在*/
	protected ChatNewListInfo doneChatNewListInfoDb() {
		
		ChatNewListInfo chatNewListInfo = null; //当前选中item

		try {
			// Reassigns the stuDao field, which setChatNewListAction then writes through, so this
			// call must come first.
			stuDao= DataBaseHelper.getDatabaseHelper(this).getStudentDao();
			QueryBuilder<ChatNewListInfo, Integer> qb = stuDao.queryBuilder();
			Where<ChatNewListInfo, Integer> where =qb.where();
			where.eq("docId", docId);
			where.and().eq("isSended", "1");
			chatNewListInfo = qb.queryForFirst();
			Log.e("blank", "queryListViewItem: students="+students);
		} catch (SQLException e) {
			e.printStackTrace();
			Log.e("blank", "queryListViewItem: students="+students);
		}
	 return chatNewListInfo;
}
	/** 更新链表消息提醒值 */
	public void setChatNewListAction(String type) {

		// Maps type "M" to mute status "true" and "U" to "false"; any other type stores null. With
		// no row for the group, one is created with docId, appid "1" and isSended "1", so later
		// lookups find it.
		ChatNewListInfo bean = doneChatNewListInfoDb();
		// A group with no chat-list row yet (a new one) gets one here to hold the mute; the chat
		// list's refresh then fills in the rest.
		boolean newRow = bean == null;
		if (newRow) {
			bean = new ChatNewListInfo();
			bean.setDocId(docId);
			bean.setAppid("1");
			bean.setIsSended("1");
		}
		if (bean != null) {
			String action = null;
			if (type.equals("M")) {
				action = "true";
			}
			if (type.equals("U")) {
				action = "false";
			}
			bean.setMuteStatus(action);
			try {
				// createOrUpdate inserts the new row or updates the found one by its id.
				stuDao.createOrUpdate(bean);
			} catch (SQLException e) {
				e.printStackTrace();
			}
			if (newRow) {
				// Only a newly created row triggers a reload of the chat list.
				CommonField.chatNewFrangment.reloadBuddyList();
			}
		}

	}
	/** 插入或更新群组操作记录 */
	public void setForumnoteAction(String type) {
		
		// Keeps at most one group-level record per lookup: with none found, a new one is inserted
		// with type; otherwise the first one found gets its action type overwritten, e.g. "M" then
		// "U" leaves a single record of type "U".
		Wfforumnoteuseraction mu = doneChatDeleteDb();
		if (mu == null) {// 空就插入
			insertChatDel(type);

		} else {// 更新
			mu.setActiontype(type);
			try {
				chatDeleteDao.update(mu);
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
			
	}
	
}
