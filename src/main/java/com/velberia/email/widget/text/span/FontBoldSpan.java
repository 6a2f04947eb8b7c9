/*
 * Bold span that also turns on fake bold for both drawing and measuring, so measured widths match
 * the drawn glyphs, before the StyleSpan style applies.
 */
package com.velberia.email.widget.text.span;

import android.text.TextPaint;
import android.text.style.StyleSpan;

public class FontBoldSpan extends StyleSpan {
    public FontBoldSpan(int i) {
        super(i);
    }

    @Override
    public void updateDrawState(TextPaint textPaint) {
        textPaint.setFakeBoldText(true);
        super.updateDrawState(textPaint);
    }

    @Override
    public void updateMeasureState(TextPaint textPaint) {
        textPaint.setFakeBoldText(true);
        super.updateMeasureState(textPaint);
    }
}
