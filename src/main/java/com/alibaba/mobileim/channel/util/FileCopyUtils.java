/*
 * Copies one file to another in 1024-byte chunks.
 */
package com.alibaba.mobileim.channel.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileCopyUtils {

	public static boolean copyFile(File src, File dst) {
		boolean ret = false;
		FileInputStream in = null;
		FileOutputStream out = null;
		byte[] buffer = new byte[1024];
		int read = 0;
		try {
			// Creates dst if it is absent. If it exists, FileOutputStream truncates it before
			// writing.
			dst.createNewFile();
			in = new FileInputStream(src);
			if (in != null) {
				out = new FileOutputStream(dst);
				while ((read = in.read(buffer)) != -1) {
					out.write(buffer, 0, read);
				}
				out.flush();
				// Set only after every chunk is written and flushed. An IOException leaves false
				// after logging, and the finally block closes both streams either way.
				ret = true;
			}
		} catch (IOException e) {
			Logger.w("WxException", e.getMessage(), e);
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException ioe) {
					Logger.w("WxException", ioe.getMessage(), ioe);
				}
			}
			if (out != null) {
				try {
					out.close();
				} catch (IOException ioe) {
					Logger.w("WxException", ioe.getMessage(), ioe);
				}
			}
		}
		return ret;
	}

}
