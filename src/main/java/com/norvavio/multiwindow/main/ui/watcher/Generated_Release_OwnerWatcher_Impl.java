/*
 * Release hook for OwnerWatcher: reset logs the instance's simple class name and the text from
 * getLog, only for a non-null instance with needLog set, and clears no fields.
 */
package com.norvavio.multiwindow.main.ui.watcher;

import android.util.Log;

import com.velberia.OnReleaseObjCallback;
import com.velberia.Utils.OnReleaseAble;

public final class Generated_Release_OwnerWatcher_Impl implements OnReleaseAble<OwnerWatcher> {

  @Override
  public final void reset(OwnerWatcher instance, OnReleaseObjCallback callback,
      boolean needLog) {
    if (instance != null && needLog) {
      Log.d("ReleaseLog"," start release: " + instance.getClass().getSimpleName()  + getLog());
    }
  }

  public final String getLog() {
    return "{}";
  }

}
