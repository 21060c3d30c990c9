/*
 * Builds and saves a device client ID of the form imsi|imei, two 15-character alphanumeric halves,
 * under clientId in the aliuserSP preferences. initClientId reads IMEI and IMSI from
 * TelephonyManager and checks them with isValid. It either rebuilds the stored ID, keeping each
 * stored half unless the device value no longer matches it as a prefix, or builds a new ID with
 * timestamps standing in for unusable values. Each half passes through normalize, which pads, cuts
 * to 15 characters and turns non-alphanumerics into '0'. A single lazily created instance is
 * shared.
 */
package com.ali.user.mobile.info;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.ali.user.mobile.app.dataprovider.DataProviderFactory;
import com.ali.user.mobile.log.AliUserLog;

import java.text.SimpleDateFormat;

/**
 * 本地生成的设备ID。
 */
public class ClientIDGenerator {
	/**
	 * 硬件ID连接字符串
	 */
	public static final String CLIENT_ID_SEP = "|";
	/**
	 * Escaped form of the separator for use where a regex is expected, since a bare | means
	 * alternation.
	 */
	public static final String REG_CLIENT_ID_SEP = "\\|";
	/**
	 * 硬件ID Key的最大长度
	 */
	public static final int CLIENT_KEY_MAX_LENGTH = 10;

	public static final String NULL = "null";
	public static final String UNKNOWN = "unknown";
	/**
	 * Matches values made only of zeros, such as 000000000000000.
	 */
	public static final String ANY_ZERO_STR = "[0]+";

	private static final String TAG = "ClientIDGenerator";
	/**
	 * After trimming, a device value must be longer than this, so 6 or more characters, to count
	 * as valid.
	 */
	public static final int HARDWARD_INVALID_LEN = 5;
	public static final int IMEI_LEN = 15;
    private static ClientIDGenerator INSTANCE = null;
	@SuppressLint("SimpleDateFormat")
	private SimpleDateFormat format = new SimpleDateFormat("yyMMddHHmmssSSS");

	private ClientIDGenerator() {
	};

	public static ClientIDGenerator getInstance() {
		if (null == INSTANCE) {
			// Locks on the shared NULL string constant; the second null check keeps two threads
			// that both saw null from each creating an instance.
			synchronized (NULL) {
				if (null == INSTANCE) {
					INSTANCE = new ClientIDGenerator();
				}
			}
		}
		return INSTANCE;
	}

    public String init() {
        return initClientId();
    }
	/**
	 * 由IMSI和IMEI生成clientId（"imsi|imei"，各15位），已保存的合法clientId会与当前IMSI/IMEI比对后重新规范化。
	 */
	public String initClientId() {
		SharedPreferences settings = DataProviderFactory
				.getApplicationContext().getSharedPreferences("aliuserSP", 0);
		SharedPreferences.Editor localEditor = settings.edit();
		String imei = null;
		String imsi = null;
		try {
			TelephonyManager tm = (TelephonyManager) DataProviderFactory
					.getApplicationContext().getSystemService(
							Context.TELEPHONY_SERVICE);
			imei = tm.getDeviceId();
			AliUserLog.d(TAG, "origin imei:" + imei);
			imsi = tm.getSubscriberId();
			AliUserLog.d(TAG, "origin imsi:" + imsi);
		} catch (Exception e) {
			AliUserLog.w(TAG, "Get deviceId error,generate", e);
			if (null == imei) {
				imei = getTimeStamp();
			}
			if (null == imsi) {
				imsi = getTimeStamp();
			}
			AliUserLog.w(TAG, "generate imei=" + imei + ",imsi=" + imsi);
		}
		String clientId = settings.getString("clientId", "");
		AliUserLog.d(TAG, "saved clientid:" + clientId);
		if (isValidClientID(clientId)) {
			AliUserLog.d(TAG, "client id is valid:" + clientId);
			// The pattern guarantees 15 characters on each side of the separator, so both
			// substrings stay in range.
			String imsi1 = clientId.substring(0, IMEI_LEN);
			if (isValid(imsi)) {
				String tmp = replaceNonHexChar(imsi);
				// The device IMSI, cleaned and cut to 15, must be a prefix of the stored half;
				// stored 460001234567890 against device 460009999999999 fails, so the raw device
				// value replaces it and is normalized below.
				if (!imsi1.startsWith(tmp.length() > IMEI_LEN ? tmp.substring(0,
						IMEI_LEN) : tmp)) {
					imsi1 = imsi;
				}
			}
			String imei1 = clientId.substring(clientId.length() - IMEI_LEN,
					clientId.length());
			if (isValid(imei)) {
				String tmp = replaceNonHexChar(imei);
				if (!imei1.startsWith(tmp.length() > IMEI_LEN ? tmp.substring(0,
						IMEI_LEN) : tmp)) {
					imei1 = imei;
				}
			}
			AliUserLog.d(TAG, "client id is valid:" + imsi1 + CLIENT_ID_SEP
					+ imei1);
			// A stored half that passes isValid comes back unchanged, because padding and cutting
			// to 15 restores it and it holds no non-alphanumerics.
			clientId = normalizedClientId(imsi1, imei1);
			AliUserLog.d(TAG, "normarlize, imsi:" + imsi + ",imei:" + imei
					+ ",newClientId:" + clientId);
			localEditor.putString("clientId", clientId);
			localEditor.commit();
		} else {
			AliUserLog.d(TAG, "client is is not valid, imei:" + imei
					+ ",imsi:" + imsi);
			if (!isValid(imei)) {
				imei = getTimeStamp();
			}
			if (!isValid(imsi)) {
				imsi = getTimeStamp();
			}
			clientId = normalizedClientId(imsi, imei);
			AliUserLog.d(TAG, "normalize, imei:" + imei + ",imsi:" + imsi
					+ ",newClientId:" + clientId);
			localEditor.putString("clientId", clientId);
			localEditor.commit();
		}

		return clientId;
	}

	private boolean isValid(String imei) {
		boolean flag = false;

		if (imei == null || imei.trim().length() == 0) {
			flag = false;
		} else {
			imei = imei.trim();
			// Values are trimmed first, so " unknown " and "NULL" are rejected along with any
			// all-zero value; anything else needs more than 5 characters, so "12345" fails and
			// "123456" passes.
			if (imei.equalsIgnoreCase(UNKNOWN)) {
				flag = false;
			} else if (imei.equalsIgnoreCase(NULL)) {
				flag = false;
			} else if (imei.matches(ANY_ZERO_STR)) {
				flag = false;
			} else if (imei.length() > HARDWARD_INVALID_LEN) {
				flag = true;
			}
		}

		return flag;

	}

	/**
	 * 判断clientid是否合法
	 */
	private boolean isValidClientID(String clientId){
	    if(TextUtils.isEmpty(clientId)){
	        return false;
	    }
	    
	    // Each half must be exactly 15 ASCII letters or digits; the nested classes form a union of
	    // the three ranges.
	    String pattern = "[[a-z][A-Z][0-9]]{15}\\|[[a-z][A-Z][0-9]]{15}";
	    return clientId.matches(pattern);
	}
	
	/**
	 * imei规范化：不合法时用时间戳代替，末尾补123456789012345后取前15位，再替换非字母数字字符
	 *
	 * @return 返回15位的imei
	 */
	private String normalize(String imei) {
	    if(isValid(imei)) {
	        // Padding first ensures at least 15 characters before the cut: "abc123" becomes
	        // "abc123123456789".
	        imei = imei +"123456789012345";
	    } else {
	        // The timestamp already has 15 digits, so the padding added after it is cut off again.
	        imei = getTimeStamp();
            imei = imei +"123456789012345";
        }
		imei = imei.substring(0, 15);

		return replaceNonHexChar(imei);
	}

	/**
	 * 将非字母数字的字符替换为'0'
	 */
	private String replaceNonHexChar(String imei) {
		if (!TextUtils.isEmpty(imei)) {
			// Works on bytes in the default encoding, so a character that takes several bytes
			// becomes that many '0' characters.
			byte[] content = imei.getBytes();
			for (int i = 0; i < content.length; i++) {
				if (!isDigitOrAlphaBelta(content[i])) {
					content[i] = '0';
				}
			}
			imei = new String(content);
		}
		return imei;
	}

	private boolean isDigitOrAlphaBelta(byte b) {
		return (b >= '0' && b <= '9') || (b >= 'a' && b <= 'z')
				|| (b >= 'A' && b <= 'Z');
	}

	private String normalizedClientId(String imsi, String imei){
	    return normalize(imsi) + CLIENT_ID_SEP + normalize(imei);
	}
	/**
	 * 获取当前时间戳
	 */
	public String getTimeStamp() {
		// Gives 15 digits running from a two-digit year down to milliseconds, matching the length
		// of one ID half.
		return format.format(Long.valueOf(System.currentTimeMillis()));
	}

}
