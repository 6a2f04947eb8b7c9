package com.android.email.widget.richtext;

import android.text.Editable;
import android.text.Spanned;
import android.widget.ToggleButton;

/**
 * Bullet effect allows making a paragraph or selection in a paragraph as a bulleted list. <br>
 * Note: If a span crosses two paragraphs, you cannot make the two paragraphs as one
 * bulleted list while the rest of the paragraphs in between as bulleted lists. For example: A <b>BC</b> DEF
 * GH <b>LLM NN</b>. Cross bold spans means span crosses two paragraph. For manipulating the two
 * paragraphs, however, the gap in between will be treaded as one item in the bulleted list.
 */
public class BulletEffect extends ToggleEffect<ListItemSpan> {
    private static final char SPACE = ' ';
    
    private static final char NEWLINE = '\n';
    
    private static final CharSequence CHAR_SPACE = " ";

    @Override
    public Class<ListItemSpan> getSpanClass() {
        return ListItemSpan.class;
    }

    @Override
    public ListItemSpan newSpan() {
        return new ListItemSpan();
    }
    
    @Override
    public void apply(Editable span, TextSelection sel, Boolean val) {
        int len = span.length();
        // A null value counts as false, so the call removes bullets instead of adding them.
        boolean canApply = val == null ? false : val;

        // When turning bullets on at two trailing newlines, the empty item ends the list and
        // nothing else is applied.
        if (canApply && removeTrailingNewlines(span, sel, len)) {
            return;
        }

        // Widens the selection to whole lines. seg_start is the start of the line holding
        // sel.start, and seg_end is the newline ending the line holding sel.end, or the text
        // length.
        int seg_start = prevLineStart(span, len, sel.start);
        int seg_end = nextLineEnd(span, len, sel.end);
        int effect_start = seg_start;
        int effect_end = seg_end;
        
        // remove all preexisting bullet spans in selection range
        ListItemSpan[] spans = span.getSpans(seg_start, seg_end, ListItemSpan.class);
        for (ListItemSpan item : spans) {
            int start = span.getSpanStart(item);
            int end = span.getSpanEnd(item);
            // Remembers how far a removed bullet reached outside the lines, so that part can be
            // given its bullet back when turning off.
            if (start < seg_start) {
                effect_start = Math.min(start, effect_start);
            }
            if (end > seg_end) {
                effect_end = Math.max(end, effect_end);
            }
            span.removeSpan(item);
        }
        
        if (canApply) {
            // Add the span discontinuously, one span per line. For example, for a portion of text:
            // [bullet item 1]\n
            // [bullet item 2]\n
            // [bullet item 3]
            // It will be split into three segments:
            // |[bullet item 1]|, |[bullet item 2]| and |[bullet item 3]|
            int seg_start_tmp = seg_start;
            for (int i = seg_start; i < seg_end; i++) {
                if (span.charAt(i) == NEWLINE) {
                    // found a bullet item
                    setSpan(span, seg_start_tmp, i);
                    seg_start_tmp = i + 1;
                }
            }
            // Uses <= so an empty last line still gets a bullet.
            if (seg_start_tmp <= seg_end) {
                // in case there is still one more segment to handle after all bullets are fully
                // identified.
                setSpan(span, seg_start_tmp, seg_end);
            }
        } else {
            // set the other portions unselected as bulleted list
            if (effect_start < seg_start) {
                setSpan(span, effect_start, seg_start);
            }
            if (effect_end > seg_end) {
                setSpan(span, seg_end, effect_end);
            }
        }
    }
    
    @Override
    protected void setSpan(Editable span, int start, int end) {
        int len = span.length();
        // Inserts a gap space unless the item already starts with one. start == len covers an
        // empty final line. The insert is wrapped in skipEffect(true) and skipEffect(false) so
        // this edit is marked for the toolbar to skip.
        if (start <= len && (len == start || span.charAt(start) != SPACE)) {
            // insert a space before bullet text to create a gap between number
            // and actual text
            mToolbar.skipEffect(true);
            span.insert(start, CHAR_SPACE);
            // The inserted space lies inside the range, so the end moves by one.
            end++;
            mToolbar.skipEffect(false);
        }
        // An empty range is inclusive at its end so text typed there joins the bullet. Otherwise
        // neither end grows.
        span.setSpan(newSpan(), start, end, start == end ? Spanned.SPAN_EXCLUSIVE_INCLUSIVE
                : Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }
    
    @Override
    public boolean isUpdatable() {
        return true;
    }

    @Override
    public boolean hasEffect(Editable span, int start, int end) {
        ListItemSpan[] spans = span.getSpans(start, end, ListItemSpan.class);
        for (ListItemSpan item : spans) {
            // True only when at least one bullet overlaps and every overlapping bullet covers the
            // whole of start to end.
            if (span.getSpanStart(item) > start || span.getSpanEnd(item) < end) {
                return false;
            }
        }
        return spans.length > 0;
    }
    
    /**
     * Scans back from the character before start, clamped to len, and returns the index after the
     * nearest newline, or 0. Empty text or a negative start is returned unchanged.
     */
    private int prevLineStart(Editable span, int len, int start) {
        if (len == 0 || start < 0) {
            return start;
        }
        if (start > len) {
            start = len;
        }
        for (int i = start - 1; i >= 0; i--) {
            if (span.charAt(i) == NEWLINE) {
                return i + 1;
            }
        }
        return 0;
    }
    
    /**
     * Returns the first newline at or after end, or len. Empty text or an end outside 0 to len - 1
     * is returned unchanged.
     */
    private int nextLineEnd(Editable span, int len, int end) {
        if (len == 0 || end >= len || end < 0) {
            return end;
        }
        for (int i = end; i < len; i++) {
            if (span.charAt(i) == NEWLINE) {
                return i;
            }
        }
        return len;
    }
    
    /**
     * Remove trailing new lines at the end of span which contains a trailing bullets with only one
     * header. After removing the trailing new lines, the last new line will be selected for next
     * active left hand style.
     * <p>
     * Reason for the removal is because we don't allow looped immediately empty items. In other
     * words, when we click on a looped bullet at last line of a span shortly after creating a new
     * bullet, tailing double newlines are supposed to exist. However, we don't allow adding in new
     * "empty" items. In this case, we will cancel the current bullets and leave blank. Meanwhile,
     * remove the last bullet item which is a newline character.
     * 
     * @param span target span of the text input.
     * @param sel active selection indicates current cursor position.
     * @param len span length.
     * @return true if a trailing new line trimmed. false otherwise.
     */
    private boolean removeTrailingNewlines(Editable span, TextSelection sel, int len) {
        // Clamped so charAt stays in range. Empty text gives -1, and the loop then does not run.
        int seg_end = sel.end >= len ? len - 1 : sel.end;
        char prevC = 0;
        char c;
        int nstart = 0, cnt = 0;

        // Walks back over newlines, allowing a space only just before a newline already counted.
        // Any other character stops the scan. nstart ends at the earliest newline counted.
        for (int i = seg_end; i >= 0; i--) {
            c = span.charAt(i);
            if (c == NEWLINE) {
                cnt++;
                nstart = i;
                prevC = c;
            } else if (c != SPACE || prevC != NEWLINE) {
                break;
            }
        }
        // Exactly two newlines means an empty item was just created. Three or more returns false.
        // This path needs the hooked view to be a ToggleButton.
        if (cnt == 2) {
            ((ToggleButton)mHookedView).setChecked(false);
            mToolbar.mRichEditText.mStyleStart = sel.end;
            ListItemSpan[] spans = span.getSpans(nstart + 1, span.length(), ListItemSpan.class);
            for (ListItemSpan item : spans) {
                span.removeSpan(item);
            }
            return true;
        }
        return false;
    }
}
