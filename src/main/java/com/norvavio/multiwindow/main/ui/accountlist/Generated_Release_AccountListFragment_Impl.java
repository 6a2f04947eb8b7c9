/*
 * Drops an AccountListFragment's view references. For binding and then mActionBarView, a non-null
 * value is first handed to the callback's onPreRelease and the field is then set to null. When
 * isDebug is set, a log line names the fragment class and the released fields.
 */
package com.norvavio.multiwindow.main.ui.accountlist;

import android.util.Log;

import androidx.annotation.Nullable;

import com.velberia.OnReleaseObjCallback;
import com.velberia.Utils.OnReleaseAble;

public final class Generated_Release_AccountListFragment_Impl implements OnReleaseAble<AccountListFragment> {
    @Override
    public final void reset(@Nullable AccountListFragment ctl,
            @Nullable OnReleaseObjCallback callBack, boolean isDebug) {
        // A null fragment is a no-op, so callers need not check before calling.
        if(ctl == null){
            return;
        }
        if(isDebug){
            Log.d("ReleaseLog", " start release: "
                    + ctl.getClass().getSimpleName() + getLog());
        }
        if(callBack != null && ctl.binding != null){
            callBack.onPreRelease(ctl.binding);
        };
        // Cleared even when no callback is given, because the callback only sees each value before
        // it is dropped.
        ctl.binding=null;
        if(callBack != null && ctl.mActionBarView != null){
            callBack.onPreRelease(ctl.mActionBarView);
        };
        ctl.mActionBarView=null;
    }

    public final String getLog() {
        return "{"
            +"binding"+","
            +"mActionBarView"
            +"}";

    }
}
