/*
 * Bridges an Rx observer to a ResultFuture: each outcome is wrapped in an AsyncResult and set on
 * the future, so a waiting caller gets either the value or the throwable.
 */
package com.velberia.mail.graph.utils;

import com.microsoft.identity.common.internal.result.ResultFuture;

public class GraphAsyncObserver<T> extends SingleOb<T> {

    ResultFuture<AsyncResult<T>> future = null;

    public GraphAsyncObserver(ResultFuture<AsyncResult<T>> future) {
        this.future = future;
    }

    @Override
    protected void onSuccess(T result) {
        AsyncResult<T> asyncResult = new AsyncResult<>(result, null);
        future.setResult(asyncResult);
    }

    @Override
    public void onError(Throwable e) {
        super.onError(e);
        // The value stays null, so the caller's AsyncResult reports getSuccess false and carries
        // the throwable.
        future.setResult(new AsyncResult<>(null, e));
    }
}
