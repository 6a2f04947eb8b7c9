/*
 * Room entity for the PdfEntity table: one row per PDF tied to an attachment and an account,
 * carrying its url, saveUrl, attachment name and a timestamp.
 */
package com.norvavio.mail.rom.db.pdf;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.Index;
import androidx.room.PrimaryKey;

@Entity(
        tableName = PdfEntity.TABLE_NAME,
        indices = {@Index(value = {PdfEntity.COLUMN_ID}, unique = true)}
)
public class PdfEntity {

    public static final String TABLE_NAME = "PdfEntity";
    public static final String COLUMN_ID = "_id";

    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = COLUMN_ID)
    public long uid;

    @ColumnInfo(name = "url")
    public String pdfUrl;
    @ColumnInfo(name = "saveUrl")
    public String saveUrl;
    @ColumnInfo(name = "attachmentName")
    public String attachmentName;
    @ColumnInfo(name = "attachmentKey")
    public long attachmentKey;
    @ColumnInfo(name = "accountKey")
    public long accountKey;
    // The DAO's list query for an account sorts rows by this value, largest first.
    @ColumnInfo(name = "timeStamp")
    public long timeStamp;

    public PdfEntity() {

    }

    // saveUrl stays null and uid stays 0, so inserting this object lets SQLite assign a new _id.
    public PdfEntity(String pdfUrl, String attachmentName, long attachmentKey, long accountKey, long timeStamp) {
        this.pdfUrl = pdfUrl;
        this.attachmentName = attachmentName;
        this.attachmentKey = attachmentKey;
        this.accountKey = accountKey;
        this.timeStamp = timeStamp;
    }

}
