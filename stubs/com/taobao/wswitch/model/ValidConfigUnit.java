// Stand-in for the config centre's value of one key: the value, and optionally the time window
// (start/stop, ms) in which it holds, with the value to restore outside it.
package com.taobao.wswitch.model;

public class ValidConfigUnit {

    private String key;
    private String value;
    private String restoreValue;
    private Long startTime;
    private Long stopTime;

    public ValidConfigUnit() {
    }

    public ValidConfigUnit(String key, String value) {
        this.key = key;
        this.value = value;
    }

    public String getKey() { return key; }
    public void setKey(String key) { this.key = key; }
    public String getValue() { return value; }
    public void setValue(String value) { this.value = value; }
    public String getRestoreValue() { return restoreValue; }
    public void setRestoreValue(String restoreValue) { this.restoreValue = restoreValue; }
    public Long getStartTime() { return startTime; }
    public void setStartTime(Long startTime) { this.startTime = startTime; }
    public Long getStopTime() { return stopTime; }
    public void setStopTime(Long stopTime) { this.stopTime = stopTime; }

    /** The value that holds at the given time. */
    String valueAt(long now) {
        boolean started = startTime == null || now >= startTime;
        boolean stopped = stopTime != null && now >= stopTime;
        return started && !stopped ? value : restoreValue;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof ValidConfigUnit)) {
            return false;
        }
        ValidConfigUnit u = (ValidConfigUnit) o;
        return eq(key, u.key) && eq(value, u.value) && eq(restoreValue, u.restoreValue)
                && eq(startTime, u.startTime) && eq(stopTime, u.stopTime);
    }

    @Override
    public int hashCode() {
        return key == null ? 0 : key.hashCode();
    }

    static boolean eq(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }
}
