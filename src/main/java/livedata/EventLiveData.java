package livedata;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

/**
 * A live value that stands for an event: observed like any live data, and cleared once handled so
 * that a new observer (after a recreation) does not handle it again. Named under its truncated
 * package as its callers import it.
 */
public class EventLiveData<T> extends MutableLiveData<T> {

    public void observeEvent(LifecycleOwner owner, Observer<? super T> observer) {
        observe(owner, observer);
    }

    /** The event is handled: no value from now on. */
    public void clearValue() {
        setValue(null);
    }
}
