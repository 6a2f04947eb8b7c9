/*
 * Supplies the extra constructor arguments SignatureViewModel needs, since the base
 * AndroidViewModelFactory passes only the Application.
 */
package com.android.email.signature

import android.app.Application
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

class SignatureViewModelFactory(
    private val repository: SignatureRepository,
    private val accountId: Long?,
    private val emailAddress: String,
    private val application: Application,
    private val initialSignature: Signature?
) : ViewModelProvider.AndroidViewModelFactory(application) {

    /**
     * Ignores modelClass and always constructs SignatureViewModel; the unchecked cast is valid
     * only when the requested class is SignatureViewModel or one of its supertypes.
     */
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        return SignatureViewModel(repository, accountId, emailAddress, application, initialSignature) as T
    }

}
