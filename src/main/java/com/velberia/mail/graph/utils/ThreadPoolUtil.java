/*
 * Builds one shared ThreadPoolExecutor in a static initializer, sized from the processor count.
 * With 4 processors the core size is 5 and the maximum is 9. Under ThreadPoolExecutor rules,
 * threads beyond the core start only after the 128-slot queue fills. Once the queue is full and
 * all maximum threads are busy, the default policy rejects new tasks with
 * RejectedExecutionException. Callers share the executor through getCommonThreadPool.
 */
package com.velberia.mail.graph.utils;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

public class ThreadPoolUtil {
    private static final int CPU_COUNT = Runtime.getRuntime().availableProcessors();
    private static final int POOL_SIZE = CPU_COUNT + 1;
    private static final int MAX_POOL_SIZE = CPU_COUNT * 2 + 1;
    public static final long KEEP_ALIVE_TIME = 5L;
    private static final TimeUnit KEEP_ALIVE_TIME_UNIT = TimeUnit.SECONDS;

    public static final int DEFAULT_THREAD_POOL_SIZE = POOL_SIZE;

    private static final ThreadPoolExecutor sCommonThreadPool;

    private static final int MAX_LARGE_POOL_SIZE = 20;

    static {
        final BlockingQueue<Runnable> sweetPoolWorkQueue = new LinkedBlockingQueue<>(128);
        ThreadFactory threadFactory = new CustomThreadPoolFactory("CommonThreadPool");
        sCommonThreadPool = new ThreadPoolExecutor(DEFAULT_THREAD_POOL_SIZE,
                MAX_POOL_SIZE,
                KEEP_ALIVE_TIME,
                KEEP_ALIVE_TIME_UNIT,
                sweetPoolWorkQueue,
                threadFactory);
        // Core threads also stop after 5 idle seconds, so an unused pool shrinks to no threads.
        sCommonThreadPool.allowCoreThreadTimeOut(true);
    }

    public static ThreadPoolExecutor getCommonThreadPool() {
        return sCommonThreadPool;
    }

    public static class CustomThreadPoolFactory implements ThreadFactory {
        private final AtomicInteger threadNumber = new AtomicInteger(1);

        private final String namePrefix;

        public CustomThreadPoolFactory(final String namePrefix) {
            this.namePrefix = namePrefix;
        }

        @SuppressWarnings("NullableProblems")
        @Override
        public Thread newThread(final Runnable r) {
            // Threads are numbered per factory instance: "CommonThreadPool #1", "#2", and so on.
            return new Thread(r, namePrefix + " #" + threadNumber.getAndIncrement());
        }
    }
}
