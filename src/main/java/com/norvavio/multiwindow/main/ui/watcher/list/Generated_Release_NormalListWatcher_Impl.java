/*
 * Release helper for NormalListWatcher. reset returns at once for null. Otherwise it can log the
 * class and field list, hands mRecyclerView to the callback's onPreRelease if both are non-null,
 * and finally sets the view field to null.
 */
package com.norvavio.multiwindow.main.ui.watcher.list;

import android.util.Log;

import com.velberia.OnReleaseObjCallback;
import com.velberia.Utils.OnReleaseAble;

public final class Generated_Release_NormalListWatcher_Impl implements OnReleaseAble<NormalListWatcher> {
   public final void reset(NormalListWatcher NormalListWatcher, OnReleaseObjCallback callback, boolean showLog) {
      if (NormalListWatcher != null) {
         if (showLog) {
            Log.d("ReleaseLog", " start release: " + NormalListWatcher.getClass().getSimpleName() + this.getLog());
         }

         if (callback != null && NormalListWatcher.mRecyclerView != null) {
            callback.onPreRelease(NormalListWatcher.mRecyclerView);
         }

         NormalListWatcher.mRecyclerView = null;
      }
   }

   public final String getLog() {
      return "{mRecyclerView}";
   }
}
