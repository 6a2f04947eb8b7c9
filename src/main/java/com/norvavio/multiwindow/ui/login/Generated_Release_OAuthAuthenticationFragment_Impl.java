/*
 * Releases the two view references an OAuthAuthenticationFragment holds, the progress bar first
 * and then the action bar view. For each one, reset offers the view to the callback when both are
 * non-null, then nulls the field whatever the callback does.
 */
package com.norvavio.multiwindow.ui.login;

import android.util.Log;

import com.velberia.OnReleaseObjCallback;
import com.velberia.Utils.OnReleaseAble;

/**
 * Generated class.
 * Used to reset resources of OAuthAuthenticationFragment.
 */
public final class Generated_Release_OAuthAuthenticationFragment_Impl implements OnReleaseAble<OAuthAuthenticationFragment> {

    @Override
    public final void reset(OAuthAuthenticationFragment obj, OnReleaseObjCallback callback, boolean logEnabled){
        if (obj != null) {
            if (logEnabled) {
                Log.d("ReleaseLog", " start release: " + obj.getClass().getSimpleName() + getLog());
            }

            if (callback != null && obj.progressBar != null) {
                callback.onPreRelease(obj.progressBar);
            }
            obj.progressBar = null;

            if (callback != null && obj.mActionBarView != null) {
                callback.onPreRelease(obj.mActionBarView);
            }
            obj.mActionBarView = null;
        }
    }

    public final String getLog(){
        // This text is used only in the log line; reset reads the fields directly and never uses
        // these names.
        return "{mProgress,mActionBarView}";
    }
}
