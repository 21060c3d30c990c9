/*
 * Splits this uid's byte traffic between Wi-Fi and mobile totals. It takes a counter snapshot at
 * each connection change and at finish, and charges the growth since the previous snapshot to the
 * network recorded before the change. finish returns a result built from the totals and then
 * starts a new period.
 */
package com.ut.mini.module.traffic;

import android.content.Context;

import com.alibaba.analytics.a.u;
import com.alibaba.analytics.core.network.a;

public class UTTrafficStatistic implements a {
    private UTPhoneTraffic mPhoneTraffic;
    private String         mStrCurrentNetwork;
    private int            mUid;


    public UTTrafficStatistic() {
        mPhoneTraffic = new UTPhoneTraffic();
        mStrCurrentNetwork = "";
        mUid = 0;
    }

    synchronized public void setUid(int aUid) {
        mUid = aUid;
    }

    synchronized public UTGetTrafficStatisticResult finish() {
        UTTrafficItem tempTi = UTTrafficUtils.getTrafficStatistic(mUid);
        _doTrafficIncrement(mStrCurrentNetwork,tempTi);
        UTGetTrafficStatisticResult result = new UTGetTrafficStatisticResult(mPhoneTraffic);
        this._reset();
        return result;
    }

    /**
     * Not synchronized itself; it is reached only from finish, which holds the lock. The fresh
     * snapshot after clearing gives the next period a baseline.
     */
    private void _reset() {
        mPhoneTraffic.clear();
        UTTrafficItem tempTi = UTTrafficUtils.getTrafficStatistic(mUid);
        _doTrafficIncrement(mStrCurrentNetwork,tempTi);
    }

    @Override
    synchronized public void onConnectionChange(Context aContext, String aAccess, String aAccessSubType) {
        UTTrafficItem tempTi = UTTrafficUtils.getTrafficStatistic(mUid);
        if (tempTi != null) {
            if (!u.e(mStrCurrentNetwork)) {
                _doTrafficIncrement(mStrCurrentNetwork,tempTi);

            } else {
                _doTrafficIncrement(aAccess,tempTi);
            }
        }
        // Recorded after the increment, so the bytes just measured go to the previous network.
        mStrCurrentNetwork = aAccess;
    }

    private void _doTrafficIncrement(String aAccess, UTTrafficItem aTi) {
        if (null != aTi) {
            if (!u.e(aAccess)) {
                // Only the exact access name Wi-Fi counts as Wi-Fi; any other name that passes the
                // u.e check counts as mobile.
                if (aAccess.equals("Wi-Fi")) {
                    mPhoneTraffic.doWifiIncrement(aTi);
                } else {
                    mPhoneTraffic.doMobileIncrement(aTi);
                }
            }
        }
    }
}
