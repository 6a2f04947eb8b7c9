package com.android.email.widget.richtext;

import com.android.email.widget.richtext.PimSpan.PimItalicSpan;

/**
 * This is the effect class for the "Italic" style button.
 */
public class ItalicEffect extends ToggleEffect<PimItalicSpan> {

    @Override
    public Class<PimItalicSpan> getSpanClass() {
        return PimItalicSpan.class;
    }

    /**
     * Returns a new span each time, since one span object can mark only one range in a Spannable.
     */
    @Override
    public PimItalicSpan newSpan() {
        return new PimItalicSpan();
    }
}
