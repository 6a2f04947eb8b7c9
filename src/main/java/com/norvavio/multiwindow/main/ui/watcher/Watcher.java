package com.norvavio.multiwindow.main.ui.watcher;

/**
 * Declares no members; the type parameter T is not used by the interface itself.
 */
public interface Watcher<T> {
    /** Starts watching the target (a bar, a list, a binding) for the owner. */
    void watch(T target);
}
