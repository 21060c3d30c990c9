// Stand-in for the analytics SDK's traffic result: the mobile and Wi-Fi byte counts taken from a
// UTPhoneTraffic when the result is made.
package com.ut.mini.module.traffic;

public class UTGetTrafficStatisticResult {
    private final long mobileRx;
    private final long mobileTx;
    private final long wifiRx;
    private final long wifiTx;

    public UTGetTrafficStatisticResult(UTPhoneTraffic traffic) {
        mobileRx = traffic.getMobileRx();
        mobileTx = traffic.getMobileTx();
        wifiRx = traffic.getWifiRx();
        wifiTx = traffic.getWifiTx();
    }

    public long getMobileRx() {
        return mobileRx;
    }

    public long getMobileTx() {
        return mobileTx;
    }

    public long getWifiRx() {
        return wifiRx;
    }

    public long getWifiTx() {
        return wifiTx;
    }
}
