package com.android.email.service.imap;

import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.TrafficStats;
import android.net.Uri;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.Base64;

import com.amazon.pim.logging.Logging;
import com.amazon.pim.metrics.PimMetricsLoggingHelper;
import com.amazon.pim.metrics.SyncMetrics;
import com.amazon.pim.utils.AccountManagerDelegate;
import com.android.email.R;
import com.android.email.service.ImapInputStream;
import com.android.email.service.PopImapInputStream;
import com.android.email.service.PopImapParser;
import com.android.email.service.EmailServiceUtils;
import com.android.email.service.SocketBasedSyncThread;
import com.android.email.util.MessageUtils;
import com.android.emailcommon.EmailLogging;
import com.android.emailcommon.TrafficFlags;
import com.android.emailcommon.internet.MimeUtility;
import com.android.emailcommon.internet.Rfc822Output;
import com.android.emailcommon.mail.Address;
import com.android.emailcommon.mail.MessagingException;
import com.android.emailcommon.mail.Snippet;
import com.android.emailcommon.provider.Account;
import com.android.emailcommon.provider.EmailContent;
import com.android.emailcommon.provider.HostAuth;
import com.android.emailcommon.provider.Mailbox;
import com.android.emailcommon.provider.MailboxUtilities;
import com.android.emailcommon.service.SearchParams;
import com.android.emailcommon.service.SyncWindow;
import com.android.emailcommon.sync.ProtocolService;
import com.android.email.Request;
import com.android.emailcommon.utility.CountingOutputStream;
import com.android.emailcommon.utility.EOLConvertingOutputStream;
import com.android.emailcommon.utility.TextUtilities;
import com.android.emailcommon.utility.Utility;
import com.rallefen.jutf7.CharsetProvider;
import com.google.common.annotations.VisibleForTesting;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InterruptedIOException;
import java.io.Writer;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.Formatter;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Stack;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ImapSyncThread extends SocketBasedSyncThread
    implements ImapPartUtilities.ImapLineReader {

    static final String IMAP_TAG = "Imap";
    protected static final String IMAP_OK = "OK";
    private static final String IMAP_NO = "NO";
    /**
     * Not a server atom: readResponse presets mImapResult to this before reading, so it remains
     * when reading throws before a tagged line arrives.
     */
    private static final String IMAP_ERR = "ERR";
    private static final String IMAP_BAD = "BAD";
    /**
     * Added to server-driven deletes so a message that still has a pending local change in
     * Message_Updates is not removed before that change has been pushed.
     */
    private static final String MESSAGE_NOT_IN_UPDATES_TABLE =
        "(_id not in (select _id from Message_Updates))";
    /**
     * Matches messages in a given mailbox that have no server uid yet; processUploads uses it to
     * find sent copies that still need an APPEND, and doUpload clears the condition by storing the
     * new uid.
     */
    private static final String WHERE_SENT_MESSAGES_IN_MAILBOX =
        "mailboxKey=? AND syncServerId is null";

    /**
     * Normal read timeout; IDLE stretches it, and idle(), sendDone() and the finally block of
     * idle() put it back to this value.
     */
    private static final int SOCKET_TIMEOUT_MILLIS = 20000;
    private static final int SEARCH_TIMEOUT_MILLIS = 60000;
    /**
     * During IDLE the power handler is allowed to sleep this long (600000 ms) and the socket
     * timeout is set one minute longer (660000 ms).
     */
    private static final int IDLE_ASLEEP_MILLIS = 10*60*1000;
    /**
     * After the request queue empties, processRequestQueue sleeps this long before checking the
     * queue again, so requests that arrive in quick succession share one selected mailbox.
     */
    private static final int REQUEST_WAIT_TIME_MILLIS = 2000;
    /**
     * Upper bound on one wait/close period in sync(); the power handler is given one extra second
     * (91000 ms).
     */
    private static final int WAIT_CLOSE_TIME_MILLIS = 90000;

    /**
     * IMAP LIST attribute names; the static tables below map each one to a provider mailbox type
     * number and back.
     */
    public static final String LIST_IMPORTANT = "\\Important";
    public static final String LIST_INBOX = "\\Inbox";
    public static final String LIST_SENT = "\\Sent";
    public static final String LIST_DRAFTS = "\\Drafts";
    public static final String LIST_TRASH = "\\Trash";
    public static final String LIST_JUNK = "\\Spam";
    public static final String LIST_ALLMAIL = "\\AllMail";
    public static final String LIST_STARRED = "\\Starred";

    /**
     * Compared case-insensitively; encodeFolderName sends it without prefix or encoding, and the
     * hourly folder refresh only runs from this mailbox.
     */
    private static final String INBOX_SERVER_NAME = "Inbox";

    /**
     * FETCH item and STORE target for message labels; the capability token below turns label
     * handling on in preLogin.
     */
    public static final String X_GM_LABELS = "x-gm-labels";
    public static final String X_GM_EXT_1 = "x-gm-ext-1";

    /**
     * Milliseconds per second and per minute, so 8*MINS is 480000 ms and MINS*60 is 3600000 ms.
     */
    private static final int SECONDS = 1000;
    private static final int MINS = 60 * SECONDS;

    /**
     * Number of uids placed in one UID FETCH by loadMessages; each batch is saved before the next
     * is requested.
     */
    private static final int HEADER_BATCH_COUNT = 20;
    /**
     * Buffer size for both upload passes in doUpload: 64*1024 = 65536 bytes.
     */
    private static final int UPLOAD_BUFFER_SIZE = 64*1024;

    /**
     * Values stored in Attachment.mParentMimeType; NONE marks a viewable that no enclosing
     * multipart has claimed yet, and parseBodystructure replaces it when that multipart ends.
     */
    public static int CONTENT_TYPE_NONE = 0;
    public static int CONTENT_TYPE_OTHERS = 1;
    public static int CONTENT_TYPE_MIXED = 2;
    public static int CONTENT_TYPE_ALTERNATIVE = 3;
    public static int CONTENT_TYPE_RELATED = 4;

    /**
     * Copied from mAccount in the constructor and stamped on every message and attachment created
     * here.
     */
    private long mAccountId;
    private HostAuth mHostAuth;
    /**
     * Namespace prefix, loaded from HostAuth.mDomain or learned by checkNamespace;
     * encodeFolderName prepends it and decodeFolderName strips it.
     */
    private String mPrefix;
    /**
     * Hierarchy delimiter as a one-character string, taken from the mailbox record, a NAMESPACE
     * reply or a LIST reply; checkServerFolderPath appends it to mPrefix.
     */
    private String mDelimiter;
    /**
     * Set by preLogin when the server lists x-gm-ext-1; it switches on label fetches, label stores
     * and the label reconciliation passes.
     */
    private boolean mSupportLabels;
    /**
     * Messages that were changed locally and now sit in this mailbox are not re-added by
     * saveNewMessages.
     */
    private long mTrashMailboxId = -1;

    /**
     * True when the account's service protocol string is "google"; processUploads then deletes
     * unsynced sent copies instead of appending them.
     */
    private boolean mIsGmail;

    private ContentResolver mResolver;

    // All mailboxes of the account except search mailboxes (type 8)
    private static String ALL_BUT_SEARCH_MAILBOXES_SELECTION = "accountKey=? AND type != 8";

    /**
     * SimpleDateFormat is not thread-safe, so parseInternaldate synchronizes on whichever instance
     * it uses.
     */
    private static final SimpleDateFormat INTERNALDATE_FORMAT =
            new SimpleDateFormat("dd-MMM-yy HH:mm:ss z", Locale.US);
    private static final SimpleDateFormat GMAIL_INTERNALDATE_FORMAT =
            new SimpleDateFormat("EEE, dd MMM yy HH:mm:ss z", Locale.US);
    /**
     * Modified UTF-7 charset used to encode and decode mailbox and label names.
     */
    private static final Charset MODIFIED_UTF_7_CHARSET = new CharsetProvider().charsetForName("X-RFC-3501");

    // Untagged response: "* [number] type ..."
    private static Pattern IMAP_RESPONSE_PATTERN = Pattern.compile("\\*(\\s(\\d+))?\\s(\\w+).*");

    /**
     * Count from the last untagged EXISTS; -1 means none has been seen yet. It decides whether
     * IDLE must end, and feeds the automatic lookback and load-more paths.
     */
    private int mLastExists = -1;
    /**
     * Time of the last folder list refresh; syncMailboxData refreshes again from the Inbox only
     * after an hour has passed.
     */
    private long mLastFolderSyncTime;
    /**
     * Untagged lines collected for the command named in readResponse; a call without a command
     * name leaves the previous list in place.
     */
    private ArrayList<String> mImapResponse = null;
    private String mImapResult;
    /**
     * Full tagged lines of the last failure and the last success; getAlert reads the first, and
     * the COPYUID and APPENDUID parsers read the second.
     */
    private String mImapErrorLine = null;
    private String mImapSuccessLine = null;
    /**
     * Set by preLogin when the server lists NAMESPACE; checkNamespace does nothing unless it is
     * true.
     */
    private boolean mUsesNamespace = false;

    /**
     * Running byte total passed to logMailboxBytes each time IDLE starts.
     */
    private long mInterimBytes;

    /**
     * Non-null while a body fetch runs on its own connection; read and written only under
     * mBodyLock.
     */
    private BodyThread mBodyThread;

    private Socket mSocket = null;
    /**
     * Only read in the shown code; the sync loop runs while it is false.
     */
    private boolean mStop = false;

    private final Object mBodyLock = new Object();
    /**
     * Guards mIsIdle, mSentDone, mPendingAction and mInWaitClose, and is the monitor that sync()
     * waits on during wait/close.
     */
    private final Object mIdleLock = new Object();
    private boolean mIsIdle = false;
    /**
     * Makes sure DONE is written at most once per IDLE command, however many reset calls arrive.
     */
    private boolean mSentDone = false;
    private String mUserAgent;
    /**
     * Lookback in use for the current pass; isLookbackChanged compares the stored value with it to
     * end IDLE.
     */
    private int mLookback;

    /**
     * Reason handed over by reset() during wait/close; -1 means no action is pending.
     */
    private int mPendingAction = -1;
    private boolean mInWaitClose = false;

    /**
     * Flag changes for messages whose uid was not yet mapped to a row; idle() resolves them by
     * sequence number before it sends IDLE.
     */
    private LinkedList<PendingFlagChange> mPendingFlagChanges = new LinkedList<PendingFlagChange>();

    /**
     * Read from the Message_Updates and Message_Deletes tables, which hold the values a row had
     * before its local change, and from the live message row for comparison.
     */
    private static final String[] UPDATE_DELETE_PROJECTION = new String[] {
        "_id", "syncServerId", "mailboxKey",
        "flagRead", "flagFavorite",
        "flags", "labels", "syncServerTimeStamp"
    };

    /**
     * Single-column projection used by getUidList.
     */
    private static final String[] UID_PROJECTION = new String[] {
        "syncServerId"
    };

    /**
     * Slot 0 is this mailbox's id, set once in the constructor; slot 1 is overwritten with a uid
     * by each lookup that uses the array.
     */
    private final String[] MAILBOX_SERVER_ID_ARGS = new String[2];
    private final String[] MESSAGE_SERVER_ID_ARGS = new String[1];
    /**
     * One-element list reused by processDelete so a single uid can go through
     * processServerDeletes.
     */
    private final ArrayList<Integer> SERVER_DELETES = new ArrayList<Integer>();

    /**
     * Scratch lists for handleLocalUpdates and handleLocalDeletes; each is cleared before use.
     */
    private final ArrayList<MessageUtils.Update> mUpdatedIds = new ArrayList<MessageUtils.Update>();
    private final ArrayList<Long> mDeletedIds = new ArrayList<Long>();

    /**
     * Matches rows in this mailbox and search results copied from it, whose protocolSearchInfo
     * holds this mailbox's id.
     */
    private static final String UPDATE_DELETE_SElECTION =
        "mailboxKey=? OR protocolSearchInfo=?";
    private static final int UPDATE_DELETE_ID_COLUMN = 0;
    private static final int UPDATE_DELETE_SERVER_ID_COLUMN = 1;
    private static final int UPDATE_DELETE_MAILBOX_KEY_COLUMN = 2;

    private static final int UPDATE_DELETE_READ_COLUMN = 3;
    private static final int UPDATE_DELETE_FAVORITE_COLUMN = 4;
    private static final int UPDATE_DELETE_FLAGS_COLUMN = 5;
    private static final int UPDATE_DELETE_LABELS_COLUMN = 6;
    /**
     * Column 7 is read through this index and passed into MessageUtils.Update together with the
     * row id.
     */
    private static final int UPDATE_DELETE_REF_COUNT_COLUMN = 7;

    /**
     * Uids waiting for one UID STORE command each; sendUpdate pops them, so commands list uids in
     * reverse push order.
     */
    private final Stack<Integer> mDeletes = new Stack<Integer>();
    private final Stack<Integer> mReadUpdates = new Stack<Integer>();
    private final Stack<Integer> mUnreadUpdates = new Stack<Integer>();
    private final Stack<Integer> mFlaggedUpdates = new Stack<Integer>();
    private final Stack<Integer> mUnflaggedUpdates = new Stack<Integer>();
    private final Stack<Integer> mAnsweredUpdates = new Stack<Integer>();
    private final Stack<Integer> mUnansweredUpdates = new Stack<Integer>();

    // Local messages without a server uid that may match newly fetched ones
    private static final String[] ORPHAN_PROJECTION = new String[] {
        "_id", "timeStamp", "subject"
    };
    /**
     * Shared by all instances, so each use synchronizes on it before put and update.
     */
    private static final ContentValues ORPHAN_VALUES = new ContentValues();
    private static final int ORPHAN_ID = 0;
    private static final int ORPHAN_TIMESTAMP = 1;
    private static final int ORPHAN_SUBJECT = 2;

    /**
     * Lookup tables between LIST attribute names and mailbox type numbers; getMailboxType defaults
     * to 1 when a name is unknown.
     */
    private static final HashMap<String, Integer> sListTypeToMailboxType =
        new HashMap<String, Integer>(8);
    private static final HashMap<Integer, String> sMailboxTypeToListType =
        new HashMap<Integer, String>(8);

    static {
        sListTypeToMailboxType.put(LIST_INBOX, 0);
        sListTypeToMailboxType.put(LIST_SENT, 5);
        sListTypeToMailboxType.put(LIST_JUNK, 7);
        sListTypeToMailboxType.put(LIST_TRASH, 6);
        sListTypeToMailboxType.put(LIST_DRAFTS, 3);
        sListTypeToMailboxType.put(LIST_ALLMAIL, 10);
        sListTypeToMailboxType.put(LIST_IMPORTANT, 11);
        sListTypeToMailboxType.put(LIST_STARRED, 9);
        sMailboxTypeToListType.put(0, LIST_INBOX);
        sMailboxTypeToListType.put(5, LIST_SENT);
        sMailboxTypeToListType.put(7, LIST_JUNK);
        sMailboxTypeToListType.put(6, LIST_TRASH);
        sMailboxTypeToListType.put(3, LIST_DRAFTS);
        sMailboxTypeToListType.put(10, LIST_ALLMAIL);
        sMailboxTypeToListType.put(11, LIST_IMPORTANT);
        sMailboxTypeToListType.put(9, LIST_STARRED);
    }

    /**
     * Resolves the account, its receive HostAuth, the trash mailbox, the namespace prefix and the
     * delimiter once, so later lookups need no provider queries.
     */
    public ImapSyncThread(Context _context, Mailbox _mailbox, int _reason) {
        super(_context, _mailbox, _reason);
        mResolver = _context.getContentResolver();
        // The account comes from the superclass; without one the constructor throws, so later code
        // can assume mAccount is set.
        if (mAccount != null) {
            mAccountId = mAccount.mId;
        } else if (mAccountId > 0) {
            mAccount = Account.restoreAccountWithId(_context, mAccountId);
        } else {
            throw new IllegalArgumentException("cannot find the account for mailbox:" + _mailbox);
        }

        // May stay null; checkNamespace and the prefix setup below check for that.
        mHostAuth = HostAuth.restoreHostAuthWithId(_context, mAccount.mHostAuthKeyRecv);

        // Slot 1 is left for the uid of each later lookup.
        MAILBOX_SERVER_ID_ARGS[0] = Long.toString(mMailboxId);

        // Trash mailbox (type 6)
        mTrashMailboxId = Mailbox.findMailboxOfType(_context, mAccount.mId, Mailbox.TYPE_TRASH);

        // A stored domain counts as an already known namespace prefix, so checkNamespace will not
        // ask the server again.
        if (mHostAuth != null) {
            mPrefix = mHostAuth.mDomain;
        }
        // A zero delimiter is treated as unknown and leaves mDelimiter null for
        // checkServerFolderPath to fill.
        if (mMailbox != null && mMailbox.mDelimiter != 0) {
            mDelimiter = String.valueOf((char)mMailbox.mDelimiter);
        }

        EmailServiceUtils.EmailServiceInfo info =
            EmailServiceUtils.getServiceInfo(mContext, mAccount.getProtocol(mContext));
        mIsGmail = info.protocol.equals("google");

    }

    private ImapSyncThread(Context context, String prefix) {
        super(context, prefix);
    }

    public ImapSyncThread(Context context) {
        this(context, "Imap Validation");
    }

    /**
     * Any outside wakeup uses reason 4, the same reason idle() passes to sendDone when it ends
     * IDLE itself.
     */
    @Override
    public void wakeup() {
        reset(4);
    }

    @Override
    public boolean alarm() {
        // Convert out of IDLE mode
        // (but do it only when we actually have something to do)
        Cursor updates = getUpdatesCursor();
        // Both helpers return null rather than an empty cursor, so non-null already means pending
        // work.
        Cursor deletes = getDeletesCursor();
        try {
            if (!mRequestQueue.isEmpty() ||
                updates != null || deletes != null) {
                // Logged task count is queued requests plus pending updates plus pending deletes,
                // for example 1 + 3 + 0 = 4.
                int cnt = mRequestQueue.size();
                if (updates != null) {
                    cnt += updates.getCount();
                }
                if (deletes != null) {
                    cnt += deletes.getCount();
                }
                Logging.log(TAG, "Alarm: ", cnt, " tasks");
                // Reason 9 is the same value loadMessages counts as a manual sync and idle() uses
                // to force a label resync.
                reset(9);
            } else {
                Logging.log(TAG, "Alarm: nothing to do");
            }
        } finally {
            if (updates != null) updates.close();
            if (deletes != null) deletes.close();
        }
        // Returns true whether or not a reset was triggered.
        return true;
    }

    /**
     * Wakes the sync thread and, if it is idling on the server, breaks out of IDLE.
     */
    @Override
    public synchronized void reset(int reason) {
        // Runs on the caller's thread: stores the reason, wakes the worker and, when a connection
        // is up, breaks IDLE or hands the reason to wait/close.
        mSyncReason = reason;
        mPowerHandler.runAwake(this);
        if (mSocket != null) {
            sendDone(reason);
        }
    }

    @Override
    protected void setConnection(Connection conn) {
         // The raw socket is kept so timeouts can be changed and DONE written from other threads.
         mConnection = conn;
         mSocket = conn.socket;
    }

    private void sendDone(int reason) {
        // Holds mIdleLock so the decision and the DONE write cannot interleave with idle() setting
        // mIsIdle or sync() entering wait/close.
        synchronized(mIdleLock) {
            boolean doDone = true;
            // During wait/close no IDLE is running; the first reason is recorded and the waiting
            // sync thread is woken, and later reasons are ignored until it is consumed.
            if (mInWaitClose) {
                if (mPendingAction == -1) {
                    mPendingAction = reason;
                    mIdleLock.notifyAll();
                    doDone = false;
                }
            }
            // DONE goes out only while IDLE is active and only once; the socket timeout drops back
            // so the tagged reply is read promptly.
            if (doDone && mIsIdle && !mSentDone) {
                Logging.log(TAG, "breakIdle; sending DONE...");
                try {
                    writeLine(mConnection, "DONE");
                    mSocket.setSoTimeout(SOCKET_TIMEOUT_MILLIS);
                } catch (IOException e) {
                }
                // Set even when the write failed, so no second DONE is attempted for this IDLE.
                mSentDone = true;
            }
        }
    }

    /**
     * Prefixes each command with a fresh tag made from the connection's name and an incremented
     * counter, writes it with CRLF and returns the tag with its trailing space, which readResponse
     * matches and idle() compares against.
     */
    public String writeCommand(Connection conn, String cmd) throws IOException {
        BufferedWriter out = conn.writer;
        conn.data++;

        // For a connection named "s" whose counter was 4, the counter becomes 5 and the tag is "s5
        // ".
        String tag = conn.name + Integer.toString(conn.data) + " ";
        if (Logging.isProtocolLogging()) {
            // Don't display the user's credentials or other user data when logging
            int cmdStart = 0;
            // A leading "uid " is skipped so "uid copy 7 \"Box\"" is matched as copy and logged as
            // "copy [redacted]".
            if (cmd.startsWith("uid ")) {
                cmdStart = 4;
            }
            if (cmd.startsWith("login", cmdStart) || cmd.startsWith("authenticate", cmdStart) ||
                    cmd.startsWith("select", cmdStart) ||
                    cmd.startsWith("copy", cmdStart) || cmd.startsWith("append", cmdStart)) {
                int cmdEnd = cmd.indexOf(' ', cmdStart);
                if (cmdEnd == -1) {
                    cmdEnd = cmd.length();
                }
                Logging.protocol(TAG, tag, cmd.substring(cmdStart, cmdEnd) + " [redacted]");
            } else {
                Logging.protocol(TAG, tag, cmd);
            }
        }

        out.write(tag);
        out.write(cmd);
        out.write("\r\n");
        out.flush();
        return tag;
    }

    /**
     * Writes a raw line with no tag: literal data, the CRLF that ends an APPEND, DONE, or an empty
     * reply to a SASL continuation.
     */
    private void writeLine(Connection conn, String cmd) throws IOException {
        writeLine(conn, cmd, false);
    }

    private void writeLine(Connection conn, String cmd, boolean hasUserData)
        throws IOException {
        Writer out = conn.writer;

        try {
            // A null command sends only CRLF.
            if (cmd != null) {
                out.write(cmd);
                // Search filters pass true so their text is not written to the protocol log.
                if (hasUserData) {
                    Logging.protocol(TAG, " [redacted]");
                } else {
                    Logging.protocol(TAG, cmd);
                }
            }
            out.write("\r\n");
            out.flush();
        } catch (IOException e) {
            Logging.log(TAG, "IOException in writeCommand");
            throw e;
        }
    }

    /**
     * Read a long from a server response string
     * @param text the IMAP response string
     * @param idx the index of the first digit expected
     * @return result
     */
    private long readLong(String text, int idx) {
        // Reads decimal digits from idx and stops at the first non-digit; a character after the
        // number is required, since charAt throws when the digits run to the end. For
        // "(uidvalidity 123)" starting at the 1 it returns 123.
        char c = text.charAt(idx);
        long res = 0;
        while (c >= '0' && c <= '9') {
             res = res*10 + (c - '0');
             c = text.charAt(++idx);
        }
        return res;
    }

    private boolean caseInsensitiveStartsWith(String str, String tag) {
        // Both sides are lowercased, so tag letters match in any case.
        return str.toLowerCase().startsWith(tag.toLowerCase());
    }

    protected String readResponse(Connection conn, String tag, String command)
            throws IOException {
        return readResponse(conn, tag, command, true);
    }

    protected String readResponse(Connection conn, String tag) throws IOException {
        return readResponse(conn, tag, null, true);
    }

    /**
     * Same as readResponse without a command, but the protocol log shows "[redacted]" in place of
     * each server line.
     */
    protected String readSensitiveResponse(Connection conn, String tag) throws IOException {
        return readResponse(conn, tag, null, false);
    }

    /**
     * Read lines until the tagged response (or a continuation request) arrives.
     * Untagged responses named by command are collected in mImapResponse; other untagged
     * responses are passed to handleUntagged.
     * @return the tagged result atom, or the continuation line
     */
    private String readResponse(Connection conn, String tag, String command, boolean log)
            throws IOException {
        // Returns at the tagged line or at a "+" continuation, whichever comes first; every other
        // line is collected, handed to handleUntagged or appended.
        PopImapInputStream reader = conn.reader;
        // Preset so that an exception while reading leaves ERR rather than the previous command's
        // result.
        mImapResult = IMAP_ERR;
        if (command != null) {
            // Only a named command gets a fresh list; without one the previous list stays
            // readable.
            mImapResponse = new ArrayList<String>();
        }
        // Kept only so a socket timeout can dump everything received for this command.
        ArrayList<String> lines = new ArrayList<String>();
        String line;
        while (true) {
            try {
                line = reader.readLine();
            } catch (SocketTimeoutException e) {
                Logging.warn(TAG, "Socket timeout in readResponse, " + lines.size() + " lines:");
                for (String l : lines) {
                    Logging.warn(TAG, "Line: ", l);
                }
                throw e;
            }
            lines.add(line);
            if (Logging.isProtocolLogging()) {
                if (log) {
                    Logging.protocol(TAG, "<<< ",
                            line.length() > 80 ? line.substring(0, 80) + " ..." : line);
                } else {
                    Logging.protocol(TAG, "<<< [redacted]");
                }
            }
            // Empty lines are logged and skipped, so they cannot reach the charAt calls below.
            if (line.length() == 0) {
                Logging.warn(TAG, "readResponse(): gets an empty line");
                continue;
            }
            if (caseInsensitiveStartsWith(line, tag)) {
                // Parsing starts at the space that ends the tag: for tag "s5 " and line "s5 OK
                // done" the atom read is OK.
                PopImapParser p = new PopImapParser(line, tag.length() - 1);
                mImapResult = p.parseAtom();
                // The whole tagged line is stored so COPYUID, APPENDUID or ALERT codes can be read
                // from it afterwards.
                if (mImapResult.equals(IMAP_OK)) {
                    mImapSuccessLine = line;
                } else {
                    Logging.log(TAG, "$$$ Error result = " + mImapResult);
                    mImapErrorLine = line;
                }
                return mImapResult;
            }
            if (line.charAt(0) == '*') {
                if (command != null) {
                    // Starts after "* "; the name is checked at the first and then the second
                    // atom, so for "* 3 FETCH (...)" the number 3 fails and FETCH matches. The
                    // check is exact, so the casing of command matters.
                    PopImapParser p = new PopImapParser(line, 2);
                    // The response name is either the first atom or follows a message number
                    if (command.equals(p.parseAtom()) || command.equals(p.parseAtom())) {
                        mImapResponse.add(line);
                        continue;
                    }
                }
                // Untagged lines not named by command still update local state, for example an
                // EXPUNGE seen while a STORE is pending.
                handleUntagged(line);
                continue;
            }
            // A continuation ends the loop without a tagged result; the caller gets the "+" line
            // and mImapResult holds it too.
            if (line.charAt(0) == '+') {
                break;
            }
            // Continuation of the previous untagged response
            if (!mImapResponse.isEmpty()) {
                int last = mImapResponse.size() - 1;
                mImapResponse.set(last, mImapResponse.get(last) + "\r\n" + line);
            }
        }
        // Reached only through the continuation break.
        mImapResult = line;
        return line;
    }

    String parseRecipientList(String list) {
        if (list == null) {
            return null;
        }
        ArrayList<Address> addresses = new ArrayList<Address>();
        PopImapParser p = new PopImapParser(list);
        String entry;
        while ((entry = p.parseList()) != null) {
            // (name route mailbox host)
            PopImapParser ap = new PopImapParser(entry);
            String displayName = ap.parseString();
            ap.parseString();
            String emailAddress = ap.parseString() + "@" + ap.parseString();
            addresses.add(new Address(emailAddress, displayName));
        }
        return Address.pack(addresses.toArray(new Address[addresses.size()]));
    }

    String parseRecipients(PopImapParser p, EmailContent.Message msg) {
        // Slots are read in envelope order; only From is MIME-decoded.
        msg.mFrom = MimeUtility.decode(parseRecipientList(p.parseListOrNil()));
        // Sender
        parseRecipientList(p.parseListOrNil());
        msg.mReplyTo = parseRecipientList(p.parseListOrNil());
        msg.mTo = parseRecipientList(p.parseListOrNil());
        msg.mCc = parseRecipientList(p.parseListOrNil());
        msg.mBcc = parseRecipientList(p.parseListOrNil());
        // One more slot after Bcc is read and dropped, leaving the parser at the message-id for
        // createMessage.
        parseRecipientList(p.parseListOrNil());
        // A message without a From gets the account's own address, so the display name below is
        // never empty.
        if (TextUtils.isEmpty(msg.mFrom)) {
            msg.mFrom = mAccount.mEmailAddress;
            Logging.warn(TAG, "No from; setting to account email");
        }
        // The friendly form becomes msg.mDisplayName in createMessage.
        return Address.toFriendly(Address.unpack(msg.mFrom));
    }

    /**
     * Used only in log text.
     */
    private static String formatDate(Context context, long millis) {
        return format(context, millis, DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_NO_YEAR
                | DateUtils.FORMAT_SHOW_DATE);
    }

    private static String format(Context context, long millis, int flags) {
        StringBuilder sb = new StringBuilder();
        Formatter formatter = new Formatter(sb);
        // Start and end are the same instant, so the result is a single date and time.
        DateUtils.formatDateRange(context, formatter, millis, millis, flags);
        return sb.toString();
    }

    /**
     * Create a message from a FETCH response line.  Returns null if the line can't be parsed
     * or if it matches an orphaned local message (which then gets the server uid).
     */
    EmailContent.Message createMessage(String line, long mailboxId, Cursor orphanCursor) {
        // Walks one FETCH response item by item, starting after its first '(', and fills a new
        // message; it stops at ")" or end of input.
        PopImapParser p = new PopImapParser(line, line.indexOf('(') + 1);
        Date date = null;
        String subject = null;
        boolean read = false;
        boolean flagged = false;
        // Remains 0 unless FLAGS holds \Answered, in which case it becomes 262144, the only bit
        // set here.
        int flags = 0;
        // A response without UID leaves 0, which is stored as server id "0".
        int uid = 0;
        EmailContent.Message msg = new EmailContent.Message();
        msg.mMailboxKey = mailboxId;
        try {
            while (true) {
                String atm = p.parseAtom();
                if (atm == null || ")".equals(atm)) {
                    break;
                }
                if (atm.equalsIgnoreCase("BODY[HEADER.FIELDS")) {
                    // The header fields come as a string or literal after the closing bracket, and
                    // are lowercased before matching.
                    p.skipTo(']', true);
                    String fields = p.parseString().toLowerCase();
                    PopImapParser fp = new PopImapParser(fields);
                    String field;
                    while ((field = fp.parseLine()) != null) {
                        // Both header names are 11 characters with their colon, so substring(11)
                        // starts at the value; the first of the two headers found decides the
                        // priority.
                        if (field.startsWith("x-priority:")) {
                            PopImapParser ip = new PopImapParser(field.substring(11));
                            msg.mPriority = ip.parseInteger();
                            break;
                        } else if (field.startsWith("importance:")) {
                            PopImapParser ip = new PopImapParser(field.substring(11));
                            String importance = ip.parseAtom().toLowerCase();
                            if ("high".equals(importance)) {
                                // Only "high" changes the priority; other importance values leave
                                // it as it was.
                                msg.mPriority = 1;
                            }
                            break;
                        }
                    }
                } else if (atm.equalsIgnoreCase("UID")) {
                    uid = p.parseInteger();
                } else if (atm.equalsIgnoreCase("ENVELOPE")) {
                    PopImapParser ep = new PopImapParser(p.parseList());
                    // The envelope date is skipped because INTERNALDATE supplies the timestamp.
                    ep.skipWhite();
                    // Date
                    ep.parseString();
                    subject = ep.parseString();
                    msg.mDisplayName = parseRecipients(ep, msg);
                    msg.mMessageId = ep.parseString();
                } else if (atm.equalsIgnoreCase("FLAGS")) {
                    // Flags are found by substring, so "\\seen" matches wherever it appears in the
                    // list.
                    String imapFlags = p.parseList().toLowerCase();
                    if (imapFlags.indexOf("\\seen") >= 0) {
                        read = true;
                    }
                    if (imapFlags.indexOf("\\flagged") >= 0) {
                        flagged = true;
                    }
                    if (imapFlags.indexOf("\\answered") >= 0) {
                        // Answered message flag
                        flags = 262144;
                    }
                } else if (atm.equalsIgnoreCase("BODYSTRUCTURE")) {
                    // The raw BODYSTRUCTURE is kept in mSyncData; fetchMessageData parses it later
                    // to choose the body and attachments, and messages without it are not saved.
                    msg.mSyncData = p.parseList();
                } else if (atm.equalsIgnoreCase("INTERNALDATE")) {
                    date = parseInternaldate(p.parseString());
                } else if (atm.equalsIgnoreCase(X_GM_LABELS)) {
                    // Stored as tab-separated decoded names.
                    msg.mLabels = parseLabels(p.parseList());
                }
            }
        } catch (Exception e) {
            // Any parse failure drops this one message; loadMessages moves on to the next response
            // line.
            Logging.exception(TAG, e, "Exception parsing message; skipping");
            return null;
        }

        // Only subjects that begin with an encoded word are decoded.
        if (subject != null && subject.startsWith("=?")) {
            subject = MimeUtility.decode(subject);
        }
        msg.mSubject = subject;
        msg.mAccountKey = mAccountId;
        msg.mFlagLoaded = 0;
        msg.mFlags = flags;
        msg.mFlagFavorite = flagged;
        msg.mFlagRead = read;
        // A missing or unparsable INTERNALDATE falls back to the current time.
        msg.mTimeStamp = (date == null ? new Date() : date).getTime();
        // Both timestamps hold the same server time, which is also what orphan matching compares.
        msg.mServerTimeStamp = msg.mTimeStamp;
        msg.mServerId = Long.toString(uid);
        // When loading into another mailbox, which is the search case, the row remembers its
        // source so selects and attachment loads use the real folder.
        if (mailboxId != mMailboxId) {
            // Search results remember the mailbox they came from
            msg.mProtocolSearchInfo = Long.toString(mMailboxId);
        }

        // A local message with syncServerId 0 and the same timestamp and subject is taken as this
        // server message: it receives the uid and null is returned, so it is not inserted twice.
        if (orphanCursor != null) {
            // The cursor is shared across calls, so it is rewound each time.
            orphanCursor.moveToPosition(-1);
            while (orphanCursor.moveToNext()) {
                if (orphanCursor.getLong(ORPHAN_TIMESTAMP) == msg.mTimeStamp &&
                        orphanCursor.getString(ORPHAN_SUBJECT).equals(msg.mSubject)) {
                    // This is a local message that was moved; give it the new uid
                    synchronized (ORPHAN_VALUES) {
                        ORPHAN_VALUES.put("syncServerId", msg.mServerId);
                        mResolver.update(ContentUris.withAppendedId(
                                EmailContent.Message.CONTENT_URI,
                                orphanCursor.getLong(ORPHAN_ID)), ORPHAN_VALUES, null, null);
                    }
                    if (Logging.isLogging()) {
                        Logging.log(TAG, "Updating moved message dated " +
                                formatDate(mContext, msg.mTimeStamp) + " to uid " + msg.mServerId);
                    }
                    return null;
                }
            }
        }
        return msg;
    }

    Date parseInternaldate(String str) {
        // Two layouts are accepted: one with a day name ("Tue, 05 ...", comma at index 3) and one
        // with dashes ("05-...").
        if (str != null) {
            SimpleDateFormat f = INTERNALDATE_FORMAT;
            if (str.charAt(3) == ',') {
                f = GMAIL_INTERNALDATE_FORMAT;
            }
            try {
                synchronized (f) {
                    return f.parse(str);
                }
            } catch (ParseException e) {
                Logging.warn(TAG, "Unparseable INTERNALDATE: ", str);
            }
        }
        // Null or unparsable input yields the current time, never null.
        return new Date();
    }

    private long getIdForUid(int uid) {
        // The lookup is limited to the mailbox in slot 0, so the same uid in another folder does
        // not match.
        MAILBOX_SERVER_ID_ARGS[1] = Integer.toString(uid);
        Cursor c = mResolver.query(EmailContent.Message.CONTENT_URI,
                EmailContent.Message.ID_COLUMN_PROJECTION,
                "mailboxKey=? AND syncServerId=?", MAILBOX_SERVER_ID_ARGS, null);
        if (c != null) {
            try {
                if (c.moveToFirst()) {
                    return c.getLong(0);
                }
            } finally {
                c.close();
            }
        }
        // -1 means no row; callers use it to decide between updating, deleting and deferring.
        return -1;
    }

    private void processDelete(int uid) {
        // Reuses one list so each untagged delete does not allocate.
        SERVER_DELETES.clear();
        SERVER_DELETES.add(uid);
        processServerDeletes(SERVER_DELETES);
    }

    /**
     * Handle an unsolicited message from the server.
     * @param resp the response String
     * @return false when the caller should stop waiting and resync
     */
    @Override
    public boolean handleUntagged(String resp) {
        // Lowercased so the pattern and substring checks ignore server casing; group 2 is the
        // optional message number and group 3 the response name.
        String toMatch = resp.toLowerCase();
        Matcher m = IMAP_RESPONSE_PATTERN.matcher(toMatch);
        if (m.matches()) {
            String type = m.group(3);
            if (type.equals("uidvalidity")) {
                if (mMailbox != null) {
                    // A sync key is only filled in when none is stored or it is "0"; an existing
                    // key is never overwritten here.
                    if ((mMailbox.mSyncKey == null) || "0".equals(mMailbox.mSyncKey)) {
                        int num = Integer.parseInt(m.group(2));
                        if (num > 0) {
                            mMailbox.mSyncKey = Long.toString(num);
                            ContentValues cv = new ContentValues();
                            cv.put("syncKey", mMailbox.mSyncKey);
                            mContext.getContentResolver().update(
                                    ContentUris.withAppendedId(Mailbox.CONTENT_URI, mMailbox.mId),
                                    cv, null, null);
                        }
                    }
                }
            } else if (type.equals("fetch") || type.equals("expunge")) {
                int uid = 0;
                // The uid comes from a "uid" item in the line; "* 4 expunge" has none, so uid
                // stays 0, no row is found, and the method returns false.
                int uidPos = toMatch.indexOf("uid");
                if (uidPos > 0) {
                    PopImapParser p = new PopImapParser(toMatch, uidPos + 3);
                    uid = p.parseInteger();
                }
                long id = -1;
                if (uid != 0) {
                    id = getIdForUid(uid);
                }

                if (type.equals("fetch")) {
                    // A FETCH that shows \Deleted removes the local copy; an unknown uid returns
                    // false so the caller resyncs.
                    if (toMatch.indexOf("\\deleted") > 0) {
                        // Delete this message if it exists
                        if (id == -1) {
                            Logging.log(TAG, "No message found for uid ", uid);
                            return false;
                        } else {
                            processDelete(uid);
                        }
                    } else {
                        // Each FETCH replaces both booleans, so a flag missing from the line is
                        // cleared locally.
                        boolean flagRead = (toMatch.indexOf("\\seen") > 0);
                        boolean flagFavorite = (toMatch.indexOf("\\flagged") > 0);
                        boolean flagAnswered = (toMatch.indexOf("\\answered") > 0);
                        ContentValues updates = new ContentValues();
                        updates.put("flagRead", flagRead);
                        updates.put("flagFavorite", flagFavorite);

                        // Use bitmap-specific operators to add/clear the \Answered flag
                        if (flagAnswered) {
                            updates.put("_add_message_flag", 262144);
                        } else {
                            updates.put("_remove_message_flag", 262144);
                        }
                        if (id != -1) {
                            // Known rows are updated right away.
                            mResolver.update(ContentUris.withAppendedId(
                                    EmailContent.Message.CONTENT_URI, id),
                                    updates, null, null);
                        } else {
                            // If we *just* appended the message, the id hasn't been looked up yet
                            // Such updates will be cached and applied before the next op
                            mPendingFlagChanges.add(new PendingFlagChange(
                                    Integer.parseInt(m.group(2)), updates));
                        }
                    }
                    Logging.protocol(TAG, "<<< FLAGS ", uid);
                } else {
                    Logging.protocol(TAG, "<<< EXPUNGE ", uid);
                    // Delete this message if it exists
                    if (id == -1) {
                        Logging.log(TAG, "? No message found for uid ", uid);
                        return false;
                    } else {
                        processDelete(uid);
                    }
                }
            } else if (type.equals("exists")) {
                // Group 2 holds the count, e.g. "* 57 exists" gives 57; only a change from the
                // previous count ends IDLE.
                int num = Integer.parseInt(m.group(2));
                if (num == mLastExists) {
                    Logging.protocol(TAG, "Nothing new; back to sleep");
                } else {
                    mLastExists = num;
                    Logging.protocol(TAG, "<<< EXISTS tag; new SEARCH");
                    return false;
                }
            }
        }
        // Any other response, including unmatched lines, lets the caller keep waiting.
        return true;
    }

    /**
     * Encode the folder name, including mapping UTF16 to Modified UTF7.
     */
    protected String encodeFolderName(String name) {
        // Inbox is returned as given, with no prefix and no escaping; other names get the prefix,
        // modified UTF-7 and escaping, so "Entwürfe" with no prefix becomes Entw&APw-rfe.
        final String encodedName;

        // Short-circuit out the name already being "Inbox", since it's common
        if (INBOX_SERVER_NAME.equalsIgnoreCase(name)) {
            // "Inbox" stays the same
            encodedName = name;
        } else {
            if (mPrefix != null) {
                name = mPrefix + name;
            }
            // Encode to Modified UTF-7
            final ByteBuffer bb = MODIFIED_UTF_7_CHARSET.encode(name);
            // The buffer's limit marks how many encoded bytes are valid.
            final byte[] b = new byte[bb.limit()];
            bb.get(b);
            // Convert to 7-bit ASCII and escape special IMAP characters.
            encodedName = escapeSpecialChars(Utility.fromAscii(b));
        }

        return encodedName;
    }

    /**
     * Escape any occurrence of double quote (") and back-slash (\) characters.
     *
     * @param string String value to be sent to the server.
     * @return Escaped string.
     */
    private String escapeSpecialChars(final String string) {
        // Null and empty strings are returned unchanged.
        if (TextUtils.isEmpty(string)) {
            return string;
        }

        final StringBuilder sb = new StringBuilder();
        for (int i = 0, length = string.length(); i < length; i++) {
            final char c = string.charAt(i);
            // Names and credentials are sent inside double quotes, so a quote or backslash gets a
            // backslash: a"b becomes a\"b.
            if (c == '"' || c == '\\') {
                sb.append("\\");
            }
            sb.append(c);
        }
        return sb.toString();
    }

    /**
     * Decode the mailbox path, including mapping UTF-7 to UTF-16.
     */
    static String decodeFolderName(String name, String prefix) {
        // Undoes encodeFolderName's UTF-7 step and strips the prefix when present; it does not
        // undo quote escaping. With prefix "INBOX." the name INBOX.Work becomes Work.
        final ByteBuffer bb = ByteBuffer.wrap(Utility.toAscii(name));
        name = MODIFIED_UTF_7_CHARSET.decode(bb).toString();
        if (prefix != null && name.startsWith(prefix)) {
            name = name.substring(prefix.length());
        }
        return name;
    }

    private Cursor getUpdatesCursor() {
        // Rows recording the state before a local change; null when there are none.
        return queryUpdatesOrDeletes(EmailContent.Message.UPDATED_CONTENT_URI);
    }

    private Cursor getDeletesCursor() {
        // Rows recording messages deleted locally; null when there are none.
        return queryUpdatesOrDeletes(EmailContent.Message.DELETED_CONTENT_URI);
    }

    private Cursor queryUpdatesOrDeletes(Uri uri) {
        Cursor c = null;
        String id = Long.toString(mMailbox.mId);
        // The same mailbox id fills both placeholders so search copies from this mailbox are
        // included.
        c = mResolver.query(uri, UPDATE_DELETE_PROJECTION,
                UPDATE_DELETE_SElECTION, new String[] {id, id}, null);
        // Empty results are closed and replaced by null, so callers test only for null.
        if ((c != null) && (c.getCount() == 0)) {
            c.close();
            c = null;
        }
        return c;
    }

    /**
     * Marks every locally deleted message \Deleted on the server in batches of 20, expunges, then
     * removes the tombstones so they are not sent again.
     */
    private void handleLocalDeletes() throws IOException {
        Cursor deletes = getDeletesCursor();
        if (deletes != null) {
            mDeletes.clear();
            mDeletedIds.clear();
            try {
                while (deletes.moveToNext()) {
                    long id = deletes.getLong(UPDATE_DELETE_ID_COLUMN);
                    // The server id column holds the uid; it is read as an int for the STORE set.
                    mDeletes.add(deletes.getInt(UPDATE_DELETE_SERVER_ID_COLUMN));
                    mDeletedIds.add(id);
                }
                sendUpdate(mDeletes, "+FLAGS (\\Deleted)");
                // One EXPUNGE covers all batches; its own untagged EXPUNGE lines are collected
                // rather than passed to handleUntagged.
                String tag = writeCommand(mConnection, "expunge");
                readResponse(mConnection, tag, "expunge");
                // Remove the processed entries from the deleted table
                ArrayList<ContentProviderOperation> deleteOps =
                    new ArrayList<ContentProviderOperation>();
                // Tombstones are removed once the commands were sent, whatever the server
                // answered; an IOException before this point leaves them for the next pass.
                for (long id: mDeletedIds) {
                    deleteOps.add(ContentProviderOperation.newDelete(
                            ContentUris.withAppendedId(
                                    EmailContent.Message.DELETED_CONTENT_URI, id)).build());
                }
                MessageUtils.applyBatch(mResolver, deleteOps);
            } finally {
                if (deletes != null) {
                    deletes.close();
                }
            }
        }
    }

    /**
     * Compares each Message_Updates snapshot with the live row to find moves, label changes and
     * flag changes, applies moves and label edits one message at a time, and sends flag changes as
     * batched UID STOREs.
     */
    private void handleLocalUpdates() throws IOException {
        Cursor updates = getUpdatesCursor();
        if (updates != null) {
            mUpdatedIds.clear();
            mReadUpdates.clear();
            mUnreadUpdates.clear();
            mFlaggedUpdates.clear();
            mUnflaggedUpdates.clear();
            mAnsweredUpdates.clear();
            mUnansweredUpdates.clear();
            try {
                while (updates.moveToNext()) {
                    long id = updates.getLong(UPDATE_DELETE_ID_COLUMN);
                    int serverId = updates.getInt(UPDATE_DELETE_SERVER_ID_COLUMN);
                    // Messages with no server uid, which were never uploaded, are skipped and
                    // their update rows kept.
                    if (serverId != 0) {
                        // Recorded before anything is sent, so the update row is removed after the
                        // batch even if its change was only partly applied.
                        mUpdatedIds.add(new MessageUtils.Update(id,
                                updates.getLong(UPDATE_DELETE_REF_COUNT_COLUMN)));
                        Cursor current = mResolver.query(
                                ContentUris.withAppendedId(
                                        EmailContent.Message.CONTENT_URI, id),
                                UPDATE_DELETE_PROJECTION,
                                null, null, null);
                        try {
                            if (current.moveToFirst()) {
                                boolean flagChange = false;
                                boolean readChange = false;
                                // Labels are pushed per message because each message can gain and
                                // lose different labels.
                                if (mSupportLabels) {
                                    processLabelChanges(id, serverId,
                                            updates.getString(UPDATE_DELETE_LABELS_COLUMN),
                                            current.getString(UPDATE_DELETE_LABELS_COLUMN));
                                }
                                // If the message has been moved to a new mailbox, we'll make that
                                // change now
                                long mailboxKey = current.getLong(UPDATE_DELETE_MAILBOX_KEY_COLUMN);
                                // A different mailbox key in the live row means the user moved the
                                // message after the snapshot.
                                if (mailboxKey != updates.getLong(UPDATE_DELETE_MAILBOX_KEY_COLUMN)) {
                                    Mailbox newMailbox =
                                        Mailbox.restoreMailboxWithId(mContext, mailboxKey);
                                    if (newMailbox != null) {
                                        long messageId = current.getLong(UPDATE_DELETE_ID_COLUMN);
                                        // Type 10 is the all-mail folder: the message is only
                                        // removed from here, and the local row is deleted since
                                        // the server keeps it elsewhere.
                                        if (newMailbox.mType == 10) {
                                            // Moving to the "All mail" mailbox only removes it here
                                            markMessageDeleted(serverId);
                                            mResolver.delete(ContentUris.withAppendedId(
                                                    EmailContent.Message.CONTENT_URI,
                                                    messageId), null, null);
                                        } else {
                                            // For any other folder, copy and delete from this one
                                            copyMessage(serverId, newMailbox, messageId);
                                        }
                                    } else {
                                        // If the target mailbox no longer exists, flag changes for
                                        // this message are skipped as well.
                                        continue;
                                    }
                                }

                                // And same with the flags
                                int flag = current.getInt(UPDATE_DELETE_FAVORITE_COLUMN);
                                // Snapshot and live values differ only when the user toggled them,
                                // so a match means nothing to send.
                                if (flag != updates.getInt(UPDATE_DELETE_FAVORITE_COLUMN)) {
                                    flagChange = true;
                                }
                                int read = current.getInt(UPDATE_DELETE_READ_COLUMN);
                                if (read != updates.getInt(UPDATE_DELETE_READ_COLUMN)) {
                                    readChange = true;
                                }

                                // Check the message flags for various flags that are supported by
                                // IMAP

                                // \Answered
                                boolean answerChange = false;
                                int flags = current.getInt(UPDATE_DELETE_FLAGS_COLUMN);
                                int oldFlags = updates.getInt(UPDATE_DELETE_FLAGS_COLUMN);
                                // Only the FLAG_REPLIED_TO bit is compared; other bits changing in
                                // flags do not produce a STORE.
                                if ((flags & EmailContent.Message.FLAG_REPLIED_TO) != (oldFlags & EmailContent.Message.FLAG_REPLIED_TO)) {
                                    answerChange = true;
                                }

                                if (flagChange || readChange || answerChange) {
                                    Integer update = serverId;
                                    if (readChange) {
                                        // A read value of 1 adds \Seen and anything else removes
                                        // it; the favorite flag works the same way for \Flagged.
                                        if (read == 1) {
                                            mReadUpdates.add(update);
                                        } else {
                                            mUnreadUpdates.add(update);
                                        }
                                    }
                                    if (flagChange) {
                                        if (flag == 1) {
                                            mFlaggedUpdates.add(update);
                                        } else {
                                            mUnflaggedUpdates.add(update);
                                        }
                                    }
                                    if (answerChange) {
                                        if ((flags & EmailContent.Message.FLAG_REPLIED_TO) != 0)
                                            mAnsweredUpdates.add(update);
                                        else
                                            mUnansweredUpdates.add(update);
                                    }
                                }
                            }
                        } finally {
                            current.close();
                        }
                    }
                }
            } finally {
                updates.close();
            }
            // STOREs go out after the cursor is closed, then all processed update rows are deleted
            // in one batch.
            if (!mUpdatedIds.isEmpty()) {
                sendUpdate(mReadUpdates, "+FLAGS (\\Seen)");
                sendUpdate(mUnreadUpdates, "-FLAGS (\\Seen)");
                sendUpdate(mFlaggedUpdates, "+FLAGS (\\Flagged)");
                sendUpdate(mUnflaggedUpdates, "-FLAGS (\\Flagged)");
                sendUpdate(mAnsweredUpdates, "+FLAGS (\\Answered)");
                sendUpdate(mUnansweredUpdates, "-FLAGS (\\Answered)");
                MessageUtils.applyBatch(mResolver, MessageUtils.buildDeleteOps(
                        EmailContent.Message.UPDATED_CONTENT_URI, mUpdatedIds));
            }
        }
    }

    /**
     * Takes the snapshot labels first and the live labels second, then sends labels present in the
     * snapshot but not in the live row as removals and labels new in the live row as additions;
     * for snapshot "A\tB" and live "B\tC", A is removed and C added.
     */
    private void processLabelChanges(long rowId, int serverId, String localLabels,
            String serverLabels) throws IOException {
        // Null is treated as an empty label set; split then yields one empty string, which
        // updateServerLables skips.
        String local = (localLabels == null) ? "" : localLabels;
        String server = (serverLabels == null) ? "" : serverLabels;
        String[] localLabel = local.split("\t");
        String[] serverLabel = server.split("\t");
        // Create ArrayLists so that we can use removeAll
        ArrayList<String> localList = new ArrayList<String>(Arrays.asList(localLabel));
        ArrayList<String> serverList = new ArrayList<String>(Arrays.asList(serverLabel));
        // Labels that have been removed
        localList.removeAll(serverList);
        // Labels that have been added
        serverList.removeAll(new ArrayList<String>(Arrays.asList(localLabel)));
        if (localList.size() != 0) {
            updateServerLables(rowId, serverId, localList, false);
        }
        if (serverList.size() != 0) {
            updateServerLables(rowId, serverId, serverList, true);
        }
    }

    private void updateServerLables(long rowId, int serverId, List<String> addList, boolean add)
            throws IOException {
        // Builds one STORE per direction, such as uid store 42 +x-gm-labels ("Work" "Travel"),
        // with each name encoded and quoted.
        StringBuilder sb = new StringBuilder();
        for (String label : addList) {
            if (!TextUtils.isEmpty(label)) {
                if (sb.length() != 0) {
                    sb.append(' ');
                }
                // This should take care of special chars therein
                sb.append('"').append(encodeFolderName(label)).append('"');
            }
        }
        if (sb.length() != 0) {
            // UID STORE serverId +X-GM-LABELS (labels ...)
            String tag =
                writeCommand(mConnection, String.format("uid store %d %s%s (%s)",
                        serverId, (add ? "+" : "-"), X_GM_LABELS, sb.toString()));
            String result = readResponse(mConnection, tag, "FETCH");
            // A failure is logged and leaves the local labels as they are; the next label
            // reconciliation fixes them.
            if (!result.equals(IMAP_OK)) {
                Logging.error(TAG, "Server labels update failed?");
            } else {
                String newLabels = null;
                // The server returns the resulting label set in an untagged FETCH, which replaces
                // the local value; with no such line, labels become null.
                if (mImapResponse.size() != 0) {
                    newLabels = parseLabelsResponseLine(mImapResponse.get(0));
                }
                updateProviderLabels(rowId, newLabels);
            }
        }
    }

    private void sendUpdate(Stack<Integer> updates, String command) throws IOException {
        // Sends the stack in STOREs of up to 20 uids, for example 45 uids as 20, 20 and 5.
        while (!updates.isEmpty()) {
            StringBuilder sb = new StringBuilder();
            int count = 0;
            // count is incremented before the comparison, so at most 20 uids are popped per
            // command and only the first needs no comma.
            while (count++ < 20 && !updates.empty()) {
                Integer update = updates.pop();
                if (count != 1) {
                    sb.append(',');
                }
                sb.append(update);
            }
            String tag = writeCommand(mConnection, "uid store " + sb.toString() + " " + command) ;
            String result = readResponse(mConnection, tag, "STORE");
            // On a failure the remaining uids stay in the stack; callers clear the stacks before
            // their next use, so those changes are not retried from here.
            if (!result.equals(IMAP_OK)) {
                Logging.error(TAG, "Server flag update failed?");
                break;
            }
        }
    }

    /**
     * Copies the message into the target folder, stores the uid reported by COPYUID on the local
     * row, then deletes and expunges the original.
     */
    private void copyMessage(int serverId, Mailbox target, long messageId) throws IOException {
        String tag = writeCommand(mConnection,
                "uid copy " + serverId + " \"" + encodeFolderName(target.mServerId) + "\"");
        String result = readResponse(mConnection, tag, "COPY");
        if (result.equals(IMAP_OK)) {
            ContentValues updateValues = new ContentValues();
            // The new uid comes from the tagged OK line; without COPYUID it is 0.
            updateValues.put("syncServerId", parseCopyUid(mImapSuccessLine));
            mResolver.update(
                    ContentUris.withAppendedId(
                            EmailContent.Message.CONTENT_URI, messageId),
                            updateValues, null, null);
            tag = writeCommand(mConnection, "uid store " + serverId + " +FLAGS (\\Deleted)");
            result = readResponse(mConnection, tag, "STORE");
            // The expunge runs only when the \Deleted store succeeded, leaving the original in
            // place otherwise.
            if (result.equals(IMAP_OK)) {
                tag = writeCommand(mConnection, "expunge");
                result = readResponse(mConnection, tag, "expunge");
            }
        } else {
            Logging.error(TAG, "Server copy failed?");
        }
    }

    /**
     * Deletes one message from the selected folder with STORE +FLAGS (\Deleted) then EXPUNGE.
     */
    private void markMessageDeleted(int serverId) throws IOException {
        String tag = writeCommand(mConnection, "uid store " + serverId + " +FLAGS (\\Deleted)");
        String result = readResponse(mConnection, tag, "STORE");
        if (result.equals(IMAP_OK)) {
            tag = writeCommand(mConnection, "expunge");
            result = readResponse(mConnection, tag, "expunge");
        } else {
            Logging.error(TAG, "Server mark deleted failed?");
        }
    }

    /**
     * Inserts a batch of fetched messages in one provider transaction, skipping those with a
     * pending local change whose row is gone or in the trash.
     */
    private void saveNewMessages(ArrayList<EmailContent.Message> msgList) {
        Cursor updates = getUpdatesCursor();
        ArrayList<String> updatedIds = new ArrayList<String>(); 
        boolean newUpdates = false;
        if (updates != null) {
            try {
                if (updates.moveToFirst()) {
                    do {
                        // Collects the server ids of all rows with pending updates in this
                        // mailbox.
                        updatedIds.add(updates.getString(UPDATE_DELETE_SERVER_ID_COLUMN));
                        newUpdates = true;
                    } while (updates.moveToNext());
                }
            } finally {
                updates.close();
            }
        }
        ArrayList<ContentProviderOperation> operationList =
            new ArrayList<ContentProviderOperation>();
        for (EmailContent.Message msg : msgList) {
            // Only messages with a pending local update are checked against their current row.
            if (newUpdates && updatedIds.contains(msg.mServerId)) {
                // If the message was changed locally and is gone or in the trash, don't add it back
                EmailContent.Message currentMsg =
                        EmailContent.Message.restoreMessageWithId(mContext, msg.mId);
                if ((currentMsg == null) || (currentMsg.mMailboxKey == mTrashMailboxId)) {
                    Logging.log(TAG, "PHEW! Didn't save deleted message with uid: ", msg.mServerId);
                    continue;
                }
            }
            msg.addSaveOps(new EmailContent.Message.CPOOpBuilder(operationList));
        }
        // One batch keeps every message of this chunk in a single apply call.
        MessageUtils.applyBatch(mResolver, operationList);
    }

    /**
     * ImapPartUtilities.readBodyLine consults this: a line carrying a BODY[ section is the awaited
     * FETCH response.
     */
    @Override
    public boolean isExpected(String resp) {
        // A line carrying a BODY[ section is the fetch response we are waiting for
        return resp.toLowerCase().indexOf("body[") >= 0;
    }

    /**
     * Reads one BODY[...] FETCH response and returns its text, decoded from the part's transfer
     * encoding and charset.
     */
    private String readTextPart(ImapInputStream in, String tag, EmailContent.Attachment att,
            boolean close) throws IOException {
        // This object serves as the line reader, so untagged lines that arrive first go to
        // handleUntagged.
        String s = ImapPartUtilities.readBodyLine(in, this);
        // First, find the opening bracket
        // Then, see if there's a number (which is the fetch size)
        String lc = s.toLowerCase();
        int bstart = lc.indexOf("body[");
        // The bracket is searched in the original string from the lowercase match position; both
        // have the same length.
        int bend = s.indexOf(']', bstart);
        if (bend < 0) {
            Logging.error(TAG, "No close bracket in body?");
            throw new IOException();
        }
        boolean isQp = att.mEncoding.equalsIgnoreCase("quoted-printable");
        boolean isB64 = att.mEncoding.equalsIgnoreCase("base64");
        // Check to see if we have a literal that specifies the amount of data to be returned
        int br = s.indexOf('{');
        boolean literal = true;
        int length;
        byte[] bytes;
        if (br > 0) {
            PopImapParser p = new PopImapParser(s, br + 1);
            length = p.parseInteger();
            // The fetch asks for at most the load size, so the literal can't be larger
            int maxLength = Math.max(getInitialLoadBytes(mContext), getMaxLoadBytes(mContext));
            if (length < 0 || length > maxLength) {
                Logging.error(TAG, "Literal size out of range: " + length);
                throw new IOException();
            }
            // Create an array for the bytes
            bytes = new byte[length];
            int offs = 0;
            int remaining = length;
            // read may return fewer bytes than asked, so this loops until exactly length bytes
            // arrived.
            while (remaining > 0) {
                int rd = in.read(bytes, offs, remaining);
                if (rd < 0) {
                    throw new IOException("End of stream while reading literal");
                }
                offs += rd;
                remaining -= rd;
            }
        } else {
            literal = false;
            // Otherwise, just get the whole string
            PopImapParser p = new PopImapParser(s, bend + 1);
            p.skipPastNextWhite();
            // getBytes uses the platform default charset, which is then taken as the raw part
            // data.
            bytes = p.parseString().getBytes();
            length = bytes.length;
        }

        if (isQp) {
            // Quoted-printable is decoded in place, and the returned value is the new valid
            // length.
            length = QuotedPrintable.decode(bytes, length);
        } else if (isB64) {
            try {
                bytes = Base64.decode(bytes, Base64.DEFAULT);
            } catch (RuntimeException e) {
                // A broken base64 body becomes empty text instead of failing the message.
                bytes = "".getBytes();
                Logging.error(TAG, "Base64 decoding error on string of length "+length);
            }
            length = bytes.length;
        }
        if (close) {
            // Consumes the rest of the FETCH up to the tagged result so the next command starts on
            // a clean stream.
            ImapPartUtilities.endPart(in, literal, tag);
        }
        Charset charset;
        try {
            // Parts without a charset are decoded as UTF-8, and an unknown charset name falls back
            // to UTF-8.
            charset = Charset.forName(att.mCharset == null ? "UTF8" : att.mCharset);
        } catch (Exception e) {
            charset = Charset.forName("UTF-8");
        }
        return new String(bytes, 0, length, charset);
    }

    /**
     * Walks a BODYSTRUCTURE recursively, sorting leaves into viewables and attachments with IMAP
     * part numbers, and returns the multipart subtype code of the level it parsed.
     */
    int parseBodystructure(EmailContent.Message msg, PopImapParser p, String level,
            int cnt,
            ArrayList<EmailContent.Attachment> viewables,
            ArrayList<EmailContent.Attachment> attachments) {

        int type = CONTENT_TYPE_OTHERS;

        // A part starting with '(' is a multipart: a run of bracketed child parts followed by the
        // subtype string.
        if (p.peekChar() == '(') {
            // If there's an open parenthesis, we've got parts to parse...
            while (true) {
                String ps = p.parseList();
                if (ps == null) {
                    // No more parts
                    // Let's peek at the multipart type (mixed / alternative / related)
                    String mp = p.parseString();
                    Logging.protocol(TAG, "Multipart: ", mp);

                    if (mp != null) {
                        if ("mixed".equalsIgnoreCase(mp)) {
                            type = CONTENT_TYPE_MIXED;
                        } else if ("alternative".equalsIgnoreCase(mp)) {
                            type = CONTENT_TYPE_ALTERNATIVE;
                        } else if ("related".equalsIgnoreCase(mp)) {
                            type = CONTENT_TYPE_RELATED;
                        }
                    }

                    // Set the parent multipart type for the whole part
                    for (EmailContent.Attachment viewable : viewables) {
                        if (viewable.mParentMimeType == CONTENT_TYPE_NONE)
                            viewable.mParentMimeType = type;
                    }
                    break;
                }

                // Part numbers extend the parent's: top-level children are "1", "2"; children of
                // "2" are "2.1", "2.2".
                parseBodystructure(msg, new PopImapParser(ps),
                        level + (level.length() > 0 ? '.' : "") + cnt, 1, viewables, attachments);

                cnt++;
            }

            // For a multipart the children's return values are dropped and this level's subtype
            // code is returned.
            return type;
        }

        String fileName = "";
        String charset = null;
        // A leaf reads, in order, type, subtype, parameter list, content id, description, encoding
        // and size.
        String mainType = p.parseString().toLowerCase();

        String subType = p.parseString().toLowerCase();
        String params = p.parseList();
        if (params != null) {
            PopImapParser pp = new PopImapParser(params);
            while (true) {
                String param = pp.parseString();
                // Parameters come in name/value pairs; only name and charset are kept.
                if (param == null) {
                    break;
                }
                String val = pp.parseString();
                if (param.equalsIgnoreCase("name")) {
                    fileName = val;
                } else if (param.equalsIgnoreCase("charset")) {
                    charset = val;
                }
            }
        } else {
            // No params means NIL, so we parse the atom to advance our parser
            p.parseAtom();
        }
        String contentId = p.parseString();
        if (contentId != null) {
            // Strip angle-brackets
            int contentIdLen = contentId.length();
            if (contentIdLen != 0) {
                if (contentId.charAt(0) == '<' &&
                        contentId.charAt(contentIdLen - 1) == '>') {
                    contentId = contentId.substring(1, contentIdLen - 1);
                }
            }
        }
        // The description field is read and discarded.
        p.parseString();
        String encoding = p.parseString().toLowerCase();
        Integer size = p.parseInteger();
        // A single-part message has no level, so its only part is numbered from cnt, which is "1".
        String imapPart = level.length() > 0 ? level : String.valueOf(cnt);
        String dispositionType = p.parseStringOrAtom();
        String dispositionList = p.parseList();
        if (dispositionList != null) {
            PopImapParser dp = new PopImapParser(dispositionList);
            while (true) {
                String param = dp.parseString();
                if (param == null) {
                    break;
                }
                String val = dp.parseString();
                // A filename in the disposition parameters overrides one taken from the
                // content-type name.
                if (param.equalsIgnoreCase("name") ||
                        param.equalsIgnoreCase("filename")) {
                    fileName = val;
                }
            }
        }

        // ms-tnef parts are left out entirely.
        if (!subType.equals("ms-tnef")) {

            EmailContent.Attachment att = new EmailContent.Attachment();
            att.mParentMimeType = CONTENT_TYPE_NONE;
            att.mLocation = imapPart;
            att.mMimeType = mainType + "/" + subType;
            att.mSize = size.intValue();

            // Encoded-word filenames are decoded before use.
            if ((fileName != null) && fileName.startsWith("=?")) {
                fileName = MimeUtility.decode(fileName);
            }

            // Unnamed calendar and vCard parts get default names so they can still be opened as
            // files.
            if (TextUtils.isEmpty(fileName)) {
                if (isIcsSubtype(subType)) {
                    fileName = "invite.ics";
                } else if (isVcardSubtype(subType)) {
                    fileName = "contact.vcf";
                }
            }

            att.mFileName = fileName;
            att.mEncoding = encoding;
            att.mContentId = contentId;
            att.mCharset = charset;

            // Only text parts other than calendar and vCard are viewable; everything else is an
            // attachment.
            if (!isViewable(mainType, subType)) {
                attachments.add(att);
            } else {
                viewables.add(att);
            }
        }
        return type;
    }

    private boolean isViewable(String mainType, String subType) {
        // text/calendar and text/vcard count as attachments, not body candidates.
        return mainType.startsWith("text") && !isIcsSubtype(subType) && !isVcardSubtype(subType);
    }

    private boolean isIcsSubtype(String subType) {
        // Accept both calendar subtypes
        return subType.equals("calendar") || subType.equals("x-vcalendar");
    }

    private boolean isVcardSubtype(String subType) {
        // Accept both vcard subtypes
        return subType.equals("vcard") || subType.equals("x-vcard");
    }

    private boolean isApplicationIcsType(String mimeType) {
        return "application/ics".equals(mimeType);
    }

    /**
     * Loads the body of each message from the cursor, then re-queries for messages still unloaded
     * and repeats until none remain; any parse failure deletes that message and ends with an
     * IOException.
     */
    private void fetchMessageData(Connection conn, Cursor p, long destMailboxId)
            throws IOException {
        Cursor unloadedMessages = p;
        try {
            while (true) {
                // Once a batch is done, look for messages that still need loading
                if (unloadedMessages == null) {
                    unloadedMessages = getMessageDataCursor(destMailboxId);
                    if (unloadedMessages == null || unloadedMessages.getCount() == 0) {
                        break;
                    }
                }
                try {
                    while (unloadedMessages.moveToNext()) {
                        EmailContent.Message loadMsg = new EmailContent.Message();
                        try {
                            loadMsg.restore(unloadedMessages);
                            ArrayList<EmailContent.Attachment> viewables =
                                new ArrayList<EmailContent.Attachment>();
                            ArrayList<EmailContent.Attachment> attachments =
                                new ArrayList<EmailContent.Attachment>();
                            // Pre-set flag Loaded (complete), and modify it according to the
                            // following steps
                            ContentValues updateValues = new ContentValues();
                            // Starts as fully loaded; a large body lowers it to 3 below.
                            updateValues.put("flagLoaded", 1);
                            // Without a stored BODYSTRUCTURE nothing can be fetched, so the
                            // message is marked loaded to keep it out of later queries.
                            if (loadMsg.mSyncData == null) {
                                Logging.warn(TAG,
                                        "No BODYSTRUCTURE for message!");
                                mResolver.update(ContentUris.withAppendedId(
                                        EmailContent.Message.CONTENT_URI, loadMsg.mId),
                                        updateValues, null, null);
                                continue;
                            }

                            int contentType;

                            PopImapParser ic = new PopImapParser(loadMsg.mSyncData);
                            contentType = parseBodystructure(loadMsg, ic, "", 1, viewables,
                                    attachments);

                            // Attachments are only re-sorted when there is a body to exclude.
                            EmailContent.Attachment messageBody = getMessageBodyViewable(viewables);
                            if ((messageBody != null)) {
                                attachments = normalizeAttachments(contentType, messageBody,
                                        viewables, attachments);
                            }

                            // Save attachments unless the message already has them
                            if (!loadMsg.mFlagAttachment) {
                                for (EmailContent.Attachment attachment : attachments)
                                {
                                    attachment.mAccountKey = mAccountId;
                                    attachment.mMessageKey = loadMsg.mId;
                                    attachment.save(mContext);
                                }
                                updateValues.put("flagAttachment",
                                        !attachments.isEmpty());
                            }

                            boolean mustLoadMoreBody = false;

                            if (messageBody != null) {
                                int maxSize = getInitialLoadBytes(mContext);
                                EmailContent.Body body;
                                // A message not yet in the FLAG_LOADED_PARTIAL state gets a new
                                // body of at most the initial load size; a message in that state
                                // is taken as a full-load request.
                                if (loadMsg.mFlagLoaded != EmailContent.Message.FLAG_LOADED_PARTIAL) {
                                    body = new EmailContent.Body();
                                    // The part size from BODYSTRUCTURE decides partial loading: a
                                    // part larger than the initial size is marked 3.
                                    if (messageBody.mSize > maxSize) {
                                        // Mark as partially loaded
                                        updateValues.put("flagLoaded", 3);
                                    }
                                } else {
                                    // Full load requested; update the existing body
                                    maxSize = getMaxLoadBytes(mContext);
                                    body = EmailContent.Body.restoreBodyWithMessageId(
                                            mContext, loadMsg.mId);
                                    updateValues.put("flagLoaded", 1);
                                    mustLoadMoreBody = true;
                                }
                                PimMetricsLoggingHelper.incrementCounters(
                                        SyncMetrics.Components.POP_IMAP_SERVER_REQUESTS,
                                        SyncMetrics.Events.FETCH,
                                        SyncMetrics.ChildCounters.EMAIL);
                                // body.peek leaves \Seen unset on the server; <0.n> limits the
                                // data, e.g. uid fetch 42 body.peek[1.2]<0.25600>.
                                String tag = writeCommand(conn,  "uid fetch " + loadMsg.mServerId +
                                        " body.peek[" + messageBody.mLocation + "]<0." +  maxSize +
                                        '>');
                                 // The cast relies on connectAndLogin having wrapped the reader in
                                 // an ImapInputStream.
                                 final String viewText = readTextPart((ImapInputStream)conn.reader,
                                        tag, messageBody, true);
                                Logging.protocol(TAG, "Viewable " + messageBody.mMimeType + ", len = " +
                                            viewText.length());

                                if (messageBody.mMimeType.equalsIgnoreCase("text/html")) {
                                    body.mHtmlContent = viewText;
                                } else {
                                    body.mTextContent = viewText;
                                }

                                body.mMessageKey = loadMsg.mId;
                                // Before saving, look for an existing body
                                Cursor bodyCursor =
                                    mResolver.query(EmailContent.Body.CONTENT_URI,
                                            EmailContent.Body.ID_PROJECTION,
                                            "messageKey=?",
                                            new String[] {Long.toString(loadMsg.mId)},
                                            null);
                                try {
                                    // An existing body row is updated rather than inserted a
                                    // second time.
                                    if (bodyCursor.moveToNext()) {
                                        body.mId = bodyCursor.getLong(0);
                                    }
                                } finally {
                                    bodyCursor.close();
                                }
                                if (body.mId > 0) {
                                    body.update(mContext, body.toContentValues());
                                } else {
                                    body.save(mContext);
                                }
                                // The snippet comes from the fetched text whether it is HTML or
                                // plain.
                                updateValues.put("snippet",
                                        Snippet.fromHtmlText(viewText));
                            } else {
                                Logging.protocol(TAG, "No viewable?");
                                updateValues.putNull("snippet");
                            }
                            mResolver.update(
                                    ContentUris.withAppendedId(EmailContent.Message.CONTENT_URI,
                                            loadMsg.mId),
                                    updateValues, null, null);
                            if (mustLoadMoreBody) {
                                ImapProtocolService.callback().loadFullMessageStatus(loadMsg.mId, 0,
                                        0);
                            }
                        } catch (Exception e) {
                            // The message is removed so it cannot fail again on the next pass, and
                            // the IOException ends this fetch loop.
                            Logging.exception("Message can't be parsed; skipping...", e);
                            mResolver.delete(ContentUris.withAppendedId(
                                    EmailContent.Message.CONTENT_URI, loadMsg.mId), null, null);
                            throw new IOException("Can't parse message");
                        }
                    }
                } finally {
                    // Closing and clearing here makes the outer loop query again.
                    if (unloadedMessages != null) {
                        unloadedMessages.close();
                        unloadedMessages = null;
                    }
                }
            }
        } finally {
            // Covers exits through exceptions thrown before the inner finally runs.
            if (unloadedMessages != null) {
                unloadedMessages.close();
            }
        }
    }

    /**
     * Chooses the part shown as the body from the viewables, preferring parts under
     * multipart/alternative or with no parent type.
     */
    protected EmailContent.Attachment getMessageBodyViewable(
            ArrayList<EmailContent.Attachment> viewables) {
        EmailContent.Attachment plainText = null;
        EmailContent.Attachment messageBody = null;
        // Example: mixed(text/plain "1", text/html "2") sets plainText to 1, then html 2 replaces
        // it, so part 2 is the body.
        for (EmailContent.Attachment viewable : viewables) {
            String mimeType = viewable.mMimeType;
            // Outside of multipart/mixed, an html part is taken right away
            if (viewable.mParentMimeType == CONTENT_TYPE_ALTERNATIVE ||
                    (viewable.mParentMimeType == CONTENT_TYPE_NONE)) {
                // The first HTML part in an alternative or unparented position is taken at once.
                if ("text/html".equalsIgnoreCase(mimeType)) {
                    messageBody = viewable;
                    break;
                } else if ("text/plain".equalsIgnoreCase(mimeType)) {
                    // A later plain part replaces an earlier one, until an HTML part ends the
                    // scan.
                    messageBody = viewable;
                }
            } else if ("text/html".equalsIgnoreCase(mimeType)) {
                // Inside other multiparts, the last html part wins, else the first plain part
                plainText = viewable;
            } else if (plainText == null && "text/plain".equalsIgnoreCase(mimeType)) {
                // Inside other multiparts a plain part is only kept if nothing was chosen yet,
                // while an HTML part always replaces it.
                plainText = viewable;
            }
        }

        // Fall back to a viewable found inside another multipart
        if (messageBody == null) {
            // Null stays null when no text/plain or text/html viewable exists.
            messageBody = plainText;
        }
        return messageBody;
    }

    /**
     * Figure out which parts will be treated as attachments, given the selected message body
     */
    protected ArrayList<EmailContent.Attachment> normalizeAttachments(int msgContentType,
            EmailContent.Attachment selectedMsgBody,

            ArrayList<EmailContent.Attachment> viewables,
            ArrayList<EmailContent.Attachment> attachments) {

        // Builds the final attachment list: viewables that are not the body or its siblings, plus
        // every non-viewable part except calendar parts, of which exactly one is added at the end.
        ArrayList<EmailContent.Attachment> normalizedAttachments =
            new ArrayList<EmailContent.Attachment>();

        // For body "1.2" the prefix is "1.", so viewables 1.1 and 1.2 are dropped as body
        // alternatives while "2" stays an attachment.
        int dot = selectedMsgBody.mLocation.lastIndexOf('.');
        String serverIdPrefix = dot < 0 ? null :
            selectedMsgBody.mLocation.substring(0, dot + 1);

        for (EmailContent.Attachment viewable : viewables) {
            // Skip viewables that are siblings of the selected body part.
            // Without a prefix, skip the selected body itself, and all viewables of a
            // multipart/alternative message
            if (((serverIdPrefix != null) && viewable.mLocation.startsWith(serverIdPrefix)) ||
                (serverIdPrefix == null) && (viewable == selectedMsgBody ||
                        (msgContentType == CONTENT_TYPE_ALTERNATIVE))) {
                continue;
            }
            // For body "1" there is no prefix: only the body is dropped, or every viewable when
            // the message is multipart/alternative.
            normalizedAttachments.add(viewable);
        }

        EmailContent.Attachment importantAttachment = null;
        EmailContent.Attachment textCalendarAttachment = null;

        for (EmailContent.Attachment attachment : attachments) {
            // The subtype is the text after the last '/', or the whole type when there is no
            // slash.
            int slash = attachment.mMimeType.lastIndexOf('/');

            // Calendar parts are held back and only one of them is added below
            String subtype;
            if (slash < 0) {
                subtype = attachment.mMimeType;
            } else {
                subtype = attachment.mMimeType.substring(slash + 1, attachment.mMimeType.length());
            }
            // When several calendar parts exist, the last one of each kind is the one kept.
            if (isIcsSubtype(subtype)) {
                textCalendarAttachment = attachment;
            } else if (isApplicationIcsType(attachment.mMimeType)) {
                importantAttachment = attachment;
            } else {
                normalizedAttachments.add(attachment);
            }
        }

        // Prefer the text/calendar part over application/ics
        if (textCalendarAttachment != null) {
            normalizedAttachments.add(textCalendarAttachment);
        } else if (importantAttachment != null) {
            normalizedAttachments.add(importantAttachment);
        }

        return normalizedAttachments;
    }

    @Override
    protected Connection connectAndLogin(HostAuth hostAuth, String tag) {
        // On success the reader is wrapped so body reads can use ImapInputStream; readTextPart and
        // doUpload cast to that type.
        Connection conn = super.connectAndLogin(hostAuth, tag);
        if (conn.status == 0) {
            conn.reader = new ImapInputStream(conn.reader);
        }
        return conn;
    }

    private Cursor getMessageDataCursor(long destMailboxId) {
        // Both placeholders take the mailbox id, so search copies from it are included; newest
        // messages come first.
        String mailboxStr = Long.toString(destMailboxId);
        // Messages that are unloaded (0) or waiting for a full load (2)
        return mResolver.query(EmailContent.Message.CONTENT_URI,
                EmailContent.Message.CONTENT_PROJECTION,
                "(mailboxKey=? OR protocolSearchInfo=?) AND flagLoaded IN (0,2)",
                new String[] {mailboxStr, mailboxStr}, "timeStamp desc");
    }

    /**
     * Fetches pending bodies: when more than one is pending and a second connection logs in, a
     * BodyThread takes them; otherwise they load here on the main connection.
     */
    private void fetchMessageBodies(long destMailboxId) throws IOException {
        Cursor p;
        synchronized (mBodyLock) {
            // A running body thread re-queries until nothing is left, so it picks up the new
            // messages as well.
            if (mBodyThread != null) {
                return;
            } else {
                p = getMessageDataCursor(destMailboxId);
                if (p == null) {
                    return;
                }
                int cnt = p.getCount();
                if (cnt > 0) {
                    Logging.log(TAG, "Found ", p.getCount(), " messages requiring fetch.");
                    if (cnt > 1) {
                        // The second connection uses tag prefix "body" so its tags differ from the
                        // main connection's.
                        Connection conn = connectAndLogin(mHostAuth, "body");
                        if (conn.status == 0) {
                            // The thread takes over the cursor; fetchMessageData closes it.
                            mBodyThread = new BodyThread(conn, p, destMailboxId);
                            mBodyThread.start();
                            Logging.log(TAG, "Starting mBodyThread ",
                                    mBodyThread.getId());
                            return;
                        }
                    }
                }
            }
        }
        // If something went wrong or only 1 message, we'll fall through to here
        if (p != null) {
            // Reached for a single message, an empty cursor or a failed second login;
            // fetchMessageData closes the cursor, so the second close has nothing left to do.
            fetchMessageData(mConnection, p, destMailboxId);
            p.close();
        }
    }

    /**
     * Runs fetchMessageData on its own connection and cursor so the main connection can go on to
     * IDLE meanwhile.
     */
    private class BodyThread extends Thread {
        final Connection mConnection;
        final Cursor mCursor;
        final long mDestMailboxId;

        BodyThread(Connection conn, Cursor cursor, long destMailboxId) {
            mConnection = conn;
            mCursor = cursor;
            mDestMailboxId = destMailboxId;
        }

        @Override
        public void run() {
            try {
                // Background priority keeps body downloads behind foreground work.
                android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
                setName("ImapBodyThread");
                fetchMessageData(mConnection, mCursor, mDestMailboxId);
            } catch (IOException e) {
                // An IOException only ends this thread; any messages still unloaded are picked up
                // by the next fetchMessageBodies.
                Logging.log(TAG, "IOException in body thread; closing...");
            } finally {
                // Close the connection and clear mBodyThread; sync() waits for this thread
                mConnection.close();
                synchronized (mBodyLock) {
                    // Clearing under the lock lets the next fetchMessageBodies start a new thread.
                    mBodyThread = null;
                }
            }
        }

        /**
         * Called by cleanup(); closing the connection makes a blocked read fail and the thread
         * exit through its finally block.
         */
        void close() {
            mConnection.close();
        }
    }

    // This class holds a flags update that can't yet be completed (because the server hasn't
    // yet assigned a uid
    private class PendingFlagChange {
        /**
         * Message sequence number from the untagged FETCH, used to ask the server for the uid.
         */
        private final int mSeqNum;
        private final ContentValues mValues;

        PendingFlagChange(int seqNum, ContentValues values) {
            mSeqNum = seqNum;
            mValues = values;
        }

        /**
         * Asks for the uid of the sequence number, maps it to a row and applies the saved values;
         * false means no row could be found yet.
         */
        private boolean process(Connection conn) throws IOException {
            boolean isOk = true;
            String tag = writeCommand(conn, "fetch " + mSeqNum + " (UID)");
            String result = readResponse(conn, tag, "FETCH");
            if (result.equals(IMAP_OK)) {
               // The first entry in mImapResponse should be the UID response
                String lc = mImapResponse.get(0).toLowerCase();
                int uidPos = lc.indexOf("uid");
                int uid = -1;
                if (uidPos > 0) {
                    PopImapParser p = new PopImapParser(lc, uidPos + 3);
                    uid = p.parseInteger();
                }
                if (uid == -1) {
                    isOk = false;
                } else {
                    long id = getIdForUid(uid);
                    if (id == -1) {
                        isOk = false;
                    } else {
                        mResolver.update(ContentUris.withAppendedId(
                                EmailContent.Message.CONTENT_URI, id), mValues, null, null);
                    }
                }
            } else {
                isOk = false;
            }
            return isOk;
        }
    }

    /**
     * Reads the server's folder list, adds folders new on the server, deletes local folders gone
     * from it, corrects system types, and finally makes sure the default folders exist.
     */
    void readFolderList() throws IOException {
        // Lists every folder under the prefix, e.g. list "" "INBOX.*", or all folders with no
        // prefix.
        String tag = writeCommand(mConnection,  "list \"\" \"" +
                (mPrefix == null ? "" : mPrefix) + "*\"");

        char dchar = '/';
        Logging.log(TAG, "Loading folder list...");
        PimMetricsLoggingHelper.incrementCounter(SyncMetrics.Components.POP_IMAP_SERVER_REQUESTS,
                SyncMetrics.Events.FOLDERSYNC);
        ArrayList<String> parentList = new ArrayList<String>();
        ArrayList<Mailbox> mailboxList = new ArrayList<Mailbox>();
        while (true) {
            // Lines are read directly, so each LIST reply is parsed here and no untagged line goes
            // to handleUntagged; the end test compares the tag case-sensitively.
            String resp = mConnection.reader.readLine();
            if (resp.startsWith(tag)) {
                break;
            }
            PopImapParser p = new PopImapParser(resp, 2);
            String lc = p.parseAtom().toLowerCase();
            if (lc.equalsIgnoreCase("list")) {
                String props = p.parseListOrNil();
                String delim = p.parseString();
                // A NIL delimiter is replaced with "~" so the name split below still works.
                if (delim == null) {
                    delim = "~";
                }
                if (delim.length() == 1) {
                    dchar = delim.charAt(0);
                }
                String serverId = p.parseStringOrAtom();
                String displayName = serverId;
                // For "Work/2023" with "/" the display name is "2023" and the parent "Work"; a
                // top-level name keeps no parent.
                int lastDelim = serverId.lastIndexOf(delim);
                String delimParentName = null;
                if (lastDelim > 0) {
                    displayName = serverId.substring(lastDelim + 1);
                    delimParentName = serverId.substring(0, lastDelim);
                }
                Mailbox m = new Mailbox();
                m.mDisplayName = decodeFolderName(displayName, mPrefix);
                m.mAccountKey = mAccountId;
                m.mServerId = decodeFolderName(serverId, mPrefix);
                if (delimParentName != null) {
                    if (!parentList.contains(delimParentName)) {
                        parentList.add(delimParentName);
                    }
                }
                m.mFlagVisible = true;
                m.mParentServerId = delimParentName;
                m.mDelimiter = dchar;
                // Type 1 and mFlags 8 are the defaults; attributes below replace the type and
                // \noselect clears bit 8.
                m.mType = 1;
                m.mFlags = 8;
                if (!TextUtils.isEmpty(props)) {
                    props = props.toLowerCase();
                    // Attributes are tested in this order and the first match wins, so \noselect
                    // only applies when no type attribute matched.
                    if (props.indexOf("\\trash") >= 0) {
                        m.mType = 6;
                    } else if (props.indexOf("\\junk") >= 0 || props.indexOf("\\spam") >= 0) {
                        m.mType = 7;
                    } else if (props.indexOf("\\sent") >= 0) {
                        m.mType = 5;
                    } else if (props.indexOf("\\drafts") >= 0) {
                        m.mType = 3;
                    } else if (props.indexOf("\\all") >= 0) {
                        m.mType = 10;
                    } else if (props.indexOf("\\important") >= 0) {
                        m.mType = 11;
                    } else if (props.indexOf("\\flagged") >= 0) {
                        m.mType = 9;
                    } else if (props.indexOf("\\noselect") >= 0) {
                        // This can't hold messages and isn't selectable
                        m.mFlags &= ~8;
                    }
                    Logging.protocol(TAG, "Mailbox " + props);
                } else {
                    Logging.protocol(TAG, "Generic mailbox");
                }
                // Make sure an existing local mailbox has the matching system type
                if (m.mType != Mailbox.TYPE_MAIL) {
                    // A local folder with the same path but another type is fixed on the spot, not
                    // replaced.
                    Mailbox ourMailbox = Mailbox.restoreMailboxForPath(
                            mContext, mAccountId, m.mServerId);
                    if (ourMailbox != null && ourMailbox.mType != m.mType) {
                        Logging.log(TAG, "readFolderList(): system type is wrong:" +
                                ourMailbox.mType + ", should be " + m.mType);
                        ContentValues values = new ContentValues();
                        values.put("type", m.mType);
                        mResolver.update(ContentUris.withAppendedId(Mailbox.CONTENT_URI,
                                        ourMailbox.mId), values,  null, null);
                    }
                }
                mailboxList.add(m);
            }
        }
        // Sorted by serverId so Arrays.binarySearch below can match server names.
        Cursor c = mResolver.query(Mailbox.CONTENT_URI, Mailbox.CONTENT_PROJECTION,
                ALL_BUT_SEARCH_MAILBOXES_SELECTION,
                new String[] {Long.toString(mAccountId)}, "serverId asc");
        if (c != null) {
            int cnt = c.getCount();
            String[] serverIds = new String[cnt];
            long[] uidvals = new long[cnt];
            long[] ids = new long[cnt];
            int i = 0;
            try {
                if (c.moveToFirst()) {
                    do {
                        // serverId, uidvalidity and id columns
                        serverIds[i] = c.getString(2);
                        // Column 7 is the uidvalidity; a matched folder is set to -1 below, so a
                        // remaining 0 or positive value means the server did not list it.
                        uidvals[i] = c.getLong(7);
                        ids[i++] = c.getLong(0);
                    } while (c.moveToNext());
                }
            } finally {
                c.close();
            }
            ArrayList<Mailbox> addList = new ArrayList<Mailbox>();
            // Looking for new boxes
            for (Mailbox m: mailboxList) {
                // Server folders with no local match become candidates for insertion.
                int loc = Arrays.binarySearch(serverIds, m.mServerId);
                // See if we have a match
                if (loc >= 0) {
                    // This box "survived"; mark it as seen
                    if (uidvals[loc] == 0) {
                        uidvals[loc] = -1;
                    } else {
                        uidvals[loc] = -1;
                    }
                } else {
                    addList.add(m);
                }
            }

            ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
            for (i = 0; i < cnt; i++) {
                String name = serverIds[i];
                long uidval = uidvals[i];
                // Unmatched folders with no uidvalidity are deleted, except "Outbox" (exact case)
                // and Inbox (any case).
                if ((uidval == 0) && !name.equals("Outbox") &&
                        !name.equalsIgnoreCase("Inbox")) {
                    ops.add(ContentProviderOperation.newDelete(
                            ContentUris.withAppendedId(Mailbox.CONTENT_URI, ids[i])).build());
                    Logging.log(TAG, "Deleting unseen mailbox; no match: ", name);
                } else if ((uidval > 0) &&
                        !name.equalsIgnoreCase("Inbox")) {
                    // If we had uidval, then if we haven't found a server mailbox with the same
                    // uidvalidity among the new ones, we'll delete the local mailbox.
                    boolean found = false;
                    for (Mailbox m: addList) {
                        // A STATUS is sent for each new server folder, so a local folder with
                        // uidvalidity 123 survives if any new folder also reports 123; the new
                        // folder is still inserted.
                        String statusTag = writeCommand(mConnection, "status \"" +
                                encodeFolderName(m.mServerId) +
                                "\" (UIDVALIDITY)");
                        String result = readResponse(mConnection, statusTag, "STATUS");
                        if (!result.equals(IMAP_OK)) {
                            continue;
                        }
                        // Get the uidvalidity from the first response line
                        String statusLine = mImapResponse.get(0).toLowerCase();
                        int ix = statusLine.indexOf("uidvalidity");
                        // ix+12 steps over "uidvalidity " to the first digit: "(uidvalidity 123)"
                        // yields 123.
                        long num = readLong(statusLine, ix + 12);
                        if (uidval == num) {
                            found = true;
                            break;
                        }
                    }
                    if (!found) {
                        ops.add(ContentProviderOperation.newDelete(
                                ContentUris.withAppendedId(
                                        Mailbox.CONTENT_URI, ids[i])).build());
                        Logging.log(TAG, "Deleting uidval mailbox; no match: ", name);
                    }
                }
            }

            // Add the mailboxes that are new on the server
            for (Mailbox m: addList) {
                final String serverId = m.mServerId;
                if (serverId != null) {
                    // Never add the Inbox, nor a local outbox (type 4)
                    if (!serverId.equalsIgnoreCase("Inbox") &&
                            (!serverId.equalsIgnoreCase("Outbox") ||
                                    (m.mType != Mailbox.TYPE_OUTBOX))) {
                        ops.add(ContentProviderOperation.newInsert(Mailbox.CONTENT_URI)
                            .withValues(m.toContentValues()).build());
                        Logging.log(TAG, "Adding new mailbox: ",
                                EmailLogging.mailboxName(mContext, m));
                    }
                }
            }

            // All deletes and inserts go out in one batch before parent keys are fixed, so new
            // children can find their new parents.
            MessageUtils.applyBatch(mResolver, ops);
            // Clean up any messed up parent keys
            MailboxUtilities.fixupUninitializedParentKeys(mContext,
                    "accountKey=" + mAccountId);

            // Make sure the default mailboxes exist
            ensureDefaultMailboxesCreated();
        }
    }

    /**
     * Counts delimiter occurrences: "a/b/c" with '/' has depth 2.
     */
    public int getDepth(String name, char delim) {
        int depth = 0;
        int last = -1;
        while ((last = name.indexOf(delim, last + 1)) >= 0) depth++;
        return depth;
    }

    /**
     * Delete those messages that were deleted on the server.
     */
    private void processServerDeletes(ArrayList<Integer> deleteList) {
        // Deletes the local rows for uids gone from the server, limited to this mailbox and
        // skipping messages with pending local updates; uid 0 is ignored.
        int cnt = deleteList.size();
        if (cnt > 0) {
            // Delete local messages whose uids are gone from the server, unless changed locally
            ArrayList<ContentProviderOperation> ops =
                new ArrayList<ContentProviderOperation>();
            for (int i = 0; i < cnt; i++) {
                long deleteId = deleteList.get(i);
                if (deleteId != 0) {
                    MAILBOX_SERVER_ID_ARGS[1] = Long.toString(deleteId);
                    ContentProviderOperation.Builder b =
                        ContentProviderOperation.newDelete(
                                EmailContent.Message.SELECTED_MESSAGE_CONTENT_URI);
                    b.withSelection("mailboxKey=? AND syncServerId=? AND " +
                            MESSAGE_NOT_IN_UPDATES_TABLE, MAILBOX_SERVER_ID_ARGS);
                    ops.add(b.build());
                }
            }
            MessageUtils.applyBatch(mResolver, ops);
        }
    }

    /**
     * Set the appropriate field values for a set of messages.
     */
    private void setMessageValues(ArrayList<Integer> idList, ContentValues cv) {
        // Applies the same values to each listed uid in this mailbox in one batch; uids with no
        // local row match nothing.
        int cnt = idList.size();
        if (cnt > 0) {
            // Update local
            ArrayList<ContentProviderOperation> ops =
                new ArrayList<ContentProviderOperation>();
            for (int i = 0; i < cnt; i++) {
                MAILBOX_SERVER_ID_ARGS[1] = Long.toString(idList.get(i));
                ContentProviderOperation.Builder b =
                    ContentProviderOperation.newUpdate(
                            EmailContent.Message.SELECTED_MESSAGE_CONTENT_URI);
                b.withSelection("mailboxKey=? AND syncServerId=?", MAILBOX_SERVER_ID_ARGS);
                b.withValues(cv);
                ops.add(b.build());
            }
            MessageUtils.applyBatch(mResolver, ops);
        }
    }

    /**
     * Result of reconcile: insert holds uids only on the server side, delete holds uids only on
     * the device side.
     */
    static class Reconciled {
        ArrayList<Integer> insert;
        ArrayList<Integer> delete;

        Reconciled(ArrayList<Integer> ins, ArrayList<Integer> del) {
            insert = ins;
            delete = del;
        }
    }

    /**
     * Reconcile local with server lists.  For example, what new messages have appeared on the
     * server and what messages were deleted.  Return a Reconciled object with the
     * insert and delete lists
     */
    public Reconciled reconcile(String what, int deviceList[], int serverList[]) {

        // Both lists are sorted IMAP uids
        ArrayList<Integer> loadList = new ArrayList<Integer>();
        // Both input arrays must be sorted ascending; a merge walk then finds the differences in
        // one pass.
        ArrayList<Integer> deleteList = new ArrayList<Integer>();

        int scnt = serverList.length;
        int dcnt = deviceList.length;
        int soff = 0;
        int doff = 0;

        // Example: device [1,3,5], server [3,4,5,6]: 1 is deleted, 3 and 5 match, 4 is loaded, and
        // 6 is loaded after the device list runs out, giving insert [4,6] and delete [1].
        while (doff < dcnt || soff < scnt) {
            // If the server list is exhausted, delete the rest of the device list
            // If the device list is exhausted, load the rest of the server list
            if (soff >= scnt) {
                deleteList.add(deviceList[doff++]);
            } else if (doff >= dcnt) {
                loadList.add(serverList[soff++]);
            } else {
                // Get the current server and device uid
                int s = serverList[soff++];
                int d = deviceList[doff++];
                // Same means we needn't do anything
                if (s == d) {
                } else if (s > d) {
                    // The device uid is gone from the server
                    deleteList.add(d);
                    // We'll revisit this server uid
                    soff--;
                } else {
                    // The server uid is new to the device
                    loadList.add(s);
                    // We'll revisit this device uid
                    doff--;
                }
            }
        }

        Logging.log(TAG, "Reconciler ", what + "-> Insert: ", loadList.size(),
                ", Delete: ", deleteList.size());
        return new Reconciled(loadList, deleteList);
    }

    /**
     * Return the uids of the messages in this mailbox, sorted, optionally restricted by an
     * extra clause.
     */
    public int[] getUidList(String moreWhere) {
        // moreWhere is appended as written, so it must start with its own " and ".
        int offs = 0;
        int[] uids;

        String whereClause = "mailboxKey=?";
        if (moreWhere != null) {
            whereClause += moreWhere;
        }
        // "+0" forces a numeric sort of the uid text, so "10" follows "9", which reconcile
        // requires.
        Cursor c = mResolver.query(EmailContent.Message.CONTENT_URI, UID_PROJECTION, whereClause,
                new String[] {Long.toString(mMailboxId)}, "syncServerId+0");
        if (c != null) {
            try {
                uids = new int[c.getCount()];
                if (c.moveToFirst()) {
                    do {
                        uids[offs++] = c.getInt(0);
                    } while (c.moveToNext());
                }
            } finally {
                c.close();
            }
        } else {
            uids = new int[0];
        }

        return uids;
    }

    /**
     * Uids of unread local messages in this mailbox.
     */
    public int[] getUnreadUidList() {
        return getUidList(" and flagRead=0");
    }

    public int[] getFlaggedUidList() {
        return getUidList(" and flagFavorite!=0");
    }

    public int[] getAnsweredUidList() {
        // Uids whose flags include bit 262144, the bit handled as \Answered.
        return getUidList(" and (flags&262144)!=0");
    }

    public int[] getAllUidList() {
        // Pass in null to match all messages in the selected mailbox
        return getUidList(null);
    }

    /**
     * Searches the server for undeleted messages with searchName since the date and reconciles
     * them with deviceUids; returns null when the search fails.
     */
    private Reconciled getReconciled(int[] deviceUids, String since, String flagName,
            String searchName) throws IOException {
        Reconciled reconciled = null;
        String tag = writeCommand(mConnection, "uid search undeleted " + searchName + " since " +
                since);
        String result = readResponse(mConnection, tag, "SEARCH");
        if (result.equals(IMAP_OK)) {
            int[] serverUids;
            if (mImapResponse.isEmpty()) {
                serverUids = new int[0];
            } else {
                String flagUids = mImapResponse.get(0);
                // Offset 8 skips "* SEARCH", leaving the uids.
                PopImapParser p = new PopImapParser(flagUids, 8);
                serverUids = p.gatherInts();
                // Sort the list we got from the server
                Arrays.sort(serverUids);
            }
            reconciled = reconcile(flagName, deviceUids, serverUids);
        }
        return reconciled;
    }

    /**
     * Both lists are from the local side of one state: a uid only on the device gets field =
     * flagValue, and a uid only on the server gets the opposite. For UNREAD with flagValue true,
     * messages read on the server become read here.
     */
    private void reconcileField(int[] deviceUids, String since, String flagName, String searchName,
            String field, boolean flagValue) throws IOException {
        Reconciled r = getReconciled(deviceUids, since, flagName, searchName);
        if (r != null) {
            ContentValues values = new ContentValues();
            values.put(field, flagValue);
            setMessageValues(r.delete, values);
            values.put(field, !flagValue);
            setMessageValues(r.insert, values);
        }
    }

    /**
     * Same as reconcileField but for one bit of the flags column, using the provider's add and
     * remove flag operators.
     */
    private void reconcileFlag(int[] deviceUids, String since, String flagName, String searchName,
            int bit) throws IOException {
        Reconciled r = getReconciled(deviceUids, since, flagName, searchName);
        if (r != null) {
            ContentValues values = new ContentValues();
            values.put("_remove_message_flag", bit);
            setMessageValues(r.delete, values);
            values.clear();
            values.put("_add_message_flag", bit);
            setMessageValues(r.insert, values);
        }
    }

    /**
     * Fetches labels for the whole uid range of this mailbox and stores the server's labels for
     * any row whose list differs or is null.
     */
    private void reconcileLabels(int[] deviceUids) throws IOException {
        if (deviceUids.length == 0) {
            return;
        }

        StringBuilder tsb = new StringBuilder();
        tsb.append("uid fetch ");
        // Sorts the caller's array in place to find the lowest and highest uid.
        Arrays.sort(deviceUids);
        tsb.append(deviceUids[0]);
        tsb.append(':');
        // The range can include uids not stored locally; getMessageForUid returns null for them
        // and they are skipped.
        tsb.append(deviceUids[deviceUids.length-1]);
        tsb.append(" (uid x-gm-labels)");
        String tag = writeCommand(mConnection, tsb.toString());
        String result = readResponse(mConnection, tag, "FETCH");
        if (!result.equals(IMAP_OK)) {
            Logging.error(TAG, "UID FETCH failed for labels!");
            return;
        }

        ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
        for (String line : mImapResponse) {
            int uid = -1;
            String response = null;
            PopImapParser p = new PopImapParser(line, line.indexOf('(')+1);
            while (true) {
                String atm = p.parseAtom();
                if (atm == null || ")".equals(atm)) {
                    break;
                } else if (atm.equalsIgnoreCase("UID")) {
                    uid = p.parseInteger();
                } else if (atm.equalsIgnoreCase(X_GM_LABELS)) {
                    response = parseLabels(p.parseList());
                }
            }

            EmailContent.Message msg = getMessageForUid(uid);
            if (msg != null) {
                String  mLabels = (msg.mLabels == null) ? "" : msg.mLabels;
                String serverLabels = (response == null) ? "" : response;

                ArrayList<String> localLabelsArray = new ArrayList<String>(
                        Arrays.asList(mLabels.split("\t")));

                ArrayList<String> serverLabelsArray = new ArrayList<String>(
                        Arrays.asList(serverLabels.split("\t")));

                // The lists are compared in order, so the same labels in another order still count
                // as a change.
                if (!localLabelsArray.equals(serverLabelsArray) || msg.mLabels == null) {
                    Logging.log(TAG, "Updating labels for uid=" + uid +
                            ", old=" + mLabels + ", new=" + serverLabels);
                    // The update selects only by syncServerId.
                    MESSAGE_SERVER_ID_ARGS[0] = String.valueOf(uid);
                    ops.add(ContentProviderOperation.newUpdate(EmailContent.Message.CONTENT_URI)
                        .withSelection("syncServerId=?", MESSAGE_SERVER_ID_ARGS)
                        .withValue("labels", response)
                        .build());
                }
            }
        }
        MessageUtils.applyBatch(mResolver, ops);
    }

    /**
     * Like getIdForUid but returns the full message; null when no row exists in this mailbox.
     */
    private EmailContent.Message getMessageForUid(int uid) {
        MAILBOX_SERVER_ID_ARGS[1] = Integer.toString(uid);
        Cursor c = mResolver.query(EmailContent.Message.CONTENT_URI,
                EmailContent.Message.ID_COLUMN_PROJECTION,
                "mailboxKey=? AND syncServerId=?", MAILBOX_SERVER_ID_ARGS, null);
        try {
            if (c != null) {
                if (c.moveToFirst()) {
                    return EmailContent.Message.restoreMessageWithId(mContext, c.getLong(0));
                }
            }
        } finally {
            if (c != null) c.close();
        }
        return null;
    }

    private ArrayList<String> getTokens(String capa) {
        // Splits a capability line into atoms, for example "imap4rev1 idle namespace" into three
        // tokens.
        ArrayList<String> tokens = new ArrayList<String>();
        PopImapParser p = new PopImapParser(capa);
        while (true) {
            String token = p.parseAtom();
            if (token == null) {
                break;
            }
            tokens.add(token);
        }
        return tokens;
    }

    @Override
    public String getAlert() {
        // Only a NO result can carry an alert; the text after "[ALERT]", which is 7 characters, is
        // returned.
        if (IMAP_NO.equals(mImapResult)) {
            // Look for [ALERT], which is the standard IMAP way of saying "something to tell user"
            int alertPos = mImapErrorLine.indexOf("[ALERT]");
            if (alertPos > 0) {
                 return mImapErrorLine.substring(alertPos + 7);
            }
        }
        return null;
    }

    /**
     * Raised by idle() when the server answers IDLE with BAD or NO; sync() then leaves push mode.
     */
    private static class IdleException extends Exception {
      private static final long serialVersionUID = 1L;
    }

    /**
     * Finishes pending work, enters IDLE and waits there until new mail, a limit or an outside
     * reset ends it; returns true when the caller may IDLE again straight away.
     */
    private boolean idle() throws IOException, IdleException {

        // Ensure that all uploads and body fetches happen here
        fetchMessageBodies(mMailboxId);
        handleRequests();
        syncLocalChanges();

        // Process any pending flag changes now that we have likely created some of the necessary
        // UID's for the flag changes
        while (!mPendingFlagChanges.isEmpty()) {
            PendingFlagChange change = mPendingFlagChanges.poll();
            if (!change.process(mConnection)) {
                return false;
            }
        }

        setThreadNameAndTag(":IDLE");

        String tag;
        Logging.log(TAG, "Entering idle...");

        // Send the IDLE command
        synchronized (mIdleLock) {
            // Set under the lock together with the command, so a concurrent reset either sees no
            // IDLE or sees it and sends DONE.
            mIsIdle = true;
            mSentDone = false;
            tag = writeCommand(mConnection, "idle");
        }

        // Log bytes used to this point (since THIS sync attempt)
        if (Logging.isLogging()) {
            mInterimBytes = logMailboxBytes("Interim", mMailbox, mInterimBytes);
        }

        boolean canIdleAgain = true;
        String line;
        long idleStartTime = System.currentTimeMillis();
        ImapProtocolService.syncMailboxStatus(mMailboxId, 0, isBackgroundSync());

        try {
            while (true) {
                try {
                    line = mConnection.reader.readLine();
                    Logging.protocol(TAG, line);
                } catch (InterruptedIOException e) {
                    Logging.log(TAG, "Socket timeout");
                    mPowerHandler.runAwake(this);
                    throw (e);
                }
                // The continuation means IDLE is active: the device may sleep and the socket
                // timeout is stretched to 660000 ms.
                if ((line != null) && line.startsWith("+ ")) {
                    mPowerHandler.runAsleep(this, IDLE_ASLEEP_MILLIS);
                    mSocket.setSoTimeout(IDLE_ASLEEP_MILLIS + (60*SECONDS));
                    continue;
                } else {
                    // Any other line means activity, so the normal timeout and wake state return.
                    mSocket.setSoTimeout(SOCKET_TIMEOUT_MILLIS);
                    mPowerHandler.ensureAwake(this);
                }
                if ((line == null) || line.startsWith("* ")) {
                    if (line == null) {
                        Logging.log(TAG, "Null line response; ignore");
                    }
                    // A null line is treated as a harmless untagged response.
                    boolean isOk = (line == null) ? true : handleUntagged(line);
                    if (isOk && isAccountSyncable()) {
                        // Make sure that all flag changes are applied
                        if (!mPendingFlagChanges.isEmpty()) {
                            isOk = false;
                        // Otherwise, see if we've reached or exceeded the time limit
                        } else if ((System.currentTimeMillis() - idleStartTime) >
                                (8*MINS)) {
                            Logging.log(TAG, "Time to reset IDLE...");
                            isOk = false;
                        }
                    } else {
                        // A false from handleUntagged or an unsyncable account blocks re-entering
                        // IDLE.
                        canIdleAgain = false;
                    }
                    // If not, send DONE and read/handle server response
                    if (!isOk) {
                        // This will send DONE
                        sendDone(4);
                        // Next time around, we'll handle the tagged response
                        continue;
                    }
                    // After handling an untagged line with no change, sleeping is allowed again.
                    mPowerHandler.runAsleep(this, IDLE_ASLEEP_MILLIS);
                    mSocket.setSoTimeout(IDLE_ASLEEP_MILLIS + (60*SECONDS));
                } else if (line.startsWith(tag)) {
                    PopImapParser c = new PopImapParser(line, tag.length() - 1);
                    mImapResult = c.parseAtom();
                    // A refusal at the end of IDLE is taken as the server not supporting it.
                    if (IMAP_BAD.equals(mImapResult) || IMAP_NO.equals(mImapResult)) {
                        // Strange to be receiving rejection
                        Logging.log(TAG,
                                "IDLE not supported; falling back to scheduled sync");
                        throw new IdleException();
                    }
                    // Tagged response means IDLE is done

                    // If our lookback has changed while we were in IDLE, tell the caller to reset
                    if (canIdleAgain)  {
                        // A lookback changed by the user needs a full pass with the new window.
                        canIdleAgain = !isLookbackChanged();
                    }

                    if (canIdleAgain) canIdleAgain = isAccountSyncable();

                    if (!canIdleAgain) {
                        // Reason 2 is set whenever IDLE may not be resumed.
                        mSyncReason = 2;
                    } else if (mSupportLabels && (mSyncReason == 9)) {
                        // With labels, resync to pick up label changes
                        canIdleAgain = false;
                    }
                    // The tagged reply always ends this IDLE.
                    break;
                }
            }
        } finally {
            // The normal timeout and mIsIdle are restored even when reading failed.
            if (mSocket != null) {
                mSocket.setSoTimeout(SOCKET_TIMEOUT_MILLIS);
            }
            synchronized(mIdleLock) {
                mIsIdle = false;
            }
            setThreadNameAndTag(null);
        }

        return canIdleAgain;
    }

    private boolean isLookbackChanged() {
        // Also refreshes mAccount and mMailbox as a side effect.
        mAccount = Account.restoreAccountWithId(mContext, mAccountId);
        mMailbox = Mailbox.restoreMailboxWithId(mContext, mMailboxId);
        int newLookback = Mailbox.getSyncLookback(mMailbox, mAccount);
        return (mLookback != newLookback);
    }

    /**
     * Appends one local message to the sent folder: it renders the message once to count its
     * bytes, sends APPEND with that count as a literal, streams the message again, and stores the
     * uid from APPENDUID.
     */
    private void doUpload(long messageId, String serverId) throws IOException, MessagingException {
        ContentValues cv = new ContentValues();
        CountingOutputStream copy = new CountingOutputStream();
        EOLConvertingOutputStream drainer =
            new EOLConvertingOutputStream(copy, UPLOAD_BUFFER_SIZE);

        // Get size first
        Rfc822Output.writeTo(mContext, messageId, drainer, false, false);
        drainer.flush();
        long len = copy.getCount();

        // Append command
        try {
            // The message is stored with \seen; the literal size must equal what is sent next.
            String tag = writeCommand(mConnection, "append \"" +
                    encodeFolderName(serverId) + "\" (\\seen) {" + len + "}");

            // Send content once we get the plus
            String s = ImapPartUtilities.readBodyLine((ImapInputStream)mConnection.reader,
                    mUploadChecker);
            Logging.protocol(TAG, "append response: ", s);

            // Stream it out...
            EOLConvertingOutputStream out = new EOLConvertingOutputStream(mSocket.getOutputStream(),
                    UPLOAD_BUFFER_SIZE);
            Rfc822Output.writeTo(mContext, messageId, out, false, false);
            out.flush();
            // Empty line afterwards
            writeLine(mConnection, null);

            // Get final response
            String result = readResponse(mConnection, tag);
            if (result.equals(IMAP_OK)) {
                // Without APPENDUID the uid is 0, which still fills syncServerId, so the message
                // is not queried again.
                int serverUid = parseAppendUid(mImapSuccessLine);
                cv.put("syncServerId", serverUid);
                mResolver.update(
                        ContentUris.withAppendedId(EmailContent.Message.CONTENT_URI, messageId),
                        cv, null, null);
            } else {
                Logging.warn(TAG, "Append failed: " + mImapErrorLine);
            }
        } catch (Exception e) {
            Logging.exception("Exception in doUpload()", e);
        }
    }

    private ImapPartUtilities.ImapLineReader mUploadChecker = new ImapPartUtilities.ImapLineReader() {
        @Override
        public boolean isExpected(String s) {
            // Only a continuation line ends readBodyLine's wait during APPEND.
            return s.startsWith("+");
        }
        @Override
        public boolean handleUntagged(String s) {
            return false;
        }
    };

    /**
     * Reads the destination uid from a COPYUID code: "... [copyuid 1234 42 99] ..." gives 99.
     * Missing codes and negative values give 0.
     */
    int parseCopyUid(String result) {
        int serverId = 0;
        String lc = result.toLowerCase();
        int copyuid = lc.indexOf("copyuid");
        if (copyuid > 0) {
            PopImapParser p = new PopImapParser(lc, copyuid + "copyuid".length());
            p.parseInteger(); // uidvalidity
            p.parseInteger(); // source uid
            serverId = p.parseInteger();
        }
        if (serverId < 0) serverId = 0;
        return serverId;
    }

    /**
     * Reads the new uid from APPENDUID: "[appenduid 1234 77]" gives 77; missing or negative gives
     * 0.
     */
    int parseAppendUid(String result) {
        int serverId = 0;
        String lc = result.toLowerCase();
        int appendUid = lc.indexOf("appenduid");
        if (appendUid > 0) {
            PopImapParser p = new PopImapParser(lc, appendUid + "appenduid".length());
            p.parseInteger(); // uidvalidity
            serverId = p.parseInteger();
        }
        if (serverId < 0) serverId = 0;
        return serverId;
    }

    /**
     * Pushes local sent copies that have no uid: the mIsGmail path deletes them, and every other
     * account uploads each one with doUpload.
     */
    private void processUploads() {
        // Handle uploads to the Sent mailbox (type 5) here
        Mailbox sentMailbox =
            Mailbox.restoreMailboxOfType(mContext, mAccountId, Mailbox.TYPE_SENT);
        if (sentMailbox != null) {
            if (mIsGmail) {
                // For Gmail, delete the unsynced sent messages instead of uploading them
                mResolver.delete(EmailContent.Message.CONTENT_URI,
                        WHERE_SENT_MESSAGES_IN_MAILBOX,
                        new String[] {Long.toString(sentMailbox.mId)});
            } else {
                Cursor c = mResolver.query(
                        EmailContent.Message.CONTENT_URI, EmailContent.Message.ID_COLUMN_PROJECTION,
                        WHERE_SENT_MESSAGES_IN_MAILBOX,
                        new String[] {Long.toString(sentMailbox.mId)}, null);
                if (c != null) {
                    String serverId = sentMailbox.mServerId;
                    try {
                        while (c.moveToNext()) {
                            try {
                                doUpload(c.getLong(0), serverId);
                            } catch (IOException e) {
                                e.printStackTrace();
                            } catch (MessagingException e) {
                                e.printStackTrace();
                            }
                        }
                    } finally {
                        c.close();
                    }
                }
            }
        }
    }

    /**
     * UID SEARCH for undeleted messages since a date; a failed search throws and ends the session.
     */
    private int[] getServerIds(String date) throws IOException {
        String tag = writeCommand(mConnection, "uid search undeleted since " + date);
        String result = readResponse(mConnection, tag, "SEARCH");
        int[] serverIds;
        if (!result.equals(IMAP_OK)) {
            Logging.error(TAG, "$$$ WHOA!   Search failed? ");
            throw new IOException("Search failed");
        } else {
            Logging.protocol(TAG, ">>> SEARCH RESULT");
            if (mImapResponse.isEmpty()) {
                // No messages found; we're done
                serverIds = new int[0];
            } else {
                String idList = mImapResponse.get(0);
                Logging.protocol(TAG, idList);
                // Parse the list of uids to create the server id list
                PopImapParser p = new PopImapParser(idList, 8);
                // Offset 8 skips "* SEARCH"; the uids are returned in server order and sorted by
                // the caller.
                serverIds = p.gatherInts();
            }
        }
        return serverIds;
    }

    // This lookup table translates from month integer to string, for search date string
    private static final String[] MONTHS = new String[] {
        "Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec"
    };

    /**
     * Formats IMAP search dates as dd-Mon-yyyy in local time: day 5 with getMonth() 2 gives
     * "05-Mar-" followed by getYear()+1900.
     */
    private String getDateString(Date date) {
        StringBuilder sb = new StringBuilder();
        // Add leading 0
        int day = date.getDate();
        if (day < 10) sb.append('0');
        sb.append(day);
        sb.append('-');
        sb.append(MONTHS[date.getMonth()]);
        sb.append('-');
        sb.append(date.getYear() + 1900);
        return sb.toString();
    }

    // Sync window candidates for the automatic lookback, largest first
    static private final int AUTO_WINDOW_VALUES[] = {6, 5, 4, 3, 2};
    /**
     * Above 1000 messages the search starts with the second window candidate.
     */
    static private final int AUTO_WINDOW_LARGE_MAILBOX = 1000;
    /**
     * Per-window targets: a window is accepted when its search finds fewer messages than this, 150
     * for the inbox and 50 otherwise.
     */
    static private final int AUTO_WINDOW_MAX_MESSAGES = 50;

    static private final int AUTO_WINDOW_MAX_MESSAGES_INBOX = 150;

    /**
     * Tries the window candidates from largest to smallest, one SEARCH each, and returns the first
     * whose count is under the target; 1 if none is.
     */
    private int getAutoSyncWindow() throws IOException {
        int start;
        if (mLastExists > AUTO_WINDOW_LARGE_MAILBOX) {
            start = 1;
        } else {
            start = 0;
        }
        for (int i = start; i < AUTO_WINDOW_VALUES.length; i++) {
            int syncWindow = AUTO_WINDOW_VALUES[i];
            long days = SyncWindow.toDays(syncWindow);
            // SyncWindow.toDays turns each candidate into days before the date is computed.
            Date date = new Date(System.currentTimeMillis() - (days * 24*60*60*1000));
            String searchDate = getDateString(date);
            int[] uids = getServerIds(searchDate);
            int cnt = uids.length;
            Logging.log(TAG, "AutoLookback: Found ", cnt, " messages for ", days, " days");
            int aMax;
            if (mMailbox.mType == Mailbox.TYPE_INBOX) {
                aMax = AUTO_WINDOW_MAX_MESSAGES_INBOX;
            } else {
                aMax = AUTO_WINDOW_MAX_MESSAGES;
            }
            if (cnt < aMax) {
                Logging.log(TAG, "AutoLookback: Less than target of ", aMax, " messages");
                return syncWindow;
            }
        }
        Logging.log(TAG, "AutoLookback: No sync window small enough; use 1 day.");
        return 1;
    }

    /**
     * Fetches headers for loadList in batches of 20, newest uid first, saves each batch, then
     * fetches bodies; local orphans matched on the way receive their uid instead of a new row.
     */
    private void loadMessages(ArrayList<Integer> loadList, long destMailboxId) throws IOException {
        int cnt = loadList.size();
        String sortFetch;
        int tcnt;
        boolean loadedSome = false;

        // Make a local cursor to efficiently access all of the messages that might be orphaned
        Cursor orphanCursor =
            mResolver.query(EmailContent.Message.CONTENT_URI,
                    ORPHAN_PROJECTION,
                    "syncServerId=0",
                    null, null);
        if (orphanCursor == null) {
            return;
        }
        // An empty orphan cursor becomes null so createMessage skips matching.
        if (orphanCursor.getCount() == 0) {
            orphanCursor.close();
            orphanCursor = null;
        }

        try {
            int idx = 1;
            while (idx <= cnt) {
                // Grab a batch of messages
                ArrayList<EmailContent.Message> tmsgList = new ArrayList<EmailContent.Message>();
                StringBuilder tsb = new StringBuilder("uid fetch ");
                tcnt = 0;
                while ((tcnt < HEADER_BATCH_COUNT) && (idx <= cnt)) {
                    if (tcnt > 0) {
                        tsb.append(',');
                    }
                    // Taken from the end of the ascending list: with 45 uids, the first batch is
                    // indexes 44 down to 25, then 24 to 5, then 4 to 0.
                    tsb.append(loadList.get(cnt - idx));
                    tcnt++;
                    idx++;
                }
                // Only importance and x-priority headers are requested, via body.peek so \Seen is
                // not set.
                tsb.append(" (uid internaldate flags envelope bodystructure " +
                        "body.peek[header.fields (importance x-priority)]");
                if (mSupportLabels) {
                    tsb.append(" ").append(ImapSyncThread.X_GM_LABELS);
                }
                tsb.append(')');
                sortFetch = tsb.toString();

                boolean isManual = mSyncReason == 9;
                PimMetricsLoggingHelper.incrementCounters(
                        SyncMetrics.Components.POP_IMAP_SERVER_REQUESTS,
                        isManual ? SyncMetrics.Events.MANUALSYNC : SyncMetrics.Events.AUTOSYNC,
                        SyncMetrics.ChildCounters.EMAIL);
                String tag = writeCommand(mConnection, sortFetch);
                
                String result = readResponse(mConnection, tag, "FETCH");
                if (result.equals(IMAP_OK)) {
                    // At most tcnt lines are read even if more untagged FETCH lines arrived.
                    for (int j = 0; j < tcnt && j < mImapResponse.size(); j++) {
                        EmailContent.Message msg = createMessage(mImapResponse.get(j),
                                destMailboxId, orphanCursor);
                        if (msg != null) {
                            // Messages without a BODYSTRUCTURE are not saved, since bodies could
                            // not be fetched for them.
                            if (msg.mSyncData == null) {
                                Logging.warn(TAG,
                                        "Message received without BODYSTRUCTURE: ",
                                        mImapResponse.get(j));
                            } else {
                                tmsgList.add(msg);
                            }
                        }
                    }
                    // After each batch, we need to save them to the DB to avoid carrying them around
                    // Otherwise, we eventually get OOM
                    saveNewMessages(tmsgList);
                }
                // Get the bodies for whatever we've downloaded
                fetchMessageBodies(destMailboxId);
                loadedSome = true;
            }
            // With an empty load list the loop never ran, so pending bodies are still fetched
            // once.
            if (!loadedSome) {
                fetchMessageBodies(destMailboxId);
            }
        } finally {
            // Close this here just to make sure it doesn't leak
            if (orphanCursor != null) {
                orphanCursor.close();
            }
        }
    }

    /**
     * Extends serverList with older uids from the server; with an empty list it counts down from
     * mLastExists, otherwise from the number read before the oldest listed uid.
     */
    private int[] handleLoadMore(int[] serverList, int howManyMore) throws IOException {

        // Handle degenerate case (no existing messages)
        if (serverList.length == 0) {
            // If there's nothing to load more, use messages arrived
            if (mLastExists > 0) {
                serverList = loadMoreImpl(serverList, mLastExists, howManyMore);
            }
        } else {
            // Since at this point, we have messages in our local box,
            // find the earliest message we've got, and go back from there
            Arrays.sort(serverList);
            int oldest = serverList[0];
            String tag = writeCommand(mConnection,  "uid fetch " + oldest + " (UID)");
            String result = readResponse(mConnection, tag, "FETCH");
            if (result.equals(IMAP_OK)) {
                String resp = mImapResponse.get(0);
                PopImapParser lp = new PopImapParser(resp.substring(2));
                // Reads the number right after "* " in the first FETCH reply and steps one below
                // it.
                int earliest = lp.parseInteger();
                // Subtract one to make sure account for the message we already have
                serverList = loadMoreImpl(serverList, earliest - 1, howManyMore);
            }
        }
        return serverList;
    }

    /**
     * Searches howMany uids ending at begin, clamped at 1: begin 100 and howMany 25 give 76:100.
     * Matches are appended after the existing entries.
     */
    private int[] loadMoreImpl(int[] serverList, int begin, int howMany) throws IOException {
        int end = begin - howMany + 1;
        if (end < 1) {
            end = 1;
        }
        // Search the uid range and append the matches to the list
        if (begin > 0) {
            String tag = writeCommand(mConnection,  "uid search " + end + ":" + begin);
            String result = readResponse(mConnection, tag, "SEARCH");
            if (result.equals(IMAP_OK)) {
                if (!mImapResponse.isEmpty()) {
                    String matches = mImapResponse.get(0);
                    PopImapParser ip = new PopImapParser(matches, 8);
                    // Gather the uid's that match our query
                    int[] moreServerList = ip.gatherInts();
                    Logging.log(TAG, "[Load more found ", moreServerList.length, " messages]");
                    int moreLen = moreServerList.length;
                    int[] newServerList = new int[serverList.length + moreLen];
                    System.arraycopy(serverList, 0, newServerList, 0, serverList.length);
                    System.arraycopy(moreServerList, 0, newServerList, serverList.length,
                            moreLen);
                    serverList = newServerList;
                }
            }
        }
        return serverList;
    }

    /**
     * Selects a mailbox on conn; on failure it also removes the head of the request queue, which
     * matters when processRequestQueue is the caller.
     */
    private boolean selectMailbox(Connection conn, String mailbox) throws IOException {
        boolean success = false;
        String tag = writeCommand(conn, "select \"" + encodeFolderName(mailbox) + "\"");
        String result = readSensitiveResponse(conn, tag);
        if (!result.equals(IMAP_OK)) {
            Logging.warn(TAG, "Select failed?");
            mRequestQueue.remove();
        } else {
            success = true;
            Logging.log(TAG, ">>> SELECTED");
        }
        return success;
    }

    /**
     * Serves queued attachment requests one by one, reselecting the right folder for each and
     * restoring the original selection before returning.
     */
    private void processRequestQueue(Connection conn) throws IOException {
        String originalMailbox = mMailbox.mServerId;
        String selectedMailbox = originalMailbox;
        int reqCount = mRequestQueue.size();
        if (reqCount > 0) {
            Logging.log(TAG, "Handling ", reqCount, " requests.");
        }

        try {
            // At the moment, we only have one request - load attachment
            while (!mRequestQueue.isEmpty()) {
                // The head is only peeked; it is removed once loaded or dropped, so an exception
                // leaves it queued.
                Request req = mRequestQueue.peek();
                if (!(req instanceof AttachmentRequest)) {
                    throw new IllegalStateException("Unknown request in Imap request queue");
                }
                AttachmentRequest areq = (AttachmentRequest)req;
                // For now, the only action is LOAD
                EmailContent.Message msg =
                    EmailContent.Message.restoreMessageWithId(mContext, areq.mEntityId);
                if (msg == null) {
                    mRequestQueue.remove();
                    continue;
                }
                // Partial messages (flag type 2) refer to their source message
                if ((msg.mFlags & 2) == 2) {
                    msg = EmailContent.Message.restoreSourceMessage(mContext, msg.mId);
                    if (msg == null) {
                        return;
                    }
                }

                // Make sure the correct mailbox is selected
                long mailboxId;
                // If this is a search mailbox, we will grab the original mailbox's info
                if (msg.mProtocolSearchInfo == null) {
                    mailboxId = msg.mMailboxKey;
                } else {
                    mailboxId = Long.valueOf(msg.mProtocolSearchInfo);
                }

                Mailbox mailbox = Mailbox.restoreMailboxWithId(mContext, mailboxId);
                if (mailbox == null) {
                    mRequestQueue.remove();
                    continue;
                }
                String serverId = mailbox.mServerId;
                if (!serverId.equals(selectedMailbox)) {
                    // A failed select has already removed the request
                    boolean success = selectMailbox(conn, serverId);
                    if (!success) continue;
                    // For new mailbox, set it now
                    selectedMailbox = serverId;
                }

                // Attachment bytes are counted under attachment traffic flags, then switched back
                // to sync flags.
                TrafficStats.setThreadStatsTag(
                        TrafficFlags.getAttachmentFlags(mContext, mAccount));
                try {
                    new ImapAttachmentLoader(this, areq, msg, conn).loadAttachment();
                } finally {
                    TrafficStats.setThreadStatsTag(
                            TrafficFlags.getSyncFlags(mContext, mMailbox));
                }

                // We have fetched the attachment if we made it to here...
                mRequestQueue.remove();

                try {
                    // Wait a bit once the queue is empty
                    if (mRequestQueue.isEmpty()) {
                        // Waits briefly so requests queued just after this one are served while
                        // the folder is still selected.
                        Thread.sleep(REQUEST_WAIT_TIME_MILLIS);
                    }
                } catch (InterruptedException e) {
                }
            }
        } finally {
            // Later IDLE and sync steps assume the sync mailbox is selected.
            if (!selectedMailbox.equals(originalMailbox)) {
                // Restore the originally selected mailbox
                selectMailbox(conn, originalMailbox);
            }
        }
    }

    private void handleRequests() throws IOException {
        // At the moment, we only have one request - load attachment
        processRequestQueue(mConnection);
    }

    /**
     * Flag, label and move updates are sent before deletes, and uploads last.
     */
    private void syncLocalChanges() throws IOException {
        // Send local flag, label and mailbox changes
        handleLocalUpdates();
        // Send local deletions
        handleLocalDeletes();
        // Upload sent messages
        processUploads();
    }

    /**
     * Makes sure a mailbox exists for each default type: it reuses a server folder with a known
     * name, else creates one on the server, else creates a local one.
     */
    private void ensureDefaultMailboxesCreated() throws IOException {
        String[] serverIdArgs = new String[2];
        serverIdArgs[1] = Long.toString(mAccountId);

        ContentValues values = new ContentValues();

        // DEFAULT_MAILBOXES and DEFAULT_MAILBOX_NAME_ARRAYS are parallel; a 0 name array means no
        // server names, as for the second entry.
        for (int i = 0; i < DEFAULT_MAILBOXES.length; i++) {
            int type = DEFAULT_MAILBOXES[i];
            // Query for an existing mailbox of that type
            if (Mailbox.findMailboxOfType(mContext, mAccountId, type) == -1) {

                int stringArray = DEFAULT_MAILBOX_NAME_ARRAYS[i];
                String[] mNames;
                if (stringArray == 0) {
                    mNames = new String[0];
                } else {
                    mNames = mContext.getResources().getStringArray(stringArray);
                }
                boolean found = false;
                // The array holds pairs of server name and display name
                for (int j = 0; j < mNames.length; j += 2) {
                    String mName = mNames[j];

                    serverIdArgs[0] = mName;
                    Cursor c = mResolver.query(Mailbox.CONTENT_URI,
                            Mailbox.ID_PROJECTION, "serverId=? AND accountKey=?",
                            serverIdArgs, null);
                    // A null cursor ends the whole method, leaving later types unchecked.
                    if (c == null) return;
                    try {
                        if (c.moveToFirst()) {
                            // If we have a match, retrieve the id...
                            long id = c.getLong(0);
                            values.put("type", type);
                            values.put("displayName",
                                    mNames[j + 1]);
                            // And set the type of the mailbox appropriately
                            mResolver.update(ContentUris.withAppendedId(Mailbox.CONTENT_URI, id),
                                    values, null, null);
                            found = true;
                            break;
                        }
                    } finally {
                        c.close();
                    }
                }

                // If not found, make one
                if (!found) {
                    // The first server name in the array is used for CREATE, and its paired
                    // display name for the new local mailbox.
                    if (mNames.length > 0) {
                        String mName = mNames[0];
                        String tag = writeCommand(mConnection,  "create \"" +
                                encodeFolderName(mName) + '"');
                        String result = readResponse(mConnection, tag);
                        if (!result.equals(IMAP_OK)) {
                            Logging.warn(TAG, "Couldn't create mailbox on server: " + mName);
                            // If the server refuses, a local mailbox of the type still exists
                            // afterwards.
                            Mailbox.findOrCreateMailboxOfType(mContext, mAccountId, type);
                        }
                        else {
                            Mailbox mb = Mailbox.newSystemMailbox(mAccountId, type, mNames[1]);
                            mb.save(mContext);
                        }
                    } else {
                        // No server names for this type; create it locally
                        Mailbox.findOrCreateMailboxOfType(mContext, mAccountId, type);
                    }
                }
            }
        }
    }

    private boolean isPush() {
        refreshAccountAndMailbox();
        // Reloads account and mailbox each time so a setting changed by the user takes effect at
        // the next check.
        return Mailbox.getSyncInterval(mContext, mMailbox, mAccount) == 2;
    }

    /**
     * One full pass for the mailbox: settles the lookback window, searches the server, reconciles
     * uids, loads new messages, deletes vanished ones, reconciles read, flagged and answered
     * state, and refreshes folders and labels when due.
     */
    private void syncMailboxData() throws IOException {
        // Lookback -1 is moved to push with automatic lookback.
        if (mAccount.mSyncLookback == -1) {
            // This is from a legacy imap account; set it to Push/auto-window
            ContentValues accountValues = new ContentValues();
            // Set interval to Push
            accountValues.put("syncInterval", 2);
            mResolver.update(ContentUris.withAppendedId(Account.CONTENT_URI, mAccount.mId),
                    accountValues, null, null);
            // Set mailbox look-back to "auto"
            Mailbox.setSyncLookback(mContext, mMailbox, mAccount, -2);
            Logging.warn(TAG, "Updating legacy imap account to push/auto lookback");
        }

        // Get the most recent uids within the lookback window
        long days = 14;

        // -2 means automatic: with messages present, a window is computed and saved; an empty
        // mailbox is switched to automatic for its first sync.
        mLookback = Mailbox.getSyncLookback(mMailbox, mAccount);
        if (mLookback == -2) {
            if (mLastExists > 0) {
                mLookback = getAutoSyncWindow();
                // Always update the database with the new "auto"; it's very efficient
                Mailbox.setSyncLookback(mContext, mMailbox, mAccount, mLookback);
            }
        } else if (mLastExists == 0) {
            // If there are no messages in this box, let's start out by sync'ing auto
            // since our "default" can cause a lengthy initial sync
            mLookback = -2;
            Mailbox.setSyncLookback(mContext, mMailbox, mAccount, mLookback);
        }

        // A lookback of 0 keeps the 14-day default.
        if (mLookback != 0) {
            days = SyncWindow.toDays(mLookback);
        }

        Date date = new Date(System.currentTimeMillis() - (days * 24*60*60*1000));
        String since = getDateString(date);
        int[] serverList = getServerIds(since);
        if (mMailbox.mVisibleLimit > 0) {
        }

        // Sort serverlist per docs, though it looks sorted so far
        Arrays.sort(serverList);

        // Get our DB of messages
        int[] deviceList = getUidList(null);

        // Reconcile changes between device & server
        Reconciled r = reconcile("MESSAGES", deviceList, serverList);
        ArrayList<Integer> loadList = r.insert;
        ArrayList<Integer> deleteList = r.delete;

        // Load all new messages found on server
        loadMessages(loadList, mMailboxId);

        // Process message deletions
        processServerDeletes(deleteList);

        // See whether any messages have had changes to their state
        reconcileField(getUnreadUidList(), since, "UNREAD", "unseen", "flagRead", true);
        reconcileField(getFlaggedUidList(), since, "FLAGGED", "flagged", "flagFavorite", false);
        reconcileFlag(getAnsweredUidList(), since, "ANSWERED", "answered", 262144);

        // With labels, a manual sync also refreshes folders and labels
        if (mSupportLabels && (mSyncReason == 9)) {
            readFolderList();
            mLastFolderSyncTime = System.currentTimeMillis();
            // Get all labels
            reconcileLabels(getAllUidList());
        }
        mAccount.setInitialSyncComplete(mContext);

        // Refresh the folder list from the Inbox at most once an hour
        if (INBOX_SERVER_NAME.equalsIgnoreCase(mMailboxName)) {
            long now = System.currentTimeMillis();
            // The folder list refresh from the Inbox happens at most once per 3600000 ms.
            if (now > (mLastFolderSyncTime + (MINS*60))) {
                readFolderList();
                Logging.log(TAG, "Folder list processed in ",  System.currentTimeMillis() - now,
                            "ms");
                if (mSupportLabels) {
                    reconcileLabels(getAllUidList());
                }
                mLastFolderSyncTime = now;
            }
        }
    }

    @Override
    public int sync() {
       int result = 32;
       Connection conn = getSyncConnection();

       if (conn.status != 0) {
           result = conn.status;
       } else {
            setConnection(conn);

            // If login's SELECT produced no EXISTS yet, selecting INBOX lets handleUntagged record
            // a count.
            if (mLastExists == -1) {
                try {
                    selectMailbox(conn, "INBOX");
                } catch (IOException e) {
                    conn.close();
                    return result;
                }
            }

           try {
               result = 0;
               while (!mStop) {
                   syncLocalChanges();
                   syncMailboxData();
                   handleRequests();
                   if (!isPush()) {
                       synchronized (mIdleLock) {
                           // An action posted during the last pass starts another pass right away.
                           if (mPendingAction != -1) {
                               mPendingAction = -1;
                               Logging.log("More to do...");
                               continue;
                           }
                           
                           // Wait/close
                           if (shouldUseWaitClose()) {
                               try {
                                   Logging.log(TAG, "Wait/close");
                                   // The flag tells sendDone to record a reason and notify rather
                                   // than write DONE while no IDLE runs.
                                   mInWaitClose = true;
                                   ProtocolService.syncMailboxStatus(mMailboxId, 0,
                                           isBackgroundSync());
                                   mPowerHandler.runAsleep(this, WAIT_CLOSE_TIME_MILLIS + 1000);
                                   // wait releases mIdleLock, letting reset record an action and
                                   // wake this thread within the 90000 ms.
                                   mIdleLock.wait(WAIT_CLOSE_TIME_MILLIS);
                               } catch (Exception e) {
                               } finally {
                                   mInWaitClose = false;
                                   mPowerHandler.runAwake(this);
                               }
                           }

                           // Action 5 ends the loop with the current result.
                           if (mPendingAction == 5) {
                               break;
                           }

                           if (mPendingAction != -1) {
                               mPendingAction = -1;
                               // NOOP
                               try {
                                   // Other actions first check the idle connection with NOOP; OK
                                   // continues with a new pass, anything else ends with 64.
                                   String tag = writeCommand(mConnection, "NOOP");
                                   String response = readResponse(mConnection, tag);
                                   if (IMAP_OK.equals(response)) {
                                       Logging.log(TAG, "Wait/Close done; continuing...");
                                       ProtocolService.syncMailboxStatus(mMailboxId, 1,
                                               isBackgroundSync());
                                       refreshAccountAndMailbox();
                                       continue;
                                   } else {
                                       Logging.log(TAG, "Bad NOOP response in wait/close; retry");
                                   }
                               } catch (IOException e) {
                                   Logging.log(TAG, "Connection closed during wait/close; retry");
                               }
                               refreshAccountAndMailbox();
                               result = 64;
                               break;
                           }
                           // No action arrived during wait/close.
                           result = -2;
                           break;
                       }
                   }
                   // Keeps re-entering IDLE while it returns true; false leads to a full pass.
                   while (isPush() && idle())
                       ;
                   if (!isPush() || !isAccountSyncable()) {
                       Logging.log(TAG, "No longer pushing; report success.");
                       break;
                   }
                   ImapProtocolService.syncMailboxStatus(mMailboxId, 1, isBackgroundSync());
                   // Pending flag changes are dropped because the next pass reloads state.
                   mPendingFlagChanges.clear();
               }
           } catch (IdleException e) {
               // A server without IDLE is switched off push to interval 15.
               Mailbox.setSyncInterval(mContext, mMailbox,
                       mAccount, 15, true);
               result = 0;
           } catch (IOException e) {
               Logging.exception(TAG, e, "Caught IOException");
               result = 32;
           } catch (Exception e) {
               Logging.exception(TAG, e, "Uncaught exception");
               result = 21;
           } finally {
               BodyThread bt;
               synchronized (mBodyLock) {
                   bt = mBodyThread;
               }
               // The body thread is joined before logout so it has finished with its connection.
               if (bt != null) {
                   try {
                       Logging.log(TAG, "BodyThread running; wait for finish...");
                       bt.join();
                       Logging.log(TAG, "Finished...");
                   } catch (InterruptedException e) {
                   } catch (Exception e) {
                   }
               }
               if (mConnection != null) {
                   try {
                       // Send Logout and close the connection
                       String tag = writeCommand(mConnection, "logout");
                       readResponse(mConnection, tag);
                   } catch (IOException e) {
                   } finally {
                       mConnection.close();
                   }
               }
           }
       }

       return result;
    }
    
    @VisibleForTesting
    protected static boolean isAsciiString(String str) {
        // True only when every char is below 128; an empty string counts as ASCII.
        int len = str.length();
        for (int i = 0; i < len; i++) {
            if (str.charAt(i) >= 128) {
                return false;
            }
        }
        return true;
    }

    /**
     * Carries either sorted uids or the exception that stopped the search.
     */
    private static class SearchResult {
        Integer[] uids;
        Exception exception;

        SearchResult(Integer[] _uids, Exception _exception) {
            uids = _uids;
            exception = _exception;
        }
    }

    /**
     * Sends one UID SEARCH that matches the filter in From, To, Cc, Subject or Body, with the
     * filter passed as literals; returns uids newest first.
     */
    private SearchResult getSearchResults(SearchParams searchParams) {
        Exception exception = null;
        // The search terms are sent as literals, one command line each
        String charsetOption = "UTF-8";
        String filter = searchParams.mFilter;
        // US-ASCII is declared when possible, UTF-8 otherwise.
        if (isAsciiString(filter)) {
            charsetOption = "US-ASCII";
        }

        List<String> commands = new ArrayList<String>();
        // n is the byte length from getBytes: "cat" gives {3}.
        String octetsToServer = "{" + filter.getBytes().length + "}";
        // The lines nest as OR FROM f (OR TO f (OR CC f (OR SUBJECT f BODY f))), each line sending
        // the literal the previous line announced.
        commands.add("UID SEARCH CHARSET " + charsetOption + " OR FROM " + octetsToServer);
        commands.add(filter + " (OR TO " + octetsToServer);
        commands.add(filter + " (OR CC " + octetsToServer);
        commands.add(filter + " (OR SUBJECT " + octetsToServer);
        commands.add(filter + " BODY " + octetsToServer);
        commands.add(filter + ")))");

        try {
            int len = commands.size();
            String tag = null;
            for (int i = 0; i < len; i++) {
                String line = commands.get(i);
                if (i == 0) {
                    // The first clause must set the timeout parameter
                    mSocket.setSoTimeout(SEARCH_TIMEOUT_MILLIS);
                    tag = writeCommand(mConnection, line);
                } else {
                    // Later lines go without a tag; the first line's tag is used for every read.
                    writeLine(mConnection, line, true);
                }
                // Each literal gets a "+" continuation, which makes readResponse return early; the
                // tagged result comes after the last line.
                String result = readResponse(mConnection, tag, "SEARCH");
                if (result.equals(IMAP_OK)) {
                    String matches = mImapResponse.get(0);
                    PopImapParser p = new PopImapParser(matches, 8);
                    Integer[] serverList = p.gatherIntegers();
                    // Reverse order puts the highest, newest uids first.
                    Arrays.sort(serverList, Collections.reverseOrder());
                    return new SearchResult(serverList, null);
                } else if (!mImapResult.startsWith("+")) {
                    Logging.error(TAG, "Server doesn't understand complex SEARCH?");
                    break;
                }
            }
        } catch (SocketTimeoutException e) {
            exception = e;
            Logging.error(TAG, "Search timed out");
        } catch (IOException e) {
            exception = e;
            Logging.error(TAG, "Search IOException");
        }

        // Any failure returns an empty array; the exception is set only for IO errors.
        return new SearchResult(new Integer[0], exception);
    }

    // Uids of the last search per account, used to page through the results
    private static final HashMap<Long, Integer[]> sSearchResults = new HashMap<Long, Integer[]>();

    /**
     * Synchronously searches the server for messages that match searchParams and loads the
     * requested page of results into destMailboxId.
     * @return the number of matching uids not yet on the device, or 0 on failure
     */
    public int searchMailbox(Context context, long accountId, SearchParams searchParams,
            long destMailboxId) throws IOException {
        // Runs a search on a new connection and loads one page of results into destMailboxId;
        // later pages reuse the uid list saved in sSearchResults for the account.
        Account account = Account.restoreAccountWithId(context, accountId);
        Mailbox mailbox = Mailbox.restoreMailboxWithId(context, searchParams.mMailboxId);
        Mailbox destMailbox = Mailbox.restoreMailboxWithId(context, destMailboxId);
        if (account == null || mailbox == null || destMailbox == null) {
            Logging.warn(
                    "Email",
                    "Attempted search for " + searchParams
                            + " but account or mailbox information was missing");
            return 0;
        }

        HostAuth hostAuth = HostAuth.restoreHostAuthWithId(context, account.mHostAuthKeyRecv);
        if (hostAuth == null) {
            Logging.warn("Email", "Attempted search for " + searchParams
                    + " but hostAuth for account " + account.mId + " was missing");
            return 0;
        }
        // The search connection uses tag prefix "s".
        Connection conn = connectAndLogin(hostAuth, "s");
        if (conn.status != 0) {
            // Report a failed login
            if (conn.status == 22) {
                ImapProtocolService.syncMailboxStatus(destMailboxId, 22, false);
            }
            return 0;
        }

        PimMetricsLoggingHelper.incrementCounters(SyncMetrics.Components.POP_IMAP_SERVER_REQUESTS,
                SyncMetrics.Events.SEARCH, SyncMetrics.ChildCounters.EMAIL);

        try {
            setConnection(conn);

            ArrayList<EmailContent.Message> localList = new ArrayList<EmailContent.Message>();
            ArrayList<Integer> serverList = new ArrayList<Integer>();

            Integer[] serverIds;
            // Offset 0 runs a new search and replaces the stored list; larger offsets page through
            // it.
            if (searchParams.mOffset == 0) { // a new request
                SearchResult result = getSearchResults(searchParams);
                if (result.exception != null) {
                    throw new IOException();
                }

                int i = 0;
                for (int len = result.uids.length; i < len; i++) {
                    // See if we have a message for that uid
                    int uid = result.uids[i];
                    // getIdForUid searches the mailbox held in slot 0 of MAILBOX_SERVER_ID_ARGS.
                    long id = getIdForUid(uid);
                    // If not, put the server id in the loadList
                    if (id == -1) {
                        serverList.add(uid);
                    } else {
                        // Copy the local message into the search mailbox
                        EmailContent.Message lmsg =
                            EmailContent.Message.restoreMessageWithId(mContext, id);
                        EmailContent.Attachment[] atts =
                            EmailContent.Attachment.restoreAttachmentsWithMessageId(mContext, id);

                        // A local match is copied into the search mailbox with flagLoaded 0, so
                        // its body is fetched again there.
                        lmsg.mMailboxKey = destMailboxId;
                        lmsg.mFlagLoaded = 0;
                        if (atts.length > 0) {
                            lmsg.mAttachments = new ArrayList<EmailContent.Attachment>(
                                    Arrays.asList(atts));
                        }
                        localList.add(lmsg);
                    }
                }

                // Only uids with no local row are kept for paging.
                serverIds = serverList.toArray(new Integer[serverList.size()]);
                sSearchResults.put(accountId, serverIds);
            } else {
                // use the previous search results
                serverIds = sSearchResults.get(accountId);
            }
            if (serverIds == null) {
                Logging.warn("Email", "Search for " + searchParams
                        + " results in a null uid list for account " + account.mId);
                return 0;
            }

            int serverUids = serverIds.length;
            // With 57 uids, offset 50 and limit 25, the count is min(7, 25) = 7, covering indexes
            // 50 to 56.
            int messagesToLoad =
                    Math.min(serverUids - searchParams.mOffset, searchParams.mLimit);

            if (messagesToLoad <= 0) {
                return 0;
            }

            // Get the ones we need to fetch
            ArrayList<Integer> loadList = new ArrayList<Integer>();
            for (int i = searchParams.mOffset; i < (searchParams.mOffset + messagesToLoad); i++) {
                loadList.add(serverIds[i]);
            }

            try {
                // Save the local matches with the first page only
                if (searchParams.mOffset == 0) {
                    saveNewMessages(localList);
                }
                loadMessages(loadList, destMailboxId);
            } catch (IOException e) {
                return 0;
            }
            // The total of server-only uids, not the number loaded in this page.
            return serverIds.length;
        } finally {
            // Logs out and closes the socket, whether the search succeeded or not.
            if (mSocket != null) {
                try {
                    // Send Logout and close the connection
                    String tag = writeCommand(mConnection, "logout");
                    readResponse(mConnection, tag);
                    mSocket.close();
                } catch (IOException e) {
                    try {
                        mSocket.close();
                    } catch (IOException e1) {
                    }
                }
            }
        }
    }

    /**
     * Authenticates with XOAUTH2 using a token from the account manager; on failure the token is
     * invalidated and one retry fetches a new one before the status becomes 22.
     */
    private void attemptOAuthLogin(final HostAuth hostAuth, final Connection connection,
            final boolean isRetryAllowed) throws AuthenticatorException, OperationCanceledException,
            IOException {
        final AccountManagerDelegate accountManager = AccountManagerDelegate.get(mContext);
        String authToken = accountManager.blockingGetAuthToken(mAmAccount, "auth", true);
        // The SASL string is user=<login>, ^A, auth=Bearer <token>, then two ^A, sent base64
        // without line breaks.
        final String authString = "user=" + hostAuth.mLogin + '\001' + "auth=Bearer " + authToken
                + '\001' + '\001';
        final String base64authString = Base64
                .encodeToString(authString.getBytes(), Base64.NO_WRAP);

        String tag = writeCommand(connection, "authenticate XOAUTH2 " + base64authString);
        String authResponse = readSensitiveResponse(connection, tag);
        if (!IMAP_OK.equals(authResponse)) {
            if (authToken != null) {
                accountManager.invalidateAuthToken(mAmAccount.type, authToken);

                // On a continuation request, send an empty line to finish the failed exchange
                if (mImapResult.length() != 0 && mImapResult.charAt(0) == '+') {
                    writeLine(connection, null);
                    // Don't care about this response, just read past it.
                    readSensitiveResponse(connection, tag);
                }

                if (isRetryAllowed) {
                    // The retry passes false, so there is at most one retry.
                    attemptOAuthLogin(hostAuth, connection, false);
                    return;
                }
            }
            connection.status = 22;
        }
    }

    /**
     * Request and process the namespace from the server
     */
    private void checkNamespace(Connection connection) throws IOException {
        // Runs only when NAMESPACE was advertised and HostAuth exists, and only while no prefix is
        // known.
        if ((!mUsesNamespace) || (mHostAuth == null)) return;

        // Leave early if we've already discovered the namespace
        if (mPrefix != null) return;

        // Request namespace
        String tag = writeCommand(connection, "NAMESPACE");
        String result = readResponse(connection, tag, "NAMESPACE");
        if (result.equals(IMAP_OK)) {
            // Query namespace
            PopImapParser p = new PopImapParser(mImapResponse.get(0), 2);
            p.parseAtom();
            String res = p.parseList();
            if (res != null) {
                PopImapParser np = new PopImapParser(res);
                np.nextChar();// skip the initial '('
                // We want the first string in the personal namespace, if any
                mPrefix = np.parseString();
                if (mPrefix == null) {
                    // A NIL prefix is stored as "", which counts as known next time.
                    mPrefix = "";
                }
                ContentValues cv = new ContentValues();
                cv.put("domain", mPrefix);
                Logging.log(TAG, "Setting prefix to ", mPrefix);
                // Save this in the record for future use.
                mHostAuth.update(mContext, cv);
                // Setup the delimiter as well
                mDelimiter = np.parseString();
            }
        }
    }

    @Override
    public void login(HostAuth hostAuth, Connection connection) throws IOException {
        String tag;

        // Chooses XOAUTH2 or LOGIN; a login failure returns with status 22, and success goes on
        // through namespace and prefix checks to SELECT.
        final boolean usesOauth = EmailServiceUtils.usesAccountManagerAuthentication(mContext, mAccount);
        if (usesOauth) {
            try {
                attemptOAuthLogin(hostAuth, connection, true);
            } catch (OperationCanceledException e) {
                // A cancelled token request becomes an IllegalStateException rather than a login
                // failure.
                throw new IllegalStateException();
            } catch (AuthenticatorException e) {
                // Treat an authenticator error as a failed login
                connection.status = 22;
                return;
            }
        } else {
            // Bring up the connection itself.
            tag = writeCommand(
                    connection,
                    "login " + "\"" + escapeSpecialChars(hostAuth.mLogin) + "\" " + "\""
                            + escapeSpecialChars(hostAuth.mPassword) + "\"");
            // The reply is read without logging since LOGIN carries credentials.
            final String loginResponse = readSensitiveResponse(connection, tag);
            if (!IMAP_OK.equals(loginResponse)) {
                connection.status = 22;
            }
        }

        if (connection.status == 22) {
            return;
        }

        // Check the namespace first before doing anything else
        checkNamespace(connection);

        checkServerFolderPath(connection);

        String mailboxPath = null;
        // With no mailbox name, Inbox is selected.
        if (mMailboxName == null) {
            mailboxPath = INBOX_SERVER_NAME;
        } else {
            mailboxPath = mMailbox.mServerId;
        }
        tag = writeCommand(connection, "select \"" + encodeFolderName(mailboxPath) + "\"");
        String result = readSensitiveResponse(connection, tag);
        // A failed SELECT gives status 21; the connection stays open.
        if (!result.equals(IMAP_OK)) {
            Logging.warn(TAG, "Select failed?");
            connection.status = 21;
        } else {
            connection.status = 0;
            Logging.protocol(TAG, ">>> SELECTED");
        }
    }

    @Override
    public void cleanup() {
        // Only the body thread's connection is closed here; the main connection is handled by
        // sync().
        synchronized (mBodyLock) {
            if (mBodyThread != null) {
                mBodyThread.close();
            }
        }
    }

    /**
     * This is called after the connection is successful, but before login.
     * @return true if STARTTLS was negotiated
     */
    @Override
    public boolean preLogin(HostAuth hostAuth, Connection connection, boolean tlsEnabled)
            throws IOException {
        String capa;
        ArrayList<String> tokens;
        // Reads capabilities, then either records NAMESPACE, ID and label support and returns
        // false, or sends STARTTLS and returns whether the server accepted it.
        String tag = writeCommand(connection, "CAPABILITY");
        String result = readResponse(connection, tag, "CAPABILITY");
        if (!result.equals(IMAP_OK) || mImapResponse.isEmpty()) {
            return false;
        }
        capa = mImapResponse.get(0).toLowerCase();
        tokens = getTokens(capa);
        // STARTTLS is only sent when advertised and the connection is not already secured.
        if (!tokens.contains("starttls") || tlsEnabled
                || ((hostAuth.mFlags & HostAuth.FLAG_SSL) != 0)) {
            // We're good; let's see what else the server has to say for itself
            if (tokens.contains("namespace")) {
                mUsesNamespace = true;
            }
            if (tokens.contains("id")) {
                // Skip ID for secureserver.net hosts
                String hostAddress = hostAuth.mAddress;
                // ID is skipped for hosts with one particular domain suffix; the reply to ID is
                // read but not used.
                if (!hostAddress.toLowerCase().endsWith(".secureserver.net")) {
                    if (mUserAgent == null) {
                        mUserAgent = ImapId.getImapId(mContext, hostAuth.mLogin);
                    }
                    tag = writeCommand(connection, "ID (" + mUserAgent + ")");
                    // Read response (but ignore)
                    readResponse(connection, tag);
                }
            }
            if (tokens.contains(X_GM_EXT_1)) {
                mSupportLabels = true;
            }
            return false;
        } else {
            // On this path no other capabilities are recorded in this call.
            Logging.log(TAG, "[Use STARTTLS]");
            tag = writeCommand(connection, "STARTTLS");
            boolean ok = IMAP_OK.equalsIgnoreCase(readResponse(connection, tag, "STARTTLS"));
            if (!ok) {
                Logging.error(TAG,
                        "Server advertised STARTTLS support, but didn't respond accordingly.");
            }
            return ok;
        }
    }

    String parseLabelsResponseLine(String line) {
        // Scans every atom after the first '(' and keeps the last label list found; it does not
        // stop at ")".
        PopImapParser p = new PopImapParser(line, line.indexOf('(')+1);
        String response = null;
        while (true) {
            String atm = p.parseAtom();
            if (atm == null) {
                break;
            } else if (atm.equalsIgnoreCase(X_GM_LABELS)) {
                response = parseLabels(p.parseList());
            }
        }
        return response;
    }

    private String parseLabels(String labels) {
        StringBuilder sb = new StringBuilder();
        PopImapParser p = new PopImapParser(labels);
        String label;
        // Each label may be quoted or modified UTF-7; names are decoded without a prefix and
        // joined by tabs, so (Work Travel) becomes "Work\tTravel".
        while ((label = p.parseStringOrAtom()) != null) {
            // The label might be quoted and might be a UTF-7 string
            label = decodeFolderName(label, null);
            if (sb.length() != 0) {
                sb.append("\t");
            }
            sb.append(label);
        }
        return sb.toString();
    }

    // Make sure a non-empty prefix ends with the server's hierarchy delimiter
    private void checkServerFolderPath(Connection connection) throws IOException {
        // Makes sure a non-empty prefix ends with the delimiter, asking the server with LIST "" ""
        // when none is known: prefix INBOX with delimiter "." becomes INBOX..
        if (!TextUtils.isEmpty(mPrefix)) {
            if (mDelimiter == null) {
                // Ask the server for the delimiter
                String tag = writeCommand(connection, "list \"\" \"\"");
                String result = readResponse(connection, tag, "LIST");
                // Should be something like: * LIST (\noselect) "\" ""
                if (result.equals(IMAP_OK)) {
                    PopImapParser p = new PopImapParser(mImapResponse.get(0), 2);
                    p.parseAtom();
                    p.parseListOrNil();
                    mDelimiter = p.parseString();
                }
            }
            // If we have a prefix without the delimiter at its end, append one
            if (!TextUtils.isEmpty(mDelimiter)) {
                if (!mPrefix.endsWith(mDelimiter)) {
                    mPrefix += mDelimiter;
                }
            }
        }
    }

    /**
     * Return a Mailbox type int given an IMAP "list" string
     * @param listType
     * @return the mailbox type; 1 (mail) if no map entry is found for listType
     */
    public static int getMailboxType(String listType) {
        // Unknown or null list types map to 1.
        Integer type = sListTypeToMailboxType.get(listType);
        return (type == null) ? 1 : type.intValue();
    }

    private void updateProviderLabels(long rowId, String labels) {
        Uri idUri =
                ContentUris.withAppendedId(EmailContent.Message.CONTENT_URI, rowId);
        ContentValues cv = new ContentValues();
        // A null labels value clears the column.
        cv.put("labels", labels);
        mContext.getContentResolver().update(idUri, cv, null, null);
    }

    /**
     * Return a list type given a mailbox type
     *
     * @param boxType
     * @return the list type, or null if there is none
     */
    public static String getListType(int boxType) {
        // Returns null for mailbox types with no list attribute.
        return sMailboxTypeToListType.get(boxType);
    }

    // Drafts, Outbox, Sent, Trash
    private static final int[] DEFAULT_MAILBOXES = new int[] {
        3, 4, 5, 6
    };

    // Resource array including default mailbox names
    private static final int[] DEFAULT_MAILBOX_NAME_ARRAYS = new int[] {
        R.array.drafts_folder_names, 0,
        R.array.sent_folder_names, R.array.trash_folder_names
    };
}
