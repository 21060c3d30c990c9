/*
 * Assembles a ClientInfo that describes the calling user, the host app and the device. Values come
 * from the app's package data, the telephony service, Build constants and fixed strings, plus
 * DeviceTokenProvider when no umid is given. Lookups that fail are skipped, so the matching fields
 * keep whatever defaults ClientInfo has.
 */
package com.alibaba.wlc.clientinfo;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.alibaba.wlc.service.bean.ClientInfo;

import mtopsdk.mtop.domain.EnvModeEnum;

public class ClientInfoFactory {
	
    /**
     * build client info
     * @param context android context
     * @return ClientInfo
     */
    public static ClientInfo buildClientInfo(Context context, String userId, String userNick, String umid, EnvModeEnum envMode) {

        ClientInfo clientinfo = new ClientInfo();

        clientinfo.userId = userId;
        clientinfo.userNick = userNick;
        
        ApplicationInfo applicationInfo = context.getApplicationInfo();
        clientinfo.hostPackage = applicationInfo.packageName;
        PackageManager pm = context.getPackageManager();
        clientinfo.hostAppName = pm.getApplicationLabel(applicationInfo).toString(); //pm.getApplicationLabel()得到的是AandroidManifest.xml中的 android:label值
        try {
            // Flags 0 asks for no extra package data, and only versionName is read; a
            // NameNotFoundException leaves hostVersion unset.
            PackageInfo packageInfo = pm.getPackageInfo(applicationInfo.packageName, 0);
            clientinfo.hostVersion = packageInfo.versionName;
        } catch (NameNotFoundException e) {
        	//do nothing
        }
        
        

        // Any exception here, such as from a null service or a denied phone-state permission, is
        // swallowed; fields assigned before the failing call keep their values and the rest stay
        // unset.
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            clientinfo.imei = tm.getDeviceId();
            clientinfo.imsi = tm.getSubscriberId();
            clientinfo.carrier = tm.getNetworkOperatorName();
        } catch (Exception e) {
            // do nothing
        }

        clientinfo.brand = Build.BRAND;
        clientinfo.model = Build.MODEL;

        clientinfo.os = "android";
        // The API level as a decimal string, e.g. SDK_INT 23 gives "23".
        clientinfo.osVersion = String.valueOf(Build.VERSION.SDK_INT);
        clientinfo.sdkVersion = "2.1.99-mssdk";
       
        //add for umid
		if(umid != null && umid.length() > 0){
			clientinfo.umid = umid;
		}else{
			clientinfo.umid = DeviceTokenProvider.getSecurityToken(context, envMode);
		}

        return clientinfo;
    }

}
