/*
 * Clears mBinding and then mActionBarView on an OnlyImageFragment. reset hands each non-null value
 * to the callback just before nulling it, and getLog lists both fields in that order for the log
 * line.
 */
package com.norvavio.multiwindow.ui.setting;

import android.util.Log;

import com.velberia.OnReleaseObjCallback;
import com.velberia.Utils.OnReleaseAble;

public final class Generated_Release_OnlyImageFragment_Impl implements
        OnReleaseAble<com.norvavio.multiwindow.ui.setting.OnlyImageFragment> {
    @Override
    public final void reset(
            com.norvavio.multiwindow.ui.setting.OnlyImageFragment target,
            OnReleaseObjCallback callback, boolean enableLog) {
        if (target == null) return;
        if (enableLog) Log.d("ReleaseLog", " start release: " + target.getClass().getSimpleName() + getLog());
        // The binding is handled before the action bar view. Each callback sees its field still
        // set.
        if (callback != null && target.mBinding != null) callback.onPreRelease(target.mBinding);
        target.mBinding = null;
        if (callback != null && target.mActionBarView != null) callback.onPreRelease(target.mActionBarView);
        target.mActionBarView = null;
    }

    public final String getLog() {
        return "{mBinding,mActionBarView}";
    }
}
