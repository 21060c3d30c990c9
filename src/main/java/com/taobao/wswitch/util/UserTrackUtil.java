/*
 * Records config-center analytics. The log overloads pass events straight to TBS.Ext.commitEvent,
 * while commitSuccess and commitFail each add 1.0 to an AppMonitor counter under the configCenter
 * module and turn any Throwable from that call into a warning log.
 */
package com.taobao.wswitch.util;

import com.alibaba.mtl.appmonitor.AppMonitor;
import com.taobao.statistic.TBS;

/**
 * 埋点相关
 */
public class UserTrackUtil {
	
	private static final String MONITOR_MODULE = "configCenter";
	public static final String TBS_PAGE = "Page_ConfigCenter";
	/**
	 * Event ids for the config-center page; the TBS_ARG1 constants below are operation labels
	 * passed as arg1.
	 */
	public static final int TBS_EVENTID_SUCCESS= 66401;
	public static final int TBS_EVENTID_FAIL= 66402;
	
	public static final String TBS_ARG1_REGISTER = "RegisterToken";
	public static final String TBS_ARG1_NOTIFY_CONFIG_CHANGED = "NotifyConfigChanged";
	public static final String TBS_ARG1_NOTIFY_LOAD_CONFIG = "NotifyLoadConfig";
	public static final String TBS_ARG1_REFER="SyncReferFromCdn";
	public static final String TBS_ARG1_XCMD="SyncXcommandFromCdn";
	public static final String TBS_ARG1_SYNCONFIG = "SyncConfigsFromApi";
	public static final String TBS_ARG1_SAVE_CONFIG_ERROR = "SaveConfigError";
	public static final String TBS_ARG1_PARSE_CONFIG_ERROR = "ParseConfigError";
	public static final String TBS_ARG1_UPDATE_XCMD = "XcmdUpdateConfig";
	public static final String TBS_ARG1_UPDATE_SYNCONFIG = "SynconfigUpdateConfig";
	
	/**
	 * Unlike the counter methods, the log overloads catch nothing, so an exception from TBS
	 * reaches the caller.
	 */
	public static void log(String page, int eventId, String arg1, Object arg2, Object arg3, String arg4){
		TBS.Ext.commitEvent(page, eventId, arg1, arg2, arg3, arg4);
	}
	
	public static void log(String page, int eventId, String arg1, String arg2){
		TBS.Ext.commitEvent(page, eventId, arg1, arg2);
	}

	public static void commitSuccess(String monitorPoint,String arg){
		try {
			// Catching Throwable rather than Exception also covers errors such as a missing
			// monitoring class, so a failed counter commit does not propagate to the caller.
			AppMonitor.Counter.commit(MONITOR_MODULE, monitorPoint, arg, 1.0);
		} catch (Throwable e) {
			LogUtil.Logw("ConfigContainer", "[commitSuccess]AppMonitor.Counter.commit failed");
		}
	}
	
	public static void commitFail(String monitorPoint,String arg,String originlog){
		try {
			AppMonitor.Counter.commit(MONITOR_MODULE, monitorPoint, arg, 1.0);
		} catch (Throwable e) {
			LogUtil.Logw("ConfigContainer", "[commitFail]AppMonitor.Counter.commit failed");
		}
	}

}
