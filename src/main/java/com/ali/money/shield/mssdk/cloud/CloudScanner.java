/*
 * Sends device and app data to remote mtop APIs and turns the replies into SDK objects. Every
 * network method first takes the Mtop instance from DeviceRiskChecker and gives up with a warning
 * if it is null. Otherwise it lazily fills the static DeviceRiskChecker.clientInfo, shared with
 * InitTask, and serializes it as the request's client field. Requests are POSTed with syncRequest,
 * so the calling thread blocks until the reply arrives. A scan builds a KgbRequest with
 * buildScanRequest and passes it to cloudScan, which returns the list parsed by ResponseParser, or
 * null on any failure.
 */
package com.ali.money.shield.mssdk.cloud;

import android.content.Context;

import com.ali.money.shield.mssdk.db.AppCatalog;
import com.ali.money.shield.mssdk.bean.AppInfo;
import com.ali.money.shield.mssdk.bean.AppVirusScanInfo;
import com.ali.money.shield.mssdk.core.DeviceRiskChecker;
import com.ali.money.shield.mssdk.pojo.MtopRequest;
import com.ali.money.shield.mssdk.util.KGB;
import com.ali.money.shield.mssdk.util.Logger;
import com.ali.money.shield.mssdk.util.SecurityHelper;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.wlc.clientinfo.ClientInfoFactory;
import com.alibaba.wlc.service.app.bean.d;
import com.alibaba.wlc.service.kgb.bean.AppParameter;
import com.alibaba.wlc.service.kgb.bean.KgbRequest;

import java.util.ArrayList;
import java.util.List;

import mtopsdk.mtop.domain.MethodEnum;
import mtopsdk.mtop.domain.MtopResponse;
import mtopsdk.mtop.intf.Mtop;

/**
 * 云扫描
 */
public class CloudScanner {
	private Context context;
	
	public CloudScanner(Context context) {
		this.context = context;
	}
	
	/**
	 * 创建安全检测请求
	 */
	public KgbRequest buildScanRequest(d type, List<AppInfo> apps) {
		// Created outside the try so a request is returned even if copying fails; if apps is null
		// the loop throws, the error is only logged, and request.apps is left unassigned.
		KgbRequest request = new KgbRequest();
		try {
			List<AppParameter> appList = new ArrayList<AppParameter>();
			for (AppInfo app : apps) {
				AppParameter ap = new AppParameter();
				ap.type = type;
				ap.data = app.apkmd5;
				ap.size = app.size;
				ap.id = app.pkgname;//id与pkgName一致
				ap.pkgName = app.pkgname;
				ap.installTime = app.installtime;
				ap.version = app.vername;
				ap.certMd5 = app.certmd5;
				ap.appName = app.appname;
				//存储额外信息的参数
				ap.extraData = app.extra;
				appList.add(ap);
			}
			request.apps = appList;
		} catch (Exception e) {
			Logger.warn("MS-SDK", e.getLocalizedMessage());
		}
		return request;
	}
	
	/**
	 * 拉取短信配置
	 */
	public com.alibaba.wlc.service.kgb.bean.a fetchSmsConfig() {
		// Stays null unless Mtop is available, the API reports success and the parser returns a
		// config, so callers must handle null.
		com.alibaba.wlc.service.kgb.bean.a ret = null;
		Mtop tmpMtop = DeviceRiskChecker.getInstance(context).getMtop();
		if (tmpMtop == null) {
			Logger.warn("MS-SDK", "mtop init falied!!! reinit!!!");
		} else {
			// Built only once and kept in a static field, so later calls here and elsewhere reuse
			// the same client info; the user id is read back using the app key from
			// SecurityHelper.
			if (DeviceRiskChecker.clientInfo == null) {
				String tmpuserId = KGB.getString2(context, "userid",
						SecurityHelper.getAppKey(context));
				DeviceRiskChecker.clientInfo = ClientInfoFactory.buildClientInfo(context, 
						tmpuserId, "", null, KGB.envMode);
			}
			//远程请求
			MtopRequest mtopRequest = new MtopRequest("mtop.wlc.kgb.cfg");
			mtopRequest.client = JSONObject.toJSONString(DeviceRiskChecker.clientInfo);
			MtopResponse response = tmpMtop.build(mtopRequest, KGB.getTag())
					.reqMethod(MethodEnum.POST).syncRequest();
			//返回结果
			if (!response.isApiSuccess()) {
				Logger.warn("MS-SDK", "request sms config failed,api failed");
			} else {
				Logger.info("MS-SDK", "parse sms config data");
				ret = ResponseParser.parseSmsConfig(response.getDataJsonObject());
				if (ret == null) {
					Logger.info("MS-SDK", "parse sms config data error");
				}
			}
		}
		return ret;
	}
	
	/**
	 * 同步云扫描
	 */
	public List<AppVirusScanInfo> cloudScan(KgbRequest request) {
		// Null means no result: a missing Mtop, any exception, or an unsuccessful API call all
		// leave it null.
		List<AppVirusScanInfo> vres = null;
		//云扫描
		Mtop tmpMtop = DeviceRiskChecker.getInstance(context).getMtop();
		if (tmpMtop == null) {
			Logger.warn("MS-SDK", "mtop init falied!!! reinit!!!");
		} else {
			if (DeviceRiskChecker.clientInfo == null) {
				String tmpuserId = KGB.getString2(context, "userid",
						SecurityHelper.getAppKey(context));
				DeviceRiskChecker.clientInfo = ClientInfoFactory.buildClientInfo(context, 
						tmpuserId, "", null, KGB.envMode);
			}
			try {
				String clientInfo = JSONObject.toJSONString(DeviceRiskChecker.clientInfo);
				Logger.info("MS-SDK", "client info:" + clientInfo);
				long appNum = AppCatalog.getInstance(context).listApps().size();
                // fullScan is true when the request covers at least as many apps as the catalog
                // lists. For example, with 40 catalog apps, 40 in the request gives true and 12
                // gives false. A null request throws here and is caught below.
                if (request.apps.size() >= appNum) {
                	request.fullScan = true;
                } else {
                	request.fullScan = false;
                }
				//需要进行扫描的信息
				String paramData = JSONObject.toJSONString(request);
				Logger.info("MS-SDK", "paramData:" + paramData);
				MtopRequest mtopRequest = new MtopRequest("mtop.wlc.kgb.syncscan");
				mtopRequest.client = clientInfo;
				mtopRequest.data = paramData;
				//执行远程调用
				long startTime = System.currentTimeMillis();
				MtopResponse response = tmpMtop.build(mtopRequest, KGB.getTag()).reqMethod(MethodEnum.POST)
                		.syncRequest();
				long endTime = System.currentTimeMillis();
				long time = endTime - startTime;
			    Logger.info("MS-SDK", "cloud scan takes: " + time + " MS");
			    //返回结果
			    if (response.isSystemError()) {
			    	Logger.warn("MS-SDK", "系统错误");
			    }
			    if (response.isMtopSdkError()) {
			    	Logger.warn("MS-SDK", "MTopSDK错误 : " + response.getRetCode());
			    }
			    if (response.isSessionInvalid()) {
			    	Logger.warn("MS-SDK", "无效的Session");
			    }
			    if (response.isExpiredRequest()) {
			    	Logger.warn("MS-SDK", "过期的请求");
			    }
			    if (!response.isApiSuccess()) {
			    	Logger.warn("MS-SDK", "api调用失败");
			    } else {
			    	vres = ResponseParser.parseScanResults(response.getDataJsonObject());
			    }
			} catch (Exception e) {
				Logger.warn("MS-SDK", e.getMessage());
			}
		}
		return vres;
	}
	
	/**
	 * 异步云扫描
	 */
	public boolean asyncScan(AppParameter app) {
		boolean ret = false;
		//云扫描
		Mtop tmpMtop = DeviceRiskChecker.getInstance(context).getMtop();
		if (tmpMtop == null) {
			Logger.warn("MS-SDK", "mtop init falied!!! reinit!!!");
		} else {
			if (DeviceRiskChecker.clientInfo == null) {
				String tmpuserId = KGB.getString2(context, "userid",
						SecurityHelper.getAppKey(context));
				DeviceRiskChecker.clientInfo = ClientInfoFactory.buildClientInfo(context, 
						tmpuserId, "", null, KGB.envMode);
			}
			// A null app yields false, but only after clientInfo may already have been built
			// above.
			if (app == null) {
				return ret;
			}
			try {
				KgbRequest request = new KgbRequest();
				List<AppParameter> appList = new ArrayList<AppParameter>();
				appList.add(app);
				request.apps = appList;
				//需要进行扫描的信息
				MtopRequest mtopRequest = new MtopRequest("mtop.wlc.kgb.asyncscan");
				mtopRequest.client = JSONObject.toJSONString(DeviceRiskChecker.clientInfo);
				mtopRequest.data = JSONObject.toJSONString(request);
				//执行远程调用
				MtopResponse response = tmpMtop.build(mtopRequest, KGB.getTag())
						.reqMethod(MethodEnum.POST).syncRequest();
			    // True only means the API call succeeded; no scan result is read from the response
			    // here.
			    if (response.isApiSuccess()) {
			    	ret = true;
			    }
			} catch (Exception e) {
				Logger.warn("MS-SDK", e.getLocalizedMessage());
			}
		}
		return ret;
	}
}
