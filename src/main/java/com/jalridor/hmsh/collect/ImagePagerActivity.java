/*
 * Shows a collection's images in a swipeable pager and lets the user set the current image as the
 * cover, edit its mark text, or delete it, each through a Retrofit call on WPService. The intent
 * supplies the image urls, the parallel Element list, the start page, the collection id and a
 * mode. The field position follows the shown page and indexes elems, urls and the static lists of
 * CollectOnlyReadActivity, which the callbacks keep aligned by removing and editing the same
 * index. Network callbacks update that state, close the wait dialog and post a status code to the
 * handler, which shows the matching toast or dialog.
 */
package com.jalridor.hmsh.collect;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.jalridor.hmsh.R;
import com.jalridor.hmsh.SessionManager;
import com.jalridor.hmsh.WPService;
import com.jalridor.hmsh.collect.bean.CollectDeleteRequest;
import com.jalridor.hmsh.collect.bean.CollectDeleteResult;
import com.jalridor.hmsh.collect.bean.Element;
import com.jalridor.hmsh.collect.bean.SetCollectElemRequest;
import com.jalridor.hmsh.collect.bean.SetCollectElemResult;
import com.jalridor.hmsh.collect.bean.SetCollectionRequest;
import com.jalridor.hmsh.collect.bean.SetCollectionResult;
import com.jalridor.hmsh.collect.util.CollectUtil;
import com.jalridor.hmsh.collect.util.DeleteImageDialog;
import com.jalridor.hmsh.collect.util.SetCoverDialog;
import com.jalridor.hmsh.common.WaitDialog;

import java.util.ArrayList;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;

import uk.co.senab.photoview.HackyViewPager;

public class ImagePagerActivity extends FragmentActivity implements View.OnClickListener{

	/**
	 * Bundle key for the current page; onCreate reads it back and it overrides the intent's start
	 * position.
	 */
	private static final String STATE_POSITION = "STATE_POSITION";
	public static TextView indicator;
	private HackyViewPager mPager;
	private int pagerPosition;
	private ArrayList<String> urls = new ArrayList<String>();
	private ImagePagerAdapter mAdapter;
	private String mode;
	private LinearLayout back_actionBar;
	private LinearLayout title_linner;
	public LinearLayout ll_left;
	public LinearLayout ll_middle;
	public LinearLayout ll_right;
	private SetCoverDialog dialog;
	/**
	 * Static, so they can be reached through the class without an instance; the mark row is only
	 * shown while bottom is visible.
	 */
	public static View top;
	public static View bottom;	//底部的父容器
	public LinearLayout bottom_left;
	public LinearLayout bottom_middle;
	public LinearLayout bottom_right;
	
	public static RelativeLayout re_mark;	//批注父容器
	public static LinearLayout ll;
	public static LinearLayout ll_mark;	//批注子布局
	
	/**
	 * Sent as collect_id in both the cover request and the delete request.
	 */
	private String collection_id; //自己收藏的id；区别于collection_collection中的tableid
	public static TextView tv_mark1;
	public static TextView tv_mark2;
	
	public static ImageView iv_save;
	public static ImageView iv_save2;
	private InputMethodManager manager;

	public static EditText et_mark;
	/**
	 * Index-aligned with urls: subject holds the mark text, wfemltableid is compared with
	 * CollectOnlyReadActivity.tableId to detect the cover, and id is sent for mark and delete
	 * requests.
	 */
	public ArrayList<Element> elems = new ArrayList<Element>();
	private String geoname;
	private int wfemltableid;
	private String sessionId;
	private String domain;
	private RestAdapter restAdapter;
	private WPService service;
	private SessionManager session;
	/**
	 * Index of the page on screen; every click handler reads elems at this index.
	 */
	private int position = 0;
	private String sub;
	private int wfcollectelem_id;
	/**
	 * Page index captured when a mark is submitted, so the callback writes the subject into the
	 * element that was shown at submit time even if the user has swiped since.
	 */
	private int p = 0;
	/**
	 * Text submitted with the last mark request, reused in its success callback.
	 */
	private String msgStr = "";
	private WaitDialog waitDialog;
	/**
	 * Set in onCreate and cleared before this screen finishes itself, via back or after the last
	 * image is deleted.
	 */
	public static Activity activity;
	/**
	 * Created in a field initializer, so it runs on the thread that builds the activity; it maps
	 * server status codes and local codes (-10, 44, -1) to UI feedback.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				Toast.makeText(ImagePagerActivity.this, getString(R.string.set_mark_success), Toast.LENGTH_SHORT).show();
				break;
				
			case -10:
				// Posted 1500 ms after code 44 so the already-cover dialog closes by itself.
				if(dialog.isShowing()) dialog.dismiss();
				break;
			case 44:	//已经是封面，无须再设置
				dialog.showDialog();
				handler.sendEmptyMessageDelayed(-10, 1500);
				break;
				
			case -1:
				Toast.makeText(ImagePagerActivity.this, getString(R.string.set_cover_failed), Toast.LENGTH_SHORT).show();
				break;
			case 8:
				//没找到收藏夹
				Toast.makeText(ImagePagerActivity.this, getString(R.string.not_found_collect), Toast.LENGTH_SHORT).show();
				break;
			case 43:
				Toast.makeText(ImagePagerActivity.this, getString(R.string.sure_you_are_creator), Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		};
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, or the framework throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.image_collect_pager);
		activity = this;
		waitDialog = new WaitDialog(this);
		dialog = new SetCoverDialog(this, getString(R.string.set_covered));
		collection_id = getIntent().getStringExtra("collec_id");
		mode = getIntent().getStringExtra("mode");
		
		session = new SessionManager(this);
		domain = session.getUserDetails().get("Domain");
		sessionId = session.getUserDetails().get("SessionId");
		
		// The user's domain from the session is the API endpoint; sessionId is passed with every
		// request.
		restAdapter = new RestAdapter.Builder().setLogLevel(RestAdapter.LogLevel.FULL).setEndpoint(domain).build();
		service = restAdapter.create(WPService.class);
		
		top = findViewById(R.id.top_layout);
		back_actionBar = (LinearLayout) findViewById(R.id.back_actionBar);
		back_actionBar.setOnClickListener(this);
		title_linner = (LinearLayout) findViewById(R.id.title_linner);
		title_linner.setOnClickListener(this);
		// The title bar that opens the crop screen is hidden when no mode is given or the mode is
		// "read".
		if(mode == null || "read".equals(mode)){
			title_linner.setVisibility(View.INVISIBLE);
		}else {
			title_linner.setVisibility(View.VISIBLE);
		}
		ll_left = (LinearLayout) findViewById(R.id.ll_left);
		ll_left.setVisibility(View.VISIBLE);
		ll_middle = (LinearLayout) findViewById(R.id.ll_middle);
		ll_right = (LinearLayout) findViewById(R.id.ll_right);
		
		bottom = findViewById(R.id.collect_bottom);
		bottom_left = (LinearLayout) findViewById(R.id.bottom_left);
		bottom_left.setOnClickListener(this);
		
		bottom_middle = (LinearLayout) findViewById(R.id.bottom_middle);
		bottom_middle.setOnClickListener(this);
		
		bottom_right = (LinearLayout) findViewById(R.id.bottom_right);
		bottom_right.setOnClickListener(this);
		
		// urls feeds the adapter while elems feeds the indicator and marks, so both must have the
		// same length and order.
		urls = getIntent().getStringArrayListExtra("urls");
		pagerPosition = getIntent().getIntExtra("position", 0);
		elems = (ArrayList<Element>) getIntent().getExtras().get("elems");
		mPager = (HackyViewPager) findViewById(R.id.pager);
		mAdapter = new ImagePagerAdapter(getSupportFragmentManager(), urls);
		mPager.setAdapter(mAdapter);
		indicator = (TextView) findViewById(R.id.indicator);
		
		re_mark = (RelativeLayout) findViewById(R.id.re_mark);
		ll = (LinearLayout) findViewById(R.id.ll);
		ll_mark = (LinearLayout) findViewById(R.id.ll_mark);
		et_mark = (EditText) findViewById(R.id.et_mark);
		iv_save = (ImageView) findViewById(R.id.iv_save);
		iv_save.setOnClickListener(this);
		iv_save2 = (ImageView) findViewById(R.id.iv_save2);
		tv_mark1 = (TextView) findViewById(R.id.tv_mark1);
		tv_mark1.setOnClickListener(this);
		tv_mark2 = (TextView) findViewById(R.id.tv_mark2);
		tv_mark2.setOnClickListener(this);
		// Starts at "1 of n" whatever the start page; onPageSelected corrects it when
		// setCurrentItem moves to another page.
		CharSequence text = getString(R.string.viewpager_indicator, 1, elems.size());
		indicator.setText(text);
		manager = (InputMethodManager) et_mark.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		
		// Starting at page 0 is no change of page and the listener is not registered yet, so this
		// block does the mark setup that onPageSelected does for other pages.
		if (pagerPosition == 0) {
			ll_mark.setVisibility(View.GONE);
			iv_save.setVisibility(View.GONE);
			iv_save2.setVisibility(View.VISIBLE);
			tv_mark2.setVisibility(View.GONE);
			position = 0;
			text = getString(R.string.viewpager_indicator, 1, elems.size());
			indicator.setText(text);
			sub = null;
			sub = elems.get(position).subject;
			// A null or empty subject is stored as "" and hides the mark container and the first
			// label.
			if(sub == null || "".equals(sub)){
				sub = "";
				re_mark.setVisibility(View.GONE);
				tv_mark1.setVisibility(View.GONE);
			} else {
				// The mark only appears while the bottom bar is visible.
				if(bottom.getVisibility() == View.VISIBLE){
					re_mark.setVisibility(View.VISIBLE);
					tv_mark1.setVisibility(View.VISIBLE);
				}
			}
			tv_mark1.setText(sub);
			tv_mark2.setText(sub);
		}
		
		mPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageSelected(int page) {
				// Every page change closes the mark editor and shows the inactive save icon again.
				ll_mark.setVisibility(View.GONE);
				iv_save.setVisibility(View.GONE);
				tv_mark2.setVisibility(View.GONE);
				iv_save2.setVisibility(View.VISIBLE);
				position = page;
				CharSequence text = getString(R.string.viewpager_indicator, page + 1, elems.size());
				indicator.setText(text);
				sub = null;
				sub = elems.get(position).subject;
				if(sub == null || "".equals(sub)){
					sub = "";
					re_mark.setVisibility(View.GONE);
					tv_mark1.setVisibility(View.GONE);
				} else {
					if(bottom.getVisibility() == View.VISIBLE){
						re_mark.setVisibility(View.VISIBLE);
						tv_mark1.setVisibility(View.VISIBLE);
					}
				}
				tv_mark1.setText(sub);
				tv_mark2.setText(sub);
			}
			
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {}
			
			@Override
			public void onPageScrollStateChanged(int arg0) {}
		});

		// A restored page wins over the intent extra; it is applied after the listener is set, so
		// moving to it fires onPageSelected.
		if (savedInstanceState != null) {
			pagerPosition = savedInstanceState.getInt(STATE_POSITION);
		}

		mPager.setCurrentItem(pagerPosition);
		
		// Any edit swaps the inactive save icon for iv_save, the only one with a click listener,
		// so a mark can only be saved after the text changes.
		et_mark.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
				arg0.toString();
				iv_save.setVisibility(View.VISIBLE);
				iv_save2.setVisibility(View.GONE);
			}
			
			@Override
			public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
					int arg3) {
			}
			
			@Override
			public void afterTextChanged(Editable arg0) {
			}
		});
		
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saves the shown page so a recreated activity reopens on it.
		outState.putInt(STATE_POSITION, mPager.getCurrentItem());
	}

	/**
	 * Repeats the page-change mark setup for the current position; used after a delete, where the
	 * pager may not report a page change.
	 */
	private void refreshMark() {
		ll_mark.setVisibility(View.GONE);
		iv_save.setVisibility(View.GONE);
		tv_mark2.setVisibility(View.GONE);
		iv_save2.setVisibility(View.VISIBLE);
		sub = elems.get(position).subject;
		if (sub == null || "".equals(sub)) {
			sub = "";
			re_mark.setVisibility(View.GONE);
			tv_mark1.setVisibility(View.GONE);
		} else if (bottom.getVisibility() == View.VISIBLE) {
			re_mark.setVisibility(View.VISIBLE);
			tv_mark1.setVisibility(View.VISIBLE);
		}
		tv_mark1.setText(sub);
		tv_mark2.setText(sub);
	}

	/**
	 * Supplies one ImageDetailFragment per url; pages far from the current one are dropped and
	 * rebuilt on demand.
	 */
	private class ImagePagerAdapter extends FragmentStatePagerAdapter {

		public ArrayList<String> fileList;

		public ImagePagerAdapter(FragmentManager fm, ArrayList<String> fileList) {
			super(fm);
			this.fileList = fileList;
		}

		@Override
		public int getCount() {
			// A null url list gives an empty pager rather than a crash.
			return fileList == null ? 0 : fileList.size();
		}

		@Override
		public Fragment getItem(int position) {
			String url = fileList.get(position);
			return ImageDetailFragment.newInstance(url);
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_actionBar:
			activity  = null;
			ImagePagerActivity.this.finish();
			break;
		case R.id.title_linner:
			Intent intent = new Intent();
			// The crop screen gets both the image url and the whole Element.
			String url = elems.get(position).wfeml_url;
			Element elem = elems.get(position);
			intent.putExtra("url", url);
			intent.putExtra("elem", elem);
			intent.setClass(ImagePagerActivity.this, CollectCropActivity.class);
			ImagePagerActivity.this.startActivity(intent);
			break;
		case R.id.bottom_left:	//设为封面
			if (CollectUtil.isNetworkConnected(ImagePagerActivity.this)) {
				
				Element e = elems.get(position);
				wfemltableid = e.wfemltableid;
				geoname = e.geoname;
				
				// If the shown image's table id equals the current cover id, code 44 shows the
				// already-cover dialog and no request is sent.
				if (CollectOnlyReadActivity.tableId == wfemltableid) {	//当前图片已经是封面，无须再设置
					handler.sendEmptyMessage(44);
				} else {
					waitDialog.startProgressDialog(getString(R.string.Processing));
					setCollection();
				}
			} else {
				Toast.makeText(ImagePagerActivity.this, getString(R.string.bad_net),
						Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.bottom_middle: //批注
			// Toggles the editor: closing hides it, while opening preloads the shown mark with the
			// cursor at its end, focuses the field and toggles the soft keyboard.
			if (ll_mark.getVisibility() == View.VISIBLE) {
				iv_save.setVisibility(View.GONE);
				iv_save2.setVisibility(View.VISIBLE);
				ll_mark.setVisibility(View.GONE);
			} else {
				String mark= tv_mark2.getText().toString();
				if(mark!=null&&!"".equals(mark)){
					et_mark.setText(mark);
					et_mark.setSelection(mark .length());
				}else{
					et_mark.setText("");
				}
				et_mark.requestFocus();
				
				manager.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
				iv_save.setVisibility(View.GONE);
				iv_save2.setVisibility(View.VISIBLE);
				ll_mark.setVisibility(View.VISIBLE);
			}
			// The mark container is made visible in both branches, even when no mark exists yet.
			re_mark.setVisibility(View.VISIBLE);
			break;
		case R.id.bottom_right: //删除
			// Deletion runs only after the user confirms and the network check passes.
			DeleteImageDialog dialog = new DeleteImageDialog(this);
			dialog.setOnConfirmListener(new DeleteImageDialog.OnConfirmListener() {
				
				@Override
				public void confirm() {
					if (CollectUtil.isNetworkConnected(ImagePagerActivity.this)) {
						
						wfcollectelem_id = elems.get(position).id;
						waitDialog.startProgressDialog(getString(R.string.Processing));
						deleteImage();
					} else {
						Toast.makeText(ImagePagerActivity.this, getString(R.string.bad_net),
								Toast.LENGTH_SHORT).show();
					}
				}
			});
			dialog.showDialog();
			break;
		case R.id.iv_save:
			// Captures element id, page and text before the request, because the callback runs
			// later.
			if (CollectUtil.isNetworkConnected(ImagePagerActivity.this)) {
				
				Element e = elems.get(position);
				wfcollectelem_id = e.id;
				
				//设置批注
				p = position;
				msgStr = et_mark.getText().toString();
				waitDialog.startProgressDialog(getString(R.string.Submiting));
				setCollectElem(String.valueOf(wfcollectelem_id), msgStr);
			} else {
				Toast.makeText(ImagePagerActivity.this, getString(R.string.bad_net),
						Toast.LENGTH_SHORT).show();
			}
			break;
		// Tapping either label swaps it for the other one.
		case R.id.tv_mark1:
			tv_mark1.setVisibility(View.GONE);
			tv_mark2.setVisibility(View.VISIBLE);
			break;
		case R.id.tv_mark2:
			tv_mark2.setVisibility(View.GONE);
			tv_mark1.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Sends the new subject for one element; on success it writes the text into both this list and
	 * CollectOnlyReadActivity.elems at index p and updates the labels.
	 */
	public void setCollectElem(String wfcollectelem_id,String subject) {

		SetCollectElemRequest request = new SetCollectElemRequest();
		request.setWfcollectelem_id(wfcollectelem_id);
		
		SetCollectElemRequest.Item item = new SetCollectElemRequest.Item();
		item.setSubject(subject);
		
		request.setItem(item);
		
		service.setCollectElem(sessionId, request, new Callback<SetCollectElemResult>() {
			
			@Override
			public void success(SetCollectElemResult result, Response response) {
				
				waitDialog.stopProgressDialog();
				if (result != null) {
					if (result.isSuccess()) {
						String str = msgStr.toString();
						
						elems.get(p).subject = str;
						CollectOnlyReadActivity.elems.get(p).subject = msgStr.toString() ;	//采集列表中的元素数组
						
						ll_mark.setVisibility(View.GONE);
						
						// A blank or whitespace-only mark closes the editor and hides the mark
						// labels.
						if (str != null && !"".equals(str.trim())) {
							tv_mark1.setText(str);
							tv_mark2.setText(str);
							tv_mark1.setVisibility(View.VISIBLE);
						} else {
							tv_mark1.setText(str);
							tv_mark2.setText(str);
							tv_mark1.setVisibility(View.GONE);
							tv_mark2.setVisibility(View.GONE);
							re_mark.setVisibility(View.GONE);
						}
					} 
					// Set whenever a result arrives, even an unsuccessful one; the status then
					// picks the toast, e.g. 0 for success, 8 for no collection, 43 for the creator
					// message.
					CollectOnlyReadActivity.from = 3;
					handler.sendEmptyMessage(result.getStatus());
				} 
			}
			
			@Override
			public void failure(RetrofitError error) {
				waitDialog.stopProgressDialog();
				Log.e("msg", "failure");
				Toast.makeText(ImagePagerActivity.this, getString(R.string.bad_net),
						Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	/**
	 * Asks the server to make the image with wfemltableid and geoname the collection cover, with
	 * empty body and subject.
	 */
	public void setCollection() {
		
		SetCollectionRequest request = new SetCollectionRequest();
		request.setCollect_id(collection_id);
		
		SetCollectionRequest.Item item = new SetCollectionRequest.Item();
		item.setWfemltableid(wfemltableid);
		item.setGeoname(geoname);
		item.setCol_body("");
		item.setCol_subject("");
		request.setItem(item);
		
		service.setCollection(sessionId, request, new Callback<SetCollectionResult>() {
			
			@Override
			public void success(SetCollectionResult result, Response response) {
				
				// Set before the result is checked, so it changes even when the call reports an
				// error.
				CollectOnlyReadActivity.from = 2;
				waitDialog.stopProgressDialog();
				if (result != null) {
					if (result.isSuccess() && result.getItem() != null) {
						// Storing the returned id makes a later cover press on the same image hit
						// the code 44 path.
						CollectOnlyReadActivity.tableId = result.getItem().getWfemltableid();
					}
					handler.sendEmptyMessage(result.getStatus());
				} else {
					// A null result and a transport failure both end in the set-cover-failed
					// toast.
					handler.sendEmptyMessage(-1);
				}
			}
			
			@Override
			public void failure(RetrofitError error) {
				waitDialog.stopProgressDialog();
				handler.sendEmptyMessage(-1);
			}
		});
	}
	
	/**
	 * Deletes the element at the current page from the collection and, on success, removes it from
	 * every parallel list and rebuilds the pager.
	 */
	public void deleteImage() {
		
		CollectDeleteRequest request = new CollectDeleteRequest();
		request.setCollect_id("" + collection_id);
		request.setWfcollectelem_id("" + wfcollectelem_id);
		
		service.deleteCollectElems(sessionId, request, new Callback<CollectDeleteResult>() {
			
			@Override
			public void success(CollectDeleteResult result, Response response) {
				
				waitDialog.stopProgressDialog();
				if (result != null) {
					
					if (result.isSuccess) {
						
						boolean flag = false;
						// Checked before any removal, since removing shifts the indices.
						if (CollectOnlyReadActivity.tableId == elems.get(position).wfemltableid) {
							flag = true;
						}
						
						urls.remove(position);
						elems.remove(position);
						
						// Removes the same index from the static lists, which holds only while
						// they stay aligned with the local ones.
						CollectOnlyReadActivity.urls.remove(position);
						CollectOnlyReadActivity.elems.remove(position);
						CollectOnlyReadActivity.elems_all.remove(position);
						// When the cover was deleted, the first remaining element becomes the
						// cover id locally; no request is sent for it.
						if (flag && CollectOnlyReadActivity.elems_all.size()>0) {
							CollectOnlyReadActivity.tableId = CollectOnlyReadActivity.elems_all.get(0).wfemltableid;
						}
						
						// A new adapter makes the pager drop the fragment of the removed page.
						mAdapter = new ImagePagerAdapter(getSupportFragmentManager(), urls);
						mPager.setAdapter(mAdapter);
						
						CollectOnlyReadActivity.from = 2;
						// E.g. two images with page 1 deleted: urls shrinks to 1, position equals
						// the size and drops to 0; moving to page 0 may not fire onPageSelected,
						// so the indicator and mark are refreshed here.
						if (position != 0) {
							if (position == urls.size()) {
								position --;
							} 
							if (position == 0) {	//重新设置indicator
								CharSequence text = getString(R.string.viewpager_indicator, 1, urls.size());
								indicator.setText(text);
								refreshMark();
							}
							mPager.setCurrentItem(position);
						} else {
							// Deleting the only image left sets from to 4 and closes this screen.
							if (urls.size() == 0) {	//删除后没有图片了
								CollectOnlyReadActivity.from = 4;
								activity = null;
								ImagePagerActivity.this.finish();
							} else {
								// Deleting page 0 of several puts the next image at index 0; the
								// new adapter starts there without a selection callback, so the
								// indicator and mark are refreshed by hand.
								position = 0;
								CharSequence text = getString(R.string.viewpager_indicator, 1, mPager.getAdapter().getCount());
								indicator.setText(text);
								refreshMark();
							}
						}
						
					}
				}
			}
			
			@Override
			public void failure(RetrofitError error) {
				// On failure only the wait dialog closes; the lists and pager are left unchanged.
				waitDialog.stopProgressDialog();
			}
		});
	}
}
