/*
 * Wraps the Universal Image Loader singleton. init configures its memory cache, disk cache folder
 * and downloader, and the remaining methods display images, look up or remove cached copies, and
 * build display options with placeholder drawables. init has to run before the display and cache
 * methods, because all of them go through ImageLoader.getInstance(). getCacheDirectory names the
 * disk cache folder, which FileCacheUtil also measures and empties.
 */
package com.elberel.saylan.common.utils;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.memory.impl.UsingFreqLimitedMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.utils.DiskCacheUtils;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;
import com.elberel.saylan.R;

import java.io.File;

/**
 * 类功能描述： 图片缓存工具类
 */
public class ImageLoaderUtil {
    private static String TAG = ImageLoaderUtil.class.getSimpleName();
    private static final String PICTURE_CACHE_DIR = "picture";

    /**
     * Used by the displayImage overloads that take no options: caches in memory and on disk, with
     * no placeholder images.
     */
    private static DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
            .cacheInMemory(true).cacheOnDisk(true).build();


    /**
     * 初始化ImageLoader
     *
     * @param context 上下文
     */
    public static void init(Context context) {
        // A tenth of the maximum heap, given to the frequency-limited memory cache; for example, a
        // 256 MB heap gives about 25.6 MB.
        int memoryCacheSize = (int) (Runtime.getRuntime().maxMemory() / 10);
        // The builder below decodes images for memory at no more than 320 x 480 and keeps one size
        // per URI in memory. It runs five threads just below normal priority and serves the newest
        // requests first (LIFO). It stores files in this folder with an unlimited disk cache, and
        // downloads time out after 5 s to connect and 30 s to read.
        File cacheDir = getCacheDirectory(context);

        // 配置ImageLoader
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context).memoryCacheExtraOptions(320, 480)
                .threadPoolSize(5)
                .threadPriority(Thread.NORM_PRIORITY - 1)
                .denyCacheImageMultipleSizesInMemory()
                .memoryCache(new UsingFreqLimitedMemoryCache(memoryCacheSize))
                .memoryCacheSize(2 * 1024 * 1024)
                .diskCacheSize(30 * 1024 * 1024)
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .diskCache(new UnlimitedDiscCache(cacheDir))
                .defaultDisplayImageOptions(DisplayImageOptions.createSimple()).imageDownloader(new BaseImageDownloader(context, 5 * 1000, 30 * 1000)) // connectTimeout(5s),
                // readTimeout(30s)
// 超时时间
                .build();

        // Initialize ImageLoader with configuration.
        ImageLoader.getInstance().init(config);
    }

    /**
     * Returns the disk-cached file for the URL, or null for a null or empty URL or when nothing is
     * cached.
     */
    public static File findInCache(String imageUrl) {
        return TextUtils.isEmpty(imageUrl) ? null : DiskCacheUtils.findInCache(imageUrl, ImageLoader.getInstance().getDiskCache());
    }

    /**
     * 返回图片缓存目录，目录无法创建时返回null
     *
     * @return Cache {@link File directory}
     */
    public static final File getCacheDirectory(Context context) {
        // The folder path is the app cache path with "picture" appended directly; no separator is
        // added here.
        String cacheDir = SystemUtility.getAppCachePath();
        return createDir(cacheDir + PICTURE_CACHE_DIR);
    }

    /**
     * Returns the folder, creating it with any missing parents. Returns null only when creation
     * fails, which FileCacheUtil's size and delete helpers treat as an empty folder.
     */
    private static final File createDir(String dir) {
        File appCacheDir = new File(dir);
        if (!appCacheDir.exists()) {

            if (!appCacheDir.mkdirs()) {
                Log.i(TAG, "createDir# Unable to create external cache directory");
                return null;
            }

        }
        return appCacheDir;
    }

    /**
     * 加载显示图片
     *
     * @param url
     * @param imageView
     * @param options
     */
    public static void displayImage(String url, ImageView imageView, DisplayImageOptions options) {
        ImageLoader.getInstance().displayImage(url, imageView, options);
    }

    /**
     * Uses defaultOptions together with the listener's callbacks.
     */
    public static void displayImage(String url, ImageView imageView, ImageLoadingListener listener) {
        ImageLoader.getInstance().displayImage(url, imageView, defaultOptions, listener);
    }

    /**
     * 加载显示图片
     *
     * @param url
     * @param imageView
     */
    public static void displayImage(String url, ImageView imageView) {
        ImageLoader.getInstance().displayImage(url, imageView, defaultOptions);
    }

    /**
     * 加载显示图片
     *
     * @param url
     * @param imageView
     * @param option
     * @param listener
     */
    public static void displayImage(String url, ImageView imageView, DisplayImageOptions option, ImageLoadingListener listener) {
        ImageLoader.getInstance().displayImage(url, imageView, option, listener);
    }

    /**
     * 清除图片缓存
     */
    public static void removeAllCache() {
        ImageLoader.getInstance().clearDiskCache();
        ImageLoader.getInstance().clearMemoryCache();
    }

    /**
     * 移除某个URI对应的图片缓存
     *
     * @param url
     */
    public static void removeCache(String url) {
        // A null or empty URL is ignored; otherwise the URL's entry is removed from both the disk
        // and memory caches.
        if (!TextUtils.isEmpty(url)) {
            DiskCacheUtils.removeFromCache(url, ImageLoader.getInstance().getDiskCache());
            MemoryCacheUtils.removeFromCache(url, ImageLoader.getInstance().getMemoryCache());
        }
    }

    /**
     * 功能描述： 加载形象图标
     *
     * @return DisplayImageOptions
     */
    public static DisplayImageOptions getAvatarDisplayOptions() {
        DisplayImageOptions avatarOptions;
        // Builds a new options object on each call, showing the default portrait while loading,
        // for an empty URL and on failure. The two getters below do the same with their own
        // drawable.
        avatarOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.mipmap.icon_default_portrait)
                .showImageForEmptyUri(R.mipmap.icon_default_portrait)
                .showImageOnFail(R.mipmap.icon_default_portrait)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
        return avatarOptions;
    }

    /**
     * 功能描述： 获取图片加载配置
     *
     * @return DisplayImageOptions
     */
    public static DisplayImageOptions getMaterialDisplayOptions() {
        DisplayImageOptions avatarOptions;
        avatarOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.loading_image_bg)
                .showImageForEmptyUri(R.drawable.loading_image_bg)
                .showImageOnFail(R.drawable.loading_image_bg)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
        return avatarOptions;
    }

    /**
     * 功能描述： 获取图片加载配置
     *
     * @return DisplayImageOptions
     */
    public static DisplayImageOptions getRoundCornerOptions() {
        DisplayImageOptions avatarOptions;
        avatarOptions = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.bg_loading_image_round_corner)
                .showImageForEmptyUri(R.drawable.bg_loading_image_round_corner)
                .showImageOnFail(R.drawable.bg_loading_image_round_corner)
                .cacheInMemory(true)
                .cacheOnDisk(true)
                .build();
        return avatarOptions;
    }

}
