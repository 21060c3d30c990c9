/*
 * Hands one usertrack record to the security guard's security body component, using the global
 * context to obtain the manager.
 */
package com.ut.secbody;

import android.content.Context;

import com.taobao.securityjni.GlobalInit;
import com.taobao.wireless.security.sdk.SecurityGuardManager;
import com.taobao.wireless.security.sdk.securitybody.ISecurityBodyComponent;

/**
 * 专门用于发送usertrack数据的通道
 */
public class SecurityMatrix {

    public static boolean dataReceive(String usertrackData) {
        Context ctx = GlobalInit.getGlobalContext();
        SecurityGuardManager instance = SecurityGuardManager.getInstance(ctx);
        ISecurityBodyComponent securityBodyComp = instance.getSecurityBodyComp();
        // Without the component, the record is not passed on and false is returned.
        if (securityBodyComp != null) {
           return securityBodyComp.putUserTrackRecord(usertrackData);
        }
        return false;
    }

}
