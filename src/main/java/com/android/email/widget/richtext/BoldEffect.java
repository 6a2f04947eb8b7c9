/*
 * Ties the toggle-effect machinery to bold spans: the span class for lookups, and a factory
 * returning a new bold span.
 */
package com.android.email.widget.richtext;

import com.android.email.widget.richtext.PimSpan.PimBoldSpan;

public class BoldEffect extends ToggleEffect<PimBoldSpan> {

    @Override
    public Class<PimBoldSpan> getSpanClass() {
        return PimBoldSpan.class;
    }

    @Override
    public PimBoldSpan newSpan() {
        return new PimBoldSpan();
    }
}
