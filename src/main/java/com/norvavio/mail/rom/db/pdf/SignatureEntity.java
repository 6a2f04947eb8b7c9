package com.norvavio.mail.rom.db.pdf;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.Ignore;
import androidx.room.PrimaryKey;

@Entity(tableName = SignatureEntity.TABLE_NAME)
public class SignatureEntity {
    public static final String TABLE_NAME = "signatureEntity";
    public static final String COLUMN_ID = "_id";
    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = COLUMN_ID)
    public long uid;
    @ColumnInfo(name = "url")
    public String signatureUrl;
    @ColumnInfo(name = "accountKey")
    public long accountKey;
    @ColumnInfo(name = "timeStamp")
    public long timeStamp;

    public SignatureEntity() {
    }

    /**
     * Excluded from Room's mapping, so Room builds rows with the no-arg constructor. uid stays 0,
     * and the insert turns that into a new id.
     */
    @Ignore
    public SignatureEntity(long accountKey, String signatureUrl, long timeStamp) {
        this.accountKey = accountKey;
        this.signatureUrl = signatureUrl;
        this.timeStamp = timeStamp;
    }
}
