/*
 * Clears a PadGmailWebView's two view-model references and its WebView reference. reset ignores a
 * null instance and can log the class name with the field list from getLog. For each field, it
 * offers a non-null value to the proxy's onPreRelease and then sets the field to null, so later
 * use of those fields on that instance finds null.
 */
package com.norvavio.multiwindow.ui.login.oauthview;

import android.util.Log;

import com.velberia.OnReleaseObjCallback;
import com.velberia.Utils.OnReleaseAble;

public final class Generated_Release_PadGmailWebView_Impl implements OnReleaseAble<PadGmailWebView> {

  @Override
  public final void reset(PadGmailWebView realInstance, OnReleaseObjCallback proxy, boolean isLog) {
    if (null == realInstance) {
      return;
    }
    if (isLog) {
      Log.d("ReleaseLog", " start release: " + realInstance.getClass().getSimpleName() + getLog());
    }
     if (proxy != null && realInstance.oAuthGmailViewModel != null) { proxy.onPreRelease(realInstance.oAuthGmailViewModel);}
    realInstance.oAuthGmailViewModel = null;
     if (proxy != null && realInstance.oAuthViewModel != null) { proxy.onPreRelease(realInstance.oAuthViewModel);}
    realInstance.oAuthViewModel = null;
     if (proxy != null && realInstance.mWebView != null) { proxy.onPreRelease(realInstance.mWebView);}
    realInstance.mWebView = null;
  }

  public final String getLog() {
    return "{oAuthGmailViewModel,oAuthViewModel,mWebView}";
  }
}
