package com.velberia.mail.graph.utils;

/**
 * Wrapper around the result of an async method call.
 *
 * @param <T> the result type
 */
public class AsyncResult<T> {

    private T mResult;
    private boolean mSuccess = false;
    private Throwable throwable = null;

    public AsyncResult(final T result, Throwable ex) {
        mResult = result;
        throwable = ex;
        // Success depends only on a non-null result. A null result is a failure even without an
        // exception, and a non-null result is a success even with one.
        if (mResult != null) {
            mSuccess = true;
        }
    }

    /**
     * Returns the result of the async call.
     *
     * @return the async result.
     */
    public T getResult() {
        return mResult;
    }

    public Throwable getException() {
        return throwable;
    }

    /**
     * Returns whether or not the async call succeeded or not.
     *
     * @return true if the call succeeded.
     */
    public boolean getSuccess() {
        return mSuccess;
    }

}
