package com.norvavio.multiwindow.search;

import android.util.Log;

import com.velberia.OnReleaseObjCallback;
import com.velberia.Utils.OnReleaseAble;

/**
 * Drops MailSearchFragment's view references so the views can be collected after release.
 */
public final class Generated_Release_MailSearchFragment_Impl implements OnReleaseAble<MailSearchFragment> {

  @Override
  public final void reset(final MailSearchFragment target,
                          final OnReleaseObjCallback onReleaseObjCallback,
                          final boolean isLog) {
    // A null target does nothing. A null callback still clears every field, just without the
    // pre-release notice.
    if (target != null) {
      if (isLog) {
        Log.d("ReleaseLog", " start release: " + target.getClass().getSimpleName() + getLog());
      }
      // Each non-null view reaches the callback before its field is nulled. Reversing the order
      // would hand the callback null.
      if (onReleaseObjCallback != null && target.mSearchEditText != null) {
        onReleaseObjCallback.onPreRelease(target.mSearchEditText);
      }
      target.mSearchEditText = null;
      if (onReleaseObjCallback != null && target.mListView != null) {
        onReleaseObjCallback.onPreRelease(target.mListView);
      }
      target.mListView = null;
      if (onReleaseObjCallback != null && target.mResultView != null) {
        onReleaseObjCallback.onPreRelease(target.mResultView);
      }
      target.mResultView = null;
      if (onReleaseObjCallback != null && target.mMailSearchTab != null) {
        onReleaseObjCallback.onPreRelease(target.mMailSearchTab);
      }
      target.mMailSearchTab = null;
      if (onReleaseObjCallback != null && target.mDeleteButton != null) {
        onReleaseObjCallback.onPreRelease(target.mDeleteButton);
      }
      target.mDeleteButton = null;
      if (onReleaseObjCallback != null && target.mTvCancel != null) {
        onReleaseObjCallback.onPreRelease(target.mTvCancel);
      }
      target.mTvCancel = null;
      if (onReleaseObjCallback != null && target.mNoMailView != null) {
        onReleaseObjCallback.onPreRelease(target.mNoMailView);
      }
      target.mNoMailView = null;
      if (onReleaseObjCallback != null && target.mActionBarView != null) {
        onReleaseObjCallback.onPreRelease(target.mActionBarView);
      }
      target.mActionBarView = null;
    }
  }

  /**
   * Lists the fields in the same order reset clears them; update both together.
   */
  public final String getLog() {
    StringBuilder stringBuilder = new StringBuilder();
    stringBuilder.append("{");
    stringBuilder.append("mSearchEditText,");
    stringBuilder.append("mListView,");
    stringBuilder.append("mResultView,");
    stringBuilder.append("mMailSearchTab,");
    stringBuilder.append("mDeleteButton,");
    stringBuilder.append("mTvCancel,");
    stringBuilder.append("mNoMailView,");
    stringBuilder.append("mActionBarView");
    stringBuilder.append("}");
    return stringBuilder.toString();
  }
}
