/*
 * Shows one password-change dialog at a time for an account whose credentials were rejected, and
 * acts on the user's answer. A single shared instance holds the open dialog, the id of the account
 * it is for, and any progress dialog. showPasswordChangeDialog picks a builder by the account's
 * flag and by whether the account authenticates through AccountManager. A typed password is
 * validated on a background task, then saved, or the dialog reopens with a coloured message; the
 * OAuth path asks AccountManager to add the account again. Cancelling in either way falls back to
 * an error banner.
 */
package com.android.email.util;

import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.RemoteException;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.amazon.pim.logging.Logging;
import com.android.email.R;
import com.android.email.activity.EmailActivity;
import com.android.email.activity.setup.AccountSettings;
import com.android.email.activity.setup.SetupData;
import com.android.email.service.ServiceController;
import com.android.email.service.EmailServiceUtils;
import com.android.emailcommon.provider.Account;
import com.android.emailcommon.utility.EmailAsyncTask;

import java.io.IOException;

/**
 * Helper to handle password update case.
 */
public class PasswordChangeHelper {

    /**
     * Single shared instance, so the dialog state below is shared by every caller in the process.
     */
    private static final PasswordChangeHelper sInstance = new PasswordChangeHelper();
    /**
     * Non-null while a dialog opened by this helper is tracked; each button and cancel listener
     * sets it back to null, which is what makes isDialogLaunched report false again.
     */
    private AlertDialog mAlertDialog;
    /**
     * Id of the account the current dialog is for; showPasswordChangeDialog compares it to decide
     * whether to ignore a repeat request or replace the dialog.
     */
    private long mAccountId;
    private ProgressDialog mProgressDialog;

    public static PasswordChangeHelper getInstance() {
        return sInstance;
    }

    /**
     * Private, so getInstance is the only way to reach the helper.
     */
    private PasswordChangeHelper() {
    }

    /**
     * Returns {@code true} if dialog already launched and not yet dismiss; {@code false} otherwise.
     */
    public boolean isDialogLaunched() {
        // Checks only the field, which the listeners clear; it does not ask the dialog whether it
        // is still showing.
        return mAlertDialog != null;
    }

    /**
     * If server is different, the problem has to be fixed from account settings.
     */
    private AlertDialog.Builder buildDialogForDifferentServerPasswords(
            final Activity activity,
            final Account account,
            final AlertDialog.Builder alertDialogBuilder) {
        final String desc = activity.getString(
                R.string.incorrect_different_server_password_change_dialog_content_fmt,
                account.mDisplayName);
        alertDialogBuilder
                .setMessage(desc)
                .setPositiveButton(activity.getString(R.string.okay_action),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.dismiss();
                                // Both the AccountManager entry for this account and the device
                                // default are needed, because settings is opened with a flag
                                // telling whether this account is the default.
                                final android.accounts.Account selfAcct =
                                        EmailGamsAccountUtils
                                                .findGAMSAccount(activity, account);
                                final android.accounts.Account defaultAcct =
                                        EmailGamsAccountUtils
                                                .getDefaultAccount(activity);
                                // If either lookup fails, the dialog just closes: no settings
                                // screen opens and the account's exception state is left
                                // unchanged.
                                if (selfAcct != null && defaultAcct != null) {
                                    EmailActivity.clearExceptionTypeForAccount(activity,
                                            account.mId);
                                    final Intent intent =
                                            AccountSettings.createAccountSettingsIntent(
                                                    activity, account.mId, selfAcct.type,
                                                    selfAcct.equals(defaultAcct), null);
                                    activity.startActivity(intent);
                                }
                                // Cleared whatever the lookup found, so a later error can open a
                                // new dialog.
                                mAlertDialog = null;
                            }
                        });
        return alertDialogBuilder;
    }

    /**
     * If server is same on both incoming and outgoing, the problem can be fixed at the dialog.
     */
    private AlertDialog.Builder buildDialogForSameServerPassword(final Activity activity,
            final Account account,
            final AlertDialog.Builder alertDialogBuilder,
            final String errorMessage,
            final Intent intent) {
        // Accounts that authenticate through AccountManager get no password field; OK hands off to
        // a token refresh instead.
        if (EmailServiceUtils.usesAccountManagerAuthentication(activity, account)) {
            alertDialogBuilder.setPositiveButton(activity.getString(R.string.okay_action),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                            // Cleared before the refresh starts, so a failure reported later can
                            // open a fresh dialog.
                            mAlertDialog = null;
                            getNewOAuthToken(activity, account, errorMessage, intent);

                        }
                    });

        } else {
            // The inflated view becomes the dialog body under the description, giving the user a
            // field for the new password.
            final View promptsView = LayoutInflater.from(activity).inflate(R.layout.password_change_dialog, null);
            final EditText userInput = (EditText) promptsView.findViewById(R.id.newPassword);
            alertDialogBuilder
                    .setView(promptsView)
                    .setPositiveButton(activity.getString(R.string.okay_action),
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                    mAlertDialog = null;
                                    // The progress dialog appears before the background validation
                                    // starts and is dismissed in onPostExecute whatever the
                                    // result.
                                    showProgressDialog(activity);
                                    // The text is read at click time; an empty entry is still sent
                                    // for validation.
                                    validateNewPassword(activity, userInput.getText().toString(), account, errorMessage, intent);
                                }
                            });
        }
        return alertDialogBuilder;
    }

    /**
     * Displays a password change dialog.
     * @param activity the current Activity.
     * @param account the Account to change the password for. Can be incoming or outgoing.
     * @param errorMessage the string notification that should be displayed when the user clicks on a status icon.
     * @param intent the notification intent mapped to the error message.
     */
    public void showPasswordChangeDialog(final Activity activity,
            final Account account,
            final String errorMessage,
            final Intent intent,
            final Spannable description) {
        // A repeat request for the same account is ignored, so the open dialog and whatever was
        // typed in it stay; a request for another account replaces the open dialog.
        if (isDialogLaunched()) {
            if (mAccountId == account.mId) {
                return;
            } else {
                mAlertDialog.dismiss();
            }
        }
        // Runs before the dialog is built; onCancelDialog later calls showErrorBanner to put the
        // error back for this account.
        EmailActivity.dismissErrorMessageSilently();
        // Only the builder uses this themed wrapper; strings and the listeners' actions use the
        // activity itself.
        final Context themedContext  = new ContextThemeWrapper(activity, R.style.BaseTheme);
        // Back-press cancel and the negative button both go through onCancelDialog, so both paths
        // leave the same banner and clear the dialog state.
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(themedContext)
                .setTitle(activity.getString(R.string.change_password_title))
                .setMessage(description)
                .setCancelable(true)
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    public void onCancel(final DialogInterface dialog) {
                        onCancelDialog(dialog, account, errorMessage, intent);
                    }
                })
                .setNegativeButton(activity.getString(R.string.cancel_action),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                onCancelDialog(dialog, account, errorMessage, intent);
                            }
                        });
        // If server credentials are different (flag 0x4000 marks them as the same).
        if ((account.mFlags & 0x4000) == 0) {
            alertDialogBuilder =
                    buildDialogForDifferentServerPasswords(activity, account, alertDialogBuilder);
        }
        // if server credentials are same.
        else {
            alertDialogBuilder =
                    buildDialogForSameServerPassword(activity, account, alertDialogBuilder,
                            errorMessage, intent);
        }

        // Stored so the next call can compare accounts; mAlertDialog then holds the dialog that
        // show() returns.
        mAccountId = account.mId;
        mAlertDialog = alertDialogBuilder.show();
    }

    /**
     * Sets error banner for current account when user hits cancel button at Password Change Dialog.
     *
     * @param dialog the current Dialog
     * @param account the Account to change the password for. Can be incoming or outgoing.
     * @param errorMessage the string notification that should be displayed when the user clicks on a status icon.
     * @param intent the notification intent mapped to the error message.
     */
    private void onCancelDialog(DialogInterface dialog, final Account account, final String errorMessage,
        final Intent intent) {
        // This runs from both the negative button and the cancel listener, so it dismisses the
        // dialog itself rather than relying on the caller.
        dialog.dismiss();
        final int buttonTextId = R.string.error_message_action_suffix_fix;
        // The banner reuses the notification text and intent with a fix action label, so the error
        // stays visible after the dialog closes.
        EmailActivity.showErrorBanner(account, errorMessage, buttonTextId, intent);
        mAlertDialog = null;
    }

    private void validateNewPassword(final Activity activity, final String newPassword, final Account account, final String errorMessage, final Intent intent) {
        new AsyncTask<Void, Void, Integer>() {
            @Override
            protected Integer doInBackground(Void... params) {
                // Stays 0 if validation throws RemoteException, which then falls into the failure
                // branch like a rejected password.
                int result = 0;

                // set new password
                account.getOrCreateHostAuthRecv(activity);
                // The new password goes only into the in-memory receive credentials here;
                // updatePassword saves it to storage after validation accepts it.
                account.mHostAuthRecv.mPassword = newPassword;

                try {
                    Bundle validationResult = ServiceController.validate(activity, account, false);
                    result = validationResult.getInt("validate_result_code");
                } catch (IllegalStateException e) {
                    // An IllegalStateException maps to code 30, which also takes the failure
                    // branch and reopens the dialog.
                    result = 30;
                } catch (RemoteException e) {
                    // Ignore
                }

                return result;
            }

            @Override
            protected void onPostExecute(Integer result) {
                dismissProgressDialog();
                Logging.log("Email", "validateNewPassword.onPostExecute() returns " + result);
                // Result codes -1 and 7 mean the new password was accepted.
                if (result == -1 || result == 7) {
                    // Credentials are saved first, then the stored exception type is cleared, then
                    // releaseSyncHold notifies the service that the host changed.
                    updatePassword(activity, account);
                    EmailActivity.clearExceptionTypeForAccount(activity, account.mId);
                    releaseSyncHold(activity, account.mId);
                } else {
                    // Show the description in color to mark the password as incorrect.
                    final String descriptionText = activity.getString(R.string.incorrect_password_change_dialog_content_fmt, account.mDisplayName);
                    // The colour span covers the whole text, from 0 to its length; because
                    // mAlertDialog is already null, showPasswordChangeDialog builds a new dialog
                    // instead of returning early.
                    final Spannable description = new SpannableString(descriptionText);
                    description.setSpan(new ForegroundColorSpan(activity.getResources().getColor(R.color.incorrect_password_description)), 0, descriptionText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    showPasswordChangeDialog(activity, account, errorMessage, intent, description);
                }
            }
        }.execute();
    }

    private void getNewOAuthToken(final Activity activity, final Account account, final String errorMessage, final Intent intent) {
        // The AccountManager request is started off the UI thread through executeParallel.
        new EmailAsyncTask<Void, Void, Void>(null) {
            @Override
            protected Void doInBackground(final Void... params) {
                account.getOrCreateHostAuthRecv(activity);
                final Bundle options = new Bundle();
                // The account's email address is passed to the authenticator as the username
                // option.
                options.putString("username", account.mEmailAddress);

                SetupData.init(3, account);

                final AccountManager accountManager = AccountManager.get(activity);
                // Passing the activity lets AccountManager launch the authenticator's screen
                // itself; the final null handler makes the callback run on the main thread.
                accountManager.addAccount("com.amazon.pim.account.google",
                        "auth", null, options, activity, /* callback */new AccountManagerCallback<Bundle>() {
                    @Override
                    public void run(AccountManagerFuture<Bundle> future) {
                        try {
                            final Bundle result = future.getResult();
                            final int resultCode = result.getInt("result_code");
                            Logging.log("Email", "getNewOAuthToken callback gets resultCode " + resultCode);
                            // Codes 1, 4 and 5 restore the error banner, and 3 clears the error
                            // and releases the sync hold; any other code does nothing.
                            switch(resultCode) {
                                case 1:
                                case 4:
                                case 5:
                                    EmailActivity.showErrorBanner(account, errorMessage, R.string.error_message_action_suffix_fix, intent);
                                    break;
                                case 3:
                                    EmailActivity.clearExceptionTypeForAccount(activity, account.mId);
                                    releaseSyncHold(activity, account.mId);
                                    break;
                            }
                        } catch (OperationCanceledException | AuthenticatorException | IOException e) {
                            // A cancelled, failed or I/O-broken request is handled like the
                            // failure codes, so the banner comes back.
                            EmailActivity.showErrorBanner(account, errorMessage, R.string.error_message_action_suffix_fix, intent);
                        }
                    }
                }, null);
                return null;
            }
        }.executeParallel();
    }

    /**
     * A RemoteException is dropped silently, so callers get no sign that notifying the service
     * failed.
     */
    private void releaseSyncHold(final Context context, final long accountId) {
        try {
            ServiceController.hostChanged(context, accountId);
        } catch (final RemoteException e) {
            // Ignore
        }
    }

    /**
     * Saves the receive credentials; when the account flag tested in showPasswordChangeDialog is
     * set, it also copies the login and password into the send credentials and saves those, so
     * both stay equal.
     */
    private void updatePassword(Context context, Account account) {
        // In case password was updated, we should update it here.
        account.mHostAuthRecv.update(context, account.mHostAuthRecv.toContentValues());

        if ((account.mFlags & 0x4000) != 0) {
            account.mHostAuthSend = account.getOrCreateHostAuthSend(context);
            account.mHostAuthSend.setLogin(account.mHostAuthRecv.mLogin, account.mHostAuthRecv.mPassword);
            account.mHostAuthSend.update(context, account.mHostAuthSend.toContentValues());
        }
    }

    /**
     * Any earlier progress dialog is dismissed first, so at most one is tracked; it cannot be
     * cancelled, which leaves dismissProgressDialog as the only way it closes.
     */
    private void showProgressDialog(final Context context) {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
        mProgressDialog = new ProgressDialog(context);
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setMessage(context.getString(R.string.new_password_validation_progress_msg));
        mProgressDialog.setCancelable(false);
        mProgressDialog.show();
    }

    /**
     * The null check makes this harmless when no progress dialog is open.
     */
    private void dismissProgressDialog() {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }

}
