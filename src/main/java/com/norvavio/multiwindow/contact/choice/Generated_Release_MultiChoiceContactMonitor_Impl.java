/*
 * Releases a MultiChoiceContactMonitor by clearing binding, listView and actionBarBinding in that
 * order. If a callback is given, each non-null field is first passed to onPreRelease. A null
 * monitor is skipped, a null callback still clears every field, and openLog adds a debug log line.
 */
package com.norvavio.multiwindow.contact.choice;

import android.util.Log;

import com.velberia.OnReleaseObjCallback;
import com.velberia.Utils.OnReleaseAble;

public final class Generated_Release_MultiChoiceContactMonitor_Impl implements OnReleaseAble<MultiChoiceContactMonitor> {
  @Override
  public final void reset(MultiChoiceContactMonitor obj, OnReleaseObjCallback releaseCallback,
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
      if (null != releaseCallback && null != obj.actionBarBinding) {
        releaseCallback.onPreRelease(obj.actionBarBinding);
      }
      obj.actionBarBinding = null;
  }
  }

  /**
   * The names are listed in the same order that reset clears the fields.
   */
  public final String getLog() {
      return "{binding,listView,actionBarBinding}";
  }
}
