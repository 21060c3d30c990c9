/*
 * Obtains a device security token. An app key is picked from the security guard's static data
 * store according to the environment. DeviceSecuritySDK is then initialized synchronously with
 * that key and a numeric environment code, and its token is read only when initialization returns
 * 200. getSecurityToken drives the flow, while the two private helpers turn the same EnvModeEnum
 * into a store index and an SDK code.
 */
package com.alibaba.wlc.clientinfo;

import android.content.Context;

import com.taobao.dp.DeviceSecuritySDK;
import com.taobao.wireless.security.sdk.SecurityGuardManager;
import com.taobao.wireless.security.sdk.staticdatastore.IStaticDataStoreComponent;

import mtopsdk.mtop.domain.EnvModeEnum;

public class DeviceTokenProvider {

    /**
     * Maps TEST to 1, PREPARE to 2 and every other mode to 0, the same numbers getAppKey uses as
     * store indexes; a null mode throws NullPointerException from the switch.
     */
    private static int mapEnvMode(EnvModeEnum envMode) {
		int imode;
		
		switch (envMode) {
		case TEST:
			imode = 1;
			break;
		case PREPARE:
			imode = 2;
			break;
		default:
			imode = 0;
			break;
		}
		
		return imode;
	}

    public static String getSecurityToken(Context context, EnvModeEnum envMode) {
    	String securityToken = null;
        try {
            SecurityGuardManager securityGuardManager = SecurityGuardManager.getInstance(context);
            // Without a manager the method returns null and never touches the SDK.
            if (securityGuardManager != null) {
                IStaticDataStoreComponent staticDataStoreComponent = securityGuardManager.getStaticDataStoreComp();
                String appKey = "";
                
                // When the store is absent appKey stays empty, yet initSync still runs with it.
                if (staticDataStoreComponent != null) {
					appKey = getAppKey(context, envMode);
                }
                
                DeviceSecuritySDK tmpInstane = DeviceSecuritySDK.getInstance(context);
                
                int ret = tmpInstane.initSync(appKey, mapEnvMode(envMode), null);
                
                if (200 == ret) {
                    securityToken = tmpInstane.getSecurityToken();
                }
            }
        } catch (NullPointerException e) {
            // Only NullPointerException is caught, e.g. a null envMode reaching mapEnvMode, which
            // yields a null token; other runtime exceptions reach the caller.
            e.printStackTrace();
        }

        return securityToken;
    }

	/**
	 * Returns the key at index 1 for TEST, 2 for PREPARE and 0 otherwise, or "" if the manager or
	 * store is missing or any lookup throws.
	 */
	private static String getAppKey(Context context, EnvModeEnum envMode) {
		String appKey;
		
	    try {
	        SecurityGuardManager securityGuardManager = SecurityGuardManager.getInstance(context);
	        if (securityGuardManager != null) {
	            IStaticDataStoreComponent staticDataStoreComponent = securityGuardManager.getStaticDataStoreComp();
	            if (staticDataStoreComponent != null) {
	            	switch (envMode) {
	    			case TEST:
	    				appKey = staticDataStoreComponent.getAppKeyByIndex(1);
	    				break;
	    			case PREPARE:
	    				appKey = staticDataStoreComponent.getAppKeyByIndex(2);
	    				break;
	    			default:
	    				appKey = staticDataStoreComponent.getAppKeyByIndex(0);
	    				break;
	    			}
	            } else {
	            	appKey = "";
				}
	        }else {
	        	appKey = "";
			}
	    } catch (Exception e) {
	    	appKey = "";
	    }
	    
	    return appKey; 
	}
	
}
