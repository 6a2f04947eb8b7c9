/*
 * Extends ThreadPoolExecutor so that every task runs at Android background priority and, when
 * Config.PERF_DEBUG is set, is timed and logged. beforeExecute stores a start time in a per-worker
 * ThreadLocal. afterExecute adds the elapsed time to shared atomic totals, and terminated logs the
 * average once the pool has stopped. execute catches rejection, rethrowing it only in debug builds
 * and otherwise logging it.
 */
package cn.norvavio.base.utils.thread;

import cn.norvavio.base.Config;
import cn.norvavio.base.utils.KSLog;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.RejectedExecutionHandler;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

public class KThreadPoolExecutor extends ThreadPoolExecutor {
    private static final String TAG = "KThreadPoolExecutor";
    private static final boolean PERF_DEBUG = Config.PERF_DEBUG;
    /** 开始执行的时间，供统计平均task的runtime使用 **/
    private final ThreadLocal<Long> mStartTime = new ThreadLocal<Long>();
    /** 所有task运行的总时长 **/
    private final AtomicLong mTotalTime = new AtomicLong(0);
    /** task运行的总任务数 **/
    private final AtomicLong mNumTask = new AtomicLong(0);

    public KThreadPoolExecutor(int corePoolSize, int maximumPoolSize,
            long keepAliveTime, TimeUnit unit,
            BlockingQueue<Runnable> workQueue, ThreadFactory threadFactory) {
        super(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue,
                threadFactory);
    }

    public KThreadPoolExecutor(int corePoolSize, int maximumPoolSize,
            long keepAliveTime, TimeUnit unit,
            BlockingQueue<Runnable> workQueue,
            RejectedExecutionHandler handler) {
        super(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue,
                handler);
    }

    public KThreadPoolExecutor(int corePoolSize, int maximumPoolSize,
            long keepAliveTime, TimeUnit unit,
            BlockingQueue<Runnable> workQueue) {
        super(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue);
    }

    public KThreadPoolExecutor(int corePoolSize, int maximumPoolSize,
            long keepAliveTime, TimeUnit unit,
            BlockingQueue<Runnable> workQueue, ThreadFactory threadFactory,
            RejectedExecutionHandler handler) {
        super(corePoolSize, maximumPoolSize, keepAliveTime, unit, workQueue,
                threadFactory, handler);

    }

    /**
     * Runs on the worker thread just before each task, so the one-argument setThreadPriority
     * lowers that worker, replacing the normal priority set by the thread factory.
     */
    @Override
    protected void beforeExecute(Thread t, Runnable task) {
        // 设置该线程的优先级为后台，
        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
        if (PERF_DEBUG) {
            mStartTime.set(System.currentTimeMillis());
            KSLog.d(TAG, "[perf] beforeExecute task = " + task);
        }
    }

    @Override
    protected void afterExecute(Runnable task, Throwable ex) {
        if (PERF_DEBUG) {
            long currentTime = System.currentTimeMillis();
            // The start time comes from this worker's ThreadLocal, set in beforeExecute under the
            // same constant flag.
            long taskTime = currentTime - mStartTime.get();
            mTotalTime.getAndAdd(taskTime);
            mNumTask.incrementAndGet();
            KSLog.d(TAG, "[perf] afterExecute task = " + task
                    + " , taskTime = " + taskTime);
        }
    }

    @Override
    protected void terminated() {
        if (PERF_DEBUG) {
            // Guards the division below, since with no tasks counted the average would divide by
            // zero; for example, 3 tasks totalling 90 ms log an average of 30.
            if (mNumTask.get() < 1) {
                KSLog.d(TAG, "terminated , execute 0 task ");
            } else {
                KSLog.d(TAG, "[perf] terminated , mTotalTime = " + mTotalTime
                        + " , mNumTask = " + mNumTask + " , avg time = "
                        + mTotalTime.get() / mNumTask.get());
            }
        }
    }

    @Override
    public void execute(Runnable command) {
        // AbstractExecutorService.submit also calls execute, so this catch covers submitted tasks
        // as well. A rejection is rethrown under Config.DEBUG; otherwise it is logged with the
        // factory's name, such as KSThreadFactory#IOPool, and the task is dropped.
        try {
            super.execute(command);
            if (PERF_DEBUG) {
                dumpInfo();
            }
        } catch (RejectedExecutionException exception) {
            // 条件编译只会接受task不合法的异常，开发时在debug版本抛出异常以便发现问题；
            // 在全局控制抛出的异常，确保release版本不会崩溃;
            if (Config.DEBUG) {
                throw exception;
            }
            KSLog.e(
                    TAG,
                    "execute: error in "
                            + this.getThreadFactory().toString(), exception);
        }
    }

    /**
     * 打印信息
     */
    private void dumpInfo() {
        // These values are read one after another without a lock, so the logged snapshot may mix
        // states from concurrent updates.
        int taskSizeWaitInQueue = getQueue().size();
        long completeTaskCount = getCompletedTaskCount();
        long taskTotalCount = getTaskCount();
        int threadCountInPool = getPoolSize();
        int activeThreadCount = getActiveCount();
        String info = "[perf] dumpInfo : "
                + "taskSizeWaitInQueue = "
                + taskSizeWaitInQueue
                + " , completeTaskCount = "
                + completeTaskCount
                + " , taskTotalCount = "
                + taskTotalCount
                + " , threadCountInPool = "
                + threadCountInPool
                + " , activeThreadCount = "
                + activeThreadCount
                + " , factory = "
                + (this.getThreadFactory().toString());
        KSLog.d(TAG, info);
    }
}
