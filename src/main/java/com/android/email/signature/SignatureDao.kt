package com.android.email.signature

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

@Dao
interface SignatureDao {
    /**
     * Returns the row id Room assigns to the new signature. A signature that is already stored (same
     * id) is replaced.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insert(signature: Signature): Long

    /**
     * The signature of the account with this id. The LiveData emits null while the account has none.
     */
    @Query("SELECT * FROM signature WHERE account_id=:id")
    fun findById(id: Long?): LiveData<Signature?>

    @Query("SELECT * FROM signature")
    fun getAllSignatures(): LiveData<List<Signature>>

    /**
     * Runs synchronously and returns null when no row matches.
     */
    @Query("SELECT * FROM signature WHERE account_id=:id")
    fun findSimpleById(id: Long?): SimpleSignature?
}
