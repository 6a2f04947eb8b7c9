/*
 * Room entity holding one stored server certificate per row: an auto-assigned _id key, a uid kept
 * distinct by a unique index, the owning account key, the raw certificate bytes and a trust flag.
 */
package com.norvavio.mail.rom.db.cert;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.Index;
import androidx.room.PrimaryKey;

@Entity(tableName = ServerCert.TABLE_NAME,
        indices = {@Index(value = {"uid"}, unique = true), @Index(value = {ServerCert.COLUMN_ID})})
public class ServerCert {

    public static final String TABLE_NAME = "ServerCert";
    public static final String COLUMN_ID = "_id";

    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = COLUMN_ID)
    public long id;
    @ColumnInfo(name = "uid")
    public String mUid;

    @ColumnInfo(name = "accountKey")
    public long mAccountKey;
    @ColumnInfo(name = "cert")
    public byte[] myCert;
    @ColumnInfo(name = "trust")
    public boolean mTrust;

}
