/*
 * Reads one mailbox's id, type and parent key, by column name, from the cursor's current row,
 * which must already be positioned.
 */
package com.velberia.email.mail.attachment;

import android.database.Cursor;

public class MailboxRecord {
    public long mId;
    public int mType; // 文件夹类型
    public long mParentKey; // 父文件夹

    public MailboxRecord(Cursor cursor) {
        mId = cursor.getLong(cursor.getColumnIndex("_id"));
        mType = cursor.getInt(cursor.getColumnIndex("type"));
        mParentKey = cursor.getLong(cursor.getColumnIndex("parentKey"));
    }
}
