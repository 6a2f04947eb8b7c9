/*
 * Releases four fields of an EmailFilterFragment in a fixed order: ruleList, emptyView, binding,
 * then mActionBarView. Each non-null field is passed to onPreRelease before it is nulled, so the
 * callback sees the value while the fragment still holds it.
 */
package com.velberia.email.mail.filter;

import android.util.Log;

import com.velberia.OnReleaseObjCallback;
import com.velberia.Utils.OnReleaseAble;

public final class Generated_Release_EmailFilterFragment_Impl implements OnReleaseAble<EmailFilterFragment> {
  public Generated_Release_EmailFilterFragment_Impl() {
  }

  @Override // com.velberia.Utils.OnReleaseAble
  public final void reset(EmailFilterFragment emailFilterFragment, OnReleaseObjCallback onReleaseObjCallback, boolean showLog) {
    // A null fragment makes reset a no-op. With a null callback, every field is still set to null.
    if (emailFilterFragment != null) {
      if (showLog) {
        // Because getClass is used, the message names the runtime class. For this exact class it
        // reads " start release: EmailFilterFragment{ruleList,emptyView,binding,mActionBarView}".
        Log.d("ReleaseLog", " start release: " + emailFilterFragment.getClass().getSimpleName() + getLog());
      }
      if (onReleaseObjCallback != null && emailFilterFragment.ruleList != null) {
        onReleaseObjCallback.onPreRelease(emailFilterFragment.ruleList);
      }
      emailFilterFragment.ruleList = null;
      if (onReleaseObjCallback != null && emailFilterFragment.emptyView != null) {
        onReleaseObjCallback.onPreRelease(emailFilterFragment.emptyView);
      }
      emailFilterFragment.emptyView = null;
      if (onReleaseObjCallback != null && emailFilterFragment.binding != null) {
        onReleaseObjCallback.onPreRelease(emailFilterFragment.binding);
      }
      emailFilterFragment.binding = null;
      if (onReleaseObjCallback != null && emailFilterFragment.mActionBarView != null) {
        onReleaseObjCallback.onPreRelease(emailFilterFragment.mActionBarView);
      }
      emailFilterFragment.mActionBarView = null;
    }
  }

  /**
   * Lists the fields in the same order reset clears them, and serves only as log text.
   */
  public final String getLog() {
    return "{ruleList,emptyView,binding,mActionBarView}";
  }
}
