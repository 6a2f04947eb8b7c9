/*
 * Adapts a pair of lambdas into a Subscriber: values go to nextHandler and errors to the optional
 * errorHandler. After either call, the stored disposable, if any, is disposed.
 */
package com.oplus.nearx.cloudconfig.observable

/**
 * Observable Subscriber Observer
 */
internal class RealSubscriber<T> : Subscriber<T> {

    private var nextHandler: (T) -> Unit

    private var errorHandler: ((Throwable) -> Unit)? = null

    private var disposable: Disposable? = null

    constructor(nextHandler: (T) -> Unit, errorHandler: ((Throwable) -> Unit)?) {
        this.nextHandler = nextHandler
        this.errorHandler = errorHandler
    }

    override fun invoke(data: T) {
        nextHandler.invoke(data)
        disposable?.dispose()
    }

    override fun onError(e: Throwable) {
        errorHandler?.invoke(e)
        disposable?.dispose()
    }
}
