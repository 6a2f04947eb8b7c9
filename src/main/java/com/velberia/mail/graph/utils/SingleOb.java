/*
 * Base Rx observer that turns each onNext into onSuccess and sends any exception thrown by
 * onSuccess to onError. By default onError only logs; subscription and completion are ignored.
 */
package com.velberia.mail.graph.utils;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

public abstract class SingleOb<T> implements Observer<T> {

    @Override
    public void onSubscribe(Disposable d) {

    }

    @Override
    public void onNext(T s) {
        // Catching here routes handler failures into onError, so the subclass error hooks also see
        // them.
        try {
            onSuccess(s);
        } catch (Throwable e) {
            onError(e);
        }
    }

    protected abstract void onSuccess(T s);

    @Override
    public void onError(Throwable e) {
        Ms365LogUtils.e("SingleOb error:", e);
    }

    @Override
    public void onComplete() {

    }
}
