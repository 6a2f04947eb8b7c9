/*
 * Combines the fragment, activity and platform owner contracts, with a lifecycle store owner that
 * is null unless overridden.
 */
package com.norvavio.multiwindow.base;

import com.norvavio.multiwindow.action.platform.PlatformOwner;
import com.norvavio.multiwindow.main.ui.list.LifecycleStoreOwner;

public interface ViewOwner extends FragmentOwner,ActivityOwner,PlatformOwner{

    default LifecycleStoreOwner getLifecycleStoreOwner() {
        return null;
    }
}
