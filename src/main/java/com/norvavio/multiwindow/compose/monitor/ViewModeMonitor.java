package com.norvavio.multiwindow.compose.monitor;

import com.norvavio.multiwindow.compose.ComposeBindingHolder;
import com.norvavio.multiwindow.main.ui.list.LifecycleStoreOwner;

/**
 * A part of the compose form that watches the view model once the form's views are bound.
 */
public interface ViewModeMonitor {
    void monitor(LifecycleStoreOwner owner, ComposeBindingHolder holder);
}
