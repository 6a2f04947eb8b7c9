/*
 * Clears a BankCardListFragment's binding and action bar view, showing each non-null value to the
 * optional callback before nulling it; the fields are nulled even when the callback is null.
 */
package com.norvavio.multiwindow.main.ui.sidebar;

import android.util.Log;

import com.velberia.OnReleaseObjCallback;
import com.velberia.Utils.OnReleaseAble;

public final class Generated_Release_BankCardListFragment_Impl implements OnReleaseAble<BankCardListFragment> {
    @Override
    public final void reset(BankCardListFragment t, OnReleaseObjCallback calback, final boolean logFlag) {
        // A null fragment is ignored, so no log line is written either.
        if (t == null) return;
        if (logFlag) Log.d("ReleaseLog", " start release: "+t.getClass().getSimpleName() + getLog());
        // mBinding
        if (calback != null && t.mBinding != null){
            calback.onPreRelease(t.mBinding);
        }
        t.mBinding = null;
        // mActionBarView
        if (calback != null && t.mActionBarView != null){
            calback.onPreRelease(t.mActionBarView);
        }
        t.mActionBarView = null;
    }
    public final String getLog(){
        return "{mBinding,mActionBarView}";
    }
}
