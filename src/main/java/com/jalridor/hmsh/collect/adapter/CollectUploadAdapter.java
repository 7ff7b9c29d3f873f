/*
 * Feeds a drag-sortable list of photos being uploaded into a collection: each row shows one
 * UploadBean from lists, and its state (0 waiting, 101 uploading, 102 failed, 103 uploaded, 104
 * cover) picks the icons and click actions that getView wires up. tableids runs parallel to lists,
 * so every insert, removal or move touches both at the same index; an Integer entry is the
 * server's table id, which a row needs before it can become the cover. Retries go through
 * useCommmentBase64, whose callback moves the row to 103 or 102 via updateState. updateState and
 * getView together start handler2, which cycles the row's dots until isSuccess is set. setCover
 * sends the chosen id to the service and moves the orange cover mark from row p1 to the new row.
 */
package com.jalridor.hmsh.collect.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.jalridor.hmsh.R;
import com.jalridor.hmsh.WPService;
import com.jalridor.hmsh.collect.CollectManageActivity;
import com.jalridor.hmsh.collect.CollectOnlyReadActivity;
import com.jalridor.hmsh.collect.CollectUploadActivity;
import com.jalridor.hmsh.collect.bean.CommentResponse2;
import com.jalridor.hmsh.collect.bean.SetCollectionRequest;
import com.jalridor.hmsh.collect.bean.SetCollectionResult;
import com.jalridor.hmsh.collect.bean.UploadBean;
import com.jalridor.hmsh.collect.util.CollectUtil;
import com.jalridor.hmsh.collect.util.DeleteManageDialog;
import com.jalridor.hmsh.collect.util.DeleteManageDialog.OnConfirmListener;
import com.jalridor.hmsh.common.ImageLoaderFactory;
import com.jalridor.hmsh.common.WaitDialog;
import com.jalridor.hmsh.rest.CommentRequest;

import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class CollectUploadAdapter extends BaseAdapter {

	private List<UploadBean> lists;
	/**
	 * Same length and order as lists; for a row whose entry is not an Integer, setCover does
	 * nothing but close the wait dialog.
	 */
	private List<Object> tableids;// 如果是整型，表示是有服务器返回的tableid
	private Context context;
	private WPService service;
	private String sessionId;
	private String collection_id;
	private WaitDialog waitDialog;
	private DisplayImageOptions options;// 图片显示设置（缓存管理方式）
	/**
	 * Index of the row currently marked as cover (state 104), or -1 before this adapter has set
	 * any cover.
	 */
	private int p1 = -1;
	private int p2 = -1;
	CollectUploadAdapter adapter;
	/**
	 * Cleared by updateState and set by getView, so each state change starts at most one handler2
	 * loop even though getView runs on every redraw.
	 */
	private boolean isSend=false;//只发送一次message
	/**
	 * handler2 keeps animating only while this equals oldPosition.
	 */
	private int uploadingPosition;//用来记录正在上传的item的位置
	private ListView listView;
	/**
	 * Static, so shared by all instances; the constructor resets it, any successful upload sets
	 * it, and once true it stops the handler2 dot animation.
	 */
	public static boolean isSuccess=false;
	public CollectUploadAdapter(Context cxt,List<Object> j,List<UploadBean> lst,
			String collectId,String sid,WPService wps,ListView lv) {
		context = cxt;
		lists = lst;
		tableids=j;
		collection_id = collectId;
		sessionId = sid;
		service = wps;
		listView=lv;
		adapter=this;
		isSuccess=false;
		// Keeps the Uploading text up to its "..." and builds three frames with one, two and three
		// spaced dots; the resource must contain "...", since indexOf would return -1 and
		// substring(0, -1) throws.
		str=context.getString(R.string.Uploading);
		strs=new ArrayList<String>();
		str=str.substring(0, str.indexOf("..."));
		strs.add(str+" .");
		strs.add(str+" . .");
		strs.add(str+" . . .");
		waitDialog = new WaitDialog(context);
		// Images are cached in memory only, decoded as RGB_565 and downsampled by an integer
		// factor to keep thumbnails light.
		options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.image)// 设置图片在下载期间显示的图片
		.cacheInMemory(true)// 设置下载的图片是否缓存在内存中
		.cacheOnDisk(false)// 设置下载的图片是否缓存在SD卡中
		.considerExifParams(true) // 是否考虑JPEG图像EXIF参数（旋转，翻转）
		.bitmapConfig(Bitmap.Config.RGB_565)// 设置图片的解码类型
		.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
		.build();// 构建完成
    }

	public class ViewHolder {
		public ImageView iv;
		public ImageView iv_drag_handle;
		public ImageView iv_remove;
		public ImageView iv_ing;
		public ImageView iv_success;
		public ImageView iv_set_cover;
		public TextView tv_left;
		public TextView tv_right;
	}

	@Override
	public int getCount() {
		return lists.size();
	}

	@Override
	public Object getItem(int position) {
		return lists.get(position);
	}
	@Override
	public long getItemId(int position) {
		// Positions double as ids, so a row's id changes when rows are moved or removed.
		return position;
	}

	/**
	 * Index into strs of the dot frame shown for the uploading row; updateState resets it to 0.
	 */
	private int x=0;
	private String str;
	private List<String>strs;

	/** The remove icon of a waiting or failed row: asks, then removes the row. */
	private OnClickListener removeListener(final int position) {
		return new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				DeleteManageDialog dialog = new DeleteManageDialog(context,
						context.getString(R.string.cancel_upload),
						context.getString(R.string.cancel_one_photo));
				dialog.setOnConfirmListener(new OnConfirmListener() {
					@Override
					public void confirm() {
						// The state is read again at confirm time, because the row may have
						// started uploading while the dialog was open; a row in any other state
						// stays.
						if (lists.get(position).getState().intValue() == 0 //0表示等待上传
								||lists.get(position).getState().intValue()==102) {//102表示上传失败
							adapter.onlyRemove(position);

						}
					}
				});
				dialog.showDialog();
			}
		};
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A recycled row keeps whatever views the previous row showed, so each state branch below
		// sets the visibility of the views it uses.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(context,
					R.layout.collect_image_drag_item, null);
			holder.iv = (ImageView) convertView.findViewById(R.id.the_image);
			holder.iv_remove = (ImageView) convertView
					.findViewById(R.id.click_remove);
			holder.iv_ing = (ImageView)convertView.findViewById(R.id.upload_ing);
			holder.iv_success = (ImageView)convertView.findViewById(R.id.upload_ok);
			holder.iv_drag_handle = (ImageView) convertView
					.findViewById(R.id.drag_handle);
			holder.iv_set_cover = (ImageView) convertView
					.findViewById(R.id.set_cover);
			holder.tv_left = (TextView) convertView
					.findViewById(R.id.tv_upload);
			holder.tv_right = (TextView) convertView
			.findViewById(R.id.tv_set_cover);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		final UploadBean bean = lists.get(position);
		if (bean.getState().intValue() == 0) {//0表示等待上传的状态
			holder.tv_left.setVisibility(View.VISIBLE);
			holder.tv_left.setText(context.getString(R.string.waiting_upload));
			holder.tv_right.setVisibility(View.GONE);
			holder.iv_remove.setVisibility(View.VISIBLE);
			holder.iv_remove.setImageResource(R.drawable.collect_delete1);//此处的指的是xx图标
			holder.iv_remove.setOnClickListener(removeListener(position));
			holder.iv_drag_handle.setVisibility(View.VISIBLE);
			holder.iv_set_cover.setVisibility(View.GONE);
			holder.iv_ing.setVisibility(View.GONE);
			holder.iv_success.setVisibility(View.GONE);
		}else if(bean.getState().intValue()==101){//正在上传的状态
			holder.tv_right.setVisibility(View.GONE);
			holder.iv_ing.setVisibility(View.VISIBLE);
			holder.iv_ing.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
				}
			});
			holder.iv_remove.setVisibility(View.GONE);
			holder.iv_success.setVisibility(View.GONE);
			holder.iv_drag_handle.setVisibility(View.GONE);
			holder.iv_set_cover.setVisibility(View.GONE);
			holder.tv_left.setVisibility(View.VISIBLE);
			holder.tv_left.setText(strs.get(0));
			uploadingPosition=position;
			
			// The animation starts only when the row drawn is the one updateState touched last;
			// after updateState(3, 101), the redraw of row 3 posts one message with what 0, and
			// later redraws do nothing because isSend is now true.
			if(oldPosition==uploadingPosition&&isSend==false){
				isSend=true;
				handler2.sendEmptyMessage(x);
			}
		}else if(bean.getState().intValue()==103){//上传成功的状态
			holder.tv_right.setVisibility(View.GONE);
			holder.iv_remove.setVisibility(View.GONE);
			holder.iv_ing.setVisibility(View.GONE);
			holder.iv_success.setVisibility(View.VISIBLE);
			holder.iv_drag_handle.setVisibility(View.GONE);
			holder.iv_set_cover.setVisibility(View.VISIBLE);
			holder.iv_set_cover.setBackgroundResource(R.drawable.cover_gray);//表示没有设为封面
			holder.iv_set_cover.setOnClickListener(new OnClickListener() {			
				@Override
				public void onClick(View arg0) {
					// setCover closes this dialog on every path, including when the row has no
					// server id.
					waitDialog.startProgressDialog(context.getString(R.string.Processing));
					setCover(position);
				}
			});
			holder.iv_success.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
				}
			});
			holder.tv_left.setVisibility(View.VISIBLE);
			holder.tv_left.setText(context.getString(R.string.upload_success));
		}else if(bean.getState().intValue()==102){//上传失败的状态
			holder.tv_left.setText(context.getString(R.string.upload_failed));
			holder.tv_left.setVisibility(View.GONE);
			holder.tv_right.setVisibility(View.VISIBLE);
			holder.tv_right.setText(context.getString(R.string.re_upload));
			holder.iv_set_cover.setVisibility(View.GONE);
			holder.iv_drag_handle.setVisibility(View.VISIBLE);
			final TextView tv=holder.tv_right;
			holder.tv_right.setOnClickListener(new OnClickListener() {		
				@Override
				public void onClick(View arg0) {
					// Retries only while the right label reads the re-upload text; state 101 is
					// set first so the redraw hides this label and starts the dot animation before
					// the request goes out.
					if(tv.getText().toString().equals(context.getString(R.string.re_upload))){
						// 判断网络状态
						if (CollectUtil.isNetworkConnected(context) == true) {
							//调用上传的方法、
							updateState(position, 101);// 代表正在上传
							String sdpath=lists.get(position).getPath();
							// The file at the row's path is Base64-encoded and sent with no sort
							// order.
							String str=CollectUploadActivity.doBase64Coder(sdpath);
							useCommmentBase64(str, sdpath, null, position);
						} else {
							Toast.makeText(context, context.getString(R.string.bad_net),
									Toast.LENGTH_SHORT).show();
						}
					}					
				}
			});
			holder.iv_remove.setVisibility(View.VISIBLE);
			holder.iv_remove.setOnClickListener(removeListener(position));
			holder.iv_ing.setVisibility(View.GONE);
			holder.iv_success.setVisibility(View.GONE);
		}else if(bean.getState().intValue()==104){//已设为封面的状态
			holder.tv_right.setVisibility(View.VISIBLE);
			holder.tv_right.setText(context.getString(R.string.set_covered));
			holder.iv_remove.setVisibility(View.GONE);
			holder.iv_ing.setVisibility(View.GONE);
			holder.iv_success.setVisibility(View.VISIBLE);
			holder.iv_drag_handle.setVisibility(View.GONE);//需要被隐藏，否则会挡住设置封面标
			holder.iv_set_cover.setVisibility(View.VISIBLE);
			holder.iv_set_cover.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// Goes through begin, which skips the request when this row is already p1; no
					// wait dialog is started here, and setCover just closes it.
					begin(position);					
				}
			});
			holder.iv_success.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
				}
			});
			holder.tv_left.setText(context.getString(R.string.upload_success));
			holder.tv_left.setVisibility(View.GONE);
			holder.iv_set_cover.setBackgroundResource(R.drawable.cover_orange);
		}
		download(holder.iv, "file://" + lists.get(position).getPath());
		return convertView;
	}

	// ************************************************************************//
	// 拖拽item改变显示位置的排列、
	public void changePosition(UploadBean item,Object o, int from, int to) {
		//开始的和结束的位置都是处于等待上传或上传失败的状态
		if((lists.get(from).getState().intValue()==0||lists.get(from).getState().intValue()==102)
				&&(lists.get(to).getState().intValue()==0||lists.get(to).getState().intValue()==102)){
			// Only waiting or failed rows at both ends move; moving from 2 to 0 removes index 2
			// from both lists and inserts item and o at 0, shifting old rows 0 and 1 to 1 and 2.
			lists.remove(from);
			tableids.remove(from);
			lists.add(to, item);
			tableids.add(to, o);
			notifyDataSetChanged();
		}
	}

	// ************************************************************************//
	// 只是移除、
	public void onlyRemove(int position) {
		// Removes the same index from both lists so they stay parallel; List.remove throws for an
		// index out of range.
		lists.remove(position);
		tableids.remove(position);
		notifyDataSetChanged();
	}

	// ************************************************************************//
	private int oldPosition=-1;// 最近一次更新状态的item位置、

	/**
	 * 更新item行的状态、
	 * 
	 * @param state
	 *            101 正在上传 102 上传失败 103 上传成功
	 */
	public void updateState(final int position, final int state ) {//state:101/102/103
		// Marks this row as the last one changed and resets the frame and the one-shot flag, so
		// the next getView of this row in state 101 starts a fresh handler2 loop.
		oldPosition=position;
		x=0;
		isSend=false;
		lists.get(position).setState(state);
		notifyDataSetChanged();
	}
	
	/**
	 * Takes a row index as msg.what, gives that row state 105 and redraws; getView has no branch
	 * for 105.
	 */
	private  Handler handler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			lists.get(msg.what).setState(105);
			adapter.notifyDataSetChanged();	
		}
		
	};
	//*******************************************************************************************//
	/*-----------------------------------------设置封面------------------------------------------------*/
	private long start;
	private long now;
	private Handler handler2=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// A frame advances only while no upload has succeeded and the animated row is still
			// the last updated one; otherwise nothing is re-posted and the loop ends. start begins
			// at 0, so the first message passes the 800 ms check at once, and each re-post comes
			// 1000 ms later, so frames change about once a second and wrap from 2 back to 0.
			if(isSuccess==false&&oldPosition==uploadingPosition){
				now=System.currentTimeMillis();
				if(now-start>800){
					start=now;
					x++;//x为strs中循环显示的下标
					if(x>=strs.size())
					   x=0;
					updateTextView(oldPosition);
					handler2.sendEmptyMessageDelayed(x, 1000);
				}
			}
		}
	};
	
	public void begin(int position) {
		// Sends a request when no cover is set yet or the cover is another row.
		if (p1 == -1) {
			setCover(position);
		} else if (p1 != position) {
			setCover(position);
		}
	}

	public void setCover(final int position) {
		Object dataid = tableids.get(position);
		String geoname = "";//调用接口而已，没其他用处
		int wfemltableid = -1;
		if (dataid instanceof Integer) {//代表有合法的id
			wfemltableid = ((Integer) dataid).intValue();
			SetCollectionRequest param = new SetCollectionRequest();
			param.setCollect_id(collection_id);
			SetCollectionRequest.Item item = new SetCollectionRequest.Item();
			item.setWfemltableid(wfemltableid);
			item.setGeoname(geoname);
			item.setCol_body("");
			item.setCol_subject("");
			param.setItem(item);
			service.setCollection(sessionId,param,
					new Callback<SetCollectionResult>() {
						@Override
						public void success(SetCollectionResult result,Response response) {
							waitDialog.stopProgressDialog();
							if (result != null && result.isSuccess()) {
								// The returned table id goes into both activities' static fields;
								// the old cover row falls back to 103, and this row becomes 104
								// and the new p1.
								CollectOnlyReadActivity.tableId=result.getItem().getWfemltableid();
								CollectManageActivity.tableId=result.getItem().getWfemltableid();
								if (p1 != -1) {
									lists.get(p1).setState(103);
								}
								p1 = position;
								lists.get(p1).setState(104);
								notifyDataSetChanged();
							} else {
								Toast.makeText(context,context.getString(R.string.set_cover_failed), Toast.LENGTH_SHORT).show();
							}
						}
						@Override
						public void failure(RetrofitError error) {
							waitDialog.stopProgressDialog();
							Toast.makeText(context,context.getString(R.string.set_cover_failed), Toast.LENGTH_SHORT).show();
						}
					});
		} else {
			waitDialog.stopProgressDialog();
		}
	}

	private void useCommmentBase64(String str,String uri,String sortorder,final int position) {
		boolean onlyGetElem=true;
        String target="collect";
        String collectId=collection_id;
        String session_id=sessionId;
		String originalImageName = "images";

		// The name takes the path's last dot onward in lower case: /sdcard/DCIM/a.JPG gives
		// images.jpg, and a path with no dot leaves images.
		if (uri != null) {// content://media/external/images/media/1.jpg
			int dot = uri.lastIndexOf(".");
			if ((dot > -1)) {
				originalImageName += uri.substring(dot)
						.toLowerCase(); // .jpg
			}
		}

        CommentRequest re=new CommentRequest();
        re.setImageData(str);
		// The bean is captured rather than the position, since rows can be moved or removed while
		// the request runs.
		final UploadBean uploadBean = lists.get(position);
		service.uploadCommentBase64_collect(session_id,target,originalImageName,collectId,sortorder,onlyGetElem, re, new Callback<CommentResponse2>() {
			@Override
			public void success(CommentResponse2 result,Response response) {
				// The row's current index is looked up again; if the row was removed meanwhile,
				// the result is dropped.
				int current = lists.indexOf(uploadBean);
				if (current < 0) return;
				if (result != null && result.isSuccess()) {			
					if(result.getElems()!=null&&result.getElems().size()>0){
						// Puts the first returned element's wfemltableid in the row's id slot,
						// which lets setCover later use this row.
						tableids.remove(current);
						tableids.add(current, Integer.valueOf(result.getElems().get(0).wfemltableid));
					}
					// Setting the static flag stops the handler2 dot loop.
					isSuccess=true;
					adapter.updateState(current, 103);
					CollectManageActivity.from=1;//说明该收藏夹至少有一张图片
					CollectUploadActivity.imageUploadSuccessNum++;
					CollectUploadActivity.title_linner.setVisibility(View.VISIBLE);
				} else {
					adapter.updateState(current, 102);
				}
			}
			@Override
			public void failure(RetrofitError error) {
				int current = lists.indexOf(uploadBean);
				if (current >= 0) adapter.updateState(current, 102);
				Log.e("cause-----", String.valueOf(error.getLocalizedMessage()));
			}
		});
	}
	// ************************************************************************//
	public void download(ImageView iv, String url) {
		ImageLoaderFactory.getImageLoader(context).displayImage(url, iv, options, null, null);// 加载图片
	}
	
	public void updateTextView(int position){
		// Updates the on-screen child directly instead of redrawing the list; getChildAt counts
		// visible children, so row 7 with first visible row 5 is child 2, and an off-screen row
		// gives null and is skipped.
		int visiblePosition = listView.getFirstVisiblePosition(); 
		TextView tv=null;
		View child=listView.getChildAt(position - visiblePosition);
		if(child!=null){
			tv=(TextView)child.findViewById(R.id.tv_upload);
		}
		if(tv!=null){
			tv.setText(strs.get(x));
		}
	}
}
