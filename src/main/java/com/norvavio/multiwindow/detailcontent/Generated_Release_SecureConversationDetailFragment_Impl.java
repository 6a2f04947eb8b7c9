/*
 * Releases two view references of a SecureConversationDetailFragment in order, mPager then
 * mActionBarView: each non-null field is passed to the release callback, if one is given, and is
 * then set to null. With debug set, one log line lists both fields through getLog.
 */
package com.norvavio.multiwindow.detailcontent;

import android.util.Log;

import com.velberia.OnReleaseObjCallback;
import com.velberia.Utils.OnReleaseAble;

public final class Generated_Release_SecureConversationDetailFragment_Impl implements OnReleaseAble<SecureConversationDetailFragment> {
    @Override
    public final void reset(SecureConversationDetailFragment secureConversationDetailFragment, OnReleaseObjCallback onReleaseObjCallback, boolean debug) {
        if (secureConversationDetailFragment != null) {
            if (debug) {
                Log.d("ReleaseLog", " start release: " + secureConversationDetailFragment.getClass().getSimpleName() + getLog());
            }
            if (!(onReleaseObjCallback == null || secureConversationDetailFragment.mPager == null)) {
                onReleaseObjCallback.onRelease(secureConversationDetailFragment.mPager);
            }
            // Cleared even when no callback is given, so a second reset finds nothing left to
            // release.
            secureConversationDetailFragment.mPager = null;
            if (!(onReleaseObjCallback == null || secureConversationDetailFragment.mActionBarView == null)) {
                onReleaseObjCallback.onRelease(secureConversationDetailFragment.mActionBarView);
            }
            secureConversationDetailFragment.mActionBarView = null;
        }
    }

    public final String getLog() {
        return "{mPager,mActionBarView}";
    }
}
