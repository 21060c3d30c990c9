// Stand-in for the config centre's cached config group: its name, id, version, status, refer,
// update time and the values by key (each possibly time-limited, see ValidConfigUnit).
package com.taobao.wswitch.model;

import java.util.HashMap;
import java.util.Map;

public class ValidConfig {

    private String configName;
    private long id;
    private long version;
    private int status;
    private String refer;
    private long lastUpdateTime;
    private Map<String, ValidConfigUnit> kcfgWithTimerMap;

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
    public Map<String, ValidConfigUnit> getKcfgWithTimerMap() { return kcfgWithTimerMap; }
    public void setKcfgWithTimerMap(Map<String, ValidConfigUnit> map) { this.kcfgWithTimerMap = map; }

    /** "name:id:version", for monitoring. */
    public String getConfigUniqueKey() {
        return configName + ":" + id + ":" + version;
    }

    /** The values that hold now, by key. */
    public Map<String, String> selectAllValues() {
        Map<String, String> values = new HashMap<String, String>();
        if (kcfgWithTimerMap != null) {
            long now = System.currentTimeMillis();
            for (Map.Entry<String, ValidConfigUnit> entry : kcfgWithTimerMap.entrySet()) {
                if (entry.getValue() != null) {
                    String value = entry.getValue().valueAt(now);
                    if (value != null) {
                        values.put(entry.getKey(), value);
                    }
                }
            }
        }
        return values;
    }

    /** Same group, id, version, status and values. */
    @Override
    public boolean equals(Object o) {
        if (!(o instanceof ValidConfig)) {
            return false;
        }
        ValidConfig c = (ValidConfig) o;
        return ValidConfigUnit.eq(configName, c.configName) && id == c.id && version == c.version
                && status == c.status && ValidConfigUnit.eq(kcfgWithTimerMap, c.kcfgWithTimerMap);
    }

    @Override
    public int hashCode() {
        return configName == null ? 0 : configName.hashCode();
    }
}
