/*
 * Releases a PlaceholderFragment's binding and mActionBarView references, and lets a callback see
 * each non-null one first.
 */
package com.norvavio.multiwindow.main.ui.placeholder;

import android.util.Log;

import com.velberia.OnReleaseObjCallback;
import com.velberia.Utils.OnReleaseAble;

public final class Generated_Release_PlaceholderFragment_Impl implements OnReleaseAble<PlaceholderFragment> {
    @Override
    public final void reset(PlaceholderFragment owner, OnReleaseObjCallback callback, boolean split) {
        if (owner != null) {
            if (split) {
                Log.d("ReleaseLog", " start release: " + owner.getClass().getSimpleName() + this.getLog());
            }
            // Each field is handed to onPreRelease before it is cleared, then set to null whether
            // or not a callback was given. A null owner makes the call do nothing.
            if (callback != null && owner.binding != null) {
                callback.onPreRelease(owner.binding);
            }

            owner.binding = null;
            if (callback != null && owner.mActionBarView != null) {
                callback.onPreRelease(owner.mActionBarView);
            }

            owner.mActionBarView = null;
        }
    }

    public final String getLog() {
        return "{binding,mActionBarView}";
    }
}
