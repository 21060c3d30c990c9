// Stand-in for the remote-log SDK's trace status from the server: {"session", "taskId",
// "traceMode", "stop", "strategy": {"queryFrequency" (seconds between task queries), "type"}}.
package com.taobao.tao.log.query;

import com.alibaba.fastjson.JSONObject;

public class TaskStatusInfo {

    /** REALTIME: keep asking for tasks; NORMAL: ask once; OTHERS: the app handles the trace. */
    public enum TraceMode {
        REALTIME, NORMAL, OTHERS
    }

    public static class Strategy {
        public int queryFrequency;
        public TraceMode type;
    }

    private String session;
    private String taskId;
    private TraceMode traceMode;
    private boolean stop;
    private Strategy strategy;

    /** Null when the status names no session or no strategy. */
    public static TaskStatusInfo makeInfo(JSONObject data) {
        JSONObject strategy = data.getJSONObject("strategy");
        if (data.getString("session") == null || strategy == null) {
            return null;
        }
        TaskStatusInfo info = new TaskStatusInfo();
        info.session = data.getString("session");
        info.taskId = data.getString("taskId");
        info.traceMode = mode(data.getString("traceMode"));
        info.stop = data.getBooleanValue("stop");
        info.strategy = new Strategy();
        info.strategy.queryFrequency = strategy.getIntValue("queryFrequency");
        info.strategy.type = mode(strategy.getString("type"));
        return info;
    }

    private static TraceMode mode(String name) {
        for (TraceMode mode : TraceMode.values()) {
            if (mode.name().equalsIgnoreCase(name)) {
                return mode;
            }
        }
        return TraceMode.NORMAL;
    }

    public String getSession() {
        return session;
    }

    public String getTaskId() {
        return taskId;
    }

    public TraceMode getTraceMode() {
        return traceMode;
    }

    public boolean isStop() {
        return stop;
    }

    public Strategy getStrategy() {
        return strategy;
    }
}
