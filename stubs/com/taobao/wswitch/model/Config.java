// Stand-in for the config centre's config group as the app reads it: its name, id, version,
// status, refer, update time and values.
package com.taobao.wswitch.model;

import java.util.Map;

public class Config {

    private String configName;
    private long id;
    private long version;
    private int status;
    private String refer;
    private long lastUpdateTime;
    private Map<String, String> data;

    public String getConfigName() { return configName; }
    public void setConfigName(String configName) { this.configName = configName; }
    public long getId() { return id; }
    public void setId(long id) { this.id = id; }
    public long getVersion() { return version; }
    public void setVersion(long version) { this.version = version; }
    public int getStatus() { return status; }
    public void setStatus(int status) { this.status = status; }
    public String getRefer() { return refer; }
    public void setRefer(String refer) { this.refer = refer; }
    public long getLastUpdateTime() { return lastUpdateTime; }
    public void setLastUpdateTime(long lastUpdateTime) { this.lastUpdateTime = lastUpdateTime; }
    public Map<String, String> getData() { return data; }
    public void setData(Map<String, String> data) { this.data = data; }

    /** The value of one key; null when the group has no such key. */
    public Object getVal(String key) {
        return data == null ? null : data.get(key);
    }
}
