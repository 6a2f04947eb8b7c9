/*
 * Binds message or conversation rows of a cursor to MessageListItem views, or only the subject to
 * a plain TextView. swapCursor reads the conversation mode from a BaseMessagesCursor, and any
 * other cursor means message mode. bindView, getMessageId and the bind methods use that mode to
 * pick column indices, which differ between the two layouts. Sender, VIP marking, account color
 * and selectability are copied into each item, and account email addresses are looked up once per
 * account and cached. shouldShowCheckmark casts the current cursor to
 * MessagesLoader.MessagesCursor, so bound rows must come from such a cursor.
 */
package com.android.email.activity;

import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.text.Html;
import android.util.LongSparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

import com.amazon.pim.utils.IdFilterCursor;
import com.android.email.R;
import com.android.email.ResourceHelper;
import com.android.email.provider.VIPQueryCache;
import com.android.email.util.MessageUtils;
import com.android.emailcommon.provider.Account;
import com.android.emailcommon.provider.EmailContent;
import com.android.emailcommon.provider.Mailbox;
import com.android.emailcommon.utility.ConversationUtils;

import java.util.Arrays;
import java.util.Collections;

/**
 * The MessagesAdapter is used to bind each message (or Conversation) row
 */
public class BaseMessagesAdapter extends CursorAdapter {

    /**
     * String to be used as separator between recipients
     */
    static final String RECIPIENTS_SEPARATOR = "; ";

    /**
     * Conversation mode, taken from the cursor in swapCursor
     */
    protected boolean mIsConversationView;
    /**
     * Shared instance that supplies the per-account color paint for the chip.
     */
    protected final ResourceHelper mResourceHelper;
    protected final Context mContext;

    /**
     * Read once from resources; when false, no row is marked VIP.
     */
    private boolean mVipTreatment;

    public BaseMessagesAdapter(Context context) {
        // With autoRequery off, new data arrives only through swapCursor.
        super(context, null, false /* autoRequery */);
        mContext = context;
        Resources res = context.getResources();
        mResourceHelper = ResourceHelper.getInstance();
        mVipTreatment = res.getBoolean(R.bool.apply_vip_treatment);
    }


    /**
     * Check if conversation mode is on.
     */
    public boolean isConversationView() {
        return mIsConversationView;
    }

    /**
     * Get the most recent message ID (if existing messages haven't been deleted or merged,
     * they are constant)
     */
    protected long getMessageId(Cursor cursor) {
        // Column 3 in conversation mode and 0 in message mode, the same columns
        // BaseMessagesCursor.getRowId uses as the row id.
        long itemId;
        if(mIsConversationView){
            itemId = cursor.getLong(3);
        } else {
            itemId = cursor.getLong(0);
        }

        return itemId;
    }

    protected void notifyDataSetChangedIfSafe() {
        final Cursor c = getCursor();
        // Skips notifying when there is no cursor or it is closed, so views are not rebound from a
        // closed cursor.
        if (c != null && !c.isClosed()) {
            notifyDataSetChanged();
        }
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // Use a custom view for messages
        return new MessageListItem(context);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        // The flag was set by swapCursor for the current cursor; reading one layout's columns with
        // the other's indices would bind wrong fields.
        if (mIsConversationView) {
            bindConversationView(view, context, cursor);
        } else {
            bindMessageView(view, context, cursor);
        }
    }

    /**
     * Runs first in each bind; the base passes null to the item.
     */
    protected void bindViewInit(MessageListItem view, Cursor cursor) {
        view.bindViewInit(null);
    }

    private void bindConversationView(View view, Context context, Cursor cursor) {

        // MessageListItem is the only view type for conversation().
        // The cursor adapter would have called newView() to construct it.
        if (view instanceof MessageListItem) {
            MessageListItem itemView = (MessageListItem) view;

            bindViewInit(itemView, cursor);

            // Copy values from cursor to MessageListItemData element
            itemView.mMailboxId = cursor.getLong(2);
            final long accountId = cursor.getLong(1);
            itemView.mAccountId = accountId;
            itemView.mIsFlagged = (cursor.getInt(11)!= 0);
            int flags = cursor.getInt(9);
            // meeting invite, replied-to and forwarded flags
            itemView.mHasInvite = (flags & EmailContent.Message.FLAG_INCOMING_MEETING_INVITE) != 0;
            itemView.mHasBeenRepliedTo = (flags & EmailContent.Message.FLAG_REPLIED_TO) != 0;
            itemView.mHasBeenForwarded = (flags & EmailContent.Message.FLAG_FORWARDED) != 0;
            itemView.mHasAttachment = (cursor.getInt(12)!= 0);
            itemView.setTimestamp(cursor.getLong(4));
            itemView.mColorChipPaint = shouldShowAccountColor()
                    ? mResourceHelper.getColorCache().getPaint(accountId) : null;
            itemView.mHasPriority = MessageUtils.hasPriority(cursor.getInt(13));
            itemView.mConversationHash = cursor.getString(16);
            itemView.mConversationCount = cursor.getInt(14);
            // Reads mMailboxId and mConversationHash, so it must stay after both are set above.
            itemView.mConversationId = ConversationUtils.computeId(itemView.mMailboxId, itemView.mConversationHash);
            itemView.mMessageId = cursor.getLong(3);

            boolean changeContentDescription = false;

            // Views are recycled, so the content description is refreshed only when the read state
            // differs from the row previously bound to this view.
            boolean read = (cursor.getInt(10) != 0);
            if (read != itemView.mRead) {
                changeContentDescription = true;
            }
            itemView.mRead = read;

            itemView.mSenderList = Sender.unpackAddresses(cursor.getString(21));
            // Expects a non-null comma list in column 22, which is reversed in place: "a,b,c"
            // becomes [c, b, a].
            itemView.mSenderReadList = Arrays.asList(cursor.getString(22).split(","));
            Collections.reverse(itemView.mSenderReadList);
            // Needs both the resource switch and a VIP sender in the unpacked list.
            itemView.mIsVipMessage = mVipTreatment && VIPQueryCache.isVIPConversation(itemView.mSenderList);

            itemView.mSender = new Sender(mContext, cursor, getAccountEmailAddress(itemView.mAccountId),
                        cursor.getString(19), false);

            CharSequence snippet = highlightQuery(cursor
                    .getString(7), false);

            // Only conversation subjects are normalized; message rows show the raw subject.
            itemView.setText(ConversationUtils.normalizeSubject(cursor.getString(5)), snippet, changeContentDescription);
            itemView.setState(
                    shouldShowCheckmark(cursor.getString(12))
                        ? MessageListItem.SelectionState.SELECTABLE
                        : MessageListItem.SelectionState.UNSELECTABLE ,
                    true);

            itemView.bindViewDone();
        }
    }

    /**
     * True when checkmarks are on and either the mailbox is known and not a search mailbox, or the
     * row has a protocol value. E.g. a row in a search mailbox with a null protocol stays
     * unselectable.
     */
    private boolean shouldShowCheckmark(final String protocol) {
        final MessagesLoader.MessagesCursor cursor = (MessagesLoader.MessagesCursor) getCursor();
        final Mailbox mailbox = cursor.mMailbox;
        // type 8 is the search mailbox
        return mCheckmarkShown
            && ((mailbox != null && mailbox.mType != Mailbox.TYPE_SEARCH) || protocol != null);
    }

    public void bindMessageView(View view, Context context, Cursor cursor) {
        // Message layout: 0 id, 1 mailbox, 2 account, 3 sender, 4 subject, 5 timestamp, 6 read, 7
        // flagged, 8 attachment, 9 flags, 10 snippet, 11 priority, 12 protocol, 17 address.
        String subject = cursor.getString(4);

        // For plain TextViews only the subject is set.  Otherwise, it's a MessageListItem
        if (view instanceof TextView) {
            // Plain TextViews get only the subject, parsed as HTML; null becomes empty text.
            if (subject == null) {
                ((TextView) view).setText("");
            } else {
                ((TextView) view).setText(Html.fromHtml(subject));
            }
        } else if (view instanceof MessageListItem) {
            MessageListItem itemView = (MessageListItem) view;
            boolean changeContentDescription = false;

            bindViewInit(itemView, cursor);

            // Copy values from cursor to MessageListItemData element
            itemView.mMessageId = cursor.getLong(0);
            itemView.mMailboxId = cursor.getLong(1);
            final long accountId = cursor.getLong(2);
            itemView.mAccountId = accountId;
            boolean read = (cursor.getInt(6) != 0);
            if (read != itemView.mRead) changeContentDescription = true;
            itemView.mRead = read;
            itemView.mIsFlagged = (cursor.getInt(7) != 0);
            int flags = cursor.getInt(9);
            // meeting invite, replied-to and forwarded flags
            itemView.mHasInvite = (flags & EmailContent.Message.FLAG_INCOMING_MEETING_INVITE) != 0;
            itemView.mHasBeenRepliedTo = (flags & EmailContent.Message.FLAG_REPLIED_TO) != 0;
            itemView.mHasBeenForwarded = (flags & EmailContent.Message.FLAG_FORWARDED) != 0;
            itemView.mHasAttachment = (cursor.getInt(8) != 0);
            itemView.setTimestamp(cursor.getLong(5));
            setSender(context, itemView, cursor, false);
            String mAddress = cursor.getString(17);
            // VIP status for a message is judged from column 17's address rather than from a
            // sender list.
            itemView.mIsVipMessage = mVipTreatment && VIPQueryCache.isVIPMessage(mAddress);
            itemView.mColorChipPaint = shouldShowAccountColor()
                    ? mResourceHelper.getColorCache().getPaint(accountId) : null;
            itemView.mHasPriority = MessageUtils.hasPriority(
                    cursor.getInt(11));
            // A set 0x1000000 bit in the flags forces priority on, whatever column 11 says.
            if ((flags & 0x1000000) != 0) {
                // Override the importance flags
                itemView.mHasPriority = true;
            }
            // -1 for both marks the row as a single message, not a conversation.
            itemView.mConversationCount = -1;
            itemView.mConversationId = -1;

            CharSequence snippet = highlightQuery(cursor
                    .getString(10), false);

            itemView.setText(subject, snippet, changeContentDescription);
            itemView.setState(
                    shouldShowCheckmark(cursor.getString(12))
                        ? MessageListItem.SelectionState.SELECTABLE
                        : MessageListItem.SelectionState.UNSELECTABLE,
                    true);

            itemView.bindViewDone();
        }
    }

    /**
     * Set the sender value.
     */
    protected void setSender(Context context, MessageListItem itemView, Cursor cursor, boolean noMailbox) {
        // Uses message-layout columns 3 and 17, so it fits only message rows.
        itemView.mSender = new Sender(mContext, cursor.getString(3),
                getAccountEmailAddress(itemView.mAccountId), cursor.getString(17), noMailbox);
    }

    /**
     * The base returns the text unchanged.
     */
    protected CharSequence highlightQuery(String value, boolean isSubjectSearch) {
        return value;
    }

    @Override
    public Cursor swapCursor(Cursor cursor) {
        // The old cursor's filter provider is reset before the swap.
        Cursor oldCursor = getCursor();
        if (oldCursor instanceof IdFilterCursor) {
            ((IdFilterCursor) oldCursor).resetIdFilterProvider();
        }
        // Set before super.swapCursor, which notifies observers, so any rebinding reads the new
        // cursor with the right layout.
        if (cursor instanceof BaseMessagesCursor) {
            mIsConversationView = ((BaseMessagesCursor) cursor).mIsConversation;
        }else {
            mIsConversationView =false;
        }
        return super.swapCursor(cursor);
    }

    protected boolean mShowAccountColor;
    /**
     * Off until showCheckmark(true); each row is further gated by shouldShowCheckmark.
     */
    protected boolean mCheckmarkShown = false;

    /** Whether the rows show their selection check box (where the mailbox allows one). */
    public void showCheckmark(boolean shown) {
        mCheckmarkShown = shown;
    }
    /**
     * Maps account id to email address; only found accounts are stored, so a missing account is
     * looked up again on every call.
     */
    private LongSparseArray<String> mAccountAddressTable = new LongSparseArray<String>();

    private boolean shouldShowAccountColor() {
        return mShowAccountColor;
    }

    public void showAccountColor(boolean shown) {
        mShowAccountColor = shown;
    }

    /**
     * Returns null when the account cannot be restored.
     */
    public String getAccountEmailAddress(long accountId){
        if (mAccountAddressTable != null) {
            String emailAddress = mAccountAddressTable.get(accountId);
            if(emailAddress == null) {
                final Account account = Account.restoreAccountWithId(mContext, accountId);
                if (account != null) {
                    emailAddress = account.mEmailAddress;
                    mAccountAddressTable.put(accountId, emailAddress);
                }
            }
            return emailAddress;
        }
        return null;
    }
}
