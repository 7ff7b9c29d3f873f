/*
 * Shows one collection's photos as a read-only list grouped by date, loaded once from the server
 * and then paged locally. getCollect fetches every element into elems_all and copies the first
 * itemsIndexMax of them into elems and urls. subGroup then turns elems into date headers and photo
 * rows in lists. The adapter holds these same static lists, so refilling them and calling
 * notifyDataSetChanged redraws the screen. Pull-to-refresh and load-more only move the window over
 * the cached elems_all, while onRestart reads the static from flag to re-fetch, regroup or just
 * redraw.
 */
package com.jalridor.hmsh.collect;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.photoselector.util.CommonUtils;
import com.jalridor.hmsh.R;
import com.jalridor.hmsh.SessionManager;
import com.jalridor.hmsh.WPService;
import com.jalridor.hmsh.calendar.CalendarNewActivity;
import com.jalridor.hmsh.calendar.DayViewNewFragment;
import com.jalridor.hmsh.collect.adapter.CollectOnlyReadAdapter;
import com.jalridor.hmsh.collect.bean.CollectRequest;
import com.jalridor.hmsh.collect.bean.CollectResult;
import com.jalridor.hmsh.collect.bean.Element;
import com.jalridor.hmsh.collect.util.CollectUtil;
import com.jalridor.hmsh.common.CustomListView;
import com.jalridor.hmsh.common.WaitDialog;
import com.jalridor.hmsh.issuenews.IssueNewsGroupPhotoActivity;

import java.util.ArrayList;

import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class CollectOnlyReadActivity extends Activity implements View.OnClickListener{
	
	/**
	 * 所有图片
	 */
	public static ArrayList<String> urls = new ArrayList<String>();
	/**
	 * Visible window: the first itemsIndexMax entries of elems_all, which holds the whole server
	 * list.
	 */
	public static ArrayList<Element> elems = new ArrayList<Element>();
	public static ArrayList<Element> elems_all = new ArrayList<Element>();
	/**
	 * Mixed list for the adapter: String date headers followed by ArrayList<Element> rows, built
	 * by subGroup.
	 */
	public static ArrayList<Object> lists = new ArrayList<Object>();
	/**
	 * Taken from the response's wfemltableid and reset to 0 on each creation.
	 */
	public static int tableId ;
	private WaitDialog waitDialog;
	
	public static int all_img_count;//总图片数
	
	private CustomListView listView;
	private CollectOnlyReadAdapter adapter;
	
	private ImageView iv_upload;

	private LinearLayout ll_nophoto;
	
	public static CollectOnlyReadActivity activity;
	/**
	 * Read and reset to 0 only in onRestart; any other value leaves the screen untouched.
	 */
	public static int from = 0;//标识从其他页面返回时的处理：1、4表示重新加载，2表示需要进行数据更新的  但不是删除，3表示只刷新列表
	
	private String activityName;//记录传过来的Activity的名字
	private DayViewNewFragment.JSChange jsChange;
	private CalendarNewActivity.JSChange1 jsChange1;
	private String collection_id;
	
	private SessionManager session;
	private static String endpoint;
	private static String sessionId;
	private WPService restService;
	public static boolean isFirst = true;
	
	private int x = 0;
	private final int itemsLimit = 30;
	private int itemsIndexMin = 0;
	/**
	 * Number of elements currently allowed in the window; starts at itemsLimit (30) and grows on
	 * load-more.
	 */
	private int itemsIndexMax = 0 + itemsLimit;
	private String mode;
	private LinearLayout title_linner,title_plus,back_actionBar;
	/**
	 * 记录当前显示的图片数，用于上拉加载时计算是否删除过图片
	 */
	int count = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_collect_only_read);
		tableId = 0;
		activity = this;
		jsChange = new DayViewNewFragment.JSChange();
		jsChange1 = new CalendarNewActivity.JSChange1();
		waitDialog = new WaitDialog(this);
		// The dialog is dismissed by either getCollect callback, or below when offline.
		waitDialog.startProgressDialog(getString(R.string.loading));
		listView = (CustomListView) findViewById(R.id.read_listview);
		ll_nophoto = (LinearLayout) findViewById(R.id.ll_nophoto);
		iv_upload = (ImageView) findViewById(R.id.iv_upload);
		iv_upload.setOnClickListener(this);
		activityName = getIntent().getStringExtra("activityName"); 
		collection_id = getIntent().getStringExtra("collect_id"); 
		mode = getIntent().getStringExtra("mode");
		setActionBar();
		session = new SessionManager(getApplicationContext());
		// The session's Domain becomes the Retrofit endpoint, and SessionId is sent with each
		// request.
		endpoint = session.getUserDetails().get("Domain");
		sessionId = session.getUserDetails().get("SessionId");
		RestAdapter restAdapter = new RestAdapter.Builder().setLogLevel(RestAdapter.LogLevel.FULL).setEndpoint(endpoint).build();
		restService = restAdapter.create(WPService.class);
		
		listView.setOnRefreshListener(new CustomListView.OnRefreshListener() {
			
			@Override
			public void onRefresh() {//进行下拉刷新
				// Refresh sends no new request: it shrinks the window back to 30 and rebuilds from
				// the cached elems_all, then ends the spinner 500 ms later through handler.
				itemsIndexMin = 0;
				itemsIndexMax = 0 + itemsLimit;
				codeCollect();
				handler.sendEmptyMessageDelayed(ONREFRESH_COMPLETE, 500);
			}
		});
		listView.setOnLoadListener(new CustomListView.OnLoadMoreListener() {

			@Override
			public void onLoadMore() {//进行上拉加载更多
				// count is the size at the last rebuild, so a positive delete_count means photos
				// were removed from elems since then. More are loaded only if the last rebuild
				// filled the whole window. Example: window 30, count 30, 2 deleted gives
				// delete_count 2 and itemsIndexMax 30 + 28 = 58.
				int delete_count = count - elems.size();
				if (count == itemsIndexMax) {
					itemsIndexMax = itemsIndexMax + (itemsLimit - delete_count);
					codeCollect();
				}
				handler.sendEmptyMessageDelayed(ONLOADMORE_COMPLETE, 500);
			}
		});
		
		// The static lists are passed by reference, so later clear/addAll calls are what the
		// adapter displays.
		adapter = new CollectOnlyReadAdapter(this,mode,lists,elems,urls,
				CommonUtils.getWidthPixels(this),collection_id);
		listView.setAdapter(adapter);
		
		if (CollectUtil.isNetworkConnected(this)) {
			getCollect();
		} else {
			waitDialog.stopProgressDialog();
			Toast.makeText(this, getString(R.string.bad_net), Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * 主要是针对图片的显示（包括刷新之后的显示和加载之后的显示）
	 */
	public void codeCollect(){
		elems.clear();
		int i = 0;
		if (elems_all.size()>itemsIndexMax) {
			for (Element e : elems_all) {
				elems.add(e);
				i ++;
				if (i == itemsIndexMax) {
					break;
				}
			}
		} else {
			elems.addAll(elems_all);
		}
		urls.clear();
		for (Element e : elems) {
			urls.add(e.wfeml_url);
		}
		all_img_count = elems.size();
		// Kept for the load-more check that compares it with itemsIndexMax.
		count = all_img_count;
		lists.clear();
		lists.addAll(subGroup(elems));
		adapter.notifyDataSetChanged();
		// Only hides the list here; it is shown again in getCollect when a fetch returns photos.
		if (elems.size() == 0) {
			ll_nophoto.setVisibility(View.VISIBLE);
			listView.setVisibility(View.GONE);
			title_linner.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Asynchronous Retrofit call; a response without item or elems leaves the previous lists as
	 * they were, but still updates the empty-state views.
	 */
	public void getCollect() {
		CollectRequest request = new CollectRequest();
		request.setCollect_id(collection_id);
		restService.getCollect(sessionId, request, new retrofit.Callback<CollectResult>() {

					@Override
					public void success(CollectResult arg0, Response arg1) {
						if (arg0 != null && arg0.item != null && arg0.item.elems != null) {
							tableId = arg0.item.wfemltableid;
							elems_all.clear();
							elems_all.addAll(arg0.item.elems);
							elems.clear();
							int i = 0;
							// Same windowing as codeCollect, applied to the freshly fetched list.
							if (elems_all.size()>itemsIndexMax) {
								for (Element e : elems_all) {
									elems.add(e);
									i ++;
									if (i == itemsIndexMax) {
										break;
									}
								}
							} else {
								elems.addAll(elems_all);
							}
							urls.clear();
							for (Element e : elems) {
								urls.add(e.wfeml_url);
							}
							all_img_count = elems.size();
							count = all_img_count;
							lists.clear();
							lists.addAll(subGroup(elems));
							adapter.notifyDataSetChanged();
						}
						if (elems.size() == 0) {
							ll_nophoto.setVisibility(View.VISIBLE);
							listView.setVisibility(View.GONE);
							title_linner.setVisibility(View.GONE);
						} else {
							ll_nophoto.setVisibility(View.GONE);
							listView.setVisibility(View.VISIBLE);
							// The manage entry is offered only in "edit" mode and only when there
							// are photos.
							if (mode != null && "edit".equals(mode)) {
								title_linner.setVisibility(View.VISIBLE);
							} else {
								title_linner.setVisibility(View.GONE);
							}
						}
						waitDialog.stopProgressDialog();
					}

					@Override
					public void failure(RetrofitError arg0) {
						waitDialog.stopProgressDialog();
						// A toast appears only when the device is offline; other failures just
						// close the dialog.
						if (!CollectUtil.isNetworkConnected(CollectOnlyReadActivity.this)) {
							Toast.makeText(CollectOnlyReadActivity.this, getString(R.string.bad_net), Toast.LENGTH_SHORT).show();
						}
					}
				});
	}
	
	/**
	 * 主要是为了删除和加载主页面和编辑页面之后的回显
	 */
	@Override
	protected void onRestart() {
		// Full reload: the window goes back to 30 and title_linner stays hidden until the fetch
		// decides its visibility.
		if (from == 1 || from == 4) {
			title_linner.setVisibility(View.GONE);
			waitDialog.startProgressDialog(getString(R.string.loading));
			itemsIndexMin = 0;
			itemsIndexMax = 0 + itemsLimit;
			from = 0;
			if (CollectUtil.isNetworkConnected(this)) {
				getCollect();
			} else {
				waitDialog.stopProgressDialog();
				Toast.makeText(this, getString(R.string.bad_net), Toast.LENGTH_SHORT).show();
			}
		} else if (from == 2) {//只需重新分组，不重新请求数据
			waitDialog.startProgressDialog(getString(R.string.loading));
			from = 0;
			lists.clear();
			lists.addAll(subGroup(elems));
			waitDialog.stopProgressDialog();
			adapter.notifyDataSetChanged();
		} else if (from == 3) {
			from = 0;
			adapter.notifyDataSetChanged();
		}
		super.onRestart();
	}
	
	/**
	 * 销毁时清除图片内存缓存
	 */
	@Override
	protected void onDestroy() {
		// Frees the images that the shared ImageLoader cached in memory for this screen.
		ImageLoader.getInstance().clearMemoryCache();
		super.onDestroy();
	}
	
	/**
	 * 点击手机自带返回键
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			goBackBtn();
		}
		// Cleanup runs first, then the default back handling.
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * 封装了点击手机自带的返回键和ActionBar左侧返回
	 */
	private void goBackBtn(){
		// Notifies the calling screen through its JSChange object, chosen by the activityName
		// extra.
		if ("CalendarNewActivity".equals(activityName)) {
			jsChange1.doJSChange();
		}
		if ("DayViewNewFragment".equals(activityName)) {
			jsChange.doJSChange();
		}
		if (activity!=null) {
			activity = null;
		}
		// The static lists are emptied so the next opening does not start with this collection's
		// data.
		urls.clear();
		elems.clear();
		elems_all.clear();
		lists.clear();
	}
	
	/**
	 * 设置ActionBar的样式
	 */
	public void setActionBar() {
		ActionBar actionBar = getActionBar();
		actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		actionBar.setCustomView(R.layout.actionbar_common9);

		TextView title = (TextView) actionBar.getCustomView().findViewById(R.id.textView_title);
		title.setText(getString(R.string.photo));
		back_actionBar = (LinearLayout) actionBar.getCustomView().findViewById(R.id.back_actionBar);
		back_actionBar.setOnClickListener(this);

		TextView textView_title11 = (TextView) actionBar.getCustomView().findViewById(R.id.textView_title11);
		textView_title11.setText(getString(R.string.manage));
		
		title_plus = (LinearLayout) actionBar.getCustomView().findViewById(R.id.title_plus);
		title_plus.setVisibility(View.VISIBLE);
		title_plus.setOnClickListener(this);
		
		title_linner = (LinearLayout) actionBar.getCustomView().findViewById(R.id.title_linner);
		title_linner.setOnClickListener(this);
		title_linner.setVisibility(View.GONE);
	}
	
	/**
	 * 对数据进行分组
	 * @param entities
	 * @return
	 */
	public ArrayList<Object> subGroup(ArrayList<Element> entities) {
		ArrayList<Object> lists = new ArrayList<Object>();
		String preTime = null;
		ArrayList<Element> es = null;
		for (int i = 0; i < entities.size(); i++) {
			Element entity = entities.get(i);
			String time = CollectUtil.formatTime(this, entity.enterdate);
			if (preTime == null) {
				preTime = time;
				lists.add(time);
				es = new ArrayList<Element>();
				es.add(entity);
			} else if (preTime.equals(time)) {
				es.add(entity);
				// A full row is closed at once, so a later date change finds es empty and adds no
				// empty row.
				if (es.size()==CollectOnlyReadAdapter.horizentalNum) {
					lists.add(es);
					es = new ArrayList<Element>();
				}
			} else {
				if (es.size() != 0) {
					lists.add(es);
					es = new ArrayList<Element>();
				}
				lists.add(time);
				preTime = time;
				es.add(entity);
			}
		}
		// es is still null only when entities was empty.
		if (es != null) {
			if (es.size() > 0) {
				lists.add(es);
			}
		}
		return lists;
	}
	
	/**
	 * 按钮的点击监听方法
	 */
	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {
		case R.id.title_linner:
			intent.putExtra("collect_id", collection_id);
			intent.setClass(this, CollectManageActivity.class);
			startActivity(intent);
			break;
		/**
		 * 返回按钮的点击
		 */
		case R.id.back_actionBar:
			// Clears the shared state and then closes the screen.
			goBackBtn();
			finish();
			break;
		// The upload icon and the plus button open the same upload screen for this collection.
		case R.id.iv_upload:
		case R.id.title_plus:
			intent.setClass(this, IssueNewsGroupPhotoActivity.class);
			intent.putExtra("collect_id", collection_id);
			intent.putExtra("flag", "upload-2");
			startActivity(intent);
			break;
		default:
			break;
		}
	}
	
	/**
	 * 下拉刷新
	 */
	private final int ONREFRESH_COMPLETE = 101;
	/**
	 * 上拉加载更多
	 */
	private final int ONLOADMORE_COMPLETE = 102;
	
	/**
	 * 主要是完成刷新和加载之后操作
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case ONREFRESH_COMPLETE:
				listView.onRefreshComplete();
				break;
			case ONLOADMORE_COMPLETE:
				listView.onLoadMoreComplete();
				break;
			}
		};
	};
}
