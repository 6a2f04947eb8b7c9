/*
 * Places the held alert dialog at the centre of its screen on large screens and at the bottom
 * otherwise.
 */
package com.android.email.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.Window;

import androidx.annotation.VisibleForTesting;
import androidx.appcompat.app.AlertDialog;

import com.android.email.utils.ScreenUtils;

public class RemindLaterHelp {

    @VisibleForTesting
    Context context;

    @VisibleForTesting
    AlertDialog dialog;

    public void updateGravity() {
        Dialog dialog = this.dialog;
        // Without a dialog, or with a dialog that has no window, the call changes nothing.
        if (dialog == null) {
            return;
        }
        Window window = dialog.getWindow();

        if (window != null) {
            window.setGravity(ScreenUtils.isLargeScreen(context) ?
                    Gravity.CENTER : Gravity.BOTTOM);
        }
    }
}
