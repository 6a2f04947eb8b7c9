package androidx.loader.app;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.ViewModelStoreOwner;

/**
 * The WPS build's access to the loader manager of its fragments: the owner's own LoaderManager.
 */
public final class WpsLoaderManager {
    private WpsLoaderManager() {
    }

    public static <T extends LifecycleOwner & ViewModelStoreOwner> LoaderManager getInstance(T owner) {
        return LoaderManager.getInstance(owner);
    }
}
