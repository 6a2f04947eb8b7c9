/*
 * Clears a DisplaySettingWrapper's mActionBarView, first passing the view to callback.onPreRelease
 * when both are non-null; open adds a ReleaseLog debug line.
 */
package com.norvavio.multiwindow.ui.setting;

import android.util.Log;

import com.velberia.OnReleaseObjCallback;
import com.velberia.Utils.OnReleaseAble;

public final class Generated_Release_DisplaySettingWrapper_Impl implements OnReleaseAble<DisplaySettingWrapper> {
  @Override
  public final void reset(DisplaySettingWrapper displaySettingWrapper,
      OnReleaseObjCallback callback, boolean open) {
    if (displaySettingWrapper != null) {
      if (open){
          Log.d("ReleaseLog", " start release: " + displaySettingWrapper.getClass().getSimpleName() + getLog());
        }
      if (callback != null && displaySettingWrapper.mActionBarView != null) {
          callback.onPreRelease(displaySettingWrapper.mActionBarView);
      }
      // Nulled unconditionally, so after reset the wrapper no longer references the view even
      // without a callback.
      displaySettingWrapper.mActionBarView = null;
    }
  }

  public final String getLog() {
    return "{mActionBarView}";
  }
}
