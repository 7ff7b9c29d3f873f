/*
 * Binds a list in which each entry is either a String heading or a row of up to four Element
 * images. The constructor stores the data, derives the column width and the margin layout params
 * through setItemWidth, and configures the shared ImageLoader. getView reuses row views through
 * ViewHolder and ViewHolderItem, fills the four slots from the row's elements, builds a thumbnail
 * URL for each, and hands it to download, which drives that slot's progress bar. Tapping a slot
 * finds the element's URL in urls, and clickImageItem opens ImagePagerActivity at that index.
 */
package com.jalridor.hmsh.collect.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.jalridor.hmsh.R;
import com.jalridor.hmsh.collect.CollectOnlyReadActivity;
import com.jalridor.hmsh.collect.ImagePagerActivity;
import com.jalridor.hmsh.collect.bean.Element;
import com.jalridor.hmsh.collect.util.MyProgressBar;

import java.util.ArrayList;

public class CollectOnlyReadAdapter extends BaseAdapter {
    private Context context;
    /**
     * Row data: each entry is a String drawn as a heading, or an ArrayList<Element> drawn as one
     * row of image slots.
     */
    private ArrayList<Object> lists;
    private ArrayList<Element> elems;
    /**
     * Full-size image URLs, in pager order; a tapped slot's position in this list becomes the
     * pager's starting index.
     */
    private ArrayList<String> urls;
    private int screenWidth;
    private String collec_id;
    private String mode;

    private int dpValue = 1;
    /**
     * Gap in pixels between columns; half of it is used on the inner sides and above and below
     * each image.
     */
    private int pxValue = 4;
    private int half_pxValue;

    private ImageLoaderConfiguration configuration;
    private DisplayImageOptions options;

    private ImageLoader imageLoader;

    public CollectOnlyReadAdapter(Context context, String mode,
                                  ArrayList<Object> lists,
                                  ArrayList<Element> elems,
                                  ArrayList<String> urls , int screenWidth
            ,String collec_id) {
        super();
        this.context = context;
        this.lists = lists;
        this.elems = elems;
        this.urls = urls;
        this.screenWidth = screenWidth;
        this.collec_id = collec_id;
        this.mode = mode;

        // Must run before setItemWidth, because the margins built there read half_pxValue; with
        // pxValue 4 it is 2.
        half_pxValue = pxValue/2;

        setItemWidth(screenWidth,pxValue);

        // The memory cache is capped at 20 * 1024 * 1024 = 20971520 bytes.
        configuration = new ImageLoaderConfiguration.Builder(context)
                .memoryCacheSize(20 * 1024 * 1024)
                .build();
        // Shows R.drawable.image until the bitmap arrives and caches results in memory and on
        // disk. RGB_565 uses 2 bytes per pixel instead of the 4 of ARGB_8888, and IN_SAMPLE_INT
        // subsamples by a whole-number factor while decoding.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.image)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .build();
        // The loader is a process-wide singleton, so every adapter instance shares it.
        imageLoader = ImageLoader.getInstance();
        imageLoader.init(configuration);
    }
    /**
     * Width in pixels of one column, set by setItemWidth.
     */
    private int itemWidth;
    /**
     * Half a column, used as both the width and the height requested for each thumbnail.
     */
    private  int iamgeWidth;

    /**
     * Splits the screen width into horizentalNum columns, leaving pxValue pixels between
     * neighbours, and rebuilds all six layout params from the result. Because horizentalNum is
     * static, changing it affects every instance that calls this afterwards.
     */
    public void setItemWidth(int screenWidth ,int pxValue) {
        // Example: screenWidth 1080, four columns and pxValue 4 give (1080 - 3 * 4) / 4 = 267.
        itemWidth = (screenWidth - (horizentalNum - 1) * pxValue)
                / horizentalNum;
        // Integer division, so a 267-pixel column requests 133-pixel thumbnails.
        iamgeWidth = itemWidth/2;

        // Params for slots one and four when a caption is shown: column width, height wrapping the
        // image plus its caption, and no side margins.
        itemLayoutParams = new LinearLayout.LayoutParams(itemWidth,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        itemLayoutParams.setMargins(0, 0, 0, 0);

        // Slot two pushes away from slot one by the full gap on its left and keeps half a gap on
        // its right.
        itemLayoutParams2 = new LinearLayout.LayoutParams(itemWidth,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        itemLayoutParams2.setMargins(pxValue, 0, half_pxValue, 0);//第一个是左边。第二个是上面，第三个是右边，第四个是下面

        // Slot three mirrors slot two: half a gap on its left, the full gap on its right.
        itemLayoutParams3 = new LinearLayout.LayoutParams(itemWidth,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        itemLayoutParams3.setMargins(half_pxValue, 0, pxValue, 0);

        // Square image params, used for the image box when a caption is shown, or for the whole
        // slot when there is none; the three variants carry the same side margins as the matching
        // item params.
        imageLayoutParams = new LinearLayout.LayoutParams(itemWidth, itemWidth);
        imageLayoutParams.setMargins(0, half_pxValue, 0, half_pxValue);

        imageLayoutParams2 = new LinearLayout.LayoutParams(itemWidth, itemWidth);
        imageLayoutParams2.setMargins(pxValue, half_pxValue, half_pxValue, half_pxValue);

        imageLayoutParams3 = new LinearLayout.LayoutParams(itemWidth, itemWidth);
        imageLayoutParams3.setMargins(half_pxValue, half_pxValue, pxValue, half_pxValue);

    }


    // 设置个数
    public static int horizentalNum = 4;

    @Override
    public int getCount() {
        // A null list counts as empty, so no rows are drawn.
        return lists == null ? 0 : lists.size();
    }

    @Override
    public Object getItem(int position) {
        return lists.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Builds or recycles a row. Every visible slot resets its caption, overlay, click listener and
     * image on each call, so a recycled row carries nothing over from its previous entry.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder vh = null;
        // The child views are looked up only on first inflation and kept in the tag; later calls
        // read them back from the ViewHolder.
        if (convertView == null) {
            vh = new ViewHolder();
            convertView = View.inflate(context, R.layout.collect_read_item, null);
            vh.tv = (TextView) convertView.findViewById(R.id.tv_read_time);

            vh.photo = convertView.findViewById(R.id.photo);
            vh.item_one = new ViewHolderItem();
            vh.item_one.v = convertView.findViewById(R.id.one);
            vh.item_one.iv = (ImageView) vh.item_one.v.findViewById(R.id.photo_item_item_iv);
            vh.item_one.iv_bg =(ImageView) vh.item_one.v.findViewById(R.id.photo_item_item_bg);
            vh.item_one.bar = (MyProgressBar)vh.item_one.v.findViewById(R.id.photo_item_item_pb);
            vh.item_one.re_img = (RelativeLayout) vh.item_one.v.findViewById(R.id.re_img);
            vh.item_one.tv_mark =(TextView)vh.item_one.v.findViewById(R.id.tv_mark);


            vh.item_two = new ViewHolderItem();
            vh.item_two.v = convertView.findViewById(R.id.two);
            vh.item_two.iv = (ImageView)vh.item_two.v.findViewById(R.id.photo_item_item_iv);
            vh.item_two.iv_bg =(ImageView) vh.item_two.v.findViewById(R.id.photo_item_item_bg);
            vh.item_two.bar= (MyProgressBar)vh.item_two.v.findViewById(R.id.photo_item_item_pb);
            vh.item_two.re_img = (RelativeLayout) vh.item_two.v.findViewById(R.id.re_img);
            vh.item_two.tv_mark =(TextView)vh.item_two.v.findViewById(R.id.tv_mark);


            vh.item_three = new ViewHolderItem();
            vh.item_three.v = convertView.findViewById(R.id.three);
            vh.item_three.iv = (ImageView)vh.item_three.v.findViewById(R.id.photo_item_item_iv);
            vh.item_three.iv_bg =(ImageView)vh.item_three.v.findViewById(R.id.photo_item_item_bg);
            vh.item_three.bar=(MyProgressBar)vh.item_three.v.findViewById(R.id.photo_item_item_pb);
            vh.item_three.re_img = (RelativeLayout)vh.item_three.v.findViewById(R.id.re_img);
            vh.item_three.tv_mark =(TextView)vh.item_three.v.findViewById(R.id.tv_mark);


            vh.item_four = new ViewHolderItem();
            vh.item_four.v = convertView.findViewById(R.id.four);
            vh.item_four.iv = (ImageView)vh.item_four.v.findViewById(R.id.photo_item_item_iv);
            vh.item_four.iv_bg =(ImageView)vh.item_four.v.findViewById(R.id.photo_item_item_bg);
            vh.item_four.bar = (MyProgressBar)vh.item_four.v.findViewById(R.id.photo_item_item_pb);
            vh.item_four.re_img = (RelativeLayout)  vh.item_four.v.findViewById(R.id.re_img);
            vh.item_four.tv_mark =(TextView) vh.item_four.v.findViewById(R.id.tv_mark);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }

        Object o = lists.get(position);
        // A String entry hides the photo row and shows only the heading text.
        if (o instanceof String) {
            vh.photo.setVisibility(View.GONE);
            vh.tv.setVisibility(View.VISIBLE);
            vh.tv.setText(o.toString());
        } else {
            vh.photo.setVisibility(View.VISIBLE);
            vh.tv.setVisibility(View.GONE);

            // Any entry that is not a String is cast to a list of elements; only its first four
            // elements are drawn.
            ArrayList<Element> es = (ArrayList<Element>) o;
            Element elem ;
            if (es.size() > 0) {
                vh.item_one.v.setVisibility(View.VISIBLE);
                elem = es.get(0);

                // Slots one and two trim the subject before testing it, so a caption that is only
                // whitespace hides the mark here. Slots three and four do the same.
                if(elem.subject !=null && !"".equals(elem.subject.trim())) {
                    // With a caption, the image box keeps the square size and the outer view wraps
                    // the image plus the caption text.
                    vh.item_one.re_img.setLayoutParams(imageLayoutParams);
                    vh.item_one.v.setLayoutParams(itemLayoutParams);
                    vh.item_one.tv_mark.setVisibility(View.VISIBLE);
                    vh.item_one.tv_mark.setText(elem.subject);
                }else{
                    // Without a caption, the whole slot takes the square image params.
                    vh.item_one.v.setLayoutParams(imageLayoutParams);
                    vh.item_one.tv_mark.setVisibility(View.GONE);
                }

                // The background overlay is shown only on the element whose wfemltableid equals
                // CollectOnlyReadActivity.tableId.
                if(CollectOnlyReadActivity.tableId == elem.wfemltableid){
                    vh.item_one.iv_bg.setVisibility(View.VISIBLE);
                }else{
                    vh.item_one.iv_bg.setVisibility(View.GONE);
                }
                // The listener needs a final copy, because elem is reassigned for slot four.
                final Element element = elem;
                vh.item_one.v.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        int p = 0;
                        // Linear search for this element's URL in urls. For example, with urls [a,
                        // b, c] and an element URL of c, p becomes 2. If there is no match or the
                        // URL is null, p stays 0 and the pager opens at the first image.
                        for(int j =0;j<urls.size();j++){
                            if(element.wfeml_url !=null && element.wfeml_url.equals(urls.get(j))){
                               p = j ;
                                break;
                            }
                        }
                        clickImageItem(p);
                    }
                });
                // Thumbnail URL: everything before "/site/" in wfeml_url, then the store image
                // path with the element's id, a square size of iamgeWidth, and type 3. The URL
                // must contain "/site/", since indexOf returns -1 otherwise and substring(0, -1)
                // throws.
                String temp = elem.wfeml_url;
                temp = temp.substring(0, temp.indexOf("/site/"));
                temp = temp + "/estores/Store/public/img/id/"+elem.wfemltableid+"?width="+iamgeWidth+"&height="+iamgeWidth+"&type="+3;

                download(vh.item_one,temp);
            } else {
                // INVISIBLE rather than GONE, so an empty slot still takes its column's space and
                // the filled slots keep their horizontal positions.
                vh.item_one.v.setVisibility(View.INVISIBLE);
            }




            // Slot two repeats slot one's steps, using itemLayoutParams2 and imageLayoutParams2
            // for its margins.
            if (es.size() > 1) {
                vh.item_two.v.setVisibility(View.VISIBLE);
                final Element elem1 = es.get(1);
                if(elem1.subject !=null && !"".equals(elem1.subject.trim())  ) {
                    vh.item_two.re_img.setLayoutParams(imageLayoutParams);
                    vh.item_two.v.setLayoutParams(itemLayoutParams2);
                    vh.item_two.tv_mark.setVisibility(View.VISIBLE);
                    vh.item_two.tv_mark.setText(elem1.subject);
                }else{
                    vh.item_two.v.setLayoutParams(imageLayoutParams2);
                    vh.item_two.tv_mark.setVisibility(View.GONE);
                }

                if(CollectOnlyReadActivity.tableId == elem1.wfemltableid){
                    vh.item_two.iv_bg.setVisibility(View.VISIBLE);
                }else{
                    vh.item_two.iv_bg.setVisibility(View.GONE);
                }
                vh.item_two.v.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        int p = 0;
                        for(int j =0;j<urls.size();j++){
                            if(elem1.wfeml_url !=null && elem1.wfeml_url.equals(urls.get(j))){
                                p = j ;
                                break;
                            }
                        }

                        clickImageItem(p);
                    }
                });
                String temp = elem1.wfeml_url;
                temp = temp.substring(0, temp.indexOf("/site/"));
                temp = temp + "/estores/Store/public/img/id/"+elem1.wfemltableid+"?width="+iamgeWidth+"&height="+iamgeWidth+"&type="+3;

                download(vh.item_two,temp);
            } else {
                vh.item_two.v.setVisibility(View.INVISIBLE);
            }



            // Slot three uses the type-three params, which place the full gap on the right edge.
            if (es.size() > 2) {
                final Element elem1 = es.get(2);
                vh.item_three.v.setVisibility(View.VISIBLE);
                if(elem1.subject !=null && !"".equals(elem1.subject.trim())  ) {//有备注名称
                    vh.item_three.re_img.setLayoutParams(imageLayoutParams);
                    vh.item_three.v.setLayoutParams(itemLayoutParams3);
                    vh.item_three.tv_mark.setVisibility(View.VISIBLE);
                    vh.item_three.tv_mark.setText(elem1.subject);
                }else{//无备注名称
                    vh.item_three.v.setLayoutParams(imageLayoutParams3);
                    vh.item_three.tv_mark.setVisibility(View.GONE);
                }
                if(CollectOnlyReadActivity.tableId == elem1.wfemltableid){
                    vh.item_three.iv_bg.setVisibility(View.VISIBLE);
                }else{
                    vh.item_three.iv_bg.setVisibility(View.GONE);
                }

                vh.item_three.v.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        int p = 0;
                        for(int j =0;j<urls.size();j++){
                            if(elem1.wfeml_url !=null && elem1.wfeml_url.equals(urls.get(j))){
                                p = j ;
                                break;
                            }
                        }
                        clickImageItem(p);
                    }
                });
                String temp = elem1.wfeml_url;
                temp = temp.substring(0, temp.indexOf("/site/"));
                temp = temp + "/estores/Store/public/img/id/"+elem1.wfemltableid+"?width="+iamgeWidth+"&height="+iamgeWidth+"&type="+3;

                download(vh.item_three,temp);
            } else {
                vh.item_three.v.setVisibility(View.INVISIBLE);
            }

            // Slot four reuses slot one's margin-free params.
            if (es.size() > 3) {
                vh.item_four.v.setVisibility(View.VISIBLE);
                elem = es.get(3);
                if(elem.subject !=null && !"".equals(elem.subject.trim())  ) {
                    vh.item_four.re_img.setLayoutParams(imageLayoutParams);
                    vh.item_four.v.setLayoutParams(itemLayoutParams);
                    vh.item_four.tv_mark.setVisibility(View.VISIBLE);
                    vh.item_four.tv_mark.setText(elem.subject);
                }else{
                    vh.item_four.v.setLayoutParams(imageLayoutParams);
                    vh.item_four.tv_mark.setVisibility(View.GONE);
                }
                if(CollectOnlyReadActivity.tableId == elem.wfemltableid){
                    vh.item_four.iv_bg.setVisibility(View.VISIBLE);
                }else{
                    vh.item_four.iv_bg.setVisibility(View.GONE);
                }

                final Element element = elem;
                vh.item_four.v.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        int p = 0;
                        for(int j =0;j<urls.size();j++){
                            if(element.wfeml_url !=null && element.wfeml_url.equals(urls.get(j))){
                                p = j ;
                                break;
                            }
                        }
                        clickImageItem(p);
                    }
                });
                String temp = elem.wfeml_url;
                temp = temp.substring(0, temp.indexOf("/site/"));
                temp = temp + "/estores/Store/public/img/id/"+elem.wfemltableid+"?width="+iamgeWidth+"&height="+iamgeWidth+"&type="+3;

                download(vh.item_four,temp);
            } else {
                vh.item_four.v.setVisibility(View.INVISIBLE);
            }
        }

        // The same view is returned whether it was a heading or a photo row; the visibility
        // settings above decide which part shows.
        return convertView;
    }

    /**
     * Starts the image pager at index p with the whole urls list, not only the tapped row. It also
     * passes mode, collec_id and elems, the latter serialized in a Bundle.
     */
    public void clickImageItem(int p){
        Intent intent = new Intent();
        intent.setClass(context, ImagePagerActivity.class);
        intent.putStringArrayListExtra("urls", urls);
        intent.putExtra("mode", mode);
        intent.putExtra("collec_id", collec_id);
        intent.putExtra("position", p);
        Bundle bundle = new Bundle();
        // Placed in a Bundle as Serializable; this relies on Element being serializable.
        bundle.putSerializable("elems", elems);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    private LinearLayout.LayoutParams imageLayoutParams3;
    private LinearLayout.LayoutParams imageLayoutParams2;
    private LinearLayout.LayoutParams imageLayoutParams;
    private LinearLayout.LayoutParams itemLayoutParams3;
    private LinearLayout.LayoutParams itemLayoutParams2;
    private LinearLayout.LayoutParams itemLayoutParams;


    /**
     * Holds the views of one recycled row: the heading text, the photo container and the four
     * image slots.
     */
    class ViewHolder {
        public TextView tv;
        public View photo;

        public ViewHolderItem item_one;
        public ViewHolderItem item_two;
        public ViewHolderItem item_three;
        public ViewHolderItem item_four;
    }

    /**
     * Holds the views of one image slot: the container that takes clicks and layout params, the
     * thumbnail, the overlay, the caption, the progress bar and the image box.
     */
    public class ViewHolderItem {
        public View v;
        public ImageView iv;
        public ImageView iv_bg;
        public TextView tv_mark;
        public MyProgressBar bar;
        public RelativeLayout re_img;
    }

    /**
     * Loads url into the slot's thumbnail through the shared loader with the adapter's options.
     * The listeners drive only that slot's progress bar.
     */
    public void download(final ViewHolderItem vh , String url){

        imageLoader.displayImage(url, vh.iv, options, new SimpleImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
                // The bar is reset to 0 out of 100 at the start of each load, so a recycled slot
                // does not show progress from an earlier image.
                vh.bar.setVisibility(View.VISIBLE);
                vh.bar.setMax(100);
                vh.bar.setProgress(0);
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                // On failure the bar is hidden, and the thumbnail keeps whatever the loader shows.
                vh.bar.setVisibility(View.GONE);
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                vh.bar.setVisibility(View.GONE);
            }
        }, new ImageLoadingProgressListener() {
            @Override
            public void onProgressUpdate(String imageUri, View view, int current, int total) {
                // Converts bytes into a percentage: current 512 of total 2048 gives 512 * 100 /
                // 2048 = 25.
                vh.bar.setProgress(current * 100 / total);
            }
        });
    }
}
