/*
 * Reports one uninstalled package and then drops it from the local catalog. It reads every
 * AppVirusScanInfo from AppCatalog and copies the matching record's version, name, install time,
 * certificate and file hashes, size and traffic figures into an AppParameter. It stamps the
 * uninstall time and sends the parameter with CloudScanner.asyncScan. The catalog row is deleted
 * only when that call returns true, so a failed report leaves the record in place. Exceptions are
 * logged, not rethrown.
 */
package com.ali.money.shield.mssdk.receiver;

import android.content.Context;

import com.ali.money.shield.mssdk.bean.AppVirusScanInfo;
import com.ali.money.shield.mssdk.cloud.CloudScanner;
import com.ali.money.shield.mssdk.db.AppCatalog;
import com.ali.money.shield.mssdk.util.Logger;
import com.ali.money.shield.mssdk.util.traffic.TrafficStats2;
import com.alibaba.wlc.service.kgb.bean.AppParameter;

import java.util.ArrayList;
import java.util.List;

class AppRemoveThread extends Thread {
    final AppRemoveReceiver receiver;
    Context context;
    String pkgName;

    public AppRemoveThread(AppRemoveReceiver appRemoveReceiver, Context context2, String s) {
        super();
        receiver = appRemoveReceiver;
        context = context2;
        pkgName = s;
    }

    @Override
    public void run() {
        super.run();
        try {
            // The uninstall time is the moment this thread starts; it is formatted later through
            // the receiver's formatTime.
            long uninstalltime = System.currentTimeMillis();
            AppParameter parameter = new AppParameter();
            List<AppVirusScanInfo> appinfos = AppCatalog.getInstance(context).queryAll();
            Logger.info("MS-SDK", "before app remove,table size:" + appinfos.size());
            // An empty catalog skips both the report and the delete.
            if ((appinfos != null) && (!appinfos.isEmpty())) {
                for (int i = 0; i < appinfos.size(); ++i) {
                    AppVirusScanInfo info = (AppVirusScanInfo) appinfos.get(i);
                    // The match ignores case, and the break makes the first matching record win.
                    if (info.pkgName.equalsIgnoreCase(pkgName)) {
                        parameter.version = info.verName;
                        parameter.appName = info.appName;
                        parameter.installTime = receiver.formatTime(info.latestUpdateTime);
                        parameter.certMd5 = info.sigMD5String;
                        parameter.appName = info.appName;
                        parameter.uninstallTime = receiver.formatTime(uninstalltime);
                        parameter.pkgName = pkgName;
                        parameter.size = info.fileSize;
                        parameter.data = info.fileMD5String;
                        parameter.type = com.alibaba.wlc.service.app.bean.d.APK_HASH_MD5;
                        // A failure reading traffic stats only leaves extraData unset; the rest of
                        // the report still goes out.
                        try {
                            parameter.extraData = TrafficStats2.getTrafficStats(context, info.uid)
                                    .toString();
                        } catch (Exception e) {
                            Logger.error("MS-SDK", e.getMessage());
                        }
                        break;
                    }
                }
                List<AppVirusScanInfo> appinfos2 = new ArrayList<AppVirusScanInfo>();
                // The record passed to delete carries only the package name.
                AppVirusScanInfo removedInfo = new AppVirusScanInfo();
                removedInfo.pkgName = pkgName;
                appinfos2.add(removedInfo);
                // The scan call follows the loop regardless of a match, so when no record matches,
                // the parameter is sent with only its defaults.
                if (new CloudScanner(context).asyncScan(parameter)) {
                    AppCatalog.getInstance(context).delete(appinfos2);
                    Logger.debug("MS-SDK", "after app remove,table size:"
                            + AppCatalog.getInstance(context).queryAll().size());
                }
                return;
            }
        } catch (Exception e) {
            Logger.error("MS-SDK", e.getLocalizedMessage());
        }
    }
}
