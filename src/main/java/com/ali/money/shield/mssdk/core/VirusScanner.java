/*
 * Sends every app in a package-keyed map to a cloud scan and folds the verdicts back into the
 * map's entries. scanApps turns each entry into an AppInfo carrying hashes, size, install time,
 * version and per-uid traffic stats, then submits the list through CloudScanner. It marks entries
 * as virus or clean, saves the map, refreshes the AppCatalog, and returns the apps found infected.
 * When the cloud call throws or returns null, scanErrorCode becomes -4 and the entries flagged
 * before the scan are returned instead. The input map is emptied before the method returns.
 */
package com.ali.money.shield.mssdk.core;

import android.content.Context;

import com.ali.money.shield.mssdk.bean.AppInfo;
import com.ali.money.shield.mssdk.bean.AppVirusScanInfo;
import com.ali.money.shield.mssdk.bean.VirusInfo;
import com.ali.money.shield.mssdk.db.AppCatalog;
import com.ali.money.shield.mssdk.cloud.CloudScanner;
import com.ali.money.shield.mssdk.util.AppUtils;
import com.ali.money.shield.mssdk.util.Logger;
import com.ali.money.shield.mssdk.util.traffic.TrafficStats2;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class VirusScanner {

    private Context context = null;

    /**
     * Reset to 0 at the start of each scanApps call and set to -4 when the cloud scan fails.
     */
    private int scanErrorCode = 0;

    public VirusScanner(Context context) {
        super();
        this.context = context;
    }

    /**
     * Copies level, type, name, description and the ctu flag onto the app entry in place.
     * genuinePkgName is copied only when the type is 9. A null virusInfo leaves the entry
     * untouched.
     */
    private AppVirusScanInfo applyVirusInfo(AppVirusScanInfo appInfo,
                                            VirusInfo virusInfo) {
        if (virusInfo != null) {
            appInfo.virusLevel = virusInfo.level;
            appInfo.virusType = virusInfo.type;
            appInfo.virusName = virusInfo.name;
            appInfo.virusDesc = virusInfo.desc;
            appInfo.isCtu = virusInfo.isCTU;

            if (9 == virusInfo.type) {
                appInfo.genuinePkgName = virusInfo.genuinePkgName;
            }
        }
        return appInfo;
    }

    public List<AppVirusScanInfo> scanApps(
            Map<String, AppVirusScanInfo> scanAppMaps) {
        Logger.debug("MS-SDK", "start doScan");
        scanErrorCode = 0;
        List<AppVirusScanInfo> cloudScanResult = null;
        List<AppVirusScanInfo> virusInfoList = null;
        // Null or empty input skips the scan, and the method returns null rather than an empty
        // list.
        if (scanAppMaps != null && !scanAppMaps.isEmpty()) {
            List<AppVirusScanInfo> cloudScan = new ArrayList<AppVirusScanInfo>();

            List<AppInfo> apps = new ArrayList<AppInfo>();
            for (Map.Entry<String, AppVirusScanInfo> entry : scanAppMaps
                    .entrySet()) {
                AppVirusScanInfo info = entry.getValue();

                // Despite the log text, a previously flagged app is still sent to the cloud below.
                // This list serves only as the fallback result if the cloud scan fails.
                if (info.isVirus) {
                    cloudScan.add(info);
                    Logger.debug("MS-SDK", "Skip " + info.pkgName
                            + " check, info: " + info.toString());
                }

                AppInfo appInfo = new AppInfo();
                appInfo.apkmd5 = info.fileMD5String;
                appInfo.pkgname = info.pkgName;
                appInfo.appname = info.appName;
                appInfo.certmd5 = info.sigMD5String;
                appInfo.size = info.fileSize;
                appInfo.installtime = AppUtils.formatInstallTime(info.latestUpdateTime);
                appInfo.vername = info.verName;

                //add extra info to all app.
                String extra = TrafficStats2.getTrafficStats(context,info.uid).toString();
                appInfo.extra = extra;
                apps.add(appInfo);
            }

            Logger.debug("MS-SDK", "TestData, ========= start scan app list =========");
            for(AppInfo appInfo : apps){
                Logger.debug("MS-SDK"
                        , "TestData, packagename: " + appInfo.pkgname
                        + ", appname: " + appInfo.appname + "extra: " + appInfo.extra);
            }
            Logger.debug("MS-SDK", "TestData, ========= end scan app list =========");

            virusInfoList = new ArrayList<AppVirusScanInfo>();
            try {
                long start = System.currentTimeMillis();

                // Cloud scan
                Logger.debug("MS-SDK",
                        "===========start cloud scan===========");

                CloudScanner cloudScanner = new CloudScanner(context);

                // The request is built from the full AppInfo list together with the APK_HASH_MD5
                // constant.
                cloudScanResult = cloudScanner.cloudScan(cloudScanner
                        .buildScanRequest(com.alibaba.wlc.service.app.bean.d.APK_HASH_MD5, apps));

                long end = System.currentTimeMillis();

                Logger.debug("MS-SDK", "TestData, cloud scan cost: " + (end - start));

                if (cloudScanResult != null) {
                    for (AppVirusScanInfo cloudResult : cloudScanResult) {
                        String pkgName = cloudResult.pkgName;

                        AppVirusScanInfo app = scanAppMaps
                                .get(pkgName);

                        // Verdicts for packages missing from the input map are ignored.
                        if (app == null) {
                            Logger.debug("MS-SDK",
                                    "Cannot find app from cloud scan, flag: "
                                            + pkgName);
                            continue;
                        }

                        // A positive verdict is copied through a VirusInfo so that applyVirusInfo
                        // applies the same field rules, including the type check for
                        // genuinePkgName. A negative verdict clears an earlier isVirus flag.
                        if (cloudResult.isVirus) {
                            VirusInfo virusInfo = new VirusInfo();
                            virusInfo.desc = cloudResult.virusDesc;
                            virusInfo.level = cloudResult.virusLevel;
                            virusInfo.name = cloudResult.virusName;
                            virusInfo.type = cloudResult.virusType;
                            virusInfo.isCTU = cloudResult.isCtu;
                            virusInfo.genuinePkgName = cloudResult.genuinePkgName;

                            app = applyVirusInfo(app, virusInfo);
                            if (app != null) {
                                app.isVirus = true;
                                virusInfoList.add(app);
                            }
                        } else {
                            app.isVirus = false;
                        }
                        // Every matched entry gets a new checkTime and is written back under its
                        // package name before the whole map is saved.
                        app.checkTime = System.currentTimeMillis();
                        scanAppMaps.put(pkgName, app);
                    }
                    // The map is saved before the catalog refresh, and both happen only on the
                    // success path.
                    AppUtils.saveScanResults(context, scanAppMaps);
                    AppCatalog.getInstance(context).refresh();
                } else {
                    // cloudScan 返回null, 作为cloudScan出错处理
                    Logger.error("MS-SDK", "cloudScan return null value");
                    // A null result is turned into an exception so that the catch below handles it
                    // like any other cloud failure.
                    throw new NullPointerException("");
                }
            } catch (Throwable e) {
                // cloudScan有异常，作为cloudScan出错处理
                scanErrorCode = -4;
                Logger.error("MS-SDK", "cloudScan Error");

                // Fallback: entries already flagged before this scan are reported as the result,
                // so a failed scan still returns the apps known to be infected.
                if (null != cloudScan && cloudScan.size() > 0) {
                    virusInfoList.addAll(cloudScan); // 最近云查过的数据作为保底数据
                }
            }

            for (AppVirusScanInfo test : virusInfoList) {
                Logger.debug("MS-SDK", "TestData, scan result: " + test.toString());
            }

            // The caller's map, the cloud result list and the request list are all cleared here,
            // so the input map is empty after the call. The returned list still holds the same
            // AppVirusScanInfo objects.
            if (scanAppMaps != null) {
                scanAppMaps.clear();
            }

            if (cloudScanResult != null) {
                cloudScanResult.clear();
            }

            if (apps != null) {
                apps.clear();
            }
        }

        return virusInfoList;
    }
}
