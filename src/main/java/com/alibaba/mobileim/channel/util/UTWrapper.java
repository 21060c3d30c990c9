/*
 * Routes page, account and event reports to one of two analytics SDKs, UT or TBS, found once by
 * class lookup at first use. Most calls prefer UT and fall back to TBS; commitEventWithProps
 * prefers TBS. commitEventSafely can gate a report on a reporting switch and on a cached network
 * probe, which it keeps off the main thread. commitEventNow then adds the shared properties and
 * sends the event.
 */
package com.alibaba.mobileim.channel.util;

import android.app.Activity;
import android.os.Looper;
import android.text.TextUtils;

import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.channel.constant.ChannelMode;
import com.alibaba.mobileim.channel.http.HttpStatusChecker;
import com.taobao.statistic.TBS;
import com.ut.mini.UTAnalytics;
import com.ut.mini.UTHitBuilders;
import com.ut.mini.UTPageHitHelper;
import com.ut.mini.internal.UTOriginalCustomHitBuilder;

import java.util.HashMap;
import java.util.Map;

public class UTWrapper {

	/**
	 * Both flags are meaningful only after checkSdkAvailability has set initialized. Every public
	 * method calls it first.
	 */
	private static boolean utAvailable = false;
	private static boolean tbsAvailable = false;

	/**
	 * Runs the two class lookups at most once. It is synchronized so that concurrent first calls
	 * do not race. Catching Throwable covers ClassNotFoundException as well as linkage errors.
	 */
	private static synchronized void checkSdkAvailability() {
		if (!initialized) {
			try {
				Class.forName("com.ut.mini.UTAnalytics");
				utAvailable = true;
			} catch (Throwable e) {
				Logger.v("UTWrapper", "UTAnalytics not found e="
						+ e.getMessage());
				utAvailable = false;
			}
			try {
				Class.forName("com.taobao.statistic.TBS");
				tbsAvailable = true;
			} catch (Throwable e) {
				Logger.v("UTWrapper", "TBS not found e=" + e.getMessage());
				tbsAvailable = false;
			}
			initialized = true;
		}
	}

	public static void pageEnter(Activity activity) {
		checkSdkAvailability();
		// UT is preferred. TBS receives the activity's class name as the page name.
		if (utAvailable) {
			UTPageHitHelper.getInstance().pageAppear(activity);
		} else if (tbsAvailable) {
			TBS.Page.enter(activity.getClass().getName());
		}
	}

	/**
	 * Like pageEnter, UT is preferred here, so with both SDKs present enter and leave go to the
	 * same SDK.
	 */
	public static void pageLeave(Activity activity) {
		checkSdkAvailability();
		if (utAvailable) {
			UTPageHitHelper.getInstance().pageDisAppear(activity);
		} else if (tbsAvailable) {
			TBS.Page.leave(activity.getClass().getName());
		}
	}

	public static void setUserAccount(String tbId, String userId) {
		checkSdkAvailability();
		// Only UT is told, and only in OpenIm mode. Note the argument order: userId comes before
		// tbId.
		if (utAvailable && IMChannel.appId == ChannelMode.OpenIm.appId) {
			UTAnalytics.getInstance().updateUserAccount(userId, tbId);
		}
	}

	public static void commitEventWithProps(int eventId, String eventPage,
			Map<String, String> properties) {
		checkSdkAvailability();
		// The reverse of the other methods: TBS is preferred, and the UT fallback only updates the
		// current page's properties rather than sending an event.
		if (tbsAvailable) {
			TBS.Ext.commitEvent(eventId, Integer.valueOf(eventId), null, properties);
		} else if (utAvailable) {
			UTPageHitHelper.getInstance().updatePageProperties(properties);
		}
	}

	public static void commitCustomEvent(int eventId, String eventLabel,
			long duration, Map<String, String> properties, String eventPage) {
		checkSdkAvailability();
		// properties is iterated without a null check, so it must be non-null whenever UT is
		// present. The event goes to the "openIM" tracker.
		if (utAvailable) {
			UTHitBuilders.UTCustomHitBuilder builder = new UTHitBuilders.UTCustomHitBuilder(
					eventLabel);
			builder.setDurationOnEvent(duration);
			builder.setEventPage(eventPage);
			for (Map.Entry<String, String> entry : properties.entrySet()) {
				builder.setProperty(entry.getKey(), entry.getValue());
			}
			UTAnalytics.getInstance().getTracker("openIM").send(builder.build());
		} else if (tbsAvailable) {
			TBS.Ext.commitEvent(eventPage, eventId, null, properties);
		}
	}

	/**
	 * Set once by checkSdkAvailability, and never cleared.
	 */
	private static boolean initialized = false;

	public static int LEVEL_NONE = 0;

	public static int LEVEL_BASIC = 1;

	public static int LEVEL_FULL = 2;

	private static long lastCheckTime = 0;// 上次检查网络可用性的时间
	/**
	 * lastCheckTime starts at 0, so the first gated call always probes the network.
	 */
	private static volatile long lastCheckResult = 200;// 检查网络可用性的结果
	private static Object lock = new Object();

	/**
	 * 检查Log上报级别和网络可用性后，进行UT上报
	 */
	public static void commitEventSafely(final String page,
			final int eventId, final boolean needCheck,
                                         final String arg1, final String arg2, final String arg3,
			final Map<String, String> properties) {
		checkSdkAvailability();
		// With needCheck false the event is sent immediately, with no reporting-switch or network
		// check.
		if (needCheck) {
			// 先检查log上报级别的情况
			// 当前仅支持普通页面行为事件数据
			if (FileChecksum.isEventReportEnabled()) {// 普通页面行为事件数据允许上报
				// 检查网络的可用性，将检查结果存储在变量lastCheckResult中
				// 检查网络可用可能会耗费较长的时间，这里启动独立的线程进行
				if (Thread.currentThread().getId() == Looper.getMainLooper().getThread().getId()) {
					// On the main thread the same call is handed to TaskExecutor and this call
					// returns. The blocking network probe runs only when the current thread is not
					// the main looper's thread.
					TaskExecutor.getInstance().execute(new Runnable() {

						@Override
						public void run() {
							commitEventSafely(page, eventId, needCheck, arg1, arg2, arg3, properties);
						}
					});
				} else {
					// The lock serialises probes, so at most one runs per 60000 ms. Other gated
					// callers wait on the lock while a probe is in flight.
					synchronized (lock) {
						// 60s检查一次
						if (System.currentTimeMillis() - lastCheckTime > 60000) {
							int statusCode = new HttpStatusChecker(
									"http://www.taobao.com").getStatusCode();// 检查网络的可用性
							// Only an HTTP 200 sends the event that triggered the probe. The
							// status is cached either way.
							if (statusCode == 200) {
								commitEventNow(page, eventId, needCheck, arg1,
										arg2, arg3, properties);
							}
							lastCheckTime = System.currentTimeMillis();
							lastCheckResult = statusCode;
						} else {
							// Uses the cached status: a probe at t=0 that returns 503 drops every
							// gated event until a call after t=60000 ms probes again.
							if (lastCheckResult == 200) {
								commitEventNow(page, eventId, needCheck, arg1,
										arg2, arg3, properties);
							}
						}
					}
				}
			}
		} else {
			commitEventNow(page, eventId, needCheck, arg1, arg2, arg3, properties);
		}
	}

	private static void commitEventNow(String page, int eventId,
			boolean needCheck, String arg1, String arg2, String arg3,
			Map<String, String> properties) {
		// The UT path copies properties into a new map, so the caller's map is left untouched. For
		// appId other than 2 it adds "from"="Wx" and the "openIMVer" version.
		if (utAvailable) {
			Map<String, String> properties2;
			if (properties == null) {
				properties2 = new HashMap<String, String>();
			} else {
				properties2 = new HashMap<>();// 不要修改customProps
				properties2.putAll(properties);
			}
			if(IMChannel.appId!=2){
				properties2.put("from", "Wx");
				properties2.put("openIMVer", IMChannel.getVersion());
			}

			UTOriginalCustomHitBuilder builder = new UTOriginalCustomHitBuilder(
					page, eventId, arg1, arg2, arg3, properties2);
			UTAnalytics.getInstance().getTracker("openIM")
					.send(builder.build());
		} else {
			// The TBS path flattens properties into "key=value" strings and skips empty keys. With
			// no properties it sends only "from=Wx", or null when appId is 2.
			String[] customProps = null;
			if (properties != null && properties.size() > 0) {
				if(IMChannel.appId!=2){
					properties.put("from", "Wx");
					properties.put("openIMVer", IMChannel.getVersion());
				}
				customProps = new String[properties.size()];
				int i = 0;
				for (Map.Entry<String, String> entry : properties.entrySet()) {
					if (!TextUtils.isEmpty(entry.getKey())) {
						customProps[i] = entry.getKey() + "=" + entry.getValue();
						i++;
					}
				}
			} else {
				if(IMChannel.appId!=2){
					customProps=new String[]{"from=Wx"};
				}
			}
			// If neither SDK is present, nothing is sent.
			if (tbsAvailable) {
				TBS.Ext.commitEvent(page, eventId, arg1, arg2, arg3, customProps);
			}
		}
	}
}
