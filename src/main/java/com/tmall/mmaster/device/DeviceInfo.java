/*
 * Collects device identifiers and storage paths and exposes them through static fields and
 * getters. initDeviceInfo takes an Activity and fills imei and imsi from saved preferences or from
 * the telephony service, generating fallbacks where needed. It then resolves the external storage
 * root, creates the msf subdirectory under it and logs the results. The client ID is a constant
 * built once, when the class is first loaded, from the app's version name, so this class must not
 * be loaded before MasterApplication.onCreate has set its instance.
 */
package com.tmall.mmaster.device;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.tmall.mmaster.application.MasterApplication;
import com.tmall.mmaster.device.session.SessionManager2;
import com.tmall.mmaster.util.LogUtils;

import java.io.File;
import java.util.UUID;

public final class DeviceInfo {

    private static String logTag = DeviceInfo.class.getSimpleName();

    private static String sdDir = null;
    /**
     * 客户端唯一标示
     */
    public static String imsi = "";
    public static String imei = "";
    private static String mobile = "";
    private static String mac = "";
    /**
     * msf放置目录
     */
    public static String msfDir = null;

    /**
     * Evaluated once during class initialization, so the ID keeps whatever version name was
     * available at that moment.
     */
    private static final String clientId = "701480@mmaster_android_" + MasterApplication.getInstance().getVersionName();


    /**
     * 初始化设备信息
     *
     * @param mainActivity
     */
    public static void initDeviceInfo(Activity mainActivity) {
        // Any exception from loading IDs, resolving storage or creating the directory is logged
        // and swallowed, and fields keep whatever values were set before it.
        try {
            loadDeviceIds(mainActivity);
            /** 获得SD卡输出地址 */
            sdDir = getSdDir();
            /** msf目录 */
            msfDir = sdDir + File.separator + "msf";
            // createDir returns false when msf already exists, as on every run after the first,
            // and the result is ignored here.
            createDir(msfDir);
            LogUtils.log(logTag, "sdDir:" + sdDir + " imsi:" + imsi + " imei:" + imei
                    + " mobile:" + mobile + " mac:" + mac +
                    " versionName:" + MasterApplication.getInstance().getVersionName()
                    + " versionCode:" + MasterApplication.getInstance().getVersionCode());
        } catch (Exception e) {
            LogUtils.log(logTag, "", e);
        }
    }

    /**
     * 设备信息获取
     *
     * @param mainActivity
     */
    private static void loadDeviceIds(Activity mainActivity) {
        // Missing keys read as "" through getPreference; the saved values are used only when both
        // are non-empty, otherwise both IDs are recomputed.
        String tempIMEI = SessionManager2.getPreference(mainActivity, "imei");
        String tempIMSI = SessionManager2.getPreference(mainActivity, "imsi");
        boolean getFromPrefer = false;
        if (!TextUtils.isEmpty(tempIMEI) && !TextUtils.isEmpty(tempIMSI)) {
            imei = tempIMEI;
            imsi = tempIMSI;
            getFromPrefer = true;
        }
        if (!getFromPrefer) {
            TelephonyManager tm = (TelephonyManager) mainActivity.getSystemService(Context.TELEPHONY_SERVICE);
            try {
                // Either call may return null; the emptiness checks below treat null the same as
                // an empty string.
                imei = tm.getDeviceId();
                imsi = tm.getSubscriberId();
            } catch (Exception e) {
                // 缺少电话权限时可能抛出异常
                LogUtils.log(logTag, "getDeviceIdException", e);
            }
            // Fallback ID is the serial (or "") plus the Android ID, or a random UUID when that is
            // unavailable. For example, serial "ABC" and Android ID "1234" give "ABC1234".
            if (TextUtils.isEmpty(imei)) {
                if (!TextUtils.isEmpty(Build.SERIAL))
                    imei = Build.SERIAL;
                else
                    imei = "";
                String androidId = Settings.Secure.getString(mainActivity.getContentResolver(), Settings.Secure.ANDROID_ID);
                imei = imei + (TextUtils.isEmpty(androidId) ? UUID.randomUUID().toString() : androidId);
            }
            if (TextUtils.isEmpty(imsi)) {
                // Example: imei "ABC1234" gives imsi "ABC1234_msi".
                imsi = imei + "_msi";
            }
        }
    }

    /**
     * 获取SD卡根目录
     *
     * @return
     */
    public static String getSdDir() {
        // Cached after the first call, so a later change to the storage root is not picked up.
        if (sdDir == null)
            sdDir = Environment.getExternalStorageDirectory().getAbsolutePath();
        return sdDir;
    }

    /**
     * 创建目录
     *
     * @param destDirName
     * @return boolean
     */
    public static boolean createDir(String destDirName) {
        File dir = new File(destDirName);
        // An existing directory returns false, the same result as a failed mkdirs, so callers
        // cannot tell the two cases apart from the return value.
        if (dir.exists()) {
            System.out.println("创建目录" + destDirName + "失败，目标目录已经存在");
            return false;
        }
        // The File object was created before this step, so the added separator only changes the
        // printed message.
        if (!destDirName.endsWith(File.separator)) {
            destDirName = destDirName + File.separator;
        }
        // 创建目录及其父目录
        if (dir.mkdirs()) {
            System.out.println("创建目录" + destDirName + "成功！");
            return true;
        } else {
            System.out.println("创建目录" + destDirName + "失败！");
            return false;
        }
    }

    public static String getImsi() {
        return imsi;
    }

    public static String getImei() {
        return imei;
    }

    public static String getMobile() {
        return mobile;
    }

    public static void setMobile(String mobile) {
        DeviceInfo.mobile = mobile;
    }

    public static String getClientId() {
        return clientId;
    }
}
