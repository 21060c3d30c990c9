/*
 * Loads the installed-app list and stores a local scan list on the owner. When the device is
 * online and scanMode is above 1, it replaces that list with cloud results from VirusScanner.
 * Whatever list ends up on the owner is turned into risk infos, and the latch is counted down on
 * every path, so a thread waiting on it is always released.
 */
package com.ali.money.shield.mssdk.core;

import android.content.Context;

import com.ali.money.shield.mssdk.bean.AppVirusScanInfo;
import com.ali.money.shield.mssdk.util.AppUtils;
import com.ali.money.shield.mssdk.util.Logger;
import com.ali.money.shield.mssdk.util.NetworkUtils;

import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 病毒扫描任务
 */
class VirusScanTask implements Runnable {

    final Context context;

    final AtomicInteger resultCode;

    final long scanMode;

    final DeviceRiskChecker owner;

    final CountDownLatch doneLatch;

    VirusScanTask(DeviceRiskChecker checker, Context context, AtomicInteger resultCode, long scanMode,
                  CountDownLatch doneLatch) {
        owner = checker;
        this.context = context;
        this.resultCode = resultCode;
        this.scanMode = scanMode;
        this.doneLatch = doneLatch;
    }

    @Override
    public void run() {
        //扫描应用列表
        try {
            // resultCode is only written on failure, -3 when offline and -2 on any throwable;
            // otherwise it keeps the value the caller gave it.
            Map<String, AppVirusScanInfo> apps = AppUtils.loadAppScanInfos(context);
            //需要和扫描结果进行对比
            owner.virusScanResults  = AppUtils.buildScanList(apps);
            //检查网络情况
            if (!NetworkUtils.isNetworkConnected(context)) {
                Logger.info("MS-SDK", "In virus check, network is disconnection");
                //网络断开
                resultCode.set(-3);
            } else {
                //无网络的情况下不进行云扫描
                if (scanMode > 1) {
                    // With scanMode 0 or 1, the local list from buildScanList stays as the result
                    // even when online.
                    VirusScanner scanner = new VirusScanner(context);
                    owner.virusScanResults = scanner.scanApps(apps);
                }
            }
        } catch (Throwable e) {
            //发生异常，获取病毒列表失败
            resultCode.set(-2);
            owner.errorMessage = e.getMessage();
        } finally {
            //生成风险信息
            owner.riskInfos.set(AppUtils.buildRiskInfos(owner.virusScanResults));
            synchronized  (owner.lock) {
                owner.checkThread = null;
            }
            // Counted down after riskInfos is set and checkThread is cleared, so a thread released
            // by the latch sees both updates.
            doneLatch.countDown();
        }

    }

}
