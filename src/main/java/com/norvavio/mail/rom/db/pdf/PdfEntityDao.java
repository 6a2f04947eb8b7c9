/*
 * Keeps PDF records in the PdfEntity table, keyed by attachment and by account. Inserting replaces
 * a clashing row and hands back its row id. Rows are deleted singly, by attachment or for a whole
 * account, and read either as LiveData or by a direct call.
 */
package com.norvavio.mail.rom.db.pdf;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import java.util.List;

/**
 * The signed copies of PDF attachments, by attachment and by account.
 */
@Dao
public interface PdfEntityDao {

    /**
     * Returns the row id of the stored entity.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    long insert(PdfEntity pdfEntity);

    @Delete
    void delete(PdfEntity pdfEntity);

    @Query("DELETE FROM PdfEntity WHERE attachmentKey = :attachmentKey")
    void deleteByAttachmentKey(long attachmentKey);

    @Query("DELETE FROM PdfEntity WHERE accountKey = :accountKey")
    void deleteAllByAccountKey(long accountKey);

    /**
     * The observable form of the next query: it emits again on every table change and emits null
     * while no row has this attachment key.
     */
    @Query("SELECT * FROM PdfEntity WHERE attachmentKey = :attachmentKey")
    LiveData<PdfEntity> loadSignPdfByAttachmentKey(long attachmentKey);

    /**
     * A blocking one-shot read that returns null when nothing matches; Room rejects it on the main
     * thread unless the database allows main-thread queries.
     */
    @Query("SELECT * FROM PdfEntity WHERE attachmentKey = :attachmentKey")
    PdfEntity loadSignPdfEntityByAttachmentKey(long attachmentKey);

    /**
     * Newest first.
     */
    @Query("SELECT * FROM PdfEntity WHERE accountKey = :accountKey ORDER BY timeStamp DESC")
    LiveData<List<PdfEntity>> loadSignPdfListByAccountKey(long accountKey);
}
