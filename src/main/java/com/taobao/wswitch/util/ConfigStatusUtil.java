/*
 * Detects overlapping work on one config through a static concurrent map, shared by all threads,
 * that holds the time each config key was last enqueued. enqueueIfAbsent builds the key with
 * EntityHelper.getConfigKey, stamps the current time and reports whether an earlier stamp was
 * still within the timeout. dequeue removes the stamp when the work ends, so a later enqueue is
 * not reported as running.
 */
package com.taobao.wswitch.util;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

/**
 * configKey去重工具类，标记该config是否在执行某些耗时操作
 */
public class ConfigStatusUtil{
	//同一个config在10s内再次入列视为正在执行中
	private static final long TIMEOUT=10*1000;
	private static final ConcurrentMap<String ,Long> runningConfigs=new ConcurrentHashMap<String,Long>();

	/**
	 * @Description 若正在操作，则返回true，其他情况返回false
	 * @param appKey
	 * @param configName
	 * @param refer
	 * @return
	 */
	public static boolean enqueueIfAbsent(String appKey,String configName,
			String refer){
		boolean ret = false;
		String configId=EntityHelper.getConfigKey(appKey, configName, refer);
		// An empty configName yields no key, so nothing is recorded and false is returned.
		if(!StringUtils.isEmpty(configId)){
			long now=System.currentTimeMillis();
			// put replaces the stamp even when the result will be true, so every call restarts the
			// ten-second window; only the previous value decides the result.
			Long putResult=runningConfigs.put(configId, now);
			// For example a stamp 3000 ms old gives true, while a stamp 12000 ms old, or no stamp
			// at all, gives false after the stamp has been refreshed.
			if(putResult!=null && now-putResult<=TIMEOUT){
				ret = true;
				LogUtil.Logd("ConfigContainer", "ConfigStatusUtil.enqueueIfAbsent->true ; configId="+configId+", ThreadName="+Thread.currentThread().getName());
			}else{
				LogUtil.Logd("ConfigContainer", "ConfigStatusUtil.enqueueIfAbsent->false ; configId="+configId
						+", now="+now
						+", putResult:"+putResult
						+", timeout:"+TIMEOUT
						+", [(now - putResult)>timeout]="+(putResult!=null?(now-putResult)>TIMEOUT:true)
						+", ThreadName:"+Thread.currentThread().getName());
			}
		}
		return ret;
	}

	/**
	 * @Description 出列，移除该config的执行标记
	 * @param appKey
	 * @param configName
	 * @param refer
	 */
	public static void dequeue(String appKey,String configName,String refer){
		String configId =  EntityHelper.getConfigKey(appKey, configName, refer);
		if(!StringUtils.isEmpty(configId)){
			LogUtil.Logd("ConfigContainer", "[dequeue] configId="+configId+", ThreadName="+Thread.currentThread().getName());
			runningConfigs.remove(configId);
		}
	}
	
	public static void dequeue(String appKey,String[] configNames,String refer){
		if(configNames!=null && configNames.length>0){
			for(String itName : configNames){
				dequeue(appKey,itName,refer);
			}
		}
	}
}
