/*
 * Releases an EmailFilterFolderChooseFragment's folderList and mActionBarView fields. reset offers
 * each field that is still set to the callback's onPreRelease and then sets it to null, optionally
 * logging first.
 */
package com.velberia.email.mail.filter;

import android.util.Log;

import com.velberia.OnReleaseObjCallback;
import com.velberia.Utils.OnReleaseAble;

public final class Generated_Release_EmailFilterFolderChooseFragment_Impl implements OnReleaseAble<EmailFilterFolderChooseFragment> {
  public Generated_Release_EmailFilterFolderChooseFragment_Impl() {
  }

  /**
   * Does nothing for a null fragment. A null callback skips only the notifications, and both
   * fields are still cleared.
   */
  @Override // com.velberia.Utils.OnReleaseAble
  public final void reset(EmailFilterFolderChooseFragment emailFilterFolderChooseFragment, OnReleaseObjCallback onReleaseObjCallback, boolean showLog) {
    if (emailFilterFolderChooseFragment != null) {
      if (showLog) {
        Log.d("ReleaseLog", " start release: " + emailFilterFolderChooseFragment.getClass().getSimpleName() + getLog());
      }
      if (onReleaseObjCallback != null && emailFilterFolderChooseFragment.folderList != null) {
        onReleaseObjCallback.onPreRelease(emailFilterFolderChooseFragment.folderList);
      }
      emailFilterFolderChooseFragment.folderList = null;
      if (onReleaseObjCallback != null && emailFilterFolderChooseFragment.mActionBarView != null) {
        onReleaseObjCallback.onPreRelease(emailFilterFolderChooseFragment.mActionBarView);
      }
      emailFilterFolderChooseFragment.mActionBarView = null;
    }
  }

  /**
   * Returns the released field names in the order reset handles them, and reset appends this text
   * to its log line.
   */
  public final String getLog() {
    return "{folderList,mActionBarView}";
  }
}
