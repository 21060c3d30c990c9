// Stand-in for the config centre's content request (gateway call mtop.wswitch.config.detail,
// {"groupNames": "a,b", "token", "appVersion"}; reply data {"result": [ConfigFile...]}). The
// groups that changed go into the container, which broadcasts them, and onto disk. A token the
// server refuses (FAIL_BIZ_TOKEN_INVALID) is renewed once (loopTime counts the renewals).
package com.taobao.wswitch.net.request;

import com.taobao.wswitch.business.ConfigContainer;
import com.taobao.wswitch.model.Config;
import com.taobao.wswitch.model.ConfigFile;
import com.taobao.wswitch.model.ConfigMtopResponse;
import com.taobao.wswitch.model.ValidConfig;
import com.taobao.wswitch.util.EntityHelper;
import com.taobao.wswitch.util.LogUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import mtopsdk.mtop.domain.BaseOutDo;
import mtopsdk.mtop.domain.IMTOPDataObject;
import mtopsdk.mtop.domain.MethodEnum;
import mtopsdk.mtop.domain.MtopResponse;
import mtopsdk.mtop.intf.Mtop;
import mtopsdk.mtop.util.MtopConvert;

public class ConfigDetaiInitRequest {

    private final String[] groupNames;
    private final String token;
    private final int loopTime;
    private final String appVersion;

    public ConfigDetaiInitRequest(String[] groupNames, String token, int loopTime, String appVersion) {
        this.groupNames = groupNames;
        this.token = token;
        this.loopTime = loopTime;
        this.appVersion = appVersion;
    }

    /** Fetches the groups and applies them, on the calling thread. */
    public void syncByDefault() {
        Input input = new Input();
        StringBuilder names = new StringBuilder();
        for (String name : groupNames) {
            names.append(names.length() > 0 ? "," : "").append(name);
        }
        input.groupNames = names.toString();
        input.token = token;
        input.appVersion = appVersion;
        ConfigContainer container = ConfigContainer.getInstance();
        MtopResponse response = Mtop.instance(container.mGlobalContext).build(input, null)
                .reqMethod(MethodEnum.POST).syncRequest();
        if (!response.isApiSuccess()) {
            LogUtil.Loge("ConfigContainer", "config detail request failed: " + response.getRetCode());
            if ("FAIL_BIZ_TOKEN_INVALID".equals(response.getRetCode()) && loopTime < 1) {
                ConfigTokenRequest.synConfigTokenRequest(groupNames, loopTime + 1, appVersion);
            }
            return;
        }
        BaseOutDo outDo = MtopConvert.mtopResponseToOutputDO(response, ConfigMtopResponse.class);
        List<ConfigFile> files = EntityHelper.result2CfgFileList(EntityHelper.getMtopResultDetail(outDo));
        if (files == null) {
            return;
        }
        Map<String, ValidConfig> configs = new HashMap<String, ValidConfig>();
        for (ConfigFile file : files) {
            Config config = new Config();
            config.setConfigName(file.name);
            config.setId(file.id);
            config.setVersion(file.version);
            config.setStatus(file.status);
            config.setRefer(file.refer);
            config.setData(file.data);
            config.setLastUpdateTime(System.currentTimeMillis());
            ValidConfig validConfig = EntityHelper.cfg2vcfg(config);
            String key = EntityHelper.getConfigNameKey(null, file.name);
            if (validConfig != null && key != null) {
                configs.put(key, validConfig);
            }
        }
        Map<String, ValidConfig> changed = container.getNeedUpdateConfigs(configs);
        if (changed != null && !changed.isEmpty()) {
            container.updateRuntimeConfigs(changed);
            container.saveConfigs2disk(changed);
        }
    }

    public static class Input implements IMTOPDataObject {
        public String API_NAME = "mtop.wswitch.config.detail";
        public String VERSION = "1.0";
        public boolean NEED_ECODE = false;
        public boolean NEED_SESSION = false;
        public String groupNames;
        public String token;
        public String appVersion;
    }
}
