/*
 * Clears mActionBarView on a BaseFragmentWithBundle, first passing the view to the callback's
 * onPreRelease when both are present and optionally logging the class and released field. @Keep
 * keeps the class through code shrinking.
 */
package com.norvavio.multiwindow.ui;

import android.util.Log;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import com.velberia.OnReleaseObjCallback;
import com.velberia.Utils.OnReleaseAble;

@Keep
public final class Generated_Release_BaseFragmentWithBundle_Impl implements OnReleaseAble<BaseFragmentWithBundle> {
    @Override
    public final void reset(BaseFragmentWithBundle obj, OnReleaseObjCallback callback, boolean debug) {
        // A null obj does nothing. debug only enables the debug log line.
        if (obj != null) {
            if (debug) {
                Log.d("ReleaseLog", " start release: " 
                + obj.getClass().getSimpleName() + getLog());
            }
            if (callback != null && obj.mActionBarView != null) {
                callback.onPreRelease(obj.mActionBarView);
            }
            // Cleared whether or not the callback ran, so later releases see null and skip
            // onPreRelease.
            obj.mActionBarView = null;
        }
    }

    @NonNull
    public final java.lang.String getLog() {
        return "{mActionBarView}";
    }
}
