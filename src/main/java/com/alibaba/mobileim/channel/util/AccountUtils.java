/*
 * Converts and inspects account ids, which are an eight-character prefix such as "cnhhupan" or
 * "cntaobao" followed by a short user name. The is*Id predicates test the prefix. The conversion
 * methods swap or strip it, and getShortUserId strips it so that isSameUser can compare short
 * names within a family of prefixes. getAccountOrIdForApp and getPrefixForAppId choose the prefix
 * by appId. When IMChannel.DEBUG is set, several methods throw on an unexpected prefix, where
 * otherwise they would return the input unchanged or guess.
 */
package com.alibaba.mobileim.channel.util;

import android.text.TextUtils;

import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.channel.constant.ChannelMode;
import com.alibaba.mobileim.channel.exception.WXRuntimeException;

import java.util.regex.Pattern;

public class AccountUtils {

	private static final String TAG = "AccountUtils";
	private static final Pattern mailPattern = Pattern
			.compile("[\\w\\.\\-]+@([\\w\\-]+\\.)+[\\w\\-]+");
	/**
	 * Exactly eleven digits with a leading 1, for example "13800000000"; ten or twelve digits
	 * fail.
	 */
	private static final Pattern telPattern = Pattern
			.compile("^(1)\\d{10}$");

	/**
	 * 将以淘宝账号为前缀的对方账号名称变换为以Hupan为前缀的id，便于查找
	 */
	public static String tbIdToHupanId(String usrId) {
		if (IMChannel.DEBUG) {
			Logger.d(TAG, "getCnhHupanUserId:"
					+ usrId);
		}
		// Null or empty ids come back as given. "cntaobaoalice" becomes "cntaobaoalice" with its
		// prefix swapped to "cnhhupanalice". Other prefixes pass through unchanged, but in DEBUG
		// an unsupported one throws.
		if (!TextUtils.isEmpty(usrId)) {
			if (usrId.startsWith("cntaobao")) {
				return usrId.replaceFirst("cntaobao", "cnhhupan");
			} else {
				if (IMChannel.DEBUG && !isSupportedP2PAccount(usrId)) {
					throw new IllegalArgumentException("devuser tbIdToHupanId upSupportP2PImAccount == "+usrId);
				}

			}

		}
		return usrId;
	}

	/**
	 * 将以Hupan为前缀的对方账号名称变换为以淘宝账号为前缀的id
	 */
	public static String hupanIdToTbId(String usrId) {
		// Mirror of tbIdToHupanId, but it logs on every call, not only in DEBUG: "cnhhupanalice"
		// becomes "cntaobaoalice".
		Logger.d(TAG, "getCntaobaoUserId:"
				+ usrId);
		if (!TextUtils.isEmpty(usrId)) {
			if (usrId.startsWith("cnhhupan")) {
				return usrId.replaceFirst("cnhhupan", "cntaobao");
			} else {
				if (IMChannel.DEBUG && !isSupportedP2PAccount(usrId)) {
					throw new IllegalArgumentException("devuser hupanIdToTbId upSupportP2PImAccount == "+usrId);
				}
			}

		}
		return usrId;
	}

	public static boolean isHupanId(String account) {
		return !TextUtils.isEmpty(account) && account.startsWith("cnhhupan");
	}

	public static boolean isTaobaoId(String account) {
		return !TextUtils.isEmpty(account) && account.startsWith("cntaobao");
	}

	public static boolean isAnonymousCnId(String account) {
		return !TextUtils.isEmpty(account) && account.startsWith("cnanonym");
	}

	public static boolean isAnonymousEnId(String account) {
		return !TextUtils.isEmpty(account) && account.startsWith("enanonym");
	}

	public static boolean isAlichnId(String account) {
		return !TextUtils.isEmpty(account) && account.startsWith("cnalichn");
	}

	public static boolean isAliintId(String account) {
		return !TextUtils.isEmpty(account) && account.startsWith("enaliint");
	}

	public static boolean isPublicId(String account) {
		return !TextUtils.isEmpty(account) && account.startsWith("cnpublic");
	}

	public static boolean isHphoneId(String account) {
		return !TextUtils.isEmpty(account) && account.startsWith("cnhphone");
	}

	public static boolean isSysmsgId(String account) {
		return !TextUtils.isEmpty(account) && account.startsWith("cnsysmsg");
	}

	public static String getShortUserId(String userId) {
		Logger.d(TAG, "getShortUserID:"+userId);
		// Digits-only ids skip all stripping, so "12345678901" is returned unchanged.
		if (!TextUtils.isEmpty(userId) && !TextUtils.isDigitsOnly(userId)) {
			if (userId.startsWith("cnhhupan")) {
				return userId.replaceFirst("cnhhupan", "");
			} else if (userId.startsWith("cntaobao")) {
				return userId.replaceFirst("cntaobao", "");
			} else if (userId.startsWith("cnalichn")) {
				return userId.replaceFirst("cnalichn", "");
			}  else if (userId.startsWith("enaliint")) {
				return userId.replaceFirst("enaliint", "");
			}  else if (userId.startsWith("cnpublic")) {
				return userId.replaceFirst("cnpublic", "");
			}  else if (userId.startsWith("cnanonym")) {
				return userId.replaceFirst("cnanonym", "");
			} else if (userId.startsWith("enanonym")) {
				return userId.replaceFirst("enanonym", "");
			} else if (userId.startsWith("cnhphone")) {
				return userId.replaceFirst("cnhphone", "");
			} else {
				// In DEBUG outside OpenIm mode an unknown prefix throws. Otherwise the first eight
				// characters are dropped as if they were a prefix, so "xxxxxxxxjoe" gives "joe",
				// while ids of eight characters or fewer are returned whole.
				if (IMChannel.DEBUG && IMChannel.getAppId() != ChannelMode.OpenIm.appId) {
					throw new IllegalArgumentException("devuser hupanIdToTbId getShortUserID == " + userId);
				}

				if (userId.length() > 8) {
					return userId.substring(8);
				}
			}
		}
		return userId;
	}

	/**
	 * 获取msgId
	 */
	public static String getSubMsgId(String userId) {
		// userId must be non-null, since startsWith is called on it directly. "cnsubmsg42" gives
		// "42", and in DEBUG any other prefix throws.
		if (userId.startsWith("cnsubmsg")) {
			return userId.replaceFirst("cnsubmsg", "");
		} else {
			if (IMChannel.DEBUG) {
				throw new IllegalArgumentException("getSubMsgId fromId == " + userId);
			}

			if (userId.length() > 8) {
				return userId.substring(8);
			}
		}
		return userId;
	}

	/**
	 * 获取插件id
	 */
	public static String getPluginId(String userId) {
		// Same scheme as getSubMsgId with the "cnsysmsg" prefix: "cnsysmsg7" gives "7", and userId
		// must be non-null.
		if (userId.startsWith("cnsysmsg")) {
			return userId.replaceFirst("cnsysmsg", "");
		} else {
			if (IMChannel.DEBUG) {
				throw new IllegalArgumentException("getPluginID fromId == " + userId);
			}

			if (userId.length() > 8) {
				return userId.substring(8);
			}
		}
		return userId;
	}

	/*
	 * 在账号前面加cnhhupan前缀
	 */
	public static String addHupanPrefix(String usrId) {
		// No check is made for an existing prefix, so "cnhhupanbob" becomes "cnhhupancnhhupanbob".
		return !TextUtils.isEmpty(usrId) ? "cnhhupan" + usrId : usrId;
	}

	/**
	 * Both ids must be longer than eight characters. They belong together if their first eight
	 * characters are equal, or if each is a cnhhupan or cntaobao id, which are treated as
	 * interchangeable.
	 */
	private static boolean isSameAccountFamily(String id1, String id2) {
		return !TextUtils.isEmpty(id1) && id1.length() > 8
				&& !TextUtils.isEmpty(id2) && id2.length() > 8
				&& (id1.substring(0, 8).equals(id2.substring(0, 8))
						|| ((isHupanId(id1) || isTaobaoId(id1)) && (isHupanId(id2) || isTaobaoId(id2))));
	}

	/**
	 * "cnhhupanbob" and "cntaobaobob" are one family and both shorten to "bob", so this is true.
	 * "cnalichnbob" against "cntaobaobob" is false.
	 */
	public static boolean isSameUser(String id1, String id2) {
		return isSameAccountFamily(id1, id2) &&
				getShortUserId(id1).equals(getShortUserId(id2));
	}

	public static boolean isSupportedP2PAccount(String p2pAccount) {
		// In OpenIm mode any non-empty id is accepted. Otherwise the id must carry one of the nine
		// prefixes tested here.
		return !TextUtils.isEmpty(p2pAccount)
				&& (IMChannel.getAppId() == ChannelMode.OpenIm.appId || isHupanId(p2pAccount) || isTaobaoId(p2pAccount)
				|| isAliintId(p2pAccount) || isAlichnId(p2pAccount)
				|| isAnonymousCnId(p2pAccount) || isAnonymousEnId(p2pAccount)
				|| isPublicId(p2pAccount) || isSysmsgId(p2pAccount) || isHphoneId(p2pAccount));
	}

	public static String getAccountOrIdForApp(String email, int appId) {
		// appId 0 returns the input untouched. 1 and 2 convert to cnhhupan form; 3, 8, 36 and 100
		// convert to cntaobao form; 6 and 31 to 33 keep it as is. The OpenIm appId converts to
		// cntaobao form, and any other appId is logged with a stack trace and returned unchanged.
		switch (appId) {
			case 0:
				return email;
			case 1:
			case 2:
				email = tbIdToHupanId(email);
				break;
			case 3:
			case 8:
			case 36:
			case 100:
				email = hupanIdToTbId(email);
				break;
			case 6:
			case 31:
			case 32:
			case 33:
				break;
			default:
				// Returns directly, so the trailing debug log is skipped for OpenIm.
				if (appId == ChannelMode.OpenIm.appId) {
					return hupanIdToTbId(email);
				} else {
					Logger.w(TAG,
							"invalid appId! appId=" + appId,
							new RuntimeException());
				}
				break;
		}
		Logger.d(TAG, "getLAccountOrId:" + email);
		return email;
	}

	public static String stripColonSuffix(String str) {
		if (!TextUtils.isEmpty(str)) {
			// Keeps the text before the first colon: "a:b:c" gives "a". Input without a colon,
			// null or empty is returned as is.
			int colonIndex = str.indexOf(":");
			if (colonIndex != -1) {
				str = str.substring(0, colonIndex);
			}
		}
		return str;
	}

	public static String getColonSuffix(String str) {
		if (!TextUtils.isEmpty(str)) {
			// Keeps everything after the first colon: "a:b:c" gives "b:c". Without a colon the
			// whole string is returned.
			int colonIndex = str.indexOf(":");
			if (colonIndex != -1) {
				str = str.substring(colonIndex + 1, str.length());
			}
		}
		return str;
	}

	public static boolean isMailOrTelAccount(String tempAccount) {
		// tempAccount must be non-null. The mail pattern is tried before the phone pattern.
		if (mailPattern.matcher(tempAccount).matches()) {
			Logger.i("accountdev", tempAccount + " is mail account.");
			return true;
		} else if (telPattern.matcher(tempAccount).matches()) {
			Logger.i("accountdev", tempAccount + " is tel account.");
			return true;
		}
		Logger.i("accountdev", tempAccount + " is not tel or mail account.");
		return false;
	}

	public static String getSysmsgShortId(String longId) {
		// Returns "" rather than null when the prefix is absent, and longId must be non-null.
		return longId.startsWith("cnsysmsg") ? longId.substring(8) : "";
	}

	/**
	 * 获取不同平台的各个App对应的账号前缀
	 * @param appId 平台AppId
	 * @return null表示appId没有对应的前缀，appId传入有误
	 */
    public static String getPrefixForAppId(int appId) {
		// 1 and 2 map to "cnhhupan"; 3, 7 and 8 map to "cntaobao"; 31 maps to "enaliint"; 32 maps
		// to "cnalichn". Any other appId leaves null, which throws WXRuntimeException in DEBUG.
		String prefix = null;

		switch (appId) {

			case 1:
				prefix = "cnhhupan";
				break;
			case 2:
				prefix = "cnhhupan";
				break;
			case 3:
				prefix = "cntaobao";
				break;
			case 7:
				prefix = "cntaobao";
				break;
			case 8:
				prefix = "cntaobao";
				break;
			case 31:
				prefix = "enaliint";
				break;
			case 32:
				prefix = "cnalichn";
				break;
			default:
				break;
		}
		if (prefix == null && IMChannel.DEBUG) {
			Logger.e(
					TAG,
					"Unknown Supported Appid,Add a new one!");
			throw new WXRuntimeException("Unknown Supported Appid");
		}
		return prefix;
	}
}
