/*
 * Drops a ConversationListFragment's view references in the order binding, composeButton,
 * mActionBarView. Each non-null value is first handed to the callback's onPreRelease, and its
 * field is then set to null. When isDebug is set, a log line names the fragment class and the
 * field list.
 */
package com.norvavio.multiwindow.main.ui.list;

import android.util.Log;

import androidx.annotation.Nullable;

import com.velberia.OnReleaseObjCallback;
import com.velberia.Utils.OnReleaseAble;

public final class Generated_Release_ConversationListFragment_Impl implements OnReleaseAble<ConversationListFragment> {
    @Override
    public final void reset(@Nullable ConversationListFragment ctl,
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
        // Cleared whether or not a callback was given, so after reset all three fields are null.
        ctl.binding=null;
        if(callBack != null && ctl.composeButton != null){
            callBack.onPreRelease(ctl.composeButton);
        };
        ctl.composeButton=null;
        if(callBack != null && ctl.mActionBarView != null){
            callBack.onPreRelease(ctl.mActionBarView);
        };
        ctl.mActionBarView=null;
    }

    /**
     * Builds the brace-wrapped field list that is appended to the debug log line in reset.
     */
    public final String getLog() {
        return "{"
            +"mBinding"+","
            +"mComposeButton"+","
            +"mActionBarView"
            +"}";

    }
}
