// Stand-in for the web container SDK's environments.
package android.taobao.windvane.config;

public enum EnvEnum {
    ONLINE, PRE, DAILY
}
