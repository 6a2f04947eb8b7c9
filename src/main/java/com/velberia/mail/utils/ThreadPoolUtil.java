/*
 * Holds the app's shared executors as static objects built when the class loads and returns them
 * through static getters. The common, network and cache pools run tasks on core threads first,
 * then queue them, then grow to their maximum thread count. Any task they still refuse goes to one
 * backup pool, which the first such refusal creates and all three then share. The folder-push pool
 * instead logs and drops refused tasks.
 */
package com.velberia.mail.utils;

import com.velberia.log.utils.LogUtils;
import com.norvavio.mail.core.LoggableThreadPool;
import com.velberia.mail.querylib.utils.CustomThreadPoolFactory;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 统一线程池管理类
 */

public class ThreadPoolUtil {
    private static final String TAG = "ThreadPoolUtil";


    private static final int CPU_COUNT = Runtime.getRuntime().availableProcessors();// 系统cpu核数
    /**
     * Core size is one above the CPU count, so a 4-core device keeps up to 5 core threads per
     * pool.
     */
    private static final int POOL_SIZE = CPU_COUNT + 1;
    /**
     * On 4 cores this is 9, so the common pool takes 9 running plus 128 queued tasks, 137 in all,
     * before the next one is rejected.
     */
    private static final int MAX_POOL_SIZE = CPU_COUNT * 2 + 1;
    private static final TimeUnit KEEP_ALIVE_TIME_UNIT = TimeUnit.SECONDS;
    public static final long KEEP_ALIVE_TIME = 5;
    public static final int DEFAULT_THREAD_POOL_SIZE = POOL_SIZE;
    public static final int MAIL_SERVICE_CONNECT_COUNT = 5;
    /**
     * Used only by the cache pool and not scaled by CPU count; with its 256-slot queue it holds 20
     * running plus 256 waiting tasks.
     */
    private static final int MAX_LARGE_POOL_SIZE = 20;

    /**
     * Stays null until one of the three pools using sBackupPolicy first rejects a task.
     */
    private static ThreadPoolExecutor sBackupExecutor;
    private static LinkedBlockingQueue sBackupExecutorQueue;
    // Rejected tasks are handed to a lazily created backup pool with an unbounded queue.
    private static RejectedExecutionHandler sBackupPolicy = new RejectedExecutionHandler() {
        @Override
        public void rejectedExecution(Runnable task, ThreadPoolExecutor executor) {
            // The lock is this handler object, which all three pools share, so simultaneous first
            // rejections build only one backup executor.
            synchronized (this) {
                if (sBackupExecutor == null) {
                    sBackupExecutorQueue = new LinkedBlockingQueue<Runnable>();
                    sBackupExecutor = new ThreadPoolExecutor(POOL_SIZE, MAX_POOL_SIZE,
                            KEEP_ALIVE_TIME, TimeUnit.SECONDS, sBackupExecutorQueue, new CustomThreadPoolFactory("sBackUpThreadPool"));
                    sBackupExecutor.allowCoreThreadTimeOut(true);
                }
            }

            // Runs outside the lock; the field is assigned inside the block above before any
            // thread leaves it, so it is non-null here.
            sBackupExecutor.execute(task);
        }
    };

    /**
     * Only logs the refused task and its pool at debug level, so the task is never run.
     */
    private static RejectedExecutionHandler sDiscardPolicy = new RejectedExecutionHandler() {
        @Override
        public void rejectedExecution(Runnable task, ThreadPoolExecutor executor) {
            LogUtils.d(TAG, "Task:" + task.toString() + " rejected from " + executor.toString());
        }
    };


    private static final ThreadPoolExecutor sCommonThreadPool = new LoggableThreadPool(
            DEFAULT_THREAD_POOL_SIZE,
            MAX_POOL_SIZE,
            KEEP_ALIVE_TIME, KEEP_ALIVE_TIME_UNIT,
            new LinkedBlockingQueue<Runnable>(128),
            new CustomThreadPoolFactory("CommonThreadPool"),
            sBackupPolicy);

    private static final ThreadPoolExecutor sNetWorkThreadPool = new LoggableThreadPool(
            DEFAULT_THREAD_POOL_SIZE,
            MAX_POOL_SIZE,
            KEEP_ALIVE_TIME, KEEP_ALIVE_TIME_UNIT,
            new LinkedBlockingQueue<Runnable>(128),
            new CustomThreadPoolFactory("NetWorkThreadPool"),
            sBackupPolicy);

    private static final ThreadPoolExecutor sCacheWorkThreadPool = new LoggableThreadPool(
            DEFAULT_THREAD_POOL_SIZE,
            MAX_LARGE_POOL_SIZE,
            KEEP_ALIVE_TIME, KEEP_ALIVE_TIME_UNIT,
            new LinkedBlockingQueue<Runnable>(256),
            new CustomThreadPoolFactory("CacheWorkThreadPool"),
            sBackupPolicy);
    private static final ExecutorService sSingleThreadPool = Executors.newSingleThreadExecutor(new CustomThreadPoolFactory("SingleThreadPool"));

    /**
     * Five core and five maximum threads, so it never grows; once 5 tasks run and 128 wait, more
     * go to sDiscardPolicy.
     */
    private static final ThreadPoolExecutor sFolderPushThreadPool = new ThreadPoolExecutor(5, 5, KEEP_ALIVE_TIME,
            KEEP_ALIVE_TIME_UNIT, new LinkedBlockingDeque<Runnable>(128), new CustomThreadPoolFactory("FolderPushThreadPool"),
            sDiscardPolicy);

    static {
        // Idle core threads also exit after KEEP_ALIVE_TIME seconds, so these four pools can
        // shrink to zero threads.
        sCommonThreadPool.allowCoreThreadTimeOut(true);
        sNetWorkThreadPool.allowCoreThreadTimeOut(true);
        sCacheWorkThreadPool.allowCoreThreadTimeOut(true);
        sFolderPushThreadPool.allowCoreThreadTimeOut(true);
    }

    public static ThreadPoolExecutor getCommonThreadPool() {

        return sCommonThreadPool;
    }

    public static ThreadPoolExecutor getNetWorkThreadPool() {

        return sNetWorkThreadPool;
    }

    public static ThreadPoolExecutor getCacheWorkThreadPool() {
        return sCacheWorkThreadPool;
    }
    public static ExecutorService getSingleThreadPool() {
        return sSingleThreadPool;
    }

    public static ThreadPoolExecutor getsFolderPushThreadPool() {
        return sFolderPushThreadPool;
    }
}
