package com.android.email.chips;

import android.content.Context;
import android.graphics.Rect;
import android.text.Editable;
import android.text.util.Rfc822Token;
import android.text.util.Rfc822Tokenizer;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatMultiAutoCompleteTextView;

/**
 * Recipient field: addresses separated by commas, each one a chip. The chip under the cursor is
 * the selected one.
 */
public class COUIRecipientEditTextView extends AppCompatMultiAutoCompleteTextView {
    private final Rfc822Tokenizer tokenizer = new Rfc822Tokenizer();
    private OnFocusChangeCallback onFocusChangeCallback;

    public COUIRecipientEditTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTokenizer(tokenizer);
    }

    /**
     * The recipient whose address holds the cursor, or null when the cursor is on no address.
     */
    public RecipientChip getSelectedChip() {
        Editable text = getText();
        int cursor = getSelectionStart();
        if (text == null || cursor < 0) {
            return null;
        }
        int start = tokenizer.findTokenStart(text, cursor);
        int end = tokenizer.findTokenEnd(text, cursor);
        Rfc822Token[] tokens = Rfc822Tokenizer.tokenize(text.subSequence(start, end));
        return tokens.length == 0 ? null : new RecipientChip(tokens[0]);
    }

    public void setOnFocusChangeCallback(OnFocusChangeCallback callback) {
        onFocusChangeCallback = callback;
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        if (onFocusChangeCallback != null) {
            onFocusChangeCallback.onFocusChange(focused);
        }
    }

    public interface OnFocusChangeCallback {
        void onFocusChange(boolean isFocused);
    }

    public static class RecipientChip {
        private final Rfc822Token entry;

        RecipientChip(Rfc822Token entry) {
            this.entry = entry;
        }

        public Rfc822Token getEntry() {
            return entry;
        }
    }
}
