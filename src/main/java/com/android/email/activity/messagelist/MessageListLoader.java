/*
 * Loads the message list for one mailbox, or for a search across folders, on a background thread
 * and turns the rows into labelled sections for the list screen. loadInBackground builds the
 * projection, selection and sort order from the loader's fields and runs the query through the
 * base loader. Under a lock, makeSubTitleList then picks one grouping routine by conversation
 * mode, mailbox and sort type, and that routine fills a fresh back buffer taken from the shared
 * MessageListItemDataSet. The two conversation routines also rebuild the rows into a new
 * MatrixCursor. The setters change query state and most call onContentChanged to start a reload,
 * and a receiver registered in container mode does the same when an update broadcast arrives.
 */
package com.android.email.activity.messagelist;

import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.util.SparseArray;

import com.android.email.Controller;
import com.android.email.Email;
import com.android.email.Log;
import com.android.email.R;
import com.android.email.activity.MessageListXL;
import com.android.email.data.ClosingMatrixCursor;
import com.android.email.util.EmailFeature;
import com.android.emailcommon.provider.Account;
import com.android.emailcommon.provider.EmailContent;
import com.android.emailcommon.provider.Mailbox;
import com.android.emailcommon.utility.Utility;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Message List cursor loader.
 */
public class MessageListLoader extends BaseListLoader {
    /**
     * Used for every resource string, content query and receiver registration in this loader.
     */
    private final Context mContext;
    /**
     * Mailbox being listed. It is compared with several negative ids, and isLoadable checks it
     * against the mailbox id carried in changed message URIs.
     */
    private final long mMailboxId;
    /**
     * Mailbox type given by the caller. It is only used when choosing projection columns; grouping
     * uses the restored mailbox's type instead.
     */
    private final int mMailboxType;
    /**
     * Shared item set owned by the caller. Each load takes a clean back buffer from it, copies its
     * state into that buffer and hands the finished buffer back through registerWaitingData;
     * isLoadable also asks it whether a changed message is in the list.
     */
    private final MessageListItemDataSet mItemDataSetOfLoader;
    /**
     * Log tag for this loader's Log.d and Email.logd calls.
     */
    private String TAG = "MessageListLoader";

    /**
     * Column order here must match the index constants below, 0 through 33. getCurrentProjection
     * rewrites entries 9, 18, 30, 31 and 32 in place before each query. Some names appear more
     * than once so that separate indices read one column: "flags" sits at 11 and 16, and
     * "flagRead" at 6, 19, 20 and 21. The snippet is read through substr so that only a prefix of
     * the stored text leaves the database.
     */
    private static final String[] MESSAGE_PROJECTION = {
        "_id", "mailboxKey", "accountKey",
        "displayName", "subject", "timeStamp",
        "flagRead", "flagFavorite",
        "flagAttachment", "threadId",
        "typeMsg", "flags", "importance",
        "flagStatus", "smimeFlags",
        "messageType", "flags", "lastVerb",
        "conversationId", "flagRead", "flagRead",
        "flagRead", "accountSchema",
        "mailboxType", " substr(snippet,0,200)",
        "flagReply",
        "IRMTemplateId",
        "syncServerId", //For SDP
        "EasLocalReadFlag",
        "size", // For Large Size Sorting in Browsing Mode
        "toList", "ccList", "bccList",
        "fromList",
    };

    /** Index values for all messages query projection columns */
    private static final int MESSAGE_ID_COLUMN = 0;
    /**
     * Read into MessageData.mailBoxKey and copied into the rebuilt conversation rows.
     */
    private static final int MESSAGE_MAILBOX_KEY = 1;
    private static final int MESSAGE_ACCOUNTKEY_COLUMN = 2;
    /**
     * Despite its name, this index reads the displayName column. The sender grouping uses it as
     * its key and the conversation groupings use it for the list of names.
     */
    private static final int MESSAGE_FROM_COLUMN = 3;
    private static final int MESSAGE_SUBJECT_COLUMN = 4;
    private static final int MESSAGE_TIMESTAMP_COLUMN = 5;
    private static final int MESSAGE_FLAGREAD_COLUMN = 6;
    private static final int MESSAGE_FLAGFAVORITE_COLUMN = 7;
    private static final int MESSAGE_FLAGATTACH_COLUMN = 8;
    /**
     * Holds the thread id only in conversation mode; otherwise getCurrentProjection swaps in an
     * empty substr at this position.
     */
    private static final int MESSAGE_THREAD_ID = 9;
    public static final int MESSAGE_TYPE_COLUMN = 10;
    /**
     * Index 11 and index 16 both read the "flags" column. The invitation grouping masks the value
     * at this index.
     */
    private static final int MESSAGE_FLAGS_COLUMN = 11;
    private static final int MESSAGE_IMPORTANCE_COLUMN = 12;
    private static final int MESSAGE_FLAGSTATUS_COLUMN = 13;
    /**
     * Carried through unchanged into MessageData.smime and the rebuilt rows.
     */
    public static final int MESSAGE_SMIMEFLAG_COLUMN = 14; //S/MIME
    /**
     * Reads messageType. Every grouping tests the MESSAGE_SUBTYPE_CHBSMS bit of this value to
     * count SMS rows per section.
     */
    private static final int MESSAGE_SUBTYPE = 15;
    private static final int MESSAGE_SFLAG_COLUMN = 16;// flags Column from DB
    private static final int MESSAGE_LASTVERB = 17;
    /**
     * Holds the conversation id only in conversation mode; otherwise the projection reads an empty
     * substr here, which the newer conversation grouping would see as a real id.
     */
    private static final int MESSAGE_CONVERSATION_ID = 18;
    /**
     * Indices 19, 20 and 21 all read flagRead, because the projection lists that column at each of
     * those positions. The newer conversation grouping takes its read state from index 19.
     */
    private static final int MESSAGE_FLAGREAD_CONV_COLUMN = 19;
    private static final int MESSAGE_FLAGFAVORITE_SETCONV_COLUMN = 20;
    private static final int MESSAGE_FLAGFAVORITE_COMPLETECONV_COLUMN = 21;
    public static final int MESSAGE_ACCOUNT_STRINGSCHEMA_TYPE_COLUMN = 22;
    public static final int MESSAGE_MAILBOXTYPE_COLUMN = 23;
    public static final int MESSAGE_SNIPPET = 24;
    public static final int MESSAGE_FLAG_REPLY = 25;
    public static final int MESSAGE_IRM_TEMPLATEID = 26;
    /**
     * Server-side id of the message, copied into MessageData.serverId for the rebuilt rows.
     */
    public static final int MESSAGE_SYNC_SERVER_ID = 27; //For SDP
    private static final int MESSAGE_EAS_LOCAL_READ_FLAG_COLUMN = 28;
    /**
     * Message size in bytes. The size grouping turns it into a bucket label through getSizeTitle.
     */
    public static final int MESSAGE_TOTAL_SIZE_COLUMN = 29;
    /**
     * Holds the real To list only when getCurrentProjection keeps it. Otherwise the value is an
     * empty string, and the To/Cc grouping would then put every row under Cc/Bcc.
     */
    public static final int MESSAGE_TO_LIST_COLUMN = 30; // To List
    public static final int MESSAGE_CC_LIST_COLUMN = 31; // CC List
    public static final int MESSAGE_BCC_LIST_COLUMN = 32; // BCC List
    /**
     * Last column shared with THREAD_PROJECTION; the two thread-only columns follow at 34 and 35.
     */
    public static final int MESSAGE_FROM_LIST_COLUMN = 33;

    /** Message sub type bit marking an SMS message */
    private static final int MESSAGE_SUBTYPE_CHBSMS = 0x100;

    /**
     * Schema of the MatrixCursor that the conversation groupings build. The first 34 names repeat
     * MESSAGE_PROJECTION so the shared index constants work on both cursors. childCount (34) is
     * the size of the row's group and childIndex (35) is the row's place in that group. Rows are
     * filled with row.add in exactly this order, so adding or moving a column here means changing
     * both row builders.
     */
    private static final String[] THREAD_PROJECTION = {
        "_id", "mailboxKey", "accountKey",
        "displayName", "subject", "timeStamp",
        "flagRead", "flagFavorite", "flagAttachment",
        "threadId", "typeMsg", "flags",
        "importance", "flagStatus", "smimeFlags",
        "messageType", "flags", "lastVerb",
        "conversationId", "flagRead", "flagRead",
        "flagRead", "accountSchema",
        "mailboxType", " substr(snippet,0,200)",
        "flagReply",
        "IRMTemplateId",
        "syncServerId", //For SDP
        "EasLocalReadFlag",
        "size", // For Large Size Sorting in Browsing Mode
        "toList", "ccList", "bccList",
        "fromList",
        "childCount",
        "childIndex",
    };

    /**
     * Indexed directly by the sort type, so each sort constant must equal the position of its
     * ORDER BY text. There are 17 entries (0 to 16), and getSortOrderArg appends " LIMIT 5000" to
     * the chosen entry. SORT_BY_TO_CC (17) has no entry and is built separately, so any new sort
     * type needs either a row here or its own branch in getSortOrderArg.
     */
    public static final String[] SORT_QUERY = new String [] {
         "timeStamp COLLATE NOCASE DESC",                   // SORT_BY_ARRIVAL
         "timeStamp COLLATE NOCASE ASC",                    // SORT_BY_RECEIVED
         "displayName COLLATE LOCALIZED ASC, timeStamp DESC",  // SORT_BY_SENDER
         "displayName COLLATE LOCALIZED DESC, timeStamp DESC", // SORT_BY_SENDER_REVERSE
         "flagRead COLLATE NOCASE ASC, timeStamp DESC",     // SORT_BY_READ_UNREAD
         "flagFavorite COLLATE NOCASE DESC, timeStamp DESC",     // SORT_BY_FLAG
         "timeStamp COLLATE NOCASE DESC",                   // SORT_BY_SEARCH
         "timeStamp COLLATE NOCASE DESC",                 // SORT_BY_BROWSING
         "importance COLLATE NOCASE DESC,timeStamp DESC",   // SORT_BY_IMPORTANCE
         "flagStatus COLLATE NOCASE DESC,timeStamp DESC",   // SORT_BY_FOLLOW_FILTER
         "flags COLLATE NOCASE DESC,timeStamp DESC",        // SORT_BY_NORMAL_FILTER
         "flagAttachment COLLATE NOCASE DESC, timeStamp DESC", // SORT_BY_ATTACHMENT
         "subject COLLATE LOCALIZED ASC,timeStamp DESC",       // SORT_BY_SUBJECT
         "subject COLLATE LOCALIZED DESC,timeStamp DESC",      // SORT_BY_SUBJECT_REVERSE
         "size ASC",                                        // SORT_BY_SIZE_SMALLEST
         "size DESC",                                       // SORT_BY_SIZE_LARGEST
         "openTime DESC",                                   // SORT_BY_OPEN_TIME
    };

    /**
     * Positions 6 and 7 of SORT_QUERY have no named constant here; a caller passing those values
     * still gets the matching rows from the table.
     */
    public static final int SORT_BY_ARRIVAL = 0;
    private static final int SORT_BY_RECEIVED = 1;
    private static final int SORT_BY_SENDER = 2;
    private static final int SORT_BY_SENDER_REVERSE = 3;
    private static final int SORT_BY_READ_UNREAD = 4;
    private static final int SORT_BY_FLAG = 5;
    /**
     * Sort types 8 to 10 each order by a single column and are grouped by the importance,
     * follow-up flag and invitation routines.
     */
    private static final int SORT_BY_IMPORTANCE = 8;
    private static final int SORT_BY_FOLLOW_FILTER = 9;
    private static final int SORT_BY_NORMAL_FILTER = 10;
    private static final int SORT_BY_ATTACHMENT = 11;
    private static final int SORT_BY_SUBJECT = 12;
    private static final int SORT_BY_SUBJECT_REVERSE = 13;
    /**
     * Both size orders share makeSubTitleListSizeSort; only the direction of the sections changes.
     */
    public static final int SORT_BY_SIZE_SMALLEST = 14; //for large size sorting in Browsing mode
    public static final int SORT_BY_SIZE_LARGEST = 15;
    /**
     * Rows come back ordered by openTime but are shown as one flat section, with no grouping
     * labels.
     */
    public static final int SORT_BY_OPEN_TIME = 16;

    /**
     * Lies one past the last index of SORT_QUERY. getSortOrderArg handles it before indexing the
     * array, and loadInBackground forces the full To list into the projection for it.
     */
    public static final int SORT_BY_TO_CC = 17;

    // Lower bounds of the size groups, in KB
    static final int[] iSortBySize = {
        0,
        2,
        5,
        10,
        25,
        100,
        500,
        1024,
        1024*5,
    };

    /**
     * Maps each lower bound from iSortBySize to its range text. The first and last entries are
     * bare thresholds, which getSizeTitle wraps in the "smaller than" and "larger than" resource
     * strings. The double-brace form builds an anonymous SparseArray subclass that fills itself on
     * class load.
     */
    static final SparseArray<String> sSortBySizeSubtitle = new SparseArray<String>(){{
        put(iSortBySize[0], "2KB");
        put(iSortBySize[1], "2KB ~ 5KB");
        put(iSortBySize[2], "5KB ~ 10KB");
        put(iSortBySize[3], "10KB ~ 25KB");
        put(iSortBySize[4], "25KB ~ 100KB");
        put(iSortBySize[5], "100KB ~ 500KB");
        put(iSortBySize[6], "500KB ~ 1MB");
        put(iSortBySize[7], "1MB ~ 5MB");
        put(iSortBySize[8], "5MB");
    }};

    /**
     * Unread rows counted by the grouping routines during one load. It is reset by
     * initListVariable and published as the "unreadCount" extra.
     */
    private int mUnreadCount = 0;
    /**
     * Number of rows the grouping loops walk. It is set from the query cursor, then replaced by
     * the row count of the rebuilt cursor in conversation modes, and published as "messageCount".
     */
    private int mCount = 0;
    /**
     * Static, so one value is shared by every instance of this loader. It is written by the
     * constructor and setConversationMode, and read by the static getCurrentProjection,
     * makeSubTitleList and isLoadable.
     */
    private static boolean sIsConversationMode = false;
    /**
     * Reusable text buffer for "(n)" count labels and sender lists. makeSubTitleList creates it on
     * first use; some routines clear it while others replace it with a new buffer.
     */
    private StringBuffer mStrBuffer;
    /**
     * Reusable buffer for building subtitleId strings, created on first use in makeSubTitleList.
     */
    private StringBuffer mSubtitleIdBuffer;

    /**
     * Current sort type and index into SORT_QUERY. Setting it does not rebuild the sort order by
     * itself; loadInBackground does that when this differs from mOldSortType.
     */
    private int mSortType = SORT_BY_ARRIVAL;
    /**
     * SQL fragment appended to the single-mailbox selection with no separator.
     */
    private String mViewMode = "";
    /**
     * SQL fragment appended to both selection forms. It is never null, because every setter turns
     * null into "".
     */
    private String mQueryString = "";
    /**
     * SQL fragment appended before mQueryString in both selection forms.
     */
    private String mPrioritySenderQueryString = "";
    /**
     * Chooses the multi-mailbox selection in loadInBackground, and adds the recipient columns to
     * the projection.
     */
    private boolean mIsAllFolderSearch = false;
    /**
     * Must be true, together with the static conversation flag, for makeSubTitleList to build
     * conversation groups.
     */
    private boolean mRemainConversation = true;
    /**
     * Set per load to whether the mailbox's account is Exchange. When true, addDataToSubtitle
     * passes the follow-up flagStatus instead of flagFavorite.
     */
    private boolean isUsingFFlag = false;
    /**
     * Protocol version of the mailbox's account, parsed each load. makeSubTitleList uses threadId
     * groups below 14.0 and conversationId groups at 14.0 or above; with no mailbox or no version
     * it is 0.
     */
    private double versionDouble = 0.0;
    /**
     * Sort type the current sort order was built for. It lets loadInBackground skip rebuilding the
     * ORDER BY text when nothing changed.
     */
    private int mOldSortType;

    /**
     * Set in loadInBackground from the inbox's sync state and the account's sync settings.
     */
    private boolean needToProgressing = false;

    /**
     * Addresses returned by Utility.getVipListaddressAsSet, refreshed at the start of every load.
     */
    private Set<String> mVipList = null;
    /**
     * Set to true whenever setQueryString runs, including the query rewrite inside
     * loadInBackground. This class never sets it back to false.
     */
    public boolean mResetPosition = false;

    /**
     * Lets only one thread at a time run the grouping section of loadInBackground, which writes
     * the counters and the shared text buffers.
     */
    private Object lock = new Object();

    /**
     * Registered at most once per loader, and only in container mode. onReset unregisters it and
     * sets it back to null, so a later load can register it again.
     */
    private IntentReceiver mReceiver = null;
    /**
     * When true, isLoadable accepts every change without looking at the URIs.
     */
    private boolean mFilterDisabled = false;

    /**
     * Stores the query state and builds the first sort order. Null query strings become "" so the
     * later string concatenation never inserts "null". The conversation flag is written to the
     * static field, so it also applies to any other instance of this loader.
     */
    public MessageListLoader(Handler handler, Context context, long mailboxId,
            int mailboxType, int sortType, String queryString,
            boolean isAllFolderSearch,
            String prioritySenderString, boolean isConversationMode, String viewMode, boolean disableFilter,
            MessageListItemDataSet items) {
        // The projection, selection and sort order passed as null here are filled in before each
        // query: the sort order just below, the others in loadInBackground.
        super(handler, context,
                EmailContent.Message.CONTENT_URI, null, null, null, null);
        mContext = context;
        mHandler = handler;
        mMailboxId = mailboxId;
        mMailboxType = mailboxType;
        mSortType = sortType;
        mItemDataSetOfLoader = items;
        mOldSortType = mSortType;
        // Must run after mContext, mMailboxId and mSortType are assigned, because getSortOrderArg
        // reads all three and, for SORT_BY_TO_CC, restores the mailbox and account.
        setSortOrder(getSortOrderArg());
        mQueryString = (queryString == null) ? "" : queryString;
        mIsAllFolderSearch = isAllFolderSearch;
        mPrioritySenderQueryString = (prioritySenderString == null) ? "" : prioritySenderString;
        sIsConversationMode = isConversationMode;
        mViewMode = viewMode;
        mFilterDisabled = disableFilter;
    }

    /**
     * Chooses which expensive columns are really read. For the listed mailbox types and ids, or
     * for an all-folder search, the recipient lists are read in full. Otherwise each is replaced
     * by substr(col,0,0), which returns an empty string and keeps the column positions. The thread
     * and conversation columns follow the static conversation flag. The method modifies the shared
     * static array and returns a copy of it.
     */
    private static synchronized String[] getCurrentProjection(long mailboxId, int mailboxType, boolean isAllFolderSearch) {

        // The To/Cc grouping needs the real toList. That is why loadInBackground passes true for
        // isAllFolderSearch when the sort type is SORT_BY_TO_CC, which takes this branch whatever
        // the mailbox is.
        if ((mailboxType == Mailbox.TYPE_SENT) ||
            (mailboxType == Mailbox.TYPE_OUTBOX) ||
            (mailboxType == Mailbox.TYPE_DRAFTS) ||
            (mailboxType == 9) ||
            (mailboxId == -6L) ||
            (mailboxId == -14L) ||
            (mailboxId == -8L) ||
            (mailboxId == -5L) ||
            (isAllFolderSearch)) {
            MESSAGE_PROJECTION[30] = "toList";
            MESSAGE_PROJECTION[31] = "ccList";
            MESSAGE_PROJECTION[32] = "bccList";

        } else {
            // Remove Extra Columns not used in Inbox/Boxes to Speed up load.
            MESSAGE_PROJECTION[30] = " substr(toList,0,0)";
            MESSAGE_PROJECTION[31] = " substr(ccList,0,0)";
            MESSAGE_PROJECTION[32] = " substr(bccList,0,0)";
        }
        // Reads the static conversation flag directly, so a setConversationMode call on any
        // instance changes the columns on the next query of every instance.
        if (sIsConversationMode) {
            MESSAGE_PROJECTION[9] = "threadId";
            MESSAGE_PROJECTION[18] = "conversationId";
        }
        else{
            // do not read when not needed.
            MESSAGE_PROJECTION[9] = " substr(threadId,0,0)";
            MESSAGE_PROJECTION[18] = " substr(conversationId,0,0)";
        }
        // A copy is returned so that a later call, which rewrites the shared array, cannot change
        // the projection already passed to setProjection.
        return MESSAGE_PROJECTION.clone();
    }

    /**
     * Null becomes "". Setting mResetPosition and calling onContentChanged starts a new load.
     * loadInBackground itself calls this method after rewriting a body search.
     */
    public void setQueryString(String queryString, boolean isAllFolder) {
        if (queryString == null) {
            mQueryString = "";
        } else {
            mQueryString = queryString;
        }
        mIsAllFolderSearch = isAllFolder;
        mResetPosition = true;
        onContentChanged();
    }

    public String getQueryString() {
        return mQueryString;
    }

    /**
     * Does not start a reload. The new value only affects grouping from the next load on.
     */
    public void setRemainConversation(boolean remainView) {
        if (mRemainConversation != remainView) {
            mRemainConversation = remainView;
        }
    }

    /**
     * Only stores the type and requests a reload. The ORDER BY text is rebuilt at the start of the
     * next loadInBackground, because mOldSortType no longer matches.
     */
    public void setSortType(int sortType) {
        mSortType = sortType;
        onContentChanged();
    }

    public void setViewMode(String viewMode) {
        mViewMode = viewMode;
        onContentChanged();
    }

    /**
     * Writes the static flag, so the change reaches every instance. The sort type comes along
     * because the conversation and plain groupings depend on it.
     */
    public void setConversationMode(boolean convMode, int sortType) {
        sIsConversationMode = convMode;
        mSortType = sortType;
        onContentChanged();
    }

    /**
     * Same null handling as the Only variant, followed by a reload.
     */
    public void setPrioritySenderQueryString(String queryString) {

        setPrioritySenderQueryStringOnly(queryString);
        onContentChanged();
    }

    /**
     * Stores the fragment without reloading, so a caller can combine it with another setter and
     * trigger only one load.
     */
    public void setPrioritySenderQueryStringOnly(String queryString) {
        if (queryString == null) {
            mPrioritySenderQueryString = "";
        } else {
            mPrioritySenderQueryString = queryString;
        }
    }

    /**
     * Returns true only when global auto-sync is on, the account is not null and auto-sync is on
     * for this account under the "com.android.email.provider" authority. The Android account type
     * is picked by Controller.isExchange, so an Exchange account is looked up as
     * "com.android.exchange".
     */
    private boolean checkSyncSettings(Account account) {
        boolean isSynced = false;
        if (ContentResolver.getMasterSyncAutomatically() && account != null) {
            String accountType = null;
            if (Controller.isExchange(account.mId)) {
                accountType = "com.android.exchange";
            } else {
                accountType = "com.android.email";
            }

            isSynced = ContentResolver.getSyncAutomatically(
                    new android.accounts.Account(account.mEmailAddress, accountType),
                    "com.android.email.provider");
        }

        return isSynced;
    }

    /**
     * One query row held in memory by the conversation groupings, so rows can be regrouped and
     * written again into the MatrixCursor. The fields are filled from the projection indices, and
     * the row builders write them back in THREAD_PROJECTION order, with size placed after
     * localRead.
     */
    static class MessageData {
        Long recordID;
        int mailBoxKey;
        int accountKey;
        String displayName;
        String subject;
        long timeStamp;
        int flagRead;
        int flagFavorite;
        int flagAttachment;
        Long threadId;
        int typeMsg;
        int flags;
        int importance;
        int flagStatus;
        int smime;
        int messageType;
        int sFlag;
        int lastVerb;
        String convId;
        int flagReadConv;
        int followflagSetConv;
        int followflagComConv;
        String accountSchema;
        int mailboxType;
        String snippet;
        int flagReply;
        String templateId;
        String serverId;
        int localRead;
        int size;
        String to_list;
        String cc_list;
        String bcc_list;
        String from_list;
    }

    /**
     * Runs on the loader thread. It refreshes the VIP set and sort order, resolves the mailbox and
     * account, may rewrite a body-search subquery, sets the projection and selection, and queries
     * through the base loader. Then, under the lock, it groups the rows into a clean back buffer
     * and registers that buffer with the shared set. It returns null on an SQLiteException;
     * otherwise it returns a MessageListCursor that wraps either the query cursor or the rebuilt
     * conversation cursor.
     */
    @Override
    public Cursor loadInBackground() {
        // Names the worker thread, which makes this loader's work easy to pick out in thread
        // dumps.
        Thread.currentThread().setName("MessageLoaderThread");
        mVipList = Utility.getVipListaddressAsSet(mContext);

        // Rebuilds the ORDER BY text only when the sort type changed since the last build.
        // setSortType depends on this step to make its change take effect.
        if(mOldSortType != mSortType){
            setSortOrder(getSortOrderArg());
            mOldSortType = mSortType;
        }
        // The account count is cached in MessageListStatusManager and counted again only while the
        // cached value is below 1.
        if(MessageListStatusManager.getAccountSize() < 1){
            MessageListStatusManager.setAccountSize(Account.count(mContext, Account.CONTENT_URI));
        }

        Account account = null;
        long accountKey = 0;
        String accountName = null;

        // May be null, for example for an id that matches no stored mailbox. The later steps then
        // use mMailboxId itself as the mailbox type and search every account's folders.
        Mailbox m = Mailbox.restoreMailboxWithId(mContext, mMailboxId);
        // Any exception from restoring the account or parsing its version is printed and loading
        // goes on. versionDouble and isUsingFFlag keep whatever they held by then.
        try {
            if (m != null) {
                accountKey = m.mAccountKey;
                isUsingFFlag = Controller.isExchange(accountKey);
                account = Account.restoreAccountWithId(mContext, accountKey);
                accountName = account.mDisplayName;

                if (account.mProtocolVersion == null){
                    versionDouble = 0;
                }
                else{
                    // For example "14.1" parses to 14.1, which sends conversation mode to the
                    // conversationId grouping, while "12.1" gives 12.1 and the threadId grouping.
                    versionDouble = Double.parseDouble(account.mProtocolVersion);
                }
            } else {
                versionDouble = 0;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Only runs when SDP is enabled and the query string holds the exact body subquery the
        // pattern describes. Other query strings pass through unchanged.
        if (Utility.isSdpEnabled()) {
            //RegExp 패턴을 만들어서 패턴에 해당하는 문자열이 mQueryString에 포함되어 있으면
            //messageKey를 가져와서 다시 mQueryString을 만들어준다.
            Pattern patternSelect = Pattern.compile("\\u0028SELECT messageKey FROM BodyDatabase.Body WHERE textContent like '%(.*?)%' ESCAPE '\\\\'\\u0029");
            Matcher matcherSelect = patternSelect.matcher(mQueryString);
            if (matcherSelect.find()) {
                String sub_query = matcherSelect.group();

                // Pulls out only the WHERE condition so it can run as a selection on the body
                // content URI.
                Pattern patternWhere = Pattern.compile("textContent like '%(.*?)%' ESCAPE '\\\\'");
                Matcher matcherWhere = patternWhere.matcher(sub_query);
                if (matcherWhere.find()) {
                    String sub_where = matcherWhere.group();
                    Uri newUri = Uri.parse("content://com.android.email.provider/body");
                    // A null cursor is skipped, and the list then becomes "()".
                    Cursor sub_csr = mContext.getContentResolver().query(newUri, new String[]{"messageKey"}, sub_where, null, null);
                    StringBuffer sub_res = new StringBuffer();

                    // Builds a quoted, comma-separated id list. For example, keys 12 and 40 give
                    // ('12','40'), and no matches give ().
                    sub_res.append("(");
                    if (sub_csr != null) {
                        if (sub_csr.moveToNext()) {
                            sub_res.append("'").append(sub_csr.getString(0)).append("'");
                        }

                        while (sub_csr.moveToNext()) {
                            sub_res.append(",'").append(sub_csr.getString(0)).append("'");
                        }
                        sub_csr.close();
                    }

                    sub_res.append(")");
                    // Every occurrence of the subquery is replaced with the same id list.
                    String new_queryStr = mQueryString.replaceAll("\\u0028SELECT messageKey FROM BodyDatabase.Body WHERE textContent like '%(.*?)%' ESCAPE '\\\\'\\u0029", sub_res.toString());
                    // Besides storing the new query, this sets mResetPosition and calls
                    // onContentChanged.
                    setQueryString(new_queryStr, mIsAllFolderSearch);
                }
            }
        }

        // The To/Cc grouping reads MESSAGE_TO_LIST_COLUMN, so for that sort type the recipient
        // columns are forced into the projection by passing true for the folder-search flag.
        if (mSortType != SORT_BY_TO_CC) {
            setProjection(getCurrentProjection(mMailboxId, mMailboxType, mIsAllFolderSearch));
        }
        else{
            setProjection(getCurrentProjection(mMailboxId, mMailboxType, true));
        }

        // Folder search covers every mailbox of the account, or of all accounts when no mailbox
        // was restored, except that account's search-result and trash mailboxes.
        if (mIsAllFolderSearch) {
            List<String> allMailBoxList;
            Long searchResultBoxId = null;
            Long trashBoxId = null;
            String selectionStr;
            String[] allMailboxIds;
            // The long value below is the one getAllFolderIds checks for to query all mailboxes
            // with no selection.
            if(m != null)
             allMailboxIds = getAllFolderIds(mContext, m.mAccountKey);
            else
             allMailboxIds = getAllFolderIds(mContext, 1152921504606846976L);// all accounts

            // With no mailbox ids found, setSelection is skipped and the selection from the
            // previous load, or null on the first one, stays in effect.
            if (allMailboxIds != null) {
                if(m != null){
                    Mailbox searchResultBox = Mailbox.restoreMailboxOfType(mContext, m.mAccountKey, Mailbox.TYPE_SEARCH);
                    Mailbox trashBox = Mailbox.restoreMailboxOfType(mContext, m.mAccountKey, Mailbox.TYPE_TRASH);
                    if(searchResultBox != null)
                    searchResultBoxId = searchResultBox.mId;
                    if(trashBox != null)
                    trashBoxId = trashBox.mId;
                }

                // Copied into an ArrayList because the list from Arrays.asList has a fixed size
                // and would throw on remove.
                allMailBoxList = new ArrayList<String>(Arrays.asList(allMailboxIds));
                // remove receives a String, so it removes the first id equal to that text rather
                // than an element by position.
                if(searchResultBoxId != null)
                allMailBoxList.remove(Long.toString(searchResultBoxId));
                if(trashBoxId != null)
                allMailBoxList.remove(Long.toString(trashBoxId));

                allMailboxIds = allMailBoxList.toArray(new String[0]);
                // For ids 3 and 5 this begins "mailboxKey IN (3, 5) AND flagLoaded IN (2,4,1) AND
                // flagDeleteHidden=0". The priority-sender and query fragments are appended with
                // no separator, so each non-empty fragment has to start with its own SQL operator.
                selectionStr = "mailboxKey IN (" + TextUtils.join(", ", allMailboxIds) + ")"
                        + " AND flagLoaded IN (2,4,1)"
                        + " AND flagDeleteHidden=0"
                        + mPrioritySenderQueryString
                        + mQueryString;
                setSelection(selectionStr);
                Log.d(TAG, "Selection for query : " + selectionStr);
            }
        } else {
            // The base mailbox selection comes from buildMailboxSelection. The view mode,
            // priority-sender and query fragments are appended to it with no separators, as in the
            // folder-search case.
            String selectionStr = com.android.emailcommon.provider.EmailContent.Message.buildMailboxSelection(mContext, 0, mMailboxId)
                        + mViewMode + mPrioritySenderQueryString + mQueryString;
            setSelection(selectionStr);
            Log.d(TAG, "Selection for query : " + selectionStr);
        }

        // Only SQLiteException is caught here; the load then returns null with no grouping. Other
        // runtime exceptions from the query are not caught here.
        Cursor cursor = null;
        try {
            cursor = super.loadInBackground();
        } catch (SQLiteException e) {
            e.printStackTrace();
            return null;
        }

        Log.d(TAG, "loadInBackground, mailboxId = " + String.valueOf(mMailboxId));

        MessageListItemDataSet.ListItemAndSubtitleSet newBuf;

        // Everything from reading the cursor to registering the buffer runs under the lock,
        // including the return.
        synchronized (lock) {

        try {
            // A null cursor from the query makes this call throw. The catch at the end prints the
            // exception and the method returns that null.
            int totalCount = cursor.getCount();
            Log.d(TAG, "Total count : " + totalCount);

            // Reset for each load. It becomes true for an Exchange inbox whose mailbox flags have
            // bit 0x40 set or whose sync key is null or "0". It is cleared again when
            // checkSyncSettings reports no auto-sync or the account's interval is
            // CHECK_INTERVAL_NEVER.
            needToProgressing = false;
            boolean isAccountRead = false;

            if (m != null) {
                if (Controller.isExchange(m.mAccountKey) && m.mType == Mailbox.TYPE_INBOX) {
                    if ((m.mFlags & 0x40) == 0x40) {
                        needToProgressing = true;
                    }else if (m.mSyncKey == null || "0".equals(m.mSyncKey)) {
                        needToProgressing = true;
                    }
                }

                isAccountRead = checkSyncSettings(account);

                if (!isAccountRead) {
                    needToProgressing = false;
                } else if (account != null) {
                    if (account.mSyncInterval == Account.CHECK_INTERVAL_NEVER) {
                        needToProgressing = false;
                    }
                }
            }else if(mMailboxId == -1L){
                needToProgressing = true;
            }

            // The grouping routines add to these counters, so they must be zeroed before
            // makeSubTitleList runs.
            initListVariable();

            // Grouping fills this fresh buffer instead of the one the shared set currently holds,
            // and the shared set gets it only through registerWaitingData below.
            newBuf = mItemDataSetOfLoader.getCleanBackDataSet();
            // On an empty result, grouping is skipped: the buffer gets no sections and no count
            // extras, and the counters stay at zero.
            if (cursor.getCount() > 0) {
                int mailboxType;
                // Without a mailbox, the id stands in as the type, so needConversationView
                // compares the raw mailbox id with its list of excluded values.
                if (m != null) {
                    mailboxType = m.mType;
                } else {
                    mailboxType = (int)mMailboxId;
                }
                // In conversation modes this returns a new MatrixCursor, and the query cursor is
                // passed into it. Either way, the cursor returned here is the one the list rows
                // refer to.
                cursor = makeSubTitleList(cursor, newBuf, mailboxType);
            }

            // Checked once after grouping. The grouping loops also stop early when canceled, so a
            // canceled buffer may be only partly filled and is never registered.
            boolean isCanceled = isLoadInBackgroundCanceled();

            MessageListCursor mlc = new MessageListCursor(cursor, isCanceled);
            cursor = mlc;
            if (!isCanceled) {
                Log.d("Email", "loadInBackground - !isCanceled ");
                // totalCount is the row count of the query, taken before any conversation
                // regrouping changed the number of rows.
                mlc.setTotalMessageCount(totalCount);

                String vipAddress[];
                vipAddress = Utility.getVipListaddress(mContext);
                // The VIP count comes from the address array; a null array counts as 0.
                mlc.setVipCount(vipAddress != null ? vipAddress.length : 0);
                // These steps run in a fixed order: the buffer gets its cursor, then the saved
                // state is copied in, selections are checked against it and sections are built.
                // registerWaitingData comes last so the shared set only ever receives a finished
                // buffer.
                newBuf.setCursor(mlc);

                restoreSubTitleState(newBuf);
                mItemDataSetOfLoader.validateSelections(newBuf);

                newBuf.makeSectionList(true);
                // Makes the cursor watch the message notifier URI, so a change there notifies the
                // cursor's observers.
                cursor.setNotificationUri(mContext.getContentResolver(), EmailContent.Message.NOTIFIER_URI);

                mItemDataSetOfLoader.registerWaitingData(newBuf);
                newBuf.setAccountName(accountName);
            }
            else {
                Log.d("Email", "loadInBackground - isCanceled ");
                // A canceled load closes the wrapper here and registers nothing. The caller still
                // receives this cursor as the return value.
                mlc.close2();
            }

            // Set Broadcast receiver to update unread count
            if(Utility.isInContainer(mContext)){
                if(mReceiver == null){
                    try {
                        mReceiver = new IntentReceiver();
                        IntentFilter filter = new IntentFilter("com.android.email.message_updated");
                        mContext.registerReceiver(mReceiver, filter);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (Exception ioe) {
            ioe.printStackTrace();
        }

        return cursor;

        }

    }

    // Unregister the update receiver
    @Override
    protected void onReset(){
        if(mReceiver != null) {
            try {
                mContext.unregisterReceiver(mReceiver);
                mReceiver = null;
            } catch (Exception e){
                e.printStackTrace();
            }
        }
        super.onReset();
    }

    /**
     * Returns every mailbox id as a string, for the given account or, for the all-accounts value,
     * with no selection at all. It returns null when the query gives no cursor or no rows. The
     * finally block closes the cursor on every path.
     */
    private String[] getAllFolderIds(Context context, long accountId) {
        Cursor c = null;
        String SELECTION = "accountKey=?";
        try {
            if (accountId == 1152921504606846976L){
                c = context.getContentResolver().query(Mailbox.CONTENT_URI,
                        EmailContent.ID_PROJECTION,
                        null,
                        null,
                        null);
            }
            else{
                c = context.getContentResolver().query(Mailbox.CONTENT_URI,
                        EmailContent.ID_PROJECTION,
                        SELECTION,
                        new String[] { String.valueOf(accountId) },
                        null);
            }
            if (c != null && c.getCount() > 0) {
                String[] allMailboxIds = new String[c.getCount()];
                int i = 0;
                while (c.moveToNext()) {
                    allMailboxIds[i] = c.getString(0);
                    i++;
                }
                return allMailboxIds;
            }
        } finally {
            if ((c != null) && (!c.isClosed())) {
                c.close();
            }
        }
        return null;
    }

    private final String getSortOrderArg() {
        StringBuilder sb = new StringBuilder();
        if(mSortType == SORT_BY_TO_CC){
            String temp;
            if(mMailboxId > 0){
                Mailbox mailbox = Mailbox.restoreMailboxWithId(mContext, mMailboxId);
                Account account = null;
                if (mailbox != null) account = Account.restoreAccountWithId(mContext, mailbox.mAccountKey);
                if(account != null){
                    String emailAddress = account.mEmailAddress;
                    if (emailAddress != null) {
                        // Quotes would end the SQL string literal
                        emailAddress = emailAddress.replace("'", "''");
                    }
                    temp = " CASE WHEN toList IS NOT NULL AND toList LIKE '%" + emailAddress + "%' THEN 1  ELSE 2 END, timeStamp COLLATE NOCASE DESC";
                }
                else{
                    temp=SORT_QUERY[SORT_BY_ARRIVAL];
                }
            }
            else{
                temp=SORT_QUERY[SORT_BY_ARRIVAL];
            }
            sb.append(temp);
        }
        else{
            // Any other sort type indexes SORT_QUERY directly, so the value must be between 0 and
            // 16.
            sb.append(SORT_QUERY[mSortType]);
        }
        sb.append(" LIMIT 5000");

        return sb.toString();
    }

    /**
     * Only stores the flag. It changes the result of later isLoadable calls and does not start a
     * reload.
     */
    public void setDisableFilter(boolean disabled) {
        mFilterDisabled = disabled;
    }

    /**
     * Decides whether a batch of changed URIs should reload this list. Repeated URIs are skipped,
     * and only URIs under the message content URI followed by "/" are checked. Any listed URI that
     * passes one of the checks returns true at once.
     */
    @Override
    public boolean isLoadable(ArrayList<Uri> uri) {

        if (mFilterDisabled) {
            return true;
        }

        // Tracks URIs already checked so each distinct URI is checked once. The lookup is a linear
        // scan.
        ArrayList<Uri> usedSet = new ArrayList<Uri>();

        boolean matched;
        for (Uri u: uri) {
            matched = false;
            for (Uri r: usedSet) {
                if (r.equals(u)) {
                    matched = true;
                    break;
                }
            }
            if (matched) {
                continue;
            }

            usedSet.add(u);

            if (!u.toString().startsWith(EmailContent.Message.CONTENT_URI.toString() + "/")) {
                continue;
            }

            // Ids below -1 accept any message change without looking at its path.
            if (mMailboxId < -1L) {
                return true;
            }

            // Segment 1 is the message id and segment 2, when present, the mailbox id. For
            // example, a message URI ending in /57/12 reloads a list for mailbox 12. A segment
            // that is not a number makes parseLong throw.
            List<String> segment = u.getPathSegments();
            if (segment.size() > 2) {
                long extraid = Long.parseLong(segment.get(2));
                long messageId = Long.parseLong(segment.get(1));
                // A mailbox id of 0 in the URI reloads every list.
                if (extraid == 0) {
                    return true;
                }
                if (extraid == mMailboxId) {
                    return true;
                }

                // check if message is contained in list
                if (mItemDataSetOfLoader.isContains(messageId)) {
                    return true;
                }

                // conversation mode : each message has own
                if (sIsConversationMode) {
                    return true;
                }
            }
            else if (segment.size() > 1){
                long id = Long.parseLong(segment.get(1));
                if (id == 0) {
                    return true;
                }
                if (mItemDataSetOfLoader.isContains(id)) {
                    return true;
                }
            }
        }

        // None of the URIs matched.
        return false;
    }

    /**
     * Zeroes the row and unread counters that makeSubTitleList and the grouping routines add to.
     */
    private void initListVariable() {
       mCount = 0;
       mUnreadCount = 0;
    }

    public Set<String> getVipList() {
        return mVipList;
    }

    /**
     * Records the row's current cursor position, which links the list entry to its cursor row. The
     * flag value is flagStatus for Exchange accounts and flagFavorite otherwise. The subtitle name
     * is the grouping key text for this row.
     */
    private void addDataToSubtitle(MessageListItemDataSet.Content c, Cursor subCursor, String subTileName) {
        c.setData(subCursor.getLong(MessageListLoader.MESSAGE_ID_COLUMN),
                subCursor.getPosition(),
                subTileName,
                subCursor.getInt(MessageListLoader.MESSAGE_FLAGREAD_COLUMN) == 1,
                (isUsingFFlag) ? subCursor.getInt(MessageListLoader.MESSAGE_FLAGSTATUS_COLUMN) : subCursor.getInt(MessageListLoader.MESSAGE_FLAGFAVORITE_COLUMN),
                subCursor.getInt(MessageListLoader.MESSAGE_SUBTYPE));
    }

    /**
     * The caller passes a running position that matches the row order of the rebuilt MatrixCursor,
     * not the position in the query cursor. The subtitle name is null because conversation
     * sections are labelled by the group.
     */
    private void addDataToSubtitle(MessageListItemDataSet.Content c, MessageData msgData, int cPosition) {
        c.setData(msgData.recordID,
                cPosition,
                null,
                msgData.flagRead == 1,
                (isUsingFFlag) ? msgData.flagStatus : msgData.flagFavorite,
                msgData.messageType);
    }

    /**
     * Buckets a time against today's midnight T: 0 at or after T, 1 within the day before, 2 from
     * 6 days before T, 3 from 30 days before T, and 4 for anything older. For example, a message
     * from three days before T is below T minus 1 day but not below T minus 6 days, so it gets 2.
     */
    private static int checkTimeStamp(long stamp, long todayMilli) {
        return stamp < todayMilli ? (stamp < todayMilli - (86400000L) ? (stamp < todayMilli - (86400000L * 6) ? (stamp < todayMilli - (86400000L * 30) ? 4 : 3) : 2) : 1) : 0;
    }

    /**
     * Uses the same thresholds as checkTimeStamp, so each bucket gets one label: today, yesterday,
     * separator_lastDaysQuery with 7 for bucket 2, with 30 for bucket 3, and separator_before for
     * bucket 4.
     */
    public static String getSeparateStr(Context mContext, long stamp, long todayMilli) {
        String stampTitle;

        Date tempDate = new Date(stamp);
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(tempDate);

        stampTitle = stamp < todayMilli
                ? ( (stamp < (todayMilli - (86400000L)))
                ? ( (stamp < (todayMilli - 86400000L * 6))
                ?  ( (stamp < (todayMilli - 86400000L * 30))
                ?  mContext.getString(R.string.separator_before)
                        : mContext.getString(R.string.separator_lastDaysQuery, 30) )
                        : mContext.getString(R.string.separator_lastDaysQuery, 7 ) )
                        : mContext.getString(R.string.separator_yesterday) )
                        : mContext.getString(R.string.separator_today);
        return stampTitle;
    }

    /**
     * Formats the stamp as a date only for times no more than 6 days before today's midnight;
     * older stamps, or a null format, give "". It reuses the static sDate instead of creating a
     * new Date on each call.
     */
    public static String getSeparateStr2(long stamp, long todayMilli) {
        String stampTitle = "";

        DateFormat format = MessageListStatusManager.getDateFormatDate();
        if(format != null){
            sDate.setTime(stamp);
            stampTitle = format.format(sDate);

            if(stamp < todayMilli - (86400000L * 6))
                stampTitle = "";
        }
        return stampTitle;
    }

    /**
     * Shared Date object that getSeparateStr2 sets before each format call.
     */
    static Date sDate = new Date();

    /**
     * Converts bytes to whole KB by integer division and returns the label of the range that value
     * falls in. For example, 3000 bytes gives 2 KB, which is not below 2 but is below 5, so the
     * label is "2KB ~ 5KB". 1023 bytes gives 0 and the "smaller than 2KB" string, and 6 MB gives
     * 6144 KB, which is at least 5120, so it gets the "larger than 5MB" string.
     */
    private String getSizeTitle(int col) {
        int iSize = col / 1024;
        if(iSize < iSortBySize[1]){
            return mContext.getString(R.string.email_sort_size_smaller_than, sSortBySizeSubtitle.get(iSortBySize[0]));
        }else if(iSize < iSortBySize[2]){
            return sSortBySizeSubtitle.get(iSortBySize[1]);
        }else if(iSize < iSortBySize[3]){
            return sSortBySizeSubtitle.get(iSortBySize[2]);
        }else if(iSize < iSortBySize[4]){
            return sSortBySizeSubtitle.get(iSortBySize[3]);
        }else if(iSize < iSortBySize[5]){
            return sSortBySizeSubtitle.get(iSortBySize[4]);
        }else if(iSize < iSortBySize[6]){
            return sSortBySizeSubtitle.get(iSortBySize[5]);
        }else if(iSize < iSortBySize[7]){
            return sSortBySizeSubtitle.get(iSortBySize[6]);
        }else if(iSize < iSortBySize[8]){
            return sSortBySizeSubtitle.get(iSortBySize[7]);
        }else {
            return mContext.getString(R.string.email_sort_size_larger_than, sSortBySizeSubtitle.get(iSortBySize[8]));
        }
    }

    /**
     * Groups date-ordered rows into the time buckets from checkTimeStamp. Each row becomes a child
     * of the open subtitle. The subtitle is closed when the next row's bucket differs or the row
     * is last, and only a close before another row opens a new subtitle. Because rows are
     * date-ordered, the buckets arrive in runs, so each bucket usually forms one section.
     */
    private void makeSubTitleListDateSort(Cursor cursor, MessageListItemDataSet.ListItemAndSubtitleSet buf) {
        int i;
        long timeStamp;

        int subItemCount = 0;
        long todayMilli = 0;
        int prevDate = -1;
        int date;

        int smsMessageCount = 0;
        Calendar cal = Calendar.getInstance();
        // Sets today's date at 00:00:00. Calendar.set leaves the current milliseconds in place, so
        // the division and multiplication by 1000 removes them, making todayMilli exactly
        // midnight.
        cal.set(Calendar.getInstance().get(Calendar.YEAR), Calendar.getInstance().get(Calendar.MONTH), Calendar.getInstance().get(Calendar.DAY_OF_MONTH), 0, 0, 0);
        todayMilli = cal.getTimeInMillis()/1000*1000;

        MessageListItemDataSet.Subtitle sub = buf.getNewSubtitle();
        for (i = 0; i < mCount; i++) {
            if (isLoadInBackgroundCanceled())
                break;
            cursor.moveToPosition(i);

            timeStamp = cursor.getLong(MessageListLoader.MESSAGE_TIMESTAMP_COLUMN);
            // Counts SMS rows in the open section; the count is stored on the subtitle when it
            // closes and then reset.
            if ((cursor.getInt(MESSAGE_SUBTYPE) & MESSAGE_SUBTYPE_CHBSMS) == MESSAGE_SUBTYPE_CHBSMS) {
                smsMessageCount++;
            }
            // The timestamp text is the per-row key stored with the child item.
            addDataToSubtitle(sub.getNewChildItem(), cursor, Long.valueOf(timeStamp).toString());
            if (cursor.getInt(MessageListLoader.MESSAGE_FLAGREAD_COLUMN) != 1) {
                mUnreadCount++;
            }
            date = checkTimeStamp(timeStamp, todayMilli);
            subItemCount++;
            if (prevDate == -1) {
                prevDate = date;
            } else if (prevDate != date) {
                prevDate = date;
            }

            // The last row only closes the open subtitle; no empty subtitle is added after it.
            if (cursor.isLast()) {
                sub.smsMessageCount = smsMessageCount;
                sub.subtitleItemList = getSeparateStr(mContext, timeStamp, todayMilli);
                sub.subtitleItemListDate = getSeparateStr2(timeStamp, todayMilli);
                sub.subtitleTimestamp = timeStamp;  // to use date format setting
                sub.subtitleTodayMilli = todayMilli;
                sub.subtitleDateformat = MessageListStatusManager.getDateFormatDate();
                if (mSubtitleIdBuffer.length() > 0)
                    mSubtitleIdBuffer.delete(0, mSubtitleIdBuffer.length());
                // The subtitle id is the bucket number as text, such as "2", which stays the same
                // across languages.
                sub.subtitleId = mSubtitleIdBuffer.append(date).toString();
                if (mStrBuffer.length() > 0)
                    mStrBuffer.delete(0, mStrBuffer.length());
                // Count label such as "(5)" for a section of five rows.
                sub.subtitleItemCount = mStrBuffer.append('(').append(String.format("%d", subItemCount)).append(')').toString();
                subItemCount = 0;
                smsMessageCount = 0;
            } else {
                // Looks ahead one row and moves back, so the cursor is on row i again for the next
                // steps.
                cursor.moveToNext();
                long nextTimeStamp = cursor.getLong(MessageListLoader.MESSAGE_TIMESTAMP_COLUMN);
                int nextDate = checkTimeStamp(nextTimeStamp, todayMilli);
                cursor.moveToPrevious();

                // A bucket change between this row and the next ends the section, labelled with
                // this row's bucket.
                if (date != nextDate) {
                    sub.smsMessageCount = smsMessageCount;
                    sub.subtitleItemList = getSeparateStr(mContext, timeStamp, todayMilli);
                    sub.subtitleItemListDate = getSeparateStr2(timeStamp, todayMilli);
                    sub.subtitleTimestamp = timeStamp;  // to use date format setting
                    sub.subtitleTodayMilli = todayMilli;
                    sub.subtitleDateformat = MessageListStatusManager.getDateFormatDate();
                    if (mSubtitleIdBuffer.length() > 0)
                        mSubtitleIdBuffer.delete(0, mSubtitleIdBuffer.length());
                    sub.subtitleId = mSubtitleIdBuffer.append(date).toString();
                    if (mStrBuffer.length() > 0)
                        mStrBuffer.delete(0, mStrBuffer.length());
                    sub.subtitleItemCount = mStrBuffer.append('(').append(String.format("%d", subItemCount)).append(')').toString();
                    sub = buf.getNewSubtitle();
                    subItemCount = 0;
                    smsMessageCount = 0;
                }
            }
        }
    }

    /**
     * Groups sender-ordered rows into runs with the same display name, where a null name counts as
     * "". The label and id of each section are the sender text itself. The look-ahead works like
     * the date grouping.
     */
    private void makeSubTitleListSenderSort(Cursor cursor, MessageListItemDataSet.ListItemAndSubtitleSet buf) {
        int i;
        String sender;

        int subItemCount = 0;
        String prevSender = null;

        int smsMessageCount = 0;

        MessageListItemDataSet.Subtitle sub = buf.getNewSubtitle();
        for (i = 0; i < mCount; i++) {
            if (isLoadInBackgroundCanceled())
                break;
            cursor.moveToPosition(i);
            addDataToSubtitle(sub.getNewChildItem(), cursor, cursor.getString(MessageListLoader.MESSAGE_FROM_COLUMN));
            if (cursor.getInt(MessageListLoader.MESSAGE_FLAGREAD_COLUMN) != 1) {
                mUnreadCount++;
            }
            if ((cursor.getInt(MESSAGE_SUBTYPE) & MESSAGE_SUBTYPE_CHBSMS) == MESSAGE_SUBTYPE_CHBSMS) {
                smsMessageCount++;
            }
            sender = cursor.getString(MessageListLoader.MESSAGE_FROM_COLUMN);
            if (sender == null) {
                sender = "";
            }
            subItemCount++;
            // After this block, prevSender holds the current row's sender in every case: the first
            // row sets it, and any other row sets it or already matches it.
            if (prevSender == null) {
                prevSender = sender;
            } else if (!prevSender.equals(sender)) {
                prevSender = sender;
            }

            if (cursor.isLast()) {
                sub.smsMessageCount = smsMessageCount;
                sub.subtitleItemList = sender;
                sub.subtitleId = sender;
                if (mStrBuffer.length() > 0)
                    mStrBuffer.delete(0, mStrBuffer.length());
                sub.subtitleItemCount = mStrBuffer.append('(').append(String.format("%d", subItemCount)).append(')').toString();
                subItemCount = 0;
                smsMessageCount = 0;
            } else {
                // Looks at the next row's sender with the same null-to-"" rule, then steps back to
                // row i.
                cursor.moveToNext();
                sender = cursor.getString(MessageListLoader.MESSAGE_FROM_COLUMN);
                if (sender == null) {
                    sender = "";
                }
                cursor.moveToPrevious();
                if (!prevSender.equals(sender)) {
                    sub.smsMessageCount = smsMessageCount;
                    sub.subtitleItemList = prevSender;
                    sub.subtitleId = prevSender;
                    if (mStrBuffer.length() > 0)
                        mStrBuffer.delete(0, mStrBuffer.length());
                    sub.subtitleItemCount = mStrBuffer.append('(').append(String.format("%d", subItemCount)).append(')').toString();
                    sub = buf.getNewSubtitle();
                    subItemCount = 0;
                    smsMessageCount = 0;
                }
            }
        }
    }

    /**
     * Groups subject-ordered rows into runs of exactly equal subjects, where null counts as "".
     * Subjects that differ only in case or prefix form separate sections.
     */
    private void makeSubTitleListSubjectSort(Cursor cursor, MessageListItemDataSet.ListItemAndSubtitleSet buf) {
        int i;
        String subject;

        int subItemCount = 0;
        String prevSubject = null;
        String orig_subject;

        int smsMessageCount = 0;

        MessageListItemDataSet.Subtitle sub = buf.getNewSubtitle();
        for (i = 0; i < mCount; i++) {
            if (isLoadInBackgroundCanceled())
                break;
            cursor.moveToPosition(i);
            addDataToSubtitle(sub.getNewChildItem(), cursor, cursor.getString(MessageListLoader.MESSAGE_SUBJECT_COLUMN));
            if (cursor.getInt(MessageListLoader.MESSAGE_FLAGREAD_COLUMN) != 1) {
                mUnreadCount++;
            }
            if ((cursor.getInt(MESSAGE_SUBTYPE) & MESSAGE_SUBTYPE_CHBSMS) == MESSAGE_SUBTYPE_CHBSMS) {
                smsMessageCount++;
            }
            orig_subject = cursor.getString(MessageListLoader.MESSAGE_SUBJECT_COLUMN);
            if (orig_subject == null) {
                orig_subject = "";
            }
            subject = orig_subject;
            subItemCount++;
            if (prevSubject == null) {
                prevSubject = subject;
            } else if (!prevSubject.equals(subject)) {
                prevSubject = subject;
            }

            if (cursor.isLast()) {
                sub.smsMessageCount = smsMessageCount;
                sub.subtitleItemList = subject;
                sub.subtitleId = subject;
                // Replaces the shared buffer with a new one instead of clearing it; later routines
                // then use the new buffer.
                mStrBuffer = new StringBuffer();
                sub.subtitleItemCount = mStrBuffer.append('(').append(String.format("%d", subItemCount)).append(')').toString();
                subItemCount = 0;
                smsMessageCount = 0;
            } else {
                cursor.moveToNext();
                orig_subject = cursor.getString(MessageListLoader.MESSAGE_SUBJECT_COLUMN);
                if (orig_subject == null) {
                    orig_subject = "";
                }
                subject = orig_subject;
                cursor.moveToPrevious();
                // As in the sender grouping, prevSubject holds the current row's subject here, so
                // the section is labelled with it.
                if (!prevSubject.equals(subject)) {
                    sub.smsMessageCount = smsMessageCount;
                    sub.subtitleItemList = prevSubject;
                    sub.subtitleId = prevSubject;
                    mStrBuffer = new StringBuffer();
                    sub.subtitleItemCount = mStrBuffer.append('(').append(String.format("%d", subItemCount)).append(')').toString();
                    sub = buf.getNewSubtitle();
                    subItemCount = 0;
                    smsMessageCount = 0;
                }
            }
        }
    }

    /**
     * Groups size-ordered rows by the label from getSizeTitle. Rows sorted by size arrive with
     * their ranges in sequence, so each range forms one section whose label and id are the range
     * text.
     */
    private void makeSubTitleListSizeSort(Cursor cursor, MessageListItemDataSet.ListItemAndSubtitleSet buf) {
        int i;
        String sizetitle;

        int subItemCount = 0;
        String prevSize = null;

        MessageListItemDataSet.Subtitle sub = buf.getNewSubtitle();
        int col;

        int smsMessageCount = 0;
        for (i = 0; i < mCount; i++) {
            if (isLoadInBackgroundCanceled())
                break;
            cursor.moveToPosition(i);
            addDataToSubtitle(sub.getNewChildItem(), cursor, Integer.valueOf(cursor.getInt(MessageListLoader.MESSAGE_TOTAL_SIZE_COLUMN)).toString());
            if (cursor.getInt(MessageListLoader.MESSAGE_FLAGREAD_COLUMN) != 1) {
                mUnreadCount++;
            }
            if ((cursor.getInt(MESSAGE_SUBTYPE) & MESSAGE_SUBTYPE_CHBSMS) == MESSAGE_SUBTYPE_CHBSMS) {
                smsMessageCount++;
            }
            // The range is decided from the byte size, not from the text passed to the child item
            // above.
            col = cursor.getInt(MessageListLoader.MESSAGE_TOTAL_SIZE_COLUMN);
            sizetitle = getSizeTitle(col);
            if (sizetitle == null) {
                sizetitle = "";
            }
            subItemCount++;
            if (prevSize == null) {
                prevSize = sizetitle;
            } else if (!prevSize.equals(sizetitle)) {
                prevSize = sizetitle;
            }
            if (cursor.isLast()) {
                sub.subtitleItemList = sizetitle;
                sub.subtitleId = sizetitle;
                sub.smsMessageCount = smsMessageCount;
                mStrBuffer = new StringBuffer();
                sub.subtitleItemCount = mStrBuffer.append('(').append(String.format("%d", subItemCount)).append(')').toString();
                subItemCount = 0;
                smsMessageCount = 0;
            } else {
                cursor.moveToNext();
                col = cursor.getInt(MessageListLoader.MESSAGE_TOTAL_SIZE_COLUMN);
                sizetitle = getSizeTitle(col);
                cursor.moveToPrevious();
                // A new range label on the next row closes the current section under the range it
                // covered.
                if (!prevSize.equals(sizetitle)) {
                    sub.subtitleItemList = prevSize;
                    sub.subtitleId = prevSize;
                    sub.smsMessageCount = smsMessageCount;
                    mStrBuffer = new StringBuffer();
                    sub.subtitleItemCount = mStrBuffer.append('(').append(String.format("%d", subItemCount)).append(')').toString();
                    sub = buf.getNewSubtitle();
                    subItemCount = 0;
                    smsMessageCount = 0;
                }
            }
        }
    }

    /**
     * Groups rows into read and unread runs by flagRead. Child items use the dsb_read and
     * dsb_unRead strings, while sections use separator_read and separator_unRead. The subtitleId
     * is the resource id number as text, so it stays the same whatever the language.
     */
    private void makeSubTitleListReadSort(Cursor cursor, MessageListItemDataSet.ListItemAndSubtitleSet buf) {
        int i;

        int subItemCount = 0;
        int read;
        int prevRead = -1;
        String smartStr;

        int smsMessageCount = 0;

        MessageListItemDataSet.Subtitle sub = buf.getNewSubtitle();
        for (i = 0; i < mCount; i++) {
            if (isLoadInBackgroundCanceled())
                break;
            cursor.moveToPosition(i);
            read = cursor.getInt(MessageListLoader.MESSAGE_FLAGREAD_COLUMN);
            if ((cursor.getInt(MESSAGE_SUBTYPE) & MESSAGE_SUBTYPE_CHBSMS) == MESSAGE_SUBTYPE_CHBSMS) {
                smsMessageCount++;
            }
            if (read == 1) {
                smartStr = mContext.getString(R.string.dsb_read);
            } else {
                smartStr = mContext.getString(R.string.dsb_unRead);
            }
            addDataToSubtitle(sub.getNewChildItem(), cursor, smartStr);
            if (cursor.getInt(MessageListLoader.MESSAGE_FLAGREAD_COLUMN) != 1) {
                mUnreadCount++;
            }
            subItemCount++;
            if (prevRead == -1) {
                prevRead = read;
            } else if (prevRead != read) {
                prevRead = read;
            }

            if (cursor.isLast()) {
                sub.smsMessageCount = smsMessageCount;
                if (mSubtitleIdBuffer.length() > 0)
                    mSubtitleIdBuffer.delete(0, mSubtitleIdBuffer.length());
                // Any flagRead value other than 1 counts as unread.
                if (read != 1) {
                    sub.subtitleItemList = mContext.getString(R.string.separator_unRead);
                    sub.subtitleId = mSubtitleIdBuffer.append(R.string.separator_unRead).toString();
                } else {
                    sub.subtitleItemList = mContext.getString(R.string.separator_read);
                    sub.subtitleId = mSubtitleIdBuffer.append(R.string.separator_read).toString();
                }
                if (mStrBuffer.length() > 0)
                    mStrBuffer.delete(0, mStrBuffer.length());
                sub.subtitleItemCount = mStrBuffer.append('(').append(String.format("%d", subItemCount)).append(')').toString();

                subItemCount = 0;
                smsMessageCount = 0;
            } else {
                // No step back follows this look-ahead, because every loop pass begins with
                // moveToPosition(i).
                cursor.moveToNext();
                // prev keeps the current row's value, since read is overwritten with the next
                // row's value just below.
                int prev = read;
                read = cursor.getInt(MessageListLoader.MESSAGE_FLAGREAD_COLUMN);
                if (prev != read) {
                    sub.smsMessageCount = smsMessageCount;
                    if (mSubtitleIdBuffer.length() > 0)
                        mSubtitleIdBuffer.delete(0, mSubtitleIdBuffer.length());
                    if (prev != 1) {
                        sub.subtitleItemList = mContext.getString(R.string.separator_unRead);
                        sub.subtitleId = mSubtitleIdBuffer.append(R.string.separator_unRead).toString();
                    } else {
                        sub.subtitleItemList = mContext.getString(R.string.separator_read);
                        sub.subtitleId = mSubtitleIdBuffer.append(R.string.separator_read).toString();
                    }
                    if (mStrBuffer.length() > 0)
                        mStrBuffer.delete(0, mStrBuffer.length());
                    sub.subtitleItemCount = mStrBuffer.append('(').append(String.format("%d", subItemCount)).append(')').toString();

                    sub = buf.getNewSubtitle();
                    subItemCount = 0;
                    smsMessageCount = 0;
                }
            }
        }
    }

    /**
     * Groups rows by flagFavorite into starred (value 1) and others. Sections are labelled from
     * the starred and others resources, and the subtitleId is the resource id number as text.
     */
    private void makeSubTitleListFavoriteSort(Cursor cursor, MessageListItemDataSet.ListItemAndSubtitleSet buf) {
        int i;

        int subItemCount = 0;
        int favorite;
        int prevfavorite = -1;
        int nextfavorite;
        String smartStr;

        int smsMessageCount = 0;

        MessageListItemDataSet.Subtitle sub = buf.getNewSubtitle();
        for (i = 0; i < mCount; i++) {
            if (isLoadInBackgroundCanceled())
                break;
            cursor.moveToPosition(i);
            favorite = cursor.getInt(MessageListLoader.MESSAGE_FLAGFAVORITE_COLUMN);
            if ((cursor.getInt(MESSAGE_SUBTYPE) & MESSAGE_SUBTYPE_CHBSMS) == MESSAGE_SUBTYPE_CHBSMS) {
                smsMessageCount++;
            }
            if (favorite == 1) {
                smartStr = mContext.getString(R.string.account_folder_list_summary_starred);
            } else {
                smartStr = mContext.getString(R.string.others);
            }
            addDataToSubtitle(sub.getNewChildItem(), cursor, smartStr);
            if (cursor.getInt(MessageListLoader.MESSAGE_FLAGREAD_COLUMN) != 1) {
                mUnreadCount++;
            }
            subItemCount++;
            if (prevfavorite == -1) {
                prevfavorite = favorite;
            } else if (prevfavorite != favorite) {
                prevfavorite = favorite;
            }

            if (cursor.isLast()) {
                sub.smsMessageCount = smsMessageCount;
                if (mSubtitleIdBuffer.length() > 0)
                    mSubtitleIdBuffer.delete(0, mSubtitleIdBuffer.length());
                if (favorite == 1) {
                    sub.subtitleItemList = mContext.getString(R.string.account_folder_list_summary_starred);
                    sub.subtitleId = mSubtitleIdBuffer.append(R.string.account_folder_list_summary_starred).toString();
                } else {
                    sub.subtitleItemList = mContext.getString(R.string.others);
                    sub.subtitleId = mSubtitleIdBuffer.append(R.string.others).toString();
                }
                if (mStrBuffer.length() > 0)
                    mStrBuffer.delete(0, mStrBuffer.length());
                sub.subtitleItemCount = mStrBuffer.append('(').append(String.format("%d", subItemCount)).append(')').toString();

                subItemCount = 0;
                smsMessageCount = 0;
            } else {
                // Looks ahead with no step back; the next loop pass repositions the cursor.
                cursor.moveToNext();
                nextfavorite = cursor.getInt(MessageListLoader.MESSAGE_FLAGFAVORITE_COLUMN);

                if (favorite != nextfavorite) {
                    sub.smsMessageCount = smsMessageCount;
                    if (mSubtitleIdBuffer.length() > 0)
                        mSubtitleIdBuffer.delete(0, mSubtitleIdBuffer.length());
                    if (favorite == 1) {
                        sub.subtitleItemList = mContext.getString(R.string.account_folder_list_summary_starred);
                        sub.subtitleId = mSubtitleIdBuffer.append(R.string.account_folder_list_summary_starred).toString();
                    } else {
                        sub.subtitleItemList = mContext.getString(R.string.others);
                        sub.subtitleId = mSubtitleIdBuffer.append(R.string.others).toString();
                    }
                    if (mStrBuffer.length() > 0)
                        mStrBuffer.delete(0, mStrBuffer.length());
                    sub.subtitleItemCount = mStrBuffer.append('(').append(String.format("%d", subItemCount)).append(')').toString();

                    sub = buf.getNewSubtitle();
                    subItemCount = 0;
                    smsMessageCount = 0;
                }
            }
        }
    }

    /**
     * Splits rows into "To" and "Cc/Bcc" by whether the To list contains the account's address.
     * The address comes from the account of the first row only, so every row is compared against
     * that one address. A null To list, or a missing address, puts the row under Cc/Bcc.
     */
    private void makeSubTitleListToCc(Cursor cursor, MessageListItemDataSet.ListItemAndSubtitleSet buf) {
        int i;

        int subItemCount = 0;
        String EmailAddress = null;
        String ToCc;
        String prevToCc = null;
        String nextToCc;
        String smartStr;

        // An empty cursor leaves the address null, and the loop below runs no passes because
        // mCount is 0.
        if (cursor.moveToFirst())
        {
            EmailAddress = Account.restoreAccountWithId(mContext, cursor.getInt(MessageListLoader.MESSAGE_ACCOUNTKEY_COLUMN)).mEmailAddress;
        }

        int smsMessageCount = 0;

        MessageListItemDataSet.Subtitle sub = buf.getNewSubtitle();
        for (i = 0; i < mCount; i++) {
            if (isLoadInBackgroundCanceled())
                break;
            cursor.moveToPosition(i);
            ToCc = cursor.getString(MESSAGE_TO_LIST_COLUMN);
            if ((cursor.getInt(MESSAGE_SUBTYPE) & MESSAGE_SUBTYPE_CHBSMS) == MESSAGE_SUBTYPE_CHBSMS) {
                smsMessageCount++;
            }
            // This check is case-sensitive on the To list. The section checks below lower-case the
            // To list first but leave the account address as stored.
            if (ToCc!=null && EmailAddress!=null && ToCc.contains(EmailAddress)) {
                smartStr = mContext.getString(R.string.fromlist_to);
            } else {
                smartStr = mContext.getString(R.string.fromlist_ccbcc);
            }
            addDataToSubtitle(sub.getNewChildItem(), cursor, smartStr);
            if (cursor.getInt(MessageListLoader.MESSAGE_FLAGREAD_COLUMN) != 1) {
                mUnreadCount++;
            }
            subItemCount++;
            if (prevToCc == null) {
                prevToCc = ToCc;
            } else if (ToCc != null && EmailAddress != null && prevToCc.toLowerCase().contains(EmailAddress) != ToCc.toLowerCase().contains(EmailAddress)) {
                prevToCc = ToCc;
            }

            if (cursor.isLast()) {
                sub.smsMessageCount = smsMessageCount;
                if (mSubtitleIdBuffer.length() > 0)
                    mSubtitleIdBuffer.delete(0, mSubtitleIdBuffer.length());
                if (ToCc!=null && EmailAddress!=null && ToCc.toLowerCase().contains(EmailAddress)) {
                    sub.subtitleItemList = mContext.getString(R.string.fromlist_to);
                    sub.subtitleId = mSubtitleIdBuffer.append(R.string.fromlist_to).toString();
                } else {
                    sub.subtitleItemList = mContext.getString(R.string.fromlist_ccbcc);
                    sub.subtitleId = mSubtitleIdBuffer.append(R.string.fromlist_ccbcc).toString();
                }
                if (mStrBuffer.length() > 0)
                    mStrBuffer.delete(0, mStrBuffer.length());
                sub.subtitleItemCount = mStrBuffer.append('(').append(String.format("%d", subItemCount)).append(')').toString();

                subItemCount = 0;
                smsMessageCount = 0;
            } else {
                cursor.moveToNext();
                nextToCc = cursor.getString(MESSAGE_TO_LIST_COLUMN);

                // A section closes when the next row has no To list, or when both To lists and the
                // address are known and only one of the two contains the address. For example, for
                // rows To, To, no list, Cc: the second row closes the To section, the third row
                // opens Cc/Bcc, and the fourth joins it because its predecessor's list is null, so
                // the last pass labels that section Cc/Bcc with a count of (2).
                if (nextToCc == null || ToCc != null && EmailAddress != null && ToCc.toLowerCase().contains(EmailAddress) != nextToCc.toLowerCase().contains(EmailAddress)) {
                    sub.smsMessageCount = smsMessageCount;
                    if (mSubtitleIdBuffer.length() > 0)
                        mSubtitleIdBuffer.delete(0, mSubtitleIdBuffer.length());
                    if (ToCc!=null && EmailAddress!=null && ToCc.toLowerCase().contains(EmailAddress)) {
                        sub.subtitleItemList = mContext.getString(R.string.fromlist_to);
                        sub.subtitleId = mSubtitleIdBuffer.append(R.string.fromlist_to).toString();
                    } else {
                        sub.subtitleItemList = mContext.getString(R.string.fromlist_ccbcc);
                        sub.subtitleId = mSubtitleIdBuffer.append(R.string.fromlist_ccbcc).toString();
                    }
                    if (mStrBuffer.length() > 0)
                        mStrBuffer.delete(0, mStrBuffer.length());
                    sub.subtitleItemCount = mStrBuffer.append('(').append(String.format("%d", subItemCount)).append(')').toString();

                    if (nextToCc == null && EmailAddress != null) {
                        // only a "To" group is closed before a message without recipients
                        if (ToCc != null && ToCc.toLowerCase().contains(EmailAddress)) {
                            sub = buf.getNewSubtitle();
                            subItemCount = 0;
                            smsMessageCount = 0;
                        }
                    } else {
                        sub = buf.getNewSubtitle();
                        subItemCount = 0;
                        smsMessageCount = 0;
                    }
                }
            }
        }
    }

    /**
     * Groups rows by flagAttachment into "with attachments" (value 1) and other. The child items
     * use dsb_attachment, while the section uses separator_attachments.
     */
    private void makeSubTitleListAttachmentSort(Cursor cursor, MessageListItemDataSet.ListItemAndSubtitleSet buf) {
        int i;

        int subItemCount = 0;
        int attachment;
        int prevAttachment = -1;
        int nextAttachment;
        String smartStr;

        int smsMessageCount = 0;

        MessageListItemDataSet.Subtitle sub = buf.getNewSubtitle();
        for (i = 0; i < mCount; i++) {
            if (isLoadInBackgroundCanceled())
                break;
            cursor.moveToPosition(i);
            attachment = cursor.getInt(MessageListLoader.MESSAGE_FLAGATTACH_COLUMN);
            if ((cursor.getInt(MESSAGE_SUBTYPE) & MESSAGE_SUBTYPE_CHBSMS) == MESSAGE_SUBTYPE_CHBSMS) {
                smsMessageCount++;
            }
            if (attachment == 1) {
                smartStr = mContext.getString(R.string.dsb_attachment);
            } else {
                smartStr = mContext.getString(R.string.dsb_other);
            }
            addDataToSubtitle(sub.getNewChildItem(), cursor, smartStr);
            if (cursor.getInt(MessageListLoader.MESSAGE_FLAGREAD_COLUMN) != 1) {
                mUnreadCount++;
            }
            subItemCount++;
            if (prevAttachment == -1) {
                prevAttachment = attachment;
            } else if (prevAttachment != attachment) {
                prevAttachment = attachment;
            }

            if (cursor.isLast()) {
                sub.smsMessageCount = smsMessageCount;
                if (mSubtitleIdBuffer.length() > 0)
                    mSubtitleIdBuffer.delete(0, mSubtitleIdBuffer.length());
                if (attachment == 1) {
                    sub.subtitleItemList = mContext.getString(R.string.separator_attachments);
                    sub.subtitleId = mSubtitleIdBuffer.append(R.string.separator_attachments).toString();
                } else {
                    sub.subtitleItemList = mContext.getString(R.string.dsb_other);
                    sub.subtitleId = mSubtitleIdBuffer.append(R.string.dsb_other).toString();
                }
                if (mStrBuffer.length() > 0)
                    mStrBuffer.delete(0, mStrBuffer.length());
                sub.subtitleItemCount = mStrBuffer.append('(').append(String.format("%d", subItemCount)).append(')').toString();

                subItemCount = 0;
                smsMessageCount = 0;
            } else {
                cursor.moveToNext();
                nextAttachment = cursor.getInt(MessageListLoader.MESSAGE_FLAGATTACH_COLUMN);

                if (attachment != nextAttachment) {
                    sub.smsMessageCount = smsMessageCount;
                    if (mSubtitleIdBuffer.length() > 0)
                        mSubtitleIdBuffer.delete(0, mSubtitleIdBuffer.length());
                    if (attachment == 1) {
                        sub.subtitleItemList = mContext.getString(R.string.separator_attachments);
                        sub.subtitleId = mSubtitleIdBuffer.append(R.string.separator_attachments).toString();
                    } else {
                        sub.subtitleItemList = mContext.getString(R.string.dsb_other);
                        sub.subtitleId = mSubtitleIdBuffer.append(R.string.dsb_other).toString();
                    }
                    if (mStrBuffer.length() > 0)
                        mStrBuffer.delete(0, mStrBuffer.length());
                    sub.subtitleItemCount = mStrBuffer.append('(').append(String.format("%d", subItemCount)).append(')').toString();

                    sub = buf.getNewSubtitle();
                    subItemCount = 0;
                    smsMessageCount = 0;
                }
            }
        }
    }

    /**
     * Maps importance 2 to high, 1 to normal and any other value to low. Consecutive rows with the
     * same value share a section. The sort order puts higher values first, so high normally comes
     * first.
     */
    private void makeSubTitleListImportanceSort(Cursor cursor, MessageListItemDataSet.ListItemAndSubtitleSet buf) {
        int i;

        int subItemCount = 0;
        int importance;
        int prevImportance = -1;
        int nextImportance;
        String smartStr;

        int smsMessageCount = 0;

        MessageListItemDataSet.Subtitle sub = buf.getNewSubtitle();
        for (i = 0; i < mCount; i++) {
            if (isLoadInBackgroundCanceled())
                break;
            cursor.moveToPosition(i);
            importance = cursor.getInt(MessageListLoader.MESSAGE_IMPORTANCE_COLUMN);
            if ((cursor.getInt(MESSAGE_SUBTYPE) & MESSAGE_SUBTYPE_CHBSMS) == MESSAGE_SUBTYPE_CHBSMS) {
                smsMessageCount++;
            }
            if (importance == 2) {
                smartStr = mContext.getString(R.string.high_action);
            } else if (importance == 1) {
                smartStr = mContext.getString(R.string.normal_action);
            } else {
                smartStr = mContext.getString(R.string.low_action);
            }
            addDataToSubtitle(sub.getNewChildItem(), cursor, smartStr);
            if (cursor.getInt(MessageListLoader.MESSAGE_FLAGREAD_COLUMN) != 1) {
                mUnreadCount++;
            }
            subItemCount++;
            if (prevImportance == -1) {
                prevImportance = importance;
            } else if (prevImportance != importance) {
                prevImportance = importance;
            }

            if (cursor.isLast()) {
                sub.smsMessageCount = smsMessageCount;
                if (mSubtitleIdBuffer.length() > 0)
                    mSubtitleIdBuffer.delete(0, mSubtitleIdBuffer.length());
                if (importance == 2) {
                    sub.subtitleItemList = mContext.getString(R.string.high_action);
                    sub.subtitleId = mSubtitleIdBuffer.append(R.string.high_action).toString();
                } else if (importance == 1) {
                    sub.subtitleItemList = mContext.getString(R.string.normal_action);
                    sub.subtitleId = mSubtitleIdBuffer.append(R.string.normal_action).toString();
                } else {
                    sub.subtitleItemList = mContext.getString(R.string.low_action);
                    sub.subtitleId = mSubtitleIdBuffer.append(R.string.low_action).toString();
                }
                if (mStrBuffer.length() > 0)
                    mStrBuffer.delete(0, mStrBuffer.length());
                sub.subtitleItemCount = mStrBuffer.append('(').append(String.format("%d", subItemCount)).append(')').toString();

                subItemCount = 0;
                smsMessageCount = 0;
            } else {
                cursor.moveToNext();
                nextImportance = cursor.getInt(MessageListLoader.MESSAGE_IMPORTANCE_COLUMN);

                if (importance != nextImportance) {
                    sub.smsMessageCount = smsMessageCount;
                    if (mSubtitleIdBuffer.length() > 0)
                        mSubtitleIdBuffer.delete(0, mSubtitleIdBuffer.length());
                    if (importance == 2) {
                        sub.subtitleItemList = mContext.getString(R.string.high_action);
                        sub.subtitleId = mSubtitleIdBuffer.append(R.string.high_action).toString();
                    } else if (importance == 1) {
                        sub.subtitleItemList = mContext.getString(R.string.normal_action);
                        sub.subtitleId = mSubtitleIdBuffer.append(R.string.normal_action).toString();
                    } else {
                        sub.subtitleItemList = mContext.getString(R.string.low_action);
                        sub.subtitleId = mSubtitleIdBuffer.append(R.string.low_action).toString();
                    }
                    if (mStrBuffer.length() > 0)
                        mStrBuffer.delete(0, mStrBuffer.length());
                    sub.subtitleItemCount = mStrBuffer.append('(').append(String.format("%d", subItemCount)).append(')').toString();

                    sub = buf.getNewSubtitle();
                    subItemCount = 0;
                    smsMessageCount = 0;
                }
            }
        }
    }

    /**
     * Groups rows by flagStatus: 2 shows dsb_flagSet, 1 dsb_flagComplete and anything else
     * dsb_flagClear. The subtitleId is built from the matching follow_up_flag resource id number
     * rather than from the label's resource.
     */
    private void makeSubTitleListFlagSort(Cursor cursor, MessageListItemDataSet.ListItemAndSubtitleSet buf) {
        int i;

        int subItemCount = 0;
        int flagStatus;
        int prevflagStatus = -1;
        int nextflagStatus;
        String smartStr;

        int smsMessageCount = 0;

        MessageListItemDataSet.Subtitle sub = buf.getNewSubtitle();
        for (i = 0; i < mCount; i++) {
            if (isLoadInBackgroundCanceled())
                break;
            cursor.moveToPosition(i);
            flagStatus = cursor.getInt(MessageListLoader.MESSAGE_FLAGSTATUS_COLUMN);
            if ((cursor.getInt(MESSAGE_SUBTYPE) & MESSAGE_SUBTYPE_CHBSMS) == MESSAGE_SUBTYPE_CHBSMS) {
                smsMessageCount++;
            }
            if (flagStatus == 2) {
                smartStr = mContext.getString(R.string.dsb_flagSet);
            } else if (flagStatus == 1) {
                smartStr = mContext.getString(R.string.dsb_flagComplete);
            } else {
                smartStr = mContext.getString(R.string.dsb_flagClear);
            }
            addDataToSubtitle(sub.getNewChildItem(), cursor, smartStr);
            if (cursor.getInt(MessageListLoader.MESSAGE_FLAGREAD_COLUMN) != 1) {
                mUnreadCount++;
            }
            subItemCount++;
            if (prevflagStatus == -1) {
                prevflagStatus = flagStatus;
            } else if (prevflagStatus != flagStatus) {
                prevflagStatus = flagStatus;
            }

            if (cursor.isLast()) {
                sub.smsMessageCount = smsMessageCount;
                if (mSubtitleIdBuffer.length() > 0)
                    mSubtitleIdBuffer.delete(0, mSubtitleIdBuffer.length());
                if (flagStatus == 2) {
                	sub.subtitleItemList = mContext.getString(R.string.dsb_flagSet);
                    sub.subtitleId = mSubtitleIdBuffer.append(R.string.follow_up_flag_set).toString();
                } else if (flagStatus == 1) {
                	sub.subtitleItemList = mContext.getString(R.string.dsb_flagComplete);
                    sub.subtitleId = mSubtitleIdBuffer.append(R.string.follow_up_flag_complete).toString();
                } else {
                	sub.subtitleItemList = mContext.getString(R.string.dsb_flagClear);
                    sub.subtitleId = mSubtitleIdBuffer.append(R.string.follow_up_flag_clear).toString();
                }
                if (mStrBuffer.length() > 0)
                    mStrBuffer.delete(0, mStrBuffer.length());
                sub.subtitleItemCount = mStrBuffer.append('(').append(String.format("%d", subItemCount)).append(')').toString();

                subItemCount = 0;
                smsMessageCount = 0;
            } else {
                cursor.moveToNext();
                nextflagStatus = cursor.getInt(MessageListLoader.MESSAGE_FLAGSTATUS_COLUMN);

                if (flagStatus != nextflagStatus) {
                    sub.smsMessageCount = smsMessageCount;
                    if (mSubtitleIdBuffer.length() > 0)
                        mSubtitleIdBuffer.delete(0, mSubtitleIdBuffer.length());
                    if (flagStatus == 2) {
                        sub.subtitleItemList = mContext.getString(R.string.dsb_flagSet);
                        sub.subtitleId = mSubtitleIdBuffer.append(R.string.follow_up_flag_set).toString();
                    } else if (flagStatus == 1) {
                        sub.subtitleItemList = mContext.getString(R.string.dsb_flagComplete);
                        sub.subtitleId = mSubtitleIdBuffer.append(R.string.follow_up_flag_complete).toString();
                    } else {
                        sub.subtitleItemList = mContext.getString(R.string.dsb_flagClear);
                        sub.subtitleId = mSubtitleIdBuffer.append(R.string.follow_up_flag_clear).toString();
                    }
                    if (mStrBuffer.length() > 0)
                        mStrBuffer.delete(0, mStrBuffer.length());
                    sub.subtitleItemCount = mStrBuffer.append('(').append(String.format("%d", subItemCount)).append(')').toString();

                    sub = buf.getNewSubtitle();
                    subItemCount = 0;
                    smsMessageCount = 0;
                }
            }
        }
    }

    /**
     * Groups rows by the bits of the flags column kept by the mask 0xc, which gives 0, 4, 8 or 12.
     * Any non-zero value is labelled a meeting request and 0 a plain message.
     */
    private void makeSubTitleListInvitationSort(Cursor cursor, MessageListItemDataSet.ListItemAndSubtitleSet buf) {
        int i;

        int subItemCount = 0;
        int inviteStatus;
        int previnviteStatus = -1;
        int nextinviteStatus;
        String smartStr;

        int smsMessageCount = 0;

        MessageListItemDataSet.Subtitle sub = buf.getNewSubtitle();
        for (i = 0; i < mCount; i++) {
            if (isLoadInBackgroundCanceled())
                break;
            cursor.moveToPosition(i);
            inviteStatus = cursor.getInt(MessageListLoader.MESSAGE_FLAGS_COLUMN) & 0xc;
            if ((cursor.getInt(MESSAGE_SUBTYPE) & MESSAGE_SUBTYPE_CHBSMS) == MESSAGE_SUBTYPE_CHBSMS) {
                smsMessageCount++;
            }
            if ((inviteStatus & 0xc) != 0) {
                smartStr = mContext.getString(R.string.dsb_meetingInvite);
            } else {
                smartStr = mContext.getString(R.string.dsb_message);
            }
            addDataToSubtitle(sub.getNewChildItem(), cursor, smartStr);
            if (cursor.getInt(MessageListLoader.MESSAGE_FLAGREAD_COLUMN) != 1) {
                mUnreadCount++;
            }
            subItemCount++;
            if (previnviteStatus == -1) {
                previnviteStatus = inviteStatus;
            } else if (previnviteStatus != inviteStatus) {
                previnviteStatus = inviteStatus;
            }

            if (cursor.isLast()) {
                sub.smsMessageCount = smsMessageCount;
                if (mSubtitleIdBuffer.length() > 0)
                    mSubtitleIdBuffer.delete(0, mSubtitleIdBuffer.length());
                if ((inviteStatus & 0xc) != 0) {
                    sub.subtitleItemList = mContext.getString(R.string.message_type_meeting_request);
                    sub.subtitleId = mSubtitleIdBuffer.append(R.string.message_type_meeting_request).toString();
                } else {
                    sub.subtitleItemList = mContext.getString(R.string.message_type_message);
                    sub.subtitleId = mSubtitleIdBuffer.append(R.string.message_type_message).toString();
                }
                if (mStrBuffer.length() > 0)
                    mStrBuffer.delete(0, mStrBuffer.length());
                sub.subtitleItemCount = mStrBuffer.append('(').append(String.format("%d", subItemCount)).append(')').toString();

                subItemCount = 0;
                smsMessageCount = 0;
            } else {
                cursor.moveToNext();
                nextinviteStatus = cursor.getInt(MessageListLoader.MESSAGE_FLAGS_COLUMN) & 0xc;

                // A change of masked value closes the section, except when 8 is followed by 4,
                // which stay in one section. For example, the run 8, 4 stays together, but 4, 8
                // splits into two sections.
                if (inviteStatus != nextinviteStatus && (inviteStatus != 8 ||
                		nextinviteStatus != 4)) {
                    sub.smsMessageCount = smsMessageCount;
                    if (mSubtitleIdBuffer.length() > 0)
                        mSubtitleIdBuffer.delete(0, mSubtitleIdBuffer.length());
                    if ((inviteStatus & 0xc) != 0) {
                        sub.subtitleItemList = mContext.getString(R.string.message_type_meeting_request);
                        sub.subtitleId = mSubtitleIdBuffer.append(R.string.message_type_meeting_request).toString();
                    } else {
                        sub.subtitleItemList = mContext.getString(R.string.message_type_message);
                        sub.subtitleId = mSubtitleIdBuffer.append(R.string.message_type_message).toString();
                    }
                    if (mStrBuffer.length() > 0)
                        mStrBuffer.delete(0, mStrBuffer.length());
                    sub.subtitleItemCount = mStrBuffer.append('(').append(String.format("%d", subItemCount)).append(')').toString();

                    sub = buf.getNewSubtitle();
                    subItemCount = 0;
                    smsMessageCount = 0;
                }
            }
        }
    }

    /**
     * Groups the rows by threadId and returns a new cursor with the rows regrouped. The first pass
     * reads each row into MessageData and keeps groups in order of first appearance. The second
     * pass builds one subtitle per group and writes its rows into a ClosingMatrixCursor with
     * THREAD_PROJECTION. In the new conversation view only the first member of a group gets a
     * visible child and a cursor row; in the old view every member gets both. cPosition therefore
     * counts cursor rows in both views.
     */
    private Cursor makeSubTitleListConversationCommonSort(Cursor cursor, MessageListItemDataSet.ListItemAndSubtitleSet buf) {
        int i;
        String subSubject;
        MessageListItemDataSet.Subtitle sub = null;

        HashMap<Long, List<MessageData>> threadMailMap = new HashMap<Long, List<MessageData>>();
        ArrayList<Long> threadList = new ArrayList<Long>();
        int totalSubMail = 0;

        MessageData msgData;
        if (cursor.moveToFirst()) {
            do {
                if (isLoadInBackgroundCanceled())
                    break;

                msgData = new MessageData();
                msgData.recordID = cursor.getLong(MESSAGE_ID_COLUMN);
                msgData.mailBoxKey = cursor.getInt(MESSAGE_MAILBOX_KEY);
                msgData.accountKey = cursor.getInt(MESSAGE_ACCOUNTKEY_COLUMN);
                msgData.displayName = cursor.getString(MESSAGE_FROM_COLUMN);
                msgData.subject = cursor.getString(MESSAGE_SUBJECT_COLUMN);
                msgData.timeStamp = cursor.getLong(MESSAGE_TIMESTAMP_COLUMN);
                msgData.flagRead = cursor.getInt(MESSAGE_FLAGREAD_COLUMN);
                msgData.flagFavorite = cursor.getInt(MESSAGE_FLAGFAVORITE_COLUMN);
                msgData.flagAttachment = cursor.getInt(MESSAGE_FLAGATTACH_COLUMN);
                msgData.threadId = cursor.getLong(MESSAGE_THREAD_ID);
                msgData.typeMsg = cursor.getInt(MESSAGE_TYPE_COLUMN);
                msgData.flags = cursor.getInt(MESSAGE_FLAGS_COLUMN);
                msgData.importance = cursor.getInt(MESSAGE_IMPORTANCE_COLUMN);
                msgData.flagStatus = cursor.getInt(MESSAGE_FLAGSTATUS_COLUMN);
                msgData.smime = cursor.getInt(MESSAGE_SMIMEFLAG_COLUMN);
                msgData.messageType = cursor.getInt(MESSAGE_SUBTYPE);
                msgData.sFlag = cursor.getInt(MESSAGE_SFLAG_COLUMN);
                msgData.lastVerb = cursor.getInt(MESSAGE_LASTVERB);
                msgData.convId = cursor.getString(MESSAGE_CONVERSATION_ID);
                msgData.flagReadConv = cursor.getInt(MESSAGE_FLAGREAD_CONV_COLUMN);
                msgData.followflagSetConv = cursor.getInt(MESSAGE_FLAGFAVORITE_SETCONV_COLUMN);
                msgData.followflagComConv = cursor.getInt(MESSAGE_FLAGFAVORITE_COMPLETECONV_COLUMN);
                msgData.accountSchema = cursor.getString(MESSAGE_ACCOUNT_STRINGSCHEMA_TYPE_COLUMN);
                msgData.mailboxType = cursor.getInt(MESSAGE_MAILBOXTYPE_COLUMN);
                msgData.snippet = cursor.getString(MESSAGE_SNIPPET);
                msgData.flagReply = cursor.getInt(MESSAGE_FLAG_REPLY);
                msgData.templateId = cursor.getString(MESSAGE_IRM_TEMPLATEID);
                msgData.serverId = cursor.getString(MESSAGE_SYNC_SERVER_ID);
                msgData.localRead = cursor.getInt(MESSAGE_EAS_LOCAL_READ_FLAG_COLUMN);
                msgData.to_list = cursor.getString(MESSAGE_TO_LIST_COLUMN);
                msgData.cc_list = cursor.getString(MESSAGE_CC_LIST_COLUMN);
                msgData.bcc_list = cursor.getString(MESSAGE_BCC_LIST_COLUMN);
                msgData.from_list = cursor.getString(MESSAGE_FROM_LIST_COLUMN);
                msgData.size = cursor.getInt(MESSAGE_TOTAL_SIZE_COLUMN);
                // totalSubMail is only used as the initial capacity of the MatrixCursor below. It
                // counts every row, plus one for each thread once it reaches two members.
                totalSubMail++;
                if (cursor.getInt(MESSAGE_FLAGREAD_COLUMN) != 1) {
                    mUnreadCount++;
                }

                List<MessageData> messageDataList = threadMailMap.get(msgData.threadId);
                // A threadId of 0 always starts a new group, keyed by the message's own id, so
                // messages without a thread are never merged with each other.
                if (messageDataList == null || msgData.threadId == 0L) {
                    List<MessageData> newList = new ArrayList<MessageData>();
                    newList.add(msgData);

                    // messages without a thread get a group of their own
                    if (msgData.threadId == 0L) {
                        threadMailMap.put(msgData.recordID, newList);
                        threadList.add(msgData.recordID);
                    } else {
                        threadMailMap.put(msgData.threadId, newList);
                        threadList.add(msgData.threadId);
                    }
                } else {
                    messageDataList.add(msgData);
                    if (messageDataList.size() == 2) {
                        totalSubMail++;
                    }
                }

            } while (cursor.moveToNext());
        }

        // Sized by totalSubMail, and given the query cursor along with the thread schema.
        MatrixCursor childCursor = new ClosingMatrixCursor(THREAD_PROJECTION, totalSubMail, cursor);
        int cPosition = 0;
        HashSet<String> h = new HashSet<String>();

        Long threadId;
        int listSize;

        // The new conversation view puts every group into one row subtitle created here, so the
        // labels written below are overwritten by each later group. The old view creates a
        // subtitle for each group at the top of the loop.
        if (EmailFeature.IsUseNewConversationView()) {
            sub = buf.getNewRowSubtitle();
        }
        for (Long id : threadList) {
            if (isLoadInBackgroundCanceled())
                break;

            threadId = id;

            List<MessageData> messageDataList = threadMailMap.get(threadId);
            if (messageDataList != null) {
                listSize = messageDataList.size();
                h.clear();
                // Every list holds at least one message, because a group is only created together
                // with its first member.
                if (listSize >= 1) {
                    MessageData data;
                    MessageData subData;

                    int smsMessageCount = 0;
                    if (!EmailFeature.IsUseNewConversationView()) {
                        sub = buf.getNewSubtitle();
                    }
                    // The last member of the group supplies the section's subject, first sender
                    // name and starting read state.
                    data = messageDataList.get(listSize - 1);
                    sub.subtitleItemList = data.subject;
                    if ((data.messageType & MESSAGE_SUBTYPE_CHBSMS) == MESSAGE_SUBTYPE_CHBSMS) {
                        smsMessageCount++;
                    }
                    sub.subtitleListIsRead = data.flagRead;
                    if (mStrBuffer.length() > 0)
                        mStrBuffer.delete(0, mStrBuffer.length());
                    // Count label is the group size, for example "(3)" for a thread of three
                    // messages.
                    sub.subtitleItemCount = mStrBuffer.append('(').append(messageDataList.size()).append(')').toString();

                    try {
                        if (mStrBuffer.length() > 0)
                            mStrBuffer.delete(0, mStrBuffer.length());
                        mStrBuffer.append(data.displayName);
                        h.add(data.displayName);
                        // Adds each distinct display name once, in member order after the last
                        // member's name. For example, members A, B, A, C give "C, A, B".
                        for (i = 0; i < listSize - 1; i++) {
                            subData = messageDataList.get(i);
                            String tempString = subData.displayName;
                            if (!h.contains(tempString)) {
                                h.add(tempString);
                                mStrBuffer.append(", ").append(tempString);
                            }

                            // The section counts as read only if every member is read. With values
                            // 1, 1 and 0 the result is 0.
                            sub.subtitleListIsRead &= subData.flagRead;

                            if ((subData.messageType & MESSAGE_SUBTYPE_CHBSMS) == MESSAGE_SUBTYPE_CHBSMS) {
                                smsMessageCount++;
                            }
                        }
                        sub.subtitleItemListSub = mStrBuffer.toString();
                        sub.smsMessageCount = smsMessageCount;
                    } catch (Exception e) {
                        Email.logd(TAG, "Exception : makeSubTitleList\n"+e.toString());
                        subSubject = data.displayName;
                        sub.subtitleItemListSub = subSubject;
                        sub.subtitleListIsRead = 1;
                    }

                    if(EmailFeature.IsUseNewConversationView()) {
                        MessageListItemDataSet.Content content = sub.getNewChildItem();
                        // hiddenData holds the ids of every member after the first, while
                        // hiddenDataPack holds a ConversationData for all members, the first
                        // included.
                        long[] hiddenData = new long[listSize - 1];
                        ConversationData cData;
                        ConversationData[] hiddenDataPack = new ConversationData[listSize];
                        for (i = 0; i < listSize; i++) {
                            MessageData md = messageDataList.get(i);
                            if (i == 0) {
                                addDataToSubtitle(content, messageDataList.get(i), cPosition);
                                cPosition++;
                            } else {
                                hiddenData[i - 1] = md.recordID;
                            }
                            cData = new ConversationData(
                                md.recordID, md.subject, md.displayName, md.from_list,
                                md.snippet, md.timeStamp, md.flagAttachment, md.flagRead);

                            hiddenDataPack[i] = cData;
                        }
                        content.registerThreadItems(hiddenData);
                        content.registerThreadItemPacks(hiddenDataPack);

                    } else {
                        for (i = 0; i < listSize; i++) {
                            addDataToSubtitle(sub.getNewChildItem(), messageDataList.get(i), cPosition);
                            cPosition++;
                        }
                    }
                    // The id is the thread id, or the message id for a message without a thread,
                    // as text.
                    sub.subtitleId = threadId.toString();
                }

                // Each row repeats the 34 message columns in THREAD_PROJECTION order, then the
                // group size and the row's index in the group.
                int index = 0;
                for (MessageData mdata : messageDataList) {
                    MatrixCursor.RowBuilder row = childCursor.newRow();
                    row.add(mdata.recordID);
                    row.add(mdata.mailBoxKey);
                    row.add(mdata.accountKey);
                    row.add(mdata.displayName);
                    row.add(mdata.subject);
                    row.add(mdata.timeStamp);
                    row.add(mdata.flagRead);
                    row.add(mdata.flagFavorite);
                    row.add(mdata.flagAttachment);
                    row.add(mdata.threadId);
                    row.add(mdata.typeMsg);
                    row.add(mdata.flags);
                    row.add(mdata.importance);
                    row.add(mdata.flagStatus);
                    row.add(mdata.smime);
                    row.add(mdata.messageType);
                    row.add(mdata.sFlag);
                    row.add(mdata.lastVerb);
                    row.add(mdata.convId);
                    row.add(mdata.flagReadConv);
                    row.add(mdata.followflagSetConv);
                    row.add(mdata.followflagComConv);
                    row.add(mdata.accountSchema);
                    row.add(mdata.mailboxType);
                    row.add(mdata.snippet);
                    row.add(mdata.flagReply);
                    row.add(mdata.templateId);
                    row.add(mdata.serverId);
                    row.add(mdata.localRead);
                    row.add(mdata.size);
                    row.add(mdata.to_list);
                    row.add(mdata.cc_list);
                    row.add(mdata.bcc_list);
                    row.add(mdata.from_list);
                    row.add(messageDataList.size());
                    row.add(index);

                    index++;
                    // In the new conversation view, only the group's first member is written to
                    // the cursor, which matches the one visible child added above.
                    if (EmailFeature.IsUseNewConversationView()) {
                        break;
                    }
                }

            }
        }
        return childCursor;
    }

    /**
     * Groups the rows by conversationId string for accounts on protocol version 14.0 or later. It
     * works like the thread-id grouping, with three differences: read state comes from index 19,
     * children are added before the sender list is built, and the subtitle id is the conversation
     * id. A message without a conversation id gets a group of its own.
     */
    private Cursor makeSubTitleListConversationEAS2010Sort(Cursor cursor, MessageListItemDataSet.ListItemAndSubtitleSet buf) {
        int i;
        String subSubject;
        MessageListItemDataSet.Subtitle sub = null;

        HashMap<String, List<MessageData>> threadMailMap = new HashMap<String, List<MessageData>>();

        ArrayList<String> conversationList = new ArrayList<String>();
        int totalSubMail = 0;
        int temp_conversationId = 0;

        MessageData msgData;
        if (cursor.moveToFirst()) {
            do {
                if (isLoadInBackgroundCanceled())
                    break;
                msgData = new MessageData();
                msgData.recordID = cursor.getLong(MESSAGE_ID_COLUMN);
                msgData.mailBoxKey = cursor.getInt(MESSAGE_MAILBOX_KEY);
                msgData.accountKey = cursor.getInt(MESSAGE_ACCOUNTKEY_COLUMN);
                msgData.displayName = cursor.getString(MESSAGE_FROM_COLUMN);
                msgData.subject = cursor.getString(MESSAGE_SUBJECT_COLUMN);
                msgData.timeStamp = cursor.getLong(MESSAGE_TIMESTAMP_COLUMN);
                msgData.flagRead = cursor.getInt(MESSAGE_FLAGREAD_COLUMN);
                msgData.flagFavorite = cursor.getInt(MESSAGE_FLAGFAVORITE_COLUMN);
                msgData.flagAttachment = cursor.getInt(MESSAGE_FLAGATTACH_COLUMN);
                msgData.threadId = cursor.getLong(MESSAGE_THREAD_ID);
                msgData.typeMsg = cursor.getInt(MESSAGE_TYPE_COLUMN);
                msgData.flags = cursor.getInt(MESSAGE_FLAGS_COLUMN);
                msgData.importance = cursor.getInt(MESSAGE_IMPORTANCE_COLUMN);
                msgData.flagStatus = cursor.getInt(MESSAGE_FLAGSTATUS_COLUMN);
                msgData.smime = cursor.getInt(MESSAGE_SMIMEFLAG_COLUMN);
                msgData.messageType = cursor.getInt(MESSAGE_SUBTYPE);
                msgData.sFlag = cursor.getInt(MESSAGE_SFLAG_COLUMN);
                msgData.lastVerb = cursor.getInt(MESSAGE_LASTVERB);
                msgData.convId = cursor.getString(MESSAGE_CONVERSATION_ID);
                msgData.flagReadConv = cursor.getInt(MESSAGE_FLAGREAD_CONV_COLUMN);
                msgData.followflagSetConv = cursor.getInt(MESSAGE_FLAGFAVORITE_SETCONV_COLUMN);
                msgData.followflagComConv = cursor.getInt(MESSAGE_FLAGFAVORITE_COMPLETECONV_COLUMN);
                msgData.accountSchema = cursor.getString(MESSAGE_ACCOUNT_STRINGSCHEMA_TYPE_COLUMN);
                msgData.mailboxType = cursor.getInt(MESSAGE_MAILBOXTYPE_COLUMN);
                msgData.snippet = cursor.getString(MESSAGE_SNIPPET);
                msgData.flagReply = cursor.getInt(MESSAGE_FLAG_REPLY);
                msgData.templateId = cursor.getString(MESSAGE_IRM_TEMPLATEID);
                msgData.serverId = cursor.getString(MESSAGE_SYNC_SERVER_ID);
                msgData.localRead = cursor.getInt(MESSAGE_EAS_LOCAL_READ_FLAG_COLUMN);
                msgData.to_list = cursor.getString(MESSAGE_TO_LIST_COLUMN);
                msgData.cc_list = cursor.getString(MESSAGE_CC_LIST_COLUMN);
                msgData.bcc_list = cursor.getString(MESSAGE_BCC_LIST_COLUMN);
                msgData.from_list = cursor.getString(MESSAGE_FROM_LIST_COLUMN);
                msgData.size = cursor.getInt(MESSAGE_TOTAL_SIZE_COLUMN);
                // As above, totalSubMail is only the initial capacity of the result cursor; here
                // it adds one for each row and one for each new group.
                totalSubMail++;

                if (cursor.getInt(MESSAGE_FLAGREAD_COLUMN) != 1) {
                    mUnreadCount++;
                }

                if (msgData.convId != null) { // Conversation id exists
                    List<MessageData> messageDataList = threadMailMap.get(msgData.convId);
                    if (messageDataList == null) {
                        List<MessageData> newList = new ArrayList<MessageData>();
                        newList.add(msgData);

                        threadMailMap.put(msgData.convId, newList);
                        conversationList.add(msgData.convId);
                        totalSubMail++;
                    } else {
                        messageDataList.add(msgData);
                    }
                } else {
                    // Numbers are handed out in order, "0", "1" and so on, and written into
                    // convId, so the rebuilt row and the subtitle id carry the number.
                    msgData.convId = Integer.toString(temp_conversationId);

                    List<MessageData> list = new ArrayList<MessageData>();
                    list.add(msgData);
                    threadMailMap.put(msgData.convId, list);
                    conversationList.add(msgData.convId);
                    temp_conversationId++;
                    totalSubMail++;
                }
            } while (cursor.moveToNext());
        }

        MatrixCursor childCursor = new ClosingMatrixCursor(THREAD_PROJECTION, totalSubMail, cursor);
        int cPosition = 0;
        HashSet<String> h = new HashSet<String>();

        String threadId;
        int listSize;

        if (EmailFeature.IsUseNewConversationView()) {
            sub = buf.getNewRowSubtitle();
        }
        for (String id : conversationList) {
            if (isLoadInBackgroundCanceled())
                break;

            threadId = id;

            List<MessageData> messageDataList = threadMailMap.get(threadId);
            if (messageDataList != null) {
                listSize = messageDataList.size();
                h.clear();
                if (listSize >= 1) {
                    MessageData data;
                    MessageData subData;
                    int smsMessageCount = 0;
                    data = messageDataList.get(listSize - 1);
                    if (!EmailFeature.IsUseNewConversationView()) {
                        sub = buf.getNewSubtitle();
                    }
                    sub.subtitleItemList = data.subject;
                    // The read state starts from index 19, which the projection fills from
                    // flagRead.
                    sub.subtitleListIsRead = data.flagReadConv;

                    if (mStrBuffer.length() > 0)
                        mStrBuffer.delete(0, mStrBuffer.length());
                    if ((data.messageType & MESSAGE_SUBTYPE_CHBSMS) == MESSAGE_SUBTYPE_CHBSMS) {
                        smsMessageCount++;
                    }
                    sub.subtitleItemCount = mStrBuffer.append('(').append(messageDataList.size()).append(')').toString();

                    if (EmailFeature.IsUseNewConversationView()) {
                        MessageListItemDataSet.Content content = sub.getNewChildItem();
                        long[] hiddenData = new long[listSize - 1];
                        ConversationData cData;
                        ConversationData[] hiddenDataPack = new ConversationData[listSize];
                        for (i = 0; i < listSize; i++) {
                            MessageData md = messageDataList.get(i);
                            if (i == 0) {
                                addDataToSubtitle(content, messageDataList.get(i), cPosition);
                                cPosition++;
                            } else {
                                hiddenData[i - 1] = md.recordID;
                            }
                            cData = new ConversationData(
                                    md.recordID, md.subject, md.displayName, md.from_list,
                                    md.snippet, md.timeStamp, md.flagAttachment, md.flagRead);

                            hiddenDataPack[i] = cData;
                        }
                        content.registerThreadItems(hiddenData);
                        content.registerThreadItemPacks(hiddenDataPack);

                    } else {
                        for (i = 0; i < listSize; i++) {
                            addDataToSubtitle(sub.getNewChildItem(), messageDataList.get(i), cPosition);
                            cPosition++;
                        }
                    }

                    try {
                        if (mStrBuffer.length() > 0)
                            mStrBuffer.delete(0, mStrBuffer.length());
                        mStrBuffer.append(data.displayName);
                        h.add(data.displayName);
                        for (i = 0; i < listSize - 1; i++) {
                            subData = messageDataList.get(i);
                            String tempString = subData.displayName;
                            if (!h.contains(tempString)) {
                                h.add(tempString);
                                mStrBuffer.append(", ").append(tempString);
                            }
                            // The section counts as read only if every member's index-19 value is
                            // 1.
                            sub.subtitleListIsRead &= subData.flagReadConv;
                            if ((subData.messageType & MESSAGE_SUBTYPE_CHBSMS) == MESSAGE_SUBTYPE_CHBSMS) {
                                smsMessageCount++;
                            }
                        }
                        sub.subtitleItemListSub = mStrBuffer.toString();
                        sub.smsMessageCount = smsMessageCount;
                    } catch (Exception e) {
                        Email.logd(TAG, "Exception : makeSubTitleList\n"+e.toString());
                        subSubject = data.displayName;
                        sub.subtitleItemListSub = subSubject;
                        sub.subtitleListIsRead = 1;
                    }
                    // The section id is the conversation id or the number handed out above.
                    sub.subtitleId = threadId;
                }

                int index = 0;
                for (MessageData mdata : messageDataList) {
                    MatrixCursor.RowBuilder row = childCursor.newRow();
                    row.add(mdata.recordID);
                    row.add(mdata.mailBoxKey);
                    row.add(mdata.accountKey);
                    row.add(mdata.displayName);
                    row.add(mdata.subject);
                    row.add(mdata.timeStamp);
                    row.add(mdata.flagRead);
                    row.add(mdata.flagFavorite);
                    row.add(mdata.flagAttachment);
                    row.add(mdata.threadId);
                    row.add(mdata.typeMsg);
                    row.add(mdata.flags);
                    row.add(mdata.importance);
                    row.add(mdata.flagStatus);
                    row.add(mdata.smime);
                    row.add(mdata.messageType);
                    row.add(mdata.sFlag);
                    row.add(mdata.lastVerb);
                    row.add(mdata.convId);
                    row.add(mdata.flagReadConv);
                    row.add(mdata.followflagSetConv);
                    row.add(mdata.followflagComConv);
                    row.add(mdata.accountSchema);
                    row.add(mdata.mailboxType);
                    row.add(mdata.snippet);
                    row.add(mdata.flagReply);
                    row.add(mdata.templateId);
                    row.add(mdata.serverId);
                    row.add(mdata.localRead);
                    row.add(mdata.size);
                    row.add(mdata.to_list);
                    row.add(mdata.cc_list);
                    row.add(mdata.bcc_list);
                    row.add(mdata.from_list);
                    row.add(messageDataList.size());
                    row.add(index);
                    index++;
                    if(EmailFeature.IsUseNewConversationView()) {
                        break;
                    }
                }

            }
        }
        return childCursor;
    }

    /**
     * Puts every row, in cursor order, into one row subtitle, with no section labels, and only
     * counts unread rows. It serves the mailbox id -9, the easy mode and the open-time order.
     */
    private void makeSubTitleListSearchSort(Cursor cursor, MessageListItemDataSet.ListItemAndSubtitleSet buf) {
        int i;
        MessageListItemDataSet.Subtitle s = buf.getNewRowSubtitle();
        Log.d("Email", "SORT_BY_SEARCH ");
        for (i = 0; i < mCount; i++) {
            if (isLoadInBackgroundCanceled())
                break;
            MessageListItemDataSet.Content ct = s.getNewChildItem();
            cursor.moveToPosition(i);
            addDataToSubtitle(ct, cursor, null);
            if (cursor.getInt(MessageListLoader.MESSAGE_FLAGREAD_COLUMN) != 1) {
                mUnreadCount++;
            }
        }
    }

    /**
     * Chooses the grouping for the loaded rows and returns the cursor the list should use.
     * Conversation grouping needs both the static conversation flag and mRemainConversation, and a
     * mailbox type that needConversationView accepts. The account version then decides between the
     * threadId grouping (below 14.0) and the conversationId grouping (14.0 or above). A version of
     * 0, as for a mailbox with no protocol version, takes the threadId grouping.
     */
    private Cursor makeSubTitleList(Cursor cursor, MessageListItemDataSet.ListItemAndSubtitleSet buf, int mailboxType) {
        // Both buffers are created on first use and then reused across loads of this loader.
        if (mStrBuffer == null)
            mStrBuffer = new StringBuffer();
        if (mSubtitleIdBuffer == null)
            mSubtitleIdBuffer = new StringBuffer();
        mCount = cursor.getCount();
        Cursor result = cursor;

        if (sIsConversationMode && mRemainConversation && versionDouble < 14.0) {
            if (needConversationView(mailboxType)) {
                result = makeSubTitleListConversationCommonSort(cursor, buf);
                // The row count is taken from the rebuilt cursor, so the "messageCount" extra
                // reflects the regrouped rows.
                mCount = result.getCount();
            } else {
                if(MessageListXL.mIsEasyMode){
                    makeSubTitleListSearchSort(cursor, buf);
                }else{
                    makeSubTitleListDateSort(cursor, buf);
                }

            }
        } else if (sIsConversationMode && mRemainConversation && versionDouble >= 14.0) {
            if (needConversationView(mailboxType)) {
            	result = makeSubTitleListConversationEAS2010Sort(cursor, buf);
                mCount = result.getCount();
            } else {
                if(MessageListXL.mIsEasyMode){
                    makeSubTitleListSearchSort(cursor, buf);
                }else{
                    makeSubTitleListDateSort(cursor, buf);
                }

            }
        } else if (mMailboxId == -9L) {
            makeSubTitleListSearchSort(cursor, buf);
        } else if (mSortType == SORT_BY_ARRIVAL || mSortType == SORT_BY_RECEIVED) {
            if(MessageListXL.mIsEasyMode){
                makeSubTitleListSearchSort(cursor, buf);
            }else{
                makeSubTitleListDateSort(cursor, buf);
            }

        } else if (mSortType == SORT_BY_SENDER || mSortType == SORT_BY_SENDER_REVERSE) {
            makeSubTitleListSenderSort(cursor, buf);
        } else if (mSortType == SORT_BY_SUBJECT || mSortType == SORT_BY_SUBJECT_REVERSE) {
            makeSubTitleListSubjectSort(cursor, buf);
        } else if (mSortType == SORT_BY_SIZE_LARGEST || mSortType == SORT_BY_SIZE_SMALLEST) {
            makeSubTitleListSizeSort(cursor, buf);
        } else if (mSortType == SORT_BY_READ_UNREAD) {
            makeSubTitleListReadSort(cursor, buf);
        } else if (mSortType == SORT_BY_FLAG) {
            makeSubTitleListFavoriteSort(cursor, buf);
        } else if (mSortType == SORT_BY_ATTACHMENT) {
            makeSubTitleListAttachmentSort(cursor, buf);
        } else if (mSortType == SORT_BY_TO_CC){
            makeSubTitleListToCc(cursor, buf);
        } else if (mSortType == SORT_BY_IMPORTANCE){
            makeSubTitleListImportanceSort(cursor, buf);
        } else if (mSortType == SORT_BY_FOLLOW_FILTER){
            makeSubTitleListFlagSort(cursor, buf);
        } else if (mSortType == SORT_BY_NORMAL_FILTER){
            makeSubTitleListInvitationSort(cursor, buf);
        } else if (mSortType == SORT_BY_OPEN_TIME){
            makeSubTitleListSearchSort(cursor, buf);
        } else {
            if (!TextUtils.isEmpty(mQueryString)) {
                makeSubTitleListDateSort(cursor, buf);
            }
        }
        // Both extras are published on the buffer after every grouping path, so they reflect this
        // load's counts.
        buf.addExtraData("unreadCount", mUnreadCount);
        buf.addExtraData("messageCount", mCount);
        return result;
    }

    /**
     * Returns false for drafts, outbox, sent, type 9 and the negative ids -5, -6, -8 and -14;
     * those lists stay flat even in conversation mode. The int argument is widened to long for the
     * comparisons with the long literals, so they work as plain value checks.
     */
    private boolean needConversationView(int mailboxType) {
        return (mailboxType == Mailbox.TYPE_DRAFTS ||
                mailboxType == Mailbox.TYPE_OUTBOX ||
                mailboxType == 9 ||
                mailboxType == Mailbox.TYPE_SENT ||
                mailboxType == -5L ||
                mailboxType == -6L ||
                mailboxType == -14L ||
                mailboxType == -8L) ? false : true;
    }

    /**
     * Copies the state held by the shared item set into the new buffer before loadInBackground
     * checks selections against that buffer.
     */
    private void restoreSubTitleState(MessageListItemDataSet.ListItemAndSubtitleSet buf) {
        mItemDataSetOfLoader.copyStateTo(buf);
    }

    // Reloads the list when a message update is broadcast
    private class IntentReceiver extends BroadcastReceiver {
        /**
         * Any broadcast with the message-updated action starts a reload of this loader, through
         * the same onContentChanged path the setters use.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("com.android.email.message_updated".equals(action)) {
                onContentChanged();
                Log.d(TAG, "content received");
            }
        }
    }

}
