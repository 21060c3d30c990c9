/*
 * Compresses a log file into a zip archive under a "tmp" folder beneath the logger's base path,
 * then hands the archive path, or the original path if compression could not happen, to the
 * subclass's upload. Subclasses supply the transport through upload and cancel, and startUpload
 * can be overridden to add setup around the same zip-then-upload sequence.
 */
package com.taobao.tao.log.collect;

import com.taobao.tao.log.TLogInitializer;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * 文件上传模块
 */
public abstract class LogFileUploader {

    /**
     * 开始文件上传
     *
     * @param fileName 上传的文件名
     * @param listener listener
     */
    public void startUpload(final String fileName, final FileUploadListener listener) {
        // zipFile returns null when the logger base path is unset or an I/O error occurs, so the
        // uncompressed file is uploaded instead.
        String filePath = zipFile(fileName);
        if (filePath != null) {
            upload(filePath, listener);
        } else {
            upload(fileName, listener);
        }
    }

    /**
     * 压缩文件
     */
    public String zipFile(String fileName) {
        File srcFile = new File(fileName);
        try {
            // Without a configured base path nothing is written and the method falls through to
            // return null.
            String cacheDir = TLogInitializer.getPath();
            if (cacheDir != null) {
                File cache = new File(cacheDir + File.separator + "tmp");
                if (!cache.exists()) {
                    cache.mkdirs();
                }
                // Example: source "/data/a.txt" with base "/cache" gives "/cache/tmp/a.txt.log", a
                // zip archive holding one entry named "a.txt"; an existing file with that name is
                // overwritten.
                File zippedFile = new File(cache.getAbsolutePath() + File.separator + srcFile.getName() + ".log");
                FileInputStream inputSteam = new FileInputStream(srcFile);
                BufferedInputStream buffInput = new BufferedInputStream(inputSteam);
                byte[] data = new byte[1024];
                int cnt = 0;
                FileOutputStream outputStream = new FileOutputStream(zippedFile);
                BufferedOutputStream buffOutput = new BufferedOutputStream(outputStream);
                ZipOutputStream zipOut = new ZipOutputStream(buffOutput);
                ZipEntry entry = new ZipEntry(srcFile.getName());
                zipOut.putNextEntry(entry);
                // Copies in chunks of up to 1024 bytes until read returns -1 at end of file.
                while ((cnt = buffInput.read(data)) != -1) {
                    zipOut.write(data, 0, cnt);
                    zipOut.flush();
                }
                buffInput.close();
                // Closing the zip stream finishes the entry, writes the archive directory and
                // flushes the buffered file stream, so the file is complete only after this call.
                zipOut.close();
                return zippedFile.getAbsolutePath();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return null;
    }

    /**
     * 上传文件
     *
     * @param fileName 文件名
     * @param listener listener
     */
    public abstract void upload(String fileName, FileUploadListener listener);

    /**
     * 取消上传
     */
    public abstract void cancel();
}
