/*
 * Release helper for BottomBarWatcher. reset ignores a null watcher. When a callback is given and
 * bottomBar is set, it passes the view to onPreRelease and then clears the field. When showLog is
 * true, it first logs the class name followed by the released field list.
 */
package com.norvavio.multiwindow.main.ui.watcher.bottombar;

import android.util.Log;

import com.velberia.OnReleaseObjCallback;
import com.velberia.Utils.OnReleaseAble;

public final class Generated_Release_BottomBarWatcher_Impl implements OnReleaseAble<BottomBarWatcher> {
   public final void reset(BottomBarWatcher BottomBarWatcher, OnReleaseObjCallback callback, boolean showLog) {
      if (BottomBarWatcher != null) {
         if (showLog) {
            Log.d("ReleaseLog", " start release: " + BottomBarWatcher.getClass().getSimpleName() + this.getLog());
         }

         if (callback != null && BottomBarWatcher.bottomBar != null) {
            callback.onPreRelease(BottomBarWatcher.bottomBar);
         }

         BottomBarWatcher.bottomBar = null;
      }
   }

   public final String getLog() {
      // Names the single field this helper clears, for the log line.
      return "{bottomBar}";
   }
}
