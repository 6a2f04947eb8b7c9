package com.velberia.mail.graph.utils;

import java.util.concurrent.TimeUnit;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Function;

/**
 * The retry of a Graph call (for retryWhen): a failed call is subscribed again up to maxRetryCount times, each
 * after retryDelayMillis; the error after the last retry is handed on.
 */
public class RetryObFunction implements Function<Observable<Throwable>, ObservableSource<?>> {
    private final int maxRetryCount;
    private final long retryDelayMillis;
    private int retryCount;

    public RetryObFunction(int maxRetryCount, long retryDelayMillis) {
        this.maxRetryCount = maxRetryCount;
        this.retryDelayMillis = retryDelayMillis;
    }

    @Override
    public ObservableSource<?> apply(Observable<Throwable> errors) {
        return errors.flatMap(error -> {
            if (++retryCount <= maxRetryCount) {
                Ms365LogUtils.d("retry " + retryCount + " after: " + error);
                return Observable.timer(retryDelayMillis, TimeUnit.MILLISECONDS);
            }
            return Observable.error(error);
        });
    }
}
