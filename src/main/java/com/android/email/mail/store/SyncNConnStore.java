/*
 * Implements an IMAP mail store in which every folder except Trash is served by one remote unified
 * mailbox, and syncs that mailbox into the local email provider. getFolder hands out cached
 * SyncNConnFolder objects. Each folder's MailBoxSynchronizer runs either a SEARCH-based sync
 * (SynchronizeMailBox) or a QRESYNC-based quick sync (qresyncMailBox). Both collect new UIDs,
 * fetch envelopes and then bodies, refresh flags and delete local rows the server no longer
 * reports, writing through ContentProviderOperation lists applied in small batches. UIDVALIDITY
 * and HIGHESTMODSEQ live in folder fields and are persisted as a "uidValidity:modSeq" string on
 * the unified mailbox, which the next quick sync reads back. A static Context, set when a store is
 * built, is used by every folder, synchronizer and SNCMessageInfo, so a store must exist before
 * any of them runs.
 */
package com.android.email.mail.store;

import android.content.ContentProviderOperation;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.net.Uri;
import android.os.RemoteException;
import android.text.Html;
import android.text.TextUtils;
import android.util.Pair;

import com.android.email.Email;
import com.android.email.EmailLog;
import com.android.email.EmailUtility;
import com.android.email.GroupMessagingListener;
import com.android.email.LegacyConversions;
import com.android.email.Log;
import com.android.email.MessagingController.LocalMessageInfo;
import com.android.email.Preferences;
import com.android.email.R;
import com.android.email.adapter.ProtocolAdapter;
import com.android.email.adapter.SncAdapter;
import com.android.email.esp.ServiceProvider;
import com.android.email.mail.Store;
import com.android.email.mail.StoreSynchronizer;
import com.android.email.mail.store.imap.ImapList;
import com.android.email.mail.store.imap.ImapResponse;
import com.android.email.mail.store.imap.ImapString;
import com.android.email.provider.AttachmentProvider;
import com.android.email.provider.EmailProvider;
import com.android.email.service.MailService;
import com.android.email.syncnconnect.utils.SncSettingsPreference;
import com.android.email.util.EmailFeature;
import com.android.emailcommon.internet.MimeUtility;
import com.android.emailcommon.mail.AuthenticationFailedException;
import com.android.emailcommon.mail.FetchProfile;
import com.android.emailcommon.mail.Flag;
import com.android.emailcommon.mail.Folder;
import com.android.emailcommon.mail.Message;
import com.android.emailcommon.mail.MessagingException;
import com.android.emailcommon.mail.Part;
import com.android.emailcommon.mail.Snippet;
import com.android.emailcommon.provider.EmailContent;
import com.android.emailcommon.provider.Mailbox;
import com.android.emailcommon.provider.Account;
import com.android.emailcommon.provider.EmailContent.Body;
import com.android.emailcommon.service.SyncWindow;
import com.android.emailcommon.utility.BodyUtilites;
import com.android.emailcommon.utility.Utility;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/* Store for IMAP protocol plus VZW extensions */
public class SyncNConnStore extends SncImapStore{

    /**
     * Static, so the Context of the most recently constructed store is the one every folder,
     * synchronizer and SNCMessageInfo in the process uses for provider queries; it stays null
     * until a store has been built.
     */
    private static Context mContext;

    /**
     * Static named constructor.
     */
    public static Store newInstance(String uri, Context context,
            PersistentDataCallbacks callbacks) throws MessagingException {
        // Builds a new store on every call; its constructor also replaces the shared static
        // Context, so the Context of the latest call is the one all folders use afterwards.
        EmailLog.d("Email", "SyncNConnStore::newInstance: ");
        return new SyncNConnStore(context,uri);
    }

    /**
     * Private constructor
     */
    private SyncNConnStore(Context context, String uriString) throws MessagingException {
        super(context, uriString);
        // Overwrites the shared static Context; folders created by earlier store instances query
        // through this Context from now on.
        mContext = context;
        EmailLog.d("Email", "SyncNConnStore instanciated");
        mContext = context;
    }

    /**
     * Returns one shared folder object per mapped name. Any name other than Trash, compared
     * case-insensitively, is rewritten to "UnifiedInbox", so Inbox, Sent, Drafts and user folders
     * all get the same SyncNConnFolder. Example: getFolder("Sent") and then getFolder("Inbox")
     * both return the object cached under "UnifiedInbox", while getFolder("TRASH") gets its own
     * entry under that exact spelling.
     */
    @Override
    public Folder getFolder(String name) throws MessagingException {
        EmailLog.v("SyncNConnStore", "getRemoteFolder for " + name);
        // The lock covers the renaming, lookup and insertion together, so two threads asking at
        // once can't create two objects for one name.
        synchronized (mFolderCache) {
            // Everything except Trash maps to the unified inbox
            if (name.equalsIgnoreCase("Trash") == false) {
                name = "UnifiedInbox";
            }
            SncImapFolder folder = mFolderCache.get(name);
            if (folder == null) {

                // Created lazily on first request and kept for the life of this store; later
                // callers share its connection and its condition-store fields.
                folder = new SyncNConnFolder(this, name);
                mFolderCache.put(name, folder);
            }
            return folder;
        }
    }

    /**
     * Turns a look-back of N days into the day-month-year text used by the IMAP SEARCH SENTSINCE
     * key. The date is formatted as year-month-day with a three-letter month, split on "-", and
     * rejoined in reverse order. With syncInterval 7 the result names the calendar day seven days
     * before now in dd-MMM-yyyy form; with 0 it names today, and a negative value moves the date
     * forward.
     */
    public static String convertSyncIntervalToDate(int syncInterval) {
        Calendar cal = Calendar.getInstance();
        // Locale.US keeps the English month abbreviations that IMAP date strings use, whatever the
        // device language.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MMM-dd", Locale.US);
        String[] ss = { "0", "0", "0" };
        String frmtDate = sdf.format(cal.getTime());
        String[] date = frmtDate.split(new String("-"));
        EmailLog.v("SyncNConnStore", "Today date : " + date[2] + "-" + date[1] + "-" + date[0]);

        /* Substract sync Interval days from current date */
        cal.add(Calendar.DAY_OF_MONTH, -syncInterval);
        // Calendar.add rolls months and years over, so subtracting more days than the current
        // day-of-month lands in an earlier month or year.
        frmtDate = sdf.format(cal.getTime());
        date = frmtDate.split(new String("-"));
        // Index 2 is the day, 1 the month abbreviation and 0 the year, so this reverses the
        // formatted order.
        String syncDate = date[2] + "-" + date[1] + "-" + date[0];
        EmailLog.v("SyncNConnStore", "Sync date be " + syncDate);
        return syncDate;
    }

   /**
    * Persists condition-store state on a unified mailbox rather than on the given folder:
    * TYPE_TRASH or type 259 goes to the unified trash mailbox, any other type to the unified
    * mailbox. modSeq is the joined "uidValidity:modSeq" string that qresyncMailBox and
    * getUIDValidity later split on ":". A quick-sync caller always writes it; a normal sync writes
    * only while the unified mailbox's mSyncKey is null, so it never replaces a pair a quick sync
    * has stored. A missing unified mailbox only logs an error.
    */
   public static void setCondstoreStatus(Context ctx, Mailbox folder, String modSeq, boolean isQSync) {
        EmailLog.d("SyncNConnStore","setCondstoreStatus for folder: "  + folder.mDisplayName + " "
                + folder.mId + " isQSync " + isQSync + " " + modSeq);

        // Consider only Unified folders
        Mailbox sncmailbox = null;
        // Type 259 is treated like TYPE_TRASH here and in every other trash test in this class.
        if ((folder.mType == Mailbox.TYPE_TRASH) || (folder.mType == 259)) {
            sncmailbox = Mailbox.restoreUnifiedTrashMailbox(ctx);
        } else {
            sncmailbox = Mailbox.restoreUnifiedMailbox(ctx);
        }
        if (null == sncmailbox) {
            EmailLog.e("SyncNConnStore","Fail to get the unified inbox for accId - " +
                    folder.mAccountKey + " mbId - " + folder.mId);
         } else {
             // isQSync takes priority over the mSyncKey check, so a quick sync overwrites an
             // existing pair.
             if (isQSync)
             {
                 // Allow all cases from Qsync
                 EmailLog.d("SyncNConnStore","Updating the CondStore for MB " + sncmailbox.mDisplayName);
                 Mailbox.updateModSeq(ctx, sncmailbox.mId, modSeq);
             } else if (sncmailbox.mSyncKey == null) {
                 // Allow Condstore only when there is no Qresync values for the mailbox.
                 Mailbox.updateModSeq(ctx, sncmailbox.mId, modSeq);
             } else {
                 EmailLog.e("SyncNConnStore","setCondstoreStatus ignored since no-qresync and mSyncKey is not null");
             }
         }
         return;
    }

    /**
     * Returns false only when the server advertises XLIST and the host address contains "gmail";
     * for every other server the caller is told a sent message must be copied to the Sent folder.
     * Example: an XLIST-capable host without the "gmail" substring still returns true. The
     * substring test is case-sensitive.
     */
    @Override
    public boolean requireCopyMessageToSentFolder() {
        String host = mHostAuth.mAddress;

        return !checkStoreCapability("XLIST") || !host.contains("gmail");
    }

    @Override
    public void dumpPooledConnections() {
        super.dumpPooledConnections();
    }

    @Override
    public void closePooledConnections() {
        super.closePooledConnections();
    }

    /**
     * Remote folder over the unified mailbox that also records QRESYNC results: open() fills
     * mUidValidity and mModSeq from the SELECT reply and gathers FETCH and VANISHED data into
     * mFetchResponses and mDeletedMessages, which the synchronizer reads right after opening. The
     * inner MailBoxSynchronizer reaches these fields and mRemoteSync directly through
     * SyncNConnFolder.this.
     */
    static class SyncNConnFolder extends SncImapFolder {
        /**
         * Set at the start of each SynchronizeMailBox or qresyncMailBox run; while false,
         * copyOneMessageToProvider, the header-pass listeners and updateLocalStore write nothing.
         */
        private boolean mRemoteSync;
        /**
         * Highest mod-sequence as text, "0" until a SELECT reports HIGHESTMODSEQ or
         * updateCondStoreValues sets it; sent back in the QRESYNC SELECT parameters.
         */
        private String mModSeq = "0";
        /**
         * UIDVALIDITY as text, paired with mModSeq in the QRESYNC SELECT and in the
         * "uidValidity:modSeq" string persisted by setCondstoreStatus.
         */
        private String mUidValidity = "0";
        /**
         * Messages built from untagged FETCH replies to the last SELECT, carrying only UID and
         * flags; emptied at the start of each open's reply parsing.
         */
        private ArrayList<Message> mFetchResponses = new ArrayList<Message>();
        /**
         * UIDs reported vanished by the last SELECT, with ranges already expanded to single
         * numbers; emptied together with mFetchResponses.
         */
        private ArrayList<String> mDeletedMessages = new ArrayList<String>();

        public SyncNConnFolder(SncImapStore store, String name) {
            super(store, name);
        }

        /**
         * Returns a new synchronizer on each call, so its counters, batch lists and UID-to-account
         * map start empty for every sync run.
         */
        @Override
        public StoreSynchronizer getMailBoxSynchronizer() {
            return new MailBoxSynchronizer();
        }

        /**
         * Must be called before open(..., true) for these values to reach the QRESYNC SELECT; the
         * open then overwrites them from the server's OK responses.
         */
        @Override
        public void updateCondStoreValues(String uidValidity, String modSeq) {
            mUidValidity = uidValidity;
            mModSeq = modSeq;
        }

        /**
         * Index 0 is UIDVALIDITY and index 1 the mod-sequence, the order callers join with ":"
         * before setCondstoreStatus.
         */
        @Override
        public String[] getCondStoreValues() {
            EmailLog.d("SyncNConnStore", "condstore values : " + mUidValidity + "/" + mModSeq);
            return new String[] { mUidValidity, mModSeq };
        }

        /**
         * Returns the field itself, so the next open() empties the list the caller holds.
         */
        @Override
        public ArrayList<Message> getQresyncedFetchMessgeList() {
            return mFetchResponses;
        }

        /**
         * Returns the field itself, so the next open() empties the list the caller holds.
         */
        @Override
        public ArrayList<String> getQresyncedDeleteMessgeList() {
            return mDeletedMessages;
        }

        /**
         * The two-argument open never requests QRESYNC.
         */
        @Override
        public void open(OpenMode mode, PersistentDataCallbacks callbacks)
                throws MessagingException {
            open(mode, callbacks, false);
        }

        /**
         * Opens or revalidates the folder on a pooled connection. If already open in the same
         * mode, a NOOP checks the connection and returns; an IOException there goes through
         * ioExceptionHandler and a fresh connection is taken below. A different mode closes the
         * folder first. With isQresync and a server advertising QRESYNC it sends ENABLE QRESYNC
         * and a SELECT carrying the stored UIDVALIDITY and mod-sequence; otherwise a plain SELECT
         * of the encoded name. Any failure closes the folder and rethrows.
         */
        @Override
        public void open(OpenMode mode, PersistentDataCallbacks callbacks, boolean isQresync)
                throws MessagingException {
            try {
                if (isOpen()) {
                    if (mMode.equals(mode)) {
                        // Make sure the connection is valid. If it's not we'll close it down and
                        // continue on to get a new one.
                        try {
                            // Bounds the liveness check so the NOOP can't wait more than 60
                            // seconds on a dead socket.
                            mConnection.mTransport.setSoTimeout(60000);
                            mConnection.executeSimpleCommand("NOOP");
                            return;
                        } catch (IOException ioe) {
                            ioExceptionHandler(mConnection, ioe);
                        } finally {
                            // finally runs before the return too, so this is reached on both the
                            // success and the error path.
                            destroyResponses();
                        }
                    } else {
                        // Mode is different, close the folder and make sure we'll start from a
                        // clean state (next "synchronized" will get a new ImapConnection)
                        close(false);
                    }
                }

                // Only the assignment is locked; the SELECT below runs outside the lock.
                synchronized (this) {
                    mConnection = mStore.getConnection();
                }
                try {
                    List<ImapResponse> responses;
                    // Both conditions are needed: a caller asking for QRESYNC on a server without
                    // the capability gets the plain SELECT.
                    if (isQresync && mStore.checkStoreCapability("QRESYNC")) {
                        List<ImapResponse> enable_response = mConnection
                                .executeSimpleCommand(String.format(Locale.US,
                                        "ENABLE QRESYNC"));
                        // Any tagged reply to ENABLE that isn't OK aborts the open with the
                        // server's status text.
                        for (ImapResponse mResponse : enable_response) {
                            if (mResponse.isTagged() && !mResponse.isOk()) {
                                throw new MessagingException(
                                        "Failed to enable the capability,"
                                                + "Can't open mailbox: " +
                                                mResponse.getStatusResponseTextOrEmpty());
                            }
                        }
                        // The parameter list is "(uidvalidity modseq)" built from the current
                        // fields, which reads "(0 0)" with the defaults. This branch quotes mName
                        // as it stands, while the plain branch encodes it with the path prefix.
                        responses = mConnection.executeSimpleCommand(
                                String.format(Locale.US, "SELECT \"%s\"", mName)
                                        +
                                        " (QRESYNC ("+mUidValidity+" "+mModSeq+"))");
                    } else {
                        // Encodes the folder name with the store's path prefix before quoting it
                        // in SELECT.
                        String encodedMailboxName = ImapStore.encodeFolderName(mName,
                                mStore.mPathPrefix);
                        responses = mConnection.executeSimpleCommand(String
                                                .format(Locale.US, "SELECT \"%s\"", encodedMailboxName));
                    }
                    // Assumed read-write until an OK [READ-ONLY] reply in the loop below changes
                    // it.
                    mMode = OpenMode.READ_WRITE;
                    // Clear the previous entries if any
                    mFetchResponses.clear();
                    mDeletedMessages.clear();

                    // -1 marks "no EXISTS seen"; it is checked after the loop so a SELECT reply
                    // without EXISTS fails the open.
                    int messageCount = -1;
                    for (ImapResponse mResponse : responses) {

                        // Order of tests matters: a tagged OK matches isOk first and goes to
                        // parseOkResponse, so only tagged replies that aren't OK reach the throw
                        // below.
                        if (mResponse.isExist()) {
                            messageCount = mResponse.getStringOrEmpty(0).getNumberOrZero();
                        } else if (mResponse.isOk()) {
                            parseOkResponse(mResponse);
                        } else if (mResponse.isVanished()) {
                            // Element 2 of the VANISHED reply is handed over as text;
                            // parseVanishedResponse does the splitting.
                            parseVanishedResponse(mResponse.getStringOrEmpty(2).toString());
                        } else if (mResponse.isFetch()) {
                            // An untagged FETCH carries its attribute list at element 2; only UID
                            // and FLAGS are used from it.
                            parseFetchResponse(mResponse.getListOrEmpty(2));
                        } else if (mResponse.isTagged()) {
                            // A tagged non-OK reply aborts the open; the outer catch closes the
                            // folder.
                            throw new MessagingException("Can't open mailbox: "
                                    + mResponse.getStatusResponseTextOrEmpty());
                        }
                    }

                    if (messageCount == -1) {
                        throw new MessagingException("Did not find message count during select");
                    }
                    // Recorded only after the whole reply parsed without error, so a failed open
                    // leaves the previous count in place.
                    mMessageCount = messageCount;
                    mExists = true;
                } catch (IOException ioe) {
                    throw ioExceptionHandler(mConnection, ioe);
                } finally {
                    destroyResponses();
                }
            } catch (AuthenticationFailedException ae) {
                mConnection = null; // To prevent close() from returning the
                // connection to the pool.
                close(false);
                throw ae;
            } catch (MessagingException me) {
                // Marks the folder as not existing so callers see the failed SELECT, then closes
                // and rethrows the original exception.
                mExists = false;
                close(false);
                throw me;
            }
        }

        /**
         * Builds an IMAP SEARCH string and runs it through eSearchForUids. Messages must carry the
         * message-type header "email" and the source-user header matching where; the folder type
         * adds vSent/vDraft keyword filters, none for Trash. For any other type the annotation
         * replaces the whole string, and without one an empty array returns. NOT DELETED and
         * "sentsince iDate" are always appended, e.g. for an inbox "... not (keyword vSent) not
         * (keyword vDraft) NOT DELETED sentsince <iDate>". Callers read [0] as the comma-separated
         * UID set and [1] as the count.
         */
        @Override
        public String[] getMessagesByInterval(String iDate, int folderType,
                String displayName, String where, String annotation, boolean isSort)
                throws MessagingException {

            // Null and empty inputs are rejected with different messages; displayName is only
            // checked here and never enters the criteria.
            if (iDate == null || where == null || displayName == null)
                throw new MessagingException(
                        String.format("Missing search criteria"));
            if (iDate.length() == 0 || where.length() == 0 || displayName.length() == 0)
                throw new MessagingException(
                        String.format("Invalid search criteria"));

            /* Header of all the messages with email, to or sent messages */
            String searchCriteria = "header X-VZW-MESSAGE-TYPE email header X-VZW-SOURCE-USER "
                    + where;

            // Sent and Drafts are told apart only by the vSent and vDraft keywords; a message
            // carrying both matches neither.
            if (folderType == Mailbox.TYPE_SENT) {
                searchCriteria += " (keyword vSent) not (keyword vDraft)";
            } else if (folderType == Mailbox.TYPE_DRAFTS) {
                searchCriteria += " (keyword vDraft) not (keyword vSent)";
            } else if (folderType == Mailbox.TYPE_INBOX) {
                searchCriteria += " not (keyword vSent) not (keyword vDraft)";
            } else if (folderType == Mailbox.TYPE_TRASH) {
                // nothing in this case
            } else {
                // Fail if annotation is not present
                if (annotation != null && annotation.length() > 0) {
                    // Replaces rather than appends: the header filters built above are dropped for
                    // annotated folders.
                    searchCriteria = annotation;
                } else {
                    EmailLog.e("SyncNConnStore", "For user created folder, to sync, annotaiton is mandatory");
                    return Utility.EMPTY_STRINGS;
                }
            }
            /* Not a delted message */
            searchCriteria += " NOT DELETED";

            /* sentsince plus interval date */
            searchCriteria += " sentsince " + iDate;

            return eSearchForUids(searchCriteria, isSort);
        }

        /**
         * Drops the first and last character of the text, splits the rest on commas and appends
         * the pieces to mDeletedMessages, then expands each "a:b" range in place into the single
         * UIDs a through b. Example: pieces "4" and "7:9" become "4","7","8","9". A non-numeric
         * bound makes Integer.parseInt throw NumberFormatException out of open().
         */
        @Override
        void parseVanishedResponse(String vanishedResponseTxt) {
            // Assumes the text has at least two characters; the outer pair is removed before
            // splitting.
            String[] deletedMessages = vanishedResponseTxt.substring(1,
                    (vanishedResponseTxt.length() -1)).split(",");

            Collections.addAll(mDeletedMessages, deletedMessages);

            // The size is re-read each pass, so the loop follows the list as ranges grow; expanded
            // entries contain no ":" and are passed over without re-expanding.
            for (int i = 0; i < mDeletedMessages.size(); i++) {
                if (mDeletedMessages.get(i).contains(":")) {
                    String[] deletedMessageSet = mDeletedMessages.get(i).split(":");
                    int startRange = Integer.parseInt(deletedMessageSet[0]);
                    int endRange = Integer.parseInt(deletedMessageSet[1]);

                    ArrayList<String> expandedList = new ArrayList<String>();
                    for (int ii = startRange; ii <= endRange; ii++) {
                        expandedList.add(Integer.toString(ii));
                    }

                    // remove(int) removes by index because i is an int; the range's numbers are
                    // then inserted at the same index, keeping the list order.
                    mDeletedMessages.remove(i);
                    mDeletedMessages.addAll(i, expandedList);
                }
            }
            EmailLog.v("SyncNConnStore", "Vanished Messages size : " + mDeletedMessages.size());
        }

        /**
         * Turns one FETCH attribute list into an ImapMessage carrying the UID and the flags the
         * code recognizes: the four system flags plus the vSent and vDraft keywords, mapped to
         * Flag.SENT and Flag.DRAFT; other flags are ignored. A reply without a UID is dropped. The
         * duplicate check uses indexOf, which relies on the message class's equals, so only
         * entries that equals treats as the same are skipped.
         */
        @Override
        void parseFetchResponse(ImapList fetchList) throws MessagingException {
            String uid = fetchList.getKeyedStringOrEmpty("UID").getString();
            if (!TextUtils.isEmpty(uid)) {
                ImapList flags = fetchList.getKeyedListOrEmpty("FLAGS");
                ImapMessage message = new ImapMessage(uid, this);
                int count = flags.size();
                for (int i = 0; i < count; i++) {
                    ImapString flag = flags.getStringOrEmpty(i);

                    if (flag.is("\\DELETED")) {
                        message.setFlagInternal(Flag.DELETED, true);
                    } else if (flag.is("\\ANSWERED")) {
                        message.setFlagInternal(Flag.ANSWERED, true);
                    } else if (flag.is("\\SEEN")) {
                        message.setFlagInternal(Flag.SEEN, true);
                    } else if (flag.is("\\FLAGGED")) {
                        message.setFlagInternal(Flag.FLAGGED, true);
                    } else if (flag.is("vSent")) {
                        // The vSent and vDraft keywords are the same ones getMessagesByInterval
                        // filters on.
                        EmailLog.v("SyncNConnStore", "vSent");
                        message.setFlagInternal(Flag.SENT, true);
                    } else if (flag.is("vDraft")) {
                        EmailLog.v("SyncNConnStore", "vDraft");
                        message.setFlagInternal(Flag.DRAFT, true);
                    }
                }
                // Avoid duplicate entries
                if (mFetchResponses.indexOf(message) == -1)
                    mFetchResponses.add(message);
            }
        }

        /**
         * Reads the bracketed response code of an OK reply: READ-ONLY or READ-WRITE sets mMode,
         * while UIDVALIDITY and HIGHESTMODSEQ replace the condition-store fields with the value
         * found under that key in element 1. Other codes are ignored.
         */
        @Override
        void parseOkResponse(ImapResponse mResponse) throws MessagingException {
            ImapString responseCode = mResponse.getResponseCodeOrEmpty();

            if (responseCode.is("READ-ONLY")) {
                mMode = OpenMode.READ_ONLY;
            } else if (responseCode.is("READ-WRITE")) {
                mMode = OpenMode.READ_WRITE;
            } else if (responseCode.is("UIDVALIDITY")) {
                mUidValidity = mResponse.getListOrEmpty(1)
                        .getKeyedStringOrEmpty("UIDVALIDITY").getString();
            } else if (responseCode.is("HIGHESTMODSEQ")) {
                mModSeq = mResponse.getListOrEmpty(1)
                        .getKeyedStringOrEmpty("HIGHESTMODSEQ").getString();
            }
        }

        /**
         * Reads the UIDVALIDITY half of the "uidValidity:modSeq" sync key on the unified mailbox,
         * the trash one only when type is exactly "Trash". Falls back to "0" when the mailbox is
         * missing, has no key, or the key lacks ":". Example: key "1400:9876" gives "1400"; a key
         * ":9876" gives an empty string, which generateURLAuth treats as missing.
         */
        private String getUIDValidity(String type) {
            String[] conStoreValues = {"0","0"};

            // Get UID Validity from Unified mailbox corresponding to the
            // selected mailbox filter
            Mailbox sncmailbox = null;
            if (type.equals("Trash")) {
                sncmailbox = Mailbox.restoreUnifiedTrashMailbox(mContext);
            } else {
                sncmailbox = Mailbox.restoreUnifiedMailbox(mContext);
            }

            // Only a key containing ":" is split; anything else leaves the "0","0" defaults.
            if (null != sncmailbox && (sncmailbox.mSyncKey != null)) {
                if (sncmailbox.mSyncKey.contains(":")) {
                    conStoreValues = sncmailbox.mSyncKey.split(":");
                }
            }
            return conStoreValues[0];
        }

        /**
         * Asks the server for an authorized IMAP URL of one message via GENURLAUTH with the
         * INTERNAL mechanism. The URL names the user from SncSettingsPreference.getMdn, the
         * configured server address, the encoded folder name, the stored UIDVALIDITY and the UID,
         * with ";urlauth=anonymous" appended. The folder must already be open, since the command
         * goes through mConnection. An empty UID or UIDVALIDITY skips the command and returns an
         * empty list.
         */
        @Override
        public List<String> generateURLAuth(String uid, String type) throws MessagingException {
            EmailLog.v("SyncNConnStore", "Into generateURLAuth() Method");
            List<String> urlAuth = new ArrayList<String>();
            EmailLog.v("SyncNConnStore", "UID :: " + uid);
            try {
                String uidValidity = getUIDValidity(type);// To get CONDSTORE
                                                          // Value.
                if (!TextUtils.isEmpty(uidValidity) && !TextUtils.isEmpty(uid)) {
                    // The folder segment comes from the type argument, while UIDVALIDITY comes
                    // from the unified mailbox chosen by that same argument.
                    String imapURL = "imap://" + SncSettingsPreference.getMdn() + "@" +
                            SncSettingsPreference.getSncImapServerIp() + "/" +
                            ImapStore.encodeFolderName(type, mStore.mPathPrefix) +
                            ";UIDVALIDITY=" + uidValidity + "/;UID=" + uid ;
                    imapURL += ";urlauth=anonymous";
                    EmailLog.v("SyncNConnStore", "IMAP URL :: " + imapURL);
                    String genURLAuthCommand = String.format(Locale.US, "GENURLAUTH %s INTERNAL", imapURL);
                    // Runs on the folder's current connection; a closed folder has no connection
                    // to send it on.
                    List<ImapResponse> responses = mConnection.executeSimpleCommand(genURLAuthCommand);

                    // Every untagged GENURLAUTH reply contributes its element 1, so the list can
                    // hold more than one URL.
                    for (ImapResponse response : responses) {
                        if (response.is(0, "GENURLAUTH")) {
                            String url = response.getStringOrEmpty(1).getString();
                            EmailLog.v("SyncNConnStore", "URL received");
                            urlAuth.add(url);
                        }
                    }
                }
            } catch (IOException ioe) {
                // ioExceptionHandler returns the exception to throw after dealing with the
                // connection.
                throw ioExceptionHandler(mConnection, ioe);
            } finally {
                destroyResponses();
            }
            return urlAuth;
        }

        /**
         * Runs one sync of a local mailbox against the remote unified mailbox. mlocalMessageCopy
         * maps UIDs to the account and mailbox resolved during a quick sync's header pass and is
         * read by the body pass; mNewMessageCountMap counts unseen inbox messages per account for
         * sendMessageCountNotification; the operation lists gather batched writes from
         * copyOneMessageToProvider. Within a run the order is headers first, so a local row
         * exists, then bodies, flag refresh, condition-store update and deletions.
         */
        class MailBoxSynchronizer implements StoreSynchronizer {
            /**
             * Keyed by UID string and filled only by downloadQSyncUnSyncedMessages, so a plain
             * SynchronizeMailBox body pass finds no entries and keeps the mailbox's own account
             * and folder.
             */
            private HashMap<String, SNCMessageInfo> mlocalMessageCopy =
                new HashMap<String, SNCMessageInfo>();
            /**
             * Account id to the number of unseen messages stored into an inbox during this run;
             * SynchronizeMailBox clears it before each retry of the header pass.
             */
            private HashMap<Long, Integer> mNewMessageCountMap = new HashMap<Long, Integer>();
            /**
             * mOpsEnvelope and mOpsBody receive the queued writes of copyOneMessageToProvider in
             * batch mode; the body download methods clear all three lists before starting and
             * flush them as they go.
             */
            private ArrayList<ContentProviderOperation> mOpsEnvelope
                = new ArrayList<ContentProviderOperation>();
            private ArrayList<ContentProviderOperation> mOpsBody
                = new ArrayList<ContentProviderOperation>();
            private ArrayList<ContentProviderOperation> mOpsAttachememnt
                = new ArrayList<ContentProviderOperation>();
            /**
             * Set when a quick-sync header pass drops a message because its account can't be
             * resolved; returned in the SyncResults of qresyncMailBox.
             */
            private boolean mUpdateAccountList = false;

            /**
             * Updates the row when the content already has an id, inserts it otherwise.
             */
            private void saveOrUpdate(EmailContent content) {
                if (content.isSaved()) {
                    content.update(mContext, content.toContentValues());
                } else {
                    content.save(mContext);
                }
            }

            /**
             * Maps the server id (UID string) of every row in this account and mailbox to its
             * LocalMessageInfo. If two rows share a server id, the one the cursor returns last
             * wins. The cursor is closed in finally even when reading fails.
             */
            private HashMap<String, LocalMessageInfo> getLocalMessageMap(Account account,
                    Mailbox folder) {
                Cursor localUidCursor = null;
                try {
                    HashMap<String, LocalMessageInfo> localMessageMap =
                        new HashMap<String, LocalMessageInfo>();
                    localUidCursor = mContext.getContentResolver().query(
                            EmailContent.Message.CONTENT_URI,
                            LocalMessageInfo.PROJECTION,
                            "accountKey=? AND mailboxKey=?",
                            new String[] {
                                    String.valueOf(account.mId),
                                    String.valueOf(folder.mId)
                            },
                            null);
                    while (localUidCursor.moveToNext()) {
                        LocalMessageInfo info = new LocalMessageInfo(localUidCursor);
                        localMessageMap.put(info.mServerId, info);
                    }
                    return localMessageMap;
                } finally {
                    if (localUidCursor != null) {
                        localUidCursor.close();
                    }
                }
            }

            /**
             * Counts the same rows getLocalMessageMap reads without building the map; the result
             * becomes the fetched count of SyncResults.
             */
            private int getLocalMessageCount(Account account, Mailbox folder) {
                Cursor localUidCursor = null;
                try {
                    localUidCursor = mContext.getContentResolver().query(
                            EmailContent.Message.CONTENT_URI,
                            LocalMessageInfo.PROJECTION,
                            "accountKey=? AND mailboxKey=?",
                                    new String[] {
                                            String.valueOf(account.mId),
                                            String.valueOf(folder.mId)
                                    },
                                    null);
                    return localUidCursor.getCount();
                } finally {
                    if (localUidCursor != null) {
                        localUidCursor.close();
                    }
                }
            }

            private boolean updateHistoryForEmail(int mFolderType,final Message msg,final EmailContent.Message localMessage,
                    Body body, String AccountName) {
                EmailLog.v("SyncNConnStore", "updateHistoryForEmail folderType: " + mFolderType
                        + " accName: " + AccountName);
                if (mFolderType != Mailbox.TYPE_INBOX) {
                    return false;
                }
                ContentValues value = new ContentValues();

                try {

                    String content = "";
                    value.put("date", localMessage.mTimeStamp);
                    value.put("type", 1);
                    if ((msg.getFrom() != null) && (msg.getFrom().length > 0))
                        value.put("number", msg.getFrom()[0].getAddress());
                    // contactid holds the account key here, the same value as account_id.
                    value.put("contactid", localMessage.mAccountKey);
                    value.put("messageid", localMessage.mId);
                    value.put("m_subject", localMessage.mSubject);
                    value.put("account_name", AccountName);
                    value.put("account_id", localMessage.mAccountKey);
                    value.put("name", localMessage.mDisplayName);
                    // new is 1 for an unread message and 0 for a read one.
                    value.put("new", (localMessage.mFlagRead == false) ? 1 : 0);
                    // Plain text wins whenever present; HTML is only used when there is no plain
                    // text at all.
                    String plain_text = body.mTextContent;
                    String html_text = body.mHtmlContent;
                    if (plain_text != null){
                        content = plain_text;
                    } else if (html_text != null){
                        // Lower-casing first lets the split match "<BODY>" too, and the stored
                        // text is lower case. A body tag with attributes, or none at all, leaves
                        // fewer than two pieces, the [1] index throws, the catch below logs it,
                        // and the row is inserted without m_content.
                        html_text = html_text.toLowerCase();
                        html_text = html_text.split("<body>")[1];
                        html_text = html_text.toLowerCase();
                        html_text = html_text.split("</body>")[0];
                        content = Html.fromHtml(html_text).toString();
                    }
                    if (content.length() > 50) {
                        value.put("m_content", content.substring(0, 49));
                    } else {
                        value.put("m_content", content);
                    }
                }
                catch (final MessagingException e1) {
                    e1.printStackTrace();
                } catch(final ArrayIndexOutOfBoundsException arr) {
                    Log.e("Email", "Error while updating History For Email." + arr);
                    arr.printStackTrace();
                } catch(final Exception e) {
                }

                try {
                    // Any exception from the insert is ignored and the broadcast below still goes
                    // out.
                    mContext.getContentResolver().insert(Uri.parse("content://logs/email"), value);
                } catch(final Exception e){
                }

                value.clear();
                Intent intent = new Intent();
                try {
                     // Broadcast for Contact Photo lookup
                    if ((msg.getFrom() != null) && (msg.getFrom().length > 0)) {
                        intent.setAction(
                        "com.sec.android.app.sns.profile.ACTION_LINKEDIN_PEOPLE_LOOKUP_REQUESTED");
                        intent.putExtra("email", msg.getFrom()[0].getAddress());
                        // Only receivers holding the given permission get the broadcast.
                        mContext.sendBroadcast(intent,
                                "com.sec.android.app.sns3.permission.REQUEST_PEOPLE_LOOKUP");
                    }
                } catch (MessagingException e) {
                    e.printStackTrace();
                }

                return true;
            }

            /*
             * Copies over the body/attachment of the downloaded mail to email
             * provider without wrapping it in a transaction.
             */
            private void copyOneMessageToProvider(Message message,
                        long accountId, long mailboxId, int folderType, int load, boolean updateHistory,
                        boolean batchUpdate) {
                // Writes a downloaded body into the row the header pass created; the row is found
                // by account, mailbox and syncServerId equal to the UID, and with no row nothing
                // is written. Message fields and body text are refreshed from the remote message,
                // PGP-signed or encrypted mail gets special body and attachment handling, then
                // message and body are saved directly or, with batchUpdate, queued on mOpsEnvelope
                // and mOpsBody. Attachments are written directly in both modes, and flagLoaded is
                // set to load by a separate update. Errors are logged and swallowed.
                EmailLog.d("SyncNConnStore", "Entered copyOneMessageToProvider " + load + "/"
                        + String.valueOf(mailboxId) + "/" + message.getUid());
                // With remote sync off the copy is a no-op and the row keeps its current loaded
                // flag.
                if (SyncNConnFolder.this.mRemoteSync == false) {
                    EmailLog.e("SyncNConnStore", "RemoteSync is not enabled: remoteSync - "
                            + SyncNConnFolder.this.mRemoteSync);
                    return;
                }

                EmailContent.Message localMessage = null;
                Cursor c = null;

                try {
                    try {
                        c = mContext.getContentResolver().query(
                                EmailContent.Message.CONTENT_URI,
                                EmailContent.Message.CONTENT_PROJECTION,
                                "accountKey=? AND mailboxKey=? AND syncServerId=?",
                                new String[] {
                                        String.valueOf(accountId),
                                        String.valueOf(mailboxId),
                                        String.valueOf(message.getUid())
                                },
                                null);
                        // Only the first matching row is used.
                        if (c.moveToNext()) {
                            localMessage = EmailContent.getContent(c, EmailContent.Message.class);
                        }
                    } finally {
                        if (c != null) {
                            c.close();
                        }
                    }
                    if (localMessage == null) {
                        EmailLog.e("SyncNConnStore", "Could not retrieve message from db, UUID = "
                                + message.getUid());
                        return;
                    }

                    Account account = Account.restoreAccountWithId(mContext, accountId);
                    Body body = Body.restoreBodyWithMessageId(mContext, localMessage.mId);

                    // If there's no body, that's because we skipped it on earlier pass, so don't delete
                    // the previously stored body
                    if (body == null) {
                        body = new Body();
                    }
                    try {
                        // Refreshes the envelope columns of the in-memory row; nothing reaches the
                        // database until the save or the queued operation below.
                        LegacyConversions.updateMessageFields(mContext, localMessage,
                                message, accountId, mailboxId, folderType);

                        ArrayList<Part> viewables = new ArrayList<Part>();
                        ArrayList<Part> attachments = new ArrayList<Part>();
                        // Splits the MIME tree into displayable parts, used for body text, and
                        // attachments.
                        MimeUtility.collectParts(message, viewables, attachments);
                        LegacyConversions.updateBodyFields(mContext, body, localMessage, viewables);
                        // With PGP on, a signed, fully loaded message whose top-level type
                        // contains application/pgp-signature keeps the whole message as its only
                        // attachment. Any other signed message with a body keeps no attachments
                        // and gets a fresh unsaved Body, so the stored body row isn't updated and
                        // the new Body is saved or queued as an insert. An encrypted message gets
                        // fixed placeholder text and snippet instead of its content.
                        if (EmailFeature.isPGPEnabled()) {
                            if (localMessage.mSigned) {
                                long attachSize = 0;
                                if (message.getBody() != null) {
                                    String contentType = message.getContentType();
                                    if (contentType.contains("application/pgp-signature")) {
                                        attachSize = message.getSize();
                                    }
                                }

                                // Example: FLAG_LOADED_COMPLETE with a detached-signature type and
                                // a non-zero size takes this branch; the same message loaded
                                // partially falls to the next one.
                                if (EmailContent.Message.FLAG_LOADED_COMPLETE == load && attachSize > 0) {
                                    attachments.clear();
                                    attachments.add(message);
                                    localMessage.mFlagAttachment = false;
                                } else if (message.getBody() != null) {
                                    InputStream is = message.getBody().getInputStream();
                                    if (is != null) {
                                        is.close();
                                    }

                                    body = new Body(); // dont update body clear txt
                                    attachments.clear();

                                    // A null or one-character snippet becomes two spaces, so the
                                    // row never keeps an empty snippet here.
                                    if (localMessage.mSnippet == null || localMessage.mSnippet.length() <= 1) {
                                        localMessage.mSnippet = "  ";
                                    }
                                }
                            } else if (localMessage.mEncrypted) {
                                // PGP encrypted email
                                if (EmailContent.Message.FLAG_LOADED_COMPLETE == load) {
                                    localMessage.mFlagAttachment = false;
                                }
                                // The HTML form wraps the same placeholder string, so both body
                                // columns show it.
                                body.mTextContent = mContext.getString(R.string.pgp_encrypted_msg_body);
                                body.mHtmlContent = "<html><body>" + body.mTextContent + "</body></html>";
                                localMessage.mSnippet = Snippet.fromPlainText(
                                        mContext.getString(R.string.message_view_encrypted_msg));
                            }
                        }
                        EmailLog.v("SyncNConnStore", "message isSaved : " + localMessage.isSaved() +
                                " body isSaved : " + body.isSaved() + " message loaded flag : "  + load);
                        // History is written before saving; localMessage already has the id of the
                        // row found above, so the history row can refer to it.
                        if (updateHistory) {
                            updateHistoryForEmail(folderType, message, localMessage, body,
                                    account.mEmailAddress);
                        }
                        // Direct mode writes now; batch mode queues an update for saved objects
                        // and an insert otherwise, leaving the write to the caller's
                        // applyBatchOperationInIntervals.
                        if (!batchUpdate) {
                            saveOrUpdate(localMessage);
                            saveOrUpdate(body);
                        } else {
                            if (localMessage.isSaved()) {
                                mOpsEnvelope.add(
                                        ContentProviderOperation.newUpdate(
                                                localMessage.getUri()).
                                                withValues(
                                                        localMessage.toContentValues()).build());
                            } else {
                                mOpsEnvelope.add(ContentProviderOperation.
                                        newInsert(EmailContent.Message.CONTENT_URI).
                                        withValues(localMessage.toContentValues()).build());
                            }
                            if (body.isSaved()) {
                                mOpsBody.add(ContentProviderOperation.
                                        newUpdate(body.getUri()).
                                        withValues(body.toContentValues()).build());
                            }
                            else {
                                mOpsBody.add(ContentProviderOperation.newInsert(Body.CONTENT_URI).
                                        withValues(body.toContentValues()).build());
                            }
                        }

                        // Attachments are written immediately even in batch mode, ahead of the
                        // queued message and body operations.
                        LegacyConversions.updateAttachments(mContext, localMessage,
                                attachments, account);
                        // Set after toContentValues was captured above, so the separate update
                        // below is what stores it; in batch mode that update is queued behind the
                        // envelope operation and so applies after it.
                        localMessage.mFlagLoaded = (load);
                        ContentValues cv = new ContentValues();
                        cv.put("flagAttachment", localMessage.mFlagAttachment);
                        cv.put("flagLoaded", localMessage.mFlagLoaded);
                        Uri uri = ContentUris.withAppendedId(EmailContent.Message.CONTENT_URI,
                                localMessage.mId);
                        if (!batchUpdate) {
                            mContext.getContentResolver().update(uri, cv, null, null);
                        } else {
                            mOpsEnvelope.add(ContentProviderOperation.newUpdate(uri).withValues(cv).build());
                        }
                    } catch (MessagingException me) {
                        EmailLog.dumpException("SyncNConnStore", me, "copyOneMessageToProvider | " +
                                "Error while copying downloaded message");
                    }
                } catch (RuntimeException rte) {
                    // RuntimeException and the IOException from closing the body stream are logged
                    // here; the row is left with whatever was already written.
                    EmailLog.dumpException("SyncNConnStore", rte, "copyOneMessageToProvider | " +
                            "Error while copying downloaded message.");
                } catch (IOException ioe) {
                    EmailLog.dumpException("SyncNConnStore", ioe, "copyOneMessageToProvider | " +
                            "Error while copying attachment.");
                }
            }

            /**
             * Finds an existing local row by Message-ID, used for SENT messages with no row under
             * their UID. When found, its attachment rows are deleted via MESSAGE_ID_URI before the
             * row is refreshed from the server copy, and mFlags and mFlagLoaded are reset to 0 so
             * the refresh starts from clear values. Returns null when no row has that Message-ID.
             */
            private EmailContent.Message restoreSentMessage(final Message message) throws MessagingException {
                EmailContent.Message localMessage = EmailContent.Message.restoreMessageWhere(
                        mContext, "messageId=?", new String[] {
                            message.getMessageId()
                        });

                // If several rows share the Message-ID, restoreMessageWhere decides which comes
                // back.
                if (localMessage == null) {
                    Log.v("SyncNConnStore", "no local message with message id : " + message.getMessageId());
                } else {
                    // found local message - no need to delete body as it will
                    // be updated.
                    Uri uri = ContentUris.withAppendedId(
                            EmailContent.Attachment.MESSAGE_ID_URI,
                            localMessage.mId);
                    if (uri != null) {
                        mContext.getContentResolver().delete(uri, null, null);
                    }
                    localMessage.mFlags = 0; // clear flags so update does not
                    // override existing.
                    localMessage.mFlagLoaded = 0; // clear flags so update does
                    // not override existing.
                }
                return localMessage;
            }

            /*
             * Collects the new remote messages (up to 25), stopping at the first
             * message that is already loaded locally.
             */
            void findOnlyNewMessages(ArrayList<String> remoteMsgArrayList, ArrayList<Message> unsyncedMessages,
                    Account account, Mailbox folder, HashMap<String, LocalMessageInfo> localMessageMap,
                    boolean isTrash) throws MessagingException {
                // Walks the remote UID list in the order given, expanding "a:b" ranges. A UID
                // missing from the local map but stored in another mailbox of the unified store is
                // skipped. A loaded row, one whose flag is neither FLAG_LOADED_UNLOADED nor 4,
                // ends the whole walk, so list order decides what counts as new. Example: list
                // "12,11,9:10" with 12 unknown locally and 11 loaded gives [12]. With a null map
                // nothing is collected; account and folder only feed the log line.
                outer:
                for (String msgUid : remoteMsgArrayList) {
                    if (localMessageMap != null) {
                        int start, end;
                        if (msgUid.contains(":")) {
                            String[] uidRange = msgUid.split(":");
                            start = Integer.parseInt(uidRange[0]);
                            end = Integer.parseInt(uidRange[1]);
                        }
                        else {
                            start = end = Integer.parseInt(msgUid);
                        }

                        for (int i= start; i <= end; i++) {
                            LocalMessageInfo localMessage =
                                localMessageMap.get(Integer.toString(i));
                            if (localMessage == null) {
                                EmailContent.Message m = EmailContent.Message.restoreUnifiedMessageWithUid(mContext,
                                        i, isTrash);
                                if (m != null) {
                                   // continue skips only this UID; the walk goes on with the next
                                   // one.
                                   continue;
                                }
                            }

                            // Rows with loaded flag FLAG_LOADED_UNLOADED or 4 are collected again
                            // rather than ending the walk.
                            if (localMessage != null &&
                                    localMessage.mFlagLoaded != EmailContent.Message.FLAG_LOADED_UNLOADED &&
                                    localMessage.mFlagLoaded != 4) {
                                break outer;
                            }

                            unsyncedMessages.add(new ImapMessage(Integer.toString(i),
                                    SyncNConnFolder.this));

                            // Collect a small number of new mails
                            if (unsyncedMessages.size() >= 25) {
                                break outer;
                            }
                        }
                    }
                }
                EmailLog.d("SyncNConnStore", "findOnlyNewMessages " + folder.mDisplayName + " " + folder.mId + " " + folder.mType + " unsyncedMessages=" + unsyncedMessages.size());
            }

            void downloadUnSyncedMessages(Folder remoteFolder, ArrayList<Message> unsyncedMessages,
                                    final Account account, final Mailbox folder,
                                    final HashMap<String, LocalMessageInfo> localMapCopy)
                    throws MessagingException {

                // Header pass for SynchronizeMailBox: fetches flags, envelope and annotation data
                // for each unsynced message and writes or updates its row in the given mailbox.
                // The row is found by UID in localMapCopy; failing that, a SENT message is matched
                // by Message-ID; otherwise a new row is created. With tag syncing on, tagged inbox
                // messages that are neither sent nor drafts are removed from unsyncedMessages and
                // not written. Writes are applied whenever the list holds more than 5 operations,
                // then flushed after the fetch.
                EmailLog.d("SyncNConnStore", "$$ downloadUnSyncedMessages " + folder.mDisplayName + " " + folder.mId + " " + folder.mType);
                // Add a Batch Update array
                ArrayList<ContentProviderOperation> opsMessage = new ArrayList<ContentProviderOperation>();
                // Wrapped in a list of lists because applyBatchOperationInIntervals flushes
                // several lists at once.
                ArrayList<ArrayList<ContentProviderOperation>> opsList =
                        new ArrayList<ArrayList<ContentProviderOperation>>();
                opsList.add(opsMessage);

                // An empty list skips the fetch and the final flush.
                if (unsyncedMessages.size() > 0) {
                    // Fetch the Headers for all Messages
                    FetchProfile fp = new FetchProfile();
                    fp.add(FetchProfile.Item.FLAGS);
                    fp.add(FetchProfile.Item.ENVELOPE);
                    /* Get the snippet data */
                    fp.add(FetchProfile.Item.ANNOTATION);
                    long fetchStart = System.currentTimeMillis();
                    // fetch receives an array copy, so removing entries from unsyncedMessages
                    // inside the callback doesn't disturb iteration; the shrunk list tells
                    // SynchronizeMailBox how many were dropped.
                    remoteFolder.fetch(unsyncedMessages.toArray(new Message[0]), fp,
                            new MessageRetrievalListener() {

                        @Override
                        public void messageRetrieved(Message message) {
                            // Checked per message, so clearing mRemoteSync mid-fetch stops further
                            // writes.
                            if (SyncNConnFolder.this.mRemoteSync == false) {
                                EmailLog.d("SyncNConnStore", "Remote Sync is not enabled: " +
                                        "remoteSync -" +
                                        SyncNConnFolder.this.mRemoteSync);
                                return;
                            }

                            EmailContent.Message localMessage = null;

                            try {
                                LocalMessageInfo localMessageInfo =
                                        localMapCopy.get(message.getUid());
                                // A map entry whose id no longer resolves gives null, and the
                                // check below skips that message.
                                if (localMessageInfo != null) {
                                    localMessage =
                                        EmailContent.Message.restoreMessageWithId(mContext,
                                                    localMessageInfo.mId);
                                } else {
                                    Log.d("SyncNConnStore", "uid: " + message.getUid() + " msgId : "
                                            + message.getMessageId());
                                    // Only SENT messages with a Message-ID are matched this way;
                                    // others always get a new row.
                                    if (message.isSet(Flag.SENT) && message.getMessageId() != null) {
                                        localMessage = restoreSentMessage(message);
                                    }

                                    if (localMessage == null) {
                                        localMessage = new EmailContent.Message();
                                    } else {
                                        Log.d("SyncNConnStore", "found message for messageId : "
                                                + message.getMessageId());
                                    }
                                }
                                // Reached only when a map entry's id didn't resolve; the
                                // new-message path above never leaves null.
                                if (localMessage == null) {
                                    return;
                                }
                                try {
                                    /* Store equivalent email into org DB */
                                    long folderId = folder.mId;
                                    long accoutId = account.mId;
                                    int folderType = folder.mType;

                                    // Tag filtering applies only to plain received mail in an
                                    // inbox; such messages are neither written nor counted.
                                    if (Preferences.ENABLE_SNC_GET_TAGS == true &&
                                        folder.mType == Mailbox.TYPE_INBOX &&
                                        (message.isSet(Flag.SENT) != true) &&
                                            (message.isSet(Flag.DRAFT) != true)) {
                                        HashMap <String, String> tagsMap
                                            = message.getTagsMap();
                                        if (tagsMap.size() > 0) {
                                            // Tagged messages are not synced to the Inbox mailbox.
                                            unsyncedMessages.remove(message);
                                            return;
                                        }
                                    }

                                    EmailLog.v("SyncNConnStore","Updating local message with remote message for " + message.getUid());

                                    // the unified inbox
                                    if ((folder.mType == Mailbox.TYPE_INBOX) &&
                                            !message.isSet(Flag.SEEN)) {
                                        // Counts only unseen mail in an inbox, per account id; the
                                        // totals become the reported new-message count and the
                                        // notifications at the end of the run.
                                        int msgCoutVal = 0;
                                        if (mNewMessageCountMap.get(account.mId) != null)
                                            msgCoutVal = mNewMessageCountMap.get(account.mId);
                                        msgCoutVal++;
                                        mNewMessageCountMap.put(account.mId, msgCoutVal);
                                        EmailLog.v("SyncNConnStore"," MessageCount: " +
                                                msgCoutVal + " " +
                                                message.getUid() + " " +
                                                account.mId);
                                    }

                                    LegacyConversions.updateMessageFields(mContext,
                                            localMessage, message, accoutId,
                                            folderId, folderType);
                                    // Saved rows get one update operation; new rows get their
                                    // insert operations from addSaveOps.
                                    if (localMessage.isSaved()) {
                                        opsMessage.add(
                                                ContentProviderOperation.newUpdate(
                                                        localMessage.getUri()).
                                                        withValues(localMessage.toContentValues()).build());
                                    } else {
                                        localMessage.addSaveOps(opsMessage);
                                    }

                                    // Apply for every 5 messages
                                    applyBatchOperationInIntervals(opsList, 5);
                                    EmailLog.d("SyncNConnStore", "Added to an array for the batch update: - localMessage.isSaved:"+localMessage.isSaved());
                                } catch (final MessagingException me) {
                                    EmailLog.dumpException("SyncNConnStore", me,
                                            "SynchronizeMailBox | Erroor while copying downloaded message.");
                                }
                            } catch (final Exception e) {
                                EmailLog.dumpException("SyncNConnStore", e,
                                        "SynchronizeMailBox | Error while storing downloaded message.");
                            }
                        }

                        @Override
                        public void loadAttachmentProgress(int progress,
                                DOWNLOAD_STATUS downloadStatus) {
                        }

                        @Override
                        public void loadAttachmentInterrupt(InputStream is,
                                DOWNLOAD_STATUS downloadStatus) {
                        }
                        @Override
                        public long checkSessionRecovery(OutputStream os) {
                            return 0;
                        }
                        @Override
                        public void updateEncodedAttachmentSize(int encodedSize){
                            // Do nothing
                        }
                    });
                    /* Apply for the remaining messages */
                    applyBatchOperationInIntervals(opsList, 0);
                    long fetchEnd = System.currentTimeMillis();
                    EmailLog.d("SyncNConnStore", " SynchronizeMessagesSynchronous fetchStart Time: " + fetchStart + " End: " + fetchEnd + " Diff: " + (fetchEnd - fetchStart));
                    }

            }

            /**
             * Header pass for a quick sync, where each message's owning account and mailbox come
             * from the message rather than the arguments. The row is looked up by UID across the
             * unified store, or by Message-ID for sent mail, else created. The source-user header
             * picks the account through SNCMessageInfo, and the mailbox type comes from the folder
             * (trash), the SENT or DRAFT flag, the first tag when tag syncing is on, or the inbox.
             * Resolved mappings go to mlocalMessageCopy for the body pass; unresolvable messages
             * are removed from unsyncedMessages.
             */
            void downloadQSyncUnSyncedMessages(Folder remoteFolder, ArrayList<Message> unsyncedMessages,
                    final Account account, final Mailbox folder) throws MessagingException {

                EmailLog.d("SyncNConnStore", "$$ downloadQSyncUnSyncedMessages "  + folder.mDisplayName + " " + folder.mId + " " + folder.mType );
                ArrayList<ContentProviderOperation> opsMessage = new ArrayList<ContentProviderOperation>();
                ArrayList<ArrayList<ContentProviderOperation>> opList =
                        new ArrayList<ArrayList<ContentProviderOperation>>();
                opList.add(opsMessage);

                // Chooses the trash half of the unified store for UID lookups.
                boolean trashFolder = (folder.mType == Mailbox.TYPE_TRASH || folder.mType == 259);
                if (unsyncedMessages.size() > 0) {
                    FetchProfile fp = new FetchProfile();
                    fp.add(FetchProfile.Item.FLAGS);
                    fp.add(FetchProfile.Item.ENVELOPE);
                    // Get the snippet data
                    fp.add(FetchProfile.Item.ANNOTATION);
                    long fetchStart = System.currentTimeMillis();
                    remoteFolder.fetch(unsyncedMessages.toArray(new Message[0]), fp,
                            new MessageRetrievalListener() {

                                @Override
                                public void messageRetrieved(Message message) {
                                    if (SyncNConnFolder.this.mRemoteSync == false) {
                                        EmailLog.d("SyncNConnStore", "Remote Sync is not enabled: " + "remoteSync -"
                                                + SyncNConnFolder.this.mRemoteSync);
                                        return;
                                    }
                                    EmailContent.Message localMessage = null;

                                    try {
                                        String uId = message.getUid();
                                        // Long.valueOf throws on a non-numeric UID; the outer
                                        // catch logs it and the message is skipped.
                                        localMessage = EmailContent.Message.restoreUnifiedMessageWithUid(mContext,
                                                Long.valueOf(uId), trashFolder);
                                        if (localMessage == null) {
                                            Log.d("SyncNConnStore", "q uid: " + message.getUid() + " msgId : "
                                                    + message.getMessageId());
                                            if (message.isSet(Flag.SENT) && message.getMessageId() != null)
                                                localMessage = restoreSentMessage(message);

                                            if (localMessage == null)
                                                localMessage = new EmailContent.Message();
                                            else
                                                Log.v("SyncNConnStore", "q found message for messageId: "
                                                        + message.getMessageId());
                                        }

                                        if (localMessage != null) {
                                            SNCMessageInfo sncMsgInfo = null;
                                            try {
                                                // A message without the source-user header is left
                                                // unwritten but stays in unsyncedMessages.
                                                String srcUser[] = message
                                                        .getHeader("X-VZW-SOURCE-USER");
                                                if (srcUser == null || srcUser.length == 0) {
                                                    EmailLog.e("SyncNConnStore", "VZW_SRCUSR header is null");
                                                } else {
                                                    /* Store equivalent email into org DB */

                                                    if (folder.mType == Mailbox.TYPE_TRASH
                                                            || folder.mType == 259) {
                                                        sncMsgInfo = new SNCMessageInfo(srcUser[0],
                                                                Mailbox.TYPE_TRASH);
                                                    } else if (message.isSet(Flag.SENT)) {
                                                        sncMsgInfo = new SNCMessageInfo(srcUser[0],
                                                                Mailbox.TYPE_SENT);
                                                    } else if (message.isSet(Flag.DRAFT)) {
                                                        sncMsgInfo = new SNCMessageInfo(srcUser[0],
                                                                Mailbox.TYPE_DRAFTS);
                                                    } else if (Preferences.ENABLE_SNC_GET_TAGS == true) {
                                                        // Only the first entry of the tag map is used; with
                                                        // tag syncing on and no tags, sncMsgInfo stays null
                                                        // and the message isn't written here.
                                                        HashMap<String, String> tagsMap = message
                                                                .getTagsMap();
                                                        if (tagsMap.size() > 0) {
                                                            Iterator<Map.Entry<String, String>> itr = tagsMap
                                                                    .entrySet()
                                                                    .iterator();
                                                            if (itr.hasNext()) {
                                                                Map.Entry<String, String> entry = itr
                                                                        .next();
                                                                sncMsgInfo = new SNCMessageInfo(
                                                                        srcUser[0],
                                                                        entry.getKey());
                                                            }
                                                        }
                                                    } else {
                                                        sncMsgInfo = new SNCMessageInfo(
                                                                srcUser[0]);
                                                    }
                                                    if (sncMsgInfo == null) {
                                                        EmailLog.e("TAG",
                                                                "Failed to create Local Message Info");
                                                    } else if (sncMsgInfo.initSNCMessageInfo() != true) {
                                                        // initSNCMessageInfo fails when no SNC account has
                                                        // the header's address or its mailbox can't be
                                                        // restored.
                                                        EmailLog.e("SyncNConnStore",
                                                                "removed message since "
                                                                        + "account is not found msgId="
                                                                        + message.getUid());
                                                        unsyncedMessages.remove(message);
                                                        mUpdateAccountList = true;
                                                    }
                                                    else {
                                                      // Recorded before the row is written so
                                                      // downloadSmallMessages and downloadLargeMessages
                                                      // file the body under the same account and mailbox.
                                                      mlocalMessageCopy.put(message.getUid(),sncMsgInfo);

                                                    // the unified inbox
                                                    if (!message.isSet(Flag.SEEN) &&
                                                            sncMsgInfo.mFolderType == Mailbox.TYPE_INBOX) {
                                                        // mFolderType here is the type of the restored
                                                        // mailbox, so unseen mail counts only when it lands
                                                        // in an inbox, keyed by the resolved account rather
                                                        // than the unified one.
                                                        int msgCoutVal = 0;
                                                        if (mNewMessageCountMap
                                                                .get(sncMsgInfo.mAccountId) != null)
                                                            msgCoutVal = mNewMessageCountMap
                                                                    .get(sncMsgInfo.mAccountId);
                                                        msgCoutVal++;
                                                        mNewMessageCountMap.put(
                                                                sncMsgInfo.mAccountId, msgCoutVal);
                                                    }

                                                    // Uses the resolved account and folder ids, so the
                                                    // row is stored in the owning account's mailbox
                                                    // instead of the one passed in.
                                                    LegacyConversions.updateMessageFields(mContext,
                                                            localMessage, message, sncMsgInfo.mAccountId,
                                                            sncMsgInfo.mFolderId, sncMsgInfo.mFolderType);
                                                    if (localMessage.isSaved()) {
                                                        opsMessage.add(
                                                                ContentProviderOperation.newUpdate(
                                                                        localMessage.getUri()).withValues(
                                                                        localMessage.toContentValues()).build());
                                                    } else {
                                                        localMessage.addSaveOps(opsMessage);
                                                    }
                                                    applyBatchOperationInIntervals(opList, 5);
                                                    }
                                            }
                                            } catch (final MessagingException me) {
                                                EmailLog.dumpException("SyncNConnStore", me,
                                                        "SynchronizeMailBox | Erroor while copying downloaded message.");
                                            }
                                        }
                                    } catch (final Exception me) {
                                        EmailLog.dumpException("SyncNConnStore", me,
                                                "SynchronizeMailBox | Error while storing downloaded message.");
                                    }

                                }

                                @Override
                                public void loadAttachmentProgress(int progress,
                                        DOWNLOAD_STATUS downloadStatus) {
                                }

                                @Override
                                public void loadAttachmentInterrupt(InputStream is,
                                        DOWNLOAD_STATUS downloadStatus) {
                                }

                                @Override
                                public long checkSessionRecovery(OutputStream os) {
                                    return 0;
                                }

                                @Override
                                public void updateEncodedAttachmentSize(int encodedSize){
                                }
                            });
                    // Flushes whatever the per-message calls left below the threshold.
                    applyBatchOperationInIntervals(opList, 0);
                    long fetchEnd = System.currentTimeMillis();
                    EmailLog.d("SyncNConnStore", " fetchStart Time: " + fetchStart + " End: " + fetchEnd +
                            " Diff: " + (fetchEnd - fetchStart));
                    }
            }

            /**
             * Fetches full bodies for the given messages in one request and copies each into its
             * row as FLAG_LOADED_COMPLETE, with history on and batched writes. For an SNC-type
             * account, or for a non-sent, non-draft message in an inbox, the account and mailbox
             * recorded by the quick-sync header pass override the arguments when present. The
             * shared batch lists are cleared first, flushed whenever one exceeds 5 operations, and
             * flushed again at the end.
             */
            void downloadSmallMessages(Folder remoteFolder, ArrayList<Message> smallMessages,
                    final Account account, final Mailbox folder) throws MessagingException {
                EmailLog.d("SyncNConnStore", "$$ downloadSmallMessages " + folder.mDisplayName + " " + folder.mId + " " + folder.mType);
                FetchProfile fp = new FetchProfile();
                long bodyStart = System.currentTimeMillis();
                fp.add(FetchProfile.Item.BODY);
                //Batch Ops
                mOpsAttachememnt.clear();
                // Clearing drops anything left in the shared lists by an earlier body pass of this
                // synchronizer.
                mOpsEnvelope.clear();
                mOpsBody.clear();
                ArrayList<ArrayList<ContentProviderOperation>> opsList
                    = new ArrayList<ArrayList<ContentProviderOperation>>();
                // List order is apply order: envelope operations run before body operations on
                // each flush.
                opsList.add(mOpsEnvelope);
                opsList.add(mOpsBody);
                opsList.add(mOpsAttachememnt);

                remoteFolder.fetch(smallMessages.toArray(new Message[smallMessages.size()]), fp,
                        new MessageRetrievalListener() {

                            @Override
                            public void messageRetrieved(Message message) {
                                // Defaults are taken per message, so one message's override
                                // doesn't carry to the next.
                                long acctId = account.mId;
                                long folderID = folder.mId;
                                int folderType = folder.mType;

                                // Use the local account/mailbox mapping of the message if known
                                if (ServiceProvider.Provider.SNC == ServiceProvider.getProviderFromType(account.mAccountType)) {
                                    SNCMessageInfo msgInfo=mlocalMessageCopy.get(message.getUid());
                                    if (msgInfo != null) {
                                        acctId = msgInfo.mAccountId;
                                        folderID = msgInfo.mFolderId;
                                        folderType = msgInfo.mFolderType;
                                    }
                                } else if (folder.mType == Mailbox.TYPE_INBOX &&
                                    !message.isSet(Flag.SENT) &&
                                    !message.isSet(Flag.DRAFT)) {
                                    SNCMessageInfo msgInfo = mlocalMessageCopy.get(message.getUid());
                                    if (msgInfo != null) {
                                        acctId = msgInfo.mAccountId;
                                        folderID = msgInfo.mFolderId;
                                        folderType = msgInfo.mFolderType;
                                    }
                                }
                                // History is always on here, but updateHistoryForEmail only acts
                                // for inbox types.
                                copyOneMessageToProvider(message, acctId,
                                        folderID, folderType,
                                        EmailContent.Message.FLAG_LOADED_COMPLETE,
                                        true,
                                        true);
                                applyBatchOperationInIntervals(opsList, 5);
                            }

                            @Override
                            public void loadAttachmentProgress(int progress,
                                    DOWNLOAD_STATUS downloadStatus) {
                            }

                            @Override
                            public void loadAttachmentInterrupt(
                                    InputStream is,
                                    DOWNLOAD_STATUS downloadStatus) {
                            }

                            @Override
                            public long checkSessionRecovery(OutputStream os) {
                                return 0;
                            }

                            @Override
                            public void updateEncodedAttachmentSize(int encodedSize){
                            }
                        });
                applyBatchOperationInIntervals(opsList, 0);
                long bodyEnd = System.currentTimeMillis();
                EmailLog.d("SyncNConnStore", " SmallMessagebodyStart Time: " + bodyStart
                        + " End: " + bodyEnd + " Diff: " + (bodyEnd - bodyStart));
            }

            /**
             * Body pass for every unsynced message. After fetching MIME structure for all of them,
             * each message is handled alone: its account and mailbox may be overridden from
             * mlocalMessageCopy, and the owning account supplies a size limit and a preferred
             * format. A message with no body after the structure fetch is fetched whole if smaller
             * than the limit, else partially with BODY_SANE; otherwise only the preferred viewable
             * part, or the other format, is fetched, partially when larger than the limit. Each
             * result goes to copyOneMessageToProvider in batch mode.
             */
            void downloadLargeMessages(Folder remoteFolder, ArrayList<Message> largeMessages,
                   final Account account,final Mailbox folder) throws MessagingException {
                EmailLog.d("SyncNConnStore", "$$ downloadLargeMessages " + folder.mDisplayName + " " + folder.mId + " " + folder.mType);
                ArrayList<Message> smallMessages = new ArrayList<Message>();
                FetchProfile fp = new FetchProfile();
                long largeMessageStart = System.currentTimeMillis();
                long accountId = account.mId;
                long folderId = folder.mId;
                int folderType = folder.mType;
                // The first fetch asks only for structure, so the per-message decisions below can
                // look at sizes and parts before any body is downloaded.
                fp.add(FetchProfile.Item.STRUCTURE);

                //Batch Ops
                mOpsEnvelope.clear();
                mOpsBody.clear();
                mOpsAttachememnt.clear();
                ArrayList<ArrayList<ContentProviderOperation>> opsList
                = new ArrayList<ArrayList<ContentProviderOperation>>();
                opsList.add(mOpsEnvelope);
                opsList.add(mOpsBody);
                opsList.add(mOpsAttachememnt);
                // No listener is needed; the loop below reads each message object after this
                // fetch.
                remoteFolder.fetch(largeMessages.toArray(new Message[largeMessages.size()]), fp,
                        null);
                for (Message message : largeMessages) {
                    // Reset per message so an override for one message doesn't apply to the next.
                    accountId = account.mId;
                    folderId = folder.mId;
                    folderType = folder.mType;
                    if (ServiceProvider.Provider.SNC == ServiceProvider.
                            getProviderFromType(account.mAccountType)) {
                        SNCMessageInfo acctInfo =
                            mlocalMessageCopy.get(message.getUid());
                        // overwrite the defaults with local DB
                        // mapping for SNC account.
                        if (acctInfo != null) {
                            EmailLog.v("SyncNConnStore", "Overriding large message data" +
                                    account.mAccountType + folder.mId);
                            accountId = acctInfo.mAccountId;
                            folderId = acctInfo.mFolderId;
                            folderType = acctInfo.mFolderType;
                            EmailLog.v("SyncNConnStore","Overriding fldr ID for " + message.getUid());
                        }
                    } else if (folder.mType == Mailbox.TYPE_INBOX &&
                            !message.isSet(Flag.SENT) && !message.isSet(Flag.DRAFT)){
                        SNCMessageInfo acctInfo = mlocalMessageCopy.get(message.getUid());
                        if (acctInfo != null) {
                            EmailLog.v("SyncNConnStore", "Overriding large message data" +
                                    account.mAccountType + folder.mId);
                            accountId = acctInfo.mAccountId;
                            folderId = acctInfo.mFolderId;
                            folderType = acctInfo.mFolderType;
                        }
                    }

                    // A message whose account can't be restored is skipped without a body and
                    // keeps its current loaded flag.
                    Account origAccount = Account.restoreAccountWithId(mContext, accountId);
                    if (origAccount == null) {
                        continue;
                    }
                    // The limit comes from the account's email size setting and is compared with
                    // both whole-message and part sizes below.
                    int fetchSize = Account.getEmailSize(origAccount.
                            getRealEmailSize(mContext));
                    ArrayList<Part> viewables = new ArrayList<Part>();
                    ArrayList<Part> attachments = new ArrayList<Part>();
                    String msgFormatToFetch;
                    // mMessageFormat 0 prefers text/html; any other value prefers text/plain.
                    if (origAccount.mMessageFormat == 0) {
                        msgFormatToFetch = "text/html";
                    } else {
                        msgFormatToFetch = "text/plain";
                    }
                    EmailLog.v("SyncNConnStore", "Size/Format of the email to be fetched:" +
                            " fetchSize - " + fetchSize + "/ Format - " + msgFormatToFetch +
                            " acc.getRealEmailSize - " + (int)account.getRealEmailSize(mContext));
                    // Example with a limit of 100: a message of size 80 is fetched with BODY and
                    // marked complete; size 100 or more uses BODY_SANE and FLAG_LOADED_PARTIAL.
                    // History is not written on this path.
                    if (message.getBody() == null) {
                        // Drops the STRUCTURE item so the per-message fetch asks only for what is
                        // added next.
                        fp.clear();
                        int flagLoaded = EmailContent.Message.FLAG_LOADED_COMPLETE;
                        if (message.getSize() < fetchSize) {
                            fp.add(FetchProfile.Item.BODY);
                        } else {
                            fp.add(FetchProfile.Item.BODY_SANE);
                            flagLoaded = EmailContent.Message.FLAG_LOADED_PARTIAL;
                        }
                        remoteFolder.fetch(new Message[] {
                            message
                        }, fp, null);

                        copyOneMessageToProvider(message, accountId, folderId, folderType, flagLoaded, false, true);
                    } else {
                        MimeUtility.collectParts(message, viewables, attachments);
                        int flagLoaded = EmailContent.Message.FLAG_LOADED_COMPLETE;
                        fp.clear();
                        Part part = MimeUtility.getPart(viewables, msgFormatToFetch);
                        // If the preferred format is not available, fall back to the other one.
                        if (part == null) {
                            // Falls back to whichever format the account did not prefer.
                            part = MimeUtility.getPart(viewables,
                                    origAccount.mMessageFormat != 0 ?
                                    "text/html" : "text/plain");
                            if (part == null) {
                                // With neither format found, the viewable list is logged and the
                                // message is copied without a targeted part fetch.
                                EmailLog.dumpException("SyncNConnStore", null, viewables.toString());
                            }
                        }
                        // A part bigger than the account's size limit is fetched partially.
                        if (part != null) {
                            fp.add(part);
                            int origPartSize = part.getSize();
                            // Example with a limit of 100: a part of size 250 is fetched with
                            // BODY_SANE while its size reads 100, and the message is marked
                            // partial; 250 is restored after the fetch so the part keeps its real
                            // size. A part of exactly 100 is fetched whole.
                            if (origPartSize > fetchSize) {
                                EmailLog.d("SyncNConnStore", "Added sane flag for this part");
                                fp.add(FetchProfile.Item.BODY_SANE);
                                part.setSize(fetchSize);
                                flagLoaded = EmailContent.Message.FLAG_LOADED_PARTIAL;
                            }
                            EmailLog.v("SyncNConnStore","ctype - " + part.getContentType()
                                    + " cdisp - " +
                                    part.getDisposition() +
                                    " mType - " +
                                    part.getMimeType());
                            remoteFolder.fetch(new Message[] {
                                message
                            }, fp, null);
                            part.setSize(origPartSize);
                        }
                        // History is written for messages on this path.
                        copyOneMessageToProvider(message, accountId, folderId, folderType, flagLoaded, true, true);
                    }
                    // Flushes any list holding more than 5 operations after each message, bounding
                    // how much waits in memory.
                    applyBatchOperationInIntervals(opsList, 5);
                }
                applyBatchOperationInIntervals(opsList, 0);
                if (smallMessages.size() > 0) {
                    downloadSmallMessages(
                            remoteFolder, smallMessages, account,folder);
                }

                long largeMessageEnd = System.currentTimeMillis();
                EmailLog.d("SyncNConnStore", " LargeMessagebodyStart Time: " +
                        largeMessageStart + " End: " + largeMessageEnd +
                        " Diff: " + (largeMessageEnd - largeMessageStart));
            }

            /**
             * Rescans the remote UID list with a larger limit for SynchronizeMailBox's retry loop.
             * UIDs held by another mailbox in the unified store reduce remoteMessageCount and are
             * skipped; UIDs unknown locally, or found in this mailbox through the unified store,
             * count as new. Any UID with no local row or an unloaded one (FLAG_LOADED_UNLOADED or
             * 4) is collected, and collecting stops once the list exceeds maxMessageToDownload, so
             * a max of 50 ends after the 51st. Returns the adjusted remote count first and the new
             * count second.
             */
            private Pair<Integer, Integer> downloadMessageHeaders(final Mailbox folder,
                    ArrayList<String> remoteMsgArrayList, HashMap<String, LocalMessageInfo> localMessageMap,
                    int remoteMessageCount, ArrayList<Message> unsyncedMessages, int maxMessageToDownload)
                    throws MessagingException {

                int newMessageCount = 0;
                boolean isTrash = (folder.mType == Mailbox.TYPE_TRASH || folder.mType == 259);
                if (localMessageMap != null) {
                    EmailLog.d("SyncNConnStore", "remoteMsgArrayList - " + remoteMsgArrayList +
                            " localMessageMap size - " + localMessageMap.size() + " remoteMessageCount - " + remoteMessageCount +
                            " unsyncedMessages size - " + unsyncedMessages.size() +
                            " maxMessageToDownload - " + maxMessageToDownload);
                }
                outer:
                for (String msgUid : remoteMsgArrayList) {
                    if (localMessageMap != null) {
                        int start, end;
                        if (msgUid.contains(":")) {
                            String[] uidRange = msgUid.split(":");
                            start = Integer.parseInt(uidRange[0]);
                            end = Integer.parseInt(uidRange[1]);
                        }
                        else {
                            start = end = Integer.parseInt(msgUid);
                        }
                        EmailLog.v("SyncNConnStore",
                                "downloadMessageHeaders | start/end - " + start + "/" + end);
                        for (int i= start; i <= end; i++) {
                            LocalMessageInfo localMessage =
                                localMessageMap.get(Integer.toString(i));

                            // Only UIDs missing from the local map are checked against the unified
                            // store; rows already in the map are never counted as new.
                            if (localMessage == null) {
                                EmailContent.Message m = EmailContent.Message.restoreUnifiedMessageWithUid(mContext, i, isTrash);
                                if (m != null) {
                                    if (m.mMailboxKey != folder.mId) {
                                        EmailLog.v("SyncNConnStore", "Fail. mailboxkey differs and so could not download this."
                                                + " m.mMailboxKey " + m.mMailboxKey + "/" + folder.mId);
                                        remoteMessageCount--;
                                        continue;
                                    } else {
                                        newMessageCount++;
                                    }
                                } else {
                                    newMessageCount++;
                                }
                            }

                            // Unloaded local rows are collected for download but don't raise
                            // newMessageCount.
                            if (localMessage == null ||
                                    localMessage.mFlagLoaded == EmailContent.Message.FLAG_LOADED_UNLOADED ||
                                    localMessage.mFlagLoaded == 4) {

                                unsyncedMessages.add(new ImapMessage(Integer.toString(i),
                                                SyncNConnFolder.this));

                                // Strictly greater, so one more than the maximum is collected
                                // before stopping.
                                if (unsyncedMessages.size() > maxMessageToDownload) {
                                    break outer;
                                }
                            }
                        }
                    }
                }

                return new Pair<Integer, Integer>(remoteMessageCount, newMessageCount);
            }

            /**
             * Full SEARCH-based sync of one local mailbox. Outbox types return the local count
             * without contacting the server. Otherwise it opens the remote folder, searches by
             * source user, type filters or the folder's tag annotation, and look-back date,
             * collects up to 25 new or unloaded UIDs and up to 100 loaded ones, downloads headers
             * (retrying with wider windows when tag filtering leaves fewer than 25), downloads
             * bodies, refreshes flags, stores condition-store values, deletes local rows whose
             * UIDs the search no longer returns, and sends new-message notifications.
             */
            @Override
            public SyncResults SynchronizeMailBox(final Account account,
                    final Mailbox folder,
                    boolean remoteSync)
                    throws MessagingException {
                EmailLog.d("SyncNConnStore", "MailBoxSynchronizer::SynchronizeMailBox Starts for folder " + folder.mDisplayName + folder.mType + " account " + account.mDisplayName + account.mId + ServiceProvider.getProviderFromType(account.mAccountType));

                ArrayList<Message> updatedMessage = new ArrayList<Message>();
                int newMessageCount = 0;
                SyncResults sncSyncResult = new SyncResults(0, 0);
                ArrayList<Message> unsyncedMessages = new ArrayList<Message>();
                long processSucess = System.currentTimeMillis();

                // Shared with every helper through the enclosing folder; set before any download
                // so they all honor this run's setting.
                SyncNConnFolder.this.mRemoteSync = remoteSync;

                EmailLog.d("SyncNConnStore", "Open the remote folder and create the remote folder if necessary");

                // The remote store comes from the account's store URI, so remoteFolder may be a
                // different object from the folder that owns this synchronizer.
                Store remoteStore =
                    Store.getInstance(account.getStoreUri(mContext), mContext, null);

                // Don't sync outbox
                if (folder.mType == Mailbox.TYPE_OUTBOX || folder.mType == 9) {
                    EmailLog.e("SyncNConnStore", "OUTBOX Cannot be Synced");
                    // The local row count is reported as the total so callers still see how many
                    // messages the outbox holds.
                    int localStoreCount = EmailContent.count(mContext,
                            folder.getUri(),
                            null, null);
                    sncSyncResult.mNewMessages = 0;
                    sncSyncResult.mTotalMessages = localStoreCount;
                    sncSyncResult.mMessageFetched = 0;
                    return sncSyncResult;
                }

                Folder remoteFolder =
                        remoteStore.getFolder(EmailProvider.getRemoteFolder(mContext, folder));

                if (remoteFolder == null) {
                    EmailLog.e("SyncNConnStore", "Failed to initialize SNC Remote Folder");
                    return null;
                }

                // Opened with a plain SELECT; QRESYNC is only requested by qresyncMailBox.
                remoteFolder.open(OpenMode.READ_WRITE, null);

                boolean isTrash = (folder.mType == Mailbox.TYPE_TRASH || folder.mType == 259);

                // Clean up earlier sync status before trying again
                if (folder.getLegacySyncStatus(mContext) == 3) {
                    // A legacy sync status of 3 triggers removal of out-of-sync rows before the
                    // map is built, so removed rows don't enter localMessageMap.
                    EmailUtility.deleteOutOfSyncMessages(mContext, account, folder);
                }

                HashMap<String, LocalMessageInfo> localMessageMap = getLocalMessageMap(account, folder);
                if (localMessageMap != null) {
                    EmailLog.d("SyncNConnStore", "Initialized local message map of the uids "
                            + localMessageMap.size());
                }
                // parseSyncLookback turns the account's look-back setting into a day count for the
                // SENTSINCE date.
                String sentSince = convertSyncIntervalToDate(SncAdapter.parseSyncLookback(account.mSyncLookback));
                String where = account.getEmailAddress();
                StringBuffer annotation = new StringBuffer();
                if (folder.mSyncKey != null && folder.mSyncKey.length() > 0) {
                    // A non-empty mSyncKey marks a tag-backed folder: the criteria becomes an
                    // ANNOTATION search on that tag's private value equal to the display name,
                    // which getMessagesByInterval uses in place of its header filters.
                    annotation.append("annotation")
                        .append(" /vendor/vzw/tag/")
                        .append(folder.mSyncKey)
                        .append(" value.priv")
                        .append(" \"")
                        .append(folder.mDisplayName)
                        .append("\"");
                    EmailLog.v("SyncNConnStore", "Annotation - " + annotation.toString());
                }
                String eSearchResp[] = remoteFolder.getMessagesByInterval(sentSince,
                        folder.mType, folder.mDisplayName, where, annotation.toString(), true);

                // An empty or zero-count result means nothing on the server matches, so every
                // local row of this mailbox is deleted after storing the condition-store values.
                if (eSearchResp == null || eSearchResp.length < 2 || eSearchResp[1].equals("0")) {
                    EmailLog.e("SyncNConnStore", "No Messages to Synchronize");
                    setCondstoreStatus(mContext, folder,
                            SyncNConnFolder.this.mUidValidity + ":" + SyncNConnFolder.this.mModSeq, false);
                    if (localMessageMap != null && localMessageMap.size() > 0) {
                        Set<String> localUidsToDelete = localMessageMap.keySet();

                        ArrayList<String> localUidsToDeleteArray =
                            new ArrayList<String>(localUidsToDelete);

                        EmailLog.d("SyncNConnStore", "Deleting the old messages - " + localUidsToDeleteArray.size());
                        cleanLocalStore(localUidsToDeleteArray, isTrash);
                    }
                    remoteFolder.close(false);
                    return sncSyncResult;
                }

                // Index 1 holds the count and index 0 the UID set, e.g. "5,8:10" with count 4.
                int remoteMsgCount = Integer.parseInt(eSearchResp[1]);
                String remoteMsgUids = eSearchResp[0];
                String messageUIDs[] = eSearchResp[0].split(",");
                ArrayList<String> remoteMsgArrayList = new ArrayList<String>(Arrays.asList(messageUIDs));
                EmailLog.v("SyncNConnStore", "mIsSort: true Search List " + remoteMsgArrayList);

                EmailLog.d("SyncNConnStore", "Create a list of remote messages to download  - remoteMsgCount - " + remoteMsgCount);

                // First pass: the local map decides for each UID between download and flag
                // refresh. Once 25 downloads are collected the walk stops, so loaded messages
                // after that point get no flag refresh this run.
                outer:
                for (String msgUid : remoteMsgArrayList) {
                    if (localMessageMap != null) {

                        int start, end;
                        if (msgUid.contains(":")) {
                            String[] uidRange = msgUid.split(":");
                            start = Integer.parseInt(uidRange[0]);
                            end = Integer.parseInt(uidRange[1]);
                        }
                        else {
                            start = end = Integer.parseInt(msgUid);
                        }

                        for (int i= start; i <= end; i++) {
                            LocalMessageInfo localMessage =
                                localMessageMap.get(Integer.toString(i));

                            // A UID another mailbox already stores is skipped and taken off this
                            // mailbox's total.
                            if (localMessage == null &&
                                    EmailContent.Message.restoreUnifiedMessageWithUid(mContext, i, isTrash) != null) {
                                /* the message is available in another mailbox */
                                remoteMsgCount--;
                                continue;
                            }

                            // Loaded rows only get a flag refresh; beyond 100 they are still
                            // passed over without being collected.
                            if (localMessage != null &&
                                    localMessage.mFlagLoaded != EmailContent.Message.FLAG_LOADED_UNLOADED &&
                                    localMessage.mFlagLoaded != 4) {
                                // Refresh the flags of at most 100 loaded messages
                                if (updatedMessage.size() < 100) {
                                    updatedMessage.add(new ImapMessage(Integer.toString(i),
                                            SyncNConnFolder.this));
                                }
                            } else {
                                unsyncedMessages.add(new ImapMessage(Integer.toString(i),
                                        SyncNConnFolder.this));

                                // Collect a small number of new mails
                                if (unsyncedMessages.size() >= 25) {
                                    break outer;
                                }
                            }
                        }
                    }
                }

                EmailLog.d("SyncNConnStore", "Download basic info about the new/unloaded messages - " + unsyncedMessages.size() + " " + unsyncedMessages + " remoteMsgCount - " + remoteMsgCount);

                int numUnSyncedMessages = 0;
                if (localMessageMap != null) {
                    // With look-back 6 and at least 100 local rows, the first pass's list is
                    // dropped and only UIDs before the first loaded one are taken.
                    if (account.mSyncLookback == 6 && localMessageMap.size() >= 100) {
                        EmailLog.d("SyncNConnStore", "no need to pull more old messages since already synced");
                        unsyncedMessages.clear();
                        findOnlyNewMessages(remoteMsgArrayList,
                                unsyncedMessages,
                                account,
                                folder,
                                localMessageMap,
                                isTrash);

                        // Size before the download; the callback may remove tagged messages, and
                        // the difference adjusts the counts below.
                        numUnSyncedMessages = unsyncedMessages.size();
                        downloadUnSyncedMessages(remoteFolder, unsyncedMessages, account, folder, localMessageMap);
                    } else {
                        numUnSyncedMessages = unsyncedMessages.size();
                        downloadUnSyncedMessages(remoteFolder, unsyncedMessages, account, folder, localMessageMap);
                        // Retry window; each pass of the loop widens it by 25.
                        int maxNumberMessageToDownlaod = 25;
                        // Loops while tag filtering has left fewer than 25 messages and the window
                        // is below the remote count. Example: 25 collected, 10 removed as tagged,
                        // remote count 80: the window grows to 50, then 75, then 100 while fewer
                        // than 25 survive; after the pass with 100 the check 100 < 80 fails and
                        // the loop ends.
                        while (Preferences.ENABLE_SNC_GET_TAGS &&
                                      (unsyncedMessages.size() < 25) &&
                                      (maxNumberMessageToDownlaod < remoteMsgCount) ) {
                            maxNumberMessageToDownlaod += 25;
                            EmailLog.e("SyncNConnStore", "Fail. Not able to download atleast [" +
                                            unsyncedMessages.size() + "/25"
                                            + "] messages of this mailbox type: max - " +
                                            maxNumberMessageToDownlaod);

                            // Counts and the list restart because the rescan revisits UIDs already
                            // seen; the local map is reloaded so rows written by the previous pass
                            // are known.
                            mNewMessageCountMap.clear();
                            unsyncedMessages.clear();

                            localMessageMap = getLocalMessageMap(account, folder);
                            EmailLog.d("SyncNConnStore", "Initialized local message map of the uids "
                                            + localMessageMap.size());

                            // The remote count restarts from the search total, since
                            // downloadMessageHeaders subtracts UIDs held elsewhere again.
                            remoteMsgCount = Integer.parseInt(eSearchResp[1]);
                            Pair<Integer, Integer> retValue =
                                downloadMessageHeaders(folder, remoteMsgArrayList,
                                        localMessageMap, remoteMsgCount,
                                        unsyncedMessages, maxNumberMessageToDownlaod);
                            remoteMsgCount = retValue.first;
                            newMessageCount = retValue.second;

                            EmailLog.d("SyncNConnStore", "Download basic info about the new/unloaded messages - " +
                                    unsyncedMessages.size() + " " + unsyncedMessages + " remoteMsgCount - " + remoteMsgCount +
                                    " newMessageCount - " + newMessageCount);

                            numUnSyncedMessages = unsyncedMessages.size();
                            downloadUnSyncedMessages(remoteFolder, unsyncedMessages, account, folder, localMessageMap);
                        }
                    }
                }

                /*
                 * If some unsyncedMessages were dropped, reset the remote
                 * msg count to match with our local stored messages
                 */
                if (numUnSyncedMessages > unsyncedMessages.size()) {
                    // Example: 25 collected and 22 left after the header pass lowers both counts
                    // by 3.
                    remoteMsgCount -= (numUnSyncedMessages - unsyncedMessages.size());
                    newMessageCount -= (numUnSyncedMessages - unsyncedMessages.size());
                }

                EmailLog.d("SyncNConnStore", "Divide the unsynced messages into small & large (by size) - " + unsyncedMessages.size() + " remoteMsgCount - " + remoteMsgCount + " newMessageCount - " + newMessageCount);
                // Bodies are fetched only for the messages that survived the header pass.
                downloadMessagesBasedOnSizes(remoteFolder, account, folder, unsyncedMessages);

                EmailLog.d("SyncNConnStore", " Refresh the flags for the first ~100" +
                        " messages in the local Store that is already download - " + updatedMessage.size());

                FetchProfile fp = new FetchProfile();
                if (updatedMessage.size() > 0) {
                    updateLocalStore(fp, remoteFolder, updatedMessage, isTrash);
                }

                // Stores the enclosing folder's UIDVALIDITY and mod-sequence; as a normal sync
                // this only takes effect while the unified mailbox has no sync key.
                setCondstoreStatus(mContext, folder, SyncNConnFolder.this.mUidValidity+":"+SyncNConnFolder.this.mModSeq,false);

                // With the sync-all look-back the expanded set holds at most 100 UIDs, so local
                // rows outside those are deleted as well.
                HashSet<String> remoteMessageUidsSet = expandESearchResponse(remoteMsgUids,account.mSyncLookback);
                Set<String> localUidsToDelete = null;
                if (localMessageMap != null)
                    localUidsToDelete = localMessageMap.keySet();

                if (localUidsToDelete != null) {
                    // keySet is a view, so this also removes the entries from localMessageMap,
                    // which isn't used afterwards.
                    localUidsToDelete.removeAll(remoteMessageUidsSet);
                    // remove all the emails from the local store that are
                    // no longer present on the remote store
                    ArrayList<String> localUidsToDeleteArray =
                        new ArrayList<String>(localUidsToDelete);

                    EmailLog.d("SyncNConnStore", "Deleting the old messages - " + localUidsToDeleteArray.size());
                    cleanLocalStore(localUidsToDeleteArray, isTrash);
                }

                remoteFolder.close(false);
                // A count gathered by the listeners replaces the one from downloadMessageHeaders;
                // only this account's entry is read.
                if (mNewMessageCountMap.get(account.mId) != null)
                    newMessageCount = mNewMessageCountMap.get(account.mId);

                long processSucessEnd = System.currentTimeMillis();

                sncSyncResult.mNewMessages = newMessageCount;
                sncSyncResult.mTotalMessages = remoteMsgCount;
                // With look-back 6 the reported total is capped at 100.
                if (account.mSyncLookback == 6 && sncSyncResult.mTotalMessages > 100) {
                    EmailLog.v("SyncNConnStore", "SynchronizeMailBox resetting total msgs " +
                            sncSyncResult.mTotalMessages + " to 100");
                    sncSyncResult.mTotalMessages = 100;
                }

                /* Set the local messages count */
                sncSyncResult.mMessageFetched = getLocalMessageCount(account, folder);

                EmailLog.d("SyncNConnStore", "Send new message count for the Inbox");
                // Notifies every account in the map, not just this one.
                sendMessageCountNotification(mNewMessageCountMap);

                EmailLog.d("SyncNConnStore", " SNCStoreSynchronizer::SynchronizeMailBox processSucess New Messages - " + newMessageCount + " Time: " + processSucess + " End: " + processSucessEnd +  " Diff: " + (processSucessEnd - processSucess));
                return sncSyncResult;
            }

            /**
             * Not supported by this synchronizer; callers get null.
             */
            @Override
            public SyncResults SynchronizeMessagesSynchronous(Account account,
                    Mailbox folder, GroupMessagingListener listeners,
                    Context context)
                    throws MessagingException {
                return null;
            }

            // QuickSync w/ Qresync
            @Override
            public SyncResults qresyncMailBox(Account accountIn,
                    Mailbox mb, boolean remoteSync)
                    throws MessagingException {

                // Quick sync against the unified mailbox. Newly added accounts and servers without
                // QRESYNC use a search pass like SynchronizeMailBox, capped at 100 messages and
                // without tag annotation. Otherwise the folder is SELECTed with QRESYNC and the
                // stored "uidValidity:modSeq", and the FETCH and VANISHED data of that reply
                // supply changed and deleted UIDs. Both paths then run the per-message header
                // pass, refresh flags, delete vanished rows when remote sync is on, download
                // bodies, store condition-store values and clean up out-of-sync rows.
                EmailLog.d("SyncNConnStore", "MailBoxSynchronizer::qresyncMailBox Starts for folder " + mb.mDisplayName + " "
                    +mb.mType + " account " + accountIn.mAccountType);
                // The unified account, not accountIn, goes to the download helpers; accountIn
                // supplies the store URI, look-back and search address.
                Account account = Account.restoreUnifiedAccount(mContext);
                // Works on a copy, so the caller's Mailbox object is left as passed.
                Mailbox folder = mb.clone();
                int remoteMsgCount = 0;
                SyncResults sncSyncResult;
                long processSucess = System.currentTimeMillis();
                ArrayList<Message> unsyncedMessages = new ArrayList<Message>();
                ArrayList<Message> updatedMessage = new ArrayList<Message>();
                SyncNConnFolder.this.mRemoteSync = remoteSync;
                EmailLog.d("SyncNConnStore"," Open the remote folder and create the remote folder if necessary");
                Store remoteStore = Store.getInstance(accountIn.getStoreUri(mContext), mContext, null);
                Folder remoteFolder = remoteStore.getFolder(EmailProvider.getRemoteFolder(mContext, folder));

                if (remoteFolder == null)
                {
                    EmailLog.e("SyncNConnStore", "Failed to get SNC Remote Folder");
                    return null;
                }

                // Defaults used when the unified mailbox has no "uidValidity:modSeq" key.
                String[] condStoreValues = new String[]{"0","0"};

                // Get CondStore values from Unified mailbox
                boolean isTrash = (folder.mType == Mailbox.TYPE_TRASH || folder.mType == 259);
                Mailbox sncMailbox = null;
                if (isTrash) {
                    sncMailbox = Mailbox.restoreUnifiedTrashMailbox(mContext);
                } else {
                    sncMailbox = Mailbox.restoreUnifiedMailbox(mContext);
                }

                // Without a unified mailbox there is nowhere to read or store condition-store
                // values, so the run ends with an empty result.
                if (null == sncMailbox) {
                    EmailLog.e("SyncNConnStore","Race condn. No unifiedMailbox of type - " + folder.mType);
                    sncSyncResult = new SyncResults(0, 0);
                    return sncSyncResult;
                }

                boolean reSync = false;
                boolean isQresync = false;

                // Newly added accounts and servers without QRESYNC use the normal sync
                if (EmailUtility.isAccountAddedRecently(sncMailbox).first ||
                        !SyncNConnFolder.this.mStore.checkStoreCapability("QRESYNC")) {
                    // Plain SELECT: no mod-sequence is sent, so the condition-store fields come
                    // only from the server's reply.
                    remoteFolder.open(OpenMode.READ_WRITE, null);
                    EmailLog.e("SyncNConnStore","Since the server does not support QRESYNC, " +"the normal SYNC is called for the particular account");

                    HashMap<String, LocalMessageInfo> localMessageMap = getLocalMessageMap(accountIn, folder);
                    EmailLog.d("SyncNConnStore", "Initialized local message map of the uids "
                            + localMessageMap.size());

                    String sentSince = convertSyncIntervalToDate(SncAdapter.parseSyncLookback(accountIn.mSyncLookback));
                    String where = accountIn.getEmailAddress();

                    // No annotation is passed, so for types other than sent, drafts, inbox and
                    // trash getMessagesByInterval skips the search and returns
                    // Utility.EMPTY_STRINGS.
                    String eSearchResp[] = remoteFolder.getMessagesByInterval(
                            sentSince,
                            folder.mType,
                            folder.mDisplayName,
                            where,
                            null,
                            true
                            );

                    // With nothing found, the values from the SELECT reply are still stored, under
                    // the no-sync-key rule of a non-quick call.
                    if (eSearchResp == null ||
                        eSearchResp.length < 2 ||
                        eSearchResp[1].equals("0")) {
                        EmailLog.e("SyncNConnStore", "No Messages to Synchronize");
                        String currentCondStoreValues[] = remoteFolder.getCondStoreValues();
                        EmailLog.d("SyncNConnStore", "** condstore values : " +
                                mUidValidity + "/" + mModSeq);
                        setCondstoreStatus(mContext, folder,
                                currentCondStoreValues[0] + ":" + currentCondStoreValues[1], false);
                        remoteFolder.close(false);
                        return new SyncResults(0, 0);
                    }

                    remoteMsgCount = Integer.parseInt(eSearchResp[1]);
                    String messageUIDs[] = eSearchResp[0].split(",");
                    ArrayList<String> remoteMsgArrayList =
                                new ArrayList<String>(Arrays.asList(messageUIDs));
                    EmailLog.v("SyncNConnStore", "mIsSort: true Search List " + remoteMsgArrayList);

                    EmailLog.d("SyncNConnStore", "Create a list of remote messages to download "
                            + " - remoteMsgCount - " + remoteMsgCount +
                            " folder's visibleLimit - " + folder.mVisibleLimit);

                    // The 100-message cap counts new and loaded messages together; the inner break
                    // only leaves the current range, and the check at the top of the next UID ends
                    // the outer loop.
                    for(String msgUid :remoteMsgArrayList){

                        if (unsyncedMessages.size()+updatedMessage.size() >= 100) {
                            EmailLog.d("SyncNConnStore", "qresyncMailBox2 | Break. Reached the visiblelimit - "
                                    + folder.mVisibleLimit + " unsyncedMsg - " + unsyncedMessages.size()
                                    + " updatedMsg - " + updatedMessage.size());
                            break;
                        }

                        if (localMessageMap != null) {

                            int start, end;
                            if (msgUid.contains(":")) {
                                String[] uidRange = msgUid.split(":");
                                start = Integer.parseInt(uidRange[0]);
                                end = Integer.parseInt(uidRange[1]);
                            }
                            else {
                                start = end = Integer.parseInt(msgUid);
                            }

                            EmailLog.v("SyncNConnStore",
                                    "qresyncMailBox | start/end - " + start + "/" + end);
                            for (int i= start; i <= end; i++) {

                                if (unsyncedMessages.size()+updatedMessage.size() >= 100) {
                                    EmailLog.d("SyncNConnStore",
                                            "qresyncMailBox3 | Reached the visiblelimit - "
                                            + folder.mVisibleLimit + " unsyncedMsg - " + unsyncedMessages.size()
                                            + " updatedMsg - " + updatedMessage.size());
                                    break;
                                }

                                LocalMessageInfo localMessage = localMessageMap.get(Integer
                                        .toString(i));
                                // A UID another mailbox already stores is skipped and taken off
                                // the total.
                                if (localMessage == null &&
                                        EmailContent.Message.restoreUnifiedMessageWithUid(mContext, i, isTrash) != null) {
                                    /* the message is available in another mailbox */
                                    remoteMsgCount--;
                                    continue;
                                }

                                if (localMessage != null &&
                                        localMessage.mFlagLoaded != EmailContent.Message.FLAG_LOADED_UNLOADED &&
                                        localMessage.mFlagLoaded != 4) {
                                    updatedMessage.add(new ImapMessage(Integer.toString(i),
                                            SyncNConnFolder.this));
                                } else {
                                    unsyncedMessages.add(new ImapMessage(Integer.toString(i),
                                            SyncNConnFolder.this));
                                }
                            }
                        }
                    }
                } else {
                    // The sync key becomes the QRESYNC parameters; a key without ":" leaves the
                    // "0","0" defaults.
                    if (sncMailbox.mSyncKey != null && sncMailbox.mSyncKey.contains(":")) {
                        condStoreValues = sncMailbox.mSyncKey.split(":");
                    }

                    // Lets setCondstoreStatus at the end overwrite an existing sync key.
                    isQresync = true;

                    // Before opening the remoteFolder, update the uidValidity and ModSeq
                    // which are used for the Qresync SELECT command.
                    remoteFolder.updateCondStoreValues(condStoreValues[0], condStoreValues[1]);
                    // Opening with true sends ENABLE QRESYNC and the parameterized SELECT, and
                    // parses FETCH and VANISHED replies into the folder's lists.
                    remoteFolder.open(OpenMode.READ_WRITE, null, true);

                    String currentHighestModseq = condStoreValues[1];

                    // Equal stored and reported HIGHESTMODSEQ means nothing changed since the last
                    // quick sync, so the run ends before any download.
                    if (currentHighestModseq.equalsIgnoreCase(remoteFolder.getCondStoreValues()[1])) {
                        EmailLog.e("SyncNConnStore", "No changes to Synchronize");
                        remoteFolder.close(false);
                        sncSyncResult = new SyncResults(0, 0);
                        return sncSyncResult;
                    }

                    // get remoteMsgCount from SELECT reply
                    remoteMsgCount = remoteFolder.getMessageCount();
                    EmailLog.d("SyncNConnStore"," Create a list of messages to download - " + remoteMsgCount);

                    unsyncedMessages = new ArrayList<Message>();
                    updatedMessage = new ArrayList<Message>();
                    // Separate into updatedMessage and unsyncedMessages
                    mFetchResponses = remoteFolder.getQresyncedFetchMessgeList();
                    EmailLog.d("SyncNConnStore", "QresyncedFetchMessageList - " + mFetchResponses.size());

                    // Too many fetch responses: fall back to non-qresync
                    if (mFetchResponses.size() > 150) {
                        // More than 150 changed messages ends the run with a (-1, -1) result and
                        // no writes, leaving the stored mod-sequence as it was.
                        EmailLog.e("SyncNConnStore",
                                "qresync disabled since reached max fetch " + mFetchResponses.size());
                        remoteFolder.close(false);
                        sncSyncResult = new SyncResults(-1, -1);
                        return sncSyncResult;
                    }

                    for (Message message : mFetchResponses) {

                        String uID = message.getUid();
                        EmailLog.v("SyncNConnStore", "Fetch response message ID: " + uID);

                        // Classification uses the unified store, so a UID stored in any mailbox of
                        // the matching trash or non-trash kind counts as known.
                        EmailContent.Message localMessage =
                                EmailContent.Message.restoreUnifiedMessageWithUid(mContext, Long.valueOf(uID), isTrash);

                        if (localMessage == null ||
                            localMessage.mFlagLoaded == EmailContent.Message.FLAG_LOADED_UNLOADED ||
                            localMessage.mFlagLoaded == 4) {
                            EmailLog.v("SyncNConnStore", "New message uid " + uID);
                            unsyncedMessages.add(message);
                        }
                        else {
                            updatedMessage.add(message);
                        }
                    }

                    // Remove already considered messages
                    mFetchResponses.clear();
                }

                EmailLog.d("SyncNConnStore", " Download basic info about the new/unloaded messages (if any) " +
                        unsyncedMessages.size() + " updatedMsg - " + updatedMessage.size());
                // Reset before the header pass, which sets it when a message's account can't be
                // resolved.
                mUpdateAccountList = false;

                // Runs before flag refresh and body download so every new message has a row for
                // copyOneMessageToProvider to find.
                downloadQSyncUnSyncedMessages(
                        remoteFolder,
                        unsyncedMessages,
                        account, folder);

                FetchProfile fp = new FetchProfile();
                EmailLog.d("SyncNConnStore",
                        " Refresh the flags for any messages in the local Store that we didn't just download - "
                        + updatedMessage.size());
                if (updatedMessage.size() > 0) {
                    updateLocalStore(fp, remoteFolder, updatedMessage, isTrash);
                }

                EmailLog.d("SyncNConnStore",
                        " Remove any messages that are in the local Store but no longer on the remote store.");
                // If remotesync is disabled, dont do these operations.
                if (remoteSync) {
                    // Takes the vanished UIDs collected by the last open of remoteFolder.
                    mDeletedMessages = remoteFolder.getQresyncedDeleteMessgeList();
                    EmailLog.d("SyncNConnStore", "Deleted messages - " + mDeletedMessages.size());
                    cleanLocalStore(isTrash);
                    mDeletedMessages.clear();
                }

                EmailLog.d("SyncNConnStore", " Divide the unsynced messages into small & large (by size) - " + unsyncedMessages.size());
                downloadMessagesBasedOnSizes(remoteFolder,account,folder,unsyncedMessages);

                // isQresync true, the QRESYNC path, always overwrites the stored pair; the search
                // path only writes when the unified mailbox has no sync key.
                if(!reSync) {
                    String currentCondStoreValues[] = remoteFolder.getCondStoreValues();
                    EmailLog.d("SyncNConnStore","** condstore values : " + mUidValidity + "/" + mModSeq);
                    setCondstoreStatus(mContext,folder,
                            currentCondStoreValues[0]+":"+currentCondStoreValues[1],isQresync);
                }

                remoteFolder.close(false);

                sendMessageCountNotification(mNewMessageCountMap);
                // With look-back 6, more than 100 rows and a passed-in account other than the
                // unified one, the generic cleanup runs for that account; every other case runs
                // the SNC-wide cleanup.
                int msgCount =
                        Mailbox.getMessageCountByMailboxId(mContext, folder.mId);
                if (account.mId != accountIn.mId && accountIn.mSyncLookback == 6 && msgCount > 100) {
                    EmailUtility.deleteOutOfSyncMessages(mContext, accountIn, folder);
                } else {
                    EmailUtility.deleteOutOfSyncSncMessages(mContext);
                }
                long processSucessEnd = System.currentTimeMillis();
                EmailLog.d("SyncNConnStore", " SNCStoreSynchronizer::qresyncMailBox processSucess Time: " + processSucess
                        + " End: " + processSucessEnd + " Diff: "
                        + (processSucessEnd - processSucess));
                sncSyncResult = new SyncResults(remoteMsgCount, unsyncedMessages.size(), reSync, mUpdateAccountList, (processSucessEnd - processSucess));

                return sncSyncResult;
            }

            /**
             * For each account with a positive count, stores the account's current
             * mNewMessageCount plus the count and asks MailService to post a new-message
             * notification. Example: a stored 3 and 2 new gives 5. A missing account contributes 0
             * from storage and the update still runs.
             */
            void sendMessageCountNotification(final HashMap<Long, Integer> msgMap) {
                // Notify the inbox provider and increase the count only if there are
                // new messages.
                ContentValues cv = new ContentValues();
                for (Object key : msgMap.keySet()) {
                    // Keys are already Long; the toString and valueOf round trip yields the same
                    // id.
                    if (msgMap.get(Long.valueOf(key.toString())) > 0) {
                        EmailLog.v("SyncNConnStore", "Update local account and send new message count notification for " +
                                Long.valueOf(key.toString()) + " " +
                                String.valueOf(msgMap.get(Long.valueOf(key.toString()))));

                        Account
                            acct = Account.
                            restoreAccountWithId(mContext, Long.valueOf(key.toString()));

                        // Adds to the stored value instead of replacing it, so counts from earlier
                        // runs accumulate until something else resets the column.
                        int msgCoutVal = 0;
                        if (acct != null)
                            msgCoutVal += acct.mNewMessageCount;
                        msgCoutVal +=
                            msgMap.get(Long.valueOf(key.toString()));

                        EmailLog.d("SyncNConnStore", "Updating account " + Long.valueOf(key.toString()) + " " + msgCoutVal);
                        // One ContentValues is reused; it only ever holds newMessageCount,
                        // overwritten for each account.
                        cv.put("newMessageCount", msgCoutVal);
                        mContext.getContentResolver().update(ContentUris.withAppendedId(
                                Account.CONTENT_URI,
                                Long.valueOf(key.toString())), cv, null, null);
                        MailService.actionNotifyNewMessages(com.android.email.Email.getEmailContext(), Long.valueOf(key.toString()), -1);
                    }
                }
            }

            /**
             * Refreshes read, favorite and reply flags of already loaded messages from a FLAGS
             * fetch. Only flags the server lists among its permanent flags are compared and
             * written, and nothing is written when remote sync is off. A row is updated only when
             * at least one supported flag differs, and then every supported flag is written from
             * the server. Example: server supports SEEN and FLAGGED, message seen remotely but
             * unread locally: the update sets flagRead true and flagFavorite to the remote value.
             * Updates are applied in one flush at the end.
             */
            void updateLocalStore(FetchProfile fp,
                                  Folder remoteFolder,
                                  ArrayList<Message> updatedMessage,
                                  boolean isTrash) throws NumberFormatException, MessagingException {

                // Adds to the caller's profile, so the fetch asks at least for FLAGS.
                fp.add(FetchProfile.Item.FLAGS);
                remoteFolder.fetch(updatedMessage.toArray(new Message[0]), fp, null);

                boolean remoteSupportsSeen = false;
                boolean remoteSupportsFlagged = false;
                boolean remoteSupportsAnswered = false;

                // Flags absent from this set are neither compared nor written below.
                for (Flag flag : remoteFolder.getPermanentFlags()) {
                    if (flag == Flag.SEEN) {
                        remoteSupportsSeen = true;
                    }
                    if (flag == Flag.FLAGGED) {
                        remoteSupportsFlagged = true;
                    }
                    if (flag == Flag.ANSWERED) {
                        remoteSupportsAnswered = true;
                    }
                }
                ArrayList<ArrayList<ContentProviderOperation>> opList = new ArrayList<ArrayList<ContentProviderOperation>>();
                ArrayList<ContentProviderOperation> opsFlags = new ArrayList<ContentProviderOperation>();
                opList.add(opsFlags);

                // The fetch above runs even when this condition then skips every update.
                if ((remoteSupportsSeen || remoteSupportsFlagged || remoteSupportsAnswered) &&
                        SyncNConnFolder.this.mRemoteSync) {
                    for (Message remoteMessage : updatedMessage) {
                        String uId = remoteMessage.getUid();
                        EmailLog.v("SyncNConnStore", " Start updating the local Store for Id: " + uId);

                        // Looked up across the unified store by UID, matching how the header
                        // passes stored it; a UID with no row is skipped.
                        EmailContent.Message localMessage =
                            EmailContent.Message.restoreUnifiedMessageWithUid(mContext,
                                    Long.valueOf(uId), isTrash);

                        if (localMessage == null) {
                            EmailLog.e("SyncNConnStore", "Incorrect entry leave it");
                            continue;
                        }

                        boolean localSeen = localMessage.mFlagRead;
                        boolean remoteSeen = remoteMessage.isSet(Flag.SEEN);
                        // A difference in a flag the server doesn't keep never triggers an update.
                        boolean newSeen = remoteSupportsSeen && (remoteSeen != localSeen);
                        boolean localFlagged = localMessage.mFlagFavorite;
                        boolean remoteFlagged = remoteMessage.isSet(Flag.FLAGGED);
                        boolean newFlagged = remoteSupportsFlagged &&
                                (localFlagged != remoteFlagged);
                        boolean localAnswered = localMessage.mFlagReply;
                        boolean remoteAnswered = remoteMessage.isSet(Flag.ANSWERED);
                        boolean newAnswered = remoteSupportsAnswered &&
                                (localAnswered != remoteAnswered);

                        if (newSeen || newFlagged || newAnswered) {
                            Uri uri = ContentUris.withAppendedId(EmailContent.Message.CONTENT_URI, localMessage.mId);
                            ContentValues updateValues = new ContentValues();
                            // Writes every supported flag, not only the one that changed.
                            if (remoteSupportsSeen) {
                                updateValues.put("flagRead", remoteSeen);
                            }
                            if (remoteSupportsFlagged) {
                                updateValues.put("flagFavorite", remoteFlagged);
                            }
                            if (remoteSupportsAnswered) {
                                updateValues.put("flagReply", remoteAnswered);
                            }
                            opsFlags.add(ContentProviderOperation.newUpdate(uri).withValues(updateValues).build());
                        }
                    }
                    applyBatchOperationInIntervals(opList, 0);
                }

            }

            /**
             * Routes every unsynced message to downloadLargeMessages, which decides per message
             * between a full and a partial body fetch.
             */
            private void downloadMessagesBasedOnSizes(Folder remoteFolder,
                    Account account,
                    Mailbox folder,
                    ArrayList<Message> unsyncedMessages)
                    throws MessagingException {

                EmailLog.d("SyncNConnStore", "Download large messages - " + unsyncedMessages.size());
                downloadLargeMessages(
                        remoteFolder,
                        unsyncedMessages,
                        account, folder);
            }

            // Called in qresyncMailBox only
            int cleanLocalStore(boolean isTrash) throws MessagingException {
                // Deletes the UIDs in mDeletedMessages, which qresyncMailBox sets from the remote
                // folder's vanished list just before calling.
                return cleanLocalStore(mDeletedMessages, isTrash);
            }

            /*
             * Clean the mails from local store based on the given uid list.
             */
            int cleanLocalStore(ArrayList<String> deletedMessageList, boolean isTrash)
                         throws MessagingException {
                // For each UID the row is found across the unified store; its attachment and body
                // files are deleted at once, while deletes of the message row and its rows under
                // UPDATED_CONTENT_URI and DELETED_CONTENT_URI are queued in three lists. A
                // non-numeric UID or any other exception ends the run with MessagingException(0);
                // batches already applied stay applied. Returns the number of rows found.
                ArrayList<ContentProviderOperation> opsDeleteMessage = new ArrayList<ContentProviderOperation>();
                ArrayList<ContentProviderOperation> opsSyncDeleteMessage = new ArrayList<ContentProviderOperation>();
                ArrayList<ContentProviderOperation> opsDeletedDeleteMessage = new ArrayList<ContentProviderOperation>();
                ArrayList<ArrayList<ContentProviderOperation>> opsList = new ArrayList<ArrayList<ContentProviderOperation>>();
                opsList.add(opsDeleteMessage);
                opsList.add(opsSyncDeleteMessage);
                opsList.add(opsDeletedDeleteMessage);

                try {
                    int deletedMessagesCount = 0;
                    long deleteStart = System.currentTimeMillis();
                    for (String uidToDelete : deletedMessageList) {
                        // Entries starting with "LocalAccountMoved-" and empty strings are logged
                        // and skipped.
                        if (!uidToDelete.startsWith(
                                "LocalAccountMoved-")
                                && !TextUtils.isEmpty(uidToDelete)) {
                            // Delete msgs based on uid
                            EmailContent.Message infoToDelete = null;
                            // Long.valueOf throws NumberFormatException on a non-numeric UID,
                            // which the catch below turns into MessagingException(0).
                            infoToDelete = EmailContent.Message.
                                    restoreUnifiedMessageWithUid(mContext,Long.valueOf(uidToDelete), isTrash);

                            if (infoToDelete != null) {
                                deletedMessagesCount++;

                                EmailLog.v("SyncNConnStore", "Deleting localStore message: " + infoToDelete.mId);
                                // Delete attachments associated with the message
                                AttachmentProvider.deleteAllAttachmentFiles(mContext,
                                        infoToDelete.mAccountKey, infoToDelete.mId);

                                // Delete the body files of the message
                                BodyUtilites.deleteAllMessageBodyFiles(mContext,
                                        infoToDelete.mAccountKey, infoToDelete.mId);

                                Uri uriToDelete = ContentUris.withAppendedId(
                                        EmailContent.Message.CONTENT_URI,
                                        infoToDelete.mId);
                                opsDeleteMessage.add(ContentProviderOperation.newDelete(uriToDelete).build());

                                // Delete the sync status row
                                Uri syncRowToDelete
                                    = ContentUris.withAppendedId(
                                            EmailContent.Message.UPDATED_CONTENT_URI,
                                            infoToDelete.mId);

                                opsSyncDeleteMessage.add(ContentProviderOperation.newDelete(syncRowToDelete).build());

                                // Delete the deleted status row
                                Uri deletERowToDelete
                                    = ContentUris.withAppendedId(
                                            EmailContent.Message.DELETED_CONTENT_URI,
                                            infoToDelete.mId);

                                opsDeletedDeleteMessage.add(ContentProviderOperation.newDelete(deletERowToDelete).build());

                                // Each list flushes once it holds more than 5; the three lists
                                // grow together, so they flush on the same call.
                                applyBatchOperationInIntervals(opsList, 5);
                            }
                        } else {
                            EmailLog.d("SyncNConnStore", "Account Moved Message or empty - uidToDelete " +
                                    uidToDelete);
                        }
                    }
                    applyBatchOperationInIntervals(opsList, 0);
                    long deleteEnd = System.currentTimeMillis();
                    EmailLog.d("SyncNConnStore", " SynchronizeMessagesSynchronous deleteStart Time: " + deleteStart
                            + " End: " + deleteEnd + " Diff: " + (deleteEnd - deleteStart));
                    return deletedMessagesCount;
                } catch (Exception e) {
                    EmailLog.dumpException("SyncNConnStore", e, "Exception happeing in SynchronizeMessagesSynchronous!!");
                    // The original exception is only logged; callers see MessagingException(0).
                    throw new MessagingException(0);
                }
            }

            /**
             * Applies each operation list separately through the email provider authority once it
             * holds more than batchSize entries, then clears it; batchSize 0 therefore flushes
             * every non-empty list. Example: with 5, a list of 5 waits and a list of 6 is applied.
             * Lists are applied in the order given, each as its own batch, so a failure in one
             * doesn't undo another. A failed batch is logged and its list cleared, dropping those
             * operations.
             */
            void applyBatchOperationInIntervals(final ArrayList<ArrayList<ContentProviderOperation>> cpOp, int batchSize) {
                for (ArrayList<ContentProviderOperation> op : cpOp) {
                    EmailLog.v("SyncNConnStore", "ContentProviderOperation size " + op.size() + " " + batchSize);
                    try {
                        if (op.size() > batchSize) {
                            EmailLog.d("SyncNConnStore", "applyBatch for the message to DB ");
                            mContext.getContentResolver().applyBatch("com.android.email.provider", op);
                            op.clear();
                        } else if (batchSize == 0 && op.isEmpty() == false) {
                            EmailLog.d("SyncNConnStore", "applyBatch for the messages to DB of size " + op.size());
                                mContext.getContentResolver().applyBatch("com.android.email.provider", op);
                        }
                    } catch (RemoteException e) {
                        EmailLog.dumpException("SyncNConnStore", e, "RemoteException while doing applyBatch operation");
                        op.clear();
                    } catch (OperationApplicationException e) {
                        EmailLog.dumpException("SyncNConnStore", e, "OperationApplicationException while doing applyBatch operation");
                        op.clear();
                    }
                }
            }

            /**
             * Expands a comma-separated UID set into single UID strings, so "3,5:7" gives
             * {"3","5","6","7"}. Single entries are added as they appear; ranges are parsed and
             * filled. syncLookback only matters for the cap: with the sync-all window the set
             * stops at 100, where the inner break leaves the range and the check after it ends the
             * walk.
             */
            public HashSet<String> expandESearchResponse(String eSearchResp, int syncLookback) {
                HashSet<String> uidSet = new HashSet<String>();
                String messageUIDs[] = eSearchResp.split(",");
                ArrayList<String> remoteMsgArrayList = new ArrayList<String>(Arrays.asList(messageUIDs));
                int start = 0;
                int end = 0;
                for (String msgUid : remoteMsgArrayList) {
                    if (msgUid.contains(":")) {
                        String[] uidRange = msgUid.split(":");
                        start = Integer.parseInt(uidRange[0]);
                        end = Integer.parseInt(uidRange[1]);
                        for (int i = start; i <= end; i++) {
                            uidSet.add(Integer.toString(i));
                            // The cap is checked after each addition, so the set holds exactly 100
                            // when it triggers.
                            if ((syncLookback == SyncWindow.SYNC_WINDOW_ALL) &&
                                    (uidSet.size() >= 100)) {
                                // restricting to 100 since sync all.
                                EmailLog.v("SyncNConnStore","expandESearchResponse limiting to 100");
                                break;
                            }
                        }
                    } else {
                        // Added without parsing, so a single entry is kept exactly as the server
                        // sent it.
                        uidSet.add(msgUid);
                    }
                    if ((syncLookback == SyncWindow.SYNC_WINDOW_ALL) &&
                            (uidSet.size() >= 100)) {
                        // restricting to 100 since sync all.
                        EmailLog.v("SyncNConnStore","expandESearchResponse limiting to 100");
                        break;
                    }
                }
                EmailLog.d("SyncNConnStore", "Expanded eSearch response - " + uidSet);
                return uidSet;
            }

        }

        /* Variable to store MailBox & Protocol details */
        public static class SNCMessageInfo {
            /**
             * SNCMessageInfo resolves a message's sender address, taken from the source-user
             * header, to a local SNC account and one of its mailboxes; the constructors pick the
             * mailbox by type, by tag id, or the inbox by default. initSNCMessageInfo must succeed
             * before mAccountId, mFolderId and mFolderType are read.
             */
            private long mAccountId;

            private long mFolderId;

            /**
             * -1 means no type was given; after a successful init it holds the restored mailbox's
             * type.
             */
            private int mFolderType = -1;

            private String mEmailAdress;

            private String mFolderName;

            /**
             * When set, the mailbox is looked up by this tag id and mFolderType is ignored.
             */
            private String mTagId;

            /**
             * With only an address, init resolves the account's inbox.
             */
            SNCMessageInfo(String emailAdd) {
                mEmailAdress = emailAdd;
            }

            SNCMessageInfo(String emailAdd, int mbType) {
                mEmailAdress = emailAdd;
                mFolderType = mbType;
            }

            SNCMessageInfo(String emailAdd, String tagId) {
                mEmailAdress = emailAdd;
                mTagId = tagId;
            }

            /**
             * Restores the account by email address and returns false if none exists or it isn't
             * an SNC account. The mailbox comes from mTagId when set, else from mFolderType, else
             * the inbox type; on success the ids and the mailbox's real type are stored and true
             * is returned. Example: built with an address and TYPE_SENT, it restores that
             * account's sent mailbox.
             */
            boolean initSNCMessageInfo() {
                boolean success = false;
                EmailLog.v("SyncNConnStore", "initSNCMessageInfo " + mEmailAdress
                     + " TagId " + mTagId + " FolderType " + mFolderType);

                Mailbox[] mb;
                Account acct = Account.restoreAccountWithEmailAddress(mContext, mEmailAdress);
                if (acct != null) {
                    if (false == ProtocolAdapter.isSncAccount(acct.mId)) {
                        EmailLog.e("SyncNConnStore","mId=" + acct.mId + " not an snc account");
                        return success;
                    }

                    // The tag id takes priority over any folder type passed to the constructor.
                    if (mTagId == null) {
                        if (mFolderType != -1) {

                            mb = new Mailbox[] { Mailbox.restoreMailboxOfType(mContext, acct.mId,
                                    mFolderType) };
                        } else {
                            mb = new Mailbox[] { Mailbox.restoreMailboxOfType(mContext, acct.mId,
                                    Mailbox.TYPE_INBOX) };
                        }
                    } else {
                        mb = new Mailbox[] { Mailbox.restoreMailboxWithTagId(mContext, acct.mId, mTagId) };
                    }

                    if (mb == null && mFolderName != null) {
                    }

                    // The array always exists, so this checks whether the restore returned a
                    // mailbox.
                    if (mb != null && mb[0] != null) {
                        mAccountId = (int) acct.mId;
                        mFolderId = mb[0].mId;
                        mFolderType = mb[0].mType;
                        EmailLog.v("SyncNConnStore", "MB restored be " + mAccountId
                                + " " + mFolderId + " " + mFolderType);

                        success = true;
                    }
                    else {
                        EmailLog.e("SyncNConnStore", "Failed To restore MB for tagID: " + mTagId);
                    }
                }
                return success;
            }
        }
    }
}
