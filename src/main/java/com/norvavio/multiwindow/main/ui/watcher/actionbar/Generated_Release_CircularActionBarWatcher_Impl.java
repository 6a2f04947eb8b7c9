/*
 * Releases a CircularActionBarWatcher by clearing mActionBar, then mBinding, after an optional
 * debug log of the class name and field list. Before each field is nulled, it is handed to the
 * callback's onPreRelease if both are non-null. Passing a null watcher does nothing.
 */
package com.norvavio.multiwindow.main.ui.watcher.actionbar;

import android.util.Log;

import com.velberia.OnReleaseObjCallback;
import com.velberia.Utils.OnReleaseAble;

public final class Generated_Release_CircularActionBarWatcher_Impl implements OnReleaseAble<CircularActionBarWatcher> {

    @Override
    public final void reset(CircularActionBarWatcher r, OnReleaseObjCallback releaseObjCallback, boolean isLog) {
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
