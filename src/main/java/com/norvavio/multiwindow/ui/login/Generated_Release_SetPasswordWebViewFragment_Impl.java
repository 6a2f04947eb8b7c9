/*
 * Clears the view references held by a SetPasswordWebViewFragment so they can be freed. reset
 * skips a null instance and, when asked, writes a debug line naming the class and the field list
 * from getLog. Then, for each of the four fields, it passes a non-null value to the proxy's
 * onPreRelease and sets the field to null.
 */
package com.norvavio.multiwindow.ui.login;

import android.util.Log;

import com.velberia.OnReleaseObjCallback;
import com.velberia.Utils.OnReleaseAble;

public final class Generated_Release_SetPasswordWebViewFragment_Impl implements OnReleaseAble<SetPasswordWebViewFragment> {

  @Override
  public final void reset(SetPasswordWebViewFragment realInstance, OnReleaseObjCallback proxy,
                           boolean isLog) {
    if (null == realInstance) {
      return;
    }
    if (isLog) {
      Log.d("ReleaseLog", " start release: " + realInstance.getClass().getSimpleName() + getLog());
    }
     // Without a proxy the fields are still set to null; the callback only receives fields that
     // held a value.
     if (proxy != null && realInstance.mWebView != null) { proxy.onPreRelease(realInstance.mWebView);}
    realInstance.mWebView = null;
     if (proxy != null && realInstance.mWpsProgressBar != null) { proxy.onPreRelease(realInstance.mWpsProgressBar);}
    realInstance.mWpsProgressBar = null;
     if (proxy != null && realInstance.mBinding != null) { proxy.onPreRelease(realInstance.mBinding);}
    realInstance.mBinding = null;
     if (proxy != null && realInstance.mActionBarView != null) { proxy.onPreRelease(realInstance.mActionBarView);}
    realInstance.mActionBarView = null;
  }

  public final String getLog() {
    return "{mWebView,mWpsProgressBar,mBinding,mActionBarView}";
  }
}
