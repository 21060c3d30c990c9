/*
 * Keeps one process-wide config token in memory and mirrors it to a file cache. loadConfigToken
 * restores the token from the cached JSON, and setmCfgToken replaces it and writes the new JSON
 * back. isLocalConfigTokenMiss and getTokenValue only read the in-memory copy. All access goes
 * through the single instance returned by getInstance.
 */
package com.taobao.wswitch.net.request;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.taobao.wswitch.api.util.StringUtils;
import com.taobao.wswitch.business.ConfigContainer;
import com.taobao.wswitch.model.ConfigToken;
import com.taobao.wswitch.util.ConfigCache;
import com.taobao.wswitch.util.LogUtil;
import com.taobao.wswitch.util.VersionUtil;

public class ConfigTokenManager {

    /**
     * Marked volatile so the double-checked lock in getInstance cannot hand out a partly
     * constructed instance.
     */
    private volatile static ConfigTokenManager mInstance;
    /**
     * Stays null until a token is loaded from the cache or set; the readers below treat null as no
     * token.
     */
    private ConfigToken mCfgToken = null;

    private ConfigTokenManager() {
    }

    public static ConfigTokenManager getInstance() {

        if (mInstance == null) {
            synchronized (ConfigTokenManager.class) {
                if (mInstance == null) {
                    mInstance = new ConfigTokenManager();
                }
            }
        }

        return mInstance;
    }

    public void loadConfigToken() {

        // 从文件缓存中获取ConfigToken
        String configToken = ConfigCache.getConfigToken(ConfigContainer.getInstance().mGlobalContext);
        // 判断configToken的有效性
        if (!StringUtils.isEmpty(configToken)) {
            // If parsing fails, the catch only logs, and any token already held stays in place.
            try {
                // string to object
                mCfgToken = JSON.parseObject(configToken, ConfigToken.class);
            } catch (Exception e) {
                LogUtil.Loge("ConfigContainer", "[loadConfigToken]configToken to object error,detail:", e);
            }
        }
    }

    /**
     * 判断本地的Token是否为空或已过有效期
     */
    public boolean isLocalConfigTokenMiss() {
        // Reports a miss when no token is held, or when VersionUtil judges it lapsed from its last
        // update time, the current time and its cache time.
        return mCfgToken == null
                ||
                VersionUtil.isCurVersionMiss(mCfgToken.getLastUpdateTime(),
                        System.currentTimeMillis(), mCfgToken.getCacheTime());
    }

    /**
     * 设置token
     *
     * @param token configToken 更新的config token
     */
    public void setmCfgToken(ConfigToken token) {
        // A null token is ignored, so both the held token and the cached token stay as they were.
        if (token != null) {
            saveConfigToken(token);
        }
    }

    private synchronized void saveConfigToken(final ConfigToken mCfgToken) {
        Context context = ConfigContainer.getInstance().mGlobalContext;
        String string = null;
        try {
            // The field is assigned before serializing, so the in-memory token changes even if the
            // file write then fails.
            this.mCfgToken = mCfgToken;
            string = JSON.toJSONString(this.mCfgToken);
            ConfigCache.saveConfigToken(context, string);
        } catch (Exception e) {
            LogUtil.Loge("ConfigContainer", "configToken write fail!token:" + mCfgToken + ",detail:", e);
            ConfigCache.saveConfigToken(context, string);
        }
    }


    /**
     * 获取token值
     */
    public String getTokenValue() {
        // Returns null when no token has been loaded or set.
        return mCfgToken == null ? null : mCfgToken.getToken();
    }

}
