/*
 * Releases a PDFSignatureCreateFragment's five view fields in getLog's order. reset does nothing
 * for a null fragment and writes one ReleaseLog debug line only when isLogOpen is true. Each
 * non-null view is handed to the callback's onPreRelease before its field is set to null. A null
 * callback skips the hand-off, but every field is still cleared.
 */
package com.velberia.email.pdf;

import android.util.Log;

import com.velberia.OnReleaseObjCallback;
import com.velberia.Utils.OnReleaseAble;

public final class Generated_Release_PDFSignatureCreateFragment_Impl implements OnReleaseAble<PDFSignatureCreateFragment> {
  @Override
  public final void reset(PDFSignatureCreateFragment o, OnReleaseObjCallback callback,
      boolean isLogOpen) {
    if(o==null) return;
    if(isLogOpen) {
      Log.d("ReleaseLog"," start release: " + o.getClass().getSimpleName() + getLog());
    }
    if(callback!=null&&o.rootView!=null) callback.onPreRelease(o.rootView);
    o.rootView=null;
    if(callback!=null&&o.doneView!=null) callback.onPreRelease(o.doneView);
    o.doneView=null;
    if(callback!=null&&o.cleanView!=null) callback.onPreRelease(o.cleanView);
    o.cleanView=null;
    if(callback!=null&&o.whiteBoard!=null) callback.onPreRelease(o.whiteBoard);
    o.whiteBoard=null;
    if(callback!=null&&o.mActionBarView!=null) callback.onPreRelease(o.mActionBarView);
    o.mActionBarView=null;
  }

  public final String getLog() {
    return "{rootView,doneView,cleanView,whiteBoard,mActionBarView}";
  }
}
