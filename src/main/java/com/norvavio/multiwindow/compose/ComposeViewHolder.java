/*
 * Holds the compose screen's view bindings and creates the optional sections on first use. The
 * main ComposeBinding and the action bar binding come in through the constructor; the getters for
 * the cc/bcc, attachment, quote and edit-tools sections bind their view once and cache it in a
 * field, so later calls return the same binding. The three sections behind ViewStubs are inflated
 * only on first request, staying out of the layout until then.
 */
package com.norvavio.multiwindow.compose;

import com.android.email.databinding.CcBccViewBinding;
import com.android.email.databinding.ComposeActionBarLayoutBinding;
import com.android.email.databinding.ComposeAttachmentBinding;
import com.android.email.databinding.ComposeBinding;
import com.android.email.databinding.ComposeEditToolsBinding;
import com.android.email.databinding.ComposeQuoteBinding;

/**
 * binding种类，减少inflate
 */
public class ComposeViewHolder {
    private ComposeBinding composeBinding;
    private CcBccViewBinding ccBccViewBinding;
    private ComposeAttachmentBinding attachmentBinding;
    private ComposeQuoteBinding quoteBinding;
    private ComposeEditToolsBinding editToolsBinding;
    private ComposeActionBarLayoutBinding actionBarLayoutBinding;

    public ComposeViewHolder(ComposeBinding binding, ComposeActionBarLayoutBinding actionBarLayoutBinding) {
        this.composeBinding = binding;
        this.actionBarLayoutBinding = actionBarLayoutBinding;
    }

    public ComposeBinding getComposeBinding() {
        return composeBinding;
    }

    public CcBccViewBinding getCcBccViewBinding() {
        if (ccBccViewBinding == null) {
            // Binds the cc/bcc wrapper already present in the compose layout; no stub is inflated
            // for this section.
            ccBccViewBinding = CcBccViewBinding.bind(composeBinding.ccBccBinding.ccBccWrapper);
        }
        return ccBccViewBinding;
    }

    public ComposeAttachmentBinding getComposeAttachmentBinding() {
        if (attachmentBinding == null) {
            // The cached field guards the inflate: a ViewStub can be inflated only once, and a
            // second inflate call throws instead of returning the view.
            attachmentBinding = ComposeAttachmentBinding.bind(composeBinding.attachmentsStub.inflate());
        }
        return attachmentBinding;
    }

    public ComposeQuoteBinding getComposeQuoteBinding() {
        if (quoteBinding == null) {
            quoteBinding = ComposeQuoteBinding.bind(composeBinding.quoteViewStub.inflate());
        }
        return quoteBinding;
    }

    public ComposeEditToolsBinding getComposeEditToolsBinding() {
        if (editToolsBinding == null) {
            editToolsBinding = ComposeEditToolsBinding.bind(composeBinding.editToolsViewStub.inflate());
        }
        return editToolsBinding;
    }

    public ComposeActionBarLayoutBinding getComposeActionBarLayoutBinding() {
        return actionBarLayoutBinding;
    }
}
