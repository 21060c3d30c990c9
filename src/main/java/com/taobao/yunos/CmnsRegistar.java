/*
 * Registers the device with the YunOS CMNS service and caches the token it returns. checkDevice
 * decides from system properties whether the device qualifies. register starts a background thread
 * that binds to the "com.yunos.CmnsService" action unless a token is already stored. When the
 * service connects, it asks for the label, saves it in the multi-process "pref_cmns" preferences
 * and passes it on through IntentUtil. hasCmnsDeviceToken and unregister read and clear that
 * stored token.
 */
package com.taobao.yunos;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import com.yunos.baseservice.cmns_client.sdk.CmnsClientSDK;

import java.math.BigDecimal;

import org.android.agoo.intent.IntentUtil;

public class CmnsRegistar {
	private static final String LOG_TAG = "CmnsRegistar";
	
    /**
     * Returns true only when ro.yunos.version is non-empty and either the VM name contains "lemur"
     * or the version's first three characters, read as a decimal, are at least 2.9. For example,
     * "3.0.1" gives "3.0", which qualifies, and "2.8.0" gives "2.8", which does not. A version
     * shorter than three characters throws, is caught, and gives false.
     */
    public static boolean checkDevice(Context context) {
    	try{
    		String version = System.getProperty("ro.yunos.version");
			if(!TextUtils.isEmpty(version)){
				String realVersion = version.substring(0,3);
				BigDecimal b = new BigDecimal(realVersion);
				if ((System.getProperty("java.vm.name") != null && System.getProperty("java.vm.name").toLowerCase().contains("lemur"))||
						 (realVersion != null && ((b.compareTo(new BigDecimal(String.valueOf(2.9))) == 1) || (b.compareTo(new BigDecimal(String.valueOf(2.9))) == 0 )))) {
					Log.d(LOG_TAG,"yunos.version="+System.getProperty("ro.yunos.version")+"............");
					return true;
				} else {
					return false;
				}
			}else{
				Log.d(LOG_TAG,"cmns version="+version);
			}
    	}catch(Throwable t){
    		Log.d(LOG_TAG,"cmns checkDevice error="+t);
    	}
    	
        return false;
    }
    
    public static void register(final Context context){
        
    	Runnable runnable = new Runnable() {
            
            @Override
            public void run() {
            	registerCMNS(context);
            }
        };
        
        // Binding runs on a new thread each call, so register returns at once and repeated calls
        // each start a thread.
        new Thread(runnable).start();
    }
    
    private static void registerCMNS(final Context context){
    	// A stored token means registration already succeeded, so no bind is made; after
    	// unregister clears the token, the next call binds again.
    	if(hasCmnsDeviceToken(context)){
    		return;
        }
    	
    	try{
    		Intent cmnsIntent = new Intent("com.yunos.CmnsService");
    		  // BIND_AUTO_CREATE lets the service start if needed; the connection is never unbound
    		  // here.
    		  context.bindService(cmnsIntent, new ServiceConnection() {

    	            @Override
    	            public void onServiceConnected(ComponentName comName, IBinder service) {
    	                Log.d(LOG_TAG, "cmns register pack["
    	                        + comName.getPackageName() + "]");
    	                try {
    	                	CmnsClientSDK cmnsClientSDK = null;

    	                	// Turns the raw binder into the AIDL client interface; a remote
    	                	// failure in getLabel is caught and only logged.
    	                	cmnsClientSDK = CmnsClientSDK.Stub.asInterface(service);
    	                    if (cmnsClientSDK != null) {
    	                        String cmnsDeviceToken = cmnsClientSDK.getLabel();
    	                        if (!TextUtils.isEmpty(cmnsDeviceToken)) {
    	                        	Log.d(LOG_TAG, "cmns register id["
    	                                    + cmnsDeviceToken + "]");

    	                            // MODE_MULTI_PROCESS lets other processes of the app read the
    	                            // token through hasCmnsDeviceToken.
    	                            SharedPreferences.Editor editor = context.getSharedPreferences(
    	                                    "pref_cmns",
    	                                    Context.MODE_MULTI_PROCESS).edit();
    	                            if (!TextUtils.isEmpty(cmnsDeviceToken)) {
    	                                editor.putString("cmns_device_token",
    	                                		cmnsDeviceToken);
    	                            }
    	                            editor.commit();
    	                            IntentUtil.sendOtherChannel(context,
    	                            		cmnsDeviceToken, "3");
    	                        }
    	                    }
    	                } catch (Throwable e) {
    	                    Log.w(LOG_TAG, "onServiceConnected", e);
    	                }
    	            }

    	            @Override
    	            public void onServiceDisconnected(ComponentName comName) {
    	                Log.d(LOG_TAG, "cmnsDisconnected pack["
    	                        + comName.getPackageName() + "]");
    	            }
    	        }, Context.BIND_AUTO_CREATE);
    	}catch(Throwable t){
    		Log.d(LOG_TAG,"cmns handleRegistration error="+t);
    	}
    }
    
    /**
     * Any exception while reading preferences is swallowed, so the result is false.
     */
    public static boolean hasCmnsDeviceToken(Context context) {
    	try{
    		String token = "";
            token = context.getSharedPreferences("pref_cmns",
                Context.MODE_MULTI_PROCESS).getString("cmns_device_token", "");
        
            if(!TextUtils.isEmpty(token)){
            	return true;
            }
    	}catch(Throwable t){
    		
    	}
    	
        return false;
    }


	/**
	 * Removes only the stored token and does not unbind the service.
	 */
	public static void unregister(Context context) {
		try{
			SharedPreferences.Editor editor = context.getSharedPreferences(
	                "pref_cmns",
	                Context.MODE_MULTI_PROCESS).edit();
			editor.remove("cmns_device_token");
			editor.commit();
		}catch(Throwable t){
    		Log.d(LOG_TAG,"MiPush unregister error="+t);
    	}
	}
    
    
}
