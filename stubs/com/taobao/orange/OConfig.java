// Stand-in for the remote-config SDK's settings bean, built by its Builder. The stand-in fetches
// no remote config, so it keeps none of the settings.
package com.taobao.orange;

public class OConfig {

    public static class Builder {

        public Builder setAppKey(String appKey) {
            return this;
        }

        public Builder setAppVersion(String appVersion) {
            return this;
        }

        public Builder setEnv(int env) {
            return this;
        }

        public Builder setReportAck(boolean reportAck) {
            return this;
        }

        public OConfig build() {
            return new OConfig();
        }
    }
}
