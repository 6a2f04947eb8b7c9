package com.android.emailcommon.utility;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Observable;
import android.net.NetworkInfo;
import android.net.TrafficStats;
import android.os.Bundle;
import android.os.RemoteException;
import android.text.TextUtils;

import androidx.annotation.VisibleForTesting;

import com.android.email.EmailApplication;
import com.android.email.EmailConnectivityManager;
import com.android.email.NotificationController;
import com.android.email.NotificationControllerCreatorHolder;
import com.android.email.mail.Store;
import com.android.email.mail.store.Pop3Store;
import com.android.email.provider.EmailProvider;
import com.android.email.service.AttachmentService;
import com.android.email.service.EmailServiceStub;
import com.android.email.service.EmailServiceUtils;
import com.android.email.threadpool.Future;
import com.android.email.threadpool.ThreadPool;
import com.android.email.ui.attachment.AttachmentDownloadTask;
import com.android.email.utils.AttachmentUtils;
import com.android.email.utils.LogUtils;
import com.android.email.utils.NetworkUtils;
import com.android.email.utils.ObjectConstructInjector;
import com.android.email.utils.dcs.SyncDcsUtils;
import com.android.emailcommon.TrafficFlags;
import com.android.emailcommon.internet.MimeBodyPart;
import com.android.emailcommon.internet.MimeMultipart;
import com.android.emailcommon.mail.FetchProfile;
import com.android.emailcommon.mail.Folder;
import com.android.emailcommon.mail.Message;
import com.android.emailcommon.mail.MessagingException;
import com.android.emailcommon.provider.Account;
import com.android.emailcommon.provider.EmailContent;
import com.android.emailcommon.provider.Mailbox;
import com.android.emailcommon.service.EmailServiceProxy;
import com.android.emailcommon.service.IEmailServiceCallback;
import com.android.exchange.eas.EasLoadAttachment;
import com.android.exchange.eas.EasOperation;

import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;

/**
 * Listeners live in the inherited mObservers list of android.database.Observable, and every read
 * or write of that list in this class is done while holding its lock. The class registers itself
 * as the connectivity listener in its constructor.
 */
public class AttachmentDownloadManager extends Observable<AttachmentDownloadProgressListener>
        implements EmailConnectivityManager.OnConnectivityChangeListener {
    /**
     * Ids for which cancelDownload reached a live task. finishDownload removes one id at a time,
     * and close clears the whole set.
     */
    private final Set<Long> cancelledAttachmentIds = Collections.synchronizedSet(new HashSet<>());
    @VisibleForTesting
    Context context;
    @VisibleForTesting
    ConcurrentHashMap<Long, AttachmentDownloadTask> downloadTasks;
    @VisibleForTesting
    ConcurrentHashMap<Long, java.util.concurrent.Future<Boolean>> futureTasks;
    /**
     * Accounts whose outbox send waits for connectivity. A copy-on-write set lets
     * retryPendingSends remove ids while iterating, without a ConcurrentModificationException.
     */
    private final CopyOnWriteArraySet<Long> pendingAccountIds = new CopyOnWriteArraySet<>();
    /**
     * The latest retry job, kept so close can cancel it. Each connectivity restore overwrites it.
     */
    private Future<Void> retrySendFuture;
    /**
     * Three fixed threads, so at most three callables run at once and later submissions wait in
     * the executor queue. The log lines cast this executor to ThreadPoolExecutor to read its
     * counters.
     */
    private final ExecutorService executor = Executors.newFixedThreadPool(3);
    /**
     * Kept in step with downloadRequests. isIdle needs both to be empty.
     */
    private AttachmentService.DownloadQueue downloadQueue = new AttachmentService.DownloadQueue();
    @VisibleForTesting
    ConcurrentHashMap<Long, AttachmentService.DownloadRequest> downloadRequests = new ConcurrentHashMap<>();
    /**
     * Keyed by message id, not attachment id, so finishDownload can find the task from
     * attachment.mMessageKey.
     */
    private ConcurrentHashMap<Long, AttachmentAutoLoadTask> autoLoadTasks = new ConcurrentHashMap<>();
    @VisibleForTesting
    ServiceCallback serviceCallback = new ServiceCallback();
    private final EmailConnectivityManager connectivityManager;
    /**
     * Volatile so the double-checked locking in getInstance never publishes a half-built manager.
     */
    private static volatile AttachmentDownloadManager instance;

    /**
     * Builds the maps and connectivity manager and registers this object as its listener. Callers
     * are expected to go through getInstance, since the constructor is private.
     */
    private AttachmentDownloadManager() {
        this.downloadTasks = new ConcurrentHashMap<>();
        this.futureTasks = new ConcurrentHashMap<>();
        this.context = EmailApplication.getAppContext();
        this.connectivityManager = new EmailConnectivityManager(this.context, "AttachmentDownloadManager");
        this.connectivityManager.setListener(this);
    }

    /**
     * Double-checked locking: the unsynchronized read covers the common case, and the second check
     * under the class lock stops two threads from each building a manager. After close sets
     * instance to null, the next call builds a new manager with a new executor.
     */
    public static AttachmentDownloadManager getInstance() {
        if (instance == null) {
            synchronized (AttachmentDownloadManager.class) {
                if (instance == null) {
                    instance = new AttachmentDownloadManager();
                }
            }
        }
        return instance;
    }

    /**
     * Only logs; cached account ids stay in pendingAccountIds until connectivity returns.
     */
    @Override
    public void onConnectivityLost(NetworkInfo.State state, int networkType) {
        LogUtils.info("AttachmentDownloadManager", "lost network connected, network type is %d, state is %s", Integer.valueOf(networkType), state);
    }

    @Override
    public void onConnectivityRestored(NetworkInfo.State state, int networkType) {
        // A retry job is scheduled only when some account is waiting. Each restore submits a fresh
        // job and overwrites retrySendFuture.
        if (!this.pendingAccountIds.isEmpty()) {
            LogUtils.info("AttachmentDownloadManager", "onConnectivityRestored networkType is %d, start sync outbox", Integer.valueOf(networkType));
            this.retrySendFuture = ThreadPool.getInstance().submit(jobContext -> retryPendingSends(jobContext), "Retry-send-message", false);
        }
    }

    /**
     * Sends the outbox of every cached account once, removing each id after its send.
     */
    private Void retryPendingSends(ThreadPool.JobContext jobContext) {
        // The iterator walks a snapshot of the copy-on-write set, so removing inside the loop does
        // not disturb it. Ids added while the loop runs are left for the next restore.
        Iterator<Long> it = this.pendingAccountIds.iterator();
        while (it.hasNext()) {
            Long pendingId = it.next();
            sendOutboxMessage(pendingId.longValue());
            // An id is removed only after sendOutboxMessage returns. That call catches
            // RemoteException itself, so a failed remote send still drops the id.
            this.pendingAccountIds.remove(pendingId);
        }
        return null;
    }

    /**
     * Builds an Exchange load operation that reports to serviceCallback, registers a task so
     * cancelDownload can reach that operation, and runs it on the calling pool thread. A null
     * account returns before anything is created.
     */
    private void loadAttachmentByExchange(long attachmentId, Account account) {
        LogUtils.debug("AttachmentDownloadManager", "loadAttachment by Exchange");
        if (account == null) {
            return;
        }
        if (this.serviceCallback == null) {
            this.serviceCallback = new ServiceCallback();
        }
        Context context = this.context;
        EasLoadAttachment easLoadAttachment = new EasLoadAttachment(context, account, attachmentId, this.serviceCallback);
        // If the request was removed between queueing and this point, for example by
        // finishDownload or forgetDownload, the row is reset to uiState 0 and nothing is fetched.
        if (!this.downloadRequests.containsKey(Long.valueOf(attachmentId))) {
            markAttachmentNotSaved(attachmentId);
            return;
        }
        // An existing task for the id is reused, so any stored progress carries over; otherwise a
        // new one is made.
        AttachmentDownloadTask attachmentDownloadTask = this.downloadTasks.containsKey(Long.valueOf(attachmentId)) ? this.downloadTasks.get(Long.valueOf(attachmentId)) : new AttachmentDownloadTask();
        attachmentDownloadTask.setType(AttachmentDownloadTask.EAS);
        this.downloadTasks.put(Long.valueOf(attachmentId), attachmentDownloadTask);
        attachmentDownloadTask.setOperation(easLoadAttachment);
        // executeEasOperation cancels and removes the task in its finally block. Once it returns,
        // isDownloading is false for this id.
        executeEasOperation(easLoadAttachment, "IEmailService.loadAttachment", attachmentId);
    }

    /**
     * Does not fetch directly: it registers a task and asks for a forced sync of the account's
     * inbox that carries the attachment id. requestMailboxSync then attaches the POP3 folder to
     * the task so it can be cancelled.
     */
    private void loadAttachmentByPop3(long attachmentId) {
        LogUtils.debug("AttachmentDownloadManager", "loadAttachment by Pop3, from the attachmentId#%d ", Long.valueOf(attachmentId));
        AttachmentDownloadTask attachmentDownloadTask = this.downloadTasks.containsKey(Long.valueOf(attachmentId)) ? this.downloadTasks.get(Long.valueOf(attachmentId)) : new AttachmentDownloadTask();
        attachmentDownloadTask.setType(AttachmentDownloadTask.POP3);
        this.downloadTasks.put(Long.valueOf(attachmentId), attachmentDownloadTask);
        EmailContent.Attachment attachment = EmailContent.Attachment.restoreAttachmentWithId(this.context, attachmentId);
        // Goes on only when the stored uiState is 2. A missing row or any other state drops the
        // task and stops.
        if (attachment == null || attachment.mUiState != 2) {
            this.downloadTasks.remove(Long.valueOf(attachmentId));
            return;
        }
        long inboxId = Mailbox.findMailboxOfType(this.context, attachment.mAccountKey, Mailbox.TYPE_INBOX);
        // findMailboxOfType returns -1 when the account has no inbox mailbox; the task is dropped
        // in that case.
        if (inboxId == -1) {
            this.downloadTasks.remove(Long.valueOf(attachmentId));
            return;
        }
        // force is true, so the sync bundle gets the force, do-not-retry and expedited flags. A
        // delta of 0 leaves the delta-count extra out.
        requestMailboxSync(inboxId, true, 0, attachmentId);
    }

    /**
     * Picks one of three outcomes. If the id has no started request, it only logs. An
     * auto-download file type, or a missing local copy, goes to a real POP3 load. Otherwise the
     * file is already on disk, so only the row is marked downloaded.
     */
    private void loadPop3Attachment(EmailContent.Attachment attachment) {
        if (!this.downloadRequests.containsKey(Long.valueOf(attachment.mId))) {
            LogUtils.debug("AttachmentDownloadManager", "loadAttachment attachment#%d by Pop3 not in DownloadsInProgress!", Long.valueOf(attachment.mId));
        } else if (AttachmentUtils.isAutoDownload(attachment.mFlags, attachment.mFileName) || !AttachmentUtilities.attachmentExists(attachment.mContentUri, attachment.mFileName)) {
            loadAttachmentByPop3(attachment.mId);
        } else {
            LogUtils.debug("AttachmentDownloadManager", "loadAttachment attachment#%d by Pop3, just update the database!", Long.valueOf(attachment.mId));
            ContentValues contentValues = new ContentValues();
            // -7 clears only the bits with values 2 and 4. For example, flags 6 becomes 0 and
            // flags 7 becomes 1.
            attachment.mFlags &= -7;
            contentValues.put("flags", Integer.valueOf(attachment.mFlags));
            contentValues.put("uiState", 3);
            contentValues.put("uiDownloadedSize", 0);
            // An empty contentUri is filled with the URI built from account key and attachment id,
            // so the row marked done points at stored data.
            if (TextUtils.isEmpty(attachment.mContentUri)) {
                contentValues.put("contentUri", AttachmentUtilities.getAttachmentUri(attachment.mAccountKey, attachment.mId).toString());
            }
            attachment.update(this.context, contentValues);
        }
    }

    /**
     * Builds a platform account from the email address and the service's account type, then asks
     * ContentResolver to sync this one mailbox. Returns quietly when the mailbox or account row is
     * gone.
     */
    private void requestMailboxSync(long mailboxId, boolean force, int deltaMessageCount, long attachmentId) {
        Mailbox mailbox = Mailbox.restoreMailboxWithId(this.context, mailboxId);
        if (mailbox == null) {
            return;
        }
        Account account = Account.restoreAccountWithId(this.context, mailbox.mAccountKey);
        if (account == null) {
            return;
        }
        Context context = this.context;
        EmailServiceUtils.EmailServiceInfo info = EmailServiceUtils.getServiceInfoForAccount(context, account.mId);
        android.accounts.Account syncAccount = new android.accounts.Account(account.mEmailAddress, info.accountType);
        Bundle extras = Mailbox.createSyncBundle(mailboxId);
        if (force) {
            // These keys are the string values of ContentResolver's SYNC_EXTRAS_FORCE,
            // SYNC_EXTRAS_DO_NOT_RETRY and SYNC_EXTRAS_EXPEDITED.
            extras.putBoolean("force", true);
            extras.putBoolean("do_not_retry", true);
            extras.putBoolean("expedited", true);
        }
        if (deltaMessageCount != 0) {
            extras.putInt("__deltaMessageCount__", deltaMessageCount);
        }
        // The attachment id is always put into the bundle, so the sync side receives it.
        extras.putLong("attachment_id_key", attachmentId);
        // Only the POP3 loader calls this method, and it registers a task first, so the cast to
        // Pop3Store matches the account type here.
        if (this.downloadTasks.containsKey(Long.valueOf(attachmentId))) {
            try {
                Pop3Store pop3Store = (Pop3Store) Store.getInstance(account, this.context);
                Pop3Store.Pop3Folder pop3Folder = (Pop3Store.Pop3Folder) pop3Store.getFolder(mailbox.mServerId);
                this.downloadTasks.get(Long.valueOf(attachmentId)).setFolder(pop3Folder);
                EmailContent.Attachment attachment = EmailContent.Attachment.restoreAttachmentWithId(this.context, attachmentId);
                // The row is read again so a cancel marked after the callable started stops here,
                // before any sync is requested. cancelDownload then finds the task and cancels it.
                if (attachment != null && (attachment.isCancelling() || attachment.isCancelled())) {
                    cancelDownload(attachmentId);
                    LogUtils.debug("AttachmentDownloadManager", "Give up downloading pop3 att#%s by it has been mark cancelled.");
                    return;
                }
            } catch (MessagingException e) {
                // A failure to find the folder is only logged. The sync is still requested, but
                // the task holds no folder to cancel.
                LogUtils.error("AttachmentDownloadManager", "Error when find Pop3Folder to add to AttachmentDownloadTask and message: %s", e.getMessage());
            }
        }
        SyncDcsUtils.reportForceSync(syncAccount);
        ContentResolver.requestSync(syncAccount, EmailContent.AUTHORITY, extras);
        LogUtils.info("AttachmentDownloadManager", "requestSync EmailServiceStub startSync %s, %s", account.toString(), extras.toString());
    }

    private void sendOutboxMessage(long accountId) {
        EmailServiceProxy service = EmailServiceUtils.getServiceForAccount(this.context, accountId);
        try {
            // getServiceForAccount supplies the proxy for this account's protocol. A
            // RemoteException is logged and not retried.
            service.sendMail(accountId);
        } catch (RemoteException e) {
            LogUtils.error("AttachmentDownloadManager", "RemoteException while trying to send message: #%d, %s", Long.valueOf(accountId), e.toString());
        }
    }

    /**
     * Stores the progress on the live task so getDownloadProgress can return it, then tells every
     * listener. When notifyProgress is false, listeners get -1 instead. finishDownload uses that
     * path, with progress -1, to report failure.
     */
    private void notifyDownloadProgress(long attachmentId, int progress, boolean notifyProgress) {
        if (this.downloadTasks.containsKey(Long.valueOf(attachmentId))) {
            AttachmentDownloadTask attachmentDownloadTask = this.downloadTasks.get(Long.valueOf(attachmentId));
            attachmentDownloadTask.setProgress(progress);
        }
        synchronized (this.mObservers) {
            for (AttachmentDownloadProgressListener attachmentDownloadProgressListener : this.mObservers) {
                attachmentDownloadProgressListener.onProgressChanged(attachmentId, notifyProgress ? progress : -1);
            }
        }
    }

    public int getDownloadProgress(long attachmentId) {
        // Returns 0 for any id with no live task, including downloads that are finished or were
        // never started.
        return this.downloadTasks.containsKey(Long.valueOf(attachmentId)) ? this.downloadTasks.get(Long.valueOf(attachmentId)).getProgress() : 0;
    }

    /**
     * close refuses to run while this returns true.
     */
    public boolean hasDownloadListeners() {
        boolean hasListeners;
        synchronized (this.mObservers) {
            hasListeners = this.mObservers.size() > 0;
        }
        return hasListeners;
    }

    public boolean isDownloadCancelled(long attachmentId) {
        // True only between cancelDownload finding a live task and finishDownload for that id.
        return this.cancelledAttachmentIds.contains(Long.valueOf(attachmentId));
    }

    public boolean hasFutureTask(long attachmentId) {
        return this.futureTasks.containsKey(Long.valueOf(attachmentId));
    }

    public boolean isDownloading(long attachmentId) {
        return this.downloadTasks.containsKey(Long.valueOf(attachmentId));
    }

    @VisibleForTesting
    void loadAttachmentByImap(long attachmentId, EmailContent.Attachment attachment) throws RemoteException {
        LogUtils.debug("AttachmentDownloadManager", "loadAttachment by Imap");
        AttachmentDownloadTask attachmentDownloadTask;
        if (this.downloadTasks.containsKey(Long.valueOf(attachmentId))) {
            attachmentDownloadTask = this.downloadTasks.get(Long.valueOf(attachmentId));
        } else {
            attachmentDownloadTask = new AttachmentDownloadTask();
            this.downloadTasks.put(Long.valueOf(attachmentId), attachmentDownloadTask);
        }
        attachmentDownloadTask.setType(AttachmentDownloadTask.IMAP);
        if (this.serviceCallback == null) {
            this.serviceCallback = new ServiceCallback();
        }
        Folder folder = null;
        try {
            if (attachment == null) {
                // With no attachment row, status 17 is reported with message id 0. The finally
                // block still runs, but finishLoadAttachment does not dereference the attachment
                // when no folder was opened.
                this.serviceCallback.onSyncStatus(0L, attachmentId, 17, 0);
                return;
            }
            long messageId = attachment.mMessageKey;
            EmailContent.Message message = EmailContent.Message.restoreMessageWithId(this.context, messageId);
            if (message == null) {
                this.serviceCallback.onSyncStatus(messageId, attachmentId, 16, 0);
                return;
            }
            // A file already on disk with uiState 3 reports status 0 at once. finishDownload then
            // marks it downloaded without any network work.
            if (AttachmentUtilities.attachmentExists(attachment.mContentUri, attachment.mFileName) && attachment.mUiState == 3) {
                this.serviceCallback.onSyncStatus(messageId, attachmentId, 0, 0);
                return;
            }
            // Status 1 is the only code ServiceCallback treats as progress; here it is sent with
            // progress 0.
            this.serviceCallback.onSyncStatus(messageId, attachmentId, 1, 0);
            Account account = Account.restoreAccountWithId(this.context, message.mAccountKey);
            Mailbox mailbox = Mailbox.restoreMailboxWithId(this.context, message.mMailboxKey);
            if (mailbox == null) {
                this.serviceCallback.onSyncStatus(messageId, attachmentId, 0, 0);
                return;
            }
            int mailboxType = mailbox.mType;
            if (mailboxType == Mailbox.TYPE_OUTBOX) {
                // Look up the source message this one was derived from and load from its mailbox
                long sourceMessageId = Utility.queryFirstLong(this.context, EmailContent.Body.CONTENT_URI, new String[]{"sourceMessageKey"}, "messageKey=?", new String[]{Long.toString(messageId)}, null, 0, -1L);
                if (sourceMessageId != -1) {
                    EmailContent.Message sourceMessage = EmailContent.Message.restoreMessageWithId(this.context, sourceMessageId);
                    if (sourceMessage != null) {
                        mailbox = Mailbox.restoreMailboxWithId(this.context, sourceMessage.mMailboxKey);
                        message.mServerId = sourceMessage.mServerId;
                    }
                }
            } else if (mailboxType == Mailbox.TYPE_SEARCH) {
                long mainMailboxId = message.mMainMailboxKey;
                if (mainMailboxId != 0) {
                    mailbox = Mailbox.restoreMailboxWithId(this.context, mainMailboxId);
                }
            }
            // A missing account or mailbox reports status 0. finishDownload then marks it
            // downloaded only if the file exists, and otherwise resets it.
            if (account == null || mailbox == null) {
                this.serviceCallback.onSyncStatus(messageId, attachmentId, 0, 0);
                return;
            }
            // Tags this thread's network traffic with the account's sync flags for TrafficStats
            // accounting.
            TrafficStats.setThreadStatsTag(TrafficFlags.getSyncFlags(this.context, account));
            folder = Store.getInstance(account, this.context).getFolder(mailbox.mServerId);
            folder.open(Folder.OpenMode.READ_WRITE);
            // The folder goes on the task before the fetch, so cancelDownload can cancel it
            // mid-transfer. The catch block and finishLoadAttachment then see folder.isCancelled.
            attachmentDownloadTask.setFolder(folder);
            // If the request vanished while the folder was opening, this throws. The catch then
            // reports status 32, or 40 when the folder was cancelled.
            if (!this.downloadRequests.containsKey(Long.valueOf(attachmentId))) {
                throw ObjectConstructInjector.newMessagingException("The download started too fast and the queue has been emptied!");
            }
            // Puts the task back in case another path removed it while the folder was opening.
            this.downloadTasks.put(Long.valueOf(attachmentId), attachmentDownloadTask);
            // The row is read again so a cancel marked during folder setup stops here, before the
            // fetch starts.
            EmailContent.Attachment latestAttachment = EmailContent.Attachment.restoreAttachmentWithId(this.context, attachmentId);
            if (latestAttachment != null && (latestAttachment.isCancelling() || latestAttachment.isCancelled())) {
                cancelDownload(attachmentId);
                LogUtils.debug("AttachmentDownloadManager", "Give up downloading att#%s by it has been mark cancelled.", Long.valueOf(attachmentId));
                return;
            }
            // Gives the remote message a one-part multipart body whose only part carries the
            // stored location header. The fetch therefore pulls just that part, not the whole
            // message.
            Message remoteMessage = folder.getMessage(message.mServerId);
            MimeBodyPart mimeBodyPart = new MimeBodyPart();
            mimeBodyPart.setSize((int) attachment.mSize);
            mimeBodyPart.setHeader("X-Android-Attachment-StoreData", attachment.mLocation);
            // For example, a type of application/pdf and a name of a.pdf produce the value
            // application/pdf;\n name="a.pdf".
            mimeBodyPart.setHeader("Content-Type", String.format("%s;\n name=\"%s\"", attachment.mMimeType, attachment.mFileName));
            mimeBodyPart.setHeader("Content-Transfer-Encoding", attachment.mEncoding);
            MimeMultipart mimeMultipart = new MimeMultipart();
            mimeMultipart.setSubType("mixed");
            mimeMultipart.addBodyPart(mimeBodyPart);
            remoteMessage.setHeader("Content-Type", "multipart/mixed");
            remoteMessage.setBody(mimeMultipart);
            LogUtils.debug("AttachmentDownloadManager", "loadAttachment fetch");
            FetchProfile fetchProfile = new FetchProfile();
            fetchProfile.add(mimeBodyPart);
            fetchProfile.add(FetchProfile.Item.ATTACHMENT);
            // The bridge forwards fetch progress to serviceCallback, using attachment.mSize as the
            // total.
            folder.fetch(new Message[]{remoteMessage}, fetchProfile, new EmailServiceStub.MessageRetrievalListenerBridge(messageId, attachmentId, attachment.mSize, this.serviceCallback));
            // A fetch that leaves the part body empty is treated as a failure, through the catch
            // block below.
            if (mimeBodyPart.getBody() == null) {
                throw new MessagingException("Attachment not loaded.");
            }
            // The row is read again rather than trusting the object passed in, so the file is
            // written only if it still needs saving.
            if (EmailContent.Attachment.restoreAttachmentWithId(this.context, attachmentId).needsSave()) {
                AttachmentUtilities.saveAttachment(this.context, mimeBodyPart.getBody().getInputStream(), attachment);
            }
            this.serviceCallback.onSyncStatus(messageId, attachmentId, 0, 0);
            LogUtils.debug("AttachmentDownloadManager", "loadAttachment success #%s by Imap", Long.valueOf(attachmentId));
        } catch (Exception e) {
            LogUtils.debug("AttachmentDownloadManager", "loadAttachmentImap error, error message:%s", e.getMessage());
            int statusCode;
            if (folder != null && folder.isCancelled()) {
                statusCode = 40;
            } else {
                statusCode = 32;
            }
            this.serviceCallback.onSyncStatus(attachment.mMessageKey, attachmentId, statusCode, 0);
        } finally {
            finishLoadAttachment(folder, attachment, attachmentId);
        }
    }

    /**
     * Closes the folder without expunging. If the folder was cancelled, it sends status 40 again;
     * by then finishDownload has usually removed the request, so ServiceCallback only logs that
     * second report. Last, it drops the live task.
     */
    private void finishLoadAttachment(Folder folder, EmailContent.Attachment attachment, long attachmentId) {
        LogUtils.debug("AttachmentDownloadManager", "loadAttachment #%s by Imap finish.", Long.valueOf(attachmentId));
        if (folder != null) {
            if (folder.isOpen()) {
                folder.close(false);
            }
            if (folder.isCancelled()) {
                this.serviceCallback.onSyncStatus(attachment.mMessageKey, attachmentId, 40, 0);
            }
        }
        if (this.downloadTasks.containsKey(Long.valueOf(attachmentId))) {
            this.downloadTasks.remove(Long.valueOf(attachmentId));
        }
    }

    /**
     * Binder stub through which loaders report. Each report on a known request stamps the code and
     * time, then either ends the download or forwards progress.
     */
    public class ServiceCallback extends IEmailServiceCallback.Stub {
        @Override
        public void onSyncStatus(long messageId, long attachmentId, int statusCode, int progress) {
            AttachmentService.DownloadRequest downloadRequest = AttachmentDownloadManager.this.downloadRequests.get(Long.valueOf(attachmentId));
            if (downloadRequest != null) {
                long currentTimeMillis = System.currentTimeMillis();
                downloadRequest.lastStatusCode = statusCode;
                downloadRequest.lastCallbackTime = currentTimeMillis;
                // While offline, any report ends the download, even a progress report with code 1.
                // finishDownload treats that 1 as a failure: it sends listeners -1 and resets the
                // row.
                if (!NetworkUtils.isNetworkConnected(AttachmentDownloadManager.this.context)) {
                    LogUtils.debug("AttachmentDownloadManager", "Network is disconnect now,download is failed");
                    AttachmentDownloadManager.this.finishDownload(attachmentId, statusCode);
                    return;
                } else if (statusCode != 1) {
                    LogUtils.debug("AttachmentDownloadManager", "Attachment #%d is done, statusCode = " + statusCode, Long.valueOf(attachmentId));
                    AttachmentDownloadManager.this.finishDownload(attachmentId, statusCode);
                } else {
                    AttachmentDownloadManager.this.notifyDownloadProgress(attachmentId, progress, true);
                }
            } else {
                LogUtils.debug("AttachmentDownloadManager", "Can not find download request for att#%d when loadAttachmentStatus", Long.valueOf(attachmentId));
            }
        }
    }

    /**
     * Submitted to the executor once per attachment id. It returns TRUE only after a loader was
     * dispatched; on every earlier exit it removes its own future entry and returns FALSE.
     */
    private class AttachmentCallable implements Callable<Boolean> {
        long attachmentId;

        public AttachmentCallable(long attachmentId) {
            this.attachmentId = attachmentId;
        }

        @Override
        public Boolean call() {
            String protocol;
            // close cancels futures with interruption, so a callable that starts on an interrupted
            // thread quits before touching the database.
            if (Thread.currentThread().isInterrupted()) {
                AttachmentDownloadManager.this.futureTasks.remove(Long.valueOf(this.attachmentId));
                return Boolean.FALSE;
            }
            EmailContent.Attachment attachment = EmailContent.Attachment.restoreAttachmentWithId(AttachmentDownloadManager.this.context, this.attachmentId);
            if (attachment == null) {
                AttachmentDownloadManager.this.futureTasks.remove(Long.valueOf(this.attachmentId));
                return Boolean.FALSE;
            }
            Account account = Account.restoreAccountWithId(AttachmentDownloadManager.this.context, attachment.mAccountKey);
            // Needs an account with a nonempty protocol; otherwise it falls through to the FALSE
            // path at the end.
            if (account != null && !TextUtils.isEmpty(protocol = account.getProtocol(AttachmentDownloadManager.this.context))) {
                // A row still marked cancelling from an earlier cancel refuses to start a new
                // download.
                if (attachment.isCancelling()) {
                    AttachmentDownloadManager.this.futureTasks.remove(Long.valueOf(this.attachmentId));
                    LogUtils.debug("AttachmentDownloadManager", "The last Future task isCancelling refuse to stat download!");
                    return Boolean.FALSE;
                }
                // The request goes into both the queue and the map before any loader runs, because
                // loaders and ServiceCallback look it up there.
                AttachmentService.DownloadRequest downloadRequest = new AttachmentService.DownloadRequest(AttachmentDownloadManager.this.context, attachment);
                AttachmentDownloadManager.this.downloadQueue.addRequest(downloadRequest);
                downloadRequest.startTime = System.currentTimeMillis();
                downloadRequest.inProgress = true;
                AttachmentDownloadManager.this.downloadRequests.put(Long.valueOf(downloadRequest.attachmentId), downloadRequest);
                LogUtils.debug("AttachmentDownloadManager", "Starting download Attachment #%d DownloadQueue size : " + AttachmentDownloadManager.this.downloadQueue.getSize(), attachment.mId);
                try {
                    // Listeners hear state 2 before the protocol loader starts.
                    AttachmentDownloadManager.this.notifyStatusChanged(this.attachmentId, 2, null);
                    if (TextUtils.equals(protocol, "pop3")) {
                        AttachmentDownloadManager.this.loadPop3Attachment(attachment);
                    } else if (TextUtils.equals(protocol, "imap")) {
                        AttachmentDownloadManager.this.loadAttachmentByImap(this.attachmentId, attachment);
                    } else if (TextUtils.equals(protocol, "eas")) {
                        AttachmentDownloadManager.this.loadAttachmentByExchange(this.attachmentId, account);
                    } else {
                        LogUtils.debug("AttachmentDownloadManager", "No protocol for download Attachment!");
                    }
                } catch (RemoteException e) {
                    LogUtils.debug("AttachmentDownloadManager", "RemoteException during execute downloading att#%s and message: %s", Long.valueOf(this.attachmentId), e.getMessage());
                } catch (Throwable th) {
                    // A throw from the loader cleans up the request and future for attachments
                    // that are not auto-download, then passes the throwable on. The future then
                    // holds it, and the pool thread is not killed.
                    if (!AttachmentUtils.isAutoDownload(attachment.mFlags, attachment.mFileName)) {
                        if (AttachmentDownloadManager.this.downloadRequests.containsKey(Long.valueOf(this.attachmentId))) {
                            AttachmentDownloadManager.this.downloadQueue.removeRequest(downloadRequest);
                            AttachmentDownloadManager.this.downloadRequests.remove(Long.valueOf(downloadRequest.attachmentId));
                        }
                        if (AttachmentDownloadManager.this.futureTasks.containsKey(Long.valueOf(this.attachmentId))) {
                            AttachmentDownloadManager.this.futureTasks.remove(Long.valueOf(this.attachmentId));
                        }
                    }
                    throw th;
                }
                // Attachments that are not auto-download drop their request and future as soon as
                // the loader returns. Auto-download ones keep them until finishDownload, which
                // needs the queued request to trigger the outbox send.
                if (!AttachmentUtils.isAutoDownload(attachment.mFlags, attachment.mFileName)) {
                    if (AttachmentDownloadManager.this.downloadRequests.containsKey(Long.valueOf(this.attachmentId))) {
                        AttachmentDownloadManager.this.downloadQueue.removeRequest(downloadRequest);
                        AttachmentDownloadManager.this.downloadRequests.remove(Long.valueOf(downloadRequest.attachmentId));
                    }
                    if (AttachmentDownloadManager.this.futureTasks.containsKey(Long.valueOf(this.attachmentId))) {
                        AttachmentDownloadManager.this.futureTasks.remove(Long.valueOf(this.attachmentId));
                    }
                }
                LogUtils.debug("AttachmentDownloadManager", "ThreadPool message:\nCore pool size = " + ((ThreadPoolExecutor) AttachmentDownloadManager.this.executor).getCorePoolSize() + "\nActive thread = " + ((ThreadPoolExecutor) AttachmentDownloadManager.this.executor).getActiveCount() + "\nWaiting task = " + ((ThreadPoolExecutor) AttachmentDownloadManager.this.executor).getQueue().size() + "\nTotal number of tasks = " + ((ThreadPoolExecutor) AttachmentDownloadManager.this.executor).getTaskCount() + "\ncompletedTaskCount = " + ((ThreadPoolExecutor) AttachmentDownloadManager.this.executor).getCompletedTaskCount() + "\nlargestPoolSize = " + ((ThreadPoolExecutor) AttachmentDownloadManager.this.executor).getLargestPoolSize());
                return Boolean.TRUE;
            }
            AttachmentDownloadManager.this.futureTasks.remove(Long.valueOf(this.attachmentId));
            return Boolean.FALSE;
        }
    }

    /**
     * Tells listeners state 3 with the content URI, clears the flag bits with values 2 and 4 on
     * both the object and the row, and stores uiState 3.
     */
    void markAttachmentDownloaded(EmailContent.Attachment attachment) {
        notifyStatusChanged(attachment.mId, 3, attachment.mContentUri);
        ContentValues contentValues = new ContentValues();
        attachment.mFlags &= -7;
        contentValues.put("flags", Integer.valueOf(attachment.mFlags));
        contentValues.put("uiState", 3);
        attachment.update(this.context, contentValues);
    }

    /**
     * Tells listeners state 1, clears the same two flag bits, and stores uiState 1 with downloaded
     * size 0, so the attachment can be requested again.
     */
    void resetAttachmentState(EmailContent.Attachment attachment) {
        notifyStatusChanged(attachment.mId, 1, null);
        ContentValues contentValues = new ContentValues();
        attachment.mFlags &= -7;
        contentValues.put("flags", Integer.valueOf(attachment.mFlags));
        contentValues.put("uiState", 1);
        contentValues.put("uiDownloadedSize", 0);
        attachment.update(this.context, contentValues);
    }

    /**
     * Works from the id alone, through a direct ContentResolver update, so it also works when the
     * row was never restored.
     */
    void markAttachmentNotSaved(long attachmentId) {
        notifyStatusChanged(attachmentId, 0, null);
        ContentValues contentValues = ObjectConstructInjector.newContentValuesWithCapacity(2);
        contentValues.put("uiState", 0);
        contentValues.put("uiDownloadedSize", 0);
        this.context.getContentResolver().update(ContentUris.withAppendedId(EmailContent.Attachment.CONTENT_URI, attachmentId), contentValues, null, null);
    }

    /**
     * Idle means no queued and no started requests. A null queue or map also counts as idle.
     */
    public boolean isIdle() {
        AttachmentService.DownloadQueue downloadQueue = this.downloadQueue;
        return downloadQueue == null || this.downloadRequests == null || (downloadQueue.isEmpty() && this.downloadRequests.size() < 1);
    }

    @VisibleForTesting
    void notifyStatusChanged(long attachmentId, int state, String contentUri) {
        synchronized (this.mObservers) {
            for (AttachmentDownloadProgressListener attachmentDownloadProgressListener : this.mObservers) {
                attachmentDownloadProgressListener.onStatusChanged(attachmentId, state, contentUri);
            }
        }
    }

    /**
     * Two guards stop duplicate work: a started request returns at once, and a pending future only
     * logs. For example, two quick calls for the same id submit one callable, because the second
     * finds the first future's entry.
     */
    public void queueDownload(long attachmentId) {
        if (this.downloadRequests.get(Long.valueOf(attachmentId)) != null) {
            LogUtils.debug("AttachmentDownloadManager", "This attachment #%d is already in progress", Long.valueOf(attachmentId));
            return;
        }
        if (this.futureTasks.containsKey(Long.valueOf(attachmentId))) {
            LogUtils.debug("AttachmentDownloadManager", "This att#%d is already in future task map", Long.valueOf(attachmentId));
        } else {
            this.futureTasks.put(Long.valueOf(attachmentId), this.executor.submit(new AttachmentCallable(attachmentId)));
            LogUtils.debug("AttachmentDownloadManager", "The future task size:%d after put att#%d.", Integer.valueOf(this.futureTasks.size()), Long.valueOf(attachmentId));
        }
    }

    public void addDownloadListener(AttachmentDownloadProgressListener attachmentDownloadProgressListener) {
        // A null listener is ignored. A listener equal to one already registered is only logged,
        // so each listener gets every callback once.
        if (attachmentDownloadProgressListener == null) {
            return;
        }
        synchronized (this.mObservers) {
            if (this.mObservers.contains(attachmentDownloadProgressListener)) {
                LogUtils.warn("AttachmentDownloadManager", "Download listener(%s) is already registered.", attachmentDownloadProgressListener.toString());
            } else {
                this.mObservers.add(attachmentDownloadProgressListener);
                LogUtils.debug("AttachmentDownloadManager", "addDownloadListener(listener:%s).", attachmentDownloadProgressListener.toString());
            }
        }
    }

    /**
     * Marks each attachment whose id is a map value for download through its uiattachment URI. The
     * map keys are later passed to copyAttachment in finishDownload. When offline, nothing is
     * marked and the task is not stored; only the account id is cached so its outbox is sent on
     * reconnect. The task is stored by message id because finishDownload looks it up by
     * attachment.mMessageKey.
     */
    public void autoLoadAttachments(AttachmentAutoLoadTask attachmentAutoLoadTask, long accountId) {
        // A null task returns at once. A null or empty id map does nothing at all, and in that
        // case the account id is not cached either.
        if (attachmentAutoLoadTask == null) {
            return;
        }
        ConcurrentHashMap<Long, Long> attachmentIds = attachmentAutoLoadTask.getAttachmentIds();
        if (attachmentIds != null && !attachmentIds.isEmpty()) {
            if (!this.connectivityManager.isConnected()) {
                LogUtils.info("AttachmentDownloadManager", "No network, cache account id %d to retry send mail", Long.valueOf(accountId));
                this.pendingAccountIds.add(Long.valueOf(accountId));
                return;
            }
            Set<Long> keySet = attachmentIds.keySet();
            for (Long id : keySet) {
                long longValue = id.longValue();
                ContentValues contentValues = new ContentValues(6);
                // Flag value 4 is the bit finishDownload tests to treat the attachment as
                // auto-load. The other columns are passed to the uiattachment update in the same
                // call.
                contentValues.put("flags", 4);
                contentValues.put("state", 2);
                contentValues.put("destination", 0);
                contentValues.put("rendition", 1);
                contentValues.put("additionalPriority", 0);
                contentValues.put("delayDownload", Boolean.FALSE);
                this.context.getContentResolver().update(EmailProvider.uiUri("uiattachment", attachmentIds.get(Long.valueOf(longValue)).longValue()), contentValues, null, null);
            }
            this.autoLoadTasks.put(Long.valueOf(attachmentAutoLoadTask.getMessageId()), attachmentAutoLoadTask);
            LogUtils.debug("AttachmentDownloadManager", "autoLoadAttachments attachmentIds = " + keySet.toString() + "，there originalAttachment will star auto download!");
        }
    }

    /**
     * cancel(false) stops a future that has not started, but does not interrupt a running
     * callable. A running transfer is stopped through its live task instead. For example, if the
     * id is queued and not yet started, the future is cancelled, no task is found, and the row is
     * marked not saved.
     */
    public void cancelDownload(long attachmentId) {
        if (this.futureTasks.containsKey(Long.valueOf(attachmentId))) {
            this.futureTasks.get(Long.valueOf(attachmentId)).cancel(false);
            this.futureTasks.remove(Long.valueOf(attachmentId));
            LogUtils.debug("AttachmentDownloadManager", "Cancelling future task Attachment #%d waiting task = " + ((ThreadPoolExecutor) this.executor).getQueue().size() + " Future map size = " + this.futureTasks.size(), Long.valueOf(attachmentId));
        }
        LogUtils.debug("AttachmentDownloadManager", "Try to cancel downloading att#%d task.", Long.valueOf(attachmentId));
        AttachmentDownloadTask attachmentDownloadTask = this.downloadTasks.get(Long.valueOf(attachmentId));
        // Recording the id lets isDownloadCancelled answer true until finishDownload clears it.
        if (attachmentDownloadTask != null) {
            this.cancelledAttachmentIds.add(Long.valueOf(attachmentId));
            attachmentDownloadTask.cancel();
            return;
        }
        LogUtils.debug("AttachmentDownloadManager", "Not found att#%d download task, mark as not saved.", Long.valueOf(attachmentId));
        markAttachmentNotSaved(attachmentId);
    }

    /**
     * Removes by index after indexOf, so only the first equal entry is taken out. An unknown
     * listener is only logged.
     */
    public void removeDownloadListener(AttachmentDownloadProgressListener attachmentDownloadProgressListener) {
        if (attachmentDownloadProgressListener == null) {
            return;
        }
        synchronized (this.mObservers) {
            int indexOf = this.mObservers.indexOf(attachmentDownloadProgressListener);
            if (indexOf != -1) {
                this.mObservers.remove(indexOf);
                LogUtils.debug("AttachmentDownloadManager", "clearDownloadListener(listener:%s).", attachmentDownloadProgressListener.toString());
            } else {
                LogUtils.debug("AttachmentDownloadManager", "Download listener(%s) was not registered.", attachmentDownloadProgressListener.toString());
            }
        }
    }

    /**
     * Drops every in-memory trace of the id without cancelling anything or writing the row. The
     * map entry is removed only when the queue also holds the request. Listeners hear state 0 only
     * if a live task existed.
     */
    public void forgetDownload(long attachmentId) {
        if (this.downloadRequests.containsKey(Long.valueOf(attachmentId))) {
            AttachmentService.DownloadRequest request = this.downloadQueue.findRequestById(attachmentId);
            if (request != null) {
                this.downloadQueue.removeRequest(request);
                this.downloadRequests.remove(Long.valueOf(request.attachmentId));
            }
        }
        if (this.futureTasks.containsKey(Long.valueOf(attachmentId))) {
            this.futureTasks.remove(Long.valueOf(attachmentId));
        }
        if (this.downloadTasks.containsKey(Long.valueOf(attachmentId))) {
            notifyStatusChanged(attachmentId, 0, null);
            this.downloadTasks.remove(Long.valueOf(attachmentId));
        }
    }

    /**
     * Does nothing while listeners are registered. Otherwise it cancels the retry job, clears the
     * cached ids, unregisters connectivity, interrupts futures, clears requests, cancels live
     * tasks and shuts down the executor. Afterwards this object cannot run downloads, and
     * getInstance builds a new one.
     */
    public void close() {
        if (hasDownloadListeners()) {
            LogUtils.debug("AttachmentDownloadManager", "Give up close attachment download manager by has listener.");
            return;
        }
        LogUtils.debug("AttachmentDownloadManager", "start close attachment download manager.");
        Future<Void> future = this.retrySendFuture;
        if (future != null) {
            future.cancel();
            this.retrySendFuture = null;
        }
        this.cancelledAttachmentIds.clear();
        this.pendingAccountIds.clear();
        this.connectivityManager.unregister();
        this.connectivityManager.setListener(null);
        ConcurrentHashMap<Long, java.util.concurrent.Future<Boolean>> futureTaskMap = this.futureTasks;
        if (futureTaskMap != null && futureTaskMap.size() > 0) {
            for (Long id : this.futureTasks.keySet()) {
                // cancel(true) interrupts running callables. AttachmentCallable only checks for
                // interruption when it starts, so a loader already fetching relies on the task
                // cancel below.
                this.futureTasks.get(Long.valueOf(id.longValue())).cancel(true);
            }
            this.futureTasks.clear();
        }
        ConcurrentHashMap<Long, AttachmentService.DownloadRequest> requestMap = this.downloadRequests;
        if (requestMap != null && this.downloadQueue != null) {
            for (Long id : requestMap.keySet()) {
                // Each queued request is taken out of downloadQueue before the map is cleared, so
                // isIdle sees both empty.
                this.downloadQueue.removeRequest(this.downloadRequests.get(id));
            }
            this.downloadRequests.clear();
        }
        ConcurrentHashMap<Long, AttachmentDownloadTask> taskMap = this.downloadTasks;
        if (taskMap != null) {
            for (Long id : taskMap.keySet()) {
                this.downloadTasks.get(Long.valueOf(id.longValue())).cancel();
            }
            this.downloadTasks.clear();
        }
        ExecutorService executorService = this.executor;
        if (executorService != null) {
            // shutdownNow also drops callables still waiting in the executor queue and interrupts
            // the workers.
            executorService.shutdownNow();
        }
        ConcurrentHashMap<Long, AttachmentAutoLoadTask> autoLoadTaskMap = this.autoLoadTasks;
        if (autoLoadTaskMap != null) {
            autoLoadTaskMap.clear();
        }
        this.serviceCallback = null;
        // Clearing the static reference makes the next getInstance build a fresh manager.
        instance = null;
    }

    /**
     * Runs the operation on the calling thread and returns its result, or 0 when it throws. A
     * throw also marks the row not saved. Either way, the finally block cancels and removes the
     * live task.
     */
    public int executeEasOperation(EasOperation easOperation, String tag, long attachmentId) {
        LogUtils.debug("AttachmentDownloadManager", "tag=%s: aid=%d", tag, Long.valueOf(easOperation.getAccountId()));
        int result = 0;
        try {
            try {
                result = easOperation.performOperation();
                LogUtils.debug("AttachmentDownloadManager", "Operation result %d", Integer.valueOf(result));
            } catch (Exception e) {
                markAttachmentNotSaved(attachmentId);
                LogUtils.error("AttachmentDownloadManager", "Usually caused by forcibly canceling the download and message: %s", e.getMessage());
            }
            return result;
        } finally {
            if (this.downloadTasks.containsKey(Long.valueOf(attachmentId))) {
                AttachmentDownloadTask attachmentDownloadTask = this.downloadTasks.get(Long.valueOf(attachmentId));
                attachmentDownloadTask.cancel();
                this.downloadTasks.remove(Long.valueOf(attachmentId));
            }
        }
    }

    /**
     * Synchronized, so reports for different attachments finishing on different threads run
     * through this cleanup one at a time. It first clears every map entry for the id, then updates
     * the row according to the code.
     */
    public synchronized void finishDownload(long attachmentId, int statusCode) {
        this.downloadRequests.remove(Long.valueOf(attachmentId));
        this.cancelledAttachmentIds.remove(Long.valueOf(attachmentId));
        // The queued request, if still present, is what later allows the outbox send for auto-load
        // attachments.
        AttachmentService.DownloadRequest request = this.downloadQueue.findRequestById(attachmentId);
        if (request != null) {
            this.downloadQueue.removeRequest(request);
        }
        if (this.downloadTasks.containsKey(Long.valueOf(attachmentId))) {
            // Listeners get progress -1 for any code other than 0 and 40, and only while a live
            // task existed.
            if (statusCode != 0 && statusCode != 40) {
                notifyDownloadProgress(attachmentId, -1, false);
            }
            this.downloadTasks.remove(Long.valueOf(attachmentId));
        }
        if (this.futureTasks.containsKey(Long.valueOf(attachmentId))) {
            this.futureTasks.remove(Long.valueOf(attachmentId));
        }
        LogUtils.debug("AttachmentDownloadManager", "Finishing download Attachment #%d DownloadQueue size : " + this.downloadQueue.getSize() + ", AttachmentDownloadTask size : " + this.downloadTasks.size(), Long.valueOf(attachmentId));
        EmailContent.Attachment attachment = EmailContent.Attachment.restoreAttachmentWithId(this.context, attachmentId);
        if (attachment != null) {
            AttachmentAutoLoadTask attachmentAutoLoadTask = this.autoLoadTasks.get(Long.valueOf(attachment.mMessageKey));
            boolean downloaded = true;
            // A row counts as auto-load when it has flag bit 4, or when an auto-load task is
            // registered for its message.
            boolean isAutoLoad = (attachment.mFlags & 4) != 0 || attachmentAutoLoadTask != null;
            boolean deleted = false;
            if (isAutoLoad) {
                // For an auto-load attachment, status 17 deletes the row and shows the
                // forward-failed notification. The deleted flag then skips the success and reset
                // branch below.
                if (statusCode == 17) {
                    EmailContent.delete(this.context, EmailContent.Attachment.CONTENT_URI, attachment.mId);
                    NotificationController controller = NotificationControllerCreatorHolder.getNotificationController(this.context);
                    if (controller != null) {
                        controller.showForwardFailedNotification(attachment);
                    }
                    LogUtils.warn("AttachmentDownloadManager", "Deleting forwarded attachment #%d for message #%d", Long.valueOf(attachmentId), Long.valueOf(attachment.mMessageKey));
                    deleted = true;
                }
                // Runs only when this request was still queued and the message has no unloaded
                // attachments left. For example, with two auto-load attachments on one message,
                // the first to finish sees one still unloaded and does nothing; the second copies
                // both and sends the outbox.
                if (request != null && !AttachmentUtilities.hasUnloadedAttachments(this.context, attachment.mMessageKey)) {
                    if (attachmentAutoLoadTask != null) {
                        ConcurrentHashMap<Long, Long> attachmentIds = attachmentAutoLoadTask.getAttachmentIds();
                        if (attachmentIds != null) {
                            if (!attachmentIds.isEmpty()) {
                                Set<Long> keySet = attachmentIds.keySet();
                                for (Long id : keySet) {
                                    long longValue = id.longValue();
                                    // For each key, the attachment with the mapped value id is
                                    // restored and copied under the key id.
                                    AttachmentUtilities.copyAttachment(this.context, longValue, EmailContent.Attachment.restoreAttachmentWithId(this.context, attachmentIds.get(Long.valueOf(longValue)).longValue()));
                                }
                                LogUtils.debug("AttachmentDownloadManager", "Success copy forwardAttachments = , then try to sync outbox folder!".concat(keySet.toString()));
                            }
                        }
                        this.autoLoadTasks.remove(Long.valueOf(attachmentAutoLoadTask.getMessageId()));
                    }
                    LogUtils.debug("AttachmentDownloadManager", "Start out box sync, after attachmentId#%d finish download!", Long.valueOf(attachment.mId));
                    sendOutboxMessage(attachment.mAccountKey);
                    // Once the outbox is sent here, the account no longer needs the send cached
                    // while offline.
                    this.pendingAccountIds.remove(attachment.mAccountKey);
                }
            }
            // For status 16, the row is deleted only when its message no longer exists; otherwise
            // it is left unchanged.
            if (statusCode == 16) {
                if (EmailContent.Message.restoreMessageWithId(this.context, attachment.mMessageKey) == null) {
                    LogUtils.warn("AttachmentDownloadManager", "Deleting attachment #%d with no associated message #%d", Long.valueOf(attachment.mId), Long.valueOf(attachment.mMessageKey));
                    EmailContent.delete(this.context, EmailContent.Attachment.CONTENT_URI, attachment.mId);
                }
            } else if (statusCode == 40) {
                // Status 40 writes uiState 0 and tells listeners state 0, so the attachment shows
                // as not downloaded.
                markAttachmentNotSaved(attachment.mId);
            } else if (!deleted) {
                // Success needs both status 0 and the file on disk. For example, status 0 with a
                // missing file still resets the row.
                if (statusCode != 0 || !AttachmentUtilities.attachmentExists(attachment.mContentUri, attachment.mFileName)) {
                    downloaded = false;
                }
                if (downloaded) {
                    LogUtils.debug("AttachmentDownloadManager", "Attachment #%d successfully downloaded!", Long.valueOf(attachment.mId));
                    markAttachmentDownloaded(attachment);
                } else {
                    resetAttachmentState(attachment);
                }
            }
        } else {
            // When the attachment row is gone, only the map cleanup above has happened.
            LogUtils.debug("AttachmentDownloadManager", "End download incomplete by restore att#%d failed.", Long.valueOf(attachmentId));
        }
    }
}
