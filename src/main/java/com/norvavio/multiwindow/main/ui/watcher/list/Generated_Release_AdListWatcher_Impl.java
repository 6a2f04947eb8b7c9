/*
 * Release helper for AdListWatcher. reset does nothing for a null watcher. Otherwise it optionally
 * logs the class and field list, gives mRecyclerView to onPreRelease when both callback and view
 * exist, and then clears mRecyclerView.
 */
package com.norvavio.multiwindow.main.ui.watcher.list;

import android.util.Log;

import com.velberia.OnReleaseObjCallback;
import com.velberia.Utils.OnReleaseAble;

public final class Generated_Release_AdListWatcher_Impl implements OnReleaseAble<AdListWatcher> {
   public final void reset(AdListWatcher AdListWatcher, OnReleaseObjCallback callback, boolean showLog) {
      if (AdListWatcher != null) {
         if (showLog) {
            Log.d("ReleaseLog", " start release: " + AdListWatcher.getClass().getSimpleName() + this.getLog());
         }

         // The callback runs before the field is cleared, so it still receives the live view.
         if (callback != null && AdListWatcher.mRecyclerView != null) {
            callback.onPreRelease(AdListWatcher.mRecyclerView);
         }

         AdListWatcher.mRecyclerView = null;
      }
   }

   public final String getLog() {
      return "{mRecyclerView}";
   }
}
