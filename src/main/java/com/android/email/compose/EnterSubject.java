/*
 * A subject text field that rewrites the keyboard options it reports to the input method. It also
 * catches any exception thrown while handling a drag event and logs it.
 */
package com.android.email.compose;

import android.content.Context;
import android.util.AttributeSet;
import android.view.DragEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

import com.android.email.utils.LogUtils;
import com.garberex.appcompat.edittext.COUIEditText;

public class EnterSubject extends COUIEditText {

    public EnterSubject(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        InputConnection inputConnection = super.onCreateInputConnection(outAttrs);
        int imeActions = outAttrs.imeOptions & EditorInfo.IME_MASK_ACTION;
        // When any bit of IME_ACTION_NEXT is set, XOR clears the current action bits and NEXT is
        // ORed in. For example, DONE (6) gives 6 & 5 = 4, so the action becomes (options ^ 6) | 5,
        // which is NEXT.
        if ((outAttrs.imeOptions & EditorInfo.IME_ACTION_NEXT) != 0) {
            // Replace the action with "next"
            outAttrs.imeOptions = outAttrs.imeOptions ^ imeActions | EditorInfo.IME_ACTION_NEXT;
        }
        // Clearing this flag lets the input method show the editor's action on the Enter key.
        if ((outAttrs.imeOptions & EditorInfo.IME_FLAG_NO_ENTER_ACTION) != 0) {
            outAttrs.imeOptions = outAttrs.imeOptions & ~EditorInfo.IME_FLAG_NO_ENTER_ACTION;
        }
        return inputConnection;
    }

    @Override
    public boolean onDragEvent(DragEvent event) {
        boolean ret = false;
        try {
            // A drag that throws is reported as not handled (false) instead of crashing the view.
            ret = super.onDragEvent(event);
        } catch (Exception e) {
            LogUtils.error("EnterSubject", "onDragEvent: " + e.getMessage());
        }
        return ret;
    }
}
