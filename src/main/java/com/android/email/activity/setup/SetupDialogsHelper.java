/*
 * Turns the global setup state held by SetupData into a single modal dialog on the UI thread, and
 * routes the user's button choices back to a Callback or straight into SetupData's state. Callers
 * build the helper with an activity and an optional callback, then call updateDialogs after each
 * state change. That method reads the state when its runnable runs, builds the matching dialog
 * with a static factory, and shows it through showDialog, which first dismisses the dialog held in
 * mDisplayedDialog, so only one tracked dialog is up at a time. Error text comes from the
 * MessagingException's type in getErrorString, and some buttons set the state to CANCELLED instead
 * of calling back.
 */
package com.android.email.activity.setup;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.amazon.pim.logging.Logging;
import com.android.email.R;
import com.android.emailcommon.mail.MessagingException;

/**
 * Holds the shown dialog and the callback as instance state; every dialog factory is static and
 * gets the context and callback passed in.
 */
public class SetupDialogsHelper {

    /**
     * Receiver for the choices made in the setup dialogs; every method is invoked from a button
     * click listener.
     */
    public static interface Callback {
        /** Called with the choice made in an "OK/Cancel" dialog or when a check is cancelled. */
        public void onCheckingDialog(boolean okToStop);

        /** Called with the result of the security policies dialog. */
        public void onSecurityRequiredDialogResultOk(boolean ok);

        /**
         * Called with true only when the user accepts trying the server certificates; the cancel
         * button of that dialog sets the state to CANCELLED instead of calling this.
         */
        public void onTryTrustCertificatesDialogResult(boolean ok);
    }

    /**
     * Delay in milliseconds for Handler.postDelayed before the provider lookup dialog appears.
     */
    private static final int DIALOGUE_DELAY = 500;

    /**
     * Never null after construction, so the listeners can call it without checking.
     */
    private Callback mCallback;

    /**
     * Currently visible dialog.
     */
    private Dialog mDisplayedDialog;

    private static final String TAG = "AccountSetupController";

    /**
     * Owner of every dialog and the way onto the UI thread; a null activity makes updateDialogs do
     * nothing.
     */
    private Activity mActivity;

    SetupDialogsHelper(Activity activity, Callback callback) {
        mActivity = activity;
        if (callback == null) {
            // A no-op callback replaces null, so button clicks still dismiss their dialogs but
            // report nothing.
            mCallback = new DummyCallback();
        } else {
            mCallback = callback;
        }
    }

    /**
     * Posts to the UI thread because Dialog.dismiss and the mDisplayedDialog field are only
     * touched there.
     */
    void dismissCurrentDialog() {
        mActivity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                dismissCurrentDialogInternal();
            }
        });
    }

    /**
     * Must run on the UI thread; the public dismissCurrentDialog and the show paths call it from
     * there.
     */
    private void dismissCurrentDialogInternal() {
        if (mDisplayedDialog != null) {
            mDisplayedDialog.dismiss();
        }
        // Cleared even when nothing was shown, so a later instanceof test in updateDialogs sees no
        // dialog.
        mDisplayedDialog = null;
    }

    /**
     * Dismisses the old dialog before showing the new one, so two setup dialogs never stack on
     * screen.
     */
    private void showDialog(Dialog dialog) {
        dismissCurrentDialogInternal();
        dialog.show();
        // Recorded only after show, so the next showDialog or dismiss call can close this dialog.
        mDisplayedDialog = dialog;
    }

    /**
     * The Handler is created on the calling thread; updateDialogs calls this from its UI-thread
     * runnable, so the delayed runnable also runs on the UI thread.
     */
    private void showDialogDelayed(final Dialog dialog, final SetupData.SetupState state) {
        // Show the dialog after a delay, only if the setup state hasn't changed meanwhile.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // If the setup state has moved on during the delay, the dialog is never shown or
                // tracked; for example, AUTO_SETUP turning into SAVE within the delay skips the
                // lookup dialog entirely.
                if (SetupData.getState().equals(state)) {
                    dismissCurrentDialogInternal();
                    dialog.show();
                    mDisplayedDialog = dialog;
                }
            }
        }, DIALOGUE_DELAY);
    }

    /**
     * Shows the dialog matching the current setup state, on the UI thread.
     */
    void updateDialogs(final MessagingException outEx) {
        // Without an activity there is no UI thread to post to, so the call is dropped.
        if (mActivity == null) {
            return;
        }
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Read inside the runnable, so the dialog matches the state at the time it runs,
                // not at the time updateDialogs was called.
                SetupData.SetupState state = SetupData.getState();
                switch (state) {
                case INCOMING_CHECK:
                    showDialog(newCheckSettingsDialog(mActivity, getProgressString(mActivity,
                            CheckSettingsType.INCOMING), mCallback));
                    break;
                case OUTGOING_CHECK:
                    // Going from INCOMING_CHECK to OUTGOING_CHECK keeps the existing progress
                    // dialog; both types map to the same check message, so the text does not need
                    // to change.
                    if (!(mDisplayedDialog instanceof CheckSettingsDialog)) {
                        // Keep the check dialog if one is already shown
                        showDialog(newCheckSettingsDialog(mActivity, getProgressString(mActivity,
                                CheckSettingsType.OUTGOING), mCallback));
                    }
                    break;
                case AUTODISCOVERY:
                    showDialog(newCheckSettingsDialog(mActivity, getProgressString(mActivity,
                            CheckSettingsType.AUTODISCOVER), mCallback));
                    break;
                case AUTODISCOVERY_FAILED:
                    // Posts one more runnable; the current dialog closes after this one returns.
                    dismissCurrentDialog();
                    break;
                case AUTO_SETUP:
                    // Shown through the delayed path so that a fast lookup never flashes a
                    // progress dialog.
                    showDialogDelayed(newProviderLookupDialog(mActivity), SetupData.SetupState.AUTO_SETUP);
                    break;
                case SECURITY_HOLD:
                    // Requires SetupData to hold an account whose receive host auth is set; the
                    // server address fills the policy message.
                    String servername = SetupData.getAccount().mHostAuthRecv.mAddress;
                    Log.d(TAG, "Show security hold dialog");
                    showDialog(newSecurityRequiredDialog(mActivity, servername, mCallback));
                    break;
                case DUPLICATE_CHECK_FAILED:
                    showDialog(newDuplicateAccountDialog(mActivity));
                    break;
                case INCOMING_CHECK_FAILED:
                    // Without an exception there is nothing to describe, so the previous dialog
                    // stays as it is.
                    if (outEx == null) {
                        break;
                    }
                    showDialog(newErrorDialogInstance(mActivity, mCallback, outEx, ErrorDialogType.INCOMING));
                    break;
                case OUTGOING_CHECK_FAILED:
                    if (outEx == null) {
                        break;
                    }
                    showDialog(newErrorDialogInstance(mActivity, mCallback, outEx, ErrorDialogType.OUTGOING));
                    break;
                case SAVE:
                    showDialog(newSavingAccountDialog(mActivity));
                    break;
                case TRY_TRUST_CERTIFICATES:
                    // SSL - Ask if we should try to accept any/all certificates
                    showDialog(newTryTrustCertificatesDialog(mActivity, mCallback));
                    break;
                // Any other state, including CANCELLED, closes whatever dialog is tracked.
                default:
                    dismissCurrentDialog();
                    break;
                }
            }
        });
    }

    private static Dialog newDuplicateAccountDialog(Activity activity) {
        // Informational only: the OK button just dismisses and no callback is involved.
        return newAlertDialog(activity, R.string.account_duplicate_dlg_title,
                R.string.account_duplicate_dlg_message);
    }

    /**
     * Not cancelable, so the back key cannot close it; it goes away only when a later state
     * replaces or dismisses it.
     */
    private static ProgressDialog newProviderLookupDialog(Context context) {
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setIndeterminate(true);
        dialog.setMessage(context.getString(R.string.account_setup_check_settings_retr_info_msg));
        dialog.setCancelable(false);
        return dialog;
    }

    /**
     * Also not cancelable; it stays until the next state change closes it.
     */
    private static ProgressDialog newSavingAccountDialog(Context context) {
        ProgressDialog dialog = new ProgressDialog(context);
        dialog.setIndeterminate(true);
        dialog.setMessage(context.getString(R.string.account_setup_save_account));
        dialog.setCancelable(false);
        return dialog;
    }

    /**
     * Single-button dialog whose OK only dismisses; it reports nothing back to any callback.
     */
    public static AlertDialog newAlertDialog(Context context, int titleResource, int msgResource) {
        return new AlertDialog.Builder(context)
                .setIconAttribute(android.R.attr.alertDialogIcon)
                .setTitle(context.getString(titleResource))
                .setMessage(context.getString(msgResource))
                .setCancelable(true)
                .setPositiveButton(context.getString(R.string.okay_action), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create();
    }
    
    /**
     * Two-button form whose buttons report true or false through onCheckingDialog, with the labels
     * taken from the given resources.
     */
    public static AlertDialog newAlertDialog(final Context context, int titleResource,
            int msgResource, int positiveActionResource, int negativeActionResource,
            final Callback callback) {
        return new AlertDialog.Builder(context)
            .setTitle(context.getString(titleResource))
            .setMessage(context.getString(msgResource))
            .setCancelable(true)
            .setPositiveButton(context.getString(positiveActionResource),
                    new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    callback.onCheckingDialog(true);
                }
            })
            .setNegativeButton(context.getString(negativeActionResource),
                    new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    callback.onCheckingDialog(false);
                }
            })
            .create();
    }

    /**
     * The server name is formatted into the policy message; OK reports true and Cancel false
     * through onSecurityRequiredDialogResultOk.
     */
    private static Dialog newSecurityRequiredDialog(Context context, String server,
            final Callback callback) {
        return new AlertDialog.Builder(context)
                .setIconAttribute(android.R.attr.alertDialogIcon)
                .setTitle(context.getString(R.string.account_setup_security_required_title))
                .setMessage(context.getString(R.string.account_setup_security_policies_required_fmt,
                        server))
                .setCancelable(true)
                .setPositiveButton(context.getString(R.string.okay_action), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        Log.d(TAG, "Security policy accepted - save account");
                        callback.onSecurityRequiredDialogResultOk(true);
                    }
                })
                .setNegativeButton(context.getString(R.string.cancel_action), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        Log.d(TAG, "Security policy not accepted - delete account");
                        callback.onSecurityRequiredDialogResultOk(false);
                    }
                })
                .create();
    }

    /**
     * Accepting calls back; cancelling writes CANCELLED into SetupData, which the next
     * updateDialogs maps to the default branch and dismisses.
     */
    private static Dialog newTryTrustCertificatesDialog(Context context, final Callback callback) {
        return new AlertDialog.Builder(context)
                .setIconAttribute(android.R.attr.alertDialogIcon)
                .setTitle(context.getString(R.string.account_setup_try_trust_certificates_title))
                .setMessage(context.getString(R.string.account_setup_try_trust_certificates_text))
                .setCancelable(true)
                .setPositiveButton(context.getString(R.string.okay_action), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        callback.onTryTrustCertificatesDialogResult(true);
                    }
                })
                .setNegativeButton(context.getString(R.string.cancel_action), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        SetupData.setState(SetupData.SetupState.CANCELLED);
                    }
                })
                .create();
    }

    /**
     * Picks the title of a failure dialog when the error is not an authentication failure.
     */
    enum ErrorDialogType {
        INCOMING,
        OUTGOING;
    }

    /**
     * Builds a one-button dialog whose button leads back to editing by setting the state to
     * CANCELLED.
     */
    private static Dialog newErrorDialogInstance(final Context context, final Callback callback,
            MessagingException ex, ErrorDialogType errDlgType) {
        final String alertMessage = getErrorString(context, ex);
        final int exceptionType = ex.getExceptionType();
        final String message;
        // For example, an auth failure whose text resolves to "Invalid password" is shown as the
        // server header string followed by that text.
        if (exceptionType == MessagingException.AUTHENTICATION_FAILED) {
            // Authentication failures are prefixed with the server message header
            message = context.getString(R.string.server_message_header)
                    + alertMessage;
        } else {
            message = alertMessage;
        }

        final int messageId;
        // An authentication failure gets the auth title whatever the direction; only other errors
        // pick the incoming or outgoing title.
        if (exceptionType == MessagingException.AUTHENTICATION_FAILED) {
            messageId = R.string.account_setup_failed_auth_dlg_title;
        } else if (errDlgType == ErrorDialogType.INCOMING) {
            messageId = R.string.account_setup_failed_incoming_dlg_title;
        } else {
            messageId = R.string.account_setup_failed_outgoing_dlg_title;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setIconAttribute(
                    android.R.attr.alertDialogIcon)
                .setTitle(
                    context.getString(messageId))
                .setMessage(message)
                .setCancelable(true)
                .setPositiveButton(
                    context.getString(R.string.account_setup_failed_dlg_edit_details_action),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            // This is the only way out apart from cancelling, and it ends the
                            // check instead of reporting to the callback.
                            SetupData.setState(SetupData.SetupState.CANCELLED);
                        }
                    });

        return builder.create();
    }

    /**
     * All three CheckSettingsType values are handled, so ident is always set to a real resource
     * before the lookup.
     */
    private static String getProgressString(Context context, CheckSettingsType progress) {
        int ident = 0;
        switch (progress) {
            case AUTODISCOVER:
                ident = R.string.account_setup_check_settings_retr_info_msg;
                break;
            case INCOMING:
            case OUTGOING:
                ident = R.string.account_setup_check_settings_check_msg;
                break;
        }
        return context.getString(ident);
    }

    /**
     * Cancel button reports false through onCheckingDialog so the caller can stop the running
     * check.
     */
    private static Dialog newCheckSettingsDialog(Context context, String progressString,
            final Callback callback) {
        // Built as the marker subclass so updateDialogs can recognise an open check dialog with
        // instanceof.
        CheckSettingsDialog dialog = new CheckSettingsDialog(context);
        dialog.setIndeterminate(true);
        dialog.setMessage(progressString);
        dialog.setCanceledOnTouchOutside(false);

        dialog.setButton(DialogInterface.BUTTON_NEGATIVE,
                context.getString(R.string.cancel_action), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        callback.onCheckingDialog(false);
                    }
        });

        return dialog;
    }

    /**
     * Builds the user-visible text for a setup error, picked by the exception type.
     */
    private static String getErrorString(Context context, MessagingException ex) {
        // Starts as the generic server message; each case below can replace it with a more
        // specific resource.
        int id = R.string.account_setup_failed_dlg_server_message;
        if (ex == null) {
            return context.getString(R.string.account_setup_failed_dlg_server_message);
        }
        String message = null;
        switch (ex.getExceptionType()) {
            // With an exception message, the reason format is used and the message is filled into
            // it; without one, the plain resource is used.
            case 1:
                if (ex.getMessage() == null) {
                    id = R.string.account_setup_failed_ioerror;
                    break;
                }
                id = R.string.account_setup_failed_ioerror_reason;
                message = ex.getMessage();
                break;
            case MessagingException.GENERAL_SECURITY:
                id = R.string.account_setup_failed_security;
                break;
            case MessagingException.AUTHENTICATION_FAILED:
                // Trimmed so that a message of only whitespace counts as empty in the shared
                // branch below.
                message = ex.getMessage();
                if (message != null) {
                    message = message.trim();
                }
                // fall through
            case MessagingException.AUTODISCOVER_AUTHENTICATION_FAILED:
                // If the message is blank, use the generic message
                if (TextUtils.isEmpty(message)) {
                    id = R.string.account_setup_failed_dlg_auth_message;
                } else {
                    id = R.string.account_setup_failed_dlg_auth_message_fmt;
                }
                break;
            case MessagingException.SECURITY_POLICIES_UNSUPPORTED:
                id = R.string.account_setup_failed_security_policies_unsupported;
                // The exception data is cast to a String array; when it is present, the policy
                // names are joined into the message.
                String[] unsupportedPolicies = (String[]) ex.getExceptionData();
                if (unsupportedPolicies == null) {
                    Logging.warn("Email", "No data for unsupported policies?");
                    break;
                }
                // can only display one arg so concatenate policies
                StringBuilder sb = new StringBuilder();
                boolean first = true;
                for (String policyName: unsupportedPolicies) {
                    if (first) {
                        first = false;
                    } else {
                        sb.append(", ");
                    }
                    sb.append(policyName);
                }
                message = sb.toString();
                break;
            case MessagingException.PROTOCOL_VERSION_UNSUPPORTED:
                id = R.string.account_setup_failed_protocol_unsupported;
                break;
            case MessagingException.CERTIFICATE_VALIDATION_ERROR:
                message = ex.getMessage();
                // A certificate error with no text gets the plain message; otherwise the text
                // fills the format version.
                if (TextUtils.isEmpty(message)) {
                    id = R.string.account_setup_failed_dlg_certificate_message;
                    break;
                }
                id = R.string.account_setup_failed_dlg_certificate_message_fmt;
                break;
            case MessagingException.AUTHENTICATION_FAILED_OR_SERVER_ERROR:
                id = R.string.account_setup_failed_check_credentials_message;
                break;
            case MessagingException.ACCESS_DENIED:
                id = R.string.account_setup_failed_access_denied;
                break;
            case MessagingException.CLIENT_CERTIFICATE_REQUIRED:
                id = R.string.account_setup_failed_certificate_required;
                break;
            case MessagingException.CLIENT_CERTIFICATE_ERROR:
                id = R.string.account_setup_failed_certificate_inaccessible;
                break;
            case 28:
                id = R.string.account_setup_failed_dlg_no_such_user;
                break;
            case 30:
                id = R.string.account_setup_failed_illegal_local_state;
                break;
            default:
                if (TextUtils.isEmpty(message)) {
                    break;
                }
                id = R.string.account_setup_failed_dlg_server_message_fmt;
                break;
        }
        // The chosen resource is formatted with the message only when there is one, so format
        // resources always receive their argument.
        if (TextUtils.isEmpty(message)) {
            return context.getString(id);
        } else {
            return context.getString(id, message);
        }
    }

    /**
     * Adds no behaviour; the subclass exists only to mark check-progress dialogs for the
     * instanceof test in updateDialogs.
     */
    private static class CheckSettingsDialog extends ProgressDialog {
        public CheckSettingsDialog(Context context) {
            super(context);
        }
    }

    /**
     * Selects the progress text: AUTODISCOVER gets the retrieve-info message, INCOMING and
     * OUTGOING share the check message.
     */
    public enum CheckSettingsType {
        INCOMING, OUTGOING, AUTODISCOVER;
    }

    /**
     * Empty implementations used when the constructor gets a null callback.
     */
    private static class DummyCallback implements Callback {

        @Override
        public void onTryTrustCertificatesDialogResult(boolean ok) {
        }

        @Override
        public void onCheckingDialog(boolean okToStop) {
        }

        @Override
        public void onSecurityRequiredDialogResultOk(boolean ok) {
        }
    }
}
