/*
 * Caches account mappings and the last login in the private "ywAccount" shared preferences. Each
 * account is stored both ways: "appkey"+account maps to the prefix from MessageUtils.fetchPrefix,
 * and "prefix"+prefix maps back to the account. loadAppKeys opens prefs lazily and fills in
 * missing mappings for the static account list and current account, and getAppKey runs it on a
 * miss. getPrefix, loadUserInfo and saveValue use prefs directly, so one of those two must have
 * run first.
 */
package com.alibaba.mobileim.utility;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.channel.util.Logger;
import com.alibaba.mobileim.channel.util.SpApplyHelper;
import com.alibaba.mobileim.gingko.presenter.account.LoginManager;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 缓存账号信息的工具，包含保存，获取，修改AppKey和账号的前缀与后缀的对应关系
 */
public class AccountPrefs {
	private static List<String> accountList;
	private static String currentAccount;
	private static SharedPreferences prefs;
	
	public static void loadAppKeys(){
		if(prefs == null){
			prefs = IMChannel.getAppContext().getSharedPreferences("ywAccount", Context.MODE_PRIVATE);
		}
		String prefix;
		if(accountList != null){
			for(String account : accountList){
				// Only accounts with no stored entry are fetched, so each is resolved once; an
				// empty fetched prefix stores nothing and is retried on the next call.
				if(!TextUtils.isEmpty(account) && TextUtils.isEmpty(prefs.getString("appkey"+account, ""))){
					prefix = MessageUtils.fetchPrefix(account);
					if(!TextUtils.isEmpty(prefix)){
						saveValue("appkey" + account, prefix);
						saveValue("prefix" + prefix, account);
					}
				}
			}
		}
		if(currentAccount != null){
			if(TextUtils.isEmpty(prefs.getString("appkey" + currentAccount, ""))){
				prefix = MessageUtils.fetchPrefix(currentAccount);
				if(!TextUtils.isEmpty(prefix)){
					saveValue("appkey" + currentAccount, prefix);
					saveValue("prefix" + prefix, currentAccount);
				}
			}
		}
	}
	
	/**
	 * Empty keys and null values are skipped; each call commits one key through SpApplyHelper.
	 */
	private static void saveValue(String key, String value){
		if(!TextUtils.isEmpty(key) && value != null){
			SharedPreferences.Editor e = prefs.edit();
			e.putString(key, value);
			SpApplyHelper.applyEditor(e);
		}
	}
	
	/**
	 * 根据AppKey获取账号的前缀
	 * @param appKey
	 * @return 返回appKey对应的账号前缀
	 */
	public static String getPrefix(String appKey){
		// Reads the reverse entry, so this returns the account stored for that prefix, or "" when
		// none is stored.
		return prefs.getString("prefix" + appKey, "");
	}
	
	/**
	 * 根据账号前缀获取对应的AppKey
	 * @param accountId
	 */
	public static String getAppKey(String accountId){
		String appKey = "";
		if(prefs != null && !TextUtils.isEmpty(prefs.getString("appkey" + accountId, ""))){
			appKey = prefs.getString("appkey" + accountId, "");
		}else{
			// On a miss, or when prefs is not open yet, this loads the mappings, which also opens
			// prefs, and reads again; the result is still "" if no prefix could be fetched.
			loadAppKeys();
			appKey = prefs.getString("appkey" + accountId, "");
		}
		return appKey;
	}

	public static void saveUserInfo(LoginManager loginManager){
        // 将最后登录的id及其附加信息保存
            JSONObject obj = new JSONObject();
            try {
                obj.put("userId", loginManager.getAccountId());
                obj.put("extraInfo", loginManager.getChannel().getExtraInfo());
                // The JSON is written under the channel's storage key, the same key loadUserInfo
                // reads back.
                AccountPrefs.saveValue(loginManager.getChannel().getStorageKey(), obj.toString());
            } catch (JSONException e) {
			  Logger.logException("warn", e);
			}
	}
	
	public static void loadUserInfo(LoginManager loginManager){
		String userInfo = prefs.getString(loginManager.getChannel().getStorageKey(), "");
        if (!TextUtils.isEmpty(userInfo)) {
            try{
            	// Malformed JSON or a missing field throws JSONException, which is only logged; a
            	// userId already set stays set.
            	JSONObject obj = new JSONObject(userInfo);
            	loginManager.getChannel().setUserId(obj.getString("userId"));
            	loginManager.getChannel().setExtraInfo(obj.getString("extraInfo"));
            }catch (JSONException e) {
              Logger.logException("warn", e);
            }
        }
	
	}
	
}
