/*
 * Decides whether a compose session holds anything worth keeping. run() returns false at once for
 * action code 4, returns false for a blank message after possibly deleting its stored draft, and
 * otherwise returns true. A message is blank when no attachment or event view is visible and
 * subject, To, Cc, Bcc and body are all empty once trimmed, with a body that holds only the
 * account signature also counting as empty. finish() returns true, the only step in this package
 * that does so.
 */
package com.norvavio.multiwindow.compose.send;

import android.content.ContentValues;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.android.email.R;
import com.android.email.databinding.CcBccViewBinding;
import com.android.email.databinding.ComposeBinding;
import com.velberia.email.widget.text.MailEditor;
import com.velberia.email.widget.text.SpannedHtmlParser;
import com.velberia.emailcommon.utility.Utility;
import com.velberia.ex.chips.RecipientEditTextView;
import com.velberia.log.utils.LogUtils;
import com.velberia.mail.compose.EnterSubject;
import com.android.email.providers.Account;
import com.android.email.providers.Message;
import com.norvavio.multiwindow.compose.ComposeViewHolder;
import com.norvavio.multiwindow.compose.utils.SignatureUtils;
import com.norvavio.multiwindow.compose.viewmode.ComposeViewModel;

public class ValidateBlank implements SendStep {

    private ComposeViewHolder viewHolder;
    private ComposeViewModel viewModel;

    public ValidateBlank(ComposeViewHolder viewHolder, ComposeViewModel viewModel) {
        this.viewHolder = viewHolder;
        this.viewModel = viewModel;
    }

    @Override
    public boolean run() {
        if (isFeedbackAction()) {
            return false;
        }

        if (isBlank()) {
            discardDraft();
            return false;
        }

        return true;
    }

    private boolean isFeedbackAction() {
        // Action code 4 skips the blank check entirely.
        return viewModel.getAction() == 4;
    }

    private void discardDraft() {
        // Deletion happens only under action code 3. For other actions, a blank message simply
        // makes run() return false.
        if (viewModel.getAction() != 3) {
            return;
        }

        final Message message = viewModel.getMessage().getValue();
        // An id of -1 leaves nothing to delete, so neither the delete nor the toast happens.
        if (message.id != -1L) {
            final Context context = viewModel.getApplication();
            final ContentValues values = new ContentValues();
            values.put("_id", message.id);
            // The row is removed by the message URI, with no selection, and the toast follows the
            // delete call.
            context.getContentResolver().delete(message.uri, null, null);
            Utility.showToast(R.string.message_discarded);
        }
    }

    private boolean isBlank() {
        final ComposeBinding binding = viewHolder.getComposeBinding();
        EnterSubject subject = binding.subjectBinding.subject;
        MailEditor body = binding.composeBodyBinding.body;
        RecipientEditTextView to = binding.toBinding.to;
        CcBccViewBinding ccBccViewBinding = viewHolder.getCcBccViewBinding();
        RecipientEditTextView cc = ccBccViewBinding.cc;
        RecipientEditTextView bcc = ccBccViewBinding.bcc;

        // If any view is missing, the message is treated as blank, which can lead to the discard
        // path.
        if (subject == null || body == null || to == null || cc == null || bcc == null) {
            LogUtils.w(LogUtils.TAG, "null views in isBlank check");
            return true;
        }

        // A visible attachment or event view counts as content even when every text field is
        // empty.
        if (viewHolder.getComposeAttachmentBinding().attachments.getVisibility() == View.VISIBLE) {
            return false;
        }

        if (binding.eventViewBinding.eventLayout.getVisibility() == View.VISIBLE) {
            return false;
        }

        // Short-circuit order puts the body last, so the signature is looked up only when every
        // other field is empty.
        return isTextBlank(subject.getText()) && isTextBlank(to.getText()) && isTextBlank(cc.getText())
                && isTextBlank(bcc.getText()) && isComposeBodyBlank(body);
    }

    private boolean isComposeBodyBlank(MailEditor editor) {
        String bodyText = editor.getText();
        // A body holding nothing but the account signature also counts as blank.
        if (isTextBlank(bodyText)) {
            return true;
        }
        // The account signature is fetched only when the trimmed body is non-empty.
        final Account account = viewModel.getAccount().getValue();
        String signature = SignatureUtils.getAccountSignature(viewModel.getApplication(), account);
        return isBodyBlank(signature, bodyText) ;
    }

    /**
     * Drops the last occurrence of the plain-text signature and everything after it, then trims.
     * Example: signature "-- sig" and body "  \n-- sig" cut at index 3 leave "  \n", which trims
     * to "", so the body is blank. Body "Hello -- sig" leaves "Hello ", which is not blank.
     */
    private boolean isBodyBlank(String signature, String bodyText) {
        if (!TextUtils.isEmpty(signature)) {
            String sSignature = SpannedHtmlParser.fromHtml(signature).toString();
            int len = bodyText.lastIndexOf(sSignature);
            if (len >= 0) {
                bodyText = bodyText.substring(0, len);
            }
        }
        return (bodyText == null || TextUtils.isEmpty(trim(bodyText)));
    }

    private boolean isTextBlank(CharSequence text) {
        return TextUtils.isEmpty(trim(text.toString()));
    }

    /**
     * Null or empty input returns "" without running the regular expressions.
     */
    private String trim(String str) {
        String s = "";
        if (str == null || "".equals(str))
            return s;
        try {
            // Strip leading and trailing whitespace, including ideographic spaces
            s = str.replaceAll("^[\u3000\\s]*", "").replaceAll("[\u3000\\s]*$", "");
        } catch (Exception e) {
        }
        return s;
    }

    @Override
    public boolean finish() {
        return true;
    }
}
