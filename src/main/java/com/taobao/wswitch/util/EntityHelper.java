/*
 * Converts config data between JSON strings, Config and ValidConfig objects, and builds the string
 * keys and broadcast action names that identify a config per app and environment. The parsing
 * helpers log failures and return null rather than throwing, and several of them chain:
 * string2ValidConfig uses string2Map, then either parses a ValidConfig directly or goes through
 * string2Config and cfg2vcfg. getConfigKey builds on getConfigNameKey, whose middle part comes
 * from getEnvModeStr and the ConfigContainer singleton, and getConfigNameByKey reverses that
 * format. Bit tests on a tag number decide receipt, decryption and forced update.
 */
package com.taobao.wswitch.util;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.taobao.wswitch.business.ConfigContainer;
import com.taobao.wswitch.model.Config;
import com.taobao.wswitch.model.ConfigFile;
import com.taobao.wswitch.model.ValidConfig;
import com.taobao.wswitch.model.ValidConfigUnit;
import com.taobao.wswitch.model.XcmdGroupEntity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import mtopsdk.mtop.domain.BaseOutDo;
import mtopsdk.mtop.domain.EnvModeEnum;

public class EntityHelper {

	/**
	 * @Description JsonString to Map
	 * @param content
	 * @return
	 */
	public static Map<String ,String> string2Map(String content){
		// Blank input yields an empty map, but a parse failure yields null, a difference that
		// getConfigKeyValueDetailByJson relies on.
		Map<String ,String> retMap = null;
		if(StringUtils.isBlank(content)){
			retMap = new HashMap<String, String>();
		}else{
			try{
				retMap = JSON.parseObject(content, new TypeReference<Map<String, String>>(){});
			}catch(Exception e){
				LogUtil.Loge("ConfigContainer", "string value to map action fail! content:"+content+",detail:", e);
			}
		}
		return retMap;
	}
	
	/**
	 * @Description JsonString to Config
	 * @param content
	 * @return
	 */
	public static Config string2Config(String content){
		Config retConfig = null;
		if(StringUtils.isEmpty(content)){
			retConfig = null;
		}else{
			try{
				retConfig = JSON.parseObject(content, Config.class);
			}catch(Exception e){
				LogUtil.Loge("ConfigContainer", "content to Config error,content:"+content+",error:", e);
			}
		}
		return retConfig;
	}
	
	/**
	 * @Description JsonString to ValidConfig
	 * @param content
	 * @return
	 */
	public static ValidConfig string2ValidConfig(String content){
		ValidConfig retVConfig = null;
		if(StringUtils.isEmpty(content)){
			retVConfig = null;
		}else{
			Map<String,String> contentMap = string2Map(content);
			if(contentMap == null || contentMap.isEmpty()){
				retVConfig = null;
			}else{
				// The presence of a kcfgWithTimerMap entry picks the format; without it the text
				// is read as a plain Config and converted, which gives null when that Config has
				// no data.
				String cfgedCfg =  contentMap.get("kcfgWithTimerMap");
				if(cfgedCfg==null){
					Config config = string2Config(content);
					retVConfig = cfg2vcfg(config);
				}else{
					try{
						retVConfig = JSON.parseObject(content, ValidConfig.class);
					}catch(Exception e){
						LogUtil.Loge("ConfigContainer", "content to ValidConfig error,content:"+content+",error:", e);
					}
				}
			}

		}
		return retVConfig;
	}
	
	/**
	 * @Description Config to JsonString
	 * @param config
	 * @return
	 */
	public static String config2string(Config config){
		return config==null?null:JSON.toJSONString(config);
	}
	
	/**
	 * @Description ValidConfig to JsonString
	 * @param config
	 * @return
	 */
	public static String vconfig2string(ValidConfig config){
		return config==null?null:JSON.toJSONString(config);
	}
	
	/**
	 * @Description 获取mtop返回结果
	 * @param outDo
	 * @return
	 */
	public static String getMtopResultDetail(BaseOutDo outDo){
		String retContent = null;
		if(outDo == null){
			retContent = null;
			LogUtil.Loge("ConfigContainer", "mtop result is null!");
		}else{
			Object respData = outDo.getData();
			// The payload is expected to be JSON text whose result entry holds the actual content;
			// an empty payload or an empty map gives null.
			String data = (String) respData;
			if(StringUtils.isEmpty(data)){
				retContent = null;
				LogUtil.Loge("ConfigContainer", "mtop data result is null,api is:"+outDo.getApi());
			}else{
				Map<String ,String> contentMap = string2Map(data);
				if(contentMap==null || contentMap.isEmpty()){
					retContent = null;
					LogUtil.Loge("ConfigContainer", "mtop data result map is null,api is:");
				}else{
					retContent = (String) contentMap.get("result");
				}
			}
		}	
		return retContent;
	}
	
	/**
	 * @Description 获取mtop返回结果List<ConfigFile>
	 * @param result
	 * @return
	 */
	public static List<ConfigFile> result2CfgFileList(String result){
		List<ConfigFile> cfgList = null;
		if(!StringUtils.isEmpty(result)){
			try{
				cfgList = JSON.parseArray(result,ConfigFile.class);
			}catch(Exception e){
				LogUtil.Loge("ConfigContainer", "mtop result to ConfigFile list error,result:"+result+",detail:", e);
			}
		}
		return cfgList;
	}
	
	/**
	 * @Description 获取ConfigContainer 的监听name
	 * @param appKey
	 * @param configName
	 * @return
	 */
	public static String getConfigNameKey(String appKey,String configName){
		String configNameKey = null;
		if(StringUtils.isEmpty(configName)){
			configNameKey= null;
		}else{
			// Builds appKey$env$configName, so appKey a, env string E and name c give a$E$c; an
			// empty appKey falls back to the container's own app key, and keys differ between
			// environments.
			StringBuffer configNameStr = new StringBuffer();
			if(StringUtils.isEmpty(appKey)){
				configNameStr.append(ConfigContainer.getInstance().getmAppKey());
			}else{
				configNameStr.append(appKey);
			}
			configNameStr.append("$").append(getEnvModeStr());//线上或测试不同
			configNameStr.append("$"+configName);
			configNameKey = configNameStr.toString();
		}
		return configNameKey;
	}
	
	public static String getConfigNameByKey(String configNameKey){
		String retConfigName = null;
		if(!StringUtils.isEmpty(configNameKey)){
			// Splits on the literal dollar sign, which is escaped because split takes a regex, and
			// takes the third piece, so a$E$c$d gives c; a key with fewer than three pieces gives
			// null.
			String[] dataArr = configNameKey.split("\\$");
			if(dataArr.length >= 3){
				retConfigName = dataArr[2];
			}
		}
		return retConfigName;
	}
	
	/**
	 * @Description 获取此次配置获得唯一Key
	 * @param appKey
	 * @param configName
	 * @param refer
	 * @return
	 */
	public static String getConfigKey(String appKey,String configName, String refer){
		String retConfigKey = null;
		if(StringUtils.isEmpty(configName)){
			retConfigKey = null;
		}else{
			retConfigKey = getConfigNameKey(appKey,configName);
			// refer is appended with no separator, so a$E$c with refer r gives a$E$cr.
			if(!StringUtils.isEmpty(refer)){
				retConfigKey = retConfigKey + refer;
			}
		}	
		return retConfigKey;
	}
	
	/**
	 * @Description 判断是否需要回执给服务端
	 * @param tagNum
	 * @return
	 */
	public static boolean isReceiptedNeeded(int tagNum){
		// Each mask is a separate flag: 1 for receipt, 2 for decryption, 4 for forced update; zero
		// or negative tags turn all of them off, and 5 asks for receipt and forced update but not
		// decryption.
		return (tagNum>0)&&(tagNum&1)==1;
	} 
	
	/**
	 * @Description 判断是否需要解密
	 * @param tagNum
	 * @return
	 */
	public static boolean isDefaultDecryptionNeeded(int tagNum){
		return (tagNum>0)&&(tagNum&2)==2;
	}
	
	
	/**
	 * @Description 判断是否需要强制更新
	 * @param tagNum
	 * @return
	 */
	public static boolean isForceUpdateNeeded(int tagNum){
		return (tagNum>0)&&(tagNum&4)==4;
	}
	
	
	/**
	 * @Description ValidConfig to Config
	 * @param vConfig
	 * @return
	 */
	public static Config vcfg2cfg(ValidConfig vConfig){
		Config config = null;
		if(vConfig==null){
			config = null;
		}else{
			config = new Config();
			config.setConfigName(vConfig.getConfigName());
			// Config keeps a flat data map, filled here from selectAllValues.
			config.setData(vConfig.selectAllValues());
			config.setId(vConfig.getId());
			config.setLastUpdateTime(vConfig.getLastUpdateTime());
			config.setRefer(vConfig.getRefer());
			config.setStatus(vConfig.getStatus());
			config.setVersion(vConfig.getVersion());
		}
		return config;
	}
	
	/**
	 * @Description Config to ValidConfig
	 * @param config
	 * @return
	 */
	public static ValidConfig cfg2vcfg(Config config){
		ValidConfig vConfig = null;
		if(config ==null){
			vConfig = null;
		}else{
			Map<String, String> cfgStringMap = config.getData();
			if(cfgStringMap==null || cfgStringMap.isEmpty()){
				vConfig = null;
			}else{
				Map<String, ValidConfigUnit> cfgMap = new HashMap<String, ValidConfigUnit>();
				// Entries with blank keys are dropped, and each remaining pair becomes a unit
				// built from key and value alone; if none remain, the result is null, as it is for
				// a Config with no data.
				for(Map.Entry<String, String> itCfg : cfgStringMap.entrySet()){
					String attrKey= itCfg.getKey();
					if(!StringUtils.isBlank(attrKey)){
						String attrValue = itCfg.getValue();
						ValidConfigUnit attrUnit = new ValidConfigUnit(attrKey, attrValue);
						cfgMap.put(attrKey, attrUnit);
					}
				}
				if(cfgMap.isEmpty()){
					vConfig =  null;
				}else{
					vConfig=new ValidConfig();
					vConfig.setId(config.getId());
					vConfig.setConfigName(config.getConfigName());
					vConfig.setRefer(config.getRefer());
					vConfig.setVersion(config.getVersion());
					vConfig.setStatus(config.getStatus());
					vConfig.setLastUpdateTime(config.getLastUpdateTime());
					vConfig.setKcfgWithTimerMap(cfgMap);
				}
			}
		}
		return vConfig;
	}
	
	private static Long string2Long(String content){
		Long retLong = null;
		if(!StringUtils.isBlank(content)){
			try{
				retLong = Long.valueOf(content);
			}catch(Exception e){
				LogUtil.Loge("ConfigContainer", "string to Long value fail! value:"+content+",detail:", e);
			}
		}
		return retLong;
	}
	
	/**
	 * @Description 获取meta的详细信息
	 * @param metaData
	 * @return
	 */
	public static Map<String, ValidConfigUnit> getConfigKeyValueDetailByJson(String metaData){
		// Blank metaData gives an empty map, and unparsable metaData gives null.
		Map<String, ValidConfigUnit> retMap = new HashMap<String, ValidConfigUnit>();
		if(!StringUtils.isBlank(metaData)){
			Map<String ,String> fetchMap = string2Map(metaData);
			if(fetchMap== null){
				retMap = null;
			}else if(!fetchMap.isEmpty()){

				// extCfgAttrs maps an attribute key to a list read as restore value, start time
				// and stop time; if it fails to parse, the empty map stays and units get no extra
				// attributes.
				String attrsStr = fetchMap.get("extCfgAttrs");
				Map<String,List<String>> extCfgAttrsMap = new HashMap<String, List<String>>();
				if(!StringUtils.isBlank(attrsStr)){
					try{
						extCfgAttrsMap = JSON.parseObject(attrsStr,  new TypeReference<Map<String,List<String>>>(){});
					}catch(Exception e){
						LogUtil.Loge("ConfigContainer", "config ext content to Map action fail!extContent:"+extCfgAttrsMap+",detail:", e);
					}
				}
				
				// Removed before the loop so that the extended-attribute entry is not turned into
				// a unit itself.
				fetchMap.remove("extCfgAttrs");
				for(Map.Entry<String, String> itEntry : fetchMap.entrySet()){
					String key = itEntry.getKey();
					String value = itEntry.getValue();
					// Pairs with a blank key or a blank value are skipped.
					if(!StringUtils.isBlank(key) && !StringUtils.isBlank(value)){
						ValidConfigUnit vConfigUnit = new ValidConfigUnit(key, value);
						List<String> extList = extCfgAttrsMap.get(key);
						// Lists shorter than three are ignored. For example extCfgAttrs
						// {k:[old,100,200]} with k=v gives unit k/v with restore value old, start
						// 100 and stop 200; a time that is not a number becomes null via
						// string2Long.
						if(extList!=null && !extList.isEmpty() && extList.size()>=3){
							vConfigUnit.setRestoreValue(extList.get(0));
							vConfigUnit.setStartTime(string2Long(extList.get(1)));
							vConfigUnit.setStopTime(string2Long(extList.get(2)));
							retMap.put(key,vConfigUnit);
						}else{
							retMap.put(key,vConfigUnit);
						}
					}
				}
			}
		}
		return retMap;
	}
	
	public static boolean isXcmdGroupEntityLegal(XcmdGroupEntity cmdGroup){
		boolean isLegal = false;
		if(cmdGroup != null){
			// Legal only when getG, getR and getV all return non-blank strings.
			if(!StringUtils.isBlank(cmdGroup.getG()) 
					&& !StringUtils.isBlank(cmdGroup.getR())
					&& !StringUtils.isBlank(cmdGroup.getV())){
				isLegal = true;
			}
		}
		return isLegal;
	}
	
	public static String getIActionNameByGroupName(String groupName,String unitLable){
		// The name is the notify prefix, then group name, environment string and unit label,
		// joined by underscores; no argument is checked, so a null part appears as the text null.
		StringBuilder actionName = new StringBuilder("com.taobao.taobao.config.update.notify");
		actionName.append("_").append(groupName);
		actionName.append("_").append(getEnvModeStr());
		actionName.append("_").append(unitLable);
		return actionName.toString();
	}
	
	/**
	 * @Description 获取此App的消息监听名
	 * @param appKey
	 * @return
	 */
	public static String getIActionNameByAppKey(String appKey){
		String retString = null;
		// A blank appKey gives the bare prefix; otherwise the result is prefix_appKey.
		if(StringUtils.isBlank(appKey)){
			retString = "com.taobao.taobao.config.update.notify";
		}else{
			StringBuilder actionName = new StringBuilder("com.taobao.taobao.config.update.notify");
			actionName.append("_").append(appKey);
			retString = actionName.toString();
		}
		return retString;
	}
	
	public static Long toLong(Object value,Long defaultValue) {
	    if(value != null) {
	      // Boxed integral types widen directly; anything else, including Double and Float, is
	      // parsed from its string form, so 42 or "42" give 42, while 3.5 fails to parse and keeps
	      // defaultValue.
	      if(value instanceof Long) {
	          defaultValue = (Long)value;
	      } else if(value instanceof Integer) {
	          defaultValue = ((Integer)value).longValue();
	      } else if(value instanceof Short) {
	          defaultValue = ((Short)value).longValue();
	      } else if(value instanceof Byte) {
	          defaultValue = ((Byte)value).longValue();
	      } else {
	         try {
	        	 defaultValue = Long.parseLong(String.valueOf(value));
	         } catch(Exception e) {
	           // 无法解析时保留默认值
	         }
	      }
	    }
	    return defaultValue;
	}
	
	public static String getEnvModeStr(){
		EnvModeEnum env = ConfigContainer.getInstance().envMode;
		// TEST_SANDBOX uses the TEST code, so sandbox and test builds produce the same keys and
		// action names.
		return (EnvModeEnum.TEST_SANDBOX == env)?String.valueOf(EnvModeEnum.TEST.getEnvMode()):String.valueOf(env.getEnvMode()); 
	}
}
