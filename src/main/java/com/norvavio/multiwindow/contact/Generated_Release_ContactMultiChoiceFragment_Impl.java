/*
 * Releases a ContactMultiChoiceFragment by clearing binding, searchItemBinding and mActionBarView
 * one after another. When a release callback is supplied, each non-null value is passed to
 * onPreRelease before that field is nulled. Passing a null fragment does nothing, and openLog
 * writes the fragment's class name and field list to the debug log.
 */
package com.norvavio.multiwindow.contact;

import android.util.Log;

import com.velberia.OnReleaseObjCallback;
import com.velberia.Utils.OnReleaseAble;

public final class Generated_Release_ContactMultiChoiceFragment_Impl implements OnReleaseAble<ContactMultiChoiceFragment> {
  @Override
  public final void reset(ContactMultiChoiceFragment obj, OnReleaseObjCallback releaseCallback,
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
   * The field names are given in the order reset releases them.
   */
  public final String getLog() {
      return "{binding,searchItemBinding,mActionBarView}";
  }
}
