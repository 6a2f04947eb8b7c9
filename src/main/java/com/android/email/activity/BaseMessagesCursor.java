package com.android.email.activity;

import android.database.Cursor;

import com.amazon.pim.utils.IdFilterCursor;
import com.android.email.util.HideMessageManager;

/**
 * The MessagesCursor is the list of messages (or Conversations), filtered by the
 * HideMessageManager.
 *
 */
public class BaseMessagesCursor extends IdFilterCursor {
    /**
     * Conversation mode must be set by the owner
     */
    public final boolean mIsConversation;
    /**
     * Rows are hidden through the HideMessageManager singleton. The mode is fixed for the life of
     * the cursor.
     */
    public BaseMessagesCursor(Cursor cursor, boolean isConversation){
        super(cursor,HideMessageManager.getInstance());
        mIsConversation = isConversation;
    }

    @Override
    protected long getRowId(Cursor cursor) {
        // The column choice must match BaseMessagesAdapter.getMessageId.
        return cursor.getLong(mIsConversation?3:0);
    }

    protected boolean isRead(Cursor cursor){
        // The read flag sits in column 10 for conversation rows and in column 6 for message rows.
        return (mIsConversation && cursor.getInt(10) != 0) ||
                (!mIsConversation && cursor.getInt(6) != 0);
    }

}
