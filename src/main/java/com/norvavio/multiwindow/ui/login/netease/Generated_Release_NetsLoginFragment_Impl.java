/*
 * Clears the view references a NetsLoginFragment holds so they can be released. For each of five
 * fields, in a fixed order, the callback is handed the object first and then the field is set to
 * null. A null fragment makes the whole reset do nothing.
 */
package com.norvavio.multiwindow.ui.login.netease;

import android.util.Log;

import com.velberia.OnReleaseObjCallback;
import com.velberia.Utils.OnReleaseAble;

final public class Generated_Release_NetsLoginFragment_Impl implements OnReleaseAble<NetsLoginFragment> {
    @Override
    final public void reset(final NetsLoginFragment t, final OnReleaseObjCallback back, boolean log) {
        // The field is nulled whether or not back is null. A missing callback only skips the
        // pre-release hook, so reset(t, null, false) still clears every reference.
        if (t != null) {
            if(log){
                Log.d("ReleaseLog", " start release: " + t.getClass().getSimpleName() + this.getLog());
            }
            // 部分View需要预先处理，需要走back回调
            if(back != null && t.verificationCodeView != null){
                back.onPreRelease(t.verificationCodeView);
            }
            t.verificationCodeView = null;
            // 部分View需要预先处理，需要走back回调
            if(back != null && t.sendToView != null){
                back.onPreRelease(t.sendToView);
            }
            t.sendToView = null;
            // 部分View需要预先处理，需要走back回调
            if(back != null && t.sendMessageButton != null){
                back.onPreRelease(t.sendMessageButton);
            }
            t.sendMessageButton = null;
            // 部分View需要预先处理，需要走back回调
            if(back != null && t.hadSentButton != null){
                back.onPreRelease(t.hadSentButton);
            }
            t.hadSentButton = null;
            // 部分View需要预先处理，需要走back回调
            if(back != null && t.mActionBarView != null){
                back.onPreRelease(t.mActionBarView);
            }
            t.mActionBarView = null;
        }
    }

    /**
     * Names the cleared fields in the same order that reset handles them. The text is appended to
     * the debug line only when log is true.
     */
    final public String getLog() {
        return "{verificationCodeView,sendToView,sendMessageButton,hadSentButton,mActionBarView}";
    }
}
