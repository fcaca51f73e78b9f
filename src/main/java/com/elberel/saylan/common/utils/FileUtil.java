/*
 * File and image helpers: reading a file into bytes, shrinking a photo in place, resolving a Uri
 * to a filesystem path, copying a file, and writing a bitmap as JPEG. compressImageByPixel first
 * decodes the image subsampled, then hands the bitmap to compressImageByQuality. That method
 * re-encodes it on a background thread and overwrites the same path, so callers get control back
 * before the smaller file is written. The JPEG quality used by that thread is held in the static
 * field options.
 */
package com.elberel.saylan.common.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtil {

    /**
     * Reads the whole file into one array sized from file.length(), looping because read may
     * return fewer bytes than requested. Returns null for a null file, or when the stream ends
     * before that length is reached.
     */
    public static byte[] getByte(File file) throws IOException {
        byte[] buffer = null;
        if (file != null) {
            InputStream in = new FileInputStream(file);

            int len = (int) file.length();
            if (len > Integer.MAX_VALUE) {
                AppLogger.i("this file is too big");
                return buffer;
            }
            buffer = new byte[len];

            int readLen = 0;
            while (readLen < buffer.length) {
                int readed = in.read(buffer, readLen, buffer.length - readLen);
                if (readed < 0)
                    break;
                readLen += readed;
            }
            if (readLen < buffer.length) {
                AppLogger.i("file length is error");
                return null;
            }
            in.close();
        }

        return buffer;
    }

    public static void File2ByteInputStream() {
    }

    /**
     * 按比例采样压缩
     *
     * @param imgPath
     */
    public static void compressImageByPixel(String imgPath) {
        final BitmapFactory.Options newOpts = new BitmapFactory.Options();
        // 只读取图片尺寸
        newOpts.inJustDecodeBounds = true;
        // With inJustDecodeBounds set, this call only fills outWidth and outHeight and returns
        // null, without allocating pixels.
        Bitmap bitmap = BitmapFactory.decodeFile(imgPath, newOpts);
        newOpts.inJustDecodeBounds = false;
        int w = newOpts.outWidth;
        int h = newOpts.outHeight;
        float hh = 1000f;//这里设置高度
        float ww = 1000f;//这里设置宽度
        int be = 1;
        if (w > h && w > ww) {//如果宽度大的话根据宽度固定大小缩放
            be = (int) (newOpts.outWidth / ww);
        } else if (w < h && h > hh) {//如果高度高的话根据高度固定大小缩放
            be = (int) (newOpts.outHeight / hh);
        }
        // Adding one after the integer division keeps be at 2 or more. Example: 3000 x 2000 is
        // wider than 1000, so be = 3 and then 4. 800 x 600, like any square image, skips both
        // branches and still gets 2.
        be++;
        newOpts.inSampleSize = be;//设置采样率

        newOpts.inPreferredConfig = Bitmap.Config.ARGB_8888;

        // inPurgeable and inInputShareable allow the decoded pixels to be reclaimed and decoded
        // again under memory pressure.
        newOpts.inPurgeable = true;

        newOpts.inInputShareable = true;

        bitmap = BitmapFactory.decodeFile(imgPath, newOpts);
        compressImageByQuality(bitmap, imgPath);
    }

    /**
     * 质量压缩
     *
     * @param bitmap  位图实体
     * @param imgPath 压缩后的文件路径
     */
    public static void compressImageByQuality(final Bitmap bitmap, final String imgPath) {
        new Thread(new Runnable() {

            @Override
            public void run() {
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                // Starts at quality 100. While the JPEG is over 200 KB by integer division (at
                // least 205,824 bytes), it retries at 90 and then at 80. The loop stops at 80, so
                // the written file may still exceed 200 KB.
                options = 100;
                bitmap.compress(Bitmap.CompressFormat.JPEG, options, baos);
                while (baos.toByteArray().length / 1024 > 200) { // 循环判断压缩后图片是否大于200kb,大于继续压缩
                    baos.reset();// 重置baos即清空baos
                    options -= 10;// 每次都减少10,还有就是要让options不断被赋新值
                    if (options < 80) {
                        options = 80;
                    }
                    bitmap.compress(Bitmap.CompressFormat.JPEG, options, baos);// 这里压缩options%，把压缩后的数据存放到baos中
                    if (options == 80) {
                        break;
                    }
                }

                // Overwrites imgPath with the last encoding; a write failure is only printed.
                try {
                    FileOutputStream fos = new FileOutputStream(new File(
                            imgPath));
                    fos.write(baos.toByteArray());
                    fos.flush();
                    fos.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * JPEG quality stepped down by compressImageByQuality's loop and reset to 100 at the start of
     * each run.
     */
    private static int options;

    /**
     * 获取uri对应的文件路径
     *
     * @param context 上下文
     * @param uri     图片文件uri
     * @return 文件路径
     */
    public static String getRealFilePath(Context context, final Uri uri) {
        // A Uri with no scheme or with the file scheme yields its path. A content Uri yields the
        // MediaStore DATA column of its first row, or null when the query returns no cursor, no
        // row or no such column. Any other scheme yields null.
        if (null == uri) {
            return null;
        }
        final String scheme = uri.getScheme();
        String data = null;
        if (scheme == null) {
            data = uri.getPath();
        } else if (ContentResolver.SCHEME_FILE.equals(scheme)) {
            data = uri.getPath();
        } else if (ContentResolver.SCHEME_CONTENT.equals(scheme)) {
            Cursor cursor = context.getContentResolver().query(uri,
                    new String[]{MediaStore.Images.ImageColumns.DATA}, null,
                    null, null);
            if (null != cursor) {
                if (cursor.moveToFirst()) {
                    int index = cursor
                            .getColumnIndex(MediaStore.Images.ImageColumns.DATA);
                    if (index > -1) {
                        data = cursor.getString(index);
                    }
                }
                cursor.close();
            }
        }
        return data;
    }

    /**
     * Description:复制文件
     *
     * @param strSrcFile 文件路径
     * @param destFile   目标文件
     */

    public static void copyFile(String strSrcFile, File destFile) {
        // Copies in 1 KB chunks. Every exception, including failures while closing, is rethrown as
        // a RuntimeException with a fixed message, so callers see no checked IOException.
        OutputStream out = null;
        InputStream in = null;
        try {
            out = new FileOutputStream(destFile);
            in = new FileInputStream(strSrcFile);
            byte[] buf = new byte[1024];
            int len = 0;
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
                out.flush();
            }
        } catch (FileNotFoundException e) {
            throw new RuntimeException("文件未找到异常！");
        } catch (IOException e) {
            throw new RuntimeException("IO读写异常！");
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    throw new RuntimeException("写入文件关闭失败！");
                }
            }
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    throw new RuntimeException("读取文件关闭失败！");
                }
            }
        }
    }

    /**
     * 将位图保存到本地
     */
    public static boolean saveBitmap2file(Bitmap bmp, String outFilePath, int quality) {
        // Writes bmp as JPEG at the given quality. Returns false when the file cannot be opened,
        // otherwise the result of compress.
        Bitmap.CompressFormat format = Bitmap.CompressFormat.JPEG;
        OutputStream stream = null;
        try {
            stream = new FileOutputStream(outFilePath);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        if (stream == null) {
            return false;
        }
        boolean saved = bmp.compress(format, quality, stream);
        try {
            stream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return saved;
    }

    /**
     * 将位图保存到本地
     * @param bmp 位图实体
     * @param file 文件实体
     */
    public static boolean saveBitmap2file(Bitmap bmp, File file) {
        // Same as the path variant, but at a fixed quality of 100.
        Bitmap.CompressFormat format = Bitmap.CompressFormat.JPEG;
        int quality = 100;
        OutputStream stream = null;
        try {
            stream = new FileOutputStream(file);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        if (stream == null) {
            return false;
        }
        boolean saved = bmp.compress(format, quality, stream);
        try {
            stream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return saved;
    }
}
