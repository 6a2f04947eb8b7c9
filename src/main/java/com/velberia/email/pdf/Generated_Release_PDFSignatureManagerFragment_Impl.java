/*
 * Releases a PDFSignatureManagerFragment's rootView, signatureList and mActionBarView the same
 * way. A null fragment is ignored, and the ReleaseLog line appears only when isLogOpen is set.
 * Each non-null field reaches onPreRelease before it becomes null. Without a callback the fields
 * are simply cleared.
 */
package com.velberia.email.pdf;

import android.util.Log;

import com.velberia.OnReleaseObjCallback;
import com.velberia.Utils.OnReleaseAble;

public final class Generated_Release_PDFSignatureManagerFragment_Impl implements OnReleaseAble<PDFSignatureManagerFragment> {
  @Override
  public final void reset(PDFSignatureManagerFragment o, OnReleaseObjCallback callback,
      boolean isLogOpen) {
    if(o==null) return;
    if(isLogOpen) {
      Log.d("ReleaseLog"," start release: " + o.getClass().getSimpleName() + getLog());
    }
    if(callback!=null&&o.rootView!=null) callback.onPreRelease(o.rootView);
    o.rootView=null;
    if(callback!=null&&o.signatureList!=null) callback.onPreRelease(o.signatureList);
    o.signatureList=null;
    if(callback!=null&&o.mActionBarView!=null) callback.onPreRelease(o.mActionBarView);
    o.mActionBarView=null;
  }

  public final String getLog() {
    return "{rootView,signatureList,mActionBarView}";
  }
}
