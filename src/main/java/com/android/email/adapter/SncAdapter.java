/*
 * Connects the mail app's protocol layer to the Sync-and-Connect service. Account, profile and tag
 * requests go to SyncConnectImpl, and mail operations go to the SNC messaging controller, mostly
 * on background threads, after connectivity or SIM checks that report failures through
 * mResultCallback or mServiceCallback. Replies come back through the inner SncResults callback,
 * which initProtocol registers once with CallbackController. SncResults creates and maintains a
 * single unified account (display name "##snc##") with a unified inbox and trash, shares its
 * HostAuth rows with every SNC account, reconciles local folders with server tags, and turns
 * new-mail notifications into sync or qresync runs. initProtocol must run before anything that
 * touches mSncController or mSncResultCallback.
 */
package com.android.email.adapter;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;
import android.util.Pair;

import com.android.email.BadgeManager;
import com.android.email.Controller;
import com.android.email.Email;
import com.android.email.EmailConnectivityManager;
import com.android.email.EmailLog;
import com.android.email.EmailUtility;
import com.android.email.LegacyConversions;
import com.android.email.Log;
import com.android.email.MessagingController;
import com.android.email.MessagingListener;
import com.android.email.NotificationController;
import com.android.email.Preferences;
import com.android.email.R;
import com.android.email.ServiceLogger;
import com.android.email.SncMessagingController;
import com.android.email.esp.ServiceProvider;
import com.android.email.provider.AttachmentProvider;
import com.android.email.syncnconnect.SyncConnectImpl;
import com.android.email.syncnconnect.service.CallbackController;
import com.android.email.syncnconnect.utils.DatabaseUtils;
import com.android.email.syncnconnect.utils.SncEndpoint;
import com.android.email.syncnconnect.utils.SncExchangeInfo;
import com.android.email.syncnconnect.utils.SncProfileV2;
import com.android.email.syncnconnect.utils.SncServerSettingsUtils;
import com.android.email.syncnconnect.utils.SncService;
import com.android.email.syncnconnect.utils.SncServiceInfo;
import com.android.email.syncnconnect.utils.SncSettingsPreference;
import com.android.email.syncnconnect.utils.SncTag;
import com.android.email.syncnconnect.utils.SncUserEndpoint;
import com.android.emailcommon.crypto.AESEncryptionUtil;
import com.android.emailcommon.mail.MessagingException;
import com.android.emailcommon.provider.Account;
import com.android.emailcommon.provider.EmailContent.Attachment;
import com.android.emailcommon.provider.HostAuth;
import com.android.emailcommon.provider.Mailbox;
import com.android.emailcommon.provider.EmailContent.Message;
import com.android.emailcommon.utility.AttachmentUtilities;
import com.android.emailcommon.utility.BodyUtilites;
import com.android.emailcommon.utility.SyncScheduleData;
import com.android.emailcommon.utility.Utility;

import java.net.URI;
import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

/**
 * SNC adapter
 * This calls methods of SNC Controller/Message controller
 *
 */
public class SncAdapter extends ProtocolAdapter {

    /**
     * Receives every SyncConnectImpl reply for this adapter; created lazily in initProtocol so
     * that calling initProtocol again does not register a second callback with CallbackController.
     */
    private SncResults mSncResultCallback = null;
    private Handler mHandler = new Handler();

    /**
     * This function is for the init of global objects
     */
    @Override
    public void initProtocol() {
        // Fetched on every call so the controller is available even when the callback already
        // exists; mSncController comes from ProtocolAdapter and is used by nearly every mail
        // operation below.
        mSncController = SncMessagingController.getInstance(mContext, null);

        // The null check makes registration happen once per adapter instance; registering twice
        // would deliver each reply twice, for example creating folders or notifying the UI two
        // times.
        if (mSncResultCallback == null) {
            mSncResultCallback = new SncResults();
            CallbackController.getInstance().addCallback(mSncResultCallback);
        }

        // Initializing the shared preference
        SncSettingsPreference.initializePreference(mContext);
    }

    /**
     * Runs the add-account completion path locally with a success bundle (status_code 0, no
     * status_text), so the unified account, the shared host auths and the folders are set up as if
     * the server had confirmed the add. It needs initProtocol to have run first, because
     * mSncResultCallback is null until then.
     */
    public void addBackupAccount(long accountId) {

        Bundle status = new Bundle();
        status.putInt("status_code", 0);

        EmailLog.d("SncAdapter", " addBackupAccount - accountId: " + accountId);
        mSncResultCallback.onAddAccountFinished(status, accountId);
    }

    /**
     * Thin delegate that returns nothing; the configured-account list reaches the UI later through
     * SncResults.onConfiguredAccountsReceived.
     */
    @Override
    public void getUserConfiguredAccounts() {
        EmailLog.d("SNCEVENT@CONTR", "getUserConfiguredAccounts");
        SyncConnectImpl.getInstance(mContext).getUserConfiguredAccounts();
    }

    /**
     * Fire-and-forget request; SncResults.onGetProfileV2Finished is the handler that forwards a
     * profile reply to mServiceCallback.
     */
    @Override
    public void getUserProfile() {
        EmailLog.d("SNCEVENT@CONTR", "getUserProfile");
        SyncConnectImpl.getInstance(mContext).getUserProfile();
    }

    /**
     * Sends the V2 profile object; completion is reported through
     * SncResults.onUpdateProfileFinished.
     */
    @Override
    public void updateUserProfile(SncProfileV2 profileInfo) {
        EmailLog.d("SNCEVENT@CONTR", "updateUserProfileV2");
        SyncConnectImpl.getInstance(mContext).updateUserProfileV2(profileInfo);
    }

    /**
     * Forwards the profile to delete; the outcome is handled by
     * SncResults.onDeleteProfileFinished.
     */
    @Override
    public void deleteUserProfile(SncExchangeInfo profileInfo) {
        EmailLog.d("SNCEVENT@CONTR", "deleteUserProfile");
        SyncConnectImpl.getInstance(mContext).deleteUserProfile(profileInfo);
    }

    /**
     * Passes the endpoint, email, token and chosen services straight through; on success
     * SncResults.onAddAccountFinished builds the unified account and the folders.
     */
    @Override
    public void addUserAccount(String endpointId, String emailId,
                                  String token, List<SncService> listOfServices) {
        EmailLog.d("SNCEVENT@CONTR", "addUserAccount");
        SyncConnectImpl.getInstance(mContext).addUserAccount(endpointId, emailId, token, listOfServices);
    }

    /**
     * Straight delegate; the modify result is forwarded through
     * SncResults.onModifyAccountFinished.
     */
    @Override
    public void modifyUserAccount(long accountId, Bundle data,
                                     List<SncService> listOfServices) {
        EmailLog.d("SNCEVENT@CONTR", "modifyUserAccount");
        SyncConnectImpl.getInstance(mContext).modifyUserAccount(accountId, data, listOfServices);
    }

    /**
     * Stops push on the unified inbox when no SNC account other than excludeAccountId would
     * remain. An account counts as SNC here when its transport equals 5, the same transport value
     * createUnifiedAccount passes to makeType. The labeled block lets the scan stop at the first
     * match. Example: accounts 3 and 7 are SNC and 7 is excluded, so account 3 is found and push
     * keeps running. Callers that pass 0 make the scan count every account whose id is not 0.
     */
    private void stopPushForUnifiedAccount(long excludeAccountId) {
        Mailbox unifiedInbox = Mailbox.restoreUnifiedMailbox(mContext);
        Account[] accounts = null;
        boolean foundSncAcc = false;

        // Without a unified inbox there is nothing to stop, so the method only logs.
        if(null == unifiedInbox) {
            EmailLog.e("SncAdapter", "No unified acc to stop!");
        } else {
            accounts = Account.restoreAccounts(mContext);

            if (null != accounts) {
                loop:{
                    //Check if there's at least one snc account left
                    for (Account a : accounts) {
                        if (a.mId != excludeAccountId
                                && 5 == ServiceProvider.getTransportFromType(a.mAccountType)) {
                            foundSncAcc = true;
                            break loop;
                        }//if
                    }//for
                }//loop
            }//if

            // foundSncAcc also stays false when restoreAccounts returns null, so push is stopped
            // in that case too.
            if (!foundSncAcc) {
                setMailboxSyncable(unifiedInbox.mAccountKey, unifiedInbox.mId, false);
                EmailLog.d("SncAdapter", "Since no acc, PUSH stopped for UnifiedInbox - "
                    + unifiedInbox.mId);
            }//if
        }//if-else
    }

    /**
     * Checks run in a fixed order: connectivity first (status 93 with the network error text),
     * then SIM presence (status -1), then the account id. Each early failure reports through
     * deleteUserAccountStatus so the UI is not left waiting.
     */
    @Override
    public void deleteAccountSync(long accountId, Context context) {
        EmailLog.d("SNCEVENT@CONTR", "deleteAccountSync");

        Bundle bundle = new Bundle();
        if (!EmailConnectivityManager.canConnect(mContext)) {
            EmailLog.e("SNCEVENT@CONTR", "deleteAccountSync - Airplane mode ON");
            bundle.putString("status_text", mContext.getResources().getString(
                    R.string.account_setup_network_error));
            bundle.putInt("status_code", 93);
            mServiceCallback.deleteUserAccountStatus(bundle, accountId);
        } else if(!DatabaseUtils.isSIMCardAvailable(mContext)) {
            EmailLog.e("SNCEVENT@CONTR", "deleteAccountSync - SIM Card Absent");
            bundle.putString("status_text", mContext.getResources().getString(
                    R.string.snc_sim_card_absent_error));
            bundle.putInt("status_code", -1);
            mServiceCallback.deleteUserAccountStatus(bundle, accountId);
        } else {
            try {
                // An id of -1 is only logged; no status callback is sent on this path.
                if (accountId == -1L) {
                    Log.e("SncAdapter", "Invalid Account Id");
                } else {
                    Account account = Account.restoreAccountWithId(context, accountId);
                    // A missing account is reported under the key validate_result_code (52), not
                    // status_code.
                    if (null == account) {
                        EmailLog.e("SncAdapter", "Account is Empty: Null");
                        bundle.putInt("validate_result_code", 52);
                        mServiceCallback.deleteUserAccountStatus(bundle, accountId);
                    } else {
                        //Stop PUSH on unified account before allowing account deletion
                        stopPushForUnifiedAccount(accountId);
                        SyncConnectImpl.getInstance(mContext).deleteUserAccount(accountId);
                    }
                }
            } catch (Exception e) {
                // Any exception is reported with the bundle as it stands at this point, which on
                // this path has no entries.
                EmailLog.e("SncAdapter", "Exception while deleting account", e);
                mServiceCallback.deleteUserAccountStatus(bundle, accountId);
            }
        }
    }

    @Override
    public void setServiceCallback(Context context) {
        //Do nothing
    }

    /**
     * Used both by callers and by the new-mail notification handler to run a qresync of one
     * mailbox; results go to mLegacyListener.
     */
    @Override
    public void qreSyncMailbox(Account account, Mailbox mailbox) {
        // For debugging purpose
        EmailLog.d("SncAdapter", "qreSyncMailbox | accId - " + account.mId
                + " mbId - " + mailbox.mId);

        mSncController.qreSyncMailbox(account, mailbox, mLegacyListener);
    }

    /**
     * Returns the unified account, creating it if no account has the display name "##snc##". The
     * lookup by display name is what keeps this idempotent, so repeated add-account replies reuse
     * one account.
     */
    public Account createUnifiedAccount() {
        Account acc = null;
        long id = Account.getAccountIdWhere(Email.getEmailContext(),
                            "displayName='##snc##'");

        if (-1L != id) {
            EmailLog.d("SncAdapter", "Unified account is already created");
            // Also makes sure the unified mailboxes exist when only the account was present
            // before.
            createUnifiedMailbox();
            acc = Account.restoreAccountWithId(mContext, id);
        } else {
            acc = new Account();
            acc.setDisplayName("##snc##");
            acc.setEmailAddress("snc@snc.snc");

            // Store and sender URIs are set only when SncServerSettingsUtils can build them;
            // otherwise the account is saved without them.
            URI tempURI = SncServerSettingsUtils.getStoreUri(mContext);
            if (tempURI != null) {
                acc.setStoreUri(Email.getEmailContext(), tempURI.toString());
            }

            tempURI = SncServerSettingsUtils.getSenderUri(mContext);
            if (tempURI != null) {
                acc.setSenderUri(Email.getEmailContext(), tempURI.toString());
            }

            acc.mAccountType = ServiceProvider.makeType(5, 9);

            // setting sync interval to PUSH
            acc.mSyncInterval = Account.CHECK_INTERVAL_PUSH;

            acc.setDeletePolicy(Account.DELETE_POLICY_ON_DELETE);
            acc.setSyncScheduleData(new SyncScheduleData(300, 1260, 127,
                                                        -2, -1, 0));
            acc.setTypeMsg(0);
            // The save must come before createUnifiedMailbox, which finds the account id by the
            // same display-name query; before the save that query would return -1 and the
            // mailboxes would be attached to id -1.
            acc.save(mContext);
            EmailLog.e("SncAdapter", "Added unified snc account");
            createUnifiedMailbox();
        }

        return acc;
    }

    /**
     * Copies the current MDN and auth token from SncSettingsPreference into both HostAuth rows of
     * the unified account, with the MDN as login and the AES-encrypted token as password. Because
     * onAddAccountFinished points every SNC account at these same rows, one update refreshes the
     * credentials of all SNC accounts. onValidateTokenComplete calls it after a successful token
     * check.
     */
    public void updateUnifiedAccount() {
        Account unifiedAcc = Account.restoreUnifiedAccount(mContext);
        if (unifiedAcc == null) {
            EmailLog.e("SncAdapter", "Failed to get the unified account :(");
            return;
        }

        String mdn = SncSettingsPreference.getMdn();
        String token = SncSettingsPreference.getAuthToken();

        // Both values are required. The log masks the token as soon as it is present, so only a
        // null token is printed in clear.
        if (mdn == null || token == null) {
            EmailLog.e("SncAdapter", "Failed to get Mdn or token - [" + mdn + "/"
                    + (token == null ? "null" : EmailLog.LOG_PRIVACY) + "]");
            return;
        }

        ContentValues cv = new ContentValues();
        cv.put("login", mdn);
        cv.put("password", AESEncryptionUtil.AESEncryption(token));
        mContext.getContentResolver().update(ContentUris.withAppendedId(
                HostAuth.CONTENT_URI, unifiedAcc.mHostAuthKeyRecv), cv, null, null);
        mContext.getContentResolver().update(ContentUris.withAppendedId(
                HostAuth.CONTENT_URI, unifiedAcc.mHostAuthKeySend), cv, null, null);

        EmailLog.d("SncAdapter", "Updated the mdn and pwd of UnifiedAccount - ["
                + mdn + "/" + EmailLog.LOG_PRIVACY);
    }

    /**
     * Creates the unified inbox (type 258) and unified trash (type 259) for the "##snc##" account
     * unless a unified mailbox already exists. The existing-mailbox check makes repeated calls
     * from createUnifiedAccount harmless.
     */
    public void createUnifiedMailbox() {
        long id = Account.getAccountIdWhere(Email.getEmailContext(),
                            "displayName='##snc##'");
        Mailbox inbox = Mailbox.restoreUnifiedMailbox(mContext);

        if (null != inbox) {
            EmailLog.e("SncAdapter", "Unified SNC mailboxes are already created");
        } else {
            inbox = new Mailbox(id, "UnifiedInbox", 258);
            // The unified inbox gets sync interval -3 and shows up to 100 messages, unlike the
            // per-account folders, which show 25.
            inbox.mSyncInterval = -3;
            inbox.mVisibleLimit = 100;
            inbox.save(mContext);
            EmailLog.d("SncAdapter", "Unified inbox " + inbox.mId + " created for account - " + id);

            Mailbox trash = new Mailbox(id, Email.getEmailContext().getString(
                    R.string.mailbox_name_server_trash), 259);
            trash.save(mContext);

            EmailLog.d("SncAdapter", "Unified Trash " + trash.mId + " created for account - " + id);
        }
    }

    /**
     * Creates INBOX, trash, sent and drafts for one SNC account when it has no inbox yet. It is
     * used when server tags are disabled, so the account still gets a usable folder set. Each
     * folder type is inferred from its localized server name.
     */
    public void createDefaultMailbox(long accId) {
        long id = Mailbox.findMailboxOfType(mContext, accId, Mailbox.TYPE_INBOX);
        Mailbox inbox = null;

        // The inbox serves as the marker: if it exists, none of the four folders are created and
        // the UI is not notified again.
        if (-1L != id) {
            EmailLog.e("SncAdapter", "default mailboxes are already created for acc - " + accId);
        } else {
            // The row is named "INBOX", but its type is inferred from the localized inbox string.
            inbox = new Mailbox(accId, "INBOX",
                    LegacyConversions.inferMailboxTypeFromName(mContext, Email.getEmailContext()
                            .getString(R.string.mailbox_name_server_inbox), accId));
            inbox.mFlagVisible = true;
            inbox.mVisibleLimit = 25;
            inbox.save(mContext);

            Mailbox trash = new Mailbox(accId,
                    Email.getEmailContext().getString(R.string.mailbox_name_server_trash),
                    LegacyConversions.inferMailboxTypeFromName(mContext,
                            Email.getEmailContext().getString(
                                    R.string.mailbox_name_server_trash), accId));
            trash.mFlagVisible = true;
            trash.mVisibleLimit = 25;
            trash.save(mContext);

            Mailbox sent = new Mailbox(accId,
                    Email.getEmailContext().getString(R.string.mailbox_name_server_sent),
                    LegacyConversions.inferMailboxTypeFromName(mContext,
                            Email.getEmailContext().getString(
                                    R.string.mailbox_name_server_sent), accId));
            sent.mFlagVisible = true;
            sent.mVisibleLimit = 25;
            sent.save(mContext);

            Mailbox drafts = new Mailbox(accId,
                    Email.getEmailContext().getString(R.string.mailbox_name_server_drafts),
                    LegacyConversions.inferMailboxTypeFromName(mContext,
                            Email.getEmailContext().getString(
                                    R.string.mailbox_name_server_drafts), accId));
            drafts.mFlagVisible = true;
            drafts.mVisibleLimit = 25;
            drafts.save(mContext);
            EmailLog.d("SncAdapter", "Default mailboxes are created for accountId - " + accId);

            // Notify UI with default folders
            mServiceCallback.syncMailboxListStatus(accId, 0, 100);
        }
    }

    /**
     * Reports that the folder sync has started, then either asks the server for tags, with
     * completion reported later by SncResults.onTagsReceived, or reports completion at once when
     * tag fetching is disabled.
     */
    @Override
    public void updateMailboxList(long accountId) {
        // For debugging purpose
        EmailLog.d("SNCEVENT@CONTR",
                "updateMailboxList [accId" + " - " + accountId);

        //Notify UI that we have started with the mail box sync.
        mServiceCallback.syncMailboxListStatus(accountId, 1, 0);

        if (Preferences.ENABLE_SNC_GET_TAGS) {
            SyncConnectImpl.getInstance(mContext).getTags(accountId);
        } else {
            mServiceCallback.syncMailboxListStatus(accountId, 0, 100);
        }
    }

    /**
     * Connectivity is checked before SIM presence, and each failure is reported synchronously
     * through updateMailboxCallback. Otherwise the account and mailbox are loaded and the sync
     * runs on a new thread, so the caller never blocks on the database or the network.
     */
    @Override
    public void updateMailbox(long accountId, long mailboxId, boolean userInitiated) {
        // For debugging purpose
        EmailLog.d("SNCEVENT@CONTR", "updateMailbox [accId" + " - " + accountId
                    + "][ mbId" + " - " + mailboxId + "]");

        if (!EmailConnectivityManager.canConnect(mContext)) {
            EmailLog.e("SNCEVENT@CONTR", "updateMailbox | Airplane Mode ON");
            mResultCallback.updateMailboxCallback(
                    new MessagingException(93,
                            mContext.getResources().getString(
                                    R.string.account_setup_network_error)),
                    accountId, mailboxId, 0, -1);
        } else if (!DatabaseUtils.isSIMCardAvailable(mContext)) {
            EmailLog.e("SNCEVENT@CONTR", "updateMailbox | SIM Card Absent");
            mResultCallback.updateMailboxCallback(
                new MessagingException(112), accountId,
                                        mailboxId, 0, -1);
        } else {
            // Final copies for the anonymous thread to capture.
            final long accountIdTemp = accountId;
            final long mailboxIdTemp = mailboxId;

            new Thread() {
                @Override
                public void run() {
                    Account account = Account.restoreAccountWithId(mContext, accountIdTemp);
                    Mailbox mailbox = Mailbox.restoreMailboxWithId(mContext, mailboxIdTemp);

                    // mailboxes of type 4 and 9 are not synced
                    if (account != null && mailbox != null && mailbox.mType != Mailbox.TYPE_OUTBOX
                            && mailbox.mType != 9) {
                        // A mailbox of an SNC account whose sync status string is "1" is
                        // qresynced; every other mailbox gets a full synchronizeMailbox run.
                        if ((isSncAccount(account.mId) && mailbox.mSyncStatus != null) &&
                            (mailbox.mSyncStatus.equalsIgnoreCase(
                                    Integer.toString(1)))) {
                            mSncController.qreSyncMailbox(account, mailbox, mLegacyListener);
                        } else {
                            // start the sync
                            mSncController.synchronizeMailbox(account, mailbox, mLegacyListener);
                        }
                    }
                }
            }.start();
        }
    }

    /* (non-Javadoc)
     * @see com.android.email.adapter.ProtocolAdapter#getMaxAttachmentUploadSize(long)
     */
    @Override
    public int getMaxAttachmentUploadSize(long accountId) {
        EmailLog.d("SNCEVENT@CONTR", "getMaxAttachmentUploadSize [accId" + " - " + accountId + "]");
        return AttachmentUtilities.getMaxAttachmentUploadSize(mContext, true);
    }


    /**
     * Same flow as updateMailbox with two additions. On the worker thread a disabled master
     * auto-sync setting is reported as status 13 for the mailbox, and the caller's tag is copied
     * onto the mailbox before the sync starts. The callback parameter is not used; results go to
     * mLegacyListener.
     */
    @Override
        public void serviceCheckMail(long accountId, long mailboxId, long tag, Controller.Result callback) {
            EmailLog.d("SNCEVENT@CONTR",
                        "serviceCheckMail not needed for SNC since it has PUSH support "
                        + "[accId" + " - " + accountId + "]"
                        + "[ mbId" + " - " + mailboxId + "]");

            // Added just to reresh list like in pushed mail
            EmailLog.d("SncAdapter", "Still refreshing not to disappoint the user");

            // For debugging purpose
            EmailLog.d("SNCEVENT@CONTR", "serviceCheckMail [accId" + " - " + accountId + "]"
                        + "[ mbId" + " - " + mailboxId + "]");

            if (!EmailConnectivityManager.canConnect(mContext)) {
                EmailLog.e("SNCEVENT@CONTR", "serviceCheckMail | Airplane Mode ON");
                mResultCallback.updateMailboxCallback(new MessagingException(
                        93,
                        mContext.getResources()
                                .getString(R.string.account_setup_network_error)), accountId,
                        mailboxId, 0, -1);

            } else if (!DatabaseUtils.isSIMCardAvailable(mContext)) {
                EmailLog.e("SNCEVENT@CONTR", "serviceCheckMail | SIM Card Absent");
                mResultCallback.updateMailboxCallback(
                    new MessagingException(112), accountId,
                                            mailboxId, 0, -1);
            } else {
                new Thread() {
                    @Override
                    public void run() {
                        if (!ContentResolver.getMasterSyncAutomatically()) {
                            EmailLog.e("SncAdapter", "MasterSync is disabled, so ignoring Email sync.");
                            mServiceCallback.syncMailboxStatus(mailboxId, 13, -1);
                            return;
                        }
                        Account account = Account.restoreAccountWithId(mContext, accountId);
                        Mailbox mailbox = Mailbox.restoreMailboxWithId(mContext, mailboxId);

                        // mailboxes of type 4 and 9 are not synced
                        if (account != null && mailbox != null && mailbox.mType != Mailbox.TYPE_OUTBOX
                                && mailbox.mType != 9) {
                            // The tag travels on the Mailbox object into the controller, so the
                            // sync it starts carries the caller's tag.
                            mailbox.tag = tag;
                            if ((isSncAccount(account.mId) && mailbox.mSyncStatus != null) &&
                                    (mailbox.mSyncStatus.equalsIgnoreCase(
                                            Integer.toString(1)))) {
                                mSncController.qreSyncMailbox(account, mailbox, mLegacyListener);
                            } else {
                                mSncController.synchronizeMailbox(account, mailbox,
                                        mLegacyListener);
                            }
                        }//if
                    }//run()
                }.start();//Threaded
            }
        }

    /**
     * Maps a lookback setting to a number of days. Values 1 to 4 map to 1, 3, 7 and 14, and any
     * other value falls back to 30. Example: 2 gives 3, while 0 or 5 gives 30.
     */
    public static int parseSyncLookback(int value) {
        int lookback = 30;

        switch (value) {
            case 1:
                lookback = 1;
                break;
            case 2:
                lookback = 3;
                break;
            case 3:
                lookback = 7;
                break;
            case 4:
                lookback = 14;
                break;
        }

        return lookback;
    }

    /**
     * Passes values 1 to 6 through unchanged and maps every other value to 0. Example: 4 gives 4,
     * and 7 or -1 gives 0.
     */
    public static int parseExchangeSyncLookback (int value) {
        int lookback = 0;

        switch (value) {
            case 1:
                lookback = 1;
                break;

            case 2:
                lookback = 2;
                break;

            case 3:
                lookback = 3;
                break;

            case 4:
                lookback = 4;
                break;

            case 5:
                lookback = 5;
                break;

            case 6:
                lookback = 6;
                break;
        }

        return lookback;
    }

    /**
     * Passes 1, 3, 4, 5 and 6 through unchanged, maps both 2 and -2 to 2, and maps any other value
     * to 0. Example: -2 gives 2, and -1 gives 0.
     */
    public static int getSyncLookbackWindow(int value) {
        int lookback = 0;

        switch (value) {
            case 1:
                lookback = 1;
                break;
            case 3:
                lookback = 3;
                break;
            case 4:
                lookback = 4;
                break;
            case 5:
                lookback = 5;
                break;
            case 6:
                lookback = 6;
                break;
            case -2:
            case 2:
                lookback = 2;
                break;
           }

        return lookback;
    }


    /**
     * Loads more of a message by running the same controller call as loadMessageForView on a
     * thread named after the message id. With no SIM it only logs and sends no error callback.
     */
    @Override
    public void loadMore(final long messageId) {
        Log.d("SncAdapter", "loadMore() is called : " + messageId);

        if (!EmailUtility.isSIMCardAvailable(mContext)) {
            EmailLog.e("SNCEVENT@CONTR", "loadMore | SIM Card Absent");
        } else {
            new Thread("tLoadMore_msgId_" + messageId) {
                @Override
                public void run() {
                    mSncController.loadMessageForView(messageId, mLegacyListener);
                }//run()
            }.start();
        }
    }

    /**
     * Finds or creates the account's sent mailbox (type 5) on the calling thread, then sends every
     * pending message of the account asynchronously. messageId and mailBoxId do not narrow the
     * send; messageId is only logged.
     */
    @Override
    public void sendMessage(long mailBoxId, long messageId, long accountId) {

        if (!EmailUtility.isSIMCardAvailable(mContext)) {
            EmailLog.e("SNCEVENT@CONTR", "sendMessage | SIM Card Absent");
            mResultCallback.sendMailCallback(new MessagingException(112), accountId, messageId, 0);
        } else {
            final Account account = Account.restoreAccountWithId(mContext, accountId);
            //Create the sentbox if it doesn't exist
            final long sentboxId = Utility.findOrCreateMailboxOfType(mContext, accountId, 5,
                    mContext.getString(R.string.mailbox_name_server_sent));
            Log.d("SncAdapter", "sendMessage() is called : " + messageId + "," + accountId);
            Utility.runAsync(new Runnable() {
                @Override
                public void run() {
                    mSncController.sendPendingMessages(account, sentboxId,
                            mLegacyListener);
                }//run()
            });
        }
    }

    /**
     * With manuallySync set, the outbox parameters are reset on the worker thread before sending,
     * so that messages held back by earlier attempts are tried again. Without it the send runs on
     * the current outbox state. A missing SIM reports error 112 with message id -1.
     */
    @Override
    public void sendPendingMessages(long accountId, boolean manuallySync) {
        if (!EmailUtility.isSIMCardAvailable(mContext)) {
            EmailLog.e("SNCEVENT@CONTR", "sendPendingMessages | SIM Card Absent");
            mResultCallback.sendMailCallback(new MessagingException(112), accountId, -1L, 0);
        } else {
            final Account account = Account.restoreAccountWithId(mContext, accountId);
            //Create the sentbox if it doesn't exist
            long sentboxId = Utility.findOrCreateMailboxOfType(mContext, accountId, 5,
                    mContext.getString(R.string.mailbox_name_server_sent));
            Log.d("SncAdapter", "sendPendingMessages() is called : " + accountId);
            final long sentboxIdTemp = sentboxId;
            final boolean userRequest = manuallySync;
            Utility.runAsync(new Runnable() {
                @Override
                public void run() {
                    if (userRequest) {
                        // Only the outbox of this account is reset; if the account has none, the
                        // send still goes ahead.
                        Mailbox outbox = Mailbox.restoreMailboxOfType(mContext, accountId, Mailbox.TYPE_OUTBOX);
                        if (outbox != null) {
                            outbox.resetOutboxParams(mContext);
                        }
                    }
                    mSncController.sendPendingMessages(account, sentboxIdTemp, mLegacyListener);
                }//run()
            });
        }
    }

    /**
     * Background variant: no outbox reset before sending.
     */
    @Override
    public void sendPendingMessages(long accountId) {
        sendPendingMessages(accountId, false);
    }

    /**
     * Sends only the listed messages. Each one first has its outbox parameters reset by _id on the
     * worker thread, and then the id array is passed to the controller together with the sent
     * mailbox id.
     */
    @Override
    public void sendPendingMessagesUsingMessageId(long accountId, long[] messageIds) {
        if (!EmailUtility.isSIMCardAvailable(mContext)) {
            EmailLog.e("SNCEVENT@CONTR", "sendPendingMessages | SIM Card Absent");
            mResultCallback.sendMailCallback(new MessagingException(112), accountId, -1L, 0);
        } else {
            final Account account = Account.restoreAccountWithId(mContext, accountId);
            //Create the sentbox if it doesn't exist
            long sentboxId = Utility.findOrCreateMailboxOfType(mContext, accountId, 5,
                    mContext.getString(R.string.mailbox_name_server_sent));
            Log.d("SncAdapter", "sendPendingMessagesUsingMessageId() is called : " + accountId);
            final long sentboxIdTemp = sentboxId;
            final long[] messageIdsTemp = messageIds;
            Utility.runAsync(new Runnable() {
                @Override
                public void run() {
                    for (long messageId : messageIdsTemp)
                        Mailbox.resetAllOutboxParams(mContext, "_id =?", new String[]{Long.toString(messageId)});
                    mSncController.sendPendingMessages(account, messageIdsTemp, sentboxIdTemp, mLegacyListener);
                }//run()
            });
        }
    }

    /**
     * Opens a message on a thread named after its id; with no SIM it reports error 112 with
     * account id -1, since no account is loaded on that path.
     */
    @Override
    public void loadMessageForView(final long messageId) {
        Log.d("SncAdapter", "loadMessageForView() is called : " + messageId);
        if (!EmailUtility.isSIMCardAvailable(mContext)) {
            EmailLog.e("SNCEVENT@CONTR", "loadMessageForView | SIM Card Absent");
            mResultCallback.loadMessageForViewCallback(new MessagingException(112), -1L, messageId, 0);
        } else {
            new Thread("tLoadMsgForView_msgId_" + messageId) {
                @Override
                public void run() {
                    mSncController.loadMessageForView(messageId, mLegacyListener);
                }//run()
            }.start();
        }
    }

    /**
     * A delete from any folder other than the account's trash becomes a local move into trash and
     * returns true. A delete from trash removes the attachment files, the body files and the
     * message rows, then runs pending actions on a thread. It returns false only when there is no
     * connectivity, after the local delete has already been applied.
     */
    @Override
    public boolean deleteMessage(HashSet<Long> messages_local, long accountId, long mailBoxId) {
        long trashFolderId = Mailbox.findMailboxOfType(mContext, accountId, Mailbox.TYPE_TRASH);

        Email.logd("SncAdapter", "deleteMessage() is called : " + messages_local + " from " + mailBoxId
                                    + " to " + trashFolderId);

        if (mailBoxId != trashFolderId) {
            // move to local trash folder
            moveMessage(messages_local, trashFolderId);
            return true;
        } else {

            // All row deletions go into one batch, so a single provider call handles the whole
            // set.
            ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
            final long accountIdTemp = accountId;

            for (final Long message_local : messages_local) {
                // Files are removed before the rows are deleted, one message at a time. A batch
                // failure below is only logged, and the files stay removed.
                AttachmentProvider.deleteAllAttachmentFiles(mContext, accountId, message_local);
                BodyUtilites.deleteAllMessageBodyFiles(mContext, accountId, message_local);

                Uri uri = ContentUris.withAppendedId(
                        Message.SYNCED_CONTENT_URI,
                        message_local);
                ops.add(ContentProviderOperation.newDelete(uri).build());
            }

            try {
                mContext.getContentResolver().applyBatch("com.android.email.provider", ops);
            } catch (RemoteException re) {
                Email.logd("SncAdapter", "EVENT@CTRL [deleteMessage] [RemoteException]");
                re.printStackTrace();
            } catch (OperationApplicationException e) {
                Email.logd("SncAdapter", "EVENT@CTRL [deleteMessage] [OperationApplicationException]");
                e.printStackTrace();
            }

            // Without connectivity the server side is not contacted here; the local deletion stays
            // and false tells the caller the remote step did not start.
            if (!EmailConnectivityManager.canConnect(mContext)) {
                EmailLog.e("SNCEVENT@CONTR", "deleteMessage | Airplane mode ON accId " + accountId);
                return false;
            } else {
                new Thread("tDelMsg_PPA_accId_" + accountId) {
                    @Override
                    public void run() {
                        mSncController.processPendingActions(accountIdTemp);
                    }
                }.start();
                return true;
            }
        }
    }

    /**
     * Only marks the attachment for download in the database: it clears bits 0x200 and 0x4000,
     * then sets bit 2 and the caller's addFlag. Example: flags 0x4201 with addFlag 0 become
     * 0x4001, then 0x0001, and 0x0003 is written. No download is started here.
     */
    @Override
    public void loadAttachment(long attachmentId, long messageId, long accountId, int addFlag) {
        Log.e("SncAdapter", "loadAttachment() is called : " + attachmentId + "," + messageId + "," + accountId);

        if (!EmailUtility.isSIMCardAvailable(mContext)) {
            EmailLog.e("SNCEVENT@CONTR", "loadAttachment | SIM Card Absent");
            mResultCallback.loadAttachmentCallback(new MessagingException(112), accountId, messageId, attachmentId, 0);
        } else {
        Attachment attInfo = Attachment.restoreAttachmentWithId(mContext, attachmentId);
        ContentValues cv = new ContentValues();
        attInfo.mFlags &= ~0x200;
        attInfo.mFlags &= ~0x4000;
        cv.put("flags", attInfo.mFlags | 2 | addFlag);
        attInfo.update(mContext, cv);
        }
    }

    /**
     * Runs the controller's attachment load on the calling thread, passing the background flag
     * through.
     */
    @Override
    public void loadAttachment(long accountId, long messageId, long mailboxId,
                                long attachmentId, boolean background) {
        Log.e("SncAdapter", "loadAttachment() is called : " + accountId + "," + messageId + "," + mailboxId);

        if (!EmailUtility.isSIMCardAvailable(mContext)) {
            EmailLog.e("SNCEVENT@CONTR", "loadAttachment || SIM Card Absent");
            mResultCallback.loadAttachmentCallback(new MessagingException(112), accountId, messageId, attachmentId, 0);
        } else {
            mSncController.loadAttachment(accountId, messageId,
                    mailboxId, attachmentId, mLegacyListener, background);
        }
    }


    /**
     * Same load with prune and reconnect options, run on a thread named after the account,
     * mailbox, message and attachment ids, so the caller returns at once.
     */
    @Override
    public void loadAttachment(final long attachmentId, final long messageId, final long mailboxId,
                                final long accountId, final boolean prune,
                                final boolean reconnect,
                                final boolean background) {
        Log.d("SncAdapter", "loadAttachment() is called : " + attachmentId + "," + messageId + "," + mailboxId + "," + accountId + "," + background);

        if (!EmailUtility.isSIMCardAvailable(mContext)) {
            EmailLog.e("SNCEVENT@CONTR", "loadAttachment | SIM Card Absent");
            mResultCallback.loadAttachmentCallback(new MessagingException(112), accountId, messageId, attachmentId, 0);
        } else {
            Thread t = new Thread("tLoadAtt_" + accountId + "_" + mailboxId + "_" + messageId + "_" + attachmentId) {
                @Override
                public void run() {
                    mSncController.loadAttachment(accountId, messageId,
                            mailboxId, attachmentId, mLegacyListener, prune,
                            reconnect, background);
                }
            };
            t.start();
        }
    }

    /**
     * Runs pending actions synchronously on the caller's thread, without the SIM check that
     * processPendingActions makes.
     */
    @Override
    public void moveMessage(final long accountId) {
        mSncController.processPendingActions(accountId);
    }

    /**
     * With a SIM present, it first starts the asynchronous send of pending messages and then
     * processes pending actions on the calling thread. With no SIM it reports error 92 through
     * sendMailCallback.
     */
    @Override
    public void processPendingActions(final long accountId) {
        if (!EmailUtility.isSIMCardAvailable(mContext)) {
        EmailLog.e("SNCEVENT@CONTR", "processPendingActions | SIM Card Absent");
            mResultCallback.sendMailCallback(new MessagingException(92), accountId, -1L, 0);
        } else {
            sendPendingMessages(accountId);
            mSncController.processPendingActions(accountId);
        }
    }

    /**
     * A full synchronizeMailbox run that fetches further messages, without connectivity or SIM
     * checks.
     */
    @Override
    public void loadMoreMessages(Account account, Mailbox mailbox) {
        mSncController.synchronizeMailbox(account, mailbox, mLegacyListener);
    }

    /**
     * The listener argument is not used; search results go to mLegacyListener like the other
     * operations.
     */
    @Override
    public void searchOnServerSync(Account account, Mailbox folder, String filterWhere,
                                    MessagingListener listener) {
        Log.d("SncAdapter", "searchOnServerSync() is called : " + account.mId);
        if (!EmailUtility.isSIMCardAvailable(mContext)) {
            EmailLog.e("SNCEVENT@CONTR", "searchOnServerSync | SIM Card Absent");
            mResultCallback.updateMailboxCallback(new MessagingException(112), account.mId, folder.mId, 0, -1);
        } else {
            mSncController.searchOnServerSync(account, folder,
                    filterWhere, mLegacyListener);
        }
    }

    /**
     * Returns true for every mailbox id.
     */
    @Override
    public boolean isMailboxSyncable(long mId) {
        //all mailboxes are syncable
        return true;
    }

    /**
     * Push is turned on or off by starting or stopping IDLE on the mailbox. Both ids must resolve
     * to stored rows, otherwise the call is only logged. stopPushForUnifiedAccount and the
     * callbacks call this with false; the new-mail handler calls it with true.
     */
    @Override
    public void setMailboxSyncable(long accId, long mbId, boolean autoPush) {
        Account account = Account.restoreAccountWithId(mContext, accId);
        Mailbox mailbox = Mailbox.restoreMailboxWithId(mContext, mbId);
        if (account == null || mailbox == null) {
            EmailLog.e("SncAdapter", "Set PUSH failed. Invalid Params: accId - " + accId
                    + " mbId - " + mbId);
            return;
        }
        if (true == autoPush) {
            mSncController.startIdling(account, mailbox);
        } else {
            mSncController.stopIdling(account, mailbox);
        }
    }

    @Override
    public int getMailboxSyncState(long mId) {
        return mSncController.getMailboxSyncState(mId);
    }

    /**
     * Writes one boolean column, such as flagRead, on each listed message and then processes
     * pending actions so the change reaches the server. The first message must exist, otherwise
     * nothing happens. If any message has no account, the method returns at that point: earlier
     * rows stay updated, but pending actions and the badge update are skipped.
     */
    @Override
    public void setMessageBoolean(long[] messages_local, String mailboxColumnName,
                                    boolean isNeedToSet, long currentAccountId) {
        Log.e("SncAdapter", "setMessageBoolean() is called : " + mailboxColumnName + "," + isNeedToSet);
        Message message = Message.restoreMessageWithId(mContext, messages_local[0]);

        if (null != message) {
            try {
                HashSet<Long> accountIds = new HashSet<Long>();
                ContentValues cv = new ContentValues();
                // One ContentValues is reused for every message, since all of them get the same
                // column and value.
                cv.put(mailboxColumnName, Boolean.valueOf(isNeedToSet));

                for (long messageId : messages_local) {
                    Uri uri = ContentUris.withAppendedId(Message.SYNCED_CONTENT_URI, messageId);
                    mContext.getContentResolver().update(uri, cv, null, null);
                    long accountId = Account.getAccountIdForMessageId(mContext, messageId);
                    if (accountId == -1) {
                        return;
                    }
                    accountIds.add(accountId);
                }

                // Without a current account, process the pending actions of every touched account
                if (currentAccountId == -1) {
                    // A set of account ids means an account is processed once however many of its
                    // messages were touched. In this branch only legacy-transport accounts are
                    // processed.
                    for (long ac : accountIds) {
                        int accountType = getAccountTransport(ac);
                        if (ServiceProvider.isTransportLegacy(accountType)) {
                            processPendingActions(ac);
                        }
                    }
                } else {
                    // With an explicit account, both legacy and SNC transports get their pending
                    // actions processed.
                    int accountType = getAccountTransport(currentAccountId);
                    if (ServiceProvider.isTransportLegacy(accountType) ||
                        ServiceProvider.isTransportSnc(accountType)) {
                        processPendingActions(currentAccountId);
                    }
                }
            } catch (ConcurrentModificationException e) {
                e.printStackTrace();
            }

            // Only read-state changes affect the unread badge, so only they recount the unread
            // total.
            if (mailboxColumnName.equals("flagRead")) {
                BadgeManager.updateBadgeProvider(mContext.getApplicationContext(),
                                                EmailUtility.getUnreadTotalCount(mContext.getApplicationContext()));
            }
        }
    }

    /**
     * Sets flagRead from isNeedToCheck and mirrors it into the logs provider's email entry as new
     * = 1 for unread and 0 for read. Example: marking unread (false) writes new = 1. Pending
     * actions then run on a new thread for the message's account.
     */
    @Override
    public void setMessageRead(final long messageId, boolean isNeedToCheck) {
        Log.e("SncAdapter", "setMessageRead() is called : " + messageId);
        // The message is loaded before the update only to get its account key for the background
        // thread.
        final Message message = Message.restoreMessageWithId(mContext, messageId);
        ContentValues cv = new ContentValues();
        cv.put("flagRead", Boolean.valueOf(isNeedToCheck));
        Uri uri = ContentUris.withAppendedId(Message.SYNCED_CONTENT_URI, messageId);
        mContext.getContentResolver().update(uri, cv, null, null);
        // Any failure while updating the log entry is ignored, so an absent logs provider does not
        // block marking the message.
        try {
            String[] callLogArray = new String[1];
            callLogArray[0] = Long.toString(messageId);
            String where = "messageid=?";
            ContentValues val = new ContentValues();
            val.put("new", Integer.valueOf(!isNeedToCheck ? 1 : 0));
            mContext.getContentResolver().update(Uri.parse("content://logs/email"), val, where, callLogArray);
        } catch (Exception e) {
            // No callLog found
        }
        Thread t = new Thread() {
            @Override
            public void run() {
                processPendingActions(message.mAccountKey);
            }//run
        };
        t.start();
    }

    /**
     * No-op for this protocol.
     */
    @Override
    public void refreshMessageBody(long messageId, boolean loadMimeRequest, boolean closeFlag) {
     // Do nothing
    }

    /**
     * No-op for this protocol.
     */
    @Override
    public void refreshIRMTemplates(long accountId) {
        // Do nothing
    }

    /**
     * Reports qresync mode when the unified inbox exists and its syncLookback is 0.
     * onAddAccountFinished writes the current time in seconds into that column, so this returns
     * false after an account has been added.
     */
    public static boolean isModeQresync() {
        Mailbox unifiedInbox = Mailbox.restoreUnifiedMailbox(mContext);
        return unifiedInbox != null && unifiedInbox.mSyncLookback == 0;
    }

    /**
     * Only two target types are handled: trash, where the messageIds array is moved through
     * moveMessage, and type 9, where the messageIdsToMove list has its mailboxKey rewritten
     * directly. Any other target type is only logged.
     */
    @Override
    public void moveMessageToSameAccount(ArrayList<Long> messageIdsToMove, long[] messageIds,
                                            Account account, long accountId, long targetMailboxId,
                                            long prevMailboxId, boolean isDelete) {
        int targetType = Mailbox.getMailboxType(mContext, targetMailboxId);

        if (targetType != 9 && targetType != Mailbox.TYPE_TRASH) {
            Log.e("SncAdapter", "moveMessageToSameAccount() is not supported.");
        } else if (targetType == Mailbox.TYPE_TRASH) {
            // The trash is looked up from the account again, so the messages go to that account's
            // trash folder and not to targetMailboxId.
            long trashFolderId = Mailbox.findMailboxOfType(mContext, accountId, Mailbox.TYPE_TRASH);
            HashSet<Long> messagesToMove = new HashSet<Long>();
            for (long id : messageIds) {
                messagesToMove.add(id);
            }
            Log.v("SncAdapter", "accId: " + accountId + "  msgIds: " + messageIdsToMove
                    + " are moved to trash");
            moveMessage(messagesToMove, trashFolderId);
        } else {
            ContentResolver resolver = mContext.getContentResolver();
            ContentValues cv = new ContentValues();
            cv.put("mailboxKey", Long.valueOf(targetMailboxId));
            Log.v("SncAdapter", "accId: " + accountId + "  msgIds: " + messageIdsToMove
                    + " are moved to scheduled outbox");
            // Updates go through Message.CONTENT_URI one message at a time.
            for (Long id : messageIdsToMove) {
                Uri uri = ContentUris.withAppendedId(Message.CONTENT_URI, id);
                resolver.update(uri, cv, null, null);
            }
        }
    }


    // CALLBACK IMPLEMENTATION FOR SNC
    private class SncResults extends SyncConnectImpl.SyncConnectCallback {

        /**
         * Forwards the bundle and the endpoint list unchanged to the UI callback.
         */
        @Override
        public void onAvailableAccountsReceived(Bundle bundle, List<SncEndpoint> listOfAvailableAccounts) {
            EmailLog.i("SNCEVENT@CONTR", "onAvailableAccountsReceived - Bundle " + bundle
                        + " SncEndpointList " + listOfAvailableAccounts);

            mServiceCallback.getAvailableAccountStatus(bundle, listOfAvailableAccounts);
        }//onAvailableAccountsReceived

        /**
         * Forwards the configured-account list unchanged.
         */
        @Override
        public void onConfiguredAccountsReceived(Bundle bundle, List<SncUserEndpoint> listOfConfiguredAccounts) {
            EmailLog.i("SNCEVENT@CONTR", "onConfiguredAccountsReceived - Bundle " + bundle
                        + " SncUserEndpointList " + listOfConfiguredAccounts);

            mServiceCallback.getUserConfiguredAccountStatus(bundle, listOfConfiguredAccounts);

        }//onConfiguredAccountsReceived

        /**
         * Forwards the bundle and the profile to getUserProfileV2Status.
         */
        @Override
        public void onGetProfileV2Finished(Bundle bundle, SncProfileV2 userProfile) {
            EmailLog.i("SNCEVENT@CONTR", "onConfiguredAccountsReceived - Bundle " + bundle
                        + " SncProfileV2 " + userProfile);

            mServiceCallback.getUserProfileV2Status(bundle, userProfile);
        }//onGetProfileV2Finished

        /**
         * Forwards the update status bundle.
         */
        @Override
        public void onUpdateProfileFinished(Bundle bundle) {
            EmailLog.i("SNCEVENT@CONTR", "onUpdateProfileFinished - Bundle " + bundle);
            mServiceCallback.updateUserProfileStatus(bundle);
        }//onUpdateProfileFinished

        /**
         * The notification body is read as a mail count; text that does not parse leaves the
         * default of 1. Example: " 3 " gives 3, "abc" gives 1, and "-1" gives -1, which still
         * syncs SNC inboxes but skips the status reset, the unified qresync and the push re-enable
         * below. Everything after parsing runs asynchronously.
         */
        @Override
        public void onNewMailNotificationReceived(String nmnMessage) {
            EmailLog.i("SNCEVENT@CONTR", "onNewMailNotificationReceived - " + nmnMessage);

            int mailCount = 1;
            try {
                mailCount = Integer.parseInt(nmnMessage.trim());
            } catch (NumberFormatException nfe) {
                EmailLog.e("SncAdapter", "Invalid NMN SMS recieved : " + nmnMessage);
                nfe.printStackTrace();
            }
                final int newMailCount = mailCount;
                    Utility.runAsync(new Runnable() {
                        @Override
                        public void run() {
                            //Ignore the SMS while SNC is not active
                            if (!SncSettingsPreference.isProvisioningStateActive()) {
                                EmailLog.e("SncAdapter", "SMS is ignored since the state is not active");
                                return;
                            }

                            if (!ContentResolver.getMasterSyncAutomatically()) {
                                EmailLog.e("SncAdapter", "MasterSync is disabled, so ignoring Email sync.");
                                return;
                            } else {
                                // The checks run in order and each one ends the run: provisioning
                                // must be active, master auto-sync on, at least one SNC account
                                // configured, and both the unified account and its inbox present.
                                List<Account> accList = DatabaseUtils.getAllSncAccounts(mContext);

                                // Nothing to sync without any snc account
                                if (null == accList || accList.isEmpty()) {
                                    EmailLog.e("SncAdapter", "New mail notification ignored as SNC acount is not configured ");
                                    return;
                                }

                                Account unified = Account.restoreUnifiedAccount(mContext);
                                Mailbox unifiedMb = Mailbox.restoreUnifiedMailbox(mContext);

                                if(null == unified || null == unifiedMb){
                                    EmailLog.e("SncAdapter", "New mail notification ignored as Unified acount is not configured ");
                                    return;
                                }

                                // first and second from this pair choose among three cases below:
                                // both true resets the unified qresync, first true with second
                                // false qresyncs recently added inboxes, and first false allows
                                // push to be turned back on.
                                Pair<Boolean, Boolean> resultPair = EmailUtility.isAccountAddedRecently(unifiedMb);

                                boolean isPush = unified.getSyncScheduleData().isPushScheduledNow(mContext);
                                // If push is not scheduled at this moment, the SMS does not sync
                                // anything; the only action left is the unified qresync reset when
                                // both flags are true.
                                if (!isPush) {
                                    EmailLog.e("SncAdapter", "Ignoring SMS [" + newMailCount + "] PUSH is not configured.");
                                    if (true == resultPair.first && true == resultPair.second) {
                                        mSncController.resetQresyncMailbox(unified, unifiedMb, mLegacyListener);
                                    }
                                    return;
                                }

                                //Sync the default folders of snc accounts
                                for (Account a : accList) {
                                    Mailbox mailbox = Mailbox.restoreMailboxOfType(mContext,
                                            a.mId, Mailbox.TYPE_INBOX);

                                    if (null != mailbox) {
                                        // isQRE is true only when the sync status string is "1"; a
                                        // null status counts as not qresync, so that inbox gets a
                                        // full sync.
                                        boolean isQRE = (mailbox.mSyncStatus != null && (
                                                         mailbox.mSyncStatus == null || mailbox.mSyncStatus.equalsIgnoreCase(
                                                                 Integer.toString(1))));
                                        if(!isQRE) {
                                            // Status "2" is reset to "0" both on the in-memory
                                            // object and in the database before the sync, so
                                            // synchronizeMailbox sees the reset state.
                                            if (newMailCount >= 0
                                                    && mailbox.mSyncStatus != null
                                                    && mailbox.mSyncStatus.equalsIgnoreCase(
                                                            Integer.toString(2))) {
                                                mailbox.mSyncStatus = Integer.toString(0);
                                                Mailbox.setSyncStatus(mContext, mailbox.mId, 0);
                                            }
                                            EmailLog.d("SncAdapter", "SMS triggers the initial sync for acc - " + a.mId);
                                            mSncController.synchronizeMailbox(a,
                                                    mailbox, mLegacyListener);
                                        } else {
                                            //Qresync the inbox of a recently added account
                                            if (true == resultPair.first && false == resultPair.second) {
                                                EmailLog.d("SncAdapter", "Account recently added. so qeresyncing - ["
                                                        + a.mId + "/" + mailbox.mId + "]");
                                                qreSyncMailbox(a, mailbox);
                                            }
                                        }
                                    }//if
                                }//for

                                // isPush is true from here on, because the not-push case returned
                                // earlier. With both pair flags true the unified inbox is reset
                                // for qresync instead of being qresynced.
                                if(true == resultPair.first && true == resultPair.second) {
                                    //Means 1st SMS for qresync after account added
                                    mSncController.resetQresyncMailbox(unified, unifiedMb, mLegacyListener);
                                } else {
                                    if (isPush && newMailCount >= 0) {
                                        qreSyncMailbox(unified, unifiedMb);
                                    } else {
                                        EmailLog.e("SncAdapter", "Fail. New mail SMS is ignored to qResync since "
                                                + "PUSH is not configured or fake SMS");
                                    }

                                    //set unified pushable state to TRUE
                                    if (isPush && false == resultPair.first && newMailCount >= 0 &&
                                            -3 != getMailboxSyncState(unifiedMb.mId)) {
                                        // Push is turned back on only when first is false, the
                                        // count is not negative and the unified inbox's sync state
                                        // is not -3.
                                        setMailboxSyncable(unified.mId, unifiedMb.mId, true);
                                    }
                                }//else
                            }
                        }//run()
                    });
        }

        /**
         * On status_code 0 this sets up the unified account and its inbox, resets the unified
         * inbox sync point and stops its push, then points each other SNC account at the unified
         * HostAuth rows and gives it folders. The UI is told the result only when the add did not
         * come from the web, and the restore-flow flag is set only on success. A non-zero status
         * is forwarded without any local change.
         */
        @Override
        public void onAddAccountFinished(Bundle bundle, long accountId) {

            EmailLog.i("SNCEVENT@CONTR", "onAddAccountFinished - status " + bundle + " accountId "
                        + accountId);

            int resultCode = bundle.getInt("status_code");
            String errorString = bundle.getString("status_text");

            if (resultCode == 0) {
                Account unifiedAcc = createUnifiedAccount();

                Mailbox inbox = Mailbox.restoreUnifiedMailbox(mContext);

                // Returning here skips both the UI callback and the restore-flow flag.
                if (null == inbox) {
                    EmailLog.e("SncAdapter", "onAddAccountFinished: unified inbox is not found");
                    return;
                } else {
                    // Stores the current time in whole seconds in syncLookback and clears syncKey,
                    // so the next unified sync starts over from this point. Example: 5,000,999 ms
                    // is stored as 5000.
                    long current = System.currentTimeMillis()/1000;
                    ContentValues cv = new ContentValues();
                    cv.put("syncLookback", current);
                    cv.putNull("syncKey");

                    Uri uri = ContentUris.withAppendedId(Mailbox.CONTENT_URI, inbox.mId);
                    mContext.getContentResolver().update(uri, cv, null, null);

                    // Push is stopped on the unified inbox; it is turned on again later by the
                    // new-mail handler.
                    setMailboxSyncable(inbox.mAccountKey, inbox.mId, false);
                    EmailLog.d("SncAdapter", "onAddAccountFinished PUSH stopped for UnifiedInbox - "
                            + inbox.mId);

                    // All snc accounts point to the unified account's host auths
                    Account[] accounts = Account.restoreAccounts(mContext, null);
                    if (null != accounts) {
                        for (Account a : accounts) {
                            // The unified account is skipped so that only real SNC accounts are
                            // rewired; rewiring them all to one pair of HostAuth rows is what lets
                            // updateUnifiedAccount refresh every SNC account with a single write.
                            if ((a.mId != unifiedAcc.mId) && Controller.isSnc(a.mId)) {
                                ContentValues cvHostAuth = new ContentValues();
                                cvHostAuth.put("hostAuthKeyRecv",
                                               Long.valueOf(unifiedAcc.mHostAuthKeyRecv));
                                cvHostAuth.put("hostAuthKeySend",
                                               Long.valueOf(unifiedAcc.mHostAuthKeySend));

                                Uri uriAccount = ContentUris.withAppendedId(Account.CONTENT_URI,
                                                 a.mId);
                                mContext.getContentResolver().update(uriAccount, cvHostAuth,
                                                                     null, null);
                                EmailLog.d("SncAdapter", "Updated HostAuth entries of accid - "
                                                                             + a.mId);

                                // With tags enabled, the folders are built later by
                                // onTagsReceived; otherwise the four default folders are created
                                // at once.
                                if (Preferences.ENABLE_SNC_GET_TAGS) {
                                    SyncConnectImpl.getInstance(mContext).getTags(a.mId);
                                } else {
                                    // Create default folders for the local snc account
                                    createDefaultMailbox(a.mId);
                                }
                            }
                        }//for
                    }//if
                }

                //Accounts added from the web are not reported to the UI
                if (null != errorString &&
                        true == errorString.equalsIgnoreCase("Account added from web")) {
                    EmailLog.d("SncAdapter", "Account Added from Web, hence avoid intimationg to UI");
                    return;
                }
            }

            //Set the Restore Flow flag to true if there is no error
            if (resultCode == 0)
                SncSettingsPreference.setSncRestoreFlowDone(true);

            mServiceCallback.addUserAccountStatus(bundle, accountId);
        }// onAddAccountFinished

        /**
         * Forwards the modify status bundle.
         */
        @Override
        public void onModifyAccountFinished(Bundle bundle) {
            EmailLog.i("SNCEVENT@CONTR", "onModifyAccountFinished - status " + bundle);
            mServiceCallback.modifyUserAccountStatus(bundle);
        }//onModifyAccountFinished

        /**
         * Forwards the delete status for the given account id.
         */
        @Override
        public void onDeleteAccountFinished(Bundle bundle, long accountId) {
            EmailLog.i("SNCEVENT@CONTR", "onDeleteAccountFinished - status " + bundle + " accountId "
                        + accountId);
            mServiceCallback.deleteUserAccountStatus(bundle, accountId);
        }//onDeleteAccountFinished

        /**
         * Forwards the account id and email address to the UI callback.
         */
        @Override
        public void onAddAccountFromWebPortal(long accountId, String emailId) {
            EmailLog.i("SNCEVENT@CONTR", "onAddAccountFromWebPortal - accountId " + accountId
                         + " and EmailId " + emailId);
            mServiceCallback.addAccountFromWebPortal(accountId, emailId);
        }//onAddAccountFromWebPortal

        /**
         * Push is stopped, with 0 as the id to exclude, before the account's notifications are
         * cancelled and the UI is told; the deletion is also written to the critical stats log.
         */
        @Override
        public void onDeleteAccountFromWebPortal(long accountId, String emailId) {
            EmailLog.i("SNCEVENT@CONTR", "onDeleteAccountFromWebPortal - accountId " + accountId
                         + " and EmailId " + emailId);

            //Stop PUSH on unified account before allowing account deletion
            stopPushForUnifiedAccount(0);

            // Cancel the notification for the account
            NotificationController.getInstance(mContext).cancelAllNotifications(accountId);
            mServiceCallback.deleteAccountFromWebPortal(accountId, emailId);
            ServiceLogger.CriticalLogStats.logStats("Account deleted from WebPortal accId=" + accountId + " email=" + emailId);
        }//onDeleteAccountFromWebPortal

        /**
         * Stops unified push, then deletes the unified account through the controller if one
         * exists, and tells the UI whether this was a background deactivation.
         */
        @Override
        public void onDeactivateSnc(boolean isBackground) {
            EmailLog.i("SNCEVENT@CONTR", "onDeactivateSnc  - isBackground- " + isBackground);

            //Stop PUSH on unified account before allowing account deletion
            stopPushForUnifiedAccount(0);
            Account unified = Account.restoreUnifiedAccount(mContext);
            if (unified != null) {
                mSncController.deleteUserAccount(unified.mId);
            }

            mServiceCallback.deactivateSnc(isBackground);
        }//onDeactivateSnc

        /**
         * Forwards the profile deletion status bundle.
         */
        @Override
        public void onDeleteProfileFinished(Bundle status) {
            EmailLog.i("SNCEVENT@CONTR", "onDeleteProfileFinished - status " + status);
            mServiceCallback.deleteProfileStatus(status);
        }//onDeleteProfileFinished

        /**
         * Reconciles each account's local folders with the server tags. Tags are grouped by user
         * endpoint, each endpoint is mapped to an account, local mailboxes are matched to tags by
         * display name, unmatched local folders are deleted unless they are system types, and
         * missing remote folders are created with the tag id as sync key. Example: remote {INBOX,
         * Work} against local {INBOX, Trash, Old} keeps Trash (it is only logged), deletes Old if
         * its type is not protected, and adds Work.
         */
        @Override
        public void onTagsReceived(Bundle b, long accId, List<SncTag> list) {
            EmailLog.d("SNCEVENT@CONTR", "onTagsReceived - status " + b + "list - " + list);

            HashMap<String, FolderTagInfo> tagLists = new HashMap<String, FolderTagInfo>();

            // A null list is reported as status 34 for the requesting account, and no folder
            // changes are made.
            if(list == null) {
                mServiceCallback.syncMailboxListStatus(accId, 34, 0);
                return;
            }//if

            for(SncTag tag : list) {
                FolderTagInfo tagInfo = tagLists.get(tag.getUserEndpointId());

                if(null == tagInfo) {
                    tagInfo = new FolderTagInfo();
                    tagLists.put(tag.getUserEndpointId(), tagInfo);
                }

                // A repeated tag name within one endpoint keeps a single set entry, and the later
                // SncTag replaces the earlier one in the map.
                tagInfo.mTagInfoList.put(tag.getTagName(), tag);
                tagInfo.mTagNameList.add(tag.getTagName());

                EmailLog.d("SncAdapter", tag.toString());
            }//for tags

            MessagingController.LocalMailboxInfo localMailBox;
            for (String endPointUserId : tagLists.keySet()) {
                FolderTagInfo tagInfo = tagLists.get(endPointUserId);
                long accountId = DatabaseUtils.getAccountIdFromUserEndpointId(
                        mContext, endPointUserId);

                // Endpoints without a local account (id 0 or less) are skipped; the other
                // endpoints are still processed.
                if (accountId <= 0) {
                    EmailLog.e("SncAdapter", "No acc for UserEndPtId - " + endPointUserId);
                    continue;
                }

                EmailLog.i("SncAdapter", "Got acc - " + accountId + " for endPoint - "
                        + endPointUserId);

                HashSet<String> remoteFolderNames = tagInfo.mTagNameList;
                HashMap<String, MessagingController.LocalMailboxInfo> localFolders =
                        new HashMap<String, MessagingController.LocalMailboxInfo>();
                HashSet<String> localFolderNames = new HashSet<String>();

                Cursor localFolderCursor = mContext.getContentResolver().query(
                        Mailbox.CONTENT_URI,
                        MessagingController.LocalMailboxInfo.PROJECTION,
                        "accountKey=?", new String[] {
                            String.valueOf(accountId)
                        }, null);

                while (localFolderCursor.moveToNext()) {
                    localMailBox = new MessagingController.LocalMailboxInfo(
                            localFolderCursor);
                    // Matching is by display name, so two local mailboxes with the same name
                    // collapse into one entry, the later row winning.
                    localFolders.put(localMailBox.mDisplayName, localMailBox);
                    localFolderNames.add(localMailBox.mDisplayName);
                }//while
                localFolderCursor.close();

                // Folders are only touched when the two name sets differ, so identical sets cost
                // just the query.
                if (!remoteFolderNames.equals(localFolderNames)) {
                    HashSet<String> localsToDrop = new HashSet<String>(localFolderNames);

                    EmailLog.i("SncAdapter", "Locally Deleting non-existing folders for accId - "
                            + accountId + "\n Local - " + localFolderNames + "\n Remote - "
                            + remoteFolderNames);

                    localsToDrop.removeAll(remoteFolderNames);

                    for(String localNameToDrop : localsToDrop) {
                        EmailLog.d("SncAdapter", "Going to Delete folder - " + localNameToDrop
                                + " for accId - " + accountId);

                        localMailBox = localFolders.get(localNameToDrop);
                        // Inbox, drafts, outbox, sent, trash and type 9 are never deleted here,
                        // even when the server has no tag for them; they are only logged.
                        switch (localMailBox.mType) {
                            case Mailbox.TYPE_INBOX:
                            case Mailbox.TYPE_DRAFTS:
                            case Mailbox.TYPE_OUTBOX:
                            case Mailbox.TYPE_SENT:
                            case Mailbox.TYPE_TRASH:
                            case 9:
                                EmailLog.e("SncAdapter", "[accId - " + accountId
                                        + "] Error Deleting Folder - " + localNameToDrop);
                                break;

                            default:
                                EmailLog.e("SncAdapter", "[accId - " + accountId
                                        + "] Deleted Folder - " + localNameToDrop);
                                //Delete all the attachments and body files for this mail box
                                AttachmentProvider.deleteAllMailboxAttachmentFiles(mContext,
                                                                                   accountId, localMailBox.mId);
                                BodyUtilites.deleteAllMailboxBodyFiles(mContext, accountId, localMailBox.mId);

                                Uri uri = ContentUris.withAppendedId(
                                        Mailbox.CONTENT_URI, localMailBox.mId);

                                try {
                                    mContext.getContentResolver().delete(uri, null, null);
                                } catch (NullPointerException e) {
                                    e.printStackTrace();
                                }
                        }//switchcheck
                    }//for

                    //remoteFolderNames refreshed
                    remoteFolderNames.removeAll(localFolderNames);
                    for(String remoteNameToAdd : remoteFolderNames) {
                        Mailbox mailbox = new Mailbox();
                        mailbox.mDisplayName = remoteNameToAdd;
                        mailbox.mAccountKey = accountId;
                        // The type is inferred from the remote name, and the tag id becomes the
                        // sync key that links the folder to its server tag.
                        mailbox.mType = LegacyConversions.inferMailboxTypeFromName(mContext,
                                                        remoteNameToAdd, accountId);
                        mailbox.mSyncKey = tagInfo.mTagInfoList.get(remoteNameToAdd).getTagId();
                        mailbox.mFlagVisible = true;
                        mailbox.mVisibleLimit = 25;
                        mailbox.save(mContext);

                        EmailLog.e("SncAdapter", "[accId - " + accountId + "]"
                                        + " Added folder - " + remoteNameToAdd
                                        + " for accId - " + accountId);
                    }//for
                }//if

                //Notify UI with default folders
                mServiceCallback.syncMailboxListStatus(accountId, 0, 100);
            }//for accounts

            //Notify UI with default folders
            mServiceCallback.syncMailboxListStatus(accId, 0, 100);
        }//onTagsReceived

        /**
         * Logs, then hands the reply to the superclass callback.
         */
        @Override
        public void onSyncAllReceived(Bundle b, List<SncServiceInfo> serviceInfoList) {
            EmailLog.d("SNCEVENT@CONTR", "onSyncAllReceived - bundle " + b
                    + "ServiceInfolist - " + serviceInfoList);
            super.onSyncAllReceived(b, serviceInfoList);
        }//onsynccAll

        /**
         * A status_code of 0 copies the stored MDN and token into the unified account's HostAuth
         * rows; any other code is only logged.
         */
        @Override
        public void onValidateTokenComplete(Bundle b) {
            EmailLog.d("SNCEVENT@CONTR", "onValidateTokenComplete - bundle " + b);

            int resultCode = b.getInt("status_code");

            if (resultCode == 0) {
                updateUnifiedAccount();
            }
        }//onValidateTokenComplete

        /**
         * Tags of one user endpoint: the set of tag names compared with local folder names, and a
         * map from name to SncTag used to fetch each new folder's tag id.
         */
        class FolderTagInfo {
            HashSet<String> mTagNameList;
            HashMap<String, SncTag> mTagInfoList;

            public FolderTagInfo() {
                mTagNameList = new HashSet<String>();
                mTagInfoList = new HashMap<String, SncTag>();
            }
        }//FolderTagInfo
    }//SncResults
}
