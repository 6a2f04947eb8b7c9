/*
 * Watches one recipient chip field, forwarding each completed edit to another listener and
 * flagging the shared compose model when the edit added a chip with a valid address. Before each
 * change it snapshots the field's sorted chips, and after the change it compares the new count
 * with that snapshot.
 */
package com.norvavio.multiwindow.compose.recipient;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.util.Rfc822Token;
import android.text.util.Rfc822Tokenizer;

import com.velberia.ex.chips.RecipientEditTextView;
import com.velberia.ex.chips.recipientchip.DrawableRecipientChip;
import com.velberia.mail.utils.ContactHelper;
import com.norvavio.multiwindow.compose.viewmode.ShareComposeViewModel;

public class RecipientTextWatcher implements TextWatcher {

    private RecipientEditTextView mView;
    private TextWatcher mListener;
    private ShareComposeViewModel shareComposeViewModel;
    private DrawableRecipientChip[] mRecipsBeforChanged;
    private DrawableRecipientChip[] mRecipsAfterChanged;
    public RecipientTextWatcher(RecipientEditTextView view, TextWatcher listener,
                                ShareComposeViewModel shareComposeViewModel) {
        mView = view;
        mListener = listener;
        this.shareComposeViewModel = shareComposeViewModel;
    }
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        // Android calls beforeTextChanged before afterTextChanged for each edit, so this snapshot
        // is set whenever the comparison below reads it.
        mRecipsBeforChanged = mView.getSortedRecipients();
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        // Forwarding comes first, so the draft is saved even when the edit removed chips or added
        // an invalid one.
        mListener.afterTextChanged(s);
        mRecipsAfterChanged = mView.getSortedRecipients();
        // Only a growth in chip count counts as an addition; for example going from 2 chips to 3
        // picks element 2, the last in the sorted array, as the added chip.
        if (mRecipsAfterChanged.length > 0 && (mRecipsAfterChanged.length > mRecipsBeforChanged.length)) {
            DrawableRecipientChip changedChip = mRecipsAfterChanged[mRecipsAfterChanged.length-1];
            if (!TextUtils.isEmpty(changedChip.getEntry().getDestination()) && isValid(changedChip.getEntry().getDestination())) {
                shareComposeViewModel.setComposeSendStatus(5);
            }
        }
    }
    private boolean isValid(CharSequence text) {
        if (TextUtils.isEmpty(text)) {
            return false;
        }
        boolean isValid = false;
        Rfc822Token[] tokens = Rfc822Tokenizer.tokenize(text);
        if (tokens.length == 1) {
            isValid = ContactHelper.isValid(text);
        }
        return isValid;
    }
}
