// Stand-in for the IM SDK's image scaler: decodes an image scaled into bounds (turned upright),
// saves the scaled copy as JPEG, crops the copy sent in chat, and tells GIF from other images.
package com.alibaba.mobileim.utility;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class ImageScaler {
    /** Longest side of the cropped copy. */
    private static final int CROP_MAX = 800;

    /** Decodes the file at path into width by height, turned by rotation; saved at savePath. */
    public static Bitmap decodeScaledPath(String path, int width, int height, int rotation, String savePath) {
        Bitmap bitmap = scale(BitmapFactory.decodeFile(path), width, height, rotation);
        save(bitmap, new File(savePath));
        return bitmap;
    }

    /** Decodes the file into width by height; saved as name in the IM file directory. */
    public static Bitmap decodeScaledFile(File file, int width, int height, String name, boolean keepRatio) {
        Bitmap bitmap = scale(BitmapFactory.decodeFile(file.getAbsolutePath()), width, height, 0);
        save(bitmap, new File(StoragePaths.fileDir, name));
        return bitmap;
    }

    /** Decodes the picked image into width by height, turned by rotation; saved as name. */
    public static Bitmap decodeScaledUri(Context context, Uri uri, int width, int height, String name, int rotation) {
        Bitmap bitmap = null;
        try {
            InputStream in = context.getContentResolver().openInputStream(uri);
            try {
                bitmap = BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
        } catch (IOException | RuntimeException e) {
            return null;
        }
        bitmap = scale(bitmap, width, height, rotation);
        save(bitmap, new File(StoragePaths.fileDir, name));
        return bitmap;
    }

    /** {x, y, width, height} of the copy sent in chat: the whole image, at most CROP_MAX a side. */
    public static int[] computeCropRect(int width, int height) {
        float scale = Math.min(1f, (float) CROP_MAX / Math.max(width, height));
        return new int[]{0, 0, Math.max(1, Math.round(width * scale)), Math.max(1, Math.round(height * scale))};
    }

    /** The part x, y, width, height scaled to fit; the bitmap itself when nothing changes. */
    public static Bitmap cropBitmap(Bitmap bitmap, int x, int y, int width, int height, boolean recycle) {
        if (x == 0 && y == 0 && width == bitmap.getWidth() && height == bitmap.getHeight()) {
            return bitmap;
        }
        Bitmap out = Bitmap.createScaledBitmap(bitmap, width, height, true);
        if (recycle && out != bitmap) {
            bitmap.recycle();
        }
        return out;
    }

    /** "GIF", "PNG" or "JPG" from the first bytes, "" if none of them. */
    public static String detectImageType(byte[] data) {
        if (data == null || data.length < 4) {
            return "";
        }
        if (data[0] == 'G' && data[1] == 'I' && data[2] == 'F') {
            return "GIF";
        }
        if ((data[0] & 0xff) == 0x89 && data[1] == 'P' && data[2] == 'N' && data[3] == 'G') {
            return "PNG";
        }
        if ((data[0] & 0xff) == 0xff && (data[1] & 0xff) == 0xd8) {
            return "JPG";
        }
        return "";
    }

    private static Bitmap scale(Bitmap bitmap, int width, int height, int rotation) {
        if (bitmap == null) {
            return null;
        }
        float scale = Math.min(1f, Math.min((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight()));
        if (scale >= 1f && rotation == 0) {
            return bitmap;
        }
        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);
        matrix.postRotate(rotation);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    private static void save(Bitmap bitmap, File file) {
        if (bitmap == null) {
            return;
        }
        file.getParentFile().mkdirs();
        try {
            FileOutputStream out = new FileOutputStream(file);
            try {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            } finally {
                out.close();
            }
        } catch (IOException e) {
            // the bitmap is still shown; only its saved copy is missing
        }
    }
}
