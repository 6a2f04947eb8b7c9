/*
 * TextView that applies IconTypeface's shared typeface in every constructor.
 */
package com.meizu.iconfont.lib;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class IconFontTextView extends TextView {

    public IconFontTextView(Context context) {
        super(context);
        // The typeface is read once, at construction; setting a new one later leaves this view
        // unchanged.
        setTypeface(IconTypeface.getInstance().getTypeface());
    }

    public IconFontTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(IconTypeface.getInstance().getTypeface());
    }

    public IconFontTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setTypeface(IconTypeface.getInstance().getTypeface());
    }
}
