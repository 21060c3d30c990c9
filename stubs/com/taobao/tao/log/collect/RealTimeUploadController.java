// Stand-in for the remote-log SDK's real-time log channel: keeps the channel's settings and
// whether it is open (until its duration, in seconds, runs out). The stand-in SDK writes no
// real-time logs, so nothing goes through it.
package com.taobao.tao.log.collect;

import java.util.Map;

public class RealTimeUploadController {

    private static final RealTimeUploadController INSTANCE = new RealTimeUploadController();

    private Map<String, String> params;
    private long duration;
    private String[] networkCondition;
    private Map<String, Integer> strategy;
    private int retryTimes;
    private long openUntil;

    public static RealTimeUploadController getInstance() {
        return INSTANCE;
    }

    public synchronized void setParams(Map<String, String> params) {
        this.params = params;
    }

    public synchronized void setDuration(long duration) {
        this.duration = duration;
    }

    public synchronized void setNetworkCondition(String[] networkCondition) {
        this.networkCondition = networkCondition;
    }

    public synchronized void setStrategy(Map<String, Integer> strategy) {
        this.strategy = strategy;
    }

    public synchronized void setRetryTimes(int retryTimes) {
        this.retryTimes = retryTimes;
    }

    public synchronized void start() {
        openUntil = System.currentTimeMillis() + duration * 1000L;
    }

    public synchronized void stop() {
        openUntil = 0;
    }
}
