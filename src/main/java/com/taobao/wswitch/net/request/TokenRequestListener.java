/*
 * Handles the reply to the token request. On API success it turns the response data into a
 * ConfigToken and stores it through ConfigTokenManager. If group names were given, it then starts
 * a ConfigDetaiInitRequest carrying the new token. On API failure it logs and reports the return
 * code. The group names, loop time and app version are captured at construction only to pass on to
 * that follow-up request.
 */
package com.taobao.wswitch.net.request;

import com.taobao.wswitch.constant.ConfigConstant;
import com.taobao.wswitch.model.ConfigMtopResponse;
import com.taobao.wswitch.model.ConfigToken;
import com.taobao.wswitch.util.EntityHelper;
import com.taobao.wswitch.util.LogUtil;
import com.taobao.wswitch.util.StringUtils;
import com.taobao.wswitch.util.UserTrackUtil;

import java.util.Map;

import mtopsdk.mtop.common.DefaultMtopCallback;
import mtopsdk.mtop.common.MtopFinishEvent;
import mtopsdk.mtop.domain.BaseOutDo;
import mtopsdk.mtop.domain.MtopResponse;
import mtopsdk.mtop.util.MtopConvert;

class TokenRequestListener extends DefaultMtopCallback {
    private final String[] gNames;
    private final int loopTime;
    private String appVersion = "";

    public TokenRequestListener(String[] gNames, int loopTime, String appVersion) {
        this.gNames = gNames;
        this.loopTime = loopTime;
        this.appVersion = appVersion;
    }

    @Override
    public void onFinished(MtopFinishEvent event, Object object) {
        super.onFinished(event, object);
        // A missing event or response is only logged; nothing is stored or reported.
        if (event != null && event.getMtopResponse() != null) {
            MtopResponse mtopResponse = event.getMtopResponse();

            LogUtil.Logd("ConfigContainer", "ConfigTokenRequest onDataArrive");
            // 判断此次调用是否接口数据返回成功
            if (mtopResponse.isApiSuccess()) {
                try {
                    // BaseOutData
                    BaseOutDo baseOutDo = MtopConvert.mtopResponseToOutputDO(mtopResponse,
                            ConfigMtopResponse.class);
                    // out data
                    if (baseOutDo != null) {
                        // The data is cast to String. A non-string payload throws and is logged by
                        // the catch below, as are errors from the conversion or the follow-up
                        // request.
                        ConfigToken cfgToken = parseConfigToken((String) baseOutDo.getData());
                        if (cfgToken != null) {
                            ConfigTokenManager.getInstance().setmCfgToken(cfgToken);
                            // 开启ConfigDetail请求
                            if (gNames != null && gNames.length > 0) {
                                ConfigDetaiInitRequest configDetaiInitRequest =
                                        new ConfigDetaiInitRequest(gNames, cfgToken.getToken(), loopTime, appVersion);
                                // configDetaiInitRequest
                                configDetaiInitRequest.syncByDefault();
                            }
                        }
                    }
                } catch (Exception e) {
                    LogUtil.Loge("ConfigContainer", e.getMessage());
                }
            } else {
                LogUtil.Logd("ConfigContainer", "config token register fail!");
                ConfigTokenManager.getInstance().setmCfgToken(null);
                // The failure is reported under the return code taken from the response.
                UserTrackUtil.commitFail("RegisterToken",
                        mtopResponse.getRetCode(), null);
            }
        } else {
            LogUtil.Loge("ConfigContainer", "invalid MtopFinishEvent or MtopResponse ");
        }

    }

    /**
     * Returns null when the data is empty, yields no map, or has no "t" entry. Otherwise it builds
     * a token from "t" and the cache time in "l".
     */
    private ConfigToken parseConfigToken(String tokenData) {

        if (StringUtils.isEmpty(tokenData)) {
            return null;
        }

        Map<String, String> tokenMap = EntityHelper.string2Map(tokenData);
        if (tokenMap == null || tokenMap.isEmpty()) {
            return null;
        }

        String token = tokenMap.get("t");
        if (StringUtils.isEmpty(token)) {
            return null;
        }

        // The cache time falls back to LOCAL_TOKEN_CACHE_TIME when "l" is absent, empty or not a
        // number. For example, an "l" of "abc" fails Long.valueOf, is logged, and the default
        // stays.
        long cacheTime = ConfigConstant.LOCAL_TOKEN_CACHE_TIME;
        String cacheTimeValue = tokenMap.get("l");
        if (!StringUtils.isEmpty(cacheTimeValue)) {
            try {
                cacheTime = Long.valueOf(cacheTimeValue);
            } catch (Exception e) {
                LogUtil.Loge("ConfigContainer", "cacheTimeValue to long error,detail:" + cacheTimeValue, e);
            }
        }

        return new ConfigToken(token, cacheTime);
    }
}
