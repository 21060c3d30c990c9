/*
 * Persists and restores the xcmd version, a string of the form "av|cv". saveXcmdVersion updates
 * the in-memory value in ConfigContainer and MtopSetting, then stores each part separately in
 * ConfigStoreManager. The av part is keyed per app key and the cv part per app key and app
 * version. queryXcmdVersion reads both parts back and joins them, using "0" for any part that is
 * missing.
 */
package com.taobao.wswitch.xcmd.listener;

import com.taobao.wswitch.business.ConfigContainer;
import com.taobao.wswitch.util.EntityHelper;
import com.taobao.wswitch.util.LogUtil;
import com.taobao.wswitch.util.StringUtils;

import mtopsdk.common.util.ConfigStoreManager;
import mtopsdk.mtop.global.SDKConfig;
import mtopsdk.mtop.intf.MtopSetting;

/**
 * xcmd相关功能实现类.
 * 
 */
public final class XcmdUtils {

    private XcmdUtils(){}
    
    public static void saveXcmdVersion(String xcmdVersion){
        
        // Nothing happens for a blank version or one equal to the value already held, which avoids
        // repeated store writes.
        if(!StringUtils.isBlank(xcmdVersion) && !xcmdVersion.equals(ConfigContainer.getInstance().getXcmdVersion())){
            LogUtil.Logi("ConfigContainer", "[saveXcmdVersion] saveXcmdVersion called. xcmdVersion=" + xcmdVersion);
            
            ConfigContainer.getInstance().setXcmdVersion(xcmdVersion);
            MtopSetting.setXcmdVersion(xcmdVersion);
            
            // split drops trailing empty strings, so "3|" yields one element and nothing is
            // stored, while "|7" yields two elements and stores only cv.
            String[] versionArr = xcmdVersion.split("\\|");
            if(versionArr != null && versionArr.length>=2){
                ConfigStoreManager storeManager = ConfigStoreManager.getInstance();
                
                if(!StringUtils.isBlank(versionArr[0])){
                    String itemKeyPrefix = getStoreItemKeyPrefix(ConfigContainer.getInstance().getmAppKey(), null);
                    storeManager.saveConfigItem(SDKConfig.getInstance().getGlobalContext(), "ConfigCenterStore", 
                                                itemKeyPrefix, "X_CMD_V_AV", versionArr[0]);
                }
                if(!StringUtils.isBlank(versionArr[1])){
                    // The cv key includes the current app version, so a cv stored under one app
                    // version is not found after an upgrade.
                    String itemKeyPrefix = getStoreItemKeyPrefix(ConfigContainer.getInstance().getmAppKey(), SDKConfig.getInstance().getGlobalAppVersion());
                    storeManager.saveConfigItem(SDKConfig.getInstance().getGlobalContext(), "ConfigCenterStore", 
                                                itemKeyPrefix, "X_CMD_V_CV", versionArr[1]);
                }
            }
        }
        
    }
    
    /**
     * Example: av "5" stored and no cv under the current app version gives "5|0".
     */
    public static String queryXcmdVersion(){
        String av, cv;
        // query av
        String itemKeyPrefix = getStoreItemKeyPrefix(ConfigContainer.getInstance().getmAppKey(), null);
        av = ConfigStoreManager.getInstance().getConfigItem(SDKConfig.getInstance().getGlobalContext(), "ConfigCenterStore", itemKeyPrefix, "X_CMD_V_AV");
        
        // query cv
        itemKeyPrefix = getStoreItemKeyPrefix(ConfigContainer.getInstance().getmAppKey(), SDKConfig.getInstance().getGlobalAppVersion());
        cv = ConfigStoreManager.getInstance().getConfigItem(SDKConfig.getInstance().getGlobalContext(), "ConfigCenterStore", itemKeyPrefix, "X_CMD_V_CV");
        
        // combine av cv
        String xcmdVersion = appendXcmdVersion(av, cv);
        LogUtil.Logi("ConfigContainer", "[queryXcmdVersion] queryXcmdVersion called. xcmdVersion=" + xcmdVersion);
        return xcmdVersion;
    }
    
    /**
     * With app key "k" and app version "1.0", the result is "k_1.0_" followed by the environment
     * mode string; with a blank app version it is "k_" followed by that string.
     */
    private static String getStoreItemKeyPrefix(String appKey, String appVersion){
        StringBuilder sb = new StringBuilder(appKey);
        sb.append("_");
        if(!StringUtils.isBlank(appVersion)) sb.append(appVersion).append("_");
        sb.append(EntityHelper.getEnvModeStr());
        return sb.toString();
    }
    
    private static String appendXcmdVersion(String av, String cv){
        StringBuilder sb = new StringBuilder();
        if(!StringUtils.isBlank(av)) {
            sb.append(av);
        }else{
            sb.append("0");
        }
        sb.append("|");
        if(!StringUtils.isBlank(cv)){
            sb.append(cv);
        }else{
            sb.append("0");
        }
        return sb.toString();
    }
    
}
