/*
 * Binds merchant feed items to list rows and sends taps on those rows to other screens. getView
 * reuses rows through a ViewHolder and fills in the title, store, author, time, content, like and
 * comment counts, and tag links. It tags each tappable view with its row position, so the shared
 * clickListener and the per-row like and comment listeners can look the item up in al. Before
 * starting an activity, taps write the chosen position, item and tag into static fields on
 * BusinessActivity, PlaceholderFragment and this class, and the started screen reads them from
 * there. Each tap through clickListener also records a log entry: it goes through the feed
 * fragment when online and that fragment is set, and into a local ORMLite table otherwise.
 */
package com.jalridor.hmsh.merchantspush;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.j256.ormlite.dao.Dao;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.jalridor.hmsh.ImageArrayPagerActivity;
import com.jalridor.hmsh.R;
import com.jalridor.hmsh.common.AndroidMethod;
import com.jalridor.hmsh.common.BitmapCache;
import com.jalridor.hmsh.common.CalendarUtil;
import com.jalridor.hmsh.common.CommonField;
import com.jalridor.hmsh.common.ImageLoaderFactory;
import com.jalridor.hmsh.merchantspush.BusinessActivity.PlaceholderFragment;
import com.jalridor.hmsh.model.GetNewsFeedListResult.Elem;
import com.jalridor.hmsh.model.GetNewsFeedListResult.Tag;
import com.jalridor.hmsh.model.LogInformationRequest;
import com.jalridor.hmsh.news.NewsListFragment;
import com.jalridor.hmsh.ormlite.news.DatabaseHelperLogInfo;
import com.jalridor.hmsh.ormlite.news.Loginfo;
import com.special.ResideMenu.WebActivity;
import com.xiawenquan.demo.image.ImageLoader;

import java.net.URL;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

/**
 * MerchantsPush Adapter 界面商家推送Adapter
 */
public class MerchantsPushAdapter extends ArrayAdapter<MerchantsPushItem> {

	/**
	 * Loaded in the constructor from the rotate_left resource, with fill-after set so the rotation
	 * would hold its end state.
	 */
	private Animation mAnimationRight;

	private Context mycontext;
	private Activity activity;


	/**
	 * Looked up again from DatabaseHelperLogInfo on each saveDb call.
	 */
	private Dao<Loginfo, Integer> stuDao = null;

	private ViewFlipper flipper;

	ImageView imageView_1, imageView_2, imageView_3, imageView_4, imageView_5;

	ArrayList<ImageView> imageViews;

	/**
	 * Bitmaps downloaded by SetImageToContainerTask, keyed by URL; within this class entries are
	 * only added.
	 */
	HashMap<String, Bitmap> hm_imageViews = new HashMap<String, Bitmap>();

	/**
	 * Static, so these are shared by every adapter instance and overwritten by each tap; other
	 * screens read them to learn the last tapped view, position and formdocid.
	 */
	public static View clickView;
	public static int clickPostion;
	public static String clickFormdocid;
	private MerchantsPushItem clickItem;

	public NewsListFragment newsListPlaceholderFragment;
	public BusinessListActivity businessListActivity;

	public static final int ENTER_REVIEW_MERCHANTSLIST = 10;
	public static final int SHARE_MERCHANTS = 11;

	private WebChromeClient.CustomViewCallback xCustomViewCallback;
	public String curTag;
	/**
	 * Caches the views of one business_item row so findViewById runs once per inflated row;
	 * webview_content and the two buttons are declared but not assigned here, so they stay null.
	 */
	class ViewHolder {
		TextView textView_title, textView_author,tv_eventTitle, textView_store,
				textView_time, textView_content,textView_numLike,textView_numComment,tv_good,tv_review;

		WebView webview_content;
		ImageView roundImage_head, imageView_first,iv_like;

		LinearLayout ll_toMerchants,ll_like,ll_commit,ll_share,ll_arrow,ll_tip,ll_num,ll_tags;

		Button favourite_btn, favourited_btn;

		public ViewHolder(View view) {

			textView_title = (TextView) view.findViewById(R.id.textView_title);
			textView_author = (TextView) view.findViewById(R.id.textView_author);
			tv_eventTitle = (TextView) view.findViewById(R.id.tv_eventTitle);
			textView_store = (TextView) view.findViewById(R.id.textView_store);
			textView_time = (TextView) view.findViewById(R.id.textView_time);
			roundImage_head = (ImageView) view
					.findViewById(R.id.roundImage_head);
			imageView_first = (ImageView) view
					.findViewById(R.id.imageView_first);
			textView_content = (TextView) view
					.findViewById(R.id.textView_content);
			ll_toMerchants = (LinearLayout) view
					.findViewById(R.id.ll_toMerchants);
			ll_like = (LinearLayout) view.findViewById(R.id.ll_like);
			ll_commit = (LinearLayout) view.findViewById(R.id.ll_commit);
			ll_share = (LinearLayout) view.findViewById(R.id.ll_share);
			iv_like = (ImageView) view.findViewById(R.id.iv_like);
			tv_good = (TextView) view.findViewById(R.id.tv_good);
			tv_review = (TextView) view.findViewById(R.id.tv_review);
			ll_arrow = (LinearLayout) view.findViewById(R.id.ll_arrow);
			ll_tip = (LinearLayout) view.findViewById(R.id.ll_tip);
			textView_numLike = (TextView) view.findViewById(R.id.textView_numLike);
			textView_numComment = (TextView) view.findViewById(R.id.textView_numComment);
			ll_num = (LinearLayout) view.findViewById(R.id.ll_num);
			ll_tags = (LinearLayout) view.findViewById(R.id.ll_tags);
		}

	}

	/**
	 * On a cache miss, downloads params[0], stores it in hm_imageViews and the BitmapCache, and
	 * returns it; on a hit it returns null. onPostExecute does nothing with the result.
	 */
	class SetImageToContainerTask extends AsyncTask<String, Integer, Bitmap> {
		public ImageView imageView;
		Bitmap bitmap;

		@Override
		protected Bitmap doInBackground(String... params) {
			String url = params[0];

			Bitmap bitmap = hm_imageViews.get(url);
			if (bitmap == null) {
				bitmap = AndroidMethod.getBitmap(url);
				hm_imageViews.put(url, bitmap);
				addToBitmapCatch(bitmap);
			} else {
				bitmap = null;
			}
			return bitmap;
		}

		@Override
		protected void onPostExecute(Bitmap bitmap) {

		}

	}

	/**
	 * al holds the caller's list object itself, so later changes to that list show up in getCount
	 * and getView. imageLoader is always null at this point, so the ImageLoader is created here.
	 */
	public MerchantsPushAdapter(Context c, ArrayList<MerchantsPushItem> al) {
		super(c, R.layout.merchantspush_group_item, al);
		this.mycontext = c;
		this.al = al;
		
		mAnimationRight = AnimationUtils.loadAnimation(c, R.anim.rotate_left);

		mAnimationRight.setFillAfter(true);

		if (imageLoader == null) {
			imageLoader = new ImageLoader(mycontext);
		}
	}

	public ArrayList<MerchantsPushItem> al;


	@Override
	public int getCount() {

		return al.size();
	}

	@Override
	public long getItemId(int position) {

		// The position doubles as the id, so an item's id changes when al is reordered.
		return position;
	}

	public void setActivity(Activity context) {
		this.activity = context;
	}

	/**
	 * Keeps the view from onLoadingStarted and sets the finished bitmap on it in
	 * onLoadingComplete; the LayoutParams read from the tag is not applied.
	 */
	ImageLoadingListener imageLoadingListener = new ImageLoadingListener() {
		ImageView imageView;

		public void onLoadingStarted(String imageUri, View view) {
			imageView = (ImageView) view;
		}

		public void onLoadingFailed(String imageUri, View view,
				FailReason failReason) {

		}

		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {
			LayoutParams params = (LayoutParams) view.getTag();

			imageView.setImageBitmap(loadedImage);

		}

		public void onLoadingCancelled(String imageUri, View view) {

		}

	};

	
	private ImageLoader imageLoader;
	private String smallUrl;
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		MerchantsPushItem item = al.get(position);

		View v = convertView;
		// Inflates business_item only when there is no recycled view; the holder travels in the
		// view's tag, so the cast below relies on every convertView having been built here.
		if (convertView == null) {
			v = View.inflate(mycontext, R.layout.business_item, null);
			ViewHolder holder = new ViewHolder(v);
			v.setTag(holder);
		}

		ViewHolder holder = (ViewHolder) v.getTag();

		holder.textView_title.setText(item.feed.msubject);
		holder.textView_store.setText(item.feed.store.stores_name);
		holder.textView_author.setText(item.feed.UserVarcharField3);
		// ll_tip becomes INVISIBLE rather than GONE when UserVarcharField2 is null or blank, so
		// the row keeps its height.
		if(null!=item.feed.UserVarcharField2&&item.feed.UserVarcharField2.trim().length()!=0){
			holder.ll_tip.setVisibility(View.VISIBLE);
		}else{
			holder.ll_tip.setVisibility(View.INVISIBLE);
		}
		holder.tv_eventTitle.setText(item.feed.UserVarcharField2);
		String message_body = item.feed.message_body;

		
		String store_icon = item.feed.store.stores_logo_url;
		holder.textView_time.setText(AndroidMethod.getTimeStr(mycontext,
				item.feed.last_save_date));
		// A null logo URL throws here; the time text is already set before this try.
		try {
			
			// Every "img" in the path becomes "image"; e.g. "img/logo.jpg?id=5" ends up as
			// requestDomain + "/image/logo.jpg?id=5&h=60&w=60&width=128&height=128".
			store_icon = store_icon.replace("img", "image");
			store_icon = AndroidMethod.requestDomain+"/"+store_icon+"&h=60&w=60&width=128&height=128";
		} catch (Exception e2) {

			e2.printStackTrace();
		}

		if (null != item.feed.message_body
				&& item.feed.message_body.trim().length() != 0) {
			holder.textView_content.setVisibility(View.VISIBLE);
			holder.textView_content.setText(item.feed.message_body.trim());
		} else {
			holder.textView_content.setVisibility(View.GONE);
		}

		// Each clickable view carries its row position as an Integer tag; clickListener casts the
		// tag back and switches on the view id.
		holder.textView_title.setOnClickListener(clickListener);
		holder.textView_title.setTag(position);
		holder.textView_content.setOnClickListener(clickListener);
		holder.textView_content.setTag(position);
		
		holder.ll_num.setOnClickListener(clickListener);
		holder.ll_num.setTag(position);
		
		holder.ll_toMerchants.setOnClickListener(clickListener);
		holder.ll_toMerchants.setTag(position);
		holder.ll_arrow.setOnClickListener(clickListener);
		holder.ll_arrow.setTag(position);

		imageLoader.displayImage(store_icon, holder.roundImage_head);

		// Packs firstImage, position, firstIndex and firstImageSrc into one comma-separated tag.
		// setBitmapToView reads field 0 as the URL, and imageViewClickListener reads fields 1 and
		// 2, so a comma inside firstImage would shift the fields.
		holder.imageView_first.setTag(item.firstImage + "," + position + ","
				+ item.firstIndex + "," + item.firstImageSrc);

		holder.imageView_first.setOnClickListener(imageViewClickListener);
		
		setOnClickListenerBtnRequest(position, holder.ll_like, holder.ll_commit, holder.ll_share);

		
		// Grey placeholder first, so a recycled row does not show the previous item's picture
		// while the new one loads.
		holder.imageView_first.setImageResource(R.color.bg_gray);
		
		// Resizes and loads the first image; the returned list is discarded.
		getImageViewArray(holder.imageView_first);
		
		if(item.feed.isLiked){

			holder.iv_like.setImageResource(R.drawable.liked);
			holder.tv_good.setText(mycontext.getString(R.string.Liked));
		}else{
			holder.iv_like.setImageResource(R.drawable.like);
			holder.tv_good.setText(mycontext.getString(R.string.Like));
		}
		
		// Integer.valueOf throws NumberFormatException for a non-numeric count; a null count
		// leaves whatever text the recycled row already had.
		if(null!=item.feed.likeCount){
			int likeCount = Integer.valueOf(item.feed.likeCount);
			if(likeCount>0){
				String strlikeCount = String.valueOf(likeCount);
				holder.textView_numLike.setText(strlikeCount+" "+mycontext.getString(R.string.num_like));
			}else{
				// A zero count resets tv_good to Like even when isLiked set it to Liked just
				// above.
				holder.tv_good.setText(mycontext.getString(R.string.Like));
				holder.textView_numLike.setText("0 "+mycontext.getString(R.string.num_like));
			}
		}
		
		if(null!=item.feed.commentCount){
			int commentCount = Integer.valueOf(item.feed.commentCount);
			if(commentCount>0){
				String strcommentCount = String.valueOf(commentCount);
				holder.textView_numComment.setText(strcommentCount+" "+mycontext.getString(R.string.num_comments));
			}else{
				holder.tv_review.setText(mycontext.getString(R.string.Comments));
				holder.textView_numComment.setText("0 "+mycontext.getString(R.string.num_comments));
			}
		}
		
		pushToTagList(holder.ll_tags,item.feed.tags );
		
		
		notifyDataSetChanged();

		return v;
	}
	
	/**
	 * Rebuilds the tag row from scratch. It clears the row, adds a grey label prefix when there is
	 * at least one tag, then adds one underlined orange TextView per tag, whose click opens
	 * BusinessListActivity filtered by that keywordcaption. A null tags list throws inside the try
	 * and leaves the row empty.
	 */
	public  void pushToTagList(LinearLayout ll_tags,ArrayList<Tag> tags) {
		ll_tags.removeAllViews();
		try {
			int size = tags.size();
			
			if(size>0){
				TextView textView = new TextView(mycontext);
				textView.setText(mycontext.getString(R.string.label)+"：");
				textView.setTextColor(Color.GRAY);
				ll_tags.addView(textView);
			}
			for(Tag tag:tags){
				TextView textView = new TextView(mycontext);
				textView.setText(tag.keywordcaption);
				textView.setTextColor(Color.rgb(245, 123, 43));
				textView.setTag(tag);
				textView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线
				textView.getPaint().setAntiAlias(true);//抗锯齿  
				LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				// setMargins takes raw pixels, so the gap is 10 px on each side whatever the
				// screen density.
				lp.setMargins(10, 0, 10, 0);
				textView.setLayoutParams(lp);
				textView.setOnClickListener(new OnClickListener() {
					
					public void onClick(View v) {
						Tag tag = (Tag) v.getTag();
						String keywordcaption = tag.keywordcaption;
						Intent intent = new Intent(mycontext, BusinessListActivity.class);
						intent.putExtra("keywordcaption", keywordcaption);
						mycontext.startActivity(intent);
					}
				});
				ll_tags.addView(textView);
			}
		} catch (Exception e) {
			
			e.printStackTrace();
		}
		
		 
	}

	/**
	 * Each listener captures postion, so a recycled row gets fresh listeners on every bind. A like
	 * tap goes to businessListActivity when it is set and to newsListPlaceholderFragment
	 * otherwise; with neither set, the tap throws NullPointerException.
	 */
	private void setOnClickListenerBtnRequest(final int postion,
			View button_good, View button_review, View button_share) {
		button_good.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				clickView = v;
				clickPostion = postion;
				
				boolean isSetAction = false;
				Boolean isLiked = al.get(postion).feed.isLiked;
				
				if(businessListActivity!=null){
					businessListActivity.getMerchantsFeedSetLike(clickPostion);
				}else{
					newsListPlaceholderFragment.getMerchantsFeedSetLike(clickPostion);
				}
					
				
			}
		});
		button_review.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {

				clickView = v;
				clickPostion = postion;
				// The position and the whole item go through static fields, because the intent
				// below carries only strings.
				BusinessCommentActivity.position=postion;
				PlaceholderFragment.merchantsPushItem=al.get(postion);

				Intent intent2 = new Intent();
				clickFormdocid = al.get(postion).feed.formdocid;
				String tip = al.get(postion).feed.msubject;
				intent2.putExtra("stores_logo_url", al.get(postion).feed.store.stores_logo_url);
				intent2.putExtra("formdocid", clickFormdocid);//将formdocid通过intent传递到评论界面
				// "true" here versus "false" from the ll_num tap in clickListener; the comment
				// screen reads it as a string.
				intent2.putExtra("showSoft", "true");
				intent2.putExtra("tip", tip);
				int num = null != al.get(postion).feed.commentCount ? Integer.valueOf(al.get(postion).feed.commentCount) : 0;
				BusinessActivity.clickPostion = postion;
				BusinessActivity.hasComment = true;
				BusinessActivity.from="MerchantsPush";
				
				intent2.setClass(mycontext, BusinessActivity.class);
				intent2.putExtra("from", "MerchantsPush");

				mycontext.startActivity(intent2);
			}
		});
		button_share.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {

				// Share only records the tapped view; nothing else happens.
				clickView = v;

			}
		});

	}
	
	/**
	 * Forces the image to the full device width and a third of the device height, e.g. 1080x1920
	 * gives 1080x640 through integer division, then loads it. The cast means the image must sit in
	 * a LinearLayout. imageViews is replaced with a new empty list on each call, and that empty
	 * list is returned.
	 */
	public ArrayList<ImageView> getImageViewArray(ImageView imageView_1) {
		 imageViews = new ArrayList<ImageView>();
		int pxDeviceWidth = CommonField.deviceWidth;
		int pxDeviceHeight = CommonField.deviceHeight;

		int pxItemHeight = pxDeviceHeight / 3;
		LayoutParams linearParams = (LayoutParams) imageView_1.getLayoutParams();
		linearParams.width = pxDeviceWidth;// 控件的宽强制设成屏幕宽度
		linearParams.height = pxItemHeight;
		imageView_1.setLayoutParams(linearParams); // 使设置好的布局参数应用到控件
		
		setImageViewScaletype(imageView_1,null,linearParams.width, linearParams.height);
		setBitmapToView(imageView_1);
		
		
		return imageViews;
	}

	
	private void setImageViewClickListener(ImageView imageView) {
		if (imageView != null)
			imageView.setTag(temp);

	}

	/**
	 * Only imageView is used; every image is fitted and centred whatever the bitmap or size.
	 */
	private void setImageViewScaletype(ImageView imageView, Bitmap bitmap,
			int ImageViewW,int ImageViewH) {

		imageView.setScaleType(ScaleType.FIT_CENTER);
	}

	/**
	 * Incremented on each tap that opens a store URL.
	 */
	private int temp;
	/**
	 * Clears the static ImageArrayPagerActivity.urls, then fills it with every non-null elem URL
	 * of the tapped row. It then opens the pager at firstIndex, passed as a string; e.g. the tag
	 * "a.jpg,3,1,src" opens row 3's images at page 1. Clearing first keeps URLs from earlier rows
	 * out of the pager.
	 */
	View.OnClickListener imageViewClickListener = new OnClickListener() {

		public void onClick(View v) {
			String tagInfo = (String) v.getTag();
			String[] sz_temp = tagInfo.split(",");

			int groupPostion = Integer.parseInt(sz_temp[1]);
			int unitPosition = Integer.parseInt(sz_temp[2]);
			String strUnitPosition = String.valueOf(unitPosition);

			ImageArrayPagerActivity.urls.clear();

			ArrayList<Elem> al_elem = al.get(groupPostion).elems;
			for (Elem elem : al_elem) {
				if (elem.url != null)
					ImageArrayPagerActivity.urls.add(elem.url);
			}
			Intent intent = new Intent();
			intent.putExtra("pagePosition", strUnitPosition);

			intent.setClass(mycontext, ImageArrayPagerActivity.class);
			mycontext.startActivity(intent);

		}

	};

	/**
	 * Builds the item's images list only once. When the list is empty, each view in imageViews is
	 * paired with the elem at the same index, and its layout size is recorded. Any exception, such
	 * as fewer elems than views, is swallowed and can leave a partial list.
	 */
	private void putToPushItem(int postion) {
		try {
			if (al.get(postion).images.size() > 0) {

			} else {

				al.get(postion).images.clear();
				for (int i = 0; i < imageViews.size(); i++) {
					ImageView imageView = imageViews.get(i);

					MerchantsPushItem.Image image = new MerchantsPushItem.Image();

					image.imageView = imageView;
					image.url = al.get(postion).elems.get(i).url;
					image.width = imageView.getLayoutParams().width;
					image.height = imageView.getLayoutParams().height;
					al.get(postion).images.add(image);
				}
			}
		} catch (Exception e) {
		}
	}


	/**
	 * Opens the URL stream on the calling thread and returns null when parsing or download fails.
	 */
	Html.ImageGetter imgGetter = new Html.ImageGetter() {
		public Drawable getDrawable(String source) {

			Drawable drawable = null;

			try {
				Log.i("RG", "source---?>>>" + source);
				URL url = new URL(source);
				Log.i("RG", "url---?>>>" + url);
				drawable = Drawable.createFromStream(url.openStream(), ""); // 获取网路图片
			} catch (Exception e) {
				e.printStackTrace();
			}
			return drawable;
		}
	};

	/**
	 * Needs clickItem, which clickListener sets before calling this. For a feed with hasRef true,
	 * the log points at the inner theFeed's formdocid; stores_id and goods_id are always null
	 * here.
	 */
	public void saveLoginfo() {
		// 保存操作信息
		LogInformationRequest logInformationRequest = new LogInformationRequest();
		String wfformdocid = null;
		if (clickItem.feed.hasRef != null && clickItem.feed.hasRef)
			wfformdocid = clickItem.feed.theFeed.formdocid;
		else
			wfformdocid = clickItem.feed.formdocid;
		String stores_id = null;
		String goods_id = null;

		initLogInfoRequest(wfformdocid, stores_id, goods_id,
				logInformationRequest);
		// Offline, or in the tag list (no feed fragment to send it), the entry is stored locally;
		// otherwise it is sent through newsListPlaceholderFragment.
		if (!AndroidMethod.isNetworkConnected(mycontext) || newsListPlaceholderFragment == null) {// 无网时放入数据库
			saveDb(logInformationRequest);
		} else {
			newsListPlaceholderFragment.logInformation(logInformationRequest);
		}

	}

	/**
	 * Writes one Loginfo row with device ids, the stored ids and the local time; a SQLException is
	 * only printed, so the entry is lost.
	 */
	private void saveDb(LogInformationRequest logInformationRequest) {
		try {
			stuDao = DatabaseHelperLogInfo.getDatabaseHelper(mycontext)
					.getStudentDao();
			Loginfo mStudent = new Loginfo();
			mStudent.setIMEI(AndroidMethod.getIMEI(mycontext));
			mStudent.setIMSI(AndroidMethod.getIMSI(mycontext));
			mStudent.setStores_id(logInformationRequest.stores_id);
			mStudent.setGoods_id(logInformationRequest.goods_id);
			mStudent.setWfformdocid(logInformationRequest.wfformdocid);
			mStudent.setLocal_log_datetime(CalendarUtil
					.getDateTimeStr(Calendar.getInstance().getTime()));

			if (mStudent != null) {

				stuDao.create(mStudent);

			}
		} catch (SQLException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Fills the passed request in place with the given ids and with device and network details
	 * from AndroidMethod.
	 */
	public void initLogInfoRequest(String wfformdocid, String stores_id,
			String goods_id, LogInformationRequest logInformationRequest) {
		logInformationRequest.wfformdocid = wfformdocid;
		logInformationRequest.goods_id = goods_id;
		logInformationRequest.stores_id = stores_id;

		logInformationRequest.IMEI = AndroidMethod.getIMEI(mycontext);

		logInformationRequest.IMSI = AndroidMethod.getIMSI(mycontext);

		logInformationRequest.network_providers_name = AndroidMethod
				.getProvidersName(mycontext);

		logInformationRequest.phone_number = AndroidMethod
				.getNativePhoneNumber(mycontext);
		logInformationRequest.network_type = AndroidMethod
				.getNetType(mycontext);

	}

	/**
	 * Takes the URL from field 0 of the comma tag; a missing or non-String tag throws into the
	 * catch, which shows the contact placeholder. smallUrl is a field, so it keeps the URL of the
	 * most recently bound row.
	 */
	public void setBitmapToView(ImageView imageView) {
		try {
			 String tagInfo =
			 (String)(imageView.getTag());
			 String[] sz_temp = tagInfo.split(",");
			 smallUrl = sz_temp[0];

			ImageLoaderFactory.getImageLoader(mycontext).displayImage(smallUrl, imageView);
		} catch (Exception e) {
			String msg = e.getMessage();
			imageView.setImageResource(R.drawable.contact_picture_placeholder);
		}
	}

	private int n = 0;

	/**
	 * Clears the whole shared cache whenever n is a multiple of 100, so keys from this method run
	 * 0 to 99. The first call sees n = 0, clears the cache, stores under 0 and leaves n = 1. The
	 * 101st call sees n = 100, clears the cache and starts again at key 0.
	 */
	public void addToBitmapCatch(Bitmap bitmap) {
		BitmapCache bitmapCache = BitmapCache.getInstance();
		if (n % 100 == 0) {
			n = 0;
			bitmapCache.clearCache();
		}
		bitmapCache.addToCacheBitmapQuery(bitmap, n++);
	}

	/**
	 * Every view using this listener must carry an Integer position tag. Title and content open
	 * BusinessActivity with from cleared, while ll_num opens it with from set and showSoft
	 * "false". ll_toMerchants opens the store URL in WebActivity, or, when there is no URL, only
	 * logs and returns. ll_arrow falls through to the break under default, keeping its
	 * MerchantsListMenuActivity intent.
	 */
	View.OnClickListener clickListener = new OnClickListener() {

		public void onClick(View v) {
			int position = (Integer) v.getTag();
			Intent intent = new Intent();
			clickItem = al.get(position);
			switch (v.getId()) {

			case R.id.textView_title:
			case R.id.textView_content:

				BusinessActivity.clickPostion = position;
				intent = new Intent();
				intent.setClass(mycontext, BusinessActivity.class);
				
				intent.putExtra("from", "MerchantsPush");
				// Cleared here, while the ll_num tap sets it to "MerchantsPush", so
				// BusinessActivity can tell which row area opened it.
				BusinessActivity.from = null;
				PlaceholderFragment.curTag = curTag;
				PlaceholderFragment.merchantsPushItem=clickItem;

				break;
			case R.id.ll_toMerchants:
				String url = clickItem.feed.store.stores_url;
				if (null==url||url.trim().length()==0) {
					saveLoginfo();
					return;
				}
				
				temp++;
				intent = new Intent();
				intent.setClass(mycontext, WebActivity.class);
				intent.putExtra("from", "MerchantsPush");
				intent.putExtra("url", url);
				break;
			case R.id.ll_arrow: 
				intent = new Intent();
				intent.setClass(mycontext, MerchantsListMenuActivity.class);
				intent.putExtra("wfformdocid", clickItem.feed.formdocid);
				intent.putExtra("stores_id", clickItem.feed.store.stores_id);
			default:

				break;
				
			case R.id.ll_num:
				BusinessActivity.clickPostion = position;
				intent = new Intent();
				BusinessActivity.from="MerchantsPush";
				intent.setClass(mycontext, BusinessActivity.class);
				
				intent.putExtra("from", "MerchantsPush");
				intent.putExtra("showSoft", "false");
				PlaceholderFragment.curTag = curTag;
				PlaceholderFragment.merchantsPushItem=clickItem;//传值给PlaceholderFragment.merchantsPushItem
				break;
			}
			// Runs after every case that does not return early, so the log is recorded before the
			// next screen starts.
			saveLoginfo();
			mycontext.startActivity(intent);
		}
	};


}
