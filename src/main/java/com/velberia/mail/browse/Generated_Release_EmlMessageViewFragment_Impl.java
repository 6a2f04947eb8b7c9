/*
 * Releases an EmlMessageViewFragment by nulling its mActionBarView field, optionally logging
 * first; a null fragment is ignored.
 */
package com.velberia.mail.browse;

import android.util.Log;

import com.velberia.OnReleaseObjCallback;
import com.velberia.Utils.OnReleaseAble;

public final class Generated_Release_EmlMessageViewFragment_Impl implements OnReleaseAble<EmlMessageViewFragment> {
    @Override
    public final void reset(EmlMessageViewFragment self, OnReleaseObjCallback onReleaseObjCallback, boolean showLog) {
        if (self != null) {
            // 显示Log日志
            if (showLog) Log.d("ReleaseLog", " start release: " + self.getClass().getSimpleName() + getLog());

            // 释放之前回调出来
            if (onReleaseObjCallback != null && self.mActionBarView != null) {
                // Called before the field is nulled so the callback still receives the live view.
                onReleaseObjCallback.onPreRelease(self.mActionBarView);
            }
            self.mActionBarView = null;
        }
    }

    /*
    *  只是为了方便查看哪些变量置为空了
    * */
    public final String getLog() {
        // Names the fields that reset clears, for the log line.
        return "{mActionBarView}";
    }
}
