/*
 * Clears mActionBarView on a BaseWrapperFragment after optionally logging and giving the callback
 * a last look at the view through onPreRelease. @Keep keeps the class from being removed when code
 * is shrunk.
 */
package com.norvavio.multiwindow.ui;

import android.util.Log;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import com.velberia.OnReleaseObjCallback;
import com.velberia.Utils.OnReleaseAble;

@Keep
public final class Generated_Release_BaseWrapperFragment_Impl implements OnReleaseAble<BaseWrapperFragment> {
    @Override
    public final void reset(BaseWrapperFragment obj, OnReleaseObjCallback callback, boolean debug) {
        // A null obj does nothing. debug only enables the debug log line.
        if (obj != null) {
            if (debug) {
                Log.d("ReleaseLog", " start release: " 
                + obj.getClass().getSimpleName() + getLog());
            }
            // Skipped when there is no callback or no view; in either case the field is still set
            // to null below.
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
