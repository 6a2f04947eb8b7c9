/*
 * Action bar variant with a back description on the navigation icon and the ad mailbox name as its
 * simple-style title, which is what shows outside select mode.
 */
package com.norvavio.multiwindow.main.ui.watcher.actionbar;

import com.android.email.R;
import com.norvavio.multiwindow.main.ui.list.LifecycleStoreOwner;

public class AdActionBarWatcher extends ActionBarWatcher {

    public AdActionBarWatcher(LifecycleStoreOwner owner) {
        super(owner);
    }

    @Override
    public String getNavIconContentDesc() {
        return getContext().getResources().getString(R.string.back);
    }

    @Override
    protected int getSimpleStyleTitle(){
        return R.string.mailbox_name_display_ad;
    }
}
