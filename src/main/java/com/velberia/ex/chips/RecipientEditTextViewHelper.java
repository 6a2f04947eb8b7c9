/*
 * Connects recipient-chip events in a RecipientEditTextView to a ComposeEncrypter that verifies
 * recipients for encryption. Before a chip is added, its destination is queued as pending. After
 * it is added, the encrypter is asked to verify it. A later afterVerifyRecipient call removes it
 * from the queue and swaps the chip for an S/MIME chip. Deleting a chip also dequeues it and
 * cancels its verification. Most hooks do nothing when the encrypter reports that encryption is
 * unsupported.
 */
package com.velberia.ex.chips;

import android.text.Spannable;

import com.velberia.ex.chips.recipientchip.DrawableRecipientChip;
import com.velberia.mail.compose.ComposeEncrypter;

import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

public class RecipientEditTextViewHelper implements RecipientChipCallback {
    private RecipientEditTextView textView;
    private ComposeEncrypter composeEncrypter;
    private String mTag;

    /**
     * Destinations still awaiting verification; the contains check in beforeChipAdd keeps each
     * address in it at most once.
     */
    private Queue<String> mQueue = new ConcurrentLinkedQueue<String>();

    public RecipientEditTextViewHelper(RecipientEditTextView textView, ComposeEncrypter composeEncrypter,
                                       String name) {
        this.textView = textView;
        this.composeEncrypter = composeEncrypter;
        this.mTag = name;
    }

    public void afterVerifyRecipient(String email) {
        // The chip is replaced only if the address was still pending, so a result for a deleted or
        // already verified address is ignored.
        if (this.mQueue.remove(email)) {
            this.textView.replaceSmimeChip(email);
        }
    }

    public void clearRecipient() {
        this.textView.getText().clear();
    }

    /**
     * Re-queues and re-verifies every chip currently in the field, calling both add hooks in order
     * for each one.
     */
    public void verifyAllRecipient() {
        if (isSupportEncrypt()) {
            RecipientEditTextView toView;
            toView = this.textView;
            Spannable span = toView.getSpannable();
            DrawableRecipientChip[] spans = span.getSpans(0, toView.getText().length(), DrawableRecipientChip.class);
            final int length = spans.length;
            for (int i = 0; i < length; i += 1) {
                RecipientEntry entry = spans[i].getEntry();
                beforeChipAdd(entry, false);
                afterChipAdd(entry, false);
            }
        }
    }

    @Override
    public void beforeChipAdd(RecipientEntry entry, boolean isFromPaste) {
        if (isSupportEncrypt()) {
            String destination = entry.getDestination();
            if (!this.mQueue.contains(destination)) {
                this.mQueue.add(destination);
            }
        }
    }

    @Override
    public void afterChipAdd(RecipientEntry entry, boolean isFromPaste) {
        if (isSupportEncrypt()) {
            composeEncrypter.verifiyRecipient(entry, isFromPaste);
        }
    }

    @Override
    public void beforeCleanChip() {
        // Cancels verification for every chip in the field but leaves mQueue as it is.
        if (isSupportEncrypt()) {
            RecipientEditTextView toView;
            toView = this.textView; 
            Spannable span = toView.getSpannable();
            DrawableRecipientChip[] spans = span.getSpans(0, toView.getText().length(), DrawableRecipientChip.class);
            final int length = spans.length;
            for (int i = 0; i < length; i += 1) {
                composeEncrypter.cancelRecipient(spans[i].getEntry());
            }
        }
    }
    
    @Override
    public void onChipDelete(RecipientEntry entry){
        // Runs whether or not encryption is supported.
        this.mQueue.remove(entry.getDestination());
        composeEncrypter.cancelRecipient(entry);
    }
    
    @Override
    public boolean isChecking(RecipientEntry entry){
        return this.mQueue.contains(entry.getDestination());
    }
    
    @Override
    public boolean isSupportEncrypt(){
        return composeEncrypter.isSupportEncrypt();
    }
    
    @Override
    public boolean isTrust(RecipientEntry entry){
        return composeEncrypter.isTrust(entry);
    }
}
