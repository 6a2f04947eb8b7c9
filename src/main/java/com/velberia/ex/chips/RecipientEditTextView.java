package com.velberia.ex.chips;

import android.content.Context;
import android.text.Spannable;
import android.util.AttributeSet;
import android.widget.MultiAutoCompleteTextView;

import com.velberia.ex.chips.recipientchip.DrawableRecipientChip;

/** The field of a compose page's recipients (To, Cc, Bcc). */
public class RecipientEditTextView extends MultiAutoCompleteTextView {
    private RecipientChipCallback mRecipientChipCallback;

    public RecipientEditTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Who hears of the field's chips (the compose screen's encryption check). */
    public void setRecipientChipCallback(RecipientChipCallback callback) {
        mRecipientChipCallback = callback;
    }

    /** The field's text with its chips. */
    public Spannable getSpannable() {
        return getText();
    }

    /** Sets the chips of the address again, so they are drawn with its checked state. */
    public void replaceSmimeChip(String address) {
        Spannable text = getSpannable();
        for (DrawableRecipientChip chip : text.getSpans(0, text.length(), DrawableRecipientChip.class)) {
            RecipientEntry entry = chip.getEntry();
            if (entry != null && address != null && address.equalsIgnoreCase(entry.getDestination())) {
                int start = text.getSpanStart(chip);
                int end = text.getSpanEnd(chip);
                int flags = text.getSpanFlags(chip);
                text.removeSpan(chip);
                text.setSpan(chip, start, end, flags);
            }
        }
    }
}
