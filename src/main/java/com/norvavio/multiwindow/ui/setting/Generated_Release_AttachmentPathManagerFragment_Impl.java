/*
 * Clears the attachment path fragment's view fields, mPathBinding and mActionBarView, when asked
 * to reset. Each non-null value is first given to the callback, if there is one, and the field is
 * then set to null whatever the callback does. A null fragment is ignored.
 */
package com.norvavio.multiwindow.ui.setting;

import android.util.Log;

import com.velberia.OnReleaseObjCallback;
import com.velberia.Utils.OnReleaseAble;

public final class Generated_Release_AttachmentPathManagerFragment_Impl implements OnReleaseAble<AttachmentPathManagerFragment> {
    @Override
    public final void reset(final AttachmentPathManagerFragment object, final OnReleaseObjCallback callback, final boolean isRelease) {
        if (object != null) {
            if (isRelease) {
                // Logs only when isRelease is true, naming the class and the fields cleared.
                Log.d("ReleaseLog", " start release: " + object.getClass().getSimpleName() + getLog());

            }
            // Release mPathBinding
            if (callback != null) {
                if (object.mPathBinding != null ) {
                    callback.onPreRelease(object.mPathBinding);
                }
            }
            object.mPathBinding = null;
            // Release mActionBarView
            if (callback != null) {
                if (object.mActionBarView != null ) {
                    callback.onPreRelease(object.mActionBarView);
                }
            }
            object.mActionBarView = null;
        }
    }

    /**
     * Lists the cleared fields in the order reset handles them, for the release log line.
     */
    public final String getLog() {
        return "{mPathBinding,mActionBarView}";
    }
}
