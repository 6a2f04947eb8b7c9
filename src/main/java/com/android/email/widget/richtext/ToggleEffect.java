package com.android.email.widget.richtext;

import android.text.Editable;
import android.text.Spanned;

/**
 * Toggle-based button effects, such as Bold, italics
 *
 */
public abstract class ToggleEffect<T> extends Effect<Boolean> {

    /**
     * Overrides {@link Effect#apply(Editable, TextSelection, Object)} for toggle
     * effect. Subclasses may override {@link #setSpan(Editable, int, int)} if
     * necessary.
     */
    @Override
    public void apply(Editable editable, TextSelection selection, Boolean set) {
        // Every span of this type touching the selection is removed. On: one span covers the union
        // of the selection and those spans. Off: only their parts outside the selection remain.
        // Example: span 2..10 with selection 4..6 turned off leaves 2..4 and 6..10.
        int min = selection.start;
        int max = selection.end;
        boolean on = set == null ? false : set;
        // Use existing span range (if any) to correctly toggle it
        int spanStart = Integer.MAX_VALUE;
        int spanEnd = -1;
        for (T span : editable.getSpans(min, max, getSpanClass())) {
            spanStart = Math.min(spanStart, editable.getSpanStart(span));
            spanEnd = Math.max(spanEnd, editable.getSpanEnd(span));
            editable.removeSpan(span);
        }
        if (on) {
            if (spanStart < min) {
                min = spanStart;
            }
            if (spanEnd > max) {
                max = spanEnd;
            }
            setSpan(editable, min, max);
        } else {
            if (spanStart < min) {
                setSpan(editable, spanStart, min);
            }
            if (spanEnd > max) {
                setSpan(editable, max, spanEnd);
            }
        }
    }

    protected void setSpan(Editable editable, int start, int end) {
        // Empty ranges use a mark-mark span, others an exclusive one
        int flag = start == end ? Spanned.SPAN_MARK_MARK : Spanned.SPAN_EXCLUSIVE_EXCLUSIVE;
        editable.setSpan(newSpan(), start, end, flag);
    }

    public abstract Class<T> getSpanClass();

    public abstract T newSpan();

    @Override
    public String toString() {
        return getClass().getSimpleName();
    }

    public boolean hasEffect(Editable editable, int start, int end) {

        // All spans need to fully include the range of the char sequence
        final T[] spans = editable.getSpans(start, end, getSpanClass());
        // Every overlapping span must cover the whole range. No spans returns false.
        for (T span : spans) {
            if (editable.getSpanStart(span) > start || editable.getSpanEnd(span) < end) {
                return false;
            }
        }
        return spans.length > 0;
    }

    @Override
    public boolean isUpdatable() {
        return true;
    }
}
