/*
 * Drops the action bar view held by a BaseFragment: an optional log line, then onPreRelease on the
 * callback when a view exists, then the field is set to null. @Keep keeps the class from being
 * stripped when code is shrunk.
 */
package com.norvavio.multiwindow.ui;

import android.util.Log;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import com.velberia.OnReleaseObjCallback;
import com.velberia.Utils.OnReleaseAble;

@Keep
public final class Generated_Release_BaseFragment_Impl implements OnReleaseAble<BaseFragment> {
    @Override
    public final void reset(BaseFragment obj, OnReleaseObjCallback callback, boolean debug) {
        // A null obj is ignored. debug just enables the debug log.
        if (obj != null) {
            if (debug) {
                Log.d("ReleaseLog", " start release: " 
                + obj.getClass().getSimpleName() + getLog());
            }
            // The callback sees the view before it is released, but only when both the callback
            // and the view are non-null.
            if (callback != null && obj.mActionBarView != null) {
                callback.onPreRelease(obj.mActionBarView);
            }
            obj.mActionBarView = null;
        }
    }

    @NonNull
    public final java.lang.String getLog() {
        return "{mActionBarView}";
    }
}
