package com.android.email.signature

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query

@Dao
interface SignatureDao {
    /**
     * Returns the row id Room assigns to the new signature.
     */
    @Insert
    suspend fun insert(signature: Signature): Long

    /**
     * The LiveData emits null while no row has this id.
     */
    @Query("SELECT * FROM signature WHERE signatureId=:id")
    fun findById(id: Long?): LiveData<Signature?>

    @Query("SELECT * FROM signature")
    fun getAllSignatures(): LiveData<List<Signature>>

    /**
     * Runs synchronously and returns null when no row matches.
     */
    @Query("SELECT signatureId,accountId,name,email,avatar FROM signature WHERE signatureId=:id")
    fun findSimpleById(id: Long?): SimpleSignature?
}
