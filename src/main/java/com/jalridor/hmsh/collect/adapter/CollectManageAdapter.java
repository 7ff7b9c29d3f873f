/*
 * Backs a ListView whose flat row list mixes date header rows (a CheckEntity holding a String)
 * with photo rows (a CheckEntity holding a list of CheckEntity, each wrapping an Element), and
 * lets the user select photos for deletion or management. getView draws a header or a four-cell
 * photo row, and click listeners rebound on every bind route taps to clickTextViewItem or
 * clickImageItem. Both click paths update the static counters and per-date maps on
 * CollectManageActivity, and set() then refreshes the select-all icon and the delete or manage
 * bar. A single-photo tap finishes through handler, which calls updateTimeItem to sync the header
 * checkbox, while cell thumbnails load through Universal Image Loader with a per-cell progress
 * bar.
 */
package com.jalridor.hmsh.collect.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.jalridor.hmsh.R;
import com.jalridor.hmsh.collect.CollectManageActivity;
import com.jalridor.hmsh.collect.CollectOnlyReadActivity;
import com.jalridor.hmsh.collect.bean.CheckEntity;
import com.jalridor.hmsh.collect.bean.Element;
import com.jalridor.hmsh.collect.util.CollectUtil;
import com.jalridor.hmsh.collect.util.MyProgressBar;

import java.util.ArrayList;
import java.util.List;

public class CollectManageAdapter extends BaseAdapter{
	
	/**
	 * Used by setItemWidth to split the screen width into equal cells; getView itself always has
	 * exactly four cell views.
	 */
	public static int horizentalNum = 4;//一行显示最大个数
	
	private int dpValue = 1;
	/**
	 * Evaluates to 4 and is used as a raw pixel gap between cells; no display density is applied
	 * to it.
	 */
	private int pxValue = (int)(4 *dpValue);
	/**
	 * Set in the constructor to pxValue/2, which is 2, and used as the vertical and inner margins
	 * of every cell.
	 */
	private int half_pxValue;
	/**
	 * Date key computed by the last clickImageItem call; it indexes selected_hashMap and
	 * all_hashMap.
	 */
	private String time;
	private int itemWidth;
	private int screenWidth;
	/**
	 * Half of itemWidth, sent to the server as the requested thumbnail width and height.
	 */
	private int iamgeWidth;
	private List<CheckEntity> lists;
	/**
	 * Used by cells one and four (no side margins); imageLayoutParams2 adds a full gap on the left
	 * and imageLayoutParams3 a full gap on the right.
	 */
	private LinearLayout.LayoutParams imageLayoutParams;
	private LinearLayout.LayoutParams imageLayoutParams2;
	private LinearLayout.LayoutParams imageLayoutParams3;
	private DisplayImageOptions options;//图片下载，显示配置
	private Context context;
	private ArrayList<Element> elems;
	/**
	 * Needed by updateTimeItem to reach the on-screen header view directly, without a full redraw.
	 */
	private ListView listView;
	/**
	 * Created with no Looper argument, so it runs on the thread that builds the adapter; msg.what
	 * carries the header row index and msg.obj carries "show" or "hide".
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			updateTimeItem(msg.obj.toString(),msg.what);
		}
	};	
	public CollectManageAdapter(Context context,List<CheckEntity> lists,
			ArrayList<Element> elems,ListView listView,int screenWidth) {
		this.lists = lists;
		this.context = context;
		this.elems = elems;
		this.listView = listView;
		// Shows a placeholder while loading and caches on disk only; RGB_565 uses 2 bytes per
		// pixel, and IN_SAMPLE_INT decodes at an integer subsample factor.
		options =new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.image)
		.cacheInMemory(false)
		.cacheOnDisk(true)
		.considerExifParams(true)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
		.build();
		
		this.screenWidth=screenWidth;
		// Must be assigned before setItemWidth, because the margins built there read half_pxValue.
		this.half_pxValue = this.pxValue/2;
		setItemWidth(screenWidth, pxValue);
	}
	
	//根据屏幕的宽 计算出item项的宽高
	public void setItemWidth(int screenWidth_,int pxValue){
		// Three gaps sit between four cells, e.g. screenWidth 1080 and pxValue 4 give (1080-12)/4
		// = 267, so iamgeWidth becomes 133.
		itemWidth=(screenWidth_-(horizentalNum-1)*pxValue)/horizentalNum;	
		iamgeWidth = itemWidth/2;
		imageLayoutParams=new LinearLayout.LayoutParams(itemWidth,itemWidth);	
		imageLayoutParams.setMargins(0, half_pxValue, 0, half_pxValue);
		imageLayoutParams2=new LinearLayout.LayoutParams(itemWidth,itemWidth);
		imageLayoutParams2.setMargins(pxValue, half_pxValue, half_pxValue, half_pxValue);
		imageLayoutParams3=new LinearLayout.LayoutParams(itemWidth,itemWidth);
		imageLayoutParams3.setMargins(half_pxValue, half_pxValue, pxValue, half_pxValue);
	}
	
	/**
	 * 点击时间上面的item项
	 * @param iv
	 * @param e
	 * @param position
	 */
	private void clickTextViewItem(ImageView iv,CheckEntity e,int position){
		// The header text doubles as the key into the activity's per-date maps, so it must match
		// what CollectUtil.formatTime produces for that date's photos.
		String time = e.getObject().toString();//获得当前时间"*年*月*日"
		if(e.isChecked()){
			iv.setImageResource(R.drawable.collect_unselect);//设置图片的效果
			lists.get(position).setChecked(false);//设置是否选中了
		}else{
			iv.setImageResource(R.drawable.collect_selected);
			lists.get(position).setChecked(true);
			
		}
		
		// Walks the rows below this header and stops at the next header row, so only this date's
		// photos change.
		CHECK:for(int i=position+1;i<lists.size();i++){//遍历  
			if(lists.get(i).getObject() instanceof String){//如果item项的类型不是ArrayList<Element>了，退出
				break CHECK;
			}else{
				List<CheckEntity> es = (List<CheckEntity>) lists.get(i).getObject(); //遍历逻辑处理，改变选中的个数，选中图片的个数
				// The counter update runs once per photo row, but after the first row the selected
				// count equals the total, so later rows add zero; e.g. all=10, selected=3, count=5
				// gives 12, then 12 again.
				if(e.isChecked()){
					for(CheckEntity entity:es){//遍历装载着实体List<CheckEntity>，设置为选中该图片
						entity.setChecked(true);
					}
					// 设置全部选中
					//当前选中的图片数 selected_img_count 加上 总的图片数量 减去 截至到目前该时间前选中的图片数量
					CollectManageActivity.selected_img_count = CollectManageActivity.selected_img_count+
							CollectManageActivity.all_hashMap.get(time)-CollectManageActivity.selected_hashMap.get(time);
					CollectManageActivity.selected_hashMap.put(time, CollectManageActivity.all_hashMap.get(time));//更新时间对应的选中的个数为总的个数
				}else{
					// Subtracting the date's selected count and then storing 0 makes the repeat
					// for later rows subtract nothing.
					for(CheckEntity entity:es){
						entity.setChecked(false);
					}
					// 取消该时间段下的所有选中
					CollectManageActivity.selected_img_count = CollectManageActivity.selected_img_count-
							CollectManageActivity.selected_hashMap.get(time);//取消选中的图片
					CollectManageActivity.selected_hashMap.put(time, 0);//更新时间为0
				}
				
				
				
				// Redraws the rows so the cells' check icons follow the new model state.
				notifyDataSetChanged();//通知改变
			}
		}
		set();
	}
	
	//设置标识全选的按钮 是否显示被选中
	private void set(){
		// Select-all is lit only when every photo in the list is selected.
		if(CollectManageActivity.selected_img_count==CollectManageActivity.all_img_count){		
			CollectManageActivity.select_all = true;
			CollectManageActivity.iv_select_all.setImageResource(R.drawable.collect_selected);
		}else{
			CollectManageActivity.select_all = false;
			CollectManageActivity.iv_select_all.setImageResource(R.drawable.collect_unselect);
		}
			
		// More than one selection shows the delete bar, exactly one shows the manage bar, and zero
		// hides both.
		if(CollectManageActivity.selected_img_count>1){
			CollectManageActivity.ll_delete.setVisibility(View.VISIBLE);
			CollectManageActivity.ll_manage.setVisibility(View.GONE);
		}else if(CollectManageActivity.selected_img_count==1){
			CollectManageActivity.ll_delete.setVisibility(View.GONE);;
			CollectManageActivity.ll_manage.setVisibility(View.VISIBLE);
		}else{
			CollectManageActivity.ll_delete.setVisibility(View.GONE);
			CollectManageActivity.ll_manage.setVisibility(View.GONE);
		}
	}
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder vh;//重用holder
		// Inflates and looks up child views only for a new row; recycled rows reuse the ViewHolder
		// stored in the tag.
		if(convertView==null){
			convertView=View.inflate(context, R.layout.collect_manage_item, null);
			vh=new ViewHolder();
			vh.photo=convertView.findViewById(R.id.photo);
			vh.ll_time=(LinearLayout) convertView.findViewById(R.id.ll_manage_item_select);
			vh.iv=(ImageView) convertView.findViewById(R.id.iv_select_item_all);
			vh.tv=(TextView)convertView.findViewById(R.id.tv_manage_item);
			vh.item_one= new ViewHolderItem();
			vh.item_one.v = convertView.findViewById(R.id.one);
			vh.item_one.iv = (ImageView) vh.item_one.v.findViewById(R.id.photo_item_item_iv);
			vh.item_one.iv_bg = (ImageView) vh.item_one.v.findViewById(R.id.photo_item_item_bg);
			vh.item_one.iv_isSelect = (ImageView) vh.item_one.v.findViewById(R.id.iv_select);
			vh.item_one.bar = (MyProgressBar) vh.item_one.v.findViewById(R.id.photo_item_item_pb);
			vh.item_two = new ViewHolderItem();
			vh.item_two.v = convertView.findViewById(R.id.two);
			vh.item_two.iv = (ImageView) vh.item_two.v.findViewById(R.id.photo_item_item_iv);
			vh.item_two.iv_bg = (ImageView) vh.item_two.v.findViewById(R.id.photo_item_item_bg);
			vh.item_two.iv_isSelect = (ImageView) vh.item_two.v.findViewById(R.id.iv_select);
			vh.item_two.bar = (MyProgressBar) vh.item_two.v.findViewById(R.id.photo_item_item_pb);
			vh.item_three = new ViewHolderItem();
			vh.item_three.v = convertView.findViewById(R.id.three);
			vh.item_three.iv = (ImageView) vh.item_three.v.findViewById(R.id.photo_item_item_iv);
			vh.item_three.iv_bg = (ImageView) vh.item_three.v.findViewById(R.id.photo_item_item_bg);
			vh.item_three.iv_isSelect = (ImageView) vh.item_three.v.findViewById(R.id.iv_select);
			vh.item_three.bar = (MyProgressBar) vh.item_three.v.findViewById(R.id.photo_item_item_pb);
			vh.item_four = new ViewHolderItem();
			vh.item_four.v = convertView.findViewById(R.id.four);
			vh.item_four.iv = (ImageView) vh.item_four.v.findViewById(R.id.photo_item_item_iv);
			vh.item_four.iv_bg = (ImageView) vh.item_four.v.findViewById(R.id.photo_item_item_bg);
			vh.item_four.iv_isSelect = (ImageView) vh.item_four.v.findViewById(R.id.iv_select);
			vh.item_four.bar = (MyProgressBar) vh.item_four.v.findViewById(R.id.photo_item_item_pb);
			convertView.setTag(vh);
		}else{
			vh=(ViewHolder)convertView.getTag();
		}
		final CheckEntity e=lists.get(position);
		Object obj=e.getObject();
		//如果遇到为String类型的item项目
		if(obj instanceof String){
			vh.photo.setVisibility(View.GONE);
			vh.ll_time.setVisibility(View.VISIBLE);
			vh.tv.setText(obj.toString());//设置文本为时间 ，*年*月*日
			if(e.isChecked()){
				vh.iv.setImageResource(R.drawable.collect_selected);//该item项被选中
			}else{
				vh.iv.setImageResource(R.drawable.collect_unselect);//没有被选中
			}
			final ImageView iv = vh.iv;
		
			// The listener is replaced on every bind, so a recycled view always acts on the
			// current e and position.
			vh.ll_time.setOnClickListener(new View.OnClickListener() {//监听该区域的点击事件
				
				@Override
				public void onClick(View v) {
					clickTextViewItem(iv,e,position);
				}
			});
			
			//下面遇到的肯定是List<CheckEntity> 类型的item项目
		}else{
			vh.photo.setVisibility(View.VISIBLE);
			vh.ll_time.setVisibility(View.GONE);
			
			@SuppressWarnings("unchecked")
			final List<CheckEntity> es = (ArrayList<CheckEntity>)obj;
			// Each of the four cells is filled only if the row has that many photos; any entries
			// past the fourth are not shown.
			if(es.size()>0){//显示第一个item项
				final ImageView selectOne = vh.item_one.iv_isSelect;
				Element elem = (Element)es.get(0).getObject();
				// Layout params are reapplied on every bind, because the view may have been
				// recycled.
				vh.item_one.v.setLayoutParams(imageLayoutParams);
				vh.item_one.v.setVisibility(View.VISIBLE);
				if(es.get(0).isChecked()){
					selectOne.setVisibility(View.VISIBLE);
				}else{
					selectOne.setVisibility(View.GONE);
				}
				//设置是否显示背景图片
				if(CollectManageActivity.tableId == elem.wfemltableid){
					vh.item_one.iv_bg.setVisibility(View.VISIBLE);
				}else{
					vh.item_one.iv_bg.setVisibility(View.GONE);
				}
				vh.item_one.v.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						clickImageItem(selectOne,es,0,position);	
					}
				});
				
				
				// The host prefix is cut at "/site/"; if wfeml_url lacks it, indexOf returns -1
				// and substring throws StringIndexOutOfBoundsException.
				String temp = elem.wfeml_url;
				temp = temp.substring(0,temp.indexOf("/site/"));
				temp = temp + "/estores/Store/public/img/id/" + elem.wfemltableid+"?width="+iamgeWidth+"&height="+iamgeWidth+"&type="+3;
				download(vh.item_one, temp);
				
			}else{
				// INVISIBLE rather than GONE keeps the empty cell's space, so the remaining cells
				// keep their column positions.
				vh.item_one.v.setVisibility(View.INVISIBLE);
			}
			
			//显示第二个item项
			if(es.size()>1){
				final ImageView selectTwo = vh.item_two.iv_isSelect;
				Element elem = (Element)es.get(1).getObject();
				vh.item_two.v.setLayoutParams(imageLayoutParams2);
				vh.item_two.v.setVisibility(View.VISIBLE);
				if(es.get(1).isChecked()){
					selectTwo.setVisibility(View.VISIBLE);
				}else{
					selectTwo.setVisibility(View.GONE);
				}
				//设置刻考背景icon是否显示
				if(CollectManageActivity.tableId == elem.wfemltableid){
					vh.item_two.iv_bg.setVisibility(View.VISIBLE);
				}else{
					vh.item_two.iv_bg.setVisibility(View.GONE);
				}
				vh.item_two.v.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						clickImageItem(selectTwo,es,1,position);	
					}
				});
				
				
				String temp = elem.wfeml_url;
				temp = temp.substring(0,temp.indexOf("/site/"));
				temp = temp + "/estores/Store/public/img/id/" + elem.wfemltableid+"?width="+iamgeWidth+"&height="+iamgeWidth+"&type="+3;
				download(vh.item_two, temp);
				
			}else{
				vh.item_two.v.setVisibility(View.INVISIBLE);
			}
			
			//显示第三个item项
			if(es.size()>2){
				final ImageView selectThree = vh.item_three.iv_isSelect;
				Element elem = (Element)es.get(2).getObject();
				vh.item_three.v.setLayoutParams(imageLayoutParams3);
				vh.item_three.v.setVisibility(View.VISIBLE);
				if(es.get(2).isChecked()){
					selectThree.setVisibility(View.VISIBLE);
				}else{
					selectThree.setVisibility(View.GONE);
				}

				//是否显示刻考背景icon
				if(CollectManageActivity.tableId == elem.wfemltableid){
					vh.item_three.iv_bg.setVisibility(View.VISIBLE);
				}else{
					vh.item_three.iv_bg.setVisibility(View.GONE);
				}
				vh.item_three.v.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						clickImageItem(selectThree,es,2,position);	
					}
				});
				
				
				String temp = elem.wfeml_url;
				temp = temp.substring(0,temp.indexOf("/site/"));
				temp = temp + "/estores/Store/public/img/id/" + elem.wfemltableid+"?width="+iamgeWidth+"&height="+iamgeWidth+"&type="+3;
				download(vh.item_three, temp);
				
			}else{
				vh.item_three.v.setVisibility(View.INVISIBLE);
			}
			//显示第四个item项
			if(es.size()>3){
				final ImageView selectFour = vh.item_four.iv_isSelect;
				Element elem = (Element)es.get(3).getObject();
				vh.item_four.v.setLayoutParams(imageLayoutParams);
				vh.item_four.v.setVisibility(View.VISIBLE);
				if(es.get(3).isChecked()){
					selectFour.setVisibility(View.VISIBLE);
				}else{
					selectFour.setVisibility(View.GONE);
				}
				if(CollectManageActivity.tableId == elem.wfemltableid){
					vh.item_four.iv_bg.setVisibility(View.VISIBLE);
				}else{
					vh.item_four.iv_bg.setVisibility(View.GONE);
				}
				vh.item_four.v.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						clickImageItem(selectFour,es,3,position);	
					}
				});
				
				
				String temp = elem.wfeml_url;
				temp = temp.substring(0,temp.indexOf("/site/"));
				temp = temp + "/estores/Store/public/img/id/" + elem.wfemltableid+"?width="+iamgeWidth+"&height="+iamgeWidth+"&type="+3;
				download(vh.item_four, temp);
				
			}else{
				vh.item_four.v.setVisibility(View.INVISIBLE);
			}
			
		}
		
		return convertView;
	}
	private void clickImageItem(ImageView iv,List<CheckEntity> es,int x,int position){

		// Recomputes the date key from the photo's enterdate; selected_hashMap must already hold
		// this key, or the unboxing in the put below throws NullPointerException.
		time = CollectUtil.formatTime(context, (((Element)es.get(x).getObject()).enterdate));
		if(es.get(x).isChecked()){//该图片之前被选中，现在改为没选中的状态
			CollectManageActivity.selected_img_count--;//选中的个数减一
			es.get(x).setChecked(false);//设置这个item项的背景为没选中时的布局效果
			iv.setVisibility(View.GONE);//隐藏选中的icon
			CollectManageActivity.selected_hashMap.put(time, CollectManageActivity.selected_hashMap.get(time)-1);
		}else{//原来是没选中的效果，现在改为点击后选中的效果
			CollectManageActivity.selected_img_count++;//选中的个数加一
			es.get(x).setChecked(true);//设置这个item项的背景为被选中时的布局效果
			iv.setVisibility(View.VISIBLE);//显示刻考检查的icon
			CollectManageActivity.selected_hashMap.put(time, CollectManageActivity.selected_hashMap.get(time)+1);
		}
		
		int y=0;
		Message msg = Message.obtain();
		// Scans upward from this row to the nearest header; if none is found, y stays 0.
		for(int i=position;i>=0;i--){//从这个item开始往上遍历，直到遇到String类型的item项
			if(lists.get(i).getObject() instanceof String){
				y=i;
				break;
			}
		}
		
		msg.what = y;//定位该项，其值为time的坐标
		// equals compares the Integer values, so the header is checked only when every photo of
		// that date is selected.
		if(CollectManageActivity.selected_hashMap.get(time).equals(CollectManageActivity.all_hashMap.get(time))){
			msg.obj = "show";
		}else{
			msg.obj = "hide";
		}
		// Posting, rather than calling directly, defers the header update until this click handler
		// has returned.
		handler.sendMessage(msg);
	}
	//改变选中的时间item项目
	public void updateTimeItem(String state, int y){
		// The child index is y minus the first visible position plus one; if that child is not on
		// screen, getChildAt returns null and only the model below is changed.
		int visiblePosition = listView.getFirstVisiblePosition();
		ImageView iv = null;
		View view = null;
		view = listView.getChildAt(y-visiblePosition+1);
		if(view !=null){
			iv = (ImageView) view.findViewById(R.id.iv_select_item_all);
		}
		if(iv !=null){
			//图片全选上，显示icon被选中
			if("show".equals(state)){
				iv.setImageResource(R.drawable.collect_selected);
			}else{
				iv.setImageResource(R.drawable.collect_unselect);
			}
		}
		// The model is updated even when the header is off screen, so the next getView draws the
		// right icon.
		if("show".equals(state)){
			lists.get(y).setChecked(true);
		}else{
			lists.get(y).setChecked(false);
		}
		set();
	}
	@Override
	public int getCount() {
		// A null list is shown as an empty list.
		return lists == null ? 0 : lists.size();
	}

	@Override
	public Object getItem(int position) {
		return lists.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Rows have no stable identity, so the position serves as the id.
		return position;
	}
	
	/**
	 * Holds the header views (ll_time, iv, tv), the photo container, and the four cell holders of
	 * one row view.
	 */
	public class ViewHolder{
		public View photo;
		public ImageView iv;
		private LinearLayout ll_time;
		public ViewHolderItem item_one;
		public ViewHolderItem item_two;
		public ViewHolderItem item_three;
		public ViewHolderItem item_four;
		public TextView tv;
	}
	
	/**
	 * One photo cell: the thumbnail, the selection icon, the background marker, and the download
	 * progress bar.
	 */
	public class ViewHolderItem{
		public View v;
		public ImageView iv;
		public ImageView iv_isSelect;
		public ImageView iv_bg;
		public MyProgressBar bar;
	}
	
	/**
	 * The progress bar belongs to the cell view, so on a recycled view it shows whichever load
	 * last reported to it.
	 */
	public void download(final ViewHolderItem vh,String url){
		ImageLoader.getInstance().displayImage(
				url, vh.iv, options, new SimpleImageLoadingListener(){
					@Override
					public void onLoadingStarted(String imageUri, View view) {
						// Reset at start, because the same bar may still hold progress from a
						// previous image.
						vh.bar.setVisibility(View.VISIBLE);
						vh.bar.setMax(100);
						vh.bar.setProgress(0);
					}
					
					@Override
					public void onLoadingFailed(String imageUri, View view,
							FailReason failReason) {
						vh.bar.setVisibility(View.GONE);
					}
					@Override
					public void onLoadingComplete(String imageUri, View view,
							Bitmap loadedImage) {
						vh.bar.setVisibility(View.GONE);
						
					}
				},new ImageLoadingProgressListener(){
					@Override
					public void onProgressUpdate(String imageUri, View view,
							int current, int total) {
						// Scales to a percentage, e.g. 50000 of 200000 bytes gives 25.
						vh.bar.setProgress(current*100/total);
					}		
				});	
	}
}
