/*
 * Binds the value-effect machinery to background colour spans: the span class used for lookups, a
 * factory that builds a span from an int colour, and a reader for that colour.
 */
package com.android.email.widget.richtext;

import com.android.email.widget.richtext.PimSpan.PimBackgroundColorSpan;

public class BackgroundColorEffect extends ValueEffect<PimBackgroundColorSpan> {

    @Override
    public Class<PimBackgroundColorSpan> getSpanClass() {
        return PimBackgroundColorSpan.class;
    }

    @Override
    public PimBackgroundColorSpan newSpan(int value) {
        return new PimBackgroundColorSpan(value);
    }

    @Override
    public int getValue(PimBackgroundColorSpan span) {
        // Returns the colour the span was constructed with, so newSpan and getValue round-trip the
        // same int.
        return span.getBackgroundColor();
    }

}
