/*
 * Clears a BillCenterSettingWrapper's action bar view, passing a non-null value to the callback
 * first, and logs the class name with the field list when logFlag is true.
 */
package com.norvavio.multiwindow.main.ui.sidebar;

import android.util.Log;

import com.velberia.OnReleaseObjCallback;
import com.velberia.Utils.OnReleaseAble;

public final class Generated_Release_BillCenterSettingWrapper_Impl implements OnReleaseAble<BillCenterSettingWrapper> {
    @Override
    public final void reset(BillCenterSettingWrapper t, OnReleaseObjCallback calback, final boolean logFlag) {
        if (t == null) return;
        if (logFlag) Log.d("ReleaseLog", " start release: "+t.getClass().getSimpleName() + getLog());
        // mActionBarView
        if (calback != null && t.mActionBarView != null){
            calback.onPreRelease(t.mActionBarView);
        }
        // Runs whether or not the callback was called.
        t.mActionBarView = null;
    }
    public final String getLog(){
        return "{mActionBarView}";
    }
}
