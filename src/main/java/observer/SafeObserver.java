package observer;

import androidx.lifecycle.Observer;

/**
 * An observer that hands on each value that is there: a null (none yet, or a cleared event) is not
 * handed on. Named under its truncated package as its callers import it.
 */
public abstract class SafeObserver<T> implements Observer<T> {

    @Override
    public void onChanged(T value) {
        if (value != null) {
            onValueChanged(value);
        }
    }

    protected abstract void onValueChanged(T value);
}
