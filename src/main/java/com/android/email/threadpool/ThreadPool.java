package com.android.email.threadpool;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;

/**
 * Runs the program's background jobs: on a pool, or, for jobs submitted as single, one after
 * another on one thread. Each job can ask its JobContext whether it was cancelled.
 */
public final class ThreadPool {

    /** A piece of background work. */
    public interface Job<T> {
        T run(JobContext jc);
    }

    /** What a running job can ask. */
    public interface JobContext {
        boolean isCancelled();
    }

    private static final ThreadPool INSTANCE = new ThreadPool();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    private final ExecutorService pool = Executors.newCachedThreadPool();
    private final ExecutorService single = Executors.newSingleThreadExecutor();

    private ThreadPool() {
    }

    public static ThreadPool getInstance() {
        return INSTANCE;
    }

    public <T> Future<T> submit(Job<T> job, String name, boolean isSingle) {
        return submit(job, null, name, isSingle);
    }

    public <T> Future<T> submit(Job<T> job, FutureListener<T> listener, String name,
            boolean isSingle) {
        JobContext[] context = new JobContext[1];
        Worker<T> worker = new Worker<>(() -> job.run(context[0]), listener);
        context[0] = worker;
        (isSingle ? single : pool).execute(worker);
        return worker;
    }

    public static void runOnUiThread(Runnable runnable) {
        MAIN.post(runnable);
    }

    public static void runOnMainThread(Runnable runnable) {
        MAIN.post(runnable);
    }

    public static void post(Runnable runnable) {
        MAIN.post(runnable);
    }

    public static void runInBackground(Runnable runnable) {
        INSTANCE.pool.execute(runnable);
    }

    private static final class Worker<T> extends FutureTask<T> implements Future<T>, JobContext {
        private final FutureListener<T> listener;

        Worker(Callable<T> callable, FutureListener<T> listener) {
            super(callable);
            this.listener = listener;
        }

        @Override
        public void cancel() {
            cancel(true);
        }

        @Override
        public T get() {
            try {
                return super.get();
            } catch (InterruptedException | ExecutionException | CancellationException e) {
                return null;
            }
        }

        @Override
        protected void done() {
            if (listener != null) {
                listener.onFutureDone(this);
            }
        }
    }
}
