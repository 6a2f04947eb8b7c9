/*
 * Blocks sending when the encrypter reports that the message cannot be sent. In that case run()
 * navigates to the compose dialog with an encryption-failure title and message, OK and No buttons,
 * and type 6, then returns false. Otherwise run() returns true. finish() always returns false.
 */
package com.norvavio.multiwindow.compose.send;

import androidx.navigation.NavController;

import com.android.email.R;
import com.velberia.mail.compose.ComposeEncrypter;
import com.norvavio.multiwindow.compose.ComposeDialogFragmentArgs;

public class EncryptStep implements SendStep {

    private NavController navController;
    private ComposeEncrypter mEncrypter;

    public EncryptStep(NavController navController, ComposeEncrypter mEncrypter) {
        this.navController = navController;
        this.mEncrypter = mEncrypter;
    }

    @Override
    public boolean run() {
        // The decision rests entirely on the encrypter's state, which is read once on each run.
        if (!mEncrypter.canSend()) {
            showEncryptSendFailDialog();
            return false;
        }
        return true;
    }

    private void showEncryptSendFailDialog() {
        final ComposeDialogFragmentArgs.Builder builder = new ComposeDialogFragmentArgs.Builder();
        builder.setMessageId(R.string.send_encrypt_dialog_fail_content)
                .setPositiveId(R.string.ok)
                .setNegativeId(R.string.no)
                .setTitleId(R.string.send_encrypt_dialog_fail_title)
                .setType(6);

        navController.navigate(R.id.compose_dialog, builder.build().toBundle());
    }

    @Override
    public boolean finish() {
        return false;
    }
}
