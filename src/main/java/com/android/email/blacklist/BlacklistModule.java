/*
 * Keeps a blacklist of senders and domains and moves matching mail to each account's junk folder.
 * A single instance, made by getInstance with the first Context, serves all callers.
 * blockSendersOrDomains and unBlockSendersOrDomains run as background tasks: they turn the
 * selected messages into blacklist rows or provider delete operations, then move the messages to
 * the junk folder or the inbox. processBlacklistMessages drains message rows flagged
 * processdirty=1, checks each sender against the current list and clears the flag. getSpamFolderId
 * finds or creates the junk mailbox and stores its id on the account, and the block and drain
 * paths depend on that id.
 */
package com.android.email.blacklist;

import android.app.Activity;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.ConditionVariable;
import android.os.RemoteException;
import android.widget.Toast;

import com.android.email.Controller;
import com.android.email.Email;
import com.android.email.EmailUtility;
import com.android.email.Log;
import com.android.email.R;
import com.android.email.activity.ActivityResourceInterface;
import com.android.email.mail.Store;
import com.android.emailcommon.mail.Address;
import com.android.emailcommon.mail.Folder;
import com.android.emailcommon.mail.MessagingException;
import com.android.emailcommon.provider.EmailContent;
import com.android.emailcommon.provider.Account;
import com.android.emailcommon.provider.BlackList;
import com.android.emailcommon.provider.Mailbox;
import com.android.emailcommon.utility.BlackListModuleUtility;
import com.android.emailcommon.utility.Utility;

import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public class BlacklistModule {
    /**
     * Lazily created singleton; because getInstance is synchronized, one instance is made, holding
     * the Context from the first call.
     */
    private static BlacklistModule INSTANCE = null;
    private Context mContext;

    /**
     * Static guard so only one drain loop from processBlacklistMessages runs at a time; it is set
     * before the async task starts and cleared when the loop finds no more dirty rows.
     */
    private static boolean isprocessing = false;

    /**
     * Set during a block run when a sender is already in the blacklist; it picks which toast ends
     * the run and is reset at both the start and the end of each run.
     */
    private boolean mIsDuplicateAddress;

    /**
     * Later calls ignore their Context argument and return the first instance, so every caller
     * shares the first Context.
     */
    public static synchronized BlacklistModule getInstance(Context _context) {
        if (INSTANCE == null) {
            INSTANCE = new BlacklistModule(_context);
        }
        return INSTANCE;
    }

    /**
     * Leaves mContext null; getInstance never uses this constructor.
     */
    private BlacklistModule()
    {
    }

    private BlacklistModule(Context _context) {
        mContext = _context;
    }

    /**
     * Returns at once when a drain is already running; rows flagged after that point are still
     * handled because the running loop re-queries until none are left. Each pass loads the
     * blacklist once, moves each blocked message not in drafts, sent or junk to the junk folder,
     * then clears the flags of the whole batch, even when the blacklist is empty.
     */
    public void processBlacklistMessages()
    {
        // fetch the list of message from the table which are saved after the
        // last block/Unblocked message
        Log.d("BlacklistModule", "processBlacklistMessages");
        if ( !isprocessing) {
            isprocessing = true;
            Utility.runAsync(new Runnable() {
                public void run() {
                    // A null result (no cursor) or an empty array ends the loop before any work is
                    // done.
                    long[] messagesIds = getBlackListMessagesToProcess();
                    while (messagesIds != null && messagesIds.length > 0) {
                        // The list is rebuilt on every pass, so senders blocked while draining
                        // apply to later batches.
                        List<String> blackListSenders = BlackList.generateBlacklistList(mContext);

                        if (blackListSenders.size() > 0) {
                            for (long msgId : messagesIds) {
                                // A message deleted since it was flagged is skipped, but its flag
                                // is still cleared with the rest of the batch.
                                EmailContent.Message msg = EmailContent.Message.restoreMessageWithId(mContext, msgId);
                                if (msg != null) {
                                    // Only the first From address is checked, and a null result is
                                    // passed to isSenderBlockedByUser as it is.
                                    Address senderEmail = Address.unpackFirst(msg.mFrom);

                                    if (BlackListModuleUtility.isSenderBlockedByUser(senderEmail,
                                            blackListSenders)) {
                                        if (msg.mMailboxType != Mailbox.TYPE_DRAFTS && msg.mMailboxType != Mailbox.TYPE_SENT
                                                && msg.mMailboxType != Mailbox.TYPE_JUNK) {
                                            moveMailtoJunkFolder(msg);
                                        }
                                    }
                                }
                            }
                        }
                        // Clearing the flags is what lets the loop end; without it the same ids
                        // would come back from every query.
                        updateProcessDirtyFlag(messagesIds);
                        messagesIds = getBlackListMessagesToProcess();
                    }
                    // Reset only once a query returns no dirty ids, so the next call can start a
                    // new drain.
                    isprocessing = false;
                }
            });
        }
    }

    /**
     * Gets the account's junk mailbox through getSpamFolderId, which may create it, and moves the
     * one message there unless it is already in that mailbox. Any exception, including a
     * MessagingException from folder creation, is printed and swallowed, so the drain loop goes on
     * with the next message.
     */
    private void moveMailtoJunkFolder(EmailContent.Message msg) {
        try {
            Account account = Account.restoreAccountWithId(mContext, msg.mAccountKey);
            long targetMailboxId = getSpamFolderId(account);
            // A result of 0 or below means no junk folder could be found or created.
            if (targetMailboxId <= 0) {
                Log.w("BlacklistModule", "fail to create junk folder");
            } else if (msg.mMailboxKey != targetMailboxId) {
                Controller.getInstance().moveMessageToFolder(new long[] {
                    msg.mId
                }, account, account.mId, targetMailboxId, msg.mMailboxKey, false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds candidate entries from the first sender address with
     * BlackListModuleUtility.getSenderList and returns true as soon as one of them is present in
     * the blacklist table. A message with no parseable sender, or a sender with no address, yields
     * false.
     */
    public boolean isMessageBlockedByUser(EmailContent.Message msg) {
        Address senderEmail = Address.unpackFirst(msg.mFrom);
        Long accID = msg.mAccountKey;
        ArrayList<String> senderList = null;

        if (senderEmail != null) {
            String senderAddress = senderEmail.getAddress();
            if (senderAddress != null) {
                senderList = BlackListModuleUtility.getSenderList(senderAddress);
                int mSenderListSize = senderList.size();
                for (int count = 0; count < mSenderListSize; count++) {
                    BlackListSenderInfo itemSender = new BlackListSenderInfo(mContext,
                            senderList.get(count), accID, msg.mId);
                    if (itemSender != null) {
                        if (isBlocked(itemSender)) {

                            return true;
                        }
                    }
                }
            }
        }

        return false;
    }

    /**
     * Presence of the entry in the blacklist table is the only test.
     */
    public boolean isBlocked(final BlackListSenderInfo item)
    {
        return item.isPresentInBlackListTable();
    }

    /**
     * Rejects a null or empty id array right away with InvalidParameterException, before any task
     * starts. The background run resolves the junk folder first; if that fails it only shows a
     * failure toast. Otherwise it builds one entry per message, by address or by domain according
     * to isDomain. For a sender that is already blocked it just moves the message to junk; for a
     * new one it inserts the entry while the table holds fewer than 200 rows, then moves the
     * message.
     */
    public AsyncTask<Void, Void, Void> blockSendersOrDomains(
            final Activity activity, final long[] messageIds, final long accountId,
            final boolean isDomain)
    {
        Log.d("BlacklistModule", "blockMessageSenders2() is called : " + accountId);
        if (messageIds == null || messageIds.length == 0) {
            throw new InvalidParameterException();
        }

        return Utility.runAsync(new Runnable() {
            public void run() {
                Account account = Account.restoreAccountWithId(mContext, accountId);
                mIsDuplicateAddress = false;
                boolean isAddressAdded = false;
                long targetMailboxId = -1L;
                try {
                    // A MessagingException from folder lookup or creation leaves targetMailboxId
                    // at -1, which takes the failure branch below.
                    targetMailboxId = getSpamFolderId(account);
                } catch (MessagingException e) {
                    e.printStackTrace();
                }
                if (targetMailboxId <= 0L) {
                    Log.w("BlacklistModule", "fail to create junk folder");
                    if (activity != null) {
                        EmailUtility.showToast(activity,
                                activity.getString(R.string.message_movefailed_toast),
                                Toast.LENGTH_LONG);
                    }
                } else {
                    ArrayList<BlackListSenderInfo> blackListArrayList;
                    if (isDomain != true) {
                        blackListArrayList = prepareBlackListSendersArray(messageIds, accountId);
                    } else {
                        blackListArrayList = prepareBlackListDomainArray(messageIds, accountId);
                    }

                    // Only the first message's mailbox is looked up, and it is passed as the
                    // source mailbox for every move below, so the ids are expected to come from
                    // one mailbox.
                    Mailbox mailbox = Mailbox.getMailboxForMessageId(mContext, messageIds[0]);

                    if (mailbox != null && blackListArrayList != null
                            && !blackListArrayList.isEmpty()) {

                        // The count is read once and then tracked locally: from 198, two inserts
                        // bring it to 200 and the third new entry hits the cap branch.
                        long recordCount = getBlackListCountFromDB();
                        Log.v("BlacklistModule",
                                "Total Blacklist record count = " + recordCount);
                        Iterator<BlackListSenderInfo> iter = blackListArrayList.iterator();
                        while (iter.hasNext()) {
                            BlackListSenderInfo item = iter.next();
                            // Each entry is looked up twice here, once to flag duplicates and once
                            // to choose the branch.
                            if (isBlocked(item)) {
                                mIsDuplicateAddress = true;
                            }
                            if (isBlocked(item) && targetMailboxId > 0) {
                                Controller.getInstance().moveMessageToFolder(new long[] {
                                    item.getMsgId()
                                }, account, account.mId, targetMailboxId, mailbox.mId,
                                        false);
                            } else {
                                // at most 200 entries are kept in the blacklist table
                                if (200L - recordCount > 0) {
                                    // The insert comes before the move, so a message is moved only
                                    // once its sender is recorded.
                                    item.insertIntoBlackListTable();
                                    isAddressAdded = true;
                                    recordCount = recordCount + 1;
                                } else {
                                    Log.w("BlacklistModule",
                                            "BlacklistModule: total number of record in blacklist table exceed count 200");

                                    EmailUtility.showToast(activity,
                                            "Total number of spam filter list entry reached maximum value 200.",
                                            Toast.LENGTH_LONG);
                                    // Ends the whole run at the cap, so the message of the capped
                                    // entry and all later ones stay in their mailbox.
                                    break;
                                }

                                if (targetMailboxId > 0) {
                                    Controller.getInstance().moveMessageToFolder(new long[] {
                                        item.getMsgId()
                                    }, account, account.mId, targetMailboxId, mailbox.mId,
                                            false);
                                }
                            }
                        }
                    }

                    // The duplicate toast wins: if any entry was already blocked, the success
                    // toast is not shown even when other entries were added.
                    if (activity != null && mIsDuplicateAddress) {
                        EmailUtility.showToast(activity, activity.getString(R.string.saveas_already_exists),
                                Toast.LENGTH_LONG);
                    } else {
                        if (isAddressAdded && activity != null) {
                            if (isDomain != true) {
                                EmailUtility.showToast(activity, activity.getString(
                                        R.string.blacklist_add_spam_address), Toast.LENGTH_LONG);
                            } else {
                                EmailUtility.showToast(activity,
                                        activity.getString(R.string.blacklist_add_spam_domain),
                                        Toast.LENGTH_LONG);
                            }
                        }
                    }
                    mIsDuplicateAddress = false;
                }
            }
        });
    }

    /**
     * Unlike the block path, a null or empty id array returns null instead of throwing, so callers
     * must handle a missing task. The task needs an inbox id above 0, the account and the first
     * message's mailbox. It then gathers address, domain and sub-domain delete operations for
     * every message, applies them in one batch and moves all the messages to the inbox.
     */
    public AsyncTask<Void, Void, Void> unBlockSendersOrDomains(
            final long[] messageIds, final long accountId)
    {
        Log.d("BlacklistModule", "UnblockMessageSenders() is called : " + accountId);
        if (messageIds == null || messageIds.length == 0) {
            return null;
        }

        return Utility.runAsync(new Runnable() {
            public void run() {
                // unblocked messages go back to the inbox (mailbox type 0)
                long targetMailboxId = Controller.getInstance().findOrCreateMailboxOfType(
                        accountId, Mailbox.TYPE_INBOX);
                if (targetMailboxId > 0) {
                    Account account = Account.restoreAccountWithId(mContext,
                            accountId);
                    Mailbox mailbox = Mailbox.getMailboxForMessageId(mContext, messageIds[0]);
                    // If the account or the mailbox is missing, nothing is deleted and nothing
                    // moves.
                    if (account != null && mailbox != null) {

                        // Messages are walked from last to first; this only sets the order of the
                        // delete operations.
                        int mDeleteCommonLength = messageIds.length - 1;
                        ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
                        for (int c = mDeleteCommonLength; c >= 0; c--) {
                            ArrayList<ContentProviderOperation> tempOps =
                                    getUnBlackAddressAndDomainDeleteOperations(messageIds[c], accountId);
                            if (tempOps != null && !tempOps.isEmpty()) {
                                ops.addAll(tempOps);
                            }
                        }

                        try {
                            // If the batch throws, the move below is skipped, so the messages stay
                            // where they are when their entries could not be removed.
                            mContext.getContentResolver().applyBatch("com.android.email.provider", ops);
                            Controller.getInstance().moveMessageToFolder(messageIds, account,
                                    account.mId, targetMailboxId, mailbox.mId, false);
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        } catch (OperationApplicationException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });
    }

    /**
     * Synchronous form of the insert step in blockSendersOrDomains: inserts entries in order until
     * the table holds 200 rows, then shows a toast through mContext. A null item also reaches the
     * cap branch and ends the loop, so entries after it are not inserted.
     */
    public void insertAddresses(ArrayList<BlackListSenderInfo> blackListedAddressList)
    {
        Iterator<BlackListSenderInfo> iter = blackListedAddressList.iterator();
        long recordCount = getBlackListCountFromDB();
        Log.v("BlacklistModule", "Total Blacklist record count = " + recordCount);
        while (iter.hasNext()) {
            BlackListSenderInfo item = iter.next();

            if (200L - recordCount > 0 && item != null) {
                item.insertIntoBlackListTable();
                recordCount = recordCount + 1;
            } else {
                Log.w("BlacklistModule",
                        "BlacklistModule: total number of record in blacklist table exceed count 200");

                Toast.makeText(mContext,
                        "Total number of spam filter list entry reached maximum value 200.",
                        Toast.LENGTH_LONG).show();
                break;
            }

        }
    }

    /**
     * Asks each non-null entry to update its address and domain data in the blacklist table; null
     * entries are logged and skipped, so one of them does not stop the rest.
     */
    public void updateEmailaddressDomaininfo(ArrayList<BlackListSenderInfo> blackListedAddressList)
    {
        Iterator<BlackListSenderInfo> iter = blackListedAddressList.iterator();

        while (iter.hasNext()) {
            BlackListSenderInfo item = iter.next();
            if (item != null) {
                item.updateEmailaddressDomaininfoInBlackListTable();
            } else {
                Log.d("BlacklistModule", "item is null");
            }
        }
    }

    /**
     * Builds one type-0 entry per message that still exists, walking the ids from last to first. A
     * message without a parseable From address still gets an entry, with an empty address string.
     * Returns null only for a null or empty id array.
     */
    private ArrayList<BlackListSenderInfo> prepareBlackListSendersArray(long[] messageIds,
            long accountID)
    {
        ArrayList<BlackListSenderInfo> blackListedInfoList = null;
        if (messageIds != null && messageIds.length != 0) {
            blackListedInfoList = new ArrayList<BlackListSenderInfo>();
            int mDeleteCommonLength = messageIds.length - 1;
            for (int c = mDeleteCommonLength; c >= 0; c--) {

                EmailContent.Message msg = EmailContent.Message.restoreMessageWithId(mContext, messageIds[c]);
                if (msg != null) {
                    String displayName = msg.mDisplayName;
                    Address senderEmail = Address.unpackFirst(msg.mFrom);
                    String emailAddress = "";

                    if (senderEmail != null) {
                        emailAddress = senderEmail.getAddress();
                    }
                    // type 0: a single sender address
                    BlackListSenderInfo item = new BlackListSenderInfo(mContext, displayName,
                            emailAddress, accountID, messageIds[c], 0);

                    blackListedInfoList.add(item);
                }
            }
        }

        return blackListedInfoList;
    }

    private ArrayList<BlackListSenderInfo> prepareBlackListDomainArray(long[] messageIds,
            long accountID)
    {
        ArrayList<BlackListSenderInfo> blackListedInfoList = null;
        if (messageIds != null && messageIds.length != 0) {
            blackListedInfoList = new ArrayList<BlackListSenderInfo>();
            int mDeleteCommonLength = messageIds.length - 1;
            for (int c = mDeleteCommonLength; c >= 0; c--) {
                EmailContent.Message msg = EmailContent.Message.restoreMessageWithId(mContext, messageIds[c]);
                if (msg != null) {
                    String displayName = "";
                    String emailAddress = "";
                    Address senderEmail = Address.unpackFirst(msg.mFrom);
                    String domname = "";
                    if (senderEmail != null) {
                        emailAddress = senderEmail.getAddress();
                        int toIndex = emailAddress.indexOf('@');
                        domname = emailAddress.substring(toIndex + 1);
                        displayName = domname;
                        emailAddress = domname;
                    }

                    // type 1: a whole domain
                    BlackListSenderInfo item = new BlackListSenderInfo(mContext, displayName,
                            emailAddress, accountID, messageIds[c], 1);

                    blackListedInfoList.add(item);
                }
            }
        }

        return blackListedInfoList;
    }

    /**
     * Returns null when the message no longer exists and an empty list when it has no sender
     * address. Otherwise it returns up to three case-insensitive deletes: the full address, its
     * domain and, for domains with more than two labels, the value from
     * BlackListModuleUtility.getSubDomain. Because every form is deleted, a sender blocked either
     * by address or by domain is unblocked.
     */
    private ArrayList<ContentProviderOperation> getUnBlackAddressAndDomainDeleteOperations(
            long messageId, long accountId)
    {
        EmailContent.Message msg = EmailContent.Message.restoreMessageWithId(mContext, messageId);
        ArrayList<ContentProviderOperation> ops = null;

        if (msg != null) {
            ops = new ArrayList<ContentProviderOperation>();
            Address senderEmail = Address.unpackFirst(msg.mFrom);
            if (senderEmail != null) {
                String emailAddress = senderEmail.getAddress();
                if (emailAddress != null) {
                    ops.add(ContentProviderOperation
                            .newDelete(BlackList.contentUri)
                            .withSelection(
                                    "address=? COLLATE NOCASE",
                                    new String[] {
                                        emailAddress
                                    }).build());

                    // With no '@' in the address, indexOf gives -1 and domname becomes the whole
                    // address.
                    int toIndex = emailAddress.indexOf('@');
                    String domname = emailAddress.substring(toIndex + 1);

                    ops.add(ContentProviderOperation
                            .newDelete(BlackList.contentUri)
                            .withSelection(
                                    "address=? COLLATE NOCASE",
                                    new String[] {
                                        domname
                                    }).build());

                    // Splitting "mail.example.com" gives three parts, so the sub-domain delete is
                    // added; "example.com" gives two, so nothing more is added.
                    String[] parts = domname.split("\\.");

                    if (parts != null) {
                        int i = parts.length;
                        if (i > 2) {
                            // need to remove the first one
                            String newdomname = BlackListModuleUtility.getSubDomain(domname);
                            if (newdomname != null) {
                                ops.add(ContentProviderOperation
                                        .newDelete(BlackList.contentUri)
                                        .withSelection(
                                                "address=? COLLATE NOCASE",
                                                new String[] {
                                                    newdomname
                                                }).build());
                            }
                        }
                    }
                }
            }
        }
        return ops;
    }

    /**
     * Returns every message key with processdirty=1, in cursor order. It returns null only when
     * the query gives no cursor, and a zero-length array when nothing is flagged; either one ends
     * the drain loop.
     */
    private long[] getBlackListMessagesToProcess()
    {
        long[] messagesIds = null;
        Log.d("BlacklistModule", "getBlackListMessagesToProcess");

        final String[] ID_COLUMNS_PROJECTION = new String[] {
            "messagekey"
        };
        final int COLUMN_ID_COLUMN_ID = 0;

        Cursor c = null;
        try {
            c =
                    mContext
                            .getContentResolver()
                            .query(
                                    EmailContent.BlackListMessage.CONTENT_URI,
                                    ID_COLUMNS_PROJECTION,

                                    "processdirty=1",
                                    null, null);

            if (c == null) {
                return messagesIds;
            }
            // Sized from getCount so the loop below fills every slot.
            messagesIds = new long[c.getCount()];

            int i = 0;
            long messageId;
            while (c.moveToNext()) {
                messageId = c.getLong(COLUMN_ID_COLUMN_ID);
                messagesIds[i] = messageId;
                i++;
            }
        } finally {
            if (c != null && !c.isClosed()) {
                c.close();
            }
        }
        return messagesIds;
    }

    /**
     * Builds one update per id that sets processdirty to 0 and applies them all in one batch.
     * Failures are printed and swallowed, so the flags stay set and the drain loop meets those ids
     * again.
     */
    private void updateProcessDirtyFlag(long[] msgId)

    {
        Log.d("BlacklistModule", "updateProcessDirtyFlag");
        ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();

        for (long id : msgId) {
            ops.add(ContentProviderOperation
                    .newUpdate(EmailContent.BlackListMessage.CONTENT_URI)
                    .withSelection(
                            "messagekey=?",
                            new String[] {
                                String.valueOf(id)
                            })
                    .withValue("processdirty",
                            Integer.valueOf(0)).build());

        }

        try {
            mContext.getContentResolver().applyBatch("com.android.email.provider", ops);
        } catch (RemoteException e) {
            e.printStackTrace();
        } catch (OperationApplicationException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns -1 for a null account. If the account has a non-zero key whose mailbox row still
     * exists, that key is returned with no other work. Otherwise the junk folder is resolved: for
     * IMAP the remote folder is checked and created if missing, then a root-level local mailbox is
     * searched for by name. If none is found and the remote folder was not already there, Exchange
     * accounts create the folder and wait for it, and other accounts use
     * findOrCreateMailboxOfType. The result, even -1, goes to setSpamFolderKey and the account
     * row.
     */
    public long getSpamFolderId(Account account) throws MessagingException {
        long spamFolderId = -1;

        if (account == null) {
            return spamFolderId;
        }

        // mailbox type 7 is the junk (spam) folder
        Mailbox spamMailbox = Mailbox.restoreMailboxOfType(mContext,
                account.mId, Mailbox.TYPE_JUNK);

        if (account.mSpamfolderkey == 0L
                || !checkIsMailboxPresent(account.mSpamfolderkey)) {

            boolean isCreated = false;

            try {
                // If the account is IMAP account, then first we will check
                // for existing folders in server first.
                if (Controller.isImap(account.mId)) {
                    // IMAP remote Store object
                    Store store = Store.getInstance(account.getStoreUri(mContext),
                            mContext, null);
                    Folder remoteFolder = null;

                    if (spamMailbox != null) {
                        // use the name stored at local MailBox
                        remoteFolder = store.getFolder(spamMailbox.mDisplayName);
                    } else {
                        // otherwise use the default server name of the junk folder
                        remoteFolder = store.getFolder(getMailboxServerName(7));
                    }

                    // A null folder from the store ends the method with -1, and the account is
                    // left unchanged.
                    if (remoteFolder == null) {
                        if (Email.LOGD) {
                            Email.loge("BlacklistModule", "createFolder : remoteFolder is NULL");
                        }
                        return -1;
                    } else if (remoteFolder.exists()) {
                        // If folder is already present in the server, it
                        // will not be created.
                        // If not, then folder will be created.
                        Email.loge("BlacklistModule", "createFolder : remoteFolder have the folder");
                        // isCreated true means the folder was already on the server, so the local
                        // lookup uses the name checked on the server. If it was newly created,
                        // isCreated stays false and the lookup uses the server name.
                        isCreated = true;
                    } else {
                        Email.loge("BlacklistModule", "createFolder : remoteFolder not exists");
                        // A failed create returns -1 and leaves the account unchanged.
                        if (!remoteFolder.create(Folder.FolderType.HOLDS_MESSAGES)) {
                            return -1;
                        }
                    }

                }
            } catch (Exception e) {
                e.printStackTrace();
                // Any failure while talking to the store surfaces to callers as this
                // MessagingException.
                throw new MessagingException(102);
            }

            long targetMailboxId = -1;
            if (isCreated == true) {
                // search for the mailbox already present on the server
                targetMailboxId = findMailboxWithDisplaynameRootlevel(
                        mContext,
                        account.mId,
                        spamMailbox != null ? spamMailbox.mDisplayName : getMailboxServerName(7));
            } else {
                // search for mailbox with Server Name
                targetMailboxId = findMailboxWithDisplaynameRootlevel(mContext,
                        account.mId, getMailboxServerName(7));
            }
            Log
                    .d("BlacklistModule",
                            "getSpamFolderId(): MailBox is not present in Account");
            // Any non-IMAP account reaches here with isCreated false, so the creation path below
            // covers it.
            if (targetMailboxId == -1 && (isCreated == false)) {

                // Exchange folder creation is waited for synchronously
                if (Controller.isExchange(account.mId) && serverSupportsFolderCreate(account)) {
                    String selectionRoot = "displayName='__eas' AND accountKey="
                            + account.mId;
                    try {
                        Mailbox[] mailboxRoot = Mailbox.restoreMailboxWhere(mContext,
                                selectionRoot);
                        // When restoreMailboxWhere returns null, targetMailboxId keeps -1 and that
                        // value is stored below.
                        if (mailboxRoot != null) {

                            // The callback is registered before createJunkFolder is sent so that a
                            // quick completion is not missed; lock then blocks for at most 120
                            // seconds, and release removes the callback before the lookup runs
                            // again.
                            FolderOperationSync waitCreate = new FolderOperationSync();
                            waitCreate.register(account.mId);
                            Controller.getInstance().createJunkFolder(
                                    getMailboxServerName(7), mailboxRoot[0],
                                    account.mId);
                            waitCreate.lock(account.mId);
                            waitCreate.release();
                            targetMailboxId = findMailboxWithDisplaynameRootlevel(
                                    mContext,
                                    account.mId,
                                    getMailboxServerName(7));
                        }
                    } catch (Exception e) {
                        throw new MessagingException(102);
                    }
                } else {
                    targetMailboxId = Controller.getInstance().findOrCreateMailboxOfType(
                            account.mId, Mailbox.TYPE_JUNK);
                }
            }
            // The key is written even when it is -1; on the next call the check above finds no
            // mailbox row for it and resolves the folder again.
            account.setSpamFolderKey(targetMailboxId);
            updateAccountWithSpamFolderKey(account.mId, targetMailboxId);
        }
        spamFolderId = account.mSpamfolderkey;

        return spamFolderId;
    }

    /**
     * Turns the asynchronous folder-command callback into a blocking wait. The ConditionVariable
     * opens when a callback reports a mailbox of the waiting account, a mailbox that cannot be
     * found, or an error in the lookup, so callbacks about other accounts' mailboxes do not end
     * the wait.
     */
    private class FolderOperationSync {
        private final ConditionVariable mCV = new ConditionVariable();
        private long mAccountId;
        /**
         * Milliseconds passed to ConditionVariable.block, which is 120 seconds.
         */
        final long timeoutVal = 120000L;

        private Controller.Result syncResult = new Controller.Result() {
            public void folderCommandCallback(int command,
                    MessagingException result, long mailboxkey) {
                try {
                    Mailbox m = Mailbox.restoreMailboxWithId(mContext,
                            mailboxkey);
                    // An unknown mailbox still opens the wait, so the caller does not sit out the
                    // full timeout.
                    if (m == null) {
                        mCV.open();
                    } else if (m.mAccountKey == mAccountId) {
                        mCV.open();
                    }
                } catch (Exception e) {
                    mCV.open();
                }

            }
        };

        /**
         * Nulling the callback after removing it keeps finalize from removing it a second time.
         */
        public void release() {
            Controller.getInstance().removeResultCallback(syncResult);
            syncResult = null;
        }

        /**
         * The callback is registered by register before blocking, and only callbacks that arrive
         * after registration can end the wait.
         */
        public void lock(long accountId) {
            mAccountId = accountId;
            mCV.block(timeoutVal);
        }

        /**
         * Must run before the create command is sent; lock sets the same account id again before
         * blocking.
         */
        private void register(long accountId) {
            mAccountId = accountId;
            Controller.getInstance().addResultCallback(syncResult);
        }

        /**
         * Removes the callback if release was never reached, for example when an exception cut the
         * wait short; any error here is ignored.
         */
        @Override
        protected void finalize() {
            try {
                super.finalize();
                if (syncResult != null) {
                    release();
                }
            } catch (Throwable nop) {
            }
        }
    }

    /**
     * Returns false for an account without an email address or whose lowercased address ends with
     * one fixed domain; Locale.US makes the lowercasing independent of the device locale.
     */
    private static boolean serverSupportsFolderCreate(Account easAcc) {
        return !(easAcc.getEmailAddress() == null || easAcc.getEmailAddress().toLowerCase(
                Locale.US).endsWith("@139.com"));
    }

    /**
     * Delegates to ActivityResourceInterface for the server-side name of a mailbox type.
     */
    String getMailboxServerName(int type) {
        return ActivityResourceInterface.getMailboxServerName(mContext, type);
    }

    /**
     * Matches display name and account among root-level mailboxes only, those with a null
     * parentServerId, and returns the first row's id, or -1 when none matches.
     */
    private long findMailboxWithDisplaynameRootlevel(Context context, long accountId,
            String displayName)
    {
        final String[] bindArguments = new String[] {
                displayName, Long.toString(accountId)
        };

        return Utility.getFirstRowLong(context, Mailbox.CONTENT_URI, EmailContent.ID_PROJECTION,
                "displayName=? and accountKey=? and parentServerId IS NULL",
                bindArguments, null, 0, -1L);
    }

    /**
     * Writes the id to the spamfolderid column of the account row, so later calls to
     * getSpamFolderId can use the stored key.
     */
    private void updateAccountWithSpamFolderKey(long accountId, long spamFolderId) {
        Log.d("BlacklistModule",
                "updateAccountWithSpamFolderKey(): accountId : " + accountId +
                        ",  spamFolderId : " + spamFolderId);
        ContentValues cv = new ContentValues();
        cv.put("spamfolderid", spamFolderId);
        mContext.getContentResolver().update(
                ContentUris.withAppendedId(Account.CONTENT_URI, accountId),
                cv, null, null);
    }

    /**
     * Queries the mailbox table by _id and checks that the id string returned equals the one
     * requested; no cursor or no row gives false.
     */
    private boolean checkIsMailboxPresent(long spamFolderId)
    {
        String[] selectionArgs = new String[] {
            Long.toString(spamFolderId)
        };
        final ContentResolver resolver = mContext.getContentResolver();

        Cursor cur = resolver.query(
                Mailbox.CONTENT_URI, new String[] {
                        "_id", "parentServerId"
                },
                "_id = ?", selectionArgs,
                null);
        if (cur != null) {
            try {
                while (cur.moveToNext()) {
                    String spamId = cur.getString(0);
                    if (spamId.equalsIgnoreCase(Long.toString(spamFolderId))) {
                        Log.d("BlacklistModule",
                                "checkIsMailboxPresent(): spamFolderId : "
                                        + spamFolderId
                                        + " Present in Mailbox Table");
                        return true;
                    }
                }

            } finally {
                if (cur != null && !cur.isClosed()) {
                    cur.close();
                }
            }
        }
        Log.d("BlacklistModule", "checkIsMailboxPresent(): spamFolderId : "
                + spamFolderId
                + " Not Present in Mailbox Table");
        return false;
    }

    /**
     * Builds an entry from the context alone, only to reach the table delete for the given row id,
     * and returns its result.
     */
    public boolean deleteBlackListSenderWithId(String senderId) {
        BlackListSenderInfo item = new BlackListSenderInfo(mContext);

        return item.deleteFromBlackListTableWithId(senderId);
    }

    /**
     * Counts all blacklist rows with a COUNT(*) projection and returns 0 when the query gives no
     * cursor or no row. Both insert paths read it once, then count their own inserts against the
     * 200-row cap.
     */
    public long getBlackListCountFromDB() {

        long recordCount = 0;

        final ContentResolver resolver = mContext.getContentResolver();

        Cursor getItemCursor = resolver.query(BlackList.contentUri,
                new String[] {
                    "COUNT(*)"
                },
                null, null, null);

        if (getItemCursor != null) {
            try {

                if (getItemCursor.moveToFirst()) {
                    recordCount = getItemCursor.getLong(0);
                }

            } finally {
                if (getItemCursor != null && !getItemCursor.isClosed()) {
                    getItemCursor.close();
                }
            }
        }
        return recordCount;
    }

}
