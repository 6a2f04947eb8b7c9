/*
 * An EditText that forwards each size change, after the base class handles it, to one optional
 * listener. Setting a new listener replaces the previous one, and setting null removes it.
 */
package com.velberia.mail.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

public class QuickReplyEditText extends EditText {

    public interface OnEditTextSizeChangedListener {
        public boolean onSizeChanged2(int w, int h, int oldw, int oldh);
    }

    private OnEditTextSizeChangedListener sizeChangedListener;

    public QuickReplyEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (sizeChangedListener != null) {
            // The listener's boolean result is ignored.
            sizeChangedListener.onSizeChanged2(w, h, oldw, oldh);
        }
    }

    public void setOnSizeChangedListener(OnEditTextSizeChangedListener listener) {
        this.sizeChangedListener = listener;
    }
}
