/*
 * Releases the action bar view of a BaseSettingWrapperFragment in three steps: an optional debug
 * log, onPreRelease on the callback when the view exists, and then clearing the field. @Keep keeps
 * the class from being removed when code is shrunk.
 */
package com.norvavio.multiwindow.ui;

import android.util.Log;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;

import com.velberia.OnReleaseObjCallback;
import com.velberia.Utils.OnReleaseAble;

@Keep
public final class Generated_Release_BaseSettingWrapperFragment_Impl implements OnReleaseAble<BaseSettingWrapperFragment> {
    @Override
    public final void reset(BaseSettingWrapperFragment obj, OnReleaseObjCallback callback,
                            boolean debug) {
        // A null obj is a no-op. debug only switches on the debug log entry.
        if (obj != null) {
            if (debug) {
                Log.d("ReleaseLog", " start release: " 
                + obj.getClass().getSimpleName() + getLog());
            }
            if (callback != null && obj.mActionBarView != null) {
                callback.onPreRelease(obj.mActionBarView);
            }
            // The field is nulled even when no callback was given, so a second reset finds nothing
            // to pass on.
            obj.mActionBarView = null;
        }
    }

    @NonNull
    public final java.lang.String getLog() {
        return "{mActionBarView}";
    }
}
