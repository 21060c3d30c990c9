/*
 * Reads the per-uid cumulative byte counters from TrafficStats and packs them into a
 * UTTrafficItem. It reports 0 when the platform is below API 8 or when a counter is not positive.
 */
package com.ut.mini.module.traffic;

import android.annotation.TargetApi;
import android.net.TrafficStats;
import android.os.Build;

public class UTTrafficUtils {
	@TargetApi(8)
    private static long _getUidRxBytes(int aUid){
    	return TrafficStats.getUidRxBytes(aUid);
    }
    @TargetApi(8)
    private static long _getUidTxBytes(int aUid) {
    	return TrafficStats.getUidTxBytes(aUid);    	
    }
 
    public static long getUidRxBytes(int aUid) {
        long rx = -1; 
        // TrafficStats returns UNSUPPORTED (-1) when a counter is unavailable, and both that and
        // zero become 0.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
            rx = _getUidRxBytes(aUid);
            if(rx>0){
            	return rx;
            }
        }
        return 0;
    }

    public static long getUidTxBytes(int aUid) {
        long tx = -1;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
            tx = _getUidTxBytes(aUid);
            if(tx>0){
            	return tx;
            }
        }
        return 0;
    }
    
    public static UTTrafficItem getTrafficStatistic(int aUid){
    	UTTrafficItem ti = new UTTrafficItem();
    	// The two counters are read by separate calls, so they are not one atomic reading.
    	ti.setTX(UTTrafficUtils.getUidTxBytes(aUid));
    	ti.setRX(UTTrafficUtils.getUidRxBytes(aUid));
    	
    	return ti;
    }
}
