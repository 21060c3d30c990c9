// Stand-in for the IM SDK's shared thread pool.
package com.alibaba.mobileim.channel.threading;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ExecutorHolder implements ExecutorProvider {
    private static final ExecutorHolder INSTANCE = new ExecutorHolder();

    private final ExecutorService executor = Executors.newCachedThreadPool();

    public static ExecutorHolder getInstance() {
        return INSTANCE;
    }

    @Override
    public ExecutorService getExecutor() {
        return executor;
    }
}
