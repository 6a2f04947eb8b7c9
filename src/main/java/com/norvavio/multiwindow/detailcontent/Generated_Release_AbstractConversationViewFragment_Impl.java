/*
 * Releases the view reference held by an AbstractConversationViewFragment: reset passes its
 * mActionBarView to the release callback when both exist, then sets the field to null either way.
 * getLog names the released field for the debug log line.
 */
package com.norvavio.multiwindow.detailcontent;

import android.util.Log;

import com.velberia.OnReleaseObjCallback;
import com.velberia.Utils.OnReleaseAble;

public final class Generated_Release_AbstractConversationViewFragment_Impl implements OnReleaseAble<AbstractConversationViewFragment> {
    @Override
    public final void reset(AbstractConversationViewFragment abstractConversationViewFragment, OnReleaseObjCallback onReleaseObjCallback, boolean debug) {
        if (abstractConversationViewFragment != null) {
            // Logging happens only when debug is true.
            if (debug) {
                Log.d("ReleaseLog", " start release: " + abstractConversationViewFragment.getClass().getSimpleName() + getLog());
            }
            // A null callback skips the hand-off, but the field is still cleared.
            if (!(onReleaseObjCallback == null || abstractConversationViewFragment.mActionBarView == null)) {
                onReleaseObjCallback.onRelease(abstractConversationViewFragment.mActionBarView);
            }
            abstractConversationViewFragment.mActionBarView = null;
        }
    }

    public final String getLog() {
        return "{mActionBarView}";
    }
}
