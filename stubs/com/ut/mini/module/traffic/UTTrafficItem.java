// Stand-in for the analytics SDK's traffic counter: bytes received (RX) and sent (TX).
package com.ut.mini.module.traffic;

public class UTTrafficItem {
    private long rx;
    private long tx;

    public long getRX() {
        return rx;
    }

    public long getTX() {
        return tx;
    }

    public void setRX(long rx) {
        this.rx = rx;
    }

    public void setTX(long tx) {
        this.tx = tx;
    }

    public void increaseRx(long bytes) {
        rx += bytes;
    }

    public void increaseTx(long bytes) {
        tx += bytes;
    }

    public long getTotal() {
        return rx + tx;
    }
}
