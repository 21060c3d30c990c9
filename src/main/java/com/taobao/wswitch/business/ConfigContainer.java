/*
 * Keeps a process-wide cache of configuration groups, loads each group once from local files on a
 * single background thread, then fetches any missing or stale groups from the remote service and
 * sends Intent broadcasts when groups load or change. getInstance creates the one shared instance,
 * and init (public form) registers group names, reads app key and environment from the global SDK
 * config, and queues the disk load plus the follow-up request. The four maps and lists below are
 * shared by caller threads and the worker thread. Lookups such as getConfig trigger init for
 * unknown groups, and updateRuntimeConfigs, getNeedUpdateConfigs and saveConfigs2disk let callers
 * merge, diff and persist newly received configs.
 */
package com.taobao.wswitch.business;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.alibaba.fastjson.JSON;
import com.taobao.wswitch.api.util.StringUtils;
import com.taobao.wswitch.model.Config;
import com.taobao.wswitch.model.ValidConfig;
import com.taobao.wswitch.net.request.ConfigDetaiInitRequest;
import com.taobao.wswitch.net.request.ConfigTokenManager;
import com.taobao.wswitch.net.request.ConfigTokenRequest;
import com.taobao.wswitch.util.CCFileUtil;
import com.taobao.wswitch.util.EntityHelper;
import com.taobao.wswitch.util.LogUtil;
import com.taobao.wswitch.util.ReceiptUtil;
import com.taobao.wswitch.util.UserTrackUtil;
import com.taobao.wswitch.util.VersionUtil;
import com.taobao.wswitch.xcmd.listener.WswitchXcmdExListener;
import com.taobao.wswitch.xcmd.listener.XcmdUtils;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Observable;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import mtopsdk.mtop.domain.EnvModeEnum;
import mtopsdk.mtop.global.SDKConfig;
import mtopsdk.mtop.intf.MtopSetting;
import mtopsdk.mtop.xcommand.XcmdEventMgr;

public class ConfigContainer extends Observable{
	
	/**
	 * Volatile so the double-checked locking in getInstance never hands another thread a partly
	 * constructed instance.
	 */
	private static volatile ConfigContainer mIntance = null;
	
	/**
	 * Group names registered through init or addExtraGroup; requestConfig checks all of them, and
	 * lookups use it to avoid starting init again for the same group.
	 */
	private final CopyOnWriteArrayList<String> mAllBizGroupNames = new CopyOnWriteArrayList<String>();
	
	/**
	 * Keys (app key plus group name) whose local file read has been attempted; only key presence
	 * matters, the value is just the group name.
	 */
	private final ConcurrentMap<String, Object> mloadedConfigMap = new ConcurrentHashMap<String, Object>();
	
	/**
	 * Configs keyed by EntityHelper.getConfigNameKey(appKey, configName), filled from disk by the
	 * background load and by updateRuntimeConfigs.
	 */
	private final Map<String, ValidConfig> mConfigMap = new ConcurrentHashMap<String, ValidConfig>();
	
	/** <key:appKey+groupName,value:intentActionName> */
	private final Map<String, String> mIntentNameMap = new ConcurrentHashMap<String, String>();

	private String mDeviceId = null;
	
	/**
	 * Filled once from the package's versionName by initAppVersion, then passed to the token and
	 * detail requests.
	 */
	private String mAppVersion = null;
	
	private String mAppKey = null;
	public Context mGlobalContext = null;
	public EnvModeEnum envMode = EnvModeEnum.ONLINE;
	/**
	 * Set by initAppKeyAndIsPrd: true when the SDK env mode is ONLINE or PREPARE.
	 */
	public boolean mIsPrd = true;
	
	/**
	 * One Intent reused by every sendBroadcastMsg call, with its action overwritten each time.
	 */
	private Intent mIntent = null;
	/**
	 * Cached default broadcast action, filled on first use by getDefaultIActionName.
	 */
	private String defaultIActionName = null;
	private String xcmdVersion = null;
	
	public  ExecutorService executor = null;
	
	private ConfigContainer() {
		// A single worker thread runs submitted loads one at a time in submit order, so loads
		// started by separate init calls never interleave.
		this.executor = Executors.newFixedThreadPool(1, new ThreadFactory() {
			public Thread newThread(Runnable r) {
				return new Thread(r, "CONFIG_CONTAINER");
			}
		});
	}
	
	/**
	 * 获取ConfigContainer单例实例
	 * @return
	 */
	public static ConfigContainer getInstance(){
		// First unsynchronized check keeps the common path lock-free; the second check inside the
		// lock stops two threads that both saw null from each creating an instance.
		if(mIntance == null){
			synchronized (ConfigContainer.class) {
				if(mIntance == null){
					mIntance = new ConfigContainer();
				}
			}
		}
		return mIntance;
	}
	
	private boolean isParamLegal(String appKey,Context context,String[] groupNames,Map<String, String> groupNameIntentActionNameMap){
		boolean result = false;
		
		// Checks run in order and only the first failing one is logged; the key tested is mAppKey,
		// which the caller fills from the SDK config just before.
		if(StringUtils.isEmpty(appKey)){
			LogUtil.Loge(TAG, "init param appKey is null!");
		}else if(context == null){
			LogUtil.Loge(TAG, "init param context is null!");
		}else if(groupNames == null||groupNames.length < 1){
			LogUtil.Loge(TAG, "init param groupNames is null!");
		}else{
			result = true;
		}
		
		return result;
	}
	
	private static final String TAG = "ConfigContainer";

	/**
	 * csc sdk初始化
	 * @param appKey mtop sdk中申请的appKey
	 * @param deviceId 设备id，如有可传null
	 * @param appVersion app版本号，如有可传null
	 * @param context Android Context
	 * @param isPrd 是否生产环境，true:是，false:不是
	 * @param groupNames appKey下配置中心将要用到的配置组
	 */
	public void init(String appKey,String deviceId,String appVersion,Context context,boolean isPrd,String[] groupNames){
		try {
			// Groups are registered before the work starts so lookups made meanwhile treat them as
			// requested; addAllAbsent keeps the list free of duplicates, and the catch removes
			// them so a later lookup can start init again.
			mAllBizGroupNames.addAllAbsent(Arrays.asList(groupNames));
			init(appKey,deviceId,appVersion,context,isPrd,groupNames,null);
			LogUtil.Logw(TAG, "init appKey with:" + mAppKey+",groupNames:" + Arrays.toString(groupNames)+",threadId:"+ Thread.currentThread().getId()+"ThreadName:"+Thread.currentThread().getName());
		}catch(Throwable e){
			mAllBizGroupNames.removeAll(Arrays.asList(groupNames));
			LogUtil.Loge(TAG, "init action fail!,appKey:" + appKey +",grouNames:"+ Arrays.toString(groupNames) , e);
		}
	}
	
	private void init(String appKey,String deviceId,String appVersion,Context context,boolean isPrd,String[] groupNames,Map<String, String> groupNameIntentActionNameMap){
		LogUtil.Logd(TAG, "configContainer init invoke start");
		// Must run first: the parameter check and every later step use mAppKey and mIsPrd as read
		// from the SDK config, not the appKey and isPrd arguments.
		initAppKeyAndIsPrd();//重要!重要!!!
		if(!isParamLegal(mAppKey,context,groupNames,groupNameIntentActionNameMap)){
			LogUtil.Logw(TAG, "init params is illegal,pls check!");
		}else{
			LogUtil.setIsRelease(mIsPrd);
			ReceiptUtil.init(context,mAppKey);
			mDeviceId = deviceId;
			mGlobalContext = context;
			initAppVersion(mGlobalContext);
			addXcmdListener();//2.添加message监听
			// Returns at once; configs appear in mConfigMap only after the worker thread has read
			// the files.
			loadLocalAndRequestConfig(mGlobalContext, mAppKey, Arrays.asList(groupNames));//3.异步加载本地配置并请求配置
		}
	}
	
	private void requestConfig(){
		// Checks every registered group, not only the ones just loaded, so a group added by
		// addExtraGroup without a context is fetched here too.
		String[] missConfigGroupNames = this.getMissedConfigGroupNames(mAllBizGroupNames.toArray(new String[mAllBizGroupNames.size()]));
		if(missConfigGroupNames != null && missConfigGroupNames.length >0){
			//2.如果本地有cache miss的group，去远程同步拉取所有group，不可异步
			ConfigTokenManager.getInstance().loadConfigToken();
			String configToken = ConfigTokenManager.getInstance().getTokenValue();
			if (ConfigTokenManager.getInstance().isLocalConfigTokenMiss()) {
				ConfigTokenRequest.synConfigTokenRequest(missConfigGroupNames,0,mAppVersion);
			}else{
				configSyncByInit(missConfigGroupNames, configToken);
			}
		}else{
			//本地已经有group的配置缓存
			LogUtil.Logd(TAG, "there is no configGroup missed cache! groupName:"+JSON.toJSONString(mAllBizGroupNames));
		}
	}
	
	/**
	 * groupName的本地配置是否加载过
	 * @param appKey
	 * @param groupName
	 * @return
	 */
	private boolean isLoaded(String appKey,String groupName){
		// Presence only means the file read was tried, not that a config was found.
		String groupNameKey = EntityHelper.getConfigNameKey(appKey, groupName);
		return this.mloadedConfigMap.containsKey(groupNameKey);
	}
	
	/**
	 * 标记groupName-Group已经加载
	 * @param appKey
	 * @param groupName
	 */
	private boolean markAsLoaded(String appKey,String groupName){
		String groupNameKey = EntityHelper.getConfigNameKey(appKey, groupName);
		// putIfAbsent makes this return true only for the first caller that marks the key, even
		// when two threads race.
		return mloadedConfigMap.putIfAbsent(groupNameKey,groupName) == null;
	}
	
	/**
	 * 添加额外的Group至ConfigCenter
	 * @param appKey
	 * @param group
	 * @param onlyOnce
	 */
	public void addExtraGroup(String appKey,String group,boolean onlyOnce){
		//TODO onlyOnce
		if(!StringUtils.isEmpty(group)){
			// Without a context nothing can be read or broadcast yet, so the name is only
			// registered and picked up by the next requestConfig.
			if (mGlobalContext != null) {
				init(appKey, null, null, mGlobalContext, mIsPrd, new String[]{group});
			}else{
				mAllBizGroupNames.add(group);
			}
		}
	}
	
	/**
	 * 1.异步加载本地配置
	 * 2.通过configtoken的状况构建不同的configRequest
	 * @param context
	 * @param appKey
	 * @param gNames
	 */
	private void loadLocalAndRequestConfig(final Context context,final String appKey,final List<String> gNames){
		// An empty list passes this check; the task then loads nothing but still runs
		// requestConfig.
		if(context == null || StringUtils.isEmpty(appKey) || gNames == null){
			LogUtil.Loge(TAG, "loadLocalAndRequestConfig error:context|appKey|gNames is null!");
			return ;
		}
		
		this.executor.submit(new Runnable() {
			@Override
			public void run() {
				try {
					//1.加载本地配置
					for (final String tmpGName : gNames) {
						// Groups already attempted are skipped, so repeated init calls never
						// reread the same file.
						if(StringUtils.isEmpty(tmpGName) || isLoaded(appKey,tmpGName)){
				        	continue;
				        }
				        String tempConfigStr = CCFileUtil.read(context, appKey, tmpGName);
				        // Every outcome below marks the group as loaded, so a group with no file
				        // or an unparsable one is not read again; it stays absent from mConfigMap
				        // and is therefore reported as missing by getMissedConfigGroupNames.
				        if (StringUtils.isEmpty(tempConfigStr)) {
				        	markAsLoaded(appKey,tmpGName);
				        	continue;
				        }
				        ValidConfig tempConfig = EntityHelper.string2ValidConfig(tempConfigStr);
				        if(tempConfig == null){
				        	markAsLoaded(appKey,tmpGName);
				        	continue;
				        }
				        // The map key is built from the config name stored in the file, not from
				        // the group name the file was read under.
				        String configNameKey = EntityHelper.getConfigNameKey(appKey, tempConfig.getConfigName());
				        if(StringUtils.isEmpty(configNameKey)){
				        	markAsLoaded(appKey,tmpGName);
				        	continue;
				        }
				        mConfigMap.put(configNameKey, tempConfig);
		            	markAsLoaded(appKey,tmpGName);//标记为已加载
		            	// Sends a load broadcast only when the group already has an action
		            	// mapping; otherwise nothing is sent.
		            	sendBroadcastMsgByLoadGroupName(tmpGName);
		            	UserTrackUtil.commitSuccess("NotifyLoadConfig", tempConfig.getConfigUniqueKey());
		    			LogUtil.Logw(TAG, "loadLocalConfig successful, appKey:" + appKey+",groupName:" + tmpGName);
					}
					//2.加载xcmdVersion
					if(StringUtils.isBlank(getXcmdVersion())){
						String xVersion = XcmdUtils.queryXcmdVersion();
						if(!StringUtils.isBlank(xVersion)){
							setXcmdVersion(xVersion);
							MtopSetting.setXcmdVersion(xVersion);
						}
						LogUtil.Logi(TAG, "load x-cmd-version="+xVersion);
					}
		            //3.secondConfigRequest
		            requestConfig();
				} catch (Exception e) {
					// Unregisters the groups so a later lookup for them starts init again.
					mAllBizGroupNames.removeAll(gNames);
					LogUtil.Loge(TAG, "loadLocalAndRequestConfig error,appKey:" + appKey + ",gNames:" + String.valueOf(gNames), e);
				}
			}
		});
	}
	
	/**
	 * 持久化所有需要更新的Config<br/>
	 * <b>注意：需调用磁盘IO，需要在子线程中调用</b><br/>
	 * @param configs
	 * @return
	 */
	public synchronized boolean saveConfigs2disk(Map<String, ValidConfig> configs){
		// Returns true only when at least one config was given and every non-null config was
		// written; a failed write does not stop the loop. Example: three configs with one failed
		// write leaves two files written and returns false.
		boolean result = false;
		
		if(configs != null  && !configs.isEmpty()){
			result = true;
			// Null values are skipped and do not turn the result false.
			for(Entry<String, ValidConfig> entry: configs.entrySet()){
				ValidConfig config = entry.getValue();
				if(config != null){
					try {
						LogUtil.Logd(TAG, "save config content with appKey:"+mAppKey+",configName:"+config.getConfigName()+",config:"+config);
						if(!CCFileUtil.write(mGlobalContext, mAppKey, config.getConfigName(), JSON.toJSONString(config))){
							result = false;
							//save config file to disk error
							//commit monitor
							UserTrackUtil.commitFail("SaveConfigError", config.getConfigUniqueKey(), null);
						}
					} catch (Exception e) {
						//commit monitor
						result = false;
						UserTrackUtil.commitFail("SaveConfigError", config.getConfigUniqueKey(), null);
						LogUtil.Loge(TAG, "config to disk error,groupName:"+entry.getKey());
					}
				}
			}
		}
		
		return result;
	}
	
	/**
	 * 获取已经在ConfigContainer中加载的过期或者缺失的配置
	 * @param groupNames
	 * @return
	 */
	private String[] getMissedConfigGroupNames(String[] groupNames){
		// With an empty cache every requested name is returned as missing, blank ones included,
		// since no filtering happens before this return.
		String[] result = groupNames;
		if(mConfigMap == null || mConfigMap.isEmpty() || groupNames == null || groupNames.length <= 0){
			return result;
		}
		
		// A set, so a group name listed twice is reported once.
		Set<String> missedGroupNames = new HashSet<String>();
		for(String groupName : groupNames){
			if(StringUtils.isEmpty(groupName)){
				continue;
			}
			String configNameKey = EntityHelper.getConfigNameKey(mAppKey, groupName);
			if(StringUtils.isEmpty(configNameKey)){
				missedGroupNames.add(groupName);
				continue;
			}
			ValidConfig validConfig = mConfigMap.get(configNameKey);
			if(validConfig == null){//validConfig在本地不存在
				missedGroupNames.add(groupName);
			}else if(VersionUtil.isCurVersionMiss(validConfig)){//group在本地有缓存，但是曾经更新有错误，missSign存在，version仍然为默认的
				LogUtil.Logd(TAG, "getMissedConfigGroupNames.version.expired,groupNameKey:" + configNameKey + "ThreadName:"+Thread.currentThread().getName());
				missedGroupNames.add(groupName);
			}
		}
		LogUtil.Logw(TAG, "getMissedConfigGroupNames ,appKey:" + mAppKey + ",gNames:" + missedGroupNames+ ", ThreadName:"+Thread.currentThread().getName());
		result = missedGroupNames.toArray(new String[missedGroupNames.size()]);
		
		return result;
	}
	
	/**
	 * 建立groupName和IntentAcitonName的Map映射<br/>
	 * @param groupNames
	 */
	public void addIntentActionNameMapping(String[] groupNames){
		// A mapping is only added when none exists, so the first action name recorded for a group
		// stays.
		if(groupNames != null && groupNames.length >0){
			for(String groupName : groupNames){
				if(StringUtils.isBlank(groupName)){
					continue;
				}
				String configNameKey = EntityHelper.getConfigNameKey(mAppKey, groupName);
				if (StringUtils.isBlank(mIntentNameMap.get(configNameKey))) {
					String actionName = EntityHelper.getIActionNameByGroupName(mAppKey, groupName);
					mIntentNameMap.put(configNameKey, actionName);
					LogUtil.Logd(TAG, "[addIntentActionNameMapping]add action:groupNameKey:"+configNameKey+",actionName:" + actionName);
				}
			}
		}
	}
	
	private String getDefaultIActionName(String appKey){
		// For a blank app key the default is computed on each call and not cached; otherwise it is
		// computed once and cached in defaultIActionName, and later calls return the cached value
		// whatever key they pass.
		return StringUtils.isBlank(appKey)?EntityHelper.getIActionNameByAppKey(appKey):StringUtils.isBlank(defaultIActionName)?(defaultIActionName = EntityHelper.getIActionNameByAppKey(appKey)):defaultIActionName;
	}
	
	private void configSyncByInit(String[] groupNames,String configToken){
		if(groupNames != null && groupNames.length > 0){
			// With no token the detail request cannot be built, so a token request is sent for the
			// same groups instead.
			if(StringUtils.isEmpty(configToken)){
				LogUtil.Loge(TAG, "configToken is null! configSyncByInit is blocked!");
				ConfigTokenRequest.synConfigTokenRequest(groupNames,0,mAppVersion);
			}else{
				try {
					ConfigDetaiInitRequest configDetaiInitRequest = new ConfigDetaiInitRequest(groupNames, configToken, 0, mAppVersion);
					// Exceptions from the synchronous request are logged and swallowed, so
					// requestConfig and the background task carry on.
					configDetaiInitRequest.syncByDefault();
				} catch (Exception e) {
					LogUtil.Loge(TAG, "init sync config content error,detail:", e);
				}
			}
		}
	}
	
	/**
	 * groupName 是否曾经请求过
	 * @param groupName
	 * @return true:已经请求，<br/>false:未曾请求
	 */
	public boolean isGroupEverRequested(String groupName){
		// Blank names count as requested, so callers never start init for them.
		return (StringUtils.isBlank(groupName))||(mAllBizGroupNames.contains(groupName));
	}
	
	
	/**
	 * groupName缓存miss
	 * @param groupName
	 * @param id
	 * @return
	 */
	public boolean isGroupCacheMiss(String groupName,long id,long version){
		boolean result = false;
		// An empty name is reported as not missing.
		if(StringUtils.isEmpty(groupName)){
			return result;
		}
		String configNameKey = EntityHelper.getConfigNameKey(mAppKey, groupName);
		ValidConfig validConfig = mConfigMap.get(configNameKey);
		if(validConfig == null){
			result = true;
		}else{
			// An id of 0 skips the id comparison. Example: cached id 5, version 3; a call with id
			// 0 and version 4 skips the id check and returns true because 3 < 4, while id 5 and
			// version 3 returns false.
			if(id != 0 && id != validConfig.getId()){
				result = true;
			}else if(validConfig.getVersion() < version){
				result = true;
			}
		}
		
		return result;
	}
	
	/**
	 * 获取group的最新配置
	 * @param groupName
	 * @return
	 */
	public ValidConfig getValidConfigByGroupName(String groupName){
		ValidConfig result = null;
		if(StringUtils.isEmpty(groupName)){
			return result;
		}
		// Always looks up under mAppKey, the key read from the SDK config.
		String configNameKey = EntityHelper.getConfigNameKey(mAppKey, groupName);
		if(!StringUtils.isEmpty(configNameKey)){
			result = mConfigMap.get(configNameKey);
		}
		
		return result;
	}
	
	/**
	 * 以appKey + group作为key重新做了一层缓存<br/>
	 * @param groupName
	 * @return
	 */
	public Config getConfigByGroupName(String groupName){
		return getConfigByGroupName(mAppKey,groupName);
	}

	
	public Config getConfigByGroupName(String appKey,String groupName){
		Config result = null;
		if(StringUtils.isEmpty(groupName)){
			return result;
		}
		// Starts init for a group not seen before; the load runs in the background, so this call
		// usually returns null and later calls see the config.
		if(!isLoaded(appKey,groupName) && !mAllBizGroupNames.contains(groupName)){
			init(appKey, mDeviceId, mAppVersion, mGlobalContext, mIsPrd, new String[]{groupName});
		}
		
		String configNameKey = EntityHelper.getConfigNameKey(appKey, groupName);
		if(StringUtils.isEmpty(configNameKey)){
			return result;
		}
		ValidConfig vConfig = mConfigMap.get(configNameKey);
		if(vConfig != null){
			// A new Config is built from the cached ValidConfig on each call.
			result = EntityHelper.vcfg2cfg(vConfig);
		}
		
		return result;
	}
	
	/**
	 * 以appKey + group作为key重新做了一层缓存<br/>
	 * 不推荐使用，移动端暂不实现这种扩展<br/>
	 * @param groupName
	 * @return
	 */
	@Deprecated
	public Config getConfig(String groupName) {
		return getConfigByGroupName(groupName);
	}
	
	/**
	 * 比较本地缓存和新获取的configContent，返回确实因更新而变化的configs
	 * @param tempConfigs
	 * @return 需要更新的config，可能为空集合
	 */
	public Map<String, ValidConfig> getNeedUpdateConfigs(Map<String, ValidConfig> tempConfigs) {
		// When either map is empty the input map itself is returned, not a copy, and a null input
		// returns null.
		if(tempConfigs == null || tempConfigs.isEmpty() || mConfigMap == null || mConfigMap.isEmpty()){
			return tempConfigs;
		}
		
		Map<String, ValidConfig> needUpdateConfig = new ConcurrentHashMap<String, ValidConfig>();
		String tmpGroupNameKey;
		for(Entry<String, ValidConfig> entry: tempConfigs.entrySet()){
			ValidConfig tempConfig = entry.getValue();
			if(tempConfig == null){
				continue;
			}
			tmpGroupNameKey = entry.getKey();
			// The lookup uses the incoming map's keys, so they must be built the same way as
			// mConfigMap's keys.
			ValidConfig localConfig = mConfigMap.get(tmpGroupNameKey);
			if(localConfig == null){
				needUpdateConfig.put(tmpGroupNameKey, tempConfig);
				continue;
			}else{
				// Configs equal by ValidConfig.equals are dropped; the rest, and any with no local
				// entry, are returned.
				if(tempConfig.equals(localConfig)){
				}else{
					needUpdateConfig.put(tmpGroupNameKey, tempConfig);
				}
			}
		}
		return needUpdateConfig;
	}
	
	/**
	 * 添加WswitchXcmdExListener监听
	 */
	private void addXcmdListener(){
		try {
			// Each init call registers the same listener instance again; failures are logged and
			// init continues.
			XcmdEventMgr.getInstance().addNewXcmdListener(WswitchXcmdExListener.getInstance());
		} catch (Exception e) {
			LogUtil.Loge(TAG, "add WswitchXcmdExListener fail！detail：", e);
		}
	}
	
	/**
	 * 解除已经绑定的WswitchXcmdExListener
	 */
	public void uninit(){
		try {
			// Only removes the listener; the executor, caches and group registrations stay as they
			// are.
			XcmdEventMgr.getInstance().removeNewXcmdListener(WswitchXcmdExListener.getInstance());
		} catch (Exception e) {
			LogUtil.Loge(TAG, e.getMessage());
		}
	}

	/**
	 * 更新config到mConfigMap
	 * @param tempConfigs
	 */
	public boolean updateRuntimeConfigs(Map<String, ValidConfig> tempConfigs) {
		boolean flag = true;
		// Returns false only for a null or empty map; otherwise true, whether or not any broadcast
		// was sent.
		if(tempConfigs == null || tempConfigs.isEmpty()){
			flag = false;
			return flag;
		}
		// Entries are stored under the map's own keys, while the action lookup below rebuilds a
		// key from the config name inside each value.
		mConfigMap.putAll(tempConfigs);
		boolean needSendDefaultBroadcast = false;
		for(Entry<String, ValidConfig> entry: tempConfigs.entrySet()){
			if(entry.getValue() != null){
				ValidConfig vConfig = entry.getValue();
				String groupNameKey = EntityHelper.getConfigNameKey(mAppKey, vConfig.getConfigName());
				String actionName = mIntentNameMap.get(groupNameKey);
				LogUtil.Logd(TAG, "[updateRuntimeConfigs]send update succeed broadcast, groupNameKey :" + groupNameKey+", actionName:"+actionName);
				// Groups without an action mapping are folded into one default broadcast after the
				// loop. Example: three updated configs, two mapped and one not, send two specific
				// broadcasts and then one default broadcast.
				if(StringUtils.isBlank(actionName)){
					needSendDefaultBroadcast = true;
					continue;
				}
				sendBroadcastMsg(actionName);
				UserTrackUtil.commitSuccess("NotifyConfigChanged", vConfig.getConfigUniqueKey());
			}
		}
		
		//发送默认广播
		if(needSendDefaultBroadcast){
			String actionName = getDefaultIActionName(mAppKey);
			sendBroadcastMsg(actionName);
			LogUtil.Logd(TAG, "[updateRuntimeConfigs]send update succeed broadcast for all groupNameKeys , actionName:"+actionName);
		}
		
		return flag;
	}
	
	private void sendBroadcastMsg(String actionName){
		// Without a context no broadcast is sent and nothing is reported.
		if(mGlobalContext == null){
			return ;
		}
		
		// The shared Intent is created on first use and mutated on every call.
		if (mIntent == null) {
			mIntent = new Intent();
		}
		if(StringUtils.isBlank(actionName)){
			actionName = getDefaultIActionName(mAppKey);
			mIntent.setAction(actionName);
		}else{
			mIntent.setAction(actionName);
		}
		mGlobalContext.sendBroadcast(mIntent);
	}
	
	/**
	 * Extra key of the load broadcast, built once from the package name as "<package>.type".
	 */
	private String broadcastType = null;
	
	private void sendBroadcastMsgByLoadGroupName(String groupName){
		if(mGlobalContext == null){
			return ;
		}
		// Unlike sendBroadcastMsg, a group with no mapping sends nothing rather than a default
		// broadcast.
		String actionName = mIntentNameMap.get(EntityHelper.getConfigNameKey(mAppKey, groupName));
		if(StringUtils.isBlank(actionName)){
			return ;
		}
		// A fresh Intent per call, so the extra added here never leaks into the shared mIntent.
		Intent localIntent = new Intent();
		localIntent.setAction(actionName);
		if(StringUtils.isBlank(broadcastType)){
			broadcastType = mGlobalContext.getPackageName()+".type";
		}
		localIntent.putExtra(broadcastType, "load");
		mGlobalContext.sendBroadcast(localIntent);
		LogUtil.Logi(TAG, "intent actionName:" + localIntent.getAction()+", "+broadcastType + "=load");
	}
	
	@SuppressWarnings("unchecked")
	public <T> T getConfig(String appKey,String groupName,String cConfigName,T defaultValue){
		// Same lazy registration as getConfigByGroupName: the first lookup for an unknown group
		// starts a background load and will usually get defaultValue.
		if(!isLoaded(appKey,groupName) && !mAllBizGroupNames.contains(groupName)){
			init(appKey, mDeviceId, mAppVersion, mGlobalContext, mIsPrd, new String[]{groupName});
		}

		// Any empty argument or an empty cache returns defaultValue without touching the map.
		if(mConfigMap == null || mConfigMap.isEmpty() || StringUtils.isEmpty(appKey) || StringUtils.isEmpty(groupName) || StringUtils.isEmpty(cConfigName)){
			return defaultValue;
		}
		try {
			//extract mapping
			String groupNameKey = EntityHelper.getConfigNameKey(appKey, groupName);
			ValidConfig vcfg     = mConfigMap.get(groupNameKey);
			Config cfg     = EntityHelper.vcfg2cfg(vcfg);				
			// The cast to T is erased at run time, so a value of the wrong type does not fail
			// here; it fails at the caller's use of the result.
			if(cfg != null && cfg.getVal(cConfigName) != null){
				defaultValue = (T) cfg.getVal(cConfigName);
			}
		} catch (Exception e) {
			// Any exception in the lookup or conversion is logged and the default returned.
			LogUtil.Loge(TAG, "getConfig error,groupName:" + groupName + ",key:" + cConfigName + ",defaultValue:" + defaultValue,e);
		}
	
		return defaultValue;
	}
	
	/**
	 * @param groupName
	 * @param cConfigName
	 * @param defaultValue
	 * @return
	 */
	@Deprecated
	public <T> T getConfig(String groupName,String cConfigName,T defaultValue){
		return getConfig(mAppKey,groupName,cConfigName,defaultValue);
	}
	
	public String getmAppKey() {
		return mAppKey;
	}
	
	/**
	 * 返回groupName对应的IntentAcitonName
	 * @param groupName
	 * @return
	 */
	public String getIntentActionName(String groupName){
		String result = null;
		if(StringUtils.isBlank(groupName)){
			return result;
		}
		
		result = mIntentNameMap.get(EntityHelper.getConfigNameKey(mAppKey, groupName));
		// Falls back to the app-wide default action when the group has no mapping.
		if(StringUtils.isBlank(result)){
			result = getDefaultIActionName(mAppKey);
		}
		return result;
	}
	
	public void reportLocalConfig(){
	}
	
	private synchronized void initAppVersion(Context context){
		try {
			// Read only while no version is known, so later init calls keep the first value.
			if(StringUtils.isBlank(mAppVersion)){
				PackageManager pm = context.getPackageManager();
				PackageInfo packInfo = pm.getPackageInfo(context.getPackageName(), 0);
				mAppVersion = packInfo.versionName;
				LogUtil.Logw(TAG, "[initAppVersion] mAppVersion:" + mAppVersion);
			}
		} catch (Exception e) {
			LogUtil.Loge(TAG, "ConfigCenterLifecycleObserver.getVersionName,an exception occurred,msg:", e);
		}
	}
	
	private synchronized void initAppKeyAndIsPrd(){
		try {
			// Called on every init, so app key and environment always follow the current SDK
			// config.
			SDKConfig sdkConfig = SDKConfig.getInstance();
			envMode = sdkConfig.getGlobalEnvMode();
			this.mAppKey        =  sdkConfig.getGlobalAppKey();
			this.mIsPrd         =  envMode == EnvModeEnum.ONLINE||envMode == EnvModeEnum.PREPARE;
			LogUtil.Logd(TAG, "[initAppKeyAndIsPrd] appKey:" + mAppKey + ",isPrd:"+mIsPrd+",EnvModeEnum:"+envMode);
		} catch (Exception e) {
			// On failure the earlier values of envMode, mAppKey and mIsPrd stay.
			LogUtil.Loge(TAG, "ConfigContainer.initAppKeyAndIsPrd,an exception occurred", e);
		}
	}

	/**
	 * @return the xcmdVersion
	 */
	public String getXcmdVersion() {
		return xcmdVersion;
	}

	/**
	 * @param xcmdVersion the xcmdVersion to set
	 */
	public void setXcmdVersion(String xcmdVersion) {
		this.xcmdVersion = xcmdVersion;
	}

	@Override
	public String toString() {
		// Prints the entire config map, so the output grows with every cached group.
		return "ConfigContainer [mConfigMap=" + mConfigMap + "]";
	}
}
