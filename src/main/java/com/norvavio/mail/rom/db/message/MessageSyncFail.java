/*
 * Room entity for the MessageSyncFail table: one row per failed message sync, identified by
 * accountKey and serverId, with a failure count.
 */
package com.norvavio.mail.rom.db.message;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.Index;
import androidx.room.PrimaryKey;

/**
 * 错误信息表
 */
@Entity(
        tableName = MessageSyncFail.TABLE_NAME,
        indices = {@Index(value = {MessageSyncFail.COLUMN_ID}, unique = true)}
)
public class MessageSyncFail {
    public static final String TABLE_NAME = "MessageSyncFail";
    public static final String COLUMN_ID = "_id";

    // A uid of 0 means the row is not saved yet: the DAO insert binds it through nullif(?, 0), so
    // SQLite assigns a new _id.
    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = COLUMN_ID)
    public long uid;

    @ColumnInfo(name = "serverId")
    public String serverId;
    @ColumnInfo(name = "accountKey")
    public long accountKey;

    @ColumnInfo(name = "count")
    public long count; //失败次数统计
}
