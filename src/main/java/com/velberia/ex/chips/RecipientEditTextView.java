package com.velberia.ex.chips;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.MultiAutoCompleteTextView;

/** The field of a compose page's recipients (To, Cc, Bcc). */
public class RecipientEditTextView extends MultiAutoCompleteTextView {
    public RecipientEditTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
