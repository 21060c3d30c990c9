// Stand-in for the config centre's token request (gateway call mtop.wswitch.config.token).
package com.taobao.wswitch.model;

import mtopsdk.mtop.domain.IMTOPDataObject;

public class ConfigTokenInputDO implements IMTOPDataObject {

    public String API_NAME = "mtop.wswitch.config.token";
    public String VERSION = "1.0";
    public boolean NEED_ECODE = false;
    public boolean NEED_SESSION = false;

    private String appVersion;

    public String getAppVersion() { return appVersion; }
    public void setAppVersion(String appVersion) { this.appVersion = appVersion; }
}
