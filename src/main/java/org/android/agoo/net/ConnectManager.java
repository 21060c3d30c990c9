/*
 * Inspects the active network once, at construction, and records its state for the getters. It
 * stores the type (wifi, or a 2g/3g/4g class taken from the mobile subtype name), the uppercased
 * APN, and whether a WAP proxy host and port apply. It also reads the IMSI so that known prefixes
 * can be mapped to a short operator code. Static helpers report connectivity and look up a wifi
 * HTTP proxy without an instance. The checks swallow exceptions, so fields keep their defaults
 * (null, 0, false) when no active network exists or a lookup throws.
 */
package org.android.agoo.net;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;
import android.os.Build;
import android.text.TextUtils;

import org.android.agoo.util.PhoneUtil;
import org.android.agoo.util.StringUtils;
import org.apache.http.HttpHost;

public class ConnectManager {

	static final String MOBILE = "mobile";

	static final String WIFI = "wifi";

	static final String TYPE_2G = "2g";
	static final String TYPE_3G = "3g";
	static final String TYPE_4G = "4g";
	static final String TYPE_WIFI = "wifi";
	static final String TYPE_NONE = "none";
	static final String TYPE_UNKNOWN = "unknown";

	// 2G
	static final String GPRS = "gprs";
	static final String EDGE = "edge";
	static final String CDMA = "cdma";
	static final String GSM = "gsm";

	// 3G
	static final String HSUPA = "hsupa";
	static final String HSDPA = "hsdpa";
	static final String HSPA = "hspa";
	static final String UMTS = "umts";
	static final String ONEXRTT = "1xrtt";
	static final String EVDO0 = "evdo0";
	static final String EVDOA = "evdoa";
	static final String EVDOB = "evdob";
	static final String EHRPD = "ehrpd";

	// 4G
	static final String HSPA_PLUS = "hspa+";
	static final String LTE = "lte";
	static final String UMB = "umb";

	static final String WIMAX = "wimax";

	private static final String TAG = "ConnectManager";

	private String mProxy;
	private int mPort;
	private String mApn;
	private String mNetType;
	private boolean mUseWap = false;
	private String imsi;

	public ConnectManager(Context context) {
		// The only call to checkNetworkType is here, so a later change of network is not reflected
		// in an existing instance.
		checkNetworkType(context);
		imsi = PhoneUtil.getImsi(context);
	}

	/**
	 * 通过apn信息判断接入点，包括wap属性.速度快
	 * 
	 */
	private final void checkApn(Context context, NetworkInfo activeNetworkInfo) {
		try {
			// Without extra info there is no APN to inspect, so WAP is off and mApn is left as it
			// was.
			if (activeNetworkInfo.getExtraInfo() == null) {
				mUseWap = false;
			} else {
				String newApn = activeNetworkInfo.getExtraInfo().toUpperCase()
						.trim();
				if (newApn != null) {
					mApn = newApn;
					// Matching is by substring, so any APN containing one of these three names
					// selects the first proxy. CTWAP is tested only when none of the three
					// appears.
					if ((newApn.indexOf("CMWAP") != -1)
							|| (newApn.indexOf("UNIWAP") != -1)
							|| (newApn.indexOf("3GWAP") != -1)) {
						mUseWap = true;
						mProxy = "10.0.0.172";
						mPort = 80;
					} else if (newApn.indexOf("CTWAP") != -1) {
						mUseWap = true;
						mProxy = "10.0.0.200";
						mPort = 80;
					} else {
						mUseWap = false;
					}
				} else {
					mUseWap = false;
				}
			}
		} catch (Throwable th) {
			th.printStackTrace();
		}
	}

	/**
	 * 判断网络接入方式，如有接入点，则接入
	 * 
	 */
	private final void checkNetworkType(Context context) {
		try {
			ConnectivityManager conn = (ConnectivityManager) context
					.getApplicationContext().getSystemService(
							Context.CONNECTIVITY_SERVICE);
			NetworkInfo activeNetwork = conn.getActiveNetworkInfo();
			if (activeNetwork != null) {
				// The type name is lowercased before it is compared with "wifi". Any other type
				// goes through the APN and subtype checks.
				if (WIFI.equals(activeNetwork.getTypeName().toLowerCase())) {
					mNetType = TYPE_WIFI;
					mUseWap = false;
				} else {
					checkApn(context, activeNetwork);
					// Lowercasing the subtype lets checkMoblieType compare it with the lowercase
					// constants.
					checkMoblieType(activeNetwork.getSubtypeName()
							.toLowerCase());
				}
			}
		} catch (Throwable th) {
		}
	}

	/**
	 * 判断是是否连接网络
	 */
	public final static boolean isNetworkConnected(Context context) {
		try {
			ConnectivityManager cm = (ConnectivityManager) context
					.getApplicationContext().getSystemService(
							Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = cm.getActiveNetworkInfo();
			if (info != null) {
				// A network that is still connecting also counts as connected.
				return info.isConnectedOrConnecting();
			}
		} catch (Throwable th) {
		}
		return false;
	}

	/**
	 * 设置手机网络
	 */
	private final void checkMoblieType(String subTypeName) {
		if (TextUtils.isEmpty(subTypeName)) {
			mNetType = TYPE_NONE;
		} else if (subTypeName.equals(GSM) || subTypeName.equals(GPRS)
				|| subTypeName.equals(EDGE)) {
			mNetType = TYPE_2G;
		} else if ((subTypeName.startsWith(CDMA)) || subTypeName.equals(UMTS)
				|| subTypeName.equals(ONEXRTT) || subTypeName.equals(EHRPD)
				|| subTypeName.equals(EVDO0) || subTypeName.equals(EVDOA)
				|| subTypeName.equals(EVDOB) || subTypeName.equals(HSUPA)
				|| subTypeName.equals(HSDPA) || subTypeName.equals(HSPA)) {
			// Names starting with cdma match by prefix, while the 2G names gsm, gprs and edge need
			// exact matches.
			mNetType = TYPE_3G;
		} else if (subTypeName.equals(LTE) || subTypeName.equals(UMB)
				|| subTypeName.equals(HSPA_PLUS)) {
			// A subtype that matches no list, such as wimax, leaves mNetType unchanged, so it
			// stays null on a fresh instance.
			mNetType = TYPE_4G;
		}
	}

	/**
	 * 是否wap接入
	 */
	public final boolean isWapNetwork() {
		return this.mUseWap;
	}

	public final String getApn() {
		return mApn;
	}

	public final String getNetType() {
		return mNetType;
	}

	public final String getProxy() {
		return mProxy;
	}

	public final int getProxyPort() {
		return mPort;
	}

	public final String getProvidersName() {
		// Returns null when the IMSI is empty or when it starts with none of the four listed
		// prefixes.
		if (!TextUtils.isEmpty(imsi)) {
			// 按IMSI前缀判断运营商
			if (imsi.startsWith("46000") || imsi.startsWith("46002")) {
				return "cm";
			} else if (imsi.startsWith("46001")) {
				return "cu";
			} else if (imsi.startsWith("46003")) {
				return "ct";
			}
		}
		return null;
	}

	@SuppressLint("NewApi")
	public static HttpHost getWifiProxy(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getApplicationContext().getSystemService(
						Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
		String type = "";
		HttpHost proxy = null;
		if (activeNetwork != null) {
			if (WIFI.equals(activeNetwork.getTypeName().toLowerCase())) {
				type = "wifi";
			}
		}
		// type becomes "wifi" only for an active wifi network, so a mobile network or no network
		// returns null.
		if (TextUtils.equals(type, WIFI)) {
			// Below API 11 the proxy comes from the android.net.Proxy defaults; from API 11 on, it
			// comes from the http.proxyHost and http.proxyPort system properties.
			if (Build.VERSION.SDK_INT < 11) {
				String host = Proxy.getDefaultHost();
				int port = Proxy.getDefaultPort();
				if (host != null) {
					proxy = new HttpHost(host, port);
				}
			} else {
				try {
					// A missing or non-numeric port property throws NumberFormatException, which
					// leaves proxy null even when a host is set.
					int port = Integer.parseInt(System
							.getProperty("http.proxyPort"));
					String host = System.getProperty("http.proxyHost");
					if (!StringUtils.isEmpty(host)) {
						proxy = new HttpHost(host, port);
					}
				} catch (NumberFormatException e) {
				}
			}
		}
		return proxy;
	}
}
