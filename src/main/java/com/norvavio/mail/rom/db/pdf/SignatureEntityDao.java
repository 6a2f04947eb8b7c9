package com.norvavio.mail.rom.db.pdf;

import androidx.lifecycle.LiveData;
import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;

import java.util.List;

/**
 * The handwritten signatures of an account, newest first.
 */
@Dao
public interface SignatureEntityDao {

    @Insert(onConflict = OnConflictStrategy.REPLACE)
    void insert(SignatureEntity signatureEntity);

    @Delete
    void delete(SignatureEntity signatureEntity);

    /**
     * ids is bound as one value: "_id in (?)" matches a single id.
     */
    @Query("DELETE FROM signatureEntity WHERE _id in (:ids)")
    void deleteByIds(String ids);

    @Query("DELETE FROM signatureEntity WHERE accountKey = :accountKey")
    void deleteAll(long accountKey);

    @Query("SELECT * FROM signatureEntity WHERE accountKey = :accountKey ORDER BY timeStamp DESC")
    LiveData<List<SignatureEntity>> loadSignatureByAccountKey(long accountKey);
}
