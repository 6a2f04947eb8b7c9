/*
 * Releases four references of an OnlyWebViewFragment in a fixed order: mWebView, mWpsProgressBar,
 * mBinding, mActionBarView. Each non-null value is passed to the callback before being nulled, and
 * getLog's string lists the same order.
 */
package com.norvavio.multiwindow.ui.setting;

import android.util.Log;

import com.velberia.OnReleaseObjCallback;
import com.velberia.Utils.OnReleaseAble;

public final class Generated_Release_OnlyWebViewFragment_Impl implements
        OnReleaseAble<com.norvavio.multiwindow.ui.setting.OnlyWebViewFragment> {
    @Override
    public final void reset(
            com.norvavio.multiwindow.ui.setting.OnlyWebViewFragment target,
            OnReleaseObjCallback callback, boolean enableLog) {
        if (target == null) return;
        if (enableLog) Log.d("ReleaseLog", " start release: " + target.getClass().getSimpleName() + getLog());
        // The web view comes first. A null field gets no callback but is still assigned null.
        if (callback != null && target.mWebView != null) callback.onPreRelease(target.mWebView);
        target.mWebView = null;
        if (callback != null && target.mWpsProgressBar != null) callback.onPreRelease(target.mWpsProgressBar);
        target.mWpsProgressBar = null;
        if (callback != null && target.mBinding != null) callback.onPreRelease(target.mBinding);
        target.mBinding = null;
        if (callback != null && target.mActionBarView != null) callback.onPreRelease(target.mActionBarView);
        target.mActionBarView = null;
    }

    public final String getLog() {
        return "{mWebView,mWpsProgressBar,mBinding,mActionBarView}";
    }
}
