package com.velberia.ex.chips;

import android.content.Context;
import android.text.Editable;
import android.text.Spannable;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.util.Rfc822Token;
import android.util.AttributeSet;
import android.widget.MultiAutoCompleteTextView;

import com.velberia.email.provider.EmailSmallBean;
import com.velberia.ex.chips.recipientchip.DrawableRecipientChip;

import java.util.Arrays;
import java.util.List;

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

    /** Adds the recipient at the end of the field as a chip: its text "name <address>, " carrying the entry. */
    public void submitItemAtPositionbyESB(EmailSmallBean bean) {
        String name = TextUtils.isEmpty(bean.name) ? bean.email : bean.name;
        String chipText = new Rfc822Token(name, bean.email, null).toString() + ",";
        Editable text = getText();
        int start = text.length();
        text.append(chipText).append(' ');
        RecipientEntry entry = RecipientEntry.constructSecondLevelEntry(name, 0, bean.email, 0, null,
                bean.id, 0, null, true, false);
        text.setSpan(new EntryChip(entry), start, start + chipText.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    public void submitItemAtPositionbyESB(List<EmailSmallBean> beans) {
        for (EmailSmallBean bean : beans) {
            submitItemAtPositionbyESB(bean);
        }
    }

    /** Removes the chips of the recipient's address, with their text and the space after it. */
    public void deleteChipByEmailSmallBean(EmailSmallBean bean) {
        Editable text = getText();
        for (DrawableRecipientChip chip : text.getSpans(0, text.length(), DrawableRecipientChip.class)) {
            if (bean.email != null && bean.email.equalsIgnoreCase(chip.getEntry().getDestination())) {
                int start = text.getSpanStart(chip);
                int end = text.getSpanEnd(chip);
                if (end < text.length() && text.charAt(end) == ' ') {
                    end++;
                }
                text.removeSpan(chip);
                text.delete(start, end);
            }
        }
    }

    /** The field's chips in the order they stand in the text. */
    public DrawableRecipientChip[] getSortedRecipients() {
        Spannable text = getSpannable();
        DrawableRecipientChip[] chips = text.getSpans(0, text.length(), DrawableRecipientChip.class);
        Arrays.sort(chips, (a, b) -> Integer.compare(text.getSpanStart(a), text.getSpanStart(b)));
        return chips;
    }

    /** A chip that the field itself adds: a span carrying its recipient. */
    private static final class EntryChip implements DrawableRecipientChip {
        private final RecipientEntry entry;

        EntryChip(RecipientEntry entry) {
            this.entry = entry;
        }

        @Override
        public RecipientEntry getEntry() {
            return entry;
        }
    }
}
