package com.norvavio.multiwindow.main.ui.sidebar;

import android.util.Log;

import com.velberia.OnReleaseObjCallback;
import com.velberia.Utils.OnReleaseAble;

@SuppressWarnings("all")
public final class Generated_Release_BContactListDisplayFragment_Impl implements OnReleaseAble<BContactListDisplayFragment> {
    /**
     * Clears the fragment's view references. When a callback is given, it sees each non-null field
     * before that field is nulled. A null obj does nothing, and debug turns on the log line.
     */
    public final void reset(BContactListDisplayFragment obj, OnReleaseObjCallback method, boolean debug) {
        if (obj != null) {
            if (debug) {
                Log.d("ReleaseLog", " start release: " + obj.getClass().getSimpleName() + getLog());
            }
            if (!(method == null || obj.searchView == null)) {
                method.onPreRelease(obj.searchView);
            }
            obj.searchView = null;
            if (!(method == null || obj.searchEditText == null)) {
                method.onPreRelease(obj.searchEditText);
            }
            obj.searchEditText = null;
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
     * Lists the released fields in the same order reset clears them.
     */
    public final String getLog() {
        return "{mSearchAnchorView,mEditText,mListBinding,mActionBarView}";
    }
}
