/*
 * Releases a ContactActionBarWatcher by nulling mActionBar and then mBinding, optionally logging
 * the class name and field list first. Each non-null field goes to onPreRelease before being
 * cleared, provided a callback was given. A null watcher leaves reset with nothing to do.
 */
package com.norvavio.multiwindow.main.ui.watcher.actionbar;

import android.util.Log;

import com.velberia.OnReleaseObjCallback;
import com.velberia.Utils.OnReleaseAble;

public final class Generated_Release_ContactActionBarWatcher_Impl implements OnReleaseAble<ContactActionBarWatcher> {

    @Override
    public final void reset(ContactActionBarWatcher r, OnReleaseObjCallback releaseObjCallback, boolean isLog) {
        if (r != null) {
            if(isLog){
                Log.d("ReleaseLog",  " start release: " + r.getClass().getSimpleName() + getLog());
            }
            if (releaseObjCallback != null && r.mActionBar != null) {
                releaseObjCallback.onPreRelease(r.mActionBar);
            }
            r.mActionBar = null;
            if (releaseObjCallback != null && r.mBinding != null) {
                releaseObjCallback.onPreRelease(r.mBinding);
            }
            r.mBinding = null;
        }
    }

    /**
     * Log suffix naming the fields reset clears.
     */
    public final String getLog() {
        return "{mActionBar,mBinding}";
    }
}
