/*
 * Runs as a foreground service that refreshes stored directory details of mail recipients for each
 * Exchange ActiveSync account, by querying the server's global address list. startSync starts the
 * service, and onStartCommand launches one worker thread only while no instance is recorded. That
 * thread walks the accounts: it first updates or deletes stored recipients older than a week, then
 * inserts recipients for mail contacts found for the account's address. Each step queues
 * ContentProviderOperations and applies them as one batch. A shared volatile cancelled flag, set
 * by the network-loss and user-present receivers, stops the loops early; when the thread ends it
 * drops its receivers and wake lock and stops the service.
 */
package com.android.email.service;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.IBinder;
import android.os.PowerManager;
import android.os.RemoteException;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.android.email.EasSyncService;
import com.android.email.R;
import com.android.email.provider.GalError;
import com.android.email.provider.GalResult;
import com.android.email.utility.NotificationUtil;
import com.android.emailcommon.mail.MessagingException;
import com.android.emailcommon.provider.Account;
import com.android.emailcommon.provider.HostAuth;
import com.android.emailcommon.provider.MailContact;
import com.android.emailcommon.provider.Recipient;
import com.android.emailcommon.utility.LogUtils;
import com.android.emailcommon.utility.Utility;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * 服务后台查询Eas的联系人信息
 */
public class RecipientSyncService extends Service {

    /**
     * Set to the running service in onStartCommand and cleared in onDestroy; while it is non-null,
     * further start commands skip launching another worker thread.
     */
    public static RecipientSyncService instance;

    private PowerManager.WakeLock wakeLock = null;
    private ConnectivityReceiver connectivityReceiver = null;
    private ScreenReceiver screenReceiver = null;
    /**
     * Written by the receivers on the main thread and read by the worker thread, hence volatile;
     * no method of this class sets it back to false, so once true it stays true for this service
     * object.
     */
    protected volatile boolean cancelled = false;
    /**
     * Guards startForeground and stopForeground so the notification is posted and removed at most
     * once per transition.
     */
    private boolean isForeground = false;

    /**
     * Worker that holds the service only weakly and does the whole sync on its own thread; once
     * past the null check, its finally block stops the service whether the run ends normally, by
     * cancel or by exception.
     */
    private static class JobRunnable implements Runnable {

        private int startId;
        private final WeakReference<RecipientSyncService> serviceRef;

        public JobRunnable(RecipientSyncService service, int startId) {
            this.startId = startId;
            this.serviceRef = new WeakReference<RecipientSyncService>(service);
        }

        @Override
        public void run() {
            // If the service object was already collected, the run does nothing, so no receivers
            // or wake lock are touched.
            RecipientSyncService service = serviceRef.get();
            if (service == null) {
                return;
            }
            try {
                LogUtils.debugIfEnabled("RecipientSyncService", "Recipient sync start");
                // Receivers and the wake lock are set up before the account loop, so a disconnect
                // or unlock during any account's lookups can set cancelled while the CPU is kept
                // running.
                service.registerReceivers();
                service.acquireWakeLock();
                // 更新已知联系人信息并插入新联系人信息
                ArrayList<Account> accounts = service.getEasAccounts();
                Iterator<Account> iterator = accounts.iterator();
                while (iterator.hasNext()) {
                    Account account = iterator.next();
                    try {
                        // Checked once per account; returning here still runs the finally block,
                        // so cleanup and stopSelf happen.
                        if (service.cancelled) return;
                        service.updateExistingRecipients(account);
                        service.insertRecipients(account);
                    } catch (MessagingException e) {
                        // A MessagingException, which lookupRecipient throws on a directory error,
                        // only skips the rest of this account and the loop moves on to the next;
                        // any other exception reaches the outer catch and ends the whole run.
                        LogUtils.errorIfEnabled("RecipientSyncService", "Account " + account.getEmailAddress() +
                                ": " + e.getMessage());
                    }
                }
            } catch (Exception e) {
                LogUtils.errorWithException("RecipientSyncService", "Recipient sync failed", e);
            } finally {
                LogUtils.debugIfEnabled("RecipientSyncService", "Recipient sync exit");
                service.unregisterReceivers();
                service.releaseWakeLock();
                // stopSelf leads to onDestroy, which clears instance and removes the foreground
                // notification, so a later startSync starts a fresh run.
                service.stopSelf();
            }
        }

    }

    /**
     * Sets cancelled when a connectivity broadcast finds no active network or one that is not
     * connected; a switch to another connected network leaves the flag alone.
     */
    public class ConnectivityReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ((action != null) && action.equals("android.net.conn.CONNECTIVITY_CHANGE")) {
                NetworkInfo networkInfo = ((ConnectivityManager) getSystemService("connectivity"))
                        .getActiveNetworkInfo();
                if (networkInfo == null || !networkInfo.isConnected()) {
                    cancelled = true;
                    LogUtils.debugIfEnabled("RecipientSyncService", "Connectivity DISCONNECTED");
                }
            }
        }
    }

    /**
     * Sets cancelled when the user unlocks the device, which is signalled by ACTION_USER_PRESENT.
     */
    private class ScreenReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (Intent.ACTION_USER_PRESENT.equals(intent.getAction())) {
                cancelled = true;
                LogUtils.debugIfEnabled("RecipientSyncService", Intent.ACTION_USER_PRESENT);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        instance = null;
        stopForegroundNotification();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        LogUtils.debugIfEnabled("RecipientSyncService", "Start: running=" + (instance != null));
        // A start while a run is in progress only passes through to super. The notification is
        // posted before the thread starts, so startForeground follows the startForegroundService
        // call made in startSync.
        if (instance == null) {
            startForegroundNotification();
            instance = this;
            new Thread(new JobRunnable(this, startId)).start();
        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * ContextCompat uses startForegroundService on API 26 and later, which obliges the service to
     * call startForeground soon after; onStartCommand does that.
     */
    public static void startSync(Context context) {
        Intent intent = new Intent();
        intent.setClass(context, RecipientSyncService.class);
        ContextCompat.startForegroundService(context, intent);
    }

    // 更新指定帐号的已有联系人信息
    private void updateExistingRecipients(Account account) throws MessagingException
    {
        String accountAddress = Utility.normalizeAddress(account.getEmailAddress());
        if (Utility.isNullOrEmpty(accountAddress)) return;
        // 时间界限：一周前
        long oldestTimeInMilli = System.currentTimeMillis() - 604800000L;
        // The cutoff passed to findStaleByEmail is now minus 604800000 ms, which is 7 × 24 × 3600
        // × 1000.
        ArrayList<Recipient> recipients = Recipient.findStaleByEmail(this, accountAddress, oldestTimeInMilli);
        ArrayList<ContentProviderOperation> operationsList = new ArrayList<ContentProviderOperation>();
        Iterator<Recipient> iterator = recipients.iterator();
        while (iterator.hasNext()) {
            // On cancel the loop stops but applyBatch below still runs, so the operations already
            // queued are written.
            if (cancelled) {
                break;
            }
            Recipient oldRecipient = iterator.next();
            // If this throws, the method exits before applyBatch, and none of the updates or
            // deletes queued for this account are applied.
            Recipient newRecipient = lookupRecipient(oldRecipient.emailAddress, account.mId);
            // A null result, meaning no response or no entries, counts as the contact being gone
            // and queues a delete.
            if (newRecipient != null) {
                // Unchanged data queues nothing; changed data overwrites the row with every field
                // from the fresh lookup, including the new syncTime.
                if (!oldRecipient.isSameAs(newRecipient)) {
                    // 联系人信息在服务器上有变化，更新本地数据库
                    LogUtils.debugIfEnabled("RecipientSyncService", "update oldRecipient: " + oldRecipient.emailAddress);
                    operationsList.add(ContentProviderOperation.newUpdate(ContentUris.withAppendedId(
                            Recipient.contentUri, oldRecipient.mId)).withValues(newRecipient.toContentValues())
                            .build());
                }
            } else {
                // 服务器上已无该联系人，删掉本地数据库中的联系人信息
                LogUtils.debugIfEnabled("RecipientSyncService", "delete oldRecipient: " + oldRecipient.emailAddress);
                operationsList.add(ContentProviderOperation.newDelete(ContentUris.withAppendedId(
                        Recipient.contentUri, oldRecipient.mId)).build());
            }
        }
        try {
            ContentResolver contentResolver = getContentResolver();
            // Applied even when the list is empty. A failed batch is only printed and the method
            // returns normally, so insertRecipients still runs for the account.
            contentResolver.applyBatch("com.android.email.provider", operationsList);
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (OperationApplicationException e) {
            e.printStackTrace();
        }
    }

    // 将网络获取到的Mail联系人的联系信息插入并更新到联系人数据库
    // 根据获取到的Mail联系人的联系信息更新联系人数据库,未同步联系信息的联系人，则跳过
    private void insertRecipients(Account account) throws MessagingException
    {
        String accountAddress = Utility.normalizeAddress(account.getEmailAddress());
        if (Utility.isNullOrEmpty(accountAddress)) return;
        // Each contact returned costs one directory lookup; contacts without a result are skipped.
        ArrayList<MailContact> contacts = MailContact.findByAddressSuffix(this, accountAddress, account.mId);
        ArrayList<ContentProviderOperation> operationsList = new ArrayList<ContentProviderOperation>();
        Iterator<MailContact> iterator = contacts.iterator();
        while (iterator.hasNext()) {
            if (cancelled) break;
            MailContact contact = iterator.next();
            Recipient recipient = lookupRecipient(contact.address, account.mId);
            if (recipient != null) {
                LogUtils.debugIfEnabled("RecipientSyncService", "insert Recipient: " + recipient.emailAddress);
                // Each matched contact adds two operations: an insert of the Recipient, then an
                // update of that MailContact row.
                operationsList.add(ContentProviderOperation
                        .newInsert(Recipient.contentUri).withValues(recipient.toContentValues()).build());
                // count − 1 is the index of the insert just added. For example, the first match
                // fills indexes 0 and 1, with the update at 1 referring back to 0; the second
                // fills 2 and 3. The back reference writes the id of the newly inserted Recipient
                // row into the contact's recipientKey.
                int count = operationsList.size();
                operationsList.add(ContentProviderOperation
                        .newUpdate(ContentUris.withAppendedId(MailContact.contentUri, contact.mId))
                        .withValueBackReference("recipientKey", count - 1).build());
            }
        }
        try {
            ContentResolver contentResolver = getContentResolver();
            contentResolver.applyBatch("com.android.email.provider", operationsList);
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (OperationApplicationException e) {
            e.printStackTrace();
        }
    }

    // 返回已添加帐号中的Eas帐号列表
    private ArrayList<Account> getEasAccounts() {
        ArrayList<Account> easAccountList = new ArrayList<Account>();
        // Queries every account row; the finally block closes the cursor even if loading a
        // HostAuth throws.
        Cursor cursor = getContentResolver().query(Account.CONTENT_URI, Account.CONTENT_PROJECTION, null, null, null);
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    // 第6列为接收服务器HostAuth的key
                    long hostAuthKey = cursor.getLong(6);
                    // Accounts without a positive receive HostAuth key, or whose HostAuth row
                    // cannot be loaded, are skipped.
                    if (hostAuthKey > 0) {
                        HostAuth recvAuth = HostAuth.restoreHostAuthWithId(this, hostAuthKey);
                        if (recvAuth == null) continue;
                        // Only accounts whose receive protocol is exactly "eas" and that have a
                        // non-empty login are kept; the Account restored from the cursor gets the
                        // loaded HostAuth attached.
                        if (recvAuth.mProtocol.equals("eas") && !Utility.isNullOrEmpty(recvAuth.mLogin)) {
                            Account account = new Account();
                            account.restore(cursor);
                            account.mHostAuthRecv = recvAuth;
                            easAccountList.add(account);
                        }
                    }
                }
            } finally {
                cursor.close();
            }
        }
        return easAccountList;
    }

    // 注册网络断开和用户解锁的监听，触发时取消同步
    private void registerReceivers() {
        // Each receiver is created and registered only while its field is null, so repeated calls
        // register it once.
        if (connectivityReceiver == null) {
            connectivityReceiver = new ConnectivityReceiver();
            // On API 33 and later the overload that takes an export flag is used; earlier levels
            // use the two-argument form.
            if (Build.VERSION.SDK_INT >= 33) {
                registerReceiver(connectivityReceiver,
                        new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"), RECEIVER_EXPORTED);
            } else {
                registerReceiver(connectivityReceiver,
                        new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));
            }
        }
        if (screenReceiver == null) {
            screenReceiver = new ScreenReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction(Intent.ACTION_USER_PRESENT);
            if (Build.VERSION.SDK_INT >= 33) {
                registerReceiver(screenReceiver, filter, RECEIVER_EXPORTED);
            } else {
                registerReceiver(screenReceiver, filter);
            }
        }
    }

    /**
     * Called from the worker's finally block to undo registerReceivers.
     */
    private void unregisterReceivers() {
        if (connectivityReceiver != null) {
            unregisterReceiver(connectivityReceiver);
        }
        if (screenReceiver != null) {
            unregisterReceiver(screenReceiver);
        }
    }

    @SuppressLint("InvalidWakeLockTag")
    private void acquireWakeLock() {
        // A partial wake lock keeps the CPU on while the screen may turn off; acquire is called
        // without a timeout, so the lock is held until releaseWakeLock.
        if (wakeLock == null) {
            PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
            wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "RECIPIENT_SERVICE");
            wakeLock.acquire();
            LogUtils.debugIfEnabled("RecipientSyncService", "+WAKE LOCK ACQUIRED");
        }
    }

    private void releaseWakeLock() {
        if (wakeLock != null) {
            wakeLock.release();
        }
        // Clearing the field lets a later acquireWakeLock create a new lock.
        wakeLock = null;
        LogUtils.debugIfEnabled("RecipientSyncService", "+WAKE LOCK RELEASED");
    }

    private void startForegroundNotification() {
        if (!isForeground) {
            LogUtils.debugIfEnabled("RecipientSyncService", "startForeground");
            Notification.Builder notifyBuilder = new Notification.Builder(this);
            // From API 26 a notification needs a channel, so the channels are ensured before the
            // channel id is set; the small icon is also set only on these levels.
            if (Build.VERSION.SDK_INT >= 26) {
                NotificationUtil.ensureNotificationChannels(this);
                notifyBuilder.setChannelId("email_service");
                notifyBuilder.setSmallIcon(R.drawable.stat_notify_email);
            }
            Notification notification = notifyBuilder.build();
            notification.flags = 268435456;
            // Moves the service to the foreground with this notification; onDestroy removes it
            // through stopForegroundNotification.
            startForeground(6, notification);
            isForeground = true;
        }
    }

    private void stopForegroundNotification() {
        if (isForeground) {
            LogUtils.debugIfEnabled("RecipientSyncService", "stopForeground");
            // true also removes the notification.
            stopForeground(true);
            isForeground = false;
        }
    }

    // 根据邮件地址查询联系人信息
    private Recipient lookupRecipient(String emailAddress, long easAccountKey) throws MessagingException {
        // Throws MessagingException for a GalError result. Otherwise only the first entry is
        // mapped into a new Recipient, and null is returned when the search yields no result or no
        // entries.
        GalResult galData = EasSyncService.searchGal(this, easAccountKey, emailAddress, 2, 0);
        if (galData != null) {
            // GalError is a GalResult subtype that carries the failure, so it is checked before
            // entries are read.
            if (galData instanceof GalError) {
                throw new MessagingException("Recipient search error: " +
                        ((GalError) galData).getError());
            } else if (galData.entries.size() > 0) {
                Recipient recipient = new Recipient();
                GalResult.GalData data = galData.entries.get(0);
                recipient.emailAddress = data.get("emailAddress");
                recipient.displayName = data.get("displayName");
                recipient.company = data.get("company");
                recipient.office = data.get("office");
                recipient.title = data.get("title");
                recipient.workPhone = data.get("workPhone");
                recipient.homePhone = data.get("homePhone");
                recipient.mobilePhone = data.get("mobilePhone");
                // Stamped with the lookup time, which the update and insert batches write along
                // with the other fields.
                recipient.syncTime = System.currentTimeMillis();
                return recipient;
            }
        }
        return null;
    }

}
