/*
 * Base for effects whose integer value, such as a text size or colour, lives in spans of type T.
 * apply rewrites the spans around a selection. setSpan writes a span only when its value differs
 * from the base value, and setBaseValue also pushes that base into the hooked ValueButton.
 */
package com.android.email.widget.richtext;

import android.text.Editable;
import android.text.Spanned;

public abstract class ValueEffect<T> extends Effect<Integer> {
    protected int mBaseValue;

    public abstract T newSpan(int value);

    public abstract Class<T> getSpanClass();

    public abstract int getValue(T span);

    @Override
    public void apply(Editable editable, TextSelection selection, Integer value) {
        if (value == null) return;
        int start = selection.start;
        int end = selection.end;
        int cvalue = -1;

        // Starting one character early also catches a span that ends at the selection start, and
        // the guard keeps the start from going negative. Example with base 14, selection 5–10 and
        // a value-12 span at 2–8: applying 16 removes the span, re-adds 2–5 with 12, then gives
        // 5–10 the value 16; applying 12 instead widens the range to 2–10.
        for (T span : editable.getSpans(start == 0 ? 0 : start - 1, end, getSpanClass())) {
            int spanStart = editable.getSpanStart(span);
            int spanEnd = editable.getSpanEnd(span);
            editable.removeSpan(span);
            cvalue = getValue(span);
            if (cvalue == value) {
                if (spanStart < selection.start) start = Math.min(spanStart, start);
                if (spanEnd > selection.end) end = Math.max(spanEnd, end);
            } else {
                if (spanStart < selection.start)
                    setSpan(editable, cvalue, cvalue, spanStart, selection.start);
                if (selection.end < spanEnd)
                    setSpan(editable, cvalue, cvalue, selection.end, spanEnd);
            }
        }
        // cvalue holds the value of the last span visited, or -1 if there was none.
        setSpan(editable, value, cvalue, start, end);
    }

    @Override
    public String toString() {
        return this.getClass().getSimpleName();
    }

    /**
     * False keeps Toolbar.updateButtons from changing this effect's button.
     */
    @Override
    public boolean isUpdatable() {
        return false;
    }

    public void setBaseValue(int value) {
        if ((mHookedView != null) && (mHookedView instanceof ValueButton)) {
            ((ValueButton) mHookedView).setValue(value);
        }
        mBaseValue = value;
    }

    public int getBaseValue() {
        return mBaseValue;
    }

    protected void setSpan(Editable editable, int value, int cvalue, int start, int end) {
        // Skipped only when the new value equals the base and no overlapping span held a different
        // value, so text at the base value usually stays without a span.
        if ((value != mBaseValue)
                || ((cvalue != -1) && (cvalue != value))) {
            // Zero-length ranges use SPAN_MARK_MARK because the platform rejects zero-length
            // SPAN_EXCLUSIVE_EXCLUSIVE spans.
            editable.setSpan(newSpan(value), start, end, start == end
                    ? Spanned.SPAN_MARK_MARK
                    : Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }
}
