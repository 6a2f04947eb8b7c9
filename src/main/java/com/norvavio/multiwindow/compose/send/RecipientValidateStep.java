/*
 * Checks recipients before sending, in two stages. First, To, Cc and Bcc together must hold at
 * least one RFC 822 token. Second, every token must pass the validator. Each failure navigates to
 * its own compose dialog and makes run() return false. getAddressesFromList turns a field's text
 * into token strings for both stages, and rejected addresses gather in the invalidate list, whose
 * size decides the second stage.
 */
package com.norvavio.multiwindow.compose.send;

import android.text.util.Rfc822Token;
import android.text.util.Rfc822Tokenizer;

import androidx.navigation.NavController;

import com.android.email.R;
import com.android.email.databinding.CcBccViewBinding;
import com.android.email.databinding.ComposeBinding;
import com.velberia.email.EmailAddressValidator;
import com.velberia.ex.chips.RecipientEditTextView;
import com.norvavio.multiwindow.compose.ComposeDialogFragmentArgs;

import java.util.ArrayList;
import java.util.List;

public class RecipientValidateStep implements SendStep {
    private NavController navController;
    /**
     * Gathers every address the validator rejects across all three fields. Only its size is read,
     * in validateRecipient().
     */
    private final List<String> invalidate;
    private EmailAddressValidator validator;
    private ComposeBinding binding;
    private CcBccViewBinding ccBccViewBinding;

    public RecipientValidateStep(NavController navController, ComposeBinding binding) {
        this.navController = navController;
        this.binding = binding;
        this.invalidate = new ArrayList<>();
        this.validator = new EmailAddressValidator();
        // The Cc and Bcc views come from binding the wrapper view inside the compose binding, not
        // from a separate layout.
        this.ccBccViewBinding = CcBccViewBinding.bind(binding.ccBccBinding.ccBccWrapper);
    }

    @Override
    public boolean run() {
        // The empty check comes first, so a message with no recipients at all shows the
        // recipient-needed dialog rather than the invalid-address dialog.
        if (noRecipient()) {
            onNoRecipient();
            return false;
        }

        // Warn the user if any recipient address is invalid.
        if (!validateRecipient()) {
            onInvalidated();
            return false;
        }
        return true;
    }

    private boolean noRecipient() {
        return getAddressesFromList(binding.toBinding.to).length == 0 &&
                getAddressesFromList(ccBccViewBinding.cc).length == 0 &&
                getAddressesFromList(ccBccViewBinding.bcc).length == 0;
    }

    private void validateEmail(String[] emails) {
        for (String address : emails) {
            if (!validator.isValid(address)) {
                // Duplicates are kept. The same bad address in To and Cc is added twice.
                invalidate.add(address);
            }
        }
    }

    private boolean validateRecipient() {
        validateEmail(getAddressesFromList(binding.toBinding.to));
        validateEmail(getAddressesFromList(ccBccViewBinding.cc));
        validateEmail(getAddressesFromList(ccBccViewBinding.bcc));
        return invalidate.size() == 0;
    }

    private void onNoRecipient() {
        final ComposeDialogFragmentArgs.Builder builder = new ComposeDialogFragmentArgs.Builder();
        builder.setMessageId(R.string.recipient_needed)
                .setPositiveId(R.string.ok).setType(-1);
        navController.navigate(R.id.compose_dialog, builder.build().toBundle());
    }

    private void onInvalidated() {
        final ComposeDialogFragmentArgs.Builder builder = new ComposeDialogFragmentArgs.Builder();
        builder.setMessageId(R.string.invalid_recipient_dialog_message)
                .setTitleId(R.string.invalid_recipient_dialog_title)
                .setPositiveId(R.string.ok).setType(-1);
        navController.navigate(R.id.compose_dialog, builder.build().toBundle());
    }

    public String[] getAddressesFromList(RecipientEditTextView list) {
        // A missing view yields an empty array, which noRecipient() treats as a field with no
        // addresses.
        if (list == null) {
            return new String[0];
        }
        CharSequence listString = list.getText();
        Rfc822Token[] addresses = Rfc822Tokenizer.tokenize(listString);
        String[] result = new String[addresses.length];
        for (int i = 0; i < addresses.length; i++) {
            // Rfc822Token.toString() returns the whole formatted token, including any display name
            // and angle brackets, so the validator receives that full string rather than only
            // getAddress().
            result[i] = addresses[i].toString();
        }
        return result;
    }

    @Override
    public boolean finish() {
        return false;
    }
}
