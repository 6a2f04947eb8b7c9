/*
 * Clears mActionBarView on an AccountSendSettingWrapper. The callback, if present, is given the
 * view before the field is set to null, and a null wrapper makes reset do nothing.
 */
package com.norvavio.multiwindow.ui.setting;

import android.util.Log;

import com.velberia.OnReleaseObjCallback;
import com.velberia.Utils.OnReleaseAble;

public final class Generated_Release_AccountSendSettingWrapper_Impl implements OnReleaseAble<AccountSendSettingWrapper> {
  @Override
  public final void reset(AccountSendSettingWrapper accountSendSettingWrapper,
      OnReleaseObjCallback callback, boolean open) {
    if (accountSendSettingWrapper != null) {
      if (open){
          Log.d("ReleaseLog", " start release: " + accountSendSettingWrapper.getClass().getSimpleName() + getLog());
        }
      if (callback != null && accountSendSettingWrapper.mActionBarView != null) {
          callback.onPreRelease(accountSendSettingWrapper.mActionBarView);
      }
      // Runs whatever the callback is, so a null callback still frees the reference.
      accountSendSettingWrapper.mActionBarView = null;
    }
  }

  public final String getLog() {
    return "{mActionBarView}";
  }
}
