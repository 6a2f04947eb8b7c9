/*
 * Resets an AccountServerSettingWrapper by passing its mActionBarView to callback.onPreRelease
 * when both are non-null, then dropping the reference.
 */
package com.norvavio.multiwindow.ui.setting;

import android.util.Log;

import com.velberia.OnReleaseObjCallback;
import com.velberia.Utils.OnReleaseAble;

/**
 * The field is read directly, so it must stay non-private in AccountServerSettingWrapper, which
 * shares this package.
 */
public final class Generated_Release_AccountServerSettingWrapper_Impl implements OnReleaseAble<AccountServerSettingWrapper> {
  @Override
  public final void reset(AccountServerSettingWrapper accountServerSettingWrapper,
      OnReleaseObjCallback callback, boolean open) {
    if (accountServerSettingWrapper != null) {
      if (open){
          Log.d("ReleaseLog", " start release: " + accountServerSettingWrapper.getClass().getSimpleName() + getLog());
        }
      if (callback != null && accountServerSettingWrapper.mActionBarView != null) {
          callback.onPreRelease(accountServerSettingWrapper.mActionBarView);
      }
      accountServerSettingWrapper.mActionBarView = null;
    }
  }

  /**
   * Names the cleared fields for the debug log; keep it in step with reset.
   */
  public final String getLog() {
    return "{mActionBarView}";
  }
}
