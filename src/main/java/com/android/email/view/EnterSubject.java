package com.android.email.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.EditText;

/**
 * Subject EditText whose enter key triggers an IME action instead of inserting a newline.
 */
public class EnterSubject extends EditText {
    public EnterSubject(Context context) {
        super(context);
    }

    public EnterSubject(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EnterSubject(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        final InputConnection connect = super.onCreateInputConnection(outAttrs);
        // Only the action bits are isolated here; flag bits elsewhere in imeOptions are left
        // untouched.
        final int imeActions = outAttrs.imeOptions & EditorInfo.IME_MASK_ACTION;
        if ((imeActions & EditorInfo.IME_ACTION_NEXT) != 0) {
            // Clear the existing action
            outAttrs.imeOptions ^= imeActions;
            // Set the action for subject to NEXT, which moves to the next field
            outAttrs.imeOptions |= EditorInfo.IME_ACTION_NEXT;
        }
        if ((outAttrs.imeOptions & EditorInfo.IME_FLAG_NO_ENTER_ACTION) != 0) {
            // Without this the IME would insert a newline on enter instead of performing the
            // action.
            outAttrs.imeOptions &= ~EditorInfo.IME_FLAG_NO_ENTER_ACTION;
        }
        return connect;
    }
}
