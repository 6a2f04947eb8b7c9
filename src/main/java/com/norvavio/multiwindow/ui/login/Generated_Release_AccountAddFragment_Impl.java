/*
 * Releases the action bar view reference held by an AccountAddFragment. reset can first log the
 * class name plus the field list from getLog, then offers the view to the callback, and then sets
 * the field to null.
 */
package com.norvavio.multiwindow.ui.login;

import android.util.Log;

import com.velberia.OnReleaseObjCallback;
import com.velberia.Utils.OnReleaseAble;

/**
 * Generated class.
 * Used to reset resources of AccountAddFragment.
 */
public final class Generated_Release_AccountAddFragment_Impl implements OnReleaseAble<AccountAddFragment> {

    @Override
    public final void reset(AccountAddFragment obj, OnReleaseObjCallback callback, boolean logEnabled){
        if (obj != null) {
            if (logEnabled) {
                Log.d("ReleaseLog", " start release: " + obj.getClass().getSimpleName() + getLog());
            }

            // The callback is skipped when either it or the view is null, but the field is still
            // cleared.
            if (callback != null && obj.mActionBarView != null) {
                callback.onPreRelease(obj.mActionBarView);
            }
            obj.mActionBarView = null;
        }
    }

    public final String getLog(){
        return "{mActionBarView}";
    }
}
