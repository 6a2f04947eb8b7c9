package observer;

import androidx.lifecycle.Observer;

/**
 * An observer of a page's result live data that hands on each result that is there: a null (no
 * result yet, or a cleared one) is not handed on. Named under its truncated package as its callers
 * import it.
 */
public abstract class ResultObserver implements Observer<Object> {

    @Override
    public void onChanged(Object result) {
        if (result != null) {
            onResult(result);
        }
    }

    protected abstract void onResult(Object result);
}
