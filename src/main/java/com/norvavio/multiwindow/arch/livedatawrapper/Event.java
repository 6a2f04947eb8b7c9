/*
 * Holds one value; peek reads it, poll returns it and clears it.
 */
package com.norvavio.multiwindow.arch.livedatawrapper;

public class Event<T> {
    T t;

    public Event(T t) {
        this.t = t;
    }

    public T peek() {
        return t;
    }

    public T poll() {
        T r = t;
        this.t = null;
        return r;
    }
}
