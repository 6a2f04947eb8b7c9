/*
 * Runs the last checks before a send, in a fixed order: blank subject, then blank body, then the
 * confirm-send preference. The first check that applies navigates to the compose dialog with Send
 * and Cancel buttons and type 1, and makes run() return false. Only when all three pass does run()
 * return true. Because of this order, a message with neither subject nor body shows only the
 * subject prompt on a given run. finish() always returns false.
 */
package com.norvavio.multiwindow.compose.send;

import android.text.TextUtils;

import androidx.navigation.NavController;

import com.android.email.R;
import com.android.email.databinding.ComposeBinding;
import com.velberia.email.Preferences;
import com.velberia.email.widget.text.MailEditor;
import com.velberia.mail.compose.EnterSubject;
import com.norvavio.multiwindow.compose.ComposeDialogFragmentArgs;

public class SendConfirmStep implements SendStep {

    private NavController navController;
    private ComposeBinding binding;

    public SendConfirmStep(NavController navController, ComposeBinding binding) {
        this.navController = navController;
        this.binding = binding;
    }

    @Override
    public boolean run() {
        if (validateSubject()) {
            onEmptySubject();
            return false;
        }

        if (validateBody()) {
            onEmptyBody();
            return false;
        }

        if (showSendConfirmation()) {
            showSendConfirmDialog();
            return false;
        }

        return true;
    }

    /**
     * Returns true when the subject is blank after trimming, e.g. "  " trims to length 0.
     */
    private boolean validateSubject() {
        EnterSubject subject = binding.subjectBinding.subject;
        final int subjectLength = TextUtils.getTrimmedLength(subject.getText());
        return subjectLength == 0;
    }

    /**
     * Returns true when the body is blank after trimming. Signature text counts as content here.
     */
    private boolean validateBody() {
        MailEditor body = binding.composeBodyBinding.body;
        final int bodyLength = TextUtils.getTrimmedLength(body.getText());
        return bodyLength == 0;
    }

    /**
     * The preference is read fresh on each run from the root view's context, so a change takes
     * effect on the next send attempt.
     */
    private boolean showSendConfirmation() {
        return Preferences.getPreferences(binding.getRoot().getContext()).getConfirmSend();
    }

    private void onEmptySubject() {
        final ComposeDialogFragmentArgs.Builder builder = new ComposeDialogFragmentArgs.Builder();
        // The Send label comes from the market SDK's resources, while the other strings come from
        // the app's own R.
        builder.setMessageId(R.string.confirm_send_message_with_no_subject)
                .setPositiveId(com.market.sdk.R.string.send)
                .setNegativeId(R.string.cancel)
                .setType(1);
        navController.navigate(R.id.compose_dialog, builder.build().toBundle());
    }

    private void onEmptyBody() {
        final ComposeDialogFragmentArgs.Builder builder = new ComposeDialogFragmentArgs.Builder();
        builder.setMessageId(R.string.confirm_send_message_with_no_body)
                .setPositiveId(com.market.sdk.R.string.send)
                .setNegativeId(R.string.cancel)
                .setType(1);
        navController.navigate(R.id.compose_dialog, builder.build().toBundle());
    }

    private void showSendConfirmDialog() {
        final ComposeDialogFragmentArgs.Builder builder = new ComposeDialogFragmentArgs.Builder();
        builder.setMessageId(R.string.confirm_send_title)
                .setPositiveId(com.market.sdk.R.string.send)
                .setNegativeId(R.string.cancel)
                .setType(1);
        navController.navigate(R.id.compose_dialog, builder.build().toBundle());
    }

    @Override
    public boolean finish() {
        return false;
    }
}
