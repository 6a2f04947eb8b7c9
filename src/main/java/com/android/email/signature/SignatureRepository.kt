/*
 * Holds one shared repository that passes every call straight to SignatureDao. getInstance uses a
 * volatile field and a synchronized second check, so concurrent first calls create only one
 * instance.
 */
package com.android.email.signature

import androidx.lifecycle.LiveData

/**
 * Signature Repository
 * Datasource to [Signature]
 */
class SignatureRepository private constructor(
        private val dao: SignatureDao
) {
    companion object {

        @Volatile private var instance: SignatureRepository? = null

        /**
         * Singleton declaration
         *
         * @param signatureDao SignatureDao
         * @return SignatureRepository
         */
        fun getInstance(signatureDao: SignatureDao): SignatureRepository {
            return instance ?: synchronized(this) {
                // Once an instance exists, the dao passed to later calls is ignored.
                instance ?: SignatureRepository(signatureDao).also {
                    instance = it
                }
            }
        }
    }

    @Suppress("RedundantSuspendModifier")
    suspend fun saveSignature(newSignature: Signature): Long {
        return dao.insert(newSignature)
    }

    fun getSignature(signatureId: Long?): LiveData<Signature?> {
        return dao.findById(signatureId)
    }

    fun getAllSignatures(): LiveData<List<Signature>> = dao.getAllSignatures()

    fun getSimpleSignature(signatureId: Long?): SimpleSignature? {
        return dao.findSimpleById(signatureId)
    }
}
