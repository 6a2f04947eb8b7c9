/*
 * Releases a SplashFragment's binding and then its action bar view. Each value goes to the
 * pre-release callback when both are non-null, and then its field is set to null. getLog names
 * both fields for the optional debug line.
 */
package com.norvavio.multiwindow.main;

import android.util.Log;

import com.velberia.OnReleaseObjCallback;
import com.velberia.Utils.OnReleaseAble;

public final class Generated_Release_SplashFragment_Impl implements OnReleaseAble<SplashFragment> {
    @Override
    public final void reset(SplashFragment obj, OnReleaseObjCallback preReleaseCallback, boolean isLog) {
        if (obj != null) {
            if (isLog) {
    	            Log.d("ReleaseLog", " start release: "+obj.getClass().getSimpleName()+getLog());
    	            }
            if (preReleaseCallback != null && obj.binding != null) {
    	            preReleaseCallback.onPreRelease(obj.binding);
    	            }
            // Nulled whether or not a callback ran, so a missing callback still frees the
            // reference.
            obj.binding = null;
            if (preReleaseCallback != null && obj.mActionBarView != null) {
    	            preReleaseCallback.onPreRelease(obj.mActionBarView);
    	            }
            obj.mActionBarView = null;
    	            }
    }

    public final String getLog() {
    	        return "{binding,mActionBarView}";
    	    }
}
