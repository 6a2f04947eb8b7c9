/*
 * Clears the binding, recyclerView, scrollView and mActionBarView fields of an
 * EmailFilterRuleCreateFragment. Each field that is still set is handed to the callback's
 * onPreRelease just before it is nulled. When showLog is true, one debug line tagged ReleaseLog is
 * written first.
 */
package com.velberia.email.mail.filter;

import android.util.Log;

import com.velberia.OnReleaseObjCallback;
import com.velberia.Utils.OnReleaseAble;

/**
 * Implements OnReleaseAble for EmailFilterRuleCreateFragment and has no fields, so one instance
 * can serve any number of fragments.
 */
public final class Generated_Release_EmailFilterRuleCreateFragment_Impl implements OnReleaseAble<EmailFilterRuleCreateFragment> {
  public Generated_Release_EmailFilterRuleCreateFragment_Impl() {
  }

  @Override // com.velberia.Utils.OnReleaseAble
  public final void reset(EmailFilterRuleCreateFragment emailFilterRuleCreateFragment, OnReleaseObjCallback onReleaseObjCallback, boolean showLog) {
    // For a null fragment nothing happens, not even the log line. For a null callback the fields
    // are still cleared but none are reported.
    if (emailFilterRuleCreateFragment != null) {
      if (showLog) {
        Log.d("ReleaseLog", " start release: " + emailFilterRuleCreateFragment.getClass().getSimpleName() + getLog());
      }
      // binding is handled first here, while EmailFilterFragment handles it near the end. Each
      // field is passed to onPreRelease only while it is still set, then nulled.
      if (onReleaseObjCallback != null && emailFilterRuleCreateFragment.binding != null) {
        onReleaseObjCallback.onPreRelease(emailFilterRuleCreateFragment.binding);
      }
      emailFilterRuleCreateFragment.binding = null;
      if (onReleaseObjCallback != null && emailFilterRuleCreateFragment.recyclerView != null) {
        onReleaseObjCallback.onPreRelease(emailFilterRuleCreateFragment.recyclerView);
      }
      emailFilterRuleCreateFragment.recyclerView = null;
      if (onReleaseObjCallback != null && emailFilterRuleCreateFragment.scrollView != null) {
        onReleaseObjCallback.onPreRelease(emailFilterRuleCreateFragment.scrollView);
      }
      emailFilterRuleCreateFragment.scrollView = null;
      // mActionBarView comes last here, as it does in the other two release classes of this
      // package.
      if (onReleaseObjCallback != null && emailFilterRuleCreateFragment.mActionBarView != null) {
        onReleaseObjCallback.onPreRelease(emailFilterRuleCreateFragment.mActionBarView);
      }
      emailFilterRuleCreateFragment.mActionBarView = null;
    }
  }

  /**
   * Names the fields in the order reset uses, from binding first to mActionBarView last.
   */
  public final String getLog() {
    return "{binding,recyclerView,scrollView,mActionBarView}";
  }
}
