/*
 * Runs the SDK's startup on a background thread, using the parameters held by its
 * DeviceRiskChecker owner. It validates the required entries and picks the environment. It then
 * stores the user id and mtop appkey indexes through KGB, builds the shared client info and gets
 * an Mtop source. Finally it marks init done, sleeps, loads the app list and runs a first check. A
 * missing parameter ends the run early with a warning. Any throwable, such as a wrong-typed
 * parameter failing a cast, is caught and logged, leaving initDone false.
 */
package com.ali.money.shield.mssdk.core;

import android.os.Build;
import android.taobao.windvane.jsbridge.WVPluginManager;

import com.ali.money.shield.mssdk.api.IMtopGetter;
import com.ali.money.shield.mssdk.api.SecurityManagerWVBridge;
import com.ali.money.shield.mssdk.cloud.MtopHolder;
import com.ali.money.shield.mssdk.util.AppUtils;
import com.ali.money.shield.mssdk.util.DeviceWhitelist;
import com.ali.money.shield.mssdk.util.KGB;
import com.ali.money.shield.mssdk.util.Logger;
import com.ali.money.shield.mssdk.util.SecurityHelper;
import com.alibaba.wlc.clientinfo.ClientInfoFactory;

import mtopsdk.mtop.domain.EnvModeEnum;

/**
 * 初始化任务
 * */
class InitTask implements Runnable {

	final DeviceRiskChecker owner;

	InitTask(DeviceRiskChecker checker) {
		this.owner = checker;
	}

	@Override
	public void run() {

		try {
			try {
				// If KGB can't be loaded, the run stops before any flag is set.
				Class.forName("com.ali.money.shield.mssdk.util.KGB");
			} catch (java.lang.ClassNotFoundException e) {
				Logger.info("MS-SDK", "load class error! abort...");
				return;
			}
			// Set before the parameter checks, so initialized is true even when a required
			// parameter is missing and initDone stays false.
			DeviceRiskChecker.initialized = true;
			//如果对输出日志有配置，则采用配置参数
			if (owner.initParams != null && owner.initParams.get("debugLog") != null) {
				Logger.debugEnabled = (Boolean) owner.initParams.get("debugLog");
			}
			Logger.info("MS-SDK", "MS-SDK version is: 2.1.0.1");
			//必要参数不能为空
			if (owner.initParams == null || owner.initParams.size() < 3) {
				Logger.warn("MS-SDK", "Please set the MUST parameters!!!");
				return;
			}

			//必须设置userId
			if (owner.initParams.get("userId") == null) {
				Logger.warn("MS-SDK","Please set your login user id!!!");
				return ;
			}

			//必须设置daily_index
			if (owner.initParams.get("dailyIndex") == null) {
				Logger.warn("MS-SDK","Please set your mtop daily index!!!");
				return ;
			}

			//必须设置online_index
			if (owner.initParams.get("onlineIndex") == null) {
				Logger.warn("MS-SDK","Please set your mtop online index!!!");
				return ;
			}

			//设置sdk使用的环境
			if (owner.initParams.get("envMode") == null) {
				KGB.setEnvMode(AppUtils.getEnvMode(owner.context));
			} else {
				int envmode = (Integer) owner.initParams.get("envMode");
				// Only 0, 1 and 2 map to ONLINE, PREPARE and TEST; any other integer leaves the
				// KGB env mode as it was.
				switch (envmode) {
				    case 0:
				        KGB.setEnvMode(EnvModeEnum.ONLINE);
				    	break;
				    case 1:
				    	KGB.setEnvMode(EnvModeEnum.PREPARE);
				    	break;
				    case 2:
				    	KGB.setEnvMode(EnvModeEnum.TEST);
				    	break;
				}
			}
			
			try {
			    WVPluginManager.registerPlugin("SecurityManagerWVBridge", SecurityManagerWVBridge.class);
			} catch (Throwable e) {
				//不用处理
			}

			KGB.setTag((String) owner.initParams.get("ttid"));
			//获取appkey
			String appkey = SecurityHelper.getAppKey(owner.context);
			//设置 user id
			String userId = (String) owner.initParams.get("userId");
			KGB.putString2(owner.context, "userid", userId, appkey);
			//设置mtop的daily与online环境对应的appkey序号
			int daily_index = (Integer) owner.initParams.get("dailyIndex");
			// The indexes are stored before MtopHolder.getMtop runs below, because its first-time
			// setup reads them back from KGB.
			KGB.putInt2(owner.context, "dailyIndex", daily_index);
			int online_index = (Integer) owner.initParams.get("onlineIndex");
			KGB.putInt2(owner.context, "onlineIndex", online_index);
			//获取umid
			SecurityHelper.getUmid(owner.context, appkey);
			owner.registerReceivers(owner.context);
			//mtop请求的客户端信息

			DeviceRiskChecker.clientInfo = ClientInfoFactory.buildClientInfo(owner.context, userId, "", "", KGB.envMode);

			//初始化mtop
			long start = System.currentTimeMillis();
			Logger.info("MS-SDK", "init mtop at:" + start);
			// A caller-supplied IMtopGetter is used instead of the built-in holder, so MtopHolder
			// setup is skipped in that case.
			if (owner.initParams.get("mtopGetter") != null) {
				DeviceRiskChecker.mtopGetter = (IMtopGetter) owner.initParams.get("mtopGetter");
			} else {
				DeviceRiskChecker.mtop = MtopHolder.getMtop(owner.context);
			}

			//预加载一些比较耗时的数据
			AppUtils.warmUp(owner.context);
			Logger.info("MS-SDK", "init finish,take "
					+ (System.currentTimeMillis() - start) + " million seconds");
			//初始化是否在机型白名单中
			for (int i = 0; i < DeviceWhitelist.entries.length; ++i) {
				String[] targetRel = DeviceWhitelist.entries[i];
				// Case-insensitive match on board, model and release; the flag is only ever set to
				// true here, never cleared.
				if (targetRel[0].equalsIgnoreCase(Build.BOARD) &&
						targetRel[1].equalsIgnoreCase(Build.MODEL) &&
						targetRel[2].equalsIgnoreCase(Build.VERSION.RELEASE)) {
					DeviceWhitelist.whitelisted = true;
				}
			}

			// initDone is set before the delay, so checks can run while the app list is still
			// loading.
			DeviceRiskChecker.initDone = true;
			Logger.debug("MS-SDK", "sdk init end");
			//延迟后再加载应用列表
			Thread.sleep(DeviceRiskChecker.timeoutMillis);
			//加载所有的应用信息
            AppUtils.loadAppScanInfos(owner.context);
            //初始化之后执行一次检测
			owner.checkSync(owner.context, 30000L);
		} catch (Throwable t) {
			Logger.info("MS-SDK", "init error! " + t.getCause() + " " + t.getStackTrace());
		}
	}
}
