/*
 * A TextView whose maximum width is a fraction of the width offered at each measure; the fraction
 * comes from its styled attributes and is 1.0 by default.
 */
package com.velberia.email.mail.attachment;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.TextView;

import com.android.email.R;

public class CustomWidthTextView extends TextView {

    private Float widthRatio = 1.0f;

    public CustomWidthTextView(final Context context, final AttributeSet attrs) {
        super(context, attrs);

        // Retrieve ratio by width.
        final TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.CustomWidthTextView);

        try {
            widthRatio = ta.getFloat(0, 1.0f);
        } finally {
            ta.recycle();
        }
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec,
                             final int heightMeasureSpec) {
        // Example: a ratio of 0.6 and a measure width of 1000 give a 600 px cap. A size of 0 skips
        // the update, so the previous cap stays in place.
        final int screenWidth = MeasureSpec.getSize(widthMeasureSpec);
        if (screenWidth != 0) {
            setMaxWidth((int) (screenWidth * widthRatio));
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        super.setText(text, type);
    }
}
