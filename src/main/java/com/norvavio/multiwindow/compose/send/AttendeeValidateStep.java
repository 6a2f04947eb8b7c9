/*
 * Checks before sending that at least one of the To, Cc or Bcc fields holds a well-formed address
 * other than the organizer's. If none does, run() navigates to the compose dialog with an
 * attendee-needed message and returns false. The private overload tokenizes one field's text, and
 * the validator built in the constructor judges each address. finish() always returns false.
 */
package com.norvavio.multiwindow.compose.send;

import android.text.TextUtils;
import android.text.util.Rfc822Token;
import android.text.util.Rfc822Tokenizer;

import androidx.navigation.NavController;

import com.android.email.R;
import com.velberia.email.EmailAddressValidator;
import com.velberia.ex.chips.RecipientEditTextView;
import com.norvavio.multiwindow.compose.ComposeDialogFragmentArgs;
import com.norvavio.multiwindow.compose.ComposeViewHolder;

public class AttendeeValidateStep implements SendStep {

    private NavController navController;
    private ComposeViewHolder viewHolder;
    /**
     * Compared case-insensitively against each address. When it is null or empty, every field
     * check fails, so run() always reports that no attendee is present.
     */
    private String organizer;
    private EmailAddressValidator validator;

    public AttendeeValidateStep(NavController navController, String organizer, ComposeViewHolder viewHolder) {
        this.navController = navController;
        this.organizer = organizer;
        this.validator = new EmailAddressValidator();
        this.viewHolder = viewHolder;
    }

    @Override
    public boolean run() {
        if (!hasAttendee()) {
            onNoAttendee();
            return false;
        }
        return true;
    }

    private boolean hasAttendee() {
        RecipientEditTextView to = viewHolder.getComposeBinding().toBinding.to;
        RecipientEditTextView bcc = viewHolder.getCcBccViewBinding().bcc;
        RecipientEditTextView cc = viewHolder.getCcBccViewBinding().cc;

        // Fields are checked in the order To, Cc, Bcc, and the check stops at the first field that
        // holds a qualifying address.
        return hasAttendee(organizer, to.getText().toString()) || hasAttendee(organizer, cc.getText().toString())
                || hasAttendee(organizer, bcc.getText().toString());
    }

    private void onNoAttendee() {
        final ComposeDialogFragmentArgs.Builder builder = new ComposeDialogFragmentArgs.Builder();
        // Dialog type -1 with only a positive button, so the user can only acknowledge the
        // message.
        builder.setMessageId(R.string.attendee_needed).setTitleId(R.string.recipient_needed_title)
                .setPositiveId(R.string.ok).setType(-1);
        navController.navigate(R.id.compose_dialog, builder.build().toBundle());
    }

    private boolean hasAttendee(String organizer, String addresses) {
        // With no organizer, or an empty field, the field counts as having no attendee.
        if (TextUtils.isEmpty(organizer) || TextUtils.isEmpty(addresses)) {
            return false;
        }
        final Rfc822Token[] tokens = Rfc822Tokenizer.tokenize(addresses);

        if (tokens == null) {
            return false;
        }

        for (int i = 0; i < tokens.length; i++) {
            final Rfc822Token token = tokens[i];
            // Tokens with no address part, such as those produced by stray separators, are skipped
            // rather than counted as invalid.
            if (TextUtils.isEmpty(token.getAddress())) {
                continue;
            }

            // Validate each address.
            if (validator.isValid(token.getAddress()) && !token.getAddress().equalsIgnoreCase(organizer)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean finish() {
        return false;
    }
}
