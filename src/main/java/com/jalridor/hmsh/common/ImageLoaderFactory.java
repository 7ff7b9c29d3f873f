/*
 * Builds and hands out one shared Universal Image Loader instance. getImageLoader stores the
 * Context and a cache folder in static fields, builds the configuration from them on the first
 * call only, and initialises the library's singleton with it; later calls return the same loader.
 * getImageOptions supplies the default display settings, with one placeholder image for loading,
 * empty URI and failure.
 */
package com.jalridor.hmsh.common;

import android.content.Context;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.UsingFreqLimitedMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.jalridor.hmsh.R;

import java.io.File;

public class ImageLoaderFactory {


    private static ImageLoader imageLoader;
    private static ImageLoaderConfiguration config;
    private static File cacheDir;
    private static Context context;

    private static ImageLoaderFactory universalImageLoader;


    public static ImageLoader getImageLoader(Context theContext) {

        // context and cacheDir are overwritten on every call, but only the values present at the
        // first call reach the configuration, because it is built once.
        context = theContext;
        cacheDir = StorageUtils.getOwnCacheDirectory(theContext,
                "hmc/Cache");

        // initConfiguration reads the static context and cacheDir, so they must already be set, as
        // above, when it runs.
        if(config == null) {
            config = initConfiguration();
        }

        if(imageLoader == null) {
            // getInstance returns the library's process-wide singleton, and the null check limits
            // init to one call.
            imageLoader = ImageLoader.getInstance();
            imageLoader.init(config);
        }

        return imageLoader;
    }

    private static ImageLoaderConfiguration initConfiguration() {
        // Memory-cached images are scaled to at most 480x800, and three loader threads run at
        // priority 3 (NORM_PRIORITY 5 minus 2). The 2 MB memory cache evicts the least used
        // images, and downloads use a 5 s connect and 30 s read timeout. LIFO loads the most
        // recently queued image first.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                .memoryCacheExtraOptions(480, 800)// max width, max height，即保存的每个缓存文件的最大长宽
                .threadPoolSize(3)// 线程池内加载的数量
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .denyCacheImageMultipleSizesInMemory()
                .memoryCache(new UsingFreqLimitedMemoryCache(2 * 1024 * 1024)) // You can pass your own memory cache implementation/你可以通过自己的内存缓存实现
                .memoryCacheSize(2 * 1024 * 1024)
                .discCacheSize(50 * 1024 * 1024)
                .discCacheFileNameGenerator(new Md5FileNameGenerator())
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .discCacheFileCount(100) //缓存的文件数量
                .discCache(new UnlimitedDiscCache(cacheDir))//自定义缓存路径
                .defaultDisplayImageOptions(getImageOptions())
                .imageDownloader(new BaseImageDownloader(context, 5 * 1000, 30 * 1000)) // connectTimeout (5 s), readTimeout (30 s)超时时间
                .writeDebugLogs() // Remove for releaseapp
                .build();//开始构建
        return config;
    }

    public static DisplayImageOptions getImageOptions() {
        DisplayImageOptions options;
        // IN_SAMPLE_INT decodes at a reduced size using a whole-number sample factor, and
        // considerExifParams applies EXIF rotation. resetViewBeforeLoading clears a reused view so
        // it does not show its previous image while loading.
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.contact_picture_placeholder) //设置图片在下载期间显示的图片
                .showImageForEmptyUri(R.drawable.contact_picture_placeholder)//设置图片Uri为空或是错误的时候显示的图片
                .showImageOnFail(R.drawable.contact_picture_placeholder)  //设置图片加载/解码过程中错误时候显示的图片
                .cacheInMemory(true)//设置下载的图片是否缓存在内存中
                .cacheOnDisc(true)//设置下载的图片是否缓存在SD卡中
                .considerExifParams(true)
                .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                .resetViewBeforeLoading(true)
                .displayer(new FadeInBitmapDisplayer(100))//是否图片加载好后渐入的动画时间
                .build();//构建完成
        return options;
    }

}
