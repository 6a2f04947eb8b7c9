/*
 * Asks the user whether to save the message. run() navigates to the compose dialog with a
 * save-confirmation message, yes and no buttons, and type 2, and always returns true after showing
 * it, unlike the checks here that return false once they show a dialog. finish() returns false.
 */
package com.norvavio.multiwindow.compose.send;

import androidx.navigation.NavController;

import com.android.email.R;
import com.norvavio.multiwindow.compose.ComposeDialogFragmentArgs;
import com.norvavio.multiwindow.compose.viewmode.ShareComposeViewModel;

public class SaveMessageStep implements SendStep {

    private ShareComposeViewModel viewModel;
    private NavController navController;

    public SaveMessageStep(ShareComposeViewModel viewModel, NavController navController) {
        this.viewModel = viewModel;
        this.navController = navController;
    }

    @Override
    public boolean run() {
        showSaveDraft();
        return true;
    }

    private void showSaveDraft() {
        final ComposeDialogFragmentArgs.Builder builder = new ComposeDialogFragmentArgs.Builder();
        builder.setMessageId(R.string.confirm_save_message_title)
                .setPositiveId(R.string.confirm_save_message_yes)
                .setNegativeId(R.string.confirm_save_message_no)
                .setType(2);
        navController.navigate(R.id.compose_dialog, builder.build().toBundle());
    }

    @Override
    public boolean finish() {
        return false;
    }
}
