package com.norvavio.mail.rom.db.pdf;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Insert;
import androidx.room.Query;
import androidx.room.Update;

import pdfentity.SignatureEntity;

/**
 * Signatures are stored per user_id.
 */
@Dao
public interface SignatureEntityDao {

    @Insert
    void insert(SignatureEntity signatureEntity);

    @Update
    void update(SignatureEntity signatureEntity);

    /**
     * Deletes by user_id.
     */
    @Query("DELETE FROM signature_entity WHERE user_id = :userId")
    void deleteByName(String userId);

    /**
     * The LiveData holds null while the user has no signature.
     */
    @Query("SELECT * FROM signature_entity WHERE user_id = :userId")
    LiveData<SignatureEntity> observeById(long userId);
}
