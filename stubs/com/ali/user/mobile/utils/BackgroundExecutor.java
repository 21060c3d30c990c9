// Stand-in for the login SDK's background executor (same API as the nested
// AliUserBind.BackgroundExecutor in the tree): runs work on a cached thread pool.
package com.ali.user.mobile.utils;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class BackgroundExecutor {
    private static Executor executor = Executors.newCachedThreadPool();

    public static void execute(Runnable runnable) {
        executor.execute(runnable);
    }
}
