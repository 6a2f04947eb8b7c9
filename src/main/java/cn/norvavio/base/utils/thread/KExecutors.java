/*
 * Provides three shared thread pools, for IO, computation and image loading, each built by a
 * factory method from sizes derived from the CPU count. The IO and computation pools are created
 * lazily on first use, through double-checked locking on volatile fields under the class lock. The
 * static execute and submit methods route work to those pools. Every pool is a KThreadPoolExecutor
 * whose threads come from KSThreadFactory, and dispose shuts down whichever pools exist.
 */
package cn.norvavio.base.utils.thread;

import java.util.concurrent.BlockingDeque;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 1、构建多线程基础设施作用：(1)提升性能(2) 线程隔离，更好管理线程 (3) 便于线程自动管理<br>
 * 通过调用管理接口<br>
 * <p/>
 * 2、环境（三类线程池）：<BR>
 * (1)加载线程池（用于加载网络或磁盘上的数据，包括modules，images等） <BR>
 * (2)计算线程池(用于计算) <BR>
 * (3)IO线程才处理IO
 * 
 */

public class KExecutors {
    // 能够拿到手机CPU核数
    private static final int CPU_COUNT = Runtime.getRuntime()
            .availableProcessors();
    private static final String THREAD_POOL_NAME_PREFIX_IO = "IOPool";
    private static final String THREAD_POOL_NAME_PREFIX_COMPUTATION = "ComputePool";
    private static final String THREAD_POOL_NAME_PREFIX_IMAGE_LAODER = "ImagePool";

    /**
     * Clamped to the range 2..4: with 8 CPUs, min(7, 4) gives 4; with 2 CPUs, min(1, 4) gives 1,
     * which max raises to 2.
     */
    private static final int CORE_POOL_SIZE = Math.max(2,
            Math.min(CPU_COUNT - 1, 4));
    // Io
    private static final int IO_CORE_SIZE = CPU_COUNT + 1;
    /**
     * Equal to IO_CORE_SIZE, so the IO pool never grows past its core threads; once its 2048-slot
     * queue is full, further tasks are rejected.
     */
    private static final int IO_MAX_SIZE = CPU_COUNT + 1;
    private static final long IO_KEEP_ALIVE = 60L;
    private static final int IO_CAPACITY = 2048;
    // computation
    private static final int COMPUTATION_CORE_SIZE = CPU_COUNT;
    private static final int COMPUTATION_MAX_SIZE = COMPUTATION_CORE_SIZE;
    private static final long COMPUTATION_KEEP_ALIVE = 60L;
    private static final int COMPUTATION_CAPACITY = 128;

    // ImageLoader
    private static final int IMAGELOADER_CORE_SIZE = CORE_POOL_SIZE;
    /**
     * The image pool may add up to two threads beyond its core, but ThreadPoolExecutor only
     * creates them once the 32-slot queue is full; with 8 CPUs that gives 4 core and 6 maximum.
     */
    private static final int IMAGELOADER_MAX_SIZE = IMAGELOADER_CORE_SIZE + 2;
    private static final long IMAGELOADER_KEEP_ALIVE = 60L;
    public static final int IMAGELOADER_CAPACITY = 32;

    /**
     * Each call creates a new factory, so thread numbering starts at 1 for every pool built.
     */
    private static ThreadFactory defaultThreadFactory(String threadName) {
        return new KSThreadFactory(threadName);
    }

    /**
     * 构造 IO线程池
     */
    public static ThreadPoolExecutor newIOThreadPool() {
        final LinkedBlockingQueue<Runnable> blockQueue = new LinkedBlockingQueue<Runnable>(
                IO_CAPACITY);
        ThreadPoolExecutor threadPool = new KThreadPoolExecutor(IO_CORE_SIZE,
                IO_MAX_SIZE, IO_KEEP_ALIVE, TimeUnit.MILLISECONDS, blockQueue,
                defaultThreadFactory(THREAD_POOL_NAME_PREFIX_IO));
        // Lets idle core threads exit after the keep-alive as well, so an unused pool drops to
        // zero threads; the keep-alive of 60 is given in milliseconds here.
        threadPool.allowCoreThreadTimeOut(true);
        return threadPool;
    }

    /**
     * 创建一个计算的LoaderThreadPool
     */
    public static ThreadPoolExecutor newComputeThreadPool() {
        final LinkedBlockingQueue<Runnable> blockQueue = new LinkedBlockingQueue<Runnable>(
                COMPUTATION_CAPACITY);
        ThreadPoolExecutor threadPool = new KThreadPoolExecutor(
                COMPUTATION_CORE_SIZE, COMPUTATION_MAX_SIZE,
                COMPUTATION_KEEP_ALIVE, TimeUnit.MILLISECONDS, blockQueue,
                defaultThreadFactory(THREAD_POOL_NAME_PREFIX_COMPUTATION));
        threadPool.allowCoreThreadTimeOut(true);
        return threadPool;
    }

    public static ThreadPoolExecutor newImageLoaderThreadPool() {
        return newImageLoaderThreadPool(true);
    }

    /**
     * 创建图片加载线程池
     */
    public static ThreadPoolExecutor newImageLoaderThreadPool(boolean isFIFO) {
        // With isFIFO true, the plain deque hands out queued tasks oldest first; otherwise
        // LIFOLinkedBlockingDeque hands out the newest first. The no-argument overload passes
        // true.
        BlockingDeque<Runnable> runnableQueue = null;
        if (isFIFO) {
            runnableQueue = new LinkedBlockingDeque<Runnable>(
                    IMAGELOADER_CAPACITY);
        } else {
            runnableQueue = new LIFOLinkedBlockingDeque<Runnable>(
                    IMAGELOADER_CAPACITY);
        }
        // Unlike the other two pools, core threads here do not time out, and a full pool falls to
        // KImageLoaderRejectedHandler, which evicts a queued task to make room.
        ThreadPoolExecutor threadPool = new KThreadPoolExecutor(
                IMAGELOADER_CORE_SIZE, IMAGELOADER_MAX_SIZE,
                IMAGELOADER_KEEP_ALIVE, TimeUnit.MILLISECONDS, runnableQueue,
                defaultThreadFactory(THREAD_POOL_NAME_PREFIX_IMAGE_LAODER),
                new KImageLoaderRejectedHandler());
        return threadPool;
    }

    private static final class KSThreadFactory implements ThreadFactory {
        private final AtomicInteger threadNumber = new AtomicInteger(1);
        private final ThreadGroup group;
        private final String namePrefix;

        /**
         * New threads join the security manager's thread group when one is installed, else the
         * group of the thread that built the factory.
         */
        KSThreadFactory(String prefix) {
            SecurityManager s = System.getSecurityManager();
            group = (s != null) ? s.getThreadGroup() : Thread.currentThread()
                    .getThreadGroup();
            namePrefix = prefix;
        }

        public Thread newThread(Runnable r) {
            // Names run IOPool-thread-1, IOPool-thread-2 and so on; a stack size of 0 leaves the
            // choice to the VM.
            Thread t = new Thread(group, r, namePrefix + "-thread-"
                    + threadNumber.getAndIncrement(), 0L);
            // A new thread inherits daemon status and priority from its creator, so both are reset
            // to keep pool threads non-daemon at normal priority.
            if (t.isDaemon())
                t.setDaemon(false);
            if (t.getPriority() != Thread.NORM_PRIORITY)
                t.setPriority(Thread.NORM_PRIORITY);
            return t;
        }

        public String toString() {
            return "KSThreadFactory#" + namePrefix;
        }
    }

    /** IO线程池 */
    private static volatile ThreadPoolExecutor mIOThreadPool = null;
    /** 计算线程池 */
    private static volatile ThreadPoolExecutor mComputationThreadPool = null;
    /** ImageLoader线程池 */
    private static volatile ThreadPoolExecutor mImageLoaderThreadPool = null;

    /**
     * 获取IO单例线程池
     */
    private static ExecutorService getIOThreadPool() {
        // The volatile read skips the lock once the pool exists, and the second check inside the
        // lock stops two racing callers from building two pools.
        if (null == mIOThreadPool) {
            synchronized (KExecutors.class) {
                if (null == mIOThreadPool) {
                    mIOThreadPool = newIOThreadPool();
                }
            }
        }
        return mIOThreadPool;
    }

    /**
     * 获取计算单例线程
     */
    private static ExecutorService getComputeThreadPool() {
        if (null == mComputationThreadPool) {
            synchronized (KExecutors.class) {
                if (null == mComputationThreadPool) {
                    mComputationThreadPool = newComputeThreadPool();
                }
            }
        }
        return mComputationThreadPool;
    }

    /**
     * 获取ImageLoader单例线程池
     */
    private static ExecutorService getImageLoaderThreadPool() {
        if (null == mImageLoaderThreadPool) {
            synchronized (KExecutors.class) {
                if (null == mImageLoaderThreadPool) {
                    mImageLoaderThreadPool = newImageLoaderThreadPool();
                }
            }
        }
        return mImageLoaderThreadPool;
    }

    public static void executeOnIOThread(final Runnable r) {
        getIOThreadPool().execute(r);
    }

    /**
     * submit wraps the task in a Future and passes through the overridden execute, so the
     * rejection handling there applies here too.
     */
    public static Future submitOnIOThread(final Runnable r) {
        return getIOThreadPool().submit(r);
    }

    public static Future submitOnIOThread(final Callable callable) {
        return getIOThreadPool().submit(callable);
    }

    public static void executeOnComputationThread(final Runnable r) {
        getComputeThreadPool().execute(r);
    }

    public static Future submitOnComputationThread(final Runnable r) {
        return getComputeThreadPool().submit(r);
    }

    public static Future submitOnComputationThread(final Callable callable) {
        return getComputeThreadPool().submit(callable);
    }

    /**
     * shutdownNow interrupts running tasks and drains the queues; the fields are not cleared, so
     * later calls reach the shut-down pools rather than new ones.
     */
    public static void dispose() {
        if (null != mIOThreadPool && !mIOThreadPool.isShutdown()) {
            mIOThreadPool.shutdownNow();
        }

        if (null != mComputationThreadPool
                && !mComputationThreadPool.isShutdown()) {
            mComputationThreadPool.shutdownNow();
        }
        
        if (null != mImageLoaderThreadPool
                && !mImageLoaderThreadPool.isShutdown()) {
            mImageLoaderThreadPool.shutdownNow();
        }
    }

}
