/*
 * Generic result pair holding a Throwable, a typed response, or both, set once through the
 * constructor and read through getters.
 */
package com.norvavio.multiwindow.bean;

public class HttpNetResponse<T> {
    Throwable throwable;
    T response;

    public HttpNetResponse(Throwable throwable,T response) {
        this.throwable = throwable;

        this.response = response;
    }

    public T getResponse() {
        return response;
    }

    public Throwable getThrowable() {
        return throwable;
    }
}
