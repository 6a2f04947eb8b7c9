/*
 * Drives the footer of an invoice card that stands for one attachment. The constructor restarts a
 * loader on the attachment's URI. Each cursor delivery replaces the attachment and updates the
 * card's button label and progress bar from its state. A click checks storage permissions, ignores
 * attachments that are being cancelled or decoded, and then either opens a saved file or asks to
 * download it. The open flag set for a download makes the next delivery in the saved state open
 * the invoice, and granted permissions replay the click through onPermissionCallback.
 */
package com.velberia.mail.browse;

import android.Manifest;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.android.email.R;
import com.velberia.email.mail.attachment.AttachmentDialogFragment;
import com.velberia.email.mail.attachment.utils.AttachmentUtils;
import com.velberia.email.permissons.PermissionCallback;
import com.velberia.email.permissons.PermissionUtil;
import com.velberia.email.retrofit.NetworkUtils;
import com.velberia.email.service.attachment.AttachmentDataPoolHandler;
import com.velberia.email.statistics.KsoStatProxy;
import com.velberia.email.statistics.event.PageClickEvent;
import com.android.emailcommon.utility.AttachmentUtilities;
import com.velberia.emailcommon.utility.Utility;
import com.velberia.log.utils.LogUtils;
import com.android.email.providers.Attachment;
import com.android.email.providers.UIProvider;
import com.velberia.mail.utils.Utils;
import com.velberia.mail.utils.safewrapper.SafeCursorLoader;
import com.norvavio.mail.ui.cardinfo.InvoiceCardInfoView;
import com.norvavio.multiwindow.main.HomeActivity;

import java.util.ArrayList;

import miuix.appcompat.app.WpsAlertDialog;

public class MessageInvoiceCardFooter implements View.OnClickListener, LoaderManager.LoaderCallbacks<Cursor>, PermissionCallback {
    /**
     * This offset is added to the URI's hash to form the loader id, so different attachment URIs
     * normally get different loaders in the controller's shared loader manager.
     */
    protected static final int MESSAGE_ATTACHMENT_LOADER = 10000;
    private Attachment attachment;
    private Context context;
    private final AttachmentCommandHandler mCommandHandler;
    private InvoiceCardInfoView invoiceView;
    private MessageCardInfoController messageCardInfoController;
    //记录是否自动打开
    private boolean open;

    public MessageInvoiceCardFooter(Attachment attachment, InvoiceCardInfoView invoiceView, MessageCardInfoController messageCardInfoController) {
        this.attachment = attachment;
        this.context = invoiceView.getContext();
        this.invoiceView = invoiceView;
        mCommandHandler = new AttachmentCommandHandler(context);
        this.messageCardInfoController = messageCardInfoController;
        // restartLoader replaces any earlier loader with the same id, so the attachment row is
        // queried afresh for this footer and results arrive in onLoadFinished.
        messageCardInfoController.getLoaderManager().restartLoader(attachment.getIdentifierUri().hashCode() + MESSAGE_ATTACHMENT_LOADER, Bundle.EMPTY, this);
    }

    @Override
    public void onClick(View v) {
        if (attachment == null) {
            return;
        }
        // When permissions are missing, they are requested and the click stops here;
        // onPermissionCallback replays it once they are granted.
        if (!checkExternalStoragePermission()) {
            return;
        }
        final long attachmentId = AttachmentUtils.getAttachmentId(attachment);
        // A download that is being cancelled, or a file still being decoded, makes the click do
        // nothing.
        if (AttachmentDataPoolHandler.isCancelingDownload(attachmentId)) {
            return;
        } else if (AttachmentDataPoolHandler.isDecoding(attachmentId)) {
            return;
        }

        // state 3: saved
        if (attachment.state == Attachment.STATE_SAVED) {
            processSaved();
        } else {
            // Every other state, including downloading, goes through the download prompt.
            downloadAndOpenAttachment(attachment, context);
        }
    }

    @Override
    public void onPermissionCallback(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only this class's storage request code is handled. On a grant, a click on the footer
        // view is performed again.
        if (requestCode == PermissionUtil.PERMISSION_REQUEST_READ_AND_WRITE_EXTERNAL_STORAGE) {
            if (PermissionUtil.verifyPermissions(grantResults)) {
                invoiceView.getFooterView().performClick();
            } else {
                Utility.showToast(R.string.att_download_failed_permission_denied, Toast.LENGTH_SHORT);
            }
        }
    }

    private void processSaved() {
        // A saved record whose file is gone is reset: state 0, an empty contentUri and zero
        // downloaded size are sent through the command handler. The button returns to the save
        // label, so the next click downloads again.
        if (!AttachmentUtils.attachmentExists(context, attachment.contentUri)) {
            final ContentValues contentValues = new ContentValues(3);
            contentValues.put("state", 0);
            contentValues.put("contentUri", "");
            contentValues.put("downloadedSize", 0);
            mCommandHandler.sendCommand(attachment.uri, contentValues);
            Utility.showToast(R.string.file_not_found_redownload);
            invoiceView.button.setText(context.getResources().getString(R.string.invoice_card_save));
        } else {
            viewInvoice();
        }

    }

    private void viewInvoice() {
        // Clearing open keeps a later loader delivery in the saved state from opening the invoice
        // a second time.
        open = false;
        Intent intent = new Intent(Intent.ACTION_VIEW);
        final String contentType = attachment.getContentType();
        Utils.setIntentDataAndTypeAndNormalize(intent, attachment.contentUri, contentType);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_DOCUMENT
                | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        final String wpsoffice = AttachmentUtilities.getWpsOfficeAppPackageName(context);
        // When the lookup returns a package name, the intent is limited to that app; otherwise any
        // viewer for the content type may handle it.
        if (!TextUtils.isEmpty(wpsoffice)) {
            intent.setPackage(wpsoffice);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Utility.showToast(R.string.no_application_found);
            AttachmentDialogFragment.showActivityNotFoundDialog(messageCardInfoController.getFragmentManager());
        } catch (SecurityException se) {
            AttachmentDialogFragment.showSecurityExceptionDialog(messageCardInfoController.getFragmentManager());
        }
    }

    private void downloadAndOpenAttachment(Attachment attachment, Context context) {

        if (attachment == null || context == null) {
            LogUtils.w("MessageInvoiceCardFooter", "attachment, fragment manager or context is invalid!");
            return;
        }

        // open is set before the user confirms, so once the loader reports the saved state the
        // invoice opens by itself.
        open = true;

        // Without a network, no dialog is shown and nothing starts.
        if (NetworkUtils.isNetworkAvailable()) {
            showDownloadDialog(context, attachment);
        }

    }

    private void showDownloadDialog(@NonNull final Context context, final Attachment attachment) {
        final WpsAlertDialog.Builder builder = new WpsAlertDialog.Builder(context);

        // The confirm text fills the download_confirm_message format with the attachment size in
        // readable units.
        final String msg = String.format(context.getResources().getString(R.string.download_confirm_message),
                com.velberia.mail.utils.AttachmentUtils.convertToHumanReadableSize(context, attachment.size));

        builder.setMessage(msg).setTitle(R.string.download_confirm_title)
                .setPositiveButton(R.string.downlaod_confirm_download, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        KsoStatProxy.getInstance().onEventHappened(new PageClickEvent("body", "download"));
                        // The download starts only from the positive button. Its progress then
                        // reaches the card through the loader, not through this dialog.
                        com.velberia.mail.utils.AttachmentUtils.downloadNow(context, attachment);
                    }
                }).setNegativeButton(R.string.cancel, null);

        final WpsAlertDialog dialog = builder.create();
        dialog.show();
    }

    @NonNull
    @Override
    public Loader<Cursor> onCreateLoader(int id, @Nullable Bundle args) {
        // The loader queries the attachment's row with the UI attachment projection; the id and
        // args are not used.
        return new SafeCursorLoader(context, attachment.uri, UIProvider.ATTACHMENT_PROJECTION, null, null, null);
    }

    @Override
    public void onLoadFinished(@NonNull Loader<Cursor> loader, @Nullable Cursor data) {
        // Only the first row is read. A null or empty cursor leaves the attachment and the view
        // unchanged.
        if (data != null && data.moveToNext()) {
            attachment = new Attachment(data);
            rendAttachment(attachment);
        }
    }

    private void rendAttachment(Attachment attachment) {
        // state 0: not saved, 1: failed, 2: downloading, 3: saved
        switch (attachment.state) {
            case 3:
                invoiceView.progressBar.setVisibility(View.GONE);
                invoiceView.button.setText(context.getResources().getString(R.string.invoice_card_open));
                if (open) {
                    viewInvoice();
                }
                break;
            case 2:
                invoiceView.progressBar.setVisibility(View.VISIBLE);
                // Progress is a percentage of the total size, computed in double so the
                // multiplication cannot overflow an int. For example, 1,500 of 6,000 bytes gives
                // 25.
                invoiceView.progressBar.setProgress((int) (((double) attachment.downloadedSize * 100) / attachment.size));
                break;
            case 1:
            case 0:
                // Both the failed and the not-saved states just offer saving again, and the
                // progress bar is left as it was.
                invoiceView.button.setText(context.getResources().getString(R.string.invoice_card_save));
                break;

        }
    }

    @Override
    public void onLoaderReset(@NonNull Loader<Cursor> loader) {

    }

    private boolean checkExternalStoragePermission() {
        Activity activity = messageCardInfoController.getActivity();
        if (activity != null) {
            ArrayList<String> permissionList = new ArrayList<>();

            if (!PermissionUtil.grantedPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                permissionList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            }

            PermissionUtil.grantedReadExternalPermission(activity, permissionList);

            // If any permission is missing, this footer becomes the activity's permission callback
            // and the permissions are requested under the shared storage request code. It then
            // returns false so the click stops.
            if (permissionList.size() > 0) {
                ((HomeActivity) activity).setPermissionCallback(this);
                String[] permissions = permissionList.toArray(new String[0]);
                ActivityCompat.requestPermissions(activity, PermissionUtil.getPermissionWithDes(permissions, activity),
                        PermissionUtil.PERMISSION_REQUEST_READ_AND_WRITE_EXTERNAL_STORAGE);
                return false;
            }
            return true;
        }
        // Without an activity no request can be made, so the click is treated as not permitted.
        return false;
    }
}
