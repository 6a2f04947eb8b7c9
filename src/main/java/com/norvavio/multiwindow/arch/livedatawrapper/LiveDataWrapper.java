/*
 * Wraps a MutableLiveData of Event holders so each value set or posted is handed out once. Every
 * observer is wrapped in ObserverWrapper, which polls the shared event; the first wrapper to
 * receive it clears it, so later observers and redeliveries see null and are skipped, while
 * getValue only peeks and returns null once the event is consumed.
 */
package com.norvavio.multiwindow.arch.livedatawrapper;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

public class LiveDataWrapper<T> {

    final MutableLiveData<Event<T>> original;

    public LiveDataWrapper() {
        this.original = new MutableLiveData<>();
    }

    /**
     * The initial value is wrapped too, so the first observer to attach receives it.
     */
    public LiveDataWrapper(T t) {
        this.original = new MutableLiveData<>(new Event<>(t));
    }

    public void postValue(T t) {
        original.postValue(new Event<>(t));
    }


    public void setValue(T t) {
        original.setValue(new Event<>(t));
    }


    public void observe(LifecycleOwner owner, Observer<? super T> observer) {
        original.observe(owner, new ObserverWrapper<T>(observer));
    }


    public void observeForever(Observer<? super T> observer) {
        original.observeForever(new ObserverWrapper<>(observer));
    }


    public void removeObserver(Observer<? super T> observer) {
        original.removeObserver(new ObserverWrapper<>(observer));
    }


    public void removeObservers(LifecycleOwner owner) {
        original.removeObservers(owner);
    }


    public T getValue() {
        Event<T> event = original.getValue();
        return event == null ? null : event.peek();
    }


    public boolean hasObservers() {
        return original.hasObservers();
    }


    public boolean hasActiveObservers() {
        return original.hasActiveObservers();
    }
}
