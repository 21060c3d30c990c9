/*
 * Keeps the SDK's in-memory API cache settings in a singleton that holds two tables: one maps a
 * lowercase API key to an ApiCacheDo, and the other maps a block name to an ApiCacheBlockConfig.
 * Block configs come from the config center group mtopsdk_apicache_blockinfo. Each block's detail,
 * meaning its storage rule and the APIs it covers, is either loaded from the local config store or
 * downloaded by CacheConfigReceiver, then applied and saved here. updateRuntimeApiCache fills both
 * tables, and the getters serve lookups. initCacheConfigReceiverRegister must run before
 * broadcasts can trigger any of this.
 */
package mtopsdk.mtop.cache.config;

import android.content.Context;
import android.content.IntentFilter;

import anetwork.network.cache.CacheBlockConfig;
import anetwork.network.cache.a_2;

import com.alibaba.fastjson.JSON;
import com.taobao.wswitch.business.ConfigContainer;
import com.taobao.wswitch.model.Config;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;

import mtopsdk.common.util.ConfigStoreManager;
import mtopsdk.common.util.StringUtils;
import mtopsdk.common.util.TBSdkLog;
import mtopsdk.mtop.cache.domain.ApiCacheBlockConfig;
import mtopsdk.mtop.cache.domain.ApiCacheBlockDo;
import mtopsdk.mtop.cache.domain.ApiCacheDetailDo;
import mtopsdk.mtop.cache.domain.ApiCacheDo;
import mtopsdk.mtop.global.SDKConfig;

public class CacheConfigManager {
    private static final String TAG              = "mtopsdk.CacheConfigManager";

    /**
     * Created lazily by setCacheBlockConfig from the global context and save directory, then
     * reused for every later block.
     */
    private a_2        apiCache             = null;
    
    /** 
     * 运行时维护的API Cache条目组
     * 以api名字为key,value为运行期间api的缓存配置详细信息
     */
    private Hashtable<String, ApiCacheDo>  apiCacheGroup        = new Hashtable<String, ApiCacheDo>();
    
    /** 
     * 运行时维护的ApiCache Block配置组
     * 以cacheBlockName为key,value为对应的ApiCacheBlock配置
     */
    private Hashtable<String, ApiCacheBlockConfig>  apiCacheBlockConfigGroup        = new Hashtable<String, ApiCacheBlockConfig>();
    
    /**
     * volatile so that the double-checked lock in getInstance never hands out a partly built
     * instance.
     */
    private static volatile CacheConfigManager          instance = null;
    
    
    /**
     * Static, so only one receiver reference is tracked; unRegisterCacheConfigReceiver unregisters
     * this reference.
     */
    private static CacheConfigReceiver cacheConfigReceiver = null;
    
    
    private CacheConfigManager(){
    }
    

    public static CacheConfigManager getInstance(){
    	if(instance == null){
    		synchronized (CacheConfigManager.class) {
    			if(instance == null){
    				instance = new CacheConfigManager();
    			}
			}
    	}
    	return instance;
    }
    
    
    /**
     * 注册缓存配置的广播接收器
     * @param context
     */
    public void registerCacheConfigReceiver(Context context, String actionName){
    	if(context == null){
    		TBSdkLog.e(TAG, "[registerCacheConfigReceiver] Context is null");
    	}else{
    		cacheConfigReceiver = new CacheConfigReceiver();
    		
    		try {
    			if(StringUtils.isBlank(actionName)){
					TBSdkLog.e(TAG, "[registerCacheConfigReceiver] actionName is blank");
				}else{
					IntentFilter intentFilter = new IntentFilter(actionName);
					// A registration failure is logged, not thrown, so callers get no sign that
					// broadcasts will not arrive.
					context.registerReceiver(cacheConfigReceiver, intentFilter);					
					TBSdkLog.i(TAG, "registerCacheConfigReceiver succeed.actionName="+actionName);
				}
			} catch (Exception e) {
				TBSdkLog.e(TAG, "registerCacheConfigReceiver failed", e);
			}
    	}
    }
    

    /**
     * 注销缓存配置的广播接收器
     * @param context
     */
    public void unRegisterCacheConfigReceiver(Context context){
    	if(context == null){
    		TBSdkLog.e(TAG, "[unRegisterCacheConfigReceiver] Context is null");
    	}else{
    		try {
				if(cacheConfigReceiver != null){
					context.unregisterReceiver(cacheConfigReceiver);
					// Cleared after unregistering, so a repeated call does nothing.
					cacheConfigReceiver = null;
				}
			} catch (Exception e) {
				TBSdkLog.e(TAG, "unRegisterCacheConfigReceiver failed", e);
			}
    	}
    }
    
    /**
     * 向CacheBlock配置维护组中添加CacheBlock配置
     * @param blockName
     * @param apiCacheBlockConfig
     */
    private void addApiCacheBlockConfigToGroup(String blockName, ApiCacheBlockConfig apiCacheBlockConfig){
    	// Blank names and null configs are ignored; a repeated name replaces the earlier config.
    	if(!StringUtils.isBlank(blockName) && apiCacheBlockConfig != null){
    		apiCacheBlockConfigGroup.put(blockName, apiCacheBlockConfig);
    	}
    }
    
    /**
     * 向Cache维护组中添加Cache配置
     * @param keyStr
     * @param apiCacheDo
     */
    private void addApiCacheDoToGroup(String keyStr, ApiCacheDo apiCacheDo){
    	if(!StringUtils.isBlank(keyStr) && apiCacheDo != null){
    		// A repeated key replaces the earlier entry, so the last block processed that lists an
    		// API wins.
    		apiCacheGroup.put(keyStr, apiCacheDo);
    	}
    }
    
    
    /**
     * 初始化APICache设置：
     * 遍历配置中心上的ApiCacheBlock配置，读取本地持久化的ApiCacheDetail，
     * 读取成功则更新运行期APICache配置
     */
    protected void initLoaclCacheSetting(){
    	    	
    	// Rebuilds the runtime tables from persisted details only, with no network fetch; a block
    	// without a stored or parsable detail is skipped.
    	Map<String, ApiCacheBlockConfig> apiCacheBlockConfigMap = queryCacheBlockConfigFromConfigCenter();

    	if(apiCacheBlockConfigMap != null && !apiCacheBlockConfigMap.isEmpty()){
    		for(Map.Entry<String, ApiCacheBlockConfig> entry : apiCacheBlockConfigMap.entrySet()){
    			String blockName = entry.getKey();
    			ApiCacheBlockConfig apiCacheBlockConfig = entry.getValue();
    			ApiCacheDetailDo acdd = queryApiCacheDetail(blockName);
    			if(acdd != null){
    				updateRuntimeApiCache(blockName, acdd,apiCacheBlockConfig);
    			}
    		}
    		TBSdkLog.d(TAG, "initLoaclCacheSetting succeed.");
    	}else{
    		TBSdkLog.d(TAG, "[initLoaclCacheSetting]apiCacheBlockConfigMap queryed from ConfigCenter is blank");
    	}
    }

    
    /**
     * 初始化注册缓存配置更新的监听广播接收器
     */
    public void initCacheConfigReceiverRegister(){
        
        //先将API Cache配置组加入广播Action映射中，再取得对应的广播Action
		ConfigContainer.getInstance().addIntentActionNameMapping(new String[]{"mtopsdk_apicache_blockinfo"});
		
        // The mapping must be added before this lookup; otherwise the group would have no action
        // name and no receiver would be registered.
        String actionName = ConfigContainer.getInstance().getIntentActionName("mtopsdk_apicache_blockinfo");
        
		if(StringUtils.isNotBlank(actionName)){
			registerCacheConfigReceiver(SDKConfig.getInstance().getGlobalContext(), actionName);
		}
    }
    
    /**
     * 持久化ApiCacheDetailDo
     * @param apiCacheDetailDo
     */
    protected void saveApiCacheDetail(ApiCacheDetailDo apiCacheDetailDo){
		
	     if(apiCacheDetailDo != null && apiCacheDetailDo.cacheBlock != null){
	         try {
					// Stored as JSON under the block name, the same key queryApiCacheDetail reads
					// back; a detail with no cacheBlock is not saved.
					String apiCacheDetailStr = JSON.toJSONString(apiCacheDetailDo);
					ConfigStoreManager configStoreManager = ConfigStoreManager.getInstance();
					configStoreManager.saveConfigItem(SDKConfig.getInstance().getGlobalContext(), "MtopConfigStore","CACHE_CONFIG_STORE.", apiCacheDetailDo.cacheBlock.blockName, apiCacheDetailStr);
				} catch (Throwable e) {
					TBSdkLog.e(TAG, "[saveApiCacheDetail]serialize and save ApiCacheDetailDo  error ---" + e.toString());
				}
	     }
    }
    
    /**
     * 根据ApiCacheDetailDo中的ApiCacheBlockDo配置更新设置MTOP的Cache存储规则
     * @param apiCacheBlockDo
     */
    protected void setCacheBlockConfig(ApiCacheBlockDo apiCacheBlockDo){
    	
    	// Skipped when the block or its name is missing; otherwise a CacheBlockConfig is built
    	// from the block's size, compression, encryption and removable flags and passed to the
    	// cache object.
    	if(!(apiCacheBlockDo == null || StringUtils.isBlank(apiCacheBlockDo.blockName))){

    		if(apiCache == null){
    			apiCache = new a_2(SDKConfig.getInstance().getGlobalContext(), SDKConfig.getInstance().getGlobalSaveFileRootDir());
    		}

    		CacheBlockConfig cacheBlockConfig = new CacheBlockConfig(apiCacheBlockDo.blockName, apiCacheBlockDo.blockSize, apiCacheBlockDo.isCompress, apiCacheBlockDo.isEncrypt, apiCacheBlockDo.isRemovable);
    		
			apiCache.a(cacheBlockConfig);
			
    	}
    }
    
    /**
     * 查询APICache配置信息
     * @param cacheBlockName
     */
    private ApiCacheDetailDo queryApiCacheDetail(String cacheBlockName){
    	
    	ApiCacheDetailDo acdd = null;    	
    	
    	if (!StringUtils.isBlank(cacheBlockName)) {

			ConfigStoreManager configStoreManager = ConfigStoreManager.getInstance();
			String apiCacheDetailStr = configStoreManager.getConfigItem(SDKConfig.getInstance().getGlobalContext(), "MtopConfigStore", "CACHE_CONFIG_STORE.",
					cacheBlockName);

			// Missing, blank or unparsable stored text all yield null, which initLoaclCacheSetting
			// treats as nothing to load.
			if (!StringUtils.isBlank(apiCacheDetailStr)) {
				try {
					acdd = JSON.parseObject(apiCacheDetailStr, ApiCacheDetailDo.class);
				} catch (Throwable e) {
					TBSdkLog.e(TAG, "[queryApiCacheDetail] query and deserialize ApiCacheDetail error." + e.toString());
					acdd = null;
				}
				TBSdkLog.d(TAG, "[queryApiCacheDetail]query ApiCacheDetail with cacheBlockName=" + cacheBlockName);
			}
		}
    	
    	return acdd;
    }
    
    /**
     * 查询配置中心上的ApiCacheBlock
     */
    protected Map<String, ApiCacheBlockConfig> queryCacheBlockConfigFromConfigCenter(){
    	
    	Map<String, ApiCacheBlockConfig> apiCacheBlockConfigMap = null;
    	
    	// The config group is looked up under the app's global app key.
    	Config apiCacheBlockConfig = ConfigContainer.getInstance().getConfigByGroupName(SDKConfig.getInstance().getGlobalAppKey(), "mtopsdk_apicache_blockinfo");
    	
    	if (apiCacheBlockConfig != null) {
    		
    		Map<String, String> apiCacheBlockConfigMapFromCC = apiCacheBlockConfig.getData();
			// Returns null when the group or its data is absent; if every entry is blank or fails
			// to parse, an empty map is returned instead.
			if (apiCacheBlockConfigMapFromCC != null && !apiCacheBlockConfigMapFromCC.isEmpty()) {
				
				apiCacheBlockConfigMap = new HashMap<String,ApiCacheBlockConfig>();
				
				for (Map.Entry entry : apiCacheBlockConfigMapFromCC.entrySet()) {
					if (StringUtils.isBlank((String) entry.getKey()) || StringUtils.isBlank((String) entry.getValue())) {
						if (TBSdkLog.isLogEnable(TBSdkLog.LogEnable.WarnEnable)) {
							TBSdkLog.w(TAG, "[queryCacheBlockConfigFromConfigCenter] invalid apiblock config.  key=" + (String) entry.getKey() + ",value=" + (String) entry.getValue());
						}
					} else {
						try {
							// Each value is a JSON ApiCacheBlockConfig; a value that fails to
							// parse is logged at warn level and left out.
							ApiCacheBlockConfig acbc = JSON.parseObject((String) entry.getValue(), ApiCacheBlockConfig.class);
							if(acbc != null){
	    						// The map key overrides any block name inside the JSON.
	    						acbc.blockName = (String)entry.getKey();
	    						apiCacheBlockConfigMap.put((String) entry.getKey(), acbc);
	    					}
						} catch (Throwable e) {
							if (TBSdkLog.isLogEnable(TBSdkLog.LogEnable.WarnEnable)) {
								TBSdkLog.w(TAG, "[queryCacheBlockConfigFromConfigCenter] parse apiblock config error. key=" + (String) entry.getKey() + ",value=" + (String) entry.getValue());
							}
						}
					}
				}
				
				TBSdkLog.d(TAG, "[queryCacheBlockConfigFromConfigCenter]  ");
			}
	    }
    	
    	return apiCacheBlockConfigMap;
    }

    /**
     * 通过ApiCacheDetailDo对象来更新运行期APICache配置
     * @param apiCacheDetailDo
     */
    public void updateRuntimeApiCache(String blockName, ApiCacheDetailDo apiCacheDetailDo,ApiCacheBlockConfig apiCacheBlockConfig){

    	if(!(StringUtils.isBlank(blockName) || apiCacheDetailDo == null || apiCacheBlockConfig == null)){
    		
    		// Attaches the detail's storage rule to the block config, so the stored config carries
    		// both its config-center version and its cacheBlock.
    		apiCacheBlockConfig.cacheBlock = apiCacheDetailDo.cacheBlock;
    		
    		// getInstance() is this same object, because the private constructor is called only
    		// inside getInstance.
    		getInstance().addApiCacheBlockConfigToGroup(blockName, apiCacheBlockConfig);
    		
	    	Map<String, ApiCacheDo> apiCacheDoMap = apiCacheDetailDo.apiInfo;

	    	if(apiCacheDoMap != null && !apiCacheDoMap.isEmpty()){
	    		for(Map.Entry<String, ApiCacheDo> entry : apiCacheDoMap.entrySet()){

	    			if(!(StringUtils.isBlank(entry.getKey()) || entry.getValue() == null)){
	    				// Each API entry is stamped with its block name, so a lookup by API can
	    				// reach the block config.
	    				entry.getValue().blockName = blockName;
	    	    		// Keys are lowercased, so an apiInfo key "Mtop.Test.Api1.0" is stored as
	    	    		// "mtop.test.api1.0", and lookups must also use lowercase keys.
	    	    		getInstance().addApiCacheDoToGroup(entry.getKey().toLowerCase(), entry.getValue());		
	    			}
	    		}
	    	}
    		TBSdkLog.d(TAG,"[updateRuntimeApiCache] update RuntimeApiCache with blockName="+blockName);
    	}
    }

    
    /**
     * 根据key值（apiName+version）获取对应的api缓存配置
     * @param key
     */
    public ApiCacheDo getApiCacheDoByKey(String key){
    	
    	// Blank keys return null without touching the table; the key must already be lowercase to
    	// match.
    	if(StringUtils.isBlank(key)){
    		return null;
    	}
    	return apiCacheGroup.get(key);
    }
    
    /**
     * 根据apiName和Version获取对应的api缓存配置
     */
    public ApiCacheDo getApiCacheDoByApiInfo(String apiName, String version){
    	if(StringUtils.isBlank(apiName) || StringUtils.isBlank(version)){
    		return null;
    	}
    	// Both parts must be non-blank; they are joined and lowercased to form the table key.
    	return getApiCacheDoByKey(StringUtils.concatStr2LowerCase(apiName,version));
    }
    
    
    /**
     * 根据CacheBlock名字获取对应的ApiCacheBlockConfig缓存配置
     * @param blockName
     */
    public ApiCacheBlockConfig getApiCacheBlockConfigByBlockName(String blockName){
    	
    	if(StringUtils.isBlank(blockName)){
    		return null;
    	}
    	// Returns null for a block never added through updateRuntimeApiCache.
    	return apiCacheBlockConfigGroup.get(blockName);
    }
}
