/*
 * newInstance converts a disabled-reason bit mask into a title, a body text and, for the WiFi
 * case, an action label and intent. It stores all four as fragment arguments. onCreateDialog reads
 * them back, so the dialog can be rebuilt from its arguments alone.
 */
package com.huawei.email.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.provider.Settings;

/**
 * This dialog is used when attachment downloads are disabled. It tells the user the cause and,
 * for an insecure WiFi connection, offers to open the WiFi settings.
 */

public class AttachmentInfoDialog extends DialogFragment {

    public static AttachmentInfoDialog newInstance(final Context context, final int disabledReason) {
        String title;
        String bodyText;
        String actionText = null;
        Intent actionIntent = null;
        final Resources res = context.getResources();

        title = res.getString(R.string.attachment_downloads_disabled_title);
        bodyText = res.getString(R.string.attachment_downloads_disabled_body);

        // Bits are checked in a fixed order: 1, 0x20, 4, 0x10, 2. Only the first bit that is set
        // picks the text. For example, 0x22 matches 0x20 first, so it shows the cert-store text
        // and no WiFi button. A mask with none of these bits, such as 0, keeps the generic title
        // and body.
        if ((disabledReason & 1) != 0) {
            bodyText = res.getString(R.string.attachment_downloads_disabled_noencryption);
        } else if ((disabledReason & 0x20) != 0) {
            bodyText = res.getString(R.string.attachment_downloads_disabled_nocertstore);
        } else if ((disabledReason & 4) != 0) {
            final String primaryApp = res.getString(R.string.primary_security_app);
            bodyText = res.getString(R.string.attachment_downloads_disabled_noenforcement, primaryApp);
        } else if ((disabledReason & 0x10) != 0) {
            bodyText = res.getString(R.string.attachment_downloads_disabled_nocompliantencryption);
        } else if ((disabledReason & 2) != 0) {
            title = res.getString(R.string.attachment_downloads_disabled_insecurewifi_title);
            bodyText = res.getString(R.string.attachment_downloads_disabled_insecurewifi);
            actionText = res.getString(R.string.attachment_downloads_disabled_wifisettings);
            actionIntent = new Intent(Settings.ACTION_WIFI_SETTINGS);
            // The WiFi settings screen starts in a new task, and any existing task for it is
            // cleared first.
            actionIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            actionIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        }

        final AttachmentInfoDialog dialog = new AttachmentInfoDialog();
        Bundle b = new Bundle();
        b.putString("title", title);
        b.putString("body_text", bodyText);
        // Outside the WiFi case the action text and intent are null. onCreateDialog uses these
        // nulls to leave out the positive button.
        b.putString("action_text", actionText);
        b.putParcelable("action_intent", actionIntent);
        dialog.setArguments(b);

        return dialog;
    }

    @Override
    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        final Bundle args = getArguments();
        final Context context = getActivity();
        final String title = args.getString("title");
        final String infoText = args.getString("body_text");
        final String actionText = args.getString("action_text");
        final Intent actionIntent = args.getParcelable("action_intent");
        final DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int whichButton) {
                // The positive button starts the stored intent. The neutral OK button dismisses
                // the dialog.
                switch (whichButton) {
                    case DialogInterface.BUTTON_POSITIVE:
                        startActivity(actionIntent);
                        break;

                    case DialogInterface.BUTTON_NEUTRAL:
                        dialog.dismiss();
                        break;
                }
            }
        };

        final AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(infoText);
        builder.setNeutralButton(R.string.okay_action, onClickListener);
        // The positive button is added only when both values are present, so actionIntent is never
        // null when it is clicked.
        if (actionText != null && actionIntent != null) {
            builder.setPositiveButton(actionText, onClickListener);
        }
        // show() both creates and displays the dialog, and the same instance is returned.
        return builder.show();
    }
}
