/*
 * Releases a MailAlertSettingWrapper's mActionBarView. reset returns at once for a null target,
 * otherwise logs if asked and passes the view to onPreRelease while it is still set.
 */
package com.norvavio.multiwindow.ui.setting;

import android.util.Log;

import com.velberia.OnReleaseObjCallback;
import com.velberia.Utils.OnReleaseAble;

public final class Generated_Release_MailAlertSettingWrapper_Impl implements
        OnReleaseAble<com.norvavio.multiwindow.ui.setting.MailAlertSettingWrapper> {
    @Override
    public final void reset(
            com.norvavio.multiwindow.ui.setting.MailAlertSettingWrapper target,
            OnReleaseObjCallback callback, boolean enableLog) {
        if (target == null) return;
        if (enableLog) Log.d("ReleaseLog", " start release: " + target.getClass().getSimpleName() + getLog());
        if (callback != null && target.mActionBarView != null) callback.onPreRelease(target.mActionBarView);
        // Nulling comes after the callback, so the callback always sees the live object.
        target.mActionBarView = null;
    }

    public final String getLog() {
        return "{mActionBarView}";
    }
}
