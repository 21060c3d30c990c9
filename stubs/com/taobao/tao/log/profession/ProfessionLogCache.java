// Stand-in for the remote-log SDK's buffered business log: the stand-in buffers nothing, so
// there is nothing to flush.
package com.taobao.tao.log.profession;

public class ProfessionLogCache {

    private static final ProfessionLogCache INSTANCE = new ProfessionLogCache();

    public static ProfessionLogCache getInstance() {
        return INSTANCE;
    }

    public void flushBuffer() {
    }
}
