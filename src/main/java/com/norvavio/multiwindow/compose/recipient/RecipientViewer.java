/*
 * Wires the to, cc and bcc chip fields of a compose view when it is created: autocomplete adapters
 * for the account, RFC 822 tokenizing, long-click and focus listeners, and theme-matched dropdown
 * backgrounds. Afterwards, focus changes drive the cc/bcc block: focusing cc or bcc expands it and
 * shows that field's address-list button, while leaving them with bcc empty collapses bcc again.
 * onViewCreated must run first, since the fields and bindings the listeners read are assigned
 * there.
 */
package com.norvavio.multiwindow.compose.recipient;

import android.text.TextUtils;
import android.text.util.Rfc822Tokenizer;
import android.view.View;

import com.android.email.R;
import com.android.email.databinding.CcBccViewBinding;
import com.android.email.databinding.ComposeBinding;
import com.velberia.ex.chips.RecipientEditTextView;
import com.velberia.mail.compose.CcBccView;
import com.velberia.mail.compose.RecipientAdapter;
import com.android.email.providers.Account;
import com.velberia.mail.utils.Utils;
import com.norvavio.multiwindow.compose.ComposeViewHolder;

public class RecipientViewer implements View.OnLongClickListener, View.OnFocusChangeListener {
    private ComposeBinding binding;
    private CcBccView ccBccView;
    private RecipientEditTextView to, cc, bcc;
    private CcBccViewBinding ccBccViewBinding;

    @Override
    public boolean onLongClick(View view) {
        // Registered only on the three recipient fields, so the cast always matches.
        RecipientEditTextView recipientField = (RecipientEditTextView) view;
        // An unfocused non-empty field takes focus and consumes the long click; otherwise
        // returning false lets the default long-click handling run.
        if (!recipientField.hasFocus() &&
                recipientField.getText().length() > 0) {
            recipientField.requestFocus();
            return true;
        }
        return false;
    }

    @Override
    public void onFocusChange(View view, boolean b) {
        // The view is matched by id against the fields stored in onViewCreated, so a null field
        // there would fail here.
        int id = view.getId();
        if (id == to.getId()) {
            if (b) {
                binding.toBinding.addToAddressListBtn.setVisibility(View.VISIBLE);
            } else {
                binding.toBinding.addToAddressListBtn.setVisibility(View.GONE);
            }
        } else if (id == cc.getId()) {
            if (b) {
                if(!ccBccView.isBccVisible()){
                    ccBccView.updateRecipientViews(true, true, true);
                }
                ccBccViewBinding.addCcAddressListBtn.setVisibility(View.VISIBLE);
            } else {
                ccBccViewBinding.addCcAddressListBtn.setVisibility(View.GONE);
                // bcc collapses only if it is empty and focus has not moved into it, so tabbing
                // from cc to bcc keeps the row open.
                if (TextUtils.isEmpty(bcc.getText().toString()) && !bcc.isFocused()) {
                    ccBccView.updateRecipientViews(true, true, false);
                }
            }
        } else if (id == bcc.getId()) {
            if (b) {
                ccBccViewBinding.addBccAddressListBtn.setVisibility(View.VISIBLE);
                if(!ccBccView.isBccVisible()){
                    ccBccView.updateRecipientViews(true, true, true);
                }
            } else {
                ccBccViewBinding.addBccAddressListBtn.setVisibility(View.GONE);
                // The mirror check on cc's focus keeps the row open when moving from bcc back to
                // cc.
                if (TextUtils.isEmpty(bcc.getText().toString()) && !cc.isFocused()) {
                    ccBccView.updateRecipientViews(true, true, false);
                }
            }
        }
    }
    /**
     * On view created.
     *
     * @param holder       the holder
     * @param showCcBcc    the show cc bcc
     * @param mAccount     the m account
     */
    public void onViewCreated(final ComposeViewHolder holder, final boolean showCcBcc, Account mAccount) {
        // Adapters are set only for a non-null account, but tokenizers, listeners and dropdown
        // backgrounds are always set.
        binding = holder.getComposeBinding();
        ccBccViewBinding = holder.getCcBccViewBinding();
        ccBccView = binding.ccBccBinding.ccBccWrapper;
        if (mAccount != null) {
            setupRecipient(binding.toBinding.to, mAccount);
            setupRecipient(ccBccViewBinding.cc, mAccount);
            setupRecipient(ccBccViewBinding.bcc, mAccount);
        }
        to = binding.toBinding.to;
        cc = ccBccViewBinding.cc;
        bcc = ccBccViewBinding.bcc;
        // The RFC 822 tokenizer splits typed text on commas into separate address tokens.
        to.setTokenizer(new Rfc822Tokenizer());
        cc.setTokenizer(new Rfc822Tokenizer());
        bcc.setTokenizer(new Rfc822Tokenizer());
        to.setOnLongClickListener(this);
        cc.setOnLongClickListener(this);
        bcc.setOnLongClickListener(this);
        to.setOnFocusChangeListener(this);
        cc.setOnFocusChangeListener(this);
        bcc.setOnFocusChangeListener(this);
        to.setDropDownBackgroundResource(Utils.isDarkMode() ? R.drawable.account_auto_complete_dropdown_bg_dark : R.drawable.account_auto_complete_dropdown_bg);
        cc.setDropDownBackgroundResource(Utils.isDarkMode() ? R.drawable.account_auto_complete_dropdown_bg_dark : R.drawable.account_auto_complete_dropdown_bg);
        // The condition is written inverted here but selects the same drawable as for to and cc.
        bcc.setDropDownBackgroundResource(!Utils.isDarkMode() ? R.drawable.account_auto_complete_dropdown_bg : R.drawable.account_auto_complete_dropdown_bg_dark);

        // Expands the cc/bcc block right away when the caller asks for it to be shown.
        if (showCcBcc) {
            ccBccView.updateRecipientViews(false, true, true);
        }
    }

    /**
     * Setup recipient.
     *
     * @param view    the view
     * @param mAccount the m account
     */
    private void setupRecipient(RecipientEditTextView view, Account mAccount) {
        // A threshold of 1 makes suggestions appear after the first typed character.
        view.setThreshold(1);
        view.setAdapter(new RecipientAdapter(view.getContext(), mAccount));
    }
}
