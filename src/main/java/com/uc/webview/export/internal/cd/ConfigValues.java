/*
 * Gathers device and SDK details into CDConsumer conditions, and resolves typed config values from
 * two sources: CDRouter's live instance first, then values persisted through SdkPrefs. A key is
 * only resolved when ConfigKeys.keyTypes lists it. Its registered type, BOOLEAN or STRING, picks
 * both the lookup call and the form of the result.
 */
package com.uc.webview.export.internal.cd;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.uc.webview.export.SdkConstants;
import com.uc.webview.export.internal.utility.StringUtils2;

import java.util.ArrayList;

public final class ConfigValues {
    /**
     * Returns the telephony device id. If the lookup throws or yields an empty value, it returns
     * the four-letter text "null" instead, so the caller never gets a Java null.
     */
    private static String getImei(Context context) {
        String imei = null;
        try {
            imei = ((TelephonyManager)context.getSystemService("phone")).getDeviceId();
        } catch (Exception e) {
            imei = null;
        }
        if (StringUtils2.isEmpty(imei)) {
            imei = "null";
        }
        return imei;
    }

    /**
     * Pushes one condition per key into CDConsumer: product ids, package name, the top task's
     * activity class, a version string, the device id and several Build fields. SDK_INT is turned
     * into text by concatenating an empty string.
     */
    public static void reportBasicInfo(Context context) {
        CDConsumer.updateConsumerCondition("prd", SdkConstants.product);
        CDConsumer.updateConsumerCondition("pfid", SdkConstants.pfid);
        CDConsumer.updateConsumerCondition("package_name", context.getPackageName());
        CDConsumer.updateConsumerCondition("activity_name", ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getRunningTasks(1).get(0).topActivity.getClassName());
        CDConsumer.updateConsumerCondition("versions", ((SdkConstants.VersionInfo) null).major + "." + ((SdkConstants.VersionInfo) null).minor + "." + ((SdkConstants.VersionInfo) null).build);
        CDConsumer.updateConsumerCondition("imei", getImei(context));
        CDConsumer.updateConsumerCondition("build_cpu_abi", Build.CPU_ABI);
        CDConsumer.updateConsumerCondition("build_cpu_abi2", Build.CPU_ABI2);
        CDConsumer.updateConsumerCondition("build_cpu_device", Build.DEVICE);
        CDConsumer.updateConsumerCondition("build_version_sdk_int", Build.VERSION.SDK_INT + "");
        CDConsumer.updateConsumerCondition("build_version_release", Build.VERSION.RELEASE);
    }

    /**
     * Returns null when the key is unregistered, when neither source has it, or when its type is
     * neither BOOLEAN nor STRING. Example: a STRING key whose CDRouter list is ["a","b"] yields
     * "a"; if CDRouter is not ready, the SdkPrefs copy is read instead.
     */
    public static Object getConfigValue(String key) {
        Object value = null;
        //先从CDManager的数据里取有该key，如果没有，再从SharedPreference里再取一次
        if (ConfigKeys.keyTypes.containsKey(key)) {
            // Both the readiness check and containsKey must pass; otherwise control falls through
            // to the preferences lookup below.
            if (CDRouter.isCDManagerReady() && CDRouter.requireInstance().containsKey(key)) {
                if (ConfigKeys.ValueType.BOOLEAN == ConfigKeys.keyTypes.get(key)) {
                    return CDRouter.requireInstance().lookupValue(key, "true");
                }
                if (ConfigKeys.ValueType.STRING == ConfigKeys.keyTypes.get(key)) {
                    ArrayList<String> strValues = CDRouter.requireInstance().getList(key);
                    return strValues.get(0);
                }
            }
            //CDManager请求失败或者cdManager中没有key时，从SharedPreference中取
            if (SdkPrefs.contains(key)) {
                if (ConfigKeys.ValueType.BOOLEAN == ConfigKeys.keyTypes.get(key)) {
                    value = SdkPrefs.getBoolean(key);
                } else if (ConfigKeys.ValueType.STRING == ConfigKeys.keyTypes.get(key)) {
                    value = SdkPrefs.getString(key);
                }
            }
        }
        return value;
    }
}
