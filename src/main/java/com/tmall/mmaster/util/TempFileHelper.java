package com.tmall.mmaster.util;

import android.content.Context;

import java.io.File;
import java.io.IOException;

/**
 * Temporary files for photos taken with the system camera.
 */
public class TempFileHelper {

    /**
     * Creates an empty JPEG file in the app's external cache (the internal cache when there is
     * none) and returns its path.
     */
    public static String createTempFile(Context context) throws IOException {
        File dir = context.getExternalCacheDir();
        if (dir == null) {
            dir = context.getCacheDir();
        }
        // createTempFile puts a unique part between prefix and suffix, so calls never reuse a
        // name.
        return File.createTempFile("msf_pic_", ".jpg", dir).getAbsolutePath();
    }
}
