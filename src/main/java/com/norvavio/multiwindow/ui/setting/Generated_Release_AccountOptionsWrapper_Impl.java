/*
 * Drops an AccountOptionsWrapper's mActionBarView reference. A null wrapper is ignored. Otherwise
 * the view goes to callback.onPreRelease when both exist, and the field is then nulled whether or
 * not a callback was given.
 */
package com.norvavio.multiwindow.ui.setting;

import android.util.Log;

import com.velberia.OnReleaseObjCallback;
import com.velberia.Utils.OnReleaseAble;

public final class Generated_Release_AccountOptionsWrapper_Impl implements OnReleaseAble<AccountOptionsWrapper> {
  @Override
  public final void reset(AccountOptionsWrapper accountOptionsWrapper, OnReleaseObjCallback callback,
      boolean open) {
    if (accountOptionsWrapper != null) {
      if (open){
          Log.d("ReleaseLog", " start release: " + accountOptionsWrapper.getClass().getSimpleName() + getLog());
        }
      if (callback != null && accountOptionsWrapper.mActionBarView != null) {
          callback.onPreRelease(accountOptionsWrapper.mActionBarView);
      }
      // Nulling comes after the callback so onPreRelease still sees the live view.
      accountOptionsWrapper.mActionBarView = null;
    }
  }

  public final String getLog() {
    return "{mActionBarView}";
  }
}
