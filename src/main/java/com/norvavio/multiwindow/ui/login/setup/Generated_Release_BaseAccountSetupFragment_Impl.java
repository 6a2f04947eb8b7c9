/*
 * Releases the single action bar view reference of a BaseAccountSetupFragment: the view goes to
 * the callback first when both are non-null, then the field is cleared; a null fragment does
 * nothing.
 */
package com.norvavio.multiwindow.ui.login.setup;

import android.util.Log;

import com.velberia.OnReleaseObjCallback;
import com.velberia.Utils.OnReleaseAble;

/**
 * @Description: Generated_Release_BaseAccountSetupFragment
 */
public final class Generated_Release_BaseAccountSetupFragment_Impl implements OnReleaseAble<BaseAccountSetupFragment> {
  public final void reset(BaseAccountSetupFragment classInstance, OnReleaseObjCallback helperCallBack,
      boolean printLog) {
    if (classInstance != null) {
      if(printLog) {
        Log.d("ReleaseLog"," start release: " + classInstance.getClass().getSimpleName() + getLog());
      }
      if(helperCallBack != null && classInstance.mActionBarView != null) {
        helperCallBack.onPreRelease(classInstance.mActionBarView);
      }
      classInstance.mActionBarView = null;
    }
  }

  public final String getLog() {
    // Fixed text appended to the release log line.
    return "{mActionBarView}";
  }
}
