/*
 * Stores the signed-in user's profile in the default shared preferences and keeps one in-memory
 * copy of it. saveUserData writes each field under an msf_ key plus an "online" marker, and
 * clearUserData removes the profile keys. Both drop the cached copy, so the next loadUserData
 * rebuilds it from storage. loadUserData returns the cached object when one exists; otherwise it
 * builds a new one, fills it only when the marker is present, and also passes the stored mobile
 * number to DeviceInfo.
 */
package com.tmall.mmaster.device.session;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.tmall.mmaster.device.DeviceInfo;
import com.tmall.mmaster.net.dto.MsfUserDTO;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class SessionManager2 {
    /**
     * Shared cache returned by loadUserData; save and clear set it to null to force a reread.
     */
    public static MsfUserDTO cachedUser;

    public static String getAccessToken(Context context) {
        return getPreference(context, "msf_accessToken");
    }

    public static String getPreference(Context context, String name) {
        // Missing keys come back as "", never null.
        return PreferenceManager.getDefaultSharedPreferences(context).getString(name, "");
    }

    public static void clearUserData(Context context) {
        SharedPreferences.Editor ed = PreferenceManager.getDefaultSharedPreferences(context).edit();
        ed.remove("msf_accessToken");
        ed.remove("msf_name");
        ed.remove("msf_companyName");
        ed.remove("msf_mobile");
        ed.remove("msf_system");
        ed.remove("msf_idCard");
        ed.remove("msf_picData");
        ed.remove("msf_picUrl");
        ed.remove("msf_skill");
        ed.remove("msf_loginTime");
        ed.remove("msf_accountType");
        ed.remove("msf_storeName");
        ed.remove("msf_tab1");
        ed.remove("msf_tab2");
        ed.remove("msf_tab3");
        ed.remove("msf_bizTypes");
        // msf_flavor is not removed, so a later loadUserData still passes the marker check and
        // fills the new object with "" defaults. The cache is reset only after the commit.
        ed.commit();
        cachedUser = null;
    }

    public static void saveUserData(MsfUserDTO pet, Context context) {
        if (pet != null) {
            SharedPreferences.Editor ed = PreferenceManager.getDefaultSharedPreferences(context).edit();

            ed.putString("msf_accessToken", pet.getAccessToken());
            ed.putString("msf_name", pet.getName());
            ed.putString("msf_companyName", pet.getCompanyName());
            // Stored through String.valueOf, so the value is written as text whatever type
            // getMobile returns.
            ed.putString("msf_mobile", String.valueOf(pet.getMobile()));
            ed.putString("msf_system", pet.getSystem());
            ed.putString("msf_picData", pet.getPicData());
            ed.putString("msf_picUrl", pet.getPicUrl());
            ed.putString("msf_accountType", pet.getAccountType());
            ed.putString("msf_storeName", pet.getStoreName());
            ed.putString("msf_tab1", pet.getTab1Url());
            ed.putString("msf_tab2", pet.getTab2Url());
            ed.putString("msf_tab3", pet.getTab3Url());
            ed.putString("msf_bizTypes", pet.getBizTypes());


            if (pet.getLoginTime() != null) {
                try {
                    // Formatted in the default time zone, which is GMT+8 after startup. If
                    // formatting throws, the key is not written and keeps any earlier value.
                    ed.putString("msf_loginTime",
                            (new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"))
                                    .format(pet.getLoginTime()));
                } catch (Exception e) {
                }
            }
            // loadUserData requires this marker before it reads any other key.
            ed.putString("msf_flavor", "online");
            ed.commit();
            cachedUser = null;
        }
    }

    public static MsfUserDTO loadUserData(Context context) {

        // A cached object is returned even if it was built empty because the marker was missing,
        // until save or clear resets the cache.
        if (cachedUser != null) {
            return cachedUser;
        }
        SharedPreferences prf = PreferenceManager.getDefaultSharedPreferences(context);
        cachedUser = new MsfUserDTO();
        try {

            // Without the marker, the new empty object stays cached and is returned.
            if (!prf.getString("msf_flavor", "").equals("online")) {
                return cachedUser;

            } else {


                cachedUser.setAccessToken(prf.getString("msf_accessToken", ""));
                String mobile = prf.getString("msf_mobile", "");
                cachedUser.setMobile(mobile);
                // Side effect: DeviceInfo's mobile is updated on every uncached load.
                DeviceInfo.setMobile(mobile);
                cachedUser.setBizTypes(prf.getString("msf_bizTypes", ""));

                cachedUser.setCompanyName(prf.getString("msf_companyName", ""));
                cachedUser.setName(prf.getString("msf_name", ""));
                cachedUser.setSystem(prf.getString("msf_system", ""));
                cachedUser.setPicData(prf.getString("msf_picData", ""));
                cachedUser.setPicUrl(prf.getString("msf_picUrl", ""));
                cachedUser.setAccountType(prf.getString("msf_accountType", ""));
                cachedUser.setStoreName(prf.getString("msf_storeName", ""));
                cachedUser.setTab1Url(prf.getString("msf_tab1", ""));
                cachedUser.setTab2Url(prf.getString("msf_tab2", ""));
                cachedUser.setTab3Url(prf.getString("msf_tab3", ""));

                // Parsed with the same pattern that saveUserData writes; an unparsable value
                // leaves loginTime unset.
                String loginTimeStr = prf.getString("msf_loginTime", "");
                if (loginTimeStr != null && !"".equals(loginTimeStr)) {
                    SimpleDateFormat sdf = new SimpleDateFormat(
                            "yyyy-MM-dd HH:mm:ss");
                    try {
                        Date loginTime = sdf.parse(loginTimeStr);
                        cachedUser.setLoginTime(loginTime);
                    } catch (ParseException e) {
                    }
                }


            }
        } catch (Exception ex) {
        }
        // Any exception while reading is swallowed, so the caller still gets the cached object,
        // possibly only partly filled.
        return cachedUser;

    }
}
