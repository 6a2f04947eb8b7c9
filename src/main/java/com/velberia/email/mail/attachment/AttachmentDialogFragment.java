/*
 * Shows the attachment prompts (download confirmation, cancel confirmation, no network, blocked
 * type, no handler app, security exception, download all, market push) and runs the action the
 * user picks. Static entry points check the network state and download priority, then either act
 * at once or build a fragment. That fragment's Bundle carries an integer dialogType plus an
 * attachment or message id, and onCreateDialog switches on that number to pick a builder method.
 * The fragment is retained across configuration changes and saves its screen mode and dismiss
 * flag. In onStart it may dismiss itself when the screen mode differs from the one seen at the
 * previous start.
 */
package com.velberia.email.mail.attachment;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.android.email.R;
import com.android.emailcommon.provider.EmailContent;
import com.velberia.email.mail.attachment.utils.AttachmentUtils;
import com.velberia.email.retrofit.NetworkUtils;
import com.velberia.email.statistics.KsoStatProxy;
import com.velberia.email.statistics.event.PageClickEvent;
import com.velberia.emailcommon.Logging;
import com.android.emailcommon.utility.AttachmentUtilities;
import com.velberia.emailcommon.utility.MimeUtil;
import com.velberia.log.utils.LogUtils;
import com.velberia.mail.browse.AttachmentActionHandler;
import com.android.email.preferences.AccountPreferences;
import com.android.email.providers.Account;
import com.android.email.providers.Attachment;
import com.norvavio.multiwindow.j18.screenMode.ScreenManagerKt;
import com.norvavio.multiwindow.main.ScreenMode;

import miuix.appcompat.app.WpsAlertDialog;

public class AttachmentDialogFragment extends DialogFragment {
    private static final String TAG = "AttachmentFragment";

    /**
     * Bundle keys for the two values written in onSaveInstanceState and read back in
     * onGetLayoutInflater.
     */
    private static final String SAVED_SCREEN_MODE = "wps:screenMode";
    private static final String SAVED_DISMISS_MODE_CHANGED = "wps:dismissModeChanged";

    /**
     * Screen mode recorded at the last onStart. NaN means none has been recorded yet, which keeps
     * the first onStart from dismissing the dialog.
     */
    private ScreenMode mScreenMode = ScreenMode.NaN;
    /**
     * Set only by the single-download and cancel entry points. When true, a screen-mode change
     * between two starts dismisses the dialog.
     */
    private boolean mDismissWhenScreenModeChanged = false;

    /**
     * Copied in onCreate from the account preferences. When true, the single and bulk download
     * prompts append a security warning to their message.
     */
    private boolean mAttachmentSecurity = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Retaining the instance keeps mScreenMode and the other fields in memory across
        // configuration changes.
        setRetainInstance(true);
        // Reads the preference of the last viewed account, not of any account passed by a caller,
        // so the account given to downloadAttachmentsByMsgId does not affect these prompts.
        AccountPreferences preferences = AccountPreferences.get(getActivity(), AttachmentUtils.getLastViewedAccount().getEmailAddress());
        mAttachmentSecurity = preferences.getAttachmentSecurity();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start, so each return to the foreground or resize re-runs the screen-mode
        // comparison.
        onScreenMode();
    }

    /**
     * commitAllowingStateLoss lets the dialog be added even after the host has saved its state.
     * Such an add is not part of that saved state.
     */
    public void showDialogFragment(FragmentManager fragmentManager, String tag) {
        FragmentTransaction ft = fragmentManager.beginTransaction();
        ft.add(this, tag);
        ft.commitAllowingStateLoss();
    }

    public void setDismissWhenScreenModeChanged(boolean mDismissWhenScreenModeChanged) {
        this.mDismissWhenScreenModeChanged = mDismissWhenScreenModeChanged;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(SAVED_DISMISS_MODE_CHANGED, mDismissWhenScreenModeChanged);
        // Only LARGE is saved as 1. NORMAL and NaN are both saved as 0, and restore maps 0 to
        // NORMAL. So a dialog saved before its first onStart comes back holding NORMAL, and a
        // later start in LARGE counts as a change.
        outState.putInt(SAVED_SCREEN_MODE, mScreenMode.equals(ScreenMode.LARGE) ? 1 : 0);
    }

    @Override
    public LayoutInflater onGetLayoutInflater(Bundle savedInstanceState) {
        // Restored before calling super, where DialogFragment builds the dialog, so the fields
        // hold the saved values by the time onCreateDialog runs.
        if (savedInstanceState != null) {
            mDismissWhenScreenModeChanged = savedInstanceState.getBoolean(SAVED_DISMISS_MODE_CHANGED);
            mScreenMode = savedInstanceState.getInt(SAVED_SCREEN_MODE) == 1 ? ScreenMode.LARGE : ScreenMode.NORMAL;
        }
        return super.onGetLayoutInflater(savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        // Keep a retained dialog from dismissing itself with a stale message
        if (getDialog() != null && getRetainInstance()) {
            getDialog().setDismissMessage(null);
        }

        super.onDestroyView();
    }

    private void onScreenMode() {
        // Compares the activity's current mode with the stored one, then stores the current mode,
        // so each start is compared with the previous start.
        ScreenMode screenMode = ScreenManagerKt.configScreenMode(getActivity());
        dismissDialogIfShould(screenMode);
        mScreenMode = screenMode;
    }

    private void dismissDialogIfShould(ScreenMode screenMode) {
        // Example: with the flag true, stored LARGE and current NORMAL, the dialog is dismissed.
        // Stored NaN (first start) or equal modes keep it open.
        if (mDismissWhenScreenModeChanged && mScreenMode != screenMode && mScreenMode != ScreenMode.NaN) {
            dismiss();
        }
    }

    private Dialog downloadWithPrompt(final Attachment attachment) {
        if (attachment == null) {
            return null;
        }

        final WpsAlertDialog.Builder builder = new WpsAlertDialog.Builder(getActivity());
        // The attachment size, made human-readable, fills the format placeholder of the confirm
        // message resource.
        String message = String.format(getResources().getString(R.string.download_confirm_message), com.velberia.mail.utils.AttachmentUtils.convertToHumanReadableSize(getActivity(), attachment.size));
        // The install warning is added only when the account setting is on and MimeUtil flags this
        // content type and file name.
        if (mAttachmentSecurity && MimeUtil.attachmentSecurityCheck(attachment.getContentType(), attachment.getName())) {
            message += getString(R.string.attachments_security_alert_install_message);
        }
        builder.setMessage(message).
                setTitle(R.string.download_confirm_title).
                setPositiveButton(R.string.downlaod_confirm_download,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The download starts only from the positive button. The negative
                                // button has no listener.
                                com.velberia.mail.utils.AttachmentUtils.downloadNow(getActivity(), attachment);
                            }
                        }).
                setNegativeButton(R.string.cancel, null);

        return builder.create();
    }

    private Dialog downloadAllWithPrompt(final long messageId) {
        WpsAlertDialog.Builder builder = new WpsAlertDialog.Builder(getActivity());
        String message = getString(R.string.downlaod_nonWifi_confirm_message);
        // The security text is appended when the setting is on and the check for this messageId
        // returns true.
        if (mAttachmentSecurity && com.velberia.mail.utils.AttachmentUtils.attachmentsSecurityCheck(getActivity(), messageId)) {
            message += getString(R.string.attachments_security_alert_message);
        }
        builder.setMessage(message).
                setTitle(R.string.downlaod_nonWifi_confirm_title).
                setPositiveButton(R.string.okay_action, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Confirming passes the message id to downloadAttachmentImmediately. This
                        // is the same call the Wi-Fi path of downloadAttachmentsByMsgId makes when
                        // no prompt is needed.
                        com.velberia.mail.utils.AttachmentUtils.downloadAttachmentImmediately(getActivity(), messageId);
                    }

                }).setNegativeButton(R.string.cancel_action, null);

        return builder.create();
    }

    private Dialog cancelWithPrompt(final Attachment attachment) {
        if (attachment == null) {
            return null;
        }
        WpsAlertDialog.Builder builder = new WpsAlertDialog.Builder(getActivity());
        builder.setMessage(R.string.download_cancel_confirm_message).
                setTitle(R.string.download_cancel_confirm_title).
                setPositiveButton(R.string.downlaod_cancel_confirm_download,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Only the positive button cancels. The negative button, labelled
                                // for continuing, has no listener, so the download is not touched.
                                com.velberia.mail.utils.AttachmentUtils.cancelDownloadNow(getActivity(), attachment);
                            }
                        }).
                setNegativeButton(R.string.downlaod_cancel_continue_download, null);
        return builder.create();
    }

    private Dialog createNetworkDialog() {
        WpsAlertDialog.Builder builder = new WpsAlertDialog.Builder(getActivity());
        builder.setTitle(R.string.network_not_available).
                setPositiveButton(R.string.set_network, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Opens the system Wi-Fi settings screen, then closes this prompt.
                        getActivity().startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
                        dialog.dismiss();
                    }

                }).setNegativeButton(R.string.cancel_action, null);

        return builder.create();
    }

    private Dialog createActivityNotFoundDialog() {
        WpsAlertDialog.Builder builder = new WpsAlertDialog.Builder(getActivity());
        builder.setTitle(R.string.no_application_found_title)
                .setMessage(R.string.no_application_found)
                .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The confirm button only records a click event; no other action follows.
                        KsoStatProxy.getInstance().onEventHappened(new PageClickEvent("body", "notfound"));
                    }
                });
        return builder.create();
    }


    private Dialog createSecurityExceptionDialog() {
        WpsAlertDialog.Builder builder = new WpsAlertDialog.Builder(getActivity());
        builder.setTitle(R.string.attachment_open_SecurityException_title)
               .setMessage(R.string.attachment_open_SecurityException_hint)
               .setPositiveButton(R.string.confirm, null);
        return builder.create();
    }

    private Dialog createBlockedDialog() {
        WpsAlertDialog.Builder builder = new WpsAlertDialog.Builder(getActivity());
        builder.setTitle(R.string.attachment_type_blocked)
                .setPositiveButton(R.string.confirm, null);
        return builder.create();
    }

    private Dialog createPushWPSDialog() {
        final WpsAlertDialog.Builder builder = new WpsAlertDialog.Builder(getActivity());
        String message = String.format(getResources().getString(R.string.push_wps_confirm_message));
        builder.setMessage(message).
                setTitle(R.string.push_wps_confirm_title).
                setPositiveButton(R.string.push_wps_confirm_download,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The positive button opens the app market through
                                // AttachmentUtilities.
                                AttachmentUtilities.openMarket(getActivity());
                            }
                        }).
                setNegativeButton(R.string.push_wps_confirm_cancel, null);

        return builder.create();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Bundle arguments = getArguments();
        // Taken from the arguments rather than a field, so the same dialog is rebuilt when the
        // fragment is recreated. Types: 1 single download, 2 cancel, 3 no network, 4 no handler
        // app, 5 download all, 6 blocked, 7 security exception, 8 market push.
        int dialogType = arguments.getInt("dialogType");
        if (dialogType == 6) {
            return createBlockedDialog();
        }
        if (dialogType == 4) {
            return createActivityNotFoundDialog();
        }
        if (dialogType == 7) {
            return createSecurityExceptionDialog();
        }
        // Types 4, 6 and 7 have already returned without reading the attachment. Types 3, 5 and 8
        // ignore it, and only types 1 and 2 use it.
        Attachment attachment = (Attachment) arguments.getParcelable("attachment");
        if (dialogType == 2) {
            return cancelWithPrompt(attachment);
        }
        if (dialogType == 3) {
            return createNetworkDialog();
        }
        if (dialogType == 5) {
            long messageId = arguments.getLong("messageId");
            return downloadAllWithPrompt(messageId);
        }
        if (dialogType == 1) {
            return downloadWithPrompt(attachment);
        }
        if (dialogType == 8) {
            return createPushWPSDialog();
        }
        // Any dialogType outside 1 to 8 returns null.
        return null;
    }

    /**
     * Converts the provider attachment to the UI Attachment type and delegates to the overload of
     * the same name, which repeats the null checks and applies the network rules.
     */
    public static void downloadAttachment(final EmailContent.Attachment providerAttachment, FragmentManager fragmentManager, int downloadPriority, Context context) {
        if (providerAttachment == null || fragmentManager == null || context == null) {
            LogUtils.w(TAG, "The attachment, fragment manager or context may be invalid!");
            return;
        }
        Attachment attachment = com.velberia.mail.utils.AttachmentUtils.convertAttachmentToUiAttachment(providerAttachment);
        downloadAttachment(attachment, fragmentManager, downloadPriority, context);
    }

    /**
     * Converts the provider attachment to the UI type and delegates to the cancelAttachment
     * overload, which applies the priority rule.
     */
    public static void cancelAttachment(final EmailContent.Attachment providerAttachment, FragmentManager fragmentManager, int downloadPriority, Context context) {
        if (providerAttachment == null || fragmentManager == null || context == null) {
            LogUtils.w(TAG, "The attachment, fragment manager or context may be invalid!");
            return;
        }
        Attachment attachment = com.velberia.mail.utils.AttachmentUtils.convertAttachmentToUiAttachment(providerAttachment);
        cancelAttachment(attachment, fragmentManager, downloadPriority, context);
    }

    private static void showDownloadDialog(final Context context, Attachment attachment, FragmentManager fragmentManager) {
        if (attachment == null || fragmentManager == null) {
            LogUtils.w(TAG, "An invalid attachment or fragment manager!");
            return;
        }
        // A finishing activity gets no dialog, so no fragment is added to a host that is being
        // torn down.
        if (context instanceof Activity && ((Activity) context).isFinishing()) {
            return;
        }
        final AttachmentDialogFragment dialog = new AttachmentDialogFragment();
        final Bundle arguments = new Bundle();
        arguments.putParcelable("attachment", attachment);
        arguments.putInt("dialogType", 1);
        dialog.setArguments(arguments);
        // In one-panel layout this prompt dismisses itself when the screen mode changes between
        // starts.
        dialog.setDismissWhenScreenModeChanged(ScreenManagerKt.isShouldShowOnePanel());
        // Uses the same tag, "download", as showNetworkDialog.
        dialog.showDialogFragment(fragmentManager, "download");
    }

    /**
     * Private. Called only from downloadAttachmentsByMsgId when Wi-Fi is not available.
     */
    private static void showDownloadAllDialog(final long messageId, FragmentManager fragmentManager) {
        if (fragmentManager == null) {
            LogUtils.w(TAG, "attachment, fragment manager or context is invalid!");
            return;
        }
        final AttachmentDialogFragment dialog = new AttachmentDialogFragment();
        final Bundle arguments = new Bundle();
        arguments.putLong("messageId", messageId);
        arguments.putInt("dialogType", 5);
        dialog.setArguments(arguments);
        dialog.showDialogFragment(fragmentManager, "downloadAll");
    }

    /**
     * Like the other plain show methods, builds a fresh fragment whose only input is the arguments
     * Bundle. No dismiss flag is set, so the dialog stays open across screen-mode changes.
     */
    public static void showNetworkDialog(FragmentManager fragmentManager) {
        if (fragmentManager == null) {
            LogUtils.w(TAG, "attachment, fragment manager or context is invalid!");
            return;
        }
        final AttachmentDialogFragment dialog = new AttachmentDialogFragment();
        final Bundle arguments = new Bundle();
        arguments.putInt("dialogType", 3);
        dialog.setArguments(arguments);
        dialog.showDialogFragment(fragmentManager, "download");
    }

    public static void showBlockedDialog(FragmentManager fragmentManager) {
        if (fragmentManager == null) {
            LogUtils.w(TAG, "attachment, fragment manager or context is invalid!");
            return;
        }
        final AttachmentDialogFragment dialog = new AttachmentDialogFragment();
        final Bundle arguments = new Bundle();
        arguments.putInt("dialogType", 6);
        dialog.setArguments(arguments);
        dialog.showDialogFragment(fragmentManager, "blocked");
    }

    public static void showSecurityExceptionDialog(FragmentManager fragmentManager) {
        if (fragmentManager == null) {
            LogUtils.w(TAG, "attachment, fragment manager or context is invalid!");
            return;
        }
        final AttachmentDialogFragment dialog = new AttachmentDialogFragment();
        final Bundle arguments = new Bundle();
        arguments.putInt("dialogType", 7);
        dialog.setArguments(arguments);
        dialog.showDialogFragment(fragmentManager, "securityException");
    }

    public static void showActivityNotFoundDialog(FragmentManager fragmentManager) {
        if (fragmentManager == null) {
            LogUtils.w(TAG, "attachment, fragment manager or context is invalid!");
            return;
        }
        final AttachmentDialogFragment dialog = new AttachmentDialogFragment();
        final Bundle arguments = new Bundle();
        arguments.putInt("dialogType", 4);
        dialog.setArguments(arguments);
        dialog.showDialogFragment(fragmentManager, "activityNotFound");
    }

    private static void showCancelDialog(final Context context, Attachment attachment, int downloadPriority, FragmentManager fragmentManager) {
        if (attachment == null || fragmentManager == null) {
            LogUtils.w(TAG, "attachment, fragment manager or context is invalid!");
            return;
        }
        if (context instanceof Activity && ((Activity) context).isFinishing()) {
            return;
        }
        final AttachmentDialogFragment dialog = new AttachmentDialogFragment();
        final Bundle arguments = new Bundle();
        arguments.putParcelable("attachment", attachment);
        arguments.putInt("dialogType", 2);
        dialog.setArguments(arguments);
        // Same one-panel rule as the download prompt: a screen-mode change dismisses it.
        dialog.setDismissWhenScreenModeChanged(ScreenManagerKt.isShouldShowOnePanel());
        dialog.showDialogFragment(fragmentManager, "cancelDownload");
    }

    /**
     * Has no null check of its own; pushWPSAttachment does that check before calling.
     */
    private static void showUseWPSOfficeDialog(FragmentManager fragmentManager) {
        final AttachmentDialogFragment dialog = new AttachmentDialogFragment();
        final Bundle arguments = new Bundle();
        arguments.putInt("dialogType", 8);
        dialog.setArguments(arguments);
        dialog.showDialogFragment(fragmentManager, "pushWPSOffice");
    }

    public static void pushWPSAttachment(FragmentManager fragmentManager) {
        if (fragmentManager == null) {
            LogUtils.w(TAG, "attachment, fragment manager is invalid!");
            return;
        }
        showUseWPSOfficeDialog(fragmentManager);
    }

    public static void downloadAttachment(final Attachment attachment, FragmentManager fragmentManager, int downloadPriority, Context context) {
        if (attachment == null || fragmentManager == null || context == null) {
            LogUtils.w(TAG, "attachment, fragment manager or context is invalid!");
            return;
        }
        // With no network at all, only the no-network prompt is shown and nothing is downloaded.
        if (!NetworkUtils.isNetworkAvailable()) {
            showNetworkDialog(fragmentManager);
            return;
        }
        // Example: priority 0 on Wi-Fi shows the type-1 prompt, and priority 1 on Wi-Fi downloads
        // without asking. Off Wi-Fi, every priority shows the prompt.
        if (NetworkUtils.isWifiAvailable()) {
            if (downloadPriority == 0) {
                showDownloadDialog(context, attachment, fragmentManager);
            } else {
                // Built with a null second argument. It is given the attachment and started with
                // argument 1, and no dialog appears.
                AttachmentActionHandler handler = new AttachmentActionHandler(context, null);
                handler.setAttachment(attachment);
                handler.startDownloadingAttachment(1);
            }
        } else {
            showDownloadDialog(context, attachment, fragmentManager);
        }
    }

    public static void cancelAttachment(final Attachment attachment, FragmentManager fragmentManager, int downloadPriority, Context context) {
        if (attachment == null || fragmentManager == null || context == null) {
            LogUtils.w(TAG, "attachment, fragment manager or context is invalid!");
            return;
        }

        // Example: priority 3 cancels without asking. Priority 0, 1 or any other value opens the
        // type-2 confirmation.
        if (downloadPriority == 3) {
            // cancel now
            com.velberia.mail.utils.AttachmentUtils.cancelDownloadNow(context, attachment);
        } else {
            // ask for confirmation first
            showCancelDialog(context, attachment, downloadPriority, fragmentManager);
        }
    }

    public static void downloadAttachmentsByMsgId(FragmentManager fragmentManager, final Context context, final long messageId, Account account) {
        if (context == null || fragmentManager == null) {
            LogUtils.w(Logging.LOG_TAG, "The context or fragment manager is invalid");
            return;
        }
        if (!NetworkUtils.isNetworkAvailable()) {
            showNetworkDialog(fragmentManager);
            return;
        }
        if (NetworkUtils.isWifiAvailable()) {
            // The account is read only here, on the Wi-Fi path, to get its security setting.
            AccountPreferences preferences = AccountPreferences.get(context, account.getEmailAddress());
            boolean isAttachmentSecurity = preferences.getAttachmentSecurity();
            if (isAttachmentSecurity && com.velberia.mail.utils.AttachmentUtils.attachmentsSecurityCheck(context, messageId)) {
                DialogInterface.OnClickListener onClickListener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        com.velberia.mail.utils.AttachmentUtils.downloadAttachmentImmediately(context, messageId);
                    }
                };
                // Built straight from the context instead of through this fragment, so unlike the
                // other prompts it is not retained and is not re-shown after recreation.
                WpsAlertDialog.Builder builder = new WpsAlertDialog.Builder(context);
                builder.setTitle(R.string.account_settings_background_attachments_security_title)
                        .setMessage(R.string.attachments_security_alert_message)
                        .setNegativeButton(R.string.cancel, null)
                        .setPositiveButton(R.string.confirm, onClickListener)
                        .create()
                        .show();
                return;
            }
            // With the setting off or nothing flagged, Wi-Fi downloads start at once without a
            // prompt.
            com.velberia.mail.utils.AttachmentUtils.downloadAttachmentImmediately(context, messageId);
        } else {
            // Off Wi-Fi the type-5 prompt asks first. Its security text uses the fragment's own
            // preference from the last viewed account, not this account.
            showDownloadAllDialog(messageId, fragmentManager);
        }
    }

    public static void cancelAttachmentsByMsgId(Context context, long messageId) {
        if (context == null) {
            LogUtils.w(Logging.LOG_TAG, "The context is invalid");
            return;
        }
        String[] projection = new String[]{
                "_id",
                "uiState"
        };
        // Scopes the query to one message by appending messageId to MESSAGE_ID_URI.
        Uri attachUri = ContentUris.withAppendedId(EmailContent.Attachment.MESSAGE_ID_URI, messageId);
        Cursor uiStateCursor = context.getContentResolver().query(attachUri, projection, null, null, null);
        if (uiStateCursor != null) {
            try {
                while (uiStateCursor.moveToNext()) {
                    // Column 0 is _id and column 1 is uiState, following the projection order.
                    long id = uiStateCursor.getLong(0);
                    // Only rows with uiState 2 are cancelled, each by its attachment id through a
                    // new AttachmentActionHandler. All other rows are skipped.
                    if (uiStateCursor.getInt(1) == 2) {
                        AttachmentActionHandler handler = new AttachmentActionHandler(context, null);
                        handler.cancelAttachment(id);
                    }
                }
            } finally {
                // Closed in finally, so an exception while cancelling still releases the cursor. A
                // null cursor means nothing is cancelled.
                uiStateCursor.close();
            }
        }
    }
}
