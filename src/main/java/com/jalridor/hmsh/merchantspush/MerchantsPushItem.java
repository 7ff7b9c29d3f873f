/*
 * Holds one feed entry with its element list, image list, first-image details and counters. It has
 * only public fields and no logic, so other code fills and reads them directly.
 */
package com.jalridor.hmsh.merchantspush;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.jalridor.hmsh.model.GetNewsFeedListResult;

import java.util.ArrayList;

public class MerchantsPushItem {
    public ArrayList<GetNewsFeedListResult.Elem> elems = new ArrayList<>();
    public ArrayList<Image> images = new ArrayList<>();
    public GetNewsFeedListResult.Feed feed;
    public String firstImage;
    public String firstImageSrc;
    public GetNewsFeedListResult.Elem firstElem; //可能是image也可能是video
    public int firstIndex;
    public int goodNum;
    public int shareNum;
    public int reviewNum;
    /**
     * Boxed Boolean defaulted to false, so it starts non-null, unlike feed and the first-image
     * fields.
     */
    public Boolean isShareContent = false;

    /**
     * Per-image record holding a URL and a small URL, the view, a decoded bitmap and two size
     * pairs. Nothing here links width/height to netWidth/netHeight.
     */
    public static class Image {
        public String smallUrl;
        public String url;
        public ImageView imageView;
        public Bitmap bitmap;
        public int width;
        public int height;
        public int netWidth;
        public int netHeight;
    }
}
