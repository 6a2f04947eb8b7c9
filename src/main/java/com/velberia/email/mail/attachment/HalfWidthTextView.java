/*
 * A TextView that shortens its text on each measure to fit half the width passed in by the parent.
 * setText keeps the latest caller-supplied text in mFullText, and onMeasure ellipsizes from that
 * full text. While onMeasure writes the shortened copy back, mSettingEllipsized is set, so the
 * shortened copy never overwrites the full text.
 */
package com.velberia.email.mail.attachment;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 宽度只能占可用宽度一半的TextView
 */
public class HalfWidthTextView extends TextView {
    private static final String TAG = HalfWidthTextView.class.getSimpleName();

    private CharSequence mFullText;
    private boolean mSettingEllipsized;

    public HalfWidthTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public HalfWidthTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HalfWidthTextView(Context context) {
        super(context);
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        super.setText(text, type);
        if (!mSettingEllipsized) {
            mFullText = getText();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);

        CharSequence sourceText = mFullText != null ? mFullText : getText();
        // The measured size is halved before ellipsizing: with 600 px offered, the text is cut to
        // 300 px using this view's paint and ellipsize mode.
        CharSequence ellipseText = TextUtils.ellipsize(sourceText, getPaint(), width / 2,
                getEllipsize());
        // Text is replaced only when the result differs, so an unchanged measure does not trigger
        // another setText.
        if (!TextUtils.equals(ellipseText, getText())) {
            mSettingEllipsized = true;
            try {
                setText(ellipseText);
            } finally {
                // Cleared in finally so a failing setText cannot leave later caller text
                // unrecorded.
                mSettingEllipsized = false;
            }
        }
        // Caps the view at the same half width the text was shortened to.
        setMaxWidth(width / 2);

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
