package com.norvavio.multiwindow.main.ui.sidebar;

import android.util.Log;

import com.velberia.OnReleaseObjCallback;
import com.velberia.Utils.OnReleaseAble;

@SuppressWarnings("all")
public final class Generated_Release_SidebarFragment_Impl implements OnReleaseAble<SidebarFragment> {
    /**
     * Clears binding and then mActionBarView. A non-null callback is told about each non-null
     * field before it is set to null.
     */
    public final void reset(SidebarFragment obj, OnReleaseObjCallback method, boolean z) {
        if (obj != null) {
            if (z) {
                Log.d("ReleaseLog", " start release: " + obj.getClass().getSimpleName() + getLog());
            }
            if (!(method == null || obj.binding == null)) {
                method.onPreRelease(obj.binding);
            }
            obj.binding = null;
            if (!(method == null || obj.mActionBarView == null)) {
                method.onPreRelease(obj.mActionBarView);
            }
            obj.mActionBarView = null;
        }
    }

    /**
     * Field names in release order, appended to the log line.
     */
    public final String getLog() {
        return "{binding,mActionBarView}";
    }
}
