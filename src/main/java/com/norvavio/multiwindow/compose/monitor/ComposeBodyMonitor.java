/*
 * Fills the compose editor from the view model and keeps the account's signature in the body text.
 * monitor stores the view model and binding holder, seeds mSignature from the view model, then
 * observes three LiveData. Body info sets the subject, HTML body, cursor and quoted text; inline
 * attachments are inserted as images; each account change runs appendSignature. The signature
 * logic locates the previous signature in the body, then replaces it or appends the new one. It
 * writes the result back to both mSignature and the view model, so later account or locale changes
 * start from what the body holds.
 */
package com.norvavio.multiwindow.compose.monitor;

import android.content.Context;
import android.text.Editable;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.View;

import androidx.lifecycle.Observer;

import com.android.email.databinding.ComposeBinding;
import com.android.email.databinding.ComposeQuoteBinding;
import com.velberia.email.widget.text.MailEditor;
import com.velberia.email.widget.text.SpannedHtmlParser;
import com.android.email.providers.Account;
import com.android.email.providers.Attachment;
import com.norvavio.multiwindow.compose.ComposeBindingHolder;
import com.norvavio.multiwindow.compose.bean.BodyInfo;
import com.norvavio.multiwindow.compose.utils.SignatureUtils;
import com.norvavio.multiwindow.compose.viewmode.ComposeViewModel;
import com.norvavio.multiwindow.main.ui.list.LifecycleStoreOwner;
import com.norvavio.multiwindow.utils.ViewModelUtils;

import java.util.Locale;

public class ComposeBodyMonitor implements ViewModeMonitor {
    private ComposeViewModel mComposeViewModel;
    private ComposeBindingHolder bindingHolder;
    private String mSignature;

    @Override
    public void monitor(LifecycleStoreOwner owner, ComposeBindingHolder bindingHolder) {
        mComposeViewModel = ViewModelUtils.getViewModel(owner, ComposeViewModel.class, false);
        this.bindingHolder = bindingHolder;
        // Seeding from the view model's signature lets a recreated monitor find and replace the
        // signature already in the body instead of adding a second one.
        mSignature = mComposeViewModel.signature;
        mComposeViewModel.getBodyInfo().observe(owner, new Observer<BodyInfo>() {
            @Override
            public void onChanged(BodyInfo bodyInfo) {
                if (bodyInfo == null) {
                    return;
                }
                String body = bodyInfo.getBody();
                CharSequence quote = bodyInfo.getQuote();
                String subject = bodyInfo.getSubject();
                int selectionStart = bodyInfo.getSelectionStart();
                ComposeBinding composeBinding = bindingHolder.getComposeBinding();
                // An empty subject or body leaves the current field as it is, and a selection of
                // -1 leaves the cursor where it is.
                if (!TextUtils.isEmpty(subject)) {
                    composeBinding.subjectBinding.subject.setText(subject);
                }
                if (!TextUtils.isEmpty(body)) {
                    composeBinding.composeBodyBinding.body.setHtml(body);
                }
                if (selectionStart != -1) {
                    composeBinding.composeBodyBinding.body.setSelection(selectionStart);
                }
                ComposeQuoteBinding composeQuoteBinding = bindingHolder.getComposeQuoteBinding();
                // A null quote, or one of at most 2,100,000 characters, keeps the inline view
                // visible. Longer quotes hide that view, and the quote text is not loaded.
                if (quote == null || quote.length() <= 2100000) {
                    composeQuoteBinding.quotedTextView.setResInlineVisibility(View.VISIBLE);
                    if (quote != null) {
                        composeQuoteBinding.quotedTextView.setQuotedTextFromDraft(quote, false);
                        // The quote check box starts checked unless the body info marks the quote
                        // as hidden.
                        composeQuoteBinding.quotedTextView.updateCheckedState(!bodyInfo.isQuoteHide());
                    } else {
                        composeQuoteBinding.quotedTextView.hideView();
                    }
                } else {
                    composeQuoteBinding.quotedTextView.setResInlineVisibility(View.GONE);
                }
            }
        });
        mComposeViewModel.clearInlineLiveData();
        mComposeViewModel.getInlineLiveData().observe(owner, list -> {
            for (Attachment attachment : list) {
                // Each inline image is inserted from its content Uri, with position -1.
                bindingHolder.getComposeBinding().composeBodyBinding.body.insertImage(attachment.contentUri, -1);
            }
        });
        mComposeViewModel.getAccount().observe(owner, new Observer<Account>() {
            @Override
            public void onChanged(Account account) {
                appendSignature(account, mComposeViewModel.getContext());
            }
        });
    }

    /**
     * Runs on every account emission but rewrites the signature only when the account key or the
     * default locale tag differs from what the view model last recorded. Both values are recorded
     * first, so a repeated emission of the same account and locale changes nothing.
     */
    private void appendSignature(Account account, Context context) {
        if (account == null)return;
        final long oldAccountId = mComposeViewModel.accountId;
        final long newAccountId = account.accountKey();
        final boolean accountUnset = oldAccountId == -1L;
        // Read before accountId is overwritten below. Moving the assignment above this line would
        // make every account look unchanged.
        final boolean accountChanged = mComposeViewModel.accountId != newAccountId;
        final boolean isContainsQuote = mComposeViewModel.getAction() == 4;
        // Action code 4 never gets a signature. Action code 3 on the first account set passes
        // true, which stops the append only when no signature is known and none is found in the
        // body.
        final boolean shouldAppend = mComposeViewModel.getAction() == 3;
        String locale = Locale.getDefault().toLanguageTag();
        boolean localeChanged = !TextUtils.equals(locale, mComposeViewModel.locale);
        mComposeViewModel.locale = locale;
        mComposeViewModel.accountId = newAccountId;
        if (!isContainsQuote && (localeChanged || accountChanged)) {
            appendSignature(SignatureUtils.getAccountSignature(context, account), context, shouldAppend && accountUnset);
        }
    }

    private void appendSignature(String signature, Context context, boolean appendSignature) {
        MailEditor body = bindingHolder.getComposeBinding().composeBodyBinding.body;
        // A negative start means the stored signature was not found in the body's HTML.
        int signatureStartPosition = SignatureUtils.getSignatureStartPosition(mSignature, body.getHtml(), context);
        //没有之前的签名，但是正文与签名相同，追加输入了签名，则不再签名
        if (mSignature == null && signatureStartPosition < 0) {
            // Searches for the new signature in the body, passing the extra false flag. If it is
            // already there, its span is rewritten and it is adopted as the current signature,
            // without appending a copy.
            signatureStartPosition = SignatureUtils.getSignatureStartPosition(signature, body.getHtml(), false, context);
            if (signatureStartPosition >= 0) {
                Spanned signatureSpannable = SignatureUtils.getSpannedText(signature, context);
                reAppendSignature(body, signatureStartPosition, signatureSpannable.length(), signatureSpannable);
                mComposeViewModel.signature = signature;
                mSignature = signature;
                return;
            }
            if (appendSignature) {
                return;
            }
        }
        // Rewrites when the signature text changed or the old one is missing from the body. An
        // unchanged signature that is still present is left alone.
        if (!TextUtils.equals(signature, mSignature) || signatureStartPosition < 0) {
            String newSignature;
            // Signatures that are not div blocks have their newlines turned into <br> before
            // conversion to spans.
            if (!SpannedHtmlParser.isDivBlock(signature)) {
                newSignature = signature.replace("\n", "<br>");
            } else {
                newSignature = signature;
            }
            // With no previous signature, the printable form is appended at the end of the body.
            if (TextUtils.isEmpty(mSignature)) {
                Spanned signatureSpannable = SignatureUtils.getSpannedText(SignatureUtils.convertToPrintableSignature(newSignature, context, true), context);
                body.getEditText().append(signatureSpannable);
            } else {
                Spanned text = SignatureUtils.getSpannedText(newSignature, context);
                Spanned oldSpan = SignatureUtils.getSpannedText(mSignature, context);
                // Takes the last occurrence of the old signature's plain text, so an identical
                // passage earlier in the body is not the one replaced.
                int sigStart = body.getEditText().getEditableText().toString().lastIndexOf(oldSpan.toString());
                if (sigStart >= 0) {
                    reAppendSignature(body, sigStart, oldSpan.length(), text);
                } else {
                    body.getEditText().append(text);
                }
            }
            // Puts the cursor back at the start of the body after the signature edit.
            body.getEditText().setSelection(0);
            mComposeViewModel.signature = signature;
            mSignature = signature;
        }
    }

    /**
     * Deletes oldLen characters from sigStart, then appends newSpan at the end of the text, not at
     * sigStart. With length 100, sigStart 80 and oldLen 15, characters 80 to 94 are removed. The
     * new span then follows the remaining 85 characters, after any text that came after the old
     * signature.
     */
    private void reAppendSignature(MailEditor body, int sigStart, int oldLen, Spanned newSpan) {
        if (body == null) {
            return;
        }
        Editable textStart = body.getEditText().getEditableText();
        int length = textStart.length();
        // oldLen is turned into the end index here, so the check requires sigStart + oldLen ≤
        // length; otherwise nothing is changed.
        if (sigStart <= length && (oldLen += sigStart) <= length) {
            textStart.delete(sigStart, oldLen);
            textStart.append(newSpan);
        }
    }
}
