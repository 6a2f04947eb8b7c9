/*
 * Absolute size span taking its size from the constructor, with class-wide font size and scale
 * values kept apart from any instance.
 */
package com.velberia.email.widget.text.span;

import android.text.style.AbsoluteSizeSpan;

public class FontSizeSpan extends AbsoluteSizeSpan {
    private static float fontSize;
    private static float fontScale = 1.0f;

    public FontSizeSpan(int size) {
        super(size);
    }

    public static float getFontSize() {
        return fontSize;
    }

    public static void setFontSize(float fontSize2) {
        fontSize = fontSize2;
    }

    public static void setFontScale(float size) {
        fontScale = size;
    }
}
