/*
 * Note view that checks the clipboard before starting a SIP flow: when a smart card is there, it
 * shows a notice if it can and cancels the flow for that session; otherwise NoteView handles it as
 * usual.
 */
package com.android.email.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.amazon.kcp.pim.commonui.PimSipHelper;
import com.amazon.nitro.note.view.NoteView;
import com.android.email.util.EmailNitroUtils;
import com.android.email.util.PimClipboardHelper;

public class PimNoteView extends NoteView {

    /**
     * Kept from whichever constructor ran, for the clipboard lookup and the Activity check in
     * onSipFlow.
     */
    private Context mContext;

    public PimNoteView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
    }

    public PimNoteView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    public PimNoteView(Context context) {
        super(context);
        mContext = context;
    }

   /**
     * Override this to prevent SIP flow when smart card is in clipboard.
     */
    @Override
    public void onSipFlow(View noteView, float x, float y, int sessionId) {
        if (PimClipboardHelper.getInstance(mContext).isSmartCardInClipboard()) {
            // Only an Activity context can show the notice; the flow is cancelled either way.
            if (mContext instanceof Activity) {
                EmailNitroUtils.showSmartCardFlowNotSupported((Activity)mContext);
            }
            PimSipHelper.cancelSipFlow(noteView, sessionId);
        } else {
            super.onSipFlow(noteView, x, y, sessionId);
        }
    }
}
