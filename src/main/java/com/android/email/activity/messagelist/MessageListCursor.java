/*
 * Wraps a message list cursor together with a total message count, a VIP count and a canceled flag
 * set by whoever builds it. close() does nothing, so code that closes it as an ordinary cursor
 * leaves the wrapped cursor open. The owner must call close2 to release it.
 */
package com.android.email.activity.messagelist;

import android.database.Cursor;
import android.database.CursorWrapper;

/**
 * Message list cursor with additional parameters.
 */
public class MessageListCursor extends CursorWrapper {
    int mTotalMessageCount;
    int mVipCount;
    /**
     * Set at construction and never changed afterwards.
     */
    boolean mIsCanceled = false;

    public MessageListCursor(Cursor cursor, boolean isCanceled) {
        super(cursor);
        mIsCanceled = isCanceled;
    }

    public void setTotalMessageCount(int count) {
        mTotalMessageCount = count;
    }

    public int getTotalMessageCount() {
        return mTotalMessageCount;
    }

    public void setVipCount(int count) {
        mVipCount = count;
    }

    public int getVipCount() {
        return mVipCount;
    }

    @Override
    public void close() {
        // MAY NOT close the database cursor here.
        // see MessageListCursor.close2().
    }

    /**
     * Closes the wrapped cursor.
     */
    public void close2() {
        super.close();
    }

    public boolean isCanceled() {
        return mIsCanceled;
    }
}
