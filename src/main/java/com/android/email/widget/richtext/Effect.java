package com.android.email.widget.richtext;

import android.text.Editable;
import android.view.View;

/**
 * Base for toolbar effects. T is the type of the optional value passed to apply.
 */
public abstract class Effect<T> {
    
    Toolbar mToolbar;

    // The view this effect is hooked to.
    View mHookedView;

    public static class TextSelection {
        public final int start;

        public final int end;

        /**
         * Orders the bounds so start <= end. Given (7, 3), start is 3 and end is 7.
         */
        public TextSelection(int start, int end) {
            if (start > end) {
                this.start = end;
                this.end = start;
            } else {
                this.start = start;
                this.end = end;
            }
        }

        @Override
        public String toString() {
            return "TextSelection: start=" + start + ", end=" + end;
        }

        /**
         * A collapsed cursor, where start == end, is not a selection.
         */
        public boolean isSelected() {
            return start < end;
        }
    }

    /** Indicates whether the effect is updatable. */
    public abstract boolean isUpdatable();

    /**
     * Applies the effect to a selection of text. For example, the effect "bold" sets a Bold Span to
     * a certain text range.
     * 
     * @param span Spannable of the rich text. This is actually a direct reference to the span of a
     *            <code>RichEditText</code>, so changes to it will directly affect the
     *            <code>RichEditText</code>.
     * @param sel text selection.
     * @param value optional value to be associated with this text selection.
     */
    public abstract void apply(Editable span, TextSelection sel, T value);

    public void setToolbar(Toolbar tb) {
        mToolbar = tb;
    }

    /**
     * Does nothing, so messages are dropped.
     */
    protected void log(String msg) {
    }
}
