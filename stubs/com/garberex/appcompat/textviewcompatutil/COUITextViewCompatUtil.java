// Stand-in for COUI's COUITextViewCompatUtil (vendor UI library, served by no registry): a pressed-state ripple on a
// text view.
package com.garberex.appcompat.textviewcompatutil;

import android.content.res.ColorStateList;
import android.graphics.drawable.RippleDrawable;
import android.widget.TextView;

public class COUITextViewCompatUtil {
    public static void setPressRippleDrawable(TextView textView) {
        textView.setBackground(new RippleDrawable(ColorStateList.valueOf(0x33000000), null, null));
    }
}
