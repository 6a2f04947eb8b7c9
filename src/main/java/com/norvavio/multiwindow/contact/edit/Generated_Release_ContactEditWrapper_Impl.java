/*
 * Releases the single view reference that a ContactEditWrapper holds. reset optionally logs, lets
 * the callback handle the action bar view before release, then clears the field.
 */
package com.norvavio.multiwindow.contact.edit;

import android.util.Log;

import com.velberia.OnReleaseObjCallback;
import com.velberia.Utils.OnReleaseAble;

public final class Generated_Release_ContactEditWrapper_Impl implements OnReleaseAble<ContactEditWrapper> {
    @Override
    public final void reset(ContactEditWrapper t, OnReleaseObjCallback onReleaseObjCallback, boolean isOpenLog) {
        if (t != null) {
            if (isOpenLog) {
                Log.d("ReleaseLog", " start release: " + t.getClass().getSimpleName() + getLog());
            }
            // The callback sees the view only when both are non-null. The field is nulled
            // afterwards either way, so calling reset again does no harm.
            if (onReleaseObjCallback != null&&t.mActionBarView!=null) {
                onReleaseObjCallback.onPreRelease(t.mActionBarView);
            }
            t.mActionBarView=null;
        }
    }

    public final String getLog() {
        return "{"
                + "mActionBarView"
                + "}";
    }
}
