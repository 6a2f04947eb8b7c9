/*
 * Clears the three view references a BankCardDetailFragment holds (binding, bill head and action
 * bar view). Each non-null one goes to the optional callback's onPreRelease before the field is
 * nulled. With logFlag set, a debug line names the fragment and the cleared fields.
 */
package com.norvavio.multiwindow.main.ui.sidebar;

import android.util.Log;

import com.velberia.OnReleaseObjCallback;
import com.velberia.Utils.OnReleaseAble;

public final class Generated_Release_BankCardDetailFragment_Impl implements OnReleaseAble<BankCardDetailFragment> {
    @Override
    public final void reset(BankCardDetailFragment t, OnReleaseObjCallback calback, final boolean logFlag) {
        if (t == null) return;
        if (logFlag) Log.d("ReleaseLog", " start release: "+t.getClass().getSimpleName() + getLog());
        // mBinding
        if (calback != null && t.mBinding != null){
            calback.onPreRelease(t.mBinding);
        }
        t.mBinding = null;
        // mBillHead
        if (calback != null && t.mBillHead != null){
            calback.onPreRelease(t.mBillHead);
        }
        t.mBillHead = null;
        // mActionBarView
        if (calback != null && t.mActionBarView != null){
            calback.onPreRelease(t.mActionBarView);
        }
        t.mActionBarView = null;
    }
    /**
     * Lists the fields that reset clears; it is used only in the log line.
     */
    public final String getLog(){
        return "{mBinding,mBillHead,mActionBarView}";
    }
}
