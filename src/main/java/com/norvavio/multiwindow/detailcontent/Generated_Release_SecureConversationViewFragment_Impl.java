/*
 * Clears the mActionBarView reference of a SecureConversationViewFragment, first passing it to the
 * release callback when both are non-null. A null fragment is ignored, and debug adds one log
 * line.
 */
package com.norvavio.multiwindow.detailcontent;

import android.util.Log;

import com.velberia.OnReleaseObjCallback;
import com.velberia.Utils.OnReleaseAble;

public final class Generated_Release_SecureConversationViewFragment_Impl implements OnReleaseAble<SecureConversationViewFragment> {
    @Override
    public final void reset(SecureConversationViewFragment secureConversationViewFragment, OnReleaseObjCallback onReleaseObjCallback, boolean debug) {
        if (secureConversationViewFragment != null) {
            if (debug) {
                Log.d("ReleaseLog", " start release: " + secureConversationViewFragment.getClass().getSimpleName() + getLog());
            }
            if (!(onReleaseObjCallback == null || secureConversationViewFragment.mActionBarView == null)) {
                onReleaseObjCallback.onRelease(secureConversationViewFragment.mActionBarView);
            }
            // Cleared unconditionally, so a repeated reset does nothing for this field.
            secureConversationViewFragment.mActionBarView = null;
        }
    }

    public final String getLog() {
        return "{mActionBarView}";
    }
}
