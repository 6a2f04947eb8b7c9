/*
 * Handles a tap on a row of the attachment manager list. In selection mode the tap only toggles
 * that row. Otherwise it first requests any missing storage permissions, saving the id so that
 * onPermissionCallback can replay the click once they are granted. It then reloads the attachment
 * by id and, depending on layout and download state, shows details, opens the saved file, starts a
 * download or cancels. Opening sends PDFs to a confirmation dialog, email files to the eml viewer
 * on the right navigation controller, and other types through a security install dialog before a
 * viewer is launched.
 */
package com.velberia.email.mail.attachment;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.android.email.R;
import com.android.emailcommon.provider.EmailContent;
import com.velberia.email.mail.attachment.utils.AttachmentUtils;
import com.velberia.email.permissons.PermissionCallback;
import com.velberia.email.permissons.PermissionUtil;
import com.velberia.email.provider.Utilities;
import com.velberia.email.service.attachment.AttachmentDataPoolHandler;
import com.velberia.email.statistics.KingsoftAgent;
import com.velberia.emailcommon.utility.MimeUtil;
import com.velberia.emailcommon.utility.Utility;
import com.velberia.log.utils.LogUtils;
import com.android.email.preferences.AccountPreferences;
import com.android.email.utils.MimeType;
import com.android.email.providers.Attachment;
import com.norvavio.multiwindow.action.platform.PlatFormUtilKt;
import com.norvavio.multiwindow.j18.J18ManagerKt;
import com.norvavio.multiwindow.j18.screenMode.ScreenManagerKt;
import com.norvavio.multiwindow.main.HomeActivity;

import java.util.ArrayList;

public class AttachmentItemClickListener implements AdapterView.OnItemClickListener, PermissionCallback {
    private static final String LOG_TAG = "AttachmentManager";
    /**
     * Supplies the context, account, activity and navigation controller, and carries out every
     * list action this listener triggers.
     */
    private AttachmentManagerFragment mFragment;
    /**
     * Id of the click that is waiting on a permission result; it is only written when a permission
     * request is made.
     */
    private long mClickId;
    /**
     * Read once from the account's preferences at construction, so later changes to the setting
     * are not seen by this instance.
     */
    private boolean mAttachmentSecurity;

    public AttachmentItemClickListener(AttachmentManagerFragment fragment) {
        this.mFragment = fragment;
        // Requires the fragment to be attached and to have an account when the listener is built.
        AccountPreferences accountPreferences = AccountPreferences.get(this.mFragment.getContext(),
                this.mFragment.getAccount().getName());
        mAttachmentSecurity = accountPreferences.getAttachmentSecurity();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int pos, long clickId) {
        if (mFragment.isSelectionMode()) {
            mFragment.toggleItemSelection(pos, clickId);
            return;
        }
        // Collects the permissions that still need granting; write access is added below when it
        // is not held.
        ArrayList<String> permissions = new ArrayList<>();
        PermissionUtil.grantedReadExternalPermission(getContext(), permissions);
        if (!PermissionUtil.grantedPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE))
            permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);

        // The cast assumes the host is HomeActivity, which forwards permission results to the
        // callback set below.
        HomeActivity ac = (HomeActivity) mFragment.requireActivity();
        // Any missing permission stops this click; onPermissionCallback replays it with the saved
        // id.
        if (permissions.size() > 0) {
            mClickId = clickId;
            ac.setPermissionCallback(this);
            ActivityCompat.requestPermissions(ac, PermissionUtil
                    .getPermissionWithDes(permissions.toArray(new String[0]), ac), PermissionUtil.PERMISSION_REQUEST_READ_AND_WRITE_EXTERNAL_STORAGE);
            return;
        }

        // The row may have been deleted since the list was drawn, and then the lookup returns
        // null.
        EmailContent.Attachment attachment = EmailContent.Attachment.restoreAttachmentWithId(getContext(), clickId);
        if (attachment == null) {
            LogUtils.w(LOG_TAG, "Attachment id: " + clickId + "is deleted!");
            Utility.showToast(R.string.attachment_not_exists);
            return;
        }
        // In the two-panel layout nothing is downloaded from here: a saved attachment whose file
        // no longer resolves is cancelled, and anything else opens in the detail pane.
        if (PlatFormUtilKt.isPadOrJ18Extra(ScreenManagerKt::isShouldShowTwoPanel)) {
            if (AttachmentUtils.isAttachmentSaved(attachment)
                    && !checkAttachmentExistByContentUri(attachment.getContentUri())) {
                mFragment.cancelAttachment(clickId);
            } else {
                mFragment.showAttachmentDetail(clickId);
            }
            return;
        }
        // Canceling and decoding are checked before the saved state, so a tap during either one
        // only shows a wait toast.
        if (AttachmentDataPoolHandler.isCancelingDownload(clickId)) {
            LogUtils.w(LOG_TAG, "it is canceling the downloading now, please wait...");
            Utility.showToast(R.string.attachment_canceling);
        } else if (AttachmentDataPoolHandler.isDecoding(clickId)) {
            LogUtils.w(LOG_TAG, "it is decoding the attachment now, please wait...");
            Utility.showToast(R.string.attachment_decoding);
        } else if (AttachmentUtils.isAttachmentSaved(attachment)) {
            if (checkAttachmentExistByContentUri(attachment.getContentUri())) {
                // When the stored file exists, the in-memory attachment is pointed at the external
                // copy; an empty result keeps the old URI.
                String externalUri = AttachmentUtils.moveAttachmentToExternal(getContext(), attachment);
                if (!TextUtils.isEmpty(externalUri)) {
                    attachment.mContentUri = externalUri;
                }
                attachment.mUiDestination = 1;
            }
            // Runs even when the file is missing; showAttachment then cancels it and asks for a
            // redownload.
            showAttachment(attachment);
        } else {
            // Builds the SDK UI model for the same id, which is what openAttachmentFile takes.
            com.email.sdk.api.Attachment attach = com.email.sdk.mail.attachment.utils.AttachmentUtils.INSTANCE.toUiAttachment(
                    com.email.sdk.provider.EmailContent.Attachment2.Companion.restoreWithId(clickId));
            if (attachment.mUiState == Attachment.STATE_NOT_SAVED) {
                // check space
                boolean success = AttachmentUtils.isEligibleForDownloadExternal(attachment.mSize);
                if (!success) {
                    Utility.showToast(R.string.dialog_insufficient_space_on_external);
                } else {
                    mFragment.openAttachmentFile(attach, false);
                }
            } else if (attachment.mUiState == Attachment.STATE_FAILED) {
                // Failure reason 35 shows the too-large toast; any other failure retries through
                // openAttachmentFile.
                if (attachment.iDownloadFailureReason.intValue() == 35) {
                    Utility.showToast(R.string.request_entity_large);
                } else {
                    mFragment.openAttachmentFile(attach, false);
                }
            } else {
                // Any other UI state hands the id to cancelAttachment.
                mFragment.cancelAttachment(clickId);
            }
        }
    }

    /**
     * Null when the fragment is detached.
     */
    private Context getContext() {
        return this.mFragment.getContext();
    }

    private boolean checkAttachmentExistByContentUri(String contentUri) {
        // A null URI counts as missing without touching storage.
        return contentUri != null && AttachmentUtils.attachmentExists(this.getContext(), Uri.parse(contentUri));
    }

    private void showAttachment(EmailContent.Attachment attachment) {
        if (attachment == null) {
            return;
        }
        // The preview time is recorded before the existence check, so a tap on a missing file is
        // recorded too.
        mFragment.recordPreviewTime(attachment.mId);
        if (checkAttachmentExistByContentUri(attachment.getContentUri())) {
            // Two statistics events are logged for each file that is actually opened.
            KingsoftAgent.onEventHappened("WPSMAIL_A0E");
            KingsoftAgent.onEventHappened("16");

            final Activity activity = this.mFragment.requireActivity();
            if (MimeType.isPdfMimeType(attachment.mMimeType)) {
                AttachmentUtils.showDialogConfirmPdfFile(mFragment.getRightNavController(), activity, attachment, false);
            } else if (MimeType.isEmailMimeType(attachment.mMimeType)) {
                Bundle args = new Bundle();
                // The eml viewer reads the file URI under the key eml_file_uri; invalid entries
                // are popped off the right navigation stack before navigating.
                args.putParcelable("eml_file_uri", Uri.parse(attachment.getContentUri()));
                J18ManagerKt.popUpInvalidNavigation(mFragment.getRightNavController(),
                        PlatFormUtilKt.isPadOrJ18Extra(ScreenManagerKt::isShouldShowOnePanel));
                mFragment.getRightNavController().navigate(R.id.emlMessageViewFragment, args);
            } else {
                // The security prompt applies only when the account setting is on and the MIME
                // type or file name check flags the file; the dialog's positive action launches
                // the viewer.
                boolean isSecurity = mAttachmentSecurity && MimeUtil.attachmentSecurityCheck(attachment.mMimeType, attachment.mFileName);
                Utilities.handleSecurityAttachmentInstallDialog(this.getContext(), (dialog, which) -> {
                    try {
                        // If no app can open the file, the activity-not-found dialog is shown
                        // instead.
                        AttachmentUtils.showAttachment(activity, attachment);
                    } catch (final Exception e) {
                        // No activities that can perform the intent
                        AttachmentDialogFragment.showActivityNotFoundDialog(mFragment.getChildFragmentManager());
                    }
                }, null, isSecurity);
            }
        } else {
            mFragment.cancelAttachment(attachment.mId);
            Utility.showToast(R.string.file_not_found_redownload);
        }
    }

    @Override
    public void onPermissionCallback(int requestCode, String[] permissions, int[] grantResults) {
        // A foreign request code or any denied permission ends with the toast, and the saved click
        // is dropped.
        if (requestCode != PermissionUtil.PERMISSION_REQUEST_READ_AND_WRITE_EXTERNAL_STORAGE || !PermissionUtil.verifyPermissions(grantResults)) {
            Utility.showToast(R.string.att_download_failed_permission_denied, Toast.LENGTH_SHORT);
        } else {
            // Replays the saved click; parent, view and position are only read in selection mode.
            onItemClick(null, null, 0, mClickId);
        }
    }
}
