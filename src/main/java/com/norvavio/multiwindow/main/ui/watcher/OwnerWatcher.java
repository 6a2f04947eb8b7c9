/*
 * Base for watchers that keep the lifecycle owner they were built with; unwatch passes this
 * watcher and false to ReleaseObjectUtil.onDestroyView.
 */
package com.norvavio.multiwindow.main.ui.watcher;

import com.velberia.ReleaseObjectUtil;
import com.norvavio.multiwindow.main.ui.list.LifecycleStoreOwner;

public abstract class OwnerWatcher<T> implements Watcher<T> {
    protected LifecycleStoreOwner mOwner;

    public OwnerWatcher(LifecycleStoreOwner owner) {
        mOwner = owner;
    }

    public void unwatch() {
        ReleaseObjectUtil.onDestroyView(this, false);
    }
}
