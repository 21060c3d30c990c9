// Stand-in for the IM SDK's file naming: cache and file names of a URL are its MD5 in hex.
package com.alibaba.mobileim.channel.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.zip.CRC32;

public class FileChecksum {

    /** MD5 of the text in lower-case hex; null for null. */
    public static String getChecksum(String text) {
        if (text == null) {
            return null;
        }
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException | java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Name of a URL's cached copy in the IM file directory. */
    public static String getCacheName(String url) {
        return getChecksum(url) + "_cache";
    }

    /** Name under which a URL's download is saved in the IM file directory. */
    public static String getFileName(String url) {
        return getChecksum(url);
    }

    public static String nameFromUrl(String url) {
        return getChecksum(url);
    }

    /** A path already in the IM file directory keeps its own file name. */
    public static String nameFromPrefixedUrl(String path) {
        return new File(path).getName();
    }

    /** CRC32 of the file's bytes in decimal, null if it cannot be read. */
    public static String getCrc(File file) {
        CRC32 crc = new CRC32();
        try {
            FileInputStream in = new FileInputStream(file);
            try {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) > 0) {
                    crc.update(buffer, 0, n);
                }
            } finally {
                in.close();
            }
        } catch (IOException e) {
            return null;
        }
        return String.valueOf(crc.getValue());
    }

    /** Usage events are never reported. */
    public static boolean isEventReportEnabled() {
        return false;
    }
}
