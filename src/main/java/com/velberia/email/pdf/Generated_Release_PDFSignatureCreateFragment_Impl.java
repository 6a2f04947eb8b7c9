package com.velberia.email.pdf;

import android.util.Log;

import com.velberia.OnReleaseObjCallback;
import com.velberia.Utils.OnReleaseAble;

/**
 * Releases the fragment's view references. Each non-null view goes to the callback before its
 * field is nulled, so the callback still sees it.
 */
public final class Generated_Release_PDFSignatureCreateFragment_Impl implements OnReleaseAble<PDFSignatureCreateFragment> {
  @Override
  public final void reset(PDFSignatureCreateFragment o, OnReleaseObjCallback callback,
      boolean isLogOpen) {
    // A null fragment does nothing. A null callback still clears every field.
    if(o==null) return;
    if(isLogOpen) {
      Log.d("ReleaseLog"," start release: " + o.getClass().getSimpleName() + getLog());
    }
    if(callback!=null&&o.mRootView!=null) callback.onPreRelease(o.mRootView);
    o.mRootView=null;
    if(callback!=null&&o.mDoneView!=null) callback.onPreRelease(o.mDoneView);
    o.mDoneView=null;
    if(callback!=null&&o.mClearView!=null) callback.onPreRelease(o.mClearView);
    o.mClearView=null;
    if(callback!=null&&o.mWhiteBoardView!=null) callback.onPreRelease(o.mWhiteBoardView);
    o.mWhiteBoardView=null;
    if(callback!=null&&o.mActionBarView!=null) callback.onPreRelease(o.mActionBarView);
    o.mActionBarView=null;
  }

  public final String getLog() {
    return "{mRootView,mDoneView,mClearView,mWhiteBoardView,mActionBarView}";
  }
}
