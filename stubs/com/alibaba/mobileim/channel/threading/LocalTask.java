// Stand-in for the IM SDK's wrapper of work run on its own thread: runs it, logging a failure.
package com.alibaba.mobileim.channel.threading;

import android.util.Log;

public class LocalTask implements Runnable {
    private final Runnable runnable;

    public LocalTask(Runnable runnable) {
        this.runnable = runnable;
    }

    @Override
    public void run() {
        try {
            runnable.run();
        } catch (RuntimeException e) {
            Log.e("LocalTask", "task failed", e);
        }
    }
}
