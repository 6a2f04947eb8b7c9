package com.android.email.widget.richtext;

import android.text.Editable;

/** Button effect for strikethrough */
public class StrikethroughEffect extends ToggleEffect<PimSpan.PimStrikethroughSpan> {

    /**
     * Single shared instance; the constructor is private.
     */
    public static final StrikethroughEffect INSTANCE = new StrikethroughEffect();

    private StrikethroughEffect() {
    }

    @Override
    public Class<PimSpan.PimStrikethroughSpan> getSpanClass() {
        return PimSpan.PimStrikethroughSpan.class;
    }

    @Override
    public PimSpan.PimStrikethroughSpan newSpan() {
        return new PimSpan.PimStrikethroughSpan();
    }

    /** Strikethrough effect only works if the entire selection is styled */
    @Override
    public boolean hasEffect(Editable editable, int start, int end) {

        // All spans need to fully include the range of the char sequence
        final PimSpan.PimStrikethroughSpan[] spans = editable.getSpans(start, end, PimSpan.PimStrikethroughSpan.class);
        // One span that does not cover the whole range means no effect. No spans at all also means
        // no effect.
        for (PimSpan.PimStrikethroughSpan span : spans) {
            if (editable.getSpanStart(span) > start || editable.getSpanEnd(span) < end) {
                return false;
            }
        }
        return spans.length > 0;
    }
}
