/*
 * Release helper for CircularListWatcher. reset skips a null watcher. When a callback is present
 * and the view is set, mRecyclerView is passed to onPreRelease first, then the reference is
 * nulled. showLog logs the watcher's class name with the field list.
 */
package com.norvavio.multiwindow.main.ui.watcher.list;

import android.util.Log;

import com.velberia.OnReleaseObjCallback;
import com.velberia.Utils.OnReleaseAble;

public final class Generated_Release_CircularListWatcher_Impl implements OnReleaseAble<CircularListWatcher> {
   public final void reset(CircularListWatcher CircularListWatcher, OnReleaseObjCallback callback, boolean showLog) {
      if (CircularListWatcher != null) {
         if (showLog) {
            Log.d("ReleaseLog", " start release: " + CircularListWatcher.getClass().getSimpleName() + this.getLog());
         }

         if (callback != null && CircularListWatcher.mRecyclerView != null) {
            callback.onPreRelease(CircularListWatcher.mRecyclerView);
         }

         CircularListWatcher.mRecyclerView = null;
      }
   }

   public final String getLog() {
      return "{mRecyclerView}";
   }
}
