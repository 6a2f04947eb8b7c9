/*
 * Stores page images in the PdfImage table, each tied to an attachment key or to a pdfEntityKey.
 * Inserts replace clashing rows, and each key has its own bulk delete. Reads come in three shapes
 * per key: full rows as LiveData, url lists as LiveData, and plain url lists. The LiveData forms
 * re-emit whenever the table changes; the plain lists are one-shot and blocking.
 */
package com.norvavio.mail.rom.db.pdf;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Update;

import java.util.List;

/**
 * Page images belong to an attachment or to a signed PDF (pdfEntityKey) and are told apart by
 * position; every list is in the order the images were made.
 */
@Dao
public interface PdfImageDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insertAll(PdfImage... list);

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(PdfImage image);

    @Delete
    void delete(PdfImage image);

    @Update
    void update(PdfImage image);

    @Query("DELETE FROM PdfImage WHERE attachmentKey = :attachmentKey")
    void deleteByAttachmentKey(long attachmentKey);

    @Query("DELETE FROM PdfImage WHERE pdfEntityKey = :pdfEntityKey")
    void deleteByPdfEntityKey(long pdfEntityKey);

    /**
     * Images with equal timeStamp values come back in whatever order SQLite yields.
     */
    @Query("SELECT * FROM PdfImage WHERE attachmentKey = :attachmentKey ORDER BY timeStamp ASC")
    LiveData<List<PdfImage>> loadImagesByAttachmentKey(long attachmentKey);

    @Query("SELECT * FROM PdfImage WHERE pdfEntityKey = :pdfEntityKey ORDER BY timeStamp ASC")
    LiveData<List<PdfImage>> loadImagesByPdfEntityKey(long pdfEntityKey);

    @Query("SELECT url FROM PdfImage WHERE attachmentKey = :attachmentKey ORDER BY timeStamp ASC")
    LiveData<List<String>> loadImageUrlsByAttachmentKey(long attachmentKey);

    @Query("SELECT url FROM PdfImage WHERE pdfEntityKey = :pdfEntityKey ORDER BY timeStamp ASC")
    LiveData<List<String>> loadImageUrlsByPdfEntityKey(long pdfEntityKey);

    /**
     * Same urls as the LiveData form above, read once on the calling thread.
     */
    @Query("SELECT url FROM PdfImage WHERE attachmentKey = :attachmentKey ORDER BY timeStamp ASC")
    List<String> loadImageUrlListByAttachmentKey(long attachmentKey);

    @Query("SELECT url FROM PdfImage WHERE pdfEntityKey = :pdfEntityKey ORDER BY timeStamp ASC")
    List<String> loadImageUrlListByPdfEntityKey(long pdfEntityKey);

    /**
     * Returns null when no image of the entity sits at that position; if several do, Room hands
     * back the first row the query yields.
     */
    @Query("SELECT * FROM PdfImage WHERE pdfEntityKey = :pdfEntityKey and position = :position")
    PdfImage loadImageByPdfEntityKeyAndPosition(long pdfEntityKey, int position);
}
