/*
 * Reads Wi‑Fi and network details: MAC address, SSID, BSSID, whether Wi‑Fi is on with an assigned
 * IP, and a non-loopback interface address. The getters share the static WifiManager and WifiInfo
 * and refresh them through checkNull before reading. getWifiMac also keeps the last accepted MAC
 * in the aliuserSP preferences and falls back to it when none can be read. The getters return an
 * empty string instead of null, except getIPAddress, which returns null when it finds nothing.
 */
package com.ali.user.mobile.info;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.ali.user.mobile.app.dataprovider.DataProviderFactory;
import com.ali.user.mobile.log.AliUserLog;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;
import java.util.regex.Pattern;

/**
 * WifiManager and WifiInfo are cached statically. checkNull runs init while mWifiManager is null
 * and otherwise re-reads the connection info, so getters see the current connection.
 */
public class NetWorkInfoUtil
{
  private static final String TAG = "NetWorkInfoUtil";
  private static WifiManager mWifiManager = null;
  private static WifiInfo mWifiInfo = null;
  private static final Pattern pattern = Pattern.compile("^([0-9A-F]{2}:){5}([0-9A-F]{2})$");

  public static void init()
  {
    // Without an application context the fields stay null, and the getters keep returning empty
    // results.
    if (DataProviderFactory.getApplicationContext() == null) {
      return;
    }
    try
    {
      mWifiManager = (WifiManager)DataProviderFactory.getApplicationContext().getSystemService("wifi");

      mWifiInfo = mWifiManager.getConnectionInfo();
    } catch (Throwable e) {
      e.printStackTrace();
    }
  }

  @SuppressLint("DefaultLocale")
  public static String getWifiMac()
  {
    checkNull();
    String macAddress = null;
    try {
        if ((mWifiManager != null) && (mWifiManager.isWifiEnabled())) {
            if (mWifiInfo != null) {
                // Upper-cased because the pattern accepts only uppercase hex pairs such as
                // 0A:1B:2C:3D:4E:5F; the all-zero MAC and any other form become "" so they are
                // never saved, and a null MAC throws into the catch below.
                macAddress = mWifiInfo.getMacAddress().toUpperCase().trim();
                if (("00:00:00:00:00:00".equals(macAddress)) || (!pattern.matcher(macAddress).matches())) {
                    macAddress = "";
                }
            }
        } else {
            // Wi‑Fi off or no manager gives null, which leads to the saved fallback below.
            macAddress = null;
        }
    } catch (Exception e) {
        AliUserLog.e("NetWorkInfoUtil", "NetWorkInfoUtil.getWifiMac()", e);
        // An exception skips the preference fallback, so the caller gets "" or a MAC that was read
        // before the failure.
        return macAddress == null ? "" : macAddress;
    }
    try {
        // Only a MAC that passed the checks is written; otherwise the last saved value is used,
        // and if none was saved the result becomes "".
        if ((macAddress == null) || ("".equals(macAddress))) {
            SharedPreferences settings = DataProviderFactory.getApplicationContext().getSharedPreferences("aliuserSP", 0);
            macAddress = settings.getString("mac_address", null);
        } else {
            SharedPreferences settings = DataProviderFactory.getApplicationContext().getSharedPreferences("aliuserSP", 0);

            SharedPreferences.Editor localEditor = settings.edit();
            localEditor.putString("mac_address", macAddress);
            localEditor.commit();
        }
    } catch (Exception e) {
        AliUserLog.e("NetWorkInfoUtil", "NetWorkInfoUtil.getWifiMac()", e);
    }

    return macAddress == null ? "" : macAddress;
  }

  public static String getWifiNodeName()
  {
    return getSsid(); } 
  public static String getBssid() {
    checkNull();
    String bssid = null;
    try {
      // Returns "" when no connection info could be obtained, for example when init found no
      // context.
      if (mWifiInfo == null)
        return ""; 
      bssid = mWifiInfo.getBSSID();
    } catch (Exception e) {
      AliUserLog.e("NetWorkInfoUtil", "NetWorkInfoUtil.getBssid()", e);
    }
    return bssid == null ? "" : bssid.trim();
  }

  public static String getSsid() {
    checkNull();
    String ssid = null;
    try {
      if (mWifiInfo == null)
        return ""; 
      ssid = mWifiInfo.getSSID();
    } catch (Exception e) {
      AliUserLog.e("NetWorkInfoUtil", "NetWorkInfoUtil.getSsid()", e);
    }
    return ssid == null ? "" : ssid.trim();
  }

  /**
   * Returns "true" or "false" as a string. It calls checkNull only once mWifiManager is set, so it
   * reports "false" until init or another getter has run.
   */
  public static String getActive() {
    if (mWifiManager != null) {
      checkNull();
    }
    int ipAddress = 0;
    if (mWifiInfo != null) {
      ipAddress = mWifiInfo.getIpAddress();
    }
    // Wi‑Fi counts as active only when it is enabled and has an address; 0 means none is assigned.
    // Concatenating with "" turns the boolean into "true" or "false".
    return ((mWifiManager != null) && (mWifiManager.isWifiEnabled()) && (ipAddress != 0)) + "";
  }

  public static String getIPAddress() {
    try {
      // Returns the first non-loopback address of the first interface that has one, which may be
      // IPv6 or not the Wi‑Fi interface; any exception, or finding no such address, gives null.
      Enumeration en = NetworkInterface.getNetworkInterfaces();//获取网络接口列表

      while (en.hasMoreElements())//遍历网络接口地址列表
      {
        NetworkInterface intf = (NetworkInterface)en.nextElement();
        Enumeration enumIpAddr = intf.getInetAddresses();
        while (enumIpAddr.hasMoreElements())
        {
          InetAddress inetAddress = (InetAddress)enumIpAddr.nextElement();
          if (!inetAddress.isLoopbackAddress()) {
            return inetAddress.getHostAddress().toString();
          }
        }
      }
    }
    catch (Exception ex) {
      AliUserLog.e("NetWorkInfoUtil", "NetWorkInfoUtil.getIPAddress()", ex);
    }
    return null;
  }
  private static void checkNull() {
    // A call that runs init returns at once, because init has just fetched the connection info.
    if (mWifiManager == null) {
      init();
      return;
    }
    try {
      mWifiInfo = mWifiManager.getConnectionInfo();
    } catch (Throwable e) {
      e.printStackTrace();
    }
  }
}
