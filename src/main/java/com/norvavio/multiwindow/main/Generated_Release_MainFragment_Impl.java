/*
 * Releases a MainFragment's action bar view: reset logs when asked, hands a non-null view to the
 * pre-release callback first, then sets the field to null.
 */
package com.norvavio.multiwindow.main;

import android.util.Log;

import com.velberia.OnReleaseObjCallback;
import com.velberia.Utils.OnReleaseAble;

public final class Generated_Release_MainFragment_Impl implements OnReleaseAble<MainFragment> {
    @Override
    public final void reset(MainFragment obj, OnReleaseObjCallback preReleaseCallback, boolean isLog) {
        if (obj != null) {
            if (isLog) {
    	            Log.d("ReleaseLog", " start release: "+obj.getClass().getSimpleName()+getLog());
    	            }
            if (preReleaseCallback != null && obj.mActionBarView != null) {
    	            preReleaseCallback.onPreRelease(obj.mActionBarView);
    	            }
            // Cleared even when no callback was given, so the fragment drops the view either way.
            obj.mActionBarView = null;
    	            }
    }

    public final String getLog() {
    	        return "{mActionBarView}";
    	    }
}
