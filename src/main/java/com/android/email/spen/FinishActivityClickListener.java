/*
 * Dialog click handler that dismisses the dialog, then finishes the activity held in its
 * package-visible field, which must be set before any click.
 */
package com.android.email.spen;

import android.app.Activity;
import android.content.DialogInterface;

final class FinishActivityClickListener implements DialogInterface.OnClickListener {
    Activity activity;

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
        activity.finish();
    }
}
