/*
 * Release helper for ContactListWatcher. For a non-null watcher, reset optionally logs, passes
 * mRecyclerView to the callback's onPreRelease when both exist, and then clears the field. It
 * clears the view whether or not a callback was given.
 */
package com.norvavio.multiwindow.main.ui.watcher.list;

import android.util.Log;

import com.velberia.OnReleaseObjCallback;
import com.velberia.Utils.OnReleaseAble;

public final class Generated_Release_ContactListWatcher_Impl implements OnReleaseAble<ContactListWatcher> {
   public final void reset(ContactListWatcher ContactListWatcher, OnReleaseObjCallback callback, boolean showLog) {
      if (ContactListWatcher != null) {
         if (showLog) {
            Log.d("ReleaseLog", " start release: " + ContactListWatcher.getClass().getSimpleName() + this.getLog());
         }

         if (callback != null && ContactListWatcher.mRecyclerView != null) {
            callback.onPreRelease(ContactListWatcher.mRecyclerView);
         }

         ContactListWatcher.mRecyclerView = null;
      }
   }

   public final String getLog() {
      return "{mRecyclerView}";
   }
}
