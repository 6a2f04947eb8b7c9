package com.norvavio.mail.rom.db.pdf;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.Query;
import androidx.room.Update;

import pdfentity.PdfEntity;

@Dao
public interface PdfEntityDao {

    /**
     * No conflict strategy, so an existing key makes this throw. Returns the new row id.
     */
    @Insert
    long insert(PdfEntity pdfEntity);

    @Update
    void update(PdfEntity pdfEntity);

    @Delete
    void delete(PdfEntity pdfEntity);

    /**
     * Matches on pdf_uri, which serves as the row id.
     */
    @Query("DELETE FROM pdf_entity WHERE pdf_uri = :pdfUri")
    void deleteById(long pdfUri);

    /**
     * The LiveData holds null while no row matches.
     */
    @Query("SELECT * FROM pdf_entity WHERE pdf_uri = :pdfUri")
    LiveData<PdfEntity> observeById(long pdfUri);

    @Query("SELECT * FROM pdf_entity WHERE pdf_uri = :pdfUri")
    PdfEntity queryById(long pdfUri);
}
