package com.android.email.ui

/**
 * One-method listener for deletion of the account currently being browsed.
 */
interface AccountDeletedCallback {
    /**
     * Called when the account that is currently being browsed has been deleted.
     */
    fun onAccountDeleted()
}
