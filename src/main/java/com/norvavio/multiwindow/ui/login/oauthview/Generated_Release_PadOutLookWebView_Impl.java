/*
 * Clears three references from a PadOutLookWebView: loginActualMultiConfigViewModel, then the
 * inherited oAuthViewModel, then mWebView. Each non-null one is handed to the callback before it
 * is nulled. A null view changes nothing.
 */
package com.norvavio.multiwindow.ui.login.oauthview;

import android.util.Log;

import com.velberia.OnReleaseObjCallback;
import com.velberia.Utils.OnReleaseAble;

final public class Generated_Release_PadOutLookWebView_Impl implements OnReleaseAble<PadOutLookWebView> {
    @Override
    final public void reset(final PadOutLookWebView t, final OnReleaseObjCallback back, boolean log) {
        if (t != null) {
            if(log){
                Log.d("ReleaseLog", " start release: " + t.getClass().getSimpleName() + this.getLog());
            }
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
     * Lists the cleared fields in reset order for the optional debug line.
     */
    final public String getLog() {
        return "{loginActualMultiConfigViewModel,oAuthViewModel,mWebView}";
    }
}
