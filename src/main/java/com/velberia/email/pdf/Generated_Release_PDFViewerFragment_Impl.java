/*
 * Drops the view references held by a PDFViewerFragment so the fragment no longer keeps its views.
 * reset returns at once for a null fragment. When isLogOpen is set, it logs one debug line tagged
 * ReleaseLog that joins the fragment's simple class name with the braced field list from getLog.
 */
package com.velberia.email.pdf;

import android.util.Log;

import com.velberia.OnReleaseObjCallback;
import com.velberia.Utils.OnReleaseAble;

/**
 * Clears the page's six view fields in the order getLog lists them. Each non-null view reaches the callback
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
    // With a null callback no view is reported, but each field below is still set to null.
    if(callback!=null&&o.rootView!=null) callback.onPreRelease(o.rootView);
    o.rootView=null;
    if(callback!=null&&o.pageNumberText!=null) callback.onPreRelease(o.pageNumberText);
    o.pageNumberText=null;
    if(callback!=null&&o.actionBarStartIcon!=null) callback.onPreRelease(o.actionBarStartIcon);
    o.actionBarStartIcon=null;
    if(callback!=null&&o.viewPager!=null) callback.onPreRelease(o.viewPager);
    o.viewPager=null;
    if(callback!=null&&o.loadingBar!=null) callback.onPreRelease(o.loadingBar);
    o.loadingBar=null;
    if(callback!=null&&o.mActionBarView!=null) callback.onPreRelease(o.mActionBarView);
    o.mActionBarView=null;
  }

  public final String getLog() {
    return "{rootView,pageNumberText,actionBarStartIcon,viewPager,loadingBar,mActionBarView}";
  }
}
