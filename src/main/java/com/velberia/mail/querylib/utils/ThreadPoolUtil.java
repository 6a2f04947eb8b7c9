/*
 * Holds one shared IO executor, sized from the processor count, and sends any task it rejects to a
 * backup executor that is built on the first rejection. poolSize turns a blocking ratio into a
 * thread count.
 */
package com.velberia.mail.querylib.utils;

import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Shared IO thread pool; tasks rejected by it run on a lazily created backup pool.
 */
public class ThreadPoolUtil {

    private static final int CPU_COUNT = Runtime.getRuntime().availableProcessors();
    private static final int POOL_SIZE = CPU_COUNT + 1;
    private static final int MAX_POOL_SIZE = CPU_COUNT * 2 + 1;

    public static final long KEEP_ALIVE_TIME = 5;
    private static final TimeUnit KEEP_ALIVE_TIME_UNIT = TimeUnit.SECONDS;
    private static ThreadPoolExecutor sBackupExecutor;
    private static LinkedBlockingQueue sBackupExecutorQueue;
    private static RejectedExecutionHandler sBackupPolicy = new RejectedExecutionHandler() {
        @Override public void rejectedExecution(Runnable r, ThreadPoolExecutor executor) {
            // Locking the handler lets only one caller create the backup pool when several
            // rejections arrive together.
            synchronized (this) {
                if (sBackupExecutor == null) {
                    sBackupExecutorQueue = new LinkedBlockingQueue();
                    // Its queue is unbounded, so tasks wait there instead of being refused;
                    // threads above POOL_SIZE start only when a queue is full.
                    sBackupExecutor = new ThreadPoolExecutor(POOL_SIZE, MAX_POOL_SIZE, KEEP_ALIVE_TIME, TimeUnit.SECONDS, sBackupExecutorQueue, new CustomThreadPoolFactory("sBackUpThreadPool"));
                    sBackupExecutor.allowCoreThreadTimeOut(true);
                }
            }
            sBackupExecutor.execute(r);
        }
    };

    private ThreadPoolUtil() {
    }

    public static Executor getIoExecutor() {
        return commonIOThreadPool;
    }


    public static int ioIntesivePoolSize() {
        return poolSize(0.9);
    }

    public static int poolSize(double d) {
        // d is the share of time a thread waits and must stay below 1: with 8 processors and d =
        // 0.9, 8 / 0.1 gives 80.
        return (int) (Runtime.getRuntime().availableProcessors() / (1.0d - d));
    }

    static ThreadPoolExecutor commonIOThreadPool;

    static {
        // Up to 128 tasks wait once the core threads are busy, and only then do extra threads
        // start. With 4 CPUs that is 5 core threads and 9 at most, so the 138th concurrent task (9
        // running, 128 queued) goes to sBackupPolicy.
        LinkedBlockingQueue queue = new LinkedBlockingQueue(128);
        CustomThreadPoolFactory threadFactory = new CustomThreadPoolFactory("CommonThreadPool");
        commonIOThreadPool = new ThreadPoolExecutor(POOL_SIZE, MAX_POOL_SIZE, KEEP_ALIVE_TIME, KEEP_ALIVE_TIME_UNIT, queue, threadFactory, sBackupPolicy);
    }

}
