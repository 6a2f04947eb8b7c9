/*
 * Drops the mActionBarView reference held by an AttachmentSettingWrapper after letting the
 * callback see it. A null wrapper or callback skips the callback step, but only a null wrapper
 * skips everything.
 */
package com.norvavio.multiwindow.ui.setting;

import android.util.Log;

import com.velberia.OnReleaseObjCallback;
import com.velberia.Utils.OnReleaseAble;

public final class Generated_Release_AttachmentSettingWrapper_Impl implements OnReleaseAble<AttachmentSettingWrapper> {
  @Override
  public final void reset(AttachmentSettingWrapper attachmentSettingWrapper,
      OnReleaseObjCallback callback, boolean open) {
    if (attachmentSettingWrapper != null) {
      if (open){
          Log.d("ReleaseLog", " start release: " + attachmentSettingWrapper.getClass().getSimpleName() + getLog());
        }
      if (callback != null && attachmentSettingWrapper.mActionBarView != null) {
          callback.onPreRelease(attachmentSettingWrapper.mActionBarView);
      }
      attachmentSettingWrapper.mActionBarView = null;
    }
  }

  /**
   * Appended to the log line with no separator, giving e.g.
   * AttachmentSettingWrapper{mActionBarView}.
   */
  public final String getLog() {
    return "{mActionBarView}";
  }
}
