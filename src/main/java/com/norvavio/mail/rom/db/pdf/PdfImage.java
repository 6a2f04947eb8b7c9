/*
 * Room entity for the PdfImage table: one image url per page position, linked either to an
 * attachment or by pdfEntityKey, with a timestamp.
 */
package com.norvavio.mail.rom.db.pdf;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.Index;
import androidx.room.PrimaryKey;

@Entity(
        tableName = PdfImage.TABLE_NAME,
        indices = {@Index(value = {PdfImage.COLUMN_ID}, unique = true)}
)
public class PdfImage {
    public static final String TABLE_NAME = "PdfImage";
    public static final String COLUMN_ID = "_id";

    // Room treats a uid of 0 as unset, so SQLite assigns the _id on insert.
    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = COLUMN_ID)
    public long uid;

    @ColumnInfo(name = "url")
    public String imageUrl;
    @ColumnInfo(name = "attachmentKey")
    public long attachmentKey; //对应到Attachment的_id
    @ColumnInfo(name = "pdfEntityKey")
    public long pdfEntityKey;
    @ColumnInfo(name = "timeStamp")
    public long timeStamp;
    @ColumnInfo(name = "position")
    public int position; //该张图片在对应的pdf里的第几页

    public PdfImage() {

    }

    public PdfImage(String imageUrl, long key, long timeStamp, int position, boolean isAttach) {
        this.imageUrl = imageUrl;
        this.timeStamp = timeStamp;
        this.position = position;
        // isAttach chooses which key is set, and the other stays 0; for example, key 42 with
        // isAttach true gives attachmentKey 42 and pdfEntityKey 0.
        if (isAttach) {
            this.attachmentKey = key;
        } else {
            this.pdfEntityKey = key;
        }
    }
}
