/*
 * Release hook for SyncStatusWatcher: reset optionally logs the class name with the field list
 * from getLog, then hands the binding to the callback and nulls mBinding.
 */
package com.norvavio.multiwindow.main.ui.watcher;

import android.util.Log;

import com.velberia.OnReleaseObjCallback;
import com.velberia.Utils.OnReleaseAble;

public final class Generated_Release_SyncStatusWatcher_Impl implements OnReleaseAble<SyncStatusWatcher> {

  @Override
  public final void reset(SyncStatusWatcher instance, OnReleaseObjCallback callback,
      boolean needLog) {
    if (instance != null) {
      if (needLog) {
        Log.d("ReleaseLog"," start release: " + instance.getClass().getSimpleName()  + getLog());
      }
      // The callback sees the binding before it is cleared below; a missing callback or binding
      // skips only this step.
      if (null != callback && instance.mBinding != null) {
        
          callback.onPreRelease(instance.mBinding);
      }
      
        instance.mBinding = null;
      
    }
  }

  public final String getLog() {
    return "{mBinding}";
  }

}
