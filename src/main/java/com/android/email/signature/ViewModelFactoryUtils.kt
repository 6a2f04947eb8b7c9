/*
 * Builds a SignatureViewModelFactory for the signature screens. The repository comes from
 * SignatureRepository.getInstance over the app database's signatureDao, and the account id, email
 * address, application and signature are passed straight to the factory.
 */
package com.android.email.signature

import android.app.Application
import android.content.Context
import com.android.email.provider.EmailDatabase

object ViewModelFactoryUtils {

    fun getRepository(context: Context): SignatureRepository {
        return SignatureRepository.getInstance(EmailDatabase.getAppContext().signatureDao())
    }

    fun createViewModelFactory(
        application: Application,
        accountId: Long?,
        emailAddress: String,
        signature: Signature?,
    ): SignatureViewModelFactory {
        return SignatureViewModelFactory(getRepository(application), accountId, emailAddress,application,signature)
    }

}
