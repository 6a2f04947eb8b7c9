package com.android.email.threadpool;

/**
 * Told, on the job's thread, when a ThreadPool job has finished.
 */
public interface FutureListener<T> {

    void onFutureDone(Future<T> future);
}
