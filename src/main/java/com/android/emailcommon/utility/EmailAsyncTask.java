package com.android.emailcommon.utility;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * A background task: doInBackground runs on a pool thread (parallel) or one shared thread (serial),
 * then onSuccess, or onCancelled when it was cancelled, runs on the main thread. A Tracker, when
 * given, holds its tasks so that they can all be cancelled at once.
 */
public abstract class EmailAsyncTask<Params, Progress, Result> {

    private static final ExecutorService PARALLEL = Executors.newCachedThreadPool();
    private static final ExecutorService SERIAL = Executors.newSingleThreadExecutor();
    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    /** The tasks of one owner (such as a screen), for cancelling together. */
    public static class Tracker {
        private final List<EmailAsyncTask<?, ?, ?>> tasks = new ArrayList<>();

        synchronized void add(EmailAsyncTask<?, ?, ?> task) {
            tasks.add(task);
        }

        synchronized void remove(EmailAsyncTask<?, ?, ?> task) {
            tasks.remove(task);
        }

        /** Cancels every task, interrupting those that run. */
        public synchronized void cancellAllInterrupt() {
            for (EmailAsyncTask<?, ?, ?> task : new ArrayList<>(tasks)) {
                task.cancel(true);
            }
            tasks.clear();
        }

        public synchronized int getTaskCountForTest() {
            return tasks.size();
        }

        /** Cancels the other tasks of the task's class (an earlier load that a newer one replaces). */
        synchronized void cancelOthersOfClass(EmailAsyncTask<?, ?, ?> task) {
            for (EmailAsyncTask<?, ?, ?> other : new ArrayList<>(tasks)) {
                if (other != task && other.getClass() == task.getClass()) {
                    other.cancel(true);
                }
            }
        }
    }

    private final Tracker tracker;
    private volatile boolean cancelled;
    private Future<Result> future;

    public EmailAsyncTask(Tracker tracker) {
        this.tracker = tracker;
        if (tracker != null) {
            tracker.add(this);
        }
    }

    /** With cancelPrevious, the cancelPreviousAndExecute forms cancel the tracker's earlier tasks of this class. */
    private boolean cancelPrevious;

    public EmailAsyncTask(Tracker tracker, boolean cancelPrevious) {
        this(tracker);
        this.cancelPrevious = cancelPrevious;
    }

    @SafeVarargs
    public final EmailAsyncTask<Params, Progress, Result> cancelPreviousAndExecuteParallel(Params... params) {
        if (cancelPrevious && tracker != null) {
            tracker.cancelOthersOfClass(this);
        }
        return executeParallel(params);
    }

    @SafeVarargs
    public final EmailAsyncTask<Params, Progress, Result> cancelPreviousAndExecuteSerial(Params... params) {
        if (cancelPrevious && tracker != null) {
            tracker.cancelOthersOfClass(this);
        }
        return executeSerial(params);
    }

    @SuppressWarnings("unchecked")
    protected abstract Result doInBackground(Params... params);

    protected void onSuccess(Result result) {
    }

    protected void onCancelled(Result result) {
    }

    /** Runs on the caller's thread before doInBackground is queued (a task's progress shown at its start). */
    protected void onPreExcute() {
    }

    @SafeVarargs
    public final EmailAsyncTask<Params, Progress, Result> executeParallel(Params... params) {
        return executeOn(PARALLEL, params);
    }

    @SafeVarargs
    public final EmailAsyncTask<Params, Progress, Result> executeSerial(Params... params) {
        return executeOn(SERIAL, params);
    }

    private EmailAsyncTask<Params, Progress, Result> executeOn(ExecutorService executor,
            Params[] params) {
        onPreExcute();
        future = executor.submit(() -> {
            final Result result;
            try {
                result = doInBackground(params);
            } catch (RuntimeException e) {
                MAIN.post(() -> {
                    if (tracker != null) {
                        tracker.remove(this);
                    }
                    if (cancelled) {
                        onCancelled(null);
                    } else {
                        throw e;
                    }
                });
                throw e;
            }
            MAIN.post(() -> {
                if (tracker != null) {
                    tracker.remove(this);
                }
                if (cancelled) {
                    onCancelled(result);
                } else {
                    onSuccess(result);
                }
            });
            return result;
        });
        return this;
    }

    public final void cancel(boolean mayInterruptIfRunning) {
        cancelled = true;
        if (future != null) {
            future.cancel(mayInterruptIfRunning);
        }
        if (tracker != null) {
            tracker.remove(this);
        }
    }

    public final boolean isCancelled() {
        return cancelled;
    }

    /** Waits for the result. */
    public final Result get() throws InterruptedException, ExecutionException {
        return future.get();
    }

    /** Runs the runnable on the pool. */
    public static EmailAsyncTask<Void, Void, Void> runAsyncParallel(Runnable runnable) {
        return runOn(PARALLEL, runnable);
    }

    public static EmailAsyncTask<Void, Void, Void> runAsync(Runnable runnable) {
        return runOn(PARALLEL, runnable);
    }

    /** Runs the runnable on the one serial thread, after those queued before it. */
    public static EmailAsyncTask<Void, Void, Void> runAsyncSerial(Runnable runnable) {
        return runOn(SERIAL, runnable);
    }

    private static EmailAsyncTask<Void, Void, Void> runOn(ExecutorService executor,
            Runnable runnable) {
        EmailAsyncTask<Void, Void, Void> task = new EmailAsyncTask<Void, Void, Void>(null) {
            @Override
            protected Void doInBackground(Void... params) {
                runnable.run();
                return null;
            }
        };
        return task.executeOn(executor, null);
    }

    /** PENDING until it is executed, RUNNING while its work runs, FINISHED once that is done. */
    public final android.os.AsyncTask.Status getStatus() {
        if (future == null) {
            return android.os.AsyncTask.Status.PENDING;
        }
        return future.isDone() ? android.os.AsyncTask.Status.FINISHED
                : android.os.AsyncTask.Status.RUNNING;
    }
}
