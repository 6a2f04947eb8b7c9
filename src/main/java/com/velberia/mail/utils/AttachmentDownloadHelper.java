package com.velberia.mail.utils;

import android.content.Context;

import androidx.fragment.app.FragmentManager;

import com.android.email.R;
import com.email.sdk.api.Attachment;
import com.email.sdk.core.MailDataSource;
import com.velberia.email.mail.attachment.AttachmentDialogFragment;

import miuix.appcompat.app.WpsAlertDialog;

/**
 * The dialogs of opening an attachment of the WPS screens: the offer to download one that is not on
 * the device yet, and the notice that no application opens it.
 */
public class AttachmentDownloadHelper {

    /**
     * Asks whether to download the attachment (its size shown); a yes queues its download into the
     * cache through the SDK, which marks the attachment row downloading.
     */
    public static void showDownloadDialog(final Attachment attachment, FragmentManager fragmentManager,
            int downloadPriority, Context context) {
        String message = String.format(context.getString(R.string.download_confirm_message),
                AttachmentUtils.convertToHumanReadableSize(context, attachment.getSize()));
        new WpsAlertDialog.Builder(context)
                .setTitle(R.string.download_confirm_title)
                .setMessage(message)
                .setPositiveButton(R.string.downlaod_confirm_download,
                        (dialog, which) -> MailDataSource.INSTANCE.download(attachment.getId()))
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    public static void showNoAppDialog(FragmentManager fragmentManager) {
        AttachmentDialogFragment.showActivityNotFoundDialog(fragmentManager);
    }
}
