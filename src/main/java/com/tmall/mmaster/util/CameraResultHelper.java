package com.tmall.mmaster.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

/**
 * Reads the photo the system camera returned, compressed the way uploads are (BitmapUtils).
 */
public class CameraResultHelper {

    /**
     * The picture written to tempFilePath or, when the camera wrote none, the thumbnail in the
     * result's "data" extra; null when neither is there.
     */
    public static byte[] getCapturedImage(Intent data, Context context, String tempFilePath) throws Exception {
        InputStream in = null;
        File file = tempFilePath == null ? null : new File(tempFilePath);
        // An empty file means the camera wrote no picture, so the thumbnail is used instead.
        if (file != null && file.length() > 0) {
            in = new FileInputStream(file);
        } else if (data != null && data.getExtras() != null && data.getExtras().get("data") instanceof Bitmap) {
            ByteArrayOutputStream bitmapBytes = new ByteArrayOutputStream();
            ((Bitmap) data.getExtras().get("data")).compress(Bitmap.CompressFormat.JPEG, 100, bitmapBytes);
            in = new ByteArrayInputStream(bitmapBytes.toByteArray());
        }
        if (in == null) {
            return null;
        }
        try {
            return BitmapUtils.compressImage(in, 500).toByteArray();
        } finally {
            in.close();
            // Runs even when compression throws, and also removes an empty temp file left when the
            // thumbnail was used.
            if (file != null) {
                file.delete();
            }
        }
    }
}
