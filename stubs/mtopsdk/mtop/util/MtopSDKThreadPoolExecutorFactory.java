// Stand-in for the gateway client's worker pool: a few background threads.
package mtopsdk.mtop.util;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class MtopSDKThreadPoolExecutorFactory {

    private static final ExecutorService POOL = Executors.newFixedThreadPool(3);

    public static Future<?> submit(Runnable task) {
        return POOL.submit(task);
    }
}
