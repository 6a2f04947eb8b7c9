/*
 * Serves email-service requests for Graph accounts over Binder, using a context that init must set
 * before any call. Sync requests check the network and load the account, then queue a full sync on
 * the shared operation executor without waiting for it. Folder-list requests instead ask the
 * system sync framework to run a sync for the account. Attachments, meeting replies and searches
 * go to helper classes. Deleting PIM data wipes the contacts and calendars the caller may write,
 * then logs the user out. Many interface methods do nothing and return null or 0.
 */
package com.velberia.graph.service;

import android.Manifest;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.RemoteException;

import com.android.email.R;
import com.android.emailcommon.provider.Account;
import com.android.emailcommon.provider.EmailContent;
import com.android.emailcommon.provider.HostAuth;
import com.android.emailcommon.provider.Mailbox;
import com.android.emailcommon.service.IEmailService;
import com.android.emailcommon.service.IEmailServiceCallback;
import com.android.emailcommon.service.SearchParams;
import com.android.emailcommon.service.syncpool.EmailOperationExecutor;
import com.android.emailcommon.service.syncpool.OperationCallback;
import com.velberia.email.EmailApplication;
import com.velberia.email.permissons.PermissionUtil;
import com.velberia.email.retrofit.NetworkUtils;
import com.velberia.emailcommon.utility.Utility;
import com.velberia.exchange.service.EasCalendarSyncHandler;
import com.velberia.exchange.service.EasContactsSyncHandler;
import com.velberia.graph.service.fetch.GSearch;
import com.velberia.graph.service.helper.AttachmentGraphHelper;
import com.velberia.graph.service.helper.send.GraphMeetingResponse;
import com.velberia.graph.service.sync.GraphFullSync;
import com.velberia.log.utils.LogUtils;
import com.velberia.mail.graph.graph.api.LoginApi;
import com.velberia.mail.graph.utils.Ms365LogUtils;
import com.norvavio.mail.core.sync.SyncDispatcher;
import com.norvavio.multiwindow.main.ui.toast.ToastHelper;

public class GraphServiceBinder extends IEmailService.Stub {

    /**
     * Set by init from the binding service; the methods that read it depend on init having run
     * first.
     */
    private Context context;
    private static final String TAG = "ms365Log";
    private static final String PING_TASK_STOP_THREAD_NAME = "PingTaskStopThread";

    public static final int MAX_RETRY_COUNT = 3;

    public static final String EXTRA_START_PING = "START_PING";
    public static final String EXTRA_PING_ACCOUNT_KEY = "PING_ACCOUNT_KEY";
    public static final String EXTRA_SYNC_RESULT = "SYNC_RESULT";


    @Override
    public Bundle autoDiscover(String userName, String password) throws RemoteException {
        return null;
    }

    @Override
    public void loadAttachment(IEmailServiceCallback callback, long attachmentId, boolean background) throws RemoteException {
        Ms365LogUtils.d("start download attachment:" + attachmentId);
        AttachmentGraphHelper.downloadAttachment(context, callback, attachmentId, background);
    }

    /**
     * Reads the emailAddress column of the account row whose _id equals acctId, using a bound
     * selection argument. A null result is logged and returned, so callers must check for it.
     */
    private String getEmailAddressForAccount(long acctId) {
        String emailAddress =
                Utility.getFirstRowString(context, Account.CONTENT_URI,
                        new String[]{"emailAddress"},
                        "_id =?",
                        new String[]{Long.toString(acctId)},
                        null, 0);
        if (emailAddress == null) {
            LogUtils.e(TAG, "Could not find email address for account %d", acctId);
        }
        return emailAddress;
    }

    @Override
    public void updateFolderList(long accountId) throws RemoteException {
        Ms365LogUtils.d("IEmailService.updateFolderList: %d:" + accountId);
        // Without an address no sync can be requested, so an unknown account id does nothing
        // beyond the log.
        String address = getEmailAddressForAccount(accountId);
        if (address != null) {
            Bundle syncExtras = new Bundle(1);
            // The expedited extra asks the sync framework to run this request ahead of queued
            // syncs.
            syncExtras.putBoolean("expedited", true);
            // The system account is named by the address and typed with the Graph account-manager
            // type, which is the name the sync adapter later resolves back to an app account.
            android.accounts.Account amAccount = new android.accounts.Account(address,
                    context.getResources().getString(R.string.account_manager_type_graph));
            SyncDispatcher.requestSync(amAccount, EmailContent.AUTHORITY, syncExtras);
        }
    }

    @Override
    public void sendMail(long accountId) throws RemoteException {
    }

    @Override
    public void sendMeetingResponse(long messageId, int response) throws RemoteException {
        GraphMeetingResponse.sendMeetingResponse(context, messageId, response);
    }

    @Override
    public void deleteAccountPIMData(String emailAddress) throws RemoteException {
        Ms365LogUtils.d("IEmailService.deleteAccountPIMData");
        // A null address skips everything, including the logout.
        if (emailAddress != null) {
            // Each wipe runs only if the caller holds the matching write permission, so contacts
            // and calendar are cleared independently. The logout below runs either way.
            if (PermissionUtil.checkCallingPermissionBackground(context, Manifest.permission.WRITE_CONTACTS)) {
                GraphSyncHandler.wipeContactAccountFromContentProvider(context, emailAddress);
                EasContactsSyncHandler.wipeContactSyncKey(context, emailAddress, false); // 清除联系人的synckey
            }

            if (PermissionUtil.checkCallingPermissionBackground(context, Manifest.permission.WRITE_CALENDAR)) {
                GraphSyncHandler.wipeCalendarAccountFromContentProvider(context, emailAddress);
                EasCalendarSyncHandler.wipeCalendarSyncKey(context, emailAddress, false); // 清除日历的synckey
            }


            // The logout reports through a callback whose outcome is only logged and does not
            // change what this method does.
            LoginApi.logout(emailAddress, new LoginApi.OnLogOutCallback() {
                @Override
                public void onSuccess() {
                    Ms365LogUtils.d("deleteAccountPIMData success");
                }

                @Override
                public void onError(Exception e) {
                    Ms365LogUtils.e("deleteAccountPIMData error", e);
                }
            });
        }
    }

    @Override
    public int searchMessages(long accountId, SearchParams searchParams, long destMailboxId) throws RemoteException {
        LogUtils.d(TAG, "IEmailService.searchMessages");
        return GSearch.search(context, accountId, searchParams, destMailboxId);

    }

    @Override
    public void pushModify(long accountId) throws RemoteException {
    }

    //验证账户
    @Override
    public Bundle validate(final HostAuth hostAuth) throws RemoteException {
        return null;
    }

    @Override
    public Bundle sync(final long accountId, final Bundle syncExtras) throws RemoteException {
        LogUtils.d(TAG, "IEmailService.sync: %d", accountId);
        // With no network nothing is queued; null is returned here just as on every other path.
        if(!NetworkUtils.isNetworkAvailable()) {
            return null;
        }

        final Account account = loadAccount(context, accountId);
        if (account == null) {
            return null;
        }

        // The full sync runs on the shared executor and this method returns null without waiting.
        // Failures and completion reach only the log, through the callback.
        EmailOperationExecutor.getInstance().submit(new GraphFullSync(context, account, syncExtras), false, new OperationCallback() {
            @Override
            public void onException(Exception e) {
                Ms365LogUtils.e("sync exception ", e);
            }

            @Override
            public void onCompleted(int errorCode) {
                Ms365LogUtils.d("sync onCompleted ");
            }
        });
        return null;
    }

    @Override
    public void loadMore(long messageId) throws RemoteException {
    }

    @Override
    public void onStartCommand(Intent intent) throws RemoteException {
    }

    @Override
    public void startSync(long mailboxId, boolean userRequest, int deltaMessageCount) throws RemoteException {

    }

    private static Account loadAccount(Context context, long accountId) {
        final Account account = Account.restoreAccountWithId(context, accountId);
        if (account == null) {
            LogUtils.e(TAG, "Could not load account %d", accountId);
        }
        return account;
    }

    @Override
    public void manualSync(final long accountId, long mailboxId, final Bundle syncExtras) throws RemoteException {
        // Unlike sync, every early exit here resets the mailbox's sync status and time, so the
        // mailbox is not left marked as syncing.
        if(!NetworkUtils.isNetworkAvailable()) {
            refreshStatus(EmailApplication.getInstance().getApplicationContext(),mailboxId);
            return;
        }

        final Account account = loadAccount(context, accountId);
        if (account == null) {
            refreshStatus(EmailApplication.getInstance().getApplicationContext(),mailboxId);
            return;
        }
        // Syncing is blocked for accounts flagged as safety-locked
        boolean isSend = (account.mFlags & 0x10000) == 0x10000;
        // For a flagged account, a status-bar toast broadcast with the values false and 64 is sent
        // for this account before the mailbox status is reset.
        if(isSend){
            ToastHelper.sendToastBarStatusBroadcast(false, 64, accountId);
            refreshStatus(EmailApplication.getInstance().getApplicationContext(),mailboxId);
            return;
        }

        // This queues the same full sync as sync, but both callbacks are empty, so neither results
        // nor exceptions are reported from here.
        EmailOperationExecutor.getInstance().submit(new GraphFullSync(context, account, syncExtras), false, new OperationCallback() {

            @Override
            public void onException(Exception e) {
            }

            @Override
            public void onCompleted(int returnCode) {
            }
        });
    }

    /**
     * Sets the mailbox's uiSyncStatus to 0 and syncTime to the current time by updating the row at
     * Mailbox.CONTENT_URI with the mailbox id appended.
     */
    private void refreshStatus(Context context, long mailboxId) {
        ContentValues ctentValue = new ContentValues();
        ctentValue.put("uiSyncStatus", 0);
        ctentValue.put("syncTime", System.currentTimeMillis());
        context.getContentResolver().update(ContentUris.withAppendedId(Mailbox.CONTENT_URI, mailboxId), ctentValue, null, null);
    }

    private Context getApplicationContext() {
        return context.getApplicationContext();
    }

    /**
     * Called on each bind; a later call replaces the context for all following requests.
     */
    public void init(Context context) {
        this.context = context;
    }



    // The program's forms of the requests: a sync asked for a mailbox is the manual sync of it, a
    // folder list request updateFolderList; the rest this service does not take.

    @Override
    public void startSync(IEmailServiceCallback cb, long accountId, long mailboxId, boolean backgroundSync)
            throws RemoteException {
        // Passes the sync bundle built for this mailbox. The callback and the background flag are
        // not used.
        manualSync(accountId, mailboxId, Mailbox.createSyncBundle(mailboxId));
    }

    @Override
    public int countMessages(long accountId, long mailboxId, long specialMailboxId) throws RemoteException {
        return 0;
    }

    @Override
    public void deleteAccount(long accountId) throws RemoteException {
    }

    @Override
    public void stopSync(long mailboxId) throws RemoteException {
    }

    @Override
    public int fetchFolderList(long accountId, Bundle extras) throws RemoteException {
        // Requests the folder sync and reports 0 whether or not the account was found.
        updateFolderList(accountId);
        return 0;
    }

    @Override
    public void cancelSync(long mailboxId) throws RemoteException {
    }

    @Override
    public Bundle autoDiscover(com.android.emailcommon.service.HostAuthCompat auth) throws RemoteException {
        return null;
    }

    @Override
    public void setAccountState(long accountId, int accountState) throws RemoteException {
    }

    @Override
    public Bundle getCapabilities(String protocol, String hostAuthCom) throws RemoteException {
        return null;
    }

    @Override
    public void setLogging(int flags) throws RemoteException {
    }

    @Override
    public void deleteCertificate(String hostName) throws RemoteException {
    }

    @Override
    public int getVersion() throws RemoteException {
        return 0;
    }
}
