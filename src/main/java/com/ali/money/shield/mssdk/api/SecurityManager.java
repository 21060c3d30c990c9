/*
 * Static entry points let a host app forward package install and removal broadcasts, build a ttid
 * string, query or launch an external app whose package id is hard-coded here, and open that app's
 * virus scan page through a deep link. The singleton instance wraps one DeviceRiskChecker. init
 * passes host parameters to it, checkDeviceRisk and checkDeviceRiskSync start asynchronous or
 * blocking risk checks with a default timeout, and clear unregisters the checker's receivers.
 */
package com.ali.money.shield.mssdk.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;

import com.ali.money.shield.mssdk.core.DeviceRiskChecker;
import com.ali.money.shield.mssdk.receiver.AppInstallReceiver;
import com.ali.money.shield.mssdk.receiver.AppRemoveReceiver;
import com.ali.money.shield.mssdk.util.Logger;
import com.ali.money.shield.mssdk.util.PackageUtils;
import com.alibaba.wireless.security.open.SecurityGuardManager;
import com.alibaba.wireless.security.open.staticdatastore.IStaticDataStoreComponent;

import java.util.Map;

public class SecurityManager {
    private Context context = null;

    // mms sdk instance
    private static SecurityManager instance = null;
    public static final String MTOP_GETTER = "mtopGetter";
    public static final String ONLINE_INDEX = "onlineIndex";
    public static final String DAILY_INDEX = "dailyIndex";

    public static final String USER_ID = "userId";
    public static final String TTID = "ttid";
    public static final String DEBUG_LOG = "debugLog";
    public static final String ENV_MODE = "envMode";

    private DeviceRiskChecker checker;
    private SecurityManager(Context context) {
        this.context = context;
        this.checker = DeviceRiskChecker.getInstance(context);
    }

    /**
     * Builds a fresh receiver for each call and invokes onReceive directly, so the host can
     * forward an install broadcast it received itself without anything being registered here.
     */
    public static void apkInstallReceiver(Context context, Intent data) {
        AppInstallReceiver installReceiver = new AppInstallReceiver();
        installReceiver.onReceive(context, data);
    }

    /**
     * Same pattern for removal broadcasts: a new AppRemoveReceiver handles the single intent and
     * is then discarded.
     */
    public static void apkUnInstallReceiver(Context context, Intent data) {
        AppRemoveReceiver uninstallReceiver = new AppRemoveReceiver();
        uninstallReceiver.onReceive(context, data);
    }

    public static String buildTtid(Context context){
        final StringBuilder sb = new StringBuilder();
        try {
            String pkgName = context.getPackageName();
            PackageInfo pi = null;
            pi = context.getPackageManager().getPackageInfo(pkgName, 0);
            final String versionName = pi.versionName;
            String appKey = "";
            SecurityGuardManager sm = SecurityGuardManager.getInstance(context);
            if (sm != null) {
                IStaticDataStoreComponent c = sm.getStaticDataStoreComp();
                if (c != null) {
                    appKey = c.getAppKeyByIndex(2, "");
                }
            }
            sb.append(appKey).append("@").append(pkgName).append("_")
                    .append("android").append("_").append(versionName);
        } catch (Exception e) {
            Logger.error("MS-SDK", e.getLocalizedMessage());
        }
        return sb.toString();
    }

    /**
     * Reports the versionCode of the hard-coded external package, widened to long. It returns 0
     * when the package is not installed or its PackageInfo cannot be read.
     */
    public static long getInstalledMoneyshieldVersion(Context context){

        boolean isInstalled = PackageUtils.isInstalled(context, "com.ali.money.shield");
        int version = 0;
        if(isInstalled){
            PackageInfo pkg = PackageUtils.getPackageInfo(context, "com.ali.money.shield");
            if(pkg != null){
                version = pkg.versionCode;
            }
        }
        return version;
    }

    /**
     * Lazily creates the singleton under the class lock. Only the context from the first call is
     * kept, and later contexts are ignored.
     */
    public static synchronized SecurityManager getInstance(Context context) {
        if (SecurityManager.instance == null) {
            SecurityManager.instance = new SecurityManager(context);
        }
        return SecurityManager.instance;
    }

    /**
     * A null context short-circuits to false instead of reaching PackageUtils.
     */
    public static boolean isMoneyshieldInstalled(Context context){
        if(context == null){
            return false;
        }
        boolean ret = false;
        ret = PackageUtils.isInstalled(context, "com.ali.money.shield");
        return ret;
    }

    public static void startMoneyshield(Context context) {
        if(context != null){
            try {
                // Any failure here, such as there being no launch intent for the package, is
                // caught and logged at debug level, so callers get no signal that nothing opened.
                final Intent intent = context.getPackageManager().getLaunchIntentForPackage(
                        "com.ali.money.shield");
                context.startActivity(intent);
            } catch (Exception e) {
                Logger.debug("MS-SDK", "startMoneyshield error : " + e.getMessage());
            }
        }
    }

    public static void startMoneyshieldAntiVirus(Context context) {
        if(context != null){
            try {
                Intent intent = new Intent();
                intent.setPackage("com.ali.money.shield");

                final String fmt = "moneyshield://launch?page=virus_scan&auto_scan=true&from=%s";
                // The from parameter carries the caller's package name, for example
                // com.example.app. setPackage restricts resolution of the deep link to the
                // external app.
                intent.setData(Uri.parse(String.format(fmt, context.getPackageName())));
                // On Android, starting an activity from a non-Activity context such as an
                // Application or Service requires FLAG_ACTIVITY_NEW_TASK.
                if (!(context instanceof Activity))
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            } catch (Exception e) {
                Logger.debug("MS-SDK",
                        "startMoneyshieldAntiVirus error : " + e.getMessage());
            }
        }
    }

    /**
     * Runs the check through the checker's asynchronous path, and a timeout of zero or less
     * becomes 5000 ms. A null context or callback is only logged, so in that case the callback is
     * never invoked.
     */
    public void checkDeviceRisk(ISecurityCheckCallBack callBack,int timeout){
        Logger.debug("MS-SDK", "Enter checkDeviceRisk, callback: " + callBack
                + ", timeout: " + timeout);
        if (context != null && callBack != null) {
            if (timeout <= 0) {
                timeout = 5000;
            }
            checker.checkAsync(context, callBack, timeout);
        } else {
            Logger.error("MS-SDK", "context or callBack is null.");
        }
        Logger.debug("MS-SDK", "Leave checkDeviceRisk");
    }

    /**
     * Blocks the calling thread until the checker's synchronous check returns, and a non-positive
     * timeout becomes 5000 ms. It returns null only when the stored context is null.
     */
    public CheckResult checkDeviceRiskSync(int timeout) {
        Logger.debug("MS-SDK", "Enter checkDeviceRiskSync, timeout: " + timeout);
        CheckResult result = null;
        if (context != null ) {
            if (timeout <= 0) {
                timeout = 5000;
            }
            result = checker.checkSync(context, timeout);
        } else {
            Logger.error("MS-SDK", "context is null.");
        }
        Logger.debug("MS-SDK", "Leave checkDeviceRiskSync");
        return result;
    }

    /**
     * Replaces the checker's init parameters. The checker starts its background init thread only
     * while its initialized flag is false.
     */
    public void init(Map<String, Object> params) {
        checker.init(params);
    }

    /**
     * Only unregisters the checker's broadcast receivers; the singleton and its checker stay in
     * place.
     */
    public void clear(){
        checker.stop();
    }

}
