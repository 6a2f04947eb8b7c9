/*
 * Cancelling the progress dialog cancels the check task with interruption allowed, then cancels
 * the BaseChecker as well.
 */
package com.meizu.update.check;

import android.content.DialogInterface;

class BlockUiChecker$2 implements DialogInterface.OnCancelListener {
    BlockUiChecker blockUiChecker;

    @Override // android.content.DialogInterface.OnCancelListener
    public void onCancel(DialogInterface dialogInterface) {
        this.blockUiChecker.cancelCheck();
        this.blockUiChecker.checker.cancel();
    }
}
