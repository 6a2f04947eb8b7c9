/*
 * Releases the single mActionBarView field of an AccountReceiveWrapper, first offering it to the
 * callback and then clearing it; open only switches on a debug log line.
 */
package com.norvavio.multiwindow.ui.setting;

import android.util.Log;

import com.velberia.OnReleaseObjCallback;
import com.velberia.Utils.OnReleaseAble;

public final class Generated_Release_AccountReceiveWrapper_Impl implements OnReleaseAble<AccountReceiveWrapper> {
  @Override
  public final void reset(AccountReceiveWrapper accountReceiveWrapper,
      OnReleaseObjCallback callback, boolean open) {
    if (accountReceiveWrapper != null) {
      if (open){
          // For an AccountReceiveWrapper instance this logs " start release:
          // AccountReceiveWrapper{mActionBarView}" under the ReleaseLog tag.
          Log.d("ReleaseLog", " start release: " + accountReceiveWrapper.getClass().getSimpleName() + getLog());
        }
      if (callback != null && accountReceiveWrapper.mActionBarView != null) {
          callback.onPreRelease(accountReceiveWrapper.mActionBarView);
      }
      accountReceiveWrapper.mActionBarView = null;
    }
  }

  public final String getLog() {
    return "{mActionBarView}";
  }
}
