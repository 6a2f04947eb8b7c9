package com.norvavio.mail.core;

import com.velberia.log.utils.LogUtils;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * The thread pool under ThreadPoolUtil's common, network and cache pools: a ThreadPoolExecutor
 * that logs each task that fails, whether it threw from execute() or ended a submit()'s Future
 * with an exception, so that no failure in these pools goes unseen.
 */
public class LoggableThreadPool extends ThreadPoolExecutor {
    private static final String TAG = "LoggableThreadPool";

    public LoggableThreadPool(int corePoolSize, int maximumPoolSize, long keepAliveTime,
            TimeUnit unit, BlockingQueue<Runnable> workQueue, ThreadFactory threadFactory,
            RejectedExecutionHandler handler) {
        super(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue, threadFactory,
                handler);
    }

    @Override
    protected void afterExecute(Runnable task, Throwable thrown) {
        super.afterExecute(task, thrown);
        if (thrown == null && task instanceof Future<?> && ((Future<?>) task).isDone()) {
            try {
                ((Future<?>) task).get();
            } catch (CancellationException e) {
                // A cancelled task did not fail.
            } catch (ExecutionException e) {
                thrown = e.getCause();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        if (thrown != null) {
            LogUtils.e(TAG, thrown, "Task " + task + " failed in " + Thread.currentThread().getName());
        }
    }
}
