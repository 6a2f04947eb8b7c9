/*
 * Clears a SidebarFragment's binding and action bar view references. When a callback is given, it
 * sees each non-null value just before its field is nulled. A null fragment is ignored, and debug
 * logs the class name together with the field list from getLog.
 */
package com.norvavio.multiwindow.main.ui.sidebar;

import android.util.Log;

import com.velberia.OnReleaseObjCallback;
import com.velberia.Utils.OnReleaseAble;

@SuppressWarnings("all")
public final class Generated_Release_SidebarFragment_Impl implements OnReleaseAble<SidebarFragment> {
    public final void reset(SidebarFragment obj, OnReleaseObjCallback callback, boolean debug) {
        if (obj != null) {
            if (debug) {
                Log.d("ReleaseLog", " start release: " + obj.getClass().getSimpleName() + getLog());
            }
            if (!(callback == null || obj.binding == null)) {
                callback.onPreRelease(obj.binding);
            }
            obj.binding = null;
            if (!(callback == null || obj.mActionBarView == null)) {
                callback.onPreRelease(obj.mActionBarView);
            }
            obj.mActionBarView = null;
        }
    }

    public final String getLog() {
        return "{binding,mActionBarView}";
    }
}
