/*
 * Clears the editor, scrollView and mActionBarView references of an EditSignatureFragment so they
 * can be let go. reset offers each non-null one to the callback before nulling it, and getLog
 * supplies the field list for the debug message.
 */
package com.norvavio.multiwindow.ui.setting;

import android.util.Log;

import com.velberia.OnReleaseObjCallback;
import com.velberia.Utils.OnReleaseAble;

public final class Generated_Release_EditSignatureFragment_Impl implements
        OnReleaseAble<com.norvavio.multiwindow.ui.setting.EditSignatureFragment> {
    @Override
    public final void reset(
            com.norvavio.multiwindow.ui.setting.EditSignatureFragment target,
            OnReleaseObjCallback callback, boolean enableLog) {
        if (target == null) return;
        if (enableLog) Log.d("ReleaseLog", " start release: " + target.getClass().getSimpleName() + getLog());
        // The callback runs before the field is nulled so it still receives the object. Each field
        // is nulled even when no callback is given.
        if (callback != null && target.editor != null) callback.onPreRelease(target.editor);
        target.editor = null;
        if (callback != null && target.scrollView != null) callback.onPreRelease(target.scrollView);
        target.scrollView = null;
        if (callback != null && target.mActionBarView != null) callback.onPreRelease(target.mActionBarView);
        target.mActionBarView = null;
    }

    public final String getLog() {
        return "{editor,scrollView,mActionBarView}";
    }
}
