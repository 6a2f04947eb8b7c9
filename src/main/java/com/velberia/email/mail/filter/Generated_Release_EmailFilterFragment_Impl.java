package com.velberia.email.mail.filter;

import android.util.Log;

import com.velberia.OnReleaseObjCallback;
import com.velberia.Utils.OnReleaseAble;

/**
 * Clears the eight view and binding references held by EmailFilterFragment, offering each one to
 * the callback first.
 */
public final class Generated_Release_EmailFilterFragment_Impl implements OnReleaseAble<EmailFilterFragment> {
  public Generated_Release_EmailFilterFragment_Impl() {
  }

  @Override // com.velberia.Utils.OnReleaseAble
  public final void reset(EmailFilterFragment emailFilterFragment, OnReleaseObjCallback onReleaseObjCallback, boolean showLog) {
    // A null fragment makes reset do nothing. A null callback only skips the onPreRelease calls;
    // every field is still cleared.
    if (emailFilterFragment != null) {
      if (showLog) {
        Log.d("ReleaseLog", " start release: " + emailFilterFragment.getClass().getSimpleName() + getLog());
      }
      // Each field follows the same two steps: pass it to onPreRelease when both the callback and
      // the field are non-null, then set it to null regardless. A field that is already null is
      // never passed to the callback.
      if (onReleaseObjCallback != null && emailFilterFragment.mTopTitle != null) {
        onReleaseObjCallback.onPreRelease(emailFilterFragment.mTopTitle);
      }
      emailFilterFragment.mTopTitle = null;
      if (onReleaseObjCallback != null && emailFilterFragment.mBackBtn != null) {
        onReleaseObjCallback.onPreRelease(emailFilterFragment.mBackBtn);
      }
      emailFilterFragment.mBackBtn = null;
      if (onReleaseObjCallback != null && emailFilterFragment.mAddFilterRuleBtn != null) {
        onReleaseObjCallback.onPreRelease(emailFilterFragment.mAddFilterRuleBtn);
      }
      emailFilterFragment.mAddFilterRuleBtn = null;
      if (onReleaseObjCallback != null && emailFilterFragment.mBottomLayout != null) {
        onReleaseObjCallback.onPreRelease(emailFilterFragment.mBottomLayout);
      }
      emailFilterFragment.mBottomLayout = null;
      if (onReleaseObjCallback != null && emailFilterFragment.mRecyclerView != null) {
        onReleaseObjCallback.onPreRelease(emailFilterFragment.mRecyclerView);
      }
      emailFilterFragment.mRecyclerView = null;
      if (onReleaseObjCallback != null && emailFilterFragment.mEmptyGroup != null) {
        onReleaseObjCallback.onPreRelease(emailFilterFragment.mEmptyGroup);
      }
      emailFilterFragment.mEmptyGroup = null;
      if (onReleaseObjCallback != null && emailFilterFragment.mBinding != null) {
        onReleaseObjCallback.onPreRelease(emailFilterFragment.mBinding);
      }
      emailFilterFragment.mBinding = null;
      if (onReleaseObjCallback != null && emailFilterFragment.mActionBarView != null) {
        onReleaseObjCallback.onPreRelease(emailFilterFragment.mActionBarView);
      }
      emailFilterFragment.mActionBarView = null;
    }
  }

  /**
   * Names the cleared fields in the order reset handles them. Keep this in step when a field is
   * added.
   */
  public final String getLog() {
    return "{mTopTitle,mBackBtn,mAddFilterRuleBtn,mBottomLayout,mRecyclerView,mEmptyGroup,mBinding,mActionBarView}";
  }
}
