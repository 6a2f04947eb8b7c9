/*
 * Releases a ConversationViewOnlyFragment's webView, progressBar and mActionBarView: each non-null
 * view goes to callback.onPreRelease before its field is nulled, and the fields are nulled even
 * without a callback. A null fragment is ignored. With isDebug it first logs the class name and
 * getLog() under ReleaseLog.
 */
package com.velberia.mail.ui;

import android.util.Log;

import com.velberia.OnReleaseObjCallback;
import com.velberia.Utils.OnReleaseAble;

public final class Generated_Release_ConversationViewOnlyFragment_Impl implements OnReleaseAble<ConversationViewOnlyFragment> {

	@Override
	public final void reset(ConversationViewOnlyFragment fragment, OnReleaseObjCallback callback, boolean isDebug) {
    if (fragment != null) {
    	String log = fragment.getClass().getSimpleName();
    	if (isDebug){
    		Log.d("ReleaseLog", " start release: " + log + getLog());
    	}
    
    	if(callback != null && fragment.webView != null) callback.onPreRelease(fragment.webView);
      fragment.webView = null;
    	if(callback != null && fragment.progressBar != null) callback.onPreRelease(fragment.progressBar);
      fragment.progressBar = null;
    	if(callback != null && fragment.mActionBarView != null) callback.onPreRelease(fragment.mActionBarView);
      fragment.mActionBarView = null;
    }
  }

	public final String getLog() {
		return "{mWebView,mProgressBar,mActionBarView}";
	}

}
