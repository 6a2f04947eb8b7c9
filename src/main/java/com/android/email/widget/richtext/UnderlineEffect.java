/*
 * Underline formatting effect that gives the toggle logic inherited from ToggleEffect its span
 * class and creates a new PimUnderlineSpan for each use.
 */
package com.android.email.widget.richtext;

/**
 * Spans underlined text
 */
public class UnderlineEffect extends ToggleEffect<PimSpan.PimUnderlineSpan> {

    @Override
    public Class<PimSpan.PimUnderlineSpan> getSpanClass() {
        return PimSpan.PimUnderlineSpan.class;
    }

    @Override
    public PimSpan.PimUnderlineSpan newSpan() {
        return new PimSpan.PimUnderlineSpan();
    }

}
