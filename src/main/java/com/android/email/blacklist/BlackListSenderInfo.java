package com.android.email.blacklist;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;

import com.android.emailcommon.provider.BlackList;
import com.android.emailcommon.provider.EmailContent;

/**
 * One sender or domain of the Samsung block list and the message it came from, written from its module. Entries are
 * the program's own block list rows ({@link BlackList}): an address is stored as the program's sender entry (type 1),
 * so both builds' screens see it; a domain as type 2, which the program's sender list does not show.
 */
public class BlackListSenderInfo {
    /** The module's kinds: 0 an address, 1 a domain. */
    private static final int MODULE_DOMAIN = 1;
    private static final int TYPE_SENDER = 1;
    private static final int TYPE_DOMAIN = 2;

    private final Context mContext;
    private String mDisplayName;
    private String mEmailAddress;
    private long mAccountId;
    private long mMsgId;
    private int mType;

    public BlackListSenderInfo(Context context) {
        mContext = context;
    }

    /** An address or domain to look up, for the message. */
    public BlackListSenderInfo(Context context, String emailAddress, long accountId, long msgId) {
        this(context, emailAddress, emailAddress, accountId, msgId, 0);
    }

    public BlackListSenderInfo(Context context, String displayName, String emailAddress, long accountId, long msgId,
            int type) {
        mContext = context;
        mDisplayName = displayName;
        mEmailAddress = emailAddress;
        mAccountId = accountId;
        mMsgId = msgId;
        mType = type;
    }

    /** The entry of a block list row being edited (the settings screen's list), with the row's id. */
    public BlackListSenderInfo(Context context, String displayName, String emailAddress, long accountId, long msgId,
            int type, int rowId) {
        this(context, displayName, emailAddress, accountId, msgId, type);
        mRowId = rowId;
    }

    /** The id of the block list row that the entry edits; -1 for a new entry. */
    private long mRowId = -1;

    public long getMsgId() {
        return mMsgId;
    }

    /** Whether the block list holds the address (in any case). */
    public boolean isPresentInBlackListTable() {
        return EmailContent.count(mContext, BlackList.contentUri, "address=? COLLATE NOCASE",
                new String[] {mEmailAddress}) > 0;
    }

    public void insertIntoBlackListTable() {
        mContext.getContentResolver().insert(BlackList.contentUri, toValues());
    }

    /** Writes the entry's address and kind to the row it edits, else to the rows of its address. */
    public void updateEmailaddressDomaininfoInBlackListTable() {
        if (mRowId >= 0) {
            mContext.getContentResolver().update(BlackList.contentUri, toValues(), "_id=?",
                    new String[] {String.valueOf(mRowId)});
            return;
        }
        mContext.getContentResolver().update(BlackList.contentUri, toValues(), "address=? COLLATE NOCASE",
                new String[] {mEmailAddress});
    }

    /** Removes the entry of the id; whether one was removed. */
    public boolean deleteFromBlackListTableWithId(String id) {
        return mContext.getContentResolver().delete(Uri.withAppendedPath(BlackList.contentUri, id), null,
                null) > 0;
    }

    private ContentValues toValues() {
        ContentValues values = new ContentValues();
        values.put("address", mEmailAddress);
        values.put("type", mType == MODULE_DOMAIN ? TYPE_DOMAIN : TYPE_SENDER);
        return values;
    }
}
