/*
 * Mail editor text field that caps input length with one filter, reports selection changes and
 * span removals to single listeners, and changes how backspace acts around its own spans.
 * onKeyDown takes over a delete with no selection. It first removes a PhOpSpan at the cursor, then
 * clears a list item's paragraph style when that item is at most one character long, and in both
 * cases tells the span listener and consumes the key. Every other key and case goes to the
 * platform handling.
 */
package com.velberia.email.widget.text.internal;

import android.content.Context;
import android.graphics.Rect;
import android.text.Editable;
import android.text.InputFilter;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

import com.velberia.email.widget.text.span.SpanInterval;
import com.velberia.email.widget.text.span.SpanIntervalHelper;

import com.velberia.mail.compose.mailEditor.LimitMaxLengthInputFilter;

import com.velberia.email.widget.text.span.ListItemSpan;
import com.velberia.email.widget.text.span.ListSpan;

import com.velberia.email.widget.text.operatorspan.PhOpSpan;
import com.velberia.email.widget.text.operatorspan.ListHelper;

public class EditTextCustom extends EditText {

    private OnSpanChangedListener spanChangedListener;
    private OnSelectionChangedListener selectionChangedListener;

    public interface OnSelectionChangedListener {
        void onSelectionChanged(int selStart, int selEnd);
    }

    public interface OnSpanChangedListener {
        void onSpanChanged(Object object);
    }

    public EditTextCustom(Context context, AttributeSet attrs) {
        super(context, attrs);
        // setFilters replaces any filters set from XML attributes, so the length limit becomes the
        // only input filter.
        setFilters(new InputFilter[] { new LimitMaxLengthInputFilter(context) });
    }

    @Override
    protected void onFocusChanged(boolean gainFocus, int direction,
            Rect previouslyFocusedRect) {
        super.onFocusChanged(gainFocus, direction, previouslyFocusedRect);
        // On focus gain, reports a collapsed selection at 0 whatever the real cursor position is.
        if (gainFocus) {
            if (selectionChangedListener != null) {
                selectionChangedListener.onSelectionChanged(0, 0);
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // With no layout yet, the key is refused, because the offsets below can't be computed.
        if (getLayout() == null) {
            return false;
        }
        int selectStart = getSelectionEnd();
        // The key is also refused when the offset right of the cursor lies past the end of the
        // text.
        if (getLayout().getOffsetToRightOf(selectStart) > length()) {
            return false;
        }
        int keyValue = event.getKeyCode();
        selectStart = getSelectionStart();
        // Backspace without a selection: drop a span at the cursor, or the
        // paragraph style of a paragraph at most one character long.
        if (keyValue == KeyEvent.KEYCODE_DEL
                && selectStart == getSelectionEnd()) {
            Editable spannable = getEditableText();
            PhOpSpan[] spans = spannable.getSpans(selectStart,
                    selectStart, PhOpSpan.class);
            if (spans.length != 0) {
                // Only the first span found is removed, so several spans at one offset take one
                // backspace each, and no text is deleted.
                spannable.removeSpan(spans[0]);
                if (spanChangedListener != null) {
                    spanChangedListener.onSpanChanged(spans[0]);
                }
                return true;
            }
            ListSpan styleSpan = ListHelper.getList(
                    spannable, selectStart);
            if (styleSpan == null) {
                return super.onKeyDown(keyValue, event);
            }
            ListItemSpan marker = ListHelper.getListItem(
                    spannable, selectStart);
            if (marker == null) {
                return super.onKeyDown(keyValue, event);
            }
            SpanInterval spanInterval = SpanIntervalHelper
                    .getInterval(spannable, marker);
            // Only items of length 0 or 1 lose their list style: an item over [10, 11) does, while
            // one over [10, 15) gets a normal delete.
            if (spanInterval.end - spanInterval.start > 1) {
                return super.onKeyDown(keyValue, event);
            }
            // Both splits, true and then false, run at the item start before removeList at that
            // offset; the key is consumed, so no character is deleted.
            ListHelper.split(spannable,
                    spanInterval.start, true);
            ListHelper.split(spannable,
                    spanInterval.start, false);
            ListHelper.removeList(
                    spannable, spanInterval.start);
            if (spanChangedListener != null) {
                spanChangedListener.onSpanChanged(styleSpan);
            }
            return true;
        }
        return super.onKeyDown(keyValue, event);
    }

    @Override
    protected void onSelectionChanged(int selStart, int selEnd) {
        super.onSelectionChanged(selStart, selEnd);
        if (selectionChangedListener != null) {
            selectionChangedListener.onSelectionChanged(selStart, selEnd);
        }
    }

    @Override
    public boolean performLongClick() {

        boolean handled = false;
        try {
            // An IllegalStateException from the platform long-click is swallowed and reported as
            // not handled.
            handled = super.performLongClick();
        } catch (IllegalStateException e) {
        }

        return handled;
    }

    public void setOnSpanChangedListener(
            OnSpanChangedListener listener) {
        spanChangedListener = listener;
    }

    public void setSelectionChangedListener(
            OnSelectionChangedListener listener) {
        selectionChangedListener = listener;
    }
}
