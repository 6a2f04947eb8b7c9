package com.norvavio.mail.rom.db.cardinfo;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * The mail card found in a message (the card analyzers' JSON), kept by message and account: the
 * ConversationCardInfo table of the WPS build's Room database.
 */
@Entity(tableName = ConversationCardInfo.TABLE_NAME)
public class ConversationCardInfo {
    public static final String TABLE_NAME = "ConversationCardInfo";

    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = "_id")
    public long uid;
    public long messageKey;
    public long accountKey;
    public String cardInfo;
}
