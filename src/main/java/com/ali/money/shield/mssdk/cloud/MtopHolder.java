/*
 * Lazily sets up the Mtop SDK and hands out its instance. getMtop checks the flag without locking,
 * and initMtop checks it again under the class lock, so concurrent first calls run setup once. If
 * setup throws, the flag stays false and the next getMtop tries again.
 */
package com.ali.money.shield.mssdk.cloud;

import android.content.Context;

import com.ali.money.shield.mssdk.util.KGB;
import com.ali.money.shield.mssdk.util.Logger;

import mtopsdk.mtop.global.MtopSDK;
import mtopsdk.mtop.intf.Mtop;
import mtopsdk.mtop.intf.MtopSetting;

/**
 * Mtop持有类
 */
public class MtopHolder {
    private static Boolean initialized = false;
    
    public static Mtop getMtop(Context context) {
    	if (!initialized) {
    		initMtop(context);
    	}
    	return Mtop.instance(context);
    }
    
    private static void initMtop(Context c) {
    	synchronized (MtopHolder.class) {
	        if (initialized == false) {
	            try {
	            	// 3 and 1 are the fallbacks passed to KGB for when InitTask has not stored the
	            	// indexes yet.
	            	int onlineIndex = KGB.getInt2(c, "onlineIndex", 3);
	                int dailyIndex = KGB.getInt2(c, "dailyIndex", 1);
	                MtopSetting.setAppKeyIndex(onlineIndex, dailyIndex);
	                Mtop instance = Mtop.instance(c);
	                MtopSDK.checkMtopSDKInit();
	                instance.switchEnvMode(KGB.envMode);
	                initialized = true;
	            } catch (Throwable e) {
	                e.printStackTrace();
	                Logger.warn("MS-SDK", "mtop init exception!!! " + e.getMessage());
	            }
	        }
    	}
    }
    
}
