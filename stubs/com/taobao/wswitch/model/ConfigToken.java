// Stand-in for the config centre's token: its value, when it was got and how long it is kept.
package com.taobao.wswitch.model;

public class ConfigToken {

    private String token;
    private long lastUpdateTime;
    private long cacheTime;

    public ConfigToken() {
    }

    public ConfigToken(String token, long cacheTime) {
        this.token = token;
        this.cacheTime = cacheTime;
        this.lastUpdateTime = System.currentTimeMillis();
    }

    public String getToken() { return token; }
    public void setToken(String token) { this.token = token; }
    public long getLastUpdateTime() { return lastUpdateTime; }
    public void setLastUpdateTime(long lastUpdateTime) { this.lastUpdateTime = lastUpdateTime; }
    public long getCacheTime() { return cacheTime; }
    public void setCacheTime(long cacheTime) { this.cacheTime = cacheTime; }
}
