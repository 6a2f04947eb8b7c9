package com.android.email.activity;

import android.content.Context;
import android.content.CursorLoader;
import android.database.Cursor;
import android.database.CursorWrapper;
import android.database.MatrixCursor;
import android.net.Uri;
import android.text.TextUtils;

import com.android.email.MessageListContext.MailboxFilter;
import com.android.email.data.ThrottlingCursorLoaderWithLimit;
import com.android.email.service.ServiceController;
import com.android.email.util.EmailGamsAccountUtils;
import com.android.email.widget.TriageView;
import com.android.email.widget.TriageView.Triage;
import com.android.emailcommon.mail.MessagingException;
import com.android.emailcommon.provider.Account;
import com.android.emailcommon.provider.EmailContent;
import com.android.emailcommon.provider.EmailContent.Conversation;
import com.android.emailcommon.provider.EmailContent.Message;
import com.android.emailcommon.provider.EmailContent.Message.SearchCategory;
import com.android.emailcommon.provider.EmailContent.Message.SearchLocale;
import com.android.emailcommon.provider.Mailbox;
import com.android.emailcommon.service.SearchParams;

import java.util.ArrayList;

/**
 * Implementation of CursorLoaders for loading MessagesCursor by all call sites of loading
 * messages list.
 */
public class MessagesLoader {
    /**
     * Cursor wrapper that holds some parameters and results of the loading which can be needed
     * for getting some loading status while handling messages cursor updates.
     */
    public static class MessagesCursor extends BaseMessagesCursor {

        /**
         * Indicates whether the account or mailbox have been found. It is simply based on
         * the validity of the accountId or mailboxId specified in the loader that was
         * used for loading this cursor.
         */
        public final boolean mIsFound;

        /** The account to which the mailbox belongs */
        public final Account mAccount;

        /**
         * The mailbox that the cursor is associated with.
         * Note that it can be <code>null</code> if mailboxId is invalid (combined or search mailbox for example).
         */
        public final Mailbox mMailbox;

        /** Indicate whether the mailbox is refreshable */
        public final boolean mIsRefreshable;

        /** The total number of EmailProvider accounts */
        public final int mCountTotalAccounts;

        /** Indicates whether the cursor is showing a Draft mailbox */
        public final boolean mIsDraftMailbox;

        /** Indicates whether the cursor is showing a Sent mailbox */
        public final boolean mIsSentMailbox;

        /** The triage action type for the list */
        public final TriageView.Triage mTriageType;

        private MessagesCursor(Cursor cursor, boolean isFound, Account account, Mailbox mailbox, boolean isRefreshable,
                int countTotalAccounts, boolean isDraftMailbox, boolean isSentMailbox, boolean isConversation,
                TriageView.Triage triageType) {
            super(cursor, isConversation);
            mIsFound = isFound;
            mAccount = account;
            mMailbox = mailbox;
            mIsRefreshable = isRefreshable;
            mCountTotalAccounts = countTotalAccounts;
            mIsDraftMailbox = isDraftMailbox;
            mIsSentMailbox = isSentMailbox;
            mTriageType = triageType;
        }
    }

    /**
     * Cursor used when we are dealing with server search results.
     */
    public static class SearchResultsCursor extends MessagesCursor {

        /** The mailbox searched on the server */
        private final Mailbox mSearchedMailbox;

        /** Search results count */
        private final int mResultsCount;

        private SearchResultsCursor(Cursor cursor, boolean isFound, Account account, Mailbox mailbox,
                boolean isRefreshable, int countTotalAccounts, boolean isConversation,
                Mailbox searchedMailbox, int resultsCount, TriageView.Triage triageType) {
            // Search results are never flagged as draft or sent, even when the searched mailbox is
            // one of those.
            super(cursor, isFound, account, mailbox, isRefreshable, countTotalAccounts, false, false,
                    isConversation, triageType);
            mSearchedMailbox = searchedMailbox;
            mResultsCount = resultsCount;
        }

        public int getResultsCount() {
            return mResultsCount;
        }

        public Mailbox getSearchedMailbox() {
            return mSearchedMailbox;
        }
    }

    /**
     * Abstract CursorLoader implementation that takes care of initializing a MessagesCursor
     */
    abstract static class AbstractMessagesCursorLoader extends ThrottlingCursorLoaderWithLimit {
        protected final Context mContext;
        protected final long mAccountId;
        protected final long mOriginalMailboxId;
        protected final long mSearchedMailboxId;
        protected final String mQuery;
        protected final SearchCategory mSearchCategory;
        protected final long mMailboxId;
        protected MailboxFilter mMailboxFilter;

        protected int mResultsCount = -1;
        /** The searched mailbox used for server search */
        protected Mailbox mSearchedMailbox;

        public AbstractMessagesCursorLoader(Context context, Uri uri, String[] projection,
                String selection, String[] selectionArgs, String sortOrder, long accountId,
                long mailboxId, String query, SearchCategory searchCategory, MailboxFilter mailboxFilter,
                long searchedMailboxId, int triggerLimit, int settleDelay) {
            super(context, uri, projection, selection, selectionArgs, sortOrder,
                    triggerLimit, settleDelay);
            mContext = context;
            mAccountId = accountId;
            mOriginalMailboxId = mailboxId;
            mSearchedMailboxId = searchedMailboxId;
            mQuery = query;
            mSearchCategory = searchCategory;
            // For a server search the list is read from the searched mailbox. mOriginalMailboxId
            // keeps the caller's mailbox, which is what SearchParams receives as the search
            // source.
            mMailboxId = !isServerSearch() ? mailboxId : searchedMailboxId;
            mMailboxFilter = mailboxFilter;
        }
        
        public AbstractMessagesCursorLoader(Context context, Uri uri, String[] projection,
                String selection, String[] selectionArgs, String sortOrder, long accountId,
                long mailboxId, String query, SearchCategory searchCategory, MailboxFilter mailboxFilter,
                long searchedMailboxId) {
            // Default throttling: 150 is passed as triggerLimit and 2500 as settleDelay.
            this(context, uri, projection, selection, selectionArgs, sortOrder, accountId, 
                mailboxId, query, searchCategory, mailboxFilter, searchedMailboxId, 
                150, 2500);
        }

        /**
         * Indicates if we are doing a server side search
         * @return true if doing a server side search, false otherwise
         */
        public boolean isServerSearch() {
            // -1 marks "no server search"; every constructor that takes no searched mailbox passes
            // -1L.
            return mSearchedMailboxId != -1L;
        }

        /**
         * Final so every subclass result goes through loadExtras. The order matters: the server
         * search runs first, the selection is then rebuilt from the loader fields, and only then
         * does the base query run.
         */
        @Override
        public final Cursor loadInBackground() {
            // If it's a server search
            if (isServerSearch()) {
                // Runs before the local query, so the query made later in this same load sees the
                // outcome of the search.
                searchOnServer();
            }
            // Update selection if necessary
            prepareSelection();
            // Now loading the cursor
            return loadExtras(super.loadInBackground(), isConversation());
        }

        protected void searchOnServer() {
            // mResultsCount starts at -1, so the remote search runs only while no non-negative
            // count has been stored. Reloads after that reuse the stored count and do not search
            // again.
            if (mResultsCount < 0) {
                // Restored once and reused on later loads. It can be null if no mailbox has this
                // id.
                if (mSearchedMailbox == null) {
                    mSearchedMailbox = Mailbox.restoreMailboxWithId(mContext, mSearchedMailboxId);
                }
                try {
                    SearchParams searchParams = new SearchParams(mOriginalMailboxId, mQuery,
                            SearchLocale.REMOTE, mSearchCategory);
                    // If searchMessages throws, the count keeps its previous value and the next
                    // load tries the search again. Until then SearchResultsCursor reports that
                    // value, -1 at first.
                    mResultsCount =
                            ServiceController.searchMessages(mContext, mAccountId, searchParams);
                } catch (MessagingException e) {
                    // Ignore remote search exception at this point
                }
            }
        }

        /**
         * Prepares the selection clause, using the fields in the loader, if necessary. This is
         * a leaf call from {@link #loadInBackground()}.
         */
        protected abstract void prepareSelection();

        /**
         * @return true if it's a conversation cursor loader
         */
        protected abstract boolean isConversation();

        /**
         * Add some extras and some boolean flags into the cursor so it will be easier by caller to
         * manipulate a MessagesCursor instead of using plain cursor return by the loader.
         *
         * @param cursor to wrap
         * @return the final result cursor, wrapped with a MessagesCursor or SearchResultCursor
         */
        protected Cursor loadExtras(Cursor cursor, boolean isConversation) {
            Account account = null;
            Mailbox mailbox = null;
            boolean isFound = false;

            boolean isRefreshable = false;
            boolean isDraftMailbox = false;
            boolean isSentMailbox = false;
            // Queried on every load so the count reflects accounts added or removed since the last
            // load.
            int countTotalAccounts = EmailContent.count(mContext, Account.CONTENT_URI);

            // A negative id is a virtual mailbox with no row to restore. It counts as found when
            // at least one account exists, except when there is exactly one account and mAccountId
            // is 1152921504606846976L.
            if (mMailboxId < 0) {
                // Virtual mailboxes: check that some accounts do exist
                isFound = (countTotalAccounts != 0) && (
                        countTotalAccounts != 1 || mAccountId != 1152921504606846976L);
            } else {
                // Real mailbox: check the mailbox and the related account
                mailbox = Mailbox.restoreMailboxWithId(mContext, mMailboxId);
                // A null mailbox means the id matched no row: isFound stays false and account
                // stays null.
                if (mailbox != null) {
                    // 5 is the sent mailbox type, 3 the drafts mailbox type
                    if (mailbox.mType == Mailbox.TYPE_SENT) {
                        isSentMailbox = true;
                    } else if (mailbox.mType == Mailbox.TYPE_DRAFTS) {
                        isDraftMailbox = true;
                    }
                    // If the mailbox exists, find the related account whose type determines which
                    // triage action button is displayed
                    account = Account.restoreAccountWithId(mContext, mailbox.mAccountKey);
                    if (account != null) {
                        isFound = true;
                        isRefreshable = Mailbox.isRefreshable(mContext, mMailboxId, account.isEasAccount(mContext));
                    } else {
                        // No account: treat the mailbox as not found
                        mailbox = null;
                    }
                }
            }


            // When either account or mailbox is null, the triage type comes from account-wide
            // counts rather than from this mailbox.
            TriageView.Triage triageType = getTriageType(account, mailbox);
            // Now wrapping the cursor with all the extras we need
            return wrapCursor(cursor, isFound, account, mailbox, isRefreshable, countTotalAccounts,
                    isDraftMailbox, isSentMailbox, isConversation, triageType);
        }

        /**
         * Based on the account and mailbox, determine the type of triage action button the list
         * should show.
         *
         * @param account The account the mailbox is under. Null for combined view.
         * @param mailbox The mailbox whose messages the list is showing. Null for combined view.
         * @return Triage object associated with account. For combined view without pop3
         *         accounts, it returns Triage.Archive if all accounts are Google accounts, else
         *         Triage.Move; with pop3 accounts it returns Triage.Unread.
         */
        private Triage getTriageType(Account account, Mailbox mailbox) {
            // Unread is the default and is kept whenever any POP3 account exists.
            Triage triageType = Triage.Unread;
            if (account != null && mailbox != null) {
                // If this is a regular account, determine the archive policy based on the
                // account/mailbox type.
                triageType = getTriageTypeForAccountAndMailbox(account, mailbox);
            } else {
                // Without pop3 accounts, show archive only if all accounts are Google accounts,
                // otherwise show move.
                int pop3Accounts = EmailGamsAccountUtils.countAccountsByServiceType(mContext,
                        "com.android.email",
                        "pop3");
                if (pop3Accounts == 0) {
                    int google =
                            EmailGamsAccountUtils.countAccountsByAccountType(mContext,
                                    "com.amazon.pim.account.google");
                    int totalAccounts = EmailGamsAccountUtils.countAccountsByAccountType(
                            mContext, null);
                    int nonGoogle = totalAccounts - google;
                    // Example: 3 accounts, all Google, gives nonGoogle = 0 and so Archive. 3
                    // accounts with 2 Google gives 1 and so Move. With no accounts at all
                    // nonGoogle is also 0, so Archive.
                    triageType = (nonGoogle == 0) ? Triage.Archive : Triage.Move;
                }
            }
            return triageType;
        }

        /**
         * Wrap a given cursor with some additional informations and some boolean flags in a
         * dedicated instance of cursor inherited from MessagesCursor.
         *
         * @param cursor the resulting cursor to return
         * @param isFound indicates whether the account or mailbox have been found
         * @param account the account to which the mailbox belongs
         * @param mailbox the mailbox being displayed
         * @param isDraftMailbox indicates whether the mailbox is Draft (based on its type)
         * @param isSentMailbox indicates whether the mailbox is Sent (based on its type)
         * @param triageType based on the account and mailbox, this indicates which triage button
         * we should display.
         * @return the wrapped cursor
         */
        protected Cursor wrapCursor(Cursor cursor, boolean isFound, Account account,
                Mailbox mailbox, boolean isRefreshable, int countTotalAccounts,
                boolean isDraftMailbox, boolean isSentMailbox, boolean isConversation,
                TriageView.Triage triageType) {
            // Now wrapping the cursor with all the extras
            return isServerSearch()
                    ? new SearchResultsCursor(cursor, isFound, account, mailbox, isRefreshable,
                    countTotalAccounts, isConversation, mSearchedMailbox, mResultsCount, triageType)
                    : new MessagesCursor(cursor, isFound, account, mailbox, isRefreshable,
                    countTotalAccounts, isDraftMailbox, isSentMailbox, isConversation, triageType);
        }

        /**
         * Determine the triage type based on the mailbox and account.
         *
         * @param account The account the mailbox is under.
         * @param mailbox The mailbox whose messages are being showed.
         * @return the triage type to use with the list.
         */
        private TriageView.Triage getTriageTypeForAccountAndMailbox(Account account, Mailbox mailbox) {
            TriageView.Triage triageType = Triage.Unread;
            // Moving needs both the account capability and a mailbox that allows moves. Archive
            // additionally needs label support and an archivable mailbox. In every other case the
            // type stays Unread.
            boolean supportsMoveMessages = account.supportsMoveMessages(mContext) &&
                    Mailbox.canHaveMessagesMoved(mailbox.mType);
            if (supportsMoveMessages) {
                if (Account.supportsLabels(mContext, account.mId) && Mailbox.isArchivable(mailbox.mType)) {
                    triageType = Triage.Archive;
                } else {
                    triageType = Triage.Move;
                }
            }
            return triageType;
        }
    }

    /**
     * Subclass of {@link AbstractMessagesCursorLoader} for creating message list cursor
     */
    static class MessagesCursorLoader extends AbstractMessagesCursorLoader {
        public MessagesCursorLoader(Context context, long accountId, long mailboxId,
                MailboxFilter mailboxFilter) {
            // No query, NO_FILTER and -1L produce a plain mailbox list without server search.
            this(context, accountId, mailboxId, null, SearchCategory.NO_FILTER, mailboxFilter,
                    -1L);
        }

        public MessagesCursorLoader(Context context, long accountId, long mailboxId, String query,
                SearchCategory searchCategory, MailboxFilter mailboxFilter) {
            this(context, accountId, mailboxId, query, searchCategory, mailboxFilter,
                    -1L);
        }

        public MessagesCursorLoader(Context context, long accountId, long mailboxId, String query,
                SearchCategory searchCategory, MailboxFilter mailboxFilter, long searchedMailboxId) {
            // Newest first by server timestamp.
            super(context, Message.getUri(mailboxId, searchedMailboxId), Message.MESSAGE_PROJECTION,
                    null, null, "syncServerTimeStamp DESC", accountId, mailboxId,
                    query, searchCategory, mailboxFilter, searchedMailboxId);
        }

        @Override
        protected void prepareSelection() {
            ArrayList<String> selectionList = new ArrayList<String>();

            String selection = Message.buildMessageListSearchSelection(
                    mContext, mAccountId, mMailboxId, mSearchCategory, mQuery, selectionList);

            // The filter is layered on top of the search selection. false selects the message form
            // rather than the conversation form.
            if (mMailboxFilter != null && mMailboxFilter.isFiltered()) {
                selection = Message.buildFilteredSearchSelection(
                        selection, mMailboxFilter.toQueryString(), false /* not conversation */);
            }

            // A null selection leaves the loader's current selection and args untouched.
            if (selection != null) {
                // Set the selection only if it's a valid one
                setSelection(selection);
                // Args are replaced only when the built selection collected at least one value.
                if (selectionList.size() > 0) {
                    String[] selectionArgs = new String[selectionList.size()];
                    // toArray fills and returns the pre-sized array because it has exactly the
                    // right length.
                    selectionArgs = selectionList.toArray(selectionArgs);
                    setSelectionArgs(selectionArgs);
                }
            }
        }

        @Override
        protected boolean isConversation() {
            return false;
        }
    }

    /**
     * Subclass of {@link CursorLoader} that produces {@link DummyResultCursor}.
     */
    static class DummyCursorLoader extends CursorLoader {
        public DummyCursorLoader(Context context) {
            super(context);
        }

        @Override
        public Cursor loadInBackground() {
            // Always an empty result, with no query made.
            return new DummyResultCursor();
        }
    }

    public static class DummyResultCursor extends CursorWrapper {
        private DummyResultCursor() {
            // Zero rows but the full message projection, so code that looks up columns by the
            // message projection still finds them. The private constructor means only this loader
            // creates it.
            super(new MatrixCursor(Message.MESSAGE_PROJECTION));
        }
    }

    public static class SenderMessagesCursorLoader extends AbstractMessagesCursorLoader {
        /**
         * Hides the superclass mMailboxId. prepareSelection here reads the caller's mailbox, not
         * the -2L given to the superclass.
         */
        private long mMailboxId;
        private String mSenderEmail;

        private static final String SENDER_SELECTION = "senderEmail=?";
        private static final String MAILBOX_SENDER_SELECTION = "mailboxKey=? AND senderEmail=?";
        private static final String ALL_INBOX_SENDER_SELECTION =
                "mailboxKey IN (SELECT _id FROM Mailbox WHERE type = 0) AND senderEmail=?";

        public SenderMessagesCursorLoader(Context context, long accountId, long mailboxId,
                String senderEmail, int triggerLimit, int settleDelay) {
            // The superclass receives the fixed account id and -2L, not the constructor arguments.
            // So loadExtras treats this list as a virtual mailbox and restores no Mailbox. The
            // caller's mailbox is kept in mMailboxId below and used only for the selection.
            super(context, Message.CONTENT_URI, Message.MESSAGE_PROJECTION, null, null,
                    "syncServerTimeStamp DESC",
                    1152921504606846976L, -2L, null,
                    null, null, -1L, triggerLimit, settleDelay);
            mSenderEmail = senderEmail;
            mMailboxId = mailboxId;
        }

        @Override
        protected void prepareSelection() {
            // Selection clause depends whether the mailboxId is a real mailbox or a combined one.
            if (mMailboxId != -2L
                    && mMailboxId != -7L) {
                setSelection(MAILBOX_SENDER_SELECTION);
                setSelectionArgs(new String[] { Long.toString(mMailboxId), mSenderEmail });
            } else {
                setSelection(ALL_INBOX_SENDER_SELECTION);
                setSelectionArgs(new String[] { mSenderEmail });
            }
        }

        @Override
        protected boolean isConversation() {
            return false;
        }
    }

    public static class SenderConversationCursorLoader extends AbstractMessagesCursorLoader {

        public SenderConversationCursorLoader(Context context, long accountId, long mailboxId,
                String senderEmail, int triggerLimit, int settleDelay) {
            // getUri is static because it is evaluated as a superclass constructor argument,
            // before the instance exists.
            super(context, getUri(mailboxId, senderEmail), Conversation.VIEW_PROJECTION,
                    null, null, "syncServerTimeStamp desc",
                    accountId, mailboxId, null, null, null, -1L,
                    triggerLimit, settleDelay);
        }

        /**
         * The sender email becomes a URI path segment; Uri.Builder.appendPath encodes it.
         */
        private static Uri getUri(long mailboxId, String senderEmail) {
            // -2 is the combined inboxes view, -7 the VIP view
            if (mailboxId == -2L) {
                return Conversation.CONTENT_SENDER_EMAIL_COMBINED_VIEW_URI.buildUpon()
                        .appendPath(senderEmail)
                        .build();
            } else if (mailboxId == -7L) {
                return Conversation.CONTENT_SENDER_EMAIL_VIP_VIEW_URI.buildUpon()
                        .appendPath(senderEmail)
                        .build();
            } else {
                return Conversation.CONTENT_SENDER_EMAIL_VIEW_URI.buildUpon()
                        .appendPath(Long.toString(mailboxId))
                        .appendPath(senderEmail)
                        .build();
            }
        }

        /**
         * Left empty, so the selection stays the null passed to the constructor.
         */
        @Override
        protected void prepareSelection() {
            // Mailbox and sender are already part of the URI
        }

        @Override
        protected boolean isConversation() {
            return true;
        }
    }

    /**
     * Subclass of {@link AbstractMessagesCursorLoader} for creating conversation view cursor.
     */
    static class ConversationCursorLoader extends AbstractMessagesCursorLoader {

        public ConversationCursorLoader(Context context, long accountId, long mailboxId,
                MailboxFilter mailboxFilter) {
            this(context, accountId, mailboxId, null, null, mailboxFilter);
        }

        public ConversationCursorLoader(Context context, long accountId, long mailboxId,
                String query, SearchCategory searchCategory, MailboxFilter mailboxFilter) {
            this(context, accountId, mailboxId, query, searchCategory, mailboxFilter,
                    -1L);
        }

        public ConversationCursorLoader(Context context, long accountId, long mailboxId, String query,
                SearchCategory searchCategory, MailboxFilter mailboxFilter, long searchedMailboxId) {
            super(context, Conversation.getUri(mailboxId, searchedMailboxId),
                    Conversation.VIEW_PROJECTION, null, null,
                    "syncServerTimeStamp desc", accountId, mailboxId,
                    query, searchCategory, mailboxFilter, searchedMailboxId);
        }

        @Override
        protected boolean isConversation() {
            return true;
        }

        @Override
        protected void prepareSelection() {
            // A selection is built only for a query with a category, or for an active filter.
            // Otherwise the URI alone defines the list.
            if ((!TextUtils.isEmpty(mQuery) && mSearchCategory != null)
                    || (mMailboxFilter != null && mMailboxFilter.isFiltered())) {
                ArrayList<String> selectionList = new ArrayList<String>();
                String selection = Conversation.buildConversationSearchSelection(mContext,
                        mSearchCategory, mQuery, selectionList);
                // true selects the conversation form of the filtered selection.
                if (mMailboxFilter != null) {
                    // Append filter parameters to selection
                    selection = Message.buildFilteredSearchSelection(selection,
                            mMailboxFilter.toQueryString(), true);
                }
                // A null selection leaves the loader's current selection and args untouched.
                if (selection != null) {
                    // Set the selection only if it's a valid one
                    setSelection(selection);
                    if (selectionList.size() > 0) {
                        String[] selectionArgs = new String[selectionList.size()];
                        selectionArgs = selectionList.toArray(selectionArgs);
                        setSelectionArgs(selectionArgs);
                    }
                }
            }
        }
    }
}
