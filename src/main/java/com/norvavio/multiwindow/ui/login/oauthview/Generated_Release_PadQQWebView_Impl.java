/*
 * Clears five references from a PadQQWebView in a fixed order. The error layout and progress bar
 * come first, then the config view model, the OAuth view model and finally the WebView. Each
 * non-null reference is offered to the callback and then set to null. A null view makes the call
 * do nothing.
 */
package com.norvavio.multiwindow.ui.login.oauthview;

import android.util.Log;

import com.velberia.OnReleaseObjCallback;
import com.velberia.Utils.OnReleaseAble;

final public class Generated_Release_PadQQWebView_Impl implements OnReleaseAble<PadQQWebView> {
    @Override
    final public void reset(final PadQQWebView t, final OnReleaseObjCallback back, boolean log) {
        if (t != null) {
            if(log){
                Log.d("ReleaseLog", " start release: " + t.getClass().getSimpleName() + this.getLog());
            }
            // 部分View需要预先处理，需要走back回调
            if(back != null && t.mFailLayout != null){
                back.onPreRelease(t.mFailLayout);
            }
            t.mFailLayout = null;
            // 部分View需要预先处理，需要走back回调
            if(back != null && t.progressBar != null){
                back.onPreRelease(t.progressBar);
            }
            t.progressBar = null;
            // 部分View需要预先处理，需要走back回调
            if(back != null && t.loginActualMultiConfigViewModel != null){
                back.onPreRelease(t.loginActualMultiConfigViewModel);
            }
            t.loginActualMultiConfigViewModel = null;
            // 部分View需要预先处理，需要走back回调
            if(back != null && t.oAuthViewModel != null){
                back.onPreRelease(t.oAuthViewModel);
            }
            t.oAuthViewModel = null;
            // 部分View需要预先处理，需要走back回调
            if(back != null && t.mWebView != null){
                back.onPreRelease(t.mWebView);
            }
            t.mWebView = null;
        }
    }

    /**
     * Gives the field names in the order reset clears them. It is appended to the log line only
     * when log is true.
     */
    final public String getLog() {
        return "{mFailLayout,progressBar,loginActualMultiConfigViewModel,oAuthViewModel,mWebView}";
    }
}
