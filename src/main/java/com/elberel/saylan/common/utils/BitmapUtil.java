package com.elberel.saylan.common.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * 图片处理工具类
 */
public class BitmapUtil {

    /**
     * Decodes the image file scaled down by a power of two so that it is still at least
     * reqWidth x reqHeight; returns null when the file cannot be decoded.
     */
    public static Bitmap decodeBitmapFromFile(String path, int reqWidth, int reqHeight) {
        // First pass reads only the bounds
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // With inJustDecodeBounds this only fills outWidth and outHeight and allocates no pixels.
        BitmapFactory.decodeFile(path, options);

        // An unreadable file leaves the sizes at -1, so the sample is 1 and the second decode
        // returns null.
        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    // e.g. a 1000x800 image for 100x100 gives 4 (250x200)
    private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int height = options.outHeight;
        int width = options.outWidth;
        int inSampleSize = 1;
        if (height > reqHeight || width > reqWidth) {
            int halfHeight = height / 2;
            int halfWidth = width / 2;
            // Working on halves keeps both sides at least the requested size: 1000x800 for 100x100
            // stops at 8, decoding 125x100.
            while ((halfHeight / inSampleSize) >= reqHeight && (halfWidth / inSampleSize) >= reqWidth) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }
}
