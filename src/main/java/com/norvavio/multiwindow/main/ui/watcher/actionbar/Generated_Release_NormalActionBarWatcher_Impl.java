/*
 * Releases a NormalActionBarWatcher by clearing three fields in order: mFilterBinding, mActionBar,
 * then mBinding. An optional debug log names the class and the fields first. Each field is offered
 * to the callback's onPreRelease only when both the callback and that field are non-null, and it
 * is set to null either way. A null watcher makes reset do nothing.
 */
package com.norvavio.multiwindow.main.ui.watcher.actionbar;

import android.util.Log;

import com.velberia.OnReleaseObjCallback;
import com.velberia.Utils.OnReleaseAble;

public final class Generated_Release_NormalActionBarWatcher_Impl implements OnReleaseAble<NormalActionBarWatcher> {

    @Override
    public final void reset(NormalActionBarWatcher r, OnReleaseObjCallback releaseObjCallback, boolean isLog) {
        if (r != null) {
            if(isLog){
                Log.d("ReleaseLog",  " start release: " + r.getClass().getSimpleName() + getLog());
            }
            if (releaseObjCallback != null && r.mFilterBinding != null) {
                releaseObjCallback.onPreRelease(r.mFilterBinding);
            }
            r.mFilterBinding = null;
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
     * Log suffix listing the three fields, in the same order reset clears them.
     */
    public final String getLog() {
        return "{mFilterBinding,mActionBar,mBinding}";
    }
}
