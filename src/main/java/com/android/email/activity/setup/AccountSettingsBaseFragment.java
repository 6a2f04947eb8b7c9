/*
 * Shared base for account settings preference screens. It loads an Account together with its
 * incoming and outgoing HostAuth records, hands off to the subclass's loadSettings, and calls
 * saveSettings on pause only when the static mSaveOnExit flag has been raised by
 * onPreferenceChanged. Controller results arrive through a UI-thread wrapper that is registered in
 * onCreate and removed in onDestroy. Out-of-office, SMS-change and device-info outcomes become
 * message codes handled by mHandler, while empty-trash outcomes go through AccountSettingsHandler,
 * which swaps the progress dialog for a result dialog. Sync checkbox summaries are built from the
 * mailbox syncTime column and the master sync switch.
 */
package com.android.email.activity.setup;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.media.AudioManager;
import android.media.Ringtone;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceFragment;
import android.view.Menu;
import android.view.MenuInflater;
import android.widget.Toast;

import com.android.email.Controller;
import com.android.email.ControllerResultUiThreadWrapper;
import com.android.email.Log;
import com.android.email.R;
import com.android.email.SecurityPolicy;
import com.android.email.activity.setup.AccountSettingsFragment.syncType;
import com.android.email.mail.Store;
import com.android.emailcommon.mail.MessagingException;
import com.android.emailcommon.provider.EmailContent;
import com.android.emailcommon.provider.Mailbox;
import com.android.emailcommon.provider.HostAuth;
import com.android.emailcommon.provider.Account;
import com.android.emailcommon.service.PolicySet;
import com.android.emailcommon.utility.OoOConstants;

import java.text.DateFormat;

public abstract class AccountSettingsBaseFragment extends PreferenceFragment {

    /**
     * Static, so one flag is shared by every instance in the process. onPreferenceChanged sets it;
     * onCreate, finishDeleteAccount and the abandon paths clear it; onPause calls saveSettings
     * only while it is true.
     */
    protected static boolean mSaveOnExit = false;

    /**
     * Set by LoadAccount from Account.getDefaultAccountId, and only when the loaded account is
     * usable.
     */
    protected long mDefaultAccountId;

    /**
     * The account being edited, with mHostAuthRecv and mHostAuthSend filled in by LoadAccount; it
     * stays null until a load succeeds, and methods such as changeSmsSettings and
     * changeDownloadWifiOnlySettings expect it non-null.
     */
    protected Account mAccount;

    /* The Current Preference Screen Fragment */
    protected String currentFragment = null;
    /**
     * Sync checkboxes the subclasses may bind; each may stay null, and setLastSyncTimeSummary and
     * the SMS cases of mHandler skip any that is.
     */
    protected CheckBoxPreference mAccountsyncemaillegacy;
    protected CheckBoxPreference mSyncEmail;
    protected CheckBoxPreference mSyncContacts;
    protected CheckBoxPreference mSyncCalendar;
    protected CheckBoxPreference mSyncTasks;
    protected CheckBoxPreference mSyncSMS;

    /* String resource id of the empty-trash result dialog being shown, 0 if none */
    protected static int msg1;

    /**
     * Obtained in onCreate from mContext, so onAttach must already have run.
     */
    protected Controller mController;
    /**
     * Wraps ControllerResults with a Handler made in onCreate, so every callback runs on that
     * thread's looper; added to the controller at the end of onCreate and removed in onDestroy.
     */
    private ControllerResultUiThreadWrapper<ControllerResults> mControllerCallback;
    /**
     * onResume and startLoadingAccount call loadSettings only while this is false; this class
     * reads it but does not set it.
     */
    protected boolean mLoaded;
    /**
     * When true, onResume reloads the host auth records and the delete policy; cleared in onCreate
     * and after a successful refresh.
     */
    protected boolean mAccountDirty;

    // Handler message codes for sync restriction notices
    protected final int EMAIL_SYNC_WINDOW = 100;
    /**
     * Together with EMAIL_SYNC_WINDOW and CALENDAR_SYNC_WINDOW, these message codes make mHandler
     * toast a restriction caption followed by msg.obj's text, so the sender must put a non-null
     * obj in the message.
     */
    protected final int EMAIL_TRUNC_SIZE = 101;
    protected final int CALENDAR_SYNC_WINDOW = 102;

    /**
     * Static and overwritten by each LoadAccount with the policy SecurityPolicy holds for the
     * loaded account id, so all instances see the last account loaded.
     */
    public static PolicySet policySet;
    SecurityPolicy securityPolicy;

    /**
     * While true, onPause skips saveSettings even if mSaveOnExit is set.
     */
    protected boolean mIsFloatingRingtonePopup = false;

    /* must be called when any change in any of the preferences occur */
    public static void onPreferenceChanged() {
        // Being static, a change in any settings fragment marks every instance for saving on its
        // next pause.
        mSaveOnExit = true;
    }

    /**
     * Maps a size to an index from 0 to 9 by range: 0 gives 9; 1–511 gives 0; 512–1023 gives 1;
     * 1024–2047 gives 2; and so on up to 51200–102399, which gives 7. Anything else, 102400 and up
     * or negative, gives 8. Example: 3000 falls in 2048–5119 and returns 3.
     */
    protected int convertEmailSizeToIndex(int size) {
        int returnVal = 0;

        if (size == 0)
            returnVal = 9;
        else if (size > 0 && size < 512)
            returnVal = 0;
        else if (size >= 512 && size < 1024)
            returnVal = 1;
        else if (size >= 1024 && size < 2048)
            returnVal = 2;
        else if (size >= 2048 && size < 5120)
            returnVal = 3;
        else if (size >= 5120 && size < 10240)
            returnVal = 4;
        else if (size >= 10240 && size < 20480)
            returnVal = 5;
        else if (size >= 20480 && size < 51200)
            returnVal = 6;
        else if (size >= 51200 && size < 102400)
            returnVal = 7;
        else
            returnVal = 8;

        return returnVal;
    }

    /**
     * Variant with eight buckets starting at 4096: 1–4095 gives 0, 4096–5119 gives 1, 5120–7167
     * gives 2, and so on up to 51200–102399, which gives 6. Unlike convertEmailSizeToIndex, 0 and
     * negatives fall to the last branch and give 7, as does 102400 and up. Example: 6000 lies in
     * 5120–7167 and returns 2.
     */
    protected int convertEmailSizeToIndex03(int size) {
        int returnVal = 0;

        if (size > 0 && size < 4096)
            returnVal = 0;
        else if (size >= 4096 && size < 5120)
            returnVal = 1;
        else if (size >= 5120 && size < 7168)
            returnVal = 2;
        else if (size >= 7168 && size < 10240)
            returnVal = 3;
        else if (size >= 10240 && size < 20480)
            returnVal = 4;
        else if (size >= 20480 && size < 51200)
            returnVal = 5;
        else if (size >= 51200 && size < 102400)
            returnVal = 6;
        else
            returnVal = 7;

        return returnVal;
    }

    /**
     * Decides by the scheme of the store info resolved from the account's store URI, not by
     * mHostAuthRecv.mProtocol as LoadAccount does; returns false with no account or when no store
     * info is found.
     */
    protected boolean IsEAS() {
        boolean retVal = false;
        if (mAccount != null) {
            Store.StoreInfo info = Store.StoreInfo.getStoreInfo(mAccount.getStoreUri(mContext), mContext);
            if (info != null) {
                retVal = "eas".equals(info.mScheme);
            }
        }
        return retVal;
    }

    /**
     * Confirmation dialog whose name comes from the "DeleteAccountFragment.Name" argument, so
     * arguments must be set before it is shown. OK forwards to the target fragment's
     * finishDeleteAccount, and Cancel only dismisses.
     */
    public static class DeleteAccountFragment extends DialogFragment {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            final Context context = getActivity();
            String name = getArguments().getString("DeleteAccountFragment.Name");
            return new AlertDialog.Builder(context)
                    .setTitle(R.string.account_delete_dlg_title)
                    .setMessage(context.getString(R.string.account_delete_dlg_instructions_fmt, name))
                    .setPositiveButton(R.string.okay_action,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    // The caller must set the target fragment; if it is neither of
                                    // the two settings fragment types, OK just dismisses with no
                                    // deletion.
                                    Fragment f = getTargetFragment();
                                    if (f instanceof AccountSettingsFragment) {
                                        ((AccountSettingsFragment) f).finishDeleteAccount();
                                    } else if (f instanceof AccountSettingsMoreFragment) {
                                        ((AccountSettingsMoreFragment) f).finishDeleteAccount();
                                    }
                                    dismiss();
                                }
                            })
                    .setNegativeButton(R.string.cancel_action,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int whichButton) {
                                    dismiss();
                                }
                            })
                    .create();
        }
    }

    /**
     * Created at field initialisation, so it binds to the looper of the thread that constructs the
     * fragment. emptyTrashStatus may be called from any thread: it turns a status into a string id
     * and posts message 1, which handleMessage then handles on that looper.
     */
    class AccountSettingsHandler extends Handler {

        @Override
        public void handleMessage(android.os.Message msg) {
            FragmentManager fm = getFragmentManager();
            switch (msg.what) {
                case 1:

                    // After the fragment is recreated the field can be null while the dialog is
                    // still showing, so it is found again by its tag.
                    if (mEmptyTrashProgressDialog == null) {
                        mEmptyTrashProgressDialog = (EmptyServerTrashProgressDialogFragment) getFragmentManager()
                                .findFragmentByTag("EmptyServerTrashProgressDialogFragment");
                    }
                    // Any exception while dismissing or showing ends the case silently; if show
                    // throws, msg1 is not updated.
                    try {
                        if (mEmptyTrashProgressDialog != null) {
                            mEmptyTrashProgressDialog.dismissAllowingStateLoss();
                            mEmptyTrashProgressDialog = null;
                        }

                        /* Show the success/failure message here */
                        if (currentFragment == "AccountSettingsMoreFragment") {

                            /* Display the result dialog only if none is already shown. */
                            if (msg1 == 0) {
                                // msg1 holds the string id being shown, so a second result that
                                // arrives while a result dialog is up is dropped. Being static, it
                                // is shared by every instance. The result dialog's OK button sets
                                // it back to 0.
                                EmptyServerTrashResultDialogFragment.newInstance((Integer) msg.obj)
                                        .show(fm, "EmptyServerTrashResultDialogFragment");
                                msg1 = (Integer) msg.obj;
                            }
                        }
                        break;
                    } catch (Exception e) {
                        break;
                    }

                default:
                    super.handleMessage(msg);
                    break;
            }

        }

        /**
         * Maps status to a message: 0 success, 2 unsupported, 3 timeout, 4 blocked device, and any
         * other value, including 1, failure. Example: emptyTrashCallback with exception type 1 and
         * message "-2" passes 2, and the unsupported string is shown.
         */
        public void emptyTrashStatus(int status) {
            Message msg = Message.obtain(this, 1);
            int id;
            switch (status) {
                case 0:
                    id = R.string.account_settings_mail_empty_trash_success;
                    break;
                case 2:
                    id = R.string.account_settings_mail_empty_trash_unsupported;
                    break;
                case 3:
                    id = R.string.account_settings_mail_empty_trash_timeout;
                    break;
                case 4:
                    id = R.string.blocked_device_message;
                    break;
                default:
                    id = R.string.account_settings_mail_empty_trash_failure;
            }
            msg.obj = id;
            sendMessage(msg);
        }
    }

    public AccountSettingsBaseFragment() {
    }

    /**
     * Result dialog carrying the message's string id in the "string_Resource_Id" argument. It can
     * be cancelled, but only its OK button clears msg1.
     */
    public static class EmptyServerTrashResultDialogFragment extends DialogFragment {
        public static EmptyServerTrashResultDialogFragment newInstance(int stringResourceId) {
            EmptyServerTrashResultDialogFragment f = new EmptyServerTrashResultDialogFragment();
            Bundle b = new Bundle();
            b.putInt("string_Resource_Id", stringResourceId);
            f.setArguments(b);
            return f;
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            final Context context = getActivity();
            int stringResourceId = getArguments().getInt("string_Resource_Id");
            return new AlertDialog.Builder(context)
                    .setTitle(R.string.account_settings_mail_empty_trash_label)
                    .setMessage(stringResourceId)
                    .setPositiveButton(R.string.okay_action,
                            new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dismiss();
                                    msg1 = 0;
                                }
                            })
                    .setCancelable(true)
                    .create();
        }
    }

    /**
     * Cancelable, buttonless dialog shown while trash is being emptied; AccountSettingsHandler
     * dismisses it when the result arrives.
     */
    public static class EmptyServerTrashProgressDialogFragment extends DialogFragment {
        public static EmptyServerTrashProgressDialogFragment newInstance() {
            return new EmptyServerTrashProgressDialogFragment();
        }

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            final Context context = getActivity();
            return new AlertDialog.Builder(context)
                    .setTitle(R.string.account_settings_mail_empty_trash_label)
                    .setMessage(R.string.account_settings_mail_empty_trash_progress)
                    .setCancelable(true)
                    .create();
        }
    }

    /**
     * Kept so AccountSettingsHandler can dismiss it; nulled after dismissal and looked up by tag
     * when missing.
     */
    protected EmptyServerTrashProgressDialogFragment mEmptyTrashProgressDialog;

    /**
     * Assigned in onAttach, which the framework calls before onCreate, where it is first used.
     */
    protected Context mContext;

    /**
     * The flag is cleared before the callback so the pause that follows the deletion does not save
     * settings for an account that no longer exists.
     */
    protected void finishDeleteAccount() {
        mSaveOnExit = false;
        mCallback.deleteAccount(mAccount);
    }

    /**
     * Starts as the no-op EmptyCallback, so callbacks made before setCallback do nothing instead
     * of failing.
     */
    protected Callback mCallback = EmptyCallback.INSTANCE;
    /**
     * Progress dialog for out-of-office processing (code 3) or an SMS change (code 9); every
     * message mHandler handles dismisses it first.
     */
    private ProgressDialog mProgressDlg;

    /**
     * Callback interface that owning activities must implement.
     */
    public interface Callback {
        public void onIncomingSettings(Account account);

        public void onOutgoingSettings(Account account);

        public void onExchangeServerSettings(Account account);

        public void updateAccounts();

        public void deleteAccount(Account account);

        public void abandonEdit();
    }

    // Out-of-office handler message codes
    private final int OOO_STATUS_COMPLETE = 0;
    private final int OOO_NO_STATUS = 1;
    private final int OOO_NO_PROTOCOL_SUPPORT = 2;
    private final int OOO_PROCESSING = 3;
    private final int OOO_GET_ERROR = 4;
    private final int OOO_SERVER_CONNECT = 5;
    private final int OOO_RESPONSE_PARSE = 6;
    private final int OOO_UNKNOWN_ERROR = 7;
    private final int OOO_NO_NETWORK = 8;

    /**
     * Sets or clears bit 0x40000 in mAccount.mFlags and writes the flags column to the provider at
     * once, without waiting for saveSettings.
     */
    protected void changeDownloadWifiOnlySettings(boolean check) {

        if (check) {
            mAccount.mFlags |= 0x40000;
        } else {
            mAccount.mFlags &= ~0x40000;
        }
        ContentValues cv = new ContentValues();
        cv.put("flags", mAccount.mFlags);
        Uri accountUri = ContentUris.withAppendedId(
                Account.CONTENT_URI, mAccount.mId);
        getActivity().getContentResolver().update(accountUri, cv, null, null);
    }

    /**
     * Null-object Callback whose methods are all no-ops, so mCallback can be called without null
     * checks.
     */
    private static class EmptyCallback implements Callback {
        public static final Callback INSTANCE = new EmptyCallback();

        @Override
        public void onIncomingSettings(Account account) {
        }

        @Override
        public void onOutgoingSettings(Account account) {
        }

        @Override
        public void onExchangeServerSettings(Account account) {
        }

        @Override
        public void updateAccounts() {
        }

        @Override
        public void deleteAccount(Account account) {
        }

        @Override
        public void abandonEdit() {
        }
    }

    private String mAccountEmail;
    /**
     * True between onStart and onStop. startLoadingAccount calls loadSettings immediately only
     * while it is true; otherwise onResume performs the deferred load.
     */
    private boolean mStarted;

    /**
     * Runs on the UI thread through ControllerResultUiThreadWrapper. Only the out-of-office,
     * empty-trash, device-info and modify-account callbacks act; the others are empty.
     */
    private class ControllerResults extends Controller.Result {

        @Override
        public void loadMoreCallback(MessagingException result, long messageId, int progress) {
        }

        @Override
        public void serviceCheckMailCallback(MessagingException result, long accountId,
                                             long mailboxId, int progress, long tag) {
        }

        @Override
        public void updateMailboxCallback(MessagingException result, long accountId,
                                          long mailboxId, int progress, int numNewMessages) {
        }

        @Override
        public void updateMailboxListCallback(MessagingException result, long accountId,
                                              int progress) {
        }

        @Override
        public void sendMailCallback(MessagingException result, long accountId, long messageId,
                                     int progress) {
        }

        /**
         * A result of a set request returns without a message. An error posts a code by exception
         * type and numeric message: type 1 with -3 posts server-connect, -2 posts
         * no-protocol-support; type 11 with -8 posts get-error, -9 posts parse-error; type 93
         * posts no-network; anything else posts unknown. With no error, progress 100 posts
         * completion (carrying the bundle) or no-status, progress 0 posts processing, and any
         * other progress posts nothing.
         */
        @Override
        public void OoOCallback(MessagingException result, long accountId, int progress,
                                Bundle oooResults) {

            if (oooResults != null) {
                // Bundle values are unmarshalled with the app's class loader so parcelable
                // contents resolve to the app's classes.
                oooResults.setClassLoader(mContext.getClassLoader());

                boolean oofState =  oooResults.getBoolean(
                        OoOConstants.OOO_TYPE_SET);

                if (oofState) {
                    /* results of a set request need no dialog */
                    return;
                }
            }

            if (result != null) {
                if (result.getExceptionType() == 1) {
                    // A null message becomes 7, which reaches the default branch. Example: type 1
                    // with message "-3" posts OOO_SERVER_CONNECT, and the unable-to-connect toast
                    // appears.
                    final int messageErr = result.getMessage() != null ?
                            Integer.parseInt(result.getMessage()) : 7;
                    switch (messageErr) {
                    case -3:
                        mHandler.sendEmptyMessage(OOO_SERVER_CONNECT);
                        break;
                    case -2:
                        mHandler.sendEmptyMessage(OOO_NO_PROTOCOL_SUPPORT);
                        break;
                    default:
                        mHandler.sendEmptyMessage(OOO_UNKNOWN_ERROR);
                        break;
                    }
                } else if (result.getExceptionType() == 11) {
                    final int messageErr = result.getMessage() != null ?
                            Integer.parseInt(result.getMessage()) : 7;
                    switch (messageErr) {
                    case -8:
                        mHandler.sendEmptyMessage(OOO_GET_ERROR);
                        break;
                    case -9:
                        mHandler.sendEmptyMessage(OOO_RESPONSE_PARSE);
                        break;
                    default:
                        mHandler.sendEmptyMessage(OOO_UNKNOWN_ERROR);
                        break;
                    }
                } else if (result.getExceptionType() == 93) {
                    mHandler.sendEmptyMessage(OOO_NO_NETWORK);
                } else {
                    mHandler.sendEmptyMessage(OOO_UNKNOWN_ERROR);
                }
            } else {
                if (progress == 100) {
                    if (oooResults != null) {
                        Message msg = new Message();
                        msg.what = OOO_STATUS_COMPLETE;
                        msg.setData(oooResults);
                        mHandler.sendMessage(msg);
                    } else {
                        mHandler.sendEmptyMessage(OOO_NO_STATUS);
                    }
                } else if (progress == 0) {
                    mHandler.sendEmptyMessage(OOO_PROCESSING);
                }
            }
        }

        @Override
        public void moveMessageCallback(MessagingException result, long messageId) {

        }

        @Override
        public void folderCommandCallback(int progress, MessagingException result, long id) {

        }

        /**
         * Success is reported only at progress 100. Errors: type 1 gives unsupported when the
         * message is "-2" and failure otherwise; type 60 gives timeout only when its message
         * parses to 393216, and posts nothing for other values, so the progress dialog remains;
         * type 262145 gives status 4; every other type gives failure.
         */
        @Override
        public void emptyTrashCallback(MessagingException result, long accountId, int progress) {
            if (result == null) {
                switch (progress) {
                    case 100:
                        mAsHandler.emptyTrashStatus(0);
                        break;
                    default:
                        break;
                }
            } else {
                switch (result.getExceptionType()) {
                    case 1:
                        mAsHandler
                                .emptyTrashStatus("-2".equals(result.getMessage()) ? 2
                                        : 1);
                        break;
                    case 60:
                        if (Integer.parseInt(result.getMessage()) == 393216) {
                            mAsHandler.emptyTrashStatus(3);
                        }
                        break;
                    case 262145:
                        mAsHandler.emptyTrashStatus(4);
                        break;
                    default:
                        mAsHandler.emptyTrashStatus(1);
                        break;
                }
            }
        }

        @Override
        public void moveConvAlwaysCallback(MessagingException result, byte[] convId, int progress,
                int moveCount) {

        }

        /**
         * Maps the status to mHandler codes: 200 becomes 10 (apply the change), 5000 becomes 9
         * (show progress), and any other status becomes 11 (revert the change).
         */
        @Override
        public void deviceInfoCallback(int statusCode) {
            Message msg = null;
            switch (statusCode) {
                case 200:
                    msg = mHandler.obtainMessage(10);
                    break;
                case 5000:
                    msg = mHandler.obtainMessage(9);
                    break;

                default:
                    msg = mHandler.obtainMessage(11);
                    break;

            }
            if (msg != null)
                msg.sendToTarget();

        }



        /**
         * The callback hops to the UI thread through the activity. Status code 0 shows the success
         * toast, any other code toasts the bundle's status_text, and a null bundle shows nothing.
         */
        @Override
        public void modifyUserAccountCallback(final Bundle bundle) {
            Log.d("AccountSettingsBaseFragment", "modifyUserAccountCallback - bundle " + bundle);
            getActivity().runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    if (bundle != null) {
                        int resultCode = bundle.getInt("status_code");
                        String errorMessage = bundle.getString("status_text");
                        Log.d("AccountSettingsBaseFragment", "modifyUserAccountCallback - resultCode :"+resultCode+" errorMessage: "+errorMessage);
                        if (resultCode == 0) {
                            Toast.makeText(mContext, mContext.getString(R.string.update_account_success), Toast.LENGTH_LONG).show();
                            return;
                        }
                        Toast.makeText(mContext, errorMessage, Toast.LENGTH_LONG).show();
                        }
                    }
            });
        }

    }

    /**
     * Central UI handler. Dismissing mProgressDlg before each message replaces a processing dialog
     * with the outcome, so a new progress code must show its dialog after that dismissal, as cases
     * 3 and 9 do. Unknown codes show the internal-error toast.
     */
    protected Handler mHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            if (mProgressDlg != null) {
                mProgressDlg.dismiss();
            }
            switch (msg.what) {
                case OOO_STATUS_COMPLETE:
                    onOutOfOfficeComplete(msg.getData());
                    break;
                case OOO_NO_STATUS:
                    Toast.makeText(mContext, R.string.oof_no_status, Toast.LENGTH_SHORT).show();
                    break;
                case OOO_NO_PROTOCOL_SUPPORT:
                    Toast.makeText(mContext, R.string.oof_no_protocol_support,
                            Toast.LENGTH_SHORT).show();
                    break;
                case OOO_PROCESSING:
                    // Indeterminate and cancelable; case 9 passes false instead, so the SMS
                    // progress dialog cannot be cancelled.
                    mProgressDlg = ProgressDialog.show(mContext,
                            null, getString(R.string.oof_processing), true, true);
                    break;
                case OOO_GET_ERROR:
                    Toast.makeText(mContext, R.string.oof_get_error, Toast.LENGTH_SHORT).show();
                    break;
                case OOO_SERVER_CONNECT:
                    Toast.makeText(mContext, R.string.oof_unable_to_connect_to_server,
                            Toast.LENGTH_SHORT).show();
                    break;
                case OOO_RESPONSE_PARSE:
                    Toast.makeText(mContext, R.string.oof_parsing_error, Toast.LENGTH_SHORT).show();
                    break;
                case OOO_NO_NETWORK:
                    Toast.makeText(mContext, R.string.oof_no_network,
                            Toast.LENGTH_SHORT).show();
                    break;
                case 9:
                    /* SMS settings change started */
                    mProgressDlg = ProgressDialog.show(mContext,
                            null,getString(R.string.change_sms_settings), true, false);
                    break;
                case 10:
                    /* SMS settings change succeeded: persist the account flags */
                    if(mSyncSMS != null) {
                        // Since 0x800 equals 2048, the test reads as "bit set". changeSmsSettings
                        // already set the bit before the request, so on success the checkbox and
                        // summary are aligned with the bit, the flags are persisted and a save on
                        // exit is requested.
                        if((mAccount.mFlags & 0x800) == 2048) {
                            mSyncSMS.setChecked(true);
                            setLastSyncTimeSummary(syncType.SYNCTYPE_SMS,true);
                        }
                        else {
                            mSyncSMS.setChecked(false);
                            setLastSyncTimeSummary(syncType.SYNCTYPE_SMS,false);
                        }
                        ContentValues smscv = new ContentValues();
                        smscv.put("flags", mAccount.mFlags);
                        mAccount.update(mContext, smscv);

                        onPreferenceChanged();

                        Log.e("Email","SMS settings successfully changed");
                    }
                    break;
                case 11:
                    /* SMS settings change failed: revert the checkbox and the flag */
                    if(mSyncSMS != null) {
                        // Reverts the failed request by flipping the 0x800 bit and the checkbox
                        // back, then writes the flags and the SMS mailbox sync interval back to
                        // the provider.
                        if((mAccount.mFlags & 0x800) == 2048) {
                            mSyncSMS.setChecked(false);
                            setLastSyncTimeSummary(syncType.SYNCTYPE_SMS,false);
                            mAccount.mFlags &= ~0x800;
                        }
                        else {
                            mSyncSMS.setChecked(true);
                            setLastSyncTimeSummary(syncType.SYNCTYPE_SMS,true);
                            mAccount.mFlags |= 0x800;
                        }
                        ContentValues revertcv = new ContentValues();
                        revertcv.put("flags", mAccount.mFlags);
                        mAccount.update(mContext, revertcv);
                        Mailbox smsBox = Mailbox.restoreMailboxOfType(mContext, mAccount.mId, 4);
                        if (smsBox != null) {
                            ContentValues boxcv = new ContentValues();
                            // Example: if the failed request had enabled SMS, the bit is now
                            // cleared and the checkbox unchecked, so the mailbox interval is
                            // written as -1; undoing a failed disable restores the account's
                            // mSyncInterval.
                            boxcv.put("syncInterval", (mAccount.mFlags & 0x800) != 0
                                    ? mAccount.mSyncInterval : -1);
                            mContext.getContentResolver().update(ContentUris.withAppendedId(
                                    Mailbox.CONTENT_URI, smsBox.mId), boxcv, null, null);
                        }
                        // arg2 is logged, but messages built by deviceInfoCallback carry 0 there
                        // because obtainMessage(what) leaves it unset.
                        Log.e("Email","unable to change the SMS settings : "+msg.arg2);
                        Toast.makeText(mContext, R.string.change_sms_settings_error, Toast.LENGTH_LONG).show();;
                    }
                    break;
                case EMAIL_SYNC_WINDOW:
                    Toast.makeText(mContext,
                            getString(R.string.account_settings_email_sync_restricted)
                                    + " " + msg.obj.toString(), Toast.LENGTH_SHORT)
                            .show();
                    break;
                case EMAIL_TRUNC_SIZE:
                    Toast.makeText(mContext,
                            getString(R.string.account_settings_email_size_restricted)
                                    + " " + msg.obj.toString(), Toast.LENGTH_SHORT).show();
                    break;
                case CALENDAR_SYNC_WINDOW:
                    Toast.makeText(mContext,
                            getString(R.string.account_settings_calendar_sync_restricted)
                                    + " " + msg.obj.toString(), Toast.LENGTH_SHORT)
                            .show();
                    break;
                default:
                    Toast.makeText(mContext, R.string.oof_internal_error, Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    };

    private AccountSettingsHandler mAsHandler = new AccountSettingsHandler();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mController = Controller.getInstance(mContext);
        // The Handler made here binds to the thread running onCreate, normally the main thread,
        // which is where the wrapper delivers controller results.
        mControllerCallback = new ControllerResultUiThreadWrapper<ControllerResults>(
                new Handler(), new ControllerResults());

        IntentFilter filter = new IntentFilter(AudioManager.RINGER_MODE_CHANGED_ACTION);
        filter.addAction("com.android.sync.SYNC_CONN_STATUS_CHANGED");
        // The receiver is registered on the activity and unregistered in onDestroy; the two calls
        // must stay paired.
        getActivity().registerReceiver(mReceiver, filter);

        Bundle b = getArguments();
        if (b != null) {
            long accountId = b.getLong("AccountSettingsFragment.AccountId", -1);
            mAccountEmail = b.getString("AccountSettingsFragment.Email");
           // A missing id defaults to -1 and skips loading; when the fragment has already started,
           // startLoadingAccount may call loadSettings at once.
           if (accountId >= 0 && !mLoaded) {
                startLoadingAccount(accountId);
            }
        }

        // Reset after any load so that loading does not count as an edit; because mSaveOnExit is
        // static, this also clears a flag raised by any other instance.
        mAccountDirty = false;
        mSaveOnExit = false;

        setHasOptionsMenu(true);
        // Registered last, so no controller result reaches this fragment before its account and
        // fields are set up.
        mController.addResultCallback(mControllerCallback);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        mStarted = true;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Performs the load deferred by startLoadingAccount when it ran before onStart.
        if (mAccount != null && !mLoaded) {
            loadSettings();
        }

        // Only the host auth records and the delete policy are refreshed from the provider; other
        // fields of mAccount keep their in-memory edits. If the account or either host auth is
        // gone, saving is suppressed and the owner is told to abandon the edit.
        if (mAccount != null && mAccountDirty) {

            // Now recreate the account
            mAccount.mHostAuthRecv = HostAuth.restoreHostAuthWithId(mContext,
                    mAccount.mHostAuthKeyRecv);
            mAccount.mHostAuthSend = HostAuth.restoreHostAuthWithId(mContext,
                    mAccount.mHostAuthKeySend);
            Account refreshedAccount =
                    Account.restoreAccountWithId(mContext, mAccount.mId);
            if ((refreshedAccount != null) && (mAccount.mHostAuthRecv != null)
                    && (mAccount.mHostAuthSend != null)) {
                mAccount.setDeletePolicy(refreshedAccount.getDeletePolicy());
                mAccountDirty = false;
            } else { // Account deleted during edit
                mSaveOnExit = false;
                mCallback.abandonEdit();
            }
        }

    }

    @Override
    public void onPause() {
        super.onPause();
        /* settings are not saved while the ringtone picker popup is shown */
        if (!mIsFloatingRingtonePopup && mSaveOnExit) {
            // Saving happens on every pause while the flag is set; the flag itself is not cleared
            // here.
            saveSettings();
        }
    }

    // To be notified of incoming ringtone picker result
    protected Ringtone mRingtone;

    protected Uri mRingtoneUri;

    protected Uri mRingtoneUri_ex;

    // For handling ringer mode and sync connection status changes.
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            onReceiveDo(context, intent);
        }
    };

    /**
     * Subclass hook for ringer-mode changes and sync connection status broadcasts; because the
     * receiver is registered without a handler, it runs on the main thread.
     */
    public abstract void onReceiveDo(Context context, Intent intent);

    @Override
    public void onStop() {
        super.onStop();
        mStarted = false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        getActivity().unregisterReceiver(mReceiver);
        // Undoes both registrations made in onCreate.
        mController.removeResultCallback(mControllerCallback);
    }

    @Override
    public void onAttach(Activity newActivity) {
        super.onAttach(newActivity);
        // mContext is set here, before onCreate uses it; an AccountSettings host is also told
        // about this fragment.
        mContext = newActivity;
        if (newActivity instanceof AccountSettings) {
            ((AccountSettings) newActivity).onAttach(this);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);

        // Hides every item in the menu, including those added by the activity or the superclass.
        int size = menu.size();
        for (int i = 0; i < size; i++) {
            menu.getItem(i).setVisible(false);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Set the callback object that will receive results.
     */
    public void setCallback(Callback cb) {
        // Mapping null to EmptyCallback keeps mCallback non-null for every later call.
        if (cb == null) {
            cb = EmptyCallback.INSTANCE;
        }
        mCallback = cb;
    }

    /**
     * LoadAccount sets mAccount or abandons the edit. An EAS account without a protocol version is
     * not loaded here; otherwise loadSettings runs now only if the fragment has started and is not
     * yet loaded, and onResume covers the other case.
     */
    public void startLoadingAccount(long accountId) {
        Account account = LoadAccount(accountId);
        if (account != null) {
            /* EAS accounts need a protocol version before settings can be loaded */
            if (!"eas".equals(account.mHostAuthRecv.mProtocol)
                    || account.mProtocolVersion != null) {
                if (mStarted && !mLoaded) {
                    loadSettings();
                }
            }
        }
    }

    /**
     * Returns null when the account or either host auth record is missing. An EAS account with no
     * protocol version is still returned, but mAccount is not set and the edit is abandoned.
     * Example: if the send host auth row has been deleted, the account becomes null, mSaveOnExit
     * is cleared and abandonEdit is called.
     */
    protected Account LoadAccount(long accountId) {
        Account account = Account.restoreAccountWithId(mContext, accountId);
        if (account != null) {
            account.mHostAuthRecv = HostAuth.restoreHostAuthWithId(mContext,
                    account.mHostAuthKeyRecv);
            account.mHostAuthSend = HostAuth.restoreHostAuthWithId(mContext,
                    account.mHostAuthKeySend);
            if ((account.mHostAuthRecv == null) || (account.mHostAuthSend == null)) {
                account = null;
            }
        }

        long defaultAccountId = Account.getDefaultAccountId(mContext);

        if (account == null ||
                ("eas"
                        .equals(account.mHostAuthRecv.mProtocol) && account.mProtocolVersion == null
                )
        ) {
            /* Account must have been deleted or is not usable yet */
            mSaveOnExit = false;
            mCallback.abandonEdit();
        } else {
            mAccount = account;
            mDefaultAccountId = defaultAccountId;
            // Only a usable account reaches this branch; it overwrites the static policySet for
            // all instances.
            securityPolicy = SecurityPolicy.getInstance(getActivity());
            if (securityPolicy != null && mAccount != null) {
                policySet = securityPolicy.getAccountPolicy(mAccount.mId);
            }
        }
        return account;
    }

    public abstract void loadSettings();

    public abstract void saveSettings();

    public abstract void onOutOfOfficeComplete(Bundle oofConfig);

    /**
     * The order is fixed: the flag bit is persisted first, then the controller request is made,
     * then the interval of the type-4 mailbox is written (the account's interval when enabled,
     * CHECK_INTERVAL_NEVER when disabled). mHandler case 11 undoes the bit and the interval if the
     * change fails.
     */
    protected void changeSmsSettings(boolean check) {
        if (check) {
            mAccount.mFlags |= 0x800;
        } else {
            mAccount.mFlags &= ~0x800;
        }
        ContentValues cv = new ContentValues();
        cv.put("flags", mAccount.mFlags);
        Uri accountUri = ContentUris.withAppendedId(
                Account.CONTENT_URI, mAccount.mId);
        getActivity().getContentResolver().update(accountUri, cv,
                null, null);
        mController.changeSmsSettings(mAccount.mId);

        /* save the sync interval of SMS content */
        Mailbox m = Mailbox.restoreMailboxOfType(getActivity(),
                mAccount.mId, 4);
        if (m != null) {
            if (check) {
                m.mSyncInterval = mAccount.mSyncInterval;
            } else {
                m.mSyncInterval = Account.CHECK_INTERVAL_NEVER;
            }
            ContentValues cv1 = new ContentValues();
            cv1.put("syncInterval", m.mSyncInterval);
            Uri mailboxUri = ContentUris.withAppendedId(
                    Mailbox.CONTENT_URI, m.mId);
            getActivity().getContentResolver().update(mailboxUri, cv1,
                    null, null);
        }
    }

    /**
     * Each sync type updates one checkbox; SYNCTYPE_MAX updates all of them and ignores
     * checkStatus, using each box's own checked state instead. Mailbox types passed: 0 for email,
     * Exchange and SMS, 66 for contacts, 65 for calendar, 67 for tasks.
     */
    public void setLastSyncTimeSummary(syncType syncType1, boolean checkStatus) {
        if (syncType1.equals(syncType.SYNCTYPE_EMAIL)
                || syncType1.equals(syncType.SYNCTYPE_MAX)) {
            if (this.mAccountsyncemaillegacy != null) {
                if (syncType1.equals(syncType.SYNCTYPE_MAX))
                    checkStatus = mAccountsyncemaillegacy.isChecked();
                setLastSyncTimeSummaryString(mAccountsyncemaillegacy,
                        checkStatus, 0);
            }
        }

        if (syncType1.equals(syncType.SYNCTYPE_EXCHANGE)
                || syncType1.equals(syncType.SYNCTYPE_MAX)) {
            if (this.mSyncEmail != null) {
                if (syncType1.equals(syncType.SYNCTYPE_MAX))
                    checkStatus = mSyncEmail.isChecked();
                setLastSyncTimeSummaryString(mSyncEmail, checkStatus,
                        0);
            }
        }

        if (syncType1.equals(syncType.SYNCTYPE_CONTACT)
                || syncType1.equals(syncType.SYNCTYPE_MAX)) {
            if (this.mSyncContacts != null) {
                if (syncType1.equals(syncType.SYNCTYPE_MAX))
                    checkStatus = mSyncContacts.isChecked();
                setLastSyncTimeSummaryString(mSyncContacts, checkStatus,
                        66);
            }
        }

        if (syncType1.equals(syncType.SYNCTYPE_CALENDAR)
                || syncType1.equals(syncType.SYNCTYPE_MAX)) {
            if (this.mSyncCalendar != null) {
                if (syncType1.equals(syncType.SYNCTYPE_MAX))
                    checkStatus = mSyncCalendar.isChecked();
                setLastSyncTimeSummaryString(mSyncCalendar, checkStatus,
                        65);
            }
        }

        if (syncType1.equals(syncType.SYNCTYPE_TASK)
                || syncType1.equals(syncType.SYNCTYPE_MAX)) {
            if (this.mSyncTasks != null) {
                if (syncType1.equals(syncType.SYNCTYPE_MAX)) {
                    checkStatus = mSyncTasks.isChecked();
                }
                setLastSyncTimeSummaryString(mSyncTasks, checkStatus,
                        67);
            }
        }

        if (syncType1.equals(syncType.SYNCTYPE_SMS)
                || syncType1.equals(syncType.SYNCTYPE_MAX)) {
            if (this.mSyncSMS != null) {
                if (syncType1.equals(syncType.SYNCTYPE_MAX))
                    checkStatus = mSyncSMS.isChecked();
                setLastSyncTimeSummaryString(mSyncSMS, checkStatus,
                        0);
            }
        }

    }

    /**
     * Order of precedence: an unchecked box shows the disabled text; with master sync off it shows
     * the master-sync caption; otherwise it shows the last sync time, and a null time clears the
     * summary.
     */
    public void setLastSyncTimeSummaryString(CheckBoxPreference mAccountSyncType, boolean check,
                                             int MailBoxType) {

        if (!check) {
            mAccountSyncType.setSummary(getString(R.string.disabled_sync));
        } else if (!ContentResolver.getMasterSyncAutomatically()) {
            /* Qualify the caption that master sync is turned off */
            mAccountSyncType.setSummary(getString(R.string.mastersync_turnedoff));
        } else {
            mAccountSyncType.setSummary(getLastSyncTime(mAccount.mId,
                    MailBoxType));
        }
    }

    /**
     * Looks up the account's mailbox of the given type and reads its syncTime column. The result
     * is null when there is no row, the value is null or 0, or its absolute value is below 2500;
     * otherwise it is the locale date, a space, then the locale time.
     */
    public String getLastSyncTime(long mailBoxKey, int mailBoxDataType) {
        long mailBoxId = Account.getMailboxId(mContext,
                mailBoxKey, mailBoxDataType);
        DateFormat mDateFormat = android.text.format.DateFormat
                .getDateFormat(mContext);
        DateFormat mTimeFormat = android.text.format.DateFormat
                .getTimeFormat(mContext);
        String mLastUpdatedTime = null;
        long currentTime = 0;
        final String[] MAILBOX_ID_COLUMNS_PROJECTION = new String[] { "syncTime", };

        Cursor cursor = mContext.getContentResolver().query(
                Mailbox.CONTENT_URI, MAILBOX_ID_COLUMNS_PROJECTION,
                "_id=?",
                new String[] { String.valueOf(mailBoxId) }, null);

        try {
            if (cursor.moveToFirst()) {
                String syncTimeText = cursor.getString(0);

                if (syncTimeText != null) {
                    currentTime = Long.valueOf(syncTimeText);
                    // Example: a stored 1200 returns null here; a larger value goes on to be
                    // formatted.
                    if (Math.abs(currentTime) < 2500L) {
                        return mLastUpdatedTime;
                    }
                }
            }
        } finally {
            cursor.close();
        }

        /* Format the time in the easily viewable format */
        if (currentTime != 0) {
            StringBuffer updated = new StringBuffer("");
            updated.append(mDateFormat.format(currentTime)).append(' ')
                    .append(mTimeFormat.format(currentTime));
            mLastUpdatedTime = updated.toString();
        }
        return mLastUpdatedTime;
    }
}
