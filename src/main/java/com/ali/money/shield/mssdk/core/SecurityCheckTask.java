/*
 * Runs one device risk check off the caller's thread with the given timeout, passes the result's
 * three parts to the optional callback, and releases the owner's checking flag.
 */
package com.ali.money.shield.mssdk.core;

import android.content.Context;

import com.ali.money.shield.mssdk.api.CheckResult;
import com.ali.money.shield.mssdk.api.ISecurityCheckCallBack;

/**
 * 安全检测任务
 */
class SecurityCheckTask implements Runnable {

    final Context context;

    final DeviceRiskChecker owner;

    final long timeout;

    final ISecurityCheckCallBack callback;

    SecurityCheckTask(DeviceRiskChecker checker, Context context, long timeout, ISecurityCheckCallBack callback) {
        owner = checker;
        this.context = context;
        this.timeout = timeout;
        this.callback = callback;
    }

    @Override
    public void run() {
        // The busy flag is cleared after the callback returns, and also if anything above
        // throws.
        try {
            CheckResult result = owner.checkDeviceRiskImpl(context, timeout);
            // A null result or a null callback means the callback is not called, but the checking
            // flag is still cleared.
            if (callback != null && result != null) {
                callback.onResult(result.getResult(), result.getBriefData(), result.getDetailData());
            }
        } finally {
            //修改状态
            owner.checking.set(false);
        }
    }
}
