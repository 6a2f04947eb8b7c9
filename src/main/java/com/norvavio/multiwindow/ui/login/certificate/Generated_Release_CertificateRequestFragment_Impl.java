package com.norvavio.multiwindow.ui.login.certificate;

import android.util.Log;

import com.velberia.OnReleaseObjCallback;
import com.velberia.Utils.OnReleaseAble;

/**
 * Releases a CertificateRequestFragment's action bar view reference. When a callback is given and
 * the field is set, the view goes to onPreRelease first, and the field is then set to null. A null
 * target does nothing. When openLog is true, a debug line names the class and the field being
 * released.
 */
public final class Generated_Release_CertificateRequestFragment_Impl implements OnReleaseAble<CertificateRequestFragment> {
    @Override
    public final void reset(CertificateRequestFragment target, OnReleaseObjCallback releaseObjCallback, boolean  openLog) {
        if (target != null) {
            if(openLog){
                Log.d("ReleaseLog"," start release: "+ target.getClass().getSimpleName()+getLog());
            }
            if( releaseObjCallback != null && target.mActionBarView != null){
                releaseObjCallback.onPreRelease(target.mActionBarView);
            }
            target.mActionBarView=null;
        }
    }

    /**
     * The returned text names the released field and is appended to the debug log line.
     */
    public final String getLog(){
        return "{mActionBarView}";
    }
}
