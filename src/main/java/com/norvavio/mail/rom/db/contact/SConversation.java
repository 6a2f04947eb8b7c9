/*
 * Room entity whose unique index on messageKey allows at most one row per messageKey, each holding
 * an account key and ignore and spam flags.
 */
package com.norvavio.mail.rom.db.contact;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.Index;
import androidx.room.PrimaryKey;

/**
 * Inserting a second row with an existing messageKey violates this unique index.
 */
@Entity(tableName = SConversation.TABLE_NAME,
        indices = {@Index(value = {"messageKey"}, unique = true)})
public class SConversation {
    public static final String TABLE_NAME = "SConversation";
    public static final String COLUMN_ID = "_id";

    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = COLUMN_ID)
    public long id;
    public long accountKey;
    public long messageKey;
    public boolean ignore; // 忽略会话
    public boolean spam; // 垃圾邮件
}
