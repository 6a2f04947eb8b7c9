/*
 * Exposes a query result as LiveData that recomputes on a background executor whenever it becomes
 * active or the watched content changes. The compute callable returns both a Cursor and the value;
 * the cursor only picks the notification Uri for a ContentObserver, registered at most once after
 * the first compute when isNeedRegiste is set, and the value is posted to observers. Change
 * notifications arrive on the main looper, mark the data invalid and schedule a compute only while
 * observers are active. When the view model is a BaseViewModel, its callback runs onDestory, which
 * unregisters the observer and drops the resolver.
 */
package com.velberia.mail.querylib;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Pair;

import androidx.annotation.WorkerThread;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

import com.velberia.mail.querylib.utils.ThreadPoolUtil;
import com.velberia.mail.querylib.viewmodel.BaseViewModel;

import java.util.concurrent.Callable;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicBoolean;

public class WpsQueryLiveData<T> extends MutableLiveData<T> {

    public static final String TAG = "WpsQuery";
    final Callable<Pair<Cursor, T>> mComputeFunction;
    /**
     * Starts true, so a change notification before the first compute finds the flag already set
     * and schedules nothing extra.
     */
    final AtomicBoolean mInvalid = new AtomicBoolean(true);
    final AtomicBoolean mComputing = new AtomicBoolean(false);
    /**
     * Flipped on the first registration attempt, so registration is tried once per instance even
     * if it fails or finds no resolver.
     */
    final AtomicBoolean mRegisteredObserver = new AtomicBoolean(false);
    private ContentResolver contentResolver;
    private ContentObserver observer;
    private boolean isNeedRegiste = false;
    private final Uri contentUri;
    /**
     * Starts as contentUri and is replaced by the first cursor's notification Uri when the cursor
     * has one.
     */
    private Uri registerUri;
    /**
     * Only one thread computes at a time. mInvalid is cleared before computing, so an invalidation
     * during compute sets it again and the loop runs once more. If the compute throws, the lock is
     * still released and mInvalid stays cleared.
     */
    final Runnable mRefreshRunnable = new Runnable() {
        @WorkerThread
        @Override
        public void run() {
            boolean computed;
            do {
                computed = false;
                // compute can happen only in 1 thread but no reason to lock others.
                if (mComputing.compareAndSet(false, true)) {
                    // as long as it is invalid, keep computing.
                    try {
                        Pair<Cursor, T> value = null;
                        try {
                            mInvalid.set(false);
                            value = mComputeFunction.call();
                        } catch (Exception e) {
                            throw new RuntimeException("Exception while computing database"
                                    + " live data.", e);
                        }
                        // Registration follows the first completed compute because the cursor it
                        // inspects exists only then.
                        registerUriObserver(value == null ? null : value.first);
                        log("postValue for contentUri:" + contentUri);
                        postValue(value == null ? null : value.second);
                        computed = true;
                    } finally {
                        // release compute lock
                        mComputing.set(false);
                    }
                }
            } while (computed && mInvalid.get());

        }
    };
    /**
     * Only the change from valid to invalid schedules a refresh, so a burst of notifications
     * before the refresh clears the flag costs one compute; without active observers the flag
     * stays set and the next onActive recomputes.
     */
    final Runnable mInvalidationRunnable = () -> {
        boolean isActive = hasActiveObservers();
        if (mInvalid.compareAndSet(false, true)) {
            if (isActive) {
                getQueryExecutor().execute(mRefreshRunnable);
            }
        }
    };


    public WpsQueryLiveData(ContentResolver contentResolver, Uri contentUri, ViewModel viewModel, boolean isNeedRegiste , Callable<Pair<Cursor, T>> computeFunction) {
        mComputeFunction = computeFunction;
        this.contentResolver = contentResolver;
        this.contentUri = contentUri;
        this.isNeedRegiste = isNeedRegiste;
        this.registerUri = contentUri;
        // Without a view model no ContentObserver exists, so the data refreshes only when the
        // LiveData becomes active.
        if(viewModel != null){
            this.observer = new ContentObserver(new Handler(Looper.getMainLooper())) {
                @Override
                public void onChange(boolean selfChange, Uri uri) {
                    super.onChange(selfChange, uri);
                    log("ContentObserver is onChanged for contentUri:"+contentUri);
                    mInvalidationRunnable.run();
                }
            };
            if(viewModel instanceof BaseViewModel){
                ((BaseViewModel) viewModel).addViewModelObserver((p) -> onDestory());
            }else {
                log("Warning!the model is not instanceof BaseViewModel:"+viewModel.getClass().getName());
            }
        }else {
            log("Warning!the model is null!uri:"+contentUri);
        }

    }

    private void registerUriObserver(Cursor cursor){
        if(isNeedRegiste && mRegisteredObserver.compareAndSet(false,true) && this.observer != null){
            if(cursor != null && cursor.getNotificationUri() != null){
                Uri cursorUri = cursor.getNotificationUri();
                log("ths cursor's notificationUri is:"+cursorUri+" and the contentUri is:"+contentUri);
                registerUri = cursorUri;
            }
            if(contentResolver != null && registerUri != null){
                try {
                    // Passing false limits notifications to this exact Uri, not its descendants; a
                    // SecurityException is only logged and, with the flag already set, never
                    // retried.
                    contentResolver.registerContentObserver(registerUri, false, this.observer);
                } catch (SecurityException e) {
                    log("registerUriObserver:"+e);
                }
            }
        }
    }
    /**
     * Clearing the resolver also stops any later registration from this instance.
     */
    private void onDestory(){
        if(contentResolver != null && this.observer != null && isNeedRegiste){
            contentResolver.unregisterContentObserver(this.observer);
        }
        this.contentResolver = null;
    }

    @SuppressLint("RestrictedApi")
    @Override
    protected void onActive() {
        super.onActive();
        // Each activation recomputes, even if nothing changed while inactive.
        getQueryExecutor().execute(mRefreshRunnable);
    }

    @SuppressLint("RestrictedApi")
    @Override
    protected void onInactive() {
        super.onInactive();
    }

    /**
     * @return The executor on which the compute function is run.
     */
    @SuppressWarnings("WeakerAccess")
    @SuppressLint("RestrictedApi")
    Executor getQueryExecutor() {
        return ThreadPoolUtil.getIoExecutor();
    }

    /**
     * Discards its message, so the log calls leave no output.
     */
    public static void log(String msg) {
    }
}
