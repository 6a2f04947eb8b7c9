/*
 * Releases an AdActionBarWatcher by setting mActionBar and then mBinding to null, after an
 * optional debug log naming the class and fields. A field is passed to onPreRelease first only
 * when both the callback and that field are non-null. A null watcher is ignored.
 */
package com.norvavio.multiwindow.main.ui.watcher.actionbar;

import android.util.Log;

import com.velberia.OnReleaseObjCallback;
import com.velberia.Utils.OnReleaseAble;

public final class Generated_Release_AdActionBarWatcher_Impl implements OnReleaseAble<AdActionBarWatcher> {

    @Override
    public final void reset(AdActionBarWatcher r, OnReleaseObjCallback releaseObjCallback, boolean isLog) {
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
     * Log suffix listing the fields reset clears.
     */
    public final String getLog() {
        return "{mActionBar,mBinding}";
    }
}
