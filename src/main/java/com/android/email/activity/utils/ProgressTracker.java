/*
 * Listens to Controller sync callbacks to track which mailbox-list and mailbox syncs are in
 * progress and to do follow-up work when they finish. getInstance builds a single tracker, whose
 * constructor stores the context and controller in static fields, and registers its
 * ControllerResults with the controller once. When a folder sync finishes, it may start the first
 * inbox sync or change the account row. When a mailbox sync finishes, it records refresh and sync
 * times. The other callbacks mostly log, and account deletion also refreshes the badge.
 */
package com.android.email.activity.utils;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import com.android.email.Controller;
import com.android.email.Email;
import com.android.email.EmailLog;
import com.android.email.service.MailService;
import com.android.emailcommon.mail.MessagingException;
import com.android.emailcommon.provider.EmailContent;
import com.android.emailcommon.provider.Mailbox;
import com.android.emailcommon.provider.Account;
import com.android.emailcommon.utility.Utility;

import java.util.HashMap;

public class ProgressTracker {
    /**
     * Only getInstance registers the callback, so a tracker built with the constructor alone sets
     * the statics without listening to the controller.
     */
    static private ProgressTracker mThis = null;

    static private ControllerResults mControllerResults = null;
    static private Controller mController = null;
    static private Context mContext = null;
    private static long mPendingDPMAccount = -1;

    /**
     * Keyed by account id; an entry lives from the progress-0 callback of a folder sync until the
     * sync ends with 100 or an error.
     */
    private HashMap<Long, Boolean> mMailboxListProgress = new HashMap<Long, Boolean>();
    /**
     * Keyed by mailbox id, with the same lifetime for a single mailbox sync; an entry must be
     * present for the syncTime write on success to happen.
     */
    private HashMap<Long, Boolean> mMailboxProgress = new HashMap<Long, Boolean>();

    public ProgressTracker(Context c) {
        super();
        mContext = c;
        mController = Controller.getInstance(c);
        mControllerResults = this.new ControllerResults();
    }

    /**
     * Creates the tracker on the first call; later calls ignore their context argument.
     */
    public static ProgressTracker getInstance(Context c) {
        if (mThis == null) {
            mThis = new ProgressTracker(c);
            mController.addResultCallback(mControllerResults);
        }
        return mThis;
    }

    public class ControllerResults extends Controller.Result {
        @Override
        public void updateMailboxListCallback(
                MessagingException result,
                final long accountId,
                int progress) {

            // Read before the map changes, so state tells whether a start was already recorded
            // before this callback.
            Boolean state = mMailboxListProgress.get(accountId);

            // Progress 0 marks the start; a repeated start for the same account keeps the existing
            // entry.
            if(progress == 0) {
                if(state == null) {
                    mMailboxListProgress.put(accountId, true);
                }
                EmailLog.d("ProgressTracker", "[BEGIN] Mailbox-Loading: [FOLDERSYNC]"
                        + " accountId: " + accountId
                        + " progress: " + progress);
            }

            if(progress == 100 || result != null) {
                if(state != null) {
                    mMailboxListProgress.remove(accountId);
                }
                EmailLog.d("ProgressTracker", "[END] Mailbox-Loading: [FOLDERSYNC]"
                        + " accountId: " + accountId
                        + " progress: " + progress);

                if(result != null) {
                    EmailLog.d("ProgressTracker", "result Type : " + result.getExceptionType());
                } else {
                    EmailLog.d("ProgressTracker", "result null");
                }
            }

            // Only a successful folder sync triggers the inbox follow-up, which runs off the
            // calling thread because it reads the database.
            if (progress == 100 && result == null) {
                Utility.runAsync(new Runnable() {
                    public void run() {

                        // mailbox type 0: inbox
                        Mailbox mbInbox = Mailbox.restoreMailboxOfType(
                                mContext, accountId, 0);

                        // A refresh time of 0 means updateMailboxCallback has recorded no refresh
                        // for this inbox; an inbox that already has a sync status and a nonzero
                        // syncTime is left alone.
                        if (mbInbox != null && Email.getMailboxRefreshTime(mbInbox.mId) == 0) {
                            if (mbInbox.mSyncStatus != null
                                    && mbInbox.mSyncTime != 0) {
                                return;
                            }
                            EmailLog.d("ProgressTracker",
                                    "Refreshing INBOX since first time");
                            // SNC accounts only get their inbox sync status set, with no sync
                            // request; all other accounts get updateMailbox with false as the
                            // third argument.
                            if (Controller.isSnc(accountId)) {
                                EmailLog.d("ProgressTracker","For SNC accounts, set syncStatut to IGNORE");
                                Mailbox.setSyncStatus(mContext,
                                        mbInbox.mId,
                                        2);
                            } else {
                                mController.updateMailbox(accountId, mbInbox.mId, false);
                            }
                        } else {
                            EmailLog.e("ProgressTracker",
                                    "Failed to refresh INBOX since not found/alr-refreshed for accId - "+accountId + " mbInbox - "+mbInbox);
                            // Only for Exchange accounts with no inbox row: when the account's
                            // flags have bit 0x20000 set, the account's syncKey column is set to
                            // null through the content provider; otherwise only a log line is
                            // written.
                            if (Controller.isExchange(accountId) && mbInbox == null) {
                                EmailLog.e("ProgressTracker", "isEAS && mbInbox is NULL");
                                ContentValues cv = new ContentValues();
                                cv.putNull("syncKey");
                                ContentResolver resolver = mContext.getContentResolver();
                                String[] accountIdArgs = { Long.toString(accountId) };
                                Account mAcc = Account.restoreAccountWithId(mContext, accountId);
                                if (mAcc != null && (mAcc.mFlags & 0x20000) != 0) {
                                    EmailLog.d("ProgressTracker", "set accountSyncKey NULL");
                                    resolver.update(Account.CONTENT_URI, cv, "_id =?", accountIdArgs);
                                } else {
                                    EmailLog.d("ProgressTracker", "this account does not support INBOX");
                                }
                            }
                        }
                    }
                });
            }
        }

        @Override
        public void updateMailboxCallback(MessagingException result,
                long accountId,
                final long mailboxId,
                int progress,
                int numNewMessages) {

            // state is captured before the put, as in the folder-sync callback.
            Boolean state = mMailboxProgress.get(mailboxId);
            final long mailboxKey = mailboxId;

            if (progress == 0) {
                if (state == null){
                    mMailboxProgress.put(mailboxId, true);
                }
                EmailLog.d("ProgressTracker", "[BEGIN] Mailbox-Refresh: [SYNC]"
                        + " accountId: " + accountId
                        + " mailboxId: " + mailboxId
                        + " progress: " + progress);
            }

            // On success, a mailbox whose start was recorded and that is not Exchange gets its
            // syncTime column set to the current time on a separate named thread, which keeps the
            // provider write off the callback thread.
            if (progress == 100 && result == null) {
                if((state != null) && !Controller.isExchange(accountId)){
                    new Thread("tProgTrack_mb#" + mailboxKey)
                    {
                        @Override
                        public void run() {
                            final long NOW = System.currentTimeMillis();
                            if(mContext != null && NOW > 0) {

                                Uri u = ContentUris.withAppendedId(
                                        Mailbox.CONTENT_URI, mailboxKey);
                                ContentValues cv = new ContentValues();
                                cv.put("syncTime", System.currentTimeMillis());
                                mContext.getContentResolver().update(u, cv, null, null);
                            }
                        }
                    }.start();//end thread
                }
            }

            // Unlike the folder-sync callback, this removes the entry unconditionally and updates
            // the refresh time on failure as well as on success.
            if(result != null || progress == 100) {
                mMailboxProgress.remove(mailboxId);
                EmailLog.d("ProgressTracker", "[END] Mailbox-Refresh: [SYNC]"
                        + " accountId: " + accountId
                        + " mailboxId: " + mailboxId
                        + " progress: " + progress);
                Email.updateMailboxRefreshTime(mailboxId);
                // Given the enclosing condition, progress is not 100 here only when result is
                // non-null, so getExceptionType is never called on null: progress 50 with an error
                // logs the exception, while progress 100 with no error does not.
                if (progress != 100) {
                    EmailLog.d("ProgressTracker", "Exception type = " + result.getExceptionType() + ", " + result.getExceptionString());
                }
            }
        }

        @Override
        public void deleteAccountCallback(Bundle bundle, final long accountId) {
            EmailLog.d("ProgressTracker", "Delete- Account Callback: [SYNC]"
                    + " accountId: " + accountId);
            // After an account is deleted, the badge provider is refreshed using the
            // application-wide email context.
            MailService.updateBadgeProvider(Email.getEmailContext());
        }

        @Override
        public void updateUserProfileCallback(Bundle status) {
            EmailLog.d("ProgressTracker", "updateUserProfileCallback: [SNC]"
                    + " status " + status);
            String errorMessage = null;
            if (status != null) {
            final int resultCode = status.getInt("status_code");
            errorMessage = status.getString("status_text");
            EmailLog.d("ProgressTracker","updateUserProfile status - errorMessage:" + errorMessage);
            Utility.runAsync(new Runnable() {
                public void run() {
                    if (resultCode == -1) {
                    }
                }
            });
            }
        }

        @Override
        public void addAccountFromWebCallback(long accounId, String emailId) {

            EmailLog.d("ProgressTracker", "addAccountFromWebCallback"
                    + " - [ accounId " + accounId + " emailId " + emailId + "]");
        }

        @Override
        public void deleteAccountFromWebCallback(long accounId, String emailId) {
            EmailLog.d("ProgressTracker", "deleteAccountFromWebCallback"
                    + " - [ accounId " + accounId + " emailId " + emailId + "]");
        }

        @Override
        public void deactivateSncCallback(boolean isBackground) {
            EmailLog.d("ProgressTracker", "deactivateSncCallback"
                    + " isBackground - " + isBackground);
        }
        @Override
        public void modifyUserAccountCallback(Bundle bundle) {
            EmailLog.d("ProgressTracker", "modifyUserAccountCallback"
                    + " - bundle " + bundle);
            // Result details are only logged; a null bundle logs nothing beyond the first line.
            if (bundle != null) {
                int resultCode = bundle.getInt("status_code");
                String errorMessage = bundle.getString("status_text");
                EmailLog.d("ProgressTracker", "modifyUserAccountCallback"
                        + " - resultCode :" + resultCode + " errorMessage: " + errorMessage);
            }
        }
        @Override
        public void deleteUserProfileCallback(Bundle bundle) {
            EmailLog.d("ProgressTracker", "deleteUserProfileCallback"
                    + " - bundle " + bundle);
            if (bundle != null) {
                int resultCode = bundle.getInt("status_code");
                String errorMessage = bundle.getString("status_text");
                EmailLog.e("ProgressTracker", "deleteUserProfileCallback"
                        + " - resultCode :" + resultCode + " errorMessage: " + errorMessage);
            }
        }
        @Override
        public void addUserAccountCallback(Bundle bundle, long accountId) {
            EmailLog.d("ProgressTracker", "addUserAccountCallback"
                    + " - [ accounId " + accountId + " Bundle " + bundle + "]");
        }
    }
}
