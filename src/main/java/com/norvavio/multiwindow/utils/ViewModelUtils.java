/*
 * Obtains view models from ViewModelProvider, either with an optional factory or, for a
 * LifecycleStoreOwner, scoped to the owner or its host activity.
 */
package com.norvavio.multiwindow.utils;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStoreOwner;

import com.norvavio.multiwindow.main.ui.list.LifecycleStoreOwner;

public class ViewModelUtils {
    public static <T extends ViewModel> T getViewModel(ViewModelStoreOwner owner, ViewModelProvider.Factory factory, Class<T> cls) {
        // A null factory falls back to the owner's default factory.
        if (factory == null) {
            return new ViewModelProvider(owner).get(cls);
        } else {
            return new ViewModelProvider(owner, factory).get(cls);
        }
    }

    public static <T extends ViewModel> T getViewModel(LifecycleStoreOwner owner, Class<T> cls, boolean shared) {
        // Shared scoping uses the host activity's store, so every owner in that activity asking
        // for cls gets one instance; otherwise each owner keeps its own.
        if (shared) {
            return new ViewModelProvider(owner.requireActivity()).get(cls);
        } else {
            return new ViewModelProvider(owner).get(cls);
        }
    }
}
