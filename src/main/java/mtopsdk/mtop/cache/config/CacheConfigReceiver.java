/*
 * Reacts to the broadcast for the mtopsdk_apicache_blockinfo config group by scheduling work on
 * the SDK thread pool. A type of "load" rebuilds CacheConfigManager's runtime tables from locally
 * saved details. Any other type compares each block's config-center version with the runtime copy
 * and downloads newer details over HTTP. It then applies the storage rule, updates the runtime
 * tables and persists the detail, in that order.
 */
package mtopsdk.mtop.cache.config;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import anetwork.channel.entity.d;
import anetwork.channel.http.b;
import anetwork.channel.i;

import com.alibaba.fastjson.JSON;
import com.taobao.wswitch.business.ConfigContainer;

import java.net.URL;
import java.util.Map;

import mtopsdk.common.util.StringUtils;
import mtopsdk.common.util.TBSdkLog;
import mtopsdk.mtop.cache.domain.ApiCacheBlockConfig;
import mtopsdk.mtop.cache.domain.ApiCacheDetailDo;
import mtopsdk.mtop.domain.ProtocolEnum;
import mtopsdk.mtop.global.SDKConfig;
import mtopsdk.mtop.util.MtopSDKThreadPoolExecutorFactory;

/**
 * MTOP "接口数据缓存"相关配置更新保存以及加载广播监听类
 * 
 * 广播内容的解析执行在ThreadPool里面
 */
public class CacheConfigReceiver extends BroadcastReceiver {
    private static final String TAG = "mtopsdk.CacheConfigReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {

		if (intent != null) {
            String actionName = intent.getAction();
			if (!StringUtils.isBlank(actionName)
					&& actionName.equalsIgnoreCase(ConfigContainer.getInstance().getIntentActionName("mtopsdk_apicache_blockinfo"))) {
                // The type extra's key is the receiving app's package name followed by ".type".
                String type = intent.getStringExtra(context.getPackageName() + ".type");
				TBSdkLog.i(TAG, "[onReceive]  received cacheconfig broadcast. actionName=" + actionName + ", type=" + type);
                parseCacheConfigBroadcast(type);
            }
        }
    }

    private void parseCacheConfigBroadcast(final String type) {

		MtopSDKThreadPoolExecutorFactory.submit(new Runnable() {
			@Override
			public void run() {
				if ("load".equalsIgnoreCase(type)) {
					CacheConfigManager.getInstance().initLoaclCacheSetting();
				} else {
					updateApiCacheDetail();
				}

            }
        });
		// Logged once the task is queued; onReceive does not wait for the task to run.
		TBSdkLog.d(TAG, "submit parse CacheConfig task to ThreadPool");
    }
    
    private void updateApiCacheDetail() {

		Map<String, ApiCacheBlockConfig> apiCacheBlockConfigMap = CacheConfigManager.getInstance().queryCacheBlockConfigFromConfigCenter();

		if (apiCacheBlockConfigMap != null && !apiCacheBlockConfigMap.isEmpty()) {

			CacheConfigManager cacheConfigManager = CacheConfigManager.getInstance();
			for (Map.Entry<String, ApiCacheBlockConfig> entry : apiCacheBlockConfigMap.entrySet()) {
				String blockName = entry.getKey();
				ApiCacheBlockConfig apiCacheBlockConfig = entry.getValue();

				ApiCacheBlockConfig apiCacheBlockConfigInner = cacheConfigManager.getApiCacheBlockConfigByBlockName(blockName);

				// A block is fetched only when its runtime copy is absent or older: runtime v=3
				// against center v=3 is skipped, while center v=4 is fetched.
				if (apiCacheBlockConfigInner != null && apiCacheBlockConfigInner.v >= apiCacheBlockConfig.v) {
					//本地版本不低于配置中心版本，不需要再拉取更新
					continue;
				}
				//从CDN上拉取对应的ApiCacheDeatil配置详细信息
				ApiCacheDetailDo apiCacheDetailDo = getApiCacheDetailFromCDN(entry.getValue().url);

				if (apiCacheDetailDo != null) {
					// The order matters: the storage rule is applied first, then
					// updateRuntimeApiCache stores the center's config with its new version so
					// later broadcasts skip it, and then the detail is saved for a later "load".
					cacheConfigManager.setCacheBlockConfig(apiCacheDetailDo.cacheBlock);

					cacheConfigManager.updateRuntimeApiCache(blockName, apiCacheDetailDo, apiCacheBlockConfig);

					cacheConfigManager.saveApiCacheDetail(apiCacheDetailDo);
				} else {
					//如果有一个没成功，则直接退出
					return;
				}
			}
		} else {
			TBSdkLog.d(TAG, "[updateApiCacheDetail]apiCacheBlockConfigMap queryed from ConfigCenter is blank");
		}
    }

	/**
	 * 从CDN上获取对应某个域的ApiCacheDetail配置信息
	 * 
	 * @param url
	 */
	private ApiCacheDetailDo getApiCacheDetailFromCDN(String url) {
		ApiCacheDetailDo apiCacheDetailDo = null;
		if (StringUtils.isBlank(url)) {
			TBSdkLog.e(TAG, "[getApiCacheDetailDoFromCDN] invalid cdn url");
		} else {
			URL cdnUrl = null;
			try {
				// A URL without the HTTP protocol prefix gets it prepended; the check is
				// case-sensitive.
				if (!url.startsWith(ProtocolEnum.HTTP.getProtocol())) {
					cdnUrl = new URL(ProtocolEnum.HTTP.getProtocol() + url);
				} else {
					cdnUrl = new URL(url);
				}
			} catch (Exception e) {
				TBSdkLog.e(TAG, "[getApiCacheDetailDoFromCDN] generate URL address error.---" + e.toString());
				return apiCacheDetailDo;
			}

			d request = new d(cdnUrl);
			b httpClient = new b(SDKConfig.getInstance().getGlobalContext());
			i response = httpClient.syncSend(request, null);

			// Only a 200 response with a body is parsed, decoding it as UTF-8; any other outcome
			// returns null.
			if (response != null && response.getStatusCode() == 200 && response.getBytedata() != null) {
				try {
					apiCacheDetailDo = JSON.parseObject(new String(response.getBytedata(), "utf-8"), ApiCacheDetailDo.class);
				} catch (Throwable e) {
					TBSdkLog.e(TAG, "[getApiCacheDetailDoFromCDN]parse apiCacheDetailDo json from cdn error ---" + e.toString());
					apiCacheDetailDo = null;
				}
			} else {
				TBSdkLog.e(TAG, "[getApiCacheDetailDoFromCDN] get apiCacheDetailDo  from cdn failed.");
				apiCacheDetailDo = null;
			}
		}
		return apiCacheDetailDo;
	}
    
}
