/*
 * Reads a uid's received or sent byte total from a file: a stored path pattern is decoded, the uid
 * is formatted into it, and the first line is parsed as a long, giving 0 whenever the file is
 * absent or unreadable.
 */
package com.ali.money.shield.mssdk.util.traffic;

import com.ali.money.shield.mssdk.util.IoUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;

/**
 * 通过读取文件中的数值获取流量
 */
class FileTrafficCounter implements TrafficCounter {
	private String decodePath(String s) {
		return decodeFileName(s);
	}

	/**
	 * '/' becomes '%', '.' becomes '/', and every other char c becomes (char)(0xbb - c), a mapping
	 * that is its own inverse. The '%' is what String.format later fills with the uid.
	 */
	private static String decodeFileName(String s) {
		StringBuilder sb = new StringBuilder();
		int len = s.length();
		char c;
		for (int i = 0; i < len; i++) {
			c = s.charAt(i);
			if (c == '/') {
				sb.append('%');
			} else if (c == '.') {
				sb.append('/');
			} else {
				sb.append((char) (0xbb - c));
			}
		}
		return sb.toString();
	}

	private long readLongFromFile(String filepath) {
		long l = 0;
		BufferedReader br = null;
		FileReader fr = null;
		try {
			File file = new File(filepath);
			if (file.exists()) {
				fr = new FileReader(file);
				br = new BufferedReader(fr);
				String line = br.readLine();
				if (line != null) {
					// Only the first line counts; a non-numeric line throws and is logged, leaving
					// 0.
					l = Long.parseLong(line);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			IoUtils.close(fr);
			IoUtils.close(br);
		}
		return l;
	}

	@Override
	public long getReceiveBytes(int uid) {
		String filepath = String.format(
				decodePath(".KILX.FRW\\HGZG./H.GXK\\IXE"), uid);
		return readLongFromFile(filepath);
	}

	@Override
	public long getSendBytes(int uid) {
		String filepath = String.format(
				decodePath(".KILX.FRW\\HGZG./H.GXK\\HMW"), uid);
		return readLongFromFile(filepath);
	}

}
