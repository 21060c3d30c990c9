/*
 * Does the work for one broadcast handed over by AppInstallReceiver. It first waits, in up to
 * three rounds, for DeviceRiskChecker to report initialization. Then, only for a package-added
 * intent, it asks SecurityManager for a device risk check that reports to an InstallCheckCallback.
 * Any Throwable along the way is swallowed, so the thread ends without a trace.
 */
package com.ali.money.shield.mssdk.receiver;

import android.content.Context;
import android.content.Intent;

import com.ali.money.shield.mssdk.api.SecurityManager;
import com.ali.money.shield.mssdk.core.DeviceRiskChecker;
import com.ali.money.shield.mssdk.util.Logger;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

class AppInstallThread extends Thread {
    final AppInstallReceiver receiver;
    final Context context;
    final Intent intent;

    AppInstallThread(AppInstallReceiver appInstallReceiver, Context context, Intent intent) {
        super();
        receiver = appInstallReceiver;
        this.context = context;
        this.intent = intent;
    }

    @Override
    public void run() {
        try {
            // wait a few times, each a little longer, for the SDK to finish initializing
            if (!DeviceRiskChecker.initDone) {
                for (int i = 0; i < 3; ++i) {
                    if (DeviceRiskChecker.initDone)
                        break;
                    // The waits are 2500, 3000 and 3500 ms for i = 0, 1 and 2, so at most 9000 ms
                    // pass before the thread goes on, whether or not init has finished; the fresh
                    // latch is never counted down, so await only times out.
                    new CountDownLatch(1).await(2000 + (i + 1) * 500, TimeUnit.MILLISECONDS);
                    Logger.debug("MS-SDK", "delay for sdk init...");
                }
            }
            // This filter runs after the wait, so a broadcast that is then ignored may still have
            // slept first.
            if ((context == null) || (intent == null)
                    || (!"android.intent.action.PACKAGE_ADDED".equalsIgnoreCase(intent
                    .getAction())))
                return;
            Logger.error("MS-SDK", "-----package add broadcast-----");
            SecurityManager securityManager = SecurityManager.getInstance(context);
            securityManager.checkDeviceRisk(new InstallCheckCallback(this), 5000);
            Logger.debug("mssdk_AppInstall", "received appinstall broadcast");

        } catch (Throwable e) {
        }
    }
}
