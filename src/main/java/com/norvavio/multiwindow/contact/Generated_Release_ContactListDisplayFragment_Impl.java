/*
 * Releases a ContactListDisplayFragment by clearing binding, searchItemBinding and mActionBarView
 * in that order. Before each field is cleared, any non-null value is passed to the callback's
 * onPreRelease. A null callback still clears every field, a null fragment is skipped entirely, and
 * openLog writes the class name and field list to the debug log.
 */
package com.norvavio.multiwindow.contact;

import android.util.Log;

import com.velberia.OnReleaseObjCallback;
import com.velberia.Utils.OnReleaseAble;

public final class Generated_Release_ContactListDisplayFragment_Impl implements OnReleaseAble<ContactListDisplayFragment> {
  @Override
  public final void reset(ContactListDisplayFragment obj, OnReleaseObjCallback releaseCallback,
      boolean openLog) {
    if (null != obj) {
      if (openLog) {
        Log.d("ReleaseLog", " start release: " + obj.getClass().getSimpleName()+this.getLog());
      }
      if (null != releaseCallback && null != obj.binding) {
        releaseCallback.onPreRelease(obj.binding);
      }
      obj.binding = null;
      if (null != releaseCallback && null != obj.searchItemBinding) {
        releaseCallback.onPreRelease(obj.searchItemBinding);
      }
      obj.searchItemBinding = null;
      if (null != releaseCallback && null != obj.mActionBarView) {
        releaseCallback.onPreRelease(obj.mActionBarView);
      }
      obj.mActionBarView = null;
  }
  }

  /**
   * The returned text names the fields that reset clears, in the same order, for the log line.
   */
  public final String getLog() {
      return "{binding,searchItemBinding,mActionBarView}";
  }
}
