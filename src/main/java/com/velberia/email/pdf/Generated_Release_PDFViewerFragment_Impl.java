package com.velberia.email.pdf;

import android.util.Log;

import com.velberia.OnReleaseObjCallback;
import com.velberia.Utils.OnReleaseAble;

/**
 * Clears ten view fields in the order getLog lists them. Each non-null view reaches the callback
 * before its field becomes null.
 */
public final class Generated_Release_PDFViewerFragment_Impl implements OnReleaseAble<PDFViewerFragment> {
  @Override
  public final void reset(PDFViewerFragment o, OnReleaseObjCallback callback,
      boolean isLogOpen) {
    if(o==null) return;
    if(isLogOpen) {
      Log.d("ReleaseLog"," start release: " + o.getClass().getSimpleName() + getLog());
    }
    if(callback!=null&&o.mRootView!=null) callback.onPreRelease(o.mRootView);
    o.mRootView=null;
    if(callback!=null&&o.mPageNumText!=null) callback.onPreRelease(o.mPageNumText);
    o.mPageNumText=null;
    if(callback!=null&&o.mBottomReply!=null) callback.onPreRelease(o.mBottomReply);
    o.mBottomReply=null;
    if(callback!=null&&o.mBottomEdit!=null) callback.onPreRelease(o.mBottomEdit);
    o.mBottomEdit=null;
    if(callback!=null&&o.mBottomSignature!=null) callback.onPreRelease(o.mBottomSignature);
    o.mBottomSignature=null;
    if(callback!=null&&o.mBottomSaveSignature!=null) callback.onPreRelease(o.mBottomSaveSignature);
    o.mBottomSaveSignature=null;
    if(callback!=null&&o.mHomeBtn!=null) callback.onPreRelease(o.mHomeBtn);
    o.mHomeBtn=null;
    if(callback!=null&&o.mViewPager!=null) callback.onPreRelease(o.mViewPager);
    o.mViewPager=null;
    if(callback!=null&&o.loadingView!=null) callback.onPreRelease(o.loadingView);
    o.loadingView=null;
    if(callback!=null&&o.mActionBarView!=null) callback.onPreRelease(o.mActionBarView);
    o.mActionBarView=null;
  }

  /**
   * Only feeds the debug log line. Keep it matching the fields reset clears.
   */
  public final String getLog() {
    return "{mRootView,mPageNumText,mBottomReply,mBottomEdit,mBottomSignature,mBottomSaveSignature,mHomeBtn,mViewPager,loadingView,mActionBarView}";
  }
}
