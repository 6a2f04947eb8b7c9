/*
 * Releases an ActionBarMonitor by clearing its mActionbar and binding fields in that order. When a
 * callback is given, it first passes each field that is not null to onPreRelease. A null object
 * does nothing, and openLog only adds a debug log line.
 */
package com.norvavio.multiwindow.contact;

import android.util.Log;

import com.velberia.OnReleaseObjCallback;
import com.velberia.Utils.OnReleaseAble;

public final class Generated_Release_ActionBarMonitor_Impl implements OnReleaseAble<ActionBarMonitor> {
  @Override
  public final void reset(ActionBarMonitor obj, OnReleaseObjCallback releaseCallback,
      boolean openLog) {
    if (null != obj) {
      if (openLog) {
        Log.d("ReleaseLog", " start release: " + obj.getClass().getSimpleName()+this.getLog());
      }
      if (null != releaseCallback && null != obj.mActionbar) {
        releaseCallback.onPreRelease(obj.mActionbar);
      }
      obj.mActionbar = null;
      if (null != releaseCallback && null != obj.binding) {
        releaseCallback.onPreRelease(obj.binding);
      }
      obj.binding = null;
  }
  }

  /**
   * The names are listed in the order reset clears the fields.
   */
  public final String getLog() {
      return "{mActionbar,binding}";
  }
}
