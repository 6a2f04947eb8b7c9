/*
 * Dialog fragment that reports failed downloads, plus static builders that give other code the
 * same single-button alert. The message resource id travels in the fragment arguments and
 * onCreateDialog reads it back. Dismissing the dialog resets the secure conversation view's
 * attachment-failed flag.
 */
package com.android.mail.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

public class CannotDownloadDialog extends DialogFragment {
    private Context mContext;
    /**
     * Stores the message string resource id under the key "message" and keeps the context for
     * building the dialog later.
     */
    public CannotDownloadDialog(Context context, final int message) {
        final Bundle b = new Bundle();
        b.putInt("message", message);
        setArguments(b);
        mContext = context;
    }

    public static AlertDialog.Builder generalBuilder(Context context,
            final int message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(message);
        setNative(builder);
        return builder;
    }

    public static AlertDialog.Builder generalBuilder(Context context,
            final int title,
            final int message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(message);
        setNative(builder);
        return builder;
    }

    /**
     * Both builders share this: an OK button placed in the negative slot that only dismisses the
     * dialog.
     */
    private static void setNative(AlertDialog.Builder builder) {
        builder.setNegativeButton(R.string.ok,
            new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Falls back to the failed_downloads text when no arguments were set.
        int message = R.string.failed_downloads;
        Bundle extra = getArguments();
        if(extra != null) {
            message = getArguments().getInt("message");
        }
        return generalBuilder(mContext, message).create();
    }

    @Override
    public void onDismiss(final DialogInterface dialog) {
        super.onDismiss(dialog);
        SecureConversationViewFragment.setAttachmentFaildDialogShow(false);
    }
}
