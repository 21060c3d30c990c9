/*
 * Image helpers: dp-to-pixel conversion, CDN path building, and JPEG compression. The compression
 * shrinks an image first by power-of-two downsampling, then by lowering quality until the output
 * is small.
 */
package com.tmall.mmaster.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

public class BitmapUtils {
    /**
     * 根据手机的分辨率从 dp 的单位 转成为 px(像素)
     */
    public static int dpToPx(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * Prepends a fixed CDN path prefix; the argument is used as given without any check.
     */
    public static String buildImageUrl(String url) {
        return "http://gw.cdn.example/tps/" + url;
    }

    /**
     * 对图片进行压缩
     */
    public static ByteArrayOutputStream compressImage(InputStream in, int maxNum) throws Exception {
        // The whole stream is read into memory and closed here, because the bytes are decoded
        // twice.
        byte[] bytes = readStream(in);

        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first decode only fills in outWidth and outHeight and allocates no pixels.
        options.inJustDecodeBounds = true;

        BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);
        options.inSampleSize = calculateSampleSize(options, maxNum, maxNum);

        // Decode bitmap with inSampleSize set
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, options);

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        int quality = 80;
        boolean needLoop = true;
        // Quality starts at 80 and drops by 10 per pass. The loop stops once the output is under
        // 36 KB, which by integer division means below 36864 bytes. Otherwise it stops after the
        // pass at quality 10, the lowest reached. baos keeps only the last pass because it is
        // reset only when another pass follows.
        while (needLoop) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
            if (baos.toByteArray().length / 1024 < 36){
                needLoop = false;
            }
            if (quality < 20){
                needLoop = false;
            }
            quality -= 10;
            if (needLoop) {
                baos.reset();
            }
        }
        bitmap.recycle();
        return baos;
    }

    /**
     * Returns the largest power of two that keeps the sampled size above the request on both
     * sides. Example: 4000x3000 with 1000 gives halves 2000x1500. Both exceed 1000, so the size
     * becomes 2; then 1000 > 1000 fails, and the image decodes at 2000x1500.
     */
    private static int calculateSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {

            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

            while ((halfHeight / inSampleSize) > reqHeight && (halfWidth / inSampleSize) > reqWidth) {
                inSampleSize *= 2;
            }
        }

        return inSampleSize;
    }

    /* 读取输入流中的全部字节 */
    private static byte[] readStream(InputStream instream) throws Exception {
        // Copies in 1 KB chunks until end of stream, then closes the caller's stream as well.
        ByteArrayOutputStream outstream = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int len = 0;
        while ((len = instream.read(buffer)) != -1) {
            outstream.write(buffer, 0, len);
        }
        outstream.close();
        instream.close();
        return outstream.toByteArray();
    }
}
