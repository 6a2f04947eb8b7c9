/*
 * Releases the view references held by a ContactDetailsFragment. reset lets the callback see
 * binding and mActionBarView before each is set to null, and it can log the release with the field
 * list that getLog returns.
 */
package com.norvavio.multiwindow.contact.details;

import android.util.Log;

import com.velberia.OnReleaseObjCallback;
import com.velberia.Utils.OnReleaseAble;

public final class Generated_Release_ContactDetailsFragment_Impl implements OnReleaseAble<ContactDetailsFragment> {
  @Override
  public final void reset(ContactDetailsFragment object, OnReleaseObjCallback callback,
      boolean showLog) {
    // A null fragment is ignored entirely, with nothing logged.
    if (object != null) {
      if (showLog) {
        Log.d("ReleaseLog", " start release: " + object.getClass().getSimpleName() + getLog());
      }
      // The callback is told only about fields that are still non-null, while each field is
      // cleared whether or not a callback was given.
      if (callback != null && object.binding != null) {
        callback.onPreRelease(object.binding);
      }
      object.binding = null;
      if (callback != null && object.mActionBarView != null) {
        callback.onPreRelease(object.mActionBarView);
      }
      object.mActionBarView = null;
    }
  }

  public final String getLog() {
    return "{mBinding,mActionBarView}";
  }
}
