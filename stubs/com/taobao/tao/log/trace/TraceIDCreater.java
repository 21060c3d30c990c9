// Stand-in for the remote-log SDK's trace ids: keeps the prefix and base time the server sets.
package com.taobao.tao.log.trace;

public class TraceIDCreater {

    private static final TraceIDCreater INSTANCE = new TraceIDCreater();

    private volatile String prefix;
    private volatile long baseTime;

    public static TraceIDCreater getInstance() {
        return INSTANCE;
    }

    public void setBaseData(String prefix, long baseTime) {
        this.prefix = prefix;
        this.baseTime = baseTime;
    }
}
