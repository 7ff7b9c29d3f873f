/*
 * Shows another user's profile. The activity reads the session's domain, session id and own user
 * id, builds a Retrofit service from them, and adds a fragment that fetches that user's account.
 * On success the fragment fills a ListView with a header (picture, name, gender icon,
 * self-description), two text rows (status and region) and a footer with an image strip and
 * actions that depend on friendship. The footer can open chat, start a friend request, or delete
 * the contact on the server and then from the local ORMLite table. Static fields carry the back
 * area, wait dialog and own user id from the activity to the static nested fragment.
 */
package com.jalridor.hmsh.bodyinfo;

import android.app.ActionBar;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.jalridor.hmsh.ChatActivity;
import com.jalridor.hmsh.R;
import com.jalridor.hmsh.SessionManager;
import com.jalridor.hmsh.WPService;
import com.jalridor.hmsh.collect.util.DeleteManageDialog;
import com.jalridor.hmsh.common.AndroidMethod;
import com.jalridor.hmsh.common.CommonField;
import com.jalridor.hmsh.common.RoundImageView;
import com.jalridor.hmsh.common.WaitDialog;
import com.jalridor.hmsh.contact.next.ContactNew;
import com.jalridor.hmsh.contact.next.ContactNewDatabaseHelper;
import com.jalridor.hmsh.entity.DelContactResponse;
import com.jalridor.hmsh.entity.DelContactRuquest;
import com.jalridor.hmsh.entity.UserAccountRequest;
import com.jalridor.hmsh.entity.UserAccountResponse;
import com.squareup.picasso.Picasso;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class BodyInfoActivity extends ActionBarActivity {
	private View rootView;
	private SessionManager session;

	private String endpoint;
	private String sessionId;
	/**
	 * Own user id from the session. It is static so the static fragment can compare it with the
	 * viewed user in makeFooter, and it is written again by each onCreate.
	 */
	private static String login_idUser;
	private WPService restService;

	public String getSessionId() {
		return sessionId;
	}

	public void setSessionId(String sessionId) {
		this.sessionId = sessionId;
	}

	public WPService getRestService() {
		return restService;
	}

	public void setRestService(WPService restService) {
		this.restService = restService;
	}

	/**
	 * Set only when this activity creates the fragment itself; after recreation the
	 * FragmentManager restores the fragment and this stays null.
	 */
	private PlaceholderFragment placeholderFragment;
	/**
	 * Back area of the custom action bar, static so the fragment can toggle it. Its clickable flag
	 * also gates the back key in onKeyDown, so both stay disabled while the account request runs.
	 */
	static LinearLayout contact_linear;
	View.OnClickListener actionBarListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.back_actionBar:
				finish();
				break;
			default:
				break;
			}
		}
	};
	/**
	 * Static so the fragment's Retrofit callbacks can close it; each onCreate replaces it with one
	 * bound to the newest activity.
	 */
	static WaitDialog waitDialog;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		waitDialog=new WaitDialog(this);
		setContentView(R.layout.activity_body_info);
		
		rootView = AndroidMethod.getRootView(this);
		rootView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		
		session = new SessionManager(getApplicationContext());
		// The Domain entry becomes the Retrofit endpoint, so every request from this screen goes
		// to that host with the stored SessionId.
		endpoint = session.getUserDetails().get("Domain");
		sessionId = session.getUserDetails().get("SessionId");
		login_idUser= session.getUserDetails().get("IdUser");


		RestAdapter restAdapter = new RestAdapter.Builder()
				.setLogLevel(RestAdapter.LogLevel.NONE).setEndpoint(endpoint)
				.build();
		restService = restAdapter.create(WPService.class);
		
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setCustomView(R.layout.actionbar_common2);
		TextView textView_title = (TextView) actionBar.getCustomView()
				.findViewById(R.id.textView_title);
		textView_title.setText(getString(R.string.Personal_data));
		setActionBar(actionBar);
		
		// On recreation the FragmentManager restores the existing fragment, so adding another here
		// would stack a second profile list in the container.
		if (savedInstanceState == null)
			newPlaceholderFragment();
		// Registers in the shared activity list; onDestroy removes it again, so the two calls must
		// stay paired.
		CommonField.listActivity.add(this);
	}

	private void setActionBar(ActionBar actionBar) {
		contact_linear = (LinearLayout) actionBar.getCustomView().findViewById(
				R.id.back_actionBar);
		contact_linear.setOnClickListener(actionBarListener);
	}

	private void newPlaceholderFragment() {
		placeholderFragment = new PlaceholderFragment();
		this.getFragmentManager().beginTransaction()
				.add(R.id.container, placeholderFragment).commit();
	}

	protected void onDestroy() {
		CommonField.listActivity.remove(this);
		super.onDestroy();
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Every key event is reported as handled. Back finishes only while contact_linear is
		// clickable, so it is ignored while the account request is pending.
		if (keyCode == KeyEvent.KEYCODE_BACK && contact_linear.isClickable()) {
			finish();
		}
		return true;
	}

	/**
	 * Builds the profile list for the user whose id arrives as the "id_user" intent extra, and
	 * handles the image-strip arrows and the footer actions.
	 */
	public static class PlaceholderFragment extends Fragment implements
			HorizontalListViewArrow.OnScrollListener,View.OnClickListener{
		private View rootView;
		BodyInfoActivity activity;
		String id_user;
		private ListView listView;
		private View headerView;
		private View footerView;
		private View contentView1;
		private PopupWindow popuWindow1;

		public PlaceholderFragment() {
		}

		private BodyInfoAdapter bodyInfoAdapter;
		private Intent intent;
		private Dao<ContactNew, Integer> stuDao;

		List<ContactNew> infos;

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			rootView = inflater.inflate(R.layout.fragment_body_info, container,
					false);
			// The cast ties this fragment to BodyInfoActivity, whose session id and REST service
			// every request below uses.
			activity = (BodyInfoActivity) getActivity();

			listView = (ListView) rootView.findViewById(R.id.listView_bodyinfo);
			listView.setDividerHeight(0);
			// id_user must be non-null: makeFooter calls equals on it and the delete request sends
			// it.
			id_user = activity.getIntent().getStringExtra("id_user");
			
			// The request shows a dialog, so it starts on the UI thread. Retrofit 1.x runs the
			// call itself in the background and delivers the callbacks on the main thread.
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					getFriendsAccount();
				}
			});
			return rootView;
		}

		/**
		 * Disables the back area, shows the wait dialog and asks the server for id_user's account.
		 * Both callbacks close the dialog and re-enable the back area. Only a response reporting
		 * success builds the list; otherwise the list stays empty.
		 */
		final void getFriendsAccount() {
			BodyInfoActivity.contact_linear.setClickable(false);
			waitDialog.startProgressDialog(getString(R.string.loading_now));
			String session_id = activity.getSessionId();
			UserAccountRequest request = new UserAccountRequest();
			request.setUserid(id_user);
			// Without a connection the back area is re-enabled at once so the user can leave. The
			// request is still sent, and its failure callback closes the dialog.
			if (!AndroidMethod.isNetworkConnected(getActivity())) {
				BodyInfoActivity.contact_linear.setClickable(true);
			}
			activity.getRestService().getOtherUserAccount(session_id, request,
					new Callback<UserAccountResponse>() {

						@Override
						public void failure(RetrofitError error) {
							waitDialog.stopProgressDialog();
							BodyInfoActivity.contact_linear.setClickable(true);
						}

						@Override
						public void success(UserAccountResponse response,
								Response response2) {
							waitDialog.stopProgressDialog();
							if (response.isSuccess()) {
								setListView(response);
							}
							BodyInfoActivity.contact_linear
									.setClickable(true);
						}
					});
		}

		private void makeHeader(UserAccountResponse response) {
			View view = activity.getLayoutInflater().inflate(
					R.layout.bodyinfo_header, null);
			
			RoundImageView roundImage_headicon = (RoundImageView) view.findViewById(R.id.roundImage_headicon);
			String icon = response.getProfile().getProfilePicture();
			// An empty or null picture URL shows the placeholder directly; otherwise Picasso loads
			// the URL and uses the same placeholder while loading and on error.
			if (!TextUtils.isEmpty(icon))
				Picasso.with(activity).load(icon)
						.placeholder(R.drawable.contact_picture_placeholder)
						.error(R.drawable.contact_picture_placeholder)
						.into(roundImage_headicon);
			else
				roundImage_headicon.setImageResource(R.drawable.contact_picture_placeholder);

			TextView textView_head = (TextView) view
					.findViewById(R.id.textView_head);
			String user_name = response.getProfile().getUsername();
			textView_head.setText(user_name);
			
			ImageView imageView_sex = (ImageView) view
					.findViewById(R.id.imageView_sex);
			String gender = response.getProfile().getGender();
			// Only the exact string "1" selects the male icon; any other value, and null, selects
			// the female icon.
			if (gender != null) {
				if (gender.equals("1"))
				{
					imageView_sex.setImageResource(R.drawable.male);
				}else
				{
					imageView_sex.setImageResource(R.drawable.female);
				}
			}else
			{
				imageView_sex.setImageResource(R.drawable.female);
			}
			
			TextView textView_contenthtml = (TextView) view
					.findViewById(R.id.textView_contenthtml);
			String selfdesc = response.getProfile().getSelfdesc();
			textView_contenthtml.setText(selfdesc);
			
			// Called before makeListItems sets the adapter, since older ListView versions reject
			// header views added after setAdapter.
			listView.addHeaderView(view);
		}

		HorizontalListViewArrow img_List;
		HListViewAdapter checkedAdapter;
		private ArrayList<ImgEntity> checkedList;

		private void makeFooter(final UserAccountResponse response) {
			View view = activity.getLayoutInflater().inflate(
					R.layout.bodyinfo_footer, null);
			
			LinearLayout liner_sendmsg11 = (LinearLayout) view.findViewById(R.id.liner_sendmsg11);
			
			LinearLayout liner_sendmsg = (LinearLayout) view.findViewById(R.id.liner_sendmsg);
			LinearLayout liner_sendmessage = (LinearLayout) view.findViewById(R.id.liner_sendmessage);
			LinearLayout liner_delcontact = (LinearLayout) view.findViewById(R.id.liner_delcontact);
			
			// Friends get the send-message and delete actions; everyone else gets liner_sendmsg
			// instead, which opens FriendVerifyActivity.
			boolean isfriend = response.getProfile().isIsfriend();
			if(isfriend)
			{
				liner_sendmessage.setVisibility(View.VISIBLE);
				liner_delcontact.setVisibility(View.VISIBLE);

				liner_sendmsg.setVisibility(View.GONE);
			}else
			{
				liner_sendmessage.setVisibility(View.GONE);
				liner_delcontact.setVisibility(View.GONE);

				liner_sendmsg.setVisibility(View.VISIBLE);
			}
			// On one's own profile liner_sendmsg is hidden in either case.
			if(id_user.equals(login_idUser))
			{
				liner_sendmsg.setVisibility(View.GONE);
			}
			img_List=(HorizontalListViewArrow) view.findViewById(R.id.img_List);

			mImagL = (ImageView) view.findViewById(R.id.dddd);
			mImagR = (ImageView) view.findViewById(R.id.eeeee);
			mImagL.setOnClickListener(this);
			mImagR.setOnClickListener(this);
			// The fragment handles both arrow clicks and scroll-end reports, so these listeners
			// must be attached before the strip scrolls.
			img_List.addOnScrollListener(this);
			// A null or empty image list hides the whole liner_sendmsg11 block and leaves the
			// strip without an adapter.
			if(response.getImages()!=null&&response.getImages().size()>0)
			{
				checkedAdapter=new HListViewAdapter(getActivity(), response.getImages(), id_user);
				img_List.setAdapter(checkedAdapter);
			}else
			{
				liner_sendmsg11.setVisibility(View.GONE);
			}
			LinearLayout layout=(LinearLayout) view.findViewById(R.id.horizontal_list);

			liner_sendmsg.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The profile screen is closed before FriendVerifyActivity starts, so going
					// back from there does not return here.
					activity.finish();
					Intent intent = new Intent();
					intent.setClass(activity, FriendVerifyActivity.class);
					intent.putExtra("userid", response.getProfile().getId_user());
					activity.startActivity(intent);
				}
			});
			
			liner_delcontact.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					showLoginDialog();
				}
			});

			
			final String docId = response.getProfile().getDocId();
			final String user_name = response.getProfile().getPublishedname();
			// The chat screen gets the profile's docId as "to" and the published name, not the
			// username shown in the header, as its title.
			liner_sendmessage.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					Intent intent = new Intent();
					intent.setClass(getActivity(), ChatActivity.class);
					intent.putExtra("flag", "1");
					intent.putExtra("to", docId);
					intent.putExtra("userid", id_user);
					intent.putExtra("actionbar_name", user_name);
					intent.putExtra("appid", "2");
					startActivity(intent);
				}
			});
			
			// Added before the adapter is set, for the same reason as the header.
			listView.addFooterView(view);
		}
	
		/**
		 * Asks for confirmation first; only a confirm runs delContactInterface.
		 */
		final void showLoginDialog() {
			DeleteManageDialog deleteManageDialog = new DeleteManageDialog(
					activity, getString(R.string.delete_body),
					getString(R.string.delete_this_contact));
			deleteManageDialog
					.setOnConfirmListener(new DeleteManageDialog.OnConfirmListener() {

						@Override
						public void confirm() {
							delContactInterface();
						}
					});
			deleteManageDialog.showDialog();
		}
		/**
		 * Sends a one-element id list for id_user. A transport failure toasts the error's cause. A
		 * response not reporting success toasts without detail and keeps the screen. Success
		 * removes the local rows and only then finishes.
		 */
		protected void delContactInterface() {
			String session_id = activity.getSessionId();
			DelContactRuquest request = new DelContactRuquest();
			List<String> idusers = new ArrayList<String>();
			idusers.add(id_user);
			request.setUserids(idusers);
			activity.getRestService().deleteContact(session_id, request, new Callback<DelContactResponse>() {

				@Override
				public void failure(RetrofitError error) {
					Toast.makeText(activity, activity.getString(R.string.delete_fail) + " " + error.getCause(), Toast.LENGTH_LONG).show();
				}

				@Override
				public void success(DelContactResponse response,
						Response response2) {
					if (!response.isSuccess()) {
						Toast.makeText(activity, activity.getString(R.string.delete_fail), Toast.LENGTH_LONG).show();
						return;
					}
					Toast.makeText(activity, activity.getString(R.string.delete_success), Toast.LENGTH_LONG).show();
					delContactDb();
					activity.finish();
				}
				
			});
		}
		/**
		 * The DAO is assigned before searchDataByDocId, which queries through stuDao. Every row
		 * whose id_user matches is deleted. An SQLException is only printed, so the server-side
		 * deletion stands even if the local delete fails.
		 */
		protected void delContactDb() {
			try {
				stuDao = ContactNewDatabaseHelper.getDatabaseHelper(activity)
						.getStudentDao();
				infos = searchDataByDocId(id_user);
				if(infos!=null&&infos.size()>0)
				{
					stuDao.delete(infos);
				}
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}
		/**
		 * Returns the infos field. If the query throws, the previous value is returned unchanged,
		 * which is null before any successful query.
		 */
		private List<ContactNew> searchDataByDocId(String id_user) {
			try {
				QueryBuilder<ContactNew, Integer> builder = stuDao.queryBuilder();
				builder.where().eq("id_user", id_user);
				infos = builder.query();
			} catch (SQLException e) {
				e.printStackTrace();
			}
			return infos;
		}

		private void initCheckedList() {
			for (int i = 0; i < 3; i++) {
				ImgEntity img = new ImgEntity();
				img.setId("id" + i);
				img.setName("name" + i);
				img.setTouxiang("img" + i);
				checkedList.add(img);
			}
		}

		/**
		 * Exactly two rows are built, status then region; null strings from the profile are passed
		 * to the adapter unchanged.
		 */
		private void makeListItems(UserAccountResponse response) {
			ArrayList<BodyInfoItem> bodyInfoItems = new ArrayList<BodyInfoItem>();
			String status = response.getProfile().getStatusmessage();
			String address = response.getProfile().getLivinglocname();
			
			BodyInfoItem item = new BodyInfoItem();
			item.title = getString(R.string.status);
			item.content = status;
			bodyInfoItems.add(item);

			BodyInfoItem item1 = new BodyInfoItem();
			item1.title = getString(R.string.Regions);
			item1.content = address;
			bodyInfoItems.add(item1);
			
			bodyInfoAdapter = new BodyInfoAdapter(activity, bodyInfoItems);
			listView.setAdapter(bodyInfoAdapter);
			bodyInfoAdapter.notifyDataSetChanged();
		}

		/**
		 * Header and footer are attached before makeListItems sets the adapter, as older ListView
		 * versions require.
		 */
		final void setListView(UserAccountResponse response) {
			makeHeader(response);
			makeFooter(response);
			makeListItems(response);
		}

		ImageView mImagL, mImagR;

		// Shows or hides the scroll arrows depending on which end of the image list was reached
		@Override
		public void reachToResult(int param) {
			switch (param) {
			case 10010:
				mImagL.setVisibility(View.INVISIBLE);
				mImagR.setVisibility(View.VISIBLE);
				break;
			case 10011:
				mImagL.setVisibility(View.VISIBLE);
				mImagR.setVisibility(View.INVISIBLE);
				break;
			case 10012:
				mImagL.setVisibility(View.VISIBLE);
				mImagR.setVisibility(View.VISIBLE);
				break;
			case 10013:
				mImagL.setVisibility(View.INVISIBLE);
				mImagR.setVisibility(View.INVISIBLE);
				break;
			// Any other code leaves both arrows as they were.
			default:
				break;
			}
		}
		@Override
		public void onClick(View v) {
			// dddd is the view held in mImagL and eeeee the one in mImagR; both are found and
			// wired in makeFooter, so these clicks arrive only after a successful load.
			switch (v.getId()) {
			case R.id.dddd:
				img_List.toRight();
				break;
			case R.id.eeeee:
				img_List.toLeft();
				break;
			default:
				break;
			}
		}
	}
}
