package com.velberia.email.mail.filter;

import android.util.Log;

import com.velberia.OnReleaseObjCallback;
import com.velberia.Utils.OnReleaseAble;

/**
 * Clears the binding and view references held by EmailFilterRuleCreateFragment, offering each one
 * to the callback first.
 */
public final class Generated_Release_EmailFilterRuleCreateFragment_Impl implements OnReleaseAble<EmailFilterRuleCreateFragment> {
  public Generated_Release_EmailFilterRuleCreateFragment_Impl() {
  }

  @Override // com.velberia.Utils.OnReleaseAble
  public final void reset(EmailFilterRuleCreateFragment emailFilterRuleCreateFragment, OnReleaseObjCallback onReleaseObjCallback, boolean showLog) {
    // A null fragment makes reset do nothing. A null callback only skips the onPreRelease calls;
    // the fields are still cleared.
    if (emailFilterRuleCreateFragment != null) {
      if (showLog) {
        Log.d("ReleaseLog", " start release: " + emailFilterRuleCreateFragment.getClass().getSimpleName() + getLog());
      }
      // mBinding is handled first here, while EmailFilterFragment handles it near the end. Each
      // field is passed to onPreRelease only while it is still set, then nulled.
      if (onReleaseObjCallback != null && emailFilterRuleCreateFragment.mBinding != null) {
        onReleaseObjCallback.onPreRelease(emailFilterRuleCreateFragment.mBinding);
      }
      emailFilterRuleCreateFragment.mBinding = null;
      if (onReleaseObjCallback != null && emailFilterRuleCreateFragment.mRecyclerViewAddRule != null) {
        onReleaseObjCallback.onPreRelease(emailFilterRuleCreateFragment.mRecyclerViewAddRule);
      }
      emailFilterRuleCreateFragment.mRecyclerViewAddRule = null;
      if (onReleaseObjCallback != null && emailFilterRuleCreateFragment.mScrollView != null) {
        onReleaseObjCallback.onPreRelease(emailFilterRuleCreateFragment.mScrollView);
      }
      emailFilterRuleCreateFragment.mScrollView = null;
      if (onReleaseObjCallback != null && emailFilterRuleCreateFragment.mActionBarView != null) {
        onReleaseObjCallback.onPreRelease(emailFilterRuleCreateFragment.mActionBarView);
      }
      emailFilterRuleCreateFragment.mActionBarView = null;
    }
  }

  /**
   * Names the cleared fields in the order reset handles them. Keep this in step when a field is
   * added.
   */
  public final String getLog() {
    return "{mBinding,mRecyclerViewAddRule,mScrollView,mActionBarView}";
  }
}
