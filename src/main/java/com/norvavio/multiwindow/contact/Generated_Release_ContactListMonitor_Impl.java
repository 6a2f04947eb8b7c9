/*
 * Releases a ContactListMonitor by setting its binding and listView fields to null. When a
 * callback exists, each non-null value is handed to onPreRelease just before its field is cleared.
 * A null monitor is ignored, and openLog adds a debug log line.
 */
package com.norvavio.multiwindow.contact;

import android.util.Log;

import com.velberia.OnReleaseObjCallback;
import com.velberia.Utils.OnReleaseAble;

public final class Generated_Release_ContactListMonitor_Impl implements OnReleaseAble<ContactListMonitor> {
  @Override
  public final void reset(ContactListMonitor obj, OnReleaseObjCallback releaseCallback,
      boolean openLog) {
    if (null != obj) {
      if (openLog) {
        Log.d("ReleaseLog", " start release: " + obj.getClass().getSimpleName()+this.getLog());
      }
      if (null != releaseCallback && null != obj.binding) {
        releaseCallback.onPreRelease(obj.binding);
      }
      obj.binding = null;
      if (null != releaseCallback && null != obj.listView) {
        releaseCallback.onPreRelease(obj.listView);
      }
      obj.listView = null;
  }
  }

  /**
   * The field names are listed in the order that reset clears them.
   */
  public final String getLog() {
      return "{binding,listView}";
  }
}
