/*
 * Release helper for the base ListWatcher. A null argument is ignored. Otherwise mRecyclerView is
 * offered to onPreRelease when a callback exists, and the field is nulled afterwards. showLog
 * controls the debug line with the class name.
 */
package com.norvavio.multiwindow.main.ui.watcher.list;

import android.util.Log;

import com.velberia.OnReleaseObjCallback;
import com.velberia.Utils.OnReleaseAble;

public final class Generated_Release_ListWatcher_Impl implements OnReleaseAble<ListWatcher> {
   public final void reset(ListWatcher ListWatcher, OnReleaseObjCallback callback, boolean showLog) {
      if (ListWatcher != null) {
         if (showLog) {
            Log.d("ReleaseLog", " start release: " + ListWatcher.getClass().getSimpleName() + this.getLog());
         }

         if (callback != null && ListWatcher.mRecyclerView != null) {
            callback.onPreRelease(ListWatcher.mRecyclerView);
         }

         ListWatcher.mRecyclerView = null;
      }
   }

   public final String getLog() {
      return "{mRecyclerView}";
   }
}
