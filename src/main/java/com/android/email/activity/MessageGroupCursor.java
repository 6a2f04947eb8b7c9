package com.android.email.activity;

import android.content.Context;
import android.content.CursorLoader;
import android.database.Cursor;
import android.database.CursorWrapper;
import android.net.Uri;
import android.util.LruCache;

import com.android.email.EmailDateUtils;
import com.android.email.util.MessageDetailsUtilities;
import com.android.emailcommon.mail.Address;
import com.android.emailcommon.provider.Account;
import com.android.emailcommon.provider.Mailbox;

import java.util.Calendar;
import java.util.HashMap;

public class MessageGroupCursor {

    /**
     * Shared by all wrappers and holds at most 10 mailbox types. A mailbox that cannot be found is
     * cached as type -1, so it is not looked up again until evicted.
     */
    private static LruCache<Long, Integer> sMailboxTypeCache = new LruCache<Long, Integer>(10);

    /**
     * Holds at most 8 addresses. Accounts without an address are never stored, so they are looked
     * up again on every row that refers to them.
     */
    private static LruCache<Long, String> sAccountAddressCache = new LruCache<Long, String>(8);

    /**
     * Loader that wraps its result in a {@link MessageGroupCursorWrapper}.
     */
    public static class MessageGroupCursorLoader extends CursorLoader {
        final long mMailboxId;
        final long mMessageId;
        final Context mContext;

        public MessageGroupCursorLoader(Context context, Uri uri, String[] projection,
                String selection, String[] selectionArgs, String sortOrder, long mailboxId,
                long messageId) {
            super(context, uri, projection, selection, selectionArgs, sortOrder);
            mMailboxId = mailboxId;
            mMessageId = messageId;
            mContext = context;
        }

        /**
         * Runs on the loader's background thread, which is where the wrapper constructor's per-row
         * mailbox and account lookups take place.
         */
        @Override
        public final Cursor loadInBackground() {
            // TODO This should probably be set in the loader itself. No adaptor should care about
            // the mailbox ID of the cursor.
            return new MessageGroupCursorWrapper(mContext, super.loadInBackground(), mMailboxId,
                    mMessageId);
        }

        /**
         * Content changes are ignored; the loader does not reload by itself.
         */
        @Override
        public void onContentChanged() {
        }
    }

    /**
     * Subclass of CursorWrapper that adds a few functions:
     * - Overrides moveToXxx() to skip the rows hidden by message grouping.
     * - MessageGroupInfo cache
     */
    public static class MessageGroupCursorWrapper extends CursorWrapper {
        final Context mContext;

        final long mMailboxId;
        public final long mMessageId;

        private int mPosition;

        private int mCount;

        final HashMap<Long, MessageGroupInfo> mMessageGroupInfoCache
                = new HashMap<Long, MessageGroupInfo>();

        /**
         * Number of leading wrapped rows hidden by grouping. Logical position p maps to wrapped
         * row p + mAdjustOffset. It is 0 until groupMessages is called.
         */
        private int mAdjustOffset;

        /**
         * Builds no info cache and sets the mailbox ID to -1, so getInfo returns null for every
         * ID.
         */
        /** The mailbox of the grouped messages (null when the wrapper has none). */
        public com.android.emailcommon.provider.Mailbox getMailbox() {
            return com.android.emailcommon.provider.Mailbox.restoreMailboxWithId(mContext, mMailboxId);
        }

        public MessageGroupCursorWrapper(Context context, Cursor wrapped, long messageId) {
            super(wrapped);

            mContext = context;
            mMessageId = messageId;
            mMailboxId = -1;
            mCount = wrapped.getCount();
        }

        /**
         * Builds the MessageGroupInfo cache from all rows of {@code wrapped}.
         */
        public MessageGroupCursorWrapper(Context context, Cursor wrapped, long mailboxId,
                long messageId) {
            super(wrapped);

            mContext = context;

            // Need to call moveToPosition regardless of position, in order to (re)start
            // the count until end of cursor
            final int pos = wrapped.getPosition();
            wrapped.moveToPosition(-1);
            // Initialize the MessageGroupInfo cache while we're at it.
            while (wrapped.moveToNext()) {
                // Column indices are fixed: 12 is the mailbox ID, 13 the account ID, 19 the
                // timestamp, 14 to 16 the from, to and cc addresses, and 0 the message ID used as
                // the cache key. If a message ID repeats, the later row wins.
                final int type = getMailboxType(wrapped.getLong(12));
                final String emailAddress = getAccountAddress(wrapped.getLong(13));
                final long timestamp = wrapped.getLong(19);
                final Calendar cTimeStamp = Calendar.getInstance();
                cTimeStamp.setTimeInMillis(timestamp);

                // The year is added to the long date only when the message year differs from the
                // current year. For example, a message from last year gets the year and one from
                // this year does not.
                final String messageYear = String.format("%tY", cTimeStamp);
                cTimeStamp.setTimeInMillis(System.currentTimeMillis());
                final String currentYear = String.format("%tY", cTimeStamp);

                final String longDate = MessageDetailsUtilities.formatDate(context, timestamp,
                        !currentYear.equals(messageYear), true);
                final String shortDate = EmailDateUtils.getRelativeTimeSpanString(context, timestamp)
                        .toString();
                final Address[] cc = Address.unpack(wrapped.getString(16));
                final Address[] to = Address.unpack(wrapped.getString(15));
                final Address[] from = Address.unpack(wrapped.getString(14));

                mMessageGroupInfoCache.put(wrapped.getLong(0), new MessageGroupInfo(type,
                        emailAddress, longDate, shortDate, to, cc, from));
            }
            // Puts the wrapped cursor back where the caller left it. The wrapper's own mPosition
            // starts at 0.
            wrapped.moveToPosition(pos);

            mMailboxId = mailboxId;
            mMessageId = messageId;
            // Starts ungrouped, with every wrapped row visible.
            mCount = wrapped.getCount();
        }

        /**
         * Move the cursor to an absolute position. The valid range of vale is -1 <= position <=
         * count.
         * Called by the cursor move...() methods.
         */
        @Override
        public boolean moveToPosition(int newPosition) {
            final int count = getCount();
            final int adjPosition = newPosition + mAdjustOffset;
            boolean ret;

            // Only positions 0 to count-1 are shifted. -1 and positions at or past count go to the
            // wrapped cursor unchanged. For example, with 10 wrapped rows after groupMessages(4),
            // the offset is 6, so logical 0 maps to wrapped 6 and logical 3 to wrapped 9.
            if (newPosition >= count) {
                ret = super.moveToPosition(newPosition);
            } else if (newPosition >= 0) {
                ret = super.moveToPosition(adjPosition);
            } else {
                ret = super.moveToPosition(newPosition);
            }

            // A failed move resets the logical position to -1, so a following moveToNext starts
            // again at row 0.
            if (!ret) {
                mPosition = -1;
            } else {
                mPosition = newPosition;
            }

            return ret;
        }

        /**
         * Move the cursor to an offset from the current position.
         */
        @Override
        public final boolean move(int offset) {
            // Offsets are applied to the logical position, not the wrapped one, so hidden rows are
            // never reached by relative moves.
            return moveToPosition(mPosition + offset);
        }

        /**
         * Move the cursor to the first row.
         */
        @Override
        public final boolean moveToFirst() {
            return moveToPosition(0);
        }

        /**
         * Move the cursor to the last row.
         */
        @Override
        public final boolean moveToLast() {
            return moveToPosition(getCount() - 1);
        }

        /**
         * Move the cursor to the next row.
         */
        @Override
        public final boolean moveToNext() {
            return moveToPosition(mPosition + 1);
        }

        /**
         * Move the cursor to the previous row.
         */
        @Override
        public final boolean moveToPrevious() {
            return moveToPosition(mPosition - 1);
        }

        /**
         * Whether the cursor is pointing to the first row.
         */
        @Override
        public final boolean isFirst() {
            return (mPosition == 0) && (getCount() != 0);
        }

        /**
         * Whether the cursor is pointing to the last row.
         */
        @Override
        public final boolean isLast() {
            int cnt = getCount();
            return (mPosition == (cnt - 1)) && (cnt != 0);
        }

        /**
         * Whether the cursor is pointing to the position before the first row.
         */
        @Override
        public final boolean isBeforeFirst() {
            return (getCount() == 0 || mPosition == -1);
        }

        /**
         * Whether the cursor is pointing to the position after the last row.
         */
        @Override
        public final boolean isAfterLast() {
            return (getCount() == 0 || mPosition == getCount());
        }

        /**
         * Return the current position of the cursor.
         */
        @Override
        public int getPosition() {
            // Returns the logical position, which is smaller than the wrapped position by
            // mAdjustOffset.
            return mPosition;
        }

        public MessageGroupInfo getInfo(long id) {
            return mMessageGroupInfoCache.get(id);
        }

        public long getMailboxId() {
            return mMailboxId;
        }

        /**
         * Returns the mailbox type of the provided {@code mailboxId}.
         */
        private int getMailboxType(long mailboxId) {
            Integer mailboxType = sMailboxTypeCache.get(mailboxId);
            if (mailboxType == null) {
                Mailbox mailbox = Mailbox.restoreMailboxWithId(mContext, mailboxId);
                mailboxType = (mailbox == null) ? -1 : mailbox.mType;
                sMailboxTypeCache.put(mailboxId, mailboxType);
            }
            return mailboxType;
        }

        @Override
        public int getCount() {
            // May be smaller than the wrapped count while messages are grouped.
            return mCount;
        }

        /**
         * Returns the email address associated with the provided {@code accountId}, or
         * {@code null} if not found.
         */
        private String getAccountAddress(long accountId) {
            String emailAddress = null;
            // Only normal accounts are looked up. Any other account ID yields null.
            if (Account.isValidAccountId(accountId)) {
                emailAddress = sAccountAddressCache.get(accountId);
                if (emailAddress == null) {
                    final Account account = Account.restoreAccountWithId(mContext, accountId);
                    emailAddress = (account == null) ? null : account.mEmailAddress;
                    // LruCache does not accept null values
                    if (emailAddress != null) {
                        sAccountAddressCache.put(accountId, emailAddress);
                    }
                }
            }
            return emailAddress;
        }

        /**
         * Shows only the last messageCount wrapped rows. The offset is non-negative only when
         * messageCount is at most the wrapped count. The current logical position is not changed.
         */
        public void groupMessages(int messageCount) {
            mCount = messageCount;
            mAdjustOffset = getWrappedCursor().getCount() - mCount;
        }

        /**
         * Shows all wrapped rows again, with logical and wrapped positions equal.
         */
        public void unGroupMessages() {
            mCount = getWrappedCursor().getCount();
            mAdjustOffset = 0;
        }

    }

    /**
     * Info (metadata) for the messages shown in the list: mailbox type, account address,
     * formatted dates and recipient/sender addresses, prefetched per message.
     */
    public static class MessageGroupInfo {
        public final int mMailboxType;
        public final String mEmailAddress;
        public final String mLongDate;
        public final String mShortDate;
        public final Address[] mTo;
        public final Address[] mCc;
        public final Address[] mFrom;

        /**
         * The arrays are stored as passed in, not copied.
         */
        MessageGroupInfo(int mailboxType, String emailAddress, String longDate, String shortDate,
                Address[] to, Address[] cc, Address[] from) {
            mMailboxType = mailboxType;
            mEmailAddress = emailAddress;
            mLongDate = longDate;
            mShortDate = shortDate;
            mTo = to;
            mCc = cc;
            mFrom = from;
        }
    }
}
