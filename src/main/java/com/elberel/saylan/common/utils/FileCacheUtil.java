/*
 * Locates the app's cache folders, totals their size and empties them. Each get*CacheFile method
 * resolves a named folder under the cache directory, creates it if it is missing, and returns a
 * child path named by fileid. countSize and clearCache call several of these getters with the
 * child name "cache" only to take its parent folder. They then walk or empty that folder, the
 * databases folder and the ImageLoaderUtil picture cache, so both methods cover the same six
 * locations.
 */
package com.elberel.saylan.common.utils;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.math.BigDecimal;

public class FileCacheUtil {

    /**
     * Returns the total size of the six locations as text: in M once it reaches 1,048,576 bytes,
     * otherwise in k, rounded to two decimals. Calling it also creates the face, image, talk and
     * chat folders if they are missing.
     */
    public static String countSize(Context context){
        long fileSize = 0;

        // getFaceCacheFile falls back to the internal cache directory, so this parent is never
        // null.
        File file = getFaceCacheFile(context,"cache").getParentFile();
        fileSize += computeCacheSize(file);

        // getImageCacheFile, getTalkCacheFile and getChatCacheFile return null when external
        // storage is not readable, so these folders then count as 0.
        file = parentOf(getImageCacheFile(context,"cache"));
        fileSize += computeCacheSize(file);

        file = parentOf(getTalkCacheFile(context,"cache"));
        fileSize += computeCacheSize(file);

        file = parentOf(getChatCacheFile(context,"cache"));
        fileSize += computeCacheSize(file);

        file = new File("/data/data/"+context.getPackageName()+"/databases");
        fileSize += computeCacheSize(file);

        file = ImageLoaderUtil.getCacheDirectory(context);
        fileSize += computeCacheSize(file);

        //转成字符串返回
        float size;
        String unit;
        // Example: 3,000 bytes is under 1,048,576, so 3000/1024 = 2.9296875, which rounds half up
        // to 2.93 and gives "2.93k". 1,572,864 bytes gives 1.5 and "1.5M".
        if (fileSize>=1024*1024){
            size = (float)fileSize/(1024*1024);
            unit = "M";
        }else {
            size = (float)fileSize/1024;
            unit = "k";
        }
        BigDecimal bg = new BigDecimal(size);
        size = bg.setScale(2,BigDecimal.ROUND_HALF_UP).floatValue();
        return size+unit;
    }

    /**
     * Adds up file lengths under a folder and recurses into subfolders. Only file sizes count, not
     * the directory entries themselves.
     */
    private static long computeCacheSize(File file) {
        long fileSize = 0;
        // 目录不存在或无法读取时按0计算
        File[] children = file == null ? null : file.listFiles();
        if (children == null) {
            return fileSize;
        }
        for (File child:children) {
            if (child.isFile()){
                fileSize+=child.length();
            }else {
                fileSize+=computeCacheSize(child);
            }
        }
        return fileSize;
    }

    private static File parentOf(File file) {
        return file == null ? null : file.getParentFile();
    }

    /**
     * Returns <external cache>/image/<fileid> after creating the image folder. It returns null
     * when external storage is neither mounted nor mounted read-only. The info, data, tres, talk,
     * chat and poster getters below follow the same pattern with their own folder names.
     */
    public static File getImageCacheFile(Context context, String fileid) {

        File cacheFile = null;
        if(isExternalStorageReadable()) {
            cacheFile = new File(context.getExternalCacheDir(), "image");
            if(!cacheFile.exists()) {
                cacheFile.mkdirs();
            }

            cacheFile = new File(cacheFile, fileid);
        }

        return cacheFile;
    }

    /**
     * Unlike the image getter, this one uses the internal cache directory when external storage is
     * unreadable, so it never returns null. getSchoolCacheFile does the same for the school
     * folder.
     */
    public static File getFaceCacheFile(Context context, String fileid) {

        File cacheFile;
        if(isExternalStorageReadable()) {
            cacheFile = new File(context.getExternalCacheDir(), "face");

        } else {
            cacheFile = new File(context.getCacheDir(), "face");
        }

        if(!cacheFile.exists()) {
            cacheFile.mkdirs();
        }

        cacheFile = new File(cacheFile, fileid);

        return cacheFile;
    }

    /**
     * Points at captcha in the internal cache directory and, unlike the other getters, creates
     * nothing.
     */
    public static File getCacheFile(Context context) {

        File cacheFile = new File(context.getCacheDir(), "captcha");

        return cacheFile;
    }

    public static File getInfoCacheFile(Context context, String fileid){

        File cacheFile = null;
        if(isExternalStorageReadable()) {
            cacheFile = new File(context.getExternalCacheDir(), "info");
            if(!cacheFile.exists()) {
                cacheFile.mkdirs();
            }

            cacheFile = new File(cacheFile, fileid);
        }

        return cacheFile;
    }

    public static File getDataCacheFile(Context context, String fileid){

        File cacheFile = null;
        if(isExternalStorageReadable()) {
            cacheFile = new File(context.getExternalCacheDir(), "data");
            if(!cacheFile.exists()) {
                cacheFile.mkdirs();
            }

            cacheFile = new File(cacheFile, fileid);
        }

        return cacheFile;
    }

    public static File getTresCacheFile(Context context, String fileid){

        File cacheFile = null;
        if(isExternalStorageReadable()) {
            cacheFile = new File(context.getExternalCacheDir(), "tres");
            if(!cacheFile.exists()) {
                cacheFile.mkdirs();
            }

            cacheFile = new File(cacheFile, fileid);
        }

        return cacheFile;
    }

    public static File getTalkCacheFile(Context context, String fileid){

        File cacheFile = null;
        if(isExternalStorageReadable()) {
            cacheFile = new File(context.getExternalCacheDir(), "talk");
            if(!cacheFile.exists()) {
                cacheFile.mkdirs();
            }

            cacheFile = new File(cacheFile, fileid);
        }

        return cacheFile;
    }

    public static File getChatCacheFile(Context context, String fileid){

        File cacheFile = null;
        if(isExternalStorageReadable()) {
            cacheFile = new File(context.getExternalCacheDir(), "chat");
            if(!cacheFile.exists()) {
                cacheFile.mkdirs();
            }

            cacheFile = new File(cacheFile, fileid);
        }

        return cacheFile;
    }

    public static File getSchoolCacheFile(Context context, String fileid) {

        File cacheFile;
        if(isExternalStorageReadable()) {
            cacheFile = new File(context.getExternalCacheDir(), "school");

        } else {
            cacheFile = new File(context.getCacheDir(), "school");
        }

        if(!cacheFile.exists()) {
            cacheFile.mkdirs();
        }

        cacheFile = new File(cacheFile, fileid);

        return cacheFile;
    }

    /**
     * Readable means mounted, whether writable or read-only. Any other storage state returns
     * false.
     */
    public static boolean isExternalStorageReadable(){

        String state = Environment.getExternalStorageState();
        if(Environment.MEDIA_MOUNTED.equals(state) ||
                Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)){

            return true;
        }

        return false;
    }

    /**
     * 获取海报缓存位置
     *
     * @param context 上下文
     * @param fileid file id
     * @return 文件实体
     */
    public static File getPosterCacheFile(Context context, String fileid){

        File cacheFile = null;
        if(isExternalStorageReadable()) {
            cacheFile = new File(context.getExternalCacheDir(), "poster");
            if(!cacheFile.exists()) {
                cacheFile.mkdirs();
            }

            cacheFile = new File(cacheFile, fileid);
        }

        return cacheFile;
    }

    /**
     * 清除缓存
     * @param context 上下文
     */
    public static void clearCache(Context context) {
        // Empties the same six locations that countSize measures, then drops ImageLoader's caches.
        File file = getFaceCacheFile(context,"cache").getParentFile();
        deleteFilesByDirectory(file);

        file = parentOf(getImageCacheFile(context,"cache"));
        deleteFilesByDirectory(file);

        file = parentOf(getTalkCacheFile(context,"cache"));
        deleteFilesByDirectory(file);

        file = parentOf(getChatCacheFile(context,"cache"));
        deleteFilesByDirectory(file);

        file = new File("/data/data/"+context.getPackageName()+"/databases");
        deleteFilesByDirectory(file);

        file = ImageLoaderUtil.getCacheDirectory(context);
        deleteFilesByDirectory(file);

        ImageLoaderUtil.removeAllCache();
    }

    /**
     * Deletes only the direct children of a folder. File.delete removes files and empty
     * subfolders, so a subfolder that still has content stays. A null, missing or non-folder
     * argument does nothing.
     */
    private static void deleteFilesByDirectory(File directory) {
        if (directory != null && directory.exists() && directory.isDirectory()) {
            for (File item : directory.listFiles()) {
                item.delete();
            }
        }
    }
}
