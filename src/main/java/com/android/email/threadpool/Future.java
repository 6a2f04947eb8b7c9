package com.android.email.threadpool;

/**
 * The pending result of a ThreadPool job.
 */
public interface Future<T> {

    void cancel();

    boolean isCancelled();

    boolean isDone();

    /** Waits for the job and returns its result (null when it was cancelled or failed). */
    T get();
}
