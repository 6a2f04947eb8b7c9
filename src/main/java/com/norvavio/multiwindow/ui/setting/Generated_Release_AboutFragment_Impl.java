/*
 * Clears an AboutFragment's binding and mActionBarView fields, handing each non-null one to the
 * callback's onPreRelease before nulling it. When open is true it logs the field list first.
 */
package com.norvavio.multiwindow.ui.setting;

import android.util.Log;

import com.velberia.OnReleaseObjCallback;
import com.velberia.Utils.OnReleaseAble;

public final class Generated_Release_AboutFragment_Impl implements OnReleaseAble<AboutFragment> {
  @Override
  public final void reset(AboutFragment aboutFragment, OnReleaseObjCallback callback,
      boolean open) {
    if (aboutFragment != null) {
      if (open){
          // The output reads like " start release: AboutFragment{binding,mActionBarView}", since
          // getLog's text follows the name with no space.
          Log.d("ReleaseLog", " start release: " + aboutFragment.getClass().getSimpleName() + getLog());
        }
      if (callback != null && aboutFragment.binding != null) {
          callback.onPreRelease(aboutFragment.binding);
      }
      // Cleared even when callback is null.
      aboutFragment.binding = null;
      if (callback != null && aboutFragment.mActionBarView != null) {
          callback.onPreRelease(aboutFragment.mActionBarView);
      }
      aboutFragment.mActionBarView = null;
    }
  }

  public final String getLog() {
    return "{binding,mActionBarView}";
  }
}
