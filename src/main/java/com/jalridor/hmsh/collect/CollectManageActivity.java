/*
 * Lets the user manage the photos of one collection: it lists them grouped by formatted entry
 * date, pages through them 30 at a time, and handles select-all, delete, set-as-cover and
 * launching the upload screen. elems_all holds every photo, either copied from
 * CollectOnlyReadActivity or fetched by getCollect. elems holds the first itemsIndexMax of them,
 * and lists holds the header and row entries that subGroup or addGroup build from elems for the
 * adapter. Deletes run on a worker thread, one request at a time, and results reach the UI through
 * the three Handlers. Selection counts, the cover id and the action bars live in static fields
 * that other classes can read.
 */
package com.jalridor.hmsh.collect;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.photoselector.util.CommonUtils;
import com.jalridor.hmsh.R;
import com.jalridor.hmsh.SessionManager;
import com.jalridor.hmsh.WPService;
import com.jalridor.hmsh.collect.adapter.CollectManageAdapter;
import com.jalridor.hmsh.collect.bean.CheckEntity;
import com.jalridor.hmsh.collect.bean.CollectDeleteRequest;
import com.jalridor.hmsh.collect.bean.CollectDeleteResult;
import com.jalridor.hmsh.collect.bean.CollectRequest;
import com.jalridor.hmsh.collect.bean.CollectResult;
import com.jalridor.hmsh.collect.bean.Element;
import com.jalridor.hmsh.collect.bean.SetCollectionRequest;
import com.jalridor.hmsh.collect.bean.SetCollectionResult;
import com.jalridor.hmsh.collect.util.CollectUtil;
import com.jalridor.hmsh.collect.util.DeleteManageDialog;
import com.jalridor.hmsh.collect.util.SetCoverDialog;
import com.jalridor.hmsh.common.CustomListView;
import com.jalridor.hmsh.common.CustomListView.OnLoadMoreListener;
import com.jalridor.hmsh.common.CustomListView.OnRefreshListener;
import com.jalridor.hmsh.common.WaitDialog;
import com.jalridor.hmsh.issuenews.IssueNewsGroupPhotoActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RestAdapter.LogLevel;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class CollectManageActivity extends Activity implements OnClickListener{
	/**
	 * Set in onCreate; the network callbacks, handlers and listeners use it as their Context.
	 */
	public static CollectManageActivity activity;
	private SessionManager session;
	private String sessionId, domain, geoname;
	private RestAdapter restAdapter;
	private WPService service;
	public static LinearLayout ll_delete;
	/**
	 * Decides which bar shows: more than one selected shows ll_delete, exactly one shows
	 * ll_manage, and zero hides both.
	 */
	public static int selected_img_count;/* 选择的图片的个数 */
	public static int all_img_count;/* 总共的照片个数 */
	private LinearLayout back_actionBar;
	private ImageView  iv_upload;
	private ImageButton ib_upload;
	private LinearLayout ll_select;
	private SetCoverDialog dialog;
	public static ImageView  iv_select_all;
	public static boolean select_all=false;
	private CustomListView listView;
	private  CollectManageAdapter adapter;
	public static ArrayList<CheckEntity> lists2 = new ArrayList<CheckEntity>();
	/**
	 * Backs the adapter. Each entry wraps either a String date header or an ArrayList<CheckEntity>
	 * row of photos. The adapter holds this same instance, so the code refills it in place and
	 * then notifies.
	 */
	private ArrayList<CheckEntity> lists = new ArrayList<CheckEntity>();
	private  ArrayList<CheckEntity> ls = new ArrayList<CheckEntity>();
	/**
	 * Size of elems when the page was last built. Deletes do not lower it, so onLoadMore can tell
	 * whether the last page was full.
	 */
	int count=0;
	private WaitDialog waitDialog;
	private LinearLayout ll_all, ll_nophoto, title_linner;

	public ArrayList<Element> elems = new ArrayList<Element>();
	public ArrayList<Element> elems_all = new ArrayList<Element>();/*所有图片*/
	public ArrayList<CheckEntity> elems_checkEntity = new ArrayList<CheckEntity>();
	/**
	 * Filled from the checked photos before each delete. The delete callback also indexes into
	 * this field.
	 */
	private ArrayList<Integer> ids = new ArrayList<Integer>();/* 所有要删除的id列表 */
	/**
	 * Ids whose delete response came back without isSuccess; if any are present, message 1 shows
	 * the failure text.
	 */
	private ArrayList<Integer> ids2 = new ArrayList<Integer>();
	private final int itemsLimit = 30;/*每次加载的照片条数*/
	private int itemsIndexMin =0;/* 显示条目的起始index */
	/**
	 * Together with itemsLimit this sets the paging window: elems is always the first
	 * itemsIndexMax photos of elems_all, or all of them if there are fewer.
	 */
	private int itemsIndexMax = 30;/*条目index=itemsIndexMax的条目及以后条目不显示*/
	private static String collect_id;/*收藏id*/
	public static HashMap<String, Integer> all_hashMap=new HashMap<String, Integer> ();/* 每个时间分组的图片数 */
	public static HashMap<String, Integer> selected_hashMap=new HashMap<String, Integer> ();/* 每个时间分组已选的图片数 */
	public static HashMap<String, Integer> names_hashMap=new HashMap<String, Integer> ();/* 每个时间分组的图片数 */
	/**
	 * Table id of the photo picked for the cover; it is compared with tableId to detect that the
	 * photo is already the cover.
	 */
	private int wfemltableid;/* 设为封面的图片的通道id */
	public static int tableId;/* 当前封面的通道id */
	/**
	 * Written by the delete callbacks and polled by MyThread; volatile makes each write visible to
	 * the polling thread.
	 */
	private volatile boolean isDeleteFinished=false;/* true 表示当前删除请求已完成 */
	public static LinearLayout ll_manage;
	private LinearLayout ll_manage_setting, ll_manage_delete;
	/**
	 * Set to 0 here before opening the upload screen; onRestart reloads from the server only when
	 * it equals 1.
	 */
	public static int from =0;/*0表示去上传；为1时返回后重新加载*/
	public static boolean isFirst =true;
	
	/**
	 * what codes for handler2, which ends the list's refresh and load-more indicators.
	 */
	private final int ONREFRESH_COMPLETE =101;
	private final int ONLOADMORE_COMPLETE =102;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_collect_manage);
		
		setActionBar();
		selected_img_count=0;		
		Intent intent = getIntent();
		collect_id = intent.getStringExtra("collect_id");/*收藏id*/
		
		ll_all = (LinearLayout)findViewById(R.id.ll_all);
		ll_nophoto = (LinearLayout)findViewById(R.id.ll_nophoto);
		listView = (CustomListView) findViewById(R.id.grid_manage);	
		iv_upload = (ImageView) findViewById(R.id.iv_upload);
		iv_upload.setOnClickListener(this);
		
		dialog = new SetCoverDialog(this, getString(R.string.set_covered));
		waitDialog =new  WaitDialog(this);
		// Stopped once data is shown, when getCollect succeeds or fails, or at once when the
		// device is offline.
		waitDialog.startProgressDialog(getString(R.string.loading));
		
		// Assigned before any listener or callback can run, because they all use it as their
		// Context.
		activity=this;
		
		session = new SessionManager(this);
		HashMap<String, String> user = session.getUserDetails();
		domain = user.get("Domain");
		sessionId = user.get("SessionId");
		
		// The endpoint is the user's domain from the session, and every call passes the session
		// id.
		restAdapter = new RestAdapter.Builder().setLogLevel(LogLevel.NONE)
				.setEndpoint(domain).build();
		service = restAdapter.create(WPService.class);
		
		ll_select = (LinearLayout) findViewById(R.id.ll_select);
		ll_select.setOnClickListener(this);
		ll_delete = (LinearLayout) findViewById(R.id.ll_delete);
		ll_delete.setOnClickListener(this);
		ll_manage = (LinearLayout) findViewById(R.id.ll_manage);
		ll_manage_delete = (LinearLayout) findViewById(R.id.ll_manage_delete);
		ll_manage_delete.setOnClickListener(this);
		ll_manage_setting = (LinearLayout) findViewById(R.id.ll_manage_setting);
		ll_manage_setting.setOnClickListener(this);
		iv_select_all = (ImageView) findViewById(R.id.iv_select_all);
		ib_upload = (ImageButton) findViewById(R.id.ib_upload);
		ib_upload.setOnClickListener(this);
		
		// When this copy is non-empty, onCreate builds the page from it without a request.
		elems_all.addAll(CollectOnlyReadActivity.elems_all);
		adapter = new CollectManageAdapter(CollectManageActivity.this, lists,elems,   listView, CommonUtils.getWidthPixels(this));
		listView.setAdapter(adapter);
		
		listView.setOnRefreshListener(new OnRefreshListener() {
			
			@Override
			public void onRefresh() {
				// When offline this only shows a toast; the refresh still rebuilds the first page
				// from the cached elems_all without contacting the server.
				if(!CollectUtil.isNetworkConnected(activity)){
					Toast.makeText(activity, activity.getString(R.string.bad_net), Toast.LENGTH_SHORT).show();
				}
				// A refresh returns to the first 30 photos and clears all selection state and both
				// bars.
				itemsIndexMin =0;
				itemsIndexMax = 30;
				//初始化
				selected_img_count=0;
				select_all=false;
				iv_select_all.setImageResource(R.drawable.collect_unselect);
				ll_delete.setVisibility(View.GONE);
				ll_manage.setVisibility(View.GONE);
				if(elems_all.size()>0){
					elems.clear();
					int a=0;
					// Copies the first itemsIndexMax photos. With 45 cached photos, 30 are shown;
					// with 20, all 20 are shown.
					if(elems_all.size()>itemsIndexMax){
						for (Iterator iterator = elems_all.iterator(); iterator.hasNext();) {
							Element obj = (Element) iterator.next();
							elems.add(obj);
							a++;
							if(a==itemsIndexMax){
								break;
							}
						}
					}else{
						elems.addAll(elems_all);
					}
					lists.clear();/*转换成以时间分组的数据*/
					lists.addAll(subGroup(elems));
					all_img_count = elems.size();
					count = all_img_count;
					adapter.notifyDataSetChanged();
					// Posted in both branches, so the refresh header is always reset after 500 ms.
					handler2.sendEmptyMessageDelayed(ONREFRESH_COMPLETE, 500);
				}else{
					handler2.sendEmptyMessageDelayed(ONREFRESH_COMPLETE, 500);
				}	
			}
		});
		
		listView.setOnLoadListener(new OnLoadMoreListener() {
			
			@Override
			public void onLoadMore() {
				if(!CollectUtil.isNetworkConnected(activity)){
					Toast.makeText(activity, activity.getString(R.string.bad_net), Toast.LENGTH_SHORT).show();
				}
				if(elems_all.size()>0){
					// Number of photos deleted since the page was last built (count minus the
					// current size).
					int delete_count = count - elems.size();
					if(count==itemsIndexMax/*如果直到当前只显示"itemsLimit条"图片*/){
						// Grows the window by one page and makes up for the deletions. Example:
						// count 30, itemsIndexMax 30, 2 deleted, so elems has 28 and the new max
						// is 30+(30-2)=58, that is, the 28 kept photos plus 30 new ones.
						itemsIndexMax = itemsIndexMax+(itemsLimit-delete_count); 
						elems.clear();
						int j=0;
						if(elems_all.size()>itemsIndexMax){
							for (Iterator iterator = elems_all.iterator(); iterator.hasNext();) {
								Element obj = (Element) iterator.next();
								elems.add(obj);
								j++;
								if(j==itemsIndexMax){
									break;
								}
							}
						}else{
							elems.addAll(elems_all);
						}
						// Rebuilds the groups from the longer elems and keeps the check marks of
						// photos already shown; ls is a temporary copy and is cleared once lists
						// holds its entries.
						ls=addGroup(lists,elems);
						lists.clear();
						lists.addAll(ls);
						ls.clear();
						all_img_count = elems.size();
						count = all_img_count;
						// New photos arrive unchecked, so select-all is turned off.
						select_all=false;
						iv_select_all.setImageResource(R.drawable.collect_unselect);
						adapter.notifyDataSetChanged();	
					}
					handler2.sendEmptyMessageDelayed(ONLOADMORE_COMPLETE, 500);	
				}else{
					handler2.sendEmptyMessageDelayed(ONLOADMORE_COMPLETE, 500);
				}				
			}
		});
		
		if(elems_all.size()>0){
			// The cover's table id is taken from the read-only screen, because this path makes no
			// request.
			tableId = CollectOnlyReadActivity.tableId;
			int a=0;
			if(elems_all.size()>itemsIndexMax){
				
				for (Iterator iterator = elems_all.iterator(); iterator.hasNext();) {
					Element obj = (Element) iterator.next();
					elems.add(obj);
					a++;
					if(a==itemsIndexMax){
						break;
					}
				}
			}else{
				elems.addAll(elems_all);
			}
			lists.addAll(subGroup(elems));
			all_img_count = elems.size();
			count = all_img_count;
			waitDialog.stopProgressDialog();
			ll_all.setVisibility(View.VISIBLE);
			ll_nophoto.setVisibility(View.GONE);
		}else{
			if(CollectUtil.isNetworkConnected(this)){
				getCollect();
			}else{
				waitDialog.stopProgressDialog();
				Toast.makeText(this, getString(R.string.bad_net), Toast.LENGTH_SHORT).show();
			}
		}
	}
    
	/**
	 * 获取收藏详细内容
	 */
	public void getCollect() {
		CollectRequest request = new CollectRequest();
		request.setCollect_id(collect_id);

		service.getCollect(sessionId, request, new Callback<CollectResult>() {

			@Override
			public void success(CollectResult data, Response arg1) {
				// The lists are replaced only when the response carries an element list; otherwise
				// the current data stays, but the empty/non-empty layout is still chosen from
				// elems.
				if (data != null && data.item!=null && data.item.elems!=null) {
					tableId = data.item.wfemltableid;
					// Each fetch starts again at the first page of 30.
					itemsIndexMax =  30;
					elems_all.clear();
					elems.clear();
					elems_all.addAll(data.item.elems);
					if (elems_all.size() > itemsIndexMax) {
						for (int i = 0; i < itemsIndexMax; i++) {
							elems.add(elems_all.get(i));
						}
					} else {
						elems.addAll(elems_all);
					}
					// When more photos are shown than before, the new ones are unchecked, so the
					// select-all icon is reset.
					if(elems.size()>all_img_count){
						iv_select_all.setImageResource(R.drawable.collect_unselect);
					}
					all_img_count = elems.size();
					count = all_img_count;
					lists.clear();/*转换成以时间分组的数据*/
					lists.addAll(subGroup(elems));
					adapter.notifyDataSetChanged();
				}
				if(elems.size()==0){
					ll_all.setVisibility(View.GONE);
					ll_nophoto.setVisibility(View.VISIBLE);
				}else{
					ll_all.setVisibility(View.VISIBLE);
					ll_nophoto.setVisibility(View.GONE);
				}
				waitDialog.stopProgressDialog();
			}

			@Override
			public void failure(RetrofitError arg0) {
				waitDialog.stopProgressDialog();
				// When the request fails while online, the dialog closes and no message is shown.
				if(!CollectUtil.isNetworkConnected(activity)){
					Toast.makeText(activity, activity.getString(R.string.bad_net), Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
	
	private Handler handler2 = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case ONREFRESH_COMPLETE:
				listView.onRefreshComplete();
				break;
			case ONLOADMORE_COMPLETE:
				listView.onLoadMoreComplete();
				break;
			default:
				break;
			}
		};
	};
	
	/* 批量删除图片 */
	public void deleteImage(ArrayList<Integer> ids) {
		// One request object is reused for every id; MyThread changes its element id before each
		// call.
		CollectDeleteRequest request = new CollectDeleteRequest();
		request.setCollect_id(collect_id);		
		new MyThread(request, ids).start();
	}
	
	/*逐个请求服务器删除图片，每次等待上一个请求完成*/
	class MyThread extends Thread{
		private CollectDeleteRequest request;
		private ArrayList<Integer> ids;
		public MyThread(CollectDeleteRequest request,ArrayList<Integer> ids){
			this.request = request;
			this.ids = ids;
		}
		@Override
		public void run() {
			// Sends one delete per id. After clearing the flag it spins until the callback sets
			// isDeleteFinished, so requests go out strictly in sequence and index matches the
			// position in ids.
			for(int a=0;a<ids.size();a++){
				request.setWfcollectelem_id(""+ String.valueOf(ids.get(a)));		
				isDeleteFinished= false;
				delete(request, a);
				while(isDeleteFinished!=true){}	
			}
			// After the last id, handler3 updates the bars and the list on the UI thread.
			handler3.sendEmptyMessage(1);
		}
	}
	
	/** 刪除多圖 **/
	public void delete(CollectDeleteRequest request,int index) {
		service.deleteCollectElems(sessionId, request,new Callback<CollectDeleteResult>() {
			@Override
			public void success(CollectDeleteResult data, Response arg1) {
				if (data != null && data.isSuccess) {
					// Finds the photo in elems by id and removes the same index from elems_all;
					// this depends on elems being a prefix of elems_all in the same order.
					for (int i = 0; i < elems.size(); i++) {
						if (elems.get(i).id == ids.get(index)) {
							int isTrue=0;
							// If the deleted photo was the cover, the local cover moves to the
							// first remaining photo in elems_all.
							if(tableId==elems.get(i).wfemltableid){
								isTrue=1;
							}
							elems.remove(i);
							elems_all.remove(i);
							if(isTrue>0 && elems_all.size()>0){
								tableId = elems_all.get(0).wfemltableid;
							}
							break;
						}
					}
					// Regrouping builds unchecked entries and resets the date maps. The remaining
					// deletes still go ahead, because their ids were collected beforehand.
					lists.clear();/*转换成以时间分组的数据*/
					lists.addAll(subGroup(elems));
					selected_img_count--;
					all_img_count--;
					// Sets the read-only screen's from to 4. setCollection checks this value and
					// does not overwrite it with 2.
					CollectOnlyReadActivity.from = 4;
					// Once the last photo is gone, the read-only screen's static lists are emptied
					// as well.
					if(all_img_count==0){
						CollectOnlyReadActivity.elems.clear();
						CollectOnlyReadActivity.urls.clear();
						CollectOnlyReadActivity.lists.clear();
					}
					
				} else {
					ids2.add(ids.get(index));
				}
				// Runs only after the last id. If no shown photo remains, message 50 reloads the
				// next batch from the server; message 1 then reports success or failure depending
				// on ids2.
				if((index+1)==ids.size()){
					waitDialog.stopProgressDialog();
					adapter.notifyDataSetChanged();
					if(elems.size()==0){
						handler.sendEmptyMessage(50);
					}
					handler.sendEmptyMessage(1);
				}
				isDeleteFinished=true;
			}

			@Override
			public void failure(RetrofitError arg0) {
				// Setting the flag lets MyThread move on to the next id; each failed request shows
				// its own failure toast.
				isDeleteFinished=true;
				waitDialog.stopProgressDialog();
				handler.sendEmptyMessage(-2);
			}
		});
	}
	
	private Handler handler3 = new Handler(){
		public void handleMessage(android.os.Message msg) {
			
			// Same bar rule as set(), applied after the delete loop.
			if(selected_img_count>1){
				ll_delete.setVisibility(View.VISIBLE);
				ll_manage.setVisibility(View.GONE);
			}else if(selected_img_count==1){
				ll_delete.setVisibility(View.GONE);
				ll_manage.setVisibility(View.VISIBLE);
			}else if(selected_img_count==0){
				ll_delete.setVisibility(View.GONE);
				ll_manage.setVisibility(View.GONE);
			}
			adapter.notifyDataSetChanged();
		};
	};
	
	/**
	 * Negative and 1/50 codes are sent by this class. 8, 43 and 44 arrive as the status value of
	 * the set-cover response, and 44 is also sent when the picked photo is already the cover.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case -2:
				Toast.makeText(activity, activity.getString(R.string.delete_photo_failed), Toast.LENGTH_SHORT).show();
				break;
			case -1:
				Toast.makeText(activity, activity.getString(R.string.set_cover_failed), Toast.LENGTH_SHORT).show();
				break;
			case -10:
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
				break;
			case 1:
				String str1 = activity.getString(R.string.delete_photo_success);
				if (ids2.size() > 0) {
					str1 = activity.getString(R.string.delete_photo_failed);
				}
				Toast.makeText(activity, str1, Toast.LENGTH_SHORT).show();
				break;
			case 8:
				Toast.makeText(activity, activity.getString(R.string.not_found_collect), Toast.LENGTH_SHORT).show();
				break;
			case 43:
				Toast.makeText(activity, activity.getString(R.string.sure_you_are_creator2), Toast.LENGTH_SHORT).show();
				break;
			case 44:
				dialog.showDialog();
				// The cover confirmation closes itself after 1500 ms through message -10.
				handler.sendEmptyMessageDelayed(-10, 1500);
				break;
			case 50:/*删除时*/
				// Sent when every shown photo was deleted; paging and selection reset before the
				// reload.
				itemsIndexMin =0;
				itemsIndexMax = 30;
				selected_img_count=0;
				iv_select_all.setImageResource(R.drawable.collect_unselect);
				ll_delete.setVisibility(View.GONE);
				ll_manage.setVisibility(View.GONE);
				if(CollectUtil.isNetworkConnected(activity)){
					getCollect();
				}else{
					waitDialog.stopProgressDialog();
					Toast.makeText(activity, activity.getString(R.string.bad_net), Toast.LENGTH_SHORT).show();
				}
				break;
			default:
				break;
			}
		};
	};

	
	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		case R.id.ll_manage_delete:
			//单个删除
			DeleteManageDialog manageDeleteDialog = new DeleteManageDialog(this, getString(R.string.delete_photo), getString(R.string.sure_delete_photo)+" "+selected_img_count+" "+getString(R.string.ask_photo));
			manageDeleteDialog.setOnConfirmListener(new DeleteManageDialog.OnConfirmListener() {
						
			@Override
			public void confirm() {
				if(CollectUtil.isNetworkConnected(activity)){
					waitDialog.startProgressDialog(activity.getString(R.string.Processing));
					ids.clear();
					ids2.clear();
					
					// Only the first checked photo is taken; the return leaves the confirm method
					// right after the delete starts.
					for (Iterator iterator = lists.iterator(); iterator.hasNext();) {
					CheckEntity next = (CheckEntity) iterator.next();
					if(!(next.getObject() instanceof String)){
						List<CheckEntity> checkEntity = (ArrayList<CheckEntity>)next.getObject();
						for (Iterator iterator2 = checkEntity.iterator(); iterator2.hasNext();) {
							CheckEntity checkEntity2 = (CheckEntity) iterator2.next();
							if(checkEntity2.isChecked()){
								Element e = (Element) checkEntity2.getObject();
								ids.add(e.id);
								deleteImage(ids);
								return;
							}
						}
					}
				}
			}else{
				Toast.makeText(activity, activity.getString(R.string.bad_net), Toast.LENGTH_SHORT).show();	
			}				
			}});
			manageDeleteDialog.showDialog();
			break;
		case R.id.ll_manage_setting:
			//设置封面
			if(CollectUtil.isNetworkConnected(activity)){
				// The label stops both loops at the first checked photo, so only one photo is ever
				// sent as the cover.
				outer:
				for (Iterator iterator = lists.iterator(); iterator.hasNext();) {
					CheckEntity next = (CheckEntity) iterator.next();
					if(!(next.getObject() instanceof String)){
						List<CheckEntity> checkEntity = (ArrayList<CheckEntity>)next.getObject();
						for (Iterator iterator2 = checkEntity.iterator(); iterator2.hasNext();) {
							CheckEntity checkEntity2 = (CheckEntity) iterator2.next();
							if(checkEntity2.isChecked()){
								Element element = (Element) checkEntity2.getObject();
								wfemltableid = element.wfemltableid;
								geoname = element.geoname;
								// When the photo is already the cover, the success dialog is shown
								// without a request.
								if(tableId == wfemltableid){/*已是封面*/
									handler.sendEmptyMessage(44);
								}else{
									waitDialog.startProgressDialog(getString(R.string.Processing));
									setCollection();
								}
								break outer;
							}
						}
					}
				}
			}else{
				Toast.makeText(activity, activity.getString(R.string.bad_net), Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.ll_select:
			
			// Select-all is a toggle. Header entries store their checked flag and their entry in
			// selected_hashMap, and row entries flag each photo.
			if (select_all) {/*全选時*/
				iv_select_all.setImageResource(R.drawable.collect_unselect);
				select_all = false;
				for (Iterator iterator = lists.iterator(); iterator.hasNext();) {
					CheckEntity next = (CheckEntity) iterator.next();
					if(next.getObject() instanceof String){
						next.setChecked(false);
						selected_hashMap.put(next.getObject().toString(),0);
					}else{
						ArrayList<CheckEntity> ls = (ArrayList<CheckEntity>)next.getObject();
						for (Iterator iterator2 = ls.iterator(); iterator2.hasNext();) {
							CheckEntity next2 = (CheckEntity) iterator2.next();
							next2.setChecked(false);
						}
					}	
				}
				selected_img_count=0;
				ll_delete.setVisibility(View.GONE);
				ll_manage.setVisibility(View.GONE);
			} else {
				iv_select_all.setImageResource(R.drawable.collect_selected);
				select_all = true;
				for (Iterator iterator = lists.iterator(); iterator.hasNext();) {
					CheckEntity next = (CheckEntity) iterator.next();
					if(next.getObject() instanceof String){
						next.setChecked(true);
						String name=next.getObject().toString();
						// A fully selected date counts every photo all_hashMap recorded for it.
						selected_hashMap.put(name,all_hashMap.get(name));
					}else{
						ArrayList<CheckEntity> ls = (ArrayList<CheckEntity>)next.getObject();
						for (Iterator iterator2 = ls.iterator(); iterator2.hasNext();) {
							CheckEntity next2 = (CheckEntity) iterator2.next();
							next2.setChecked(true);
						}
					}
				}
				// With zero photos neither branch below runs, so the bars keep their current
				// visibility.
				selected_img_count=all_img_count;				
				if(selected_img_count>1){
					ll_delete.setVisibility(View.VISIBLE);
					ll_manage.setVisibility(View.GONE);
				}else if(selected_img_count==1){
					ll_delete.setVisibility(View.GONE);
					ll_manage.setVisibility(View.VISIBLE);
				}
			}
			adapter.notifyDataSetChanged();
			break;
			
		case R.id.iv_upload:
		case R.id.ib_upload:
			/*加入图片*/
			from = 0;
			Intent intent = new Intent();
			intent.setClass(this,
					IssueNewsGroupPhotoActivity.class);
			
			intent.putExtra("collect_id", collect_id);
			intent.putExtra("flag", "upload-2");		
			startActivity(intent);
			break;
		case R.id.ll_delete:
			//批量删除
			DeleteManageDialog deleteDialog = new DeleteManageDialog(this, getString(R.string.delete_photo), getString(R.string.sure_delete_photo)+" "+selected_img_count+" "+getString(R.string.ask_photo));
			deleteDialog.setOnConfirmListener(new DeleteManageDialog.OnConfirmListener() {
						
			@Override
			public void confirm() {
				if(CollectUtil.isNetworkConnected(activity)){
					waitDialog.startProgressDialog(activity.getString(R.string.Processing));
					ids.clear();
					ids2.clear();
					// Every checked photo is collected before the worker starts, so the ids are
					// fixed before regrouping clears the check marks.
					for (Iterator iterator = lists.iterator(); iterator.hasNext();) {
					CheckEntity next = (CheckEntity) iterator.next();
					
					if(!(next.getObject() instanceof String)){
						List<CheckEntity> checkEntity = (ArrayList<CheckEntity>)next.getObject();
						for (Iterator iterator2 = checkEntity.iterator(); iterator2.hasNext();) {
							CheckEntity checkEntity2 = (CheckEntity) iterator2.next();
							if(checkEntity2.isChecked()){
								Element e = (Element) checkEntity2.getObject();
								ids.add(e.id);
							}
						}
					}
				}
				deleteImage(ids);
			}else{
				Toast.makeText(activity, activity.getString(R.string.bad_net), Toast.LENGTH_SHORT).show();
				
			}
					
			}});
			deleteDialog.showDialog();
			break;
		default:
			break;
		}		
	}
	//设置封面
	public void setCollection(){
		// Sends the picked photo's table id and geoname as the new cover, with an empty body and
		// subject.
		SetCollectionRequest request = new SetCollectionRequest();
		request.setCollect_id(collect_id);
		SetCollectionRequest.Item item = new SetCollectionRequest.Item();
		item.setWfemltableid(wfemltableid);		
		item.setGeoname(geoname);
		item.setCol_body("");
		item.setCol_subject("");
		request.setItem(item);

		service.setCollection(sessionId, request, new Callback<SetCollectionResult>() {

			@Override
			public void success(SetCollectionResult arg0, Response arg1) {
				waitDialog.stopProgressDialog();
				if (arg0!=null) {
					// Status 44 is the success case: both screens take the returned table id, and
					// the read-only screen's from becomes 2 unless it is already 4.
					if (arg0.getStatus()==44) {
						CollectOnlyReadActivity.tableId = arg0.getItem().getWfemltableid();
						tableId=  arg0.getItem().getWfemltableid();
						if(CollectOnlyReadActivity.from!=4){
							CollectOnlyReadActivity.from = 2;
						}
						adapter.notifyDataSetChanged();
					}
					// The status itself is used as the message code; codes that handler does not
					// list are ignored.
					handler.sendEmptyMessage(arg0.getStatus());
					
				} else {
					handler.sendEmptyMessage(-1);
				}
			}

			@Override
			public void failure(RetrofitError arg0) {
				waitDialog.stopProgressDialog();
				handler.sendEmptyMessage(-1);
			}
		});
	}
	
	/**
	 * Builds a custom action bar whose back area finishes the screen; INVISIBLE hides title_linner
	 * but keeps its space.
	 */
	public void setActionBar() {
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setCustomView(R.layout.actionbar_common9);
		TextView title = (TextView) actionBar.getCustomView()
				.findViewById(R.id.textView_title);
		title.setText(getString(R.string.manage));

		back_actionBar = (LinearLayout) actionBar.getCustomView()
				.findViewById(R.id.back_actionBar);
		back_actionBar.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		title_linner = (LinearLayout) actionBar.getCustomView()
				.findViewById(R.id.title_linner);
		title_linner.setVisibility(View.INVISIBLE);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onRestart() {
		
		// Reloads only when from is 1, clearing the selection and the bars first.
		if(from == 1){
			isFirst =true;
			selected_img_count = 0;
			select_all=false;
			iv_select_all.setImageResource(R.drawable.collect_unselect);
			ll_delete.setVisibility(View.GONE);
			ll_manage.setVisibility(View.GONE);
			
			waitDialog.startProgressDialog(getString(R.string.loading));
			if(CollectUtil.isNetworkConnected(this)){		
				getCollect();
			}else{
				waitDialog.stopProgressDialog();
				Toast.makeText(this, getString(R.string.bad_net), Toast.LENGTH_SHORT).show();
			}
		}		
		super.onRestart();
	}
	
	/**
	 * Static so that other classes can apply the bar rule without an instance; it acts on the
	 * views of the most recently created screen.
	 */
	public static void set(){
		
		if(selected_img_count>1){
			ll_delete.setVisibility(View.VISIBLE);
			ll_manage.setVisibility(View.GONE);
		}else if(selected_img_count==1){
			ll_delete.setVisibility(View.GONE);
			ll_manage.setVisibility(View.VISIBLE);
		}else{
			ll_delete.setVisibility(View.GONE);
			ll_manage.setVisibility(View.GONE);
		}		
	}
	
	/**
	 * Walks l in order and starts a new header whenever the formatted date differs from the
	 * previous photo's. Photos of the same date are split into rows of horizentalNum; for example,
	 * with 4 per row, 6 photos of one date give a header, a row of 4 and a row of 2.
	 */
	public ArrayList<CheckEntity> subGroup(ArrayList<Element> l) {
		ArrayList<CheckEntity> lists = new ArrayList<CheckEntity>();
		ArrayList<CheckEntity> ls = null;
		String preStr = null;
		//日子相等的放在一个组别里面  
		names_hashMap.clear();
		all_hashMap.clear();
		selected_hashMap.clear();
		for (int i = 0; i < l.size(); i++) {
			Element element = l.get(i);
			String str = CollectUtil.formatTime(this, element.enterdate);
			if (null == preStr) {
				preStr = str;
				lists.add(new CheckEntity(false, str));
				selected_hashMap.put(str, 0);
				ls = new ArrayList<CheckEntity>();
				ls.add(new CheckEntity(false, element));
				names_hashMap.put(str, 1);
				all_hashMap.put(str, 1);
			} else {
				if (preStr.equals(str)) {
					ls.add(new CheckEntity(false, element));
					names_hashMap.put(str, names_hashMap.get(str) + 1);
					all_hashMap.put(str, all_hashMap.get(str)+1);
					if (ls.size() == CollectManageAdapter.horizentalNum) {
						lists.add(new CheckEntity(false, ls));
						ls = new ArrayList<CheckEntity>();
					}
				} else {
					// Skips the empty row left when the previous date filled its last row exactly.
					if (ls.size() != 0) {
						lists.add(new CheckEntity(false, ls));
						ls = new ArrayList<CheckEntity>();
					}
					lists.add(new CheckEntity(false, str));
					selected_hashMap.put(str, 0);
					preStr = str;
					ls.add(new CheckEntity(false, element));
					names_hashMap.put(str, 1);
					all_hashMap.put(str, 1);
				}
			}
		}
		// Adds the last row, which may be partial.
		if (ls != null && ls.size() > 0) {
			lists.add(new CheckEntity(false, ls));
		}
		return lists;
	}
	/*重新分组并保留已选状态*/
	public ArrayList<CheckEntity> addGroup(ArrayList<CheckEntity> l1,
			ArrayList<Element> l2) {/* l1:旧lists l2:新数据 */
		// Regroups l2 and copies check marks by position. This lines up because l2 starts with
		// l1's photos in the same order, so each old header and row keeps its index and each photo
		// its slot.
		ArrayList<CheckEntity> lists2 = subGroup(l2);
		int index_a = 0;
		for (Iterator iterator = l1.iterator(); iterator.hasNext();) {
			CheckEntity checkEntity = (CheckEntity) iterator.next();
			if (!(checkEntity.getObject() instanceof String)) {
				ArrayList<CheckEntity> checkEntity2 = (ArrayList<CheckEntity>) checkEntity
						.getObject();
				for (int i = 0; i < checkEntity2.size(); i++) {
					if (checkEntity2.get(i).isChecked()) {
						String date = CollectUtil.formatTime(this,
								((Element) checkEntity2.get(i).getObject()).enterdate);
						// selected_hashMap was zeroed by subGroup, so this rebuilds each date's
						// selected count from the carried-over marks.
						selected_hashMap.put(date, +1 + selected_hashMap.get(date));
						((ArrayList<CheckEntity>) lists2.get(index_a).getObject()).get(i).setChecked(true);
					}
				}
			}
			index_a++;
		}
		// A previously checked header stays checked only when every photo of its date is still
		// selected. Example: 4 of 4 were selected and the load adds 2 more of that date, so 4 < 6
		// and the header becomes unchecked.
		int l1_index = 0;
		for (Iterator iterator = l1.iterator(); iterator.hasNext();) {
			CheckEntity checkEntity = (CheckEntity) iterator.next();
			if ((checkEntity.getObject() instanceof String)) {
				if (l1.get(l1_index).isChecked()) {/* 当前时间被选中 */
					String date = l1.get(l1_index).getObject().toString();
					if (selected_hashMap.get(date) < all_hashMap.get(date)) {
						lists2.get(l1_index).setChecked(false);
					} else {
						lists2.get(l1_index).setChecked(true);
					}
				}
			}
			l1_index++;
		}
		return lists2;
	}
}
