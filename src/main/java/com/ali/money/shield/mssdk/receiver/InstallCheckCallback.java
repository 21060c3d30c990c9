/*
 * Receives the result of the risk check started by AppInstallThread; onResult has an empty body,
 * so every result is discarded.
 */
package com.ali.money.shield.mssdk.receiver;

import com.ali.money.shield.mssdk.api.ISecurityCheckCallBack;

class InstallCheckCallback implements ISecurityCheckCallBack {
    final AppInstallThread thread;

    InstallCheckCallback(AppInstallThread appInstallThread) {
        thread = appInstallThread;
    }

    @Override
    public void onResult(int resultCode, String resultObject, String resultUrl) {
    }
}
