package com.android.email.widget.richtext;

import android.text.Editable;
import android.text.Spanned;

import com.android.email.widget.richtext.PimSpan.PimForegroundColorSpan;

/**
 * An effect describing user's interaction when he/she is picking a color and applies the color to a
 * range of text in <code>RichEditText</code>.
 * <p>
 * Spans around the selection that still carry the base color can be switched to another color
 * with {@link #replaceBaseColor(Editable, Effect.TextSelection, int)}.
 * </p>
 */
public class ForegroundColorEffect extends ValueEffect<PimForegroundColorSpan> {

    @Override
    public Class<PimForegroundColorSpan> getSpanClass() {
        return PimForegroundColorSpan.class;
    }

    @Override
    public PimForegroundColorSpan newSpan(int value) {
        return new PimForegroundColorSpan(value);
    }

    @Override
    public int getValue(PimForegroundColorSpan span) {
        return span.getForegroundColor();
    }

    /**
     * Replace all spans covering in (sel.start-1, sel.end+1) which have the base value
     * <code>mBaseValue</code> with another value specified by newValue.
     * 
     * @param span text to update.
     * @param sel current selection.
     * @param newValue color that replaces the base color.
     */
    public void replaceBaseColor(Editable span, TextSelection sel, int newValue) {
        // Widened by one on each side, clamped at 0, to catch spans ending just before or starting
        // just after the selection.
        PimForegroundColorSpan[] spans = span.getSpans(sel.start > 0 ? sel.start - 1 : 0,
                sel.end + 1, PimForegroundColorSpan.class);
        for (PimForegroundColorSpan fcSpan : spans) {
            // Only spans whose color equals mBaseValue are replaced. Other colors are left alone.
            if (getValue(fcSpan) == mBaseValue) {
                int start = span.getSpanStart(fcSpan);
                int end = span.getSpanEnd(fcSpan);
                span.removeSpan(fcSpan);
                // The new span keeps the old range, but its flags are always exclusive at both
                // ends.
                span.setSpan(newSpan(newValue), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
    }
}
