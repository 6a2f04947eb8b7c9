/*
 * Keeps typed text on its own line next to inline images in the MailEditor, and clears spans
 * emptied by deletions. beforeTextChanged records the old length and whether a BlockImageSpan sits
 * just before or just after the cursor. afterTextChanged reads these to tell a deletion from an
 * insertion and, beside an image, adds a line break. Edits made inside afterTextChanged re-enter
 * both callbacks.
 */
package com.android.email.compose.editor;

import android.text.Editable;
import android.text.ParcelableSpan;
import android.text.Spanned;
import android.text.TextWatcher;

import com.android.email.compose.editor.span.BlockImageSpan;

/**
 * 负责显示于监听MailEditor内部EditText TextWatch
 */

public class RichTextWatcher implements TextWatcher {

    private MailEditor editor;

    /**
     * 文本变化前的长度
     */
    private int previousLength = 0;
    /**
     * Old cursor offset when an image span covers the character just before it, else -1;
     * afterTextChanged inserts the line break here.
     */
    private int imageEndPosition = -1;
    /**
     * True when an image span covers the character just after the old cursor.
     */
    private boolean imageAfterCursor;

    public RichTextWatcher(MailEditor editor) {
        this.editor = editor;
    }

    /**
     * 检测到文本删除时，找到并移除长度为0的Span
     */
    private void removeEmptySpans() {
        Editable editable = this.editor.getEditableText();
        int selEnd = this.editor.getSelectionStart();
        // Only spans at the cursor are checked, since a deletion collapses spans there; a span
        // whose start equals its end has lost all its text.
        for (ParcelableSpan span : editable.getSpans(selEnd, selEnd, ParcelableSpan.class)) {
            if (editable.getSpanStart(span) == editable.getSpanEnd(span)) {
                editable.removeSpan(span);
            }
        }
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        previousLength = s.length();
        Spanned spanned = this.editor.getText();
        final int curSelect = this.editor.getSelectionStart();
        // At offset 0 there is no character before the cursor, so curSelect - 1 would be negative.
        if (curSelect == 0) {
            this.imageEndPosition = -1;
        } else {
            BlockImageSpan[] imageSpans = spanned.getSpans(curSelect - 1, curSelect,
                    BlockImageSpan.class);
            if (imageSpans.length > 0) {
                // 说明当前光标和一个图片相邻
                this.imageEndPosition = curSelect;
            } else {
                this.imageEndPosition = -1;
            }
        }
        BlockImageSpan[] afterImageSpans = spanned.getSpans(curSelect, curSelect + 1,
                BlockImageSpan.class);
        this.imageAfterCursor = afterImageSpans.length > 0;
    }

    /**
     * 文本增加时在图片前后补换行，文本删除时只移除长度为0的Span
     */
    @Override
    public void afterTextChanged(Editable s) {
        // A shorter text means a deletion, so no line break is added; a same-length replacement
        // takes the insertion path.
        if (s.toString().length() < previousLength) {
            if (s.length() > 0) {
                removeEmptySpans();
            }
            return;
        }
        // 符合条件，至少增加了一个字符时， 非删除文本
        int curSel = this.editor.getSelectionStart();
        String cursorChar = s.toString();
        // Example: image at 0..1, cursor 1, typing 'a' gives "[img]a" with cursor 2; charAt(1) is
        // 'a', so "\n" goes in at 1, giving "[img]\na".
        if (this.imageEndPosition != -1 && curSel > 0
                && cursorChar.charAt(curSel - 1) != '\n') {
            // Puts a line break at the old cursor position, between the image and the typed text.
            // Editing the Editable here calls this watcher again, and that call already adds the
            // line break before an image that follows the typed text.
            s.insert(this.imageEndPosition, "\n");
            return;
        }
        if (this.imageAfterCursor && curSel >= 0) {
            if (curSel > 0 && cursorChar.charAt(curSel - 1) != '\n') {
                s.insert(curSel, "\n");
            }
            // 让光标不动
            this.editor.setSelection(curSel);
        }
    }
}
