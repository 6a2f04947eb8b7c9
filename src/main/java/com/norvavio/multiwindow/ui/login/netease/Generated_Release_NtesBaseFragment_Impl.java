/*
 * Releases the action bar reference held by a NtesBaseFragment. If the fragment is non-null, it
 * may log, then offers mActionBarView to the callback when both are present, and then sets the
 * field to null.
 */
package com.norvavio.multiwindow.ui.login.netease;

import android.util.Log;

import com.velberia.OnReleaseObjCallback;
import com.velberia.Utils.OnReleaseAble;

final public class Generated_Release_NtesBaseFragment_Impl implements OnReleaseAble<NtesBaseFragment> {
    @Override
    final public void reset(final NtesBaseFragment t, final OnReleaseObjCallback back, boolean log) {
        if (t != null) {
            if(log){
                Log.d("ReleaseLog", " start release: " + t.getClass().getSimpleName() + this.getLog());
            }
            // 部分View需要预先处理，需要走back回调
            if(back != null && t.mActionBarView != null){
                back.onPreRelease(t.mActionBarView);
            }
            t.mActionBarView = null;
        }
    }

    final public String getLog() {
        return "{mActionBarView}";
    }
}
