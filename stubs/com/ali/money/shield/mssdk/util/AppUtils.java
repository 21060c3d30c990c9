// Stand-in for the security-scan SDK's app helpers: registers the install/uninstall receivers
// (unless the host's manifest declares them and still gets these broadcasts), reads the
// installed apps into scan entries (apk and certificate MD5, size, times, uid) merged with the
// catalogue's last verdicts, turns verdicts into risk entries, and saves scan results to the
// catalogue.
package com.ali.money.shield.mssdk.util;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Build;

import com.ali.money.shield.mssdk.api.AppsRiskInfo;
import com.ali.money.shield.mssdk.bean.AppVirusScanInfo;
import com.ali.money.shield.mssdk.db.AppCatalog;
import com.ali.money.shield.mssdk.receiver.AppInstallReceiver;
import com.ali.money.shield.mssdk.receiver.AppRemoveReceiver;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import mtopsdk.mtop.domain.EnvModeEnum;

public class AppUtils {

    public static BroadcastReceiver registerInstallReceiver(Context context) {
        return register(context, new AppInstallReceiver(), Intent.ACTION_PACKAGE_ADDED);
    }

    public static BroadcastReceiver registerUninstallReceiver(Context context) {
        return register(context, new AppRemoveReceiver(), Intent.ACTION_PACKAGE_REMOVED);
    }

    /**
     * Null when the host's manifest declares the receiver and the system still hands these
     * broadcasts to manifest receivers (before Android 8): the broadcast reaches it there.
     */
    private static BroadcastReceiver register(Context context, BroadcastReceiver receiver, String action) {
        if (Build.VERSION.SDK_INT < 26) {
            try {
                context.getPackageManager().getReceiverInfo(new ComponentName(context, receiver.getClass()), 0);
                return null;
            } catch (PackageManager.NameNotFoundException e) {
                // not declared: registered below
            }
        }
        IntentFilter filter = new IntentFilter(action);
        filter.addDataScheme("package");
        context.registerReceiver(receiver, filter);
        return receiver;
    }

    public static EnvModeEnum getEnvMode(Context context) {
        return EnvModeEnum.ONLINE;
    }

    /** Loads the catalogue's records ahead of the first scan. */
    public static void warmUp(Context context) {
        AppCatalog.getInstance(context).refresh();
    }

    public static String formatInstallTime(long time) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(time));
    }

    /** The installed apps by package name, each with its last verdict while its apk is unchanged. */
    public static Map<String, AppVirusScanInfo> loadAppScanInfos(Context context) {
        AppCatalog catalog = AppCatalog.getInstance(context);
        Map<String, AppVirusScanInfo> known = new HashMap<String, AppVirusScanInfo>();
        for (AppVirusScanInfo record : catalog.queryAll()) {
            known.put(record.pkgName, record);
        }
        PackageManager pm = context.getPackageManager();
        Map<String, AppVirusScanInfo> apps = new LinkedHashMap<String, AppVirusScanInfo>();
        for (PackageInfo listed : catalog.listApps()) {
            PackageInfo pi = listed;
            try {
                pi = pm.getPackageInfo(listed.packageName, PackageManager.GET_SIGNATURES);
            } catch (Exception e) {
                // keep what the listing gave
            }
            AppVirusScanInfo info = new AppVirusScanInfo();
            info.pkgName = pi.packageName;
            info.verCode = pi.versionCode;
            info.verName = pi.versionName;
            info.firstInstallTime = pi.firstInstallTime;
            info.latestUpdateTime = pi.lastUpdateTime;
            if (pi.applicationInfo != null) {
                CharSequence label = pi.applicationInfo.loadLabel(pm);
                info.appName = label == null ? pi.packageName : label.toString();
                info.sourceDir = pi.applicationInfo.sourceDir;
                info.uid = pi.applicationInfo.uid;
                if (info.sourceDir != null) {
                    File apk = new File(info.sourceDir);
                    info.fileSize = apk.length();
                    info.fileMD5String = Md5Utils.md5(apk);
                }
            }
            if (pi.signatures != null && pi.signatures.length > 0) {
                Signature cert = pi.signatures[0];
                info.sigMD5String = Md5Utils.md5(cert.toByteArray());
            }
            AppVirusScanInfo last = known.get(info.pkgName);
            if (last != null && same(last.fileMD5String, info.fileMD5String)
                    && same(last.verName, info.verName)) {
                info.isVirus = last.isVirus;
                info.virusType = last.virusType;
                info.virusLevel = last.virusLevel;
                info.virusName = last.virusName;
                info.virusDesc = last.virusDesc;
                info.genuinePkgName = last.genuinePkgName;
                info.isCtu = last.isCtu;
                info.checkTime = last.checkTime;
            }
            apps.put(info.pkgName, info);
        }
        return apps;
    }

    /** The apps whose last verdict found them risky. */
    public static List<AppVirusScanInfo> buildScanList(Map<String, AppVirusScanInfo> apps) {
        List<AppVirusScanInfo> risky = new ArrayList<AppVirusScanInfo>();
        if (apps != null) {
            for (AppVirusScanInfo info : apps.values()) {
                if (info.isVirus) {
                    risky.add(info);
                }
            }
        }
        return risky;
    }

    public static List<AppsRiskInfo> buildRiskInfos(List<AppVirusScanInfo> results) {
        return toRiskInfos(results);
    }

    /** The risky entries of the scan results; null for no results. */
    public static List<AppsRiskInfo> toRiskInfos(List<AppVirusScanInfo> results) {
        if (results == null) {
            return null;
        }
        List<AppsRiskInfo> risks = new ArrayList<AppsRiskInfo>();
        for (AppVirusScanInfo info : results) {
            if (info != null && info.isVirus) {
                AppsRiskInfo risk = new AppsRiskInfo();
                risk.appName = info.appName;
                risk.pkgName = info.pkgName;
                risk.virusName = info.virusName;
                risk.virusType = info.virusType;
                risk.virusLevel = info.virusLevel;
                risk.virusDesc = info.virusDesc;
                risk.isCtu = info.isCtu;
                risks.add(risk);
            }
        }
        return risks;
    }

    public static void saveScanResults(Context context, Map<String, AppVirusScanInfo> apps) {
        AppCatalog.getInstance(context).save(apps.values());
    }

    private static boolean same(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }
}
