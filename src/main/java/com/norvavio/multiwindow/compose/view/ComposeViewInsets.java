/*
 * Sets up keyboard inset handling and initial focus for the compose screen. onViewCreated installs
 * the fragment's inset action from WindowInsetsFactory. It adds a text watcher that scrolls the
 * compose view when the body gains lines, then picks the focused field from the view model's
 * action. For action 3 the choice waits until the message LiveData delivers a non-null message.
 * focusBody posts a task that puts the cursor before the account signature and shows the keyboard.
 */
package com.norvavio.multiwindow.compose.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;

import androidx.annotation.NonNull;
import androidx.lifecycle.Observer;

import com.android.email.databinding.ComposeBinding;
import com.android.email.databinding.ComposeEditToolsBinding;
import com.velberia.email.widget.text.MailEditor;
import com.android.email.providers.Account;
import com.android.email.providers.Message;
import com.android.emailcommon.provider.EmailContent;
import com.norvavio.multiwindow.compose.ComposeViewHolder;
import com.norvavio.multiwindow.compose.utils.SignatureUtils;
import com.norvavio.multiwindow.compose.view.composeInsets.WindowInsetsFactory;
import com.norvavio.multiwindow.compose.viewmode.ComposeViewModel;
import com.norvavio.multiwindow.ui.BaseFragment;
import com.norvavio.multiwindow.utils.KeyboardUtil;

public class ComposeViewInsets {
    private final BaseFragment fragment;
    /**
     * Line count from the last text change. The 0 start value means the first change only records
     * a count and never scrolls.
     */
    private int mBodyLineCount = 0;
    private ComposeViewHolder viewHolder;

    public ComposeViewInsets(BaseFragment fragment) {
        this.fragment = fragment;
    }

    public void onViewCreated(ComposeViewHolder viewHolder, ComposeViewModel viewModel) {

        this.viewHolder = viewHolder;
        ComposeEditToolsBinding composeEditToolsBinding = viewHolder.getComposeEditToolsBinding();

        ComposeBinding binding = viewHolder.getComposeBinding();
        //inset
        MailEditor bodyView = binding.composeBodyBinding.body;
        // The inset action is set up before the watcher and focus, so the keyboard shown by
        // setFocus goes through it.
        WindowInsetsFactory.INSTANCE.getInsetsAction(fragment).setKeyBoard(composeEditToolsBinding, binding, viewHolder);
        bodyView.addTextWatcher(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                int bodyLineCount = bodyView.getEditText().getLineCount();
                // Example: the count goes from 5 to 6 at font scale 1.3, so the view scrolls by
                // round(91.0) = 91 px. A jump of several lines in one change still scrolls only
                // once.
                if (bodyLineCount > mBodyLineCount && mBodyLineCount != 0) {
                    float fontScale = bodyView.getResources().getConfiguration().fontScale;
                    binding.compose.scrollBy(0, Math.round(70f * fontScale));
                }
                // Stored on every change, including when lines are removed, so the next increase
                // is measured from the current count.
                mBodyLineCount = bodyLineCount;
            }
        });
        setFocus(viewModel);
    }

    private void setFocus(ComposeViewModel viewModel) {
        // action 3: editing a draft, focus is set once the message is loaded
        if (viewModel.getAction() == 3) {
            setFocusDraft(viewModel);
        } else {
            // getValue reads the account once. If it is null, setFocus returns without focus, and
            // this path does not retry.
            setFocus(viewModel.getAccount().getValue(), viewModel.getAction());
        }
    }

    private void setFocus(Account account, int action) {
        if (account == null) {
            // no account yet
            return;
        }
        // Action 4 focuses the subject, and -1 or 2 focus the To field. Any other action sets no
        // focus and shows no keyboard.
        if (action == 4) {
            viewHolder.getComposeBinding().subjectBinding.subject.requestFocus();
            KeyboardUtil.showSoftInput(viewHolder.getComposeBinding().subjectBinding.subject);
        } else if (-1 == action || 2 == action) {
            viewHolder.getComposeBinding().toBinding.to.requestFocus();
            KeyboardUtil.showSoftInput(viewHolder.getComposeBinding().toBinding.to);
        }
    }

    public void setFocusDraft(ComposeViewModel viewModel) {
        // observeForever has no lifecycle owner. The observer removes itself on the first non-null
        // message, and null values keep it waiting.
        viewModel.getMessage().observeForever(new Observer<Message>() {
            @Override
            public void onChanged(Message message) {
                if (message != null) {
                    // Removed before setFocus runs, so later message updates do not move focus
                    // again.
                    viewModel.getMessage().removeObserver(this);
                    int action = -1;
                    // A reply or reply-all draft (draft types 2 and 3: the row's reply type bit)
                    // maps to action 0, which sets no focus. Every other draft uses -1 and focuses To.
                    if ((message.messageFlags & EmailContent.Message.FLAG_TYPE_REPLY) != 0) {
                        action = 0;
                    }
                    setFocus(viewModel.getAccount().getValue(), action);
                }
            }
        });
    }

    public void focusBody(@NonNull final MailEditor bodyView, @NonNull final Account account) {
        // post so that the layout occurs first
        bodyView.post(new Runnable() {
            @Override
            public void run() {
                bodyView.requestFocus();
                // place cursor right above the signature, if one exists; otherwise, at the very end.
                final Context context = bodyView.getContext();
                // bodyLength is the editor's text length. The signature position is measured on
                // the HTML parsed back to text, so it is used only if it does not pass bodyLength.
                final int bodyLength = bodyView.getText().length();
                final String signature = SignatureUtils.getAccountSignature(
                        context, account);
                final int signatureStartPos = SignatureUtils.getSignatureStartPosition(
                        signature, bodyView.getHtml(), context);
                // Example: text length 120 and signature at 95 put the cursor at 95. If the
                // signature is not found (-1) or lies beyond 120, the cursor goes to 120.
                if (signatureStartPos > -1 && signatureStartPos <= bodyLength) {
                    bodyView.setSelection(signatureStartPos);
                } else if (bodyLength >= 0) {
                    bodyView.setSelection(bodyLength);
                }
                KeyboardUtil.showSoftInput(bodyView.getEditText());
            }
        });
    }
}
