/*
 * Sums a uid's received and sent bytes from a space-separated statistics table, counting only rows
 * for the wlan0 interface with tag 0x0; each getter reads and scans the whole file again.
 */
package com.ali.money.shield.mssdk.util.traffic;

import android.text.TextUtils;

import com.ali.money.shield.mssdk.util.IoUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;

/**
 * 逐行解析统计文件，累加匹配行的流量
 */
class TableFileTrafficCounter implements TrafficCounter {
	private static String decodePath(String s) {
		return decodeName(s);
	}

	/**
	 * '%' becomes '_', '.' becomes '/', and every other char c becomes (char)(0xbb - c).
	 */
	private static String decodeName(String s) {
		StringBuilder sb = new StringBuilder();
		int len = s.length();
		char c;
		for (int i = 0; i < len; i++) {
			c = s.charAt(i);
			if (c == '%') {
				sb.append('_');
			} else if (c == '.') {
				sb.append('/');
			} else {
				sb.append((char) (0xbb - c));
			}
		}
		return sb.toString();
	}

	private static long[] readUidTraffic(int id) {
		// Index 0 accumulates received bytes and index 1 sent bytes; both stay 0 if the file is
		// missing.
		long[] stats = new long[] { 0, 0 };
		BufferedReader reader = null;
		FileReader fr = null;
		String uid = String.valueOf(id);
		String filename = decodePath(".KILX.MVG.CG%JGZTFRW.HGZGH");
		try {
			File statsFile = new File(filename);
			if (statsFile.exists()) {
				fr = new FileReader(statsFile);
				reader = new BufferedReader(fr);
				String line;
				String[] statsFields;
				while ((line = reader.readLine()) != null) {
					// Lines starting with "idx" are skipped rather than parsed.
					if (line.startsWith("idx")) {
						continue;
					}
					statsFields = line.split(" ");
					// Field 3 must be the uid as decimal text and field 2 the tag "0x0"; fields
					// are split on single spaces, so repeated spaces would shift the indexes.
					if (!TextUtils.equals(statsFields[3], uid) || !"0x0".equals(statsFields[2])) {
						continue;
					}
					// 判断网络接口
					if (!statsFields[1].equals("wlan0")) {
						continue;
					}
					// Field 5 adds to received and field 7 to sent; two matching rows with field 5
					// of 100 and 50 give 150 received. A row too short or non-numeric throws,
					// ending the scan with the sums gathered so far.
					stats[0] += Long.parseLong(statsFields[5]);
					stats[1] += Long.parseLong(statsFields[7]);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			IoUtils.close(fr);
			IoUtils.close(reader);
		}
		return stats;
	}

	@Override
	public long getReceiveBytes(int uid) {
		return readUidTraffic(uid)[0];
	}

	@Override
	public long getSendBytes(int uid) {
		return readUidTraffic(uid)[1];
	}

}
