/*
 * Action bar variant with a back description on the navigation icon and the circular mailbox name
 * as its simple-style title, shown whenever select mode is off.
 */
package com.norvavio.multiwindow.main.ui.watcher.actionbar;

import com.android.email.R;
import com.norvavio.multiwindow.main.ui.list.LifecycleStoreOwner;

public class CircularActionBarWatcher extends ActionBarWatcher {

    public CircularActionBarWatcher(LifecycleStoreOwner owner) {
        super(owner);
    }

    @Override
    public String getNavIconContentDesc() {
        return getContext().getResources().getString(R.string.back);
    }

    @Override
    protected int getSimpleStyleTitle(){
        return R.string.mailbox_name_display_circular;
    }
}
