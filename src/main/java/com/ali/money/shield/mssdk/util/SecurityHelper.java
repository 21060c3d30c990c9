/*
 * Wraps the security guard and device security SDKs: getAppKey picks an app key for the current
 * KGB environment mode, getUmid returns a device token cached through KGB, and encrypt and decrypt
 * pass strings through the static data encryption component. The key from getAppKey is the appKey
 * the other three methods take. encrypt and decrypt return an empty string when the guard or its
 * component cannot be obtained, and retry with defaultKey when the first attempt fails.
 */
package com.ali.money.shield.mssdk.util;

import android.content.Context;

import com.alibaba.wireless.security.open.SecurityGuardManager;
import com.alibaba.wireless.security.open.staticdataencrypt.IStaticDataEncryptComponent;
import com.alibaba.wireless.security.open.staticdatastore.IStaticDataStoreComponent;
import com.taobao.dp.DeviceSecuritySDK;

public class SecurityHelper {
	/**
	 * Fallback key that encrypt and decrypt use after the app-key attempt fails; it is public and
	 * non-final, so any caller can replace it.
	 */
	public static String defaultKey = "YOUR_DEFAULT_KEY";

	// Reads the app key from the security guard store, falling back to the built-in key
	public static String getAppKey(Context ctx) {
		String appkey = null;
		// The environment mode is also the index into the store's app key list.
		int envMode = KGB.envMode.getEnvMode();
		try {
			SecurityGuardManager securityGuardManager = SecurityGuardManager
					.getInstance(ctx);
			if (securityGuardManager != null) {
				IStaticDataStoreComponent staticDataStore = securityGuardManager
						.getStaticDataStoreComp();
				if ((staticDataStore != null) ) {
					appkey = staticDataStore.getAppKeyByIndex(
							envMode, "");
				}
			}
			// The store may yield null (no store component, or no key at that index), so a fixed
			// key is substituted and the method never returns null.
			if (appkey == null) {
				appkey = "YOUR_APP_KEY";
			}
		} catch (Exception e) {
			appkey = "YOUR_APP_KEY";
			if (appkey == null) {
				appkey = "YOUR_APP_KEY";
			}
		}
		Logger.log("MS-SDK", "AppKey: " + appkey);

		return appkey;
	}
	public static String getUmid(Context ctx, String appKey) {
		// With no saved time the default 0 makes the age below huge, so the first call always
		// fetches a token.
		long t1 = KGB.getLong2(ctx, "umidtime", 0L);
		long t2 = System.currentTimeMillis();
		String value = KGB.getString2(ctx, "umid", appKey);
		// Refreshes when nothing is cached or the cached token is at least 2419200000 ms old,
		// which is 28 days (28 × 86400000 ms).
		if (value == null || "".equals(value)
				|| t2 - t1 >= 2419200000L) {
			int env = KGB.envMode.getEnvMode();
			int envMode = 0;
			// KGB modes 1 and 2 are passed on swapped, as 2 and 1; every other mode becomes 0.
			switch (env) {
			case 1:
				envMode = 2;
				break;
			case 2:
				envMode = 1;
				break;
			default:
				break;
			}
			DeviceSecuritySDK sdk = DeviceSecuritySDK.getInstance(ctx);
			sdk.initSync(appKey, envMode, null);
			value = sdk.getSecurityToken();
			// Token and fetch time are stored together so the next call can judge the cache age;
			// t2 was read before the fetch.
			KGB.putString2(ctx, "umid", value, appKey);
			KGB.putLong2(ctx, "umidtime", t2);
		}
		return value;
	}

	public static String encrypt(Context ctx, String appKey, String key) {
		String ret = "";
		IStaticDataEncryptComponent encrypt = null;
		try {
			SecurityGuardManager securityGuardManager = SecurityGuardManager
					.getInstance(ctx);
			if (securityGuardManager == null) {
				Logger.log("MS-SDK", "Get security guard instance failed");
			} else {
				encrypt = securityGuardManager
						.getStaticDataEncryptComp();
				if (encrypt != null) {
					ret = encrypt.staticSafeEncrypt(16, appKey, key, "");
				}
			}
		} catch (Exception e) {
			// fall back to the default key
			if (key != null && !key.isEmpty()) {
				try {
					// Reached only after an exception; retries with defaultKey when there is a
					// non-empty value, and a second failure leaves ret empty.
					ret = encrypt.staticSafeEncrypt(16, defaultKey, key, "");
				} catch (Exception e1) {
				}
			}
		}
		return ret;
	}

	public static String decrypt(Context ctx, String appKey, String key) {
		String ret = "";
		IStaticDataEncryptComponent encrypt = null;
		try {
			SecurityGuardManager securityGuardManager = SecurityGuardManager
					.getInstance(ctx);
			if (securityGuardManager == null) {
				Logger.log("MS-SDK", "Get security guard instance failed");
			} else {
				encrypt = securityGuardManager
						.getStaticDataEncryptComp();
				if (encrypt != null) {
					ret = encrypt.staticSafeDecrypt(16, appKey, key, "");
					// A null result with the app key gets a second try with defaultKey; ret can
					// still end up null.
					if (ret == null) {
						ret = encrypt.staticSafeDecrypt(16, defaultKey, key, "");
					}
				}
			}
		} catch (Exception e) {
			// fall back to the default key
			if (key != null && !key.isEmpty()) {
				try {
					// Same defaultKey retry on the exception path; ret stays empty if it also
					// fails.
					ret = encrypt.staticSafeDecrypt(16, defaultKey, key, "");
				} catch (Exception e1) {
				}
			}
		}
		return ret;
	}
}
