/*
 * File helpers: an MD5 hex digest of a file's content, and lookup of external storage directories
 * or files by a numeric type code.
 */
package com.tmall.mmaster.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.security.MessageDigest;

public class FileUtils {

    /**
     * Returns the 32-character lowercase hex MD5 of the file at the path, reading 100 KB at a
     * time. It returns null for a null path or any failure, such as a missing file, read error or
     * interrupted sleep.
     */
    public static String getFileMd5(String file) {
        if (file != null) {
            MessageDigest digest;
            FileInputStream in = null;
            FileChannel ch = null;
            try {
                digest = MessageDigest.getInstance("MD5");
                in = new FileInputStream(file);
                ch = in.getChannel();
                ByteBuffer byteBuffer = ByteBuffer.allocate(1024 * 100);
                int size;
                while ((size = ch.read(byteBuffer)) != -1) {
                    digest.update(byteBuffer.array(), 0, size);
                    // Resetting the position lets the next read refill the buffer from the start.
                    // The limit stays at capacity because the buffer is never flipped.
                    byteBuffer.position(0);
                    // Pauses 1 ms per chunk, so a 1 MiB file, read in 11 chunks, takes about 11 ms
                    // longer.
                    Thread.sleep(1);
                }
                String md5 = toHexString(digest.digest());
                LogUtils.log("md5", md5);
                return md5;
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (ch != null) {
                    try {
                        ch.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return null;
    }

    private static final char[] HEX_DIGITS = {'0', '1', '2', '3', '4', '5', '6',
            '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};

    /**
     * Reads exactly 16 bytes, the MD5 digest length. Masking with 0x0f after >>> keeps negative
     * bytes correct: (byte)0xA3 becomes "a3".
     */
    private static final String toHexString(byte[] b) {
        StringBuilder sb = new StringBuilder(32);
        for (int i = 0; i < 16; i++) {
            sb.append(HEX_DIGITS[(b[i] >>> 4) & 0x0f]);
            sb.append(HEX_DIGITS[b[i] & 0x0f]);
        }
        return sb.toString();
    }

    /**
     * Returns null for a null context or a type outside 1 to 5. The app-specific directories can
     * also be null when external storage is unavailable, and only type 3 falls back to another
     * directory.
     */
    public static File getStorageDir(Context context, int type) {
        File file = null;
        if (context != null) {
            // 1 公共文件, 2 相册, 3 应用文件(无则相册), 4 缓存, 5 视频
            switch (type) {
                case 1:
                    file = context.getExternalFilesDir("common");
                    break;
                case 2:
                    file = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
                    break;
                case 5:
                    file = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MOVIES);
                    break;
                case 4:
                    file = context.getExternalCacheDir();
                    break;
                case 3:
                    file = context.getExternalFilesDir(null);
                    if (file == null) {
                        file = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
                    }
                    break;
            }
        }

        return file;
    }

    /**
     * Returns null when no directory is found; otherwise only a File path is built, and nothing is
     * created on disk.
     */
    public static File getStorageFile(Context context, int type, String filename) {
        File dir = getStorageDir(context, type);
        File file = null;
        if (dir != null) {
            file = new File(dir, filename);
        }
        return file;
    }
}
