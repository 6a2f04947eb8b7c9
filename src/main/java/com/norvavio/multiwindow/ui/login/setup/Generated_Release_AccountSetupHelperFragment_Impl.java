/*
 * Clears the view references held by an AccountSetupHelperFragment, handing each non-null one to a
 * callback before setting the field to null; a null fragment is ignored.
 */
package com.norvavio.multiwindow.ui.login.setup;

import android.util.Log;

import com.velberia.OnReleaseObjCallback;
import com.velberia.Utils.OnReleaseAble;

/**
 * @Description: Generated_Release_AccountSetupHelperFragment
 */
public final class Generated_Release_AccountSetupHelperFragment_Impl implements OnReleaseAble<AccountSetupHelperFragment> {
  public final void reset(AccountSetupHelperFragment classInstance, OnReleaseObjCallback helperCallBack,
      boolean printLog) {
    if (classInstance != null) {
      if(printLog) {
        Log.d("ReleaseLog"," start release: " + classInstance.getClass().getSimpleName() + getLog());
      }
      // The callback sees each view while it is still referenced; the field is nulled whether or
      // not a callback was given.
      if(helperCallBack != null && classInstance.mRootView != null) {
        helperCallBack.onPreRelease(classInstance.mRootView);
      }
      classInstance.mRootView = null;
      if(helperCallBack != null && classInstance.mActionBarView != null) {
        helperCallBack.onPreRelease(classInstance.mActionBarView);
      }
      classInstance.mActionBarView = null;
    }
  }

  public final String getLog() {
    return "{mRootView,mActionBarView}";
  }
}
