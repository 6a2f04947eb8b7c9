/*
 * Runs tasks on two lazily created shared executors: a ten-thread fixed pool and a single-thread
 * executor that runs its tasks one at a time in submission order. Both methods are synchronized on
 * the class, so each pool is created only once.
 */
package okhttp3.httpdns.utils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import okhttp3.internal.NamedRunnable;

public class ThreadPoolUtil {

    private static ExecutorService fixedPool;

    private static ExecutorService singlePool;

    /**
     * 固定スレッドプールで処理する
     */
    public synchronized static void executeOnFixedPool(NamedRunnable runnable) {

        if (fixedPool == null) {
            // At most ten tasks run at once; the rest wait in the pool's queue.
            fixedPool = Executors.newFixedThreadPool(10);
        }
        fixedPool.execute(runnable);
    }


    /**
     * 単数スレッドプールで処理する
     */
    public synchronized static void executeOnSinglePool(NamedRunnable runnable) {

        if (singlePool == null) {
            // The one worker thread means tasks sent here never overlap.
            singlePool = Executors.newSingleThreadExecutor();
        }
        singlePool.execute(runnable);
    }
}
