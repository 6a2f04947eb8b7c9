/*
 * An ImageView that reports its baseline as the inherited baseline plus the drawable's intrinsic
 * height, or plus zero when no drawable is set.
 */
package com.android.email.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

public class BaselineAlignedImageView extends ImageView {

    public BaselineAlignedImageView(Context context) {
        super(context);
    }

    public BaselineAlignedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BaselineAlignedImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public int getBaseline() {
        final Drawable d = getDrawable();
        // For example, an inherited baseline of 0 with a 24-pixel-tall drawable reports 24.
        final int baseOffset = d != null ? d.getIntrinsicHeight() : 0;
        return super.getBaseline() + baseOffset;
    }
}
