/*
 * Takes a signed dispatch configuration from the "x-dispatch-config" response header, checks its
 * MD5 signature with the app's signing key, and parses the plain-text content into a
 * DispatchConfig. That config becomes the SDK-wide one held in SDKConfig, and it is also saved as
 * JSON in the config store on a pool thread. loadDispatchConfig restores that JSON when no config
 * is held or the held one belongs to another environment mode. countTotal and
 * countFailAndDegradeDispatch feed the shared DispatchStatistics. When failover is enabled and the
 * statistics pass their threshold, the live config is marked degraded, the statistics are reset
 * and a UT event is committed.
 */
package mtopsdk.mtop.dispatch;

import com.alibaba.fastjson.JSON;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import mtopsdk.common.util.ConfigStoreManager;
import mtopsdk.common.util.HeaderHandlerUtil;
import mtopsdk.common.util.MtopUtils;
import mtopsdk.common.util.StringUtils;
import mtopsdk.common.util.TBSdkLog;
import mtopsdk.common.util.UTAdapter;
import mtopsdk.mtop.MtopProxy;
import mtopsdk.mtop.MtopProxyBase;
import mtopsdk.mtop.global.SDKConfig;
import mtopsdk.mtop.global.SwitchConfig;
import mtopsdk.mtop.util.MtopSDKThreadPoolExecutorFactory;
import mtopsdk.mtop.util.Result;

public final class DispatchConfigManager {
    private static final String TAG = "mtopsdk.DispatchConfigManager";

    /**
     * Separates the config content from its signature. The last occurrence is used, so the content
     * itself may contain this text.
     */
    private static final String MD5_SEPERATOR = ";md5:";

    private DispatchConfigManager() {}

    /**
     * 解析x-dispatch-config的头部字段
     */
    public static void parseDispatchConfigHeader(Map<String, List<String>> headers, MtopProxy mtopProxy) {
        // The global switch is checked first, so with dispatch turned off the header is ignored
        // and the held config is left alone.
        if (!SwitchConfig.getInstance().isGlobalAccsDispatchOpen()) {
            TBSdkLog.i(TAG, "[parseDispatchConfigHeader]accsDispatchOpen is false");
            return;
        }
        if (headers == null || headers.isEmpty() || mtopProxy == null) {
            return;
        }
        String dispatchConfigData = HeaderHandlerUtil.getSingleHeaderFieldByKey(headers, "x-dispatch-config");
        if (StringUtils.isBlank(dispatchConfigData)) {
            return;
        }

        // The signature is checked before any parsing, and on a mismatch nothing changes. On
        // success the model holds the content with the ";md5:..." suffix removed.
        Result<String> parseResult = validateDispatchConfigSign(dispatchConfigData, mtopProxy.getProperty().mtopSignAppkey);
        if (!parseResult.isSuccess()) {
            TBSdkLog.e(TAG, mtopProxy.stat.getSeqNo(), "[parseDispatchConfigHeader]validate dispatchConfig Sign error");
            return;
        }

        // Parsing returns null for malformed content, and updataAndStoreDispatchConfig ignores
        // null.
        DispatchConfig dispatchConfig = parseOriginDispatchConfigContent(parseResult.getModel());
        updataAndStoreDispatchConfig(dispatchConfig);
    }

    private static void updataAndStoreDispatchConfig(final DispatchConfig dispatchConfig) {
        if (dispatchConfig == null || !dispatchConfig.isValid()) {
            return;
        }
        DispatchConfig curDispatchConfig = SDKConfig.getInstance().getGlobalDispatchConfig();
        // The same envMode and the same version mean the runtime config already matches, so
        // neither memory nor storage is touched.
        if (curDispatchConfig != null && curDispatchConfig.envMode == dispatchConfig.envMode && dispatchConfig.version
                .equals(curDispatchConfig.version)) {
            TBSdkLog.d(TAG, "[updataAndStoreDispatchConfig]Runtime DispatchConfig is already new. ");
            return;
        }
        // Memory is updated at once so that later requests see the new config straight away. Only
        // the storage write is deferred to the pool thread.
        SDKConfig.getInstance().setGlobalDispatchConfig(dispatchConfig);

        MtopSDKThreadPoolExecutorFactory.submit(new Runnable() {
            @Override
            public void run() {
                String jsonData = null;
                try {
                    // If serialization fails, jsonData stays null and the blank check skips the
                    // write, so the previously stored JSON is kept.
                    jsonData = JSON.toJSONString(dispatchConfig);
                    TBSdkLog.d(TAG, "[updataAndStoreDispatchConfig] Serialize dispatchConfig to json succeed. dispatchConfig=" + dispatchConfig);
                } catch (Exception e) {
                    TBSdkLog.e(TAG, "[updataAndStoreDispatchConfig] Serialize dispatchConfig to json error ---" + e.toString());
                }
                if (!StringUtils.isBlank(jsonData)) {
                    // The store name, prefix and key must match the ones read in
                    // loadDispatchConfigFromStore, or the saved config will never be restored.
                    ConfigStoreManager.getInstance().saveConfigItem(SDKConfig.getInstance().getGlobalContext(), "MtopConfigStore", "DISPATCH_CONFIG_STORE.", "DISPATCH_CONFIG_ITEM", jsonData);
                }
            }
        });
    }

    /**
     * 加载分发配置
     */
    public static void loadDispatchConfig() {
        if (SwitchConfig.getInstance().isGlobalAccsDispatchOpen()) {
            // Reading the store is disk work. On the main thread it is handed to the pool; on any
            // other thread it runs inline, so the caller sees the result when this returns.
            if(!MtopUtils.isMainThread()){
                //non-ui-thread
                loadDispatchConfigFromStore();
            }else{
                MtopSDKThreadPoolExecutorFactory.submit(new Runnable() {
                    @Override
                    public void run() {
                        loadDispatchConfigFromStore();
                    }
                });
            }
        }
    }

    private static void loadDispatchConfigFromStore(){
        SDKConfig sdkConfig = SDKConfig.getInstance();
        // The store is read only when no config is held or the held one's envMode differs from the
        // global mode. A held config that matches the current mode is therefore never replaced by
        // stored data.
        if (sdkConfig.getGlobalDispatchConfig() == null || sdkConfig.getGlobalDispatchConfig().envMode != sdkConfig.getGlobalEnvMode()) {
            String dispatchConfigStr = ConfigStoreManager.getInstance().getConfigItem(sdkConfig.getGlobalContext(), "MtopConfigStore", "DISPATCH_CONFIG_STORE.", "DISPATCH_CONFIG_ITEM");
            if (StringUtils.isBlank(dispatchConfigStr)) {
                TBSdkLog.i(TAG, "[loadDispatchConfigFromStore] dispatchConfigStr queryed from local storage is null");
                return;
            }
            DispatchConfig dispatchConfig = null;
            try {
                dispatchConfig = JSON.parseObject(dispatchConfigStr, DispatchConfig.class);
                TBSdkLog.d(TAG, "[loadDispatchConfigFromStore] parse dispatchConfig from local Storage succeed.  dispatchConfig=" + dispatchConfig);
            } catch (Exception e) {
                TBSdkLog.e(TAG, "[loadDispatchConfigFromStore] parse dispatchConfig from local Storage error ---" + e.toString());
            }
            // A stored config saved under a different environment mode is discarded, and the held
            // config stays as it was.
            if (dispatchConfig != null && sdkConfig.getGlobalEnvMode() == dispatchConfig.envMode){
                sdkConfig.setGlobalDispatchConfig(dispatchConfig);
            }
        }
    }

    /**
     * 解析原始的非json格式分发配置信息: version:xxxx;configDetail:domainType,domain,isEnableFailOver,failedTimes,failedPeriod
     */
    private static DispatchConfig parseOriginDispatchConfigContent(String originDispatchConfigStr) {
        DispatchConfig dispatchConfig = null;
        if (StringUtils.isBlank(originDispatchConfigStr)) {
            return dispatchConfig;
        }
        // Example: "version:12;configDetail:T,d1,true,5,60000" splits into "version:12" and
        // "configDetail:T,d1,true,5,60000". The result is version "12", domain "d1", failover on,
        // failed_times 5 and failed_period 60000. Any segments after the second are ignored.
        String[] fieldArr = originDispatchConfigStr.split(";");//version:xxxx;configDetail:domainType,domain,isEnableFailOver,failedTimes,failedPeriod
        if (fieldArr == null || fieldArr.length < 2 || StringUtils.isBlank(fieldArr[0]) || StringUtils.isBlank(fieldArr[1])) {
            return dispatchConfig;
        }
        String[] versionArr = fieldArr[0].split(":");
        if (versionArr == null || versionArr.length < 2 || StringUtils.isBlank(versionArr[1])) {
            return dispatchConfig;
        }
        String[] configDetailArr = fieldArr[1].split(":");//configDetail:domainType,domain,isEnableFailOver,failedTimes,failedPeriod
        if (configDetailArr == null || configDetailArr.length < 2 || StringUtils.isBlank(configDetailArr[1])) {
            return dispatchConfig;
        }
        // Only the first five comma fields are read; any extra ones are ignored.
        configDetailArr = configDetailArr[1].split(",");
        if (configDetailArr == null || configDetailArr.length < 5) {
            return dispatchConfig;
        }
        // A single blank field rejects the whole config, and null is returned.
        for (String s : configDetailArr) {
            if (StringUtils.isBlank(s)) {
                return dispatchConfig;
            }
        }
        dispatchConfig = new DispatchConfig();
        dispatchConfig.version = versionArr[1];
        // The first field is compared, ignoring case, with ASERVER's domain type. If it doesn't
        // match, domainType and degraded keep DispatchConfig's defaults.
        if (DispatchConfig.DomainTypeEnum.ASERVER.getDomainType().equalsIgnoreCase(configDetailArr[0])) {
            dispatchConfig.domainType = DispatchConfig.DomainTypeEnum.ASERVER;
            dispatchConfig.degraded = false;
        }
        dispatchConfig.domain = configDetailArr[1];
        // The config is tied to the env mode active when it was received. That is the value the
        // update and load paths compare against.
        dispatchConfig.envMode = MtopProxyBase.envMode;//版本中设置的EnvMode，与当前生效的EnvMode一致

        // FailOverStrategy is an inner class, so it is created through the owning config instance.
        DispatchConfig.FailOverStrategy failOverStrategy = dispatchConfig.new FailOverStrategy();
        if ("true".equalsIgnoreCase(configDetailArr[2])) {
            failOverStrategy.isEnableFailOver = true;
        }
        // A non-numeric count or period is only logged. If the count parsed but the period did
        // not, the count is kept, and the config is still returned.
        try {
            failOverStrategy.failed_times = Long.parseLong(configDetailArr[3]);
            failOverStrategy.failed_period = Long.parseLong(configDetailArr[4]);
        } catch (Exception e) {
            TBSdkLog.e(TAG, "[parseOriginDispatchConfigStr]parse dispatchConfig configdetail error.---" + e.toString());
        }
        dispatchConfig.failOverStrategy = failOverStrategy;
        return dispatchConfig;
    }

    /**
     * 验证返回的分发配置的md5签名
     */
    private static Result<String> validateDispatchConfigSign(String dispatchConifgSignData, String mtopSignAppkey) {
        Result<String> result = new Result<String>();
        result.setSuccess(false);
        // For "A;md5:abc" the content is "A" and the signature is "abc".
        int separatorIndex = dispatchConifgSignData.lastIndexOf(MD5_SEPERATOR);
        if (separatorIndex < 0) {
            TBSdkLog.e(TAG, "[validateDispatchConfigSign] dispatchConfig missed md5 signature");
            return result;
        }
        String orignContent = null;
        String md5Sign = null;
        try {
            orignContent = dispatchConifgSignData.substring(0, separatorIndex);
            md5Sign = dispatchConifgSignData.substring(separatorIndex + MD5_SEPERATOR.length());
        } catch (Exception e) {
            TBSdkLog.e(TAG, "[validateDispatchConfigSign] parse original config content and md5 sign from dispatchConfig error");
        }
        if (StringUtils.isBlank(orignContent) || StringUtils.isBlank(md5Sign)) {
            TBSdkLog.e(TAG, "[validateDispatchConfigSign] config content or md5 sign from dispatchConfig is blank--- dispatchConfig=" + dispatchConifgSignData);
            return result;
        }
        Map<String, String> map = new HashMap<String, String>();
        // The expected signature is computed by the global sign over the content, passed under the
        // key "INPUT" together with the app key.
        map.put("INPUT", orignContent);
        String validMd5Sign = null;

        try {
            // Any Throwable from signing leaves validMd5Sign null. equals then returns false, so
            // the result stays unsuccessful.
            validMd5Sign = SDKConfig.getInstance().getGlobalSign().getMtopRespSign(map, mtopSignAppkey);
        } catch (Throwable e) {
            TBSdkLog.e(TAG, "[validateDispatchConfigSign] compute dispatchConfig md5 sign error. ---" + e.toString());
        }
        if (md5Sign.equals(validMd5Sign)) {
            result.setSuccess(true);
            result.setModel(orignContent);
        }

        return result;
    }

    /**
     * Called with the error code of a failed request. Nothing is counted unless SDKConfig holds
     * both the statistics and a dispatch config. Unlike the header and load paths, it does not
     * check the dispatch switch.
     */
    public static void countFailAndDegradeDispatch(int errorCode) {
        DispatchConfig dispatchConfig = SDKConfig.getInstance().getGlobalDispatchConfig();
        DispatchStatistics statistics = SDKConfig.getInstance().getDispatchStatistics();
        if (statistics != null && dispatchConfig != null) {
            statistics.failed(errorCode);
            // Degrading needs both failover enabled in the config's strategy and the statistics
            // reporting they are over the threshold.
            if (dispatchConfig.failOverStrategy.isEnableFailOver && statistics.isOverThreshold()) {
                dispatchConfig.degraded = true;//降级的触发策略：失败次数超过阈值
                try {
                    // The error list is captured before reset(), because reset restores the
                    // defaults and would lose the codes.
                    String errorList = "errorList:" + statistics.getErrorCodeList().toString();
                    statistics.reset();//重新恢复默认值
                    commitDegradeUTRecord(dispatchConfig, errorList);
                } catch (Exception e) {
                    TBSdkLog.e(TAG, "[countFailAndDegradeDispatch] commit degrade errorList error --- " + e.toString());
                }
            }
        }
    }

    /**
     * Adds one to the shared statistics, or does nothing when SDKConfig holds none.
     */
    public static void countTotal() {
        DispatchStatistics statistics = SDKConfig.getInstance().getDispatchStatistics();
        if (statistics != null) {
            statistics.incr();
        }
    }

    private static void commitDegradeUTRecord(DispatchConfig dispatchConifg, String errorList) {
        // Commits the degrade event with page name, event id 65113, arg1 301, the config's domain
        // as arg3 and the error list as the extra field.
        UTAdapter
                .commit("Page_MTOP_ACCS_Degrade", 65113, Integer.valueOf(301), null, dispatchConifg.domain, errorList);
        // The debug log repeats the same fields, and the string is built only when debug logging
        // is enabled.
        if (TBSdkLog.isLogEnable(TBSdkLog.LogEnable.DebugEnable)) {
            StringBuilder builder = new StringBuilder("[commitDegradeUTRecord] ");
            builder.append("pageName=").append("Page_MTOP_ACCS_Degrade").append(",eventId=").append(65113).
                    append(",arg1=").append(Integer.valueOf(301)).append(",arg2= ").append(",arg3=").append(dispatchConifg.domain).
                    append(",ext=").append(errorList);
            TBSdkLog.d(TAG, builder.toString());
        }
    }

}
