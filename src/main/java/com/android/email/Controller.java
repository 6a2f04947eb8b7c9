package com.android.email;

import android.content.ContentValues;
import android.content.Context;
import android.os.Bundle;
import android.os.RemoteException;

import com.android.email.legacypush.LegacyPushFactory;
import com.android.email.provider.EmailProvider;
import com.android.email.service.EmailServiceUtils;
import com.android.email.service.ServiceController;
import com.android.email.service.utils.SendMessageHelper;
import com.android.email.syncnconnect.SyncConnectImpl;
import com.android.email.syncnconnect.utils.DatabaseUtils;
import com.android.email.syncnconnect.utils.SncEndpoint;
import com.android.email.syncnconnect.utils.SncProfileV2;
import com.android.email.syncnconnect.utils.SncService;
import com.android.email.syncnconnect.utils.SncUserEndpoint;
import com.android.emailcommon.mail.Folder;
import com.android.emailcommon.mail.MessagingException;
import com.android.emailcommon.provider.Account;
import com.android.emailcommon.provider.EmailContent;
import com.android.emailcommon.provider.HostAuth;
import com.android.emailcommon.provider.Mailbox;
import com.android.emailcommon.service.EmailServiceProxy;
import com.android.emailcommon.service.IEmailServiceCallback;
import com.android.emailcommon.utility.EmailAsyncTask;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * The other vendor builds' entry to the mail work of their screens and services: it answers what
 * kind of account an id names, and hands the results of the work to the {@link Result} listeners
 * that the screens register.
 */
public class Controller {

    private static Controller sInstance;

    private final Context mContext;
    private final HashSet<Result> mListeners = new HashSet<Result>();
    /** Delivers each callback to every registered listener. */
    private final ControllerUtility.CallbackWrapper mCallbackProxy =
            new ControllerUtility.CallbackWrapper(mListeners);

    protected Controller(Context context) {
        mContext = context.getApplicationContext();
    }

    public static synchronized Controller getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new Controller(context);
        }
        return sInstance;
    }

    /** The instance on the program's application. */
    public static Controller getInstance() {
        return getInstance(EmailApplication.getInstance());
    }

    public void addResultCallback(Result listener) {
        synchronized (mListeners) {
            mListeners.add(listener);
        }
    }

    public void removeResultCallback(Result listener) {
        synchronized (mListeners) {
            mListeners.remove(listener);
        }
    }

    /** The listener that passes each result on to every registered one. */
    public Result getCallbackProxy() {
        return mCallbackProxy;
    }

    private static String getProtocol(long accountId) {
        Context context = getInstance().mContext;
        Account account = Account.restoreAccountWithId(context, accountId);
        return account == null ? null : account.getProtocol(context);
    }

    public static boolean isExchange(long accountId) {
        return HostAuth.SCHEME_EAS.equals(getProtocol(accountId));
    }

    public static boolean isImap(long accountId) {
        return HostAuth.SCHEME_IMAP.equals(getProtocol(accountId));
    }

    public static boolean isPop(long accountId) {
        return HostAuth.SCHEME_POP3.equals(getProtocol(accountId));
    }

    /** IMAP or POP3: an account served by the program's own store and sender. */
    public static boolean isLegacy(long accountId) {
        String protocol = getProtocol(accountId);
        return HostAuth.SCHEME_IMAP.equals(protocol) || HostAuth.SCHEME_POP3.equals(protocol);
    }

    /** Whether the account is the Sync&amp;Connect unified account ("##snc##", Account.restoreUnifiedAccount). */
    public static boolean isUnifiedAccount(long accountId) {
        Account unified = Account.restoreUnifiedAccount(EmailApplication.getAppContext());
        return unified != null && unified.mId == accountId;
    }

    /** A Seven push-mail account: this program sets up none. */
    public static boolean isSeven(long accountId) {
        return false;
    }

    /** A Sync&amp;Connect account: this program sets up none. */
    public static boolean isSnc(long accountId) {
        return false;
    }

    /**
     * Sends a saved message, named by its id and account: it goes to the account's outbox and the
     * outbox is synced. A message or account that is gone sends nothing.
     */
    /**
     * The Pantech folder list's change of an account's folders on its server: 1 creates the folder newName (a path;
     * with a parent's name in oldName, newName under that mailbox), 2 renames the mailbox (oldName its server id) to the
     * path newName, 3 deletes the mailbox. The callback hears changeMailboxCallback: 100 once the account's folders are
     * read again, the failure else.
     */
    public void changeFolder(final int mode, final long accountId, final long mailboxId, final String oldName,
            final String newName, final Result callback) {
        final MessagingListener listener = new MessagingListener() {
            @Override
            public void listFoldersFinished(long id) {
                if (id == accountId && callback != null) {
                    callback.changeMailboxCallback(null, mode, accountId, 100);
                }
            }

            @Override
            public void listFoldersFailed(long id, String message) {
                if (id == accountId && callback != null) {
                    callback.changeMailboxCallback(new MessagingException(message), mode, accountId, 0);
                }
            }
        };
        final MessagingController messaging = MessagingController.getInstance(mContext, this);
        EmailAsyncTask.runAsyncParallel(new Runnable() {
            @Override
            public void run() {
                Mailbox mailbox = Mailbox.restoreMailboxWithId(mContext, mailboxId);
                if (mode == 1) {
                    messaging.createFolder(oldName != null ? mailbox : null, newName, accountId, listener);
                } else if (mailbox == null) {
                    listener.listFoldersFailed(accountId, "No mailbox " + mailboxId);
                } else if (mode == 2) {
                    char delimiter = mailbox.mDelimiter != 0 ? (char) mailbox.mDelimiter : '/';
                    messaging.renameFolder(mailbox, newName.substring(newName.lastIndexOf(delimiter) + 1), listener);
                } else {
                    ArrayList<Long> ids = new ArrayList<Long>();
                    ids.add(mailboxId);
                    messaging.deleteFolder(accountId, ids, listener);
                }
            }
        });
    }

    /**
     * The Samsung block list's move of messages to another mailbox of the account (the program's message move, as the
     * list's move does); the account, its id, the source mailbox and the last flag are not needed for it.
     */
    public void moveMessageToFolder(long[] messageIds, Account account, long accountId, long targetMailboxId,
            long sourceMailboxId, boolean isCopy) {
        com.android.email.activity.ActivityHelper.moveMessages(mContext, targetMailboxId, messageIds);
    }

    /** The id of the account's mailbox of the type, made where the account has none. */
    public long findOrCreateMailboxOfType(long accountId, int type) {
        return ensureMailboxOfType(accountId, type);
    }

    /**
     * Creates a junk folder of the name on the account's server (under the parent mailbox, where given); the result
     * callbacks hear folderCommandCallback(1, the failure or null, -1) once the account's folders are read again.
     */
    public void createJunkFolder(String name, Mailbox parent, final long accountId) {
        MessagingController.getInstance(mContext, this).createFolder(parent, name, accountId,
                new MessagingListener() {
                    @Override
                    public void listFoldersFinished(long id) {
                        if (id == accountId) {
                            mCallbackProxy.folderCommandCallback(1, null, -1);
                        }
                    }

                    @Override
                    public void listFoldersFailed(long id, String message) {
                        if (id == accountId) {
                            mCallbackProxy.folderCommandCallback(1, new MessagingException(message), -1);
                        }
                    }
                });
    }

    /** The listener hears all the messaging controller's work until it is removed. */
    public void addMessagingControllderListener(MessagingListener listener) {
        MessagingController.getInstance(mContext, this).mListeners.addListener(listener);
    }

    public void removeMessagingControllderListener(MessagingListener listener) {
        MessagingController.getInstance(mContext, this).mListeners.removeListener(listener);
    }

    public void sendMessage(EmailContent.Message message) {
        Account account = Account.restoreAccountWithId(mContext, message.mAccountKey);
        EmailContent.Message saved = EmailContent.Message.restoreMessageWithId(mContext, message.mId);
        if (account != null && saved != null) {
            SendMessageHelper.sendMessage(mContext, account, saved);
        }
    }

    /** As sendMessage(Message), for the saved message of that id and account. */
    /** Saves the message, new or changed, into the account's mailbox of the type (made when the account has none). */
    public void saveToMailbox(EmailContent.Message message, int mailboxType) {
        message.mMailboxKey = ensureMailboxOfType(message.mAccountKey, mailboxType);
        if (message.isSaved()) {
            message.update(mContext, message.toContentValues());
        } else {
            message.save(mContext);
        }
    }

    public void sendMessage(long messageId, long accountId) {
        Account account = Account.restoreAccountWithId(mContext, accountId);
        EmailContent.Message saved = EmailContent.Message.restoreMessageWithId(mContext, messageId);
        if (account != null && saved != null) {
            SendMessageHelper.sendMessage(mContext, account, saved);
        }
    }

    private volatile boolean mSearchRunning;

    /** Whether a server search of the Meizu search screen runs now. */
    public boolean isSearchRunning() {
        return mSearchRunning;
    }

    public void setSearchRunning(Boolean running) {
        mSearchRunning = running != null && running;
    }

    /** The account's search mailbox, made when it has none yet. */
    public Mailbox getSearchMailbox(long accountId) {
        return Mailbox.restoreMailboxWithId(mContext,
                Mailbox.findOrCreateMailboxOfType(mContext, accountId, Mailbox.TYPE_SEARCH));
    }

    /**
     * Changes a state of the messages as the program's own screens do, through the provider's UI message URI
     * ("read", "starred", "mailboxKey"): a move is kept for the account's next sync, which sends it.
     */
    private void updateMessages(long[] messageIds, String uiColumn, long value) {
        ContentValues values = new ContentValues();
        values.put(uiColumn, value);
        for (long id : messageIds) {
            mContext.getContentResolver().update(EmailProvider.uiUri("uimessage", id), values, null, null);
        }
    }

    /**
     * Marks the message read or unread. The Meizu lists say whether they show the virtual list of that flag
     * ({@code inFlagList}); the list follows the provider's change either way.
     */
    public void setMessageRead(long messageId, boolean read, boolean inFlagList) {
        setMessagesRead(new long[] {messageId}, read, inFlagList);
    }

    public void setMessagesRead(long[] messageIds, boolean read, boolean inFlagList) {
        updateMessages(messageIds, "read", read ? 1 : 0);
    }

    /** Stars the message or takes its star away (see {@link #setMessageRead}). */
    public void setMessageStarred(long messageId, boolean starred, boolean inFlagList) {
        setMessagesStarred(new long[] {messageId}, starred, inFlagList);
    }

    public void setMessagesStarred(long[] messageIds, boolean starred, boolean inFlagList) {
        updateMessages(messageIds, "starred", starred ? 1 : 0);
    }

    public void deleteMessages(long[] messageIds) {
        for (long id : messageIds) {
            deleteMessage(id);
        }
    }

    /** Takes the message out of the trash, back to its account's inbox. */
    public void undeleteMessage(long messageId) {
        EmailContent.Message message = EmailContent.Message.restoreMessageWithId(mContext, messageId);
        if (message == null) {
            return;
        }
        Mailbox trash = Mailbox.restoreMailboxWithId(mContext, message.mMailboxKey);
        long inbox = Mailbox.findMailboxOfType(mContext, message.mAccountKey, Mailbox.TYPE_INBOX);
        if (trash != null && trash.mType == Mailbox.TYPE_TRASH && inbox != Mailbox.NO_MAILBOX) {
            updateMessages(new long[] {messageId}, "mailboxKey", inbox);
        }
    }

    /** The account has a mailbox of this type: the one it has, or a new one. */
    public long ensureMailboxOfType(long accountId, int type) {
        return Mailbox.findOrCreateMailboxOfType(mContext, accountId, type);
    }

    /** The account's folder list is read again from its server, in the background. */
    public void updateMailboxList(final long accountId) {
        EmailAsyncTask.runAsyncParallel(new Runnable() {
            @Override
            public void run() {
                EmailServiceProxy proxy = EmailServiceUtils.getServiceForAccount(mContext, accountId);
                if (proxy != null) {
                    try {
                        proxy.updateFolderList(accountId);
                    } catch (RemoteException e) {
                        // the service is gone: the folder list stays as it is
                    }
                }
            }
        });
    }

    /**
     * Syncs one mailbox of the account now (the task and note screens ask after a change, or on
     * the user's refresh), through the program's manual sync of a mailbox.
     */
    public void updateMailbox(long accountId, long mailboxId, boolean userRequest) {
        ServiceController.startSync(mContext, mailboxId, 0);
    }

    /**
     * Loads an attachment of a message through the program's attachment downloads, after
     * delayMillis; the callback, when given, is told as the other listeners are.
     */
    /** {@link #loadAttachment(long, long, long, Result, long)} at once. */
    public void loadAttachment(long attachmentId, long messageId, long accountId, Result callback) {
        loadAttachment(attachmentId, messageId, accountId, callback, 0);
    }

    public void loadAttachment(final long attachmentId, long messageId, long accountId, Result callback,
            long delayMillis) {
        if (callback != null) {
            addResultCallback(callback);
        }
        new android.os.Handler(android.os.Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                com.android.emailcommon.utility.AttachmentDownloadManager.getInstance()
                        .queueDownload(attachmentId);
            }
        }, delayMillis);
    }

    /**
     * Asks the sync manager for a sync of the whole account, as its mailboxes' intervals now
     * stand; a user's request is a manual sync.
     */
    public void refreshAccountSync(long accountId, boolean userRequest) {
        Account account = Account.restoreAccountWithId(mContext, accountId);
        com.android.email.service.EmailServiceUtils.EmailServiceInfo info = account == null ? null
                : com.android.email.service.EmailServiceUtils.getServiceInfo(mContext,
                        account.getProtocol(mContext));
        if (info == null || info.accountType == null) {
            return;
        }
        Bundle extras = new Bundle();
        if (userRequest) {
            extras.putBoolean(android.content.ContentResolver.SYNC_EXTRAS_MANUAL, true);
        }
        android.content.ContentResolver.requestSync(
                new android.accounts.Account(account.mEmailAddress, info.accountType),
                EmailContent.AUTHORITY, extras);
    }

    /**
     * Marks the messages to do, or not (the Meizu list's to-do mark, the list of to-do mail when inTodoList): the
     * program's tables keep no to-do mark, so nothing is stored; the list keeps the mark on its messages.
     */
    public static void setMessagesTodo(Context context, long[] messageIds, boolean todo, boolean inTodoList) {
    }

    /** Deletes an attachment's row (an attachment the compose screen drops). */
    public void deleteAttachment(EmailContent.Attachment attachment) {
        com.android.email.util.MessageUtils.deleteAttachment(mContext, attachment.mId);
    }

    /** Logs a stored message's main values (the debug receiver's dump). */
    public void dumpMessage(Long messageId) {
        EmailContent.Message m = EmailContent.Message.restoreMessageWithId(mContext, messageId);
        EmailLog.e("Controller", m == null ? "No message " + messageId
                : "Message " + m.mId + ": account " + m.mAccountKey + ", mailbox " + m.mMailboxKey
                        + ", server id " + m.mServerId + ", flags " + m.mFlags + ", loaded "
                        + m.mFlagLoaded + ", read " + m.mFlagRead + ", time " + m.mTimeStamp);
    }

    /** Logs a stored mailbox's main values (the debug receiver's dump). */
    public void dumpMailbox(Long mailboxId) {
        Mailbox m = Mailbox.restoreMailboxWithId(mContext, mailboxId);
        EmailLog.e("Controller", m == null ? "No mailbox " + mailboxId
                : "Mailbox " + m.mId + ": account " + m.mAccountKey + ", type " + m.mType
                        + ", server id " + m.mServerId + ", sync key " + m.mSyncKey + ", flags "
                        + m.mFlags);
    }

    /** Hands the debug flags to the mail services (7 all on, 0 all off). */
    public void serviceLogging(int debugFlags) {
        EmailServiceUtils.setServicesLogging(mContext, debugFlags);
    }

    /** The controller's state for the debug receiver's dump: the result listeners registered. */
    public static class ControllerStats {
        public static void dump() {
            Controller controller = sInstance;
            EmailLog.e("Controller", controller == null ? "No controller yet"
                    : "Result listeners: " + controller.mListeners.size());
        }
    }

    /** Deletes an account with its data and its system account (the program's account delete). */
    public void deleteAccount(long accountId) {
        com.android.email.util.AccountUtils.deleteAccount(mContext, accountId);
    }

    /** Deletes a message's row (the program's provider serves no synced delete path). */
    public void deleteMessage(long messageId) {
        EmailContent.delete(mContext, EmailContent.Message.CONTENT_URI, messageId);
    }

    /**
     * Loads the whole body of a partly loaded IMAP or POP3 message from its server (the program's
     * body load, ImapService.syncMessageBodies); the result callbacks hear of it at 100, or of the
     * error.
     */
    public void loadMessageForView(long messageId) {
        EmailContent.Message message = EmailContent.Message.restoreMessageWithId(mContext, messageId);
        if (message == null) {
            getCallbackProxy().loadMessageForViewCallback(
                    new MessagingException("Message #" + messageId + " is gone"), -1, messageId, 0);
            return;
        }
        ArrayList<Long> ids = new ArrayList<Long>();
        ids.add(messageId);
        try {
            com.android.email.service.ImapService.syncMessageBodies(message.mAccountKey,
                    message.mMailboxKey, ids);
            getCallbackProxy().loadMessageForViewCallback(null, message.mAccountKey, messageId, 100);
        } catch (MessagingException e) {
            getCallbackProxy().loadMessageForViewCallback(e, message.mAccountKey, messageId, 0);
        }
    }

    /**
     * The rest of a truncated Exchange message: the program's Exchange sync has no such fetch, so
     * the callbacks hear that it was not done.
     */
    public void loadMore(long messageId) {
        getCallbackProxy().loadMoreCallback(
                new MessagingException("Loading more of a message is not supported"), messageId, 0);
    }

    public boolean isExchangeAccount(Account account) {
        return account != null && account.isEasAccount(mContext);
    }

    /** Gives a mailbox another lookback and syncs it. */
    public void updateSyncLookback(long accountId, long mailboxId, int syncLookback) {
        android.content.ContentValues values = new android.content.ContentValues();
        values.put(com.android.emailcommon.provider.Mailbox.SYNC_LOOKBACK, syncLookback);
        EmailContent.update(mContext, com.android.emailcommon.provider.Mailbox.CONTENT_URI, mailboxId,
                values);
        updateMailbox(accountId, mailboxId, false);
    }

    /** Sends what waits in the account's outbox: the outbox is synced now. */
    public void sendPendingMessages(long accountId, boolean userRequest) {
        long outboxId = com.android.emailcommon.provider.Mailbox.findMailboxOfType(mContext, accountId,
                com.android.emailcommon.provider.Mailbox.TYPE_OUTBOX);
        if (outboxId != com.android.emailcommon.provider.Mailbox.NO_MAILBOX) {
            updateMailbox(accountId, outboxId, userRequest);
        }
    }

    /*
     * The Samsung builds' calls. The Sync&Connect ones hand on to its client (SyncConnectImpl),
     * whose answers come back through the results' listeners.
     */
    public void getAvailableAccounts() {
        SyncConnectImpl.getInstance(mContext).getAvailableAccounts();
    }

    public List<SncEndpoint> getAvailableAccountsFromLocalStore() {
        return SyncConnectImpl.getInstance(mContext).getAvailableAccountsFromLocalStore();
    }

    public SncProfileV2 getEasAccountsFromLocalStore() {
        return SyncConnectImpl.getInstance(mContext).getEasAccountsFromLocalStore();
    }

    public List<SncUserEndpoint> getUserConfiguredAccountsFromLocalStore() {
        return DatabaseUtils.getConfiguredAccountsFromLocalStore(mContext);
    }

    /** Adds the account at the Sync&Connect server; the last argument is the caller's mark. */
    public void addUserAccount(String providerName, String userName, String password,
            List<SncService> services, boolean fromSetup) {
        SyncConnectImpl.getInstance(mContext).addUserAccount(providerName, userName, password,
                services);
    }

    public void modifyUserAccount(long accountId, Bundle info, List<SncService> services) {
        SyncConnectImpl.getInstance(mContext).modifyUserAccount(accountId, info, services);
    }

    /** Asks for the user's Sync&Connect profile (the argument is the caller's request kind). */
    public void getUserProfile(int kind) {
        SyncConnectImpl.getInstance(mContext).getUserProfile();
    }

    public void updateUserProfile(int kind, SncProfileV2 profile) {
        SyncConnectImpl.getInstance(mContext).updateUserProfileV2(profile);
    }

    /** The sync window (SyncWindow) that covers the given days; 0 or less: all. */
    public int getSyncLookbackWindow(int days) {
        if (days <= 0) {
            return com.android.emailcommon.service.SyncWindow.SYNC_WINDOW_ALL;
        } else if (days <= 1) {
            return com.android.emailcommon.service.SyncWindow.SYNC_WINDOW_1_DAY;
        } else if (days <= 3) {
            return com.android.emailcommon.service.SyncWindow.SYNC_WINDOW_3_DAYS;
        } else if (days <= 7) {
            return com.android.emailcommon.service.SyncWindow.SYNC_WINDOW_1_WEEK;
        } else if (days <= 14) {
            return com.android.emailcommon.service.SyncWindow.SYNC_WINDOW_2_WEEKS;
        } else if (days <= 31) {
            return com.android.emailcommon.service.SyncWindow.SYNC_WINDOW_1_MONTH;
        }
        return com.android.emailcommon.service.SyncWindow.SYNC_WINDOW_ALL;
    }

    /**
     * Adds the account to the AccountManager with the syncs asked (mail, contacts, calendar; the
     * program's services sync no tasks or notes); the protocol is the account's own.
     */
    public android.accounts.AccountManagerFuture<Bundle> addSystemAccount(Context context,
            Account account, boolean email, boolean contacts, boolean calendar, boolean tasks,
            boolean notes, String protocol) {
        return EmailServiceUtils.addAccountToManager(context, account, email, calendar, contacts,
                null);
    }

    /** The largest upload the account's server takes (MzUtility's limits). */
    public int getMaxAttachmentUploadSize(long accountId) {
        return MzUtility.getAccountAttachmentSizeLimit(
                Account.restoreAccountWithId(mContext, accountId), this);
    }

    /**
     * The Samsung IMAP push of an account's inbox, through the account's push front
     * (LegacyPushFactory): started, stopped, or all pushes reset (the reason given).
     */
    public void startPush(long accountId) {
        Mailbox inbox = Mailbox.restoreMailboxOfType(mContext, accountId, Mailbox.TYPE_INBOX);
        if (inbox != null) {
            LegacyPushFactory.getLegacyPushAdapter(mContext, accountId).startPush(accountId, inbox);
        }
    }

    public void stopPush(long accountId) {
        Mailbox inbox = Mailbox.restoreMailboxOfType(mContext, accountId, Mailbox.TYPE_INBOX);
        if (inbox != null) {
            LegacyPushFactory.getLegacyPushAdapter(mContext, accountId).stopPush(inbox);
        }
    }

    public void resetPush(int reason) {
        for (Account account : Account.restoreAccounts(mContext)) {
            LegacyPushFactory.getLegacyPushAdapter(mContext, account.mId).resetPush();
        }
    }

    /** Whether attachment loads are to stop: one, or all of them. */
    private volatile boolean mAttachDownStop;
    private volatile boolean mAttachDownAllStop;

    public boolean IsAttachdownstop() {
        return mAttachDownStop;
    }

    public boolean IsAttachdownAllStop() {
        return mAttachDownAllStop;
    }

    public void SetAttachdownstop(boolean stop) {
        mAttachDownStop = stop;
    }

    public void SetAttachdownAllStop(boolean stop) {
        mAttachDownAllStop = stop;
        mAttachDownStop = stop;
    }

    /** A send failed: the failure is posted for the message. */
    public static void showSendingNotification_fail(long messageId, long accountId, String subject) {
        NotificationController.getInstance(getInstance().mContext).showSendFailedNotification(
                accountId, messageId, subject);
    }

    /** A send ended: the sending notice is brought up to date. */
    public static void showSendingNotification_finish(long messageId, long accountId, String subject) {
        NotificationController.getInstance(getInstance().mContext).updateSendingNotification();
    }

    /** An attachment's fetch progress, told to the results' listeners. */
    public class MessageRetrievalListenerBridge implements Folder.MessageRetrievalListener {
        private final long mMessageId;
        private final long mAttachmentId;
        private final long mAccountId;

        public MessageRetrievalListenerBridge(long messageId, long attachmentId) {
            mMessageId = messageId;
            mAttachmentId = attachmentId;
            mAccountId = Account.getAccountIdForMessageId(mContext, messageId);
        }

        @Override
        public void messageRetrieved(com.android.emailcommon.mail.Message message) {
        }

        @Override
        public void loadAttachmentProgress(int progress) {
            getCallbackProxy().loadAttachmentCallback(null, mAccountId, mMessageId, mAttachmentId,
                    progress);
        }
    }

    /** A status code as a result: 0 done and 1 in progress are no failure. */
    private static MessagingException result(int statusCode) {
        return statusCode == 0 || statusCode == 1 ? null : new MessagingException(statusCode);
    }

    /** The mail services' reports, told to the results' listeners. */
    public class ServiceCallback extends IEmailServiceCallback.Stub {
        @Override
        public void onSyncStatus(long accountId, long mailboxId, int progress, int statusCode) {
            getCallbackProxy().updateMailboxCallback(result(statusCode), accountId, mailboxId,
                    progress, 0);
        }

        @Override
        public void syncMailboxListStatus(long accountId, int statusCode, int progress) {
            getCallbackProxy().updateMailboxListCallback(result(statusCode), accountId, progress);
        }

        @Override
        public void syncMailboxStatus(long mailboxId, int statusCode, int progress) {
            Mailbox mailbox = Mailbox.restoreMailboxWithId(mContext, mailboxId);
            getCallbackProxy().updateMailboxCallback(result(statusCode),
                    mailbox == null ? -1 : mailbox.mAccountKey, mailboxId, progress, 0);
        }

        @Override
        public void loadAttachmentStatus(long messageId, long attachmentId, int statusCode,
                int progress) {
            getCallbackProxy().loadAttachmentCallback(result(statusCode),
                    Account.getAccountIdForMessageId(mContext, messageId), messageId,
                    attachmentId, progress);
        }

        public void loadMessageForViewStatus(long messageId, int statusCode, int progress) {
            getCallbackProxy().loadMessageForViewCallback(result(statusCode),
                    Account.getAccountIdForMessageId(mContext, messageId), messageId, progress);
        }

        public void sendPendingMessagesStatus(long accountId, int statusCode, long messageId,
                int progress) {
            getCallbackProxy().sendMailCallback(result(statusCode), accountId, messageId,
                    progress);
        }

        public void addUserAccountStatus(Bundle status, long accountId) {
            getCallbackProxy().addUserAccountCallback(status, accountId);
        }

        public void modifyUserAccountStatus(Bundle status) {
            getCallbackProxy().modifyUserAccountCallback(status);
        }

        public void deleteUserAccountStatus(Bundle status, long accountId) {
            getCallbackProxy().deleteAccountCallback(status, accountId);
        }

        public void getUserProfileStatus(Bundle status, SncProfileV2 profile) {
            getCallbackProxy().getUserProfileV2Callback(status, profile);
        }

        public void getUserProfileV2Status(Bundle status, SncProfileV2 profile) {
            getCallbackProxy().getUserProfileV2Callback(status, profile);
        }

        public void updateUserProfileStatus(Bundle status) {
            getCallbackProxy().updateUserProfileCallback(status);
        }

        public void deleteProfileStatus(Bundle status) {
            getCallbackProxy().deleteUserProfileCallback(status);
        }

        public void getAvailableAccountStatus(Bundle status, List<SncEndpoint> endpoints) {
            getCallbackProxy().getAvailableAccountCallback(status, endpoints);
        }

        /** The configured accounts are read from the local store (getUserConfiguredAccountsFromLocalStore). */
        public void getUserConfiguredAccountStatus(Bundle status, List<SncUserEndpoint> endpoints) {
        }

        public void addAccountFromWebPortal(long accountId, String address) {
            getCallbackProxy().addAccountFromWebCallback(accountId, address);
        }

        public void deleteAccountFromWebPortal(long accountId, String address) {
            getCallbackProxy().deleteAccountFromWebCallback(accountId, address);
        }

        public void deactivateSnc(boolean isBackground) {
            getCallbackProxy().deactivateSncCallback(isBackground);
        }
    }

    /** The POP3/IMAP controller's events, told to the results' listeners. */
    public class LegacyListener extends MessagingListener {
        @Override
        public void syncMailboxStatus(long mailboxId, MessagingException result, int progress) {
            Mailbox mailbox = Mailbox.restoreMailboxWithId(mContext, mailboxId);
            getCallbackProxy().updateMailboxCallback(result,
                    mailbox == null ? -1 : mailbox.mAccountKey, mailboxId, progress, 0);
        }

        @Override
        public void listFoldersFinished(long accountId) {
            getCallbackProxy().updateMailboxListCallback(null, accountId, 100);
        }

        @Override
        public void listFoldersFailed(long accountId, String message) {
            getCallbackProxy().updateMailboxListCallback(new MessagingException(message),
                    accountId, 0);
        }

        @Override
        public void checkMailFinished(Context context, long accountId, long mailboxId, long tag,
                MessagingException result) {
            getCallbackProxy().serviceCheckMailCallback(result, accountId, mailboxId, 100, tag);
        }

        @Override
        public void sendPendingMessagesCompleted(long accountId) {
            getCallbackProxy().sendMailCallback(null, accountId, -1, 100);
        }

        @Override
        public void sendPendingMessagesFailed(long accountId, long messageId,
                MessagingException reason) {
            getCallbackProxy().sendMailCallback(reason, accountId, messageId, 0);
        }
    }

    /**
     * The results of the mail work, one callback a kind; a listener overrides those it shows.
     */
    public static abstract class Result {
        public void OoOCallback(MessagingException result, long accountId, int progress,
                Bundle oooResults) {
        }

        public void accountChangedCallback(long accountId) {
        }

        public void addAccountFromWebCallback(long accountId, String address) {
        }

        public void addUserAccountCallback(Bundle status, long accountId) {
        }

        public void cancelSendingMessageCallback(long messageId, long accountId) {
        }

        public void changeMailboxCallback(MessagingException result, int command, long mailboxId,
                int progress) {
        }

        public void deactivateSncCallback(boolean result) {
        }

        public void deleteAccountCallback(Bundle status, long accountId) {
        }

        public void deleteAccountFromWebCallback(long accountId, String address) {
        }

        public void deleteUserProfileCallback(Bundle status) {
        }

        public void deviceInfoCallback(int result) {
        }

        public void emptyTrashCallback(MessagingException result, long accountId, int progress) {
        }

        public void folderCommandCallback(int command, MessagingException result, long mailboxId) {
        }

        public void getAvailableAccountCallback(Bundle status, List<SncEndpoint> endpoints) {
        }

        public void getUserProfileV2Callback(Bundle status, SncProfileV2 profile) {
        }

        public void loadAttachmentCallback(MessagingException result, long accountId,
                long messageId, long attachmentId, int progress) {
        }

        public void loadAttachmentCallback(MessagingException result, long accountId,
                long messageId, long attachmentId, int progress, int status) {
        }

        public void loadMessageForViewCallback(MessagingException result, long accountId,
                long messageId, int progress) {
        }

        public void loadMessageForViewCallback(MessagingException result, long accountId,
                long messageId, int progress, int status) {
        }

        public void loadMoreCallback(MessagingException result, long messageId, int progress) {
        }

        public void modifyUserAccountCallback(Bundle status) {
        }

        public void moveConvAlwaysCallback(MessagingException result, byte[] convId, int progress,
                int ignore) {
        }

        public void moveMessageCallback(MessagingException result, long messageId) {
        }

        public void searchMailboxCallback(MessagingException result, long accountKey,
                long mailboxKey, int progress, int numResults, String extras, String result1) {
        }

        public void sendMailCallback(MessagingException result, long accountId, long messageId,
                int progress) {
        }

        public void sendMeetingEditedResponseCallback(boolean result, long messageId,
                long editedId) {
        }

        public void serviceCheckMailCallback(MessagingException result, long accountId,
                long mailboxId, int progress, long tag) {
        }

        public void setupAccountCallback(Bundle results) {
        }

        public void updateMailboxCallback(MessagingException result, long accountId,
                long mailboxId, int progress, int numNewMessages) {
        }

        public void updateMailboxCallback(MessagingException result, long accountId,
                long mailboxId, int progress, int numNewMessages, ArrayList<Long> newMessageIds) {
        }

        public void updateMailboxListCallback(MessagingException result, long accountId,
                int progress) {
        }

        public void updateUserProfileCallback(Bundle status) {
        }

        public void validatePasswordCallback(MessagingException result, long accountId) {
        }

        /** The Meizu screens' callbacks: an account's work moved on. */
        public void onProgress(long accountId) {
        }

        /** A message's body was synced, with the ids of the messages to fetch next. */
        public void onSyncResult(MessagingException result, long accountId, long messageId,
                int progress, int status, ArrayList<Long> futureIds) {
        }

        /** A mailbox's sync ended, or a page more of it was loaded. */
        public void onSyncFinished(MessagingException result, long accountId, long mailboxId,
                String progressText, boolean loadingMore, int progress) {
        }

        /** A mailbox command (a move or copy into it) ran. */
        public void onMailboxResult(MessagingException result, long accountId, long mailboxId,
                String folderServerId, int progress) {
        }

        /** An attachment's download moved on, of its whole size. */
        public void onAttachmentProgress(MessagingException result, long accountId, long messageId,
                long attachmentId, int progress, int progressMax) {
        }
    }
    /** Deletes the messages of the account (the reading screen's draft it replaced). */
    public void deleteMessage(long[] messageIds, long accountId) {
        deleteMessages(messageIds);
    }

    /** The password typed after a failed sign-in: kept as the account's incoming password, then the account syncs. */
    public void validatePassword(final long accountId, final String password) {
        EmailAsyncTask.runAsyncParallel(new Runnable() {
            @Override
            public void run() {
                Account account = Account.restoreAccountWithId(mContext, accountId);
                HostAuth recv = account == null ? null
                        : HostAuth.restoreHostAuthWithId(mContext, account.mHostAuthKeyRecv);
                if (recv == null) {
                    return;
                }
                ContentValues values = new ContentValues();
                values.put(HostAuth.PASSWORD, password);
                recv.update(mContext, values);
                refreshAccountSync(accountId, true);
            }
        });
    }

    /** The rights-management templates of the account: no licence service is here (irm.IRMEnforcer), none to fetch. */
    public void refreshIRMTemplates(long accountId) {
    }

    /** Answers the meeting request of the message through its account's service, in the background. */
    public void sendMeetingResponse(final long messageId, final int response) {
        EmailAsyncTask.runAsyncParallel(new Runnable() {
            @Override
            public void run() {
                EmailContent.Message message = EmailContent.Message.restoreMessageWithId(mContext, messageId);
                EmailServiceProxy proxy = message == null ? null
                        : EmailServiceUtils.getServiceForAccount(mContext, message.mAccountKey);
                if (proxy != null) {
                    try {
                        proxy.sendMeetingResponse(messageId, response);
                    } catch (RemoteException e) {
                        // the service is gone: the request stays unanswered
                    }
                }
            }
        });
    }

    /** The account's SMS sync switch changed (stored in its flags): the account syncs again with it. */
    public void changeSmsSettings(long accountId) {
        refreshAccountSync(accountId, false);
    }

    /** The account's sync window changed: its mailboxes take it and the account syncs again. */
    public void resetCheckSyncLookbackForAccount(Account account) {
        android.content.ContentValues values = new android.content.ContentValues();
        values.put(com.android.emailcommon.provider.Mailbox.SYNC_LOOKBACK, account.getSyncLookback());
        mContext.getContentResolver().update(com.android.emailcommon.provider.Mailbox.CONTENT_URI, values,
                com.android.emailcommon.provider.Mailbox.ACCOUNT_KEY + "=?", new String[] {String.valueOf(account.mId)});
        refreshAccountSync(account.mId, false);
    }

    /** Deletes the messages of the account's trash; the result callbacks hear of it at 100. */
    public void emptyTrash(long accountId) {
        long trashId = com.android.emailcommon.provider.Mailbox.findMailboxOfType(mContext, accountId,
                com.android.emailcommon.provider.Mailbox.TYPE_TRASH);
        if (trashId != com.android.emailcommon.provider.Mailbox.NO_MAILBOX) {
            mContext.getContentResolver().delete(EmailContent.Message.CONTENT_URI,
                    EmailContent.MessageColumns.MAILBOX_KEY + "=?", new String[] {String.valueOf(trashId)});
        }
        mCallbackProxy.emptyTrashCallback(null, accountId, 100);
    }

    /** Set while the file view that asked for a parse is gone: the parsed message is then dropped. */
    private static volatile boolean sParseCancel;

    public static void setParseCancel(boolean cancel) {
        sParseCancel = cancel;
    }

    /**
     * An .eml at the uri, parsed and stored with its attachments in the attachment mailbox (where the program keeps
     * the messages it opens from files, whatever account asked); null when it cannot be read or the parse was
     * cancelled meanwhile.
     */
    public EmailContent.Message loadMessageFromUri(android.net.Uri uri, int accountId) {
        EmailContent.Message message = com.android.email.util.MessageUtils.loadMessageFromUri(mContext, uri);
        if (message != null && sParseCancel) {
            deleteAttachmentMessages(message);
            return null;
        }
        return message;
    }

    /** A message opened from a file goes: its attachment files and its row. */
    public void deleteAttachmentMessages(EmailContent.Message message) {
        if (message == null) {
            return;
        }
        com.android.emailcommon.utility.AttachmentUtilities.deleteAllAttachmentFiles(mContext,
                message.mAccountKey, message.mId);
        deleteMessage(message.mId);
    }
}
