/*
 * Releases an AccountSettingWrapperFragment's mActionBarView. With open true it first logs the
 * class name and field list, then hands a non-null view to the callback and clears the field.
 */
package com.norvavio.multiwindow.ui.setting;

import android.util.Log;

import com.velberia.OnReleaseObjCallback;
import com.velberia.Utils.OnReleaseAble;

public final class Generated_Release_AccountSettingWrapperFragment_Impl implements OnReleaseAble<AccountSettingWrapperFragment> {
  @Override
  public final void reset(AccountSettingWrapperFragment accountSettingWrapperFragment,
      OnReleaseObjCallback callback, boolean open) {
    if (accountSettingWrapperFragment != null) {
      if (open){
          Log.d("ReleaseLog", " start release: " + accountSettingWrapperFragment.getClass().getSimpleName() + getLog());
        }
      if (callback != null && accountSettingWrapperFragment.mActionBarView != null) {
          // onPreRelease receives the view while the fragment still holds it; swapping this with
          // the nulling below would leave nothing to pass.
          callback.onPreRelease(accountSettingWrapperFragment.mActionBarView);
      }
      accountSettingWrapperFragment.mActionBarView = null;
    }
  }

  public final String getLog() {
    return "{mActionBarView}";
  }
}
