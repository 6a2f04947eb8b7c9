/*
 * Releases the action bar view held by a BaseActionBarFragment: it optionally logs, lets the
 * callback see the view through onPreRelease, and then clears mActionBarView. @Keep keeps the
 * class from being removed when code is shrunk.
 */
package com.norvavio.multiwindow.ui;

import android.util.Log;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import com.velberia.OnReleaseObjCallback;
import com.velberia.Utils.OnReleaseAble;

@Keep
public final class Generated_Release_BaseActionBarFragment_Impl implements OnReleaseAble<BaseActionBarFragment> {
    @Override
    public final void reset(BaseActionBarFragment obj, OnReleaseObjCallback callback, boolean debug) {
        // A null obj is a no-op. debug only turns on the debug log.
        if (obj != null) {
            if (debug) {
                Log.d("ReleaseLog", " start release: " 
                + obj.getClass().getSimpleName() + getLog());
            }
            // onPreRelease runs only with both a callback and a view, and the field is cleared
            // afterwards in every case.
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
