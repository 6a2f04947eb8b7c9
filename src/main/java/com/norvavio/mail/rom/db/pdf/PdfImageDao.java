package com.norvavio.mail.rom.db.pdf;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;
import androidx.room.Update;

import pdfentity.PdfImage;

import java.util.List;

/**
 * Page images belong to a parent PDF through parent_uri and are told apart by page_index.
 */
@Dao
public interface PdfImageDao {

    /**
     * No conflict strategy, so a duplicate key makes the insert throw.
     */
    @Insert
    void insert(PdfImage pdfImage);

    @Update
    void update(PdfImage pdfImage);

    @Query("SELECT * FROM pdf_image WHERE parent_uri = :parentUri AND page_index = :pageIndex")
    PdfImage queryByPageIndex(long parentUri, int pageIndex);

    /**
     * Page indexes already stored for one parent. The query sets no ordering.
     */
    @Query("SELECT page_index FROM pdf_image WHERE parent_uri = :parentUri")
    List<Integer> queryPageList(long parentUri);

    @Query("SELECT * FROM pdf_image WHERE parent_uri = :parentUri")
    LiveData<List<PdfImage>> observeByParentId(long parentUri);

    /**
     * Runs the same query as observeByParentId.
     */
    @Query("SELECT * FROM pdf_image WHERE parent_uri = :parentUri")
    LiveData<List<PdfImage>> observeAll(long parentUri);

    @Query("SELECT * FROM pdf_image WHERE parent_uri = :parentUri")
    List<PdfImage> queryAll(long parentUri);

    @Query("DELETE FROM pdf_image WHERE uri = :uri")
    void deleteById(long uri);

    /**
     * Deletes all page images of one parent PDF.
     */
    @Query("DELETE FROM pdf_image WHERE parent_uri = :parentUri")
    void deleteByParentId(long parentUri);
}
