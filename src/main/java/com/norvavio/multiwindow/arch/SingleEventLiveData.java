/*
 * MutableLiveData that counts each setValue and wraps each observer passed to observe so it hears
 * only values set after it registered. Each wrapper remembers the count it last saw and skips
 * deliveries whose count is not newer, which also keeps a value from being delivered again when
 * the owner's lifecycle restarts.
 */
package com.norvavio.multiwindow.arch;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import java.util.concurrent.atomic.AtomicLong;

public class SingleEventLiveData<T> extends MutableLiveData<T> {

    private final AtomicLong version = new AtomicLong();

    @Override
    public void observe(LifecycleOwner owner, Observer<? super T> observer) {
        super.observe(owner, new ObserverWrapper<T>(observer, this));
    }

    @Override
    public void setValue(T value) {
        version.incrementAndGet();
        super.setValue(value);
    }

    public long getVersion() {
        return version.get();
    }

    /**
     * Fires an event with no payload; observers are called with null.
     */
    public void call() {
        setValue(null);
    }

    private static class ObserverWrapper<T> implements Observer<T> {

        private volatile long mLastVersion;
        Observer<? super T> originalObserver;
        SingleEventLiveData<T> singleEventLiveData;

        public ObserverWrapper(Observer<? super T> originalObserver, SingleEventLiveData<T> singleEventLiveData) {
            this.originalObserver = originalObserver;
            this.singleEventLiveData = singleEventLiveData;
            // Starting from the current count means a value set before observe is not delivered to
            // this observer.
            this.mLastVersion = singleEventLiveData.getVersion();
        }

        @Override
        public void onChanged(T t) {
            final long version = singleEventLiveData.getVersion();
            if (mLastVersion >= version) {
                return;
            }
            mLastVersion = version;
            originalObserver.onChanged(t);
        }
    }
}
