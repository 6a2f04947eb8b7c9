/*
 * Releases a ComposeFragment's view references: reset passes each non-null field among binding,
 * actionBarHolder and mActionBarView to the callback's onPreRelease, then sets that field to null.
 * A null target does nothing, a null helper still clears all three fields, and openLog adds one
 * debug line naming them through getLog.
 */
package com.norvavio.multiwindow.compose;

import android.util.Log;

import com.velberia.OnReleaseObjCallback;
import com.velberia.Utils.OnReleaseAble;

/**
 * 自动生成的释放类
 */
public final class Generated_Release_ComposeFragment_Impl implements OnReleaseAble<ComposeFragment> {
  @Override
  @SuppressWarnings({"unchecked", "rawtypes"})
  public final void reset(final ComposeFragment target, final OnReleaseObjCallback helper,
      final boolean openLog) {
      if (target != null) {
          if (openLog) {
              Log.d("ReleaseLog"," start release: " + target.getClass().getSimpleName() + getLog());
          }
          // Each field goes to the callback before it is cleared, so the callback still sees the
          // object while the fragment holds it.
          if(helper != null && (target.binding != null)){
              helper.onPreRelease(target.binding);}
          target.binding = null;          if(helper != null && (target.actionBarHolder != null)){
              helper.onPreRelease(target.actionBarHolder);}
          target.actionBarHolder = null;          if(helper != null && (target.mActionBarView != null)){
              helper.onPreRelease(target.mActionBarView);}
          target.mActionBarView = null;  }
  }

  public final String getLog() {
    return "{composeBinding,actionBarLayoutBinding,mActionBarView}";
  }
}
