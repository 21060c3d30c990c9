/*
 * Stores settings through CrossProcessPrefs when its enabled flag is set, or otherwise in the
 * private ywPrefsTools SharedPreferences file, and refreshes some of them from a downloaded JSON
 * config. saveBoolean, saveString, readBoolean and readString append the account's user id to the
 * key, so those values are per account. The Int, Long and Global variants use the key as given and
 * are shared by all accounts. loadRemoteConfig seeds defaults on first run and applies the stored
 * image URL patterns to CloudImageConfig. At most once a day, or every time in debug mode, it
 * fetches the config on a TaskExecutor thread and writes every key the config contains.
 */
package com.alibaba.mobileim.gingko.presenter.account;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.text.TextUtils;
import android.webkit.URLUtil;

import com.alibaba.mobileim.channel.ChannelContext;
import com.alibaba.mobileim.channel.EgoAccount;
import com.alibaba.mobileim.channel.IMChannel;
import com.alibaba.mobileim.channel.cloud.config.CloudImageConfig;
import com.alibaba.mobileim.channel.util.FileChecksum;
import com.alibaba.mobileim.channel.util.FileStore;
import com.alibaba.mobileim.channel.util.Logger;
import com.alibaba.mobileim.channel.util.TaskExecutor;
import com.alibaba.mobileim.utility.CrossProcessPrefs;
import com.alibaba.mobileim.utility.MessageUtils;
import com.alibaba.mobileim.utility.StoragePaths;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * save data in SharedPreferences
 *
 */
public class PrefsConfigStore implements PrefsReader{
	
	/**
	 * Account whose user id is appended to per-account keys and whose server time gates the
	 * activity splash.
	 */
	private EgoAccount channel;
	private SharedPreferences prefs;
	private static final String TAG = PrefsConfigStore.class.getSimpleName();
	
	PrefsConfigStore(EgoAccount account) {
		channel = account;
		
	}
	
	public void saveBoolean(Context context, String key, boolean value) {
		MessageUtils.checkNotOtherProcess();
		if (CrossProcessPrefs.enabled) {
			// Example: key sound with user id u1 is stored as soundu1.
			CrossProcessPrefs.saveBoolean(context, key+channel.getUserId(), value);
		} else {
			SharedPreferences.Editor editor = getPrefs(context).edit();
			editor.putBoolean(key + channel.getUserId(), value);
			editor.commit();
		}
	}
	
	public void saveString(Context context, String key, String value) {
		MessageUtils.checkNotOtherProcess();
		if (CrossProcessPrefs.enabled) {
			CrossProcessPrefs.saveString(context, key+channel.getUserId(), value);
		} else {		
			SharedPreferences.Editor editor = getPrefs(context).edit();
			editor.putString(key + channel.getUserId(), value);
			editor.commit();
		}
	}
	
	@Override
	public boolean readBoolean(Context context, String key, boolean defValue) {
		MessageUtils.checkNotOtherProcess();
		if (CrossProcessPrefs.enabled) {
			return CrossProcessPrefs.readBoolean(context, key+channel.getUserId(), defValue);
		} 
		return getPrefs(context).getBoolean(key + channel.getUserId(), defValue);
	}
	

	
	private SharedPreferences getPrefs(Context context) {
		// The first Context passed opens the file, and later calls reuse that instance whatever
		// Context they pass.
		if (prefs != null) return prefs;
		prefs = context.getSharedPreferences("ywPrefsTools", Context.MODE_PRIVATE);
		return prefs;
	}
	
	public String readString(Context context, String key, String defValue) {
		MessageUtils.checkNotOtherProcess();
		if (CrossProcessPrefs.enabled) {
			return CrossProcessPrefs.readString(context, key+channel.getUserId(), defValue);
		} 
		SharedPreferences preferences = getPrefs(context);
		String value = preferences.getString(key + channel.getUserId(), defValue);
		return value;
	}
	/**
	 * No user id suffix, so the value is global across accounts, unlike saveBoolean and
	 * saveString.
	 */
	public void saveInt(Context context, String key, int value) {
		if (CrossProcessPrefs.enabled) {
			CrossProcessPrefs.saveInt(context, key, value);
		} else{
			SharedPreferences prefs = getPrefs(context);
			SharedPreferences.Editor editor = prefs.edit();
			editor.putInt(key, value);
			editor.commit();
		}
	}
	public void saveLong(Context context, String key, long value) {
		if (CrossProcessPrefs.enabled) {
			CrossProcessPrefs.saveLong(context, key, value);
		} else{
			SharedPreferences prefs = getPrefs(context);
			SharedPreferences.Editor editor = prefs.edit();
			editor.putLong(key, value);
			editor.commit();
		}
	}
	
	public void saveGlobalBoolean(Context context, String key, boolean value) {
		if (CrossProcessPrefs.enabled) {
			CrossProcessPrefs.saveBoolean(context, key, value);
		} else{
			SharedPreferences prefs = getPrefs(context);
			SharedPreferences.Editor editor = prefs.edit();
			editor.putBoolean(key, value);
			editor.commit();
		}
	}
	
	public void saveGlobalString(Context context, String key, String value) {
		if (CrossProcessPrefs.enabled) {
			CrossProcessPrefs.saveString(context, key, value);
		} else{
			SharedPreferences prefs = getPrefs(context);
			SharedPreferences.Editor editor = prefs.edit();
			editor.putString(key, value);
			editor.commit();
		}
	}
	
	public long readLong(Context context, String key) {
		if (CrossProcessPrefs.enabled) {
			return CrossProcessPrefs.readLong(context, key);
		} else{
			SharedPreferences prefs = getPrefs(context);
			// 0 also stands for a value never saved, which loadRemoteConfig treats as first run.
			return prefs.getLong(key, 0);
		}
	}
	
	public String readGlobalString(Context context, String key) {
		if (CrossProcessPrefs.enabled) {
			return CrossProcessPrefs.readString(context, key);
		} else{
			SharedPreferences prefs = getPrefs(context);
			// A missing key reads as an empty string, not null, on this path.
			return prefs.getString(key, "");
		}
		 
	}

	void loadRemoteConfig(final Context context) {
		long timestamp = readLong(context, "internal_config_timestamp");
		// A timestamp of 0 means no config was ever downloaded, so the built-in defaults are
		// written first. A later successful download overwrites any key it contains.
		if (timestamp == 0) {
			saveInt(context, "BroadcastReceiverMaxLimite", 30);
			saveInt(context, "PublicFeedsRequestPageSize", 10);
			saveInt(context, "PublicFeedsRequestTimeInterval", 30 * 60);
			saveGlobalBoolean(context, "PublicAudioMsgEnable", false);
			saveGlobalBoolean(context, "PublicLocationMsgEnable", false);
			saveGlobalString(context, "qrHost", "qr.shop.example");
			saveGlobalString(context, "qrPublicAccountHost", "http://m.shop.example/channel/rgn/pub_account/");
			saveInt(context, "AutoGetRecentContactInterval", 86400);
			saveInt(context, "DisableBindPhone", 0);
			saveInt(context, "StatusInMsgListInterval", 60 * 60);
			saveInt(context, "StatusInChattingDlgInterval", 5 * 60);
			saveInt(context, "netCheckWhenLoginTimeOut", 1);
			saveGlobalString(context, "ShareSignatureWhitelist", "9efc7d05b932f5f7dabe8ba243f45495,e24a952a4aff18c86f3c8b05ad04961f,3fc3f78fa2e0e99655f3a13e2bee7fe9,8ca618c94b2c45ea8e7a6424976d36aa");
		}
		
		// The stored patterns are applied at once, so image handling has them before, or without,
		// a fresh download. Keys never saved read as empty strings.
		CloudImageConfig.setUrlRegex(readGlobalString(context, "CdnImageUrlRegex"), readGlobalString(context, "TribeImageUrlRegex"), readGlobalString(context, "MobileImImageUrlRegex"));
		
		// 24*3600*1000L is 86,400,000 ms. Example: a timestamp from 25 hours ago triggers a fetch,
		// while one from 2 hours ago does not unless debug is on. The first run always fetches,
		// since now minus 0 exceeds the limit.
		if(IMChannel.debugEnabled 
				|| (System.currentTimeMillis() - timestamp) > 24*3600*1000L) {
			TaskExecutor.getInstance().execute(new Runnable() {

				@Override
				public void run() {
					byte[] response = ChannelContext.getInstance().download(ChannelContext.getConfigUrl());
					if (response != null) {
						// The timestamp is saved before parsing, so even a response that fails to
						// parse postpones the next fetch for a day.
						saveLong(context, "internal_config_timestamp", System.currentTimeMillis());
						String json = new String(response);
						if (IMChannel.debugEnabled) Logger.d(TAG, "asyncUpdateConfig:"+json);
						try {
							// A missing key leaves its stored value untouched. A key of the wrong
							// type throws JSONException, which skips every key after it but keeps
							// those already saved.
							JSONObject jobject = new JSONObject(json);
							if(jobject.has("BroadcastReceiverMaxLimite"))
								saveInt(context, "BroadcastReceiverMaxLimite", jobject.getInt("BroadcastReceiverMaxLimite"));
							
							if(jobject.has("PublicFeedsRequestPageSize"))
								saveInt(context, "PublicFeedsRequestPageSize", jobject.getInt("PublicFeedsRequestPageSize"));
							
							if(jobject.has("PublicFeedsRequestTimeInterval"))
								saveInt(context, "PublicFeedsRequestTimeInterval", jobject.getInt("PublicFeedsRequestTimeInterval"));
							
							if(jobject.has("PublicAudioMsgEnable"))
								saveGlobalBoolean(context, "PublicAudioMsgEnable", jobject.getBoolean("PublicAudioMsgEnable"));
							
							if(jobject.has("PublicLocationMsgEnable"))
								saveGlobalBoolean(context, "PublicLocationMsgEnable", jobject.getBoolean("PublicLocationMsgEnable"));
							
							if(jobject.has("qrHost"))
								saveGlobalString(context, "qrHost", jobject.getString("qrHost"));
							
							if(jobject.has("qrPublicAccountHost"))
								saveGlobalString(context, "qrPublicAccountHost", jobject.getString("qrPublicAccountHost"));
							
							if(jobject.has("AutoGetRecentContactInterval")) {
								saveInt(context, "AutoGetRecentContactInterval", jobject.getInt("AutoGetRecentContactInterval"));
							}
							
							if(jobject.has("DisableBindPhone")) {
								saveInt(context, "DisableBindPhone", jobject.getInt("DisableBindPhone"));
							}
							
							if(jobject.has("StatusInMsgListInterval")) {
								saveInt(context, "StatusInMsgListInterval", jobject.getInt("StatusInMsgListInterval"));
							}
							
							if(jobject.has("StatusInChattingDlgInterval")) {
								saveInt(context, "StatusInChattingDlgInterval", jobject.getInt("StatusInChattingDlgInterval"));
							}
							
							if(jobject.has("netCheckWhenLoginTimeOut")) {
								saveInt(context, "netCheckWhenLoginTimeOut", jobject.getInt("netCheckWhenLoginTimeOut"));
							}
							
							if(jobject.has("ShareSignatureWhitelist")) {
								saveGlobalString(context, "ShareSignatureWhitelist", jobject.getString("ShareSignatureWhitelist"));
							}
							
							if(jobject.has("EnableChatHeadForAndroid")) {
								saveInt(context, "EnableChatHeadForAndroid", jobject.getInt("EnableChatHeadForAndroid"));
							}
							
							if(jobject.has("ActivityStartTime")) {
								saveLong(context, "ActivityStartTime", jobject.getLong("ActivityStartTime"));
							}
							
							if(jobject.has("ActivityEndTime")) {
								saveLong(context, "ActivityEndTime", jobject.getLong("ActivityEndTime"));
							}
							
							// The splash is kept and prefetched only while the server time is
							// before ActivityEndTime. Once the end has passed, it is cleared to an
							// empty string.
							if(jobject.has("ActivityEndTime") && jobject.has("ActivitySplashForAndroid")){
								if (channel.getServerTime() < jobject.getLong("ActivityEndTime")) {
									saveGlobalString(context, "ActivitySplashForAndroid", jobject.getString("ActivitySplashForAndroid"));
									cacheImageUrl(jobject.getString("ActivitySplashForAndroid"));
								} else {
									saveGlobalString(context, "ActivitySplashForAndroid", "");
								}
							}
							
							// A pattern missing from the response is passed as an empty string, so
							// CloudImageConfig is reset for it even though the previously stored
							// value stays in preferences.
							String tribe = "";
							String cdn = "";
							String mobile = "";
							if(jobject.has("CdnImageUrlRegex")) {
								cdn = jobject.getString("CdnImageUrlRegex");
								saveGlobalString(context, "CdnImageUrlRegex", cdn);
							}
							if(jobject.has("TribeImageUrlRegex")) {
								tribe = jobject.getString("TribeImageUrlRegex");
								saveGlobalString(context, "TribeImageUrlRegex", tribe);
							}
							if(jobject.has("MobileImImageUrlRegex")) {
								mobile = jobject.getString("MobileImImageUrlRegex");
								saveGlobalString(context, "MobileImImageUrlRegex", mobile);
							}
							CloudImageConfig.setUrlRegex(cdn, tribe, mobile);
							
							if(jobject.has("ShortcutPhraseTimestamp")) {
								 int update = jobject.getInt("ShortcutPhraseTimestamp");
								 saveInt(context, "ShortcutPhraseTimestamp", update);
							}
							
							// IfHintcnplugin1 becomes true only when a non-empty hint differs from
							// the one stored for this account. It is reset to false in every other
							// case, including when the key is absent.
							if(jobject.has("Hintcnplugin1")) {
								String gettedHint = readString(context, "Hintcnplugin1", "");
								String currentHint = jobject.getString("Hintcnplugin1");
								if(!gettedHint.equals(currentHint) && !TextUtils.isEmpty(currentHint)) {
									saveString(context, "Hintcnplugin1", currentHint);
									saveBoolean(context, "IfHintcnplugin1", true);
								} else {
									saveBoolean(context, "IfHintcnplugin1", false);
								}
							} else {
								saveBoolean(context, "IfHintcnplugin1", false);
							}
							
						} catch (JSONException e) {
							e.printStackTrace();
						}
						
					}
				}
			});
		}
	}
	
	private void cacheImageUrl(final String url) {
		// Downloads at most once per URL. An invalid URL, unmounted external storage or an
		// existing file with the checksum-derived name all return early.
		if (!URLUtil.isValidUrl(url)) {
			return;
		}
		final String fileName = FileChecksum.fileName(url);
		// 只有外部存储可用并且还没有缓存过时才下载
		if(!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			return;
		}
		File cachedPic = new File(StoragePaths.fileDir, fileName);
		if(cachedPic.exists()) {
			return;
		}
		
		TaskExecutor.getInstance().execute(new Runnable() {

			@Override
			public void run() {
				byte[] response = ChannelContext.getInstance().download(channel, url, null);
				// An empty or failed download writes nothing, so the file stays absent and the
				// next call tries again.
				if (response != null && response.length > 0) {
					FileStore.saveBytes(StoragePaths.fileDir, fileName, response);
				}
			} 
			
		});
	}

}
