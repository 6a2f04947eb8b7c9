/*
 * When the image pool and its queue are full and the pool is still running, evicts one queued task
 * and resubmits the new one, logging both; after shutdown, rejected tasks are ignored.
 */
package cn.norvavio.base.utils.thread;

import cn.norvavio.base.utils.KSLog;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadPoolExecutor;

public class KImageLoaderRejectedHandler implements RejectedExecutionHandler {
    private final static String TAG = "KImageLoaderRejectedHandler";

    @Override
    public void rejectedExecution(Runnable r, ThreadPoolExecutor executor) {
        if (!executor.isShutdown()) {
            BlockingQueue<Runnable> queue = executor.getQueue();
            // With either image queue type, this removes the oldest waiting task.
            Runnable removedTask = queue.remove();
            executor.execute(r);
            KSLog.e(TAG, "rejectedExecution: addTask = " + r
                    + " , removedTask = " + removedTask);
        }
    }

}
