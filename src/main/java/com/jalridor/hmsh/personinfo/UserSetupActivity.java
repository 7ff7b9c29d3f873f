/*
 * Shows the signed-in user's profile (head icon, nickname, ID, region, signature) as a list and
 * lets each row be edited. The fragment fetches the profile over Retrofit and builds one group of
 * five rows. Tapping a row opens an editor activity for a result. The row is stored in the static
 * UserSetupPhotoActivity.myObject, and its old values are copied into previousSub before the
 * editor opens. onActivityResult writes the returned text into that row, and the fragment sends it
 * to the server, putting previousSub back if the update is not confirmed.
 */
package com.jalridor.hmsh.personinfo;

import android.app.ActionBar;
import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.jalridor.hmsh.R;
import com.jalridor.hmsh.SessionManager;
import com.jalridor.hmsh.WPService;
import com.jalridor.hmsh.common.AndroidMethod;
import com.jalridor.hmsh.inter_face.ClickViewListener;
import com.jalridor.hmsh.inter_face.TakeObject;
import com.jalridor.hmsh.issuenews.EnterTextActivity;
import com.jalridor.hmsh.model.BaseResult;
import com.jalridor.hmsh.model.GetUserAccountResult;
import com.jalridor.hmsh.model.SetUserAccountProfileRequest;

import java.util.ArrayList;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Acts as the ClickViewListener the adapter is given in makeListItems, so row views built by
 * PersonInfoBasicAdapter are passed to onViewClick.
 */
public class UserSetupActivity extends ActionBarActivity implements ClickViewListener {
	private ImageView actionbar_imageView_message;
	private ImageView actionbar_imageView_search;
	private ImageView actionbar_imageView_divide;
	
	private PlaceholderFragment placeholderFragment;
	private View rootView;
	
	private String endpoint;
	private String sessionId;
	private String headIcon;
	private String loginName;
	private String id_user;
	/**
	 * A copy of the tapped row's alSub taken just before an editor opens. The fragment restores it
	 * if the server rejects the change.
	 */
	private ArrayList<String> previousSub;
	
	/**
	 * Request codes for startActivityForResult. setUserAccountProfile also uses the four text
	 * codes to choose which profile field to send.
	 */
	public static final int HEADICONCHAGE = 1;
	public static final int ENTER_TEXT_PUBLISHEDNAME = 10;
	public static final int ENTER_TEXT_STATUSMESSAGE = 11;
	public static final int EDIT_CITY = 12;
	public static final int ENTER_TEXT_USERNAME = 13;
	
	private WPService restService;
	private SessionManager session;
	/**
	 * Static, so it outlives this activity. When set, it receives the new nickname after the
	 * server accepts it.
	 */
	public static TakeObject setupActivtyListener;
	public static TakeObject chatNewActivityListener;
	/**
	 * Set to true once a new head icon has come back from UserSetupPhotoActivity. It is not reset
	 * anywhere in this class.
	 */
	public static Boolean inSd = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_person_info);
		
		rootView=AndroidMethod.getRootView(this);
		rootView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		
		session=new SessionManager(getApplicationContext());
		
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setCustomView(R.layout.actionbar_common2);
		this.setActionBar(actionBar);
		
		TextView title = (TextView) actionBar.getCustomView()
				.findViewById(R.id.textView_title);
		title.setText(this.getString(R.string.User_Settings));
		
		// Every value here comes from the stored session. "Domain" becomes the Retrofit base URL,
		// and "SessionId" is passed on each profile request.
		endpoint = session.getUserDetails().get("Domain");
		sessionId = session.getUserDetails().get("SessionId");
		loginName = session.getUserDetails().get("USERNAME");
		headIcon = session.getUserDetails().get("ICON");
		id_user = session.getUserDetails().get("IdUser");
		
		// The REST service must exist before newPlaceholderFragment runs, because the fragment
		// takes restService in its constructor.
		RestAdapter restAdapter = new RestAdapter.Builder()
				.setLogLevel(RestAdapter.LogLevel.FULL).setEndpoint(endpoint)
				.build();
		restService = restAdapter.create(WPService.class);
		
		newPlaceholderFragment();
	};
	
	/**
	 * Sends taps on the custom back area to actionBarListener, which finishes the activity.
	 */
	private void setActionBar(ActionBar actionBar) {
		LinearLayout contact_linear = (LinearLayout) actionBar.getCustomView()
				.findViewById(R.id.back_actionBar);
		 contact_linear.setOnClickListener(actionBarListener);
	}
	
	/**
	 * Replaces anything in R.id.container with a fresh fragment that carries the session id,
	 * service, icon and user id.
	 */
	private void newPlaceholderFragment() {
		placeholderFragment = new PlaceholderFragment(restService,sessionId,headIcon,id_user);
		getFragmentManager().beginTransaction()
				.replace(R.id.container, placeholderFragment).commit();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public void onViewClick(View view) {
		view.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				    PersonInfoBasicAdapter.MyObject myObject = (PersonInfoBasicAdapter.MyObject) v.getTag();
				    
				    UserSetupPhotoActivity.myObject=myObject;
				    // For example, with a Nickname row holding ["abc"], previousSub becomes a
				    // separate list ["abc"], so clearing the row later does not change the
				    // snapshot.
				    previousSub = new ArrayList<String>(myObject.item.alSub);
				    
				    if (myObject.item.itemName.equals(getString(R.string.Head))) {
						Intent intent = new Intent(UserSetupActivity.this,
								UserSetupPhotoActivity.class);
						intent.putExtra("title", getString(R.string.upload_head));
						UserSetupPhotoActivity.imageView_headIcon = (ImageView) myObject.pic_view;
						startActivityForResult(intent, HEADICONCHAGE);
				    }
				    if (myObject.item.itemName.equals(getString(R.string.Nickname))) {
				    	String temp = "";
						Intent intent = new Intent();
						// The null check matters for the Regions row: setListView adds
						// livinglocname as it comes, so alSub.get(0) can be null, and temp then
						// stays "".
						if (myObject.item.alSub.get(0)!=null) {
							temp = myObject.item.alSub.get(0).toString();
						}
						intent.putExtra("text", temp);
						intent.putExtra("actionBarTitle",getString(R.string.Nickname));
						intent.setClass(UserSetupActivity.this, EnterTextActivity.class);
						// 启动
						startActivityForResult(intent, ENTER_TEXT_PUBLISHEDNAME);
				    }	
				    if (myObject.item.itemName.equals(getString(R.string.Signature))) {
				    	String temp = "";
						Intent intent = new Intent();
						if (myObject.item.alSub.get(0)!=null) {
							temp = myObject.item.alSub.get(0).toString();
						}
						intent.putExtra("text", temp);
						intent.putExtra("actionBarTitle",getString(R.string.Signature));
						intent.setClass(UserSetupActivity.this, EnterTextActivity.class);
						// 启动
						startActivityForResult(intent, ENTER_TEXT_STATUSMESSAGE);
				    }
				    if (myObject.item.itemName.equals(getString(R.string.Regions))) {
				    	String temp = "";
						Intent intent = new Intent();
						if (myObject.item.alSub.get(0)!=null) {
							temp = myObject.item.alSub.get(0).toString();
						}
						intent.putExtra("text", temp);
						intent.putExtra("actionBarTitle",getString(R.string.Regions));
						intent.setClass(UserSetupActivity.this, EditCityActivity.class);
						// 启动
						startActivityForResult(intent, EDIT_CITY);
				    }
				    // The ID row is edited like the nickname but with ENTER_TEXT_USERNAME, so the
				    // new value is sent as profile.username.
				    if (myObject.item.itemName.equals(getString(R.string.ID))) {
				    	String temp = "";
						Intent intent = new Intent();
						if (myObject.item.alSub.get(0)!=null) {
							temp = myObject.item.alSub.get(0).toString();
						}
						intent.putExtra("text", temp);
						intent.putExtra("actionBarTitle",getString(R.string.ID));
						intent.setClass(UserSetupActivity.this, EnterTextActivity.class);
						// 启动
						startActivityForResult(intent, ENTER_TEXT_USERNAME);
				    }
				
			}
		});
	}
	
	/**
	 * The head icon result only needs RESULT_OK. The four text results also need a "flag" extra
	 * equal to 1, with 0 assumed when it is absent.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		if (data != null) {
			int flag = data.getIntExtra("flag", 0);
			// UserSetupPhotoActivity returns the new icon URL. Here it is saved to the session,
			// written into the tapped row and announced through both setup-change broadcasts with
			// code 100.
			if (requestCode == HEADICONCHAGE && resultCode == RESULT_OK) {
				Toast.makeText(this, "head change", Toast.LENGTH_SHORT).show();
				
				String sdpath = data.getStringExtra("sdpath");
				String newUrl = data.getStringExtra("newUrl");
				session.putSessionInfo("ICON", newUrl);
				 inSd=true;
			     UserSetupPhotoActivity.myObject.item.icon=newUrl;
				placeholderFragment.personInfoAdapter.notifyDataSetChanged();
					AndroidMethod.sendSetupChangeBroadcast(this, 100);
					AndroidMethod.sendSetupChangeBroadcastFragment(this, 100);
					// Marks the fragment as having changed the head icon.
					placeholderFragment.isBack=1;
			}
			if (flag==1) {
				if (requestCode == ENTER_TEXT_PUBLISHEDNAME
						&& resultCode == RESULT_OK) {
					// Each text branch replaces the row's only sub-value with the editor's
					// "result". The server call then confirms it, or restoreRow puts previousSub
					// back.
					UserSetupPhotoActivity.myObject.item.alSub.clear();
					String origin = data.getStringExtra("result");
					if (origin.length() == 0) {
						origin = "";
					}
					UserSetupPhotoActivity.myObject.item.alSub.add(origin);
					// The local row is updated here and put back if the server does not confirm
					// the change.
					placeholderFragment.setUserAccountProfile(ENTER_TEXT_PUBLISHEDNAME, origin);
				}
				if (requestCode == ENTER_TEXT_STATUSMESSAGE
						&& resultCode == RESULT_OK) {
					UserSetupPhotoActivity.myObject.item.alSub.clear();
					String origin = data.getStringExtra("result");
					if (origin.length() == 0) {
						origin = "";
					}
					UserSetupPhotoActivity.myObject.item.alSub.add(origin);
					placeholderFragment.setUserAccountProfile(ENTER_TEXT_STATUSMESSAGE, origin);
				}
				if (requestCode == EDIT_CITY && resultCode == RESULT_OK) {
					UserSetupPhotoActivity.myObject.item.alSub.clear();
					String origin = data.getStringExtra("result");
					if (origin.length() == 0) {
						origin = "";
					}
					UserSetupPhotoActivity.myObject.item.alSub.add(origin);
					placeholderFragment.setUserAccountProfile(EDIT_CITY, origin);
				}
				if (requestCode == ENTER_TEXT_USERNAME
						&& resultCode == RESULT_OK) {
					UserSetupPhotoActivity.myObject.item.alSub.clear();
					String origin = data.getStringExtra("result");
					if (origin.length() == 0) {
						origin = "";
					}
					UserSetupPhotoActivity.myObject.item.alSub.add(origin);
					placeholderFragment.setUserAccountProfile(ENTER_TEXT_USERNAME, origin);
				}
			}
		}
		// The superclass is called for every result, whether or not data was null or matched a
		// request code.
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	// actionBar 控件的点击监听器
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
	 * Loads the profile, builds the list, and sends single-field profile updates. It reaches the
	 * host through the tempActivity cast, so it only works inside UserSetupActivity.
	 */
	public static class PlaceholderFragment extends Fragment {
		
		private String sessionId_fram;
		private WPService restService_fram;
		Activity activity;
		
		public static final int PUTFRIENDSREQUEST = 1;
		
		private View rootView;
		private View headerView;
		private View footerView;
		
		private String headIcon;
		private String headIcon_frame;
		private String id_frame;
		private String docID;
		
		ListView listView;
		private RelativeLayout rl_main;
		private SimpleAdapter saImageItems;
		
		private View theView;
		/**
		 * Set to 1 by the host after a head icon change.
		 */
		public int isBack=0;
		private GridView gridView;
		private UserSetupActivity tempActivity;
		public PlaceholderFragment() {
		}

		/**
		 * The values are held in plain fields rather than fragment arguments. A fragment created
		 * by the no-argument constructor has a null service and session id.
		 */
		public PlaceholderFragment(WPService restService,String sessionId,String headIcon,String id_user) {
			this.sessionId_fram = sessionId;
			this.restService_fram=restService;
			headIcon_frame=headIcon;
			id_frame=id_user;
		}

		/**
		 * Shows the progress view over the list before the request, so the list stays hidden until
		 * the profile has loaded.
		 */
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,
				Bundle savedInstanceState) {
			rootView = inflater.inflate(R.layout.fragment_person_info, container, false);
			
			activity = getActivity();
			tempActivity = (UserSetupActivity) activity;
			 listView = (ListView)
			 rootView.findViewById(R.id.listView_personinfo);
			listView.setDividerHeight(0);

	    	mLoginStatusView=rootView.findViewById(R.id.progress_bar);
		    AndroidMethod.showProgress(true, listView, mLoginStatusView,getResources());
		    getUserAccountProfileArray();
			
			return rootView;
		}
		
		View mLoginStatusView;
		
		/**
		 * On success with isSuccess set, the list is built and the progress view hidden. A failure
		 * only hides the progress view. getResources() throws once the fragment is detached from
		 * its activity, so each callback guards that call.
		 */
		public void getUserAccountProfileArray() {
			System.out.println("发出Rest请求");
			try {
				restService_fram.getUserAccountProfile(sessionId_fram, new Callback<GetUserAccountResult>() {

					@Override
					public void failure(RetrofitError error) {
						try {
				    		AndroidMethod.showProgress(false, listView, mLoginStatusView,getResources());
						} catch (Exception e) {
							e.printStackTrace();
						}

					}

					@Override
					public void success(GetUserAccountResult result, Response response) {
						if (result != null) {
							if (result.isSuccess) {
								setListView(result);
								try {
									AndroidMethod.showProgress(false, listView, mLoginStatusView,getResources());
						    		
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}

					}
				});
			} catch (Exception e) {
			}
		}
		
		/**
		 * Sends one profile field chosen by flag, leaving the other fields of the request unset.
		 * Any other flag sends an empty request.
		 */
		public void setUserAccountProfile(final int flag,final String parameter) {
			System.out.println("发出Rest请求");
			SetUserAccountProfileRequest profile= new SetUserAccountProfileRequest();
			// The row and snapshot are captured now, because the static myObject and previousSub
			// can change if another row is tapped before the callback runs.
			final PersonInfoBasicAdapter.MyObject row = UserSetupPhotoActivity.myObject;
			final ArrayList<String> previous = tempActivity.previousSub;
			switch (flag) {
			case ENTER_TEXT_PUBLISHEDNAME:
				profile.publishedname = parameter;
				break;
			case ENTER_TEXT_STATUSMESSAGE:
				profile.statusmessage = parameter;
				break;
			case EDIT_CITY:
				profile.livinglocname = parameter;
				break;
			case ENTER_TEXT_USERNAME:
				profile.username = parameter;
				break;
			default:
				break;
			}
			
				// For example, if a nickname changes from "abc" to "abcd" and the server answers
				// with isSuccess false, restoreRow sets the row back to ["abc"] and refreshes the
				// list.
				restService_fram.setUserAccountProfile(sessionId_fram,profile,new Callback<BaseResult>() {

					@Override
					public void failure(RetrofitError error) {
						restoreRow(row, previous);
						try {
				    		AndroidMethod.showProgress(false, listView, mLoginStatusView,getResources());
						} catch (Exception e) {
							e.printStackTrace();
						}

					}

					@Override
					public void success(BaseResult result, Response response) {
						if (result != null) {
							if (result.isSuccess) {
								try {
									AndroidMethod.showProgress(false, listView, mLoginStatusView,getResources());
							} catch (Exception e) {
									e.printStackTrace();
							}
								// Only a nickname change goes further. It reaches
								// setupActivtyListener and the session only when that listener is
								// non-null.
								personInfoAdapter.notifyDataSetChanged();
								SessionManager session=new SessionManager(activity);
								if (flag==ENTER_TEXT_PUBLISHEDNAME) {
									if (setupActivtyListener!=null) {
										setupActivtyListener.takeObject(ENTER_TEXT_PUBLISHEDNAME, parameter);
										session.setPublishednameToSession(parameter);
									}
								}
							} else {
								restoreRow(row, previous);
							}
						} else {
							restoreRow(row, previous);
						}

					}
				});
		}
		
		/**
		 * Puts the snapshot back into the row and refreshes the adapter. It does nothing if either
		 * the row or the snapshot is null.
		 */
		private void restoreRow(PersonInfoBasicAdapter.MyObject row, ArrayList<String> previous) {
			if (row == null || previous == null) {
				return;
			}
			row.item.alSub.clear();
			row.item.alSub.addAll(previous);
			personInfoAdapter.notifyDataSetChanged();
		}
		
		/**
		 * Adds a 15dp empty header above the list. Each call adds one more header.
		 */
		private void makeHeader() {
			int height=AndroidMethod.dip2px(activity, 15f);
			ImageView headView=new ImageView(activity);
			AbsListView.LayoutParams lp = new AbsListView.LayoutParams(
					AbsListView.LayoutParams.MATCH_PARENT, height);
			headView.setLayoutParams(lp);
			listView.addHeaderView(headView);
		}
		
		private void makeFooter() {
		}
		
		public PersonInfoBasicAdapter personInfoAdapter;
		
		/**
		 * Any exception while building or attaching the adapter is caught, leaving the list
		 * without an adapter.
		 */
		private void makeListItems(ArrayList<PersonInfoGroupItem> al) {
			try {
				personInfoAdapter=new PersonInfoBasicAdapter(activity,al);
				// The host activity is the click listener, so row views reach
				// UserSetupActivity.onViewClick.
				personInfoAdapter.setListItemOnclickListener((ClickViewListener)activity);
					listView.setAdapter(personInfoAdapter);
					
					personInfoAdapter.notifyDataSetChanged();
			} catch (Exception e) {
				e.getMessage();
			}
		}

		/**
		 * Builds one "basic" group with five rows in a fixed order: Head, Nickname, ID, Regions,
		 * Signature. Each row has exactly one sub-value, which the edit flow reads as
		 * alSub.get(0).
		 */
		final void setListView(GetUserAccountResult result) {
			
			makeHeader();
			
			ArrayList<PersonInfoGroupItem> al=new ArrayList<PersonInfoGroupItem>();
			al.clear();
			
			PersonInfoGroupItem personInfoGroup=new PersonInfoGroupItem();
			String item_name = getString(R.string.basic);
			personInfoGroup.groupName=item_name;
			personInfoGroup.showBottomButton=false;
			
			for (int j=0;j<5;j++) {
				PersonInfoGroupItem.Item item=new PersonInfoGroupItem.Item();
				item.itemName="";
				item.icon="";
				item.alSub.clear();
					if (j==0) {
						item_name = getString(R.string.Head);
						item.itemName=item_name;
						item.icon=result.profile.profilePicture;
						// The Head row shows result.profile.profilePicture through icon, and its
						// single sub-value is only a placeholder.
						item.alSub.add("");
					}
					if (j==1) {
						item_name = getString(R.string.Nickname);
						item.itemName=item_name;
						String name="";
						if (result.profile.publishedname!=null) {
							name=result.profile.publishedname;
						}
						item.alSub.add(name);
					}
					if (j==2) {
						item_name = getString(R.string.ID);
						item.itemName=item_name;
						String name="";
						if(result.profile.username!=null)name=result.profile.username;
						item.alSub.add(name);
					}
					if (j==3) {
						item_name = getString(R.string.Regions);
						item.itemName=item_name;
						// Unlike the other text rows, the region is not checked for null, so the
						// row can hold a null sub-value.
						item.alSub.add(result.profile.livinglocname);
					}
					if (j==4) {
						item_name = getString(R.string.Signature);
						item.itemName=item_name;
						String statusmessage="";
						if (result.profile.statusmessage!=null) {
							statusmessage=result.profile.statusmessage;
						}
						item.alSub.add(statusmessage);
					}
				
				personInfoGroup.al.add(item);
				item_name="";
			}
			al.add(personInfoGroup);
			makeListItems(al);
			
		}
		
	}

}
