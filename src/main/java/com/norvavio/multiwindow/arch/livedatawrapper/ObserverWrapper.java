/*
 * Adapts an Observer of plain values to LiveData that holds Event objects: each change polls the
 * event and forwards the value only when it is non-null, so an event already polled by another
 * wrapper, or one created with null, is not passed on.
 */
package com.norvavio.multiwindow.arch.livedatawrapper;

import androidx.lifecycle.Observer;

import java.util.Objects;

public class ObserverWrapper<T> implements Observer<Event<T>> {


    Observer<? super T> observer;

    public ObserverWrapper(Observer<? super T> observer) {
        this.observer = observer;
    }

    @Override
    public void onChanged(Event<T> t) {
        T t1 = t.poll();
        if (t1 != null) {
            observer.onChanged(t1);
        }
    }

    // Wrappers of the same observer are equal so that removeObserver finds the registered one
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof ObserverWrapper)) {
            return false;
        }
        return Objects.equals(observer, ((ObserverWrapper<?>) o).observer);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(observer);
    }

}
