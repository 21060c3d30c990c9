// Stand-in for the IM SDK's bitmap helpers: scaling, rotation, round and grey copies, and the EXIF
// orientation of a picked image.
package com.alibaba.mobileim.utility;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.ExifInterface;
import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;

public class BitmapUtil {

    /** Degrees to turn the image at path (or, with no path, at uri) upright; 0 if unknown. */
    public static int getOrientation(String path, Context context, Uri uri) {
        try {
            ExifInterface exif;
            if (path != null) {
                exif = new ExifInterface(path);
            } else {
                InputStream in = context.getContentResolver().openInputStream(uri);
                try {
                    exif = new ExifInterface(in);
                } finally {
                    in.close();
                }
            }
            switch (exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (IOException | RuntimeException e) {
            return 0;
        }
    }

    public static Bitmap resizeToWidth(Bitmap bitmap, int width) {
        return resizeToWidthRotated(bitmap, width, 0);
    }

    public static Bitmap resizeToWidthRotated(Bitmap bitmap, int width, float degrees) {
        float scale = (float) width / bitmap.getWidth();
        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);
        matrix.postRotate(degrees);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /** Scales to the given width; a factor above 1 divides the result further. */
    public static Bitmap scaleBitmap(Bitmap bitmap, float width, int factor) {
        float scale = width / bitmap.getWidth() / Math.max(1, factor);
        int w = Math.max(1, Math.round(bitmap.getWidth() * scale));
        int h = Math.max(1, Math.round(bitmap.getHeight() * scale));
        return Bitmap.createScaledBitmap(bitmap, w, h, true);
    }

    /** The bitmap as shown: a copy with rounded corners. */
    public static Bitmap createDisplayBitmap(Bitmap bitmap) {
        return toRoundBitmap(bitmap, Math.min(bitmap.getWidth(), bitmap.getHeight()) / 8f);
    }

    public static Bitmap toRoundBitmap(Bitmap bitmap, float radius) {
        Bitmap out = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(out);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        canvas.drawRoundRect(new RectF(rect), radius, radius, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);
        return out;
    }

    public static Bitmap toGrayBitmap(Bitmap bitmap) {
        Bitmap out = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        ColorMatrix matrix = new ColorMatrix();
        matrix.setSaturation(0);
        Paint paint = new Paint();
        paint.setColorFilter(new ColorMatrixColorFilter(matrix));
        new Canvas(out).drawBitmap(bitmap, 0, 0, paint);
        return out;
    }
}
