/*
 * Runs a device risk check by scanning installed apps on a worker thread and turning the outcome
 * into a CheckResult. checkAsync admits one asynchronous check at a time through the checking flag
 * and hands off to a SecurityCheckTask, while checkSync calls checkDeviceRiskImpl directly. That
 * method starts a VirusScanTask, waits on a latch up to the timeout, and always builds a result in
 * its finally block. The tasks receive this instance, and after the wait riskInfos,
 * virusScanResults and errorMessage are read to build the reply. buildResult turns that data into
 * the ResultInfo flags and two JSON strings, one without and one with the per-app extension block.
 */
package com.ali.money.shield.mssdk.core;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.pm.PackageInfo;

import com.ali.money.shield.mssdk.api.AppsRiskInfo;
import com.ali.money.shield.mssdk.api.CheckResult;
import com.ali.money.shield.mssdk.api.IMtopGetter;
import com.ali.money.shield.mssdk.api.ISecurityCheckCallBack;
import com.ali.money.shield.mssdk.api.ResultInfo;
import com.ali.money.shield.mssdk.bean.AppVirusScanInfo;
import com.ali.money.shield.mssdk.util.AppUtils;
import com.ali.money.shield.mssdk.util.KGB;
import com.ali.money.shield.mssdk.util.Logger;
import com.ali.money.shield.mssdk.util.Md5Utils;
import com.ali.money.shield.mssdk.util.PackageUtils;
import com.ali.money.shield.mssdk.util.SecurityHelper;
import com.alibaba.wlc.service.bean.ClientInfo;

import java.net.URLEncoder;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import mtopsdk.mtop.intf.Mtop;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeviceRiskChecker {

    /**
     * Volatile so that the double-checked locking in getInstance publishes a fully constructed
     * instance to other threads.
     */
    private volatile static DeviceRiskChecker instance;

    /**
     * Guards checkAsync: compareAndSet lets only one caller start a SecurityCheckTask while this
     * flag is true.
     */
    final AtomicBoolean checking = new AtomicBoolean(false);
    AtomicReference<List<AppsRiskInfo>> riskInfos = new AtomicReference<List<AppsRiskInfo>>(null);
    Thread checkThread = null;
    /**
     * Monitor that guards replacing riskInfos and starting checkThread inside checkDeviceRiskImpl.
     */
    Object lock = new Object();

    static IMtopGetter mtopGetter;
    public static ClientInfo clientInfo = null;
    public volatile static boolean initDone = false;
    public static int timeoutMillis = 5000;

    Runnable initTask = new InitTask(this);
    static Mtop mtop = null;

    List<AppVirusScanInfo> virusScanResults = null;
    String errorMessage = null;

    public volatile static boolean initialized = false;
    public volatile static boolean isBusy = false;


    Context context = null;
    Map<String, Object> initParams = null;

    private BroadcastReceiver installReceiver;
    private BroadcastReceiver uninstallReceiver;

    /**
     * Only the context from the first call is stored; later calls return the existing instance
     * unchanged.
     */
    public static DeviceRiskChecker getInstance(Context context) {
        if (instance == null) {
            synchronized (DeviceRiskChecker.class) {
                if (instance == null) {
                    instance = new DeviceRiskChecker(context);
                }
            }
        }
        return instance;
    }

    private DeviceRiskChecker(Context context) {
        this.context = context;
    }

    /**
     * Each receiver is registered only while its field is null, so repeated calls do not register
     * duplicates.
     */
    final void registerReceivers(Context context) {
        // On install receiver
        if (installReceiver == null) {
            installReceiver = AppUtils.registerInstallReceiver(context);
        }

        // On uninstall receiver
        if (uninstallReceiver == null) {
            uninstallReceiver = AppUtils.registerUninstallReceiver(context);
        }
    }

    /**
     * On Android, unregistering a receiver the context does not hold throws. The catch logs this
     * instead of letting stop fail.
     */
    private void unregisterReceivers(Context context) {
        try {
            if (installReceiver != null) {
                context.unregisterReceiver(installReceiver);
                installReceiver = null;
            }
            if (uninstallReceiver != null) {
                context.unregisterReceiver(uninstallReceiver);
                uninstallReceiver = null;
            }
        } catch (Exception e) {
            Logger.debug("MS-SDK", "unRegisterReceiver : " + e.getMessage());
        }
    }

    /**
     * Each risk app becomes an object holding its name, package, virus fields, ctu flag and a dig
     * value. The method then fills the result flags and two outputs: plain gets the summary object
     * without ext, and param gets the same object with ext added when at least one app serialised.
     * An app counts against isSafe only at virus level 1 or 2. So apps at levels 2 and 0 give
     * isSafe false, while level-0 apps alone keep it true. An app whose serialisation throws is
     * left out of the array and affects neither isSafe nor isCtu.
     */
    private ResultInfo buildResult(Context context, List<AppsRiskInfo> riskApps, int code, String message,StringBuilder plain,StringBuilder param ) {

        //构建真正的提交的结果
        JSONObject data = new JSONObject();

        JSONObject ext = new JSONObject();

        boolean isSafe = true;
        boolean isCtu = false;
        ResultInfo result = new ResultInfo();
        if(riskApps != null && riskApps.size() > 0 ){
            JSONArray apps = new JSONArray();
            for(AppsRiskInfo riskApp : riskApps ){
                JSONObject obj = new JSONObject();
                try {
                    obj.put("nm", riskApp.appName);
                    obj.put("pn", riskApp.pkgName);
                    obj.put("vn", riskApp.virusName);
                    obj.put("vt", riskApp.virusType);
                    obj.put("vl", riskApp.virusLevel);
                    obj.put("vd", riskApp.virusDesc);
                    obj.put("ctu",riskApp.isCtu);

                    //增加dig 签名内容
                    String singStr = riskApp.pkgName + riskApp.virusType + riskApp.virusName;
                    String md5 = Md5Utils.md5(singStr);
                    String dig = SecurityHelper.encrypt(context
                            , SecurityHelper.getAppKey(context), md5);

                    obj.put("dig",URLEncoder.encode(dig,"utf-8"));
                    apps.put(obj);
                    if(riskApp.virusLevel == 2 || riskApp.virusLevel == 1){
                        isSafe = false;
                    }
                    if(riskApp.isCtu){
                        isCtu = true;
                    }

                } catch (JSONException e) {
                    Logger.debug("MS-SDK","parser apps risk exception");
                }catch(Exception e){
                    Logger.debug("MS-SDK","parser apps risk exception");
                    e.printStackTrace();
                }
            }
            if(apps.length() > 0){
                try {
                    ext.put(ResultInfo.APPS,apps);
                } catch (JSONException e) {
                    // A failure to attach the array downgrades the code to -2, even if the scan
                    // itself succeeded.
                    code = -2;
                    Logger.debug("MS-SDK","parser apps risk exception");
                }
            }
        }

        result.resultCode = code;
        result.isSafe = isSafe;
        result.isCtu = isCtu;

        try {
            boolean isMsInstalled = false;
            int moneyshieldVersion = 0;
            // Install state and versionCode of the hard-coded external package go into both the
            // ResultInfo and the JSON. The version stays 0 when its PackageInfo is null.
            if (PackageUtils.isInstalled(
                    context, "com.ali.money.shield")) {
                isMsInstalled = true;
                PackageInfo pkg = PackageUtils
                        .getPackageInfo(context, "com.ali.money.shield");
                if (pkg != null) {
                    moneyshieldVersion = pkg.versionCode;
                }
            }

            result.moneyshieldVersion = moneyshieldVersion;
            result.isMoneyshieldInstalled = isMsInstalled;

            data.put(ResultInfo.MS_INSTALLED, result.isMoneyshieldInstalled);
            data.put(ResultInfo.RESULT, result.resultCode);
            data.put(ResultInfo.MESSAGE, message);
            data.put(ResultInfo.SAFE, result.isSafe);
            data.put(ResultInfo.CTU,result.isCtu);
            data.put(ResultInfo.MS_VERSION,result.moneyshieldVersion);
            data.put(ResultInfo.CLIENT_TYPE,"android");

            // This snapshot is taken before ext is added, so plain never carries the per-app
            // array.
            String json = data.toString();

            plain.append(json);

            if(ext.length() > 0){
                data.put(ResultInfo.EXTENSION,ext);
            }

            String origin = data.toString();
            //返回
            param.append(origin);

            Logger.debug("MS-SDK" , "TestData, Sync json: " + json);
            Logger.debug("MS-SDK" , "TestData, Origin param: " + origin);
        } catch (JSONException e) {
            Logger.debug("MS-SDK", "Device check JSONException");
        }
        return result;
    }

    /**
     * Stores the parameters on every call, even when no thread starts. InitTask is launched on a
     * minimum-priority thread only while initialized is false.
     */
    public void init(Map<String, Object> initParams) {
        this.initParams = initParams;
        if (!initialized) {
            Thread t = new Thread(initTask);
            t.setName("mssdk.init");
            t.setPriority(Thread.MIN_PRIORITY);
            t.start();
        }
    }

    /**
     * Pass-through to checkDeviceRiskImpl, so it blocks and is serialised with other synchronous
     * checks by that method's lock.
     */
    public CheckResult checkSync(Context context,long timeoutMillis){
        return checkDeviceRiskImpl(context,timeoutMillis) ;
    }

    /**
     * Uses the context saved at construction, not one passed to checkSync or checkAsync.
     */
    public void stop(){
        if(context != null){
            unregisterReceivers(context);
        }
    }

    /**
     * If another asynchronous check holds the flag, the call returns after logging and its
     * callback is never invoked. Otherwise the check runs on a new, unnamed thread.
     */
    public void checkAsync(Context context, ISecurityCheckCallBack callBack,long timeoutMillis){

        if (!checking.compareAndSet(false, true)) {
            Logger.info("MS-SDK", "check device risk is running, abort...");
            return;
        }

        Logger.info("MS-SDK", "check device risk , start...");
        Thread worker = new Thread(new SecurityCheckTask(this,context,timeoutMillis,callBack));
        worker.start();
    }

    /**
     * Synchronized on this instance, so concurrent synchronous checks run one after another. code
     * is shared with the scan task. The finally block always produces a CheckResult from whatever
     * riskInfos, code and errorMessage hold at that point.
     */
    public synchronized CheckResult checkDeviceRiskImpl(Context context,long timeoutMillis) {
        Logger.debug("MS-SDK", "Enter checkDeviceRiskImpl");
        long dt = System.currentTimeMillis();
        AtomicInteger code = new AtomicInteger(0);
        CheckResult result;
        try {
            if (KGB.getBoolean2(context, "mssdk_init", false)) {
                KGB.putBoolean2(context, "mssdk_init", true);
            }
            // Records the start time of this check under the mssdk_last_check_time key.
            KGB.putLong2(context, "mssdk_last_check_time", dt);
            final CountDownLatch finish = new CountDownLatch(1);
            synchronized (lock) {
                // A fresh reference is installed before the scan starts, so a result left from an
                // earlier check is not reported for this one.
                riskInfos = new AtomicReference<List<AppsRiskInfo>>(null);
                // A new scan thread is started only when none is recorded in checkThread.
                if (checkThread == null) {
                    checkThread = new Thread(new VirusScanTask(this,context,code,timeoutMillis,finish));
                    checkThread.setName("mssdk.checkDeviceRiskImpl");
                    checkThread.start();
                }
            }
            // Example: with a 5000 ms timeout and a scan still running at 5000 ms, await returns
            // false. The result then uses whatever virusScanResults holds, converted by AppUtils,
            // with code -1.
            if (!finish.await(timeoutMillis, TimeUnit.MILLISECONDS)) {
                riskInfos.set(AppUtils.toRiskInfos(virusScanResults));
                code.set(-1);
                Logger.debug("MS-SDK", "Device check is timeout");

            }else{
                long CheckTime = System.currentTimeMillis()-dt;
                Logger.debug("MS-SDK", "Device check is "+CheckTime+"ms");
            }
        } catch (Throwable e) {
            riskInfos.set(AppUtils.toRiskInfos(virusScanResults));
            code.set(-2);
            errorMessage = e.getMessage();
            Logger.debug("MS-SDK", "Device check Exception");
        } finally {
            StringBuilder json = new StringBuilder();
            StringBuilder param = new StringBuilder();
            //返回同步方法的接口
            ResultInfo info = buildResult(context, riskInfos.get(), code.get(),
                    errorMessage,json,param);
            // resultCode is taken from the ResultInfo, which can differ from code when attaching
            // the ext block fails (-2). It is paired with the plain and param JSON strings.
            result = new CheckResult(info.resultCode,errorMessage,json.toString(),param.toString());
            Logger.debug("MS-SDK", "Leave checkDeviceRiskImpl, cost: " + (System.currentTimeMillis() - dt));
        }
        return result;
    }


    /**
     * A registered IMtopGetter takes precedence; otherwise the static mtop field is returned,
     * which may be null.
     */
    public Mtop getMtop(){
        if(mtopGetter != null){
            return mtopGetter.getMtop();
        }
        return mtop;
    }
}
