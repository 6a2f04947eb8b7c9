/*
 * Keeps one IMAP mailbox connection parked in IDLE so the server can announce new mail, and turns
 * each announcement into an expedited sync request. start, or run on a pool thread, first checks
 * whether the account supports push; if not, it only adjusts the account's periodic syncs,
 * otherwise it enters the realStart loop. Each pass of that loop takes a wake lock, checks that
 * the account is still on the push interval, requests a sync if the previous IDLE saw EXISTS,
 * opens the folder, verifies IDLE support, compares the newest server UID with the newest local
 * one, and then blocks in IDLE. handleAsyncUntaggedResponse ends IDLE on EXISTS and sets needsPoll
 * for the next pass. The flags stop, idling and needsPoll are shared between the loop and the
 * stop, refresh and response-handler paths; stop sets the flag and closes the connection, which
 * ends the loop at its next check.
 */
package com.velberia.email.mail.store;

import android.accounts.Account;
import android.content.ContentResolver;
import android.content.Context;
import android.content.PeriodicSync;
import android.database.Cursor;
import android.os.Bundle;
import android.os.PowerManager;

import com.android.emailcommon.provider.EmailContent;
import com.android.emailcommon.provider.Mailbox;
import com.android.email.EmailApplication;
import com.android.email.mail.store.ImapException;
import com.android.email.mail.store.ImapFolder;
import com.android.email.mail.store.ImapStore;
import com.android.email.mail.store.imap.ImapElement;
import com.android.email.mail.store.imap.ImapResponse;
import com.android.email.mail.store.imap.ImapString.ImapSimpleString;
import com.android.email.service.EmailServiceUtils;
import com.velberia.email.service.ImapPushService;
import com.android.emailcommon.mail.Folder;
import com.android.emailcommon.mail.MessagingException;
import com.velberia.emailcommon.utility.AndroidAccountUtils;
import com.velberia.log.utils.LogUtility;
import com.velberia.log.utils.LogUtils;
import com.velberia.mail.optimize.battery.BatterySavingManager;
import com.velberia.mail.utils.ThreadPoolUtil;
import com.android.email.preferences.AccountPreferences;
import com.norvavio.mail.core.sync.SyncDispatcher;

import java.util.List;
import java.util.Locale;
import java.util.concurrent.atomic.AtomicBoolean;

public class ImapPushFolder extends ImapFolder implements ImapPusher, ImapUntaggedHandler, Runnable {
    
    private static final String TAG = "IMAP_PUSH";
    /**
     * An IDLE that fails sooner than this after it began (180000 ms) stops the loop instead of
     * reconnecting.
     */
    private static final long MAX_IDLE_WAIT_TIME = 180 * 1000;//3 minutes
    /**
     * Read timeout applied to the connection just before IDLE, so a silent server ends the
     * blocking read after 300000 ms.
     */
    private static final int IMAP_CONNECTION_READ_TIME_OUT = 300 * 1000;//5 minutes
    /**
     * Row id of the local mailbox, used both for the sync bundle and for the newest-local-UID
     * query.
     */
    private long mMailboxID;
    
    /**
     * The loop runs while this is false; stop(), the loop's own checks and its failure handler set
     * it.
     */
    final AtomicBoolean stop = new AtomicBoolean(false);
    /**
     * True only while the IDLE command is executing; cleared on both normal return and exception.
     */
    final AtomicBoolean idling = new AtomicBoolean(false);
    /**
     * Set when the server reports EXISTS and consumed with getAndSet(false) at the start of a
     * pass, so each notice yields at most one sync request.
     */
    final AtomicBoolean needsPoll = new AtomicBoolean(false);
    
    /**
     * Reset each pass; true when this pass already requested a sync, which skips the UID
     * comparison.
     */
    private boolean syncFlag = false;
    
    /**
     * Held while the connection is set up and released just before IDLE blocks, so the device may
     * sleep while waiting for the server.
     */
    private PowerManager.WakeLock mIdleWakeLock = null;
    private Account mAndroidAccount = null;
    private PowerManager pm = null;
    
    /**
     * The projection casts syncServerId to an integer before MAX: as text, "9" would beat "10",
     * while the cast picks 10.
     */
    private static class LatestTimestampInfo
    {
        private static final int COLUMN_LATEST_SERVERID = 0;
        private static final String[] PROJECTION = {"MAX(CAST(syncServerId AS INTEGER))"};
    }
    
    /**
     * Returns the largest numeric syncServerId among this account's messages in the mailbox with a
     * nonzero timeStamp, or 0 when the cursor is null or has no row.
     */
    private static long getlatestLocalServerId(Context context, long accountId, long mailboxId)
    {
        Cursor cursor = null;
        long latestServerId = 0;
        try
        {
            // Rows with timeStamp 0 are excluded, so only messages that carry a timestamp count
            // toward the maximum.
            cursor = context.getContentResolver().query(EmailContent.Message.CONTENT_URI,
                    LatestTimestampInfo.PROJECTION, "accountKey=?"
                            + " AND " + "mailboxKey=?" + " AND "
                            + "timeStamp" + "!=0", new String[] {
                            String.valueOf(accountId), String.valueOf(mailboxId)
                            },
                    null);
            if (cursor != null && cursor.moveToFirst())
            {
                latestServerId = cursor.getLong(LatestTimestampInfo.COLUMN_LATEST_SERVERID);
            }
        } finally
        {
            if (cursor != null)
            {
                cursor.close();
            }
        }
        
        return latestServerId;
    }
    
    /**
     * Builds the platform Account from the account's email address and the imap service account
     * type; it is the key for sync requests and periodic syncs.
     */
    public ImapPushFolder(ImapStore store, String name, long mailboxId)
    {
        super(store, name);
        mMailboxID = mailboxId;
        pm = (PowerManager)getStore().getContext().getSystemService(Context.POWER_SERVICE);
        Context context = getStore().getContext();
        com.android.emailcommon.provider.Account account = getStore().getAccount();
        EmailServiceUtils.EmailServiceInfo info = EmailServiceUtils.getServiceInfo(context, "imap");
        mAndroidAccount = new Account(account.mEmailAddress, info.accountType);
    }
    
    /**
     * Reports stopped whenever the account no longer supports push, whatever the flag says.
     */
    public boolean isStoped()
    {
        boolean support = ImapPushService.accountHasSupportImapPush(getStore().getContext(),
                getStore().getAccount().getEmailAddress());
        
        if (support)
        {
            return stop.get();
        } else
        {
            return true;
        }
    }
    
    /**
     * Sync for this mailbox only, marked expedited and not to be retried, dispatched for the email
     * content authority.
     */
    protected void requestSync()
    {
        Bundle extras = Mailbox.createSyncBundle(mMailboxID);
        extras.putBoolean("do_not_retry", true);
        extras.putBoolean("expedited", true);
        extras.putBoolean("__push_only__", true);
        
        SyncDispatcher.requestSync(mAndroidAccount, EmailContent.AUTHORITY, extras);
    }
    
    /**
     * Any lock still held is released before a new one is made, so this folder holds at most one
     * lock at a time.
     */
    private void startIdleWakeLock()
    {
        if(mIdleWakeLock != null && mIdleWakeLock.isHeld()){
            try {
                mIdleWakeLock.release();
            } catch (Throwable t){
                LogUtils.i(LogUtils.TAG, t, "Ignoring this exception, probably wakeLock was already released");
            }
        }
        mIdleWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, this.getClass()
                + ":email_for_idle");
        mIdleWakeLock.acquire();
    }
    
    private void releaseIdleWakeLock()
    {
        if(mIdleWakeLock != null && mIdleWakeLock.isHeld()){
            try {
                mIdleWakeLock.release();
            } catch (Throwable t){
                LogUtils.i(LogUtils.TAG, t, "Ignoring this exception, probably wakeLock was already released");
            }
        }
        // Cleared so the next pass creates a fresh lock instead of reusing a released one.
        mIdleWakeLock = null;
    }
    
    /**
     * Fallback when push is unsupported: makes sure some periodic sync exists for the account,
     * hourly (3600 s) with the lower-frequency bundle when battery saving asks for it, otherwise
     * every 10 minutes (600 s) with empty extras.
     */
    private void handleunSuppportPush(){
        boolean hasNormalAutoSync = false;
        boolean hasLowerSyncKey = false;
        try{
            // Scans existing periodic syncs to avoid adding one of a kind that is already present.
            List<PeriodicSync> pSyncs = ContentResolver.getPeriodicSyncs(mAndroidAccount, EmailContent.AUTHORITY);
            for(PeriodicSync pSync: pSyncs){
                if(BatterySavingManager.isNormalAutoSync(pSync.extras)){
                    hasNormalAutoSync = true;
                }
                if(pSync.extras.containsKey("lower_sync_key")){
                    hasLowerSyncKey = true;
                }
            }
        } catch(RuntimeException e){
            // If the periodic syncs cannot be read, nothing is changed.
            return;
        }
        
        Context context = EmailApplication.getInstance().getApplicationContext();
        BatterySavingManager bsm = BatterySavingManager.getInstance();
        if(bsm.isNeedDownSyncFrequency(context, getStore().getAccount())){
            if(!hasLowerSyncKey){
                try{
                    AndroidAccountUtils.fixSpeicalPeriodicSyncForSingleAccount(mAndroidAccount, 3600L, bsm.getsLowerSyncBundle());
                } catch(RuntimeException e){
                    LogUtils.d(TAG, "Fail occour in Sync time set" + e.getMessage());
                }
            }
        } else{
            if(!hasNormalAutoSync){
                try{
                    AndroidAccountUtils.fixSpeicalPeriodicSyncForSingleAccount(mAndroidAccount, 600L, Bundle.EMPTY);
                } catch(RuntimeException e){
                    LogUtils.d(TAG, "Fail occour in Sync time set" + e.getMessage());
                }
            }
        }
    }
    
    @Override
    public void run()
    {
        // Lets the folder be handed to a thread pool, as refresh does.
        start();
    }
    
    @Override
    public void start()
    {
        final Context context = getStore().getContext();
        boolean isPushSupport = ImapPushService.accountHasSupportImapPush(context, mAndroidAccount.name);
        if (!isPushSupport)
        {
            handleunSuppportPush();
            return;
        }
        // Cleared before the loop so a folder stopped earlier can run again; the caller blocks
        // until the loop ends.
        stop.set(false);
        realStart();
    }
    
    @Override
    public void refresh()
    {
        try
        {
            stop();
        }catch (Exception e){
            // A failure while stopping is only logged, so the restart is still reached.
            LogUtils.d(TAG, "refresh failed," + e.getMessage());
        }
        // Restarts on the push pool, as a start job does, so the calling job thread is not held.
        ThreadPoolUtil.getsFolderPushThreadPool().execute(this);
    }
    
    private void realStart(){
        final Context context = EmailApplication.getInstance().getApplicationContext();
        
        long idleStartTime;
        
        while (!stop.get())
        {
            // Zero marks that IDLE was not reached in this pass, which the failure handler treats
            // as a too-short run.
            idleStartTime = 0;
            
            try {
                // Don't allow this device to go to sleep
                startIdleWakeLock();
                syncFlag = false;
                
                try {
                    // IDLE is only kept while the account's sync interval is -2
                    try {
                        if (getStore().getAccount().getSyncInterval() != com.android.emailcommon.provider.Account.CHECK_INTERVAL_PUSH) {
                            stop.set(true);
                            // The continue goes back to the while test, which now sees stop set,
                            // so the loop ends after the finally block.
                            continue;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    if (needsPoll.getAndSet(false)) {
                        // The pending notice is already cleared, so with automatic sync off it is
                        // dropped rather than retried.
                        if (ContentResolver.getSyncAutomatically(
                                mAndroidAccount, EmailContent.AUTHORITY)) {
                            LogUtils.i(TAG, "need to poll message from server, request sync here. for account"
                                    + LogUtility.getLogStateEmailAddress(mAndroidAccount.name)
                                    + " and mailbox is " + getName());
                            syncFlag = true;
                            requestSync();
                        } else {
                            LogUtils.i(TAG, "need to stop push for account");
                        }
                    }
                    if (stop.get()) {
                        continue;
                    }
                    LogUtils.i(TAG, "start imap idle "
                            + LogUtility.getLogStateEmailAddress(mAndroidAccount.name)
                            + " and mailbox is" + getName());
                    open(Folder.OpenMode.READ_ONLY, null);
                    if(mConnection == null){
                        LogUtils.d(TAG, "Could not establish connection for IDLE");
                        stop.set(true);
                        continue;
                    }
                    LogUtils.i(TAG, "establish connection OK :"
                            + LogUtility.getLogStateEmailAddress(mAndroidAccount.name)
                            + " and mailbox is" + getName());
                    
                    // A server without IDLE ends push for this account: a 600 s periodic sync is
                    // installed and the preference records that push is unsupported.
                    if (!mConnection.isIdleCapable()) {
                        LogUtils.i(TAG, "IMAP server is not IDLE capable: " + mConnection.toString());
                        stop.set(true);
                        AndroidAccountUtils.fixSpeicalPeriodicSyncForSingleAccount(mAndroidAccount,
                                600L, Bundle.EMPTY);
                        AccountPreferences preferences = AccountPreferences.get(context, mAndroidAccount.name);
                        preferences.setIsSupportImapPush(false);
                        continue;
                    }
                    
                    // Skipped when this pass already requested a sync for an EXISTS notice.
                    if (!syncFlag) {
                        // Request a sync if the server has a message newer than the latest local one
                        try {
                        int messageCount = getMessageCount();
                        
                        com.android.emailcommon.provider.Account account = getStore().getAccount();
                        Mailbox mailbox = Mailbox.restoreMailboxWithId(getStore().getContext(), mMailboxID);
                        if (mailbox == null) {
                            stop.set(true);
                            continue;
                        }
                        
                        // Zero means no timestamped local message, so there is nothing to compare
                        // and no sync is requested here.
                        long latestLocalServerId = getlatestLocalServerId(getStore().getContext(), account.mId, mailbox.mId);
                        if(latestLocalServerId > 0) {
                            String[] serverIds = getMessages(messageCount);
                            // Acts only when the search returns exactly one UID, and requests a
                            // sync when that UID is numerically above the newest local one, e.g.
                            // server 120 against local 118.
                            if (serverIds.length == 1) {
                                if ((Long.parseLong(serverIds[0]) > latestLocalServerId)
                                        && ContentResolver.getSyncAutomatically(mAndroidAccount, 
                                                EmailContent.AUTHORITY)) {
                                    LogUtils.i(TAG, "latest server id > local server id, so request sync.");
                                    requestSync(); // get missing messages
                                }
                            }
                        } 
                    } catch (Exception e){
                        // A failure in this check is only printed; the pass still goes on to IDLE.
                        e.printStackTrace();
                    }
                    }
                    
                    mConnection.setReadTimeout(IMAP_CONNECTION_READ_TIME_OUT);
                    LogUtils.i(TAG, "start idle command");
                    
                    // Last stop check before the pass commits to a blocking IDLE.
                    if (stop.get()) {
                        continue;
                    }
                    idling.set(true);
                    idleStartTime = System.currentTimeMillis();
                    
                    // Released before the blocking call so waiting for the server does not keep
                    // the device awake.
                    releaseIdleWakeLock();
                    LogUtils.i(TAG, "start executeSimpleCommand");
                    AccountPreferences preferences = AccountPreferences.get(context, mAndroidAccount.name);
                    // Recorded as supported once the server has passed the IDLE capability check
                    // and IDLE is about to be sent.
                    preferences.setIsSupportImapPush(true);
                    // Blocks until the server completes IDLE; untagged responses arriving
                    // meanwhile go to handleAsyncUntaggedResponse, whose DONE ends the command.
                    mConnection.executeSimpleCommand("IDLE", this);
                    // On normal return the loop starts a new pass, where needsPoll turns an EXISTS
                    // notice into a sync request.
                    idling.set(false);
                } catch (Exception e) {
                    idling.set(false);
                    e.printStackTrace();

                    // When stop is already set, the error came from an intended shutdown and
                    // nothing more is done.
                    if (!stop.get()) {
                        LogUtils.e(TAG, "iMap push:" + (e.getMessage() != null ? e.getMessage() : "unknownError"));
                        if (mConnection != null) {
                            try {
                                closeConnection();
                            } catch (Exception e1) {
                                // Ignore this exception
                                LogUtils.w(LogUtils.TAG, e1, "Ignoring this exception");
                            }
                        }
                        mConnection = null;

                        // Retry right away only if IDLE ran for at least MAX_IDLE_WAIT_TIME,
                        // otherwise stop pushing.
                        long nowTime = System.currentTimeMillis();
                        // Example: IDLE failing 60 s after it began gives 60000 < 180000, so push
                        // stops; failing after 200 s sends the loop straight into a new connection
                        // attempt.
                        if (idleStartTime == 0 || nowTime - idleStartTime < MAX_IDLE_WAIT_TIME) {
                            stop.set(true);
                            LogUtils.e(TAG, "network issue, try it 5 minutes later");
                            continue;
                        }
                    }
                }
            } finally{
                releaseIdleWakeLock();
            }
        }
        // After the loop ends, any connection still open is closed and cleared.
        try
        {
            LogUtils.i(TAG, "close connection");
            if (mConnection != null)
                closeConnection();
            mConnection = null;
        } catch (Exception e1)
        {
            e1.printStackTrace();
        }
    }
    
    @Override
    public void stop()
    {
        // The flag is set before the connection closes, so a failure caused by the close meets a
        // set flag and is not treated as a network error.
        stop.set(true);
        if (mConnection != null)
        {
            closeConnection();
            mConnection = null;
        }
    }
    
    @Override
    public void handleAsyncUntaggedResponse(ImapResponse response)
    {
        LogUtils.d(TAG, "handle imap response: " + response + " , for account");
        // An untagged count notice has the form "* 23 EXISTS", whose second element is the
        // keyword; other untagged responses are ignored.
        if (response.size() > 1)
        {
            ImapElement second = response.getElementOrNone(1);
            
            if (second instanceof ImapSimpleString)
            {
                String value =
                        ((ImapSimpleString)second).getString();
                
                if ("EXISTS".equalsIgnoreCase(value))
                {
                    // DONE ends the running IDLE so the loop regains control, and needsPoll tells
                    // the next pass to request a sync.
                    sendDone();
                    needsPoll.set(true);
                }
            }
        }
        
    }
    
    private void sendDone()
    {
        LogUtils.d(TAG, "sendDone for imapidle, for account");
        // With no connection there is no IDLE to end, so nothing is sent.
        if (mConnection != null)
        {
            mConnection.sendContinuation("DONE");
        }
    }
    
    /**
     * Searches UIDs from the given value up to "*", the largest UID in the mailbox, excluding
     * messages flagged deleted; e.g. 42 gives "42:* NOT DELETED".
     */
    public String[] getMessages(long localLatestServerId) throws MessagingException {
        // Build the IMAP UID search query.
        String requestStr =
                String.format(Locale.US, "%d:*%s", localLatestServerId,
                " NOT DELETED");
        String[] allServerIds;
        try {
            allServerIds = searchForUids(requestStr);
        } catch (ImapException e) {
            // A server-side search error yields null rather than an exception.
            allServerIds = null;
            e.printStackTrace();
        }
        return allServerIds;
    }
    
}
