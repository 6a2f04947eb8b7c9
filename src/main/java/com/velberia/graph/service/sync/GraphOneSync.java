/*
 * Runs one sync pass for a single mailbox of a Microsoft Graph account, as an operation the sync
 * pool runs. Once the account's sync key is no longer initial, performOperation first pushes
 * pending local moves and flag changes and stops on any negative status. syncMailbox then drops
 * mailboxes that must be skipped, marks the mailbox as syncing, and hands off to the outbox sender
 * or a per-mailbox connection handler; it may also queue body downloads. syncOneMailBox reports
 * success or failure to statistics and notifications, sets account flags for some fatal codes, and
 * resets the mailbox UI status. Negative results are fatal; 0 and positive results are not.
 */
package com.velberia.graph.service.sync;

import android.Manifest;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.SyncResult;
import android.database.sqlite.SQLiteException;
import android.os.Bundle;

import com.android.email.R;
import com.android.emailcommon.provider.Account;
import com.android.emailcommon.provider.EmailContent;
import com.android.emailcommon.provider.Mailbox;
import com.android.emailcommon.service.EmailServiceStatus;
import com.android.emailcommon.service.syncpool.OperationKey;
import com.android.email.NotificationController;
import com.android.email.activity.setup.AccountSettingsUtils;
import com.velberia.email.callback.MessageBodySync;
import com.velberia.email.permissons.PermissionUtil;
import com.velberia.email.provider.SyncResultBean;
import com.velberia.email.provider.Utilities;
import com.velberia.email.statistics.KingsoftAgent;
import com.velberia.email.statistics.KsoStatProxy;
import com.velberia.email.statistics.event.MailStatusEvent;
import com.velberia.emailcommon.utility.Utility;
import com.velberia.graph.service.GraphSyncHandler;
import com.velberia.graph.service.connection.BaseGraphConnection;
import com.velberia.graph.service.connection.GraphOutboxSync;
import com.velberia.log.utils.LogUtils;
import com.velberia.mail.graph.utils.Ms365LogUtils;
import com.android.email.preferences.AccountPreferences;
import com.velberia.mail.utils.Utils;
import com.velberia.mailstat.EventId;
import com.norvavio.multiwindow.main.ui.toast.ToastHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class GraphOneSync extends BaseSync {
    private static final String TAG = "GraphSyncHandler";

    /**
     * Extras of the sync request. If the "callback_method" key is present, UI status reporting is
     * turned on. The bundle is also passed to the outbox sender and the connection handler.
     */
    final Bundle mSyncExtras;
    private long mMailboxId;
    /**
     * Authorities allowed in a non-manual sync. Null turns the filter off, and manual syncs ignore
     * it.
     */
    private Set<String> mAuthsToSync;
    /**
     * A manual sync bypasses the authority filter and marks the mailbox with UI status 1 instead
     * of 4. It is also labeled "manually" in failure statistics.
     */
    private final boolean isManual;

    public GraphOneSync(Context context, Account account, Bundle syncExtras, long mailboxId,
            Set<String> authsToSync, boolean isManual) {
        super(context, account);
        mSyncExtras = syncExtras;
        mMailboxId = mailboxId;
        mAuthsToSync = authsToSync;
        this.isManual = isManual;
    }

    @Override
    public int performOperation() {
        SyncResult syncResult = new SyncResult();
        int result;
        try {
             // Any exception that escapes the sync, runtime ones included, is logged and becomes
             // -4, which isFatal treats as fatal.
             result = performOperation(syncResult);
        } catch (Exception e){
            Ms365LogUtils.e("GraphOneSync error", e);
            result = -4;
        }
        return result;
    }

    @Override
    public OperationKey key() {
        return computeKey(mAccountId, mMailboxId);
    }

    public int performOperation(SyncResult syncResult) {
        LogUtils.i(TAG, "EasOneSyncOperation performOperation mailboxIds is %d", mMailboxId);

        // Upsync is skipped while the account still has an initial sync key, so local changes are
        // pushed only after a first sync has set a real key.
        boolean initialSync = EmailContent.isInitialSyncKey(mAccount.mSyncKey);
        boolean callback = mSyncExtras.containsKey("callback_method");
        if (!initialSync) {
            // Upsync moved messages and changed flags before the mailbox sync
            int status = new GraphMoveSync(mContext, mAccount).upsyncMovedMessages(syncResult);
            // Moves are pushed before flag changes. A fatal result from either returns before the
            // mailbox itself is synced.
            if (isFatal(status)) {
                LogUtils.i(TAG, "Fatal result %d on MoveItems", status);
                return status;
            }
            status = new GraphUpSync(mContext, mAccount).upsync(syncResult);
            if (isFatal(status)) {
                LogUtils.i(TAG, "Fatal result %d on upsync", status);
                return status;
            }
        }

        return syncOneMailBox(mMailboxId, callback);
    }

    private int syncOneMailBox(long mailboxId, boolean callback) {
        int result;
        LogUtils.d("sync_flow", "------syncOneMailBox for mailbox %d, account %d start------", mailboxId, mAccount.mId);
        // A null mailbox makes syncMailbox return -13 (NO_MAILBOX), and the status reset at the
        // end is then skipped.
        Mailbox mailbox = Mailbox.restoreMailboxWithId(mContext, mailboxId);
        SyncResultBean syncResultBean = syncMailbox(mailbox, callback);
        result = syncResultBean.getResult();
        LogUtils.d("sync_flow", "------exchange sync for mailbox %d, account %d complete------ ", mailboxId, mAccount.mId);

        // Get the sync results and report all errors here...
        if (isFatal(result)) {
            LogUtils.i(TAG, "Fatal result %s on syncMailbox", syncResultBean.toString());
            KingsoftAgent.onEventHappened("WPSMAIL_B30", mAccount.getEmailAddress());
            if (callback) {
                KingsoftAgent.onEventHappened("WPSMAIL_B48");
            }
            handleFatal(syncResultBean);
            // 统计邮件同步失败
            String syncType = Utilities.isAppOnForeground() ? "autofd" : "autobg";
            KsoStatProxy.getInstance().onEventHappened(new MailStatusEvent(EventId.emptyString, "fail", "sync",
                    syncResultBean.toString(), mAccount.getDomain(), mAccount.getProtocol(mContext),
                    isManual ? "manually" : syncType,
                    String.valueOf(syncResultBean.getType()), String.valueOf(mAccount.getId())));
        } else {
            // A non-fatal sync clears the client certificate notification that handleFatal shows
            // for -8.
            NotificationController.cancelClientCertErrorNotification(mAccount.mId);
            KingsoftAgent.onEventHappened("WPSMAIL_B2E", mAccount.getEmailAddress());
            if (callback) {
                KingsoftAgent.onEventHappened("WPSMAIL_B47");
            }
        }
        if (mailbox != null) {
            // Every loaded mailbox ends at UI status 0 with a fresh syncTime, whether it
            // succeeded, failed or was skipped. This replaces the 1 or 4 set in syncMailbox.
            updateMailbox(mailbox, 0);
        }
        return result;
    }

    /**
     * Only -7, -8 and -100 get extra handling here. Other fatal codes are only logged and counted
     * by syncOneMailBox.
     */
    private void handleFatal(SyncResultBean syncResultBean) {
        int result = syncResultBean.getResult();
        if (result == -7) {
            LogUtils.i("EASSYNC", "GraphOneSync AuthenticationFailedException is " +
                    syncResultBean.toString());
            KingsoftAgent.onEventHappened("WPSMAIL_B2F",
                    mAccount.getEmailAddress());
            NotificationController.getInstance(mContext).showLoginFailedNotification(mAccount.mId);
            // For -7, bit 0x10000 is set on the account flags, and the full account values are
            // written so the flag is stored.
            mAccount.mFlags |= 0x10000;
            ContentValues values = AccountSettingsUtils.getAccountContentValues(mAccount);
            mAccount.update(mContext, values);
        } else if (result == -8) {
            NotificationController.getInstance(mContext)
                    .showClientCertErrorNotification(mAccount.mId);
            LogUtils.e(TAG, "certificate_validation_error : %s", syncResultBean.toString());
        }else if (result == -100) {
            // For -100, bit 0x20000 is set and only the flags are written. A toast-bar status
            // broadcast is then sent for this account.
            mAccount.mFlags |= 0x20000;
            mAccount.updateFlagToDB(mContext);
            ToastHelper.sendToastBarStatusBroadcast(false,49, mAccount.getId());
            LogUtils.e(TAG, "device_lock error: %s", syncResultBean.toString());
        }
    }

    /**
     * Perform a sync for an individual mailbox.
     *
     * @param mailbox the mailbox
     * @param callback whether the action should receive any result
     * @return the result of the mailbox sync
     */
    private SyncResultBean syncMailbox(Mailbox mailbox, boolean callback) {
        // This platform account is passed to the connection handler. Its name, the email address,
        // is used to look up the body-load preference.
        android.accounts.Account acct = new android.accounts.Account(mAccount.mEmailAddress,
                GraphSyncHandler.GRAPH_ACCOUNT_MANAGER_TYPE);
        SyncResult syncResult = new SyncResult();
            // The guards run in order, all before the mailbox is marked as syncing. A missing
            // mailbox, or one owned by another account, is fatal (-13). A filtered authority, the
            // drafts folder or a refused permission returns 0. A non-syncable folder returns a
            // default bean.
            if (mailbox == null) {
                LogUtils.d(TAG, "Could not load folder ");
                return new SyncResultBean(-13,
                        SyncResultBean.NO_MAILBOX);
            }
            if (mailbox.mAccountKey != mAccount.mId) {
                LogUtils.e(TAG, "Mailbox does not match account: mailbox " + mAccount.mId
                        + "," + mailbox.mAccountKey);
                return new SyncResultBean(-13,
                        SyncResultBean.ACCOUNT_KEY_MISMATCH);
            }
            // For example, a background sync whose set lacks this mailbox type's authority returns
            // 0 without contacting the server. A manual sync or a null set skips the check.
            if (!isManual && mAuthsToSync != null &&
                    !mAuthsToSync.contains(Mailbox.getAuthority(mailbox.mType))) {
                return new SyncResultBean(0);
            }
            if (mailbox.mType == Mailbox.TYPE_DRAFTS) {
                LogUtils.d(TAG, "Skipping sync of DRAFTS folder");
                return new SyncResultBean(0);
            }

            if (checkPermission(mailbox, acct)) {
                return new SyncResultBean(0);
            }

            // The outbox is exempt from the syncable check, so it reaches syncOutbox even when not
            // marked syncable.
            if (mailbox.mType != Mailbox.TYPE_OUTBOX && !mailbox.isSyncable()) {
                LogUtils.d(TAG, "Skipping sync of non syncable folder");
                return new SyncResultBean();
            }
            // 1: manual sync in progress, 4: background sync in progress
            updateMailbox(mailbox, isManual ? 1 : 4);
            SyncResultBean syncResultBean;
            // Worry about type-specific syncs
            try {
                if (mailbox.mType == Mailbox.TYPE_OUTBOX) {
                    syncOutbox(mailbox);
                    // Returning here still runs the finally block but skips the body-download
                    // queueing below.
                    return new SyncResultBean(0);
                } else {
                    if(callback) {
                        // With a callback, status 1 is reported before the handler runs. The
                        // finally block then reports 0 with the translated result.
                        EmailServiceStatus.syncMailboxStatus(mContext.getContentResolver(),
                                mSyncExtras, mailbox.mId, 1, 0, 0);
                    }

                    // The handler gets the same syncResult that the finally block later
                    // translates, so the exception counts it records decide the UI result.
                    BaseGraphConnection syncHandler = GraphSyncHandler.getEasSyncHandler(mContext,
                            mContext.getContentResolver(), acct, mAccount, mailbox, mSyncExtras,
                            syncResult);
                    if (syncHandler != null) {
                        syncResultBean = syncHandler.performSync(syncResult);
                        // Drop local sent messages that have no server id
                        if (mailbox.mType == Mailbox.TYPE_SENT) {
                            String fSelection = "mailboxKey=" + mailbox.mId
                                    + " and (syncServerId is null or syncServerId='')";
                            mContext.getContentResolver().delete(EmailContent.Message.CONTENT_URI,
                                    fSelection, null);
                        }
                        LogUtils.i("EASSYNC", "EmailSyncAdapterService " +
                                "syncMailbox :" + syncResultBean.getResult());
                    } else {
                        syncResultBean = new SyncResultBean();
                    }
                }
            } catch (SQLiteException e) {
                // A database error ends the sync as fatal -13 with the exception message. It also
                // skips the body-download step.
                String message =  e.getMessage();
                return new SyncResultBean(
                        -13, SyncResultBean.SQL_EXCEPTION,message);
            } finally {
                if (callback) {
                    int uiStatus = translateSyncResultToUiResult(syncResult);
                    EmailServiceStatus.syncMailboxStatus(mContext.getContentResolver(), mSyncExtras,
                            mailbox.mId, 0, 0, uiStatus);
                }
            }
            // Messages without a body are queued for download only when the account's body-load
            // type is 3 or 4. The type is read through getRealBodyLoadType(4).
            int saveLevel = AccountPreferences.get(mContext, acct.name)
                    .getRealBodyLoadType(4);
            Ms365LogUtils.d("check message with not download body");
            if (saveLevel == 4 ||
                    saveLevel == 3) {
                ArrayList<String> messages =
                        Utility.getNeededMailListWithoutBody(mContext, mAccount, mailbox);
                Ms365LogUtils.d("messages with not download body size:" +
                        (messages == null ? 0 : messages.size()));
                // A null or empty list queues nothing.
                if (messages != null && messages.size() > 0) {
                    MessageBodySync.getInstance(mContext).add2BodySyncRequests(mAccount, mailbox,
                            messages, null);
                }
            }

        return syncResultBean;
    }

    /**
     * Translates a SyncResult into an inbox folder listener callback result
     * code.
     *
     * @param syncResult SyncResult
     * @return a EmailServiceCallback.SyncWindow result code
     */
    public int translateSyncResultToUiResult(SyncResult syncResult) {
        // get errors from syncResult and convert to meaningful result
        if (syncResult.hasError()) {
            // IO errors take priority over authentication errors: one IO and two auth exceptions
            // give 1. Any other error reported by hasError gives 5, and no error gives 0.
            if (syncResult.stats.numIoExceptions > 0) {
                return 1;
            } else if (syncResult.stats.numAuthExceptions > 0) {
                return 2;
            } else {
                return 5;
            }
        } else {
            return 0;
        }
    }

    /**
     * Returns true when the sync must be skipped. For contacts and calendar mailboxes that happens
     * when the app op for writing is ignored, which only logs, or when a read or write permission
     * is missing, which posts a notification first. Other mailbox types always get false.
     */
    private boolean checkPermission(Mailbox mailbox, android.accounts.Account acct) {
        if (mailbox.mType == Mailbox.TYPE_CONTACTS) {
            if (PermissionUtil.checkWriteContactsOpIgnored(mContext)) {
                LogUtils.w(TAG, "ignore contact sync.");
                return true;
            }
            List<String> permList = new ArrayList<>();
            if (!PermissionUtil.checkCallingPermissionBackground(mContext,
                    Manifest.permission.WRITE_CONTACTS)) {
                permList.add(Manifest.permission.WRITE_CONTACTS);
            }
            if (!PermissionUtil.checkCallingPermissionBackground(mContext,
                    Manifest.permission.READ_CONTACTS)) {
                permList.add(Manifest.permission.READ_CONTACTS);
            }
            if (permList.size() > 0) {
                // Request code 1 here and 2 for the calendar keep the two PendingIntents apart.
                // Both wrap the same intent, so with equal codes FLAG_UPDATE_CURRENT would make
                // them one.
                PendingIntent pendingIntent = PendingIntent.getActivity(mContext, 1,
                        Utils.intentToAndroidSecurity(),
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                String title = mContext.getResources().getString(R.string.sync_contacts_fail_per_title);
                String content = mContext.getResources().getString(R.string.sync_contacts_fail_per_content);
                PermissionUtil.sendPermissionNotification(mContext, pendingIntent, title, content);
                return true;
            }
        }
        if (mailbox.mType == Mailbox.TYPE_CALENDAR) {
            if (PermissionUtil.checkWriteCalendarOpIgnored(mContext)) {
                LogUtils.w(TAG, "ignore calendar sync.");
                return true;
            }
            List<String> permList = new ArrayList<>();
            if (!PermissionUtil.checkCallingPermissionBackground(mContext,
                    Manifest.permission.READ_CALENDAR)) {
                permList.add(Manifest.permission.READ_CALENDAR);
            }
            if (!PermissionUtil.checkCallingPermissionBackground(mContext,
                    Manifest.permission.WRITE_CALENDAR)) {
                permList.add(Manifest.permission.WRITE_CALENDAR);
            }
            if (permList.size() > 0) {
                PendingIntent pendingIntent = PendingIntent.getActivity(mContext, 2,
                        Utils.intentToAndroidSecurity(),
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                String title = mContext.getResources().getString(R.string.sync_calendra_fail_per_title);
                String content = mContext.getResources().getString(R.string.sync_calendra_fail_per_content);
                PermissionUtil.sendPermissionNotification(mContext, pendingIntent, title, content);
                return true;
            }
        }
        return false;
    }

    private void syncOutbox(Mailbox mailbox) {
        new GraphOutboxSync(mContext, mAccount, mailbox, mSyncExtras).performSync();
    }

    /**
     * Update the UI sync status of the mailbox; a status of 0 also records the sync time.
     */

    private void updateMailbox(Mailbox mailbox, int uiStatus) {
        ContentValues cv = new ContentValues(2);
        cv.put("uiSyncStatus", uiStatus);
        // syncOneMailBox writes 0 after every sync of a loaded mailbox, so syncTime advances even
        // when nothing was fetched or the sync failed.
        if (uiStatus == 0) {
            cv.put("syncTime", System.currentTimeMillis());
        }
        mailbox.update(mContext, cv);
    }

    /**
     * Is this a fatal error
     */
    public static boolean isFatal(int status) {
        // Any negative status is fatal, such as -4 from an escaped exception or -13 from a bad
        // mailbox; 0 and positive values are not.
        if (status < 0) {
            return true;
        }
        return false;
    }
}
