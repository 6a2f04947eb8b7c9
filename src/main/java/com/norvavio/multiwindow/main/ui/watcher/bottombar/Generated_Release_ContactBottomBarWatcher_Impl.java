/*
 * Release helper for ContactBottomBarWatcher that follows the same steps as the base bottom bar
 * helper. A null watcher is skipped. When a callback exists and the view is present, bottomBar
 * goes to onPreRelease and is then set to null. showLog adds a debug line naming the class and the
 * field.
 */
package com.norvavio.multiwindow.main.ui.watcher.bottombar;

import android.util.Log;

import com.velberia.OnReleaseObjCallback;
import com.velberia.Utils.OnReleaseAble;

public final class Generated_Release_ContactBottomBarWatcher_Impl implements OnReleaseAble<ContactBottomBarWatcher> {
   public final void reset(ContactBottomBarWatcher ContactBottomBarWatcher, OnReleaseObjCallback callback, boolean showLog) {
      if (ContactBottomBarWatcher != null) {
         if (showLog) {
            Log.d("ReleaseLog", " start release: " + ContactBottomBarWatcher.getClass().getSimpleName() + this.getLog());
         }

         if (callback != null && ContactBottomBarWatcher.bottomBar != null) {
            callback.onPreRelease(ContactBottomBarWatcher.bottomBar);
         }

         ContactBottomBarWatcher.bottomBar = null;
      }
   }

   public final String getLog() {
      return "{bottomBar}";
   }
}
