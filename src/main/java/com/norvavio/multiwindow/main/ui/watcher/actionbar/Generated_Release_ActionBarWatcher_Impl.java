/*
 * Releases an ActionBarWatcher by clearing mActionBar and then mBinding, after an optional debug
 * log naming the class and the cleared fields. Each field goes to the callback's onPreRelease
 * before being nulled, but only when both callback and field are non-null. A null watcher makes
 * reset do nothing.
 */
package com.norvavio.multiwindow.main.ui.watcher.actionbar;

import android.util.Log;

import com.velberia.OnReleaseObjCallback;
import com.velberia.Utils.OnReleaseAble;

public final class Generated_Release_ActionBarWatcher_Impl implements OnReleaseAble<ActionBarWatcher> {

    @Override
    public final void reset(ActionBarWatcher r, OnReleaseObjCallback releaseObjCallback, boolean isLog) {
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
     * Appended to the log line; it names the same fields reset clears.
     */
    public final String getLog() {
        return "{mActionBar,mBinding}";
    }
}
