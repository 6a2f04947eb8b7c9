/*
 * Sets the To, Bcc and Subject labels, and handles responding inline from the quoted text view. On
 * inline respond, the view model updates its compose action and the quoted text goes into the body
 * as HTML. The text is appended to existing content or set when the body is empty. The quote's
 * upper divider is then hidden and the body takes focus. onViewCreated stores the holder and view
 * model that the other methods use, so it must run first.
 */
package com.norvavio.multiwindow.compose.view;

import android.widget.TextView;

import com.android.email.databinding.ComposeQuoteBinding;
import com.velberia.email.widget.text.MailEditor;
import com.velberia.mail.compose.QuotedTextView;
import com.norvavio.multiwindow.compose.ComposeViewHolder;
import com.norvavio.multiwindow.compose.utils.ComposeUtils;
import com.norvavio.multiwindow.compose.viewmode.ComposeViewModel;

public class ComposeBodyViewer implements QuotedTextView.RespondInlineListener {

    private ComposeViewModel viewModel;
    private ComposeViewHolder viewHolder;

    public void onViewCreated(ComposeViewHolder viewHolder, ComposeViewModel viewModel) {
        this.viewHolder = viewHolder;
        this.viewModel = viewModel;
        ComposeQuoteBinding quoteBinding = viewHolder.getComposeQuoteBinding();
        /**
         * quoted text view
         */
        QuotedTextView quotedTextView = quoteBinding.quotedTextView;
        // Registering this object makes the quoted text view call onRespondInline.
        quotedTextView.setRespondInlineListener(this);

        TextView toTextView = viewHolder.getComposeBinding().toBinding.toLabel;
        toTextView.setText(ComposeUtils.getTo(toTextView.getContext()));
        TextView bccTextView = viewHolder.getCcBccViewBinding().bccLabel;
        bccTextView.setText(ComposeUtils.getBcc(bccTextView.getContext()));
        TextView subjectLabel = viewHolder.getComposeBinding().subjectBinding.subjectLabel;
        subjectLabel.setText(ComposeUtils.getSubject(subjectLabel.getContext()));
    }

    @Override
    public void onRespondInline(String text) {
        viewModel.updateComposeAction();
        appendToBody(text);
        QuotedTextView quotedTextView = viewHolder.getComposeQuoteBinding().quotedTextView;
        MailEditor bodyView = viewHolder.getComposeBinding().composeBodyBinding.body;
        // Hiding the divider happens after the text is added, whether the body was empty or not.
        quotedTextView.setUpperDividerVisible(false);
        //Body View get Focus
        if (!bodyView.hasFocus()) {
            bodyView.requestFocus();
        }
    }

    public void appendToBody(CharSequence text) {
        MailEditor bodyView = viewHolder.getComposeBinding().composeBodyBinding.body;
        // The emptiness check uses getText. A null or empty body goes through setHtml, so the
        // inline text becomes the whole body instead of being appended.
        final String oldBody = bodyView.getText();
        if (oldBody != null && oldBody.length() > 0) {
            bodyView.appendHtml(text.toString());
        } else {
            bodyView.setHtml(text.toString());
        }
    }
}
