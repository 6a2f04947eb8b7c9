/*
 * Clears the view references held by a ConversationListFragment so the views can be released,
 * first offering each non-null view to an optional callback and then nulling the field. reset
 * walks a fixed sequence of fields. getLog returns the same field names as a string, which is
 * appended to the debug log line.
 */
package com.velberia.mail.ui;

import android.util.Log;

import com.velberia.OnReleaseObjCallback;
import com.velberia.Utils.OnReleaseAble;

public final class Generated_Release_ConversationListFragment_Impl implements OnReleaseAble<ConversationListFragment> {

    @Override
    public final void reset(final ConversationListFragment instance, OnReleaseObjCallback onReleaseObjCallback, boolean isPrintLog) {
        // A null instance makes reset do nothing, including the log line.
        if (instance != null) {
            if (isPrintLog) {
                Log.d("ReleaseLog", " start release: " + instance.getClass().getSimpleName() + getLog());
            }
            // Every field follows this pattern: onPreRelease sees the view only when both the
            // callback and the view are non-null, and the field is set to null either way, so a
            // null callback still clears every reference.
            if (onReleaseObjCallback != null) {
                if (instance.mActionBarView != null) {
                    onReleaseObjCallback.onPreRelease(instance.mActionBarView);
                }
            }
            instance.mActionBarView = null;
            if (onReleaseObjCallback != null) {
                if (instance.mRootView != null) {
                    onReleaseObjCallback.onPreRelease(instance.mRootView);
                }
            }
            instance.mRootView = null;
            if (onReleaseObjCallback != null) {
                if (instance.mSyncImg != null) {
                    onReleaseObjCallback.onPreRelease(instance.mSyncImg);
                }
            }
            instance.mSyncImg = null;
            if (onReleaseObjCallback != null) {
                if (instance.mEnterCompose != null) {
                    onReleaseObjCallback.onPreRelease(instance.mEnterCompose);
                }
            }
            instance.mEnterCompose = null;
            if (onReleaseObjCallback != null) {
                if (instance.mListView != null) {
                    onReleaseObjCallback.onPreRelease(instance.mListView);
                }
            }
            instance.mListView = null;
            if (onReleaseObjCallback != null) {
                if (instance.mEmptyView != null) {
                    onReleaseObjCallback.onPreRelease(instance.mEmptyView);
                }
            }
            instance.mEmptyView = null;
            if (onReleaseObjCallback != null) {
                if (instance.mSearchView != null) {
                    onReleaseObjCallback.onPreRelease(instance.mSearchView);
                }
            }
            instance.mSearchView = null;
            if (onReleaseObjCallback != null) {
                if (instance.mToastBarView != null) {
                    onReleaseObjCallback.onPreRelease(instance.mToastBarView);
                }
            }
            instance.mToastBarView = null;
            if (onReleaseObjCallback != null) {
                if (instance.mHeadLayout != null) {
                    onReleaseObjCallback.onPreRelease(instance.mHeadLayout);
                }
            }
            instance.mHeadLayout = null;
            // mActionBarView was already nulled in the first step, so onPreRelease cannot fire for
            // it a second time here; this step only sets the field to null again.
            if (onReleaseObjCallback != null) {
                if (instance.mActionBarView != null) {
                    onReleaseObjCallback.onPreRelease(instance.mActionBarView);
                }
            }
            instance.mActionBarView = null;
        }
    }

    /**
     * Names the cleared fields in the order reset visits them, with mActionBarView listed twice;
     * it is used only in the log line written when isPrintLog is true.
     */
    public final String getLog() {
        return "{mActionBarView,mRootView,mSyncImg,mEnterCompose,mListView,mEmptyView,mSearchView,mToastBarView,mHeadLayout,mActionBarView}";
    }
}
