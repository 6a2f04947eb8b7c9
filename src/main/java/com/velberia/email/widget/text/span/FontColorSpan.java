/*
 * Foreground color span fixed at color 0, with a separate class-wide color value shared by all
 * instances.
 */
package com.velberia.email.widget.text.span;

import android.text.style.ForegroundColorSpan;

public class FontColorSpan extends ForegroundColorSpan {
    private static int color = 0;

    protected FontColorSpan() {
        super(0);
    }

    public static int getColor() {
        return color;
    }

    public static void setColor(int i) {
        color = i;
    }

}
